// Stand-in for the host platform: values of several new entry rows, set field by field and row by row.
package kd.bos.entity.datamodel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TableValueSetter {
    private final List<String> fields = new ArrayList<>();
    private final List<Map<String, Object>> rows = new ArrayList<>();

    public TableValueSetter(String... fields) {
        addField(fields);
    }

    public void addField(String... names) {
        for (String n : names) {
            if (!fields.contains(n)) {
                fields.add(n);
            }
        }
    }

    public void set(String field, Object value, int rowIndex) {
        addField(field);
        while (rows.size() <= rowIndex) {
            rows.add(new LinkedHashMap<>());
        }
        rows.get(rowIndex).put(field, value);
    }

    public int getCount() {
        return rows.size();
    }

    /** Values of one row (field -> value). */
    public Map<String, Object> getRow(int rowIndex) {
        return rows.get(rowIndex);
    }
}
