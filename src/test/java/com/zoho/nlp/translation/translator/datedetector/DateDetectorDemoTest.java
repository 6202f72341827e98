package com.zoho.nlp.translation.translator.datedetector;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;

/**
 * J2: the date detector demo on the shipped home folder, all lines piped in at once.
 */
public class DateDetectorDemoTest {

	/**
	 * What the demo prints for the given input lines.
	 */
	private static String demo(String lines) throws Exception {
		InputStream in = System.in;
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		try {
			System.setIn(new ByteArrayInputStream(lines.getBytes(StandardCharsets.UTF_8)));
			System.setOut(new PrintStream(printed, true, "UTF-8"));
			DateDetectorDemo.main(new String[]{"home"});
		} finally {
			System.setIn(in);
			System.setOut(out);
		}
		return printed.toString("UTF-8");
	}

	@Test
	public void printsTheParsedDatesAndStopsOnExit() throws Exception {
		String output = demo("sales in January 2024\nrevenue of the last 3 months\n\nrevenue between february and april\nsales above 450 in 2025\nrevenue below 20 in june 2025\nsales from 1000 to 5000 by region\nsales from 2450 to 2700\nsales between 1998 and 2003\nbookings for december\nsales in 2031\n2034\nmargin previous fiscal year\nsales in jakarta\norders in decmber\nsales in febuary 2026\ncost for oncology\nshipments for july, august and september 2029\nrevenue for q1 and q3\ncalls on the 15th of march\norders on 2023-11-05\nloans on the 9th of april\nrenewals for the second and fourth quarter\nsales by region on october 21\ncrates from 3 to 12 and revenue below 500\nhires between 7 and 17 or refunds fewer than 600\nexit\n");

		assertTrue(output, output.contains("2024-01-01 00:00:00 to 2024-01-31 23:59:59"));
		// home/conf/translation/date_properties.xml sets the time zone to UTC.
		TimeZone utc = TimeZone.getTimeZone("UTC");
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		day.setTimeZone(utc);
		Calendar today = Calendar.getInstance(utc);
		Calendar threeMonthsBack = (Calendar) today.clone();
		threeMonthsBack.add(Calendar.MONTH, -3);
		String range = day.format(threeMonthsBack.getTime()) + " 00:00:00 to " + day.format(today.getTime()) + " 23:59:59";
		assertTrue(output, output.contains(range));
		// A month without a year is this year's; a number before a date is no part of it; a
		// four-digit number is no year.
		int year = today.get(Calendar.YEAR);
		assertTrue(output, output.contains(year + "-02-01 00:00:00 to " + year + "-04-30 23:59:59"));
		assertTrue(output, output.contains("2025-01-01 00:00:00 to 2025-12-31 23:59:59") && !output.contains("\"sentence\": \"450"));
		assertTrue(output, output.contains("2025-06-01 00:00:00 to 2025-06-30 23:59:59") && !output.contains("-06-20 00:00:00"));
		assertFalse(output, output.contains("1000-01-01"));
		assertFalse(output, output.contains("2450-01-01"));
		assertTrue(output, output.contains("1998-01-01 00:00:00 to 2003-12-31 23:59:59"));
		// A month after "for", years up to 2035 and the previous fiscal year (October to
		// September) are dates; places, misspelt months and a value that starts like "on" are none.
		int fiscalYearEnd = today.get(Calendar.MONTH) >= Calendar.OCTOBER ? year + 1 : year;
		assertTrue(output, output.contains(year + "-12-01 00:00:00 to " + year + "-12-31 23:59:59"));
		assertTrue(output, output.contains("2031-01-01 00:00:00 to 2031-12-31 23:59:59") && output.contains("2034-01-01 00:00:00 to 2034-12-31 23:59:59"));
		assertTrue(output, output.contains((fiscalYearEnd - 2) + "-10-01 00:00:00 to " + (fiscalYearEnd - 1) + "-09-30 23:59:59"));
		assertFalse(output, output.contains("\"sentence\": \"jakarta\"") || output.contains("\"sentence\": \"decmber\"") || output.contains("\"sentence\": \"oncology\"") || output.contains("\"sentence\": \"febuary 2026\""));
		assertFalse(output, output.contains("2026-01-01 00:00:00 to 2026-12-31 23:59:59") || output.contains("\"dateTime\": \"\""));
		// Each month of a list that shares a year, the middle one too.
		assertTrue(output, output.contains("2029-07-01 00:00:00") && output.contains("2029-08-01 00:00:00 to 2029-08-31 23:59:59") && output.contains("2029-09-01 00:00:00"));
		// Each quarter of a list (q1 and q3, second and fourth quarter), a day with a month word and a
		// yyyy-mm-dd date.
		assertTrue(output, output.contains(year + "-01-01 00:00:00 to " + year + "-03-31 23:59:59") && output.contains(year + "-07-01 00:00:00 to " + year + "-09-30 23:59:59"));
		assertTrue(output, output.contains(year + "-03-15 00:00:00 to " + year + "-03-15 23:59:59") && output.contains("2023-11-05 00:00:00 to 2023-11-05 23:59:59"));
		assertTrue(output, output.contains(year + "-04-09 00:00:00 to " + year + "-04-09 23:59:59") && output.contains(year + "-04-01 00:00:00 to " + year + "-06-30 23:59:59") && output.contains(year + "-10-01 00:00:00 to " + year + "-12-31 23:59:59"));
		assertTrue(output, output.contains(year + "-10-21 00:00:00 to " + year + "-10-21 23:59:59"));
		// A range of small numbers before a number condition, after "and" or "or", is no day range.
		assertFalse(output, output.contains("\"sentence\": \"from day 3") || output.contains("\"sentence\": \"from 7"));
	}

	/**
	 * A day range (from/to, between/and, short month names, "between <day> and <day> <month>
	 * <year>", "from <day> <month> to <day> <month> <year>") is one range, also with a dash and no
	 * spaces between two dd/mm/yyyy dates, and two such ranges joined by "and" are two ranges; an ordinal list before "quarters" gives each quarter;
	 * dd/mm/yyyy after "dated" or a measure is that day; a list of weekdays after "for" gives each day.
	 * A day range without "from" ("3 to 9 march 2025") or after "in between" keeps its first day, and
	 * "on <month> <day> <year>" at the start is that day. "between the <day> <month> <year> and the
	 * <day> <month> <year>" is one range; "on <word> <number>" is no date, nor is "<noun> between <n>
	 * and <m> by <column>"; a month after the second number makes them days of that month.
	 */
	@Test
	public void readsDayRangesPluralQuartersAndSlashDatesAfterAWord() throws Exception {
		String output = demo("cellar sales from 4th apr to 19th apr 2023\nvisits between 6 oct and 13 oct 2025\nharvest in the first and third quarters of 2027\nbarrels dated 07/08/2024\nbottlings 11/02/2025 by cellar\nferry crossings between the 5th of sep and the 21st of sep 2024\npayments for thursday and friday\nport calls between 13 and 14 july 2025 by carrier\nfares from 13 november to 15 november 2028 per terminal\nsailings 03/02/2026-17/02/2026\ngrants from 2 february 2027 to 30 april 2027 and from 3 august 2027 to 31 october 2027\nferry crossings 3 to 9 march 2025 by pier\nberth calls in between 4 and 12 august 2024 by quay\non february 8 2025 by pier\nbunker fuel between the 6 may 2025 and the 20 may 2025 by vessel\ndowntime on press 9\nhotels between 9 and 30 by country\ncargo pallets between 3 and 7 may by wharf\nhay bales from 2 to 6 may by barn\nexit\n");
		assertTrue(output, output.contains("2023-04-04 00:00:00 to 2023-04-19 23:59:59") && output.contains("2025-10-06 00:00:00 to 2025-10-13 23:59:59"));
		assertTrue(output, output.contains("2027-01-01 00:00:00 to 2027-03-31 23:59:59") && output.contains("2027-07-01 00:00:00 to 2027-09-30 23:59:59"));
		assertTrue(output, output.contains("2024-08-07 00:00:00 to 2024-08-07 23:59:59") && output.contains("2025-02-11 00:00:00 to 2025-02-11 23:59:59"));
		assertTrue(output, output.contains("2024-09-05 00:00:00 to 2024-09-21 23:59:59"));
		assertTrue(output, output.contains("\"sentence\": \"thursday\"") && output.contains("\"sentence\": \"friday\""));
		assertTrue(output, output.contains("2025-07-13 00:00:00 to 2025-07-14 23:59:59") && output.contains("2028-11-13 00:00:00 to 2028-11-15 23:59:59"));
		assertTrue(output, output.contains("2026-02-03 00:00:00 to 2026-02-17 23:59:59"));
		assertTrue(output, output.contains("2027-02-02 00:00:00 to 2027-04-30 23:59:59") && output.contains("2027-08-03 00:00:00 to 2027-10-31 23:59:59"));
		assertTrue(output, output.contains("2025-03-03 00:00:00 to 2025-03-09 23:59:59") && output.contains("2024-08-04 00:00:00 to 2024-08-12 23:59:59"));
		assertTrue(output, output.contains("2025-02-08 00:00:00 to 2025-02-08 23:59:59"));
		assertTrue(output, output.contains("2025-05-06 00:00:00 to 2025-05-20 23:59:59") && !output.contains("2025-05-20 00:00:00"));
		assertTrue(output, output.contains("\"translatedDates\": [],\n    \"OriginalSentence\": \"downtime on press 9\""));
		assertTrue(output, output.contains("\"translatedDates\": [],\n    \"OriginalSentence\": \"hotels between 9 and 30 by country\""));
		int year = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.YEAR);
		assertTrue(output, output.contains(year + "-05-03 00:00:00 to " + year + "-05-07 23:59:59") && output.contains(year + "-05-02 00:00:00 to " + year + "-05-06 23:59:59"));
	}

	/**
	 * A range of dd/mm/yyyy or dd-mm-yyyy dates is one range, also in January or November (whose
	 * dashed dates the tokenizer kept whole), and "quarter N" or a season after "in" without a year is
	 * that quarter or season of this year. A follow-up that changes a d/m/yyyy date to another date
	 * keeps both dates. Two dd/mm/yyyy ranges joined by "or" are two ranges.
	 */
	@Test
	public void slashDateRangesAndQuartersWithoutAYear() throws Exception {
		String output = demo("bookings between 4/3/2024 and 18/3/2024 by region\nrentals from 06-10-2023 to 20-10-2023\ndeposits for quarter 4\nrenewals from 01-01-2025 to 31-01-2025\ncrane moves in autumn by berth\nchange 4/6/2024 to last month\nnow change 5/7/2024 to 12/7/2024\nkayak rentals from 04/05/2026 to 18/05/2026 or from 07/09/2026 to 21/09/2026\nexit\n");
		assertTrue(output, output.contains("2024-03-04 00:00:00 to 2024-03-18 23:59:59") && output.contains("2023-10-06 00:00:00 to 2023-10-20 23:59:59"));
		assertTrue(output, output.contains("2025-01-01 00:00:00 to 2025-01-31 23:59:59"));
		int year = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.YEAR);
		assertTrue(output, output.contains(year + "-10-01 00:00:00 to " + year + "-12-31 23:59:59"));
		assertTrue(output, output.contains(year + "-09-01 00:00:00 to " + year + "-11-30 23:59:59"));
		assertTrue(output, output.contains("2024-06-04 00:00:00 to 2024-06-04 23:59:59") && output.contains("2024-07-05 00:00:00 to 2024-07-05 23:59:59") && output.contains("2024-07-12 00:00:00 to 2024-07-12 23:59:59"));
		assertTrue(output, output.contains("2026-05-04 00:00:00 to 2026-05-18 23:59:59") && output.contains("2026-09-07 00:00:00 to 2026-09-21 23:59:59"));
	}

	/**
	 * Each season or fiscal year of a list that names its own year is that year's, also after "the
	 * ... of" (in summer and winter) and when the detector cuts the fiscal years apart; a range of fiscal years runs from
	 * the first one's start to the last one's end, a month beside a season keeps its own dates,
	 * "from <year>" is from that year on, a range from a quarter to a quarter is one range, also
	 * across years, written "quarter N" and with "through", and a range from a winter starts in the December
	 * before the winter's year; "the third quarter of <year>" is that quarter, and a range of years
	 * without "from" after a measure is one range.
	 */
	@Test
	public void listsAndRangesOfSeasonsFiscalYearsAndQuarters() throws Exception {
		String output = demo("usage in summer 2023 and summer 2024\nleaks in the winter of 2027 and the winter of 2028\nrevenue for fiscal year 2022 vs fiscal year 2023\n"
				+ "leaks from fy 2023 to fy 2025\nusage in march 2024 and winter 2025\nfees from 2024\nusage from q2 2023 to q4 2024\nfees from winter 2023 to summer 2024\n"
				+ "skier visits from q3 2024 to q2 2025\npasses between quarter 1 2023 and quarter 3 2023\nrevenue from q2 2019 through q3 2020\n"
				+ "passes in the third quarter of 2022\nlift passes 2017 - 2020\nfines during the summer of 2022 and the summer of 2023\nexit\n");
		assertTrue(output, output.contains("2023-06-01 00:00:00 to 2023-08-31 23:59:59") && output.contains("2024-06-01 00:00:00 to 2024-08-31 23:59:59"));
		assertTrue(output, output.contains("2026-12-01 00:00:00 to 2027-02-28 23:59:59") && output.contains("2027-12-01 00:00:00 to 2028-02-29 23:59:59"));
		assertTrue(output, output.contains("2021-10-01 00:00:00 to 2022-09-30 23:59:59") && output.contains("2022-10-01 00:00:00 to 2023-09-30 23:59:59"));
		assertTrue(output, output.contains("2022-10-01 00:00:00 to 2025-09-30 23:59:59") && !output.contains("2024-10-01 00:00:00"));
		assertTrue(output, output.contains("2024-03-01 00:00:00 to 2024-03-31 23:59:59") && output.contains("2024-12-01 00:00:00 to 2025-02-28 23:59:59"));
		assertTrue(output, output.contains("2024-01-01 00:00:00 to ..."));
		assertTrue(output, output.contains("2023-04-01 00:00:00 to 2024-12-31 23:59:59"));
		assertTrue(output, output.contains("2022-12-01 00:00:00 to 2024-08-31 23:59:59"));
		assertTrue(output, output.contains("2024-07-01 00:00:00 to 2025-06-30 23:59:59") && output.contains("2023-01-01 00:00:00 to 2023-09-30 23:59:59"));
		assertTrue(output, output.contains("2019-04-01 00:00:00 to 2020-09-30 23:59:59"));
		assertTrue(output, output.contains("2022-07-01 00:00:00 to 2022-09-30 23:59:59") && output.contains("2017-01-01 00:00:00 to 2020-12-31 23:59:59"));
		assertTrue(output, output.contains("2022-06-01 00:00:00 to 2022-08-31 23:59:59") && output.contains("2023-06-01 00:00:00 to 2023-08-31 23:59:59"));
	}

	/** A range between a month and a quarter runs from the first's start to the last's end. */
	@Test
	public void rangeFromAMonthToAQuarter() throws Exception {
		String output = demo("sales from march 2024 to q2 2025\nsales from december 2023 to q1\nexit\n");
		assertTrue(output, output.contains("2024-03-01 00:00:00 to 2025-06-30 23:59:59") && !output.contains("2024-04-01 00:00:00"));
		assertTrue(output, output.contains("2023-12-01 00:00:00 to 2024-03-31 23:59:59"));
	}
}
