/*
 * Checks the check-in task detail page opened from the check-in list for task 100 of check-in bill
 * 500. The page shows a child bill form in a panel and forwards its buttons to that child. When
 * the child closes with success, the page completes the task and notifies the parent list. The
 * page also refuses to open when the bill's status has changed, and it stops buttons whose checks
 * fail.
 */
package kd.ssc.hstc.formplugin.web.checkin;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.host.DataStore;
import kd.bos.host.Host;
import kd.bos.mvc.form.FormView;

/** The check-in task detail page. */
class CheckinTaskDetailEditTest {

    private FormView parent;

    @BeforeEach
    void setUp() {
        DataStore.clear();
        Host.reset();
        RequestContext.getOrCreate().setCurrUserId(1L);
        DataStore.insert("hom_onbrdcheckin", "id", 500L, "checkinstatus", "2");
        DataStore.insert("task_task", "id", 100L, "pooltype", "1", "state", "3", "billlongid", 500L, "personid", 1L);
        parent = Host.openList("hstc_checkinlist", null);
    }

    /**
     * Opens the detail page with the task, its pool type, the activity entity and the bill id,
     * under the parent list's page id.
     */
    private FormView open() {
        Map<String, Object> p = new HashMap<>();
        p.put("taskid", 100L);
        p.put("pooltype", "1");
        p.put("activityNumber", "hom_onbrdcheckin");
        p.put("activityId", 500L);
        return Host.open("hstc_taskapprove_acthr", p, parent.getPageId());
    }

    @Test
    void confirmCheckinRunsOnChildAndClosingCompletesTask() {
        FormView detail = open();
        FormView child = Host.open(detail.getLastShownForm());
        // The child form is shown in the bizpanelap container of the detail page.
        assertEquals("bizpanelap", child.getFormShowParameter().getOpenStyle().getTargetKey());
        Host.clickItem(detail, "btn_confirmcheckin");
        assertEquals("[btn_confirmcheckin]", child.getOperations().toString());

        Map<String, Object> back = new HashMap<>();
        back.put("isSuccess", true);
        back.put("msg", "checked in");
        // A successful close moves the task to pool 2 and writes a history row pointing back to
        // task 100. It then passes msg to the list and closes the detail page.
        Host.closeShown(detail, child.getFormShowParameter(), back);
        assertEquals("2", DataStore.find("task_task", 100L).getString("pooltype"));
        assertEquals(100L, DataStore.rows("task_taskhistory").get(0).getLong("sourcetaskid"));
        assertEquals("[checked in]", parent.getNotices("success").toString());
        assertTrue(detail.isClosed());
    }

    @Test
    void homRefusalCancelsOpening() {
        // A check-in status of 3 instead of 2 cancels the opening, with the message that the
        // bill's check-in status has changed.
        DataStore.find("hom_onbrdcheckin", 500L).set("checkinstatus", "3");
        FormView detail = open();
        assertFalse(detail.isOpened());
        assertEquals("入职单的报到状态已变更，不能办理。", detail.getCancelMessage());
    }

    @Test
    void refusedChecksStopTheOperation() {
        FormView detail = open();
        FormView child = Host.open(detail.getLastShownForm());
        DataStore.find("task_task", 100L).set("personid", 2L);
        // With the task owned by user 2, the overdue button runs nothing, while breakup still
        // reaches the child.
        Host.clickItem(detail, "btn_checkinoverdue");
        Host.clickItem(detail, "breakup");
        assertEquals("[breakup]", child.getOperations().toString());

        // Once the task is in pool 2, the confirm button closes the child instead, leaves the
        // detail page open and shows a tip asking to refresh and retry.
        DataStore.find("task_task", 100L).set("pooltype", "2");
        Host.clickItem(detail, "btn_confirmhascheckin");
        assertEquals("[breakup, close]", child.getOperations().toString());
        assertTrue(child.isClosed() && !detail.isClosed());
        assertEquals("[任务状态已变更，请刷新后重试。]", detail.getNotices("tip").toString());
    }
}
