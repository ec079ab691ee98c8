/*
 * Builds the sync service of one task data sync record.
 */
package kd.ssc.hstc.business.taskdatasync.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 任务数据同步服务工厂
 */
public class TaskDataSyncBusinessServiceFactory {

    /**
     * Static use only.
     */
    private TaskDataSyncBusinessServiceFactory() {
    }

    /** 按同步记录id创建同步服务，记录不存在时抛出异常 */
    public static TaskDataSyncBusinessService createServiceByRecordId(Long recordId) {
        DynamicObject record = BusinessDataServiceHelper.loadSingle(recordId, TaskDataSyncBusinessService.ENTITY_RECORD);
        if (record == null) {
            // Failing here means a service never exists for a missing record. The service
            // constructor is package-private, so code outside this package gets one only through
            // this method.
            throw new IllegalArgumentException("task data sync record not found: " + recordId);
        }
        return new TaskDataSyncBusinessService(record);
    }
}
