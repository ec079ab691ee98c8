// Stand-in for the host platform: portal grid container plug-in; shows a scheme's cards under its page and reloads them.
package kd.bos.portal.pluginnew;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.host.Host;
import kd.bos.mvc.form.FormView;

/**
 * refreshGridContainer(scheme) caches the scheme id under page-cache key
 * {@code pgCache_currentScheme} and opens every card form its layout names (the scheme's "layout",
 * {"cards": [formId, ...]}) under this page, closing the cards shown before; resetGridContainerLayout
 * closes them; clickFreshGridContainer (and the "refresh" toolbar item) opens them anew, so each card
 * computes again from this page's cache. The open cards are read back with {@link #getCard(String)};
 * the grid calls are recorded in {@link #getGridCalls()}.
 */
public class GridContainerPlugin extends AbstractFormPlugin {
    public static final String PGCACHE_CURRENTSCHEME = "pgCache_currentScheme";
    private final List<String> gridCalls = new ArrayList<>();
    private final Map<String, FormView> cards = new LinkedHashMap<>();

    public void refreshGridContainer(DynamicObject scheme) {
        gridCalls.add("refreshGridContainer:" + (scheme == null ? null : scheme.getPkValue()));
        if (scheme != null) {
            getPageCache().put(PGCACHE_CURRENTSCHEME, String.valueOf(scheme.getPkValue()));
            closeCards();
            JSONObject layout = JSON.parseObject(scheme.getString("layout"));
            JSONArray formIds = layout == null ? null : layout.getJSONArray("cards");
            for (Object formId : formIds == null ? new JSONArray() : formIds) {
                cards.put(String.valueOf(formId), null);
            }
            openCards();
        }
    }

    public void resetGridContainerLayout(DynamicObject scheme) {
        gridCalls.add("resetGridContainerLayout");
        closeCards();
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
        openCards();
    }

    /** The open card of that form id, or null. */
    public FormView getCard(String formId) {
        return cards.get(formId);
    }

    /** Grid calls in order: "refreshGridContainer:&lt;id&gt;", "resetGridContainerLayout", "showItemOnlyModify", "clickFreshGridContainer". */
    public List<String> getGridCalls() {
        return gridCalls;
    }

    /** Opens each card anew under this page, closing the view it had. */
    private void openCards() {
        for (Map.Entry<String, FormView> card : cards.entrySet()) {
            if (card.getValue() != null) {
                card.getValue().close();
            }
            card.setValue(Host.open(card.getKey(), null, getView().getPageId()));
        }
    }

    private void closeCards() {
        for (FormView card : cards.values()) {
            if (card != null) {
                card.close();
            }
        }
        cards.clear();
    }
}
