/*
 * User groups of the shared-service centers: task_usergroup rows with createorg (the center),
 * enable ("1" enabled), the member entry entryentity (userfield, teamleader, usestatus) and, where
 * groups are nested, parent and isgroup ("1" a grouping node).
 */
package kd.ssc.hstc.business.task;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.ssc.hstc.util.ObjectUtils;

/**
 * 用户组服务
 */
public class UserGroupService {

    public static final String ENTITY_USERGROUP = "task_usergroup";

    /**
     * Loads the member entry fields that findMember and getMemberIds read, and parent, which feeds
     * the subgroup walk in getLevelGroupIdsForLeader.
     */
    private static final String GROUP_FIELDS = "id,name,number,createorg,enable,parent,entryentity.userfield,entryentity.teamleader,entryentity.usestatus";

    private static class InstanceHolder {
        private static final UserGroupService INSTANCE = new UserGroupService();
    }

    public static UserGroupService getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 用户在共享中心所属的已启用用户组id（按id升序），没有时为null
     */
    public static List<Long> getUsergroupIds(long sscId, long userId) {
        List<Long> groupIds = new ArrayList<>();
        // Membership counts any row whose userfield equals the user, whatever its teamleader or
        // usestatus value.
        for (DynamicObject group : loadEnabledGroups(sscId)) {
            if (findMember(group, userId) != null) {
                groupIds.add(group.getLong("id"));
            }
        }
        groupIds.sort(null);
        // Returns null rather than an empty list when the user is in no enabled group, so callers
        // must check for null.
        return groupIds.isEmpty() ? null : groupIds;
    }

    /**
     * 用户任组长的已启用用户组，及其各级下级用户组的id
     */
    public List<Long> getLevelGroupIdsForLeader(Long orgId, Long userId) {
        DynamicObject[] groups = loadEnabledGroups(orgId);
        Set<Long> ids = new LinkedHashSet<>();
        for (DynamicObject group : groups) {
            DynamicObject member = findMember(group, userId);
            // A member row without teamleader set does not make its group a starting point.
            if (member != null && member.getBoolean("teamleader")) {
                ids.add(group.getLong("id"));
            }
        }
        // Repeats full passes until one adds nothing, so descendants are found whatever the load
        // order. Example: the user leads A, B is under A, C is under B, and C is loaded first.
        // Pass one adds B, pass two adds C, and pass three adds nothing and stops.
        boolean added = true;
        while (added) {
            added = false;
            for (DynamicObject group : groups) {
                // Set.add returns false for ids already present, so a parent cycle cannot loop
                // forever. Children of disabled groups are never reached, because only enabled
                // groups are loaded.
                if (ids.contains(group.getLong("parent")) && ids.add(group.getLong("id"))) {
                    added = true;
                }
            }
        }
        return new ArrayList<>(ids);
    }

    /** 按id取用户组（含成员分录） */
    public DynamicObject[] queryUserGroupById(Set<Long> groupIds) {
        return BusinessDataServiceHelper.load(ENTITY_USERGROUP, GROUP_FIELDS,
                new QFilter[]{new QFilter("id", "in", groupIds)});
    }

    /** 用户组的成员id（去重，按出现顺序） */
    static List<Long> getMemberIds(Collection<Long> groupIds) {
        Set<Long> userIds = new LinkedHashSet<>();
        // An empty id collection returns an empty list with no query.
        if (ObjectUtils.isEmpty(groupIds)) {
            return new ArrayList<>(userIds);
        }
        for (DynamicObject group : BusinessDataServiceHelper.load(ENTITY_USERGROUP, GROUP_FIELDS,
                new QFilter[]{new QFilter("id", "in", groupIds)})) {
            for (DynamicObject member : group.getDynamicObjectCollection("entryentity")) {
                long userId = member.getLong("userfield");
                // Rows without a user read as 0 and are skipped; the group's enable state and
                // usestatus are not checked here.
                if (userId != 0L) {
                    userIds.add(userId);
                }
            }
        }
        return new ArrayList<>(userIds);
    }

    private static DynamicObject[] loadEnabledGroups(long orgId) {
        // enable is compared as the string "1".
        QFilter qFilter = new QFilter("createorg", "=", orgId).and(new QFilter("enable", "=", "1"));
        return BusinessDataServiceHelper.load(ENTITY_USERGROUP, GROUP_FIELDS, new QFilter[]{qFilter}, "id");
    }

    /**
     * Returns the first entry row for the user, or null when the user is not a member.
     */
    private static DynamicObject findMember(DynamicObject group, long userId) {
        for (DynamicObject member : group.getDynamicObjectCollection("entryentity")) {
            if (member.getLong("userfield") == userId) {
                return member;
            }
        }
        return null;
    }
}
