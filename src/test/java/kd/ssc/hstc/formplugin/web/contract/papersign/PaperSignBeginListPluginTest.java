/*
 * Checks the paper-sign begin task list: its row order, an activity-based row filter, the
 * confirm-and-run paper-sign action, opening one bill for viewing, and the tip for a task no
 * longer in handling. setUp seeds three tasks for current user 10. Each task has a begin bill with
 * id 900 plus the task id, a task_task row in pool "1" and a paper-sign task row. Tests then
 * change single rows to steer the plugin, and assert on executed operations, pool types, notices
 * and load counts.
 */
package kd.ssc.hstc.formplugin.web.contract.papersign;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.MessageBoxResult;
import kd.bos.host.DataStore;
import kd.bos.host.Host;
import kd.bos.list.ListColumn;
import kd.bos.mvc.list.ListView;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class PaperSignBeginListPluginTest {

    /**
     * Used both as the bill entity and as the task row's link field to that bill.
     */
    private static final String BEGIN = "hlcm_paper_beginlist";

    @BeforeEach
    void setUp() {
        DataStore.clear();
        Host.reset();
        OperationServiceHelper.getExecuted().clear();
        // Matches the personid of every seeded task_task row, so the tasks count as the current
        // user's.
        RequestContext.getOrCreate().setCurrUserId(10L);
        DataStore.insert("bos_user", "id", 10L, "name", "clerk");
        DynamicObject activity = DataStore.insert("hrcs_activity", "id", 70L, "number", "other");
        // task id, priority, receive time, signed date
        long[][] tasks = {{1, 2, 10, 100}, {2, 1, 20, 300}, {3, 1, 20, 200}};
        // activityins is the task id minus one, so task 1 gets 0, task 2 gets 1 and task 3 gets 2.
        // The activity filter below expects task 1 to drop out.
        for (long[] t : tasks) {
            DynamicObject apply = DataStore.insert("hlcm_signapply", "empname", "e" + t[0], "signeddate", new Date(t[3]));
            DynamicObject bill = DataStore.insert(BEGIN, "id", 900 + t[0], "signapply", apply,
                    "person", DataStore.insert("hrpi_person", "headsculpture", "p.png"), "activity", activity, "activityins", t[0] - 1);
            DataStore.insert("task_task", "id", t[0], "pooltype", "1", "state", "3", "personid", 10L, "billlongid", 900 + t[0]);
            DataStore.insert("hstc_papersigntask", "id", t[0], "subject", "s" + t[0], "receivetime", new Date(t[2]),
                    "tasklevelid", DataStore.insert("task_tasklevel", "priority", (int) t[1]), BEGIN, bill);
        }
    }

    private static ListView open() {
        return Host.openList("hstc_papersignbeginlist", null);
    }

    @Test
    void openWithAndWithoutActivity() {
        ListView view = open();
        // While the seeded activity number is "other", no join map parameter is set.
        assertNull(view.getFormShowParameter().getCustomParam("MultEntity_JoinOnRelationMap"));
        // Task 1 has priority 2 and comes last. Tasks 2 and 3 tie on priority and receive time, so
        // signed date 200 before 300 puts task 3 first.
        assertEquals(Arrays.asList(3L, 2L, 1L), view.getRowIds());
        for (int i = 1; i <= 2; i++) {
            assertEquals(Boolean.TRUE, ((ListColumn) view.getListColumns().get(i)).getAttributes().get("headportrait"));
        }
        // With the activity, the join filter leaves rows of that activity with an instance.
        DataStore.find("hrcs_activity", 70L).set("number", "hlcm_papersign_begin");
        assertEquals(Arrays.asList(3L, 2L), open().getRowIds());
        // Moving bill 902 (task 2) to a different activity leaves only task 3 in the filtered
        // list.
        DataStore.find(BEGIN, 902L).set("activity", DataStore.insert("hrcs_activity", "id", 71L, "number", "x"));
        assertEquals(Collections.singletonList(3L), open().getRowIds());
    }

    @Test
    void confirmRunsPaperSignAndCompletesTasks() {
        // With bill 903 removed, both selected ids still reach the paper-sign operation. Only task
        // 2 then moves to pool "2" and gets a history row; task 3 stays in pool "1".
        DataStore.delete(BEGIN, 903L);
        ListView view = open();
        Host.selectRows(view, 2L, 3L);
        Host.clickItem(view, "act_papersign");
        assertEquals(1, view.getConfirms().size());
        Host.answerConfirm(view, MessageBoxResult.Yes);
        OperationServiceHelper.Executed op = OperationServiceHelper.getExecuted().get(0);
        assertEquals("papersign " + BEGIN, op.getOperation() + " " + op.getEntity());
        assertEquals(2, op.getIds().size());
        assertEquals("2", DataStore.find("task_task", 2L).getString("pooltype"));
        assertEquals("1", DataStore.find("task_task", 3L).getString("pooltype"));
        assertEquals(2L, DataStore.rows("task_taskhistory").get(0).getLong("sourcetaskid"));
        assertEquals(1, view.getNotices("operationresult").size());
        // The list reloads after the operation, so the load count passes the initial open.
        assertTrue(view.getLoadCount() > 1);
    }

    @Test
    void viewOpensBillAndClosingCompletesTask() {
        ListView view = open();
        Host.selectRows(view, 1L, 2L);
        Host.clickItem(view, "act_papersignview");
        // Two selected rows produce a single tip and open no bill.
        assertEquals(Collections.singletonList("只能选择一条数据办理。"), view.getNotices("tip"));
        Host.selectRows(view, 1L);
        Host.clickItem(view, "act_papersignview");
        BillShowParameter bill = (BillShowParameter) view.getLastShownForm();
        assertEquals(BEGIN, bill.getFormId());
        // The primary key is 901, which is 900 plus the selected task id 1.
        assertEquals(901L, bill.getPkId());
        // Closing the bill with "cancel" leaves the task in pool "1". Only the "success" close
        // moves it to pool "2".
        Host.closeLastShown(view, "cancel");
        assertEquals("1", DataStore.find("task_task", 1L).getString("pooltype"));
        Host.closeShown(view, bill, "success");
        assertEquals("2", DataStore.find("task_task", 1L).getString("pooltype"));
        assertEquals(1, view.getNotices("success").size());
    }

    /** A task no longer in handling: tip, no confirm, list refreshed. */
    @Test
    void taskNotHandlingAnyMore() {
        DataStore.find("task_task", 1L).set("pooltype", "2");
        ListView view = open();
        Host.selectRows(view, 1L);
        Host.clickItem(view, "act_papersign");
        assertEquals(Collections.singletonList("任务状态已变更，请刷新后重试。"), view.getNotices("tip"));
        assertTrue(view.getConfirms().isEmpty());
        // The count of 2 is the open plus the refresh that follows the tip.
        assertEquals(2, view.getLoadCount());
    }
}
