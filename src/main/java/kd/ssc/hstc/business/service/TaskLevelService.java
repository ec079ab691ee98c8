/*
 * Task levels (task_tasklevel: createorg = the shared-service center, priority, enable): the
 * smallest priority number of a center's enabled levels, the most urgent one.
 */
package kd.ssc.hstc.business.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 任务等级服务
 */
public class TaskLevelService {

    public static final String ENTITY_TASKLEVEL = "task_tasklevel";

    private static class InstanceHolder {
        private static final TaskLevelService INSTANCE = new TaskLevelService();
    }

    public static TaskLevelService getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /** 共享中心已启用任务等级中最小的优先级数值；没有等级时为0 */
    public int getMinPriority(long sscId) {
        QFilter qFilter = new QFilter("createorg", "=", sscId).and(new QFilter("enable", "=", "1"));
        Integer min = null;
        for (DynamicObject level : QueryServiceHelper.query(ENTITY_TASKLEVEL, "priority", new QFilter[]{qFilter})) {
            int priority = level.getInt("priority");
            min = min == null ? priority : Math.min(min, priority);
        }
        return min == null ? 0 : min;
    }
}
