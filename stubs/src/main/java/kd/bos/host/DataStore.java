// Stand-in for the host platform: the in-memory database, rows of DynamicObject per entity name.
package kd.bos.host;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import com.alibaba.fastjson.JSONArray;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.OperationServiceHelper;

/**
 * The in-memory store the stand-in services read and write. Used by stubs, tests and the
 * example; never by the project's own code. Every row has an "id" (a long unless given
 * otherwise); entry rows inserted or saved without an id get one too.
 * <p>
 * Shipped data: when an entity's table is first used (and again after {@link #clear()}), the rows
 * of {@code data/<entity>.json} on the class path, if there is one, are loaded into it. The file is
 * a JSON array of objects with plain values (strings, numbers, booleans), one object per row.
 */
public final class DataStore {

    private static final Map<String, List<DynamicObject>> TABLES = new LinkedHashMap<>();
    private static final AtomicLong IDS = new AtomicLong(1000000L);

    private DataStore() {
    }

    /** Empties every entity and forgets the recorded operations. */
    public static synchronized void clear() {
        TABLES.clear();
        OperationServiceHelper.getExecuted().clear();
    }

    public static long nextId() {
        return IDS.incrementAndGet();
    }

    /**
     * Adds a row built from key/value pairs ("name", value, ...); values may be referenced rows
     * or entry collections. A new long id is given when "id" is not among the pairs.
     */
    public static synchronized DynamicObject insert(String entity, Object... keyValuePairs) {
        if (keyValuePairs.length % 2 != 0) {
            throw new IllegalArgumentException("key/value pairs expected");
        }
        DynamicObject row = new DynamicObject(entity);
        for (int i = 0; i < keyValuePairs.length; i += 2) {
            row.set((String) keyValuePairs[i], keyValuePairs[i + 1]);
        }
        assignIds(row);
        rows(entity).add(row);
        return row;
    }

    /**
     * Upsert by id: a new row (or one without id) is added; a different object with the id of a
     * stored row has its properties copied onto the stored row.
     */
    public static synchronized void save(DynamicObject row) {
        String entity = row.getDataEntityType().getName();
        assignIds(row);
        List<DynamicObject> table = rows(entity);
        DynamicObject stored = find(entity, row.getPkValue());
        if (stored == null) {
            table.add(row);
        } else if (stored != row) {
            stored.getValues().putAll(row.getValues());
        }
    }

    /** The live rows of an entity (an empty live list for an unknown one). */
    public static synchronized List<DynamicObject> rows(String entity) {
        List<DynamicObject> table = TABLES.get(entity);
        if (table == null) {
            table = new ArrayList<>();
            TABLES.put(entity, table);
            loadShipped(entity, table);
        }
        return table;
    }

    /** Adds the rows of data/&lt;entity&gt;.json on the class path, when there is such a file. */
    private static void loadShipped(String entity, List<DynamicObject> table) {
        JSONArray rows = (JSONArray) FormMeta.readJson("data/" + entity + ".json");
        if (rows == null) {
            return;
        }
        for (int i = 0; i < rows.size(); i++) {
            DynamicObject row = new DynamicObject(entity);
            row.getValues().putAll(rows.getJSONObject(i));
            assignIds(row);
            table.add(row);
        }
    }

    /** The stored row with that id (ids compared as numbers when both are numbers), or null. */
    public static synchronized DynamicObject find(String entity, Object id) {
        if (id == null) {
            return null;
        }
        for (DynamicObject row : rows(entity)) {
            if (QFilter.sameValue(row.getPkValue(), id)) {
                return row;
            }
        }
        return null;
    }

    public static synchronized boolean delete(String entity, Object id) {
        for (Iterator<DynamicObject> it = rows(entity).iterator(); it.hasNext();) {
            if (QFilter.sameValue(it.next().getPkValue(), id)) {
                it.remove();
                return true;
            }
        }
        return false;
    }

    private static void assignIds(DynamicObject row) {
        Object id = row.getPkValue();
        if (id == null || (id instanceof Number && ((Number) id).longValue() == 0L) || "".equals(id)) {
            row.set("id", nextId());
        }
        for (Object v : row.getValues().values()) {
            if (v instanceof DynamicObjectCollection) {
                for (DynamicObject entryRow : (DynamicObjectCollection) v) {
                    if (entryRow != null && entryRow.getPkValue() == null) {
                        entryRow.set("id", nextId());
                    }
                }
            }
        }
    }
}
