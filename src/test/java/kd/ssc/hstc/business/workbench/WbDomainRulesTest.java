/*
 * Checks the date and rounding helpers of the workbench domain services against fixed dates, so
 * every expected value is spelled out. getDatarangeValue maps a tab key and a reference day to an
 * inclusive start and end day. getChainDatarangeValue maps a current range to the range right
 * before it, and percents splits counts into whole percentages.
 */
package kd.ssc.hstc.business.workbench;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.Tuple;
import kd.ssc.hstc.business.workbench.impl.WbDomainServiceHelper;
import kd.ssc.hstc.business.workbench.impl.WbTaskNumAndTimeEffDomainServiceImpl;
import kd.ssc.hstc.util.DateUtils;

/** Period bounds per tab key, comparison ranges and percent rounding of the workbench domain services. */
class WbDomainRulesTest {

    /**
     * Parses in the default time zone. A bare date gets midnight, so both forms compare directly
     * with the returned Date values.
     */
    private static Date d(String text) throws Exception {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(text.length() == 10 ? text + " 00:00" : text);
    }

    private static void assertRange(String start, String end, Tuple<Date, Date> range) throws Exception {
        assertEquals(d(start), range.item1);
        assertEquals(d(end), range.item2);
    }

    @Test
    void periodBoundsPerTabKey() throws Exception {
        Date wednesday = d("2024-05-15 10:30");
        // For Wednesday 2024-05-15, today is that day and this week runs from Monday the 13th to
        // Sunday the 19th. This month is May 1 to 31, and custom is the thirty days ending on the
        // reference day, starting April 16.
        assertRange("2024-05-15", "2024-05-15", WbDomainServiceHelper.getDatarangeValue("today", wednesday));
        assertRange("2024-05-13", "2024-05-19", WbDomainServiceHelper.getDatarangeValue("thisweek", wednesday));
        assertRange("2024-05-01", "2024-05-31", WbDomainServiceHelper.getDatarangeValue("thismonth", wednesday));
        assertRange("2024-04-16", "2024-05-15", WbDomainServiceHelper.getDatarangeValue("custom", wednesday));

        // The instance method takes no reference day, so only relations to the current date are
        // checked: week covers the current month and ends the day before the first day of the next
        // month.
        Tuple<Date, Date> week = WbTaskNumAndTimeEffDomainServiceImpl.getInstance().getDatarangeValue("week");
        assertEquals(WbDomainServiceHelper.firstDayOfMonth(new Date()), week.item1);
        assertEquals(WbDomainServiceHelper.addMonths(week.item1, 1), DateUtils.addDay(week.item2, 1));
        Tuple<Date, Date> month = WbTaskNumAndTimeEffDomainServiceImpl.getInstance().getDatarangeValue("month");
        // month starts five months before that and shares the same end, so it spans six months.
        assertEquals(WbDomainServiceHelper.addMonths(week.item1, -5), month.item1);
        assertEquals(week.item2, month.item2);
    }

    @Test
    void comparisonRangeBeforeTheCurrentOne() throws Exception {
        // Each comparison range has the length of the current one and ends the day before it
        // starts. A day gives the previous day and a week the previous week. A month gives the
        // whole previous month, including February 29 of 2024 and across the year end, and a
        // ten-day custom range gives the ten days before it.
        assertRange("2024-05-14", "2024-05-14", WbDomainServiceHelper.getChainDatarangeValue("today", d("2024-05-15"), d("2024-05-15")));
        assertRange("2024-05-06", "2024-05-12", WbDomainServiceHelper.getChainDatarangeValue("thisweek", d("2024-05-13"), d("2024-05-19")));
        assertRange("2024-02-01", "2024-02-29", WbDomainServiceHelper.getChainDatarangeValue("thismonth", d("2024-03-01"), d("2024-03-31")));
        assertRange("2023-12-01", "2023-12-31", WbDomainServiceHelper.getChainDatarangeValue("thismonth", d("2024-01-01"), d("2024-01-31")));
        assertRange("2024-05-01", "2024-05-10", WbDomainServiceHelper.getChainDatarangeValue("custom", d("2024-05-11"), d("2024-05-20")));
    }

    @Test
    void percentsAddUpToHundred() {
        // a three-way tie: the first gets the last point
        assertArrayEquals(new BigDecimal[]{new BigDecimal("34"), new BigDecimal("33"), new BigDecimal("33")},
                WbDomainServiceHelper.percents(1, 1, 1));
        // 1/7 = 14.28..., 6/7 = 85.71...: the larger remainder gets the last point.
        assertArrayEquals(new BigDecimal[]{new BigDecimal("14"), new BigDecimal("86")},
                WbDomainServiceHelper.percents(1, 6));
        // All-zero counts give zeros rather than failing on a zero total.
        assertArrayEquals(new BigDecimal[]{BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO},
                WbDomainServiceHelper.percents(0, 0, 0));
    }
}
