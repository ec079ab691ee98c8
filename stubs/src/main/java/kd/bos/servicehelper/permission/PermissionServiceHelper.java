// Stand-in for the host platform: permission checks answered from the store.
package kd.bos.servicehelper.permission;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.DataStore;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;

/**
 * Permissions, read from plain entities of the store:
 * <ul>
 * <li>{@code bos_user} {id, name, issuperuser (boolean)}: a super user has every permission;</li>
 * <li>{@code perm_userperm} {user, org, app, entity, permitem}: one grant of the user (id or
 * bos_user row); org (id or row) 0/missing = every org; app, entity, permitem empty/missing =
 * any.</li>
 * </ul>
 */
public class PermissionServiceHelper {

    private PermissionServiceHelper() {
    }

    /** Whether the user's bos_user row says issuperuser. */
    public static boolean isSuperUser(Long userId) {
        DynamicObject user = userId == null ? null : DataStore.find("bos_user", userId);
        return user != null && user.getBoolean("issuperuser");
    }

    /** 1 when the user holds the permission item on the entity of the app in the org, else 0. */
    public static int checkPermission(Long userId, Long orgId, String appId, String entityNum, String permItemId) {
        if (isSuperUser(userId)) {
            return 1;
        }
        for (DynamicObject grant : grants(userId, appId, entityNum, permItemId)) {
            long org = grant.getLong("org");
            if (org == 0L || orgId == null || QFilter.sameValue(org, orgId)) {
                return 1;
            }
        }
        return 0;
    }

    /** The orgs where the user holds the permission item (all orgs for a super user or a grant without org). */
    public static HasPermOrgResult getAllPermOrgs(Long userId, String appId, String entityNum, String permItemId) {
        if (isSuperUser(userId)) {
            return new HasPermOrgResult(true, new ArrayList<Long>());
        }
        boolean all = false;
        List<Long> orgs = new ArrayList<>();
        for (DynamicObject grant : grants(userId, appId, entityNum, permItemId)) {
            long org = grant.getLong("org");
            if (org == 0L) {
                all = true;
            } else if (!orgs.contains(org)) {
                orgs.add(org);
            }
        }
        return new HasPermOrgResult(all, orgs);
    }

    private static List<DynamicObject> grants(Long userId, String appId, String entityNum, String permItemId) {
        List<DynamicObject> result = new ArrayList<>();
        for (DynamicObject grant : DataStore.rows("perm_userperm")) {
            if (QFilter.sameValue(grant.getLong("user"), userId) && fits(grant.getString("app"), appId)
                    && fits(grant.getString("entity"), entityNum) && fits(grant.getString("permitem"), permItemId)) {
                result.add(grant);
            }
        }
        return result;
    }

    private static boolean fits(String granted, String asked) {
        return granted == null || granted.trim().isEmpty() || granted.equals(asked);
    }
}
