/*
 * Exercises the to-do card on the business home page: its rows of the current user's processing
 * tasks, the more link to the full pool list, the subject link to a task's approval form, and the
 * ask button that requests a task. openCard first drops all permission rows, so withCenter alone
 * decides whether the user gets center 7 or no center. Rows are expected sorted by level priority,
 * then by receive time, and capped at forty. The more link shows with 41 tasks and is hidden with
 * 0 or 3. The ask panel shows with no rows and hides otherwise. Closing the ask form maps its
 * returned key to a notice kind and writes an app log.
 */
package kd.ssc.hstc.formplugin.web.workbench;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.host.DataStore;
import kd.bos.host.Host;
import kd.bos.list.ListShowParameter;
import kd.bos.log.api.AppLogInfo;
import kd.bos.mvc.form.FormView;
import kd.bos.servicehelper.log.LogServiceHelper;

/** The to-do card rows, the more link, the subject link and the ask operation. */
class WbTodoTaskPluginTest {

    /**
     * Two task levels of center 7; the smaller priority number, 1, sorts first.
     */
    private DynamicObject urgent, normal;

    @BeforeEach
    void setUp() {
        DataStore.clear();
        Host.reset();
        LogServiceHelper.clear();
        RequestContext.getOrCreate().setCurrUserId(1L);
        urgent = DataStore.insert("task_tasklevel", "createorg", 7L, "enable", "1", "priority", 1);
        normal = DataStore.insert("task_tasklevel", "createorg", 7L, "enable", "1", "priority", 5);
    }

    /**
     * Inserts a processing task of user 1 in center 7; the trailing name-value pairs are set on
     * the row afterwards, so they override these defaults.
     */
    private static DynamicObject task(String subject, DynamicObject level, long receive, Object... more) {
        DynamicObject row = DataStore.insert("task_task", "sscid", 7L, "personid", 1L, "pooltype", "1",
                "subject", subject, "tasklevelid", level, "receivetime", new Date(receive));
        for (int i = 0; i < more.length; i += 2) {
            row.set((String) more[i], more[i + 1]);
        }
        return row;
    }

    /** The card on the business home page of a user with center 7, or with no center (sscid 0). */
    private static FormView openCard(boolean withCenter) {
        // Drops earlier grants so that a card opened without a center really has none.
        DataStore.rows("perm_userperm").clear();
        FormView home = withCenter ? WorkbenchHome.open("biz")
                : Host.open("hstc_apphome", Collections.<String, Object>singletonMap("source", "biz"));
        return WorkbenchHome.card(home, "hstc_wbtodotask");
    }

    private static List<DynamicObject> rows(FormView card) {
        return ((CardEntry) card.getControl("entryentity")).getRows();
    }

    @Test
    void rowsByLevelAndReceiveTimeThenSubjectOpensTheDetailOrTellsTheTaskIsGone() {
        // Expected order: C (urgent) first, then A and B by receive time, 50 before 100. The other
        // user's row and the center-8 row are left out.
        DynamicObject audit = task("B", normal, 100L, "tasktypeid", DataStore.insert("task_tasktype", "qualityjudge", "4"));
        task("A", normal, 50L);
        DynamicObject first = task("C", urgent, 200L);
        task("other user", urgent, 1L, "personid", 2L);
        task("other center", urgent, 1L, "sscid", 8L);

        FormView card = openCard(true);
        List<DynamicObject> rows = rows(card);
        assertEquals(3, rows.size());
        assertEquals("C", rows.get(0).getString("subject"));
        assertEquals("A", rows.get(1).getString("subject"));
        CardEntry entry = card.getControl("entryentity");
        // The level tag shows for the urgent row and is hidden for the normal one.
        assertFalse(entry.isChildHidden(0, "tasklevelid"));
        assertTrue(entry.isChildHidden(1, "tasklevelid"));
        assertFalse(card.isVisible("lblmore"));
        assertFalse(card.isVisible("flexpanel_ask"));

        // A plain task opens the bill approval form, while the task whose type has qualityjudge
        // "4" opens the other approval form; each form is given the task id.
        Host.clickCardLink(card, "entryentity", "subject", 0);
        assertEquals("hstc_taskapprove_billhr", card.getLastShownForm().getFormId());
        assertEquals(first.getPkValue(), card.getLastShownForm().getCustomParam("taskid"));
        Host.clickCardLink(card, "entryentity", "subject", 2);
        assertEquals("hstc_taskapprove_acthr", card.getLastShownForm().getFormId());
        assertEquals(audit.getPkValue(), card.getLastShownForm().getCustomParam("taskid"));

        // Once the task is gone, clicking its row opens no new form and shows a notice instead.
        DataStore.delete("task_task", first.getPkValue());
        Host.clickCardLink(card, "entryentity", "subject", 0);
        assertEquals(2, card.getShownForms().size());
        assertEquals("该任务状态已变更。", card.getLastNotice().message);
    }

    @Test
    void noTasksOrMoreThanFortyDecideTheMoreLinkAndTheAskPanel() {
        // A waiting-assign task with no person gives the card no rows, so the ask panel shows.
        DataStore.insert("task_task", "sscid", 7L, "pooltype", "0", "state", "2");
        FormView card = openCard(true);
        assertTrue(rows(card).isEmpty());
        assertFalse(card.isVisible("lblmore"));
        assertTrue(card.isVisible("flexpanel_ask"));

        // Receive times run from 0 to 40 ms. The card keeps the first forty by receive time, so
        // T40 drops and T39 is last.
        for (int i = 0; i < 41; i++) {
            task("T" + i, normal, i);
        }
        card = openCard(false);
        assertEquals(40, rows(card).size());
        assertEquals("T39", rows(card).get(39).getString("subject"));
        assertTrue(card.isVisible("lblmore"));
        assertFalse(card.isVisible("flexpanel_ask"));
        // With no center, the more link opens the pool list on the process tab with sscid 0L and
        // no filter.
        Host.click(card, "lblmore");
        ListShowParameter pool = (ListShowParameter) card.getLastShownForm();
        assertEquals("task_billclassifybase", pool.getBillFormId());
        assertEquals("process", pool.getCustomParam("tab"));
        assertEquals(0L, pool.getCustomParam("sscid"));
        assertNull(pool.getCustomParam("qfilter"));

        // Without a center, asking raises a confirmation instead of opening the ask form, so only
        // the list counts as a shown form.
        Host.click(card, "btnask");
        assertEquals(1, card.getConfirms().size());
        assertEquals(1, card.getShownForms().size());
    }

    @Test
    void askFormOutcomesGiveTheirNoticeAndAnAppLog() {
        FormView card = openCard(true);
        // Each returned key is paired with its expected notice kind: success gives success, parent
        // or local give a tip, and any other key gives an error with the fixed failure message
        // checked below.
        String[][] outcomes = {{"success", "success"}, {"parent", "tip"}, {"local", "tip"}, {"other", "error"}};
        for (String[] outcome : outcomes) {
            Host.click(card, "btnask");
            FormShowParameter ask = card.getLastShownForm();
            assertEquals("task_taskask", ask.getFormId());
            assertEquals("7", ask.getCustomParam("sscid.id"));
            Map<String, StringBuffer> data = Collections.singletonMap(outcome[0], new StringBuffer("m " + outcome[0]));
            Host.closeShown(card, ask, data);
            assertEquals(outcome[1], card.getLastNotice().kind);
        }
        assertEquals("获取任务失败。", card.getLastNotice().message);
        List<AppLogInfo> logs = LogServiceHelper.getLogs();
        assertEquals(4, logs.size());
        assertEquals("task_task", logs.get(0).getBizObjID());

        int updates = card.getUpdateViewCount();
        Host.click(card, "btnask");
        // Closing with no data logs nothing and gives no notice, yet still refreshes the view
        // once.
        Host.closeLastShown(card, null);
        assertEquals(4, LogServiceHelper.getLogs().size());
        assertEquals(4, card.getNotices().size());
        assertEquals(updates + 1, card.getUpdateViewCount());
    }
}
