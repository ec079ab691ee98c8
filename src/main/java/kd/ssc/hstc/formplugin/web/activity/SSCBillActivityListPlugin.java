/*
 * Adds batch consent to the task list toolbar. itemClick collects the selected task ids and, for a
 * consent button, runs consent. consent checks that the tasks are in a handling state and passes
 * the pre-handling validation, then reads each task's billlongid. It finds the bound business
 * entity through the task_taskbill record named by the showbilltype page parameter and runs its
 * consent operation on all those bills at once. On success it runs the post-handling hooks and
 * notifies the user, and it always refreshes the task tree and list.
 */
package kd.ssc.hstc.formplugin.web.activity;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.IFormView;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.list.IListView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.sdk.annotation.SdkDeprecated;
import kd.sdk.ssc.hstc.common.TaskHandleService;
import kd.sdk.ssc.hstc.constant.OperationResultType;
import kd.ssc.hstc.business.service.TaskService;
import kd.ssc.hstc.formplugin.web.common.BizTaskCommonList;
import kd.ssc.hstc.formplugin.web.common.TaskCommonService;
import kd.ssc.hstc.util.ObjectUtils;
import kd.ssc.hstc.util.ShowErrorMsgUtils;

@SdkDeprecated
public class SSCBillActivityListPlugin extends BizTaskCommonList {
    private static final Log LOG = LogFactory.getLog(SSCBillActivityListPlugin.class);

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String itemKey = evt.getItemKey();
        IListView listView = (IListView) this.getView();
        // Primary keys of the selected rows are turned into Long task ids in selection order.
        List<Long> taskIds = listView.getSelectedRows().stream()
            .map(selectedRow -> ObjectUtils.getLongValOfObject(selectedRow.getPrimaryKeyValue())).collect(Collectors.toList());
        // endsWith matches any item key ending in act_consent, whatever its prefix.
        if (itemKey.endsWith("act_consent")) {
            consent(listView, taskIds);
        }
    }

    protected void consent(IListView listView, List<Long> taskIds) {
        QFilter idFilter = new QFilter("id", "in", taskIds);
        // If the state check fails, the list is only refreshed and nothing is submitted; any
        // message comes from the service.
        boolean validateResult = TaskService.getInstance().opValidateTaskIsHandlingState(listView, taskIds);
        if (!validateResult) {
            TaskCommonService.getInstance().refreshTaskTreeAndList(listView);
            return;
        }

        // validateBeforeHandling returns true when errors exist, so true here aborts the batch
        // after the errors are shown.
        if (validateBeforeHandling(listView, taskIds)) {
            return;
        }
        DynamicObject[] taskInfos = TaskService.getInstance().queryTask("billlongid", new QFilter[]{idFilter});
        // One bill id is taken per task row returned by the query, so the bill list follows the
        // query result rather than the selection order.
        List<Long> billLongIds = Arrays.stream(taskInfos).map(dy -> dy.getLong("billlongid")).collect(Collectors.toList());
        // 调用业务单据编码的提交操作
        OperateOption option = OperateOption.create();
        Long billTypeId = (Long)this.getView().getFormShowParameter().getCustomParam("showbilltype");
        // The showbilltype parameter, a Long, selects the task-bill record; its bindbill_new value
        // names the business entity whose consent operation runs.
        DynamicObject taskBill = QueryServiceHelper.queryOne("task_taskbill", "id,bindbill_new", new QFilter[]{new QFilter("id", "in", billTypeId)});
        String bindBillNew = taskBill.getString("bindbill_new");
        // All bills go through a single consent call, so success or failure is reported for the
        // batch as a whole.
        OperationResult operationResult = OperationServiceHelper.executeOperate("consent", bindBillNew, billLongIds.toArray(), option);
        //业务操作成功之后操作
        if (operationResult.isSuccess()) {
            Map<String, Object> paramsMap = new HashMap<>(2);
            // isFromList and the PROCESSED result type tell the post-handling hooks that the tasks
            // were processed from the list.
            paramsMap.put("isFromList", true);
            paramsMap.put("operationResultType", OperationResultType.PROCESSED.getValue());
            TaskHandleService.getInstance().doSomethingsAfterHandled(listView, taskIds, paramsMap);
            listView.showSuccessNotification(ResManager.loadKDString("提交成功", "HomTaskDetailEdit_0", "ssc-hstc-formplugin", new Object[0]));
        } else {
            listView.showOperationResult(operationResult);
        }
        // The tree and list are refreshed after both success and failure.
        TaskCommonService.getInstance().refreshTaskTreeAndList(listView);

    }

    /**
     * 任务处理之前的业务校验，校验不通过时提示错误信息
     *
     * @param formView 当前View
     * @param taskIds  任务ID集合
     * @return true:存在校验错误;false:无校验错误
     */
    protected boolean validateBeforeHandling(IFormView formView, List<Long> taskIds) {
        // A missing view or an empty id list is logged and counted as "no errors", so consent goes
        // on.
        if (formView == null) {
            LOG.error("formView is null");
            return false;
        }
        if (CollectionUtils.isEmpty(taskIds)) {
            LOG.error("taskIds is empty");
            return false;
        }
        Map<String, Object> beforeParamsMap = new HashMap<>(2);
        beforeParamsMap.putIfAbsent("operationResultType", OperationResultType.PROCESSED.getValue());
        beforeParamsMap.putIfAbsent("isFromList", Boolean.TRUE);
        Map<Long, List<String>> errorTipsMap = TaskHandleService.getInstance().validateBeforeHandling(formView, taskIds, beforeParamsMap);
        // Errors are keyed by task id; any entry shows the messages for the selected tasks and
        // stops the handling.
        if (errorTipsMap != null && !errorTipsMap.isEmpty()) {
            ShowErrorMsgUtils.showValidateBeforeHandlingMsg(formView, taskIds, errorTipsMap);
            return true;
        }
        return false;
    }

}
