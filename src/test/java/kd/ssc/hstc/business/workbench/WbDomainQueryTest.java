package kd.ssc.hstc.business.workbench;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.DataStore;
import kd.bos.orm.query.QFilter;
import kd.ssc.hstc.business.workbench.impl.WbCostTimeTopDomainServiceImpl;
import kd.ssc.hstc.business.workbench.impl.WbDomainServiceHelper;
import kd.ssc.hstc.business.workbench.impl.WbTaskActivityLevelDomainServiceImpl;
import kd.ssc.hstc.business.workbench.impl.WbTaskEfficiencyRankDomainServiceImpl;
import kd.ssc.hstc.business.workbench.impl.WbTaskNumAndTimeEffDomainServiceImpl;
import kd.ssc.hstc.business.workbench.impl.WbTaskOverdueRatioDomainServiceImpl;
import kd.ssc.hstc.business.workbench.impl.WbTaskProAnalysisDomainServiceImpl;
import kd.ssc.hstc.business.workbench.impl.WbTaskSituationDomainServiceImpl;
import kd.ssc.hstc.common.entity.WeekInfo;
import kd.ssc.hstc.common.workbench.entity.TaskOverdueRatio;
import kd.ssc.hstc.common.workbench.entity.TaskProAnalysis;
import kd.ssc.hstc.common.workbench.entity.UserTaskSituaton;
import kd.ssc.hstc.util.DateUtils;

/** Figures of the workbench domain services over task and history rows put in the store. */
class WbDomainQueryTest {

    private static final long HOUR = 3600_000L;
    private static final Date T0 = WbDomainServiceHelper.truncate(new Date(1715731200000L));
    private DynamicObject ann;
    private DynamicObject bob;
    private DynamicObject cy;

    @BeforeEach
    void setUp() {
        DataStore.clear();
        ann = DataStore.insert("bos_user", "id", 1L, "name", "Ann");
        bob = DataStore.insert("bos_user", "id", 2L, "name", "Bob");
        cy = DataStore.insert("bos_user", "id", 3L, "name", "Cy");
    }

    private static Date at(double hours) {
        return new Date(T0.getTime() + (long) (hours * HOUR));
    }

    private static void task(Object... pairs) {
        List<Object> list = new ArrayList<>(Arrays.asList("sscid", 7L));
        list.addAll(Arrays.asList(pairs));
        DataStore.insert(WbDomainServiceHelper.ENTITY_TASK, list.toArray());
    }

    /** A history row of the user, received at hour r and completed at hour c after T0. */
    private static void done(DynamicObject user, double r, double c, Object... pairs) {
        List<Object> list = new ArrayList<>(Arrays.asList("sscid", 7L, "personid", user, "receivetime", at(r), "completetime", at(c)));
        list.addAll(Arrays.asList(pairs));
        DataStore.insert(WbDomainServiceHelper.ENTITY_TASK_HISTORY, list.toArray());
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
        Tuple<Integer[], Integer[]> result = WbTaskActivityLevelDomainServiceImpl.getInstance().queryData(ssc(), ssc(), points);
        // (t0, t1] with t0 itself in the first slot, then (t1, t2]; outside moments are left out.
        assertArrayEquals(new Integer[]{3, 2}, result.item1);
        assertArrayEquals(new Integer[]{0, 1}, result.item2);
    }

    @Test
    void weekBucketEdges() {
        Date monday = WbDomainServiceHelper.firstDayOfWeek(T0);
        List<WeekInfo> weeks = DateUtils.getWeekInfos(monday, WbDomainServiceHelper.addDays(monday, 13));
        double week = 7 * 24;
        double offset = (monday.getTime() - T0.getTime()) / (double) HOUR;
        done(ann, offset - 1, offset);
        done(ann, offset + week - 1.001, offset + week - 0.001);
        done(ann, offset + week - 4, offset + week);
        done(bob, offset, offset + 1);
        Tuple<Integer[], BigDecimal[]> result = WbTaskNumAndTimeEffDomainServiceImpl.getInstance()
                .queryDataWithWeek(weeks, ssc(), 7L, 1L, false, new ArrayList<>(), false);
        // Monday 00:00 opens a week, the moment before it closes the week before; only Ann's rows count.
        assertArrayEquals(new Integer[]{2, 1}, result.item1);
        assertArrayEquals(new BigDecimal[]{new BigDecimal("1.00"), new BigDecimal("4.00")}, result.item2);
    }

    @Test
    void rankTiesAndOrder() {
        done(ann, 0, 1);
        done(ann, 0, 1);
        done(bob, 0, 3);
        done(bob, 0, 3);
        done(cy, 0, 1);
        IWbTaskEfficiencyRankDomainService service = WbTaskEfficiencyRankDomainServiceImpl.getInstance();
        Map<BigDecimal, Set<DynamicObject>> map = new LinkedHashMap<>();
        List<Tuple<DynamicObject, BigDecimal>> list = service.queryData("amountrank", ssc(), false, true, new ArrayList<>(), map);
        assertEquals(Arrays.asList("Ann", "Bob", "Cy"), list.stream().map(t -> t.item1.getString("name")).collect(Collectors.toList()));
        assertEquals(Arrays.asList(new BigDecimal(2), BigDecimal.ONE), new ArrayList<>(map.keySet()));
        assertEquals(Arrays.asList(1L, 2L), map.get(new BigDecimal(2)).stream().map(u -> u.getLong("id")).collect(Collectors.toList()));

        service.queryData("amountrank", ssc(), true, true, new ArrayList<>(), map);
        assertEquals(Arrays.asList(BigDecimal.ONE, new BigDecimal(2)), new ArrayList<>(map.keySet()));

        // Efficiency: fewer hours per task rank first; Ann and Cy tie at 1.00, Bob at 3.00. Bob is left out of the scope.
        list = service.queryData("efficiencyrank", ssc(), false, false, Arrays.asList(1L, 3L), map);
        assertEquals(2, list.size());
        assertEquals(Collections.singletonList(new BigDecimal("1.00")), new ArrayList<>(map.keySet()));
        assertEquals(2, map.get(new BigDecimal("1.00")).size());
    }

    @Test
    void overdueAndProgressPercents() {
        task("pooltype", "1", "expirestate", "2");
        task("pooltype", "1", "expirestate", "0");
        task("pooltype", "1", "expirestate", "0");
        task("pooltype", "0", "expirestate", "0");
        task("pooltype", "2", "expirestate", "0");
        done(ann, 0, 1);
        done(ann, 0, 1);
        done(ann, 0, 1);
        TaskOverdueRatio ratio = WbTaskOverdueRatioDomainServiceImpl.getInstance().queryData(ssc().and("pooltype", "=", "1"));
        assertEquals("1/0/2 33/0/67", ratio.getCountOvered() + "/" + ratio.getCountToOver() + "/" + ratio.getCountNoOver() + " "
                + ratio.getPercentOvered() + "/" + ratio.getPercentToOver() + "/" + ratio.getPercentNoOver());
        TaskProAnalysis analysis = WbTaskProAnalysisDomainServiceImpl.getInstance().queryData(ssc(), ssc());
        // 1 + 3 + 3 tasks: 14.29 / 42.86 / 42.86 give 14 / 43 / 43 (the processed pool is left to history).
        assertEquals("1/3/3 14/43/43", analysis.getCountWaitAssign() + "/" + analysis.getCountWaitDeal() + "/" + analysis.getCountDone()
                + " " + analysis.getPercentWaitAssign() + "/" + analysis.getPercentWaitDeal() + "/" + analysis.getPercentDone());
        ratio = WbTaskOverdueRatioDomainServiceImpl.getInstance().queryData(new QFilter("sscid", "=", 8L));
        assertEquals("0/0/0", ratio.getPercentOvered() + "/" + ratio.getPercentToOver() + "/" + ratio.getPercentNoOver());
    }

    @Test
    void costTimeTopAndSituation() {
        DynamicObject audit = DataStore.insert("task_tasktype", "name", "Audit");
        DynamicObject sign = DataStore.insert("task_tasktype", "name", "Sign");
        done(ann, 0, 2, "tasktypeid", audit);
        done(bob, 0, 4, "tasktypeid", audit);
        done(ann, 0, 5, "tasktypeid", sign);
        Tuple<String, BigDecimal>[] total = WbCostTimeTopDomainServiceImpl.getInstance().queryData(ssc(), false);
        assertEquals("Audit 6.00, Sign 5.00", total[0].item1 + " " + total[0].item2 + ", " + total[1].item1 + " " + total[1].item2);
        Tuple<String, BigDecimal>[] avg = WbCostTimeTopDomainServiceImpl.getInstance().queryData(ssc(), true);
        assertEquals("Sign 5.00, Audit 3.00", avg[0].item1 + " " + avg[0].item2 + ", " + avg[1].item1 + " " + avg[1].item2);

        // Current range from T0, comparison = the day before. Ann received 1 live + 2 history rows in
        // each range, and did 3 now (2 + 5 + 21 hours) and 1 before (1 hour); Bob did one now.
        DataStore.clear();
        task("personid", ann, "pooltype", "1", "receivetime", at(1));
        task("personid", ann, "pooltype", "1", "receivetime", at(-20));
        done(ann, 0, 2);
        done(ann, 0, 5);
        done(ann, -20, 1);
        done(ann, -20, -19);
        done(bob, 0, 4);
        Map<Long, UserTaskSituaton> map = WbTaskSituationDomainServiceImpl.getInstance()
                .queryData(ssc(), ssc(), T0, at(-24), at(-24));
        UserTaskSituaton a = map.get(1L);
        assertEquals("3/3 3/1 9.33/1.00", a.getCurrReceiveNum() + "/" + a.getLastReceiveNum() + " " + a.getCurrDoneNum() + "/"
                + a.getLastDoneNum() + " " + a.getCurrEfficiency() + "/" + a.getLastEfficiency());
        assertEquals(new BigDecimal("0.00"), map.get(2L).getLastEfficiency());
    }
}
