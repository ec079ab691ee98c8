/*
 * Reads tasks for the plug-ins: live tasks (task_task) and processed-task history
 * (task_taskhistory, one row per handled task with sourcetaskid = the live task's id). It also
 * checks that tasks are still being handled, and counts the personal task card's numbers with the
 * same filters the task pool list applies when that number is clicked.
 */
package kd.ssc.hstc.business.service;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.ssc.hstc.common.ExpireStateEnum;
import kd.ssc.hstc.common.TaskPoolTypeEnum;
import kd.ssc.hstc.common.TaskStateEnum;
import kd.ssc.hstc.util.DateUtils;
import kd.ssc.hstc.util.ObjectUtils;

/**
 * 任务服务<br/>
 * 任务池列表（TaskCommonService.getShowParameterTaskpool 打开）的数据规则，计数与之一致：<br/>
 * tab=process：task_task 中 personid=当前用户、sscid=共享中心（非0时）、pooltype=处理中，再加 qfilter；<br/>
 * tab=completed：task_taskhistory 中 personid=当前用户、sscid=共享中心（非0时），再加 qfilter。
 */
public class TaskService {

    private static final Log log = LogFactory.getLog(TaskService.class);

    /** 任务 */
    public static final String ENTITY_TASK = "task_task";
    /** 任务历史（sourcetaskid 为任务id） */
    public static final String ENTITY_TASK_HISTORY = "task_taskhistory";
    /** 系统用户 */
    public static final String ENTITY_USER = "bos_user";

    private static class InstanceHolder {
        private static final TaskService INSTANCE = new TaskService();
    }

    public static TaskService getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /** 任务（保留引用对象） */
    public DynamicObject[] queryTask(String fields, QFilter[] filters) {
        // load returns full objects with their references, unlike the flat rows of queryTaskData.
        return BusinessDataServiceHelper.load(ENTITY_TASK, fields, filters);
    }

    /** 任务历史（保留引用对象） */
    public DynamicObject[] queryTaskHistory(String fields, QFilter[] filters) {
        return BusinessDataServiceHelper.load(ENTITY_TASK_HISTORY, fields, filters);
    }

    /**
     * @param isTask true 查任务，false 查任务历史
     * @return 平铺的查询结果
     */
    public DynamicObjectCollection queryTaskData(QFilter[] filters, String fields, boolean isTask) {
        return QueryServiceHelper.query(isTask ? ENTITY_TASK : ENTITY_TASK_HISTORY, fields, filters);
    }

    /** 按id取任务（或任务历史），不存在时为null */
    public DynamicObject getTaskById(String fields, long taskId, boolean isTask) {
        // Returns null on an empty result instead of failing on the array index.
        DynamicObject[] rows = BusinessDataServiceHelper.load(isTask ? ENTITY_TASK : ENTITY_TASK_HISTORY, fields,
                new QFilter[]{new QFilter("id", "=", taskId)});
        return rows.length == 0 ? null : rows[0];
    }

    /**
     * 取任务（含单据类型引用）用于显示审批记录；处理人在系统用户中不存在时抛出 "userIsNull_处理人id"
     */
    public DynamicObject queryTaskDataForRealBill(long taskId, boolean isTask) {
        DynamicObject task = getTaskById("id,billid,billlongid,procinstid,personid,billtype", taskId, isTask);
        if (task != null) {
            long personId = task.getLong("personid");
            // A person id of 0 counts as no handler and is not looked up at all.
            if (personId != 0L && QueryServiceHelper.queryOne(ENTITY_USER, "id",
                    new QFilter[]{new QFilter("id", "=", personId)}) == null) {
                throw new IllegalStateException("userIsNull_" + personId);
            }
        }
        return task;
    }

    /** 真实单据id：billlongid，为0时取 billid */
    public String queryRealBillId(DynamicObject task) {
        // A null task gives null rather than a string.
        if (task == null) {
            return null;
        }
        long billLongId = task.getLong("billlongid");
        // E.g. billlongid 123 gives "123"; billlongid 0 with billid "A1" gives "A1".
        return billLongId != 0L ? String.valueOf(billLongId) : task.getString("billid");
    }

    /**
     * 校验任务均仍在处理中（存在且在处理中任务池），否则提示并返回false
     */
    public boolean opValidateTaskIsHandlingState(IFormView view, List<Long> taskIds) {
        if (ObjectUtils.isEmpty(taskIds)) {
            // A null or empty selection gets its own tip, distinct from the state-changed one.
            view.showTipNotification(ResManager.loadKDString("请选择要处理的任务。", "TaskService_0", "ssc-hstc-formplugin"));
            return false;
        }
        Map<Long, DynamicObject> tasks = new HashMap<>();
        // One query for all ids, then a lookup per id, so ids with no row are caught as missing.
        for (DynamicObject task : queryTaskData(new QFilter[]{new QFilter("id", "in", taskIds)}, "id,pooltype", true)) {
            tasks.put(task.getLong("id"), task);
        }
        for (Long taskId : taskIds) {
            DynamicObject task = tasks.get(taskId);
            // Stops at the first task that is gone or has left the processing pool, showing one
            // tip for the whole batch rather than one per task.
            if (task == null || !TaskPoolTypeEnum.PROCESSING.getValue().equals(task.getString("pooltype"))) {
                log.info("TaskService.opValidateTaskIsHandlingState task not in handling state: {}", taskId);
                view.showTipNotification(ResManager.loadKDString("任务状态已变更，请刷新后重试。", "TaskService_1", "ssc-hstc-formplugin"));
                return false;
            }
        }
        return true;
    }

    /** 待处理：处理中的任务（含暂停） */
    public Integer countTaskWaitdeal(long sscId, QFilter other) {
        // Counts every processing-pool task of the user, paused ones included, so the overdue and
        // paused numbers are subsets of this one.
        return count(processingFilter(sscId), other);
    }

    /** 已超期 */
    public Integer countTaskOuttime(long sscId, QFilter other) {
        return count(processingFilter(sscId).and(new QFilter("expirestate", "=", ExpireStateEnum.OVERDUE.getValue())), other);
    }

    /** 暂停 */
    public Integer countTaskPending(long sscId, QFilter other) {
        return count(processingFilter(sscId).and(new QFilter("state", "=", TaskStateEnum.PAUSE.getValue())), other);
    }

    /** 今日完成 */
    public Integer countTaskTodaydone(long sscId, QFilter other) {
        // E.g. today truncated to midnight gives the range from that midnight up to the next one.
        return countDone(sscId, DateUtils.getTodayTruncate(), other);
    }

    /** 昨日完成 */
    public Integer countTaskLastdaydone(long sscId, QFilter other) {
        // Starts one day before today's midnight, so this window ends exactly where today's begins
        // and no completion is counted in both.
        return countDone(sscId, DateUtils.addDay(DateUtils.getTodayTruncate(), -1), other);
    }

    private QFilter personalFilter(long sscId) {
        QFilter qFilter = new QFilter("personid", "=", RequestContext.get().getCurrUserId());
        // A center id of 0 adds no center condition, so the count covers the user's tasks in all
        // centers.
        if (sscId != 0L) {
            qFilter.and(new QFilter("sscid", "=", sscId));
        }
        return qFilter;
    }

    private QFilter processingFilter(long sscId) {
        return personalFilter(sscId).and(new QFilter("pooltype", "=", TaskPoolTypeEnum.PROCESSING.getValue()));
    }

    private Integer count(QFilter qFilter, QFilter other) {
        // The extra filter is added as a separate array element, so a null one is simply left out.
        QFilter[] filters = other == null ? new QFilter[]{qFilter} : new QFilter[]{qFilter, other};
        // Counts by the size of the flat id rows read from live tasks.
        return queryTaskData(filters, "id", true).size();
    }

    private Integer countDone(long sscId, Date dayStart, QFilter other) {
        // Half-open day window: completetime at or after the start and before the start plus one
        // day, read from task history rather than live tasks.
        QFilter qFilter = personalFilter(sscId)
                .and(new QFilter("completetime", ">=", dayStart))
                .and(new QFilter("completetime", "<", DateUtils.addDay(dayStart, 1)));
        QFilter[] filters = other == null ? new QFilter[]{qFilter} : new QFilter[]{qFilter, other};
        return queryTaskData(filters, "id", false).size();
    }
}
