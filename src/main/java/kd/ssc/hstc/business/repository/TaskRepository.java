/*
 * Reads live tasks (task_task) for the workbench cards: the stored rows themselves, so dotted
 * paths such as tasklevelid.priority or creator.id follow their references, and plain counts.
 */
package kd.ssc.hstc.business.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.ssc.hstc.business.service.TaskService;

/**
 * 任务数据仓库（task_task）
 */
public class TaskRepository {

    private static class InstanceHolder {
        private static final TaskRepository INSTANCE = new TaskRepository();
    }

    public static TaskRepository getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * @param fields 查询字段（保留引用对象）
     * @param filters 过滤条件
     * @param orderBy 排序
     * @param top 最多条数，小于等于0时不限
     */
    public DynamicObject[] loadTaskData(String fields, QFilter[] filters, String orderBy, int top) {
        return BusinessDataServiceHelper.load(TaskService.ENTITY_TASK, fields, filters, orderBy, top <= 0 ? -1 : top);
    }

    /** 满足条件的任务数 */
    public int countTask(QFilter[] filters) {
        return QueryServiceHelper.query(TaskService.ENTITY_TASK, "id", filters).size();
    }
}
