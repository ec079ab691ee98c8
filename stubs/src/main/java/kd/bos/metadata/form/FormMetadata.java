// Stand-in for the host platform: runtime metadata of a form (its items), built from the form metadata file.
package kd.bos.metadata.form;

import java.util.ArrayList;
import java.util.List;

import kd.bos.metadata.AbstractMetadata;

public class FormMetadata extends AbstractMetadata {
    private final List<ControlAp<?>> items = new ArrayList<>();

    public List<ControlAp<?>> getItems() {
        return items;
    }

    /** The item with that id, or null. */
    public ControlAp<?> getItem(String id) {
        if (id == null) {
            return null;
        }
        for (ControlAp<?> ap : items) {
            if (id.equals(ap.getId())) {
                return ap;
            }
        }
        return null;
    }
}
