// Stand-in for the host platform: the context of the current request (who is working).
package kd.bos.context;

/**
 * The current request's context. The stand-in keeps one context; whoever plays the host sets
 * the current user.
 */
public class RequestContext {

    private static RequestContext current;

    private long currUserId;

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
}
