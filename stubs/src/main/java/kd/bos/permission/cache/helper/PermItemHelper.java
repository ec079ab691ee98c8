// Stand-in for the host platform: permission item names, read from the store.
package kd.bos.permission.cache.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.DataStore;

/**
 * Permission items: the store's {@code perm_permitem} rows {id (text), name}.
 */
public class PermItemHelper {

    private PermItemHelper() {
    }

    /** The name of the permission item with that id, or null when there is none. */
    public static String getPermItemNameById(String permItemId) {
        DynamicObject item = DataStore.find("perm_permitem", permItemId);
        return item == null ? null : item.getString("name");
    }
}
