/*
 * List plugin for income-proof tasks under review: it pins the person name and number columns, and
 * it turns a click on the print-count cell into opening the issue log list built by the inherited
 * openIssueLogShowParameter.
 */
package kd.ssc.hstc.formplugin.web.salary.income;

import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * 审核中
 *
 */
public class IncomeTaskList extends IncomeTaskBaseList {
    private static final Log logger = LogFactory.getLog(IncomeTaskList.class);

    @Override
    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
        super.beforeCreateListColumns(args);
        // 设置固定列
        args.getListColumn("hcss_incomeproofhandle.person.name").setFixed(true);
        args.getListColumn("hcss_incomeproofhandle.person.number").setFixed(true);
    }

    public void billListHyperLinkClick(final HyperLinkClickArgs args) {
        String colKey = args.getFieldName();
        //打印次数字段
        if ("hcss_incomeproofhandle_printnum".equals(colKey)) {
            // Cancelling stops the default hyperlink action before the issue log list opens.
            args.setCancel(true);
            //使用ListShowParameter
            ListShowParameter parameter = openIssueLogShowParameter("viewissuelog");
            if (parameter == null) {
                return;
            }
            //打开界面
            this.getView().showForm(parameter);
        }
    }
}
