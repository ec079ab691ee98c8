package kd.ssc.hstc.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.ssc.hstc.common.entity.MonthInfo;
import kd.ssc.hstc.common.entity.WeekInfo;

class DateUtilsTest {

    private static Date date(int y, int m, int d, int h, int min) {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(y, m - 1, d, h, min);
        return cal.getTime();
    }

    private static Date day(int y, int m, int d) {
        return date(y, m, d, 0, 0);
    }

    private static String weeks(List<WeekInfo> infos) {
        return infos.stream().map(w -> w.getYear() + "W" + w.getWeekSeqOfYear() + " "
                + DateUtils.format(w.getStartDate(), "MM-dd") + ".." + DateUtils.format(w.getEndDate(), "MM-dd"))
                .collect(Collectors.joining(", "));
    }

    @Test
    void weekBucketsAcrossYearEndUseTheIsoWeekYear() {
        // 2020 has a week 53; 2024-12-30 (Monday) already belongs to week 1 of 2025
        assertEquals("2020W53 12-28..01-03, 2021W1 01-04..01-10",
                weeks(DateUtils.getWeekInfos(date(2020, 12, 30, 18, 0), date(2021, 1, 5, 8, 0))));
        assertEquals("2024W52 12-23..12-29, 2025W1 12-30..01-05",
                weeks(DateUtils.getWeekInfos(day(2024, 12, 29), day(2024, 12, 31))));
        // a Sunday start goes back to its Monday; one day gives one bucket
        assertEquals("2024W23 06-03..06-09", weeks(DateUtils.getWeekInfos(day(2024, 6, 9), day(2024, 6, 9))));
        assertTrue(DateUtils.getWeekInfos(day(2024, 6, 10), day(2024, 6, 9)).isEmpty());
        assertTrue(DateUtils.getWeekInfos(null, day(2024, 6, 9)).isEmpty());
    }

    @Test
    void monthBucketsAcrossYearAndMonthEnds() {
        List<MonthInfo> months = DateUtils.getMonthInfos(date(2023, 11, 30, 23, 0), day(2024, 2, 1));
        assertEquals("2023-11 11-01..11-30, 2023-12 12-01..12-31, 2024-1 01-01..01-31, 2024-2 02-01..02-29",
                months.stream().map(m -> m + " " + DateUtils.format(m.getStartDate(), "MM-dd") + ".."
                        + DateUtils.format(m.getEndDate(), "MM-dd")).collect(Collectors.joining(", ")));
        assertEquals(2, DateUtils.getMonthInfos(date(2024, 1, 31, 23, 59), date(2024, 2, 1, 0, 1)).size());
        assertTrue(DateUtils.getMonthInfos(day(2024, 2, 1), day(2024, 1, 31)).isEmpty());
    }

    @Test
    void timePointsAreHourlyAndEndNow() {
        Date now = date(2024, 3, 1, 14, 35);
        List<Date> points = DateUtils.getTimePoints(now, 25);
        assertEquals(25, points.size());
        assertEquals(now, points.get(24));
        assertEquals(date(2024, 2, 29, 14, 35), points.get(0));
        for (int i = 1; i < points.size(); i++) {
            assertEquals(3600_000L, points.get(i).getTime() - points.get(i - 1).getTime());
        }
        assertEquals("15:35", DateUtils.format(points.get(1), "HH:mm"));
    }

    @Test
    void halfOpenIntervals() {
        Date start = day(2024, 3, 1);
        Date end = day(2024, 3, 2);
        assertTrue(DateUtils.compareToGeLt(start, start, end));
        assertFalse(DateUtils.compareToGeLt(end, start, end));
        assertFalse(DateUtils.compareToGtLe(start, start, end));
        assertTrue(DateUtils.compareToGtLe(end, start, end));
        assertFalse(DateUtils.compareToGeLt(null, start, end));
        // carried over: created before the day starts, completed at or after its start
        assertTrue(DateUtils.compareToGtLe(start, date(2024, 2, 29, 9, 0), start));
        assertTrue(DateUtils.belongTime(start, end, start));
        assertFalse(DateUtils.belongTime(start, end, end));
        assertFalse(DateUtils.belongTime(null, end, start));
    }

    @Test
    void truncationDayArithmeticAndDurations() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date(2024, 2, 28, 14, 35));
        cal.set(Calendar.SECOND, 12);
        cal.set(Calendar.MILLISECOND, 345);
        assertEquals(day(2024, 2, 28), DateUtils.truncateDate(cal.getTime()));
        assertNull(DateUtils.truncateDate(null));
        assertEquals(date(2024, 3, 1, 14, 35), DateUtils.addDay(date(2024, 2, 28, 14, 35), 2));
        assertEquals(DateUtils.truncateDate(new Date()), DateUtils.getTodayTruncate());
        assertEquals(Calendar.SUNDAY, DateUtils.getWeekDay(day(2024, 6, 9)));

        Date begin = date(2024, 3, 1, 9, 0);
        Date finish = date(2024, 3, 1, 12, 0);
        assertEquals(3 * 3600_000L, DateUtils.diffTime(begin, finish));
        assertEquals(3600_000L, DateUtils.diffTime(begin, finish, date(2024, 3, 1, 10, 0)));
        assertEquals(3 * 3600_000L, DateUtils.diffTime(begin, finish, date(2024, 3, 1, 15, 0)));
        assertEquals(-3600_000L, DateUtils.diffTime(begin, finish, date(2024, 3, 1, 8, 0)));
        assertEquals("14:35:00", DateUtils.getTimeShow(14 * 3600 + 35 * 60));
    }
}
