/*
 * Exercises the situation card, which shows the current user's received count, done count and
 * done-per-hour efficiency for a range. Each figure comes with a change ratio against a comparison
 * range and the share of group members the user beats. All rows are dated in March 2024 through d,
 * so the default range shows nothing until a custom range is set. The comparison ranges in the
 * test's comments are the same number of days just before the chosen start, with the end date
 * counted inclusively.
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
import kd.bos.host.DataStore;
import kd.bos.host.Host;
import kd.bos.mvc.form.FormView;

/** My received / done / done tasks per hour against the comparison range, and my place in the group. */
class WbTaskSituationPluginTest {

    /**
     * Three labels per measure: current value, ratio, and place in the group; labels puts "; "
     * after each place label to separate the measures.
     */
    private static final String[] KEYS = {"lblcurrreceivenum", "lblreceiveratio", "lblcurrreceivetop", "lblcurrdonenum",
        "lbldoneratio", "lblcurrdonetop", "lblcurrefficiency", "lblefficiencyratio", "lblefficiencytop"};

    @BeforeEach
    void setUp() {
        DataStore.clear();
        Host.reset();
        RequestContext.getOrCreate().setCurrUserId(1L);
    }

    /** day March 2024, hour o'clock. */
    private static Date d(int day, int hour) {
        // Local midnight of 1 March plus whole hours, so d(12, 8) is 08:00 on 12 March.
        return new Date(java.sql.Date.valueOf("2024-03-01").getTime() + ((day - 1) * 24L + hour) * 3600_000L);
    }

    private static void done(long user, int day, int from, int to) {
        DataStore.insert("task_taskhistory", "sscid", 7L, "personid", user, "receivetime", d(day, from),
                "completetime", d(day, to));
    }

    private static String labels(FormView card) {
        StringBuilder sb = new StringBuilder();
        for (String key : KEYS) {
            sb.append(card.getLabelText(key)).append(key.endsWith("top") ? "; " : " ");
        }
        return sb.toString();
    }

    @Test
    void myFiguresAgainstTheComparisonRange() {
        DynamicObjectCollection members = new DynamicObjectCollection();
        for (long u = 1; u <= 3; u++) {
            DynamicObject m = new DynamicObject("task_usergroup_entry");
            m.set("userfield", u);
            members.add(m);
        }
        DataStore.insert("task_usergroup", "id", 11L, "createorg", 7L, "enable", "1", "entryentity", members);
        // User 1 has three done tasks: 4 hours on the 12th, 2 hours on the 13th and 1 hour on the
        // 2nd. User 5 belongs to no group and never enters the place figures.
        done(1, 12, 8, 12);
        done(1, 13, 8, 10);
        done(1, 2, 8, 9);
        // A live processing task received on the 15th counts as received; the pool-0 row below
        // does not.
        DataStore.insert("task_task", "sscid", 7L, "personid", 1L, "pooltype", "1", "receivetime", d(15, 8));
        DataStore.insert("task_task", "sscid", 7L, "personid", 1L, "pooltype", "0", "receivetime", d(15, 8));
        done(2, 14, 8, 9);
        done(3, 14, 6, 12);
        done(5, 14, 8, 9);
        done(5, 15, 8, 9);
        FormView card = WorkbenchHome.card(WorkbenchHome.open("biz"), "hstc_wbtasksituation");
        // Nothing falls in the default range, so each measure shows 0, a "--" ratio and a 0%
        // place.
        assertEquals("0 -- 超越0%组员; 0 -- 超越0%组员; 0 -- 超越0%组员; ", labels(card));

        Host.selectTab(card, "tabdaterangetype", "custom");
        assertTrue(card.getEnable("daterange"));
        Host.setValue(card, "startdate", d(11, 0));
        Host.setValue(card, "enddate", d(20, 0));
        // For 11–20 March user 1 received 3 and did 2 in 6 hours, which is 0.33 an hour. The
        // comparison 1–10 March holds the 2 March task: 1 received, 1 done, 1.00 an hour. So the
        // ratios are (3−1)/1 = 200%, (2−1)/1 = 100% and (0.33−1)/1 = −67%. User 1 beats both
        // others on received and done (2 of 3 members, 67%), but on efficiency only user 3, at 1/6
        // an hour (33%).
        assertEquals("3.00 200.00% 超越67%组员; 2.00 100.00% 超越67%组员; 0.33 -67.00% 超越33%组员; ", labels(card));
        assertTrue(card.isVisible("vectorapupreceive") && !card.isVisible("vectorapdownreceive"));
        // comparison 3 to 11 March: nothing to compare with
        Host.setValue(card, "startdate", d(12, 0));
        // An empty comparison range shows 100% for each ratio, while the current figures stay the
        // same.
        assertEquals("3.00 100% 超越67%组员; 2.00 100% 超越67%组员; 0.33 100% 超越33%组员; ", labels(card));

        // comparison 7 to 13 March
        Host.setValue(card, "startdate", d(14, 0));
        // From the 14th only the task received on the 15th remains. Received 1 against 2 is −50%,
        // and done 0 against 2 and efficiency 0 against 0.33 are both −100%. Users 2 and 3 also
        // received 1, and a tie is not counted as beaten, so the place is 0%.
        assertEquals("1.00 -50.00% 超越0%组员; 0.00 -100.00% 超越0%组员; 0.00 -100.00% 超越0%组员; ", labels(card));
        assertTrue(card.isVisible("vectorapdowndone") && !card.isVisible("vectorapupdone"));

        // Clearing the groups refills them with group 11, the center's only group.
        Host.setValue(card, "usergroups", null);
        assertEquals(11L, card.getModel().getDataEntity().getDynamicObjectCollection("usergroups").get(0)
                .getDynamicObject("fbasedataid").getPkValue());
        // The groups F7 receives the center id as a string. The first custom filter of the
        // single-group F7 rejects an enabled center-7 group that has no member rows.
        assertEquals("7", Host.openF7(card, "usergroups").getFormShowParameter().getCustomParam("sscId"));
        assertFalse(Host.openF7(card, "usergroup").getCustomQFilters().get(0).test(
                DataStore.insert("task_usergroup", "createorg", 7L, "enable", "1")));
    }
}
