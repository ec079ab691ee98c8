/*
 * Opens a task's detail or approve page (hstc_taskapprove_acthr / hstc_taskapprove_billhr) in a
 * new main tab. The page reads its task from the custom parameters set here: taskid (a task id
 * when processing, a task history id otherwise), ifProcessing, isHist, invoker, pooltype,
 * ifPending (the task is paused), activityId (the task's bill, billlongid) and activityNumber (the
 * business entity of the task's bill type, billtype.bindbill_new).
 */
package kd.ssc.hstc.formplugin.web.helper;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.ssc.hstc.business.service.TaskService;
import kd.ssc.hstc.common.TaskStateEnum;

/**
 * 任务处理页面打开
 */
public class TaskApproveShowFormHelper {

    private static final Log log = LogFactory.getLog(TaskApproveShowFormHelper.class);

    private TaskApproveShowFormHelper() {
    }

    /**
     * @param formId 任务详情或任务审核页面
     * @param ifProcessing true 处理中的任务，false 已处理的任务（任务历史）
     * @param customParams 其他参数，可为null
     * @param invoker 调用来源
     */
    public static void showFormToApprove(IFormView view, String formId, long taskId, boolean ifProcessing,
            Map<String, Object> customParams, String invoker) {
        DynamicObject task = TaskService.getInstance().getTaskById("id,subject,pooltype,state,billlongid,billtype", taskId, ifProcessing);
        if (task == null) {
            log.info("TaskApproveShowFormHelper task not found: {}, ifProcessing:{}", taskId, ifProcessing);
            view.showTipNotification(ResManager.loadKDString("该任务状态已变更。", "TaskApproveShowFormHelper_0", "ssc-hstc-formplugin"));
            return;
        }
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        parameter.setCaption(task.getString("subject"));
        if (customParams != null) {
            parameter.setCustomParams(customParams);
        }
        parameter.setCustomParam("taskid", taskId);
        parameter.setCustomParam("ifProcessing", ifProcessing);
        parameter.setCustomParam("isHist", !ifProcessing);
        parameter.setCustomParam("invoker", invoker);
        parameter.setCustomParam("pooltype", task.getString("pooltype"));
        parameter.setCustomParam("ifPending", TaskStateEnum.PAUSE.getValue().equals(task.getString("state")));
        parameter.setCustomParam("activityId", task.getLong("billlongid"));
        parameter.setCustomParam("activityNumber", task.getString("billtype.bindbill_new"));
        parameter.setHasRight(true);
        view.showForm(parameter);
    }
}
