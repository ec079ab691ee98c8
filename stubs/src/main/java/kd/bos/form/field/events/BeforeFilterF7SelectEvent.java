// Stand-in for the host platform: event before a list filter field's lookup opens.
package kd.bos.form.field.events;

import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The field name is fixed; handlers may replace the referenced entity id and add entries to the
 * returned custom-params map.
 */
public class BeforeFilterF7SelectEvent extends EventObject {
    private final String fieldName;
    private String refEntityId;
    private final Map<String, Object> customParams = new LinkedHashMap<>();

    public BeforeFilterF7SelectEvent(Object source, String fieldName, String refEntityId) {
        super(source);
        this.fieldName = fieldName;
        this.refEntityId = refEntityId;
    }

    public String getFieldName() {
        return fieldName;
    }

    public String getRefEntityId() {
        return refEntityId;
    }

    public void setRefEntityId(String refEntityId) {
        this.refEntityId = refEntityId;
    }

    public Map<String, Object> getCustomParams() {
        return customParams;
    }
}
