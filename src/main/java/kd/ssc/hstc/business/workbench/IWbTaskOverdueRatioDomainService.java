/*
 * Domain service of the workbench card "task overdue ratio" (WbTaskOverdueRatioPlugin): counts and
 * percents of overdue, soon overdue and not overdue tasks among the live tasks a filter selects.
 */
package kd.ssc.hstc.business.workbench;

import kd.bos.orm.query.QFilter;
import kd.ssc.hstc.common.workbench.entity.TaskOverdueRatio;

/**
 * 任务占比（已超期、即将超期、未超期）-领域服务
 */
public interface IWbTaskOverdueRatioDomainService {

    /**
     * @param qFilterWait 任务过滤条件
     * @return 三类数量及占比（占比合计为100，无任务时均为0）
     */
    TaskOverdueRatio queryData(QFilter qFilterWait);
}
