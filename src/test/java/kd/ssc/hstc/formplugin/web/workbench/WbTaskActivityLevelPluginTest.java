/*
 * Checks the 24-hour activity chart: one slot per hour, oldest first, counting task_task rows by
 * createtime and history rows by completetime. Rows are placed relative to the instance's fixed
 * now. Slot 23 is the last hour, so a row 0.5 hours ago lands there and one 23.5 hours ago in slot
 * 0. Setting any field refreshes the chart.
 */
package kd.ssc.hstc.formplugin.web.workbench;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.chart.Axis;
import kd.bos.form.chart.PointLineChart;
import kd.bos.host.DataStore;
import kd.bos.host.Host;
import kd.bos.mvc.form.FormView;
import kd.ssc.hstc.util.DateUtils;

/** New and processed tasks per hour over the last 24 hours. */
class WbTaskActivityLevelPluginTest {

    private static final long H = 3600_000L;
    private final long now = System.currentTimeMillis();

    @BeforeEach
    void setUp() {
        DataStore.clear();
        Host.reset();
        RequestContext.getOrCreate().setCurrUserId(1L);
    }

    private void created(long user, double ago) {
        DataStore.insert("task_task", "sscid", 7L, "personid", user, "createtime", new Date(now - (long) (ago * H)));
    }

    private void done(long user, double ago) {
        DataStore.insert("task_taskhistory", "sscid", 7L, "personid", user, "completetime", new Date(now - (long) (ago * H)));
    }

    /** "new|done|max/interval" with the series' last four slots. */
    private static String chart(FormView v) {
        PointLineChart c = v.getControl("pointlinechart");
        Axis y = c.getYAxes().get(0);
        List<Object> n = c.getSeries("新增量").getData();
        List<Object> d = c.getSeries("处理量").getData();
        return n.get(0) + "," + n.subList(20, 24) + "|" + d.get(0) + "," + d.subList(20, 24) + "|" + y.getMax() + "/" + y.getInterval();
    }

    private static String hm(long t) {
        return DateUtils.format(new Date(t), "HH:mm");
    }

    @Test
    void openThenChangeCountsMyTasksPerHour() {
        created(1L, 0.5);
        created(1L, 0.4);
        created(1L, 23.5);
        created(1L, 30);
        created(2L, 0.5);
        done(1L, 2.5);
        done(2L, 2.5);
        FormView v = WorkbenchHome.card("hstc_wbtaskactivitylevel", false);
        List<String> cats = ((PointLineChart) v.getControl("pointlinechart")).getXAxis().getCategorys();
        assertEquals(24, cats.size());
        long after = System.currentTimeMillis();
        // Slot i is labelled with the hour 23 - i hours back. A later time is also accepted in
        // case the minute turns while the card opens.
        for (int i : new int[]{0, 23}) {
            long back = (23 - i) * H;
            assertTrue(Arrays.asList(hm(now - back), hm(after - back)).contains(cats.get(i)));
        }
        // The 23.5-hour row gives slot 0 = 1, and the 0.5 and 0.4 rows give slot 23 = 2. The
        // 30-hour row and user 2 are out, and the 2.5-hour done row sits in slot 21.
        assertEquals("1,[0, 0, 0, 2]|0,[0, 1, 0, 0]|5/1", chart(v));

        for (int i = 0; i < 6; i++) {
            done(1L, 1.5);
        }
        Host.setValue(v, "anyfield", "x");
        // Six done rows 1.5 hours back put 6 in slot 22, and the axis grows from 5/1 to 10/2.
        assertEquals("1,[0, 0, 0, 2]|0,[0, 1, 6, 0]|10/2", chart(v));
    }

    @Test
    void noTasksThenLeaderSeesSelectedGroupOnly() {
        DynamicObject member = new DynamicObject("task_usergroup_entry");
        member.set("userfield", 2L);
        DataStore.insert("task_usergroup", "id", 9L, "createorg", 7L, "enable", "1",
                "entryentity", new DynamicObjectCollection(Arrays.asList(member)));
        // On the admin page, with group 9 holding only user 2, the card counts user 2's rows and
        // not user 1's.
        FormView v = WorkbenchHome.card("hstc_wbtaskactivitylevel", true);
        assertEquals("0,[0, 0, 0, 0]|0,[0, 0, 0, 0]|5/1", chart(v));

        created(1L, 0.5);
        created(2L, 0.5);
        done(1L, 0.5);
        done(2L, 0.5);
        Host.setValue(v, "anyfield", "x");
        assertEquals("0,[0, 0, 0, 1]|0,[0, 0, 0, 1]|5/1", chart(v));
    }
}
