/*
 * One week bucket of a date range (see DateUtils.getWeekInfos): the ISO week-based year, the week
 * number within that year, and the week's first day (Monday) and last day (Sunday), both at 00:00.
 */
package kd.ssc.hstc.common.entity;

import java.util.Date;

public class WeekInfo {

    private final int year;
    private final int weekSeqOfYear;
    private final Date startDate;
    private final Date endDate;

    public WeekInfo(int year, int weekSeqOfYear, Date startDate, Date endDate) {
        this.year = year;
        this.weekSeqOfYear = weekSeqOfYear;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    /** 周所属年份 */
    public int getYear() {
        return year;
    }

    /** 年内第几周，从1开始 */
    public int getWeekSeqOfYear() {
        return weekSeqOfYear;
    }

    /** 周一零点 */
    public Date getStartDate() {
        return startDate;
    }

    /** 周日零点（含当天） */
    public Date getEndDate() {
        return endDate;
    }

    @Override
    public String toString() {
        return year + "-W" + weekSeqOfYear;
    }
}
