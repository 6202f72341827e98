package com.zoho.nlp.translation.translator.date.handler;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The named-entity types of the date criteria model and the value bounds of each date field.
 */
public class DateTimeHandlerConstants {

	/** Range keywords: "from"/"since" start a range, "to"/"till" end it. */
	public static final String[] RANGE_NER = {"startinclude", "startdontinclude", "endinclude", "enddontinclude"};

	/** Group types whose groups are merged into one group when no range keyword is present. */
	public static final String[] ALLOWEDGROUPSFORAPPLYINGRULE = {"group", "group1"};

	/** Keys that mark a group as the start or end side of a range. */
	public static final String[] DATE_RANGE_GROUP = {"start", "end"};

	/** Field types that carry one numeric or word value each. */
	public static final String[] SIMPLE_DATE_NER_ALL = {"day", "month", "year", "hour", "minute", "second", "week", "quarter",
			"meridiem", "weekname", "partsoftheday", "weekend", "weekday"};

	/** Types that name a whole date on their own, like "today" or "this month". */
	public static final String[] EXACT_DATE_NER_ALL = {"implicit", "relativemonth"};

	/** Types of a relative date: "last" (relative) "3" (number) "months" (format). */
	public static final String[] RELATIVE_DATE_NER_ALL = {"relative", "number", "format"};

	/** Types whose text holds several fields at once, like "12/03/2024" or "10:30". */
	public static final String[] SIMPLE_DATE_SPECIAL_NER_CASES = {"date", "informaldate", "time", "decade"};

	/** Field order of a parsed date: day, month, year. */
	public static final String[] SIMPLE_NER_DATE_TYPES = {"day", "month", "year"};

	/** Field order of a parsed time: hour, minute, second. */
	public static final String[] SIMPLE_NER_TIME_TYPES = {"hour", "minute", "second"};

	public static final Map<String, Integer> actualMinValue;
	public static final Map<String, Integer> actualMaxValue;

	static {
		Map<String, Integer> min = new HashMap<>();
		Map<String, Integer> max = new HashMap<>();
		putBounds(min, max, "year", 1, 9999);
		putBounds(min, max, "quarter", 1, 4);
		putBounds(min, max, "month", 1, 12);
		putBounds(min, max, "week", 1, 53);
		putBounds(min, max, "day", 1, 31);
		putBounds(min, max, "hour", 0, 23);
		putBounds(min, max, "minute", 0, 59);
		putBounds(min, max, "second", 0, 59);
		actualMinValue = Collections.unmodifiableMap(min);
		actualMaxValue = Collections.unmodifiableMap(max);
	}

	private static void putBounds(Map<String, Integer> min, Map<String, Integer> max, String field, int minValue, int maxValue) {
		min.put(field, minValue);
		max.put(field, maxValue);
	}
}
