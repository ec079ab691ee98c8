// Stand-in for the host platform: a list column.
package kd.bos.list;

public interface IListColumn {
    String getListFieldKey();

    boolean isFixed();

    void setFixed(boolean fixed);
}
