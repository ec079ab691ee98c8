/*
 * Tests the shared-service app home page: which dashboard scheme it loads, which cards it opens,
 * and the filter values it keeps in the page cache. The page picks its scheme from the "source"
 * show parameter, its current center from sscid, and the user-group, group-list and bill-classify
 * filters, which are checked against the user's perm_userperm rows and the task_usergroup data.
 * Refusals open hstc_errorpage, either in the main tab or inside the page's error container. Cache
 * keys, combo values and the grid-call log recorded by HstcAppHomePlugin are compared after each
 * step.
 */
package kd.ssc.hstc.formplugin.web.workbench;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.host.DataStore;
import kd.bos.host.Host;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;

/** App home page and its error page. */
class HstcAppHomePluginTest {

    /**
     * Expected cached scheme ids for the admin and biz sources; they are compared only as strings.
     */
    private static final String ADMIN = "1950101676992029696";
    private static final String BIZ = "1950098725946844160";

    @BeforeEach
    void setUp() {
        DataStore.clear();
        Host.reset();
        RequestContext.getOrCreate().setCurrUserId(1L);
        // User 1 starts as a normal user; one test switches this flag to true.
        DataStore.insert("bos_user", "id", 1L, "issuperuser", false);
        for (long org : new long[]{100L, 200L, 300L}) {
            DataStore.insert("bos_org", "id", org);
        }
        // user 1: every hstc entity in center 100, the admin home page also in 200
        grant(100L, "");
        grant(200L, "hstc_apphomeadmin");
        // Group 11 (center 100, enabled, led by user 1), group 12 (center 100, enabled, user 2),
        // group 13 (center 100, disabled "0", user 1) and group 21 (center 200, user 2). Group 13
        // is never offered, so enable "0" keeps a group out.
        group(11L, 100L, "1", 1L, true);
        group(12L, 100L, "1", 2L, false);
        group(13L, 100L, "0", 1L, false);
        group(21L, 200L, "1", 2L, false);
        // Classify 6 is a child of 5 in center 100, and 7 is a root in center 200, so choosing 5
        // should cover [5,6].
        DataStore.insert("task_taskbillclassify", "id", 5L, "ssccenter", 100L, "parent", 0L);
        DataStore.insert("task_taskbillclassify", "id", 6L, "ssccenter", 100L, "parent", 5L);
        DataStore.insert("task_taskbillclassify", "id", 7L, "ssccenter", 200L, "parent", 0L);
    }

    private static void grant(long org, String entity) {
        DataStore.insert("perm_userperm", "user", 1L, "org", org, "app", "hstc", "entity", entity, "permitem", "view");
    }

    /**
     * Builds a group with one member entry holding the user id and the leader flag.
     */
    private static void group(long id, long org, String enable, long user, boolean leader) {
        DynamicObjectCollection members = new DynamicObjectCollection();
        DynamicObject member = new DynamicObject("task_usergroup.entryentity");
        member.set("userfield", user);
        member.set("teamleader", leader);
        members.add(member);
        DataStore.insert("task_usergroup", "id", id, "name", "G" + id, "createorg", org, "enable", enable,
                "entryentity", members);
    }

    private static FormView open(String formId, String source) {
        // A null source opens the form with no custom parameters at all, rather than with a null
        // value.
        return Host.open(formId, source == null ? null : Collections.<String, Object>singletonMap("source", source));
    }

    private static String cache(FormView view, String key) {
        return view.getPageCache().get(key);
    }

    /** Every card of the scheme is open under the home page. */
    private static void assertCardsOpen(FormView view, String... formIds) {
        for (String formId : formIds) {
            FormView card = WorkbenchHome.card(view, formId);
            assertTrue(card != null && card.isOpened() && !card.isClosed(), formId);
            // Checks that the card was shown as a child of this home page.
            assertEquals(view.getPageId(), card.getFormShowParameter().getParentPageId());
        }
    }

    private static List<String> grid(FormView view) {
        // The plugin records each grid refresh call by name, so the tests can count refreshes.
        return view.getPlugin(HstcAppHomePlugin.class).getGridCalls();
    }

    private static List<String> comboValues(FormView view) {
        List<String> values = new ArrayList<>();
        for (ComboItem item : view.<ComboEdit>getControl("usergroup").getComboItems()) {
            values.add(item.getValue());
        }
        return values;
    }

    /** The error form the page showed last in that container, with that message. */
    private static void assertError(FormView view, String target, String msg) {
        FormShowParameter shown = view.getLastShownForm();
        assertEquals("hstc_errorpage", shown.getFormId());
        assertEquals(target, shown.getOpenStyle().getTargetKey());
        assertEquals(msg, shown.getCustomParam("errormsg"));
        // Only errors shown in the page's own container swap it with the grid container.
        if ("flexerrorpageap".equals(target)) {
            assertTrue(view.isVisible("flexerrorpageap"));
            assertFalse(view.isVisible("flexgridcontainerap"));
        }
    }

    /**
     * Returns the ids of rows that pass every filter, so lookup filters are judged by what they
     * select. For example, the center lookup must keep orgs 100 and 200 and drop 300.
     */
    private static List<Long> matching(List<QFilter> filters, String entity) {
        List<Long> ids = new ArrayList<>();
        for (DynamicObject row : DataStore.rows(entity)) {
            boolean ok = true;
            for (QFilter f : filters) {
                ok &= f.test(row);
            }
            if (ok) {
                ids.add(row.getLong("id"));
            }
        }
        return ids;
    }

    @Test
    void openWithoutSourceEndsOnTheNoRightErrorPage() {
        FormView view = open("hstc_apphome", null);
        // With no source, the home page shows its no-right error in the main tab and caches no
        // scheme.
        assertError(view, "appmiantab", "无首页权限。");
        assertNull(cache(view, "pgCache_currentScheme"));
        assertNull(WorkbenchHome.card(view, "hstc_wbmytaskbiz"));
        // The current center is still cached as 100 even though the page failed.
        assertEquals("100", cache(view, "sscid"));
        // no scheme yet: refresh button and toolbar item are ignored
        Host.click(view, "refreshbtn");
        Host.clickItem(view, "refresh");
        // The refresh controls do nothing while no scheme is loaded.
        assertFalse(grid(view).contains("clickFreshGridContainer"));

        FormView error = Host.open(view.getLastShownForm());
        assertEquals("无首页权限。", error.getModel().getValue("textareafield"));
        // Without an errormsg parameter, the error page shows its own default permission message.
        assertEquals("权限错误，请联系系统管理员。", Host.open("hstc_errorpage").getModel().getValue("textareafield"));
    }

    @Test
    void openAsAdminLoadsTheAdminSchemeAndTheGroups() {
        FormView view = open("hstc_apphome", "bizadmin");
        assertEquals(ADMIN, cache(view, "pgCache_currentScheme"));
        // The last grid call loads the admin scheme by id.
        assertEquals("refreshGridContainer:" + ADMIN, grid(view).get(grid(view).size() - 1));
        assertCardsOpen(view, "hstc_wbmytaskadmin", "hstc_taskdistribution", "hstc_wbtaskoverdueratio",
                "hstc_wbtaskproanalysis", "hstc_wbcosttimetop", "hstc_wbtaskactivitylevel", "hstc_tasknumandtimeeff",
                "hstc_overduenumtimeff", "hstc_wbtaskefficiencyrank");
        assertEquals("100", cache(view, "sscid"));
        assertEquals("true", cache(view, "ifShowLeaderHomePage"));
        assertEquals("false", cache(view, "isOpenTeamleader"));
        assertEquals("-1", cache(view, "usergroupid"));
        // Only enabled groups of center 100 are listed: 11 and 12, not 13. The combo adds "-1" in
        // front as the default entry.
        assertEquals("[11,12]", cache(view, "usergroupidset"));
        assertEquals("[-1, 11, 12]", comboValues(view).toString());
        // The multi-select group field is filled with the same two groups.
        assertEquals(2, view.getModel().getDataEntity().getDynamicObjectCollection("usergroups").size());
        assertTrue(view.isVisible("flexgridcontainerap"));
        assertFalse(view.isVisible("flexerrorpageap"));
    }

    @Test
    void openAsBizLoadsTheBizSchemeWithoutGroups() {
        FormView view = open("hstc_apphome", "biz");
        assertEquals(BIZ, cache(view, "pgCache_currentScheme"));
        assertEquals("false", cache(view, "ifShowLeaderHomePage"));
        // The biz scheme hides both group fields and caches no group set.
        assertFalse(view.isVisible("usergroup"));
        assertFalse(view.isVisible("usergroups"));
        assertNull(cache(view, "usergroupidset"));
        assertCardsOpen(view, "hstc_wbmytaskbiz", "hstc_wbtodotask", "hstc_wbtasksituation", "hstc_wbtaskefficiencyrank");
        assertEquals("0", WorkbenchHome.card(view, "hstc_wbmytaskbiz").getLabelText("lblnumwaitdeal"));
        // biz scheme: a new center refreshes the grid without loading groups, and the cards count its tasks
        DataStore.insert("perm_userperm", "user", 1L, "org", 200L, "app", "hstc", "entity", "hstc_apphomebiz");
        // A task for user 1 in center 200 with pooltype "1" and state "3" is what the biz card
        // counts as waiting after the center changes.
        DataStore.insert("task_task", "sscid", 200L, "personid", 1L, "pooltype", "1", "state", "3");
        grid(view).clear();
        Host.setValue(view, "sscid", 200L);
        assertEquals("200", cache(view, "sscid"));
        // On the biz scheme, a center change gives exactly one grid refresh.
        assertEquals("[clickFreshGridContainer]", grid(view).toString());
        assertNull(cache(view, "usergroupidset"));
        assertEquals("1", WorkbenchHome.card(view, "hstc_wbmytaskbiz").getLabelText("lblnumwaitdeal"));
    }

    @Test
    void changingTheFiltersCachesThemAndRefreshes() {
        FormView view = open("hstc_apphome", "bizadmin");
        grid(view).clear();
        Host.setValue(view, "usergroup", "12");
        assertEquals("12", cache(view, "usergroupid"));
        Host.setValue(view, "usergroup", "-1");
        assertEquals("-1", cache(view, "usergroupid"));
        Host.setValue(view, "usergroups", new Object[]{12L});
        assertEquals("[12]", cache(view, "userGroupIdsSelected"));
        Host.setValue(view, "taskbillclassify", 5L);
        // Choosing classify 5 caches it together with its child 6; clearing it caches an empty
        // string.
        assertEquals("[5,6]", cache(view, "taskbillclassifyidset"));
        Host.setValue(view, "taskbillclassify", null);
        assertEquals("", cache(view, "taskbillclassifyidset"));
        Host.click(view, "refreshbtn");
        Host.clickItem(view, "refresh");
        // Seven refreshes: two group choices, one group list, two classify changes, the refresh
        // button and the refresh item.
        assertEquals(Collections.nCopies(7, "clickFreshGridContainer"), grid(view));
        assertEquals(0, view.getShownForms().size());

        // clearing the groups puts them back and refreshes nothing
        Host.setValue(view, "usergroups", null);
        // Clearing the group list puts the last selection back and does not refresh.
        assertEquals(1, view.getModel().getDataEntity().getDynamicObjectCollection("usergroups").size());
        assertEquals("[12]", cache(view, "userGroupIdsSelected"));
        assertEquals(7, grid(view).size());

        // a group of another center is refused
        Host.setValue(view, "usergroup", "21");
        assertError(view, "flexerrorpageap", "无该用户组权限，请检查数据。");
        // After the refusal, the group is reset to the "-1" entry.
        assertEquals("-1", cache(view, "usergroupid"));
    }

    @Test
    void changingTheCenterReloadsItsGroupsOrRefusesIt() {
        FormView view = open("hstc_apphome", "bizadmin");
        Host.setValue(view, "taskbillclassify", 5L);
        grid(view).clear();
        Host.setValue(view, "sscid", 200L);
        assertEquals("200", cache(view, "sscid"));
        // A center change clears the classify filter, because the old classify belongs to the
        // previous center.
        assertEquals("", cache(view, "taskbillclassifyidset"));
        assertNull(view.getModel().getValue("taskbillclassify"));
        // The groups are reloaded for center 200, leaving only 21.
        assertEquals("[21]", cache(view, "usergroupidset"));
        assertEquals("[-1, 21]", comboValues(view).toString());
        assertTrue(grid(view).contains("clickFreshGridContainer"));

        // center 300 is not shared to the admin home page
        Host.setValue(view, "sscid", 300L);
        assertError(view, "flexerrorpageap",
                "当前应用下共享职责管理的共享中心类型与用户授予的组织权限不一致，请联系系统管理员。");
        // A refused center change keeps the previous center cached.
        assertEquals("200", cache(view, "sscid"));
    }

    @Test
    void groupIsolationLimitsTheGroupsToThoseTheUserLeads() {
        DataStore.insert("hstc_sscparam", "sscid", 100L, "usergroupisolation", true);
        DataStore.insert("hstc_sscparam", "sscid", 200L, "usergroupisolation", true);
        FormView view = open("hstc_apphome", "bizadmin");
        assertEquals("true", cache(view, "isOpenTeamleader"));
        // With group isolation on, only groups the user leads are offered: 11, not 12.
        assertEquals("[-1, 11]", comboValues(view).toString());
        Host.setValue(view, "usergroup", "12");
        assertError(view, "flexerrorpageap", "无该用户组的组长权限。");
        // user 1 leads no group of center 200
        Host.setValue(view, "sscid", 200L);
        assertError(view, "flexerrorpageap", "无用户组的组长权限。");
        // When user 1 leads no group in the new center, the cached group becomes empty instead of
        // "-1".
        assertEquals("", cache(view, "usergroupid"));
    }

    @Test
    void superUserSeesEveryEnabledGroupButNeedsOne() {
        DataStore.find("bos_user", 1L).set("issuperuser", true);
        FormView view = open("hstc_apphome", "bizadmin");
        assertEquals("true", cache(view, "isSysAdminAndAllRight"));
        // A super user sees every enabled group of the center, whether or not they lead it.
        assertEquals("[-1, 11, 12]", comboValues(view).toString());
        Host.setValue(view, "sscid", 300L);
        // A super user can switch to center 300 despite having no grant there, but is refused
        // because that center has no groups.
        assertError(view, "flexerrorpageap", "该共享中心下的用户组为空，请检查数据。");
    }

    @Test
    void menuPagesAreRefusedWithoutTheirRight() {
        // Removing every permission row makes both menu pages cancel their opening.
        DataStore.rows("perm_userperm").clear();
        FormView admin = open("hstc_apphomeadmin", "bizadmin");
        assertFalse(admin.isOpened());
        assertEquals("无当前菜单权限。", admin.getCancelMessage());
        assertFalse(open("hstc_apphomebiz", "biz").isOpened());
        grant(200L, "hstc_apphomebiz");
        // A single grant on the biz page in center 200 is enough to open it with the biz scheme.
        assertEquals(BIZ, cache(open("hstc_apphomebiz", "biz"), "pgCache_currentScheme"));
    }

    @Test
    void lookupsOfferOnlyWhatTheCenterAndUserAllow() {
        FormView view = open("hstc_apphome", "bizadmin");
        BeforeF7SelectEvent ssc = Host.openF7(view, "sscid");
        // The center lookup offers only granted centers, 100 and 200.
        assertEquals("[100, 200]", matching(ssc.getCustomQFilters(), "bos_org").toString());

        BeforeF7SelectEvent classify = Host.openF7(view, "taskbillclassify");
        assertEquals("[5, 6]", matching(classify.getCustomQFilters(), "task_taskbillclassify").toString());
        ListShowParameter lookup = (ListShowParameter) classify.getFormShowParameter();
        // The classify lookup applies the same filters to its list and to its tree.
        assertEquals(classify.getCustomQFilters(), lookup.getListFilterParameter().getQFilters());
        assertEquals(classify.getCustomQFilters(), lookup.getTreeFilterParameter().getQFilters());

        BeforeF7SelectEvent groups = Host.openF7(view, "usergroups");
        assertEquals("100", groups.getFormShowParameter().getCustomParam("sscId"));
        // The group lookup receives the current center and offers only its enabled groups.
        assertEquals("[11, 12]", matching(groups.getCustomQFilters(), "task_usergroup").toString());
    }
}
