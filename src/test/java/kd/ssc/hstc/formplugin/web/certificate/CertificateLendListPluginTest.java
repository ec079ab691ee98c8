/*
 * Checks the certificate lending list. The registration and termination buttons open their boxes
 * for the selected tasks, and closing a box completes the tasks it returns. The list also adjusts
 * an organization lookup and a person lookup and handles two hyperlinks. Tasks 10 to 12 of user 1
 * each point to a certificate bill whose certificate id is the bill id plus 100, and task 12 is in
 * state 4 rather than 3.
 */
package kd.ssc.hstc.formplugin.web.certificate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.form.FormShowParameter;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.host.DataStore;
import kd.bos.host.Host;
import kd.bos.mvc.list.ListView;

/** Certificate lending registration / termination boxes, lookups and the detail link. */
class CertificateLendListPluginTest {

    private ListView view;

    @BeforeEach
    void setUp() {
        DataStore.clear();
        Host.reset();
        RequestContext.get().setCurrUserId(1L);
        for (long id = 10L; id <= 12L; id++) {
            DataStore.insert("task_task", "id", id, "personid", 1L, "pooltype", "1", "state", id == 12L ? "4" : "3",
                    "billlongid", id + 100);
            DataStore.insert("soefam_certificatebill", "id", id + 100, "certificate", id + 200);
        }
        // This permission row is enough for registration, but termination is refused until the
        // user is made a super user.
        DataStore.insert("perm_userperm", "user", 1L, "entity", "soefam_certificate", "permitem", "3JW5EZBSO3HS");
        view = Host.openList("hstc_certificatelendlist", null);
    }

    /**
     * Selects the given task rows, clicks the item and returns the host's result for the click.
     */
    private boolean click(String item, Object... taskIds) {
        Host.selectRows(view, taskIds);
        return Host.clickItem(view, item);
    }

    @Test
    void registrationBoxThenTasksCompleted() {
        // Registration opens soefam_certlentoutregbox with ignorePerm 1 and passes bill ids 110,
        // 111 and certificate ids 210, 211 in the order selected.
        assertTrue(click("act_lendingregistration", 10L, 11L));
        FormShowParameter box = view.getLastShownForm();
        assertEquals("soefam_certlentoutregbox 1", box.getFormId() + " " + box.getCustomParam("ignorePerm"));
        assertEquals(Arrays.asList(110L, 111L), box.getCustomParam("billids"));
        assertEquals(Arrays.asList(210L, 211L), box.getCustomParam("certificateids"));
        // The box returns the task ids to complete, so only task 10 moves to pool 2 and task 11
        // stays in pool 1.
        Host.closeLastShown(view, Arrays.asList(10L));
        assertEquals("2", DataStore.find("task_task", 10L).getString("pooltype"));
        assertEquals("1", DataStore.find("task_task", 11L).getString("pooltype"));
    }

    @Test
    void terminationNeedsPermissionAndPendingTasks() {
        // Without super user rights, termination is refused with an error and the click returns
        // false.
        assertFalse(click("act_lendingterminatio", 10L));
        assertEquals("error", view.getLastNotice().kind);
        DataStore.insert("bos_user", "id", 1L, "issuperuser", true);
        // As super user, a selection that includes task 12 in state 4 ends in a tip with no box
        // shown, though the click itself returns true.
        assertTrue(click("act_lendingterminatio", 10L, 12L));
        assertEquals("tip", view.getLastNotice().kind);
        assertTrue(view.getShownForms().isEmpty());
        click("act_lendingterminatio", 11L);
        assertEquals("soefam_certoverregbox", view.getLastShownForm().getFormId());
        // Closing the termination box with null leaves task 11 in pool 1.
        Host.closeLastShown(view, null);
        assertEquals("1", DataStore.find("task_task", 11L).getString("pooltype"));
    }

    @Test
    void lookupsAndLinks() {
        // The admin organization lookup gets the all-areas flag, manageorg as the parent property
        // and project id 1040. The person lookup is pointed at hrpi_person with no custom params.
        BeforeFilterF7SelectEvent org = Host.openFilterF7(view, "soefam_certificate.manageorg.name", "haos_adminorghr");
        assertEquals("true", org.getCustomParams().get("struct_project_is_to_all_areas"));
        assertEquals("manageorg", org.getCustomParams().get("custom_parent_f7_prop"));
        assertEquals("[1040]", org.getCustomParams().get("struct_project_ids"));
        BeforeFilterF7SelectEvent person = Host.openFilterF7(view, "soefam_certificate.person.name", "hrpi_personf7query");
        assertEquals("hrpi_person", person.getRefEntityId());
        assertTrue(person.getCustomParams().isEmpty());

        // The billno link is cancelled and opens nothing, while the certificate type link opens
        // the task detail page with ifProcessing set to true.
        assertTrue(Host.clickHyperLink(view, 11L, "billno").isCancel());
        assertTrue(view.getShownForms().isEmpty());
        Host.clickHyperLink(view, 11L, "soefam_certificate_concerttype_name");
        assertEquals("hstc_taskapprove_acthr", view.getLastShownForm().getFormId());
        assertEquals(true, view.getLastShownForm().getCustomParam("ifProcessing"));
    }
}
