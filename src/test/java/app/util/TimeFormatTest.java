/*
 * Pins the time-formatting helpers to worked values. Seconds become padded text, with or without
 * an hour field; a start-end pair becomes a compact range; and server text such as 2024-03-05
 * 09:07:30 becomes a Date or null. The tests run under Robolectric with a plain Application, so no
 * app startup is involved.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Durations of papers and videos, live-class time ranges and the server's date-time text. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TimeFormatTest {

    @Test
    public void answerTimeIsHoursMinutesSeconds() {
        // 3725 s is 1 h, then 2 min (120 s), then 5 s left over, and each field is padded to two
        // digits.
        assertEquals("01:02:05", AppUtils.formatDuration(3725));
        assertEquals("00:00:59", AppUtils.formatDuration(59));
        assertEquals("02:00:00", AppUtils.formatDuration(7200));
    }

    @Test
    public void clockLeavesOutHoursUnderAnHour() {
        // Below 3600 s only minutes and seconds show: 309 s is 5 min 9 s. From one hour on, the
        // hour field appears.
        assertEquals("00:00", AppUtils.formatClock(0));
        assertEquals("05:09", AppUtils.formatClock(309));
        assertEquals("01:02:05", AppUtils.formatClock(3725));
    }

    @Test
    public void liveRangeOnOneDayShowsTheEndTimeOnly() {
        // On the same day only the end time is repeated; on another day the end's month.day comes
        // before it as well.
        assertEquals("03.05 09:00-10:30", AppUtils.formatRange("2024-03-05 09:00:00", "2024-03-05 10:30:00"));
        assertEquals("03.05 09:00-03.06 10:30", AppUtils.formatRange("2024-03-05 09:00:00", "2024-03-06 10:30:00"));
    }

    @Test
    public void serverDateTimeParsesOrGivesNull() {
        Date date = DateUtil.parseDateTime("2024-03-05 09:07:30");
        assertNotNull(date);
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        assertEquals(2024, c.get(Calendar.YEAR));
        assertEquals(Calendar.MARCH, c.get(Calendar.MONTH));
        assertEquals(9, c.get(Calendar.HOUR_OF_DAY));
        // Text in another pattern gives null rather than throwing.
        assertNull(DateUtil.parseDateTime("2024/03/05"));
        assertEquals(90 * 60 * 1000L, AppUtils.durationMillis("2024-03-05 09:00:00", "2024-03-05 10:30:00"));
        // 90 min is 5,400,000 ms. An end before the start yields 0, not a negative span.
        assertEquals(0L, AppUtils.durationMillis("2024-03-05 10:30:00", "2024-03-05 09:00:00"));
    }
}
