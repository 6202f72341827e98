/*
 * Checks how InsightDateUtil turns stored epoch milliseconds into date keys under different date
 * functions. Stored values are read as UTC and are not shifted by the configured time zone a
 * second time. The tests also cover fiscal-year offsets, ISO weeks, splitting a key into its
 * parts, and whether the SQLite expressions from InsightSQLiteUtil give the same keys as the Java
 * side.
 */
package com.zoho.nlp.insights.db;

import static org.junit.Assert.assertEquals;

import com.zoho.nlp.computationengine.dataprocessor.util.QueryFunction;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.insights.configuration.FiscalYear;
import com.zoho.nlp.insights.configuration.InsightConfiguration;
import com.zoho.nlp.insights.configuration.WeekConfiguration;
import com.zoho.nlp.insights.db.date.DBDateType;
import com.zoho.nlp.insights.db.inmemory.sqlite.InsightSQLiteUtil;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Map;

import org.junit.Test;

public class InsightDateUtilTest {

	// 2024-03-31 23:30 as stored in the insight table (already shifted), i.e. read as UTC
	private static final String MARCH_END = "1711927800000";

	@Test
	public void convertsStoredMillisWithoutShiftingAgain() {
		InsightConfiguration conf = new InsightConfiguration(null, "en", "IN", java.util.TimeZone.getTimeZone("Asia/Kolkata"));
		// The zone is Asia/Kolkata, yet the month is still March. Shifting the value again would
		// push it into April.
		assertEquals("202403", InsightDateUtil.MSDateConversion(conf, MARCH_END, Function.ABS_MONTH));
		// A quarter key is the year followed by a one-digit quarter.
		assertEquals("20241", InsightDateUtil.MSDateConversion(conf, MARCH_END, Function.ABS_QUARTER));
		// A DATE_TIME key has the form yyyyMMddHHmmss.
		assertEquals("20240331233000", InsightDateUtil.MSDateConversion(conf, MARCH_END, Function.DATE_TIME));
		// MARCH_END falls on a Sunday, and WEEKDAY numbers it 1.
		assertEquals("1", InsightDateUtil.MSDateConversion(conf, MARCH_END, Function.WEEKDAY));
	}

	@Test
	public void fiscalYearCountsFromItsStartMonth() {
		InsightConfiguration conf = new InsightConfiguration(null, "en", "IN", java.util.TimeZone.getTimeZone("UTC"));
		// The fiscal year starts in April, so March 2024 belongs to the fiscal year that began in
		// April 2023. DISPLAY_START_YEAR labels it by that starting year.
		conf.setFiscalYear(new FiscalYear(4, FiscalYear.DisplayFormat.DISPLAY_START_YEAR));
		assertEquals("2023", InsightDateUtil.MSDateConversion(conf, MARCH_END, Function.YEAR));
		// Counting from April, March is the fourth fiscal quarter, so the key is 2023 followed by
		// 4.
		assertEquals("20234", InsightDateUtil.MSDateConversion(conf, MARCH_END, Function.ABS_QUARTER));
		conf.setFiscalYear(new FiscalYear(4, FiscalYear.DisplayFormat.DISPLAY_END_YEAR));
		// DISPLAY_END_YEAR labels the same fiscal year by the year in which it ends.
		assertEquals("2024", InsightDateUtil.MSDateConversion(conf, MARCH_END, Function.YEAR));
	}

	@Test
	public void isoWeekOfLateDecemberBelongsToNextYear() {
		InsightConfiguration conf = new InsightConfiguration(null, "en", "DE", java.util.TimeZone.getTimeZone("UTC"));
		// In ISO 8601, weeks start on Monday, and a week belongs to the year that holds its
		// Thursday.
		conf.setWeekConfiguration(new WeekConfiguration(WeekConfiguration.WeekMode.ISO_8601, WeekConfiguration.FirstDayOfWeek.MONDAY));
		// 2024-12-30, a Monday: ISO week 1 of 2025
		assertEquals("202501", InsightDateUtil.MSDateConversion(conf, "1735516800000", Function.ABS_WEEK));
		// 2024-03-31, a Sunday: ISO week 13
		assertEquals("202413", InsightDateUtil.MSDateConversion(conf, MARCH_END, Function.ABS_WEEK));
	}

	@Test
	public void splitsKeysIntoFragments() {
		// The 14-digit key splits into 4 digits of year, then 2 digits each for month, day, hour,
		// minute and second. Here that is 2024, 3, 5, 14, 30 and 0.
		Map<DBDateType, Integer> fragments = InsightDateUtil.getDBDateFragments("20240305143000", Function.DATE_TIME);
		assertEquals(Integer.valueOf(2024), fragments.get(DBDateType.YEAR));
		assertEquals(Integer.valueOf(3), fragments.get(DBDateType.MONTH));
		assertEquals(Integer.valueOf(5), fragments.get(DBDateType.DAY));
		assertEquals(Integer.valueOf(30), fragments.get(DBDateType.MINUTE));
		// The last digit of a quarter key is the quarter.
		assertEquals(Integer.valueOf(3), InsightDateUtil.getDBDateFragments("20243", Function.ABS_QUARTER).get(DBDateType.QUARTER));
	}

	@Test
	public void sqlPeriodsMatchTheJavaKeys() throws Exception {
		// An in-memory database is enough here, because the expressions are evaluated on literals
		// without any table.
		try (Connection connection = DriverManager.getConnection("jdbc:sqlite::memory:")) {
			// The millisecond literal takes the place of a column name, so the generated
			// expression is evaluated on that value directly.
			String key = InsightSQLiteUtil.getColFunPhrase(new QueryFunction[] {QueryFunction.ABS_MONTH}, MARCH_END, null);
			String start = InsightSQLiteUtil.getColFunPhrase(new QueryFunction[] {QueryFunction.YEAR}, MARCH_END, null);
			String month = InsightSQLiteUtil.getColFunPhrase(new QueryFunction[] {QueryFunction.MONTH}, MARCH_END, null);
			String storedMonth = InsightSQLiteUtil.getColFunPhrase(new QueryFunction[] {QueryFunction.MONTH}, "3", null);
			ResultSet rs = connection.createStatement().executeQuery("select " + key + ", " + start + ", " + month + ", " + storedMonth);
			// 202403 is the same key that the Java conversion gave for ABS_MONTH.
			assertEquals(202403, rs.getInt(1));
			assertEquals(2024, rs.getInt(2));
			assertEquals(3, rs.getInt(3));
			// A small value such as 3 comes back unchanged as month 3 rather than being read as
			// milliseconds.
			assertEquals(3, rs.getInt(4));
		}
	}
}
