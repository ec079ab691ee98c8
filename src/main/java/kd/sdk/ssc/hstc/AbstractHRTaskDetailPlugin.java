/*
 * Base of the task-detail extension plug-ins. An extension sits on the task-detail form
 * (hstc_taskapprove_acthr / hstc_taskapprove_billhr) beside the form's main plug-in
 * kd.ssc.hstc.formplugin.web.HRTaskDetailEdit, which calls it at three points: when the business
 * child page is about to be shown (showCustomBizView, getCustomBtnInfos), when a toolbar button is
 * clicked (callOperation), and when a form whose close callback names the main plug-in closes
 * (closedCallBack). The defaults here are what a subclass falls back on: the child page is shown
 * by the main plug-in, the buttons stay as configured, an operation runs on the child page through
 * TaskCommonService, and a closed child page refreshes or closes the detail page.
 */
package kd.sdk.ssc.hstc;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.ssc.hstc.formplugin.web.common.TaskCommonService;
import kd.ssc.hstc.util.ObjectUtils;

/**
 * 任务详情页扩展插件基类
 */
public abstract class AbstractHRTaskDetailPlugin extends AbstractFormPlugin {

    private static final Log log = LogFactory.getLog(AbstractHRTaskDetailPlugin.class);

    /**
     * 子页面（业务单据页面）关闭回调标识
     */
    public static final String CHILD_VIEW_CLOSE = "childviewclose";

    /**
     * 当前任务id（任务详情页面的自定义参数 taskid）
     */
    public Long getTaskId() {
        return ObjectUtils.getLongValOfObject(getView().getFormShowParameter().getCustomParam("taskid"));
    }

    /**
     * 显示业务子页面前调用
     *
     * @param formView           任务详情视图
     * @param taskId             任务id
     * @param childFormParameter 子页面参数，可修改
     * @param rpcResult          业务服务返回的子页面信息
     * @return true：扩展插件已自行显示子页面；false：由任务详情页面显示
     */
    public boolean showCustomBizView(IFormView formView, long taskId, FormShowParameter childFormParameter,
                                     Map<String, Object> rpcResult) {
        return false;
    }

    /**
     * 任务详情页面按钮信息，可增删改
     *
     * @param formView    任务详情视图
     * @param buttonInfos 按钮信息（key、opkey、visible）
     * @return 调整后的按钮信息
     */
    public List<Map<String, Object>> getCustomBtnInfos(IFormView formView, List<Map<String, Object>> buttonInfos) {
        return buttonInfos;
    }

    /**
     * 任务详情页面按钮点击：默认在子页面上执行业务操作
     *
     * @param currentView   任务详情视图
     * @param entityNumber  任务对应的业务单据标识
     * @param opNumber      操作编码
     * @param bizActivityId 业务活动（单据）id
     * @param paramsMap     通用参数，含 childPageId
     * @return 操作是否成功
     */
    public boolean callOperation(IFormView currentView, String entityNumber, String opNumber, Long bizActivityId,
                                 Map<String, Object> paramsMap) {
        String childPageId = ObjectUtils.getStringValOfObject(paramsMap.get("childPageId"));
        log.info("AbstractHRTaskDetailPlugin.callOperation opNumber:{}, entityNumber:{}, bizActivityId:{}, childPageId:{}",
                opNumber, entityNumber, bizActivityId, childPageId);
        if (ObjectUtils.isEmpty(childPageId) || currentView.getViewNoPlugin(childPageId) == null) {
            log.info("AbstractHRTaskDetailPlugin.callOperation child page is gone {}", childPageId);
            return false;
        }
        Tuple<OperationResult, List<Object>> tuple = TaskCommonService.getInstance()
                .invokeBizOperationAndSendAction(currentView, entityNumber, childPageId, opNumber, null);
        OperationResult operationResult = tuple == null ? null : tuple.item1;
        // Client actions sent to the child page carry their own messages, so a message is shown
        // here only when there were none.
        boolean noActs = tuple == null || ObjectUtils.isEmpty(tuple.item2);
        if (operationResult == null || !operationResult.isSuccess()) {
            if (operationResult != null && noActs) {
                currentView.showOperationResult(operationResult);
            }
            return false;
        }
        if (noActs) {
            if (ObjectUtils.isEmpty(operationResult.getMessage())) {
                currentView.showSuccessNotification(ResManager.loadKDString("操作成功", "AbstractHRTaskDetailPlugin_0", "ssc-hstc-formplugin", new Object[0]));
            } else {
                currentView.showOperationResult(operationResult);
            }
        }
        TaskCommonService.getInstance().refreshDetailTask(currentView, false);
        return true;
    }

    /**
     * 关闭回调：业务子页面关闭时刷新或关闭任务详情页面
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        if (CHILD_VIEW_CLOSE.equals(actionId)) {
            TaskCommonService taskCommonService = TaskCommonService.getInstance();
            if (taskCommonService.ifUpdateCurrentView(getView())) {
                taskCommonService.updateCurrentView(getView());
            } else {
                taskCommonService.closeCurrentView(getView());
            }
            return;
        }
        log.info("AbstractHRTaskDetailPlugin.closedCallBack actionId:{}", actionId);
    }
}
