/*
 * Handles the commit button on the onboarding collaboration task list. The selected task ids pass
 * three gates in order: pre-handling validation, a check that the tasks are still in a handling
 * state, and a commit operation run on their bill ids. On success the tasks get post-handling
 * processing and a notification. Either way, the task tree and list are refreshed at the end.
 */
package kd.ssc.hstc.formplugin.web.onbrd;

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
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.sdk.ssc.hstc.common.TaskHandleService;
import kd.sdk.ssc.hstc.constant.OperationResultType;
import kd.ssc.hstc.business.service.TaskService;
import kd.ssc.hstc.formplugin.web.common.TaskCommonService;
import kd.ssc.hstc.util.ObjectUtils;
import kd.ssc.hstc.util.ShowErrorMsgUtils;

/**
 * 入职协作任务列表插件
 */
public class OnbrdCollaboratingList extends AbstractListPlugin {

    private static final String ACT_COMMIT = "act_commit";


    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String itemKey = evt.getItemKey();
        // 提交
        if (ACT_COMMIT.equals(itemKey)) {
            IFormView formView = this.getView();
            // The selected primary keys are the task ids, and every later step uses this same
            // list.
            List<Long> taskIds = ((IListView) formView).getSelectedRows()
                    .stream().map(selectedRow -> ObjectUtils.getLongValOfObject(selectedRow.getPrimaryKeyValue()))
                    .collect(Collectors.toList());
            // These are the same two values passed after handling below: result type PROCESSED and
            // a flag marking the call as coming from the list.
            Map<String, Object> beforeParamsMap = new HashMap<>(2);
            beforeParamsMap.putIfAbsent("operationResultType", OperationResultType.PROCESSED.getValue());
            beforeParamsMap.putIfAbsent("isFromList", Boolean.TRUE);
            Map<Long, List<String>> errorTipsMap = TaskHandleService.getInstance().validateBeforeHandling(formView, taskIds, beforeParamsMap);
            // An error for any selected task stops the whole commit, so nothing is submitted.
            if (errorTipsMap != null && !errorTipsMap.isEmpty()) {
                ShowErrorMsgUtils.showValidateBeforeHandlingMsg(formView, taskIds, errorTipsMap);
                return;
            }
            // 判断状态是否处理中
            boolean validateResult = TaskService.getInstance().opValidateTaskIsHandlingState(formView, taskIds);
            // If the state check fails, the tree and list are refreshed and the method stops
            // without committing.
            if (!validateResult) {
                TaskCommonService.getInstance().refreshTaskTreeAndList(formView);
                return;
            }
            DynamicObject[] taskInfos = TaskService.getInstance().queryTask(String.join(",", "billlongid", "state"), new QFilter[]{new QFilter("id", "in", taskIds)});
            // The commit runs on the bills behind the tasks, not on the task records themselves.
            Object[] billLongIds = Arrays.stream(taskInfos).map(dy -> dy.getLong("billlongid")).toArray();
            OperateOption option = OperateOption.create();
            option.setVariableValue("currbizappid", "hstc");
            // Runs donothing_commit of hom_activehandle over all bill ids in one call, with
            // currbizappid set to hstc in the option.
            OperationResult operationResult = OperationServiceHelper.executeOperate("donothing_commit", "hom_activehandle", billLongIds, option);
            if (operationResult.isSuccess()) {
                Map<String, Object> paramsMap = new HashMap<>(2);
                paramsMap.put("isFromList", true);
                paramsMap.put("operationResultType", OperationResultType.PROCESSED.getValue());
                TaskHandleService.getInstance().doSomethingsAfterHandled(formView, taskIds, paramsMap);
                formView.showSuccessNotification(ResManager.loadKDString("提交成功", "HomTaskDetailEdit_0", "ssc-hstc-formplugin"));
            } else {
                // On failure the operation result is shown and post-handling is skipped.
                this.getView().showOperationResult(operationResult);
            }
            // This refresh runs after both success and failure.
            TaskCommonService.getInstance().refreshTaskTreeAndList(formView);
        }
    }
}
