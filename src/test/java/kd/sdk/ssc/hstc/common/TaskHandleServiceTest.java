package kd.sdk.ssc.hstc.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.host.DataStore;
import kd.bos.mvc.form.FormView;
import kd.sdk.ssc.hstc.constant.OperationResultType;

/** Checks before handling and the completion written after it. */
class TaskHandleServiceTest {

    private final TaskHandleService service = TaskHandleService.getInstance();
    private FormView view;

    @BeforeEach
    void setUp() {
        // DataStore is cleared before every test, so rows that a test inserts, such as the
        // bos_user row in validateBeforeHandling, cannot carry over into the next test.
        DataStore.clear();
        RequestContext.get().setCurrUserId(1L);
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("hstc_taskapprove_acthr");
        view = new FormView(null, parameter);
        // Task 1 is the baseline row. Task 2 differs from it only in state, task 3 only in person,
        // and task 4 in both pool and state, so each reported error can be traced to those
        // columns.
        task(1L, "1", "3", 1L);
        task(2L, "1", "4", 1L);
        task(3L, "1", "3", 2L);
        task(4L, "2", "7", 1L);
    }

    private static void task(long id, String pool, String state, long person) {
        // billlongid is the task id plus 100, so task 1 points to 101, which keeps bill ids apart
        // from task ids.
        DataStore.insert("task_task", "id", id, "pooltype", pool, "state", state, "personid", person, "sscid", 7L,
                "billlongid", id + 100);
    }

    @Test
    void validateBeforeHandling() {
        // A single id is accepted as well as a list, and task 1 passes every check, so the
        // returned map is empty.
        assertTrue(service.validateBeforeHandling(view, 1L, new HashMap<>()).isEmpty());
        Map<Long, List<String>> errors = service.validateBeforeHandling(view, Arrays.asList(1L, 2L, 3L, 4L, 9L), new HashMap<>());
        // Keys come back in input order. Id 9 has no row but is still reported, while task 1 is
        // left out.
        assertEquals(Arrays.asList(2L, 3L, 4L, 9L), Arrays.asList(errors.keySet().toArray()));
        assertEquals(1, errors.get(2L).size());
        assertEquals(1, errors.get(4L).size());
        // Once user 1 is marked as a super user, task 3, which belongs to person 2, no longer
        // fails, so the person check does not apply to super users.
        DataStore.insert("bos_user", "id", 1L, "issuperuser", true);
        assertFalse(service.validateBeforeHandling(view, Arrays.asList(1L, 3L), new HashMap<>()).containsKey(3L));
    }

    @Test
    void completionWritesHistoryOnce() {
        Map<String, Object> terminated = new HashMap<>();
        terminated.put("operationResultType", OperationResultType.TERMINATED.getValue());
        // The second call handles the same task through a list with an empty result map. The
        // assertions below require that this still leaves state "8" and exactly one history row.
        service.doSomethingsAfterHandled(view, 3L, terminated);
        service.doSomethingsAfterHandled(view, Arrays.asList(3L), new HashMap<>());
        assertEquals("8", DataStore.find("task_task", 3L).getString("state"));
        List<DynamicObject> history = DataStore.rows("task_taskhistory");
        assertEquals(1, history.size());
        assertEquals(3L, history.get(0).getLong("sourcetaskid"));
        assertEquals("8", history.get(0).getString("state"));
    }
}
