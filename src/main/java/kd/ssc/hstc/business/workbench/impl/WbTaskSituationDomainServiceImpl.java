/*
 * Per-user figures of the task situation card over a current range (from its start date on) and a
 * comparison range (whole days from its start to its end). Received: live tasks still being
 * processed and history rows, by receive time. Done: history rows, by complete time. Efficiency:
 * done tasks per hour of the range (higher is better; handling time receive to complete, two
 * decimals, 0 without done tasks or without time).
 */
package kd.ssc.hstc.business.workbench.impl;

import java.math.BigDecimal;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.ssc.hstc.business.workbench.IWbTaskSituationDomainService;
import kd.ssc.hstc.common.workbench.entity.UserTaskSituaton;
import kd.ssc.hstc.util.DateUtils;

/**
 * 任务态势-领域服务实现
 */
public class WbTaskSituationDomainServiceImpl implements IWbTaskSituationDomainService {

    private static final Log log = LogFactory.getLog(WbTaskSituationDomainServiceImpl.class);

    /**
     * The one shared instance; the class has no instance fields, so queryData keeps all its
     * tallies in locals and separate calls share nothing.
     */
    private static final WbTaskSituationDomainServiceImpl INSTANCE = new WbTaskSituationDomainServiceImpl();

    /** 统计项下标：当前收单、对比收单、当前处理、对比处理、当前时长、对比时长 */
    private static final int CURR_RECEIVE = 0;
    /**
     * These are slots of the per-user long[6] accumulator; adding a slot means raising the size 6
     * used in queryData and addReceive too.
     */
    private static final int LAST_RECEIVE = 1;
    private static final int CURR_DONE = 2;
    private static final int LAST_DONE = 3;
    /**
     * The millisecond slots sum the handling time of each range's done tasks and become a rate
     * only when the result is built.
     */
    private static final int CURR_MILLIS = 4;
    private static final int LAST_MILLIS = 5;

    private WbTaskSituationDomainServiceImpl() {
    }

    public static WbTaskSituationDomainServiceImpl getInstance() {
        return INSTANCE;
    }

    @Override
    public Tuple<Date, Date> getDatarangeValue(String unitType) {
        return WbDomainServiceHelper.getDatarangeValue(unitType, new Date());
    }

    @Override
    public Tuple<Date, Date> getChainDatarangeValue(String unitType, Date currStartDate, Date currEndDate) {
        return WbDomainServiceHelper.getChainDatarangeValue(unitType, currStartDate, currEndDate);
    }

    @Override
    public Map<Long, UserTaskSituaton> queryData(QFilter qFilterWait, QFilter qFilterDone, Date currStartDate,
            Date lastStartDate, Date lastEndDate) {
        // Both start dates are cut to the day, so every time on a start day counts; the current
        // range has no end and takes any later time.
        Date currStart = DateUtils.truncateDate(currStartDate);
        Date lastStart = DateUtils.truncateDate(lastStartDate);
        // 对比区间含结束日期当天
        Date lastEndExclusive = DateUtils.addDay(DateUtils.truncateDate(lastEndDate), 1);
        // Insertion order keeps users in the order first met, live-task users before history-only
        // ones, and the result map copies that order.
        Map<Long, long[]> userMap = new LinkedHashMap<>();
        // 处理中任务：按接收时间计收单
        for (DynamicObject row : WbDomainServiceHelper.query(WbDomainServiceHelper.ENTITY_TASK, "id,personid,receivetime", qFilterWait)) {
            // Live tasks add only to the received slots and are never counted as done.
            addReceive(userMap, row, currStart, lastStart, lastEndExclusive);
        }
        // 历史：按接收时间计收单，按完成时间计处理及时长
        for (DynamicObject row : WbDomainServiceHelper.query(WbDomainServiceHelper.ENTITY_TASK_HISTORY,
                "id,personid,receivetime,createtime,completetime", qFilterDone)) {
            addReceive(userMap, row, currStart, lastStart, lastEndExclusive);
            // Done is ranged by completetime apart from the receive tally, so one row can land in
            // both ranges: received the day before currStart and completed after it, it adds 1 to
            // LAST_RECEIVE and 1 to CURR_DONE.
            int range = rangeOf(row.getDate("completetime"), currStart, lastStart, lastEndExclusive);
            if (range >= 0) {
                long[] acc = userMap.computeIfAbsent(row.getLong("personid"), k -> new long[6]);
                acc[range == 0 ? CURR_DONE : LAST_DONE]++;
                // Time goes to the same range as the done count, so each rate divides matching
                // totals.
                acc[range == 0 ? CURR_MILLIS : LAST_MILLIS] += WbDomainServiceHelper.handleMillis(row);
            }
        }
        // Rows whose personid reads 0 are tallied above and dropped here, so no entry for id 0 is
        // returned.
        userMap.remove(0L);
        Map<Long, UserTaskSituaton> result = new LinkedHashMap<>(userMap.size());
        for (Map.Entry<Long, long[]> entry : userMap.entrySet()) {
            long[] acc = entry.getValue();
            UserTaskSituaton situation = new UserTaskSituaton();
            situation.setPersonid(entry.getKey());
            situation.setCurrReceiveNum(new BigDecimal(acc[CURR_RECEIVE]));
            situation.setLastReceiveNum(new BigDecimal(acc[LAST_RECEIVE]));
            situation.setCurrDoneNum(new BigDecimal(acc[CURR_DONE]));
            situation.setLastDoneNum(new BigDecimal(acc[LAST_DONE]));
            // The done count is cast to int for tasksPerHour, and its millis and count come from
            // the same range.
            situation.setCurrEfficiency(WbDomainServiceHelper.tasksPerHour(acc[CURR_MILLIS], (int) acc[CURR_DONE]));
            situation.setLastEfficiency(WbDomainServiceHelper.tasksPerHour(acc[LAST_MILLIS], (int) acc[LAST_DONE]));
            result.put(entry.getKey(), situation);
        }
        log.info("WbTaskSituationDomainServiceImpl.queryData users:{}", result.size());
        return result;
    }

    private static void addReceive(Map<Long, long[]> userMap, DynamicObject row, Date currStart, Date lastStart,
            Date lastEndExclusive) {
        // A row outside both ranges creates no map entry here, so a user with nothing in range
        // gets no result entry rather than zeros.
        int range = rangeOf(row.getDate("receivetime"), currStart, lastStart, lastEndExclusive);
        if (range >= 0) {
            userMap.computeIfAbsent(row.getLong("personid"), k -> new long[6])[range == 0 ? CURR_RECEIVE : LAST_RECEIVE]++;
        }
    }

    /** 0 当前区间（开始日期起），1 对比区间，-1 都不在 */
    private static int rangeOf(Date time, Date currStart, Date lastStart, Date lastEndExclusive) {
        if (time == null) {
            return -1;
        }
        // This test comes first, so a time at or after currStart is current even when it also lies
        // inside the comparison range.
        if (!time.before(currStart)) {
            return 0;
        }
        // The comparison range is half open: with lastStart day 1 and lastEnd day 7,
        // lastEndExclusive is day 8 at 00:00, so day 7 at 23:59 gives 1 and day 8 at 00:00 gives
        // -1 unless it reaches currStart.
        return !time.before(lastStart) && time.before(lastEndExclusive) ? 1 : -1;
    }
}
