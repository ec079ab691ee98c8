// Stand-in for the host platform: the context of the current request (who is working, in which org).
package kd.bos.context;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.DataStore;

/**
 * The current request's context. The stand-in keeps one context; whoever plays the host sets
 * the current user and org. The user's name is read from the store's "bos_user" row.
 */
public class RequestContext {

    private static RequestContext current;

    private long currUserId;
    private long orgId;

    public static synchronized RequestContext get() {
        return getOrCreate();
    }

    public static synchronized RequestContext getOrCreate() {
        if (current == null) {
            current = new RequestContext();
        }
        return current;
    }

    public long getCurrUserId() {
        return currUserId;
    }

    public void setCurrUserId(long currUserId) {
        this.currUserId = currUserId;
    }

    /** The current user id as text. */
    public String getUserId() {
        return String.valueOf(currUserId);
    }

    public long getOrgId() {
        return orgId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    /** The "name" of the current user's "bos_user" row, or "" when there is none. */
    public String getUserName() {
        DynamicObject user = DataStore.find("bos_user", currUserId);
        return user == null || user.getString("name") == null ? "" : user.getString("name");
    }
}
