/*
 * Converts between epoch-millisecond timestamps and week codes of the form year * 100 + week,
 * using the week mode, first day of week and optional fiscal year from a CEConfiguration. convert
 * maps a timestamp to a code: without a fiscal year it uses GregorianCalendar week-of-year rules,
 * and with one it counts days from the first day of the fiscal start month. convertAbsWeekToMS
 * maps a 5- or 6-character code back to its week's start at midnight, moved back 12 hours.
 * getSqliteFunction has no SQL translation and throws.
 */
package com.zoho.nlp.computationengine.configuration;

import com.zoho.nlp.computationengine.exception.ComputationEngineExceptions;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.insights.configuration.FiscalYear;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class AbsWeekOperation extends DateOperation {

	@Override
	public String  convert(String timeInMillis, CEConfiguration cEConfiguration) throws NLPException {
		FiscalYear fYear = (FiscalYear) cEConfiguration.getComputationFiscalYear();
		WeekConfiguration weekConfiguration = cEConfiguration.getWeekConfiguration();
		try {
			// A null timestamp is passed through as null rather than raising an error.
			if (timeInMillis == null) {
				return timeInMillis;
			}
			// Non-numeric text throws NumberFormatException here, which is wrapped as a date parse
			// NLPException below.
			Date date = new Date(new Long(timeInMillis));
			WeekConfiguration.WeekMode weekMode = weekConfiguration.getWeekMode();
			WeekConfiguration.FirstDayOfWeek firstDayOfWeek = weekConfiguration.getFirstDayOfWeek();

			int minDaysInFirstWeek = weekMode.getMinNoDays();		
			int weekStartDay = firstDayOfWeek.getWeekday();
			Calendar cal = new GregorianCalendar();
			cal.setTime(date);

			if (fYear == null) {
				cal.setMinimalDaysInFirstWeek(minDaysInFirstWeek);
				cal.setFirstDayOfWeek(weekStartDay);
				int absWeek = cal.get(Calendar.WEEK_OF_YEAR);
				// The week year can differ from the calendar year: a late-December date that falls
				// in week 1 yields next year's code, e.g. 202501 for a date in 2024.
				int weekYear = cal.getWeekYear();
				return String.valueOf(weekYear * 100 + absWeek);
			}
			int month = cal.get(Calendar.MONTH);
			int year = cal.get(Calendar.YEAR);

			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

			// A date before the fiscal start month belongs to the fiscal year that began the
			// previous calendar year: with fiscal month 4, a February 2024 date gives year 2023
			// and start date 2023-04-01.
			if (month+1 < fYear.getFiscalMonth()) {
				--year;
			}

			Date startDate = dateFormat.parse(String.valueOf(year) + "-" + String.valueOf(fYear.getFiscalMonth()) + "-01");

			// Whole days since the fiscal start, truncated toward zero, so the time of day does
			// not move the result.
			long dateDiff = (cal.getTime().getTime() - startDate.getTime()) / (24L * 60 * 60 * 1000);

			cal.setTime(startDate);
			int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
			// The start day's offset from the week start day pads the count so that weeks break on
			// weekStartDay. Example: fiscal start on Wednesday (4), weeks from Sunday (1), offset
			// (4+7-1)%7 = 3; the start day itself gives ceil(4/7) = 1, and the following Sunday
			// (diff 4) gives ceil(8/7) = 2.
			int weekNumber = (int) Math.ceil(((dateDiff + 1 + ((dayOfWeek + 7 - weekStartDay) % 7)) * 1.0 / 7.0));
			// The returned year is the fiscal start year plus one, so week 2 of a fiscal year
			// starting 2023-04-01 becomes 202402.
			year++;
			return String.valueOf((year * 100) + weekNumber);
		} 
		catch (NumberFormatException | ParseException e) {
			throw new NLPException(ComputationEngineExceptions.DATE_PARSE_EXCEPTION, e);
		}
	}

	@Override
	public String getSqliteFunction(String columnName, CEConfiguration cEConfiguration) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	public String convertAbsWeekToMS(String val, CEConfiguration cEConfiguration) {
		// Only 5- or 6-character codes are converted: "202405" splits into year 2024 and week 5.
		// Other lengths fall through and are returned unchanged.
		if (val.length() > 4 && val.length() <= 6){
		int absWeek = Integer.parseInt(val.substring(4, val.length()));
		int year = Integer.parseInt(val.substring(0, 4).trim());		
		FiscalYear fYear = (FiscalYear) cEConfiguration.getComputationFiscalYear();
		WeekConfiguration weekConfiguration = cEConfiguration.getWeekConfiguration();
		WeekConfiguration.WeekMode weekMode = weekConfiguration.getWeekMode();
		WeekConfiguration.FirstDayOfWeek firstDayOfWeek = weekConfiguration.getFirstDayOfWeek();

		int minDaysInFirstWeek =  (weekMode == WeekConfiguration.WeekMode.JAN1_WEEK1) ? 1 : 4;
			// JAN1_WEEK1 gives minDays = 1, any other mode gives minDays = 4.
			int weekStartDay = firstDayOfWeek.getWeekday();
			Calendar cal0 = new GregorianCalendar();
			Calendar cal1 = new GregorianCalendar();
			Long tms;

			if (fYear == null) {
				cal0.setMinimalDaysInFirstWeek(minDaysInFirstWeek);
				cal0.setFirstDayOfWeek(weekStartDay);
				cal0.set(Calendar.MILLISECOND, 0);
				cal0.set(Calendar.HOUR_OF_DAY, 0);
				cal0.set(Calendar.MINUTE, 0);
				cal0.set(Calendar.SECOND, 0);
				// Time fields are zeroed first, so the week's first day lands at midnight.
				cal0.setWeekDate(year, absWeek, cal0.getFirstDayOfWeek());
				// cal1 is the last millisecond of the week, six days later; a day-of-month past
				// the month's end rolls into the next month.
				cal1.set(cal0.get(Calendar.YEAR), cal0.get(Calendar.MONTH), cal0.get(Calendar.DAY_OF_MONTH)+6, 23, 59, 59);
				cal1.set(Calendar.MILLISECOND, 999);
				// In JAN1_WEEK1 mode, week 1 may begin in the previous December; the start is then
				// clamped to the first of the month in which the week ends, e.g. a week from 29
				// Dec 2024 to 4 Jan 2025 starts at 1 Jan 2025.
				if (absWeek == 1 && weekMode == WeekConfiguration.WeekMode.JAN1_WEEK1) {
					cal0.set(cal1.get(Calendar.YEAR), cal1.get(Calendar.MONTH), 1);
				}
			} else {
				// Calculation for this mode is :
				// 1.   week starts on weekStartDay
				// 2.   At least 4 days in week 1.
				// weekDayDiff is the Jan 1 weekday relative to the week start day (0..6).
				// First put back the fiscal year offset.
				cal0.set(year, 0, 1, 0, 0, 0);
				cal0.set(Calendar.MILLISECOND, 0);
				cal0.add(Calendar.MONTH, fYear.getAddMonth() * -1);
				// Example: Jan 1 on Thursday (5) with weeks from Monday (2) gives (7+4-1)%7 = 3,
				// so the start moves back three days to Monday.
				int weekDayDiff = (7 + cal0.get(Calendar.DAY_OF_WEEK) - 1 - (weekStartDay - 1)) % 7;
				if (weekDayDiff >= 4 && minDaysInFirstWeek != 1) {
					// if week1 would not contain Jan1, go forward to start of next week.
					cal0.add(Calendar.DAY_OF_YEAR, 7 - weekDayDiff);
				} else {
					// if week1 contains Jan1 then go back to start day.
					cal0.add(Calendar.DAY_OF_YEAR, weekDayDiff * -1);
				}
				// now we are at beginning of week1 so move forward (absWeek - 1) weeks
				cal0.add(Calendar.WEEK_OF_YEAR, absWeek - 1);
				cal1.set(cal0.get(Calendar.YEAR), cal0.get(Calendar.MONTH), cal0.get(Calendar.DAY_OF_MONTH)+6, 23, 59, 59);
				cal1.set(Calendar.MILLISECOND, 999);
				if (absWeek == 1 && weekMode == WeekConfiguration.WeekMode.JAN1_WEEK1) {
					cal0.set(cal1.get(Calendar.YEAR), cal1.get(Calendar.MONTH), 1);
				}
			}
			// shift back by 12 hours
			tms = (cal0.getTimeInMillis() - 43200000);
			return Long.toString(tms);
		}
		return val;
	}
}
