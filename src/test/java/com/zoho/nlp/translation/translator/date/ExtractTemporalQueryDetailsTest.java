/*
 * Builds tokens and tagged entity spans by hand and passes them, with group spans, to
 * ExtractTemporalQueryDetails.extractDateCriteria. The returned individual dates, ranges and
 * standard JSON are then checked. The start and end of each period come from CalendarUtil,
 * measured against the calendar that DatePropertyAPI returns. Expectations that depend on the
 * current date are derived from that same calendar, so the tests hold on any run day.
 */
package com.zoho.nlp.translation.translator.date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.zoho.nlp.translation.datastructure.date.DateCriteria;
import com.zoho.nlp.translation.datastructure.date.DateIndvCriteria;
import com.zoho.nlp.translation.datastructure.date.DateRangeCriteria;
import com.zoho.nlp.translation.translator.date.helper.CalendarUtil;
import com.zoho.nlp.translation.translator.properties.date.DatePropertyAPI;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import opennlp.tools.util.Span;

import org.junit.Test;

/**
 * Date range rules applied to the tagged entities of one date group.
 */
public class ExtractTemporalQueryDetailsTest {

	private static final SimpleDateFormat DAY = format("yyyy-MM-dd");
	private static final SimpleDateFormat MOMENT = format("yyyy-MM-dd HH:mm:ss");

	/**
	 * Dates are computed in the configured time zone, so they are printed in it too.
	 */
	private static SimpleDateFormat format(String pattern) {
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		// Without this, an instant at midnight in the configured zone would print as the previous
		// day under a default zone that lies behind it.
		format.setTimeZone(DatePropertyAPI.getCalendar().getTimeZone());
		return format;
	}

	private static DateCriteria extract(String[] tokens, Span... entities) {
		// Span ends are exclusive, so one group covers every token: for two tokens it is (0, 2).
		Span group = new Span(0, tokens.length, "group1");
		return new ExtractTemporalQueryDetails().extractDateCriteria(entities, new Span[]{group}, tokens);
	}

	@Test
	public void monthOfYearCoversTheWholeMonth() {
		// Each entity span covers one token: (0, 1) is "january" and (1, 2) is "2024".
		DateCriteria criteria = extract(new String[]{"january", "2024"}, new Span(0, 1, "month"), new Span(1, 2, "year"));

		DateIndvCriteria[] dates = criteria.getIndvDateCriteria();
		assertEquals(1, dates.length);
		assertEquals(Integer.valueOf(2024), dates[0].getYear());
		assertEquals(Integer.valueOf(1), dates[0].getMonth());
		Calendar now = DatePropertyAPI.getCalendar();
		// A month without a day runs from its first day at 00:00:00 to its last day at 23:59:59.
		assertEquals("2024-01-01 00:00:00", MOMENT.format(CalendarUtil.getStartCalendar(dates[0], now).getTime()));
		assertEquals("2024-01-31 23:59:59", MOMENT.format(CalendarUtil.getEndCalendar(dates[0], now).getTime()));
	}

	@Test
	public void quarterIsItsThreeMonths() {
		// "of" at index 2 is left untagged; only the ordinal and the year carry tags.
		DateCriteria criteria = extract(new String[]{"second", "quarter", "of", "2024"}, new Span(0, 1, "quarter"), new Span(3, 4, "year"));

		DateRangeCriteria[] ranges = criteria.getDateRangeCriteria();
		assertEquals(1, ranges.length);
		assertEquals(DateRangeCriteria.RangeType.BETWEEN, ranges[0].getRangeType());
		Calendar now = DatePropertyAPI.getCalendar();
		// The second quarter gives a BETWEEN range from April 1 to June 30.
		assertEquals("2024-04-01", DAY.format(CalendarUtil.getStartCalendar(ranges[0].getStartDate(), now).getTime()));
		assertEquals("2024-06-30", DAY.format(CalendarUtil.getEndCalendar(ranges[0].getEndDate(), now).getTime()));
	}

	@Test
	public void lastThreeMonthsEndsToday() {
		// "last", the count and the unit are three separate spans: relative, number and format.
		DateCriteria criteria = extract(new String[]{"last", "3", "months"}, new Span(0, 1, "relative"), new Span(1, 2, "number"),
				new Span(2, 3, "format"));

		DateRangeCriteria[] ranges = criteria.getDateRangeCriteria();
		assertEquals(1, ranges.length);
		Calendar today = DatePropertyAPI.getCalendar();
		// The clone keeps "today" unchanged while three months are subtracted for the expected
		// start.
		Calendar threeMonthsBack = (Calendar) today.clone();
		threeMonthsBack.add(Calendar.MONTH, -3);
		assertEquals(DAY.format(threeMonthsBack.getTime()), DAY.format(CalendarUtil.getStartCalendar(ranges[0].getStartDate(), today).getTime()));
		assertEquals(DAY.format(today.getTime()), DAY.format(CalendarUtil.getEndCalendar(ranges[0].getEndDate(), today).getTime()));
		// The standard JSON keeps the raw count 3 under individual, relative, number.
		assertEquals(3, criteria.getStdDateCriteria().getJSONObject("individual").getJSONObject("relative").getInt("number"));
	}

	@Test
	public void lastMonthWithoutCountIsThePreviousMonth() {
		// Without a count, "last month" is an individual date, not a range.
		DateCriteria criteria = extract(new String[]{"last", "month"}, new Span(0, 1, "relative"), new Span(1, 2, "format"));

		Calendar previous = DatePropertyAPI.getCalendar();
		// Calendar.add also rolls the year back, so in January the expected month is December of
		// the previous year.
		previous.add(Calendar.MONTH, -1);
		DateIndvCriteria[] dates = criteria.getIndvDateCriteria();
		assertEquals(1, dates.length);
		assertEquals(Integer.valueOf(previous.get(Calendar.YEAR)), dates[0].getYear());
		assertEquals(Integer.valueOf(previous.get(Calendar.MONTH) + 1), dates[0].getMonth());
		// No day was given, and the day comes back as -1.
		assertEquals(Integer.valueOf(-1), dates[0].getDay());
	}

	@Test
	public void rangeKeywordsGiveOneRangeSharingTheYear() {
		// "from" and "to" are tagged startinclude and endinclude; only the last token carries the
		// year, yet both ends get 2024.
		DateCriteria criteria = extract(new String[]{"from", "january", "to", "march", "2024"}, new Span(0, 1, "startinclude"),
				new Span(1, 2, "month"), new Span(2, 3, "endinclude"), new Span(3, 4, "month"), new Span(4, 5, "year"));

		DateRangeCriteria[] ranges = criteria.getDateRangeCriteria();
		assertEquals(1, ranges.length);
		Calendar now = DatePropertyAPI.getCalendar();
		assertEquals("2024-01-01", DAY.format(CalendarUtil.getStartCalendar(ranges[0].getStartDate(), now).getTime()));
		assertEquals("2024-03-31", DAY.format(CalendarUtil.getEndCalendar(ranges[0].getEndDate(), now).getTime()));

		// An end month without a year that comes before the start month runs into the next year.
		criteria = extract(new String[]{"from", "december", "2024", "to", "february"}, new Span(0, 1, "startinclude"),
				new Span(1, 2, "month"), new Span(2, 3, "year"), new Span(3, 4, "endinclude"), new Span(4, 5, "month"));
		ranges = criteria.getDateRangeCriteria();
		assertEquals(1, ranges.length);
		assertEquals("2024-12-01", DAY.format(CalendarUtil.getStartCalendar(ranges[0].getStartDate(), now).getTime()));
		assertEquals("2025-02-28", DAY.format(CalendarUtil.getEndCalendar(ranges[0].getEndDate(), now).getTime()));
	}

	@Test
	public void aRangeGroupAfterADateGroupKeepsTheDate() {
		String[] tokens = {"january", "2024", "and", "from", "march", "to", "may", "2024"};
		// Two groups with "and" outside both: group1 (0, 2) is a plain date and group2 (3, 8) a
		// range. The result keeps one individual date and one range.
		DateCriteria criteria = new ExtractTemporalQueryDetails().extractDateCriteria(new Span[]{new Span(0, 1, "month"), new Span(1, 2, "year"),
				new Span(3, 4, "startinclude"), new Span(4, 5, "month"), new Span(5, 6, "endinclude"), new Span(6, 7, "month"), new Span(7, 8, "year")},
				new Span[]{new Span(0, 2, "group1"), new Span(3, 8, "group2")}, tokens);

		DateIndvCriteria[] dates = criteria.getIndvDateCriteria();
		assertEquals(1, dates.length);
		assertEquals(Integer.valueOf(1), dates[0].getMonth());
		DateRangeCriteria[] ranges = criteria.getDateRangeCriteria();
		assertEquals(1, ranges.length);
		Calendar now = DatePropertyAPI.getCalendar();
		assertEquals("2024-03-01", DAY.format(CalendarUtil.getStartCalendar(ranges[0].getStartDate(), now).getTime()));
		assertEquals("2024-05-31", DAY.format(CalendarUtil.getEndCalendar(ranges[0].getEndDate(), now).getTime()));
	}

	@Test
	public void dozenMultipliesTheCountBeforeIt() {
		// The number span (1, 3) covers "two dozen", so the count becomes 2 × 12 = 24.
		DateCriteria criteria = extract(new String[]{"last", "two", "dozen", "months"}, new Span(0, 1, "relative"), new Span(1, 3, "number"),
				new Span(3, 4, "format"));

		assertEquals(24, criteria.getStdDateCriteria().getJSONObject("individual").getJSONObject("relative").getInt("number"));
	}

	@Test
	public void impossibleDayMakesTheCriteriaNull() {
		// February 2024 has 29 days, so day 30 makes the whole result null rather than an empty
		// criteria.
		DateCriteria criteria = extract(new String[]{"february", "30", "2024"}, new Span(0, 1, "month"), new Span(1, 2, "day"),
				new Span(2, 3, "year"));

		assertNull(criteria);
	}

	@Test
	public void unreadableValueGivesNoDate() {
		// Only "yearx" is tagged, and it cannot be read as a year. Unlike the impossible day
		// above, this gives a criteria with empty arrays.
		DateCriteria criteria = extract(new String[]{"in", "the", "yearx"}, new Span(2, 3, "year"));

		assertEquals(0, criteria.getIndvDateCriteria().length);
		assertEquals(0, criteria.getDateRangeCriteria().length);
	}

	@Test
	public void writtenDateTakesTheOnlyPossibleMonth() {
		// 15 cannot be a month, so "15/03/2024" reads as day 15 of March.
		DateCriteria criteria = extract(new String[]{"on", "15/03/2024"}, new Span(1, 2, "date"));

		DateIndvCriteria[] dates = criteria.getIndvDateCriteria();
		assertEquals(1, dates.length);
		assertEquals("2024-03-15", DAY.format(CalendarUtil.getStartCalendar(dates[0], DatePropertyAPI.getCalendar()).getTime()));
	}

	@Test
	public void lastYearWithAMonthNameIsThatMonthOfLastYear() {
		// "last year" followed by a month name gives that month in the previous calendar year,
		// here March.
		DateCriteria criteria = extract(new String[]{"last", "year", "march"}, new Span(0, 1, "relative"), new Span(1, 2, "format"),
				new Span(2, 3, "month"));

		DateIndvCriteria[] dates = criteria.getIndvDateCriteria();
		assertEquals(1, dates.length);
		assertEquals(Integer.valueOf(DatePropertyAPI.getCalendar().get(Calendar.YEAR) - 1), dates[0].getYear());
		assertEquals(Integer.valueOf(3), dates[0].getMonth());
	}
}
