/*
 * Domain service of the workbench cards "task amount and handling time" (TaskNumAndTimeEffPlugin,
 * OverdueNumTimEffPlugin): the default date range of a tab key, and per week or per month the
 * number of handled tasks and the hours per task.
 */
package kd.ssc.hstc.business.workbench;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.Tuple;
import kd.bos.orm.query.QFilter;
import kd.ssc.hstc.common.entity.MonthInfo;
import kd.ssc.hstc.common.entity.WeekInfo;

/**
 * 任务处理量与任务处理时效-领域服务
 */
public interface IWbTaskNumAndTimeEffDomainService {

    /**
     * 默认日期区间：week 为本月第一天至本月最后一天，其他（按月）为五个月前的第一天至本月最后一天
     */
    Tuple<Date, Date> getDatarangeValue(String unitType);

    /**
     * 按周统计
     *
     * @param weekInfos 周区间
     * @param qFilterDone 任务历史过滤条件
     * @param sscId 共享中心
     * @param userId 当前用户
     * @param ifShowForLeader 领导看板按所选用户组统计，否则只统计当前用户
     * @param groupIdsSelected 选中的用户组
     * @param isSysAdminAndAllRight 是否管理员且有全部权限
     * @return item1 每周处理量，item2 每周每单小时数（两位小数）
     */
    Tuple<Integer[], BigDecimal[]> queryDataWithWeek(List<WeekInfo> weekInfos, QFilter qFilterDone, Long sscId,
            Long userId, boolean ifShowForLeader, List<Long> groupIdsSelected, boolean isSysAdminAndAllRight);

    /**
     * 按月统计，参数同 {@link #queryDataWithWeek}
     */
    Tuple<Integer[], BigDecimal[]> queryDataWithMonth(List<MonthInfo> monthInfos, QFilter qFilterDone, Long sscId,
            Long userId, boolean ifShowForLeader, List<Long> groupIdsSelected, boolean isSysAdminAndAllRight);
}
