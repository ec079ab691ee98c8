/*
 * Domain service of the workbench card "task progress analysis" (WbTaskProAnalysisPlugin): the
 * date range of a tab key, and the waiting-assignment, processing and done counts with percents.
 */
package kd.ssc.hstc.business.workbench;

import java.util.Date;

import kd.bos.dataentity.Tuple;
import kd.bos.orm.query.QFilter;
import kd.ssc.hstc.common.workbench.entity.TaskProAnalysis;

/**
 * 任务进度分析-领域服务
 */
public interface IWbTaskProAnalysisDomainService {

    /**
     * 根据页签取日期区间，规则同 {@link IWbCostTimeTopDomainService#getDatarangeValue(String)}
     */
    Tuple<Date, Date> getDatarangeValue(String unitType);

    /**
     * @param qFilterWait 任务过滤条件：待分配池计入待分配，处理中池计入处理中
     * @param qFilterDone 任务历史过滤条件：每条历史计入已完成
     * @return 三类数量及占比（占比合计为100，无任务时均为0）
     */
    TaskProAnalysis queryData(QFilter qFilterWait, QFilter qFilterDone);
}
