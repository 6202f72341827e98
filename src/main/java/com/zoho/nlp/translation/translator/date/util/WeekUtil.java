package com.zoho.nlp.translation.translator.date.util;

import java.util.Calendar;

/**
 * Week helpers that follow the first day of week of the given calendar.
 */
public class WeekUtil {

	/**
	 * Midnight of the first day of the week weekOffset weeks from the week of date, then moved by
	 * (dayNumber - 1) days; dayNumber 1 is the first day of the week itself.
	 */
	public static Calendar getStartingDateOfWeek(Calendar date, int weekOffset, int dayNumber) {
		Calendar calendar = (Calendar) date.clone();
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		int shift = (calendar.get(Calendar.DAY_OF_WEEK) - calendar.getFirstDayOfWeek() + 7) % 7;
		calendar.add(Calendar.DAY_OF_MONTH, -shift);
		calendar.add(Calendar.WEEK_OF_YEAR, weekOffset);
		calendar.add(Calendar.DAY_OF_MONTH, dayNumber - 1);
		return calendar;
	}
}
