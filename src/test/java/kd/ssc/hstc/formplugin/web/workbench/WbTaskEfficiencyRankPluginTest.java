/*
 * Checks the efficiency-rank card, whose five slots rank members by tasks handled today or by
 * hours per task. Tied values share a rank and the next rank follows directly. setUp creates
 * groups 11 (users 1–3), 12 (users 1 and 4) and 13 (user 6 only, who has no rows). Members choose
 * groups on the card and see their own rank. On the admin page the home page's groups apply and
 * the current-user panel is hidden.
 */
package kd.ssc.hstc.formplugin.web.workbench;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.control.ProgressBar;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.host.DataStore;
import kd.bos.host.Host;
import kd.bos.mvc.form.FormView;
import kd.ssc.hstc.util.DateUtils;

/** Five rank slots by handled amount or hours per task, with ties. */
class WbTaskEfficiencyRankPluginTest {

    @BeforeEach
    void setUp() {
        DataStore.clear();
        Host.reset();
        RequestContext.getOrCreate().setCurrUserId(1L);
        group(11, 1, 2, 3);
        group(12, 1, 4);
        group(13, 6);
        // user: hours of each task handled today
        int[][] tasks = {{}, {1, 3}, {1, 1, 1}, {4, 4}, {2}, {1, 1, 1, 1, 1}};
        Date complete = new Date(DateUtils.getTodayTruncate().getTime() + 60_000L);
        for (int u = 1; u <= 5; u++) {
            DynamicObject user = DataStore.insert("bos_user", "id", (long) u, "name", "U" + u);
            for (int h : tasks[u]) {
                DataStore.insert("task_taskhistory", "sscid", 7L, "personid", user, "completetime", complete,
                        "receivetime", new Date(complete.getTime() - h * 3600_000L));
            }
        }
    }

    private static void group(long id, long... users) {
        DynamicObjectCollection members = new DynamicObjectCollection();
        for (long u : users) {
            DynamicObject m = new DynamicObject("task_usergroup_entry");
            m.set("userfield", u);
            members.add(m);
        }
        DataStore.insert("task_usergroup", "id", id, "createorg", 7L, "enable", "1", "entryentity", members);
    }

    /** "rank user value" of each visible slot, then the current user's rank. */
    private static String slots(FormView card) {
        StringBuilder sb = new StringBuilder();
        // Stops at the first hidden slot, so fewer members give fewer entries.
        for (int i = 1; i <= 5 && card.isVisible("flextop" + i); i++) {
            sb.append(card.getLabelText("lbltop" + i)).append(' ').append(card.getLabelText("username" + i))
                    .append(' ').append(card.getLabelText("lblcosttime" + i)).append(", ");
        }
        return sb + card.getLabelText("lblcurrentseq");
    }

    @Test
    void memberSeesTheRanksOfItsGroupsInBothOrdersAndKinds() {
        FormView card = WorkbenchHome.card(WorkbenchHome.open("biz"), "hstc_wbtaskefficiencyrank");
        assertEquals(11L, ((DynamicObject) card.getModel().getValue("usergroup")).getPkValue());
        assertFalse(card.isVisible("orderseq"));
        // Users 1–4 rank here, so group 12's user 4 is included. Counts 3, 2, 2, 1 give ranks 1,
        // 2, 2, 3, and user 1 is second.
        assertEquals("1 U2 3.00, 2 U1 2.00, 2 U3 2.00, 3 U4 1.00, 第2名", slots(card));
        // The top bar reads 60 for 3.00 here and 20 for 1.00 under efficiency.
        assertEquals(60, ((ProgressBar) card.getControl("progressbar1")).getPercent());
        // In descending order the first slot shows an image instead of its rank label.
        assertTrue(card.isVisible("imageap1") && !card.isVisible("lbltop1") && card.isVisible("flexpanelcurruser"));

        // reversed: worst first, the best still rank 1
        Host.setValue(card, "orderseq", "2");
        assertEquals("3 U4 1.00, 2 U1 2.00, 2 U3 2.00, 1 U2 3.00, 第2名", slots(card));
        assertTrue(card.isVisible("lbltop1"));
        // An empty order is not kept; the previous value 2 stays.
        Host.setValue(card, "orderseq", "");
        assertEquals("2", card.getModel().getValue("orderseq"));

        Host.setValue(card, "orderseq", "1");
        Host.selectTab(card, "tabranktype", "efficiencyrank");
        // Efficiency ascending: user 2's 1.00 first, users 1 and 4 tied at 2.00, user 3's 4.00
        // last.
        assertEquals("1 U2 1.00, 2 U1 2.00, 2 U4 2.00, 3 U3 4.00, 第2名", slots(card));
        assertEquals(20, ((ProgressBar) card.getControl("progressbar1")).getPercent());
        assertTrue(card.isVisible("lblefficiencyunit1") && !card.isVisible("lblamountunit1"));

        Host.setValue(card, "usergroups", null);
        // Clearing the groups refills two groups rather than leaving none.
        assertEquals(2, card.getModel().getDataEntity().getDynamicObjectCollection("usergroups").size());
        Host.setValue(card, "usergroups", new Object[] {12L});
        // Only group 12 is chosen: users 1 and 4 tie at 2.00 and both rank 1.
        assertEquals("1 U1 2.00, 1 U4 2.00, 第1名", slots(card));

        BeforeF7SelectEvent f7 = Host.openF7(card, "usergroups");
        assertEquals("7", f7.getFormShowParameter().getCustomParam("sscId"));
        // The F7 filter admits group 11, which has user 1, and rejects group 13, whose only member
        // is user 6.
        assertTrue(f7.getCustomQFilters().get(0).test(DataStore.find("task_usergroup", 11L)));
        assertFalse(f7.getCustomQFilters().get(0).test(DataStore.find("task_usergroup", 13L)));
        assertEquals(1, Host.openF7(card, "usergroup").getCustomQFilters().size());
    }

    @Test
    void leaderSeesTheSelectedGroupsOrTheNoDataPanel() {
        FormView home = WorkbenchHome.open("bizadmin");
        Host.setValue(home, "usergroups", new Object[] {12L});
        FormView card = WorkbenchHome.card(home, "hstc_wbtaskefficiencyrank");
        assertFalse(card.isVisible("usergroups") || card.isVisible("flexpanelcurruser"));
        // Admin page with group 12: by task count, user 1's 2 ranks above user 4's 1.
        assertEquals("1 U1 2.00, 2 U4 1.00, 第1名", slots(card));

        Host.setValue(home, "usergroups", new Object[] {13L});
        card = WorkbenchHome.card(home, "hstc_wbtaskefficiencyrank");
        Host.selectTab(card, "tabdaterangetype", "today");
        // Group 13's only member has no rows today, so the no-data panel shows and the rank reads
        // 第0名.
        assertTrue(card.isVisible("flexnodata"));
        assertEquals("第0名", slots(card));
        Host.selectTab(card, "tabdaterangetype", "custom");
        assertTrue(card.getEnable("daterange"));
    }
}
