// Stand-in for the host platform: the session's open views, found by page id.
package kd.bos.mvc;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.form.IFormView;

public class SessionManager {
    private static final SessionManager CURRENT = new SessionManager();
    private final Map<String, IFormView> views = new LinkedHashMap<>();

    public static SessionManager getCurrent() {
        return CURRENT;
    }

    /** The open view with that page id, or null. */
    public synchronized IFormView getView(String pageId) {
        return pageId == null ? null : views.get(pageId);
    }

    public synchronized void register(IFormView view) {
        views.put(view.getPageId(), view);
    }

    public synchronized void remove(String pageId) {
        views.remove(pageId);
    }

    public synchronized void clear() {
        views.clear();
    }
}
