package com.zoho.nlp.translation.translator.date.util;

import com.zoho.nlp.raz.util.RAZUtil;
import com.zoho.nlp.translation.translator.date.features.ConstantDictionary;
import com.zoho.nlp.translation.translator.date.helper.CalendarUtil;
import com.zoho.nlp.translation.translator.properties.date.DatePropertyAPI;
import com.zoho.nlp.translation.translator.util.TranslatorsUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import opennlp.tools.util.Span;

public class DateTimeUtil {

	public static final String MERIDIEM = "meridiem";
	public static final String SECOND = "second";
	public static final String MINUTE = "minute";
	public static final String HOUR = "hour";
	public static final String DAY = "day";
	public static final String MONTH = "month";
	public static final String YEAR = "year";

	public static Logger logger = java.util.logging.Logger
			.getLogger(DateTimeUtil.class.getName());

	/**
	 * Returns date with updated time and date field values based on the given
	 * input string.
	 * <p>
	 * If the input doesn't have any date time field values, then the return
	 * object will hold the current date time.
	 * 
	 * @param input
	 *            input string with time and date details
	 * @return {@link Calendar} object with requested time and date values
	 */
	public static Calendar toDate(String input) {
		Calendar cal = DatePropertyAPI.getCalendar();
		// Every pattern is tried, with no break. A later match overwrites fields set by an earlier
		// one. If nothing matches, the current date and time from DatePropertyAPI is returned.
		for (String currPattern : ConstantDictionary.allDatePattern) {
			// The anchors force the whole input to match, not just a substring.
			Pattern datePattern = Pattern
					.compile("^(" + currPattern + ")$", Pattern.CASE_INSENSITIVE);
			Matcher m = datePattern.matcher(input);
			if (m.find()) {
				// Every pattern in allDatePattern must define groups day, month, year, hour,
				// minute and second. Matcher.group(String) throws IllegalArgumentException for an
				// undefined name. The captured text is then re-parsed to split it into numeric and
				// word forms.
				int day = getValue(m.group(DAY), "day",
						"(?<day>(((?<dayValue>(0[1-9]|([1-2][0-9]|3[01])|[1-9]))(([^\\w=:\\n]*)st|nd|rd|th)?)|(?<dayStringValue>(((twenty)?([^\\w:=\\n]*)((first|one)|(second|two)|(th(ree|ird))|(fi(fth|ve))|((four|six|seven|eigh|nine?)(teen)?(th)?t?)))|((ten|eleven|twel(v?e?|f)|(thir|fif)teen)(th)?)|((twen|thir)(tieth|ty)( ?first| ?one)?)))))");

				int month = getValue(m.group(MONTH), "month",
						"(?<month>(((month|in|the|of|on)([^\\w:=\\n]*))*((?<monthStringValue>(JAN(UARY)?|FEB(RUARY)?|MAR(CH)?|APR(IL)?|MAY|JUNE?|JULY?|AUG(UST)?|SEPT?(EMBER)?|OCT(OBER)?|NOV(EMBER)?|DEC(EMBER)?))|(?<monthValue>(0[1-9]|(1[0-2]|[1-9]))))))");

				int year = getValue(m.group(YEAR), "year",
						"(?<year>(((year|in|the|of|on)([^\\w:=\\n]*))*(?<yearStringValue>(TWO THOUSAND|NINETIES|EIGHTIES|SEVENTIES|SIXITIES)|(?<yearValue>([1-2][0-9][0-9][0-9]|[0-9]{2})))))");
				int hour = getValue(m.group(HOUR), "hour",
						"((?<hour>((?<hourValue>(0[0-9]|1[0-9]|2[0-3]|[0-9]))|(?<hourStringValue>(one))))([^\\w=\\n]*)(ho?u?rs?)?)");
				int minute = getValue(m.group(MINUTE), "minute",
						"(?<minute>((?<minuteValue>(0[0-9]|[1-5][0-9]|[0-9]))|(?<minuteStringValue>(one))))");
				int second = getValue(m.group(SECOND), "second",
						"(?<second>((?<secondValue>(0[0-9]|[1-5][0-9]|[0-9]))|(?<secondStringValue>(one))))");

				// A value of -1 means not found, and that field keeps its current value.
				if(second >= 0)
					cal.set(Calendar.SECOND, second);
				if(minute >= 0)
					cal.set(Calendar.MINUTE, minute);
				if(hour >= 0)
					cal.set(Calendar.HOUR_OF_DAY, hour);
				if(day >= 0)
					cal.set(Calendar.DAY_OF_MONTH, day);
				// Calendar months start at 0, so a parsed "03" becomes 2 (MARCH).
				if(month >= 0)
					cal.set(Calendar.MONTH, month - 1);
				// A two-digit year is read in the century YearUtil picks, so "25" is 2025.
				if(year >= 0)
					cal.set(Calendar.YEAR, year < 100 ? Integer.parseInt(YearUtil.getYear(String.valueOf(year))) : year);
			}
		}
		return cal;
	}

	/**
	 * Returns span objects corresponding to day, month and year found in the
	 * given input string, together with the spans of the remaining parts.
	 * 
	 * @param input
	 *            input string from which span holding date time fields values
	 *            depends on.
	 * @return list of span objects of type day, month and year
	 */
	public static List<Span> getDateFormat(String input) {
		List<Span> dateFormat = new ArrayList<Span>();
		for (String currPattern : ConstantDictionary.allDatePattern) {
			Pattern datePattern = Pattern.compile("^(" + currPattern + ")$",
					Pattern.CASE_INSENSITIVE);
			Matcher m = datePattern.matcher(input);
			if (m.find()) {
				List<Span> spans = new ArrayList<Span>();
				// isGroupPresent tolerates patterns that lack the group, unlike toDate.
				if (isGroupPresent(m, DAY)) {
					spans.add(new Span(m.start(DAY), m.end(DAY), DAY));
				}
				if (isGroupPresent(m, MONTH)) {
					spans.add(new Span(m.start(MONTH), m.end(MONTH), MONTH));
				}
				if (isGroupPresent(m, YEAR)) {
					spans.add(new Span(m.start(YEAR), m.end(YEAR), YEAR));
				}
				Collections.sort(spans);
				// The spans are sorted first, then the gaps between them are added, then
				// everything is sorted again so gaps sit in position order.
				spans.addAll(RAZUtil.getMissingSpans(spans, input));
				Collections.sort(spans);
				dateFormat.addAll(spans);
				// Only the first matching pattern counts. No match gives an empty list.
				break;
			}
		}
		return dateFormat;
	}

	/**
	 * Returns span objects corresponding to hour, minute, second and meridiem
	 * found in the given input string, together with the spans of the
	 * remaining parts.
	 * 
	 * @param input
	 *            input string from which span holding time values depends on.
	 * @return List of span objects of type hour, minute, second and meridiem
	 */
	public static List<Span> getTimeFormat(String input) {
		List<Span> dateFormat = new ArrayList<Span>();
		for (String currPattern : ConstantDictionary.allTimePattern) {
			Pattern datePattern = Pattern.compile("^(" + currPattern + ")$",
					Pattern.CASE_INSENSITIVE);
			Matcher m = datePattern.matcher(input);
			if (m.find()) {

				List<Span> spans = new ArrayList<Span>();
				if (isGroupPresent(m, MERIDIEM)) {
					spans.add(new Span(m.start(MERIDIEM), m.end(MERIDIEM),
							MERIDIEM));
				}
				if (isGroupPresent(m, SECOND)) {
					spans.add(new Span(m.start(SECOND), m.end(SECOND), SECOND));
				}
				if (isGroupPresent(m, MINUTE)) {
					spans.add(new Span(m.start(MINUTE), m.end(MINUTE), MINUTE));
				}
				if (isGroupPresent(m, HOUR)) {
					spans.add(new Span(m.start(HOUR), m.end(HOUR), HOUR));
				}
				Collections.sort(spans);
				List<Span> missingSpans = RAZUtil.getMissingSpans(spans, input);
				for (Span ele : missingSpans) {
					// Gap spans typed "hour" are re-added as "hours", so only the matched span
					// keeps type "hour".
					if (ele.getType().equals(DateTimeUtil.HOUR))
						spans.add(new Span(ele.getStart(), ele.getEnd(),
								"hours"));
					else
						spans.add(ele);
				}
				Collections.sort(spans);
				dateFormat.addAll(spans);
				break;
			}
		}
		return dateFormat;
	}

	/**
	 * Returns the integer value of date time field like day, month, year, hour,
	 * minute and second.
	 * 
	 * @param input
	 *            is the string value that holds the value of any one date or
	 *            time field.
	 * @param format
	 *            is the name of the date or time field.
	 * @param regexPattern
	 *            is the pattern that identifies the value of the given date or
	 *            time field, from the given input string.
	 * @return the integer value of given date time field from the input string,
	 *         or -1 if not found
	 */
	public static int getValue(String input, String format, String regexPattern) {
		// -1 is returned for null input, no match, or an unparsable value.
		int output = -1;
		if (input != null) {
			Pattern p = Pattern
					.compile("^(" + regexPattern + ")$", Pattern.CASE_INSENSITIVE);
			Matcher m = p.matcher(input);
			if (m.find()) {
				try {
					// Group names are built as format + "Value" and format + "StringValue", so
					// format must equal the prefix used in regexPattern. Otherwise group() throws
					// IllegalArgumentException, which is not caught here.
					String value = m.group(format + "Value");
					if (value != null) {
						output = Integer.parseInt(value);
					}

					String stringValue = m
							.group(format + "StringValue");
					// If present, the word form overrides the numeric form. Failures while
					// converting words are swallowed and leave the earlier value.
					if (stringValue != null) {
						try {
							if (format.equals(DateTimeUtil.MONTH))
								output = TranslatorsUtil
										.getMonthInNo(stringValue.toLowerCase());
							else {
								Double val = TranslatorsUtil
										.convertWordToInteger(
												stringValue.toLowerCase());
								if (val != null)
									output = val.intValue();
							}
						} catch (Exception e) {

						}
					}
				} catch (NumberFormatException e) {
					// Do nothing
				}
			}
		}

		return output;
	}

	/**
	 * This function takes three arguments startDate, endDate and Input date. It
	 * returns <b>True</b> if the input date is present between the start date
	 * and end date, both inclusive. Otherwise, returns <b>False</b>
	 * 
	 * @param startDate
	 * @param endDate
	 * @param inputDate
	 * @return
	 */
	public static boolean isDateWithinSpecifiedDateRange(Calendar startDate,
			Calendar endDate, Calendar inputDate) {

		// All three dates are rebuilt from year, month and date only. Start and input get time 0,
		// and end gets 23:59:59 with 59 in the last field, so the time of day does not affect the
		// result.
		startDate = CalendarUtil.getDate(startDate.get(Calendar.YEAR),
				startDate.get(Calendar.MONTH), startDate.get(Calendar.DATE), 0,
				0, 0, 0);
		endDate = CalendarUtil.getDate(endDate.get(Calendar.YEAR),
				endDate.get(Calendar.MONTH), endDate.get(Calendar.DATE), 23, 59,
				59, 59);
		inputDate = CalendarUtil.getDate(inputDate.get(Calendar.YEAR),
				inputDate.get(Calendar.MONTH), inputDate.get(Calendar.DATE), 0,
				0, 0, 0);

		// Both ends are inclusive.
		if (inputDate.compareTo(startDate) == 0
				|| inputDate.compareTo(endDate) == 0
				|| (inputDate.after(startDate) && inputDate.before(endDate))) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * This function takes three arguments startDate, endDate and List
	 * ofInputDate. It returns the list of those dates which are present between
	 * the start date and end date.
	 * 
	 * @param startDate
	 * @param endDate
	 * @param inputDates
	 * @return
	 */

	public static List<Calendar> getDatesInSpecifiedDateRange(
			Calendar startDate, Calendar endDate, List<Calendar> inputDates) {
		List<Calendar> dates = new ArrayList<Calendar>();
		// The original Calendar objects are added, not copies, in input order.
		inputDates.forEach(date -> {
			if (isDateWithinSpecifiedDateRange(startDate, endDate, date))
				dates.add(date);
		});
		return dates;
	}

	/**
	 * Returns false both when the pattern lacks the group and when the group did not take part in
	 * the match.
	 */
	private static boolean isGroupPresent(Matcher m, String groupName) {
		boolean result = false;
		try {
			String ele = m.group(groupName);
			if (ele != null) {
				result = true;
			}
		} catch (Exception e) {

		}
		return result;
	}

}
