// Stand-in for the host platform: a list column.
package kd.bos.list;

public interface IListColumn {
    String getListFieldKey();

    String getCaption();

    void setCaption(String caption);

    boolean isFixed();

    void setFixed(boolean fixed);

    boolean isVisible();

    void setVisible(boolean visible);
}
