// Stand-in for the host platform: a query condition, evaluated for real against stored rows.
package kd.bos.orm.query;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

/**
 * A condition "property cp value", extended in place by {@link #and} / {@link #or}. The
 * combination is read left to right: {@code a.and(b).or(c).and(d)} is (((a AND b) OR c) AND d).
 * <p>
 * Operators: =, !=, &lt;&gt;, &gt;, &gt;=, &lt;, &lt;=, in / not in (collection, array or single
 * value), like / not like (% and _), is null / is not null. A property is a dotted path from the
 * row (see {@link QPaths}); a property that is a number literal is that number
 * ({@code new QFilter("1", "!=", "1")} matches nothing). Paths into an entry collection of the
 * row are evaluated as a join: the filter matches when, for some choice of one row of each such
 * entry, the whole condition holds.
 */
public class QFilter implements Serializable {

    private static final long serialVersionUID = 1L;
    private static final Pattern NUMBER = Pattern.compile("-?\\d+(\\.\\d+)?");

    private final String property;
    private final String cp;
    private final Object value;
    private final List<QFilter> nests = new ArrayList<>();
    private final List<String> nestOps = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        return nest("and", filter);
    }

    public QFilter and(String property, String cp, Object value) {
        return nest("and", new QFilter(property, cp, value));
    }

    public QFilter or(String property, String cp, Object value) {
        return nest("or", new QFilter(property, cp, value));
    }

    private QFilter nest(String op, QFilter filter) {
        if (filter != null) {
            nestOps.add(op);
            nests.add(filter);
        }
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[] {this};
    }

    // ------------------------------------------------------------------ evaluation (stand-in)

    /** Whether a stored row meets the whole filter. */
    public boolean test(DynamicObject row) {
        // Rows are matched here in memory. On the platform, a QFilter becomes part of a database
        // query run by its ORM, so results that depend on database behaviour can differ from this
        // evaluation.
        List<String> paths = new ArrayList<>();
        collectPaths(paths);
        for (Map<String, DynamicObject> b : QPaths.bindings(row, QPaths.entryPrefixes(row, paths))) {
            if (test(row, b)) {
                return true;
            }
        }
        return false;
    }

    /** Whether the row, with its entry collections bound as given, meets the whole filter. */
    public boolean test(DynamicObject row, Map<String, DynamicObject> binding) {
        boolean result = testSelf(row, binding);
        for (int i = 0; i < nests.size(); i++) {
            if ("and".equals(nestOps.get(i))) {
                result = result && nests.get(i).test(row, binding);
            } else {
                result = result || nests.get(i).test(row, binding);
            }
        }
        return result;
    }

    /** Every property path of this filter and its nested ones (number literals left out). */
    public void collectPaths(Collection<String> into) {
        if (property != null && !NUMBER.matcher(property.trim()).matches()) {
            into.add(property.trim());
        }
        for (QFilter f : nests) {
            f.collectPaths(into);
        }
    }

    private boolean testSelf(DynamicObject row, Map<String, DynamicObject> binding) {
        String p = property == null ? "" : property.trim();
        List<Object> left = new ArrayList<>();
        if (NUMBER.matcher(p).matches()) {
            left.add(new BigDecimal(p));
        } else {
            for (Object v : QPaths.resolve(row, p, binding)) {
                if (v instanceof DynamicObjectCollection) {
                    DynamicObjectCollection rows = (DynamicObjectCollection) v;
                    if (rows.isEmpty()) {
                        left.add(null);
                    }
                    for (DynamicObject r : rows) {
                        left.add(r.getValues().containsKey("fbasedataid") ? r.get("fbasedataid") : r);
                    }
                } else {
                    left.add(v);
                }
            }
        }
        String op = cp == null ? "=" : cp.trim().toLowerCase().replaceAll("\\s+", " ");
        boolean negative = "!=".equals(op) || "<>".equals(op) || "not in".equals(op) || "not like".equals(op);
        for (Object a : left) {
            if (matchOne(a, op) != negative) {
                return true;
            }
        }
        return false;
    }

    /** For a negative operator, returns whether the positive one matches (caller inverts). */
    private boolean matchOne(Object a, String op) {
        Integer c;
        switch (op) {
            case "=":
            case "!=":
            case "<>":
                return QPaths.eq(a, value);
            case ">":
                c = QPaths.compare(a, value);
                return c != null && c > 0;
            case ">=":
                c = QPaths.compare(a, value);
                return c != null && c >= 0;
            case "<":
                c = QPaths.compare(a, value);
                return c != null && c < 0;
            case "<=":
                c = QPaths.compare(a, value);
                return c != null && c <= 0;
            case "in":
            case "not in":
                for (Object v : QPaths.toList(value)) {
                    if (QPaths.eq(a, v)) {
                        return true;
                    }
                }
                return false;
            case "like":
            case "not like":
                Object na = QPaths.norm(a);
                return na != null && value != null && likePattern(value.toString()).matcher(na.toString()).matches();
            case "is null":
                return isNullValue(a);
            case "is not null":
                return !isNullValue(a);
            default:
                throw new IllegalArgumentException("QFilter: unsupported compare operator " + cp);
        }
    }

    private static boolean isNullValue(Object a) {
        Object n = QPaths.norm(a);
        return n == null || (n instanceof String && ((String) n).trim().isEmpty());
    }

    private static Pattern likePattern(String like) {
        StringBuilder re = new StringBuilder();
        for (char ch : like.toCharArray()) {
            if (ch == '%') {
                re.append(".*");
            } else if (ch == '_') {
                re.append('.');
            } else {
                re.append(Pattern.quote(String.valueOf(ch)));
            }
        }
        // LIKE ignores case here. On the platform, LIKE is run by the database, and whether case
        // matters depends on its collation.
        return Pattern.compile(re.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    }

    /** Equality of two ids or values as the store compares them (null only equals null). */
    public static boolean sameValue(Object a, Object b) {
        if (QPaths.norm(a) == null || QPaths.norm(b) == null) {
            return QPaths.norm(a) == null && QPaths.norm(b) == null;
        }
        return QPaths.eq(a, b);
    }

    // ------------------------------------------------------------------ serialization

    /** A text that {@link #fromSerializedString} turns back into an equal filter, value types kept. */
    public String toSerializedString() {
        return JSON.toJSONString(toJson());
    }

    public static QFilter fromSerializedString(String text) {
        return fromJson(JSON.parseObject(text));
    }

    private JSONObject toJson() {
        JSONObject o = new JSONObject();
        o.put("p", property);
        o.put("cp", cp);
        o.put("v", encode(value));
        JSONArray ns = new JSONArray();
        for (int i = 0; i < nests.size(); i++) {
            JSONObject n = new JSONObject();
            n.put("op", nestOps.get(i));
            n.put("f", nests.get(i).toJson());
            ns.add(n);
        }
        o.put("n", ns);
        return o;
    }

    private static QFilter fromJson(JSONObject o) {
        QFilter f = new QFilter(o.getString("p"), o.getString("cp"), decode(o.getJSONObject("v")));
        JSONArray ns = o.getJSONArray("n");
        if (ns != null) {
            for (int i = 0; i < ns.size(); i++) {
                JSONObject n = ns.getJSONObject(i);
                f.nest(n.getString("op"), fromJson(n.getJSONObject("f")));
            }
        }
        return f;
    }

    private static JSONObject encode(Object v) {
        JSONObject o = new JSONObject();
        v = v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : v;
        if (v == null) {
            o.put("t", "null");
        } else if (v instanceof Long) {
            o.put("t", "long");
            o.put("v", v.toString());
        } else if (v instanceof Integer || v instanceof Short || v instanceof Byte) {
            o.put("t", v.getClass().getSimpleName().toLowerCase());
            o.put("v", v.toString());
        } else if (v instanceof BigDecimal || v instanceof BigInteger || v instanceof Double || v instanceof Float) {
            o.put("t", v.getClass().getSimpleName().toLowerCase());
            o.put("v", v.toString());
        } else if (v instanceof Boolean) {
            o.put("t", "boolean");
            o.put("v", v.toString());
        } else if (v instanceof Date) {
            o.put("t", "date");
            o.put("v", String.valueOf(((Date) v).getTime()));
        } else if (v instanceof Collection) {
            o.put("t", v instanceof Set ? "set" : "list");
            o.put("v", encodeAll(QPaths.toList(v)));
        } else if (v.getClass().isArray()) {
            o.put("t", "array");
            o.put("ct", v.getClass().getComponentType().getName());
            o.put("v", encodeAll(QPaths.toList(v)));
        } else {
            o.put("t", "string");
            o.put("v", v.toString());
        }
        return o;
    }

    private static JSONArray encodeAll(List<Object> items) {
        JSONArray a = new JSONArray();
        for (Object item : items) {
            a.add(encode(item));
        }
        return a;
    }

    private static Object decode(JSONObject o) {
        if (o == null) {
            return null;
        }
        String t = o.getString("t");
        String s = o.getString("v");
        switch (t) {
            case "null":
                return null;
            case "long":
                return Long.valueOf(s);
            case "integer":
                return Integer.valueOf(s);
            case "short":
                return Short.valueOf(s);
            case "byte":
                return Byte.valueOf(s);
            case "bigdecimal":
                return new BigDecimal(s);
            case "biginteger":
                return new BigInteger(s);
            case "double":
                return Double.valueOf(s);
            case "float":
                return Float.valueOf(s);
            case "boolean":
                return Boolean.valueOf(s);
            case "date":
                return new Date(Long.parseLong(s));
            case "list":
            case "set":
                Collection<Object> c = "set".equals(t) ? new LinkedHashSet<>() : new ArrayList<>();
                JSONArray items = o.getJSONArray("v");
                for (int i = 0; i < items.size(); i++) {
                    c.add(decode(items.getJSONObject(i)));
                }
                return c;
            case "array":
                JSONArray els = o.getJSONArray("v");
                Object arr = Array.newInstance(componentType(o.getString("ct")), els.size());
                for (int i = 0; i < els.size(); i++) {
                    Array.set(arr, i, decode(els.getJSONObject(i)));
                }
                return arr;
            default:
                return s;
        }
    }

    private static Class<?> componentType(String name) {
        switch (name) {
            case "long":
                return long.class;
            case "int":
                return int.class;
            case "short":
                return short.class;
            case "byte":
                return byte.class;
            case "double":
                return double.class;
            case "float":
                return float.class;
            case "boolean":
                return boolean.class;
            case "char":
                return char.class;
            default:
                try {
                    return Class.forName(name);
                } catch (ClassNotFoundException e) {
                    return Object.class;
                }
        }
    }

    // ------------------------------------------------------------------ text

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("(").append(property).append(' ').append(cp).append(' ');
        Object v = value;
        if (v != null && v.getClass().isArray()) {
            v = QPaths.toList(v);
        }
        sb.append(v instanceof String ? "'" + v + "'" : String.valueOf(v)).append(')');
        for (int i = 0; i < nests.size(); i++) {
            QFilter n = nests.get(i);
            sb.append(' ').append(nestOps.get(i).toUpperCase()).append(' ')
                    .append(n.nests.isEmpty() ? n.toString() : "(" + n + ")");
        }
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof QFilter && toSerializedString().equals(((QFilter) o).toSerializedString());
    }

    @Override
    public int hashCode() {
        return toSerializedString().hashCode();
    }
}
