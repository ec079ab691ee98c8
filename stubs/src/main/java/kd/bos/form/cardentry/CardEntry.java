// Stand-in for the host platform: card entry control over a model entry; records hidden children per row.
package kd.bos.form.cardentry;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.control.Control;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;

/** Its key is the entry key of the model; the rows are the model's entry rows. */
public class CardEntry extends Control {
    private final List<HyperLinkClickListener> hyperLinkListeners = new ArrayList<>();
    /** row index -> (child control key -> visible). */
    private final Map<Integer, Map<String, Boolean>> childVisible = new TreeMap<>();

    public void addHyperClickListener(HyperLinkClickListener listener) {
        hyperLinkListeners.add(listener);
    }

    public void setChildVisible(boolean visible, int rowIndex, String... keys) {
        Map<String, Boolean> row = childVisible.computeIfAbsent(rowIndex, r -> new LinkedHashMap<>());
        for (String k : keys) {
            row.put(k, visible);
        }
    }

    /** Visibility set for a child control in a row; null when never set (shown). */
    public Boolean getChildVisible(int rowIndex, String childKey) {
        Map<String, Boolean> row = childVisible.get(rowIndex);
        return row == null ? null : row.get(childKey);
    }

    /** True when the child control of the row was hidden by the plug-in. */
    public boolean isChildHidden(int rowIndex, String childKey) {
        return Boolean.FALSE.equals(getChildVisible(rowIndex, childKey));
    }

    /** Entry rows currently in the model. */
    public List<DynamicObject> getRows() {
        return new ArrayList<>(getModel().getEntryEntity(key));
    }

    /** The user clicks a hyperlink field of a card row. */
    public void fireHyperLinkClick(String fieldName, int rowIndex) {
        HyperLinkClickEvent evt = new HyperLinkClickEvent(this, fieldName, rowIndex);
        for (HyperLinkClickListener l : new ArrayList<>(hyperLinkListeners)) {
            l.hyperLinkClick(evt);
        }
    }
}
