/*
 * What the task pages do around handling a task. Before: each task must still be live, in the
 * processing pool, not paused, and assigned to the current user (a super user may handle any); a
 * single task's errors are shown on the view it is checked for.
 * After: the task is completed (state processed, or terminated when the parameter
 * "operationResultType" says so; pool type processed; complete time now) and a task history row
 * (a copy of the task with sourcetaskid = the task's id) is written. Tasks already completed or
 * gone are left alone.
 */
package kd.sdk.ssc.hstc.common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.sdk.ssc.hstc.constant.OperationResultType;
import kd.ssc.hstc.business.service.TaskService;
import kd.ssc.hstc.common.TaskPoolTypeEnum;
import kd.ssc.hstc.common.TaskStateEnum;
import kd.ssc.hstc.util.ObjectUtils;
import kd.ssc.hstc.util.ShowErrorMsgUtils;

/**
 * 任务办理服务
 */
public class TaskHandleService {

    private static final Log log = LogFactory.getLog(TaskHandleService.class);

    private static class InstanceHolder {
        private static final TaskHandleService INSTANCE = new TaskHandleService();
    }

    public static TaskHandleService getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /** 一个任务办理前的校验，错误提示显示在传入的页面上并返回（可办理时为空） */
    public List<String> validateBeforeHandling(IFormView view, Long taskId, Map<String, Object> params) {
        // The single id goes through the list version so both share one set of checks; the map it
        // returns holds an entry only for a task that failed some check.
        List<Long> taskIds = Collections.singletonList(taskId);
        Map<Long, List<String>> errorTipsMap = validateBeforeHandling(view, taskIds, params);
        // Messages are shown here for the single-task case only; the list version leaves showing
        // them to its caller.
        ShowErrorMsgUtils.showValidateBeforeHandlingMsg(view, taskIds, errorTipsMap);
        List<String> errors = errorTipsMap.get(taskId);
        // A fresh empty list when the task passed every check, so callers can test isEmpty instead
        // of null.
        return errors == null ? new ArrayList<>() : errors;
    }

    /** 多个任务办理前的校验，返回有错误的任务及其错误提示（都可办理时为空） */
    public Map<Long, List<String>> validateBeforeHandling(IFormView view, List<Long> taskIds, Map<String, Object> params) {
        Map<Long, List<String>> errorTipsMap = new LinkedHashMap<>();
        // Null or empty input returns the empty map without reading the user or the tasks.
        if (ObjectUtils.isEmpty(taskIds)) {
            return errorTipsMap;
        }
        long userId = RequestContext.get().getCurrUserId();
        // Asked once for the whole batch; a super user skips only the assignee check, not the pool
        // and pause checks.
        boolean superUser = PermissionServiceHelper.isSuperUser(userId);
        Map<Long, DynamicObject> tasks = loadTasks(taskIds);
        // Loops over the requested ids, not the loaded rows, so an id with no row still gets the
        // missing-task error; a repeated id is checked twice and its entry is simply overwritten.
        for (Long taskId : taskIds) {
            DynamicObject task = tasks.get(taskId);
            List<String> errors = new ArrayList<>();
            // A missing task gets only this one error, since the other checks need the row.
            if (task == null) {
                errors.add(ResManager.loadKDString("任务不存在或已被删除。", "TaskHandleService_0", "ssc-hstc-formplugin"));
            } else {
                // The checks are independent, so one task can collect several messages, e.g. a
                // paused task of another user that is still in the processing pool gets both the
                // pause and the assignee error.
                if (!TaskPoolTypeEnum.PROCESSING.getValue().equals(task.getString("pooltype"))) {
                    errors.add(ResManager.loadKDString("任务不在处理中，不能办理。", "TaskHandleService_1", "ssc-hstc-formplugin"));
                }
                if (TaskStateEnum.PAUSE.getValue().equals(task.getString("state"))) {
                    errors.add(ResManager.loadKDString("任务已暂停，不能办理。", "TaskHandleService_2", "ssc-hstc-formplugin"));
                }
                if (!superUser && task.getLong("personid") != userId) {
                    errors.add(ResManager.loadKDString("任务的处理人不是当前用户，不能办理。", "TaskHandleService_3", "ssc-hstc-formplugin"));
                }
            }
            // Only tasks with errors enter the map, in the order of the requested ids, which the
            // LinkedHashMap keeps.
            if (!errors.isEmpty()) {
                errorTipsMap.put(taskId, errors);
            }
        }
        log.info("TaskHandleService.validateBeforeHandling params:{}, errors:{}", params, errorTipsMap);
        return errorTipsMap;
    }

    /** 一个任务办理后的处理 */
    public void doSomethingsAfterHandled(IFormView view, Long taskId, Map<String, Object> params) {
        // A null id becomes a null list, on which the list version returns at once.
        doSomethingsAfterHandled(view, taskId == null ? null : Collections.singletonList(taskId), params);
    }

    /** 多个任务办理后的处理：完成任务并记录任务历史 */
    public void doSomethingsAfterHandled(IFormView view, List<Long> taskIds, Map<String, Object> params) {
        if (ObjectUtils.isEmpty(taskIds)) {
            return;
        }
        // Null params or a missing key fall through to processed; only a value whose string form
        // equals TERMINATED's value gives the terminated state.
        Object resultType = params == null ? null : params.get("operationResultType");
        String state = OperationResultType.TERMINATED.getValue().equals(ObjectUtils.getStringValOfObject(resultType))
                ? TaskStateEnum.TERMINATED.getValue() : TaskStateEnum.PROCESSED.getValue();
        // One timestamp for the whole batch, so every task completed in this call shares the same
        // complete time.
        Date now = new Date();
        List<DynamicObject> done = new ArrayList<>();
        List<DynamicObject> histories = new ArrayList<>();
        for (DynamicObject task : loadTasks(taskIds).values()) {
            // Skipping tasks already in the processed pool keeps a repeated call from writing a
            // second history row for the same task.
            if (TaskPoolTypeEnum.PROCESSED.getValue().equals(task.getString("pooltype"))) {
                continue;
            }
            // State, pool and time are set before the copy below, so the history row carries the
            // completed values.
            task.set("state", state);
            task.set("pooltype", TaskPoolTypeEnum.PROCESSED.getValue());
            task.set("completetime", now);
            done.add(task);
            DynamicObject history = new DynamicObject(TaskService.ENTITY_TASK_HISTORY);
            for (Map.Entry<String, Object> field : task.getValues().entrySet()) {
                // The id is not copied, so the history row does not take the task's id; the link
                // back is kept in sourcetaskid instead.
                if (!"id".equals(field.getKey())) {
                    history.set(field.getKey(), field.getValue());
                }
            }
            history.set("sourcetaskid", task.getLong("id"));
            histories.add(history);
        }
        // Tasks are updated first and the history rows saved after, each as one batched call for
        // all tasks of this run.
        SaveServiceHelper.update(done.toArray(new DynamicObject[0]));
        SaveServiceHelper.save(histories.toArray(new DynamicObject[0]));
        log.info("TaskHandleService.doSomethingsAfterHandled state:{}, tasks:{}", state, done.size());
    }

    /**
     * Keyed by task id; ids with no row are simply absent, which callers read as a task that no
     * longer exists. Only id, pool type, state and person are loaded.
     */
    private Map<Long, DynamicObject> loadTasks(List<Long> taskIds) {
        Map<Long, DynamicObject> tasks = new LinkedHashMap<>();
        for (DynamicObject task : TaskService.getInstance().queryTask("id,pooltype,state,personid",
                new QFilter[]{new QFilter("id", "in", taskIds)})) {
            tasks.put(task.getLong("id"), task);
        }
        return tasks;
    }
}
