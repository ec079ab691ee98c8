/*
 * Base of the business task lists (check-in, onboarding invitation, certificate lending, part-time,
 * transfer, registration, contract and income lists). Each row of such a list is a task, shown
 * together with its business bill's columns. The base keeps the platform's hyperlink handling and
 * offers openDetailPage, which a subclass calls for the columns that should open the task detail
 * page instead of the bill: the focused row's task id and the list's "showpooltype" parameter are
 * handed to TaskCommonService, which opens the detail page.
 */
package kd.ssc.hstc.formplugin.web.common;

import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.list.plugin.AbstractListPlugin;

/**
 * 业务任务列表基类
 */
public class BizTaskCommonList extends AbstractListPlugin {

    /**
     * 打开任务详情页面：取消原有的打开单据详情界面，按焦点行的任务id打开任务详情。
     * A "showpooltype" of "completed" opens the detail as not processing; any other value, or none,
     * opens it as processing.
     *
     * @param args 超链接点击参数
     */
    public void openDetailPage(HyperLinkClickArgs args) {
        args.setCancel(true);
        TaskCommonService.getInstance().openDetail(getView(), false);
    }
}
