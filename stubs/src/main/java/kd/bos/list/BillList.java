// Stand-in for the host platform: the grid of a list view.
package kd.bos.list;

import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.control.Control;

public class BillList extends Control {
    private int refreshCount;
    private int clearSelectionCount;

    private IListView listView() {
        return (IListView) view;
    }

    /** Reloads the list's rows. */
    public void refresh() {
        refreshCount++;
        listView().refresh();
    }

    public void clearSelection() {
        clearSelectionCount++;
        listView().clearSelection();
    }

    public ListSelectedRowCollection getSelectedRows() {
        return listView().getSelectedRows();
    }

    public Object getFocusRowPkId() {
        return listView().getFocusRowPkId();
    }

    public int getRefreshCount() {
        return refreshCount;
    }

    public int getClearSelectionCount() {
        return clearSelectionCount;
    }
}
