// Stand-in for the host platform: a list view as plug-ins see it.
package kd.bos.list;

import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.IFormView;

public interface IListView extends IFormView {
    ListSelectedRowCollection getSelectedRows();

    /** Primary key of the row the user last clicked (focused), or null. */
    Object getFocusRowPkId();

    void refresh();

    void clearSelection();
}
