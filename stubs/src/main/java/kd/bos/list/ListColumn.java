// Stand-in for the host platform: a list column (key, fixed, free attributes).
package kd.bos.list;

import java.util.LinkedHashMap;
import java.util.Map;

public class ListColumn implements IListColumn {
    private String listFieldKey;
    private boolean fixed;
    /** Whether the list queries this column from the entity (false for columns plug-ins fill). */
    private boolean queried = true;
    private final Map<String, Object> attributes = new LinkedHashMap<>();

    public ListColumn(String listFieldKey) {
        this.listFieldKey = listFieldKey;
    }

    @Override
    public String getListFieldKey() {
        return listFieldKey;
    }

    public boolean isFixed() {
        return fixed;
    }

    @Override
    public void setFixed(boolean fixed) {
        this.fixed = fixed;
    }

    public boolean isQueried() {
        return queried;
    }

    public void setQueried(boolean queried) {
        this.queried = queried;
    }

    /** Free attributes a plug-in marks on the column. */
    public Map<String, Object> getAttributes() {
        return attributes;
    }

    @Override
    public String toString() {
        return listFieldKey + (fixed ? "(fixed)" : "");
    }
}
