/*
 * Handles the onboarding-invitation task list: the send-invite and remind-login toolbar buttons
 * are permission-checked, the selected task rows are mapped to their bill ids, and an HR service
 * is asked what to show for the chosen operation. Bill ids come from the task history table when
 * the list's "showpooltype" custom parameter is "completed", and from the active task table
 * otherwise. Depending on the returned show type, the list opens a form, shows a confirm box or
 * shows a message. The form's close callback and the confirm box's callback then re-enter this
 * class, either to send the multi-person request or to run the send operation on the bills.
 */
package kd.ssc.hstc.formplugin.web.onbrd;

import com.alibaba.fastjson.JSONArray;
import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.list.IListView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.sdk.ssc.hstc.common.TaskHandleService;
import kd.sdk.ssc.hstc.constant.OperationResultType;
import kd.ssc.hstc.business.service.SSCPermissionServiceHelper;
import kd.ssc.hstc.business.service.TaskService;
import kd.ssc.hstc.business.servicehelper.HRServiceHelper;
import kd.ssc.hstc.common.CallOpShowTypeEnum;
import kd.ssc.hstc.formplugin.web.common.BizTaskCommonList;
import kd.ssc.hstc.formplugin.web.common.TaskCommonService;
import kd.ssc.hstc.util.ObjectUtils;
import kd.ssc.hstc.util.ShowErrorMsgUtils;

/**
 * List plugin whose callbacks share no fields; every handler reads what it needs from the current
 * view, its selected rows and its custom parameters.
 */
public class OnbrdInviteSendBillList extends BizTaskCommonList {

    private static final Log LOG = LogFactory.getLog(OnbrdInviteSendBillList.class);
    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        // The base handling runs first; only clicks on the person-name field are taken over below.
        super.billListHyperLinkClick(args);
        String fieldName = args.getHyperLinkClickEvent().getFieldName();
        // 人员---跳转详情
        if ("hom_onbrdinviteall_onbrd_name".equals(fieldName)) {
            // The default hyperlink behaviour is cancelled so that the detail page opened below is
            // the only page shown.
            args.setCancel(true);
            IFormView formView = getView();
            String showPooltype = (String)formView.getFormShowParameter().getCustomParam("showpooltype");
            // The focused row's primary key is the task id, converted to a long by ObjectUtils.
            long taskId = ObjectUtils.getLongValOfObject(((IListView) formView).getFocusRowPkId());
            // The detail page treats the task as in progress unless the pool is "completed". A
            // missing parameter (null) counts as processing, because "completed".equals(null) is
            // false.
            boolean ifProcessing = true;
            if ("completed".equals(showPooltype)) {
                ifProcessing = false;
            }
            TaskCommonService.getInstance().getDetailPageParameter(getView(),taskId,ifProcessing);
        }
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String itemKey = evt.getItemKey();
        IListView listView = (IListView)getView();
        // validatePerm returns false for every key except the two buttons, so any other item stops
        // here after the base handling.
        if(!validatePerm(itemKey,listView)) {
            return;
        }
        if("act_sendinvite".equals(itemKey)) {
            sendInvite(listView);
        }
        if("act_remindlogin".equals(itemKey)) {
            remindLogin(listView);
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        String actionId = messageBoxClosedEvent.getCallBackId();
        IFormView listView = getView();
        // Only a Yes answer to the box opened with callback id "hom_invitesendbill" runs the send.
        if(messageBoxClosedEvent.getResult() == MessageBoxResult.Yes) {
            // 发起电子入职
            if ("hom_invitesendbill".equals(actionId)) {
                inviteSendBillCallBack(listView);
            }
        }
        // The task tree and list refresh after every answer, including No.
        TaskCommonService.getInstance().refreshTaskTreeAndList(listView);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        Object returnData = closedCallBackEvent.getReturnData();
        String actionId = closedCallBackEvent.getActionId();
        IFormView listView = getView();
        // Return data that is not a Map, for example when the form was closed without confirming,
        // is ignored and nothing refreshes.
        if(returnData instanceof Map) {
            Map<String, Object> returnDataMap = (Map<String, Object>) returnData;
            Map<String, Object> params = Maps.newHashMapWithExpectedSize(16);
            // The invite confirm form returns the chosen person ids as JSON arrays, which are
            // passed on with actionId "sendinvitemulti".
            if("hom_onbrdinviteconfirm".equals(actionId)) { //发起电子入职
                JSONArray flowPersonId = (JSONArray)returnDataMap.get("flowpersonid");
                JSONArray waitSendId = (JSONArray)returnDataMap.get("waitsendid");
                boolean isExcludeHasSend = (Boolean)returnDataMap.get("isexcludehassend");
                params.put("actionId","sendinvitemulti");
                params.put("flowpersonid",flowPersonId);
                params.put("waitsendid",waitSendId);
                params.put("isexcludehassend",isExcludeHasSend);
            }
            // The remind confirm form returns a count and the ids of the persons to remind, which
            // are passed on with actionId "remindloginmulti".
            if("hom_remindloginconfirm".equals(actionId)) { //提醒未登录人员登录
                Integer fitperson = (Integer)returnDataMap.get("fitperson");
                JSONArray fitpersonid = (JSONArray)returnDataMap.get("fitpersonid");
                params.put("actionId","remindloginmulti");
                params.put("fitperson",fitperson);
                params.put("fitpersonid",fitpersonid);
            }
            // Both confirm paths call the operation "sendinvite". The actionId inside params is
            // what tells the service whether to send invitations or reminders.
            Map<String, Object> resultMap = callHomService("sendinvite", params);
            if(resultMap == null) {
                LOG.info("resultMap is null");
                return;
            }
            boolean ifSuccess = ObjectUtils.getBooleanValOfObject(resultMap.get("success"));
            String msg = ObjectUtils.getStringValOfObject(resultMap.get("errmsg"));
            // A failure only adds an error notification. The show type is still handled, so a form
            // or message from the same result can also appear.
            if(!ifSuccess) {
                listView.showErrorNotification(msg);
            }
            String showType = ObjectUtils.getStringValOfObject(resultMap.get("showtype"));
            if(CallOpShowTypeEnum.SHOW_FORM.getValue().equals(showType)) {
                FormShowParameter formShowParameter = (FormShowParameter)resultMap.get("formshowparameter");
                // Without a form parameter the method ends before the refresh below.
                if(formShowParameter == null) {
                    return;
                }
                formShowParameter.setCustomParam("showway","hstc");
                listView.showForm(formShowParameter);
            }else {
                CallOpShowTypeEnum.showMsg(listView, showType, msg);
            }
            // The list is refreshed only when the service reported success.
            if(ifSuccess) {
                TaskCommonService.getInstance().refreshTaskTreeAndList(listView);
            }
        }
    }

    protected void remindLogin(IListView listView){
        if (listView == null) {
            LOG.info("remindLogin listView is null");
            return;
        }
        // Each selected row's primary key is a task id. An empty selection gives an empty "in"
        // filter, so no bill ids are sent.
        List<Long> taskIds = listView.getSelectedRows().stream()
                .map(selectedRow -> ObjectUtils.getLongValOfObject(selectedRow.getPrimaryKeyValue())).collect(
                        Collectors.toList());
        QFilter idFilter = new QFilter("id", "in", taskIds);
        OperateOption option = OperateOption.create();
        option.setVariableValue("currbizappid", "hstc");
        Map<String, Object> params = new HashMap<>(16);
        params.put("actionId","remindlogin");
        String showPooltype = (String)listView.getFormShowParameter().getCustomParam("showpooltype");
        // Tasks in the completed pool are read from the history table and active tasks from the
        // task table; both queries fetch only billlongid.
        if("completed".equals(showPooltype)) {
            DynamicObject[] taskHistoryInfos = TaskService.getInstance().queryTaskHistory("billlongid", new QFilter[] {idFilter});
            List<Long> billlongids = Arrays.stream(taskHistoryInfos).map(dy -> dy.getLong("billlongid")).collect(Collectors.toList());
            params.put("idList",billlongids);
        }else{
            DynamicObject[] taskInfos = TaskService.getInstance().queryTask("billlongid", new QFilter[] {idFilter});
            List<Long> billlongids = Arrays.stream(taskInfos).map(dy -> dy.getLong("billlongid")).collect(Collectors.toList());

            params.put("idList",billlongids);
        }
        // The service result is a map read through the keys success, errmsg, showtype,
        // formshowparameter and confirmmap.
        Map<String, Object> resultMap = callHomService("remindlogin", params);
        LOG.info("remindLogin invoke hom service result is {}", resultMap);
        if (resultMap == null) {
            LOG.info("remindLogin invoke hom service result is null");
            return;
        }
        boolean ifSuccess = ObjectUtils.getBooleanValOfObject(resultMap.get("success"));
        String msg = ObjectUtils.getStringValOfObject(resultMap.get("errmsg"));
        if(!ifSuccess) {
            listView.showErrorNotification(msg);
        }
        String showType = ObjectUtils.getStringValOfObject(resultMap.get("showtype"));
        if(CallOpShowTypeEnum.SHOW_FORM.getValue().equals(showType)) {
            FormShowParameter formShowParameter = (FormShowParameter)resultMap.get("formshowparameter");
            String formId =formShowParameter.getFormId();
            // Only the remind-login confirm form gets a close callback. Its return data comes back
            // to closedCallBack under actionId "hom_remindloginconfirm".
            if("hom_remindloginconfirm".equals(formId)) {
                formShowParameter.setCloseCallBack(new CloseCallBack(this,"hom_remindloginconfirm"));
            }
            formShowParameter.setCustomParam("showway","hstc");
            listView.showForm(formShowParameter);
        }else if(CallOpShowTypeEnum.SHOW_CONFIRM_FORM.getValue().equals(showType)) {
            Map<String, Object> confirmMap = (Map<String, Object>)resultMap.get("confirmmap");
            String confirmMsg = ObjectUtils.getStringValOfObject(confirmMap.get("message"));
            getView().showSuccessNotification(confirmMsg);
            TaskCommonService.getInstance().refreshTaskTreeAndList(listView);
        }else {
            CallOpShowTypeEnum.showMsg(listView, showType, msg);
            TaskCommonService.getInstance().refreshTaskTreeAndList(listView);
        }
    }

    protected void sendInvite(IListView listView) {
        if (listView == null) {
            LOG.info("remindLogin listView is null");
            return;
        }
        // Selected task ids are collected exactly as in remindLogin.
        List<Long> taskIds = listView.getSelectedRows().stream()
                .map(selectedRow -> ObjectUtils.getLongValOfObject(selectedRow.getPrimaryKeyValue())).collect(
                        Collectors.toList());
        Map<String, Object> beforeParamsMap = new HashMap<>(2);
        beforeParamsMap.putIfAbsent("operationResultType", OperationResultType.PROCESSED.getValue());
        beforeParamsMap.putIfAbsent("isFromList", Boolean.TRUE);
        QFilter idFilter = new QFilter("id", "in", taskIds);
        OperateOption option = OperateOption.create();
        option.setVariableValue("currbizappid", "hstc");
        Map<String, Object> params = new HashMap<>(16);
        params.put("actionId","sendinvite");
        String showPooltype = (String)listView.getFormShowParameter().getCustomParam("showpooltype");
        if("completed".equals(showPooltype)) {
            DynamicObject[] taskHistoryInfos = TaskService.getInstance().queryTaskHistory("billlongid", new QFilter[] {idFilter});
            List<Long> billlongids = Arrays.stream(taskHistoryInfos).map(dy -> dy.getLong("billlongid")).collect(Collectors.toList());
            params.put("idList",billlongids);
        }else{
            // For active tasks, every selected task must still be in handling state. Otherwise the
            // list refreshes so the stale rows disappear, and nothing is sent.
            boolean validateResult = TaskService.getInstance().opValidateTaskIsHandlingState(listView, taskIds);
            if (!validateResult) {
                TaskCommonService.getInstance().refreshTaskTreeAndList(listView);
                return;
            }
            //校验
            boolean validateBeforeHandling = validateBeforeHandling(listView, taskIds);
            if(validateBeforeHandling) {
                //校验有错时不进行后续操作
                return;
            }
            // Only tasks that passed both checks reach the bill id lookup. Completed-pool tasks
            // skip both checks.
            DynamicObject[] taskInfos = TaskService.getInstance().queryTask("billlongid", new QFilter[] {idFilter});
            List<Long> billlongids = Arrays.stream(taskInfos).map(dy -> dy.getLong("billlongid")).collect(Collectors.toList());
            params.put("idList",billlongids);
        }
        Map<String, Object> resultMap = callHomService("sendinvite", params);
        LOG.info("sendInvite invoke hom service result is {}", resultMap);
        if (resultMap == null) {
            LOG.info("sendInvite invoke hom service result is null");
            return;
        }
        boolean ifSuccess = ObjectUtils.getBooleanValOfObject(resultMap.get("success"));
        String msg = ObjectUtils.getStringValOfObject(resultMap.get("errmsg"));
        if(!ifSuccess) {
            listView.showErrorNotification(msg);
        }
        String showType = ObjectUtils.getStringValOfObject(resultMap.get("showtype"));
        if(CallOpShowTypeEnum.SHOW_FORM.getValue().equals(showType)) {
            FormShowParameter formShowParameter = (FormShowParameter)resultMap.get("formshowparameter");
            String formId =formShowParameter.getFormId();
            // The invite confirm form gets a close callback. Its result returns to closedCallBack
            // under actionId "hom_onbrdinviteconfirm" and is resent as "sendinvitemulti".
            if("hom_onbrdinviteconfirm".equals(formId)) {
                formShowParameter.setCloseCallBack(new CloseCallBack(this,"hom_onbrdinviteconfirm"));
            }
            formShowParameter.setCustomParam("showway","hstc");
            listView.showForm(formShowParameter);
        }else if(CallOpShowTypeEnum.SHOW_CONFIRM_FORM.getValue().equals(showType)) {
            Map<String, Object> confirmMap = (Map<String, Object>)resultMap.get("confirmmap");
            String formId = ObjectUtils.getStringValOfObject(confirmMap.get("formId"));
            MessageBoxOptions bmOption = (MessageBoxOptions)confirmMap.get("option");
            if("hom_invitesendbill".equals(formId)) {
                // 发起电子入职录用通知单
                String confirmMsg = ObjectUtils.getStringValOfObject(confirmMap.get("message"));
                // The send itself happens later, in inviteSendBillCallBack, which reads the
                // selected rows again. The selection in force at that moment is what gets sent.
                getView().showConfirm(confirmMsg,bmOption,new ConfirmCallBackListener(formId,this));
            }
        }else {
            CallOpShowTypeEnum.showMsg(listView, showType, msg);
            TaskCommonService.getInstance().refreshTaskTreeAndList(listView);
        }
    }

    /**
     * 调用HOM服务获取操作对应的展示参数
     */
    protected Map<String, Object> callHomService(String opName,Map<String,Object> params){
        // The HR call always passes entity "hom_invitesendbill" with a null third argument. Only
        // the operation name and the params vary.
        Map<String, Object> resultMap = (Map<String, Object>)HRServiceHelper.invokeHRHomService("IShowFormService", "getShowParameterByOp",
                new Object[]{"hom_invitesendbill", opName,null,params});
        return resultMap;
    }

    /**
     * Each button checks its own permission item on the "hom_invitesendbill" entity. Any other key
     * yields false, which blocks the click.
     */
    protected boolean validatePerm(String itemKey,IListView formView) {
        boolean checkPermission = false;
        if("act_sendinvite".equals(itemKey)) {//发起电子入职
            checkPermission = SSCPermissionServiceHelper.checkPer(formView, "hom_invitesendbill", "25S0ARLJONHL");
        }else if("act_remindlogin".equals(itemKey)) {//提醒未登录人员登录
            checkPermission = SSCPermissionServiceHelper.checkPer(formView, "hom_invitesendbill", "25S0CDISAJ8D");
        }
        return checkPermission;
    }

    protected void inviteSendBillCallBack(IFormView listView){
        if (listView == null) {
            LOG.info("inviteSendBillCallBack listView is null");
            return;
        }
        // The selected rows are read again at confirm time rather than carried over from
        // sendInvite.
        List<Long> taskIds = ((IListView)listView).getSelectedRows().stream()
                .map(selectedRow -> ObjectUtils.getLongValOfObject(selectedRow.getPrimaryKeyValue())).collect(
                        Collectors.toList());
        String showPoolType = (String)listView.getFormShowParameter().getCustomParam("showpooltype");
        List<Long> billLongIds;
        // This chooses the history or active lookup on the same pool rule as sendInvite.
        if ("completed".equals(showPoolType)) {
            billLongIds = getHistoryBillLongIds(taskIds);
        } else {
            billLongIds = getBillLongIds(taskIds);
        }

        OperateOption option = OperateOption.create();
        option.setVariableValue("currbizappid", "hstc");
        // The send operation runs on the bill ids with "currbizappid" set to "hstc" in its
        // options.
        OperationResult operationResult = OperationServiceHelper.executeOperate("sendinvite_hstc", "hom_invitesendbill",
                billLongIds.toArray(new Long[0]), option);
        // The tasks are marked handled from the list (PROCESSED, isFromList) only when the
        // operation reports success. The operation result is displayed in every case.
        if (operationResult != null && operationResult.isSuccess()) {
            Map<String, Object> paramsMap = new HashMap<>(2);
            paramsMap.put("isFromList", true);
            paramsMap.put("operationResultType", OperationResultType.PROCESSED.getValue());
            TaskHandleService.getInstance().doSomethingsAfterHandled(listView, taskIds, paramsMap);
        }
        listView.showOperationResult(operationResult);
    }

    /**
     * The returned ids follow the query result, not the order of taskIds. Tasks without a matching
     * row are dropped, so three selected tasks with two found give two bill ids.
     */
    protected List<Long> getBillLongIds(List<Long> taskIds) {
        QFilter idFilter = new QFilter("id", "in", taskIds);
        DynamicObject[] taskInfos = TaskService.getInstance().queryTask("billlongid", new QFilter[] {idFilter});
        return Arrays.stream(taskInfos).map(dy -> dy.getLong("billlongid")).collect(Collectors.toList());
    }

    /**
     * This is the same lookup as getBillLongIds but against the task history table, used for the
     * completed pool.
     */
    protected List<Long> getHistoryBillLongIds(List<Long> taskIds) {
        QFilter idFilter = new QFilter("id", "in", taskIds);
        DynamicObject[] taskInfos = TaskService.getInstance().queryTaskHistory("billlongid", new QFilter[] {idFilter});
        return Arrays.stream(taskInfos).map(dy -> dy.getLong("billlongid")).collect(Collectors.toList());
    }

    /**
     * Returns true when any task failed validation, meaning the caller must stop. Returns false
     * when there were no errors.
     */
    protected boolean validateBeforeHandling(IFormView formView,List<Long> taskIds) {
        Map<String, Object> beforeParamsMap = new HashMap<>(2);
        beforeParamsMap.putIfAbsent("operationResultType", OperationResultType.PROCESSED.getValue());
        beforeParamsMap.putIfAbsent("isFromList", Boolean.TRUE);
        Map<Long, List<String>> errorTipsMap = TaskHandleService.getInstance().validateBeforeHandling(formView, taskIds, beforeParamsMap);
        // A null or empty error map counts as passing. Otherwise the per-task tips are shown
        // before returning true.
        if (errorTipsMap != null && !errorTipsMap.isEmpty()) {
            ShowErrorMsgUtils.showValidateBeforeHandlingMsg(formView, taskIds, errorTipsMap);
            return true;
        }
        return false;
    }
}
