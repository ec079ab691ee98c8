// Stand-in for the host platform: tab container; remembers its current tab page and its listeners.
package kd.bos.form.container;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;

/** Metadata options: "tabs" (tab page keys) and "currentTab" (default the first page). */
public class Tab extends Container {
    private String currentTab;
    private final List<TabSelectListener> tabSelectListeners = new ArrayList<>();

    public void addTabSelectListener(TabSelectListener listener) {
        if (!tabSelectListeners.contains(listener)) {
            tabSelectListeners.add(listener);
        }
    }

    public String getCurrentTab() {
        if (currentTab == null) {
            Object cur = options.get("currentTab");
            if (cur != null) {
                return String.valueOf(cur);
            }
            Object tabs = options.get("tabs");
            if (tabs instanceof List && !((List<?>) tabs).isEmpty()) {
                return String.valueOf(((List<?>) tabs).get(0));
            }
        }
        return currentTab;
    }

    /** The user selects a tab page: current tab changes, then every listener gets tabSelected. */
    public void selectTab(String tabPageKey) {
        this.currentTab = tabPageKey;
        TabSelectEvent evt = new TabSelectEvent(this, tabPageKey);
        for (TabSelectListener l : new ArrayList<>(tabSelectListeners)) {
            l.tabSelected(evt);
        }
    }
}
