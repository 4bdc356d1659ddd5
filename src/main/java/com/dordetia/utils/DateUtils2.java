/*
 * Parses date strings into Date or epoch milliseconds, and formats durations as minutes and
 * seconds.
 */
package com.dordetia.utils;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date utility
 */

public class DateUtils2 {

	public static Date parseDate(String dateString) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		ParsePosition pos = new ParsePosition(0);
		// This parse overload returns null on a mismatch instead of throwing. It uses the default
		// locale and time zone.
		Date date = sdf.parse(dateString, pos);
		return date;
	}

	/**
	 * Format a duration in milliseconds as mm:ss, with hours counted into the minutes
	 * 
	 * @param ms Milliseconds
	 * @return mm:ss
	 */
	public static String formatDuration(long ms){
		// Zero or negative input gives "00:00". For example, 3,725,000 ms gives 3725 s, so second
		// 5, mi 2, hour 1, printed as "62:05". Past 99 minutes the first field grows beyond two
		// digits.
		long seconds = ms <= 0 ? 0 : ms / 1000;
		long second = seconds % 60;
		long mi = (seconds / 60) % 60;
		long temp = seconds / 60;
		long hour = temp / 60;
		return hour > 0
				?
				String.format(Locale.US, "%02d:%02d", hour * 60 + mi, second)
				:
				String.format(Locale.US, "%02d:%02d", mi, second);
	}

	public static Date parseDateWithPattern(String dateString, String pattern) {
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(pattern);
			// A ParseException here passes through rethrowUnchecked, so callers receive it without
			// declaring it.
			Date date = sdf.parse(dateString);
			return date;
		} catch (Throwable t) {
			throw rethrowUnchecked(t);
		}
	}

	public static long parseTimeMillis(String timeStr, String timePattern) {
		Date date = parseDateWithPattern(timeStr, timePattern);
		if (date == null) {
			return 0L;
		}
		return date.getTime();
	}

	/**
	 * The generic cast lets a checked Throwable leave as if unchecked. The RuntimeException return
	 * type is never produced; it only lets callers write "throw".
	 */
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable t) throws T {
		throw (T) t;
	}
}
