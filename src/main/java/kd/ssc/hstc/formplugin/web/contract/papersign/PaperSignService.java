/*
 * Shared logic of the paper-contract signing task lists. getActivityId finds the business activity
 * of a signing step by its number. paperSignOpOfList handles the list's two signing items:
 * "act_papersign" checks the selected tasks (handling state, pre-handling checks) and asks for
 * confirmation; "act_papersignview" opens the bill of the one selected task. confirmCallBack runs
 * the "papersign" operation on the bills behind the confirmed tasks, and closedCallBack takes a
 * successful return of the opened bill; both then complete the handled tasks and refresh the list.
 * The confirmed task ids travel between the click and the answer in the list's page cache under
 * "papersign_taskids".
 */
package kd.ssc.hstc.formplugin.web.contract.papersign;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.list.IListView;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.sdk.ssc.hstc.common.TaskHandleService;
import kd.sdk.ssc.hstc.constant.OperationResultType;
import kd.ssc.hstc.business.service.TaskService;
import kd.ssc.hstc.formplugin.web.common.TaskCommonService;
import kd.ssc.hstc.util.ObjectUtils;
import kd.ssc.hstc.util.ShowErrorMsgUtils;

/**
 * The singleton holds no per-request state, so whatever must survive between the toolbar click and
 * the confirm answer lives in the list view's page cache under CACHE_TASKIDS.
 */
public class PaperSignService {

    private static final Log log = LogFactory.getLog(PaperSignService.class);

    /**
     * 业务活动实体
     */
    public static final String ACTIVITY_ENTITY = "hrcs_activity";
    /**
     * 启动纸质签署（批量，需确认）
     */
    public static final String ACT_PAPERSIGN = "act_papersign";
    /**
     * 查看并办理单据（单条）
     */
    public static final String ACT_PAPERSIGNVIEW = "act_papersignview";
    /**
     * 纸质签署操作
     */
    public static final String OP_PAPERSIGN = "papersign";
    /**
     * 确认框与单据页面的回调标识
     */
    public static final String CALLBACK_PAPERSIGN = "papersign_confirm";
    /**
     * The action id set on the bill page's close callback in paperSignOpOfList must equal the one
     * closedCallBack checks, or a successful return is silently ignored.
     */
    public static final String CALLBACK_PAPERSIGNVIEW = "papersign_view";
    /**
     * 页面缓存：确认前选中的任务id
     */
    public static final String CACHE_TASKIDS = "papersign_taskids";

    //单例持有类
    private static class InstanceHolder {
        /**
         * The holder class is loaded on the first getInstance call, so the JVM's class
         * initialisation creates exactly one instance without explicit locking.
         */
        private static final PaperSignService INSTANCE = new PaperSignService();
    }

    public static PaperSignService getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 根据活动编码查询业务活动id
     *
     * @param activityNumber 活动编码
     * @return 活动id；没有该活动时为0
     */
    public Long getActivityId(String activityNumber) {
        // Only the id column is read; a number with no activity yields null from the query.
        DynamicObject activity = QueryServiceHelper.queryOne(ACTIVITY_ENTITY, "id",
                new QFilter[]{new QFilter("number", "=", activityNumber)});
        if (activity == null) {
            log.info("PaperSignService.getActivityId no activity {}", activityNumber);
            // Callers get 0 rather than null for a missing activity, so they must test for 0.
            return 0L;
        }
        return activity.getLong("id");
    }

    /**
     * 列表按钮：纸质签署操作
     *
     * @param plugin    列表插件（回调目标）
     * @param view      列表视图
     * @param evt       按钮点击事件
     * @param entityKey 任务对应的业务单据标识
     */
    public void paperSignOpOfList(AbstractListPlugin plugin, IFormView view, ItemClickEvent evt, String entityKey) {
        String itemKey = evt.getItemKey();
        // Other item keys return at once, so the plugin can pass every toolbar click here.
        if (!ACT_PAPERSIGN.equals(itemKey) && !ACT_PAPERSIGNVIEW.equals(itemKey)) {
            return;
        }
        // A list row's primary key is a task id, converted to Long.
        List<Long> taskIds = ((IListView) view).getSelectedRows().stream()
                .map(selectedRow -> ObjectUtils.getLongValOfObject(selectedRow.getPrimaryKeyValue()))
                .collect(Collectors.toList());
        // Cheap checks run first and server checks last: selecting 3 tasks and clicking
        // act_papersignview stops at the single-row tip before any task is read.
        if (taskIds.isEmpty()) {
            view.showTipNotification(ResManager.loadKDString("请选择要执行的数据。", "PaperSignService_0", "ssc-hstc-formplugin", new Object[0]));
            return;
        }
        if (ACT_PAPERSIGNVIEW.equals(itemKey) && taskIds.size() > 1) {
            view.showTipNotification(ResManager.loadKDString("只能选择一条数据办理。", "PaperSignService_1", "ssc-hstc-formplugin", new Object[0]));
            return;
        }
        // 判断状态是否处理中
        if (!TaskService.getInstance().opValidateTaskIsHandlingState(view, taskIds)) {
            // A task that has left the handling state makes the tree and list refresh so the user
            // sees current states; nothing is cached or opened.
            TaskCommonService.getInstance().refreshTaskTreeAndList(view);
            return;
        }
        // Validation gets the same parameters later passed to doSomethingsAfterHandled; any entry,
        // keyed by task id, stops both actions.
        Map<Long, List<String>> errorTipsMap = TaskHandleService.getInstance().validateBeforeHandling(view, taskIds, getHandledParams());
        if (errorTipsMap != null && !errorTipsMap.isEmpty()) {
            ShowErrorMsgUtils.showValidateBeforeHandlingMsg(view, taskIds, errorTipsMap);
            return;
        }

        if (ACT_PAPERSIGN.equals(itemKey)) {
            // The ids are saved as JSON because the confirm answer arrives in a later request,
            // where confirmCallBack reads them back under the same key.
            view.getPageCache().put(CACHE_TASKIDS, SerializationUtils.toJsonString(taskIds));
            // With 3 rows selected, the %s in the message becomes 3.
            String msg = String.format(ResManager.loadKDString("确认对选中的%s条任务启动纸质合同签署？", "PaperSignService_2", "ssc-hstc-formplugin", new Object[0]), taskIds.size());
            // The answer is routed to the plugin under CALLBACK_PAPERSIGN; the plugin has to
            // forward it to confirmCallBack.
            view.showConfirm(msg, MessageBoxOptions.OKCancel, new ConfirmCallBackListener(CALLBACK_PAPERSIGN, plugin));
            return;
        }

        // 打开单据办理
        List<Long> billLongIds = queryBillLongIds(taskIds);
        // One bill id is added per task row found, so an empty list means the selected task no
        // longer exists.
        if (billLongIds.isEmpty()) {
            view.showErrorNotification(ResManager.loadKDString("所选任务的单据已被删除，请刷新列表后重试。", "PaperSignService_3", "ssc-hstc-formplugin", new Object[0]));
            return;
        }
        BillShowParameter billShowParameter = new BillShowParameter();
        billShowParameter.setFormId(entityKey);
        // Only one task can reach this point, so element 0 is the single task's bill.
        billShowParameter.setPkId(billLongIds.get(0));
        billShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        // The bill page receives its task id as "taskid" and opens modally over the list.
        billShowParameter.setCustomParam("taskid", taskIds.get(0));
        // Closing the bill calls the plugin back with CALLBACK_PAPERSIGNVIEW; the plugin must pass
        // the event to closedCallBack.
        billShowParameter.setCloseCallBack(new CloseCallBack(plugin, CALLBACK_PAPERSIGNVIEW));
        view.showForm(billShowParameter);
    }

    /**
     * 单据页面关闭：返回"success"或 isSuccess=true 的Map时完成任务
     */
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent, IFormView view, String entityKey, AbstractListPlugin plugin) {
        // Other pages closing over this list are ignored.
        if (!CALLBACK_PAPERSIGNVIEW.equals(closedCallBackEvent.getActionId())) {
            return;
        }
        Object returnData = closedCallBackEvent.getReturnData();
        // Either a plain "success" or a Map whose "isSuccess" converts to true counts; a null
        // return, as from closing the page without returning, is only logged.
        boolean success = "success".equals(returnData)
                || (returnData instanceof Map && ObjectUtils.getBooleanValOfObject(((Map<?, ?>) returnData).get("isSuccess")));
        if (!success) {
            log.info("PaperSignService.closedCallBack {} returnData:{}", entityKey, returnData);
            return;
        }
        // The tasks completed are the list's current selection, not the "taskid" handed to the
        // bill page.
        List<Long> taskIds = ((IListView) view).getSelectedRows().stream()
                .map(selectedRow -> ObjectUtils.getLongValOfObject(selectedRow.getPrimaryKeyValue()))
                .collect(Collectors.toList());
        if (taskIds.isEmpty()) {
            return;
        }
        // Completion runs before the success tip and refresh, so the refreshed list no longer
        // shows the handled task.
        TaskHandleService.getInstance().doSomethingsAfterHandled(view, taskIds, getHandledParams());
        view.showSuccessNotification(ResManager.loadKDString("操作成功", "PaperSignService_4", "ssc-hstc-formplugin", new Object[0]));
        TaskCommonService.getInstance().refreshTaskTreeAndList(view);
    }

    /**
     * 确认启动纸质签署：对确认时缓存的任务所对应的单据执行纸质签署操作
     */
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent, IFormView view, String entityKey, AbstractListPlugin plugin) {
        // Answers to other message boxes on this list are ignored.
        if (!CALLBACK_PAPERSIGN.equals(messageBoxClosedEvent.getCallBackId())) {
            return;
        }
        String taskIdsStr = view.getPageCache().get(CACHE_TASKIDS);
        // A non-Yes answer or an empty cache entry ends here without running the operation.
        if (messageBoxClosedEvent.getResult() != MessageBoxResult.Yes || ObjectUtils.isEmpty(taskIdsStr)) {
            return;
        }
        List<Long> taskIds = new ArrayList<>();
        // Each JSON element goes through getLongValOfObject, so the list holds Longs whatever
        // numeric type the JSON parsing yields.
        for (Object taskId : SerializationUtils.fromJsonStringToList(taskIdsStr, Object.class)) {
            taskIds.add(ObjectUtils.getLongValOfObject(taskId));
        }

        // The map is keyed by bill id so the operation's success keys can be traced back to their
        // tasks; tasks deleted since the click simply drop out.
        Map<Long, Long> billTaskMap = new HashMap<>(taskIds.size());
        DynamicObject[] taskInfos = TaskService.getInstance().queryTask("id,billlongid", new QFilter[]{new QFilter("id", "in", taskIds)});
        for (DynamicObject taskInfo : taskInfos) {
            billTaskMap.put(taskInfo.getLong("billlongid"), taskInfo.getLong("id"));
        }
        if (billTaskMap.isEmpty()) {
            view.showErrorNotification(ResManager.loadKDString("所选任务的单据已被删除，请刷新列表后重试。", "PaperSignService_3", "ssc-hstc-formplugin", new Object[0]));
            return;
        }

        OperateOption option = OperateOption.create();
        // The "currbizappid" variable carries "hstc" to the operation along with the bills.
        option.setVariableValue("currbizappid", "hstc");
        // All bills go through one call, and the result can report some bills as succeeded and
        // others as failed.
        OperationResult operationResult = OperationServiceHelper.executeOperate(OP_PAPERSIGN, entityKey,
                billTaskMap.keySet().toArray(), option);
        // Only the tasks whose bills succeeded are completed.
        List<Long> handledTaskIds = new ArrayList<>();
        // With bills A, B and C for tasks 1, 2 and 3, if only A and C succeed, tasks 1 and 3 are
        // completed and task 2 stays open.
        for (Object billId : operationResult.getSuccessPkIds()) {
            Long taskId = billTaskMap.get(ObjectUtils.getLongValOfObject(billId));
            if (taskId != null) {
                handledTaskIds.add(taskId);
            }
        }
        if (!handledTaskIds.isEmpty()) {
            TaskHandleService.getInstance().doSomethingsAfterHandled(view, handledTaskIds, getHandledParams());
        }
        // On partial failure the per-bill errors are shown even though the succeeded tasks were
        // already completed above.
        if (operationResult.isSuccess()) {
            view.showSuccessNotification(ResManager.loadKDString("操作成功", "PaperSignService_4", "ssc-hstc-formplugin", new Object[0]));
        } else {
            view.showOperationResult(operationResult);
        }
        // The refresh runs after success and after failure alike.
        TaskCommonService.getInstance().refreshTaskTreeAndList(view);
    }

    /**
     * Both the pre-handling check and the completion use this map: the call comes from a list, and
     * the outcome is "processed".
     */
    private Map<String, Object> getHandledParams() {
        Map<String, Object> paramsMap = new HashMap<>(2);
        paramsMap.put("isFromList", Boolean.TRUE);
        paramsMap.put("operationResultType", OperationResultType.PROCESSED.getValue());
        return paramsMap;
    }

    /**
     * Bill ids come back in query order, one per task row found; a missing task adds nothing.
     */
    private List<Long> queryBillLongIds(List<Long> taskIds) {
        DynamicObject[] taskInfos = TaskService.getInstance().queryTask("id,billlongid", new QFilter[]{new QFilter("id", "in", taskIds)});
        List<Long> billLongIds = new ArrayList<>(taskInfos.length);
        for (DynamicObject taskInfo : taskInfos) {
            billLongIds.add(taskInfo.getLong("billlongid"));
        }
        return billLongIds;
    }
}
