// Stand-in for the host platform: the type of an entity, answered from the form metadata files.
package kd.bos.entity;

import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.property.FieldProp;

/**
 * An entity type: its name, display name and the fields the form metadata declares for it.
 */
public class MainEntityType {

    private final String name;
    private final LocaleString displayName;
    private final Map<String, FieldProp> properties;

    public MainEntityType(String name, String displayName, Map<String, FieldProp> properties) {
        this.name = name;
        this.displayName = new LocaleString(displayName == null ? name : displayName);
        this.properties = properties;
    }

    public String getName() {
        return name;
    }

    public LocaleString getDisplayName() {
        return displayName;
    }

    /** The field of that name (an entry's field may be named "entry.field"), or null. */
    public FieldProp getProperty(String propName) {
        if (propName == null) {
            return null;
        }
        FieldProp p = properties.get(propName);
        int dot = propName.indexOf('.');
        if (p == null && dot > 0) {
            FieldProp head = properties.get(propName.substring(0, dot));
            if (head != null) {
                p = head.getFields().get(propName.substring(dot + 1));
            }
        }
        return p;
    }
}
