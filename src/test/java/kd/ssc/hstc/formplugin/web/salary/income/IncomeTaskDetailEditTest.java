/*
 * Checks the income-proof task detail page hstc_taskapprove_acthr. It opens a child form for the
 * bill and sets its toolbar from the bill's deal status and the configured buttons. It drives
 * modify, save, firm commit, resign, issue and print, checks permission, and handles the child
 * form's closing. setUp makes user 1 a superuser and seeds bill 800 with status "A" and one
 * unchecked entry row. It also seeds live task 300 for that bill with bill type 9 and task type 7.
 * Type 9's entry maps task type 7 to child record 70, which shows six toolbar buttons.
 */
package kd.ssc.hstc.formplugin.web.salary.income;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.MessageBoxResult;
import kd.bos.host.DataStore;
import kd.bos.host.Host;
import kd.bos.mvc.form.FormView;
import kd.bos.servicehelper.operation.OperationServiceHelper;

/** The income-proof task detail page, its buttons configured for the bill and task type. */
class IncomeTaskDetailEditTest {

    private DynamicObject bill;
    private FormView detail;
    private FormView child;
    /**
     * open() reads this field, so a test can switch to a history task id before reopening.
     */
    private long taskId = 300L;

    @BeforeEach
    void setUp() {
        DataStore.clear();
        Host.reset();
        RequestContext.getOrCreate().setCurrUserId(1L);
        DataStore.insert("bos_user", "id", 1L, "issuperuser", true);
        DynamicObject row = new DynamicObject("entryentity");
        row.set("checkvalue", false);
        bill = DataStore.insert("hcss_incomeproofhandle", "id", 800L, "dealstatus", "A", "issuetype", "1",
                "entryentity", new DynamicObjectCollection(java.util.Collections.singletonList(row)));
        DataStore.insert("task_task", "id", 300L, "pooltype", "1", "state", "3", "billlongid", 800L,
                "personid", 1L, "billtype", 9L, "tasktypeid", 7L);
        DynamicObject entry = new DynamicObject("entryentity");
        entry.set("tasktype", 7L);
        entry.set("childpkid", 70L);
        DataStore.insert("task_taskbill", "id", 9L, "entryentity", new DynamicObjectCollection(java.util.Collections.singletonList(entry)));
        // Each button entry is appended with a trailing comma. Then "{}]" is appended and ",{}"
        // removed, so "...},{}]" becomes "...}]", a closed array of six entries.
        StringBuilder conf = new StringBuilder("[");
        for (String key : new String[] {"act_resign", "act_modify", "act_save", "act_firmcommit", "act_issued", "act_print"}) {
            conf.append("{\"ctrlapnumber\":\"toolbarap.").append(key).append("\",\"ctrlaptype\":\"BarItemAp\",\"hide\":false},");
        }
        DataStore.insert("task_taskbill_child", "id", 70L, "billattriconfigjson_tag", conf.append("{}]").toString().replace(",{}", ""));
    }

    private void open(boolean pending) {
        Map<String, Object> p = new HashMap<>();
        p.put("taskid", taskId);
        p.put("activityNumber", "hcss_incomeproofhandle");
        p.put("activityId", 800L);
        p.put("ifPending", pending);
        detail = Host.open("hstc_taskapprove_acthr", p);
        // The child view is opened from the detail page's last shown form, and only when the
        // detail page opened.
        child = detail.isOpened() ? Host.open(detail.getLastShownForm()) : null;
    }

    private String lastOp() {
        // An executed operation's text starts with the operation key, entity and ids, such as
        // "print hcss_incomeproofhandle [800]".
        return OperationServiceHelper.getExecuted().get(OperationServiceHelper.getExecuted().size() - 1).toString();
    }

    @Test
    void openingFollowsTheBillAndItsDealStatus() {
        DataStore.delete("hcss_incomeproofhandle", 800L);
        open(false);
        // With the bill deleted, the detail page is cancelled with a message that the data no
        // longer exists.
        assertEquals("您要读取的收入证明办理数据在系统中不存在，可能已经被删除。", detail.getCancelMessage());
        DataStore.save(bill);
        bill.set("dealstatus", "B");
        // Status "B" shows modify but not save, and the child opens in edit state.
        open(false);
        assertFalse(detail.isVisible("act_save"));
        assertTrue(detail.isVisible("act_modify"));
        assertEquals(OperationStatus.EDIT, child.getFormShowParameter().getStatus());
        bill.set("dealstatus", "C");
        // Status "C" hides modify and firm commit, and the child opens in view state. The pending
        // flag reaches the child as the string "true".
        open(true);
        assertFalse(detail.isVisible("act_modify") || detail.isVisible("act_firmcommit"));
        assertEquals(OperationStatus.VIEW, child.getFormShowParameter().getStatus());
        assertEquals("true", child.getFormShowParameter().getCustomParam("ifPending"));
    }

    @Test
    void modifyThenSaveTheChildData() {
        open(false);
        Host.clickItem(detail, "act_modify");
        // Modify enables the child's lawentity field and the entry row's checkvalue cell, and
        // swaps save for modify in the toolbar.
        assertEquals(Boolean.TRUE, child.getEnable("lawentity"));
        assertEquals(Boolean.TRUE, child.getRowEnables().get(0).get("checkvalue"));
        assertTrue(detail.isVisible("act_save") && !detail.isVisible("act_modify"));
        Host.clickItem(detail, "act_save");
        // Save runs saveincomeinfo on bill 800, reports success, swaps the buttons back and locks
        // the row again.
        assertTrue(lastOp().startsWith("saveincomeinfo hcss_incomeproofhandle [800]"));
        assertEquals("[保存成功。]", detail.getNotices("success").toString());
        assertTrue(!detail.isVisible("act_save") && detail.isVisible("act_modify"));
        assertEquals(Boolean.FALSE, child.getRowEnables().get(0).get("checkvalue"));
    }

    @Test
    void firmCommitUnsavedConfirmedAndValid() {
        open(false);
        child.getModel().setDataChanged(true);
        Host.clickItem(detail, "act_firmcommit");
        // Unsaved child data gives a tip and no operation.
        assertEquals("[数据已修改，请先保存。]", detail.getNotices("tip").toString());
        child.getModel().setDataChanged(false);
        DynamicObject row = bill.getDynamicObjectCollection("entryentity").get(0);
        row.set("checkvalue", true);
        // With every row checked, firm commit runs at once without a confirm.
        Host.clickItem(detail, "act_firmcommit");
        assertTrue(lastOp().startsWith("firmcommit hcss_incomeproofhandle [800]"));
        row.set("checkvalue", false);
        Host.clickItem(detail, "act_firmcommit");
        // One unchecked row brings a confirm that counts it. The operation count stays 1 until the
        // answer is Yes, after which task 300 moves to pool "2".
        assertEquals("有1条明细未核对，确定提交吗？", detail.getConfirms().get(0).message);
        assertEquals(1, OperationServiceHelper.getExecuted().size());
        Host.answerConfirm(detail, MessageBoxResult.Yes);
        assertEquals(2, OperationServiceHelper.getExecuted().size());
        assertEquals("2", DataStore.find("task_task", 300L).getString("pooltype"));
        // Each of the two commits adds its own success notice.
        assertEquals("[确认提交成功。, 确认提交成功。]", detail.getNotices("success").toString());
    }

    @Test
    void resignIssueAndOtherOperations() {
        open(false);
        Host.clickItem(detail, "act_resign");
        assertEquals("hcss_dealresign", detail.getLastShownForm().getFormId());
        Map<String, Object> back = new HashMap<>();
        back.put("isOk", true);
        back.put("lawentity", 5L);
        Host.closeLastShown(detail, back);
        assertTrue(lastOp().startsWith("resign hcss_incomeproofhandle [800]"));
        // Closing the resign form with isOk and lawentity 5 runs resign, passing lawentity as the
        // option string "5".
        assertEquals("5", OperationServiceHelper.getExecuted().get(0).getOption().getVariableValue("lawentity"));
        Host.clickItem(detail, "act_issued");
        assertEquals("hcss_incomeproofpreview", detail.getLastShownForm().getFormId());
        Host.clickItem(detail, "act_print");
        assertTrue(lastOp().startsWith("print hcss_incomeproofhandle [800]"));
        // The two notices come from the resign and the print.
        assertEquals("[重新签章成功。, 操作成功。]", detail.getNotices("success").toString());
        // A processed task's page gets its history row's own id; the configured button keeps its operation.
        DataStore.insert("task_taskhistory", "id", 301L, "sourcetaskid", 300L, "billtype", 9L, "tasktypeid", 7L);
        taskId = 301L;
        open(false);
        // Opened through history row 301, whose source task is 300, print still runs on bill 800.
        Host.clickItem(detail, "act_print");
        assertTrue(lastOp().startsWith("print hcss_incomeproofhandle [800]"));
        DataStore.delete("hcss_incomeproofhandle", 800L);
        Host.clickItem(detail, "act_print");
        // With the bill deleted, print reports a failure notice beginning "Operation print".
        assertTrue(detail.getLastNotice().message.startsWith("Operation print"));
        // Without the role the refusal names the form.
        DataStore.find("bos_user", 1L).set("issuperuser", false);
        Host.clickItem(detail, "act_issued");
        // Once the user is no longer a superuser, issue is refused with a message naming the form
        // and the permission item.
        assertEquals("无“Income proof”的“hcss_permitem_issued”权限，请联系管理员。", detail.getLastNotice().message);
    }

    @Test
    void closingTheChildView() {
        open(false);
        Map<String, Object> back = new HashMap<>();
        back.put("opkey", "donothing_approvefail");
        back.put("success", true);
        // Closing the child with a successful donothing_approvefail result completes task 300 and
        // shows a notice, and the detail page stays open.
        Host.closeShown(detail, child.getFormShowParameter(), back);
        assertEquals("2", DataStore.find("task_task", 300L).getString("pooltype"));
        assertEquals("[操作成功]", detail.getNotices("success").toString());
        assertFalse(detail.isClosed());
        open(false);
        Host.close(child);
        // Closing the child form itself also closes the detail page.
        assertTrue(detail.isClosed());
    }
}
