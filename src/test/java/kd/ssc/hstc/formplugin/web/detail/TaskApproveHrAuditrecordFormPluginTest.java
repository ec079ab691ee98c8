/*
 * Checks that the approval-record control on the task approval page is bound to the task's bill
 * id. This only happens when the bill type's external ERP number is "kdcc". setUp makes user 1
 * current and seeds live task 400 (bill 900, person 1) and history task 401 (bill "901", person
 * 2). Both tasks share one bill type.
 */
package kd.ssc.hstc.formplugin.web.detail;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.DataStore;
import kd.bos.host.Host;
import kd.bos.mvc.form.FormView;
import kd.bos.workflow.component.ApprovalRecord;

/** The approval record of a task's bill. */
class TaskApproveHrAuditrecordFormPluginTest {

    private DynamicObject erp;

    @BeforeEach
    void setUp() {
        DataStore.clear();
        Host.reset();
        RequestContext.getOrCreate().setCurrUserId(1L);
        DataStore.insert("bos_user", "id", 1L);
        erp = DataStore.insert("bd_externalerp", "number", "kdcc");
        DynamicObject billType = DataStore.insert("task_taskbill", "externalerp", erp);
        DataStore.insert("task_task", "id", 400L, "procinstid", "p1", "billlongid", 900L, "personid", 1L,
                "billtype", billType);
        DataStore.insert("task_taskhistory", "id", 401L, "procinstid", "p2", "billid", "901", "personid", 2L,
                "billtype", billType);
    }

    /**
     * isHist selects whether taskid is looked up among live tasks or task history rows.
     */
    private static FormView open(long taskId, boolean hist) {
        Map<String, Object> p = new HashMap<>();
        p.put("taskid", taskId);
        p.put("isHist", hist);
        return Host.open("hstc_taskapprovehrauditrecordform", p);
    }

    private static String billOf(FormView view) {
        return view.<ApprovalRecord>getControl("approvalrecordap").getBusinessKey();
    }

    @Test
    void recordBoundToTheKdccBillOnly() {
        FormView view = open(400L, false);
        // The business key is the live task's billlongid 900, rendered as a string.
        assertEquals("900", billOf(view));
        assertEquals("true", view.<ApprovalRecord>getControl("approvalrecordap").getParameters().get("isPC"));
        // The ERP row is changed after the first open, so only the reopened form sees "other" and
        // leaves the key unset.
        erp.set("number", "other");
        assertNull(billOf(open(400L, false)));
    }

    @Test
    void missingUserIsToldToTheUser() {
        // History task 401 belongs to person 2, who has no bos_user row. The page shows one
        // message naming user 2 and leaves the control unbound.
        FormView view = open(401L, true);
        assertEquals("[获取系统用户2失败，请联系管理员处理。]", view.getNotices("message").toString());
        assertNull(billOf(view));
    }
}
