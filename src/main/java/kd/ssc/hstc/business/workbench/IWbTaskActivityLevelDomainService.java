/*
 * Domain service of the workbench card "task activity level" (WbTaskActivityLevelPlugin): new and
 * processed task counts per time slot between consecutive time points.
 */
package kd.ssc.hstc.business.workbench;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.Tuple;
import kd.bos.orm.query.QFilter;

/**
 * 任务活跃度-领域服务
 */
public interface IWbTaskActivityLevelDomainService {

    /**
     * 按时间点分段统计新增量与处理量。n 个时间点得到 n-1 段，第 i 段为 (t[i], t[i+1]]，第一段含 t[0]
     *
     * @param qFilterWait 任务过滤条件（按创建时间统计新增量）
     * @param qFilterDone 任务历史过滤条件（按完成时间统计处理量）
     * @param timePoints 升序时间点
     * @return item1 各段新增量，item2 各段处理量
     */
    Tuple<Integer[], Integer[]> queryData(QFilter qFilterWait, QFilter qFilterDone, List<Date> timePoints);
}
