/*
 * Task bill classifies (task_taskbillclassify, a tree through "parent"); task bill types point to
 * their classify through task_taskbill.group.
 */
package kd.ssc.hstc.business.service;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.LinkedHashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 单据分类服务
 */
public class TaskBillClassifyService {

    public static final String ENTITY_BILLCLASSIFY = "task_taskbillclassify";

    private static class InstanceHolder {
        private static final TaskBillClassifyService INSTANCE = new TaskBillClassifyService();
    }

    public static TaskBillClassifyService getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /** 分类本身及其所有下级分类的id */
    public Set<Long> getAllSubIds(long classifyId) {
        // ids records every classify already visited, in breadth-first order, so a classify
        // reached twice, or a loop in the parent chain, is expanded only once and the walk ends.
        Set<Long> ids = new LinkedHashSet<>();
        Deque<Long> todo = new ArrayDeque<>();
        todo.add(classifyId);
        while (!todo.isEmpty()) {
            Long id = todo.poll();
            if (ids.add(id)) {
                // One query per classify for its direct children; e.g. classify 1 with children 2
                // and 3, and 2 with child 4, gives {1, 2, 3, 4}. The start id is always in the
                // result even if no such classify exists.
                for (DynamicObject child : QueryServiceHelper.query(ENTITY_BILLCLASSIFY, "id",
                        new QFilter[]{new QFilter("parent", "=", id)})) {
                    todo.add(child.getLong("id"));
                }
            }
        }
        return ids;
    }
}
