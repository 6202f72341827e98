/*
 * Static helpers that build short date labels and check date numbers. They capitalise and truncate
 * strings, zero-pad numbers, name months and give month lengths with the leap-year rule. They also
 * clamp or check a value against per-format bounds read from DateTimeHandlerConstants. The
 * month-name table is a static map built lazily on the first getMonthString call and then shared
 * by every caller.
 */
package com.zoho.nlp.translation.plugin.util;

import com.zoho.nlp.translation.translator.date.handler.DateTimeHandlerConstants;

import java.util.HashMap;
import java.util.logging.Logger;

public class Utilities {

	private static final Logger LOGGER = Logger.getLogger(Utilities.class.getName());

	/**
	 * Stays null until the first getMonthString call fills keys 1 to 12; later calls reuse it.
	 */
	private static HashMap<Integer, String> monthToString = null;

	/**
	 * Capitalises first, then truncates: "january" with limit 3 gives "Jan".
	 */
	public static String captializeLimitString(String sourceString, Integer limit) {
		return limitString(capitalizeFirstLetter(sourceString), limit);
	}

	public static String capitalizeFirstLetter(String sourceString) {

		// Null or empty input yields an empty string, not null.
		String destString = new String();

		if (sourceString != null && !sourceString.isEmpty()) {
			destString = sourceString.substring(0, 1).toUpperCase() + sourceString.substring(1);
		}
		return destString;
	}

	public static String limitString(String sourceString, Integer limit) {
		// A string shorter than limit gives "" rather than itself: "Ma" with limit 3 gives "", and
		// null also gives "".
		if (sourceString != null && sourceString.length() >= limit) {
			return sourceString.substring(0, limit);
		}
		return "";
	}

	public static String appendTwoStrings(String source1, String source2) {
		return source1 + " " + source2;
	}

	public static String specialAppendWithLimitForSource1(String source1, String source2, Integer sourceLimit1) {
		return appendTwoStrings(limitString(capitalizeFirstLetter(source1), sourceLimit1), source2);
	}

	public static String[] getStringArray(String value) {
		String[] valueArray = new String[1];
		valueArray[0] = value;
		return valueArray;
	}

	public static String getTwoDigitIntegerStringFormat(Integer no) {
		// Dividing by 10 separates one-digit values from longer ones: 7 gives 0.7 and becomes
		// "07", while 12 gives 1.2 and stays "12".
		Float decider = (float) no / (float) 10;
		if (decider >= 1) {
			return String.valueOf(no);
		} else {
			return "0" + String.valueOf(no);
		}
	}

	public static String getMonthString(Integer monthno) {
		// Only one wrap is applied, so 13 gives "Jan"; any number left outside 1 to 12 has no key,
		// and the map returns null.
		if (monthno > 12) {
			monthno = monthno - 12;
		}
		if (monthToString == null) {
			monthToString = new HashMap<Integer, String>();
			monthToString.put(1, "Jan");
			monthToString.put(2, "Feb");
			monthToString.put(3, "Mar");
			monthToString.put(4, "Apr");
			monthToString.put(5, "May");
			monthToString.put(6, "Jun");
			monthToString.put(7, "Jul");
			monthToString.put(8, "Aug");
			monthToString.put(9, "Sep");
			monthToString.put(10, "Oct");
			monthToString.put(11, "Nov");
			monthToString.put(12, "Dec");
		}
		return monthToString.get(monthno);
	}

	public static Integer getEndDayOfMonth(Integer monthNo, Integer year) {
		if (monthNo == 1 || monthNo == 3 || monthNo == 5 || monthNo == 7 || monthNo == 8 || monthNo == 10
				|| monthNo == 12) {
			return 31; // 31days
		} else if (monthNo == 4 || monthNo == 6 || monthNo == 9 || monthNo == 11) {
			return 30; // 30days
		} else {
			// Every month number not listed above lands here, February or not.
			if (isLeapYear(year)) {
				return 29;
			}
		}
		return 28;// February
	}

	private static Boolean isLeapYear(Integer year) {

		Boolean leapYear = false;

		// Gregorian rule: 2024 and 2000 are leap years, 1900 is not.
		if (year % 4 == 0) {
			if (year % 100 == 0) {
				if (year % 400 == 0) {
					leapYear = true;
				} else {
					leapYear = false;
				}
			} else {
				leapYear = true;
			}
		}
		return leapYear;

	}

	public static Integer getValidInput(Integer value, String format) {

		// A bound missing for the format leaves that side unchecked; a value outside a bound is
		// clamped to it, not rejected.
		Integer minValue = DateTimeHandlerConstants.actualMinValue.get(format);
		Integer maxValue = DateTimeHandlerConstants.actualMaxValue.get(format);

		if (minValue != null) {
			if (value < minValue) {
				return minValue;
			}
		}
		if (maxValue != null) {
			if (value > maxValue) {
				return maxValue;
			}
		}
		return value;
	}

	public static Boolean isValidInput(Integer value, String format) {

		Integer minValue = DateTimeHandlerConstants.actualMinValue.get(format);
		Integer maxValue = DateTimeHandlerConstants.actualMaxValue.get(format);

		// The range is checked only when the format has both bounds; with either missing, every
		// value passes.
		if (minValue != null && maxValue != null) {
			if (value >= minValue && value <= maxValue) {
				return true;
			}
			return false;
		}
		return true;
	}

}
