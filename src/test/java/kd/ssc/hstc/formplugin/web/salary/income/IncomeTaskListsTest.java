/*
 * Tests the income-proof task lists: the live task list and the history list both resolve a
 * selected task row to its income-proof bill and act on that bill. Each test opens a list through
 * Host, selects rows or clicks controls, and then checks the forms the view showed, its notices,
 * and the operations OperationServiceHelper recorded. setUp links task i and history task 50+i to
 * bill 800+i, so every expected bill id follows from the selected primary keys. Runs as user 10,
 * who holds a perm_userperm row; user 11 has none and is used to check refusals.
 */
package kd.ssc.hstc.formplugin.web.salary.income;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.host.DataStore;
import kd.bos.host.Host;
import kd.bos.list.ListColumn;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.list.ListView;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper.Executed;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class IncomeTaskListsTest {

    private static final String BILL = "hcss_incomeproofhandle";
    /**
     * The tip expected whenever no usable row resolves to a bill.
     */
    private static final String SELECT = "请选择要执行的数据。";

    @BeforeEach
    void setUp() {
        DataStore.clear();
        Host.reset();
        // Recorded operations are cleared here because several tests assert the record is empty or
        // read entry 0.
        OperationServiceHelper.getExecuted().clear();
        RequestContext.getOrCreate().setCurrUserId(10L);
        DataStore.insert("bos_user", "id", 10L, "name", "clerk");
        DataStore.insert("perm_userperm", "user", 10L);
        DataStore.insert("bos_user", "id", 11L, "name", "guest");
        // For i = 1..3, task i and history task 50+i both point at bill 800+i. For example,
        // history row 52 maps to bill 802 and attachment URL "u2".
        for (long i = 1; i <= 3; i++) {
            DynamicObject person = DataStore.insert("hrpi_person", "name", "n" + i, "number", "No" + i);
            DynamicObject bill = DataStore.insert(BILL, "id", 800 + i, "person", person, "customatturl", "u" + i);
            DataStore.insert("task_task", "id", i, "billlongid", 800 + i);
            DataStore.insert("hstc_incometask", "id", i, "subject", "t" + i, BILL, bill);
            DataStore.insert("task_taskhistory", "id", 50 + i, "billlongid", 800 + i);
            DataStore.insert("hstc_incometaskhis", "id", 50 + i, "subject", "h" + i, BILL, bill);
        }
    }

    /**
     * Opens the history list and ticks the given primary keys; with no keys nothing is selected,
     * which the refusal test relies on.
     */
    private static ListView history(Object... pks) {
        ListView view = Host.openList("hstc_incometaskhistorylist", null);
        Host.selectRows(view, pks);
        return view;
    }

    /**
     * Checks that the shown form is the issue-log list and that its first filter accepts exactly
     * the given bills among 801..803. Each check inserts an issue-log row for the bill and tests
     * the filter against it, so the filter is judged by what it matches. For example, bills {802}
     * must reject 801 and 803 and accept 802.
     */
    private static void assertIssueLog(FormShowParameter shown, long... bills) {
        ListShowParameter p = (ListShowParameter) shown;
        assertEquals("hcss_issuelog", p.getBillFormId());
        assertEquals("viewissuelog", p.getCustomParam("opNumber"));
        for (long b = 801; b <= 803; b++) {
            long bill = b;
            assertEquals(Arrays.stream(bills).anyMatch(x -> x == bill), p.getListFilterParameter().getQFilters().get(0)
                    .test(DataStore.insert("hcss_issuelog", "incomeproofhandle", b)));
        }
    }

    @Test
    void taskListPinsColumnsAndPrintCountOpensIssueLog() {
        ListView view = Host.openList("hstc_incometasklist", null);
        // Columns 1 and 2 are pinned and column 3 is not.
        assertTrue(((ListColumn) view.getListColumns().get(1)).isFixed());
        assertTrue(((ListColumn) view.getListColumns().get(2)).isFixed());
        assertFalse(((ListColumn) view.getListColumns().get(3)).isFixed());
        // The person's name is reached through the bill reference, so the first row shows "n1".
        assertEquals("n1", view.getCells().get(0).get(BILL + ".person.name"));
        // The print-count hyperlink cancels the default link handling and opens the issue log for
        // row 2's bill instead.
        assertTrue(Host.clickHyperLink(view, 2L, "hcss_incomeproofhandle_printnum").isCancel());
        assertIssueLog(view.getLastShownForm(), 802);
        // Once task 3 is deleted, its row no longer resolves to a bill, so the click only gives
        // the select tip and no second form is shown.
        DataStore.delete("task_task", 3L);
        Host.clickHyperLink(view, 3L, "hcss_incomeproofhandle_printnum");
        assertEquals(Collections.singletonList(SELECT), view.getNotices("tip"));
        assertEquals(1, view.getShownForms().size());
    }

    @Test
    void issuedRunsOnBillsAndShowsPreviews() {
        ListView view = history(51L, 52L);
        assertTrue(Host.clickItem(view, "issued"));
        Executed op = OperationServiceHelper.getExecuted().get(0);
        assertEquals("issued " + BILL, op.getOperation() + " " + op.getEntity());
        // History rows 51 and 52 are turned into bill ids 801 and 802 in selection order before
        // the operation runs.
        assertEquals(Arrays.asList(801L, 802L), op.getIds());
        assertEquals("hstc", op.getOption().getVariableValue("currbizappid"));
        assertEquals(Collections.singletonList("出具成功。"), view.getNotices("success"));
        // One preview is shown per issued bill, and the second one carries bill 802.
        assertEquals(2, view.getShownForms().size());
        assertEquals("hcss_incomeproofpreview", view.getShownForms().get(1).getFormId());
        assertEquals(802L, view.getShownForms().get(1).getCustomParam("billid"));
    }

    @Test
    void downcustomattDownloadsAttachments() {
        ListView view = history(53L);
        Host.clickItem(view, "downcustomatt");
        // Row 53 downloads bill 803's attachment URL; the two expected success notices are
        // asserted as they stand.
        assertEquals(Collections.singletonList("u3"), view.getDownloads());
        assertEquals(Arrays.asList("下载成功。", "下载成功。"), view.getNotices("success"));
    }

    /** No role, a deleted bill, no row: nothing runs. */
    @Test
    void refusedOperations() {
        // User 11 has no perm_userperm row, so "issued" is refused with a single error.
        RequestContext.get().setCurrUserId(11L);
        ListView view = history(51L);
        assertFalse(Host.clickItem(view, "issued"));
        assertEquals(1, view.getNotices("error").size());
        RequestContext.get().setCurrUserId(10L);
        // Deleting bill 802 makes the whole resign request fail, even though bill 801 still
        // exists.
        DataStore.delete(BILL, 802L);
        view = history(51L, 52L);
        assertFalse(Host.clickItem(view, "resign"));
        assertEquals(1, view.getNotices("error").size());
        view = history();
        // With nothing selected, each item click still returns true but only adds the select tip.
        for (String item : Arrays.asList("issued", "resign", "viewissuelog")) {
            assertTrue(Host.clickItem(view, item));
        }
        assertEquals(Arrays.asList(SELECT, SELECT, SELECT), view.getNotices("tip"));
        assertTrue(view.getShownForms().isEmpty());
        assertTrue(OperationServiceHelper.getExecuted().isEmpty());
    }

    @Test
    void viewIssueLogAndResignOnCachedIds() {
        ListView view = history(51L, 53L);
        Host.clickItem(view, "viewissuelog");
        assertIssueLog(view.getLastShownForm(), 801, 803);
        Host.clickItem(view, "resign");
        FormShowParameter dialog = view.getLastShownForm();
        assertEquals("hcss_dealresign", dialog.getFormId());
        assertEquals("hstc", dialog.getCustomParam("showway"));
        // Changing the selection while the dialog is open must not change the ids that resign
        // later uses.
        Host.selectRows(view, 52L);
        // Closing with isOk false runs nothing.
        Host.closeLastShown(view, Collections.singletonMap("isOk", false));
        assertTrue(OperationServiceHelper.getExecuted().isEmpty());
        Map<String, Object> ok = new HashMap<>();
        ok.put("isOk", true);
        ok.put("lawentity", Collections.singletonMap("id", 7));
        Host.closeShown(view, dialog, ok);
        Executed op = OperationServiceHelper.getExecuted().get(0);
        assertEquals("resign", op.getOperation());
        // Resign runs on 801 and 803, the ids kept from when the dialog opened, not on the later
        // selection of 52.
        assertEquals("[801, 803]", op.getIds().toString());
        // The chosen legal entity is passed to the operation as JSON text.
        assertEquals("{\"id\":7}", op.getOption().getVariableValue("lawentity"));
        assertEquals("1", op.getOption().getVariableValue("ignoreFlag"));
        assertEquals(Collections.singletonList("重新签章成功。"), view.getNotices("success"));
    }
}
