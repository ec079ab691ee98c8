/*
 * Checks how two workbench domain services sort task and history rows into time buckets. Rows are
 * placed by hour offsets from a fixed day T0: task adds a live task of center 7, and done adds a
 * history row with receive and complete hours. The activity test counts created and completed
 * tasks per slot between given points. The week test counts completed rows per calendar week and
 * averages their hours.
 */
package kd.ssc.hstc.business.workbench;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.DataStore;
import kd.bos.orm.query.QFilter;
import kd.ssc.hstc.business.workbench.impl.WbDomainServiceHelper;
import kd.ssc.hstc.business.workbench.impl.WbTaskActivityLevelDomainServiceImpl;
import kd.ssc.hstc.business.workbench.impl.WbTaskNumAndTimeEffDomainServiceImpl;
import kd.ssc.hstc.common.entity.WeekInfo;
import kd.ssc.hstc.util.DateUtils;

/** Figures of the workbench domain services over task and history rows put in the store. */
class WbDomainQueryTest {

    private static final long HOUR = 3600_000L;
    /**
     * T0 is midnight of a fixed day, so every hour offset below is exact and the results do not
     * depend on when the test runs.
     */
    private static final Date T0 = DateUtils.truncateDate(new Date(1715731200000L));
    private DynamicObject ann;
    private DynamicObject bob;

    @BeforeEach
    void setUp() {
        DataStore.clear();
        ann = DataStore.insert("bos_user", "id", 1L, "name", "Ann");
        bob = DataStore.insert("bos_user", "id", 2L, "name", "Bob");
    }

    /**
     * Turns an hour offset from T0, which may be fractional or negative, into a date; the cast
     * truncates to whole milliseconds.
     */
    private static Date at(double hours) {
        return new Date(T0.getTime() + (long) (hours * HOUR));
    }

    /**
     * Prepends the center id so every task row matches the ssc filter; pairs holds further field
     * names and values in turn.
     */
    private static void task(Object... pairs) {
        List<Object> list = new ArrayList<>(Arrays.asList("sscid", 7L));
        list.addAll(Arrays.asList(pairs));
        DataStore.insert(WbDomainServiceHelper.ENTITY_TASK, list.toArray());
    }

    /** A history row of the user, received at hour r and completed at hour c after T0. */
    private static void done(DynamicObject user, double r, double c) {
        DataStore.insert(WbDomainServiceHelper.ENTITY_TASK_HISTORY, "sscid", 7L, "personid", user, "receivetime", at(r), "completetime", at(c));
    }

    private static QFilter ssc() {
        return new QFilter("sscid", "=", 7L);
    }

    @Test
    void activityBucketEdges() {
        List<Date> points = Arrays.asList(at(0), at(1), at(2));
        for (double h : new double[]{-0.5, 0, 0.5, 1, 1.5, 2, 2.5}) {
            task("createtime", at(h));
        }
        done(ann, -3, 1.0001);
        done(ann, -3, 2.0001);
        // Tasks are created every half hour from -0.5 to 2.5. With points 0, 1 and 2, the first
        // slot takes 0, 0.5 and 1 and the second takes 1.5 and 2. The completion just past hour 1
        // lands in the second slot, and the one just past hour 2 falls outside.
        Tuple<Integer[], Integer[]> result = WbTaskActivityLevelDomainServiceImpl.getInstance().queryData(ssc(), ssc(), points);
        // (t0, t1] with t0 itself in the first slot, then (t1, t2]; outside moments are left out.
        assertArrayEquals(new Integer[]{3, 2}, result.item1);
        assertArrayEquals(new Integer[]{0, 1}, result.item2);
    }

    @Test
    void weekBucketEdges() {
        Date monday = WbDomainServiceHelper.firstDayOfWeek(T0);
        // getWeekInfos over the thirteen days from that Monday yields the two weeks counted below.
        List<WeekInfo> weeks = DateUtils.getWeekInfos(monday, DateUtils.addDay(monday, 13));
        double week = 7 * 24;
        // Hour offset of that Monday from T0, so done can place rows relative to the week start.
        double offset = (monday.getTime() - T0.getTime()) / (double) HOUR;
        done(ann, offset - 1, offset);
        done(ann, offset + week - 1.001, offset + week - 0.001);
        done(ann, offset + week - 4, offset + week);
        done(bob, offset, offset + 1);
        // The first week holds Ann's rows finished at Monday 00:00 and 0.001 h before the next
        // Monday, each taking one hour, which gives a count of 2 and a mean of 1.00. The second
        // week holds the row finished exactly at the next Monday after four hours, which gives 1
        // and 4.00.
        Tuple<Integer[], BigDecimal[]> result = WbTaskNumAndTimeEffDomainServiceImpl.getInstance()
                .queryDataWithWeek(weeks, ssc(), 7L, 1L, false, new ArrayList<>(), false);
        // Monday 00:00 opens a week, the moment before it closes the week before; only Ann's rows count.
        assertArrayEquals(new Integer[]{2, 1}, result.item1);
        assertArrayEquals(new BigDecimal[]{new BigDecimal("1.00"), new BigDecimal("4.00")}, result.item2);
    }
}
