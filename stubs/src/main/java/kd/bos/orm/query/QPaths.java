// Stand-in for the host platform: path resolution and value comparison behind QFilter and the queries.
package kd.bos.orm.query;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.property.FieldProp;
import kd.bos.host.DataStore;

/**
 * Stand-in only. A path "a.b.c" is followed from a stored row: through referenced rows (a
 * reference held as a bare id is looked up in the store when the metadata names the referenced
 * entity; "ref.id" gives the id itself), and through entry collections. An entry collection of
 * the row itself can be "bound" to one of its rows (see {@link #bindings}), as a join would; an
 * unbound collection yields the values of all its rows.
 * <p>
 * Comparison: a referenced row compares as its id, numbers as numbers (also against numeric
 * text), booleans against "1"/"0"/"true"/"false", dates by time. A missing value compares like
 * the platform's default: 0 against a number, false against a boolean, "" against text.
 */
public final class QPaths {

    private QPaths() {
    }

    /** The values a path reaches from a row (several when it passes an unbound entry). */
    public static List<Object> resolve(DynamicObject row, String path, Map<String, DynamicObject> binding) {
        List<Object> out = new ArrayList<>(1);
        walk(row, path.trim(), true, binding, out);
        return out;
    }

    private static void walk(DynamicObject cur, String path, boolean root, Map<String, DynamicObject> binding,
            List<Object> out) {
        if (cur == null) {
            out.add(null);
            return;
        }
        Map<String, Object> values = cur.getValues();
        if (values.containsKey(path)) {
            out.add(values.get(path));
            return;
        }
        int dot = path.indexOf('.');
        if (dot < 0) {
            out.add(null);
            return;
        }
        String seg = path.substring(0, dot);
        String rest = path.substring(dot + 1);
        Object v = values.get(seg);
        if (v instanceof DynamicObjectCollection) {
            if (root && binding != null && binding.containsKey(seg)) {
                walk(binding.get(seg), rest, false, binding, out);
            } else if (((DynamicObjectCollection) v).isEmpty()) {
                out.add(null);
            } else {
                for (DynamicObject entryRow : (DynamicObjectCollection) v) {
                    walk(entryRow, rest, false, binding, out);
                }
            }
        } else if (v instanceof DynamicObject) {
            walk((DynamicObject) v, rest, false, binding, out);
        } else if (v == null) {
            out.add(null);
        } else if ("id".equals(rest)) {
            out.add(v);
        } else {
            FieldProp p = cur.getDataEntityType().getProperty(seg);
            DynamicObject ref = p == null || p.getRefEntity() == null ? null : DataStore.find(p.getRefEntity(), v);
            walk(ref, rest, false, binding, out);
        }
    }

    /** The entry collections of the row itself that the paths go into (first segment names). */
    public static Set<String> entryPrefixes(DynamicObject row, Collection<String> paths) {
        Set<String> prefixes = new LinkedHashSet<>();
        for (String path : paths) {
            String p = path.trim();
            int dot = p.indexOf('.');
            if (dot > 0 && !row.getValues().containsKey(p)
                    && row.getValues().get(p.substring(0, dot)) instanceof DynamicObjectCollection) {
                prefixes.add(p.substring(0, dot));
            }
        }
        return prefixes;
    }

    /**
     * Every way of choosing one row of each named entry collection (null for an empty one): the
     * rows a join of the row with those entries gives. No prefixes gives one empty binding.
     */
    public static List<Map<String, DynamicObject>> bindings(DynamicObject row, Collection<String> prefixes) {
        List<Map<String, DynamicObject>> result = new ArrayList<>();
        result.add(new HashMap<String, DynamicObject>());
        for (String prefix : prefixes) {
            Object v = row.getValues().get(prefix);
            List<DynamicObject> entryRows = v instanceof DynamicObjectCollection && !((DynamicObjectCollection) v).isEmpty()
                    ? (DynamicObjectCollection) v : Collections.<DynamicObject>singletonList(null);
            List<Map<String, DynamicObject>> next = new ArrayList<>();
            for (Map<String, DynamicObject> b : result) {
                for (DynamicObject entryRow : entryRows) {
                    Map<String, DynamicObject> nb = new HashMap<>(b);
                    nb.put(prefix, entryRow);
                    next.add(nb);
                }
            }
            result = next;
        }
        return result;
    }

    /** A value as compared: a row gives its id, a text its string. */
    public static Object norm(Object v) {
        if (v instanceof DynamicObject) {
            return ((DynamicObject) v).getPkValue();
        }
        if (v instanceof LocaleString || v instanceof Character) {
            return v.toString();
        }
        return v;
    }

    /** Equal as the filter compares (see the class comment). */
    public static boolean eq(Object a, Object b) {
        a = norm(a);
        b = norm(b);
        if (a == null && b == null) {
            return true;
        }
        if (a == null || b == null) {
            Object other = a == null ? b : a;
            if (other instanceof Number) {
                return toDecimal(other).signum() == 0;
            }
            if (other instanceof Boolean) {
                return !(Boolean) other;
            }
            return other instanceof String && ((String) other).trim().isEmpty();
        }
        if (a instanceof Boolean || b instanceof Boolean) {
            Boolean x = toBool(a);
            Boolean y = toBool(b);
            return x != null && x.equals(y);
        }
        Integer c = compare(a, b);
        if (c != null) {
            return c == 0;
        }
        return a.toString().equals(b.toString());
    }

    /** Order of two values, or null when they cannot be ordered. */
    public static Integer compare(Object a, Object b) {
        a = norm(a);
        b = norm(b);
        if (a == null && b instanceof Number) {
            a = BigDecimal.ZERO;
        }
        if (b == null && a instanceof Number) {
            b = BigDecimal.ZERO;
        }
        if (a == null || b == null) {
            return null;
        }
        if (a instanceof Date) {
            a = ((Date) a).getTime();
        }
        if (b instanceof Date) {
            b = ((Date) b).getTime();
        }
        if (a instanceof Number || b instanceof Number) {
            BigDecimal x = toDecimal(a);
            BigDecimal y = toDecimal(b);
            return x == null || y == null ? null : x.compareTo(y);
        }
        if (a instanceof String && b instanceof String) {
            return ((String) a).compareTo((String) b);
        }
        if (a instanceof Boolean && b instanceof Boolean) {
            return ((Boolean) a).compareTo((Boolean) b);
        }
        return null;
    }

    /** Order used by order-by: nulls first, then {@link #compare}, then text. */
    public static int sortCompare(Object a, Object b) {
        a = norm(a);
        b = norm(b);
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        Integer c = compare(a, b);
        return c != null ? c : a.toString().compareTo(b.toString());
    }

    static BigDecimal toDecimal(Object v) {
        if (v instanceof BigDecimal) {
            return (BigDecimal) v;
        }
        if (v instanceof Double || v instanceof Float) {
            return new BigDecimal(v.toString());
        }
        if (v instanceof Number) {
            return BigDecimal.valueOf(((Number) v).longValue());
        }
        if (v instanceof String) {
            try {
                return new BigDecimal(((String) v).trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    private static Boolean toBool(Object v) {
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        if (v instanceof Number) {
            return ((Number) v).intValue() != 0;
        }
        if (v instanceof String) {
            String s = ((String) v).trim();
            if ("1".equals(s) || "true".equalsIgnoreCase(s)) {
                return true;
            }
            if ("0".equals(s) || "false".equalsIgnoreCase(s) || s.isEmpty()) {
                return false;
            }
        }
        return null;
    }

    /** A collection, an array or a single value as a list. */
    public static List<Object> toList(Object v) {
        List<Object> list = new ArrayList<>();
        if (v == null) {
            return list;
        }
        if (v instanceof Collection) {
            list.addAll((Collection<?>) v);
        } else if (v.getClass().isArray()) {
            for (int i = 0; i < Array.getLength(v); i++) {
                list.add(Array.get(v, i));
            }
        } else {
            list.add(v);
        }
        return list;
    }
}
