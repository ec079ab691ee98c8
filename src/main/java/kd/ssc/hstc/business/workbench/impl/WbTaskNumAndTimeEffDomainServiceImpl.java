/*
 * Per week or per month bucket, the number of history rows (handled tasks) whose complete time
 * falls in the bucket, and their hours per task (receive to complete, two decimals, 0 for an empty
 * bucket). The card's filter gives the range, centre and classifications; this service adds the
 * user scope: the selected groups on the leader board, otherwise the current user's own tasks.
 */
package kd.ssc.hstc.business.workbench.impl;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.ssc.hstc.business.task.TaskIndexDataService;
import kd.ssc.hstc.business.workbench.IWbTaskNumAndTimeEffDomainService;
import kd.ssc.hstc.common.entity.MonthInfo;
import kd.ssc.hstc.common.entity.WeekInfo;
import kd.ssc.hstc.util.DateUtils;

/**
 * 任务处理量与任务处理时效-领域服务实现
 */
public class WbTaskNumAndTimeEffDomainServiceImpl implements IWbTaskNumAndTimeEffDomainService {

    private static final Log log = LogFactory.getLog(WbTaskNumAndTimeEffDomainServiceImpl.class);

    private static final WbTaskNumAndTimeEffDomainServiceImpl INSTANCE = new WbTaskNumAndTimeEffDomainServiceImpl();

    /** 按周页签 */
    private static final String UNIT_WEEK = "week";

    /** 按月默认统计的月数（含本月） */
    private static final int DEFAULT_MONTHS = 6;

    private WbTaskNumAndTimeEffDomainServiceImpl() {
    }

    public static WbTaskNumAndTimeEffDomainServiceImpl getInstance() {
        return INSTANCE;
    }

    @Override
    public Tuple<Date, Date> getDatarangeValue(String unitType) {
        // Midnight of the first day of the current month, from the system clock.
        Date firstDayOfCurrentMonth = WbDomainServiceHelper.firstDayOfMonth(new Date());
        // The first of next month minus one day is the last day of the current month.
        Date lastDayOfCurrentMonth = DateUtils.addDay(WbDomainServiceHelper.addMonths(firstDayOfCurrentMonth, 1), -1);
        if (UNIT_WEEK.equals(unitType)) {
            // The week tab covers the current month only; the caller splits it into weeks.
            return Tuple.create(firstDayOfCurrentMonth, lastDayOfCurrentMonth);
        }
        // 1 - 6 = -5, so the range starts on the first day five months back and spans six whole
        // months including the current one.
        return Tuple.create(WbDomainServiceHelper.addMonths(firstDayOfCurrentMonth, 1 - DEFAULT_MONTHS), lastDayOfCurrentMonth);
    }

    @Override
    public Tuple<Integer[], BigDecimal[]> queryDataWithWeek(List<WeekInfo> weekInfos, QFilter qFilterDone, Long sscId,
            Long userId, boolean ifShowForLeader, List<Long> groupIdsSelected, boolean isSysAdminAndAllRight) {
        List<Date[]> buckets = new ArrayList<>(weekInfos.size());
        for (WeekInfo weekInfo : weekInfos) {
            // Each week becomes a half-open bucket. Weeks and months go through the same counting,
            // so both tabs follow the same rules.
            buckets.add(bucket(weekInfo.getStartDate(), weekInfo.getEndDate()));
        }
        return queryByBuckets(buckets, qFilterDone, sscId, userId, ifShowForLeader, groupIdsSelected, isSysAdminAndAllRight);
    }

    @Override
    public Tuple<Integer[], BigDecimal[]> queryDataWithMonth(List<MonthInfo> monthInfos, QFilter qFilterDone, Long sscId,
            Long userId, boolean ifShowForLeader, List<Long> groupIdsSelected, boolean isSysAdminAndAllRight) {
        List<Date[]> buckets = new ArrayList<>(monthInfos.size());
        for (MonthInfo monthInfo : monthInfos) {
            buckets.add(bucket(monthInfo.getStartDate(), monthInfo.getEndDate()));
        }
        return queryByBuckets(buckets, qFilterDone, sscId, userId, ifShowForLeader, groupIdsSelected, isSysAdminAndAllRight);
    }

    /** 区间 [开始日零点, 结束日次日零点) */
    private static Date[] bucket(Date startDate, Date endDate) {
        // The end is the midnight after the end date, so a task completed late on the last day
        // still falls in the bucket and the next bucket's start is not counted twice.
        return new Date[]{DateUtils.truncateDate(startDate),
                DateUtils.addDay(DateUtils.truncateDate(endDate), 1)};
    }

    /**
     * 按区间 [开始, 结束) 统计历史条数及每单小时数
     */
    private Tuple<Integer[], BigDecimal[]> queryByBuckets(List<Date[]> buckets, QFilter qFilterDone, Long sscId,
            Long userId, boolean ifShowForLeader, List<Long> groupIdsSelected, boolean isSysAdminAndAllRight) {
        // counts[i] and millis[i] belong to buckets.get(i), so the output arrays keep the order of
        // the weeks or months passed in.
        int size = buckets.size();
        int[] counts = new int[size];
        long[] millis = new long[size];
        // The leader board takes its user scope from the selected groups (an empty list when none,
        // centre 0 when null); any other board keeps only rows whose personid is the current user,
        // 0 when the user is null.
        QFilter userFilter = ifShowForLeader
                ? TaskIndexDataService.getInstance().getUserQFilter(sscId == null ? 0L : sscId,
                        groupIdsSelected == null ? new ArrayList<>(0) : groupIdsSelected, true, isSysAdminAndAllRight)
                : new QFilter("personid", "=", userId == null ? 0L : userId);
        // Both filters apply together; a null qFilterDone is dropped by the helper, leaving only
        // the user scope.
        for (DynamicObject row : WbDomainServiceHelper.query(WbDomainServiceHelper.ENTITY_TASK_HISTORY,
                "id,receivetime,createtime,completetime", qFilterDone, userFilter)) {
            Date complete = row.getDate("completetime");
            // A row without a complete time cannot be placed in any bucket.
            if (complete == null) {
                continue;
            }
            for (int i = 0; i < size; i++) {
                // The first bucket holding the complete time takes the row and the loop stops, so
                // a row counts at most once; rows outside every bucket are ignored.
                if (!complete.before(buckets.get(i)[0]) && complete.before(buckets.get(i)[1])) {
                    counts[i]++;
                    millis[i] += WbDomainServiceHelper.handleMillis(row);
                    break;
                }
            }
        }
        Integer[] amounts = new Integer[size];
        BigDecimal[] efficiencies = new BigDecimal[size];
        for (int i = 0; i < size; i++) {
            amounts[i] = counts[i];
            // For example 3 rows that took 10,800,000 ms in all give 1.00 hour per task; an empty
            // bucket gives 0.00 instead of dividing by zero.
            efficiencies[i] = WbDomainServiceHelper.hoursPerTask(millis[i], counts[i]);
        }
        log.info("WbTaskNumAndTimeEffDomainServiceImpl.queryByBuckets buckets:{}, leader:{}", size, ifShowForLeader);
        return Tuple.create(amounts, efficiencies);
    }
}
