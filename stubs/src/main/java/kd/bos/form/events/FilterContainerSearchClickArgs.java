// Stand-in for the host platform: the user searched the list filter panel with these values.
package kd.bos.form.events;

import java.util.LinkedHashMap;
import java.util.Map;

public class FilterContainerSearchClickArgs {
    private final Map<String, Object> filterValues;

    public FilterContainerSearchClickArgs(Map<String, Object> filterValues) {
        this.filterValues = filterValues == null ? new LinkedHashMap<>() : filterValues;
    }

    /** Value chosen for a filter field, or null. */
    public Object getFilterValue(String fieldName) {
        return filterValues.get(fieldName);
    }

    public Map<String, Object> getFilterValues() {
        return filterValues;
    }
}
