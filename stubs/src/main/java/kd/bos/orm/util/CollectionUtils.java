// Stand-in for the host platform: collection helpers.
package kd.bos.orm.util;

import java.util.Collection;

/**
 * Null-safe emptiness checks.
 */
public class CollectionUtils {

    public static boolean isEmpty(Collection<?> c) {
        return c == null || c.isEmpty();
    }
}
