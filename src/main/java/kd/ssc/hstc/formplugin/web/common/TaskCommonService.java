/*
 * Gives task pages one shared helper for view refreshes and child-page operations. Basic lifecycle
 * calls go through TaskDetailPageService, and a business operation can run on the child page with
 * its client actions forwarded there. The main refresh path goes from the four-argument
 * updateCurrentView to updateParentView and then refreshTaskTree. That path reaches the child page
 * through the "childPageId" page-cache entry and the parent through the form's parent page id. The
 * class also builds the task query filter from the form's custom parameters and opens task detail,
 * approval and pool pages. It keeps no state of its own; everything lives in the views' page
 * caches and show parameters.
 */
package kd.ssc.hstc.formplugin.web.common;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.Tuple;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.list.BillList;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.sdk.ssc.hstc.common.TaskDetailPageService;
import kd.ssc.hstc.business.servicehelper.HSTCServiceHelper;
import kd.ssc.hstc.common.enums.TaskApprovePageInvokerEnum;
import kd.ssc.hstc.formplugin.web.helper.TaskApproveShowFormHelper;
import kd.ssc.hstc.util.ObjectUtils;

public class TaskCommonService {

    private static final Log LOGGER = LogFactory.getLog(TaskCommonService.class);

    //单例持有类
    private static class InstanceHolder{
        /**
         * The holder class is loaded only on the first getInstance call, so the single instance is
         * created lazily. JVM class initialisation makes that creation happen once.
         */
        private static final TaskCommonService INSTANCE = new TaskCommonService();
    }

    public static TaskCommonService getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public boolean ifUpdateCurrentView(IFormView detailView) {
        return TaskDetailPageService.getInstance().ifUpdateCurrentView(detailView);
    }

    public void closeCurrentView(IFormView detailView) {
        LOGGER.info("closeCurrentView");
        TaskDetailPageService.getInstance().closeCurrentView(detailView);
    }

    public void updateCurrentView(IFormView detailView) {
        LOGGER.info("updateCurrentView");
        TaskDetailPageService.getInstance().updateCurrentView(detailView);
    }

    public void beforeClosed(IFormView detailView, BeforeClosedEvent beforeClosedEvent) {
        TaskDetailPageService.getInstance().beforeClosed(detailView,beforeClosedEvent);
    }



    /**
     * @Description: 点击按钮调用实体操作并把客户端动作抛到调用端
     *
     * @param detailView
     * @param pageNumber 子页面number
     * @param pageId 子页面id
     * @param opkey 操作编码
     * @param operateOption 操作选项 可选
     * @return
     */
    public Tuple<OperationResult, List<Object>> invokeBizOperationAndSendAction(IFormView detailView, String pageNumber,
                                                                                String pageId, String opkey, OperateOption operateOption) {
        LOGGER.info("invokeBizOperationAndSendAction.pageNumber:{}, pageId:{}, opkey:{}", pageNumber, pageId, opkey);

        // Default options carrying the "hstc" app id and the show-message flag are built only when
        // the caller passes null. Options from the caller are passed on unchanged.
        if(operateOption == null) {
            operateOption = OperateOption.create();
            operateOption.setVariableValue("currbizappid", "hstc");
            operateOption.setVariableValue("isshowmessage", Boolean.TRUE.toString());
        }

        // The result map is read for "acts" and "operationResult", and a missing entry becomes
        // null in the returned tuple.
        Map<String, Object> resultMap = (Map<String, Object>)HSTCServiceHelper.invokeBizOperation(pageNumber, pageId, opkey, operateOption);
        List<Object> acts = (List<Object>)resultMap.get("acts");

        // 发送客户端动作给子视图
        if(ObjectUtils.isNotEmpty(acts)) {
            // The actions are wrapped with the child page id, so the client runs them on the child
            // page and not on the detail page.
            Map<String, Object> actionParams = new HashMap<>(3);
            actionParams.put("pageId", pageId);
            actionParams.put("actions", acts);
            IClientViewProxy clientViewProxy = detailView.getService(IClientViewProxy.class);
            clientViewProxy.addAction("sendDynamicFormAction", actionParams);
        }

        LOGGER.info("pageNumber:{}, pageId:{}, opkey:{}, resultMap:{}", pageNumber, pageId, opkey, resultMap);

        OperationResult operationResult = (OperationResult)resultMap.get("operationResult");
        // The OperationResult may be null, so callers must check it before reading success.
        return Tuple.create(operationResult, acts);
    }

    /**
     * 更新视图
     * @param ifUpdateParentView
     * @param ifRefreshTree 父模型视图是列表视图时，刷新关系树
     * @param ifChildViewClosed 子视图已被关闭时
     */
    public void updateCurrentView(IFormView detailView, boolean ifUpdateParentView, boolean ifRefreshTree, boolean ifChildViewClosed) {
        //更新父视图
        if(ifUpdateParentView) {
            // The parent list is refreshed before the child is handled, so it already reflects the
            // new task state.
            updateParentView(detailView, ifRefreshTree);
        }

        //更新子视图
        String childPageId = detailView.getPageCache().get("childPageId");
        // If the cache has no child page id, or the child view is gone, the method falls back to
        // the one-argument detail update. The same fallback applies when the caller reports the
        // child as already closed.
        IFormView childView = detailView.getViewNoPlugin(childPageId);
        if(childView != null && !ifChildViewClosed) {
            // The page cache is marked as "updating current view" before the "close" operation
            // runs on the child page.
            detailView.getPageCache().put("ifupdate_currentview", Boolean.TRUE.toString());
            try {
                String pageNumber = (String)detailView.getFormShowParameter().getCustomParam("activityNumber");
                invokeBizOperationAndSendAction(detailView, pageNumber, childPageId, "close",
                        null);
            } catch (Throwable throwable) {
                // If the close operation fails, the child is closed directly and the detail view
                // is redrawn, so the page is not left stale.
                LOGGER.error(throwable);
                childView.close();
                detailView.updateView();
            }
        }else {
            //更新当前视图（任务详情）
            updateCurrentView(detailView);
        }
    }


    public void updateParentView(IFormView detailView, boolean ifRefreshTree) {
        String parentPageId = detailView.getFormShowParameter().getParentPageId();

        IFormView parentView;
        // getView may throw for this page id, and the plugin-free lookup is used as a fallback.
        try {
            parentView = detailView.getView(parentPageId);
        } catch (Throwable throwable) {
            parentView = detailView.getViewNoPlugin(parentPageId);
        }

        if(parentView == null) {
            LOGGER.debug("TaskCommonService_updateParentView parentView is null");
            return ;
        }

        // A list parent gets its "billlistap" grid cleared and reloaded, plus a tree refresh if
        // requested; if the grid is missing, the method returns before any action is sent. Other
        // parents are simply redrawn, and the actions are then sent to the parent.
        if(parentView instanceof ListView) {
            BillList billList = (BillList) parentView.getControl("billlistap");
            if (billList == null) {
                return ;
            }

            billList.clearSelection();
            billList.refresh();


            //刷新关系树
            if(ifRefreshTree) {
                refreshTaskTree(parentView);
            }

        }else {
            parentView.updateView();
        }

        //视图发送动作给父页面
        detailView.sendFormAction(parentView);
    }

    /**
     * @Description: 我的任务详情页面方法，刷新当前任务及任务列表（包含任务树和列表）
     *
     * @param detailView
     * @param refreshTree 是否刷新树
     */
    public void refreshDetailTask(IFormView detailView, boolean refreshTree) {
        LOGGER.info("TaskCommonService_refreshDetailTask ", detailView.getEntityId());
        detailView.updateView();
        if(refreshTree) {
            refreshTaskTreeAndListOfDetail(detailView);
        }
    }

    public void refreshTaskTreeAndListOfDetail(IFormView detailView) {
        LOGGER.info("TaskCommonService_refreshTaskTreeAndListOfDetail ", detailView.getEntityId());
        // Only a list-view parent is refreshed: it gets an "updateview" client callback, which is
        // then sent to it.
        IFormView listView = detailView.getViewNoPlugin(detailView.getFormShowParameter().getParentPageId());
        if(listView instanceof ListView) {
            listView.addClientCallBack("updateview");
            detailView.sendFormAction(listView);
        }
    }


    public void refreshTaskTreeAndList(IFormView view) {
        if(view instanceof ListView) {
            BillList billList = (BillList) view.getControl("billlistap");
            if (billList == null) {
                return ;
            }

            billList.clearSelection();
            billList.refresh();
            refreshTaskTree(view);
        }
    }

    public void refreshTaskTree(IFormView listView) {
        // The task tree lives in the list view's own parent, which receives a callback named by
        // the list's "shownodeid" value. The debug line casts to ListView, so the argument must be
        // a list view.
        IFormView parentView = listView.getViewNoPlugin(listView.getFormShowParameter().getParentPageId());
        if(parentView == null) {
            LOGGER.debug("TaskCommonService_refreshTaskTree parentView is null");
            return ;
        }

        String nodeId = (String)listView.getFormShowParameter().getCustomParam("shownodeid");
        LOGGER.debug("TaskCommonService_refreshTaskTree,cur billformid={},nodeid={}",((ListView) listView).getBillFormId(), nodeId);

        parentView.addClientCallBack(nodeId);
        listView.sendFormAction(parentView);
    }


    public void close(IFormView view) {
        IFormView parentView = view.getParentView();
        if(parentView == null) {
            LOGGER.debug("TaskCommonService_close parentView is null");
            return ;
        }

        // The parent runs its "close" operation first, and the resulting actions are then pushed
        // to it from this view.
        parentView.invokeOperation("close");

        view.sendFormAction(parentView);
    }

    public QFilter getTaskQFilter(IFormView view,String poolType) {
        // The current user and the pool type are always filtered. The SSC id and bill type are
        // added only when non-zero, and the task type only when present; for example, a missing
        // "showsscid" reads as 0 and adds no sscid term.
        QFilter qFilter = new QFilter("personid", "=", RequestContext.get().getCurrUserId());
        FormShowParameter formShowParameter = view.getFormShowParameter();
        long sscId = ObjectUtils.getLongValOfObject(formShowParameter.getCustomParam("showsscid"));
        if (sscId!= 0) {
            qFilter.and(new QFilter("sscid","=",sscId));
        }

        qFilter.and(new QFilter("pooltype","=",poolType));

        Long taskType = (Long)formShowParameter.getCustomParam("showtasktypeid");
        if (taskType != null) {
            qFilter.and(new QFilter("tasktypeid","=",taskType));
        }

        long showbilltype = ObjectUtils.getLongValOfObject(formShowParameter.getCustomParam("showbilltype"));
        if (showbilltype!= 0) {
            qFilter.and(new QFilter("billtype","=",showbilltype));
        }

        return qFilter;
    }


    public void getDetailPageParameter(IFormView view, long taskId, boolean ifProcessing) {
        //到任务处理详情页面（任务详情->(详情页签->审核页签)->功能页签）
        //hstc_taskapprove_acthr走任务详情界面。hstc_taskapprove_billhr调起任务审核界面
        TaskApproveShowFormHelper.showFormToApprove(view, "hstc_taskapprove_acthr", taskId, ifProcessing,null,
                TaskApprovePageInvokerEnum.MY_TASK_LIST.getValue());
    }

    public void getApproveDetailPageParameter(IFormView view, long taskId, boolean ifProcessing) {
        //到任务处理详情页面（任务详情->(详情页签->审核页签)->功能页签）
        //hstc_taskapprove_acthr走任务详情界面。hstc_taskapprove_billhr调起任务审核界面
        TaskApproveShowFormHelper.showFormToApprove(view, "hstc_taskapprove_billhr", taskId, ifProcessing,null,
                TaskApprovePageInvokerEnum.MY_TASK_LIST.getValue());
    }


    public void openDetail(IFormView listView,boolean isApprove) {
        String showPoolType = (String)listView.getFormShowParameter().getCustomParam("showpooltype");
        // The task id is the primary key of the focused list row.
        long taskId = ObjectUtils.getLongValOfObject(((IListView)listView).getFocusRowPkId());
        boolean ifProcessing = true;
        // Only the pool type "completed" opens the detail as not processing. Any other value,
        // including null, opens it as processing.
        if("completed".equals(showPoolType)) {
            ifProcessing = false;
        }

        if(isApprove) {
            getApproveDetailPageParameter(listView,taskId,ifProcessing);
        } else {
            getDetailPageParameter(listView,taskId,ifProcessing);
        }
    }


    /**
     * 根据任务类型获取任务池
     * @param sscid
     * @param ifProcess true：代办，false：已办
     * @param taskType
     * @return
     */
    public ListShowParameter getShowParameterTaskpool(long sscid, boolean ifProcess,String taskType,QFilter qFilter) {
        ListShowParameter showParameter = new ListShowParameter();
        showParameter.setBillFormId("task_billclassifybase");
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        showParameter.setCustomParam("sscid", sscid);

        if (ifProcess) {
            showParameter.setCustomParam("tab", "process");
        } else {
            showParameter.setCustomParam("tab", "completed");
        }

        showParameter.setCustomParam("tasktype", taskType);

        if(qFilter != null) {
            // The filter travels to the pool page as a serialized string in the "qfilter" custom
            // parameter.
            showParameter.setCustomParam("qfilter", qFilter.toSerializedString());
        }

        return showParameter;
    }
}
