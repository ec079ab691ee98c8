// Stand-in for the host platform: an entry collection (rows of a DynamicObject's entry).
package kd.bos.dataentity.entity;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A list of rows: the rows of an entry, a multi-select reference, or a query result.
 */
public class DynamicObjectCollection extends ArrayList<DynamicObject> {

    private static final long serialVersionUID = 1L;

    public DynamicObjectCollection() {
    }

    public DynamicObjectCollection(Collection<? extends DynamicObject> rows) {
        super(rows);
    }
}
