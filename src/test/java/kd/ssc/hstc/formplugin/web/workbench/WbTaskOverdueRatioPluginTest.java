/*
 * Exercises the overdue-ratio workbench card against the in-memory DataStore. Each test inserts
 * task_task rows, opens the card through WorkbenchHome, and reads back three percentage labels,
 * three count labels and the pie series through shown. Only processing-pool rows (pooltype "1") of
 * center 7 that belong to the counted users are expected to count, split by expirestate "2", "1"
 * and "0" into overdue, soon-overdue and not-overdue. After the first check each test changes data
 * and triggers a reload, by a field change, a tab switch or a page-cache filter, to show that the
 * card recounts instead of keeping its first figures.
 */
package kd.ssc.hstc.formplugin.web.workbench;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.chart.PieChart;
import kd.bos.host.DataStore;
import kd.bos.host.Host;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;

/** Overdue / soon / not-overdue shares of the processing pool. */
class WbTaskOverdueRatioPluginTest {

    /**
     * The current user's bos_user row (id 1); passing it as personid ties a task to the user the
     * card runs as.
     */
    private DynamicObject me;

    @BeforeEach
    void setUp() {
        // DataStore and Host are static, so both are reset before each test to keep rows and open
        // views from leaking into the next one.
        DataStore.clear();
        Host.reset();
        me = DataStore.insert("bos_user", "id", 1L);
        RequestContext.getOrCreate().setCurrUserId(1L);
    }

    /**
     * Inserts a center-7 task; person may be a user row or a bare id, and the tests use both.
     */
    private static void task(Object person, String pool, String expire) {
        DataStore.insert("task_task", "sscid", 7L, "personid", person, "pooltype", pool, "expirestate", expire);
    }

    private static String shown(FormView v) {
        StringBuilder sb = new StringBuilder();
        // Label keys in display order: the three percentages (overdue, soon, not overdue), then
        // the matching counts.
        for (String k : new String[]{"ratioovered", "ratiotoover", "rationoover", "countovered", "counttoover", "countnoover"}) {
            sb.append(v.getLabelText("lbl" + k)).append(' ');
        }
        return sb.append(((PieChart) v.getControl("piechartap")).getPieSeries().getData()).toString();
    }

    @Test
    void openChangeAndTabSwitchCountMyProcessingTasks() {
        // Of the six rows inserted here only the first three count, because the pool-0 row, user
        // 2's row and the center-8 row all fall out. That leaves one task per state, and three
        // equal thirds show as 34% 33% 33%, with the leftover point going to the overdue share.
        task(me, "1", "2");
        task(me, "1", "1");
        task(me, "1", "0");
        task(me, "0", "2");
        task(2L, "1", "2");
        DataStore.insert("task_task", "sscid", 8L, "personid", me, "pooltype", "1", "expirestate", "2");
        FormView v = WorkbenchHome.card("hstc_wbtaskoverdueratio", false);
        assertEquals("34% 33% 33% 1 1 1 [已超期=1, 即将超期=1, 未超期=1]", shown(v));

        task(me, "1", "2");
        // Any field change reloads the card: two overdue out of four gives 2/4 = 50%, and one out
        // of four gives 25% for each of the others.
        Host.setValue(v, "anyfield", "x");
        assertEquals("50% 25% 25% 2 1 1 [已超期=2, 即将超期=1, 未超期=1]", shown(v));

        task(me, "1", "0");
        // The tab switch also recounts, now including the added not-overdue task: 2, 1 and 2 out
        // of five give 40%, 20% and 40%.
        Host.selectTab(v, "tab", "thisweek");
        assertEquals("40% 20% 40% 2 1 2 [已超期=2, 即将超期=1, 未超期=2]", shown(v));
    }

    @Test
    void noTasksGivesZeros() {
        // With no tasks every share reads 0% instead of failing on a zero total.
        assertEquals("0% 0% 0% 0 0 0 [已超期=0, 即将超期=0, 未超期=0]", shown(WorkbenchHome.card("hstc_wbtaskoverdueratio", false)));
    }

    @Test
    void leaderCountsSelectedGroupsClassesAndCustomFilter() {
        DynamicObject cls = DataStore.insert("task_billclassify", "id", 30L);
        DynamicObject bt = DataStore.insert("task_billtype", "group", cls);
        DynamicObject other = DataStore.insert("task_billtype", "group", 31L);
        DataStore.insert("task_usergroup", "id", 9L, "createorg", 7L, "enable", "1", "entryentity", row(2L));
        DataStore.insert("task_taskbillclassify", "id", 30L, "ssccenter", 7L, "parent", 0L);
        DataStore.insert("task_task", "sscid", 7L, "personid", 2L, "pooltype", "1", "expirestate", "2", "billtype", bt);
        DataStore.insert("task_task", "sscid", 7L, "personid", 2L, "pooltype", "1", "expirestate", "1", "billtype", bt, "tag", "x");
        DataStore.insert("task_task", "sscid", 7L, "personid", 2L, "pooltype", "1", "expirestate", "2", "billtype", other);
        DataStore.insert("task_task", "sscid", 7L, "personid", me, "pooltype", "1", "expirestate", "2", "billtype", bt);
        // the leader's admin home page, group 9 and classification 30 chosen there
        FormView home = WorkbenchHome.open("bizadmin");
        // Only user 2, the member of group 9, counts, and only for bill types grouped under
        // classification 30. The task with the other bill type and the current user's own task are
        // left out, leaving one overdue and one soon.
        Host.setValue(home, "taskbillclassify", 30L);
        FormView v = WorkbenchHome.card(home, "hstc_wbtaskoverdueratio");
        assertEquals("50% 50% 0% 1 1 0 [已超期=1, 即将超期=1, 未超期=0]", shown(v));

        // The custom filter is stored serialized in the card's page cache and is applied on the
        // next reload, so only the tagged soon-overdue task remains.
        v.getPageCache().put("customFilter", new QFilter("tag", "=", "x").toSerializedString());
        Host.setValue(v, "anyfield", "y");
        assertEquals("0% 100% 0% 0 1 0 [已超期=0, 即将超期=1, 未超期=0]", shown(v));
    }

    /**
     * Builds the member entries of a user group that holds the one given user id.
     */
    private static DynamicObjectCollection row(long user) {
        DynamicObjectCollection c = new DynamicObjectCollection();
        DynamicObject r = new DynamicObject("task_usergroup_entry");
        r.set("userfield", user);
        c.add(r);
        return c;
    }
}
