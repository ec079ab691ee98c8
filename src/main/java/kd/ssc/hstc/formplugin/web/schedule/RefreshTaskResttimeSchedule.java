/*
 * Scheduled job that copies one or more fields, resttime by default, from task data onto the rows
 * of each whitelisted business task entity. execute reads the field list and times the run;
 * doExecute walks the task tables from BizTaskEntityService; the outer doUpdateTask pages through
 * one entity by ascending id; the inner one matches each row to its task by id, copies the fields
 * and saves the batch.
 */
package kd.ssc.hstc.formplugin.web.schedule;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ssc.hstc.business.service.TaskService;
import kd.ssc.hstc.business.taskdatasync.BizTaskEntityService;
import kd.ssc.hstc.business.taskdatasync.util.BizTaskEntityUtil;

/**
 * 剩余时间定时任务刷新
 */
public class RefreshTaskResttimeSchedule extends AbstractTask {
    /**
     * 定时任务日志
     */
    private static final Log LOGGER = LogFactory.getLog(RefreshTaskResttimeSchedule.class);
    /**
     * 批量刷新行数
     */
    private static final int BATCH_COUNT = 1000;

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("RefreshTaskResttimeSchedule.execute start. map:{}", map);
        }
        long start = System.currentTimeMillis();
        try {
            // updateProperty may list several fields separated by commas, for example
            // "resttime,x"; it is appended to the select list as is and split again before
            // copying.
            String updateProperty = (String)map.getOrDefault("updateProperty", "resttime");
            doExecute(updateProperty);
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("RefreshTaskResttimeSchedule.execute finish.");
            }
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
            // The exception is logged and rethrown so the scheduler still sees the run fail;
            // finally logs the elapsed time either way.
            throw e;
        } finally {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("RefreshTaskResttimeSchedule.execute end use time:{} ms.", (System.currentTimeMillis() - start));
            }
        }
    }

    private void doExecute(String updateProperty) {
        DynamicObjectCollection taskDbTableDyColl = BizTaskEntityService.getInstance().queryAllDbTable();
        if (taskDbTableDyColl.isEmpty()) {
            return;
        }
        // 按业务实体逐个更新
        for (DynamicObject taskDbTableDy : taskDbTableDyColl) {
            String taskentity = taskDbTableDy.getString("taskentity");
            // 只处理包含在白名单的业务类型
            if (BizTaskEntityUtil.isWhiteMainQuery(taskentity)) {
                // Entities outside the whitelist are skipped, and their rows are never touched.
                doUpdateTask(taskentity, updateProperty);
            }
        }
    }

    private void doUpdateTask(String taskentity, String updateProperty) {
        // Paging is by key: each query loads up to 1000 rows with id above lastId, ordered by id.
        // With 2500 rows the batches hold 1000, 1000 and 500, and the short last batch ends the
        // loop; with exactly 2000 rows a third query returns nothing and the loop ends there.
        long lastId = 0L;
        while (true) {
            DynamicObject[] taskentityDyArr = BusinessDataServiceHelper.load(taskentity, "id," + updateProperty,
                    new QFilter[] {new QFilter("id", ">", lastId)},
                    "id", BATCH_COUNT);
            if (taskentityDyArr.length == 0) {
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("RefreshTaskResttimeSchedule.doUpdateTask end loop. taskentity:{}", taskentity);
                }
                break;
            }
            doUpdateTask(taskentityDyArr, updateProperty);
            if (taskentityDyArr.length < BATCH_COUNT) {
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("RefreshTaskResttimeSchedule.doUpdateTask last loop. taskentity:{}", taskentity);
                }
                break;
            }
            // Because rows come ordered by id, the last row's id is the starting point for the
            // next page.
            lastId = taskentityDyArr[taskentityDyArr.length - 1].getLong("id");
        }
    }

    private void doUpdateTask(DynamicObject[] taskentityDyArr, String updateProperty) {
        // 查询对应的任务数据
        List<Long> idList = Arrays.stream(taskentityDyArr).map(dy -> dy.getLong("id")).collect(Collectors.toList());
        DynamicObjectCollection taskDyColl = TaskService.getInstance().queryTaskData(new QFilter[] {
                new QFilter("id", "in", idList)}, "id," + updateProperty, true);
        // Task rows are keyed by id so that each entity row finds its task without a nested
        // search.
        Map<Long,DynamicObject> taskDyMap = taskDyColl.stream().collect(Collectors.toMap(taskDy -> taskDy.getLong("id"),
                taskDy -> taskDy));
        String[] updatePropertyArr = updateProperty.split(",");
        for (DynamicObject taskentityDy : taskentityDyArr) {
            long taskId = taskentityDy.getLong("id");
            DynamicObject taskDy = taskDyMap.get(taskId);
            // Rows with no matching task keep their values, but they are still saved with the
            // batch.
            if (taskDy != null) {
                // 更新指定字段
                for (String property : updatePropertyArr) {
                    taskentityDy.set(property, taskDy.get(property));
                }
            }
        }
        // The whole batch is saved in one call after all fields are copied.
        SaveServiceHelper.update(taskentityDyArr);
    }

}
