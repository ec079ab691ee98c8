/*
 * Checks that the part-time batch list fills each row's parttimenumber from the HDM bill linked to
 * that row's task. The task is found among live tasks by id, or among history tasks by
 * sourcetaskid, and its billlongid names the bill. DataStore and Host are reset before each test,
 * so rows from one test cannot leak into the next.
 */
package kd.ssc.hstc.formplugin.web.parttime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;
import java.util.Map;

import kd.bos.host.DataStore;
import kd.bos.host.Host;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ParttimeBillBatchListTest {

    @BeforeEach
    void setUp() {
        DataStore.clear();
        Host.reset();
    }

    private static List<Map<String, Object>> open() {
        return Host.openList("hstc_parttimebillbatchlist", null).getCells();
    }

    /** Live task, task moved to history, bill HDM does not know. */
    @Test
    void numbersFromLiveAndHistoryTasks() {
        // The assertions read cells 0 to 2 as the rows with ids 1 to 3.
        for (long id = 1; id <= 3; id++) {
            DataStore.insert("hstc_parttimetask", "id", id, "subject", "t" + id);
        }
        DataStore.insert("task_task", "id", 1L, "billlongid", 501L);
        // Task 2 exists only in history and is reached through sourcetaskid 2, not through its own
        // id 90.
        DataStore.insert("task_taskhistory", "id", 90L, "sourcetaskid", 2L, "billlongid", 502L);
        DataStore.insert("task_task", "id", 3L, "billlongid", 503L);
        DataStore.insert("hdm_parttimebill", "id", 501L, "parttimenumber", 3);
        DataStore.insert("hdm_parttimebill", "id", 502L, "parttimenumber", 5);
        List<Map<String, Object>> cells = open();
        assertEquals(3, cells.get(0).get("parttimenumber"));
        assertEquals(5, cells.get(1).get("parttimenumber"));
        // Bill 503 has no hdm_parttimebill row, so row 3 shows 0 rather than an empty cell.
        assertEquals(0, cells.get(2).get("parttimenumber"));
    }

    /** A row with no task at all asks HDM nothing and keeps its cell. */
    @Test
    void rowWithoutTaskKeepsCell() {
        DataStore.insert("hstc_parttimetask", "id", 7L, "subject", "t");
        assertNull(open().get(0).get("parttimenumber"));
    }
}
