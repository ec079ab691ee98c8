/*
 * One display slot of the task-efficiency rank card, and the static helpers the card uses to show
 * or hide the slots' parts. Slot i (1 to 5) is made of these controls, which the metadata of the
 * form the rank card plug-in (WbTaskEfficiencyRankPlugin) sits on must hold:
 *
 *   flextop{i}            the slot's panel, hidden when the slot has no user
 *   lbltop{i}             rank number label (shown for the descending order)
 *   imageap{i}            rank image (shown for the ascending order, see getImageUrl)
 *   progressbar{i}        bar of the value against the axis maximum
 *   username{i}           user name label
 *   lblcosttime{i}        value label (task count or hours per task)
 *   lblamountunit{i}      unit label of the amount rank (tasks)
 *   lblefficiencyunit{i}  unit label of the efficiency rank (hours per task)
 */
package kd.ssc.hstc.common.workbench.entity;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.IFormView;

public class TaskEfficiencyRankContainerObject {

    /** 名次图片，第1到5名各一张；其他名次用通用图片 */
    private static final String IMAGE_URL_PREFIX = "/images/pc/other/hstc_rank_";

    private static final int IMAGE_COUNT = 5;

    private final int index;

    private TaskEfficiencyRankContainerObject(int index) {
        this.index = index;
    }

    /** The slots 1 to size, in order. */
    public static List<TaskEfficiencyRankContainerObject> initRuntimeList(int size) {
        List<TaskEfficiencyRankContainerObject> list = new ArrayList<>(size);
        for (int i = 1; i <= size; i++) {
            list.add(new TaskEfficiencyRankContainerObject(i));
        }
        return list;
    }

    /** Slot number index (1-based), or null when the list has no such slot. */
    public static TaskEfficiencyRankContainerObject getObject(List<TaskEfficiencyRankContainerObject> runtimeList, int index) {
        if (runtimeList == null || index < 1 || index > runtimeList.size()) {
            return null;
        }
        return runtimeList.get(index - 1);
    }

    /** 名次图片地址: ranks 1 to 5 have their own image, any other rank the common one. */
    public static String getImageUrl(int rankSeq) {
        if (rankSeq >= 1 && rankSeq <= IMAGE_COUNT) {
            return IMAGE_URL_PREFIX + rankSeq + ".png";
        }
        return IMAGE_URL_PREFIX + "other.png";
    }

    public static void setFlexVisible(List<TaskEfficiencyRankContainerObject> runtimeList, IFormView view, boolean visible) {
        for (TaskEfficiencyRankContainerObject object : runtimeList) {
            setFlexVisible(object, view, visible);
        }
    }

    public static void setFlexVisible(TaskEfficiencyRankContainerObject object, IFormView view, boolean visible) {
        view.setVisible(visible, object.getFlex());
    }

    /** 处理量排名：显示“单”单位，隐藏效率单位 */
    public static void showAmountRank(List<TaskEfficiencyRankContainerObject> runtimeList, IFormView view) {
        for (TaskEfficiencyRankContainerObject object : runtimeList) {
            view.setVisible(true, object.getLblamountunit());
            view.setVisible(false, object.getLblefficiencyunit());
        }
    }

    /** 效率排名：显示效率单位，隐藏“单”单位 */
    public static void showEfficiencyrank(List<TaskEfficiencyRankContainerObject> runtimeList, IFormView view) {
        for (TaskEfficiencyRankContainerObject object : runtimeList) {
            view.setVisible(false, object.getLblamountunit());
            view.setVisible(true, object.getLblefficiencyunit());
        }
    }

    /** 降序：名次以数字标签显示 */
    public static void showLbltop(List<TaskEfficiencyRankContainerObject> runtimeList, IFormView view) {
        for (TaskEfficiencyRankContainerObject object : runtimeList) {
            view.setVisible(true, object.getLbltop());
            view.setVisible(false, object.getImageap());
        }
    }

    /** 升序：名次以图片显示 */
    public static void showImageap(List<TaskEfficiencyRankContainerObject> runtimeList, IFormView view) {
        for (TaskEfficiencyRankContainerObject object : runtimeList) {
            view.setVisible(false, object.getLbltop());
            view.setVisible(true, object.getImageap());
        }
    }

    public String getFlex() {
        return "flextop" + index;
    }

    public String getLbltop() {
        return "lbltop" + index;
    }

    public String getImageap() {
        return "imageap" + index;
    }

    public String getProgressbar() {
        return "progressbar" + index;
    }

    public String getUsername() {
        return "username" + index;
    }

    public String getLblcosttime() {
        return "lblcosttime" + index;
    }

    public String getLblamountunit() {
        return "lblamountunit" + index;
    }

    public String getLblefficiencyunit() {
        return "lblefficiencyunit" + index;
    }
}
