package com.zoho.nlp.translation.translator.date.helper;

import com.zoho.nlp.translation.datastructure.date.DateIndvCriteria;
import com.zoho.nlp.translation.translator.properties.date.DatePropertyAPI;

import java.time.DateTimeException;
import java.time.ZoneId;
import java.util.Calendar;

/**
 * Calendar helpers of the date translators: building a calendar from its fields and turning a
 * date criterion into the first and last moment it covers.
 */
public class CalendarUtil {

	/**
	 * A calendar of the configured time zone and week rules at the given fields. The month is
	 * 0-based, as in Calendar.
	 */
	public static Calendar getDate(int year, int month, int day, int hour, int minute, int second, int millisecond) {
		Calendar calendar = DatePropertyAPI.getCalendar();
		calendar.clear();
		calendar.set(year, month, day, hour, minute, second);
		calendar.set(Calendar.MILLISECOND, millisecond);
		return calendar;
	}

	public static boolean isValidZoneId(String zoneId) {
		try {
			ZoneId.of(zoneId);
			return true;
		} catch (DateTimeException e) {
			return false;
		}
	}

	/**
	 * The first moment the criterion covers. Fields coarser than the finest given field come from
	 * now, finer ones start at their minimum: for month 1 of 2024 that is 2024-01-01 00:00:00, for
	 * "march" alone the first of March of the current year.
	 */
	public static Calendar getStartCalendar(DateIndvCriteria criteria, Calendar now) {
		return resolve(criteria, now, false);
	}

	/**
	 * The last moment the criterion covers, e.g. 2024-01-31 23:59:59 for month 1 of 2024.
	 */
	public static Calendar getEndCalendar(DateIndvCriteria criteria, Calendar now) {
		return resolve(criteria, now, true);
	}

	private static Calendar resolve(DateIndvCriteria criteria, Calendar now, boolean end) {
		int[] given = {value(criteria.getYear()), value(criteria.getMonth()), value(criteria.getDay()), value(criteria.getHour()),
				value(criteria.getMinute()), value(criteria.getSecond())};
		int finest = -1;
		for (int i = 0; i < given.length; i++) {
			if (given[i] != -1) {
				finest = i;
			}
		}
		Calendar calendar = (Calendar) now.clone();
		if (finest == -1) {
			return calendar;
		}
		int[] current = {now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH), now.get(Calendar.HOUR_OF_DAY),
				now.get(Calendar.MINUTE), now.get(Calendar.SECOND)};
		int[] fields = new int[given.length];
		for (int i = 0; i <= finest; i++) {
			fields[i] = given[i] != -1 ? given[i] : current[i];
		}
		calendar.clear();
		calendar.set(Calendar.YEAR, fields[0]);
		calendar.set(Calendar.MONTH, finest >= 1 ? fields[1] - 1 : (end ? Calendar.DECEMBER : Calendar.JANUARY));
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		int lastDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		calendar.set(Calendar.DAY_OF_MONTH, finest >= 2 ? Math.min(fields[2], lastDay) : (end ? lastDay : 1));
		calendar.set(Calendar.HOUR_OF_DAY, finest >= 3 ? fields[3] : (end ? 23 : 0));
		calendar.set(Calendar.MINUTE, finest >= 4 ? fields[4] : (end ? 59 : 0));
		calendar.set(Calendar.SECOND, finest >= 5 ? fields[5] : (end ? 59 : 0));
		calendar.set(Calendar.MILLISECOND, end ? 999 : 0);
		return calendar;
	}

	private static int value(Integer field) {
		return field == null ? -1 : field;
	}
}
