/*
 * Builds lists of dates that fall on a given weekday, gathered by week, month, quarter or year,
 * either relative to a base date or for an explicit year, week, month or quarter. The
 * Calendar-based quarter and year methods pick a starting month and hand off to
 * getMonthWiseDayOfWeek, which walks month by month. The int-argument overloads pass each input
 * through Utilities.getValidInput, build a calendar from DatePropertyAPI and call the relative
 * form with THIS and a count of one. A ZonedDateTime overload mirrors the week case, and two
 * helpers read or check weekday names.
 */
package com.zoho.nlp.translation.translator.date.util;

import com.zoho.nlp.translation.plugin.util.Utilities;
import com.zoho.nlp.translation.translator.properties.date.DatePropertyAPI;

import java.time.DayOfWeek;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.w3c.dom.NodeList;

public class DayOfWeekUtil {
	private static final int THIS = 0;
	private static final int LAST = -1;
	private static final int NEXT = 1;

	
	
	
	public static List<Calendar> getWeekWiseDayOfWeek(final Calendar c,
			int dayOfWeek, int relVal, int count) {
		
		// Work on a clone so the set and add calls below leave the caller's calendar untouched.
		Calendar cal = (Calendar) c.clone();
		List<Calendar> dates = new ArrayList<Calendar>();
		if(relVal == THIS) {
			// check whether current week day has been passed.
			Calendar now = DatePropertyAPI.getCalendar();			
			Calendar weekStart = WeekUtil.getStartingDateOfWeek(now, relVal, 1);
			
			
			cal.set(Calendar.DAY_OF_WEEK, dayOfWeek);
			// If the requested weekday lies between the start of the current week and now, it has
			// already passed, so relVal becomes the configured "this completed" offset instead of
			// zero.
			if (DateTimeUtil.isDateWithinSpecifiedDateRange(weekStart,now, cal))
				relVal = DatePropertyAPI.getCalendarConstants().getRelativeThisCompleted();			
		}
			

		// Each pass shifts by relVal weeks and then snaps to the weekday. With NEXT and a count of
		// 3, this yields that weekday in each of the three following weeks.
		while (count-- > 0) {
			cal.add(Calendar.WEEK_OF_YEAR, relVal);
			cal.set(Calendar.DAY_OF_WEEK, dayOfWeek);			
			dates.add((Calendar) cal.clone());
		}
		return dates;
	}
	
	public static List<ZonedDateTime> getWeekWiseDayOfWeek(final ZonedDateTime zonedDateTime,
			DayOfWeek dayOfWeek, int relVal, int count) {
				
		List<ZonedDateTime> dates = new ArrayList<ZonedDateTime>();
		DayOfWeek firstDayOfWeek = DatePropertyAPI.getWeekFields().getFirstDayOfWeek();
		if(relVal == THIS) {
			// check whether current week day has been passed.
			ZonedDateTime now = DatePropertyAPI.getZonedDateTime();
			
			ZonedDateTime startOfWeek = now.with(TemporalAdjusters.previousOrSame(firstDayOfWeek));
			ZonedDateTime dow = startOfWeek.with(TemporalAdjusters.nextOrSame(dayOfWeek));
			// dow is the requested weekday on or after the week start; if it is not after now,
			// that day is already behind us this week.
			if (!dow.isBefore(startOfWeek) && !dow.isAfter(now))
				relVal = DatePropertyAPI.getCalendarConstants().getRelativeThisCompleted();			
		}
			
		ZonedDateTime dt = zonedDateTime;
		while (count-- > 0) {
			dt = dt.plus(relVal, ChronoUnit.WEEKS);
			// Snapping back to the week start and then forward picks the weekday inside dt's own
			// week, not the next occurrence after dt.
			ZonedDateTime startOfWeek = dt.with(TemporalAdjusters.previousOrSame(firstDayOfWeek));
			dates.add(startOfWeek.with(TemporalAdjusters.nextOrSame(dayOfWeek)));
		}
		return dates;
	}

	/*
	 * Function used to findout all weekdays for a week
	 * 
	 * @param year - year of the week
	 * 
	 * @param week - week number
	 * 
	 * @param dayOfWeek - week day for which the return value is needed.
	 * 
	 * @return - list of date corresponding to the week year and week day.
	 */

	public static List<Calendar> getWeekWiseDayOfWeek(int year, int week,
			int dayOfWeek) {
		year = Utilities.getValidInput(year, "year");
		week = Utilities.getValidInput(week, "week");
		dayOfWeek = Utilities.getValidInput(dayOfWeek, "day_of_week");

		Calendar cal = DatePropertyAPI.getCalendar();
		cal.set(year, Calendar.JANUARY, 1);
		cal.set(Calendar.WEEK_OF_YEAR, week);
		return getWeekWiseDayOfWeek(cal, dayOfWeek, THIS, 1);
	}

	public static List<Calendar> getMonthWiseDayOfWeek(final Calendar c,
			final int dayOfWeek, int relVal, int count) {

		Calendar cal = (Calendar) c.clone();
		List<Calendar> dates = new ArrayList<Calendar>();

		// For LAST the base moves back count months so the forward walk covers them. For example,
		// March with count 2 starts at January and collects January and February.
		if (relVal == LAST)
			cal.add(Calendar.MONTH, relVal * count);
		else
			cal.add(Calendar.MONTH, relVal);

		// Move to the month's first occurrence of the weekday.
		cal.set(Calendar.DATE, 1);
		while (cal.get(Calendar.DAY_OF_WEEK) != dayOfWeek) {
			cal.add(Calendar.DAY_OF_YEAR, 1);
		}

		while (count-- > 0) {
			int thisMonth = cal.get(Calendar.MONTH);

			// Weekly steps stop once the month changes, leaving cal on the next month's first
			// occurrence, where the next outer pass begins.
			while (thisMonth == cal.get(Calendar.MONTH)) {
				dates.add((Calendar) cal.clone());
				cal.add(Calendar.WEEK_OF_YEAR, 1);
			}
		}
		return dates;
	}

	public static List<Calendar> getMonthWiseDayOfWeek(int year, int month,
			int dayOfWeek) {

		year = Utilities.getValidInput(year, "year");
		month = Utilities.getValidInput(month, "month");
		dayOfWeek = Utilities.getValidInput(dayOfWeek, "day_of_week");

		Calendar cal = DatePropertyAPI.getCalendar();
		cal.set(year, month, 1);
		return getMonthWiseDayOfWeek(cal, dayOfWeek, THIS, 1);
	}

	public static List<Calendar> getQuarterWiseDayOfWeek(final Calendar c,
			int dayOfWeek, int relVal, int count) {
		Calendar cal = (Calendar) c.clone();

		cal.set(Calendar.DATE, 1);
		int currMonth = cal.get(Calendar.MONTH);
		switch (relVal) {
		case LAST:
			// LAST moves to the quarter's first month; May (4) becomes April (3), and going back 3
			// months then collects January to March.
			currMonth = currMonth - (currMonth % 3);
			break;
		case 0:
			currMonth = currMonth - (currMonth % 3);
			cal.set(Calendar.MONTH, currMonth);
			// One month before the quarter start, so the month walk with NEXT steps forward into
			// it. May goes to April, then March, then collects April to June.
			cal.add(Calendar.MONTH, -1);
			return getMonthWiseDayOfWeek(cal, dayOfWeek, 1, 3);
		case NEXT:
			// Uses the quarter's last month, so stepping one forward lands on the next quarter.
			// May (4) becomes June (5), and the walk starts in July.
			currMonth = ((currMonth / 3) * 3) + 2;
			break;
		}
		cal.set(Calendar.MONTH, currMonth);
		return getMonthWiseDayOfWeek(cal, dayOfWeek, relVal, count * 3);
	}

	public static List<Calendar> getQuarterWiseDayOfWeek(int year, int quarter,
			int dayOfWeek) {

		year = Utilities.getValidInput(year, "year");
		quarter = Utilities.getValidInput(quarter, "quarter");
		dayOfWeek = Utilities.getValidInput(dayOfWeek, "day_of_week");

		Calendar cal = DatePropertyAPI.getCalendar();
		// Quarter 1 to 4 maps to its first Calendar month index: 0, 3, 6 or 9.
		cal.set(year, (quarter - 1) * 3, 1);
		return getQuarterWiseDayOfWeek(cal, dayOfWeek, 0, 1);
	}

	public static List<Calendar> getYearWiseDayOfWeek(final Calendar c,
			int dayOfWeek, int relVal, int count) {
		Calendar cal = (Calendar) c.clone();

		switch (relVal) {
		case LAST:
			cal.set(Calendar.MONTH, 0);
			break;
		case THIS:
			// December of the previous year plus one month is January, so twelve months cover this
			// year.
			cal.add(Calendar.YEAR, -1);
			cal.set(Calendar.MONTH, 11);
			return getMonthWiseDayOfWeek(cal, dayOfWeek, 1, 12);
		case NEXT:
			cal.set(Calendar.MONTH, 11);
			break;
		}

		return getMonthWiseDayOfWeek(cal, dayOfWeek, relVal, count * 12);
	}

	public static List<Calendar> getYearWiseDayOfWeek(int year, int dayOfWeek) {

		year = Utilities.getValidInput(year, "year");
		dayOfWeek = Utilities.getValidInput(dayOfWeek, "day_of_week");

		Calendar cal = DatePropertyAPI.getCalendar();
		cal.set(year, Calendar.JANUARY, 1);
		return getYearWiseDayOfWeek(cal, dayOfWeek, THIS, 1);
	}

	public static DayOfWeek[] getDayOfWeeks(NodeList list) {
		if (list != null) {
			DayOfWeek[] array = new DayOfWeek[list.getLength()];
			DayOfWeek[] dayOfWeek = DayOfWeek.values();
			for (int i = 0; i < array.length && i < dayOfWeek.length; i++)
				try {
					// valueOf needs the exact enum name, such as MONDAY; text it cannot read falls
					// back to the enum constant at the same index.
					array[i] = DayOfWeek.valueOf(list.item(i).getTextContent());
				} catch (Exception e) {
					array[i] = dayOfWeek[i];
				}
			return array;
		}
		return null;
	}

	public static boolean isValid(String inp) {
		for (DayOfWeek dow : DayOfWeek.values()) {
			if (inp != null && inp.equals(dow.toString())) {
				return true;
			}
		}
		return false;
	}

}
