/*
 * Checks reads through the task service against an in-memory store that is reset before each test
 * and holds one live task of the current user plus two history rows. The boolean argument of
 * queryTaskData picks the table: with false the source-task filter finds the two history rows, and
 * with true it finds none, since the live row has no source task.
 */
package kd.ssc.hstc.business.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.host.DataStore;
import kd.bos.orm.query.QFilter;

/** Live and history task reads. */
class TaskServiceTest {

    private final TaskService service = TaskService.getInstance();

    @BeforeEach
    void setUp() {
        // Clearing first keeps rows from other tests out of the counts below.
        DataStore.clear();
        RequestContext.get().setCurrUserId(1L);
        DataStore.insert("bos_user", "id", 1L, "name", "Ann");
        DataStore.insert("task_task", "id", 10L, "personid", 1L, "sscid", 7L, "pooltype", "1", "state", "3",
                "billlongid", 110L);
        DataStore.insert("task_taskhistory", "sourcetaskid", 15L);
        DataStore.insert("task_taskhistory", "sourcetaskid", 16L);
    }

    @Test
    void liveAndHistoryReads() {
        QFilter bySource = new QFilter("sourcetaskid", "in", Arrays.asList(15L, 16L));
        assertEquals(2, service.queryTaskData(new QFilter[]{bySource}, "id,sourcetaskid", false).size());
        assertEquals(0, service.queryTaskData(new QFilter[]{bySource}, "id", true).size());
        assertEquals(110L, service.queryTask("billlongid", new QFilter[]{new QFilter("id", "=", 10L)})[0].getLong("billlongid"));
        // An id with no row gives null instead of an exception.
        assertNull(service.getTaskById("id", 99L, true));
        // The real-bill lookup for task 10 gives its billlongid 110 back as a string.
        assertEquals("110", service.queryRealBillId(service.queryTaskDataForRealBill(10L, true)));
    }
}
