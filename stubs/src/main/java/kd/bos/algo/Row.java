// Stand-in for the host platform: one row of a DataSet.
package kd.bos.algo;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * A row of a {@link DataSet}, read by field name (the selected name or its alias); a missing
 * value gives null.
 */
public class Row {

    private final DynamicObject data;

    public Row(DynamicObject data) {
        this.data = data;
    }

    public String getString(String field) {
        return data.getString(field);
    }

    public Long getLong(String field) {
        return data.get(field) == null ? null : data.getLong(field);
    }

    @Override
    public String toString() {
        return data.toString();
    }
}
