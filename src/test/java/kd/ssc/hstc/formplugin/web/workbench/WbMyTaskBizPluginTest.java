/*
 * Checks the business my-task card. Four labels count user 1's tasks of center 7 and today's
 * handled history, and each click opens the task_billclassifybase pool on the process or completed
 * tab. With classification 501 chosen, only bill types of group 501 count, and the pool gets a
 * filter that must reproduce the count. A fifth label shows the gap between today's and
 * yesterday's done counts, with an up or down marker, or "--" when equal.
 */
package kd.ssc.hstc.formplugin.web.workbench;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.host.DataStore;
import kd.bos.host.Host;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.ssc.hstc.util.DateUtils;

/** The personal numbers of the my-task card and the task pool each number opens. */
class WbMyTaskBizPluginTest {

    private static final String[] LABELS = {"lblnumwaitdeal", "lblnumouttime", "lblnumpending", "lblnumtodaydone"};
    private static final Date TODAY = new Date(DateUtils.getTodayTruncate().getTime() + 60_000L);
    private DynamicObject bt1;
    private DynamicObject bt2;

    @BeforeEach
    void setUp() {
        DataStore.clear();
        Host.reset();
        RequestContext.getOrCreate().setCurrUserId(1L);
        bt1 = DataStore.insert("task_billtype", "group", 501L);
        bt2 = DataStore.insert("task_billtype", "group", 502L);
        // Its id, 501, matches bt1's group and not bt2's.
        DataStore.insert("task_taskbillclassify", "id", 501L, "ssccenter", 7L, "parent", 0L);
    }

    private void task(Object... pairs) {
        insert("task_task", pairs);
    }

    private void done(Date completetime, DynamicObject billtype) {
        insert("task_taskhistory", "completetime", completetime, "billtype", billtype);
    }

    private void insert(String entity, Object... pairs) {
        // Defaults make each row user 1's, in center 7, pool 1, state 3, bill type bt1. Pairs
        // passed in follow and replace them.
        List<Object> list = new ArrayList<>(Arrays.asList("sscid", 7L, "personid", 1L, "pooltype", "1", "state", "3",
                "billtype", bt1));
        list.addAll(Arrays.asList(pairs));
        DataStore.insert(entity, list.toArray());
    }

    /** The card on the business home page, with classification 501 chosen there or none. */
    private static FormView openCard(boolean classified) {
        FormView home = WorkbenchHome.open("biz");
        if (classified) {
            Host.setValue(home, "taskbillclassify", 501L);
        }
        return WorkbenchHome.card(home, "hstc_wbmytaskbiz");
    }

    /** Rows the pool list shows: the user's tasks of the center on its tab, narrowed by the filter. */
    private static int poolRows(FormShowParameter p) {
        boolean process = "process".equals(p.getCustomParam("tab"));
        // Mirrors the pool: user 1 and the passed center, plus pool 1 on the process tab over
        // task_task, otherwise history rows.
        List<QFilter> filters = new ArrayList<>(Arrays.asList(new QFilter("personid", "=", 1L),
                new QFilter("sscid", "=", p.getCustomParam("sscid"))));
        if (process) {
            filters.add(new QFilter("pooltype", "=", "1"));
        }
        if (p.getCustomParam("qfilter") != null) {
            filters.add(QFilter.fromSerializedString((String) p.getCustomParam("qfilter")));
        }
        return QueryServiceHelper.query(process ? "task_task" : "task_taskhistory", "id",
                filters.toArray(new QFilter[0])).size();
    }

    @Test
    void countsAndPoolListsFollowTheSelectedClassification() {
        // With the classification, the plain row, the state-4 overdue row and the overdue row
        // count. The bt2, user-2, center-8 and pool-0 rows do not.
        task();
        task("state", "4", "expirestate", "2");
        task("expirestate", "2");
        task("billtype", bt2);
        task("personid", 2L);
        task("sscid", 8L);
        task("pooltype", "0", "personid", 0L);
        done(TODAY, bt1);
        done(TODAY, bt1);
        done(TODAY, bt2);
        done(DateUtils.addDay(TODAY, -1), bt1);

        FormView card = openCard(true);

        // Wait-deal 3 (states 3 and 4), overdue 2, pending 1 (state 4), today-done 2 (yesterday's
        // and bt2's history rows dropped).
        String[] expected = {"3", "2", "1", "2"};
        String[] tabs = {"process", "process", "process", "completed"};
        for (int i = 0; i < LABELS.length; i++) {
            assertEquals(expected[i], card.getLabelText(LABELS[i]), LABELS[i]);
            Host.click(card, LABELS[i]);
            FormShowParameter pool = card.getLastShownForm();
            assertEquals("task_billclassifybase", ((ListShowParameter) pool).getBillFormId());
            assertEquals(tabs[i], pool.getCustomParam("tab"));
            assertEquals("2", pool.getCustomParam("tasktype"));
            // For the completed list to show 2, its filter must drop yesterday's bt1 row as well
            // as bt2's.
            assertEquals(Integer.parseInt(expected[i]), poolRows(pool), LABELS[i]);
        }
        // Two done today against one yesterday gives 1 with the up marker.
        assertEquals("1", card.getLabelText("lblnumthanlastday"));
        assertTrue(card.isVisible("vectorapup"));
        assertFalse(card.isVisible("vectorapdown"));
    }

    @Test
    void withoutClassificationNothingIsNarrowedAndTheMarkerFollowsTheDifference() {
        task("billtype", bt2);
        done(DateUtils.addDay(TODAY, -1), bt2);

        FormView card = openCard(false);
        assertEquals("1", card.getLabelText("lblnumwaitdeal"));
        // With no classification the bt2 task counts. Zero done today against one yesterday gives
        // 1 with the down marker.
        assertEquals("1", card.getLabelText("lblnumthanlastday"));
        assertFalse(card.isVisible("vectorapup"));
        assertTrue(card.isVisible("vectorapdown"));
        Host.click(card, "lblnumwaitdeal");
        assertNull(card.getLastShownForm().getCustomParam("qfilter"));
        assertEquals(1, poolRows(card.getLastShownForm()));

        done(TODAY, bt1);
        card = openCard(false);
        // One done today and one yesterday are equal, so "--" shows with neither marker.
        assertEquals("--", card.getLabelText("lblnumthanlastday"));
        assertFalse(card.isVisible("vectorapup") || card.isVisible("vectorapdown"));
    }
}
