package kd.ssc.hstc.business.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.host.DataStore;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.ssc.hstc.util.DateUtils;

/** Card filters, admin counts, user and group scope, axis tops. */
class TaskIndexDataServiceTest {

    private final TaskIndexDataService service = TaskIndexDataService.getInstance();

    @BeforeEach
    void setUp() {
        DataStore.clear();
        RequestContext.get().setCurrUserId(1L);
        // groups of center 7: 5 led by user 1 (members 1, 2), 6 child of 5 (member 3), 9 member 4 only
        group(5L, 0L, new long[]{1L, 2L}, true);
        group(6L, 5L, new long[]{3L}, false);
        group(9L, 0L, new long[]{4L, 1L}, false);
        Date now = new Date();
        // pool, state, expire, group
        task(1, "0", "1", "0", 5L, null);
        task(2, "0", "2", "0", 9L, null);
        task(3, "1", "3", "2", 5L, null);
        task(4, "1", "4", "0", 6L, null);
        task(5, "2", "7", "0", 5L, now);
        task(6, "2", "7", "0", 9L, DateUtils.addDay(now, -1));
    }

    private static void group(long id, long parent, long[] users, boolean firstLeads) {
        DynamicObjectCollection members = new DynamicObjectCollection();
        for (long user : users) {
            DynamicObject member = new DynamicObject("task_usergroup_entry");
            member.set("userfield", user);
            member.set("teamleader", firstLeads && user == users[0]);
            members.add(member);
        }
        DataStore.insert("task_usergroup", "id", id, "createorg", 7L, "enable", "1", "parent", parent, "entryentity", members);
    }

    private static void task(long id, String pool, String state, String expire, long group, Date complete) {
        DataStore.insert("task_task", "id", id, "sscid", 7L, "pooltype", pool, "state", state, "expirestate", expire,
                "usergroup", group, "completetime", complete);
    }

    private static int rows(QFilter... filters) {
        return QueryServiceHelper.query("task_task", "id", filters).size();
    }

    @Test
    void axisTopInFiveSteps() {
        assertEquals(5, TaskIndexDataService.getBaseYMaxValue(0));
        assertEquals(5, TaskIndexDataService.getBaseYMaxValue(3));
        assertEquals(10, TaskIndexDataService.getBaseYMaxValue(7));
        assertEquals(10, TaskIndexDataService.getBaseYMaxValue(10));
        assertEquals(25, TaskIndexDataService.getBaseYMaxValue(11));
        assertEquals(250, TaskIndexDataService.getBaseYMaxValue(101));
        assertEquals(0, new BigDecimal("0.5").compareTo(TaskIndexDataService.getBaseYMaxValue(new BigDecimal("0.3"))));
        assertEquals(0, new BigDecimal("5").compareTo(TaskIndexDataService.getBaseYMaxValue(new BigDecimal("3.456"))));
        assertEquals(0, new BigDecimal("5").compareTo(TaskIndexDataService.getBaseYMaxValue(BigDecimal.ZERO)));
    }

    @Test
    void adminCountsEqualTheListTheClickOpens() {
        QFilter all = TaskIndexDataService.getTaskQFilterForLeaderMulti(7L, new ArrayList<>(), new HashSet<>(), true);
        QFilter mine = TaskIndexDataService.getTaskQFilterForLeaderMulti(7L, new ArrayList<>(), new HashSet<>(Arrays.asList(5L, 6L)), false);
        QFilter chosen = TaskIndexDataService.getTaskQFilterForLeaderMulti(7L, Collections.singletonList(9L), new HashSet<>(), false);
        assertEquals(1, TaskIndexDataService.getTaskNumWaitAssign(all));
        assertEquals(1, TaskIndexDataService.getTaskNumAssignError(all));
        assertEquals(0, TaskIndexDataService.getTaskNumAssignError(mine));
        assertEquals(1, TaskIndexDataService.getTaskNumAssignError(chosen));
        assertEquals(1, TaskIndexDataService.getTaskNumWaitdeal(mine));
        assertEquals(1, TaskIndexDataService.getTaskNumOutTime(mine));
        assertEquals(1, TaskIndexDataService.getTaskNumPending(mine));
        assertEquals(1, TaskIndexDataService.getTaskNumTodayDone(all));
        // the same filter the card serializes for the task_administrate list
        QFilter click = new QFilter("pooltype", "=", "1").and(mine).and(new QFilter("state", "=", "4"));
        assertEquals(rows(click), TaskIndexDataService.getTaskNumPending(mine));
        assertEquals(0, rows(TaskIndexDataService.getTaskQFilterForLeaderMulti(7L, null, new HashSet<>(), false)));
        assertEquals(6, rows(TaskIndexDataService.getWaitDisTaskQFilter(7L)));
    }

    @Test
    void historyFiltersWithAndWithoutTruncation() {
        Date noon = new Date(DateUtils.getTodayTruncate().getTime() + 12 * 3600_000L);
        DataStore.insert("task_taskhistory", "sscid", 7L, "completetime", new Date(noon.getTime() + 3600_000L));
        DataStore.insert("task_taskhistory", "sscid", 7L, "completetime", new Date(noon.getTime() - 3600_000L));
        DataStore.insert("task_taskhistory", "sscid", 8L, "completetime", noon);
        assertEquals(2, QueryServiceHelper.query("task_taskhistory", "id",
                new QFilter[]{TaskIndexDataService.getTaskHistoryQFilter(7L, noon, noon)}).size());
        assertEquals(1, QueryServiceHelper.query("task_taskhistory", "id",
                new QFilter[]{TaskIndexDataService.getTaskHistoryQFilterNoTruncate(7L, noon, DateUtils.addDay(noon, 1))}).size());
        assertEquals(2, QueryServiceHelper.query("task_taskhistory", "id",
                new QFilter[]{TaskIndexDataService.getTaskefficiencyQFilter(null, noon, 7L)}).size());
    }

    @Test
    void userAndGroupScope() {
        List<Long> users = new ArrayList<>();
        QFilter me = service.getUserQFilter(7L, new ArrayList<>(), false, false, users);
        assertEquals(Collections.singletonList(1L), users);
        assertTrue(me.test(person(1L)) && !me.test(person(2L)));
        users.clear();
        service.getUserQFilter(7L, Arrays.asList(5L, 9L), false, false, users);
        assertEquals(Arrays.asList(1L, 2L, 4L), users);
        users.clear();
        service.getUserQFilter(7L, new ArrayList<>(), true, false, users);
        assertEquals(Arrays.asList(1L, 2L, 3L), users);
        assertNull(service.getUserQFilter(7L, new ArrayList<>(), true, true));
        users.clear();
        assertTrue(service.getUserQFilter(7L, new ArrayList<>(), true, true, users).test(person(99L)));
        assertTrue(users.isEmpty());
        assertEquals(Arrays.asList(5L, 9L), UserGroupService.getUsergroupIds(7L, 1L));
        assertNull(UserGroupService.getUsergroupIds(7L, 99L));
        assertEquals(Arrays.asList(5L, 6L), UserGroupService.getInstance().getLevelGroupIdsForLeader(7L, 1L));
        assertEquals(2, UserGroupService.getInstance().queryUserGroupById(new HashSet<>(Arrays.asList(5L, 6L))).length);
    }

    @Test
    void homePageRights() {
        AppHomeService home = AppHomeService.getInstance();
        assertFalse(home.ifShowLeaderHomePage(1L));
        assertTrue(home.checkUserGroupIsolation(1L, 7L));
        DataStore.insert("hstc_sscparam", "sscid", 7L, "usergroupisolation", true);
        assertFalse(home.checkUserGroupIsolation(1L, 7L));
        DataStore.insert("perm_userperm", "user", 1L, "org", 7L, "app", "hstc", "entity", "hstc_apphomeadmin");
        assertTrue(home.ifShowLeaderHomePage(1L));
        assertEquals(Collections.singleton(7L), ShareAuthService.getInstance().getHRShare("hstc_apphomeadmin", "hstc"));
        DataStore.insert("bos_user", "id", 1L, "issuperuser", true);
        DataStore.insert("bos_org", "id", 8L);
        assertTrue(home.checkUserGroupIsolation(1L, 7L));
        assertEquals(Collections.singletonList(8L), PermService.getAllPermSSC(1L, "hstc", "hstc_apphomebiz"));
    }

    private static DynamicObject person(long userId) {
        DynamicObject row = new DynamicObject("task_task");
        row.set("personid", userId);
        row.set("sscid", 7L);
        return row;
    }
}
