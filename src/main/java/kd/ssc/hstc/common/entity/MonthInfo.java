/*
 * One month bucket of a date range (see DateUtils.getMonthInfos): the year, the month number 1 to
 * 12, and the month's first and last day, both at 00:00.
 */
package kd.ssc.hstc.common.entity;

import java.util.Date;

public class MonthInfo {

    private final int year;
    private final int monthSeqOfYear;
    private final Date startDate;
    private final Date endDate;

    public MonthInfo(int year, int monthSeqOfYear, Date startDate, Date endDate) {
        this.year = year;
        this.monthSeqOfYear = monthSeqOfYear;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    /** 年份 */
    public int getYear() {
        return year;
    }

    /** 月份，1到12 */
    public int getMonthSeqOfYear() {
        return monthSeqOfYear;
    }

    /** 当月1日零点 */
    public Date getStartDate() {
        return startDate;
    }

    /** 当月最后一天零点（含当天） */
    public Date getEndDate() {
        return endDate;
    }

    @Override
    public String toString() {
        return year + "-" + monthSeqOfYear;
    }
}
