/*
 * Date arithmetic for the workbench cards and the duty calendar, all in the default time zone:
 * truncation to midnight, day offsets, formatting, hourly time points, the week and month buckets
 * a date range touches, interval tests and time differences.
 *
 * Weeks follow ISO 8601: they start on Monday, and week 1 of a year is the first week with at
 * least four days in that year. A week's year is the year its Thursday falls in, so the days
 * around a year end can belong to week 52/53 of the old year or week 1 of the new one.
 */
package kd.ssc.hstc.util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import kd.ssc.hstc.common.entity.MonthInfo;
import kd.ssc.hstc.common.entity.WeekInfo;

public class DateUtils {

    private DateUtils() {
    }

    /** 去掉时分秒毫秒，得到当天零点；null返回null */
    public static Date truncateDate(Date date) {
        if (date == null) {
            return null;
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    /** 今天零点 */
    public static Date getTodayTruncate() {
        return truncateDate(new Date());
    }

    /** 加减天数（按日历日，保留时分秒）；null返回null */
    public static Date addDay(Date date, int days) {
        if (date == null) {
            return null;
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.DAY_OF_MONTH, days);
        return cal.getTime();
    }

    /** 按SimpleDateFormat格式输出；null返回空串 */
    public static String format(Date date, String pattern) {
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat(pattern).format(date);
    }

    /**
     * n time points one hour apart, oldest first, the last one being now itself; for example now
     * 14:35 and n 25 give yesterday 14:35, 15:35, ..., today 14:35. n below 1 gives an empty list.
     */
    public static List<Date> getTimePoints(Date now, int n) {
        List<Date> points = new ArrayList<>(Math.max(n, 0));
        Calendar cal = Calendar.getInstance();
        for (int i = n - 1; i >= 0; i--) {
            cal.setTime(now);
            cal.add(Calendar.HOUR_OF_DAY, -i);
            points.add(cal.getTime());
        }
        return points;
    }

    /**
     * The ISO weeks touched by the days from startDate to endDate (times ignored), oldest first. Each
     * bucket holds its week-based year, its week number, and its first and last day (Monday 00:00 and
     * Sunday 00:00) for the whole week, which may reach outside the range. A null date or a start after the end gives
     * an empty list.
     */
    public static List<WeekInfo> getWeekInfos(Date startDate, Date endDate) {
        List<WeekInfo> weekInfos = new ArrayList<>();
        if (startDate == null || endDate == null) {
            return weekInfos;
        }
        Date end = truncateDate(endDate);
        Calendar cal = newIsoCalendar();
        cal.setTime(truncateDate(startDate));
        if (cal.getTime().after(end)) {
            return weekInfos;
        }
        // back to the Monday of the start day's week: Monday steps back 0 days, Sunday 6
        cal.add(Calendar.DAY_OF_MONTH, -((cal.get(Calendar.DAY_OF_WEEK) + 5) % 7));
        while (!cal.getTime().after(end)) {
            Date weekStart = cal.getTime();
            int year = cal.getWeekYear();
            int week = cal.get(Calendar.WEEK_OF_YEAR);
            cal.add(Calendar.DAY_OF_MONTH, 6);
            Date weekEnd = cal.getTime();
            cal.add(Calendar.DAY_OF_MONTH, 1);
            weekInfos.add(new WeekInfo(year, week, weekStart, weekEnd));
        }
        return weekInfos;
    }

    /**
     * The calendar months touched by the days from startDate to endDate, oldest first, each with its
     * year, its month number 1 to 12, and its first and last day (00:00) for the whole month. A null
     * date or a start after the end gives an empty list.
     */
    public static List<MonthInfo> getMonthInfos(Date startDate, Date endDate) {
        List<MonthInfo> monthInfos = new ArrayList<>();
        if (startDate == null || endDate == null) {
            return monthInfos;
        }
        Date end = truncateDate(endDate);
        Calendar cal = Calendar.getInstance();
        cal.setTime(truncateDate(startDate));
        if (cal.getTime().after(end)) {
            return monthInfos;
        }
        cal.set(Calendar.DAY_OF_MONTH, 1);
        while (!cal.getTime().after(end)) {
            Date monthStart = cal.getTime();
            int year = cal.get(Calendar.YEAR);
            int month = cal.get(Calendar.MONTH) + 1;
            cal.add(Calendar.MONTH, 1);
            Date monthEnd = addDay(cal.getTime(), -1);
            monthInfos.add(new MonthInfo(year, month, monthStart, monthEnd));
        }
        return monthInfos;
    }

    /** Calendar.DAY_OF_WEEK of the date: 1 Sunday, 2 Monday, ..., 7 Saturday. */
    public static int getWeekDay(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal.get(Calendar.DAY_OF_WEEK);
    }

    /**
     * Whether time lies in the working segment [start, end): the start minute counts as inside, the
     * end minute as already outside. Any null gives false.
     */
    public static boolean belongTime(Date start, Date end, Date time) {
        if (start == null || end == null || time == null) {
            return false;
        }
        return !time.before(start) && time.before(end);
    }

    /** start &lt;= date &lt; end (Greater or Equal, Less Than); any null gives false. */
    public static boolean compareToGeLt(Date date, Date start, Date end) {
        if (date == null || start == null || end == null) {
            return false;
        }
        return date.compareTo(start) >= 0 && date.compareTo(end) < 0;
    }

    /** start &lt; date &lt;= end (Greater Than, Less or Equal); any null gives false. */
    public static boolean compareToGtLe(Date date, Date start, Date end) {
        if (date == null || start == null || end == null) {
            return false;
        }
        return date.compareTo(start) > 0 && date.compareTo(end) <= 0;
    }

    /** end - begin in milliseconds; a null end point gives 0. */
    public static long diffTime(Date beginTime, Date endTime) {
        if (beginTime == null || endTime == null) {
            return 0L;
        }
        return endTime.getTime() - beginTime.getTime();
    }

    /**
     * The part of [beginTime, endTime] already past at nowTime, in milliseconds: min(endTime,
     * nowTime) - beginTime. It is negative when nowTime is before beginTime; a null nowTime counts
     * the whole segment.
     */
    public static long diffTime(Date beginTime, Date endTime, Date nowTime) {
        if (nowTime == null || endTime == null || nowTime.after(endTime)) {
            return diffTime(beginTime, endTime);
        }
        return diffTime(beginTime, nowTime);
    }

    /** A number of seconds since midnight as "HH:mm:ss": 52500 gives "14:35:00". */
    public static String getTimeShow(int seconds) {
        int hour = seconds / 3600;
        int minute = (seconds % 3600) / 60;
        int second = seconds % 60;
        return String.format("%02d:%02d:%02d", hour, minute, second);
    }

    private static Calendar newIsoCalendar() {
        Calendar cal = Calendar.getInstance();
        cal.setFirstDayOfWeek(Calendar.MONDAY);
        cal.setMinimalDaysInFirstWeek(4);
        return cal;
    }
}
