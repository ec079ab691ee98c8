/*
 * Shows the result of the pre-handling check (TaskHandleService.validateBeforeHandling) to the
 * user. The texts are taken task by task in the order of the selected ids, so the user reads them
 * in the order of the selection; tasks without texts are skipped. A single selected task gets an
 * error notification; several get one message with each failing task's id in front of its texts.
 */
package kd.ssc.hstc.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;

public class ShowErrorMsgUtils {

    private ShowErrorMsgUtils() {
    }

    /**
     * @param view         当前页面
     * @param taskIds      选中的任务ID（决定提示顺序）
     * @param errorTipsMap 任务ID -> 该任务的错误提示
     */
    public static void showValidateBeforeHandlingMsg(IFormView view, List<Long> taskIds, Map<Long, List<String>> errorTipsMap) {
        if (view == null || ObjectUtils.isEmpty(errorTipsMap)) {
            return;
        }
        List<Long> ids = new ArrayList<>();
        if (taskIds != null) {
            ids.addAll(taskIds);
        }
        // errors of tasks that are not among the selected ids are still shown, after the others
        for (Long taskId : errorTipsMap.keySet()) {
            if (!ids.contains(taskId)) {
                ids.add(taskId);
            }
        }
        List<String> lines = new ArrayList<>();
        int failedTasks = 0;
        for (Long taskId : ids) {
            List<String> tips = errorTipsMap.get(taskId);
            if (ObjectUtils.isEmpty(tips)) {
                continue;
            }
            failedTasks++;
            String text = String.join("\n", tips);
            lines.add(ids.size() == 1 ? text
                    : ResManager.loadKDString("任务%1$s：%2$s", "ShowErrorMsgUtils_0", "ssc-hstc-formplugin", taskId, text));
        }
        if (failedTasks == 0) {
            return;
        }
        if (ids.size() == 1) {
            view.showErrorNotification(lines.get(0));
        } else {
            view.showMessage(String.join("\n", lines));
        }
    }
}
