// Stand-in for the host platform: a field of an entity, read from the form metadata.
package kd.bos.entity.property;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;

/**
 * A field of an entity as the form metadata declares it: name, type ("text", "long", "int",
 * "decimal", "date", "boolean", "basedata", "mulbasedata", "combo", "entry", ...) and, for a
 * reference, the entity it points to.
 */
public class FieldProp implements IDataEntityProperty {

    private final String name;
    private final String type;
    private final String refEntity;

    public FieldProp(String name, String type, String refEntity) {
        this.name = name;
        this.type = type;
        this.refEntity = refEntity;
    }

    /** The property for a field definition of the metadata (type decides the class). */
    public static FieldProp create(String name, String type, String refEntity, Map<String, FieldProp> entryFields) {
        if ("basedata".equals(type)) {
            return new BasedataProp(name, refEntity);
        }
        if ("mulbasedata".equals(type)) {
            return new MulBasedataProp(name, refEntity);
        }
        if ("entry".equals(type)) {
            return new EntryProp(name, entryFields);
        }
        return new FieldProp(name, type, refEntity);
    }

    @Override
    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    /** The referenced entity of a reference field, else null. */
    public String getRefEntity() {
        return refEntity;
    }

    public void setMustInput(boolean mustInput) {
    }

    /** Fields of an entry (empty for other fields). */
    public Map<String, FieldProp> getFields() {
        return Collections.emptyMap();
    }

    @Override
    public String toString() {
        return name + ":" + type;
    }

    /** An entry: a collection of rows with their own fields. */
    public static class EntryProp extends FieldProp {
        private final Map<String, FieldProp> fields;

        public EntryProp(String name, Map<String, FieldProp> fields) {
            super(name, "entry", null);
            this.fields = fields == null ? new LinkedHashMap<String, FieldProp>() : fields;
        }

        @Override
        public Map<String, FieldProp> getFields() {
            return fields;
        }
    }
}
