// Stand-in for the host platform: show parameter of a list (bill form id, list and tree filters).
package kd.bos.list;

import kd.bos.form.FormShowParameter;

public class ListShowParameter extends FormShowParameter {
    private String billFormId;
    private ListFilterParameter listFilterParameter = new ListFilterParameter();
    private ListFilterParameter treeFilterParameter = new ListFilterParameter();

    public String getBillFormId() {
        return billFormId;
    }

    public void setBillFormId(String billFormId) {
        this.billFormId = billFormId;
    }

    public ListFilterParameter getListFilterParameter() {
        return listFilterParameter;
    }

    public ListFilterParameter getTreeFilterParameter() {
        return treeFilterParameter;
    }

    /**
     * The flag is dropped in this stub, unlike the platform, where the show parameter keeps it and
     * the list opens in lookup mode.
     */
    public void setLookUp(boolean lookUp) {
    }

    @Override
    public String toString() {
        return super.toString() + "{billFormId=" + billFormId + ", listFilter=" + listFilterParameter + "}";
    }
}
