/*
 * Syncs the tasks of one hstc_taskdatasyncrecord row (taskentity: the business task entity;
 * entry entryentity.taskid: the live tasks) into that entity: each task's data is copied onto the
 * entity's row with the task's id, created when missing. The record ends "finished", or "failed"
 * with errormsg when the entity is not registered or a task is missing (then nothing is written).
 * A record that is syncing already is left as it is.
 */
package kd.ssc.hstc.business.taskdatasync.service;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ssc.hstc.business.service.TaskService;
import kd.ssc.hstc.business.taskdatasync.BizTaskEntityService;
import kd.ssc.hstc.common.taskdatasync.enums.TaskRecordSyncStatusEnum;
import kd.ssc.hstc.util.ObjectUtils;

/**
 * 任务数据同步业务服务（一条同步记录）
 */
public class TaskDataSyncBusinessService {

    private static final Log log = LogFactory.getLog(TaskDataSyncBusinessService.class);

    /** 任务数据同步记录 */
    public static final String ENTITY_RECORD = "hstc_taskdatasyncrecord";

    private final DynamicObject record;

    TaskDataSyncBusinessService(DynamicObject record) {
        this.record = record;
    }

    /** 同步并返回更新了同步状态的记录 */
    public DynamicObject syncData() {
        String status = record.getString("syncstatus");
        if (TaskRecordSyncStatusEnum.SYNCING.getValue().equals(status)) {
            log.info("TaskDataSyncBusinessService record is syncing: {}", record.getPkValue());
            return record;
        }
        String error = null;
        String taskEntity = record.getString("taskentity");
        List<DynamicObject> targets = new ArrayList<>();
        if (ObjectUtils.isEmpty(taskEntity) || QueryServiceHelper.queryOne(BizTaskEntityService.ENTITY_BIZTASKENTITY, "id",
                new QFilter[]{new QFilter("taskentity", "=", taskEntity)}) == null) {
            error = ResManager.loadKDString("业务任务实体“%s”未登记。", "TaskDataSyncBusinessService_0", "ssc-hstc-formplugin", taskEntity);
        } else {
            for (DynamicObject entry : record.getDynamicObjectCollection("entryentity")) {
                long taskId = entry.getLong("taskid");
                DynamicObject task = TaskService.getInstance().getTaskById("id", taskId, true);
                if (task == null) {
                    error = ResManager.loadKDString("任务%s不存在。", "TaskDataSyncBusinessService_1", "ssc-hstc-formplugin", taskId);
                    break;
                }
                DynamicObject target = BusinessDataServiceHelper.loadSingle(taskId, taskEntity);
                if (target == null) {
                    target = new DynamicObject(taskEntity);
                }
                for (Map.Entry<String, Object> field : task.getValues().entrySet()) {
                    target.set(field.getKey(), field.getValue());
                }
                targets.add(target);
            }
        }
        if (error == null) {
            SaveServiceHelper.save(targets.toArray(new DynamicObject[0]));
        }
        record.set("syncstatus", error == null ? TaskRecordSyncStatusEnum.FINISH.getValue() : TaskRecordSyncStatusEnum.FAIL.getValue());
        record.set("errormsg", error);
        record.set("synctime", new Date());
        SaveServiceHelper.update(record);
        log.info("TaskDataSyncBusinessService record:{}, taskentity:{}, error:{}", record.getPkValue(), taskEntity, error);
        return record;
    }
}
