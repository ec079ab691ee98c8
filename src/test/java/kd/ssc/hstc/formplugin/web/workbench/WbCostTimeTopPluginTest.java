/*
 * Checks the top-5 card of task types ranked by handling hours, read back as text through slots.
 * Rows are placed relative to the instance's fixed now, so rows at 0 hours ago fall in the
 * this-week range. The custom start date decides whether the 10-day-old row counts. On the
 * business page only user 1's types rank; for a super user on the admin page, all users' rows rank
 * by hours per task.
 */
package kd.ssc.hstc.formplugin.web.workbench;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.control.ProgressBar;
import kd.bos.host.DataStore;
import kd.bos.host.Host;
import kd.bos.mvc.form.FormView;
import kd.ssc.hstc.util.DateUtils;

/** Top-5 task types by handling time. */
class WbCostTimeTopPluginTest {

    private static final long H = 3600_000L;
    private final long now = System.currentTimeMillis();
    /**
     * One task_tasktype per name, so rows with the same letter share a type.
     */
    private final Map<String, DynamicObject> types = new HashMap<>();

    @BeforeEach
    void setUp() {
        DataStore.clear();
        Host.reset();
        RequestContext.getOrCreate().setCurrUserId(1L);
    }

    /** The card of a super user on the admin home page, or opened on the business home page (the user's own types). */
    private static FormView card(boolean leader) {
        if (leader) {
            DataStore.insert("bos_user", "id", 1L, "issuperuser", true);
        }
        return WorkbenchHome.card("hstc_wbcosttimetop", leader);
    }

    /** A history row of a task type, completed `ago` hours before now after `hours` of handling. */
    private void done(long user, String type, double ago, double hours) {
        // Example: ago 240 and hours 8 give completion ten days before now and receipt eight hours
        // before that.
        long end = now - (long) (ago * H);
        DataStore.insert("task_taskhistory", "sscid", 7L, "personid", user,
                "tasktypeid", types.computeIfAbsent(type, n -> DataStore.insert("task_tasktype", "name", n)),
                "receivetime", new Date(end - (long) (hours * H)), "completetime", new Date(end));
    }

    private static String slots(FormView v) {
        // Format: an optional nodata prefix, then per slot " type=hours/percent/bar text", or " -"
        // when the slot is hidden.
        StringBuilder sb = new StringBuilder(v.isVisible("flexnodata") ? "nodata" : "");
        for (int i = 1; i <= 5; i++) {
            ProgressBar bar = v.getControl("progressbar" + i);
            sb.append(v.isVisible("flextop" + i) ? " " + v.getLabelText("tasktype" + i) + "="
                    + v.getLabelText("lblcosttime" + i) + "/" + bar.getPercent() + "/" + bar.getText() : " -");
        }
        return sb.toString();
    }

    @Test
    void tabsAndRangeRankMyTypes() {
        done(1L, "A", 0, 1);
        done(1L, "A", 0, 3);
        done(1L, "B", 0, 2);
        done(2L, "C", 0, 9);
        done(1L, "D", 240, 8);
        FormView v = card(false);
        assertEquals(false, v.getEnable("daterange"));
        // A's 1- and 3-hour rows show as 4.00. User 2's C and the old D row are absent. The bars
        // read 80 and 40, the values times 20.
        assertEquals(" A=4.00/80/4.00 B=2.00/40/2.00 - - -", slots(v));

        Host.selectTab(v, "tab", "custom");
        assertEquals(true, v.getEnable("daterange"));
        assertEquals(DateUtils.truncateDate(DateUtils.addDay(new Date(now), -29)), v.getModel().getValue("startdate"));
        assertEquals(" A=4.00/80/4.00 B=2.00/40/2.00 - - -", slots(v));
        Host.setValue(v, "startdate", DateUtils.truncateDate(DateUtils.addDay(new Date(now), -20)));
        // Starting 20 days back brings in D's 8 hours, which now leads. The bars rescale so that
        // 8.00 reads 80.
        assertEquals(" D=8.00/80/8.00 A=4.00/40/4.00 B=2.00/20/2.00 - -", slots(v));

        Host.selectTab(v, "tab", "thisweek");
        assertEquals(false, v.getEnable("daterange"));
        assertEquals(" A=4.00/80/4.00 B=2.00/40/2.00 - - -", slots(v));
    }

    @Test
    void noDataPanelAndClearedRangeKeepsTheCard() {
        FormView v = card(false);
        assertEquals("nodata - - - - -", slots(v));
        done(1L, "A", 0, 1);
        // Clearing the end date leaves the no-data panel up instead of showing the new row.
        Host.setValue(v, "enddate", null);
        assertEquals("nodata - - - - -", slots(v));
    }

    @Test
    void leaderRanksAllUsersByHoursPerTaskTopFive() {
        done(1L, "A", 0, 6);
        done(2L, "A", 0, 2);
        done(2L, "B", 0, 5);
        done(3L, "C", 0, 3);
        done(3L, "D", 0, 2);
        done(4L, "E", 0, 1.5);
        done(4L, "F", 0, 1);
        // A's mean is (6 + 2) / 2 = 4; every other type has one row. F, at 1 hour, is sixth and
        // dropped, and B's 5 reads 100.
        assertEquals(" B=5.00/100/5.00 A=4.00/80/4.00 C=3.00/60/3.00 D=2.00/40/2.00 E=1.50/30/1.50", slots(card(true)));
    }
}
