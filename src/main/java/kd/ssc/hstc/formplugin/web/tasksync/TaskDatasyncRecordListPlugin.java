/*
 * Handles the retry button on the task data sync record list. It accepts exactly one selected
 * record and re-reads that record to make sure it exists and is not already finished. It then asks
 * a sync service built for that record id to run the sync again. When the returned record reports
 * a finished status, its retry count is raised by one and saved; either way the user is notified
 * and the list is refreshed so the new status shows.
 */
package kd.ssc.hstc.formplugin.web.tasksync;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ssc.hstc.business.taskdatasync.service.TaskDataSyncBusinessService;
import kd.ssc.hstc.business.taskdatasync.service.TaskDataSyncBusinessServiceFactory;
import kd.ssc.hstc.common.taskdatasync.enums.TaskRecordSyncStatusEnum;

/**
 * 任务数据同步记录列表
 *
 */
public class TaskDatasyncRecordListPlugin extends AbstractListPlugin {

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String itemKey = evt.getItemKey();
        // Only the retry item is handled here; every other item gets just the parent behaviour
        // already run above.
        if ("retry".equals(itemKey)) {
            retry();
        }
    }

    private void retry() {
        // 获取当前选中的单据
        ListSelectedRowCollection selectedRows = getSelectedRows();
        Object[] primaryKeyValues = selectedRows.getPrimaryKeyValues();
        // With nothing selected the method returns silently; more than one selection is rejected
        // because the rest of the flow works on a single record id.
        if (primaryKeyValues.length == 0) {
            return;
        } else if (primaryKeyValues.length > 1) {
            // 仅支持操作单条数据。
            getView().showTipNotification(ResManager.loadKDString("仅支持操作单条数据。",
                    "TaskDatasyncRecordListPlugin_0", "ssc-hstc-formplugin"));
            return;
        }

        // The one selected row is the record retried, wherever the list focus is. The cast assumes
        // the list primary key is a Long.
        Long selectedPkId = (Long) primaryKeyValues[0];
        // A true result means a notification has already been shown and the retry must stop.
        boolean isError = validateRetry(selectedPkId);
        if (isError) {
            return;
        }

        // 按记录同步
        TaskDataSyncBusinessService service = TaskDataSyncBusinessServiceFactory.createServiceByRecordId(selectedPkId);
        // 获取同步数据
        DynamicObject updateRecordDy = service.syncData();

        String syncstatus = updateRecordDy.getString("syncstatus");
        if (TaskRecordSyncStatusEnum.isFinish(syncstatus)) {
            // Only a finished sync counts as a retry; a failed attempt leaves retrycount
            // unchanged, so 2 becomes 3 only on success.
            updateRecordDy.set("retrycount", updateRecordDy.getInt("retrycount") + 1);
            SaveServiceHelper.update(updateRecordDy);

            this.getView().showSuccessNotification(ResManager.loadKDString("同步成功",
                    "TaskDatasyncRecordListPlugin_1", "ssc-hstc-formplugin"));
        } else {
            this.getView().showTipNotification(ResManager.loadKDString("数据同步失败，请稍后重试。",
                    "TaskDatasyncRecordListPlugin_2", "ssc-hstc-formplugin"));
        }
        // Refresh runs on both branches so the list shows whatever status the sync left.
        this.getView().invokeOperation("refresh");
    }

    /**
     * 校验当前选中单据是否可以重试同步
     */
    private boolean validateRetry(Long selectedPkId) {
        DynamicObject taskdatasyncRecordDy = QueryServiceHelper.queryOne("hstc_taskdatasyncrecord",
                "id,batchnumber,syncstatus,retrycount", new QFilter[]{
                        new QFilter("id", "=", selectedPkId)
                });
        // A missing row, such as one deleted since the list was loaded, stops the retry.
        if (taskdatasyncRecordDy == null) {
            this.getView().showErrorNotification("data not found.");
            return true;
        }

        String syncstatus = taskdatasyncRecordDy.getString("syncstatus");
        // A record that is already finished is never synced again.
        if (TaskRecordSyncStatusEnum.isFinish(syncstatus)) {
            this.getView().showTipNotification("syncstatus is finish.");
            return true;
        }
        return false;
    }

}
