/*
 * Converts the typed entity spans of one date group into a DateCriteria of single dates, ranges,
 * plugin-format maps and an "individual" JSON entry. getDateCriteria groups the spans by type and
 * chooses between two paths. The actual path reads field values through SimpleDateTimeTranslator,
 * adjusts hours for am/pm, and emits quarter or week ranges or every combination of the values.
 * The relative path reads the relative word, unit and count and computes the result from the
 * DatePropertyAPI calendar. extractIndvDate merges a group's result into the caller's criteria,
 * and GroupRangeHandler calls getDateCriteria directly for each side of a range.
 */
package com.zoho.nlp.translation.translator.date.handler;

import com.zoho.nlp.threadlocal.TranslationThreadLocal;
import com.zoho.nlp.trace.NLPTracer;
import com.zoho.nlp.trace.StringTrace;
import com.zoho.nlp.translation.datastructure.date.DateCriteria;
import com.zoho.nlp.translation.datastructure.date.DateIndvCriteria;
import com.zoho.nlp.translation.datastructure.date.DateRangeCriteria;
import com.zoho.nlp.translation.translator.date.AbstractDateTimeTranslator;
import com.zoho.nlp.translation.translator.date.helper.DateTimeHolder;
import com.zoho.nlp.translation.translator.date.types.SimpleDateTimeTranslator;
import com.zoho.nlp.translation.translator.date.types.relative.RelativeType;
import com.zoho.nlp.translation.translator.properties.date.DateProperty;
import com.zoho.nlp.translation.translator.properties.date.DatePropertyAPI;
import com.zoho.nlp.translation.translator.properties.date.constants.RelativeConstants;
import com.zoho.nlp.translation.translator.util.TranslatorsUtil;

import java.time.DayOfWeek;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

import opennlp.tools.util.Span;

import org.json.JSONObject;

/**
 * Turns the entities of one date group without range keywords into dates. Actual dates ("january
 * 2024", "q2 2024", "12/03/2024") give one date per combination of the values found; relative
 * dates ("last 3 months", "this year", "yesterday") are counted from now.
 */
public class SimpleGroupHandler extends AbstractDateTimeTranslator {

	/**
	 * getDirection matches these words as substrings of the relative text and tries this list
	 * before NEXT_WORDS, so a text that holds words from both lists counts as backward (-1).
	 */
	private static final String[] LAST_WORDS = {"last", "past", "previous", "prior", "preceding", "before"};
	private static final String[] NEXT_WORDS = {"next", "coming", "upcoming", "following", "future"};

	/**
	 * Adds the dates of the group to dateCriteria and returns it.
	 */
	public DateCriteria extractIndvDate(Span[] indvGroupSpans, String[] tokens, Span[] commonGroup, TreeMap namedEntitiesMap, DateCriteria dateCriteria) {
		// The group's own spans come first and the common group's spans follow; either array may
		// be null.
		Span[] spans = joinSpans(indvGroupSpans, commonGroup);
		DateCriteria groupCriteria = getDateCriteria(spans, tokens);
		for (DateIndvCriteria indvCriteria : groupCriteria.getIndvDateCriteria()) {
			dateCriteria.addDateIndvCriteria(indvCriteria);
		}
		for (DateRangeCriteria rangeCriteria : groupCriteria.getDateRangeCriteria()) {
			dateCriteria.addDateRangeCriteria(rangeCriteria);
		}
		dateCriteria.addPluginFormat(groupCriteria.getPluginFormat());
		// A key already present in the target criteria, such as "individual" from an earlier
		// group, is replaced by this group's value.
		for (String key : groupCriteria.getStdDateCriteria().keySet()) {
			dateCriteria.getStdDateCriteria().put(key, groupCriteria.getStdDateCriteria().get(key));
		}
		return dateCriteria;
	}

	/**
	 * A null array counts as empty, and the order of first and then second is kept.
	 */
	static Span[] joinSpans(Span[] first, Span[] second) {
		List<Span> spans = new ArrayList<>();
		if (first != null) {
			spans.addAll(Arrays.asList(first));
		}
		if (second != null) {
			spans.addAll(Arrays.asList(second));
		}
		return spans.toArray(new Span[spans.size()]);
	}

	/**
	 * The dates of the given entities alone, as a new criteria.
	 */
	DateCriteria getDateCriteria(Span[] spans, String[] tokens) {
		HashMap<String, Span[]> typeWiseSpans = getIndvGroupSpans(spans);
		// Any relative-type entity, or a number paired with a unit, selects the relative path: "3
		// months" and "yesterday" go there, while "march 2024" or a lone number goes to the actual
		// path.
		if (typeWiseSpans.containsKey("relative") || typeWiseSpans.containsKey("implicit") || typeWiseSpans.containsKey("relativemonth")
				|| typeWiseSpans.containsKey("weekname") || (typeWiseSpans.containsKey("number") && typeWiseSpans.containsKey("format"))) {
			NLPTracer.addMessageAction("SimpleGroupHandler.getDateCriteria", new StringTrace("relative date"));
			return getRelativeDateCriteria(typeWiseSpans, tokens);
		}
		NLPTracer.addMessageAction("SimpleGroupHandler.getDateCriteria", new StringTrace("actual date"));
		return getActualDateCriteria(typeWiseSpans, tokens);
	}

	private DateCriteria getActualDateCriteria(HashMap<String, Span[]> typeWiseSpans, String[] tokens) {
		DateCriteria dateCriteria = new DateCriteria();
		HashMap<String, Object> pluginFormat = new HashMap<>();
		SimpleDateTimeTranslator translator = new SimpleDateTimeTranslator();
		// The holder is filled from the spans, and values maps each field name to the list of
		// integers found for it.
		DateTimeHolder holder = translator.getSimpleDateTimeHolder(typeWiseSpans, new DateTimeHolder(), tokens, pluginFormat);
		HashMap<String, ArrayList<Integer>> values = holder.getFullStartHashMap();
		// Hours are changed in place here, before they are copied into the "actual" JSON and into
		// the dates built below.
		applyMeridiem(typeWiseSpans, tokens, values);
		// A word tagged as a field that gives no value ("febuary", a place) names no date: the
		// other fields alone ("2026" of "febuary 2026") would be another date.
		for (String field : DateTimeHandlerConstants.SIMPLE_NER_DATE_TYPES) {
			if (typeWiseSpans.containsKey(field) && !values.containsKey(field)) {
				return dateCriteria;
			}
		}

		// getValues gives [-1] for a missing or empty field, so each nested loop below runs once
		// with -1 standing for "not given".
		List<Integer> years = getValues(values, "year");
		JSONObject actual = new JSONObject();
		for (String field : new String[]{"year", "quarter", "month", "week", "day", "hour", "minute", "second"}) {
			// A field is left out of "actual" when its list holds -1, which includes every absent
			// field.
			if (!getValues(values, field).contains(-1)) {
				actual.put(field, getValues(values, field));
			}
		}
		if (actual.isEmpty()) {
			return dateCriteria;
		}

		// Quarter takes priority over week, and in this branch month, day and time values are
		// ignored; one range is built per year and value, and "q2" without a year gives
		// getQuarterRange(-1, 2).
		if (values.containsKey("quarter") || values.containsKey("week")) {
			String field = values.containsKey("quarter") ? "quarter" : "week";
			for (Integer year : years) {
				for (Integer value : values.get(field)) {
					DateRangeCriteria range = field.equals("quarter") ? getQuarterRange(year, value) : getWeekRange(year, value);
					HashMap<String, Object> format = new HashMap<>(pluginFormat);
					format.put(field, value);
					dateCriteria.addDateRangeCriteria(range);
					dateCriteria.addPluginFormat(format);
				}
			}
		} else {
			// Cartesian product of all fields: years [2024] and months [1,3] with nothing else
			// give (2024,1,-1) and (2024,3,-1), both with time fields -1.
			for (Integer year : years) {
				for (Integer month : getValues(values, "month")) {
					for (Integer day : getValues(values, "day")) {
						for (Integer hour : getValues(values, "hour")) {
							for (Integer minute : getValues(values, "minute")) {
								for (Integer second : getValues(values, "second")) {
									DateIndvCriteria criteria = new DateIndvCriteria(year, month, day);
									criteria.setHour(hour);
									criteria.setMinute(minute);
									criteria.setSecond(second);
									dateCriteria.addDateIndvCriteria(criteria);
									// Each date gets its own copy of the plugin map, so the
									// entries never share one map.
									dateCriteria.addPluginFormat(new HashMap<>(pluginFormat));
								}
							}
						}
					}
				}
			}
		}
		JSONObject individual = new JSONObject();
		individual.put("actual", actual);
		dateCriteria.getStdDateCriteria().put("individual", individual);
		return dateCriteria;
	}

	/**
	 * "pm" moves hours below 12 to the afternoon, "am" turns 12 into 0.
	 */
	private void applyMeridiem(HashMap<String, Span[]> typeWiseSpans, String[] tokens, HashMap<String, ArrayList<Integer>> values) {
		if (typeWiseSpans.containsKey("meridiem") && values.containsKey("hour")) {
			// Only the first meridiem span is read, and dots are removed so that "p.m." becomes
			// "pm"; hours [3,12] with "pm" become [15,12], and [12] with "am" becomes [0].
			String meridiem = getTokensCorrespondingToSpan(typeWiseSpans.get("meridiem")[0], tokens).replace(".", "").toLowerCase();
			ArrayList<Integer> hours = values.get("hour");
			for (int i = 0; i < hours.size(); i++) {
				int hour = hours.get(i);
				if (meridiem.startsWith("p") && hour < 12) {
					hours.set(i, hour + 12);
				} else if (meridiem.startsWith("a") && hour == 12) {
					hours.set(i, 0);
				}
			}
		}
	}

	private static List<Integer> getValues(HashMap<String, ArrayList<Integer>> values, String field) {
		if (values.containsKey(field) && !values.get(field).isEmpty()) {
			return values.get(field);
		}
		// The returned list is fixed-size and must not be modified by callers.
		return Arrays.asList(-1);
	}

	/**
	 * Quarter q of the year: from the first of month 3q-2 to the end of month 3q.
	 */
	static DateRangeCriteria getQuarterRange(Integer year, Integer quarter) {
		DateRangeCriteria range = new DateRangeCriteria();
		range.setRangeType(DateRangeCriteria.RangeType.BETWEEN);
		// Quarter 3 runs from month 7 to month 9, and a day of -1 leaves each end as a whole
		// month.
		range.setStartDate(new DateIndvCriteria(year, quarter * 3 - 2, -1));
		range.setEndDate(new DateIndvCriteria(year, quarter * 3, -1));
		return range;
	}

	/**
	 * Week w of the year (this year when none is given), from its first to its last day by the
	 * configured first day of week.
	 */
	static DateRangeCriteria getWeekRange(Integer year, Integer week) {
		// The calendar starts at now, and the year, the week and then the first day of week are
		// set on it. The week number follows the calendar's week rules, so the six-day step can
		// cross into another month or year.
		Calendar calendar = DatePropertyAPI.getCalendar();
		if (year != -1) {
			calendar.set(Calendar.YEAR, year);
		}
		calendar.set(Calendar.WEEK_OF_YEAR, week);
		calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
		DateIndvCriteria start = toDay(calendar);
		calendar.add(Calendar.DAY_OF_MONTH, 6);
		DateRangeCriteria range = new DateRangeCriteria();
		range.setRangeType(DateRangeCriteria.RangeType.BETWEEN);
		range.setStartDate(start);
		range.setEndDate(toDay(calendar));
		return range;
	}

	private static DateIndvCriteria toDay(Calendar calendar) {
		return new DateIndvCriteria(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
	}

	/**
	 * Keeps only the fields down to the given resolution: YEAR gives the year alone, MONTH adds
	 * the month, DAY_OF_MONTH adds the day, and HOUR_OF_DAY adds the hour. Any other field, MINUTE
	 * for example, keeps year and month.
	 */
	private static DateIndvCriteria toField(Calendar calendar, int field) {
		DateIndvCriteria criteria = new DateIndvCriteria(calendar.get(Calendar.YEAR), -1, -1);
		if (field != Calendar.YEAR) {
			criteria.setMonth(calendar.get(Calendar.MONTH) + 1);
		}
		if (field == Calendar.DAY_OF_MONTH || field == Calendar.HOUR_OF_DAY) {
			criteria.setDay(calendar.get(Calendar.DAY_OF_MONTH));
		}
		if (field == Calendar.HOUR_OF_DAY) {
			criteria.setHour(calendar.get(Calendar.HOUR_OF_DAY));
		}
		return criteria;
	}

	/**
	 * Relative dates, counted from now. With a count ("last 3 months") the result is the range
	 * from that many units back up to now (or from now on for "next"); without one ("last month",
	 * "this year") it is the one whole unit before, at or after now. "today", "yesterday" and
	 * "tomorrow" name a day.
	 */
	private DateCriteria getRelativeDateCriteria(HashMap<String, Span[]> typeWiseSpans, String[] tokens) {
		DateCriteria dateCriteria = new DateCriteria();
		Calendar now = DatePropertyAPI.getCalendar();
		JSONObject relativeJSON = new JSONObject();
		HashMap<String, Object> pluginFormat = new HashMap<>();

		int direction = 0;
		String relativeWord = "this";
		// A count with no relative word takes its direction from the user's default, so with LAST
		// "3 months" is read as "last 3 months".
		if (!typeWiseSpans.containsKey("relative") && typeWiseSpans.containsKey("number")) {
			RelativeType defaultType = getDefaultRelativeType();
			relativeWord = defaultType.toString().toLowerCase();
			direction = defaultType == RelativeType.LAST ? -1 : defaultType == RelativeType.NEXT ? 1 : 0;
		}
		if (typeWiseSpans.containsKey("relative")) {
			relativeWord = getTokensCorrespondingToSpan(typeWiseSpans.get("relative")[0], tokens).toLowerCase();
			direction = getDirection(relativeWord);
		}
		String format = null;
		Integer number = null;
		if (typeWiseSpans.containsKey("format")) {
			format = TranslatorsUtil.getStandardizedFormat(getTokensCorrespondingToSpan(typeWiseSpans.get("format")[0], tokens));
		}
		// When no unit span exists, the first field in this order that has a span supplies the
		// unit; later fields cannot replace it once it is set.
		for (String field : new String[]{"year", "quarter", "month", "week", "day", "hour"}) {
			if (format == null && typeWiseSpans.containsKey(field)) {
				String text = getTokensCorrespondingToSpan(typeWiseSpans.get(field)[0], tokens);
				format = TranslatorsUtil.getStandardizedFormat(text);
			}
		}
		if (typeWiseSpans.containsKey("number")) {
			Double value = TranslatorsUtil.convertWordToInteger(getTokensCorrespondingToSpan(typeWiseSpans.get("number")[0], tokens));
			// Text that cannot be converted leaves number null, and the phrase is then handled as
			// if no count were given.
			number = value == null ? null : value.intValue();
		}
		// Words naming a day override the unit with "day", and the direction comes from
		// substrings: "yesterday" gives -1, "tomorrow" gives 1, and anything else, such as
		// "today", gives 0.
		if (typeWiseSpans.containsKey("implicit")) {
			String implicit = getTokensCorrespondingToSpan(typeWiseSpans.get("implicit")[0], tokens).toLowerCase();
			format = "day";
			direction = implicit.contains("yesterday") ? -1 : implicit.contains("tomorrow") ? 1 : 0;
			relativeWord = implicit;
		}
		// Month names and weekday names return here, before the check for a missing unit, so they
		// need no unit of their own.
		if (typeWiseSpans.containsKey("relativemonth")) {
			return getRelativeMonthCriteria(getTokensCorrespondingToSpan(typeWiseSpans.get("relativemonth")[0], tokens), relativeWord, direction, now);
		}
		if (typeWiseSpans.containsKey("weekname")) {
			return getWeekdayCriteria(getTokensCorrespondingToSpan(typeWiseSpans.get("weekname")[0], tokens), relativeWord, direction, now);
		}
		if (format == null) {
			return dateCriteria;
		}
		if (format.equals("year") && typeWiseSpans.containsKey("month")) {
			// "last year march": the named month of the year the relative words point at.
			String monthText = getTokensCorrespondingToSpan(typeWiseSpans.get("month")[0], tokens);
			if (TranslatorsUtil.getNumericValueOfMonth(monthText) != -1) {
				// "last year march" with no number moves the clock back one year and then takes
				// March of that year with direction 0.
				Calendar year = (Calendar) now.clone();
				year.add(Calendar.YEAR, direction * (number == null ? 1 : number));
				return getRelativeMonthCriteria(monthText, relativeWord, 0, year);
			}
		}
		relativeJSON.put("relative", relativeWord);
		relativeJSON.put("format", format);
		pluginFormat.put("relative", relativeWord);
		pluginFormat.put("format", format);
		if (number != null) {
			relativeJSON.put("number", number);
			pluginFormat.put("number", number);
		}

		int field = getCalendarField(format);
		// A quarter is counted as 3 months and a week as 7 days, so "last 2 quarters" adds -6 to
		// MONTH.
		int unitSize = format.equals("quarter") ? 3 : format.equals("week") ? 7 : 1;
		// With a count and a direction the result is a range between now and the shifted time. On
		// 2024-05-10, "last 3 months" gives 2024-02-10 to 2024-05-10 at day resolution, while
		// hour, minute and second units keep hour resolution.
		if (number != null && direction != 0) {
			Calendar other = (Calendar) now.clone();
			other.add(field, direction * number * unitSize);
			int resolution = field == Calendar.HOUR_OF_DAY || field == Calendar.MINUTE || field == Calendar.SECOND ? Calendar.HOUR_OF_DAY : Calendar.DAY_OF_MONTH;
			DateRangeCriteria range = new DateRangeCriteria();
			range.setRangeType(DateRangeCriteria.RangeType.BETWEEN);
			range.setStartDate(toField(direction < 0 ? other : now, resolution));
			range.setEndDate(toField(direction < 0 ? now : other, resolution));
			dateCriteria.addDateRangeCriteria(range);
			dateCriteria.addPluginFormat(pluginFormat);
		} else {
			// Without a count the step is one unit in the direction; with a count but direction 0
			// the step is zero, which gives the current unit. In May 2024, "last month" gives
			// (2024,4,-1).
			int count = direction * (number == null ? 1 : number);
			Calendar target = (Calendar) now.clone();
			target.add(field, count * unitSize);
			if (format.equals("quarter")) {
				// The 0-based month divided by 3 gives the quarter, so August (7) falls in quarter
				// 3.
				dateCriteria.addDateRangeCriteria(getQuarterRange(target.get(Calendar.YEAR), target.get(Calendar.MONTH) / 3 + 1));
				pluginFormat.put("quarter", target.get(Calendar.MONTH) / 3 + 1);
			} else if (format.equals("week")) {
				// The week-based year is used so that a late-December day falling in week 1 is
				// paired with the next year's week 1.
				dateCriteria.addDateRangeCriteria(getWeekRange(target.getWeekYear(), target.get(Calendar.WEEK_OF_YEAR)));
				pluginFormat.put("week", target.get(Calendar.WEEK_OF_YEAR));
			} else {
				// Minute and second units resolve to the hour, so the resulting date carries at
				// most the hour.
				dateCriteria.addDateIndvCriteria(toField(target, field == Calendar.MINUTE || field == Calendar.SECOND ? Calendar.HOUR_OF_DAY : field));
			}
			dateCriteria.addPluginFormat(pluginFormat);
		}
		JSONObject individual = new JSONObject();
		individual.put("relative", relativeJSON);
		dateCriteria.getStdDateCriteria().put("individual", individual);
		return dateCriteria;
	}

	/**
	 * "last march": the latest March before the current month; "next march" the first after it;
	 * "this march" March of this year.
	 */
	private DateCriteria getRelativeMonthCriteria(String monthText, String relativeWord, int direction, Calendar now) {
		DateCriteria dateCriteria = new DateCriteria();
		int month = TranslatorsUtil.getNumericValueOfMonth(monthText);
		if (month == -1) {
			return dateCriteria;
		}
		int currentMonth = now.get(Calendar.MONTH) + 1;
		int year = now.get(Calendar.YEAR);
		// When the current month is May, "last march" stays in this year and "last may" goes back
		// a year; "next may" and "next march" both go forward a year.
		if (direction < 0 && month >= currentMonth) {
			year--;
		} else if (direction > 0 && month <= currentMonth) {
			year++;
		}
		dateCriteria.addDateIndvCriteria(new DateIndvCriteria(year, month, -1));
		HashMap<String, Object> pluginFormat = new HashMap<>();
		pluginFormat.put("relative", relativeWord);
		pluginFormat.put("month", new ArrayList<>(Arrays.asList(month)));
		dateCriteria.addPluginFormat(pluginFormat);
		JSONObject relativeJSON = new JSONObject();
		relativeJSON.put("relative", relativeWord);
		relativeJSON.put("month", month);
		JSONObject individual = new JSONObject();
		individual.put("relative", relativeJSON);
		dateCriteria.getStdDateCriteria().put("individual", individual);
		return dateCriteria;
	}

	/**
	 * "monday" or "this monday": the Monday of the current week; "last monday" that of the week
	 * before, "next monday" that of the week after.
	 */
	private DateCriteria getWeekdayCriteria(String dayText, String relativeWord, int direction, Calendar now) {
		DateCriteria dateCriteria = new DateCriteria();
		DayOfWeek dayOfWeek;
		try {
			// Only full English day names are accepted, case-insensitively; "mon" throws here and
			// leaves the criteria empty.
			dayOfWeek = DayOfWeek.valueOf(dayText.trim().toUpperCase());
		} catch (IllegalArgumentException e) {
			return dateCriteria;
		}
		Calendar day = (Calendar) now.clone();
		day.add(Calendar.WEEK_OF_YEAR, direction);
		// The calendar first moves by whole weeks and then picks the day within that week. The
		// mapping DayOfWeek value % 7 + 1 turns Monday (1) into Calendar.MONDAY (2) and Sunday (7)
		// into Calendar.SUNDAY (1).
		day.set(Calendar.DAY_OF_WEEK, dayOfWeek.getValue() % 7 + 1);
		dateCriteria.addDateIndvCriteria(toDay(day));
		HashMap<String, Object> pluginFormat = new HashMap<>();
		pluginFormat.put("relative", relativeWord);
		pluginFormat.put("weekday", dayOfWeek.toString().toLowerCase());
		dateCriteria.addPluginFormat(pluginFormat);
		JSONObject relativeJSON = new JSONObject();
		relativeJSON.put("relative", relativeWord);
		relativeJSON.put("weekday", dayOfWeek.toString().toLowerCase());
		JSONObject individual = new JSONObject();
		individual.put("relative", relativeJSON);
		dateCriteria.getStdDateCriteria().put("individual", individual);
		return dateCriteria;
	}

	/**
	 * The direction of a count given without one ("3 months"): the user's setting, else LAST.
	 */
	private static RelativeType getDefaultRelativeType() {
		// The setting is read from the current thread's user date property, and a fresh
		// RelativeConstants supplies the fallback when it is missing.
		DateProperty userDateProperty = TranslationThreadLocal.getUserDateProperty();
		if (userDateProperty != null && userDateProperty.getRelativeConstants() != null
				&& userDateProperty.getRelativeConstants().getDefaultRelativeType() != null) {
			return userDateProperty.getRelativeConstants().getDefaultRelativeType();
		}
		return new RelativeConstants().getDefaultRelativeType();
	}

	private static int getDirection(String relativeWord) {
		for (String word : LAST_WORDS) {
			if (relativeWord.contains(word)) {
				return -1;
			}
		}
		for (String word : NEXT_WORDS) {
			if (relativeWord.contains(word)) {
				return 1;
			}
		}
		return 0;
	}

	private static int getCalendarField(String format) {
		// Quarter and week share the fields of month and day and are scaled by the unit size in
		// the caller; an unknown unit falls back to SECOND.
		switch (format) {
			case "year":
				return Calendar.YEAR;
			case "quarter":
			case "month":
				return Calendar.MONTH;
			case "week":
			case "day":
				return Calendar.DAY_OF_MONTH;
			case "hour":
				return Calendar.HOUR_OF_DAY;
			case "minute":
				return Calendar.MINUTE;
			default:
				return Calendar.SECOND;
		}
	}
}
