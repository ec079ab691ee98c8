/*
 * Checks batch consent from the bill activity task list opened for task bill type 5, whose bound
 * bill entity is hdm_regbill. Each case selects task ids and presses act_consent. Tasks still
 * pending for the current user have consent run on their bills, and the list reloads afterwards.
 * Counts of executed operations, history rows and list loads show what each path changed.
 */
package kd.ssc.hstc.formplugin.web.activity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.host.DataStore;
import kd.bos.host.Host;
import kd.bos.mvc.list.ListView;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper.Executed;

/** Batch consent from the bill activity task list. */
class SSCBillActivityListPluginTest {

    private ListView view;

    @BeforeEach
    void setUp() {
        DataStore.clear();
        Host.reset();
        RequestContext.get().setCurrUserId(1L);
        DataStore.insert("task_taskbill", "id", 5L, "bindbill_new", "hdm_regbill");
        task(10L, 1L, "1");
        task(11L, 1L, "1");
        task(12L, 1L, "2");
        task(13L, 2L, "1");
        DataStore.insert("hdm_regbill", "id", 110L);
        DataStore.insert("hdm_regbill", "id", 111L);
        view = Host.openList("hstc_sscbillactivitylist", Collections.<String, Object>singletonMap("showbilltype", 5L));
    }

    /**
     * All task rows are in state 3, and billlongid is the id plus 100, so tasks 10 and 11 point to
     * the stored bills 110 and 111.
     */
    private static void task(long id, long person, String pool) {
        DataStore.insert("task_task", "id", id, "personid", person, "pooltype", pool, "state", "3", "billlongid", id + 100);
    }

    private void consent(Object... taskIds) {
        Host.selectRows(view, taskIds);
        Host.clickItem(view, "act_consent");
    }

    @Test
    void consentRunsOnTheBillsAndCompletesTheTasks() {
        // Both tasks are in pool 1 and owned by user 1, so consent runs once on bills 110 and 111.
        // Each task moves to pool 2 and state 7 with a history row, and the list has loaded twice,
        // once when opened and once after.
        consent(10L, 11L);
        Executed op = OperationServiceHelper.getExecuted().get(0);
        assertEquals("consent hdm_regbill", op.getOperation() + " " + op.getEntity());
        assertEquals(Arrays.<Object>asList(110L, 111L), op.getIds());
        assertEquals("2", DataStore.find("task_task", 10L).getString("pooltype"));
        assertEquals("7", DataStore.find("task_task", 11L).getString("state"));
        assertEquals(2, DataStore.rows("task_taskhistory").size());
        assertEquals("提交成功", view.getLastNotice().message);
        assertEquals(2, view.getLoadCount());
    }

    @Test
    void taskNoLongerHandledOnlyRefreshes() {
        // Task 12 is already in pool 2, so the selection ends in a tip with no operation, followed
        // only by a reload.
        consent(10L, 12L);
        assertEquals("tip", view.getLastNotice().kind);
        assertTrue(OperationServiceHelper.getExecuted().isEmpty());
        assertEquals(2, view.getLoadCount());
    }

    @Test
    void failingPreCheckOrFailingConsentLeavesTheTasks() {
        // Task 13 belongs to user 2, so the pre-check fails with an error before anything runs,
        // and the list is not reloaded.
        consent(13L);
        assertEquals("error", view.getLastNotice().kind);
        assertTrue(OperationServiceHelper.getExecuted().isEmpty());
        assertEquals(1, view.getLoadCount());

        // With bill 111 gone, consent reports an operation result, neither task changes and no
        // history is written, yet the list still reloads.
        DataStore.delete("hdm_regbill", 111L);
        consent(10L, 11L);
        assertEquals("operationresult", view.getLastNotice().kind);
        assertEquals("1", DataStore.find("task_task", 10L).getString("pooltype"));
        assertTrue(DataStore.rows("task_taskhistory").isEmpty());
        assertEquals(2, view.getLoadCount());
    }
}
