// Stand-in for the host platform: the grid of a list view.
package kd.bos.list;

import kd.bos.form.control.Control;

public class BillList extends Control {
    private IListView listView() {
        return (IListView) view;
    }

    /** Reloads the list's rows. */
    public void refresh() {
        listView().refresh();
    }

    public void clearSelection() {
        listView().clearSelection();
    }
}
