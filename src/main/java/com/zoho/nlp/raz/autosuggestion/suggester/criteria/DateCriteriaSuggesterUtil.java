package com.zoho.nlp.raz.autosuggestion.suggester.criteria;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;

/**
 * Sets of DateCriteriaSuggesterConstants' values and the month names they are written in.
 */
public class DateCriteriaSuggesterUtil {

	private static final int WEEKS_IN_YEAR = 53;

	private static final String[] SEASONAL_WEEK_SUGGESTIONS = new String[WEEKS_IN_YEAR];

	/**
	 * Full and short month names, lower-cased, to the name in MONTH_NAMES.
	 */
	private static final Map<String, String> MONTH_VS_STDMONTH = new HashMap<String, String>();

	static {
		for (int i = 0; i < WEEKS_IN_YEAR; i++) {
			SEASONAL_WEEK_SUGGESTIONS[i] = "week " + (i + 1);
		}
		for (String monthName : DateCriteriaSuggesterConstants.MONTH_NAMES) {
			MONTH_VS_STDMONTH.put(monthName, monthName);
			MONTH_VS_STDMONTH.put(monthName.substring(0, 3), monthName);
		}
		MONTH_VS_STDMONTH.put("sept", "september");
	}

	/**
	 * Each of the set getters gives a new set, which callers may change.
	 */
	public static LinkedHashSet<String> getSeasonalMonthsSet() {
		return new LinkedHashSet<String>(Arrays.asList(DateCriteriaSuggesterConstants.SEASONAL_MONTHS_SUGGESTIONS));
	}

	public static LinkedHashSet<String> getSeasonalWeeksSet() {
		return new LinkedHashSet<String>(Arrays.asList(SEASONAL_WEEK_SUGGESTIONS));
	}

	/**
	 * "week 1" to "week 53", a copy.
	 */
	public static String[] getSeasonalWeekSuggestions() {
		return SEASONAL_WEEK_SUGGESTIONS.clone();
	}

	public static LinkedHashSet<String> getSeasonalQuartersSet() {
		return new LinkedHashSet<String>(Arrays.asList(DateCriteriaSuggesterConstants.SEASONAL_QUARTERS_SUGGESTIONS));
	}

	public static LinkedHashSet<String> getImplicitDatesSet() {
		return new LinkedHashSet<String>(Arrays.asList(DateCriteriaSuggesterConstants.IMPLICITDATE_SUGGESTIONS));
	}

	public static LinkedHashSet<String> getWeeknamesSet() {
		return new LinkedHashSet<String>(Arrays.asList(DateCriteriaSuggesterConstants.WEEKNAMES_SUGGESTIONS));
	}

	/**
	 * The MONTH_NAMES form of a month written in full or short ("Jan", "sept"), in any case; null
	 * for any other token.
	 */
	public static String getStdMonth(String monthToken) {
		if (monthToken == null) {
			return null;
		}
		return MONTH_VS_STDMONTH.get(monthToken.toLowerCase(Locale.ROOT));
	}
}
