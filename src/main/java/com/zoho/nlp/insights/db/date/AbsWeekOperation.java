package com.zoho.nlp.insights.db.date;

import com.zoho.nlp.insights.configuration.FiscalYear;
import com.zoho.nlp.insights.configuration.WeekConfiguration;
import com.zoho.nlp.insights.db.InsightDateUtil;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Week of a year: the key is year * 100 + week, e.g. 202405. Weeks start on the configured first
 * day; in ISO_8601 mode week 1 is the first week with at least 4 days in the year, in JAN1_WEEK1
 * mode the week holding the year's first day. With a fiscal year the weeks count from the fiscal
 * start month, and the year is the fiscal year's (see InsightDateUtil).
 */
public class AbsWeekOperation {

	/**
	 * The first and the last day of the week (calendar dates, UTC fields).
	 */
	public Calendar[] getAbsWeekInterval(int weekNo, int year, FiscalYear fYear, WeekConfiguration weekConfiguration) {
		Calendar start = getWeekOneStart(year, fYear, weekConfiguration);
		start.add(Calendar.DAY_OF_MONTH, (weekNo - 1) * 7);
		Calendar end = (Calendar) start.clone();
		end.add(Calendar.DAY_OF_MONTH, 6);
		return new Calendar[] {start, end};
	}

	/**
	 * The week key of a calendar date (UTC fields).
	 */
	public static int getWeekKey(Calendar date, FiscalYear fYear, WeekConfiguration weekConfiguration) {
		int year = InsightDateUtil.getFiscalYearNo(date, fYear);
		// The week belongs to the next year once that year's week 1 has begun, and to the
		// previous one while this year's week 1 has not.
		Calendar weekOne = getWeekOneStart(year + 1, fYear, weekConfiguration);
		if (!date.before(weekOne)) {
			year++;
		} else {
			weekOne = getWeekOneStart(year, fYear, weekConfiguration);
			if (date.before(weekOne)) {
				year--;
				weekOne = getWeekOneStart(year, fYear, weekConfiguration);
			}
		}
		long days = (date.getTimeInMillis() - weekOne.getTimeInMillis()) / (24L * 60 * 60 * 1000);
		return year * 100 + (int) (days / 7) + 1;
	}

	/**
	 * The first day of week 1 of the (fiscal) year.
	 */
	private static Calendar getWeekOneStart(int year, FiscalYear fYear, WeekConfiguration weekConfiguration) {
		Calendar cal = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		cal.clear();
		cal.set(InsightDateUtil.getCalendarStartYear(year, fYear), fYear != null ? fYear.getFiscalMonth() - 1 : 0, 1);
		int firstDay = weekConfiguration != null && weekConfiguration.getFirstDayOfWeek() != null
				? weekConfiguration.getFirstDayOfWeek().getWeekday() : Calendar.SUNDAY;
		boolean jan1Week1 = weekConfiguration != null && weekConfiguration.getWeekMode() == WeekConfiguration.WeekMode.JAN1_WEEK1;
		int daysFromWeekStart = (cal.get(Calendar.DAY_OF_WEEK) - firstDay + 7) % 7;
		if (jan1Week1 || daysFromWeekStart < 4) {
			cal.add(Calendar.DAY_OF_MONTH, -daysFromWeekStart);
		} else {
			cal.add(Calendar.DAY_OF_MONTH, 7 - daysFromWeekStart);
		}
		return cal;
	}
}
