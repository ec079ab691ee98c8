/*
 * Fills the personal task numbers on the workbench task card (waiting, overdue, paused and done
 * today) and opens the task pool when a number is clicked. Every count and list uses the same
 * extra filter, built from the selected bill classifications and the custom filter; it is null
 * when neither is present. The card also compares today's completed count with the previous day's
 * and shows the difference with an up or down marker.
 */
package kd.ssc.hstc.formplugin.web.workbench;

import java.util.Date;
import java.util.EventObject;
import java.util.Set;

import kd.bos.form.IFormView;
import kd.bos.form.control.Label;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.ssc.hstc.business.service.TaskService;
import kd.ssc.hstc.common.ExpireStateEnum;
import kd.ssc.hstc.common.TaskStateEnum;
import kd.ssc.hstc.formplugin.web.common.TaskCommonService;
import kd.ssc.hstc.util.ControlUtil;
import kd.ssc.hstc.util.DateUtils;
import kd.ssc.hstc.util.ObjectUtils;

public class WbMyTaskBizPlugin extends WbCardCommonPlugin {

    /**
     * These lowercase keys are used as switch case labels in click, so they must stay compile-time
     * constants.
     */
    private final static String lblnum_waitdeal = "lblnumwaitdeal";
    private final static String lblnum_outtime = "lblnumouttime";
    private final static String lblnum_pending = "lblnumpending";
    private final static String lblnum_todaydone = "lblnumtodaydone";

    @Override
    public void beforeBindData(EventObject eventObject) {

        super.beforeBindData(eventObject);

        long sscId = this.getSscId();
        IFormView formView = this.getView();

        // One merged filter, which may be null, is shared by all five counts, so every number
        // covers the same classifications.
        QFilter qFilterOther = getOtherFilter();
        Integer waitdeal = TaskService.getInstance().countTaskWaitdeal(sscId, qFilterOther);
        ControlUtil.setLabelText(formView, lblnum_waitdeal, String.valueOf(waitdeal));

        Integer pending = TaskService.getInstance().countTaskPending(sscId, qFilterOther);
        ControlUtil.setLabelText(formView, lblnum_pending, String.valueOf(pending));

        Integer outtime = TaskService.getInstance().countTaskOuttime(sscId, qFilterOther);
        ControlUtil.setLabelText(formView, lblnum_outtime, String.valueOf(outtime));

        Integer todaydone = TaskService.getInstance().countTaskTodaydone(sscId, qFilterOther);
        ControlUtil.setLabelText(formView, lblnum_todaydone, String.valueOf(todaydone));

        Integer lastdaydone = TaskService.getInstance().countTaskLastdaydone(sscId, qFilterOther);
        // Example: 7 done today against 4 on the previous day gives 3, which hides the down marker
        // and shows 3; 2 against 5 gives -3, which hides the up marker and shows 3.
        int diffDone = todaydone - lastdaydone;
        if (diffDone == 0) {
            // Markers are only hidden here and never shown, so a marker appears only when it is
            // visible from the start.
            this.getView().setVisible(false, "vectorapup", "vectorapdown");
            ControlUtil.setLabelText(formView, "lblnumthanlastday", "--");
        } else if (diffDone > 0) {
            this.getView().setVisible(false, "vectorapdown");
            ControlUtil.setLabelText(formView, "lblnumthanlastday", String.valueOf(diffDone));
        } else {
            this.getView().setVisible(false, "vectorapup");
            ControlUtil.setLabelText(formView, "lblnumthanlastday", String.valueOf(Math.abs(diffDone)));
        }
    }

    // 合并业务分类过滤条件与自定义过滤条件
    private QFilter getOtherFilter() { //增加业务分类过滤条件
        Set<Long> taskbillclassifyIdSet = this.getTaskbillclassifyIdSet();
        QFilter taskcfQFilter = null;
        if (ObjectUtils.isNotEmpty(taskbillclassifyIdSet)) {
            taskcfQFilter = new QFilter("billtype.group", "in", taskbillclassifyIdSet);
        }
        // 追加自定义过滤条件
        QFilter customFilter = getCustomFilter();
        if (customFilter != null) {
            if (taskcfQFilter == null) {
                taskcfQFilter = customFilter;
            } else {
                taskcfQFilter.and(customFilter);
            }
        }
        return taskcfQFilter;
    }

    @Override
    public void registerListener(EventObject eventObject) {

        super.registerListener(eventObject);

        // The lastday comparison label has no listener; only the four counts can be clicked.
        addClickListeners(lblnum_waitdeal, lblnum_outtime, lblnum_pending, lblnum_todaydone);
    }

    @Override
    public void click(EventObject evt) {

        super.click(evt);

        Object source = evt.getSource();

        if (source instanceof Label) {

            Label label = (Label) source;
            long sscId = this.getSscId();

            String key = label.getKey();

            // The merged filter is rebuilt on each click, so a change in classification takes
            // effect without a rebind.
            QFilter qFilterOther = getOtherFilter();
            switch (key) {
                case lblnum_waitdeal:
                    // The waiting list passes the merged filter unchanged, which can be null.
                    showFormTaskpool(sscId, true, "2", qFilterOther);
                    break;
                case lblnum_outtime:
                    QFilter qFilterOuttime = new QFilter("expirestate", "=", ExpireStateEnum.OVERDUE.getValue());
                    // The case filter comes first and the merged filter is added only when
                    // present, so a null merged filter never reaches and.
                    showFormTaskpool(sscId, true, "2", qFilterOther == null ? qFilterOuttime : qFilterOuttime.and(qFilterOther));
                    break;
                case lblnum_pending:
                    QFilter qFilterPending = new QFilter("state", "=", TaskStateEnum.PAUSE.getValue());
                    showFormTaskpool(sscId, true, "2", qFilterOther == null ? qFilterPending : qFilterPending.and(qFilterOther));
                    break;
                case lblnum_todaydone:

                    Date todayStart = DateUtils.getTodayTruncate();
                    Date tomorrowStart = DateUtils.addDay(todayStart, 1);

                    // Same half-open interval as the count: from today 00:00 up to, but not
                    // including, tomorrow 00:00.
                    QFilter qFilterTodayDone = new QFilter("completetime", ">=", todayStart);
                    qFilterTodayDone.and("completetime", "<", tomorrowStart);
                    // Only the done-today list passes false for ifProcess; the other three pass
                    // true.
                    showFormTaskpool(sscId, false, "2", qFilterOther == null ? qFilterTodayDone : qFilterTodayDone.and(qFilterOther));
                    break;
                default:
                    break;
            }
        }
    }

    private void showFormTaskpool(long sscid, boolean ifProcess, String taskType, QFilter qFilter) {

        // TaskCommonService builds the complete list parameter, and this method only opens it.
        ListShowParameter showParameter = TaskCommonService.getInstance().getShowParameterTaskpool(sscid, ifProcess, taskType, qFilter);
        this.getView().showForm(showParameter);
    }
}
