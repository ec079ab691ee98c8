// Stand-in for the host platform: a list view; queries its bill entity and records the formatted cells.
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.BeforePackageDataEvent;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.filter.SchemeFilterColumn;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.host.FormMeta;
import kd.bos.list.IListColumn;
import kd.bos.list.IListView;
import kd.bos.list.ListColumn;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Loading: setFilter (filters = the show parameter's list filters + the searched filter values;
 * order = the show parameter's, else the metadata's "orderBy"), beforeCreateListColumns, a query
 * of the bill entity through QueryServiceHelper with "id" and the queried columns (narrowed too by
 * the join filters of the custom param "MultEntity_JoinOnRelationMap", entity to filters), then
 * beforePackageData with the first page and packageData for every cell.
 */
public class ListView extends FormView implements IListView {
    private final String billFormId;
    private List<IListColumn> columns = new ArrayList<>();
    private DynamicObjectCollection pageRows = new DynamicObjectCollection();
    private final List<Map<String, Object>> cells = new ArrayList<>();
    private final ListSelectedRowCollection selectedRows = new ListSelectedRowCollection();
    private Object focusRowPkId;
    private List<QFilter> lastFilters = new ArrayList<>();
    private String lastOrderBy;
    private final Map<String, Object> searchValues = new LinkedHashMap<>();
    private final List<FilterColumn> commonFilterColumns = new ArrayList<>();
    private final List<FilterColumn> schemeFilterColumns = new ArrayList<>();
    private int loadCount;

    public ListView(FormMeta meta, FormShowParameter parameter) {
        super(meta, parameter);
        String bill = parameter instanceof ListShowParameter ? ((ListShowParameter) parameter).getBillFormId() : null;
        this.billFormId = bill == null ? meta.getBillFormId() : bill;
    }

    private List<AbstractListPlugin> listPlugins() {
        List<AbstractListPlugin> list = new ArrayList<>();
        for (IFormPlugin p : plugins) {
            if (p instanceof AbstractListPlugin) {
                list.add((AbstractListPlugin) p);
            }
        }
        return list;
    }

    public String getBillFormId() {
        return billFormId;
    }

    /** Builds the filter panel from the metadata and runs filterContainerInit; non-empty defaults become search values. */
    public void initFilterContainer() {
        commonFilterColumns.clear();
        schemeFilterColumns.clear();
        for (Map<String, Object> def : meta.getFilterColumns()) {
            String name = String.valueOf(def.get("fieldName"));
            FilterColumn col = "scheme".equals(def.get("type")) ? new SchemeFilterColumn(name) : new CommonFilterColumn(name);
            Object items = def.get("comboItems");
            if (items instanceof List) {
                for (Object o : (List<?>) items) {
                    if (o instanceof Map) {
                        Map<?, ?> m = (Map<?, ?>) o;
                        Object caption = m.get("caption");
                        col.getComboItems().add(new ComboItem(new kd.bos.dataentity.entity.LocaleString(
                                caption == null ? String.valueOf(m.get("value")) : String.valueOf(caption)),
                                String.valueOf(m.get("value"))));
                    }
                }
            }
            if (def.get("defaultValue") != null) {
                col.setDefaultValue(String.valueOf(def.get("defaultValue")));
            }
            if (col instanceof SchemeFilterColumn) {
                schemeFilterColumns.add(col);
            } else {
                commonFilterColumns.add(col);
            }
        }
        FilterContainerInitArgs args = new FilterContainerInitArgs(commonFilterColumns, schemeFilterColumns);
        for (AbstractListPlugin p : listPlugins()) {
            p.filterContainerInit(args);
        }
        for (FilterColumn c : commonFilterColumns) {
            if (c.getDefaultValue() != null && !c.getDefaultValue().isEmpty()) {
                searchValues.put(c.getFieldName(), c.getDefaultValue());
            }
        }
    }

    /** The user searches with these filter values: filterContainerSearchClick, beforeBindData, reload. */
    public void search(Map<String, Object> filterValues) {
        FilterContainerSearchClickArgs args = new FilterContainerSearchClickArgs(
                filterValues == null ? new LinkedHashMap<>() : new LinkedHashMap<>(filterValues));
        for (AbstractListPlugin p : listPlugins()) {
            p.filterContainerSearchClick(args);
        }
        searchValues.clear();
        searchValues.putAll(args.getFilterValues());
        EventObject e = new EventObject(this);
        for (IFormPlugin p : new ArrayList<>(plugins)) {
            p.beforeBindData(e);
        }
        loadData();
    }

    /** The user opens the lookup of a filter field. */
    public BeforeFilterF7SelectEvent filterF7(String fieldName, String refEntityId) {
        BeforeFilterF7SelectEvent evt = new BeforeFilterF7SelectEvent(this, fieldName, refEntityId);
        for (AbstractListPlugin p : listPlugins()) {
            p.filterContainerBeforeF7Select(evt);
        }
        return evt;
    }

    /** Queries and packages the first page of rows. */
    @SuppressWarnings("unchecked")
    public void loadData() {
        loadCount++;
        List<QFilter> filters = new ArrayList<>();
        String orderBy = null;
        if (formShowParameter instanceof ListShowParameter) {
            filters.addAll(((ListShowParameter) formShowParameter).getListFilterParameter().getQFilters());
            orderBy = ((ListShowParameter) formShowParameter).getListFilterParameter().getOrderBy();
        }
        if (orderBy == null) {
            orderBy = meta.getOrderBy();
        }
        for (Map.Entry<String, Object> e : searchValues.entrySet()) {
            Object v = e.getValue();
            if (v != null && !"".equals(v)) {
                filters.add(new QFilter(e.getKey(), "=", v));
            }
        }
        SetFilterEvent setFilter = new SetFilterEvent(this, filters, orderBy);
        for (AbstractListPlugin p : listPlugins()) {
            p.setFilter(setFilter);
        }
        lastFilters = setFilter.getQFilters();
        lastOrderBy = setFilter.getOrderBy();

        List<IListColumn> cols = new ArrayList<>();
        for (Map<String, Object> def : meta.getListColumns()) {
            ListColumn c = new ListColumn(String.valueOf(def.get("key")));
            c.setQueried(!Boolean.FALSE.equals(def.get("queried")));
            cols.add(c);
        }
        BeforeCreateListColumnsArgs colArgs = new BeforeCreateListColumnsArgs(this, cols);
        for (AbstractListPlugin p : listPlugins()) {
            p.beforeCreateListColumns(colArgs);
        }
        columns = colArgs.getListColumns();

        Set<String> select = new LinkedHashSet<>();
        select.add("id");
        for (IListColumn c : columns) {
            if (!(c instanceof ListColumn) || ((ListColumn) c).isQueried()) {
                select.add(c.getListFieldKey());
            }
        }
        List<QFilter> queryFilters = new ArrayList<>(lastFilters);
        Object join = formShowParameter.getCustomParam("MultEntity_JoinOnRelationMap");
        if (join instanceof Map) {
            for (Object joinFilters : ((Map<?, ?>) join).values()) {
                queryFilters.addAll((Collection<QFilter>) joinFilters);
            }
        }
        DynamicObjectCollection all = QueryServiceHelper.query(billFormId, String.join(",", select),
                queryFilters.toArray(new QFilter[0]), lastOrderBy);
        DynamicObjectCollection page = new DynamicObjectCollection();
        // Only the first page of rows is kept, and this stub offers no way to reach later pages.
        // The platform's list pages through the query results.
        for (int i = 0; i < all.size() && i < meta.getPageSize(); i++) {
            page.add(all.get(i));
        }
        pageRows = page;

        BeforePackageDataEvent before = new BeforePackageDataEvent(this, page);
        for (AbstractListPlugin p : listPlugins()) {
            p.beforePackageData(before);
        }
        cells.clear();
        for (int i = 0; i < page.size(); i++) {
            DynamicObject row = page.get(i);
            Map<String, Object> rowCells = new LinkedHashMap<>();
            rowCells.put("id", row.get("id"));
            for (IListColumn c : columns) {
                PackageDataEvent pe = new PackageDataEvent(this, c.getListFieldKey(), row, i, row.get(c.getListFieldKey()));
                for (AbstractListPlugin p : listPlugins()) {
                    p.packageData(pe);
                }
                rowCells.put(c.getListFieldKey(), pe.getFormatValue());
            }
            cells.add(rowCells);
        }
    }

    @Override
    public void refresh() {
        loadData();
    }

    @Override
    public void clearSelection() {
        selectedRows.clear();
    }

    /** "refresh" reloads the rows; other operations as on a form. */
    @Override
    protected void doOperation(String operationKey) {
        if ("refresh".equals(operationKey)) {
            refresh();
        } else {
            super.doOperation(operationKey);
        }
    }

    @Override
    public ListSelectedRowCollection getSelectedRows() {
        return selectedRows;
    }

    @Override
    public Object getFocusRowPkId() {
        return focusRowPkId;
    }

    /** The user selects rows by primary key; the first becomes the focused row. */
    public void selectRows(Object... pks) {
        selectedRows.clear();
        for (Object pk : pks) {
            ListSelectedRow row = new ListSelectedRow(pk);
            selectedRows.add(row);
        }
        focusRowPkId = pks.length == 0 ? null : pks[0];
    }

    private int indexOf(Object pk) {
        for (int i = 0; i < pageRows.size(); i++) {
            if (String.valueOf(pageRows.get(i).get("id")).equals(String.valueOf(pk))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The user clicks the hyperlink of a field in the row with that key: the row gets focus, then
     * billListHyperLinkClick; unless cancelled the bill opens (a BillShowParameter is shown).
     */
    public HyperLinkClickArgs clickHyperLink(Object pk, String fieldName) {
        focusRowPkId = pk;
        HyperLinkClickArgs args = new HyperLinkClickArgs(new HyperLinkClickEvent(this, fieldName, indexOf(pk)));
        for (AbstractListPlugin p : listPlugins()) {
            p.billListHyperLinkClick(args);
        }
        if (!args.isCancel()) {
            BillShowParameter bill = new BillShowParameter();
            bill.setFormId(billFormId);
            bill.setPkId(pk);
            bill.setStatus(OperationStatus.VIEW);
            showForm(bill);
        }
        return args;
    }

    // ---- recorded ----

    public List<IListColumn> getListColumns() {
        return columns;
    }

    /** Formatted cells of the current page: one map per row, "id" then column key -> formatted value. */
    public List<Map<String, Object>> getCells() {
        return cells;
    }

    /** Primary keys of the current page in order. */
    public List<Object> getRowIds() {
        List<Object> ids = new ArrayList<>();
        for (DynamicObject row : pageRows) {
            ids.add(row.get("id"));
        }
        return ids;
    }

    public String getLastOrderBy() {
        return lastOrderBy;
    }

    public List<FilterColumn> getCommonFilterColumns() {
        return commonFilterColumns;
    }

    /** Times the rows were loaded (first load included). */
    public int getLoadCount() {
        return loadCount;
    }
}
