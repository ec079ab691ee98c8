/*
 * Checks the commit button of the onboarding collaboration list. The selected tasks' bill ids go
 * to a donothing_commit operation on hom_activehandle under app "hstc". Each task then moves to
 * pool "2" with a history row, and the list shows a notice and reloads. setUp gives tasks 10 and
 * 11 to current user 1 and task 12 to user 2. Each task's bill id is its own id plus 100, and only
 * bills 110 and 111 exist.
 */
package kd.ssc.hstc.formplugin.web.onbrd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.host.DataStore;
import kd.bos.host.Host;
import kd.bos.mvc.list.ListView;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper.Executed;

/** Commit from the onboarding collaboration task list. */
class OnbrdCollaboratingListTest {

    private ListView view;

    @BeforeEach
    void setUp() {
        DataStore.clear();
        Host.reset();
        RequestContext.get().setCurrUserId(1L);
        for (long id = 10L; id <= 12L; id++) {
            DataStore.insert("task_task", "id", id, "personid", id == 12L ? 2L : 1L, "pooltype", "1", "state", "3",
                    "billlongid", id + 100);
        }
        DataStore.insert("hom_activehandle", "id", 110L);
        DataStore.insert("hom_activehandle", "id", 111L);
        view = Host.openList("hstc_onbrdcollaboratinglist", null);
    }

    private void commit(Object... taskIds) {
        // Selection is replaced on each call, so an empty call leaves nothing selected.
        Host.selectRows(view, taskIds);
        Host.clickItem(view, "act_commit");
    }

    @Test
    void commitRunsOnTheBillsAndCompletesTheTasks() {
        commit(10L, 11L);
        Executed op = OperationServiceHelper.getExecuted().get(0);
        assertEquals("donothing_commit hom_activehandle hstc", op.getOperation() + " " + op.getEntity() + " "
                + op.getOption().getVariableValue("currbizappid"));
        // Bill ids follow the task ids plus 100, in selection order.
        assertEquals(Arrays.<Object>asList(110L, 111L), op.getIds());
        assertEquals("2", DataStore.find("task_task", 11L).getString("pooltype"));
        // The second history row belongs to task 11, the second selected task.
        assertEquals(11L, DataStore.rows("task_taskhistory").get(1).getLong("sourcetaskid"));
        assertEquals("提交成功", view.getLastNotice().message);
        // The count of 2 is the open plus one refresh after the commit.
        assertEquals(2, view.getLoadCount());
    }

    @Test
    void refusals() {
        // someone else's task: pre-check error, nothing else
        commit(10L, 12L);
        // Task 12 belongs to user 2. The pre-check error names that task, and no refresh follows,
        // so the load count stays 1.
        assertTrue(view.getLastNotice().message.contains("12"));
        assertEquals(1, view.getLoadCount());
        // nothing selected: tip and refresh
        commit();
        assertEquals("tip", view.getLastNotice().kind);
        assertEquals(2, view.getLoadCount());
        assertTrue(OperationServiceHelper.getExecuted().isEmpty());
        // a bill gone: the failed commit is shown, tasks stay
        DataStore.delete("hom_activehandle", 111L);
        commit(10L, 11L);
        assertEquals("operationresult", view.getLastNotice().kind);
        assertEquals("1", DataStore.find("task_task", 10L).getString("pooltype"));
        assertEquals(3, view.getLoadCount());
    }
}
