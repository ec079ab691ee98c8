/*
 * Checks the static filter and axis helpers of the task index data service and its leader-scope
 * user collection, using groups and history rows put in the store. The group helper seeds three
 * groups of center 7. getUserQFilter, asked for leader scope, then fills the passed list with the
 * users of the groups the current user leads and of their child groups. The history tests pin
 * which completion times each date filter admits.
 */
package kd.ssc.hstc.business.task;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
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

/** History filters, leader scope, axis tops. */
class TaskIndexDataServiceTest {

    private final TaskIndexDataService service = TaskIndexDataService.getInstance();

    @BeforeEach
    void setUp() {
        DataStore.clear();
        RequestContext.get().setCurrUserId(1L);
        // groups of center 7: 5 led by user 1 (members 1, 2), 6 child of 5 (member 3), 9 not led by user 1 (members 4, 1)
        group(5L, 0L, new long[]{1L, 2L}, true);
        group(6L, 5L, new long[]{3L}, false);
        group(9L, 0L, new long[]{4L, 1L}, false);
    }

    /**
     * Stores an enabled group of org 7. Only the first user is marked team leader, and only when
     * firstLeads is set, so group 9 has no leader even though user 1 is a member.
     */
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

    @Test
    void axisTopInFiveSteps() {
        // The cases pin the rounding: 0 gives 5, 10 stays 10 and 101 jumps to 250. The BigDecimal
        // overload lifts 0.3 to 0.5, and compareTo is used so the scale of the result does not
        // matter.
        assertEquals(5, TaskIndexDataService.getBaseYMaxValue(0));
        assertEquals(10, TaskIndexDataService.getBaseYMaxValue(10));
        assertEquals(250, TaskIndexDataService.getBaseYMaxValue(101));
        assertEquals(0, new BigDecimal("0.5").compareTo(TaskIndexDataService.getBaseYMaxValue(new BigDecimal("0.3"))));
    }

    @Test
    void historyFiltersWithAndWithoutTruncation() {
        // Noon today, so rows one hour on either side still fall on the same day.
        Date noon = new Date(DateUtils.getTodayTruncate().getTime() + 12 * 3600_000L);
        DataStore.insert("task_taskhistory", "sscid", 7L, "completetime", new Date(noon.getTime() + 3600_000L));
        DataStore.insert("task_taskhistory", "sscid", 7L, "completetime", new Date(noon.getTime() - 3600_000L));
        DataStore.insert("task_taskhistory", "sscid", 8L, "completetime", noon);
        // With start and end both at noon, both center-7 rows at 11:00 and 13:00 match, so this
        // filter spans the whole day. The center-8 row is excluded by sscid.
        assertEquals(2, QueryServiceHelper.query("task_taskhistory", "id",
                new QFilter[]{TaskIndexDataService.getTaskHistoryQFilter(7L, noon, noon)}).size());
        // Without truncation the range starts at noon itself, so only the 13:00 row matches.
        assertEquals(1, QueryServiceHelper.query("task_taskhistory", "id",
                new QFilter[]{TaskIndexDataService.getTaskHistoryQFilterNoTruncate(7L, noon, DateUtils.addDay(noon, 1))}).size());
        // With a null first argument the efficiency filter for the day of noon still takes both
        // center-7 rows.
        assertEquals(2, QueryServiceHelper.query("task_taskhistory", "id",
                new QFilter[]{TaskIndexDataService.getTaskefficiencyQFilter(null, noon, 7L)}).size());
    }

    @Test
    void leaderScopeTakesLedGroupsAndTheirChildren() {
        List<Long> users = new ArrayList<>();
        // The list is filled in place. Users 1 and 2 come from led group 5 and user 3 from its
        // child group 6, while user 4 of group 9 is absent because user 1 does not lead that
        // group.
        service.getUserQFilter(7L, new ArrayList<>(), true, false, users);
        assertEquals(Arrays.asList(1L, 2L, 3L), users);
    }
}
