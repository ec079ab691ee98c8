package kd.ssc.hstc.business.taskdatasync;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.host.DataStore;
import kd.ssc.hstc.business.taskdatasync.service.TaskDataSyncBusinessServiceFactory;
import kd.ssc.hstc.business.taskdatasync.util.BizTaskEntityUtil;

/** Sync of one record: finished, failed, or left while syncing; the task entity registry. */
class TaskDataSyncTest {

    @BeforeEach
    void setUp() {
        DataStore.clear();
        DataStore.insert("hstc_biztaskentity", "taskentity", "hstc_onbrdtask", "queryentity", "hstc_onbrdtaskquery",
                "whitemainquery", true);
        DataStore.insert("task_task", "id", 1L, "resttime", 30, "subject", "A");
        DataStore.insert("task_task", "id", 2L, "resttime", 40, "subject", "B");
        DataStore.insert("hstc_onbrdtask", "id", 2L, "resttime", 1);
    }

    private static DynamicObject record(long id, String status, String entity, long... taskIds) {
        DynamicObjectCollection entries = new DynamicObjectCollection();
        for (long taskId : taskIds) {
            DynamicObject entry = new DynamicObject("hstc_taskdatasyncrecord_entry");
            entry.set("taskid", taskId);
            entries.add(entry);
        }
        return DataStore.insert("hstc_taskdatasyncrecord", "id", id, "syncstatus", status, "taskentity", entity,
                "retrycount", 0, "entryentity", entries);
    }

    private static String sync(long recordId) {
        return TaskDataSyncBusinessServiceFactory.createServiceByRecordId(recordId).syncData().getString("syncstatus");
    }

    @Test
    void finishedCopiesTheTasks() {
        record(10L, "3", "hstc_onbrdtask", 1L, 2L);
        assertEquals("2", sync(10L));
        assertEquals(30, DataStore.find("hstc_onbrdtask", 1L).getInt("resttime"));
        assertEquals("B", DataStore.find("hstc_onbrdtask", 2L).getString("subject"));
        assertNull(DataStore.find("hstc_taskdatasyncrecord", 10L).get("errormsg"));
    }

    @Test
    void failedWritesNothing() {
        record(11L, "0", "hstc_onbrdtask", 1L, 9L);
        record(12L, "0", "hstc_unknowntask", 1L);
        record(13L, "1", "hstc_onbrdtask", 1L);
        assertEquals("3", sync(11L));
        assertNull(DataStore.find("hstc_onbrdtask", 1L));
        assertNotNull(DataStore.find("hstc_taskdatasyncrecord", 11L).get("errormsg"));
        assertEquals("3", sync(12L));
        assertEquals("1", sync(13L));
        assertNull(DataStore.find("hstc_onbrdtask", 1L));
    }

    @Test
    void registry() {
        assertEquals(1, BizTaskEntityService.getInstance().queryAllDbTable().size());
        assertEquals("hstc_onbrdtask", BizTaskEntityUtil.getMainEntityFormId("hstc_onbrdtaskquery"));
        assertEquals("task_task", BizTaskEntityUtil.getMainEntityFormId("task_task"));
        assertTrue(BizTaskEntityUtil.isWhiteMainQuery("hstc_onbrdtask"));
        assertFalse(BizTaskEntityUtil.isWhiteMainQuery("task_task"));
    }
}
