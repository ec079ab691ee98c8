/*
 * Domain service of the workbench card "handling time top 5" (WbCostTimeTopPlugin): the date
 * range belonging to a tab key, and the task types ranked by handling hours over the history rows
 * a filter selects.
 */
package kd.ssc.hstc.business.workbench;

import java.math.BigDecimal;
import java.util.Date;

import kd.bos.dataentity.Tuple;
import kd.bos.orm.query.QFilter;

/**
 * 处理时长排行榜-领域服务
 */
public interface IWbCostTimeTopDomainService {

    /**
     * 根据页签取日期区间：today 当日，thisweek 本周（周一至周日），thismonth 本月，其他为近30天（至今日）
     *
     * @param unitType 页签标识
     * @return item1 开始日期，item2 结束日期（均为当天零点）
     */
    Tuple<Date, Date> getDatarangeValue(String unitType);

    /**
     * 按任务类型汇总处理时长（小时），从高到低排序
     *
     * @param qFilterDone 任务历史过滤条件
     * @param showLeaderHomePage 领导看板取每单平均时长，否则取时长合计
     * @return (任务类型名称, 小时数) 数组，无数据时为空数组
     */
    Tuple<String, BigDecimal>[] queryData(QFilter qFilterDone, boolean showLeaderHomePage);
}
