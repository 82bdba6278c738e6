/*
 * Formats epoch milliseconds with SimpleDateFormat using the default time zone and locale, and
 * splits millisecond durations into day, hour, minute and second fields without zero padding.
 */
package app.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils {

	public static String formatTime(long time, String format) {
		// Creates a new formatter on each call, so no formatter instance is shared between calls.
		return new SimpleDateFormat(format).format(new Date(time));
	}

	public static String formatDateTime(long time) {
		return formatTime(time, "yyyy-MM-dd HH:mm:ss");
	}

	public static String currentDateTime() {
		return formatDateTime(System.currentTimeMillis());
	}

	public static String formatDurationWithDays(long duration) {
		long second = (duration / 1000) % 60;
		long minute = (duration / 1000 / 60) % 60;
		long hour = (duration / 1000 / 60 / 60) % 24;
		long day = (duration / 1000 / 60 / 60 / 24);
		// 90,061,000 ms gives day 1, hour 1, minute 1, second 1, printed as "1天1:1:1".
		return String.format("%d天%d:%d:%d", day, hour, minute, second);
	}

	public static String formatDuration(long duration) {
		long second = (duration / 1000) % 60;
		long minute = (duration / 1000 / 60) % 60;
		long hour = (duration / 1000 / 60 / 60) % 24;
		long day = (duration / 1000 / 60 / 60 / 24);
		// Days are dropped and hours wrap at 24, so a duration of exactly 25 hours prints "1:0:0".
		return String.format("%d:%d:%d", hour, minute, second);
	}

	public static String formatCountdown(long duration) {
		long second = (duration / 1000) % 60;
		long minute = (duration / 1000 / 60) % 60;
		long hour = (duration / 1000 / 60 / 60) % 24;
		long day = (duration / 1000 / 60 / 60 / 24);
		// Any whole day switches to the day form: 86,400,000 ms gives "1天后", while one millisecond
		// less gives "23:59:59".
		if (day > 0) {
			return day + "天后";
		} else {
			return String.format("%d:%d:%d", hour, minute, second);
		}
	}
}
