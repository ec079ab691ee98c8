/*
 * Exercises the task-distribution admin card: headline counts, a bill-type ranking, one duty card
 * per enabled group member, a seven-day chart and the task lists its links open. setUp puts Ann
 * and Cy in group 11, Bob in 13 and a disabled Cy in 12, and adds a group-11 calendar row that
 * keeps Ann and Cy on duty all of today; Bob has no row. Each test inserts tasks, opens the card
 * with chosen groups through openCard, and reads each duty card as the name, four counts run
 * together, and its on or off marker. Later tests vary duty with level-3 user rows and the
 * center's time zone.
 */
package kd.ssc.hstc.formplugin.web.workbench.admin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.chart.Chart;
import kd.bos.host.DataStore;
import kd.bos.host.Host;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.ssc.hstc.formplugin.web.workbench.WorkbenchHome;
import kd.ssc.hstc.formplugin.web.workbench.common.WorkBenchKDString;
import kd.ssc.hstc.util.DateUtils;

/** Headline counts, bill-type ranking, duty cards, the 7-day chart and the lists the links open. */
class TaskDistributionPluginTest {

    /**
     * One hour in milliseconds.
     */
    private static final long H = 3600_000L;
    /**
     * Today's midnight, fixed once when the class loads and shared by every test.
     */
    private static final long T = DateUtils.getTodayTruncate().getTime();
    private DynamicObject ann, bob, cy, bt1, bt2;

    @BeforeEach
    void setUp() {
        DataStore.clear();
        Host.reset();
        RequestContext.getOrCreate().setCurrUserId(1L);
        ann = DataStore.insert("bos_user", "id", 1L, "name", "Ann");
        bob = DataStore.insert("bos_user", "id", 2L, "name", "Bob");
        cy = DataStore.insert("bos_user", "id", 3L, "name", "Cy");
        bt1 = DataStore.insert("task_billtype", "name", "Hire", "group", 501L);
        bt2 = DataStore.insert("task_billtype", "name", "Leave", "group", 502L);
        DataStore.insert("task_usergroup", "id", 11L, "createorg", 7L, "enable", "1", "entryentity", members(ann, true, cy, true));
        DataStore.insert("task_usergroup", "id", 13L, "createorg", 7L, "enable", "1", "entryentity", members(bob, true));
        DataStore.insert("task_usergroup", "id", 12L, "createorg", 7L, "enable", "1", "entryentity", members(cy, false));
        // Ann and Cy are on duty all day today; Bob has no calendar
        calendar(new Date(T), new Object[] {"level", "2", "usergroup", 11L, "datetype", "1"},
                "begintimeam", "00:00", "endtimeam", "24:00");
    }

    /**
     * Builds a loose entry row from name-value pairs; it is used for group members, calendar
     * entries and the time zone.
     */
    private static DynamicObject row(Object... pairs) {
        DynamicObject row = new DynamicObject("entry");
        for (int i = 0; i < pairs.length; i += 2) {
            row.set((String) pairs[i], pairs[i + 1]);
        }
        return row;
    }

    /**
     * Takes pairs of user and enabled flag, each pair becoming one member entry.
     */
    private static DynamicObjectCollection members(Object... userAndStatus) {
        DynamicObjectCollection c = new DynamicObjectCollection();
        for (int i = 0; i < userAndStatus.length; i += 2) {
            c.add(row("userfield", userAndStatus[i], "usestatus", userAndStatus[i + 1]));
        }
        return c;
    }

    /** A calendar row of that date for center 7: its entry pairs, and one time row. */
    private static void calendar(Date date, Object[] entry, Object... times) {
        // One date entry holding one time entry, wrapped in a calendar row for center 7.
        DynamicObject day = row(entry);
        day.set("date", date);
        day.set("timeentry", new DynamicObjectCollection(Arrays.asList(row(times))));
        DataStore.insert("task_workcalendar", "ssccenter", 7L, "dateentry", new DynamicObjectCollection(Arrays.asList(day)));
    }

    private static void task(String entity, DynamicObject person, DynamicObject billtype, String state, long created,
            Object... more) {
        // Defaults are center 7, group 11, not autoprocessed, and the processing pool. The extra
        // pairs follow these in the insert, and the tests use them to set sscid 8, autoprocess 1
        // or expirestate.
        List<Object> pairs = new ArrayList<>(Arrays.asList("sscid", 7L, "usergroup", 11L, "autoprocess", "0",
                "pooltype", "1", "personid", person, "billtype", billtype, "state", state, "createtime", new Date(created)));
        pairs.addAll(Arrays.asList(more));
        DataStore.insert(entity, pairs.toArray());
    }

    /** The card on the admin home page with these groups chosen there. */
    private static FormView openCard(Object... groups) {
        // The groups are chosen on the home page, not on the card.
        FormView home = WorkbenchHome.open("bizadmin");
        Host.setValue(home, "usergroups", groups);
        return WorkbenchHome.card(home, "hstc_taskdistribution");
    }

    private static String nowStr() {
        // The current hour and minute in the card's time format, used to compare Ann's on-duty
        // time.
        Calendar c = Calendar.getInstance();
        return WorkBenchKDString.timeStr(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
    }

    private static List<String> cards(FormView card) {
        List<String> list = new ArrayList<>();
        CardEntry entry = card.getControl("disentryentity");
        for (int i = 0; i < entry.getRows().size(); i++) {
            DynamicObject r = entry.getRows().get(i);
            // Each card reads as the name, the four counts run together (doing, pushed, overdue,
            // done), then " on" or " off" for whichever marker is not hidden.
            list.add(r.getString("username") + " " + r.get("doingnum") + r.get("pushnum") + r.get("overduenum")
                    + r.get("donenum") + (entry.isChildHidden(i, "lblonline") ? "" : " on")
                    + (entry.isChildHidden(i, "lbloffline") ? "" : " off"));
        }
        return list;
    }

    @Test
    void cardShowsCountsRankingDutyCardsChartAndOpensFilteredLists() {
        // State "3" counts as doing and "4" as pushed, as the list links below show. The center-8
        // row and the autoprocessed row stay off every figure.
        task("task_task", ann, bt1, "3", T + 60_000L);
        task("task_task", ann, bt1, "3", T - 3 * 24 * H + H);
        task("task_task", bob, bt2, "3", T - 24 * H + H, "expirestate", "2");
        task("task_task", cy, bt1, "4", T - 24 * H + H);
        task("task_task", bob, bt2, "4", T, "autoprocess", "1");
        task("task_task", ann, bt1, "3", T, "sscid", 8L);
        task("task_taskhistory", ann, bt1, "7", T + 60_000L, "completetime", new Date(T + 120_000L));
        task("task_taskhistory", cy, bt1, "7", T - 2 * 24 * H + H, "completetime", new Date(T - 24 * H + 2 * H));

        String before = nowStr();
        FormView card = openCard(11L, 13L);
        // Three doing tasks: Ann's two and Bob's one.
        assertEquals("3", card.getLabelText("todonum"));
        assertEquals("1", card.getLabelText("addnum"));
        assertEquals("2", card.getLabelText("residuenum"));
        assertEquals("1.50", card.getLabelText("avgnum"));

        List<DynamicObject> bills = ((CardEntry) card.getControl("billtypeentryentity")).getRows();
        assertEquals("Hire 2", bills.get(0).getString("taskbill") + " " + bills.get(0).get("taskbillnum"));
        assertEquals("Leave 1", bills.get(1).getString("taskbill") + " " + bills.get(1).get("taskbillnum"));

        // Ann has two doing and one done today. Cy has one pushed; her history row was completed
        // yesterday, so her done count is 0. Bob has one doing and one overdue through expirestate
        // "2", and is off duty because he has no calendar.
        assertEquals(Arrays.asList("Ann 2001 on", "Cy 0100 on", "Bob 1010 off"), cards(card));
        assertTrue(card.isVisible("filedflex"));
        List<DynamicObject> duty = ((CardEntry) card.getControl("disentryentity")).getRows();
        String annTime = duty.get(0).getString("ondutytime");
        // Compared with the minute before and after opening, so a minute rollover cannot fail the
        // check; off-duty Bob shows 00:00.
        assertTrue(annTime.equals(before) || annTime.equals(nowStr()), annTime);
        assertEquals(WorkBenchKDString.timeStr(0, 0), duty.get(2).getString("ondutytime"));

        Chart chart = card.getControl("customchartap");
        // Chart index i is the day T − (7 − i) days, so the chart covers the seven days ending
        // yesterday; the loop finds Monday's index.
        int monday = 0;
        while (DateUtils.getWeekDay(new Date(T - (7 - monday) * 24 * H)) != Calendar.MONDAY) {
            monday++;
        }
        assertEquals(WorkBenchKDString.WeekDay1(), chart.getXAxis().getCategorys().get(monday));
        // Added per day: yesterday's two rows (Bob's overdue and Cy's pushed) give 2, Cy's history
        // row created two days back gives 1, and Ann's task from three days back gives 1. Today's
        // rows are outside the chart.
        assertEquals(Arrays.asList(0, 0, 0, 0, 1, 1, 2), chart.getSeries(WorkBenchKDString.addName()).getData());
        assertEquals(Arrays.asList(0, 0, 0, 0, 0, 1, 2), chart.getSeries(WorkBenchKDString.remainName()).getData());
        // Cy's history row, completed yesterday, is the only one done.
        assertEquals(Arrays.asList(0, 0, 0, 0, 0, 0, 1), chart.getSeries(WorkBenchKDString.doneName()).getData());
        assertEquals(5, chart.getYAxes().get(0).getMax().intValue());

        // The filtered tabs list only the matching cards, with neither marker shown.
        Host.selectTab(card, "dutytab", "offdutyinfo");
        assertEquals(Arrays.asList("Bob 1010"), cards(card));
        Host.selectTab(card, "dutytab", "ondutyinfo");
        assertEquals(Arrays.asList("Ann 2001", "Cy 0100"), cards(card));

        // Each count link opens the task list for that member with its column's state. Ann's doing
        // list has state 3 and her two tasks, Bob's overdue list has no state and one row, and
        // Cy's pushed list has state "4" and one row.
        Host.clickCardLink(card, "disentryentity", "doingnum", 0);
        assertList(card, "3", null, 2);
        Host.selectTab(card, "dutytab", "taballinfo");
        Host.clickCardLink(card, "disentryentity", "overduenum", 2);
        assertList(card, null, null, 1);
        Host.clickCardLink(card, "disentryentity", "pushnum", 1);
        assertList(card, "4", null, 1);
        // The bill-type link adds the bill type id; its filter matches all three Hire rows of
        // center 7.
        Host.clickCardLink(card, "billtypeentryentity", "taskbillnum", 0);
        assertList(card, "3", bt1.getPkValue().toString(), 3);
        int shown = card.getShownForms().size();
        // The done count link opens nothing.
        Host.clickCardLink(card, "disentryentity", "donenum", 0);
        assertEquals(shown, card.getShownForms().size());
    }

    /** The list shown: pool type 1, state and bill type params, as many rows as the count clicked. */
    private static void assertList(FormView card, String state, String billTypeId, int rows) {
        // Deserializes the list's qfilter and runs it on task_task together with pooltype 1 and
        // center 7 filters, counting the matching rows.
        FormShowParameter list = card.getLastShownForm();
        assertEquals("task_administrate", list.getFormId());
        assertEquals("1", list.getCustomParam("pooltype"));
        assertEquals(state, list.getCustomParam("state"));
        assertEquals(billTypeId, list.getCustomParam("billtypeid"));
        assertEquals(11L, list.getCustomParam("usergroupid"));
        QFilter filter = QFilter.fromSerializedString((String) list.getCustomParam("qfilter"));
        assertEquals(rows, QueryServiceHelper.query("task_task", "id", new QFilter[]{filter,
            new QFilter("pooltype", "=", "1"), new QFilter("sscid", "=", 7L)}).size());
    }

    /**
     * Bob works overtime now on the center's rest day, his group has no row; Ann's leave covers now;
     * Cy, on duty through group 11, is also in group 14, which has no row.
     */
    @Test
    void overtimeNowIsOnDutyAndLeaveNowIsNot() {
        DataStore.insert("task_usergroup", "id", 14L, "createorg", 7L, "enable", "1", "entryentity", members(cy, true));
        // The leave starts at the top of the current hour and runs to 24:00, so it covers now.
        String hour = String.format("%02d:00", Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
        calendar(new Date(T), new Object[] {"level", "1", "datetype", "2"});
        calendar(new Date(T), new Object[] {"level", "3", "usergroup", 13L, "user", 2L},
                "timetype", "3", "begintimeam", "00:00", "endtimeam", "24:00");
        calendar(new Date(T), new Object[] {"level", "3", "usergroup", 11L, "user", 1L},
                "timetype", "2", "begintimepm", hour, "endtimepm", "24:00");
        FormView card = openCard(11L, 13L, 14L);
        Host.selectTab(card, "dutytab", "ondutyinfo");
        // Ann drops off the on-duty tab, and with no tasks every count is 0.
        assertEquals(Arrays.asList("Bob 0000", "Cy 0000"), cards(card));
    }

    /** Today's duty follows the clock of the center's time zone, twelve hours off the server's. */
    @Test
    void dutyFollowsTheCentersTimeZone() {
        // The server offset in whole hours. The center zone is twelve hours away: a server at
        // GMT+8 gives GMT−4, and one at GMT−5 gives GMT+7.
        int offset = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / (int) H;
        String zone = String.format("GMT%+d", offset >= 0 ? offset - 12 : offset + 12);
        DataStore.insert("bos_org", "id", 7L, "timezone", row("number", zone));
        // Drops setUp's all-day row so that only the one-hour window below decides duty.
        DataStore.rows("task_workcalendar").clear();
        Calendar center = Calendar.getInstance(TimeZone.getTimeZone(zone));
        Calendar day = Calendar.getInstance();
        day.clear();
        // The center's current date, built as midnight in the server's zone.
        day.set(center.get(Calendar.YEAR), center.get(Calendar.MONTH), center.get(Calendar.DAY_OF_MONTH));
        int hour = center.get(Calendar.HOUR_OF_DAY);
        // The window runs from the center's current hour to one minute past the next hour, so it
        // covers now only by the center's clock; by the server's clock, twelve hours off, it does
        // not.
        calendar(day.getTime(), new Object[] {"level", "2", "usergroup", 11L, "datetype", "1"},
                "begintimeam", String.format("%02d:00", hour), "endtimeam", String.format("%02d:01", hour + 1));
        FormView card = openCard(11L);
        assertEquals(Arrays.asList("Ann 0000 on", "Cy 0000 on"), cards(card));
    }

    @Test
    void groupWithoutEnabledMembersGivesNoCardsAndZeroAverage() {
        // This task, from an hour before midnight, belongs to group 11, not 12.
        task("task_task", ann, bt1, "3", T - H);
        // Group 12 lists only Cy, and she is disabled there, so the group has no enabled members.
        FormView card = openCard(12L);
        assertEquals("0", card.getLabelText("todonum"));
        // With no members the average reads 0 instead of failing.
        assertEquals("0", card.getLabelText("avgnum"));
        assertTrue(cards(card).isEmpty());
        assertTrue(((CardEntry) card.getControl("billtypeentryentity")).getRows().isEmpty());
        assertEquals(Arrays.asList(0, 0, 0, 0, 0, 0, 0), ((Chart) card.getControl("customchartap"))
                .getSeries(WorkBenchKDString.addName()).getData());
        // No on-duty list is kept in the page cache when there are no cards.
        assertNull(card.getPageCache().get("ondutyinfo"));
    }
}
