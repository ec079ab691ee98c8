/*
 * Checks the overdue-task card opened from the admin home page with classification 501 chosen. It
 * reuses the history rows, group 11 (users 1 and 2) and January range of
 * TaskNumAndTimeEffPluginTest. A row counts only if it is overdue, its bill type's group matches
 * the classification, and its user is a group member. A serialized filter put in the card's page
 * cache then narrows the next refresh.
 */
package kd.ssc.hstc.formplugin.web.workbench;

import static kd.ssc.hstc.formplugin.web.workbench.TaskNumAndTimeEffPluginTest.done;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.Arrays;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.chart.BarSeries;
import kd.bos.form.chart.Chart;
import kd.bos.host.DataStore;
import kd.bos.host.Host;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;

/** The same chart for overdue tasks of the leader's selected groups, relabelled. */
class OverdueNumTimEffPluginTest {

    @BeforeEach
    void setUp() {
        // Clearing both stores first keeps rows and views of other tests out of the counts.
        DataStore.clear();
        Host.reset();
        RequestContext.getOrCreate().setCurrUserId(1L);
    }

    @Test
    void overdueTasksOfTheSelectedGroupsAndClassification() {
        DynamicObject bt1 = DataStore.insert("task_billtype", "group", 501L);
        DynamicObject bt2 = DataStore.insert("task_billtype", "group", 502L);
        done(1, 2, 2, "expirestate", "2", "billtype", bt1);
        done(2, 3, 4, "expirestate", "2", "billtype", bt1);
        done(1, 2, 9, "expirestate", "2", "billtype", bt2);
        // Left out: expirestate 0 is not overdue, though user, day and bill type all match.
        done(1, 2, 9, "expirestate", "0", "billtype", bt1);
        // Left out: user 3 is not in group 11, the only group the home helper creates.
        done(3, 2, 9, "expirestate", "2", "billtype", bt1);
        DataStore.insert("task_taskbillclassify", "id", 501L, "ssccenter", 7L, "parent", 0L);
        FormView home = TaskNumAndTimeEffPluginTest.home("bizadmin");
        Host.setValue(home, "taskbillclassify", 501L);
        FormView card = WorkbenchHome.card(home, "hstc_overduenumtimeff");
        TaskNumAndTimeEffPluginTest.setJanuary(card);

        Chart chart = card.getControl("handleChart");
        BarSeries bars = (BarSeries) chart.getSeries().get(0);
        // Only the first two rows remain, on Jan 2 and 3, both in week 1: 2 tasks and (2 + 4) / 2
        // = 3.00 hours.
        assertEquals(Arrays.asList(2, 0, 0, 0, 0), bars.getData());
        assertEquals(new BigDecimal("3.00"), chart.getSeries().get(1).getData().get(0));
        assertEquals("超期任务", bars.getName());
        assertEquals("超期任务", bars.getStack());
        assertEquals("#35CFC6", bars.getColor());
        assertEquals("超期任务处理时效", chart.getSeries().get(1).getName());
        assertEquals("单", chart.getYAxes().get(0).getName());

        // The filter is read on the next refresh, here the switch to the month tab, and keeps only
        // user 2's 4-hour row.
        card.getPageCache().put("customFilter", new QFilter("personid", "=", 2L).toSerializedString());
        Host.selectTab(card, "tab", "month");
        assertEquals(Arrays.asList(1), chart.getSeries().get(0).getData());
        assertEquals(new BigDecimal("4.00"), chart.getSeries().get(1).getData().get(0));
    }
}
