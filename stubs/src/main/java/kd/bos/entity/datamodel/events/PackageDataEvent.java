// Stand-in for the host platform: one list cell being formatted.
package kd.bos.entity.datamodel.events;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;

public class PackageDataEvent extends EventObject {
    private final String colKey;
    private final DynamicObject rowData;
    private Object formatValue;

    /**
     * The stub drops rowIndex, while the platform event returns it from getRowIndex.
     */
    public PackageDataEvent(Object source, String colKey, DynamicObject rowData, int rowIndex, Object value) {
        super(source);
        this.colKey = colKey;
        this.rowData = rowData;
        this.formatValue = value;
    }

    public String getColKey() {
        return colKey;
    }

    public DynamicObject getRowData() {
        return rowData;
    }

    public Object getFormatValue() {
        return formatValue;
    }

    public void setFormatValue(Object formatValue) {
        this.formatValue = formatValue;
    }
}
