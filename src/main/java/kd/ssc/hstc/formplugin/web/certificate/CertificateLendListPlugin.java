/*
 * List plugin for certificate lending tasks. It checks permissions on the lending registration and
 * termination buttons, adjusts the F7 filters for management org and person fields, and opens the
 * detail page only from the concert-type column. For either button it keeps only the selected
 * tasks still pending and opens a certificate handling box from the soefam certificate service for
 * their bills. When that box closes, the post-handling hooks run for the ids it returns.
 */
package kd.ssc.hstc.formplugin.web.certificate;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.sdk.ssc.hstc.common.TaskHandleService;
import kd.sdk.ssc.hstc.constant.OperationResultType;
import kd.ssc.hstc.business.service.SSCPermissionServiceHelper;
import kd.ssc.hstc.business.service.TaskService;
import kd.ssc.hstc.business.servicehelper.HRServiceHelper;
import kd.ssc.hstc.common.TaskStateEnum;
import kd.ssc.hstc.formplugin.web.common.BizTaskCommonList;

public class CertificateLendListPlugin extends BizTaskCommonList {
    /**
     * Only hyperlinks in this column open the task detail page.
     */
    private static final String HYPER_LINK_CONCERT_TYPE_NAME = "soefam_certificate_concerttype_name";
    public static final String ACT_LENDINGREGISTRATION = "act_lendingregistration";
    public static final String ACT_LENDINGTERMINATIO = "act_lendingterminatio";
    /**
     * Permission item numbers checked against soefam_certificate for the registration and
     * termination buttons.
     */
    public static final String LOANREGPERM = "3JW5EZBSO3HS";
    public static final String TERLENDPERM = "3JW5FQHXZAOP";

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        super.billListHyperLinkClick(args);
        String fieldName = args.getHyperLinkClickEvent().getFieldName();
        if (HYPER_LINK_CONCERT_TYPE_NAME.equals(fieldName)) {
            super.openDetailPage(args);
        }
        // The event is always cancelled, so the default hyperlink handling never runs; only the
        // concert-type column opens the detail page, through the explicit call above.
        args.setCancel(true);
    }

    @Override
    public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent args) {
        super.filterContainerBeforeF7Select(args);
        String fieldName = args.getFieldName();
        // Any filter field whose name contains "manageorg" gets the custom parameters: all areas,
        // a one-element project id list serialized to JSON, and manageorg as the parent F7
        // property.
        if(fieldName.contains("manageorg")) {
            Map<String, Object> customParams = args.getCustomParams();
            customParams.put("struct_project_is_to_all_areas", "true");
            List<Long> ids = Collections.singletonList(1040L);
            customParams.put("struct_project_ids", SerializationUtils.toJsonString(ids));
            customParams.put( "custom_parent_f7_prop","manageorg");
        }
        String refEntityId = args.getRefEntityId();
        // The person F7 query entity is swapped for hrpi_person.
        if ("hrpi_personf7query".equals(refEntityId)) {
            args.setRefEntityId("hrpi_person");
        }
    }

    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
        String itemKey = evt.getItemKey();
        // A super user passes both checks; anyone else without the matching permission item has
        // the click cancelled.
        boolean superUser = SSCPermissionServiceHelper.isSuperUser();
        if (ACT_LENDINGREGISTRATION.equals(itemKey)) {
            boolean hasPermByPermItemNum =
                    SSCPermissionServiceHelper.checkPer(this.getView(), "soefam_certificate", LOANREGPERM);
            if(!superUser && !hasPermByPermItemNum){
                evt.setCancel(true);
            }
        } else if (ACT_LENDINGTERMINATIO.equals(itemKey)) {
            boolean hasPermByPermItemNum =
                    SSCPermissionServiceHelper.checkPer(this.getView(), "soefam_certificate", TERLENDPERM);
            if(!superUser && !hasPermByPermItemNum){
                evt.setCancel(true);
            }
        }

        // The superclass runs after these checks, so it already sees any cancel set here.
        super.beforeItemClick(evt);
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String itemKey = evt.getItemKey();
        ListView view = (ListView) this.getView();
        ListSelectedRowCollection selectedRows = view.getSelectedRows();
        // Keys stay as Object because they only feed the QFilter below.
        List<Object> taskIds = selectedRows.stream().map(ListSelectedRow::getPrimaryKeyValue).collect(Collectors.toList());
        clickEventDetail(itemKey, selectedRows, taskIds);

    }

    /**
     * 按钮点击处理：校验任务均为待处理状态后，打开借出登记或终止借出弹窗
     *
     * @param itemKey      按钮标识
     * @param selectedRows 选中行
     * @param taskIds      选中的任务ID集合
     */
    public void clickEventDetail(String itemKey, ListSelectedRowCollection selectedRows, List<Object> taskIds) {
        QFilter qFilter = new QFilter("id", "in", taskIds);
        // Combining the selection with the TO_BE_AUDIT state leaves only the selected tasks that
        // are still pending.
        qFilter.and(new QFilter("state", "=", TaskStateEnum.TO_BE_AUDIT.getValue()));
        DynamicObjectCollection tasks = TaskService.getInstance().queryTaskData(qFilter.toArray(), "billlongid,personid", true);
        List<Long> billLongIds = tasks.stream().map(task -> task.getLong("billlongid")).collect(Collectors.toList());
        if (ACT_LENDINGREGISTRATION.equals(itemKey)) {
            // Any selected task that is not pending blocks the whole action. For example, 3
            // selected rows with 2 pending give 3 > 2, so the tip is shown and no box opens.
            if (selectedRows.size() > tasks.size()) {
                getView().showTipNotification(ResManager.loadKDString("只有“待处理”状态的任务可以操作借出登记。", "CertificateLendListPlugin_0", "ssc-hstc-formplugin", new Object[0]));
                return;
            }
            // The service builds the registration box for the pending tasks' bills; the close
            // callback carries the button key so closedCallBack knows which action closed.
            FormShowParameter formShowParameter = (FormShowParameter) HRServiceHelper.
                    invokeSIHCSoefamService("ICertificateMgService", "showCertHandleBox", new Object[]{"soefam_certlentoutregbox", billLongIds});
            formShowParameter.setCloseCallBack(new CloseCallBack(this, ACT_LENDINGREGISTRATION));
            // Marks the box to skip its own permission check, since the button permission was
            // checked in beforeItemClick.
            formShowParameter.setCustomParam("ignorePerm", "1");
            getView().showForm(formShowParameter);
        } else if (ACT_LENDINGTERMINATIO.equals(itemKey)) {
            if (selectedRows.size() > tasks.size()) {
                getView().showTipNotification(ResManager.loadKDString("只有“待处理”状态的任务可以操作终止借出。", "CertificateLendListPlugin_1", "ssc-hstc-formplugin", new Object[0]));
                return;
            }
            FormShowParameter formShowParameter = (FormShowParameter) HRServiceHelper.
                    invokeSIHCSoefamService("ICertificateMgService", "showCertHandleBox", new Object[]{"soefam_certoverregbox", billLongIds});
            formShowParameter.setCloseCallBack(new CloseCallBack(this, ACT_LENDINGTERMINATIO));
            formShowParameter.setCustomParam("ignorePerm", "1");
            getView().showForm(formShowParameter);
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        // The superclass runs first; only the two lending actions then trigger post-handling.
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        if (ACT_LENDINGREGISTRATION.equals(actionId) || ACT_LENDINGTERMINATIO.equals(actionId)) {
            // The box's return data is cast to a list of Long ids and passed as the handled task
            // ids, with the list and PROCESSED flags.
            List<Long> returnData = (List<Long>) closedCallBackEvent.getReturnData();
            Map<String, Object> paramsMap = new HashMap<>();
            paramsMap.put("isFromList", true);
            paramsMap.put("operationResultType", OperationResultType.PROCESSED.getValue());
            TaskHandleService.getInstance().doSomethingsAfterHandled(this.getView(), returnData, paramsMap);
        }
    }

}
