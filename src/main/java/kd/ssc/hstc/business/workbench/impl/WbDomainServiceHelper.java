/*
 * Shared rules of the workbench domain services: the entity names they read, the date range of a
 * tab key (today, thisweek, thismonth, anything else = custom), the comparison range before a
 * range, the handling hours of a history row, and percents that add up to exactly 100.
 */
package kd.ssc.hstc.business.workbench.impl;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.ssc.hstc.business.service.TaskService;
import kd.ssc.hstc.util.DateUtils;

/**
 * 工作台领域服务公共规则
 */
public final class WbDomainServiceHelper {

    /** 任务 */
    public static final String ENTITY_TASK = TaskService.ENTITY_TASK;
    /** 任务历史（sourcetaskid 为任务id） */
    public static final String ENTITY_TASK_HISTORY = TaskService.ENTITY_TASK_HISTORY;

    /** 页签：当日、本周、本月；其他为自定义 */
    public static final String TAB_TODAY = "today";
    public static final String TAB_THISWEEK = "thisweek";
    public static final String TAB_THISMONTH = "thismonth";

    /** 自定义页签默认天数（含今日） */
    public static final int CUSTOM_DAYS = 30;

    private static final long MILLIS_OF_HOUR = 3600_000L;
    private static final long MILLIS_OF_DAY = 24 * MILLIS_OF_HOUR;
    private static final BigDecimal HUNDRED = new BigDecimal("100");

    private WbDomainServiceHelper() {
    }

    /**
     * 页签对应的日期区间（两端均为零点，结束日期含当天）：today 今日至今日；thisweek 本周一至本周日；
     * thismonth 本月1日至本月最后一天；其他为近 {@link #CUSTOM_DAYS} 天（至今日）
     */
    public static Tuple<Date, Date> getDatarangeValue(String unitType, Date now) {
        // Both ends are midnight dates taken from the same truncated day, so the range never
        // depends on the time of day of the caller's clock.
        Date today = DateUtils.truncateDate(now);
        if (TAB_TODAY.equals(unitType)) {
            return Tuple.create(today, today);
        }
        if (TAB_THISWEEK.equals(unitType)) {
            Date monday = firstDayOfWeek(today);
            // Monday plus six days is that week's Sunday, so the range always covers seven days.
            return Tuple.create(monday, DateUtils.addDay(monday, 6));
        }
        if (TAB_THISMONTH.equals(unitType)) {
            Date first = firstDayOfMonth(today);
            // The first of this month plus one month is the first of next month; one day before it
            // is the last day of this month, whatever the month's length.
            return Tuple.create(first, DateUtils.addDay(addMonths(first, 1), -1));
        }
        // Any key other than the three tabs lands here: 1 - 30 = -29, so the range is today and
        // the 29 days before it, 30 days in all.
        return Tuple.create(DateUtils.addDay(today, 1 - CUSTOM_DAYS), today);
    }

    /**
     * 对比区间：thismonth 为开始日期的上一个自然月；其他为紧邻开始日期之前、天数相同的区间
     */
    public static Tuple<Date, Date> getChainDatarangeValue(String unitType, Date currStartDate, Date currEndDate) {
        Date start = DateUtils.truncateDate(currStartDate);
        if (TAB_THISMONTH.equals(unitType)) {
            Date first = firstDayOfMonth(start);
            // Only the start's month counts here: the result is the whole calendar month before
            // it, from its first day to the day before the current first day.
            return Tuple.create(addMonths(first, -1), DateUtils.addDay(first, -1));
        }
        // Inclusive day count, e.g. Monday to Sunday gives 6 + 1 = 7 and the comparison range is
        // the previous Monday to Sunday; an end before the start still yields a one-day range.
        int days = Math.max(1, daysBetween(start, DateUtils.truncateDate(currEndDate)) + 1);
        return Tuple.create(DateUtils.addDay(start, -days), DateUtils.addDay(start, -1));
    }

    /** 查询，忽略为空的过滤条件 */
    public static DynamicObjectCollection query(String entity, String fields, QFilter... filters) {
        List<QFilter> list = new ArrayList<>(filters.length);
        // Null filters are dropped, so callers may pass an optional filter as null; with none left
        // the query runs with no filter.
        Arrays.stream(filters).filter(Objects::nonNull).forEach(list::add);
        return QueryServiceHelper.query(entity, fields, list.toArray(new QFilter[0]));
    }

    /** 一条历史的处理时长（毫秒）：完成时间减接收时间（无接收时间取创建时间），缺值或为负时为0 */
    public static long handleMillis(DynamicObject row) {
        Date complete = row.getDate("completetime");
        Date receive = row.getDate("receivetime");
        // A row without a receive time is measured from its create time instead.
        if (receive == null) {
            receive = row.getDate("createtime");
        }
        if (complete == null || receive == null) {
            return 0L;
        }
        // A complete time earlier than the receive time counts as zero rather than a negative
        // duration.
        return Math.max(0L, complete.getTime() - receive.getTime());
    }

    /** 小时数（两位小数，四舍五入） */
    public static BigDecimal hours(long millis) {
        // For example 5,400,000 ms gives 1.50 hours.
        return new BigDecimal(millis).divide(new BigDecimal(MILLIS_OF_HOUR), 2, RoundingMode.HALF_UP);
    }

    /** 每单小时数（两位小数，四舍五入），无单时为0 */
    public static BigDecimal hoursPerTask(long millis, int count) {
        if (count <= 0) {
            return BigDecimal.ZERO.setScale(2);
        }
        // For example 9,000,000 ms over 2 tasks is 9,000,000 / 7,200,000 = 1.25 hours per task.
        return new BigDecimal(millis).divide(new BigDecimal(MILLIS_OF_HOUR * count), 2, RoundingMode.HALF_UP);
    }

    /** 每小时处理单数（两位小数，四舍五入），无单或无时长时为0 */
    public static BigDecimal tasksPerHour(long millis, int count) {
        if (count <= 0 || millis <= 0) {
            return BigDecimal.ZERO.setScale(2);
        }
        // For example 3 tasks in 5,400,000 ms is 10,800,000 / 5,400,000 = 2.00 tasks per hour.
        return new BigDecimal(count * MILLIS_OF_HOUR).divide(new BigDecimal(millis), 2, RoundingMode.HALF_UP);
    }

    /**
     * 占比（整数），合计恰为100：先截断取整，再把余下的1依次分给余数最大者（余数相同时靠前者优先）；
     * 合计为0时均为0
     */
    public static BigDecimal[] percents(int... counts) {
        BigDecimal[] result = new BigDecimal[counts.length];
        // The total is a long so that adding many int counts cannot overflow.
        long total = 0;
        for (int count : counts) {
            total += count;
        }
        if (total <= 0) {
            Arrays.fill(result, BigDecimal.ZERO);
            return result;
        }
        BigDecimal totalDec = new BigDecimal(total);
        BigDecimal[] remainders = new BigDecimal[counts.length];
        BigDecimal sum = BigDecimal.ZERO;
        for (int i = 0; i < counts.length; i++) {
            // The exact share is cut, not rounded, at ten decimals, so the whole parts never add
            // up to more than 100.
            BigDecimal exact = new BigDecimal(counts[i]).multiply(HUNDRED).divide(totalDec, 10, RoundingMode.DOWN);
            result[i] = exact.setScale(0, RoundingMode.DOWN);
            remainders[i] = exact.subtract(result[i]);
            sum = sum.add(result[i]);
        }
        // Points still missing from 100; each count loses less than one point when truncated, so
        // this is fewer than the number of counts.
        int units = HUNDRED.subtract(sum).intValue();
        for (int n = 0; n < units; n++) {
            int best = -1;
            for (int i = 0; i < counts.length; i++) {
                // Only non-zero counts may get a point, and the strict comparison keeps the
                // earliest index on equal remainders: counts 1, 1, 1 give 33 each plus one point
                // to the first, so 34, 33, 33.
                if (counts[i] > 0 && (best < 0 || remainders[i].compareTo(remainders[best]) > 0)) {
                    best = i;
                }
            }
            result[best] = result[best].add(BigDecimal.ONE);
            // Lowering the remainder by one keeps the same index from winning again before every
            // other candidate has had a point.
            remainders[best] = remainders[best].subtract(BigDecimal.ONE);
        }
        return result;
    }

    public static Date addMonths(Date date, int months) {
        // Calendar.add keeps the day of month unless the target month is shorter, in which case it
        // moves to that month's last day.
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.MONTH, months);
        return cal.getTime();
    }

    /** 所在周的周一零点 */
    public static Date firstDayOfWeek(Date date) {
        Date day = DateUtils.truncateDate(date);
        Calendar cal = Calendar.getInstance();
        cal.setTime(day);
        // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so (d + 5) % 7 gives Monday 0,
        // Saturday 5 and Sunday 6: a Sunday belongs to the week that began the Monday before.
        int offset = (cal.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        return DateUtils.addDay(day, -offset);
    }

    /** 所在月的1日零点 */
    public static Date firstDayOfMonth(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(DateUtils.truncateDate(date));
        cal.set(Calendar.DAY_OF_MONTH, 1);
        return cal.getTime();
    }

    /** 两个零点日期相差的天数 */
    public static int daysBetween(Date start, Date end) {
        // Rounding rather than truncating keeps the day count right when two midnights are 23 or
        // 25 hours apart because of a clock change.
        return (int) Math.round((double) (end.getTime() - start.getTime()) / MILLIS_OF_DAY);
    }
}
