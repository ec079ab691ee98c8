/*
 * Checks the admin my-task card. Six labels count task_task rows of center 7 by pool type, state
 * and overdue flag, and each click opens task_administrate with those values and a serialized
 * filter. setUp makes user 1 leader of group 11 and a plain member of group 12. Each count must
 * equal the rows its list's filter matches. Choosing groups, or enabling group isolation in
 * hstc_sscparam, narrows the counts.
 */
package kd.ssc.hstc.formplugin.web.workbench;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.host.DataStore;
import kd.bos.host.Host;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.ssc.hstc.util.DateUtils;

/** The six admin numbers and the task_administrate list each opens. */
class WbMyTaskAdminPluginTest {

    private static final String[] LABELS = {"lblnumwaitassign", "lblnumassignerror", "lblnumwaitdeal",
        "lblnumouttime", "lblnumpending", "lblnumtodaydone"};
    /**
     * One minute past midnight, so the row counts as completed today whatever time the test runs.
     */
    private static final Date TODAY = new Date(DateUtils.getTodayTruncate().getTime() + 60_000L);

    @BeforeEach
    void setUp() {
        DataStore.clear();
        Host.reset();
        RequestContext.getOrCreate().setCurrUserId(1L);
        // Rows as group, pool type, state: 0/1 feed wait-assign, 0/2 assign-error, 1/3 wait-deal,
        // 1/3 with expirestate 2 is also overdue, 1/4 pending and 2/7 done.
        task(11L, "0", "1");
        task(12L, "0", "1");
        task(11L, "0", "2");
        task(11L, "1", "3");
        task(11L, "1", "3", "expirestate", "2");
        task(12L, "1", "3");
        task(11L, "1", "4");
        task(11L, "2", "7", "completetime", TODAY);
        task(11L, "2", "7", "completetime", DateUtils.addDay(TODAY, -1));
        // This row is in center 8, so no count includes it.
        task(11L, "0", "1", "sscid", 8L);
        group(11L, true);
        group(12L, false);
    }

    /** A group of center 7 with user 1 as a member, its leader or not. */
    private static void group(long id, boolean leader) {
        DynamicObject member = new DynamicObject("task_usergroup.entryentity");
        member.set("userfield", 1L);
        member.set("teamleader", leader);
        DataStore.insert("task_usergroup", "id", id, "createorg", 7L, "enable", "1",
                "entryentity", new DynamicObjectCollection(Collections.singletonList(member)));
    }

    private static void task(long group, String pooltype, String state, Object... more) {
        List<Object> pairs = new ArrayList<>(Arrays.asList("sscid", 7L, "usergroup", group, "pooltype", pooltype,
                "state", state));
        pairs.addAll(Arrays.asList(more));
        DataStore.insert("task_task", pairs.toArray());
    }

    /** The card on the admin home page, with these groups chosen there or all the user may see. */
    private static FormView openCard(Object... selected) {
        FormView home = WorkbenchHome.open("bizadmin");
        if (selected.length > 0) {
            Host.setValue(home, "usergroups", selected);
        }
        return WorkbenchHome.card(home, "hstc_wbmytaskadmin");
    }

    private static String[] counts(FormView card) {
        String[] counts = new String[LABELS.length];
        for (int i = 0; i < LABELS.length; i++) {
            counts[i] = card.getLabelText(LABELS[i]);
        }
        return counts;
    }

    @Test
    void sixCountsEqualTheRowsOfTheListsTheyOpen() {
        FormView card = openCard();
        // Wait-assign 2 (one row each in groups 11 and 12), assign-error 1, wait-deal 3, overdue
        // 1, pending 1 and today-done 1. Yesterday's row and the center-8 row are left out.
        assertEquals(Arrays.asList("2", "1", "3", "1", "1", "1"), Arrays.asList(counts(card)));

        // Expected pooltype, state and expire params per label, in LABELS order; null means no
        // such param.
        String[][] params = {{"0", "1", null}, {"0", "2", null}, {"1", "3", null}, {"1", null, "2"},
            {"1", "4", null}, {"2", null, null}};
        for (int i = 0; i < LABELS.length; i++) {
            Host.click(card, LABELS[i]);
            ListShowParameter list = (ListShowParameter) card.getLastShownForm();
            assertEquals("task_administrate", list.getFormId());
            assertEquals(params[i][0], list.getCustomParam("pooltype"));
            assertEquals(params[i][1], list.getCustomParam("state"));
            assertEquals(params[i][2], list.getCustomParam("expire"));
            assertEquals(7L, list.getCustomParam("sscid"));
            assertEquals(11L, list.getCustomParam("usergroupid"));
            assertEquals(Integer.parseInt(counts(card)[i]), listRows(list), LABELS[i]);
        }
    }

    private static int listRows(FormShowParameter list) {
        // Only the list's own filter applies, so it must carry center, pool, state and date itself
        // for the counts to match.
        QFilter filter = QFilter.fromSerializedString((String) list.getCustomParam("qfilter"));
        return QueryServiceHelper.query("task_task", "id", new QFilter[]{filter}).size();
    }

    @Test
    void selectedGroupsNarrowEveryCountAndIsolationNarrowsWaitAssignToo() {
        FormView card = openCard(12L);
        // With group 12 chosen, wait-assign and assign-error keep 2 and 1, because those pool-0
        // rows are not narrowed by group. Wait-deal drops to group 12's single row and the rest
        // drop to 0.
        assertEquals(Arrays.asList("2", "1", "1", "0", "0", "0"), Arrays.asList(counts(card)));
        Host.click(card, "lblnumwaitdeal");
        FormShowParameter list = card.getLastShownForm();
        assertEquals(12L, list.getCustomParam("usergroupid"));
        // Group ids reach the list as strings.
        assertEquals(Arrays.asList("12"), list.getCustomParam("cusUserGroupIdList"));
        assertEquals(1, listRows(list));

        DataStore.insert("hstc_sscparam", "sscid", 7L, "usergroupisolation", true);
        // With isolation on, wait-assign keeps only group 12's row, and assign-error, whose row is
        // in group 11, drops to 0.
        assertEquals(Arrays.asList("1", "0", "1", "0", "0", "0"), Arrays.asList(counts(openCard(12L))));
    }
}
