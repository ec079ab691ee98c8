/*
 * Checks the task pool list: the default order it puts ahead of any list order, the empty preview,
 * and the export button gated by a permission item. Four tasks are stored with a priority level
 * and a receive time. open builds a fresh list view for each case with the given order and preview
 * flag.
 */
package kd.ssc.hstc.formplugin.web.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.DataStore;
import kd.bos.host.Host;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.list.ListView;

/** The task pool list's order, preview and the permission-mapped export item. */
class TaskQueryListPoolPluginTest {

    private static final String FORM = "hstc_taskquerylistpool";
    private static final String EXPORT = "tk_mytask_exportexcel";

    @BeforeEach
    void setUp() {
        DataStore.clear();
        Host.reset();
        RequestContext.get().setCurrUserId(1L);
        // Priority 1 sorts first in ascending order, so the high level comes before the low one.
        DynamicObject high = DataStore.insert("task_tasklevel", "priority", 1);
        DynamicObject low = DataStore.insert("task_tasklevel", "priority", 2);
        task(10L, "a", low, 1000L);
        task(11L, "b", high, 2000L);
        task(12L, "c", high, 1000L);
        task(13L, "d", high, 1000L);
    }

    private static void task(long id, String subject, DynamicObject level, long time) {
        DataStore.insert("task_task", "id", id, "subject", subject, "tasklevelid", level, "receivetime", new Date(time));
    }

    private static ListView open(String orderBy, boolean preview) {
        ListShowParameter p = new ListShowParameter();
        p.setFormId(FORM);
        p.getListFilterParameter().setOrderBy(orderBy);
        p.setCustomParam("isPreview", preview);
        return (ListView) Host.open(p);
    }

    @Test
    void rowsFollowTheDefaultOrderThenTheListOrder() {
        ListView view = open(null, false);
        assertEquals("tasklevelid.priority asc,receivetime asc", view.getLastOrderBy());
        // Tasks 12 and 13 share priority 1 and time 1000 and tie with 12 first, then come 11 at
        // time 2000 and finally 10 with priority 2.
        assertEquals(Arrays.asList(12L, 13L, 11L, 10L), view.getRowIds());

        view = open("subject desc", false);
        // A list order is appended after the default keys, so it only settles ties: subject desc
        // puts d before c.
        assertEquals("tasklevelid.priority asc,receivetime asc,subject desc", view.getLastOrderBy());
        assertEquals(Arrays.asList(13L, 12L, 11L, 10L), view.getRowIds());

        // An order equal to the default is not appended a second time, and preview mode shows no
        // rows.
        assertEquals("tasklevelid.priority asc,receivetime asc", open("tasklevelid.priority asc,receivetime asc", false).getLastOrderBy());
        assertEquals(Collections.emptyList(), open(null, true).getRowIds());
    }

    @Test
    void exportNeedsItsPermissionItem() {
        // The export item's name is stored so the refusal can show it.
        DataStore.insert("perm_permitem", "id", "hstc_permitem_export", "name", "Export");
        ListView view = open(null, false);
        // Without a user permission row the click is refused, and one error notice contains the
        // item name.
        assertFalse(Host.clickItem(view, EXPORT));
        assertEquals(1, view.getNotices("error").size());
        assertTrue(view.getNotices("error").get(0).contains("Export"));

        // Granting the item on task_task under the given app lets the click through. The only
        // notice is still the earlier error, and no operation runs.
        DataStore.insert("perm_userperm", "user", 1L, "app", "40A+670S4LST", "entity", "task_task",
                "permitem", "hstc_permitem_export");
        assertTrue(Host.clickItem(view, EXPORT));
        assertEquals(1, view.getNotices().size());
        assertTrue(view.getOperations().isEmpty());
    }

    @Test
    void openedWithRightsOrAsSuperUserSkipsTheCheck() {
        ListShowParameter p = new ListShowParameter();
        p.setFormId(FORM);
        // A list opened with hasRight set to true lets export through without any permission row.
        p.setHasRight(true);
        assertTrue(Host.clickItem(Host.open(p), EXPORT));
        // For a super user, export and refresh both pass; the refresh makes the second load and no
        // notice is raised.
        DataStore.insert("bos_user", "id", 1L, "issuperuser", true);
        ListView view = open(null, false);
        assertTrue(Host.clickItem(view, EXPORT));
        assertTrue(Host.clickItem(view, "tk_mytask_refresh"));
        assertEquals(2, view.getLoadCount());
        assertTrue(view.getNotices().isEmpty());
    }
}
