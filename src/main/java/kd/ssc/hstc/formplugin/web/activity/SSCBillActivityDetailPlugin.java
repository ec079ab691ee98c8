/*
 * Runs the task detail page's consent, terminate and reject actions and handles the callbacks from
 * the pages it opens. For consent and terminate, callOperation validates first, then runs the
 * business operation on the embedded child page through TaskCommonService, reports the result and
 * refreshes the view. For reject it asks the business entity for a form and opens it with a close
 * callback keyed "reject". closedCallBack sends "reject" returns to a success tip and successful
 * "childviewclose" returns to post-handling hooks, a parent notification and closing this view.
 * The superclass sees the event only when that child-view path did not finish.
 */
package kd.ssc.hstc.formplugin.web.activity;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.sdk.annotation.SdkDeprecated;
import kd.sdk.ssc.hstc.AbstractHRTaskDetailPlugin;
import kd.sdk.ssc.hstc.common.TaskHandleService;
import kd.sdk.ssc.hstc.constant.TaskApproveHrConstants;
import kd.ssc.hstc.business.servicehelper.HSTCServiceHelper;
import kd.ssc.hstc.formplugin.web.common.TaskCommonService;
import kd.ssc.hstc.util.ObjectUtils;

/**
 * description: 任务中心 任务详情页
 */
@SdkDeprecated
public class SSCBillActivityDetailPlugin extends AbstractHRTaskDetailPlugin implements TaskApproveHrConstants {
    private static final Log LOG = LogFactory.getLog(SSCBillActivityDetailPlugin.class);

    /**
     * Returns false only when consent or terminate fails validation or the business operation;
     * reject and any other operation code leave the result true.
     */
    @Override
    public boolean callOperation(IFormView currentView, String entityNumber, String opNumber, Long bizActivityId,
        Map<String, Object> paramsMap) {
        boolean isOperation = true;
        if ("consent".equals(opNumber) || "terminate".equals(opNumber)) {
            isOperation = this.validatorCallOperation(currentView, entityNumber, opNumber, bizActivityId, paramsMap);
            if (isOperation) {
                String childPageId = ObjectUtils.getStringValOfObject(paramsMap.get("childPageId"));
                TaskCommonService taskCommonService = TaskCommonService.getInstance();
                // The child page id from paramsMap picks the embedded business page the operation
                // runs on; item1 of the returned tuple is the operation result and item2 a list
                // whose emptiness decides whether this method shows any message itself.
                Tuple<OperationResult, List<Object>> tuple = taskCommonService.invokeBizOperationAndSendAction(currentView, entityNumber, childPageId, opNumber, null);
                OperationResult operationResult = tuple.item1;
                // A null result counts as a failure; it is always logged, but shown to the user
                // only when a result exists and item2 is empty.
                if (operationResult == null || !operationResult.isSuccess()) {
                    LOG.info("invokeBizOperationAndSendAction fail, tuple:{}", JSON.toJSON(tuple));
                    if (operationResult != null && ObjectUtils.isEmpty(tuple.item2)) {
                        currentView.showOperationResult(operationResult);
                    }
                    isOperation = false;
                } else {
                    // With an empty item2, a result without a message gets the generic "操作成功"
                    // notification, while one carrying a message is shown in full.
                    if(ObjectUtils.isEmpty(tuple.item2)){
                        if (ObjectUtils.isEmpty(operationResult.getMessage())) {
                            currentView.showSuccessNotification(ResManager.loadKDString("操作成功", "AbstractHRTaskDetailPlugin_0", "ssc-hstc-formplugin", new Object[0]));
                        } else {
                            currentView.showOperationResult(operationResult);
                        }
                    }

                    // The refresh runs on every successful operation, whether or not a message was
                    // shown above.
                    TaskCommonService.getInstance().updateCurrentView(getView(), true, true, true);
                }
            }
        }else if ("reject".equals(opNumber)) {
            OperateOption option = OperateOption.create();
            option.setVariableValue("onlyvalidate", Boolean.TRUE.toString());
            // The business entity's invokeOperationByShowForm builds the form from the operation
            // code, activity id and entity number, in that order; the cast assumes it returns a
            // FormShowParameter.
            FormShowParameter showParameter = (FormShowParameter) HSTCServiceHelper.invokeBizOperation(
                    entityNumber, "invokeOperationByShowForm", new Object[] { opNumber, bizActivityId, entityNumber});
            // The action id "reject" is what detailClosedCallBack matches when this form closes.
            showParameter.setCloseCallBack(new CloseCallBack("kd.ssc.hstc.formplugin.web.HRTaskDetailEdit", "reject"));
            currentView.showForm(showParameter);
        }
        return isOperation;
    }

    /**
     * 提交或终止校验方法
     *
     * @param currentView    当前View
     * @param entityNumber   任务对应的业务单据标识
     * @param opNumber       操作编码
     * @param bizActivityId  业务活动ID
     * @param paramsMap      通用参数Map
     * @return Boolean       true:校验成功;false:校验失败
     */
    protected Boolean validatorCallOperation(IFormView currentView, String entityNumber, String opNumber, Long bizActivityId, Map<String, Object> paramsMap) {
        String childPageId = ObjectUtils.getStringValOfObject(paramsMap.get("childPageId"));
        LOG.info("callOperation：{}, bizActivityId:{}, paramsMap:{}, entityNumber:{}, childPageId:{}", opNumber, bizActivityId, paramsMap, entityNumber, childPageId);
        // Only consent is checked; terminate always passes. A non-empty error list blocks the
        // operation, and nothing is shown from here.
        Long taskId = getTaskId();
        if ("consent".equals(opNumber)) {
            List<String> errors = TaskHandleService.getInstance().validateBeforeHandling(currentView, taskId, new HashMap<>());
            if (!CollectionUtils.isEmpty(errors)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        // Returns early only after the child-view branch has closed the view; for every other
        // case, including "reject", the superclass also handles the event.
        if (this.detailClosedCallBack(closedCallBackEvent)) {
            return;
        }
        super.closedCallBack(closedCallBackEvent);
    }

    /**
     * Returns true only for a "childviewclose" action whose return data is a Map with isSuccess
     * true.
     */
    private boolean detailClosedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        Object returnData = closedCallBackEvent.getReturnData();
        String actionId = closedCallBackEvent.getActionId();
        if("reject".equals(actionId)){
            showSuccessTip(returnData);
        }
        if ("childviewclose".equals(actionId)) {
            TaskCommonService taskCommonService = TaskCommonService.getInstance();
            if (returnData instanceof Map) {
                Map<String, Object> resultMap = (Map)returnData;
                boolean success = ObjectUtils.getBooleanValOfObject(resultMap.get("isSuccess"));
                if (success) {
                    IFormView formView = getView();
                    // Post-handling hooks run for this task before the parent is notified and this
                    // view closes.
                    TaskHandleService.getInstance().doSomethingsAfterHandled(formView, this.getTaskId(), new HashMap<>());
                    // The parent is looked up by the parent page id without its plugins; if it is
                    // gone, the notification and refresh are skipped but this view still closes.
                    IFormView parentView = formView.getViewNoPlugin(formView.getFormShowParameter().getParentPageId());
                    if (parentView != null) {
                        parentView.showSuccessNotification(ObjectUtils.getStringValOfObject(resultMap.get("msg")));
                        // Sends the parent view's queued actions so the notification added above
                        // reaches it.
                        formView.sendFormAction(parentView);
                        taskCommonService.updateParentView(formView, true);
                    }
                    taskCommonService.closeCurrentView(formView);
                    return true;
                }
            }
        }
        return false;
    }

    private void showSuccessTip(Object returnData) {
        // Only the exact string "success" shows the tip and refreshes; null, maps or other strings
        // do nothing.
        if(returnData instanceof String){
            String successFlag = (String)returnData;
            if ("success".equals(successFlag)) {
                getView().showSuccessNotification(ResManager.loadKDString("操作成功", "AbstractHRTaskDetailPlugin_0", "ssc-hstc-formplugin", new Object[0]));
                TaskCommonService.getInstance().updateCurrentView(getView(), true, true, true);
            }
        }
    }
}
