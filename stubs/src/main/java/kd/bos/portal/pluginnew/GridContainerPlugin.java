// Stand-in for the host platform: portal grid container plug-in; records the scheme shown and grid calls.
package kd.bos.portal.pluginnew;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * refreshGridContainer(scheme) shows the scheme's cards and caches its id under page-cache key
 * {@code pgCache_currentScheme}; the other grid calls (and the "refresh" toolbar item, which reloads
 * the cards) are recorded in {@link #getGridCalls()}.
 */
public class GridContainerPlugin extends AbstractFormPlugin {
    public static final String PGCACHE_CURRENTSCHEME = "pgCache_currentScheme";
    private final List<String> gridCalls = new ArrayList<>();

    public void refreshGridContainer(DynamicObject scheme) {
        gridCalls.add("refreshGridContainer:" + (scheme == null ? null : scheme.getPkValue()));
        if (scheme != null) {
            getPageCache().put(PGCACHE_CURRENTSCHEME, String.valueOf(scheme.getPkValue()));
        }
    }

    public void resetGridContainerLayout(DynamicObject scheme) {
        gridCalls.add("resetGridContainerLayout");
    }

    public void showItemOnlyModify() {
        gridCalls.add("showItemOnlyModify");
    }

    /** The "refresh" toolbar item reloads the cards like the refresh button. */
    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        if ("refresh".equals(evt.getItemKey())) {
            clickFreshGridContainer();
        }
    }

    /** Reloads every card of the current scheme. */
    public void clickFreshGridContainer() {
        gridCalls.add("clickFreshGridContainer");
    }

    /** Grid calls in order: "refreshGridContainer:&lt;id&gt;", "resetGridContainerLayout", "showItemOnlyModify", "clickFreshGridContainer". */
    public List<String> getGridCalls() {
        return gridCalls;
    }
}
