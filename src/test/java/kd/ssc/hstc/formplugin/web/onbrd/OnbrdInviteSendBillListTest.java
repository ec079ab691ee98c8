/*
 * Checks the invitation list's send-invite and remind-login buttons. One selected task goes
 * through a confirm box and the sendinvite_hstc operation on its bill. Several tasks go through
 * confirm forms instead, and their close data yields a count notice without an operation. The
 * tests also cover the permission and task-state checks, and how the completed pool works from
 * history rows and opens the task detail page. setUp seeds tasks 10 and 11 for current user 1,
 * with bills 110 and 111 and a permission row on hom_invitesendbill.
 */
package kd.ssc.hstc.formplugin.web.onbrd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONArray;

import kd.bos.context.RequestContext;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.host.DataStore;
import kd.bos.host.Host;
import kd.bos.mvc.list.ListView;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper.Executed;

/** Sending onboarding invitations and login reminders from the invitation task list. */
class OnbrdInviteSendBillListTest {

    private ListView view;

    @BeforeEach
    void setUp() {
        DataStore.clear();
        Host.reset();
        RequestContext.get().setCurrUserId(1L);
        for (long id = 10L; id <= 11L; id++) {
            DataStore.insert("task_task", "id", id, "personid", 1L, "pooltype", "1", "state", "3", "billlongid", id + 100);
            DataStore.insert("hom_invitesendbill", "id", id + 100);
        }
        DataStore.insert("perm_userperm", "user", 1L, "entity", "hom_invitesendbill");
        view = Host.openList("hstc_onbrdinvitesendbilllist", null);
    }

    private void click(String item, Object... taskIds) {
        Host.selectRows(view, taskIds);
        Host.clickItem(view, item);
    }

    @Test
    void oneInvitationIsConfirmedThenSent() {
        click("act_sendinvite", 10L);
        assertEquals("确认发起电子入职吗？", view.getConfirms().get(0).message);
        Host.answerConfirm(view, MessageBoxResult.Yes);
        Executed op = OperationServiceHelper.getExecuted().get(0);
        // The operation gets only bill 110, the bill of selected task 10.
        assertEquals("sendinvite_hstc hom_invitesendbill [110]", op.getOperation() + " " + op.getEntity() + " " + op.getIds());
        assertEquals("2", DataStore.find("task_task", 10L).getString("pooltype"));
        assertEquals("operationresult", view.getLastNotice().kind);
        assertEquals(2, view.getLoadCount());
    }

    @Test
    void severalPersonsGoThroughTheConfirmForms() {
        // Two selected tasks skip the confirm box and open the confirm form, with showway set to
        // "hstc".
        click("act_sendinvite", 10L, 11L);
        FormShowParameter form = view.getLastShownForm();
        assertEquals("hom_onbrdinviteconfirm", form.getFormId());
        assertEquals("hstc", form.getCustomParam("showway"));
        Map<String, Object> back = new HashMap<>();
        // The returned lists hold two ids each, and the notice reports two persons.
        back.put("flowpersonid", new JSONArray(Arrays.<Object>asList(110L, 111L)));
        back.put("waitsendid", new JSONArray(Arrays.<Object>asList(110L, 111L)));
        back.put("isexcludehassend", false);
        Host.closeLastShown(view, back);
        assertEquals("已发起2人的电子入职。", view.getLastNotice().message);
        assertEquals(2, view.getLoadCount());

        click("act_remindlogin", 10L, 11L);
        assertEquals("hom_remindloginconfirm", view.getLastShownForm().getFormId());
        back.clear();
        // One id comes back in fitpersonid, and the notice reports one reminded person.
        back.put("fitperson", 1);
        back.put("fitpersonid", new JSONArray(Collections.<Object>singletonList(111L)));
        Host.closeLastShown(view, back);
        assertEquals("已提醒1人登录。", view.getLastNotice().message);
        Host.closeShown(view, form, null);
        // The load count has reached 3, and neither form flow ran an operation.
        assertEquals(3, view.getLoadCount());
        assertTrue(OperationServiceHelper.getExecuted().isEmpty());
    }

    @Test
    void withoutPermissionOrHandlingStateNothingIsSent() {
        // Clearing the store removes the permission row along with the tasks and bills, so
        // remind-login ends in an error.
        DataStore.clear();
        click("act_remindlogin", 10L);
        assertEquals("error", view.getLastNotice().kind);
        // This permission row names no entity. With no task rows left, send-invite gives a tip and
        // no confirm box.
        DataStore.insert("perm_userperm", "user", 1L);
        click("act_sendinvite", 10L);
        assertEquals("tip", view.getLastNotice().kind);
        assertTrue(view.getConfirms().isEmpty());
    }

    @Test
    void completedPoolReadsHistoryAndLinkOpensDetail() {
        DataStore.insert("task_taskhistory", "id", 20L, "billlongid", 110L, "sourcetaskid", 10L);
        // In the completed pool, row ids are history ids, so history row 20 stands for task 10 and
        // bill 110.
        view = Host.openList("hstc_onbrdinvitesendbilllist", Collections.<String, Object>singletonMap("showpooltype", "completed"));
        click("act_remindlogin", 20L);
        assertEquals("已提醒1人登录。", view.getLastNotice().message);

        // The hyperlink's default handling is cancelled. The detail page opens with the history id
        // as taskid and ifProcessing false.
        assertTrue(Host.clickHyperLink(view, 20L, "hom_onbrdinviteall_onbrd_name").isCancel());
        FormShowParameter detail = view.getLastShownForm();
        assertEquals("hstc_taskapprove_acthr", detail.getFormId());
        assertEquals(20L, detail.getCustomParam("taskid"));
        assertEquals(false, detail.getCustomParam("ifProcessing"));
    }
}
