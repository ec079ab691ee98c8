/*
 * Drives the task-detail page for income-proof handling tasks, with every business operation run
 * against "hcss_incomeproofhandle". `preOpenForm` stops the page opening if the activity record no
 * longer exists, and `showCustomBizView` hides toolbar buttons by deal status and forces the child
 * view to read-only when the task is pending. `callOperation` checks the role, then handles each
 * operation: resign opens a validation form, modify unlocks editing, and firmcommit is validated
 * first and may ask for confirmation. Saving, issuing and other operations run the platform
 * operation. Replies come back through `confirmCallBack` (the firm-commit confirmation) and
 * `closedCallBack` (the resign form and child-view closing); the page cache carries the child page
 * id between these steps.
 */
package kd.ssc.hstc.formplugin.web.salary.income;

import com.alibaba.fastjson.JSON;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.support.util.CollectionUtils;
import kd.bos.entity.property.BasedataProp;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.sdk.ssc.hstc.AbstractHRTaskDetailPlugin;
import kd.sdk.ssc.hstc.common.TaskHandleService;
import kd.sdk.ssc.hstc.constant.OperationResultType;
import kd.sdk.ssc.hstc.constant.TaskApproveHrConstants;
import kd.ssc.hstc.business.service.SSCPermissionServiceHelper;
import kd.ssc.hstc.business.servicehelper.SWCServiceHelper;
import kd.ssc.hstc.common.constant.HCSSMappingConstant;
import kd.ssc.hstc.common.salary.IncomeConstants;
import kd.ssc.hstc.formplugin.web.common.TaskCommonService;
import kd.ssc.hstc.formplugin.web.helper.TaskApproveFormHelper;
import kd.ssc.hstc.util.ObjectUtils;

import org.apache.commons.lang3.StringUtils;

public class IncomeTaskDetailEdit extends AbstractHRTaskDetailPlugin implements TaskApproveHrConstants {
    private static final Log LOGGER = LogFactory.getLog(IncomeTaskDetailEdit.class);
    /**
     * These opkey values come from a closed child view. Both complete the task, and the fail value
     * also marks the result as terminated.
     */
    private static final String DONOTHING_APPROVEFAIL = "donothing_approvefail";
    private static final String DONOTHING_APPROVEPASS = "donothing_approvepass";

    @Override
    public List<Map<String, Object>> getCustomBtnInfos(IFormView formView, List<Map<String, Object>> buttonInfos) {
        return (super.getCustomBtnInfos(formView, buttonInfos));
    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs args) {
        super.preOpenForm(args);
        FormShowParameter formShowParameter = args.getFormShowParameter();
        // The activity id arrives as a custom parameter. A missing record, or one whose id reads
        // as 0, cancels opening with a not-found message.
        Long bizActivityId = ObjectUtils.getLongValOfObject(formShowParameter.getCustomParam("activityId"));
        DynamicObject dynamicObject = QueryServiceHelper.queryOne("hcss_incomeproofhandle", "id", new QFilter[]{new QFilter("id", "=", bizActivityId)});
        if (dynamicObject == null || dynamicObject.getLong("id") == 0L) {
            args.setCancel(true);
            args.setCancelMessage(ResManager.loadKDString("您要读取的收入证明办理数据在系统中不存在，可能已经被删除。", "IncomeTaskDetailEdit_7", "ssc-hstc-formplugin", new Object[0]));
        }
    }

    @Override
    public boolean showCustomBizView(IFormView formView, long taskId, FormShowParameter childFormParameter, Map<String, Object> rpcResult) {
        String dealStatus = (String) childFormParameter.getCustomParam("dealStatus");
        // A "B" status hides save, and a "C" status hides modify and firm commit.
        if ("B".equals(dealStatus)) {
            formView.setVisible(Boolean.FALSE, new String[]{"act_save"});
        }
        if ("C".equals(dealStatus)) {
            formView.setVisible(Boolean.FALSE, new String[]{"act_modify", "act_firmcommit"});
        }

        // When pending, the child form is opened in view status and receives the flag as the
        // string "true".
        boolean ifPending = (boolean) TaskApproveFormHelper.getCustomParam(this.getView(), "ifPending", Boolean.class);
        if (ifPending) {
            childFormParameter.setCustomParam("ifPending", "true");
            childFormParameter.setStatus(OperationStatus.VIEW);
        }
        return (false);
    }

    @Override
    public boolean callOperation(IFormView currentView, String entityNumber, String opNumber, Long bizActiviyId, Map<String, Object> paramsMap) {
        // 判断当前登录人是否有该权限
        if (HCSSMappingConstant.HCSS_PERMISSIN_MAP.containsKey(opNumber) && !SSCPermissionServiceHelper.checkRole(HCSSMappingConstant.HCSS_PERMISSIN_MAP, opNumber, this.getView(), "40A+670S4LST", "hcss_incomeproofhandle")) {
            return (false);
        }
        String childPageId = ObjectUtils.getStringValOfObject(paramsMap.get("childPageId"));
        IFormView childPageView = currentView.getViewNoPlugin(childPageId);
        if (childPageView == null) {
            LOGGER.info("childPageView is null ,childPageId is {}", childPageId);
            return (false);
        }
        // Built before dispatch so the modify and save branches can switch "checkvalue" and
        // "entdescription" on every entry row.
        Map<Integer, List<String>>  rowFieldMap = getRowFieldMap(childPageView);
        // 判定单据的签署法人是否必录
        if ("1".equals(childPageView.getModel().getValue("issuetype"))) {
            BasedataProp lawentityProp = (BasedataProp) childPageView.getModel().getProperty("lawentity");
            lawentityProp.setMustInput(true);
        }
        // Resign sends the operation and the child's data entity to the shared `dataValidator`.
        // The returned `FormShowParameter` opens the resign form, whose closing arrives in
        // `closedCallBack` with action id "hcss_dealresign".
        if ("resign".equals(opNumber)) {
            Map<String, Object> params = new HashMap<>(4);
            params.put("opNumber", opNumber);
            params.put("currentViewDy", currentView.getViewNoPlugin(childPageId).getModel().getDataEntity());
            Map<String, Object> dataValidatorMap = (Map<String, Object>) SWCServiceHelper.invokeHCSSService("IShareService",
                    "dataValidator", new Object[]{params});
            if (dataValidatorMap == null) {
                LOGGER.info("dataValidatorMap is null");
                return (false);
            }
            FormShowParameter parameter = (FormShowParameter) dataValidatorMap.get("data");
            // The message is shown only when validation fails and no form parameter came back.
            if (!(Boolean) dataValidatorMap.get("success") && parameter == null) {
                this.getView().showErrorNotification(String.valueOf(dataValidatorMap.get("msg")));
                return (false);
            }
            parameter.setCloseCallBack(new CloseCallBack("kd.ssc.hstc.formplugin.web.HRTaskDetailEdit", "hcss_dealresign"));
            parameter.setCustomParam("showway", "hstc");
            this.getView().showForm(parameter);
            return (true);
        } else if ("modify".equals(opNumber)) {
            childPageView.setEnable(Boolean.TRUE, new String[]{"lawentity"});
            currentView.setVisible(Boolean.FALSE, new String[]{"act_firmcommit", "act_modify"});
            currentView.setVisible(Boolean.TRUE, new String[]{"act_save"});
            setEntryEnable(childPageView, rowFieldMap, true);
            childPageView.setVisible(Boolean.TRUE, new String[]{"checkapprove"});
            // Sending the child view's form action is what pushes its visibility and enable
            // changes to the client.
            currentView.sendFormAction(childPageView);
            return (false);
        } else if ("firmcommit".equals(opNumber)) {
            // Any pre-handling validation error stops the firm commit.
            List<String> errors = TaskHandleService.getInstance().validateBeforeHandling(currentView, this.getTaskId(),
                    new HashMap<>());
            if (!CollectionUtils.isEmpty(errors)) {
                return (false);
            }
            // Stored so `confirmCallBack` can find the child view after the user answers.
            this.getPageCache().put("childViewId", childPageId);
            // Unsaved changes in the child block the commit with a message; the user has to save
            // first.
            if (childPageView.getModel().getDataChanged()) {
                IncomeConstants.showMessage(this.getView(), "dataChanged");
                return (true);
            }
            Map<String, Object> params = new HashMap<>(4);
            params.put("childPageId", childPageId);
            params.put("opNumber", opNumber);
            params.put("currentViewDy", currentView.getViewNoPlugin(childPageId).getModel().getDataEntity());
            params.put("bizActiviyId", bizActiviyId);
            Map<String, Object> firmCommitMap = (Map<String, Object>) SWCServiceHelper.invokeHCSSService("IShareService",
                    "firmCommitValidator", new Object[]{params});
            // A failed validator result becomes an OK/Cancel confirm, and the commit then
            // continues in `confirmCallBack`. A passing result falls through to the generic branch
            // below, which executes "firmcommit" by activity id.
            if (!((Boolean) firmCommitMap.get("success"))) {
                this.getPageCache().put("childViewId", childPageId);
                this.getView().showConfirm(String.valueOf(firmCommitMap.get("msg")), MessageBoxOptions.OKCancel, new ConfirmCallBackListener("firmcommit"));
                return (true);
            }
        }
        OperationResult operationResult;
        // Saving passes the child's full data entity rather than an id, because the edits exist
        // only in the child model. On success it restores the read-only layout that modify
        // changed.
        if ("saveincomeinfo".equals(opNumber)) {
            OperateOption option = OperateOption.create();
            option.setVariableValue("currbizappid", "hstc");
            operationResult = OperationServiceHelper.executeOperate(opNumber, "hcss_incomeproofhandle", new DynamicObject[]{getView().getViewNoPlugin(childPageId).getModel().getDataEntity(true)}, option);
            if (operationResult.isSuccess()) {
                IncomeConstants.showMessage(this.getView(), opNumber);
                currentView.setVisible(Boolean.TRUE, new String[]{"act_firmcommit", "act_modify"});
                currentView.setVisible(Boolean.FALSE, new String[]{"act_save"});
                childPageView.setVisible(Boolean.FALSE, new String[]{"checkapprove"});
                setEntryEnable(childPageView, rowFieldMap, false);
                currentView.sendFormAction(childPageView);
                currentView.updateView();
                return (true);
            }
        } else if ("issued".equals(opNumber)) {
            OperateOption option = OperateOption.create();
            option.setVariableValue("currbizappid", "hstc");
            operationResult = OperationServiceHelper.executeOperate(opNumber, "hcss_incomeproofhandle", new Object[]{bizActiviyId}, option);
            if (operationResult.isSuccess()) {
                // 预览收入证明
                Map<String, Object> params = new HashMap<>(4);
                params.put("pageId", this.getView().getPageId());
                params.put("opNumber", opNumber);
                params.put("operationResult", operationResult);
                Map<String, Object> previewResultMap = (Map<String, Object>) SWCServiceHelper.invokeHCSSService("IShareService",
                        "previewIncomeProof", new Object[]{params});
                if (previewResultMap != null) {
                    List<FormShowParameter> paras = (List<FormShowParameter>) previewResultMap.get("paras");
                    if (CollectionUtils.isEmpty(paras)) {
                        return (false);
                    }
                    for (FormShowParameter para : paras) {
                        this.getView().showForm(para);
                    }
                }
                return false;
            }
        } else {
            OperateOption option = OperateOption.create();
            option.setVariableValue("currbizappid", "hstc");
            operationResult = OperationServiceHelper.executeOperate(opNumber, "hcss_incomeproofhandle", new Object[]{bizActiviyId}, option);
            if (operationResult.isSuccess()) {
                IncomeConstants.showMessage(this.getView(), opNumber);
                return (true);
            }
        }
        // Reached only when the operation in one of the three branches above did not succeed.
        this.getView().showOperationResult(operationResult);
        return (false);
    }

    /**
     * Every entry row index maps to the same two field keys. For example, three rows give {0, 1,
     * 2}, each mapped to ["checkvalue", "entdescription"], and an empty entry gives an empty map,
     * so nothing is toggled.
     */
    private Map<Integer, List<String>> getRowFieldMap(IFormView childPageView) {
        List<String> fields = Arrays.asList("checkvalue", "entdescription");
        // 取明细数量
        DynamicObjectCollection entryCol = childPageView.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
        Map<Integer, List<String>> rowFieldMap = new HashMap<>(entryCol.size());
        for (int index = 0; index < entryCol.size(); index++) {
            rowFieldMap.put(index, fields);
        }
        return rowFieldMap;
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        String callBackId = messageBoxClosedEvent.getCallBackId();
        // Only a Yes answer to the firm-commit confirm proceeds; the child page id comes from the
        // cache entry written in `callOperation`.
        if ("firmcommit".equals(callBackId) && messageBoxClosedEvent.getResult().equals(MessageBoxResult.Yes)) {
            String childPageId = this.getPageCache().get("childViewId");
            if (StringUtils.isEmpty(childPageId) || this.getView().getViewNoPlugin(childPageId) == null) {
                LOGGER.info("childPageId is null");
                return;
            }
            // The commit runs directly by the child entity's id, without the validator step. On
            // success the task's after-handling steps run before the message and refresh.
            Long id = this.getView().getViewNoPlugin(childPageId).getModel().getDataEntity().getLong("id");
            OperateOption option = OperateOption.create();
            option.setVariableValue("currbizappid", "hstc");
            OperationResult operationResult = OperationServiceHelper.executeOperate("firmcommit", "hcss_incomeproofhandle",
                    new Object[]{id}, option);
            if (operationResult == null) {
                return;
            }
            if (operationResult.isSuccess()) {
                TaskHandleService.getInstance().doSomethingsAfterHandled(this.getView(), this.getTaskId(), new HashMap<>());
                IncomeConstants.showMessage(this.getView(), "firmcommit");
                this.getView().updateView();
            } else {
                this.getView().showOperationResult(operationResult);
            }
        }
    }

    private void setEntryEnable(IFormView view, final Map<Integer, List<String>> rowFieldMap, final Boolean isEnable) {
        // Enable state is applied row by row, using each row's own field list.
        rowFieldMap.forEach((rowIndex, fields) ->
                view.setEnable(isEnable, rowIndex, fields.toArray(new String[0]))
        );
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        Object returnData = closedCallBackEvent.getReturnData();
        String actionId = closedCallBackEvent.getActionId();
        // A map return completes the task only for a successful "donothing" opkey, then refreshes
        // the view. Any other return refreshes or closes the current view, depending on
        // `ifUpdateCurrentView`.
        if ("childviewclose".equals(actionId)) {
            TaskCommonService taskCommonService = TaskCommonService.getInstance();
            if (returnData instanceof Map) {
                Map<String, Object> resultMap = (Map<String, Object>) returnData;
                String opkey = ObjectUtils.getStringValOfObject(resultMap.get("opkey"));
                boolean success = ObjectUtils.getBooleanValOfObject(resultMap.get("success"));
                if (success && (DONOTHING_APPROVEFAIL.equals(opkey) || DONOTHING_APPROVEPASS.equals(opkey))) {
                    Map<String, Object> paramsMap = new HashMap<>();
                    if (DONOTHING_APPROVEFAIL.equals(opkey)) {
                        paramsMap.put("operationResultType", OperationResultType.TERMINATED.getValue());
                    }
                    TaskHandleService.getInstance().doSomethingsAfterHandled(this.getView(), this.getTaskId(), paramsMap);
                    this.getView().showSuccessNotification(ResManager.loadKDString("操作成功", "AbstractHRTaskDetailPlugin_0", "ssc-hstc-formplugin", new Object[0]));
                    taskCommonService.updateCurrentView(this.getView(), true, true, true);
                }
            } else {
                if (taskCommonService.ifUpdateCurrentView(this.getView())) {
                    taskCommonService.updateCurrentView(this.getView());
                } else {
                    taskCommonService.closeCurrentView(this.getView());
                }
            }
        } else if ("hcss_dealresign".equals(actionId)) {
            // The resign form must return "isOk" as true; its chosen legal entity is passed to the
            // resign operation as a JSON string, together with "ignoreFlag" "1".
            if (returnData == null || !((Boolean) ((Map<String, Object>) returnData).get("isOk"))) {
                LOGGER.info("operationResult returnData is null returnData:{}", returnData);
                return;
            }
            OperateOption option = OperateOption.create();
            option.setVariableValue("lawentity", JSON.toJSONString(((Map<String, Object>) returnData).get("lawentity")));
            option.setVariableValue("ignoreFlag", "1");
            option.setVariableValue("currbizappid", "hstc");
            // Reads the cache key "childPageId", which is a different key from the "childViewId"
            // written in `callOperation`.
            String childPageId = this.getPageCache().get("childPageId");
            if (StringUtils.isEmpty(childPageId) || this.getView().getViewNoPlugin(childPageId) == null) {
                LOGGER.info("childPageId is null");
                return;
            }
            Long id = this.getView().getViewNoPlugin(childPageId).getModel().getDataEntity().getLong("id");
            OperationResult operationResult = OperationServiceHelper.executeOperate("resign", "hcss_incomeproofhandle",
                    new Object[]{id}, option);
            LOGGER.info("operationResult info:{}", operationResult.getMessage());
            if (operationResult == null) {
                return;
            }
            // Success shows the resign message; a failure shows the platform operation result.
            if (operationResult.isSuccess()) {
                IncomeConstants.showMessage(this.getView(), "resign");
            } else {
                this.getView().showOperationResult(operationResult);
            }
        } else {
            // Any other action id is handled by the base plugin.
            super.closedCallBack(closedCallBackEvent);
        }
    }
}
