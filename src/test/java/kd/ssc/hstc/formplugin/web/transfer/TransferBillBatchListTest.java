/*
 * Tests the transfernumber column of the transfer batch list, which takes each transfer task's
 * count from its transfer bill. A task's bill is found from its live task_task row or, once the
 * task has moved, from the task_taskhistory row whose sourcetaskid points at it. Rows whose bill
 * cannot be found show 0.
 */
package kd.ssc.hstc.formplugin.web.transfer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import kd.bos.host.DataStore;
import kd.bos.host.Host;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class TransferBillBatchListTest {

    @BeforeEach
    void setUp() {
        DataStore.clear();
        Host.reset();
    }

    /** The first task is live, the second has moved to history, the third's bill is unknown to HDM. */
    @Test
    void transfernumberColumn() {
        for (long id = 1; id <= 3; id++) {
            DataStore.insert("hstc_transfertask", "id", id, "subject", "t" + id);
        }
        DataStore.insert("task_task", "id", 1L, "billlongid", 701L);
        // History row 92 points back at task 2 through sourcetaskid, so the bill is still found
        // after the task has left task_task.
        DataStore.insert("task_taskhistory", "id", 92L, "sourcetaskid", 2L, "billlongid", 702L);
        DataStore.insert("task_task", "id", 3L, "billlongid", 703L);
        DataStore.insert("hdm_transferbill", "id", 701L, "transfernumber", 2, "transferperson", "p");
        DataStore.insert("hdm_transferbill", "id", 702L, "transfernumber", 6, "transferperson", "q");
        List<Map<String, Object>> cells = Host.openList("hstc_transferbillbatchlist", null).getCells();
        assertEquals(2, cells.get(0).get("transfernumber"));
        assertEquals(6, cells.get(1).get("transfernumber"));
        // Bill 703 has no hdm_transferbill row, so the column falls back to 0.
        assertEquals(0, cells.get(2).get("transfernumber"));
    }
}
