/*
 * Domain service of the workbench card "task situation" (WbTaskSituationPlugin): the date range of
 * a tab key, the comparison range before it, and per user the received count, done count and
 * done tasks per hour (higher is better) of both ranges.
 */
package kd.ssc.hstc.business.workbench;

import java.util.Date;
import java.util.Map;

import kd.bos.dataentity.Tuple;
import kd.bos.orm.query.QFilter;
import kd.ssc.hstc.common.workbench.entity.UserTaskSituaton;

/**
 * 任务态势-领域服务
 */
public interface IWbTaskSituationDomainService {

    /**
     * 根据页签取日期区间，规则同 {@link IWbCostTimeTopDomainService#getDatarangeValue(String)}
     */
    Tuple<Date, Date> getDatarangeValue(String unitType);

    /**
     * 对比区间：thismonth 为上月整月，其他为紧邻当前区间之前、天数相同的区间（当日对比昨日，本周对比上周）
     *
     * @param unitType 页签标识
     * @param currStartDate 当前区间开始日期
     * @param currEndDate 当前区间结束日期
     * @return item1 对比开始日期，item2 对比结束日期（含当天）
     */
    Tuple<Date, Date> getChainDatarangeValue(String unitType, Date currStartDate, Date currEndDate);

    /**
     * 按人员统计当前区间（开始日期起）与对比区间的收单量、处理量、每小时处理单数
     *
     * @param qFilterWait 处理中任务过滤条件（不含日期），按接收时间归入区间
     * @param qFilterDone 任务历史过滤条件（对比开始至当前结束），按接收时间计收单、按完成时间计处理
     * @param currStartDate 当前区间开始日期
     * @param lastStartDate 对比区间开始日期
     * @param lastEndDate 对比区间结束日期（含当天）
     * @return 人员id -> 统计
     */
    Map<Long, UserTaskSituaton> queryData(QFilter qFilterWait, QFilter qFilterDone, Date currStartDate,
            Date lastStartDate, Date lastEndDate);
}
