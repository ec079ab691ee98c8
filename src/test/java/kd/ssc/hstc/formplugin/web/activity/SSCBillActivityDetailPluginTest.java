/*
 * Drives the bill activity detail page through the host. A list page acts as parent, the detail
 * page opens for task 200 of a part-time application bill, and the form it shows is opened as a
 * child. Toolbar clicks on the detail page are checked for the operations they run on the child,
 * the notices they raise and the task state they leave behind.
 */
package kd.ssc.hstc.formplugin.web.activity;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.form.FormShowParameter;
import kd.bos.host.DataStore;
import kd.bos.host.Host;
import kd.bos.mvc.form.FormView;

/** Consent, terminate and reject on the bill activity task detail page. */
class SSCBillActivityDetailPluginTest {

    /**
     * parent is the list that receives the final notice, detail is the page under test, and child
     * is the bill form the detail page shows.
     */
    private FormView parent;
    private FormView detail;
    private FormView child;

    @BeforeEach
    void setUp() {
        DataStore.clear();
        Host.reset();
        RequestContext.getOrCreate().setCurrUserId(1L);
        DataStore.insert("hdm_parttimeapply", "id", 600L, "billno", "PT-1");
        DataStore.insert("task_task", "id", 200L, "pooltype", "1", "state", "3", "billlongid", 600L, "personid", 1L);
        parent = Host.openList("hstc_sscbillactivitylist", null);
        Map<String, Object> p = new HashMap<>();
        p.put("taskid", 200L);
        p.put("activityNumber", "hdm_parttimeapply");
        // Opened under the parent's page id, which is how the close below reaches the list's
        // notices.
        detail = Host.open("hstc_taskapprove_acthr", p, parent.getPageId());
        child = Host.open(detail.getLastShownForm());
    }

    @Test
    void consentRunsOnChildAndClosingChildCompletesTask() {
        Host.clickItem(detail, "consent");
        assertEquals("[consent]", child.getOperations().toString());
        // The success notice text means the operation succeeded; the detail view is updated once.
        assertEquals("[操作成功]", detail.getNotices("success").toString());
        assertEquals(1, detail.getUpdateViewCount());

        Map<String, Object> back = new HashMap<>();
        back.put("isSuccess", true);
        back.put("msg", "agreed");
        // Closing the child with isSuccess true moves the task to pool type 2, passes msg on to
        // the parent list and closes the detail page.
        Host.closeShown(detail, child.getFormShowParameter(), back);
        assertEquals("2", DataStore.find("task_task", 200L).getString("pooltype"));
        assertEquals("[agreed]", parent.getNotices("success").toString());
        assertTrue(detail.isClosed());
    }

    @Test
    void consentIsValidatedButTerminateIsNot() {
        // Handing the task to user 2 makes consent fail its handler check, saying the task's
        // handler is not the current user, while terminate still reaches the child.
        DataStore.find("task_task", 200L).set("personid", 2L);
        Host.clickItem(detail, "consent");
        assertEquals("[任务的处理人不是当前用户，不能办理。]", detail.getNotices("error").toString());
        Host.clickItem(detail, "terminate");
        assertEquals("[terminate]", child.getOperations().toString());
    }

    @Test
    void rejectShowsTheBillFormAndItsSuccessIsTold() {
        // Reject shows the bill operation form with the bill number and a callback named reject. A
        // cancel close raises nothing, and a success close raises the success notice and leaves
        // the detail page open.
        Host.clickItem(detail, "reject");
        FormShowParameter form = detail.getLastShownForm();
        assertEquals("hbp_bizopform", form.getFormId());
        assertEquals("PT-1", form.getCustomParam("billno"));
        assertEquals("reject", form.getCloseCallBack().getActionId());
        Host.closeLastShown(detail, "cancel");
        assertTrue(detail.getNotices("success").isEmpty());
        Host.closeLastShown(detail, "success");
        assertEquals("[操作成功]", detail.getNotices("success").toString());
        assertFalse(detail.isClosed());
    }
}
