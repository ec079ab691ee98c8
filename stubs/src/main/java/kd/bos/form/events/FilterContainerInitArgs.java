// Stand-in for the host platform: the list filter panel's columns when it is built.
package kd.bos.form.events;

import java.util.ArrayList;
import java.util.List;

import kd.bos.filter.FilterColumn;

public class FilterContainerInitArgs {
    private final List<FilterColumn> commonFilterColumns;
    private final List<FilterColumn> schemeFilterColumns;

    public FilterContainerInitArgs(List<FilterColumn> common, List<FilterColumn> scheme) {
        this.commonFilterColumns = common == null ? new ArrayList<>() : common;
        this.schemeFilterColumns = scheme == null ? new ArrayList<>() : scheme;
    }

    public List<FilterColumn> getCommonFilterColumns() {
        return commonFilterColumns;
    }

    public List<FilterColumn> getSchemeFilterColumns() {
        return schemeFilterColumns;
    }
}
