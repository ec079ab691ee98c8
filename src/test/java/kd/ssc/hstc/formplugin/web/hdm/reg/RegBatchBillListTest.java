/*
 * Checks the regnumber column of the registration batch list, which is filled from hdm_regbill
 * using each task's bill id. A history row for a task takes the place of its live row, and a bill
 * without a record shows 0.
 */
package kd.ssc.hstc.formplugin.web.hdm.reg;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import kd.bos.host.DataStore;
import kd.bos.host.Host;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class RegBatchBillListTest {

    @BeforeEach
    void setUp() {
        DataStore.clear();
        Host.reset();
    }

    /** A history row replaces the live row of the same task; an unknown bill shows 0. */
    @Test
    void regnumberColumn() {
        DataStore.insert("hstc_regtask", "id", 1L, "subject", "a");
        DataStore.insert("hstc_regtask", "id", 2L, "subject", "b");
        DataStore.insert("task_task", "id", 1L, "billlongid", 600L);
        // Task 1's history row points at bill 601 (regnumber 4), which wins over the live row's
        // bill 600 (regnumber 9).
        DataStore.insert("task_taskhistory", "id", 91L, "sourcetaskid", 1L, "billlongid", 601L);
        DataStore.insert("task_task", "id", 2L, "billlongid", 602L);
        DataStore.insert("hdm_regbill", "id", 600L, "regnumber", 9);
        DataStore.insert("hdm_regbill", "id", 601L, "regnumber", 4);
        List<Map<String, Object>> cells = Host.openList("hstc_regbatchbilllist", null).getCells();
        assertEquals(4, cells.get(0).get("regnumber"));
        // Task 2's bill 602 has no hdm_regbill row, so its cell is 0 rather than empty.
        assertEquals(0, cells.get(1).get("regnumber"));
    }
}
