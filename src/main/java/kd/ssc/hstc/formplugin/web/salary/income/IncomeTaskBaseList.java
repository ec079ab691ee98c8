/*
 * Base of the income-proof task lists (under review and history). Each list row is a task whose
 * billlongid points at an hcss_incomeproofhandle bill. getBillLongIds turns the selected task rows
 * into rows of their bills, packed with the page id and operation into the parameter map the
 * income-proof share service reads. openIssueLogShowParameter builds the issue log list for the
 * bills of the selected rows (or the focused row when nothing is selected), and returns null after
 * telling the user when there is no row to show a log for.
 */
package kd.ssc.hstc.formplugin.web.salary.income;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.ShowType;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.ssc.hstc.business.service.TaskService;
import kd.ssc.hstc.common.salary.SalaryConstants;
import kd.ssc.hstc.formplugin.web.common.BizTaskCommonList;
import kd.ssc.hstc.util.ObjectUtils;

/**
 * 收入证明任务列表基类
 */
public class IncomeTaskBaseList extends BizTaskCommonList {

    private static final Log log = LogFactory.getLog(IncomeTaskBaseList.class);

    /**
     * 发放日志列表
     */
    protected static final String ISSUELOG_FORMID = "hcss_issuelog";

    /**
     * 发放日志上指向收入证明办理单的字段
     */
    protected static final String ISSUELOG_BILLFIELD = "incomeproofhandle";

    /**
     * 打开发放日志列表的参数
     *
     * @param itemKey 触发的按钮或操作标识
     * @return 列表参数；没有可查看的行时为null
     */
    public ListShowParameter openIssueLogShowParameter(String itemKey) {
        ListSelectedRowCollection selectedRows = getSelectedRows();
        List<Object> taskIds = new ArrayList<>();
        if (selectedRows != null && !selectedRows.isEmpty()) {
            for (ListSelectedRow selectedRow : selectedRows) {
                taskIds.add(selectedRow.getPrimaryKeyValue());
            }
        } else {
            // A print-count link click has no selection, only the focused row.
            Object focusRowPkId = ((IListView) getView()).getFocusRowPkId();
            if (focusRowPkId != null) {
                taskIds.add(focusRowPkId);
            }
        }
        if (taskIds.isEmpty()) {
            SalaryConstants.showMessage(getView(), "select");
            return null;
        }

        List<Long> billLongIds = queryBillLongIds(taskIds);
        if (billLongIds.isEmpty()) {
            log.info("openIssueLogShowParameter no bill for tasks:{}", taskIds);
            SalaryConstants.showMessage(getView(), "select");
            return null;
        }

        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId(ISSUELOG_FORMID);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.getListFilterParameter().setFilter(new QFilter(ISSUELOG_BILLFIELD, "in", billLongIds));
        parameter.setCustomParam("opNumber", itemKey);
        return parameter;
    }

    /**
     * 通过任务得到收入证明单id，并组装收入证明服务需要的参数
     *
     * @param listSelectedData 选中的任务行
     * @param itemKey          操作标识
     * @return "listSelectedData"（收入证明单行）、"billLongIds"、"opNumber"、"pageId"
     */
    public Map<String, Object> getBillLongIds(ListSelectedRowCollection listSelectedData, String itemKey) {
        List<Object> taskIds = new ArrayList<>();
        for (ListSelectedRow selectedRow : listSelectedData) {
            taskIds.add(selectedRow.getPrimaryKeyValue());
        }
        List<Long> billLongIds = queryBillLongIds(taskIds);

        ListSelectedRowCollection billRows = new ListSelectedRowCollection();
        for (Long billLongId : billLongIds) {
            billRows.add(new ListSelectedRow(billLongId));
        }

        Map<String, Object> params = new HashMap<>(8);
        params.put("listSelectedData", billRows);
        params.put("billLongIds", billLongIds);
        params.put("opNumber", itemKey);
        params.put("pageId", getView().getPageId());
        return params;
    }

    /**
     * Task ids of this list may be live tasks or history rows, so both are read. The bill ids keep
     * the order of the tasks found and appear once each.
     */
    private List<Long> queryBillLongIds(List<Object> taskIds) {
        Set<Long> billLongIds = new LinkedHashSet<>();
        QFilter[] idFilters = new QFilter[]{new QFilter("id", "in", taskIds)};
        DynamicObject[] tasks = TaskService.getInstance().queryTask("id,billlongid", idFilters);
        addBillLongIds(billLongIds, tasks);
        DynamicObject[] taskHistories = TaskService.getInstance().queryTaskHistory("id,billlongid", idFilters);
        addBillLongIds(billLongIds, taskHistories);
        return new ArrayList<>(billLongIds);
    }

    private void addBillLongIds(Set<Long> billLongIds, DynamicObject[] tasks) {
        if (ObjectUtils.isEmpty(tasks)) {
            return;
        }
        for (DynamicObject task : tasks) {
            long billLongId = task.getLong("billlongid");
            if (billLongId != 0L) {
                billLongIds.add(billLongId);
            }
        }
    }
}
