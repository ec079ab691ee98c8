/*
 * Checks the card that counts the current user's handled tasks per week or month and averages the
 * hours per task. The static helpers build task_taskhistory rows, group 11 and the home page, and
 * the overdue-card test reuses them. Only user 1's rows of center 7 completed inside the chosen
 * range count. Clearing the end date empties the chart.
 */
package kd.ssc.hstc.formplugin.web.workbench;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.chart.Axis;
import kd.bos.form.chart.Chart;
import kd.bos.host.DataStore;
import kd.bos.host.Host;
import kd.bos.mvc.form.FormView;
import kd.ssc.hstc.business.workbench.impl.WbDomainServiceHelper;
import kd.ssc.hstc.util.DateUtils;

/** Handled tasks per week / month and hours per task of the current user. */
class TaskNumAndTimeEffPluginTest {

    /**
     * Midnight of Monday 1 Jan 2024, so week 1 covers Jan 1 to 7 and week 3 covers Jan 15 to 21.
     */
    static final Date JAN1 = DateUtils.truncateDate(java.sql.Date.valueOf("2024-01-01"));

    @BeforeEach
    void setUp() {
        DataStore.clear();
        Host.reset();
        RequestContext.getOrCreate().setCurrUserId(1L);
    }

    /** A history row of user: completed on day (of Jan 2024) at 12:00 after hours of handling. */
    static void done(long user, int day, int hours, Object... more) {
        // Example: day 2 with 2 hours gives completion at Jan 2 12:00 and receipt at 10:00.
        Date complete = new Date(DateUtils.addDay(JAN1, day - 1).getTime() + 12 * 3600_000L);
        Object[] pairs = {"sscid", 7L, "personid", user, "completetime", complete,
                "receivetime", new Date(complete.getTime() - hours * 3600_000L)};
        // Extra pairs go after the defaults; the center-8 row relies on its appended sscid
        // replacing center 7 so that it drops out.
        List<Object> all = new java.util.ArrayList<>(Arrays.asList(pairs));
        all.addAll(Arrays.asList(more));
        DataStore.insert("task_taskhistory", all.toArray());
    }

    /** The home page from that source, center 7 having group 11 of users 1 and 2. */
    static FormView home(String source) {
        DynamicObjectCollection members = new DynamicObjectCollection();
        for (long u = 1; u <= 2; u++) {
            DynamicObject m = new DynamicObject("task_usergroup_entry");
            m.set("userfield", u);
            members.add(m);
        }
        // Both users sit in enabled group 11 of center 7, yet on the business page only user 1's
        // rows count.
        DataStore.insert("task_usergroup", "id", 11L, "createorg", 7L, "enable", "1", "entryentity", members);
        return WorkbenchHome.open(source);
    }

    static void assertAxis(Axis axis, Number max, Number interval) {
        // Max is compared as text, so the axis must print exactly like the given number (5, not
        // 5.0). The interval is compared only by float value.
        assertEquals(max.toString(), axis.getMax().toString());
        assertEquals(interval.floatValue(), axis.getInterval().floatValue());
    }

    static void setJanuary(FormView card) {
        Host.setValue(card, "startdate", JAN1);
        // Jan 1 plus 30 days, so the range ends on Jan 31.
        Host.setValue(card, "enddate", DateUtils.addDay(JAN1, 30));
    }

    @Test
    void weeksMonthsAndAClearedEndOfTheRange() {
        done(1, 2, 2);
        done(1, 3, 4);
        done(1, 16, 1);
        done(2, 2, 9);
        done(1, 2, 9, "sscid", 8L);
        // Day 33 is Feb 2, outside January.
        done(1, 33, 9);
        // the user's own tasks: the card opened on the business home page
        FormView card = Host.open("hstc_tasknumandtimeeff", null, home("biz").getPageId());
        assertEquals(WbDomainServiceHelper.firstDayOfMonth(new Date()), card.getModel().getValue("startdate"));
        Chart chart = card.getControl("handleChart");

        setJanuary(card);
        assertEquals(Arrays.asList("2024年第1周", "2024年第2周", "2024年第3周", "2024年第4周", "2024年第5周"),
                chart.getXAxis().getCategorys());
        // Week 1 holds the day-2 and day-3 rows (2 and 4 hours, mean 3.00) and week 3 the day-16
        // row. User 2's row, the center-8 row and the Feb 2 row are left out.
        assertEquals(Arrays.asList(2, 0, 1, 0, 0), chart.getSeries().get(0).getData());
        assertEquals(Arrays.asList(new BigDecimal("3.00"), new BigDecimal("0.00"), new BigDecimal("1.00"),
                new BigDecimal("0.00"), new BigDecimal("0.00")), chart.getSeries().get(1).getData());
        assertEquals("任务处理量", chart.getSeries().get(0).getName());
        assertAxis(chart.getYAxes().get(0), 5, 1);
        assertAxis(chart.getYAxes().get(1), 5, 1);

        Host.selectTab(card, "tab", "month");
        assertEquals(Arrays.asList("2024年1月"), chart.getXAxis().getCategorys());
        assertEquals(Arrays.asList(3), chart.getSeries().get(0).getData());
        // The same three rows fall in one month: (2 + 4 + 1) / 3 = 2.33.
        assertEquals(Arrays.asList(new BigDecimal("2.33")), chart.getSeries().get(1).getData());

        // With no end date the chart is cleared: no x axis and no series.
        Host.setValue(card, "enddate", null);
        assertNull(chart.getXAxis());
        assertTrue(chart.getSeries().isEmpty());
    }
}
