/*
 * Counts, per slot between consecutive time points, the tasks created (live rows by createtime)
 * and the tasks processed (history rows by completetime). A slot takes the moments after its first
 * point up to and including its last point, so each slot is labelled by its end; the very first
 * point belongs to the first slot. Moments outside the points are not counted.
 */
package kd.ssc.hstc.business.workbench.impl;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.ssc.hstc.business.workbench.IWbTaskActivityLevelDomainService;

/**
 * 任务活跃度-领域服务实现
 */
public class WbTaskActivityLevelDomainServiceImpl implements IWbTaskActivityLevelDomainService {

    private static final Log log = LogFactory.getLog(WbTaskActivityLevelDomainServiceImpl.class);

    private static final WbTaskActivityLevelDomainServiceImpl INSTANCE = new WbTaskActivityLevelDomainServiceImpl();

    private WbTaskActivityLevelDomainServiceImpl() {
    }

    public static WbTaskActivityLevelDomainServiceImpl getInstance() {
        return INSTANCE;
    }

    @Override
    public Tuple<Integer[], Integer[]> queryData(QFilter qFilterWait, QFilter qFilterDone, List<Date> timePoints) {
        int size = timePoints == null ? 0 : Math.max(0, timePoints.size() - 1);
        Integer[] newCounts = new Integer[size];
        Integer[] doneCounts = new Integer[size];
        Arrays.fill(newCounts, 0);
        Arrays.fill(doneCounts, 0);
        if (size == 0) {
            return Tuple.create(newCounts, doneCounts);
        }
        // 新增量：按创建时间
        for (DynamicObject row : WbDomainServiceHelper.query(WbDomainServiceHelper.ENTITY_TASK, "id,createtime", qFilterWait)) {
            addToSlot(newCounts, timePoints, row.getDate("createtime"));
        }
        // 处理量：按完成时间
        for (DynamicObject row : WbDomainServiceHelper.query(WbDomainServiceHelper.ENTITY_TASK_HISTORY, "id,completetime", qFilterDone)) {
            addToSlot(doneCounts, timePoints, row.getDate("completetime"));
        }
        log.info("WbTaskActivityLevelDomainServiceImpl.queryData new:{}, done:{}", Arrays.toString(newCounts), Arrays.toString(doneCounts));
        return Tuple.create(newCounts, doneCounts);
    }

    /** 计入 (t[i], t[i+1]] 所在段，t[0] 计入第一段 */
    private static void addToSlot(Integer[] counts, List<Date> timePoints, Date time) {
        if (time == null || time.before(timePoints.get(0))) {
            return;
        }
        for (int i = 0; i < counts.length; i++) {
            if (!time.after(timePoints.get(i + 1))) {
                counts[i]++;
                return;
            }
        }
    }
}
