// Stand-in for the host platform: queries over the in-memory store, giving flat rows.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.host.DataStore;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.query.QPaths;

/**
 * Queries of the stored rows of an entity. Selected fields ("a,b.c,d.e f") are the keys of the
 * flat result rows as written ("d.e f" gives d.e under the key f); a referenced row is given as
 * its id. Selecting a field of an entry gives one result row per entry row (that meets the
 * filters). Order-by ("a.b asc,c desc", nulls first when ascending) and a top count (&lt;= 0: all)
 * are applied.
 */
public class QueryServiceHelper {

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        return query(entityName, selectFields, filters, null, -1);
    }

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters,
            String orderBys) {
        return query(entityName, selectFields, filters, orderBys, -1);
    }

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters,
            String orderBys, int top) {
        List<String[]> fields = parseFields(selectFields);
        List<String> paths = new ArrayList<>();
        for (String[] f : fields) {
            paths.add(f[0]);
        }
        DynamicObjectCollection result = new DynamicObjectCollection();
        for (Match m : match(entityName, paths, filters, orderBys, top)) {
            DynamicObject flat = new DynamicObject(entityName);
            List<DynamicObject> starRows = null;
            String starPrefix = null;
            for (String[] f : fields) {
                boolean star = f[0].endsWith(".*");
                String path = star ? f[0].substring(0, f[0].length() - 2) : f[0];
                List<Object> vs = QPaths.resolve(m.row, path, m.binding);
                Object v = vs.isEmpty() ? null : vs.get(0);
                if (star) {
                    // "p.*": every field of the row (or of each entry row: one result row each) p reaches, as "p.field"
                    starPrefix = path;
                    starRows = v instanceof DynamicObjectCollection ? (DynamicObjectCollection) v
                            : v instanceof DynamicObject ? Collections.singletonList((DynamicObject) v) : null;
                } else {
                    flat.set(f[1], flatten(v));
                }
            }
            if (starRows == null || starRows.isEmpty()) {
                result.add(flat);
                continue;
            }
            for (DynamicObject starRow : starRows) {
                DynamicObject copy = new DynamicObject(entityName);
                copy.getValues().putAll(flat.getValues());
                for (Map.Entry<String, Object> e : starRow.getValues().entrySet()) {
                    copy.set(starPrefix + "." + e.getKey(), flatten(e.getValue()));
                }
                result.add(copy);
            }
        }
        return result;
    }

    public static DynamicObject queryOne(String entityName, String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = query(entityName, selectFields, filters, null, 1);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters,
            String orderBys, int top) {
        return new DataSet(query(entityName, selectFields, filters, orderBys, top));
    }

    // ------------------------------------------------------------------ engine (stand-in)

    /** A stored row with its entry rows chosen (for selected entry fields). */
    static final class Match {
        final DynamicObject row;
        final Map<String, DynamicObject> binding;

        Match(DynamicObject row, Map<String, DynamicObject> binding) {
            this.row = row;
            this.binding = binding;
        }
    }

    /** [path, key] per selected field. */
    static List<String[]> parseFields(String selectFields) {
        List<String[]> fields = new ArrayList<>();
        if (selectFields == null) {
            return fields;
        }
        for (String part : selectFields.split(",")) {
            String[] tokens = part.trim().split("\\s+");
            if (tokens[0].isEmpty()) {
                continue;
            }
            String key = tokens.length >= 3 && "as".equalsIgnoreCase(tokens[1]) ? tokens[2]
                    : tokens.length >= 2 ? tokens[1] : tokens[0];
            fields.add(new String[] {tokens[0], key});
        }
        return fields;
    }

    /**
     * The stored rows meeting every filter: one match per row, or, when selectedPaths go into
     * entries of the row, one per distinct choice of those entry rows. Ordered and cut to top.
     */
    static List<Match> match(String entityName, List<String> selectedPaths, QFilter[] filters, String orderBys,
            int top) {
        List<QFilter> fs = new ArrayList<>();
        List<String> paths = new ArrayList<>(selectedPaths);
        if (filters != null) {
            for (QFilter f : filters) {
                if (f != null) {
                    fs.add(f);
                    f.collectPaths(paths);
                }
            }
        }
        List<String[]> orders = parseOrders(orderBys);
        List<Match> matches = new ArrayList<>();
        for (DynamicObject row : new ArrayList<>(DataStore.rows(entityName))) {
            Set<String> selPrefixes = QPaths.entryPrefixes(row, selectedPaths);
            Map<List<DynamicObject>, Match> distinct = new LinkedHashMap<>();
            for (Map<String, DynamicObject> b : QPaths.bindings(row, QPaths.entryPrefixes(row, paths))) {
                boolean ok = true;
                for (QFilter f : fs) {
                    if (!f.test(row, b)) {
                        ok = false;
                        break;
                    }
                }
                if (!ok) {
                    continue;
                }
                List<DynamicObject> key = new ArrayList<>();
                for (String p : selPrefixes) {
                    key.add(b.get(p));
                }
                if (!distinct.containsKey(key)) {
                    distinct.put(key, new Match(row, b));
                }
                if (selPrefixes.isEmpty()) {
                    break;
                }
            }
            matches.addAll(distinct.values());
        }
        if (!orders.isEmpty()) {
            Collections.sort(matches, (a, b) -> {
                for (String[] o : orders) {
                    List<Object> va = QPaths.resolve(a.row, o[0], a.binding);
                    List<Object> vb = QPaths.resolve(b.row, o[0], b.binding);
                    int c = QPaths.sortCompare(va.isEmpty() ? null : va.get(0), vb.isEmpty() ? null : vb.get(0));
                    if (c != 0) {
                        return "desc".equalsIgnoreCase(o[1]) ? -c : c;
                    }
                }
                return 0;
            });
        }
        if (top > 0 && matches.size() > top) {
            return new ArrayList<>(matches.subList(0, top));
        }
        return matches;
    }

    /** [path, asc|desc] per order-by item. */
    static List<String[]> parseOrders(String orderBys) {
        List<String[]> orders = new ArrayList<>();
        if (orderBys == null) {
            return orders;
        }
        for (String part : orderBys.split(",")) {
            List<String> tokens = new ArrayList<>(Arrays.asList(part.trim().split("\\s+")));
            if (!tokens.get(0).isEmpty()) {
                orders.add(new String[] {tokens.get(0), tokens.size() > 1 ? tokens.get(1) : "asc"});
            }
        }
        return orders;
    }

    private static Object flatten(Object v) {
        if (v instanceof DynamicObject) {
            return ((DynamicObject) v).getPkValue();
        }
        if (v instanceof LocaleString) {
            return v.toString();
        }
        return v;
    }
}
