/*
 * Fills the admin task-management numbers on the workbench task card and opens the task list for
 * the number that is clicked. Two filter bases come from TaskIndexDataService: one limited to the
 * selected and administered user groups, and one built only from the service center for tasks
 * awaiting assignment. The bill-classification and custom filters are merged by getOtherFilter and
 * added to both bases. When a label is clicked, the bases are rebuilt, narrowed by pool type and
 * by state, expiry or completion time, and passed as a serialized filter plus custom parameters to
 * the task_administrate list.
 */
package kd.ssc.hstc.formplugin.web.workbench;

import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Label;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.ssc.hstc.business.task.AppHomeService;
import kd.ssc.hstc.business.task.TaskIndexDataService;
import kd.ssc.hstc.common.ExpireStateEnum;
import kd.ssc.hstc.common.TaskPoolTypeEnum;
import kd.ssc.hstc.common.TaskStateEnum;
import kd.ssc.hstc.util.ControlUtil;
import kd.ssc.hstc.util.DateUtils;
import kd.ssc.hstc.util.ObjectUtils;

/**
 * 工作台我的任务卡片中，管理员任务管理部分的数字汇总<br/>
 * 设置各数字标签的任务数量<br/>
 * 单击数字时弹出任务管理列表，并传入对应的任务池类型、状态及过滤条件<br/>
 */
public class WbMyTaskAdminPlugin extends WbCardCommonPlugin {

    /**
     * These keys name both the number labels and the click-listener targets, and as switch case
     * labels they must stay compile-time constants.
     */
    private final static String LBLNUM_WAITASSIGN = "lblnumwaitassign";
    private final static String LBLNUM_ASSIGNERROR = "lblnumassignerror";
    private final static String LBLNUM_WAITDEAL = "lblnumwaitdeal";
    private final static String LBLNUM_OUTTIME = "lblnumouttime";
    private final static String LBLNUM_PENDING = "lblnumpending";
    private final static String LBLNUM_TODAYDONE = "lblnumtodaydone";


    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);
        IFormView formView = this.getView();
        long sscId = this.getSscId();
        List<Long> groupIds = this.getUserGroupIdsSelected();
        Set<Long> myAdminGroupIds = this.getUserGroupIdSet();
        boolean sysAdminAndAllRight = this.isSysAdminAndAllRight();
        // The group filter takes the selected groups, the groups this user administers and whether
        // the user is a system admin with full rights.
        QFilter taskQFilter = TaskIndexDataService.getTaskQFilterForLeaderMulti(sscId, groupIds, myAdminGroupIds, sysAdminAndAllRight);
        // This base uses only the service center id, with no group restriction.
        QFilter waitDisTaskQFilter = TaskIndexDataService.getWaitDisTaskQFilter(sscId);
        // 增加任务分类参数
        QFilter taskcfQFilter = getOtherFilter();
        if (taskcfQFilter != null) {
            // The same taskcfQFilter instance is added to both bases.
            taskQFilter.and(taskcfQFilter);
            waitDisTaskQFilter.and(taskcfQFilter);
        }

        // When the isolation check returns true, the wait-assign and assign-error counts use the
        // service-center-only filter; the other four counts always use the group filter.
        Boolean ifSkipGroupFilter = AppHomeService.getInstance().checkUserGroupIsolation(RequestContext.getOrCreate().getCurrUserId(), sscId);

        int numOfwaitAssign = ifSkipGroupFilter ? TaskIndexDataService.getTaskNumWaitAssign(waitDisTaskQFilter) : TaskIndexDataService.getTaskNumWaitAssign(taskQFilter);
        ControlUtil.setLabelText(formView, LBLNUM_WAITASSIGN, String.valueOf(numOfwaitAssign));

        int numOfassignError = ifSkipGroupFilter ? TaskIndexDataService.getTaskNumAssignError(waitDisTaskQFilter) : TaskIndexDataService.getTaskNumAssignError(taskQFilter);
        ControlUtil.setLabelText(formView, LBLNUM_ASSIGNERROR, String.valueOf(numOfassignError));

        int numOfwaitdeal = TaskIndexDataService.getTaskNumWaitdeal(taskQFilter);
        ControlUtil.setLabelText(formView, LBLNUM_WAITDEAL, String.valueOf(numOfwaitdeal));

        int numOfouttime = TaskIndexDataService.getTaskNumOutTime(taskQFilter);
        ControlUtil.setLabelText(formView, LBLNUM_OUTTIME, String.valueOf(numOfouttime));

        int numOfpending = TaskIndexDataService.getTaskNumPending(taskQFilter);
        ControlUtil.setLabelText(formView, LBLNUM_PENDING, String.valueOf(numOfpending));

        int numOftodaydone = TaskIndexDataService.getTaskNumTodayDone(taskQFilter);
        ControlUtil.setLabelText(formView, LBLNUM_TODAYDONE, String.valueOf(numOftodaydone));
    }

    // 合并业务分类过滤条件与自定义过滤条件
    private QFilter getOtherFilter() { //增加业务分类过滤条件
        Set<Long> taskbillclassifyIdSet = this.getTaskbillclassifyIdSet();
        QFilter taskcfQFilter = null;
        if (ObjectUtils.isNotEmpty(taskbillclassifyIdSet)) {
            taskcfQFilter = new QFilter("billtype.group", "in", taskbillclassifyIdSet);
        }
        // 追加自定义过滤条件
        QFilter customFilter = getCustomFilter();
        if (customFilter != null) {
            if (taskcfQFilter == null) {
                taskcfQFilter = customFilter;
            } else {
                taskcfQFilter.and(customFilter);
            }
        }
        return taskcfQFilter;
    }

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        // All six number labels respond to clicks and are told apart in click by their keys.
        addClickListeners(LBLNUM_WAITASSIGN, LBLNUM_ASSIGNERROR, LBLNUM_WAITDEAL, LBLNUM_OUTTIME, LBLNUM_PENDING, LBLNUM_TODAYDONE);
    }


    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Object source = evt.getSource();
        // Clicks from anything other than a Label are ignored.
        if (source instanceof Label) {
            Label label = (Label) source;
            long sscId = this.getSscId();
            List<Long> groupIds = this.getUserGroupIdsSelected();
            Set<Long> myAdminGroupIds = this.getUserGroupIdSet();
            boolean sysAdminAndAllRight = this.isSysAdminAndAllRight();
            String key = label.getKey();
            Map<String, Object> paramMap = new HashMap<String, Object>();
            // The filters are rebuilt on every click instead of reusing those from bind, and the
            // isolation flag is not checked here, so wait-assign lists always start from the
            // service-center-only base.
            QFilter taskQFilter = TaskIndexDataService.getTaskQFilterForLeaderMulti(sscId, groupIds, myAdminGroupIds, sysAdminAndAllRight);
            QFilter waitDisTaskQFilter = TaskIndexDataService.getWaitDisTaskQFilter(sscId);
            QFilter taskcfQFilter = getOtherFilter();
            if (taskcfQFilter != null) {
                taskQFilter.and(taskcfQFilter);
                waitDisTaskQFilter.and(taskcfQFilter);
            }
            // 按任务池类型区分：0 待分配，1 处理中，2 已处理
            QFilter qFilterWaitAssign = new QFilter("pooltype", "=", TaskPoolTypeEnum.TO_BE_DIS.getValue()).and(waitDisTaskQFilter);
            QFilter qFilterProcessing = new QFilter("pooltype", "=", TaskPoolTypeEnum.PROCESSING.getValue()).and(taskQFilter);
            QFilter qFilterProcessDone = new QFilter("pooltype", "=", TaskPoolTypeEnum.PROCESSED.getValue()).and(taskQFilter);

            switch (key) {
                case LBLNUM_WAITASSIGN:
                    // The state is set both in the query filter and in paramMap, so the list
                    // receives it as a separate parameter as well.
                    qFilterWaitAssign.and(new QFilter("state", "=", TaskStateEnum.TO_BE_DIS.getValue()));
                    paramMap.put("state", TaskStateEnum.TO_BE_DIS.getValue());
                    showTaskAdministrateList(sscId, groupIds, TaskPoolTypeEnum.TO_BE_DIS.getValue(), qFilterWaitAssign, paramMap);
                    break;
                case LBLNUM_ASSIGNERROR:
                    qFilterWaitAssign.and(new QFilter("state", "=", TaskStateEnum.DIS_EXCEPTION.getValue()));
                    paramMap.put("state", TaskStateEnum.DIS_EXCEPTION.getValue());
                    showTaskAdministrateList(sscId, groupIds, TaskPoolTypeEnum.TO_BE_DIS.getValue(), qFilterWaitAssign, paramMap);
                    break;
                case LBLNUM_WAITDEAL:
                    qFilterProcessing.and(new QFilter("state", "=", TaskStateEnum.TO_BE_AUDIT.getValue()));
                    paramMap.put("state", TaskStateEnum.TO_BE_AUDIT.getValue());
                    showTaskAdministrateList(sscId, groupIds, TaskPoolTypeEnum.PROCESSING.getValue(), qFilterProcessing, paramMap);
                    break;
                case LBLNUM_OUTTIME:
                    // Overdue tasks are matched by expirestate rather than state, and the list
                    // receives the parameter expire = "2" instead of a state.
                    qFilterProcessing.and(new QFilter("expirestate", "=", ExpireStateEnum.OVERDUE.getValue()));
                    paramMap.put("expire", ExpireStateEnum.OVERDUE.getValue());
                    showTaskAdministrateList(sscId, groupIds, TaskPoolTypeEnum.PROCESSING.getValue(), qFilterProcessing, paramMap);
                    break;
                case LBLNUM_PENDING:
                    qFilterProcessing.and(new QFilter("state", "=", TaskStateEnum.PAUSE.getValue()));
                    paramMap.put("state", TaskStateEnum.PAUSE.getValue());
                    showTaskAdministrateList(sscId, groupIds, TaskPoolTypeEnum.PROCESSING.getValue(), taskcfQFilter == null ? qFilterProcessing : qFilterProcessing.and(taskcfQFilter), paramMap);
                    break;
                case LBLNUM_TODAYDONE:
                    Date todayStart = DateUtils.getTodayTruncate();
                    Date tomorrowStart = DateUtils.addDay(todayStart, 1);
                    // Completion time must fall in the half-open interval from today 00:00 up to,
                    // but not including, tomorrow 00:00; paramMap stays empty for this case.
                    qFilterProcessDone.and(new QFilter("completetime", ">=", todayStart));
                    qFilterProcessDone.and("completetime", "<", tomorrowStart);
                    showTaskAdministrateList(sscId, groupIds, TaskPoolTypeEnum.PROCESSED.getValue(), qFilterProcessDone, paramMap);
                    break;
                // An unrecognized label key opens nothing.
                default:
                    break;
            }
        }
    }

    private void showTaskAdministrateList(long sscid, List<Long> userGroupIds, String pooltype, QFilter qFilter, Map<String, Object> paramMap) {//点击任务管理数据，弹出任务管理列表
        ListShowParameter showParameter = new ListShowParameter();
        showParameter.setFormId("task_administrate");
        showParameter.setBillFormId("task_task");
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        showParameter.getOpenStyle().setTargetKey("_submaintab_");
        showParameter.setCaption(ResManager.loadKDString("任务管理", "WbMyTaskAdminPlugin_0", "ssc-hstc-formplugin", new Object[0]));
        // paramMap is applied first, so the fixed parameters set after it (ServiceAppId, pooltype,
        // sscid, sources) override any entries with the same keys.
        showParameter.setCustomParams(paramMap);
        showParameter.setCustomParam("ServiceAppId", "ssc");
        showParameter.setCustomParam("pooltype", pooltype);
        showParameter.setCustomParam("sscid", sscid);
        if (ObjectUtils.isNotEmpty(userGroupIds)) {//选择了用户组时传入用户组参数
            // Only the first selected group goes in usergroupid; the whole selection is also
            // passed as a list of strings.
            showParameter.setCustomParam("usergroupid", userGroupIds.get(0));
            showParameter.setCustomParam("cusUserGroupIdList", userGroupIds.stream().map(String::valueOf).collect(Collectors.toList()));
        }
        showParameter.setCustomParam("sources", "TaskBusinessManageIndexPlugin");
        if (qFilter != null) {//不为空传过滤参数，后续再查询
            // The filter travels as a serialized string that the list form can rebuild; a null
            // filter leaves the parameter out.
            showParameter.setCustomParam("qfilter", qFilter.toSerializedString());
        }
        showParameter.setHasRight(true);
        this.getView().showForm(showParameter);
    }

}
