// Stand-in for the host platform: writes rows to the in-memory store.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.DataStore;

/**
 * Saves rows into the store (upsert by id, see {@link DataStore#save}).
 */
public class SaveServiceHelper {

    public static Object[] save(DynamicObject[] rows) {
        for (DynamicObject row : rows) {
            DataStore.save(row);
        }
        return rows;
    }

    public static Object[] save(DynamicObject row) {
        return save(new DynamicObject[] {row});
    }

    public static void update(DynamicObject[] rows) {
        save(rows);
    }

    public static void update(DynamicObject row) {
        save(row);
    }
}
