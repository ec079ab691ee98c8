/*
 * Drives the check-in task list: filter setup and search store the chosen check-in status in the
 * page cache under "checkinstatus", and beforeBindData reads it back to decide which of five
 * action buttons are visible. Clicking one of those buttons validates the selected tasks, maps
 * their task ids to onboarding bill ids and asks the HR onboarding service what to show next,
 * which may be a form, a confirmation dialog or a message. Forms opened this way carry their own
 * form id as the close-callback id, so closedCallBack can chain count form to multi form and
 * finally mark tasks processed. A confirmation dialog is answered in confirmCallBack, which runs
 * the overdue operation directly. Every path that changes task state ends by refreshing the task
 * tree and list.
 */
package kd.ssc.hstc.formplugin.web.checkin;

import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.filter.SchemeFilterColumn;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.ComboItem;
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
import kd.ssc.hstc.formplugin.web.common.TaskCommonService;
import kd.ssc.hstc.util.ObjectUtils;
import kd.ssc.hstc.util.ShowErrorMsgUtils;

public class CheckinList extends CheckinBaseList {
    /**
     * Used only to log the raw service result in callHomService.
     */
    private static final Log LOGGER = LogFactory.getLog(CheckinList.class);
    /**
     * Toolbar item keys; showOrHideBTN toggles their visibility and itemClick routes exactly these
     * five to the onboarding service, passing all other keys to the parent.
     */
    private static final String ACT_BTNCONFIRMCHECKIN = "act_btnconfirmcheckin";
    private static final String ACT_BTNWAITCONFIRMCHECKIN = "act_btnwaitconfirmcheckin";
    private static final String ACT_BTNCONFIRMHASCHECKIN = "act_btnconfirmhascheckin";
    private static final String ACT_BTNCHECKINOVERDUE = "act_btncheckinoverdue";
    private static final String ACT_BTNBREAKUP = "act_breakup";
    public static final String HOM_WAITCHECKIN = "hom_waitcheckin";
    /**
     * Values of the check-in status filter, compared as strings against the page-cached
     * "checkinstatus".
     */
    private static final String CHECKINSTATUS_WAIT = "2";
    private static final String CHECKINSTATUS_WARN = "4";
    private static final String CHECKINSTATUS_WAITCONFIRM = "5";
    /**
     * Form ids the service may return; each is reused as the close-callback action id so
     * closedCallBack can tell which dialog closed.
     */
    private static final String HOM_ONBRDCONFIRMSINGLE = "hom_onbrdconfirmsingle";
    private static final String HOM_ONBRDCONFIRMCOUNT = "hom_onbrdconfirmcount";
    private static final String HOM_ONBRDCONFIRMMULTI = "hom_onbrdconfirmmulti";
    public static final String HOM_ONBRDBREAKUP = "hom_onbrdbreakup";
    public static final String BTN_CONFIRMCHECKIN = "btn_confirmcheckin";
    public static final String ENTITY_HOM_WAITCONFIRM = "hom_waitconfirm";
    public static final String ENTITY_HOM_EXCEPTIONCHECKIN = "hom_exceptioncheckin";

    /**权限项**/
    public static final String PERM_ITEM_CONFIRMCHECKIN = "24IKGJCCX69+";
    /**
     * These permission items are only used in validatePerm, each paired with an entity;
     * PERM_ITEM_CONFIRMCHECKIN is checked on two different entities.
     */
    public static final String PERM_ITEM_CONFIRMHASCHECKIN = "24IKK=KQM+0=";
    public static final String PERM_ITEM_CHECKINOVERDUE = "24IKIW3/MJ+Y";
    public static final String PERM_ITEM_BREAKUP = "24IKE4ZWX1B7";

    @Override
    public void filterContainerInit(final FilterContainerInitArgs args) {
        // The status combo is adjusted in both common and scheme filter columns because the field
        // may appear in either.
        super.filterContainerInit(args);
        List<FilterColumn> commonFilterColumns = args.getCommonFilterColumns();
        resetComboItemWithApprovestatus(commonFilterColumns);
        List<FilterColumn> schemeFilterColumns = args.getSchemeFilterColumns();
        resetComboItemWithApprovestatus(schemeFilterColumns);
    }

    @Override
    public void filterContainerSearchClick(final FilterContainerSearchClickArgs args) {
        super.filterContainerSearchClick(args);
        // Cached so that beforeBindData, which runs when the list rebinds after the search, can
        // show the buttons for the chosen status.
        final Object checkinstatus = args.getFilterValue("hom_onbrdcheckin.checkinstatus");
        if (checkinstatus != null) {
            getPageCache().put("checkinstatus", String.valueOf(checkinstatus));
        } else {
            // Storing null when nothing is chosen makes showOrHideBTN fall through to hiding all
            // five buttons.
            getPageCache().put("checkinstatus", null);
        }
    }
    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // Runs on every bind, so button visibility always follows the latest cached status.
        showOrHideBTN();
    }
    /**
     * 显示或隐藏入职办理按钮
     */
    protected void showOrHideBTN(){
        // Example: "2" shows only confirm check-in; "4" shows has-checked-in and overdue; "5"
        // shows wait-confirm and breakup; the empty value of the "不限" item, null or any other
        // value hides all five.
        String checkinstatus = getPageCache().get("checkinstatus");
        if(CHECKINSTATUS_WAIT.equals(checkinstatus)){
            getView().setVisible(true, ACT_BTNCONFIRMCHECKIN);
            getView().setVisible(false, ACT_BTNWAITCONFIRMCHECKIN,ACT_BTNCONFIRMHASCHECKIN,ACT_BTNCHECKINOVERDUE,ACT_BTNBREAKUP);
        }else if(CHECKINSTATUS_WARN.equals(checkinstatus)){
            getView().setVisible(true, ACT_BTNCONFIRMHASCHECKIN,ACT_BTNCHECKINOVERDUE);
            getView().setVisible(false, ACT_BTNWAITCONFIRMCHECKIN,ACT_BTNCONFIRMCHECKIN,ACT_BTNBREAKUP);
        }else if(CHECKINSTATUS_WAITCONFIRM.equals(checkinstatus)){
            getView().setVisible(true, ACT_BTNWAITCONFIRMCHECKIN,ACT_BTNBREAKUP);
            getView().setVisible(false, ACT_BTNCONFIRMCHECKIN,ACT_BTNCONFIRMHASCHECKIN,ACT_BTNCHECKINOVERDUE);
        }else{
            getView().setVisible(false, ACT_BTNCONFIRMCHECKIN,ACT_BTNWAITCONFIRMCHECKIN,ACT_BTNCONFIRMHASCHECKIN,ACT_BTNCHECKINOVERDUE,ACT_BTNBREAKUP);
        }
    }

    // 列表表单自带的一些标准的操作处理
    @Override
    public void itemClick(final ItemClickEvent evt) {
        final String itemKey = evt.getItemKey();
        // The cast assumes this plugin is attached to a list view.
        IListView formView = (IListView)getView();
        ListSelectedRowCollection selectedRows = formView.getSelectedRows();
        //获取待办ids
        List<Long> taskIds = selectedRows.stream().map(selectedRow -> {
            return ObjectUtils.getLongValOfObject(selectedRow.getPrimaryKeyValue());
        }).collect(Collectors.toList());
        //待办确认入职、待办确认未报到、待办确认已报到逻辑一致，先弹出入职信息确认，入职信息确认的时候再根据button判断入职状态
        if (ACT_BTNCONFIRMCHECKIN.equals(itemKey)||
                ACT_BTNWAITCONFIRMCHECKIN.equals(itemKey)||
                ACT_BTNCONFIRMHASCHECKIN.equals(itemKey)||
                ACT_BTNBREAKUP.equals(itemKey)||
                ACT_BTNCHECKINOVERDUE.equals(itemKey)) {
            // Note the opposite senses: validateStatus and validateBeforeHandling return true when
            // blocked, validatePerm returns false when denied; each failure stops the click.
            if (validateStatus(formView, taskIds)) return;
            //确认、取消办理不进行校验
            if(!ACT_BTNBREAKUP.equals(itemKey) && validateBeforeHandling(formView, taskIds)) return;
            if(!validatePerm(itemKey, formView)) return;
            // The onboarding service works on bill ids, so each selected task is looked up for its
            // billlongid.
            List<Long> billlongids = getBilllongids(taskIds);
            Map<String, Object> resultMap;
            if(ACT_BTNBREAKUP.equals(itemKey)){
                // Breakup and overdue pass a null actionId with their own entity and operation;
                // the three confirm buttons all share the waitcheckin call.
                resultMap = callHomService(billlongids, null, ENTITY_HOM_WAITCONFIRM, "breakup");
            }else if(ACT_BTNCHECKINOVERDUE.equals(itemKey)){
                resultMap = callHomService(billlongids, null, ENTITY_HOM_EXCEPTIONCHECKIN, "btn_checkinoverdue");
            }else{
                resultMap = callHomService(billlongids, BTN_CONFIRMCHECKIN, HOM_WAITCHECKIN, BTN_CONFIRMCHECKIN);
            }
            boolean ifSuccess = ObjectUtils.getBooleanValOfObject(resultMap.get("success"));
            String msg = ObjectUtils.getStringValOfObject(resultMap.get("errmsg"));
            // The error is shown without returning; showtype still decides what follows, and in
            // the fallback branch the same message is passed to showMsg.
            if (!ifSuccess) {
                formView.showErrorNotification(msg);
            }
            String showType = ObjectUtils.getStringValOfObject(resultMap.get("showtype"));
            // Three outcomes: SHOW_FORM opens the returned form, SHOW_CONFIRM_FORM asks for
            // confirmation, anything else is handed to CallOpShowTypeEnum.showMsg.
            if (CallOpShowTypeEnum.SHOW_FORM.getValue().equals(showType)) {
                FormShowParameter formShowParameter = (FormShowParameter)resultMap.get("formshowparameter");
                String formId = formShowParameter.getFormId();
                // The callback id equals the form id so closedCallBack can route on it; a form id
                // not listed here opens with no close callback from this plugin.
                if (HOM_ONBRDCONFIRMSINGLE.equals(formId)) {
                    formShowParameter.setCloseCallBack(new CloseCallBack(this, HOM_ONBRDCONFIRMSINGLE));
                }else if (HOM_ONBRDCONFIRMCOUNT.equals(formId)) {
                    formShowParameter.setCloseCallBack(new CloseCallBack(this, HOM_ONBRDCONFIRMCOUNT));
                }else if(HOM_ONBRDCONFIRMMULTI.equals(formId)){
                    formShowParameter.setCloseCallBack(new CloseCallBack(this, HOM_ONBRDCONFIRMMULTI));
                }else if(HOM_ONBRDBREAKUP.equals(formId)){
                    formShowParameter.setCloseCallBack(new CloseCallBack(this, HOM_ONBRDBREAKUP));
                }
                // Marks the opened form as launched from this list with the "hstc" show way.
                formShowParameter.setCustomParam("showway", "hstc");
                formView.showForm(formShowParameter);
            }else if(CallOpShowTypeEnum.SHOW_CONFIRM_FORM.getValue().equals(showType)){
                Map<String,Object> confirmMap = (Map<String,Object>)resultMap.get("confirmmap");
                String formId = ObjectUtils.getStringValOfObject(confirmMap.get("formId"));
                // Only the exception check-in entity gets a confirmation; its form id becomes the
                // callback id matched in confirmCallBack's switch, so other form ids show nothing.
                if(ENTITY_HOM_EXCEPTIONCHECKIN.equals(formId)){
                    String confirmMsg = ObjectUtils.getStringValOfObject(confirmMap.get("message"));
                    getView().showConfirm(confirmMsg, MessageBoxOptions.OKCancel, new ConfirmCallBackListener(formId,this));
                }
            } else {
                CallOpShowTypeEnum.showMsg(formView, showType, msg);
            }
        } else {
            super.itemClick(evt);
        }
    }

    /**
     * 调用入职平台服务
     * @param billlongids
     * @param actionId
     * @param formId
     * @param oper
     * @return
     */
    protected static Map<String,Object> callHomService(List<Long> billlongids,String actionId,String formId,String oper){
        // The service receives formId, oper, a null third argument and params holding actionId and
        // onbrdIdList; callers read success, errmsg, showtype and formshowparameter or confirmmap
        // from the returned map.
        Map<String, Object> params = Maps.newHashMapWithExpectedSize(16);
        params.put("actionId", actionId);
        params.put("onbrdIdList", billlongids);
        Map<String, Object> resultMap =
                (Map<String, Object>)HRServiceHelper.invokeHRHomService("IShowFormService",
                        "getShowParameterByOp", new Object[] {formId, oper, null, params});
        LOGGER.info("checkinList invoke hom service result is {}", resultMap);
        return resultMap;
    }

    /**
     * 校验操作权限
     * @param itemKey
     * @param formView
     * @return
     */
    protected static boolean validatePerm(String itemKey,IFormView formView){
        // Starts false so an item key not matched below is always denied.
        boolean checkPermission = false;
        if (ACT_BTNCONFIRMCHECKIN.equals(itemKey)) {
            checkPermission = SSCPermissionServiceHelper.checkPer(formView, HOM_WAITCHECKIN, PERM_ITEM_CONFIRMCHECKIN);
        }else if(ACT_BTNWAITCONFIRMCHECKIN.equals(itemKey)) {
            checkPermission = SSCPermissionServiceHelper.checkPer(formView, ENTITY_HOM_WAITCONFIRM, PERM_ITEM_CONFIRMCHECKIN);
        }else if(ACT_BTNCONFIRMHASCHECKIN.equals(itemKey)){
            //待办已报到也是校验的异常报到的实体
            checkPermission = SSCPermissionServiceHelper.checkPer(formView, ENTITY_HOM_EXCEPTIONCHECKIN, PERM_ITEM_CONFIRMHASCHECKIN);
        }else if(ACT_BTNCHECKINOVERDUE.equals(itemKey)){
            checkPermission = SSCPermissionServiceHelper.checkPer(formView, ENTITY_HOM_EXCEPTIONCHECKIN, PERM_ITEM_CHECKINOVERDUE);
        }else if(ACT_BTNBREAKUP.equals(itemKey)){
            checkPermission = SSCPermissionServiceHelper.checkPer(formView, ENTITY_HOM_WAITCONFIRM, PERM_ITEM_BREAKUP);
        }
        return checkPermission;
    }

    /**
     *
     * @param closedCallBackEvent 表单关闭回调事件
     */
    @Override
    public void closedCallBack(final ClosedCallBackEvent closedCallBackEvent) {
        // The action id is the one set with CloseCallBack in itemClick or in an earlier step of
        // this method.
        Object returnData = closedCallBackEvent.getReturnData();
        String actionId = closedCallBackEvent.getActionId();
        IFormView listView = this.getView();
        //确认入职成功
        if(HOM_ONBRDCONFIRMSINGLE.equals(actionId) || HOM_ONBRDBREAKUP.equals(actionId)){
            if(returnData instanceof Map){
                Map<String,Object> returnDataMap = (Map<String,Object>)returnData;
                CallOpShowTypeEnum.showMsg(listView, CallOpShowTypeEnum.SHOW_SUCCESSNOTIFICATION.getValue(), ObjectUtils.getStringValOfObject(returnDataMap.get("msg")));
            }
            TaskCommonService.getInstance().refreshTaskTreeAndList(listView);
        }else if(HOM_ONBRDCONFIRMCOUNT.equals(actionId)){
            // The count form returns onbrdIdList, fitIds and allperson; only a non-empty fitIds
            // list triggers the next service call, otherwise closing the form does nothing
            // further.
            if(returnData instanceof Map){
                Map<String,Object> returnDataMap = (Map<String,Object>)returnData;
                List<Long> onbrdIds = (List<Long>)returnDataMap.get("onbrdIdList");
                //过滤后的数据
                List<Long> fitIds = (List<Long>)returnDataMap.get("fitIds");
                Integer allperson = (Integer)returnDataMap.get("allperson");
                if(fitIds != null && !fitIds.isEmpty()){
                    //调用服务
                    Map<String, Object> params = Maps.newHashMapWithExpectedSize(16);
                    params.put("actionId", HOM_ONBRDCONFIRMCOUNT);
                    params.put("onbrdIdList", onbrdIds);
                    params.put("allperson", allperson);
                    params.put("fitIds", fitIds);
                    Map<String, Object> resultMap =
                            (Map<String, Object>)HRServiceHelper.invokeHRHomService("IShowFormService",
                                    "getShowParameterByOp", new Object[] {HOM_WAITCHECKIN, BTN_CONFIRMCHECKIN, null, params});
                    boolean ifSuccess = ObjectUtils.getBooleanValOfObject(resultMap.get("success"));
                    String msg = ObjectUtils.getStringValOfObject(resultMap.get("errmsg"));
                    if (!ifSuccess) {
                        listView.showErrorNotification(msg);
                    }
                    String showType = ObjectUtils.getStringValOfObject(resultMap.get("showtype"));
                    if (CallOpShowTypeEnum.SHOW_FORM.getValue().equals(showType)) {
                        FormShowParameter formShowParameter = (FormShowParameter)resultMap.get("formshowparameter");
                        String formId = formShowParameter.getFormId();
                        // Only the multi form gets a callback, which continues the chain in the
                        // HOM_ONBRDCONFIRMMULTI branch below.
                        if (HOM_ONBRDCONFIRMMULTI.equals(formId)) {
                            formShowParameter.setCloseCallBack(new CloseCallBack(this, HOM_ONBRDCONFIRMMULTI));
                        }
                        formShowParameter.setCustomParam("showway", "hstc");
                        listView.showForm(formShowParameter);
                    } else {
                        CallOpShowTypeEnum.showMsg(listView, showType, msg);
                    }
                }
            }
        }else if(HOM_ONBRDCONFIRMMULTI.equals(actionId)){
            // The multi form returns its child rows as a DynamicObjectCollection; an empty
            // collection or another return type ends the flow silently.
            if(returnData instanceof DynamicObjectCollection){
                DynamicObjectCollection collection = (DynamicObjectCollection)returnData;
                if(!collection.isEmpty()){
                    Map<String, Object> params = Maps.newHashMapWithExpectedSize(16);
                    params.put("actionId", HOM_ONBRDCONFIRMMULTI);
                    params.put("childViewDataObject", collection);
                    Map<String, Object> resultMap =
                            (Map<String, Object>)HRServiceHelper.invokeHRHomService("IShowFormService",
                                    "getShowParameterByOp", new Object[] {HOM_WAITCHECKIN, BTN_CONFIRMCHECKIN, null, params});
                    boolean ifSuccess = ObjectUtils.getBooleanValOfObject(resultMap.get("success"));
                    String msg = ObjectUtils.getStringValOfObject(resultMap.get("errmsg"));
                    if (!ifSuccess) {
                        listView.showErrorNotification(msg);
                    }
                    String showType = ObjectUtils.getStringValOfObject(resultMap.get("showtype"));
                    if (CallOpShowTypeEnum.SHOW_FORM.getValue().equals(showType)) {
                        FormShowParameter formShowParameter = (FormShowParameter)resultMap.get("formshowparameter");
                        // Reverses getBilllongids: the bill ids in the returned form's onbrdIdList
                        // are mapped back to task ids so those tasks can be marked processed after
                        // the form opens.
                        List<Long> billlongids = (List<Long>)formShowParameter.getCustomParam("onbrdIdList");
                        QFilter billlongidFilter = new QFilter("billlongid", "in", billlongids);
                        DynamicObject[] taskInfos = TaskService.getInstance().queryTask("id", new QFilter[] {billlongidFilter});
                        formShowParameter.setCustomParam("showway", "hstc");
                        getView().showForm(formShowParameter);
                        Map<String, Object> paramsMap = new HashMap<>(2);
                        paramsMap.put("isFromList", true);
                        // Same context values validateBeforeHandling supplies, since the list
                        // passes no operation context of its own.
                        paramsMap.put("operationResultType", OperationResultType.PROCESSED.getValue());
                        List<Long> taskIds = Arrays.stream(taskInfos).map(dy -> dy.getLong("id")).collect(Collectors.toList());
                        TaskHandleService.getInstance().doSomethingsAfterHandled(listView, taskIds, paramsMap);
                    } else {
                        CallOpShowTypeEnum.showMsg(getView(), showType, msg);
                    }
                    // Refreshes after both the form and the message branches.
                    TaskCommonService.getInstance().refreshTaskTreeAndList(listView);
                }
            }
        }else{
            // Any other action id is left to the parent list's handling.
            super.closedCallBack(closedCallBackEvent);
        }
    }


    /**
     * 对话框点击“是”/“否”触发调用方法
     *
     * @param messageBoxClosedEvent
     */
    @Override
    public void confirmCallBack(final MessageBoxClosedEvent messageBoxClosedEvent) {
        // The parent handles its own callbacks first; this method then acts only on Yes.
        super.confirmCallBack(messageBoxClosedEvent);
        String actionId = messageBoxClosedEvent.getCallBackId();
        IFormView listView = this.getView();
        //点击确认
        if(messageBoxClosedEvent.getResult() == MessageBoxResult.Yes){
            switch(actionId){
                case ENTITY_HOM_EXCEPTIONCHECKIN:
                    //待办集合
                    List<Long> taskIds = ((IListView)listView).getSelectedRows().stream().map(selectedRow -> {
                        return ObjectUtils.getLongValOfObject(selectedRow.getPrimaryKeyValue());
                    }).collect(Collectors.toList());
                    List<Long> billlongids = getBilllongids(taskIds);
                    OperateOption option = OperateOption.create();
                    option.setVariableValue("currbizappid", "hstc");
                    // Runs the checkinoverdue operation on the exception check-in entity for the
                    // bills, with currbizappid set to hstc in the operate option.
                    OperationResult operationResult = OperationServiceHelper.executeOperate("checkinoverdue", ENTITY_HOM_EXCEPTIONCHECKIN,
                            billlongids.toArray(new Long[0]), option);
                    // Tasks are marked processed only when the operation succeeds, while the
                    // operation result is shown either way.
                    if(operationResult != null && operationResult.isSuccess()){
                        Map<String, Object> paramsMap = new HashMap<>(2);
                        paramsMap.put("isFromList", true);
                        paramsMap.put("operationResultType", OperationResultType.PROCESSED.getValue());
                        TaskHandleService.getInstance().doSomethingsAfterHandled(listView, taskIds, paramsMap);
                    }
                    listView.showOperationResult(operationResult);
                    break;
                default:
                    break;
            }
        }
        // Refreshes whether the user answered Yes or not.
        TaskCommonService.getInstance().refreshTaskTreeAndList(listView);
    }

    /**
     * 根据待办id查询单据id
     * @param taskIds
     * @return
     */
    protected List<Long> getBilllongids(List<Long> taskIds){
        // One billlongid is returned per matching task row; task ids with no row contribute
        // nothing, and tasks sharing a bill yield repeated ids.
        QFilter idFilter = new QFilter("id","in",taskIds);
        DynamicObject[] taskInfos = TaskService.getInstance()
                .queryTask("billlongid", new QFilter[] {idFilter});
        List<Long> billlongids = Arrays.stream(taskInfos).map(dy -> dy.getLong("billlongid"))
                .collect(Collectors.toList());
        return billlongids;
    }

    /**
     * 重新适配入职状态下拉框
     * @param filterColumns
     */
    protected void resetComboItemWithApprovestatus(List<FilterColumn> filterColumns) {
        // Only the first column with the status field is changed, because of the break after it.
        for (FilterColumn filterColumn : filterColumns) {
            String fieldName = filterColumn.getFieldName();
            if ("hom_onbrdcheckin.checkinstatus".equals(fieldName)) {
                List<ComboItem> comboItems = null;
                if (filterColumn instanceof CommonFilterColumn) {
                    comboItems = ((CommonFilterColumn)filterColumn).getComboItems();
                } else if (filterColumn instanceof SchemeFilterColumn) {
                    comboItems = ((SchemeFilterColumn)filterColumn).getComboItems();
                }
                // A missing or empty item list is left untouched and no default is set.
                if (comboItems != null && !comboItems.isEmpty()) {
                    comboItems.removeIf(comboItem->{
                        return "3".equals(comboItem.getValue());//3对应已取消，不用展示
                    });
                    // The "不限" item has an empty value and sits at index 0, so it becomes the
                    // default; caching that empty value makes showOrHideBTN hide every button.
                    comboItems.add(0, new ComboItem(new LocaleString(
                            ResManager.loadKDString("不限", "HstcAppHomePlugin_3", "ssc-hstc-formplugin", new Object[0])), ""));
                    // Keeps a previously searched status as the default when the filter container
                    // is initialised again.
                    String checkinstatus = getPageCache().get("checkinstatus");
                    if (StringUtils.isEmpty(checkinstatus)) {
                        filterColumn.setDefaultValue(comboItems.get(0).getValue());
                        getPageCache().put("checkinstatus", comboItems.get(0).getValue());
                    } else {
                        filterColumn.setDefaultValue(checkinstatus);
                    }
                }
                break;
            }
        }
    }

    /**
     * Returns true when any task has error tips, after showing them; callers stop the action on
     * true.
     */
    protected static boolean validateBeforeHandling(IFormView formView, List<Long> taskIds) {
        //列表不传递操作上下文，兜底校验
        Map<String, Object> beforeParamsMap = new HashMap<>(2);
        beforeParamsMap.putIfAbsent("operationResultType", OperationResultType.PROCESSED.getValue());
        beforeParamsMap.putIfAbsent("isFromList", Boolean.TRUE);
        Map<Long, List<String>> errorTipsMap =
                TaskHandleService.getInstance().validateBeforeHandling(formView, taskIds, beforeParamsMap);
        if (errorTipsMap != null && !errorTipsMap.isEmpty()) {
            ShowErrorMsgUtils.showValidateBeforeHandlingMsg(formView, taskIds, errorTipsMap);
            return true;
        }
        return false;
    }

    /**
     * 判断是否违反入离职的状态
     * @param formView
     * @param taskIds
     * @return
     */
    protected static boolean validateStatus(IFormView formView, List<Long> taskIds){
        // A false result means some task is not in a handling state; the list is refreshed so the
        // user sees current states, and true tells the caller to stop.
        boolean validateResult = TaskService.getInstance().opValidateTaskIsHandlingState(formView, taskIds);
        if (!validateResult) {
            TaskCommonService.getInstance().refreshTaskTreeAndList(formView);
            return true;
        }
        return false;
    }
}
