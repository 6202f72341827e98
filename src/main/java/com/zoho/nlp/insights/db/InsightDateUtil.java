package com.zoho.nlp.insights.db;

import com.zoho.nlp.function.Function;
import com.zoho.nlp.insights.configuration.FiscalYear;
import com.zoho.nlp.insights.configuration.InsightConfiguration;
import com.zoho.nlp.insights.configuration.WeekConfiguration;
import com.zoho.nlp.insights.db.date.AbsWeekOperation;
import com.zoho.nlp.insights.db.date.DBDateType;
import com.zoho.nlp.insights.finder.InsightFinderUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeParseException;
import java.util.Calendar;
import java.util.EnumMap;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Date values of the insights.
 * <p>
 * A date period is written as a key of digits: 2024 (YEAR), 20243 (ABS_QUARTER: year and
 * quarter), 202403 (ABS_MONTH), 202405 (ABS_WEEK: year and week), 20240305 (FULLDATE),
 * 20240305143000 (DATE_TIME); the seasonal functions (QUARTER, MONTH, WEEK, DAY, HOUR, MINUTE,
 * WEEKDAY) give their number, WEEKDAY 1 for Sunday to 7 for Saturday.
 * <p>
 * The insight table stores dates already shifted to the request's time zone, so its epoch
 * milliseconds are read with UTC fields (no second shift). Milliseconds of the computation
 * engine are true instants and are read in the default time zone.
 * <p>
 * With a fiscal year the year and quarter count from the fiscal start month; the year is the
 * calendar year the fiscal year starts in, or the one it ends in for DISPLAY_END_YEAR.
 */
public class InsightDateUtil {

	private static final Logger LOGGER = Logger.getLogger(InsightDateUtil.class.getName());

	private static final TimeZone UTC = TimeZone.getTimeZone("UTC");

	/**
	 * The key of a date value of the insight table under the configuration's fiscal year and week
	 * settings. A null configuration reads the instant in the default time zone, without fiscal
	 * year. A text date (2024-03-05) is read in that time zone; a seasonal value (a month or
	 * quarter number) and a value that is neither a number nor a date are returned as they are.
	 */
	public static String MSDateConversion(InsightConfiguration insightConfiguration, String timeInMS, Function function) {
		if (insightConfiguration == null) {
			return convert(null, null, timeInMS, function, TimeZone.getDefault());
		}
		return convert(insightConfiguration.getFiscalYear(), insightConfiguration.getWeekConfiguration(), timeInMS, function, UTC);
	}

	/**
	 * The key of an instant (epoch milliseconds of the computation engine) in the default time
	 * zone.
	 */
	public static String MillisecondDateConversion(FiscalYear fiscalYear, WeekConfiguration weekConfiguration, String timeInMS, Function function) {
		return convert(fiscalYear, weekConfiguration, timeInMS, function, TimeZone.getDefault());
	}

	/**
	 * The key of a timestamp of the insight data (e.g. a forecast date).
	 */
	public static String getConvertedDate(long timeInMS, Function function, InsightConfiguration insightConfiguration) {
		return MSDateConversion(insightConfiguration, String.valueOf(timeInMS), function);
	}

	private static String convert(FiscalYear fiscalYear, WeekConfiguration weekConfiguration, String timeInMS, Function function, TimeZone timeZone) {
		if (timeInMS == null || function == null) {
			return timeInMS;
		}
		long millis;
		try {
			millis = Long.parseLong(timeInMS.trim());
		} catch (NumberFormatException e) {
			// A text date (2024-03-05, 2024-03-05 14:30:00) holds the wall-clock fields of the time zone
			try {
				String text = timeInMS.trim().replace(' ', 'T');
				LocalDateTime dateTime = text.length() == 10 ? LocalDate.parse(text).atStartOfDay() : LocalDateTime.parse(text);
				millis = dateTime.atZone(timeZone.toZoneId()).toInstant().toEpochMilli();
			} catch (DateTimeParseException notDate) {
				LOGGER.log(Level.FINE, "Not a date in milliseconds or text: {0}", timeInMS);
				return timeInMS;
			}
		}
		if (InsightFinderUtil.isSeasonalDateFunction(function) && Math.abs(millis) < 100000) {
			// A small number is already the seasonal value (12 for December), as in InsightSQLiteUtil
			return timeInMS.trim();
		}
		Calendar cal = new GregorianCalendar(timeZone);
		cal.setTimeInMillis(millis);
		if (timeZone != UTC) {
			// Keep the wall-clock fields, read them as UTC like the insight dates
			Calendar utc = new GregorianCalendar(UTC);
			utc.clear();
			utc.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.HOUR_OF_DAY),
					cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND));
			cal = utc;
		}
		return getKey(cal, function, fiscalYear, weekConfiguration);
	}

	private static String getKey(Calendar cal, Function function, FiscalYear fiscalYear, WeekConfiguration weekConfiguration) {
		int month = cal.get(Calendar.MONTH) + 1;
		switch (function) {
			case YEAR:
				return String.valueOf(getFiscalYearNo(cal, fiscalYear));
			case ABS_QUARTER:
				return String.valueOf(getFiscalYearNo(cal, fiscalYear) * 10 + getFiscalQuarter(cal, fiscalYear));
			case QUARTER:
				return String.valueOf(getFiscalQuarter(cal, fiscalYear));
			case ABS_MONTH:
				return String.valueOf(cal.get(Calendar.YEAR) * 100 + month);
			case MONTH:
				return String.valueOf(month);
			case ABS_WEEK:
				return String.valueOf(getWeekKey(cal, fiscalYear, weekConfiguration));
			case WEEK:
				return String.valueOf(getWeekKey(cal, fiscalYear, weekConfiguration) % 100);
			case FULLDATE:
				return String.format("%04d%02d%02d", cal.get(Calendar.YEAR), month, cal.get(Calendar.DAY_OF_MONTH));
			case DATE_TIME:
				return String.format("%04d%02d%02d%02d%02d%02d", cal.get(Calendar.YEAR), month, cal.get(Calendar.DAY_OF_MONTH),
						cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND));
			case DAY:
				return String.valueOf(cal.get(Calendar.DAY_OF_MONTH));
			case HOUR:
				return String.valueOf(cal.get(Calendar.HOUR_OF_DAY));
			case MINUTE:
				return String.valueOf(cal.get(Calendar.MINUTE));
			case SECOND:
				return String.valueOf(cal.get(Calendar.SECOND));
			case WEEKDAY:
				return String.valueOf(cal.get(Calendar.DAY_OF_WEEK));
			default:
				return String.valueOf(cal.getTimeInMillis());
		}
	}

	private static int getWeekKey(Calendar cal, FiscalYear fiscalYear, WeekConfiguration weekConfiguration) {
		Calendar day = new GregorianCalendar(UTC);
		day.clear();
		day.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
		return AbsWeekOperation.getWeekKey(day, fiscalYear, weekConfiguration);
	}

	/**
	 * The (fiscal) year number of a date: its calendar year without fiscal year.
	 */
	public static int getFiscalYearNo(Calendar cal, FiscalYear fiscalYear) {
		if (!isFiscal(fiscalYear)) {
			return cal.get(Calendar.YEAR);
		}
		Calendar shifted = (Calendar) cal.clone();
		shifted.add(Calendar.MONTH, -(fiscalYear.getFiscalMonth() - 1));
		int year = shifted.get(Calendar.YEAR);
		return fiscalYear.getYearFormat() == FiscalYear.DisplayFormat.DISPLAY_END_YEAR ? year + 1 : year;
	}

	/**
	 * The calendar year in which the given (fiscal) year starts.
	 */
	public static int getCalendarStartYear(int year, FiscalYear fiscalYear) {
		return isFiscal(fiscalYear) && fiscalYear.getYearFormat() == FiscalYear.DisplayFormat.DISPLAY_END_YEAR ? year - 1 : year;
	}

	private static int getFiscalQuarter(Calendar cal, FiscalYear fiscalYear) {
		int monthIndex = cal.get(Calendar.MONTH);
		if (isFiscal(fiscalYear)) {
			monthIndex = (monthIndex - (fiscalYear.getFiscalMonth() - 1) + 12) % 12;
		}
		return monthIndex / 3 + 1;
	}

	private static boolean isFiscal(FiscalYear fiscalYear) {
		return fiscalYear != null && fiscalYear.getFiscalMonth() > 1;
	}

	/**
	 * Splits a date key (see the class comment) into its parts. A key that does not fit the
	 * function gives a map without the missing parts.
	 */
	public static Map<DBDateType, Integer> getDBDateFragments(String datePhrase, Function dateFunction) {
		Map<DBDateType, Integer> fragments = new EnumMap<>(DBDateType.class);
		String key = datePhrase.trim();
		switch (dateFunction) {
			case YEAR:
				fragments.put(DBDateType.YEAR, Integer.parseInt(key));
				break;
			case QUARTER:
				fragments.put(DBDateType.QUARTER, Integer.parseInt(key));
				break;
			case MONTH:
				fragments.put(DBDateType.MONTH, Integer.parseInt(key));
				break;
			case WEEK:
				fragments.put(DBDateType.WEEK, Integer.parseInt(key));
				break;
			case DAY:
				fragments.put(DBDateType.DAY, Integer.parseInt(key));
				break;
			case HOUR:
				fragments.put(DBDateType.HOUR, Integer.parseInt(key));
				break;
			case MINUTE:
				fragments.put(DBDateType.MINUTE, Integer.parseInt(key));
				break;
			case WEEKDAY:
				fragments.put(DBDateType.WEEKDAY, Integer.parseInt(key));
				break;
			case ABS_QUARTER:
				fragments.put(DBDateType.YEAR, Integer.parseInt(key.substring(0, 4)));
				fragments.put(DBDateType.QUARTER, Integer.parseInt(key.substring(4)));
				break;
			case ABS_MONTH:
				fragments.put(DBDateType.YEAR, Integer.parseInt(key.substring(0, 4)));
				fragments.put(DBDateType.MONTH, Integer.parseInt(key.substring(4)));
				break;
			case ABS_WEEK:
				fragments.put(DBDateType.YEAR, Integer.parseInt(key.substring(0, 4)));
				fragments.put(DBDateType.WEEK, Integer.parseInt(key.substring(4)));
				break;
			case DATE_TIME:
				fragments.put(DBDateType.HOUR, Integer.parseInt(key.substring(8, 10)));
				fragments.put(DBDateType.MINUTE, Integer.parseInt(key.substring(10, 12)));
				fragments.put(DBDateType.SECOND, Integer.parseInt(key.substring(12, 14)));
				// fall through for the date part
			case FULLDATE:
				fragments.put(DBDateType.YEAR, Integer.parseInt(key.substring(0, 4)));
				fragments.put(DBDateType.MONTH, Integer.parseInt(key.substring(4, 6)));
				fragments.put(DBDateType.DAY, Integer.parseInt(key.substring(6, 8)));
				break;
			default:
				break;
		}
		return fragments;
	}

	/**
	 * The current period as the insight table gives it for the function: the first millisecond of
	 * the period (in the shifted time of the table) for the absolute functions, the number for the
	 * seasonal ones. Null for a function that is not a date function.
	 */
	public static String getCurrentDateTime(Function function, TimeZone timeZone) {
		long now = System.currentTimeMillis();
		TimeZone zone = timeZone != null ? timeZone : TimeZone.getDefault();
		Calendar cal = new GregorianCalendar(UTC);
		cal.setTimeInMillis(now + zone.getOffset(now));
		switch (function) {
			case QUARTER:
			case MONTH:
			case DAY:
			case HOUR:
			case MINUTE:
			case WEEKDAY:
				return getKey(cal, function, null, null);
			case WEEK:
				return String.valueOf(cal.get(Calendar.WEEK_OF_YEAR));
			case YEAR:
				cal.set(Calendar.MONTH, Calendar.JANUARY);
				// fall through
			case ABS_MONTH:
				cal.set(Calendar.DAY_OF_MONTH, 1);
				break;
			case ABS_QUARTER:
				cal.set(Calendar.MONTH, cal.get(Calendar.MONTH) / 3 * 3);
				cal.set(Calendar.DAY_OF_MONTH, 1);
				break;
			case ABS_WEEK:
				// Weeks of the insight table start on Sunday (see InsightSQLiteUtil)
				cal.add(Calendar.DAY_OF_MONTH, -(cal.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY));
				break;
			case FULLDATE:
				break;
			case DATE_TIME:
				return String.valueOf(cal.getTimeInMillis());
			default:
				return null;
		}
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return String.valueOf(cal.getTimeInMillis());
	}

	/**
	 * Epoch milliseconds of a date text written in the given pattern, read in the time zone and
	 * locale. Null when the text does not fit the pattern.
	 */
	public static Long getUnixTime(String format, String data, Function function, TimeZone timeZone, Locale locale) {
		if (format == null || data == null) {
			return null;
		}
		SimpleDateFormat dateFormat = new SimpleDateFormat(format, locale != null ? locale : Locale.getDefault());
		dateFormat.setTimeZone(timeZone != null ? timeZone : TimeZone.getDefault());
		dateFormat.setLenient(false);
		try {
			return dateFormat.parse(data.trim()).getTime();
		} catch (ParseException e) {
			LOGGER.log(Level.FINE, "Date {0} does not fit {1}", new Object[] {data, format});
			return null;
		}
	}
}
