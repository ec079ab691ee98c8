// Stand-in for the host platform: loads the stored rows themselves (references kept as rows).
package kd.bos.servicehelper;

import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.DataStore;
import kd.bos.orm.query.QFilter;

/**
 * Loads stored rows: the live rows of the store, so changes to them are changes to the store.
 * The selected fields do not cut the rows down. Order-by and top as in {@link QueryServiceHelper}.
 */
public class BusinessDataServiceHelper {

    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
        return load(entityName, selectProperties, filters, null, -1);
    }

    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters,
            String orderBy) {
        return load(entityName, selectProperties, filters, orderBy, -1);
    }

    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters,
            String orderBy, int top) {
        List<QueryServiceHelper.Match> matches =
                QueryServiceHelper.match(entityName, Collections.<String>emptyList(), filters, orderBy, top);
        DynamicObject[] rows = new DynamicObject[matches.size()];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = matches.get(i).row;
        }
        return rows;
    }

    public static DynamicObject loadSingle(Object pk, String entityName) {
        return DataStore.find(entityName, pk);
    }

    public static DynamicObject loadSingle(Object pk, String entityName, String selectProperties) {
        return DataStore.find(entityName, pk);
    }
}
