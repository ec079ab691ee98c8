/*
 * Checks the onboarding check-in task list: which of the five action buttons show for the searched
 * check-in status, and which forms, notices and task changes each button leads to. Tasks 10 to 12
 * point to check-in bills 110 to 112, with bill 110 in status 2 and the others in status 4. Task
 * 12 is owned by user 2, and each bill id also has a row in three related hom entities. The list
 * reloads after each completed flow, which the load counts follow.
 */
package kd.ssc.hstc.formplugin.web.checkin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.host.DataStore;
import kd.bos.host.Host;
import kd.bos.mvc.list.ListView;
import kd.bos.servicehelper.operation.OperationServiceHelper;

/** The check-in task list: status filter, the five HOM buttons and their forms. */
class CheckinListTest {

    /**
     * The tests refer to these buttons by index, so their order matters.
     */
    private static final String[] BUTTONS = {"act_btnconfirmcheckin", "act_btnwaitconfirmcheckin",
        "act_btnconfirmhascheckin", "act_btncheckinoverdue", "act_breakup"};
    private ListView view;

    @BeforeEach
    void setUp() {
        DataStore.clear();
        Host.reset();
        RequestContext.get().setCurrUserId(1L);
        for (long id = 10L; id <= 12L; id++) {
            long bill = id + 100;
            DynamicObject checkin = DataStore.insert("hom_onbrdcheckin", "id", bill, "checkinstatus", id == 10L ? "2" : "4");
            for (String e : new String[]{"hom_waitcheckin", "hom_waitconfirm", "hom_exceptioncheckin"}) {
                DataStore.insert(e, "id", bill);
            }
            DataStore.insert("task_task", "id", id, "personid", id == 12L ? 2L : 1L, "pooltype", "1", "state", "3",
                    "billlongid", bill, "hom_onbrdcheckin", checkin);
        }
        DataStore.insert("perm_userperm", "user", 1L);
        view = Host.openList("hstc_checkinlist", null);
    }

    private void click(String item, Object... taskIds) {
        Host.selectRows(view, taskIds);
        Host.clickItem(view, item);
    }

    /**
     * Asserts that exactly the named buttons are visible and every other one of the five is
     * hidden, naming the button on failure.
     */
    private void assertVisible(String... shown) {
        for (String b : BUTTONS) {
            assertEquals(Arrays.asList(shown).contains(b), view.isVisible(b), b);
        }
    }

    @Test
    void buttonsFollowTheSearchedStatus() {
        // With no status searched, all five buttons are hidden, and the status filter offers
        // empty, 2, 4 and 5.
        assertVisible();
        assertEquals(Arrays.asList("", "2", "4", "5"), Arrays.asList(view.getCommonFilterColumns().get(0)
                .getComboItems().stream().map(c -> c.getValue()).toArray()));
        // Status 4 shows buttons 2 and 3 and keeps only tasks 11 and 12. Status 5 shows buttons 1
        // and 4 and status 2 shows button 0, while clearing the search hides them all again.
        Host.search(view, Collections.<String, Object>singletonMap("hom_onbrdcheckin.checkinstatus", "4"));
        assertVisible(BUTTONS[2], BUTTONS[3]);
        assertEquals(Arrays.<Object>asList(11L, 12L), view.getRowIds());
        Host.search(view, Collections.<String, Object>singletonMap("hom_onbrdcheckin.checkinstatus", "5"));
        assertVisible(BUTTONS[1], BUTTONS[4]);
        Host.search(view, Collections.<String, Object>singletonMap("hom_onbrdcheckin.checkinstatus", "2"));
        assertVisible(BUTTONS[0]);
        Host.search(view, null);
        assertVisible();
    }

    @Test
    void confirmSeveralChainsCountMultiAndResultForms() {
        // Confirming several tasks opens the count form. Closing it with the onboard ids, the
        // fitting ids and the person count leads to the multi form, and closing that with bill
        // 111's row opens the result form with showway hstc. Only task 11, whose bill came back,
        // moves to pool 2.
        click(BUTTONS[1], 10L, 11L);
        assertEquals("hom_onbrdconfirmcount", view.getLastShownForm().getFormId());
        Map<String, Object> back = new HashMap<>();
        back.put("onbrdIdList", Arrays.asList(110L, 111L));
        back.put("fitIds", Arrays.asList(110L, 111L));
        back.put("allperson", 2);
        Host.closeLastShown(view, back);
        assertEquals("hom_onbrdconfirmmulti", view.getLastShownForm().getFormId());
        DynamicObjectCollection rows = new DynamicObjectCollection();
        rows.add(DataStore.find("hom_onbrdcheckin", 111L));
        Host.closeLastShown(view, rows);
        FormShowParameter result = view.getLastShownForm();
        assertEquals("hom_onbrdconfirmresult hstc", result.getFormId() + " " + result.getCustomParam("showway"));
        assertEquals("1", DataStore.find("task_task", 10L).getString("pooltype"));
        assertEquals("2", DataStore.find("task_task", 11L).getString("pooltype"));
        assertEquals(2, view.getLoadCount());
    }

    @Test
    void singleFormsAndOverdueConfirm() {
        click(BUTTONS[2], 11L);
        assertEquals("hom_onbrdconfirmsingle", view.getLastShownForm().getFormId());
        // The msg returned by the single form becomes the list notice.
        Host.closeLastShown(view, Collections.singletonMap("msg", "checked in"));
        assertEquals("checked in", view.getLastNotice().message);
        // breakup skips the pre-check: someone else's task
        click(BUTTONS[4], 12L);
        assertEquals("hom_onbrdbreakup", view.getLastShownForm().getFormId());
        Host.closeLastShown(view, null);
        // The two closed forms plus the opening make three loads.
        assertEquals(3, view.getLoadCount());

        click(BUTTONS[3], 10L, 11L);
        // Overdue asks for confirmation, and Yes runs one operation on bills 110 and 111. That
        // sets task 11 to state 7, shows an operation result and reloads a fourth time.
        Host.answerConfirm(view, MessageBoxResult.Yes);
        List<Object> ids = OperationServiceHelper.getExecuted().get(0).getIds();
        assertEquals("[110, 111]", ids.toString());
        assertEquals("7", DataStore.find("task_task", 11L).getString("state"));
        assertEquals("operationresult", view.getLastNotice().kind);
        assertEquals(4, view.getLoadCount());
    }

    @Test
    void refusalsAndTheNameLink() {
        // Task 12 belongs to user 2, so confirm check-in is refused with an error.
        click(BUTTONS[0], 12L);
        assertEquals("error", view.getLastNotice().kind);
        // The store is rebuilt with only task 10, no check-in bill and a permission row for
        // hom_waitcheckin.
        DataStore.clear();
        DataStore.insert("task_task", "id", 10L, "personid", 1L, "pooltype", "1", "billlongid", 110L);
        DataStore.insert("perm_userperm", "user", 1L, "entity", "hom_waitcheckin");
        click(BUTTONS[3], 10L);
        // Overdue is refused with a message that contains this code string.
        assertTrue(view.getLastNotice().message.contains("24IKIW3/MJ+Y"));
        click(BUTTONS[0], 10L);
        // Confirm check-in reports that onboarding bill 110 does not exist and shows no form.
        assertEquals("入职单110不存在。", view.getLastNotice().message);
        assertTrue(view.getShownForms().isEmpty());

        // The name link is cancelled and replaced by a form carrying taskid 10, while the billno
        // link goes ahead.
        assertTrue(Host.clickHyperLink(view, 10L, "hom_onbrdcheckin_name").isCancel());
        assertEquals(10L, view.getLastShownForm().getCustomParam("taskid"));
        assertFalse(Host.clickHyperLink(view, 10L, "billno").isCancel());
    }
}
