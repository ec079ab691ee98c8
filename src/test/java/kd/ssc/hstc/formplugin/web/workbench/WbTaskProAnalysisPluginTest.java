/*
 * Exercises the processing-analysis card, which splits tasks into waiting-assign (pooltype "0"),
 * processing (pooltype "1") and done (task_taskhistory rows) over a date range picked by tab. All
 * rows are placed a whole number of days before now. The member view counts the current user's
 * tasks by receive time and hides the waiting-assign panel. The leader view counts the selected
 * group's tasks by create time. shown prefixes "nowaitassign" when that panel is hidden, then
 * appends the six labels and the pie data.
 */
package kd.ssc.hstc.formplugin.web.workbench;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Date;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.chart.PieChart;
import kd.bos.host.DataStore;
import kd.bos.host.Host;
import kd.bos.mvc.form.FormView;
import kd.ssc.hstc.util.DateUtils;

/** Waiting-assign / processing / done shares over a date range. */
class WbTaskProAnalysisPluginTest {

    /**
     * One day in milliseconds; being long, it keeps products such as createdAgo * D in long
     * arithmetic.
     */
    private static final long D = 24 * 3600_000L;
    /**
     * Taken once per test instance, so every row a test inserts is measured from the same instant.
     */
    private final long now = System.currentTimeMillis();

    @BeforeEach
    void setUp() {
        DataStore.clear();
        Host.reset();
        RequestContext.getOrCreate().setCurrUserId(1L);
    }

    /** The card of a super user on the admin home page, or opened on the business home page (the user's own tasks). */
    private static FormView card(boolean leader) {
        if (leader) {
            // Only the leader case makes user 1 a super user, before the admin home page opens.
            DataStore.insert("bos_user", "id", 1L, "issuperuser", true);
        }
        return WorkbenchHome.card("hstc_wbtaskproanalysis", leader);
    }

    /** A live task of the pool, created and received the given days ago. */
    private void task(long user, String pool, int createdAgo, int receivedAgo) {
        DataStore.insert("task_task", "sscid", 7L, "personid", user, "pooltype", pool,
                "createtime", new Date(now - createdAgo * D), "receivetime", new Date(now - receivedAgo * D));
    }

    private void done(long user, int ago) {
        DataStore.insert("task_taskhistory", "sscid", 7L, "personid", user, "completetime", new Date(now - ago * D));
    }

    private static String shown(FormView v) {
        StringBuilder sb = new StringBuilder(v.isVisible("flexwaitassign") ? "" : "nowaitassign ");
        for (String k : new String[]{"ratiowaitassign", "ratiowaitdeal", "ratiodone", "countwaitassign", "countwaitdeal", "countdone"}) {
            sb.append(v.getLabelText("lbl" + k)).append(' ');
        }
        return sb.append(((PieChart) v.getControl("piechartap")).getPieSeries().getData()).toString();
    }

    @Test
    void memberTabsAndRangeCountMyReceivedTasks() {
        // The member's default range counts processing tasks received today, whatever their create
        // time. The first two rows count, while the row received ten days ago and user 2's row do
        // not. With one task done today that gives counts of 2 and 1, so 67% and 33%.
        task(1L, "1", 12, 0);
        task(1L, "1", 0, 0);
        task(1L, "1", 10, 10);
        task(2L, "1", 0, 0);
        done(1L, 0);
        done(1L, 10);
        done(2L, 0);
        FormView v = card(false);
        assertEquals(false, v.getEnable("daterange"));
        String today = "nowaitassign 0% 67% 33% 0 2 1 [处理中=2, 已完成=1]";
        assertEquals(today, shown(v));

        // Choosing custom enables the range and sets its end date to today truncated; the default
        // start keeps the same figures.
        Host.selectTab(v, "tabdaterangetype", "custom");
        assertEquals(true, v.getEnable("daterange"));
        assertEquals(DateUtils.truncateDate(new Date(now)), v.getModel().getValue("enddate"));
        assertEquals(today, shown(v));
        // A start twenty days back takes in the task and the done row from ten days ago, giving 3
        // and 2, so 60% and 40%.
        Host.setValue(v, "startdate", DateUtils.addDay(new Date(now), -20));
        assertEquals("nowaitassign 0% 60% 40% 0 3 2 [处理中=3, 已完成=2]", shown(v));

        Host.selectTab(v, "tabdaterangetype", "thisweek");
        assertEquals(false, v.getEnable("daterange"));
        assertEquals(today, shown(v));
    }

    @Test
    void leaderCountsTheSelectedGroupsCreatedTasksAndClearedRangeKeepsThem() {
        // group 11 of users 2 and 3, the center's only group, is selected; its waiting-assign task has no handler yet
        DynamicObjectCollection members = new DynamicObjectCollection();
        for (long u = 2; u <= 3; u++) {
            DynamicObject m = new DynamicObject("task_usergroup_entry");
            m.set("userfield", u);
            members.add(m);
        }
        DataStore.insert("task_usergroup", "id", 11L, "createorg", 7L, "enable", "1", "entryentity", members);
        // A waiting-assign row with no person still counts through its usergroup; the group-12 row
        // below falls out.
        DataStore.insert("task_task", "sscid", 7L, "pooltype", "0", "usergroup", 11L, "createtime", new Date(now));
        DataStore.insert("task_task", "sscid", 7L, "pooltype", "0", "usergroup", 12L, "createtime", new Date(now));
        // User 1 is outside group 11, so this row does not count, while user 2's pool-0 row does,
        // giving two waiting-assign tasks.
        task(1L, "0", 0, 0);
        task(2L, "0", 0, 0);
        task(2L, "1", 0, 0);
        // This task was received today but created twelve days ago, so the leader view, which goes
        // by create time, leaves it out.
        task(2L, "1", 12, 0);
        done(3L, 0);
        FormView v = card(true);
        String shown = "50% 25% 25% 2 1 1 [待分配=2, 处理中=1, 已完成=1]";
        assertEquals(shown, shown(v));

        // Clearing the start date leaves the shown figures as they were, so this second done row
        // stays out of them.
        done(3L, 0);
        Host.setValue(v, "startdate", null);
        assertEquals(shown, shown(v));
    }
}
