package com.zoho.nlp.raz.autosuggestion.suggester.criteria;

/**
 * The values DateCriteriaSuggester offers per date criteria type, written as the date translator
 * reads them (the forms of ASUtil's template defaults: "last year", "march 2016", "first quarter").
 */
public class DateCriteriaSuggesterConstants {

	/**
	 * Indexed by Calendar.MONTH.
	 */
	public static final String[] MONTH_NAMES = new String[]{"january", "february", "march", "april", "may", "june", "july", "august", "september", "october", "november", "december"};

	public static final String[] SEASONAL_MONTHS_SUGGESTIONS = MONTH_NAMES;

	public static final String[] SEASONAL_QUARTERS_SUGGESTIONS = new String[]{"first quarter", "second quarter", "third quarter", "fourth quarter"};

	public static final String[] IMPLICITDATE_SUGGESTIONS = new String[]{"today", "yesterday", "tomorrow"};

	public static final String[] WEEKNAMES_SUGGESTIONS = new String[]{"monday", "tuesday", "wednesday", "thursday", "friday", "saturday", "sunday"};

	/**
	 * Relative dates when the query holds no date function.
	 */
	public static final String[] RELATIVEDATES_SUGGESTIONS = new String[]{"last week", "this week", "last month", "this month", "last quarter", "this quarter", "last year", "this year", "last 7 days", "last 30 days"};

	/**
	 * Relative dates per date function already in the query: ranges that span at least one unit of
	 * the function, so that grouping by it still makes sense.
	 */
	public static final String[] RELATIVEDATES_SUGGESTIONS_HOUR_FUNCTION = new String[]{"today", "yesterday", "last 24 hours", "last 12 hours", "this week"};
	public static final String[] RELATIVEDATES_SUGGESTIONS_DAY_FUNCTION = new String[]{"last 7 days", "last 30 days", "this week", "last week", "this month", "last month"};
	public static final String[] RELATIVEDATES_SUGGESTIONS_WEEK_FUNCTION = new String[]{"this month", "last month", "last 4 weeks", "this quarter", "last quarter"};
	public static final String[] RELATIVEDATES_SUGGESTIONS_MONTH_FUNCTION = new String[]{"this quarter", "last quarter", "last 6 months", "this year", "last year"};
	public static final String[] RELATIVEDATES_SUGGESTIONS_QUARTER_FUNCTION = new String[]{"this year", "last year", "last 4 quarters"};
	public static final String[] RELATIVEDATES_SUGGESTIONS_YEAR_FUNCTION = new String[]{"last 3 years", "last 5 years"};

	public static final String[] DEFAULT_RELATIVEDATE = new String[]{"last year", "this year"};
	public static final String[] DEFAULT_IMPLICITDATE = new String[]{"today"};
	public static final String[] DEFAULT_MONTH = new String[]{"march"};
	public static final String[] DEFAULT_WEEKNAME = new String[]{"sunday"};
	public static final String[] DEFAULT_QUARTER = new String[]{"first quarter"};
}
