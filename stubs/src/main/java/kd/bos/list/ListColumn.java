// Stand-in for the host platform: a list column (key, caption, fixed, visible, free attributes).
package kd.bos.list;

import java.util.LinkedHashMap;
import java.util.Map;

public class ListColumn implements IListColumn {
    private String listFieldKey;
    private String caption;
    private boolean fixed;
    private boolean visible = true;
    /** Whether the list queries this column from the entity (false for columns plug-ins fill). */
    private boolean queried = true;
    private final Map<String, Object> attributes = new LinkedHashMap<>();

    public ListColumn() {
    }

    public ListColumn(String listFieldKey) {
        this.listFieldKey = listFieldKey;
    }

    @Override
    public String getListFieldKey() {
        return listFieldKey;
    }

    public void setListFieldKey(String listFieldKey) {
        this.listFieldKey = listFieldKey;
    }

    @Override
    public String getCaption() {
        return caption;
    }

    @Override
    public void setCaption(String caption) {
        this.caption = caption;
    }

    @Override
    public boolean isFixed() {
        return fixed;
    }

    @Override
    public void setFixed(boolean fixed) {
        this.fixed = fixed;
    }

    @Override
    public boolean isVisible() {
        return visible;
    }

    @Override
    public void setVisible(boolean visible) {
        this.visible = visible;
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
