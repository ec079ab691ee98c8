/*
 * Tests the retry action on the task data-sync record list. A record holds a sync status, a retry
 * count and entries naming task ids; retry copies each named live task into the record's
 * registered task entity. A successful retry sets the status to "2", raises the retry count and
 * reloads the list. Refused requests leave the record alone, and a failed sync keeps the count but
 * still reloads. Each test builds records, selects rows through Host and reads the store and the
 * view's notices afterwards.
 */
package kd.ssc.hstc.formplugin.web.tasksync;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.host.DataStore;
import kd.bos.host.Host;
import kd.bos.mvc.list.ListView;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class TaskDatasyncRecordListPluginTest {

    private static final String RECORD = "hstc_taskdatasyncrecord";

    @BeforeEach
    void setUp() {
        DataStore.clear();
        Host.reset();
        // Registers hstc_parttimetask as a business task entity; any other entity name counts as
        // unregistered.
        DataStore.insert("hstc_biztaskentity", "taskentity", "hstc_parttimetask");
        DataStore.insert("task_task", "id", 5L, "subject", "live task", "billlongid", 501L);
    }

    /**
     * Every record starts with retrycount 2 and a single entry pointing at taskId, so a successful
     * retry shows up as 3.
     */
    private static void record(long id, String status, String entity, long taskId) {
        DynamicObjectCollection entries = new DynamicObjectCollection();
        DynamicObject entry = new DynamicObject("hstc_taskdatasyncrecord.entryentity");
        entry.set("taskid", taskId);
        entries.add(entry);
        DataStore.insert(RECORD, "id", id, "batchnumber", "B" + id, "syncstatus", status,
                "retrycount", 2, "taskentity", entity, "entryentity", entries);
    }

    /**
     * Opens the list, ticks the given keys and presses retry, returning the view so its notices
     * and load count can be read.
     */
    private static ListView retry(Object... pks) {
        ListView view = Host.openList("hstc_taskdatasyncrecordlist", null);
        Host.selectRows(view, pks);
        Host.clickItem(view, "retry");
        return view;
    }

    @Test
    void retrySyncsRecordAndRaisesRetryCount() {
        record(1, "3", "hstc_parttimetask", 5);
        ListView view = retry(1L);
        // Status "3" goes to "2" after a successful sync, and the same "2" is refused later as
        // finished.
        assertEquals("2", DataStore.find(RECORD, 1L).getString("syncstatus"));
        assertEquals(3, DataStore.find(RECORD, 1L).getInt("retrycount"));
        assertEquals("live task", DataStore.find("hstc_parttimetask", 5L).getString("subject"));
        assertEquals(1, view.getNotices("success").size());
        // Two loads are expected: the initial open plus the reload after the retry.
        assertEquals(2, view.getLoadCount());
        assertEquals(3, view.getCells().get(0).get("retrycount"));
    }

    /** The ticked row is retried, not the finished row the list focus has moved to. */
    @Test
    void retryTakesTheSelectedRowNotTheFocusedOne() {
        record(1, "3", "hstc_parttimetask", 5);
        record(2, "2", "hstc_parttimetask", 5);
        ListView view = Host.openList("hstc_taskdatasyncrecordlist", null);
        Host.selectRows(view, 1L);
        // Clicking record 2's hyperlink moves the focus to it while record 1 stays ticked.
        Host.clickHyperLink(view, 2L, "batchnumber");
        Host.clickItem(view, "retry");
        assertEquals(3, DataStore.find(RECORD, 1L).getInt("retrycount"));
        assertEquals(2, DataStore.find(RECORD, 2L).getInt("retrycount"));
    }

    @Test
    void retryRefusals() {
        record(1, "2", "hstc_parttimetask", 5);
        record(2, "0", "hstc_parttimetask", 5);
        // With no selection, nothing is shown at all.
        assertTrue(retry().getNotices().isEmpty());
        assertEquals(Collections.singletonList("仅支持操作单条数据。"), retry(1L, 2L).getNotices("tip"));
        // Status "2" is refused as already finished.
        assertEquals(Collections.singletonList("syncstatus is finish."), retry(1L).getNotices("tip"));
        ListView view = retry(99L);
        assertEquals(Collections.singletonList("data not found."), view.getNotices("error"));
        // An unknown key gives an error without a reload, unlike a failed sync, which reloads.
        assertEquals(1, view.getLoadCount());
        assertEquals(2, DataStore.find(RECORD, 2L).getInt("retrycount"));
    }

    /** Unregistered entity, missing task, record still syncing: failure tip, count kept, list refreshed. */
    @Test
    void failedSyncKeepsRetryCount() {
        // Three failure causes: record 1 names an unregistered entity, record 2 points at task 6,
        // which does not exist, and record 3 has status "1".
        record(1, "0", "hstc_unknowntask", 5);
        record(2, "3", "hstc_parttimetask", 6);
        record(3, "1", "hstc_parttimetask", 5);
        for (long id = 1; id <= 3; id++) {
            ListView view = retry(id);
            assertEquals(Collections.singletonList("数据同步失败，请稍后重试。"), view.getNotices("tip"));
            assertEquals(2, view.getLoadCount());
            assertEquals(2, DataStore.find(RECORD, id).getInt("retrycount"));
        }
        // The failed record 2 keeps status "3" and gets an error message stored.
        assertEquals("3", DataStore.find(RECORD, 2L).getString("syncstatus"));
        assertNotNull(DataStore.find(RECORD, 2L).getString("errormsg"));
        assertEquals("1", DataStore.find(RECORD, 3L).getString("syncstatus"));
        // None of the failures writes into the task entity.
        assertTrue(DataStore.rows("hstc_parttimetask").isEmpty());
    }
}
