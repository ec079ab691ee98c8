// Stand-in for the host platform: the form data model; one data entity, fields typed by the form metadata.
package kd.bos.entity.datamodel;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.FieldProp;
import kd.bos.host.DataStore;

/**
 * Values are converted by field type: a "basedata" field holds the referenced row (an id is looked
 * up in the store; an unknown id gives a row with just that id), a "mulbasedata" field holds a
 * collection of rows whose "fbasedataid" is the referenced row, "combo"/"text" hold strings,
 * numbers and dates are converted. Entries are collections of rows named after the entry key.
 */
public abstract class AbstractFormDataModel implements IDataModel {
    protected final String entityName;
    protected final String caption;
    protected final Map<String, FieldProp> fields;
    protected DynamicObject dataEntity;
    protected int initDepth;
    protected boolean dataChanged;
    protected final List<IDataModelChangeListener> listeners = new ArrayList<>();

    protected AbstractFormDataModel(String entityName, String caption, Map<String, FieldProp> fields) {
        this.entityName = entityName;
        this.caption = caption;
        this.fields = fields == null ? new LinkedHashMap<>() : fields;
    }

    /** A new data entity: entries and multi-references empty, other fields at their defaults. */
    public void createNewData() {
        DynamicObject data = new DynamicObject(entityName);
        for (FieldProp p : fields.values()) {
            if ("entry".equals(p.getType()) || "mulbasedata".equals(p.getType())) {
                data.set(p.getName(), new DynamicObjectCollection());
            } else if (data.get(p.getName()) == null) {
                data.set(p.getName(), "boolean".equals(p.getType()) ? Boolean.FALSE : null);
            }
        }
        this.dataEntity = data;
        this.dataChanged = false;
    }

    /** Uses an existing row (e.g. a stored bill) as the data entity. */
    public void setDataEntity(DynamicObject dataEntity) {
        this.dataEntity = dataEntity;
        this.dataChanged = false;
    }

    @Override
    public DynamicObject getDataEntity() {
        if (dataEntity == null) {
            createNewData();
        }
        return dataEntity;
    }

    /**
     * The includeEntry flag is ignored in this stub, and the same row, entries included, comes
     * back either way; the platform model uses the flag to decide whether entry data is included
     * in the returned data entity.
     */
    @Override
    public DynamicObject getDataEntity(boolean includeEntry) {
        return getDataEntity();
    }

    @Override
    public MainEntityType getDataEntityType() {
        return new MainEntityType(entityName, caption, fields);
    }

    @Override
    public IDataEntityProperty getProperty(String key) {
        FieldProp p = fields.get(key);
        if (p != null) {
            return p;
        }
        FieldProp entry = entryOf(key);
        return entry == null ? null : entry.getFields().get(key);
    }

    /** The entry that declares this field, or null. */
    protected FieldProp entryOf(String fieldKey) {
        for (FieldProp p : fields.values()) {
            if ("entry".equals(p.getType()) && p.getFields().containsKey(fieldKey)) {
                return p;
            }
        }
        return null;
    }

    @Override
    public Object getValue(String key) {
        FieldProp entry = fields.containsKey(key) ? null : entryOf(key);
        if (entry != null) {
            return getValue(key, 0);
        }
        return getDataEntity().get(key);
    }

    public Object getValue(String key, int rowIndex) {
        FieldProp entry = entryOf(key);
        if (entry == null) {
            return getDataEntity().get(key);
        }
        DynamicObjectCollection rows = getEntryEntity(entry.getName());
        return rowIndex >= 0 && rowIndex < rows.size() ? rows.get(rowIndex).get(key) : null;
    }

    @Override
    public void setValue(String key, Object value) {
        FieldProp entry = fields.containsKey(key) ? null : entryOf(key);
        if (entry != null) {
            setValue(key, value, 0);
            return;
        }
        FieldProp prop = fields.get(key);
        DynamicObject data = getDataEntity();
        Object old = data.get(key);
        Object converted = convert(prop, key, value);
        data.set(key, converted);
        afterSet(prop == null ? new FieldProp(key, "text", null) : prop, 0, data, old, converted);
    }

    public void setValue(String key, Object value, int rowIndex) {
        FieldProp entry = entryOf(key);
        if (entry == null) {
            setValue(key, value);
            return;
        }
        DynamicObjectCollection rows = getEntryEntity(entry.getName());
        if (rowIndex < 0 || rowIndex >= rows.size()) {
            throw new IndexOutOfBoundsException("entry " + entry.getName() + " has no row " + rowIndex);
        }
        DynamicObject row = rows.get(rowIndex);
        FieldProp prop = entry.getFields().get(key);
        Object old = row.get(key);
        Object converted = convert(prop, key, value);
        row.set(key, converted);
        afterSet(prop, rowIndex, row, old, converted);
    }

    private void afterSet(FieldProp prop, int rowIndex, DynamicObject row, Object old, Object converted) {
        if (isInitializing() || sameValue(old, converted)) {
            return;
        }
        dataChanged = true;
        PropertyChangedArgs args = new PropertyChangedArgs(prop,
                new ChangeData[]{new ChangeData(rowIndex, row, old, converted)});
        for (IDataModelChangeListener l : new ArrayList<>(listeners)) {
            l.propertyChanged(args);
        }
    }

    /** Converts a value to what a field of that type holds. */
    protected Object convert(FieldProp prop, String key, Object value) {
        String type = prop == null ? null : prop.getType();
        if (type == null) {
            return value;
        }
        switch (type) {
            case "basedata":
                return toRef(prop.getRefEntity(), value);
            case "mulbasedata":
                return toMulRef(prop.getRefEntity(), key, value);
            case "text":
            case "combo":
                return value == null ? null : (value instanceof String ? value : String.valueOf(idOf(value)));
            case "long":
                return value == null || "".equals(value) ? null : Long.valueOf(new BigDecimal(String.valueOf(idOf(value))).longValue());
            case "int":
                return value == null || "".equals(value) ? null : Integer.valueOf(new BigDecimal(String.valueOf(idOf(value))).intValue());
            case "decimal":
                return value == null || "".equals(value) ? null : new BigDecimal(String.valueOf(value));
            case "boolean":
                return value instanceof Boolean ? value : ("1".equals(String.valueOf(value)) || "true".equalsIgnoreCase(String.valueOf(value)));
            case "date":
                return value instanceof Number ? new Date(((Number) value).longValue()) : value;
            default:
                return value;
        }
    }

    private static Object idOf(Object value) {
        return value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value;
    }

    /** The referenced row for an id or row; null for null, "" or 0. */
    protected DynamicObject toRef(String refEntity, Object value) {
        if (value == null || "".equals(value)) {
            return null;
        }
        if (value instanceof DynamicObject) {
            return (DynamicObject) value;
        }
        Object id = value;
        if (value instanceof String) {
            try {
                id = Long.valueOf(((String) value).trim());
            } catch (NumberFormatException e) {
                id = value;
            }
        }
        if (id instanceof Number && ((Number) id).longValue() == 0L) {
            return null;
        }
        DynamicObject row = refEntity == null ? null : DataStore.find(refEntity, id);
        if (row == null) {
            row = new DynamicObject(refEntity == null ? "" : refEntity);
            row.set("id", id);
        }
        return row;
    }

    /** A multi-reference collection from ids, rows, arrays or an earlier collection. */
    protected DynamicObjectCollection toMulRef(String refEntity, String key, Object value) {
        DynamicObjectCollection result = new DynamicObjectCollection();
        Collection<?> items;
        if (value == null || "".equals(value)) {
            items = new ArrayList<>();
        } else if (value instanceof Object[]) {
            items = Arrays.asList((Object[]) value);
        } else if (value instanceof Collection) {
            items = (Collection<?>) value;
        } else {
            items = Arrays.asList(value);
        }
        for (Object item : items) {
            Object ref = item;
            if (item instanceof DynamicObject && ((DynamicObject) item).containsProperty("fbasedataid")
                    && ((DynamicObject) item).get("fbasedataid") != null) {
                ref = ((DynamicObject) item).get("fbasedataid");
            }
            DynamicObject target = toRef(refEntity, ref);
            if (target == null) {
                continue;
            }
            DynamicObject row = new DynamicObject(entityName + "." + key);
            row.set("fbasedataid", target);
            row.set("fbasedataid_id", target.getPkValue());
            result.add(row);
        }
        return result;
    }

    /** Compares plain values: references by id, collections by their ids in order. */
    protected static boolean sameValue(Object a, Object b) {
        return Objects.equals(plain(a), plain(b));
    }

    private static Object plain(Object v) {
        if (v instanceof DynamicObject) {
            return String.valueOf(((DynamicObject) v).getPkValue());
        }
        if (v instanceof DynamicObjectCollection) {
            List<Object> ids = new ArrayList<>();
            for (DynamicObject row : (DynamicObjectCollection) v) {
                Object ref = row.get("fbasedataid");
                ids.add(ref instanceof DynamicObject ? plain(ref) : plain(row));
            }
            return ids;
        }
        if (v instanceof Number) {
            return new BigDecimal(v.toString()).stripTrailingZeros();
        }
        if ("".equals(v)) {
            return null;
        }
        return v;
    }

    @Override
    public void beginInit() {
        initDepth++;
    }

    @Override
    public void endInit() {
        if (initDepth > 0) {
            initDepth--;
        }
    }

    public boolean isInitializing() {
        return initDepth > 0;
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        return getDataEntity().getDynamicObjectCollection(entryKey);
    }

    @Override
    public DynamicObject getEntryRowEntity(String entryKey, int rowIndex) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        return rowIndex >= 0 && rowIndex < rows.size() ? rows.get(rowIndex) : null;
    }

    public int[] batchCreateNewEntryRow(String entryKey, TableValueSetter setter) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        FieldProp entry = fields.get(entryKey);
        int[] indexes = new int[setter.getCount()];
        for (int i = 0; i < setter.getCount(); i++) {
            DynamicObject row = new DynamicObject(entryKey);
            for (Map.Entry<String, Object> e : setter.getRow(i).entrySet()) {
                FieldProp p = entry == null ? null : entry.getFields().get(e.getKey());
                row.set(e.getKey(), convert(p, e.getKey(), e.getValue()));
            }
            rows.add(row);
            indexes[i] = rows.size() - 1;
        }
        if (!isInitializing()) {
            dataChanged = true;
        }
        return indexes;
    }

    public void deleteEntryData(String entryKey) {
        getEntryEntity(entryKey).clear();
    }

    @Override
    public boolean getDataChanged() {
        return dataChanged;
    }

    @Override
    public void setDataChanged(boolean changed) {
        this.dataChanged = changed;
    }

    public void addDataModelChangeListener(IDataModelChangeListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }
}
