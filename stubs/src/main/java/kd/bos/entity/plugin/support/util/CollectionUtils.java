// Stand-in for the host platform: collection helpers (the same checks as kd.bos.orm.util.CollectionUtils).
package kd.bos.entity.plugin.support.util;

public class CollectionUtils extends kd.bos.orm.util.CollectionUtils {

    private CollectionUtils() {
    }
}
