/*
 * Null-safe emptiness checks and lenient value conversions for the values the plug-ins read from
 * page caches, custom parameters, service result maps and list rows. Those values arrive as
 * whatever type their writer used (a Long, an Integer, the text "12", "true", a Boolean), so the
 * getXxxValOfObject methods accept any of them and read null, blank text and values of a type they
 * cannot convert as 0, false or "".
 */
package kd.ssc.hstc.util;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class ObjectUtils {

    private static final Log log = LogFactory.getLog(ObjectUtils.class);

    private ObjectUtils() {
    }

    /** 字符串为null或空串（不去空格） */
    public static boolean isEmpty(String str) {
        return str == null || str.isEmpty();
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    /** 集合为null或无元素 */
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> collection) {
        return !isEmpty(collection);
    }

    /** Map为null或无键值 */
    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    /** 数组为null或长度为0 */
    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isNotEmpty(Object[] array) {
        return !isEmpty(array);
    }

    /**
     * For a value of unknown static type (a changed field value, a tuple item): null is empty, and
     * text, collections, maps and arrays (primitive arrays included) are empty when they hold
     * nothing. Any other object is not empty.
     */
    public static boolean isEmpty(Object obj) {
        if (obj == null) {
            return true;
        }
        if (obj instanceof CharSequence) {
            return ((CharSequence) obj).length() == 0;
        }
        if (obj instanceof Collection) {
            return ((Collection<?>) obj).isEmpty();
        }
        if (obj instanceof Map) {
            return ((Map<?, ?>) obj).isEmpty();
        }
        if (obj.getClass().isArray()) {
            return Array.getLength(obj) == 0;
        }
        return false;
    }

    public static boolean isNotEmpty(Object obj) {
        return !isEmpty(obj);
    }

    /**
     * A Number gives its long value (decimals truncated); text is trimmed and parsed as a decimal
     * number ("12", " 12 ", "12.0" all give 12). Null, blank text, text that is not a number and
     * values of any other type give 0.
     */
    public static long getLongValOfObject(Object obj) {
        BigDecimal value = toBigDecimal(obj);
        return value == null ? 0L : value.longValue();
    }

    /** Same rules as {@link #getLongValOfObject(Object)}, giving an int. */
    public static int getIntValOfObject(Object obj) {
        BigDecimal value = toBigDecimal(obj);
        return value == null ? 0 : value.intValue();
    }

    /**
     * A Boolean gives itself; text is true when it reads "true" (any case, trimmed) or "1"; a
     * Number is true when it is not zero. Null and values of any other type give false.
     */
    public static boolean getBooleanValOfObject(Object obj) {
        if (obj instanceof Boolean) {
            return (Boolean) obj;
        }
        if (obj instanceof CharSequence) {
            String str = obj.toString().trim();
            return "true".equalsIgnoreCase(str) || "1".equals(str);
        }
        if (obj instanceof Number) {
            BigDecimal value = toBigDecimal(obj);
            return value != null && value.signum() != 0;
        }
        return false;
    }

    /** Null gives ""; anything else its toString(). */
    public static String getStringValOfObject(Object obj) {
        return obj == null ? "" : obj.toString();
    }

    /**
     * Parses a JSON array (as written by SerializationUtils.toJsonString for a list) into a list of
     * the given element type; numbers or numeric text become Long for Long.class, objects are bound
     * to the class's properties. Null, blank text and the literal null give null, and so does text
     * that is not a JSON array of that type (logged).
     */
    public static <T> List<T> getObjectsFromJSONStr(String jsonStr, Class<T> clazz) {
        if (jsonStr == null || jsonStr.trim().isEmpty()) {
            return null;
        }
        try {
            return JSON.parseArray(jsonStr, clazz);
        } catch (JSONException | ClassCastException | NumberFormatException e) {
            log.error("ObjectUtils.getObjectsFromJSONStr not a JSON array of " + clazz.getName() + ": " + jsonStr);
            return null;
        }
    }

    private static BigDecimal toBigDecimal(Object obj) {
        if (obj == null) {
            return null;
        }
        if (obj instanceof BigDecimal) {
            return (BigDecimal) obj;
        }
        if (obj instanceof Long || obj instanceof Integer || obj instanceof Short || obj instanceof Byte) {
            return BigDecimal.valueOf(((Number) obj).longValue());
        }
        if (obj instanceof Number || obj instanceof CharSequence) {
            String str = obj.toString().trim();
            if (str.isEmpty()) {
                return null;
            }
            try {
                return new BigDecimal(str);
            } catch (NumberFormatException e) {
                log.info("ObjectUtils: not a number: {}", str);
                return null;
            }
        }
        log.info("ObjectUtils: unsupported type for a number: {}", obj.getClass().getName());
        return null;
    }
}
