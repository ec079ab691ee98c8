/*
 * Customises the task pool list. In preview mode it hides every row, and it always puts the
 * default priority-then-receive-time order first. Before a toolbar item mapped in
 * TASK_PERMISSIN_MAP runs, it checks the user's permission on task_task and cancels the click if
 * the check fails. The export item bypasses the parent's click handling.
 */
package kd.ssc.hstc.formplugin.web.common;

import java.util.EventObject;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.ext.ssc.plugin.TaskListButtonPlugin;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.cache.helper.PermItemHelper;
import kd.ssc.hstc.business.service.SSCPermissionServiceHelper;
import kd.ssc.hstc.business.taskdatasync.util.BizTaskEntityUtil;
import kd.ssc.hstc.common.constant.TaskMappingConstant;
import kd.ssc.hstc.util.ObjectUtils;

public class TaskQueryListPoolPlugin extends TaskListButtonPlugin {

    private static final Log LOGGER = LogFactory.getLog(TaskQueryListPoolPlugin.class);

    private static final String DEFAULT_ORDERSTR = "tasklevelid.priority asc,receivetime asc";


    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
    }

    private String getMainEntityNumber() {
        // The cast assumes this plugin is attached to a list view. The bill form id is then mapped
        // to its main entity form id.
        ListView listView = (ListView)this.getView();
        String billFormId = listView.getBillFormId();
        return BizTaskEntityUtil.getMainEntityFormId(billFormId);
    }

    @Override
    public void setFilter(SetFilterEvent event) {
        super.setFilter(event);

        boolean isPreview = ObjectUtils.getBooleanValOfObject(this.getView().getFormShowParameter().getCustomParam("isPreview"));
        if(isPreview) {
            List<QFilter> listFilter = event.getQFilters();
            // The condition "1" != "1" never holds, so preview shows an empty list while keeping
            // the other filters.
            QFilter qFilter = new QFilter("1", "!=", "1");
            listFilter.add(qFilter);
            LOGGER.info("PreViewing");
        }
        String orderStr = event.getOrderBy();
        // An empty order, or one equal to the default, yields the default alone, so the default is
        // never duplicated. For example, "billno desc" becomes "tasklevelid.priority
        // asc,receivetime asc,billno desc".
        if(ObjectUtils.isEmpty(orderStr)  || DEFAULT_ORDERSTR.equals(orderStr)) {
            orderStr = DEFAULT_ORDERSTR;
        } else {
            orderStr = DEFAULT_ORDERSTR + "," + orderStr;
        }
        event.setOrderBy(orderStr);
    }



    public void billListHyperLinkClick(HyperLinkClickArgs args) {
    }

    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
        super.beforeItemClick(evt);

        String itemKey = evt.getItemKey();
        if(TaskMappingConstant.TASK_PERMISSIN_MAP.containsKey(itemKey)) {
            // When this helper returns true, the click proceeds with no further permission check.
            Boolean updateListFlag = SSCPermissionServiceHelper.checkCancelDataAndFunctionRight(this.getView(),false);
            if(updateListFlag) {
                LOGGER.info("SSCPermissionServiceHelper.updateListFlag");
                return ;
            }

            long userId = RequestContext.get().getCurrUserId();
            boolean superUser = SSCPermissionServiceHelper.isSuperUser();
            // The permission item id is looked up from the map by the clicked item key and checked
            // for the current user on task_task.
            boolean hasPermByPermItemNum = SSCPermissionServiceHelper.hasPerm(userId, "40A+670S4LST",
                    "task_task", TaskMappingConstant.TASK_PERMISSIN_MAP.get(itemKey));

            // Being a superuser or holding the item is enough; only when both fail is an error
            // shown and the click cancelled.
            if (!superUser && !hasPermByPermItemNum) {
                String otherCaption =  EntityMetadataCache.getDataEntityType("task_task").getDisplayName().getLocaleValue();
                String permissionName = PermItemHelper.getPermItemNameById(TaskMappingConstant.TASK_PERMISSIN_MAP.get(itemKey));
                String msg = SSCPermissionServiceHelper.getNoPermTips(otherCaption,permissionName);
                this.getView().showErrorNotification(msg);
                evt.setCancel(true);
                return;
            } else {
                LOGGER.info("SSCPermissionServiceHelper.hasPermByPermItemNum");
            }
        }

    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        String itemKey = evt.getItemKey();
        //任务池列表导出特殊处理，此处不调用父类
        if("tk_mytask_exportexcel".equals(itemKey)) {
            return ;
        }

        super.itemClick(evt);
    }
}
