/*
 * Builds the regex tables for report vocabulary once, at class initialization, along with plain
 * lists of the function names each column role may take. Each Pattern array comes from patterns(),
 * so every table follows one rule: whole words only, case-insensitive, kept in the order written.
 * The tables overlap, so one phrase can hit several arrays; for example, "stacked bar chart"
 * matches both CHART_BAR_PATTERNARR and CHART_STACKEDBAR_PATTERNS. The String arrays are public
 * and mutable, and several public names refer to the same array object.
 */
package com.zoho.nlp.translation.plugin.reports;

import java.util.regex.Pattern;

/**
 * Words of report functions, date functions, window functions, geo roles and report types, as
 * case-insensitive whole-word patterns, and the function names allowed for each role a column
 * plays in a question.
 */
public class ReportsPluginConstants {

	/**
	 * Returns one Pattern per word, in the order given, so the index of a result matches the index
	 * of its word; an empty call gives an empty array. The words enter the regex unquoted, so each
	 * space must match exactly one space and any regex characters keep their meaning.
	 */
	private static Pattern[] patterns(String... words) {
		Pattern[] result = new Pattern[words.length];
		for (int i = 0; i < words.length; i++) {
			// The \b on each side stops a word from matching inside a longer one: \bsum\b finds
			// "sum" in "sum of sales" but not in "summary" or "sums", so plural forms are listed
			// as words of their own. CASE_INSENSITIVE without UNICODE_CASE folds ASCII letters
			// only. An invalid word would throw PatternSyntaxException during class
			// initialization, which surfaces as ExceptionInInitializerError.
			result[i] = Pattern.compile("\\b" + words[i] + "\\b", Pattern.CASE_INSENSITIVE);
		}
		return result;
	}

	// ---- aggregate functions ----
	public static final Pattern[] SUM_PATTERNS = patterns("sum", "sums", "total", "totals", "summation");
	public static final Pattern[] MAX_PATTERNS = patterns("max", "maximum", "highest", "largest", "greatest");
	/**
	 * \bleast\b also matches the "least" in "at least 10", so that phrase hits this array.
	 */
	public static final Pattern[] MIN_PATTERNS = patterns("min", "minimum", "lowest", "smallest", "least");
	public static final Pattern[] AVG_PATTERNS = patterns("avg", "average", "mean");
	/**
	 * Since spaces are literal, "std dev" matches only that exact spacing, not "std  dev" or
	 * "std-dev"; "stddev" covers the joined spelling.
	 */
	public static final Pattern[] STD_DEV_PATTERNS = patterns("std dev", "stddev", "standard deviation");
	public static final Pattern[] VARIANCE_PATTERNS = patterns("variance");
	/**
	 * "number of distinct orders" matches this array through "number of" and also DC_PATTERNS
	 * through "number of distinct".
	 */
	public static final Pattern[] COUNT_PATTERNS = patterns("count", "number of", "no of", "how many");
	public static final Pattern[] DC_PATTERNS = patterns("distinct count", "unique count", "count of distinct", "count of unique",
			"number of distinct", "number of unique");
	public static final Pattern[] MEDIAN_PATTERNS = patterns("median");
	public static final Pattern[] MODE_PATTERNS = patterns("mode", "most frequent");
	public static final Pattern[] FREQUENCY_PATTERNS = patterns("frequency");
	public static final Pattern[] MEASURE_PATTERNS = patterns("measure");
	public static final Pattern[] DIMENSION_PATTERNS = patterns("dimension");
	/**
	 * \bbins\b does not match the singular "bin", which is not listed, while both "bucket" and
	 * "buckets" are.
	 */
	public static final Pattern[] RANGE_PATTERNS = patterns("range", "bucket", "buckets", "bins");
	/**
	 * Any text containing "actual value" already matches \bactual\b, so the longer words add no
	 * hits when each pattern is tested on its own.
	 */
	public static final Pattern[] ACTUAL_PATTERNS = patterns("actual", "actual value", "actual values");
	public static final Pattern[] TOTAL_PATTERNS = patterns("total", "overall", "grand total");
	public static final Pattern[] ABS_PATTERNS = patterns("abs", "absolute");
	public static final Pattern[] ACOS_PATTERNS = patterns("acos", "arc cosine");
	/**
	 * \bacos\b above does not match "acosh", because h is a word character, so each hyperbolic
	 * name has its own array.
	 */
	public static final Pattern[] ACOSH_PATTERNS = patterns("acosh");
	public static final Pattern[] ACOT_PATTERNS = patterns("acot", "arc cotangent");
	public static final Pattern[] ASIN_PATTERNS = patterns("asin", "arc sine");
	public static final Pattern[] ASINH_PATTERNS = patterns("asinh");
	public static final Pattern[] ATAN_PATTERNS = patterns("atan", "arc tangent");
	public static final Pattern[] ATANH_PATTERNS = patterns("atanh");

	// ---- function kinds ----
	public static final Pattern[] MEASURE_FUNCTION_PATTERNS = patterns("sum", "total", "max", "maximum", "min", "minimum", "avg",
			"average", "mean", "std dev", "standard deviation", "variance", "count", "distinct count", "median", "mode");
	public static final Pattern[] MEASUREFUNCTION_TYPE1_PATTERNS = patterns("count", "distinct count", "number of", "how many");
	public static final Pattern[] DIMENSION_FUNCTION_PATTERNS = patterns("actual", "dimension", "range", "bucket");
	/**
	 * "weekday" and "daily" are listed because \bweek\b and \bday\b do not match inside them,
	 * whereas "date" does match the "date" in "full date".
	 */
	public static final Pattern[] DATE_FUNCTION_PATTERNS = patterns("year", "yearly", "quarter", "quarterly", "month", "monthly", "week",
			"weekly", "weekday", "day", "daily", "hour", "hourly", "minute", "date");
	/**
	 * "month and year" also matches DATE_FUNCTION_PATTERNS through "month" and through "year".
	 */
	public static final Pattern[] DATE_FUNCTION_TYPE2_PATTERNS = patterns("month and year", "quarter and year", "week and year",
			"full date", "date and time");
	/**
	 * Holds the same four words as MEASUREFUNCTION_TYPE1_PATTERNS, but as a separately compiled
	 * array.
	 */
	public static final Pattern[] TEXT_COLUMN_MEASURE_FUNCTIONS = patterns("count", "distinct count", "number of", "how many");
	/**
	 * Holds the words of MEASURE_FUNCTION_PATTERNS except "count" and "distinct count", which are
	 * in TEXT_COLUMN_MEASURE_FUNCTIONS.
	 */
	public static final Pattern[] NUMERIC_COLUMN_MEASURE_FUNCTIONS = patterns("sum", "total", "max", "maximum", "min", "minimum", "avg",
			"average", "mean", "std dev", "standard deviation", "variance", "median", "mode");
	public static final Pattern[] TOTAL_FUNCTION_PATTERNS = patterns("total", "overall", "grand total");

	// ---- date functions ----
	public static final Pattern[] ABSYEAR_PATTERNS = patterns("year", "yearly", "years", "annual", "annually", "year wise");
	public static final Pattern[] ABSQUARTER_PATTERNS = patterns("quarter and year", "quarter year", "quarter of year");
	public static final Pattern[] ABSMONTH_PATTERNS = patterns("month and year", "month year", "month of year");
	public static final Pattern[] ABSWEEK_PATTERNS = patterns("week and year", "week year", "week of year");
	public static final Pattern[] FULLDATE_PATTERNS = patterns("full date", "date wise", "by date", "daily date");
	public static final Pattern[] DATETIME_PATTERNS = patterns("date and time", "date time", "datetime", "timestamp");
	public static final Pattern[] SEASONALWEEK_PATTERNS = patterns("week", "weekly", "weeks", "week wise");
	/**
	 * "day of the week" also matches SEASONAL_DAY_PATTERNS through "day" and SEASONALWEEK_PATTERNS
	 * through "week".
	 */
	public static final Pattern[] WEEKDAY_PATTERNS = patterns("weekday", "weekdays", "day of week", "day of the week");
	public static final Pattern[] SEASONALMINUTE_PATTERNS = patterns("minute", "minutes");
	public static final Pattern[] SEASONALHOUR_PATTERNS = patterns("hour", "hourly", "hours");
	public static final Pattern[] SEASONAL_DAY_PATTERNS = patterns("day", "daily", "days", "day wise");
	public static final Pattern[] SEASONALMONTH_PATTERNS = patterns("month", "monthly", "months", "month wise");
	public static final Pattern[] SEASONALQUARTER_PATTERNS = patterns("quarter", "quarterly", "quarters", "quarter wise");

	// ---- window functions ----
	public static final Pattern[] NORMAL_PATTERNS = patterns("normal");
	public static final Pattern[] RUNNING_TOTAL_PATTERNS = patterns("running total", "cumulative", "cumulative total", "running sum");
	/**
	 * \b before "%" needs a letter, digit or underscore right before it, so "% of total" matches
	 * in "5% of total" but not in "as % of total" or at the start of the text.
	 */
	public static final Pattern[] PERCENTAGE_OF_TOTAL_PATTERNS = patterns("percentage of total", "percent of total", "% of total",
			"share of total", "contribution");
	/**
	 * "difference" also matches inside the "percentage difference" phrases listed below.
	 */
	public static final Pattern[] DIFFERENCE_PATTERNS = patterns("difference", "change from previous");
	public static final Pattern[] PERCENTAGE_OF_DIFFERENCE_PATTERNS = patterns("percentage difference", "percent difference",
			"percentage change", "percent change", "growth rate");
	public static final Pattern[] PERCENTAGE_OF_PREVIOUS_VALUE_PATTERNS = patterns("percentage of previous value", "percent of previous value",
			"percentage of previous");
	public static final Pattern[] PERCENT_100_GROUP_PATTERNS = patterns("100% group", "100 percent group");
	public static final Pattern[] MOVING_SUM_PATTERNS = patterns("moving total", "moving sum", "rolling total", "rolling sum");
	public static final Pattern[] MOVING_AVG_PATTERNS = patterns("moving average", "rolling average", "moving avg");
	/**
	 * \bmoving max\b does not match "moving maximum" because an i follows, so both spellings are
	 * listed; the min words below work the same way.
	 */
	public static final Pattern[] MOVING_MAX_PATTERNS = patterns("moving maximum", "moving max", "rolling maximum");
	public static final Pattern[] MOVING_MIN_PATTERNS = patterns("moving minimum", "moving min", "rolling minimum");

	/** The window function names, as the window function finder types them. */
	public static final String[] WINDOWFUNCTIONS = {"normal", "running total", "total percentage", "difference", "difference percentage",
			"previous value percentage", "100% group", "moving total", "moving average", "moving maximum", "moving minimum"};

	// ---- geo roles ----
	public static final Pattern[] GEO_PATTERNS = patterns("geo", "geography", "location", "map");
	public static final Pattern[] GEO_CONTINENT_PATTERNS = patterns("continent", "continents");
	public static final Pattern[] GEO_COUNTRY_PATTERNS = patterns("country", "countries", "nation");
	/**
	 * \bstates\b matches the "States" in "United States" whatever its case, so a country name can
	 * hit this array.
	 */
	public static final Pattern[] GEO_STATE_PROVINCE_PATTERNS = patterns("state", "states", "province", "provinces");
	public static final Pattern[] GEO_COUNTY_PATTERNS = patterns("county", "counties");
	public static final Pattern[] GEO_CITY_PATTERNS = patterns("city", "cities", "town");
	public static final Pattern[] GEO_ZIPCODE_PATTERNS = patterns("zip", "zipcode", "zip code", "postal code", "pincode");

	// ---- report types ----
	public static final Pattern[] SUMMARY_PATTERNARR = patterns("summary", "summary view", "summary report");
	public static final Pattern[] PIVOT_PATTERNARR = patterns("pivot", "pivot table", "matrix");
	public static final Pattern[] WIDGET_PATTERNARR = patterns("widget", "kpi", "number widget");
	public static final Pattern[] CHART_TABLE_PATTERNARR = patterns("table", "table chart", "tabular");
	public static final Pattern[] CHART_PIE_PATTERNARR = patterns("pie", "pie chart");
	public static final Pattern[] CHART_RING_PATTERNARR = patterns("ring", "ring chart", "donut", "doughnut");
	/**
	 * "bar" matches inside every stacked and combo bar phrase below, so those phrases hit this
	 * array too.
	 */
	public static final Pattern[] CHART_BAR_PATTERNARR = patterns("bar", "bar chart", "bar graph", "column chart");
	public static final Pattern[] CHART_STACKEDBAR_PATTERNS = patterns("stacked bar", "stacked bar chart", "stacked column");
	public static final Pattern[] CHART_STACKED_AREA_PATTERNS = patterns("stacked area", "stacked area chart");
	public static final Pattern[] CHART_STACKED_AREA_WITH_POINTS_PATTERNS = patterns("stacked area with points");
	public static final Pattern[] CHART_STACKED_SMOOTH_AREA_PATTERNS = patterns("stacked smooth area");
	public static final Pattern[] CHART_STACKED_SMOOTH_AREA_WITH_POINTS_PATTERNS = patterns("stacked smooth area with points");
	/**
	 * Any text with the word "line", including "smooth line with points" and "step line", hits
	 * this array.
	 */
	public static final Pattern[] CHART_LINE_PATTERNS = patterns("line", "line chart", "line graph");
	public static final Pattern[] CHART_LINE_WITH_POINTS_PATTERNS = patterns("line with points");
	public static final Pattern[] CHART_SMOOTH_LINE_PATTERNS = patterns("smooth line", "smooth line chart", "spline");
	public static final Pattern[] CHART_SMOOTH_LINE_WITH_POINTS_PATTERNS = patterns("smooth line with points");
	public static final Pattern[] CHART_STEP_PATTERNS = patterns("step", "step chart", "step line");
	public static final Pattern[] CHART_SCATTER_PATTERNS = patterns("scatter", "scatter chart", "scatter plot");
	public static final Pattern[] CHART_AREA_PATTERNS = patterns("area", "area chart");
	public static final Pattern[] CHART_AREA_WITH_POINTS_PATTERNS = patterns("area with points");
	public static final Pattern[] CHART_SMOOTH_AREA_PATTERNS = patterns("smooth area", "smooth area chart");
	public static final Pattern[] CHART_SMOOTH_AREA_WITH_POINTS_PATTERNS = patterns("smooth area with points");
	public static final Pattern[] CHART_FUNNEL_PATTERNARR = patterns("funnel", "funnel chart");
	public static final Pattern[] CHART_WEB_PATTERNARR = patterns("web", "web chart", "radar", "spider chart");
	public static final Pattern[] CHART_WEB_WITHOUT_FILL_PATTERNS = patterns("web without fill", "radar without fill");
	public static final Pattern[] CHART_COMBO_PATTERNARR = patterns("combo", "combo chart", "combination chart");
	public static final Pattern[] CHART_COMBO_STACKED_BAR_PATTERNS = patterns("combo stacked bar");
	public static final Pattern[] CHART_COMBO_BAR_WITH_SMOOTH_LINE_PATTERNS = patterns("combo bar with smooth line");
	public static final Pattern[] CHART_COMBO_STACKED_BAR_WITH_SMOOTH_LINE_PATTERNS = patterns("combo stacked bar with smooth line");
	/**
	 * "map scatter" also matches GEO_PATTERNS through "map" and CHART_SCATTER_PATTERNS through
	 * "scatter".
	 */
	public static final Pattern[] CHART_MAPSCATTER_PATTERNS = patterns("map scatter", "scatter map");
	public static final Pattern[] CHART_MAPBUBBLE_PATTERNS = patterns("map bubble", "bubble map");
	public static final Pattern[] CHART_MAPFILLED_PATTERNS = patterns("map filled", "filled map", "choropleth");
	public static final Pattern[] CHART_BUBBLE_PATTERNS = patterns("bubble", "bubble chart");
	public static final Pattern[] CHART_PACKED_BUBBLE_PATTERNS = patterns("packed bubble", "packed bubble chart");

	// ---- functions allowed per column role ----
	private static final String[] MEASURE_NUMERIC_FUNCTIONS = {"sum", "max", "min", "average", "stddev", "variance", "count", "dc", "median",
			"mode", "frequency", "absolute", "acos", "acosh", "acot", "asin", "asinh", "atan", "atanh"};
	private static final String[] MEASURE_TEXT_FUNCTIONS = {"count", "dc"};
	private static final String[] MEASURE_PERCENT_FUNCTIONS = {"average", "sum", "max", "min", "median", "count", "dc"};

	/**
	 * Both measure-tagged numeric names refer to the one MEASURE_NUMERIC_FUNCTIONS array, and
	 * final fixes only the reference, so writing an element through either name changes both. That
	 * array must stay declared above, since reading a static field by simple name before its
	 * declaration does not compile.
	 */
	public static final String[] ALLOWED_MEASURETAGGED_NUMERICCOLUMNFUNCTIONS = MEASURE_NUMERIC_FUNCTIONS;
	public static final String[] ALLOWED_MEASURETAGGED_NUMERIC_LOOKUPCOLUMNFUNCTIONS = MEASURE_NUMERIC_FUNCTIONS;
	/**
	 * MEASURE_TEXT_FUNCTIONS is shared with the text lookup, numeric-criteria text and top-bottom
	 * text lists, so all four always hold the same two names.
	 */
	public static final String[] ALLOWED_MEASURETAGGED_TEXTCOLUMNFUNCTIONS = MEASURE_TEXT_FUNCTIONS;
	public static final String[] ALLOWED_MEASURETAGGED_TEXT_LOOKUPCOLUMNFUNCTION = MEASURE_TEXT_FUNCTIONS;
	public static final String[] ALLOWED_MEASURETAGGED_PERCENTCOLUMNFUNCTIONS = MEASURE_PERCENT_FUNCTIONS;
	public static final String[] ALLOWED_MEASURETAGGED_TABLE = {"count"};

	public static final String[] ALLOWED_DIMENSIONTAGGED_NUMERICCOLUMNFUNCTIONS = {"dimension", "actual", "range"};
	/**
	 * Unlike plain numeric dimensions, lookup columns also allow "count" and "dc".
	 */
	public static final String[] ALLOWED_DIMENSIONTAGGED_NUMERIC_LOOKUPCOLUMNFUNCTIONS = {"dimension", "actual", "range", "count", "dc"};
	/**
	 * This is the only list that includes geo roles, one for each geo pattern array above, written
	 * here with "state_province" in place of spaced words.
	 */
	public static final String[] ALLOWED_DIMENSIONTAGGED_TEXTCOLUMNFUNCTIONS = {"actual", "dimension", "geo", "continent", "country",
			"state_province", "county", "city", "zipcode", "count", "dc"};
	public static final String[] ALLOWED_DIMENSIONTAGGED_TEXT_LOOKUPCOLUMNFUNCTIONS = {"actual", "dimension", "count", "dc"};
	public static final String[] ALLOWED_DIMENSIONTAGGED_PERCENTOLUMNFUNCTIONS = {"dimension", "actual", "range"};
	public static final String[] ALLOWED_DIMENSIONTAGGED_TABLE = {"actual", "count", "dc"};

	public static final String[] ALLOWED_CRITERIATAGGED_NUMERICCOLUMNFUNCTIONS = {"actual", "sum", "max", "min", "average", "count", "dc"};
	public static final String[] ALLOWED_CRITERIATAGGED_TEXTCOLUMNFUNCTIONS = {"actual"};
	public static final String[] ALLOWED_CRITERIAKEYTAGGED_LOOKUPCOLUMNFUNCTIONS = {"actual"};
	public static final String[] ALLOWED_CRITERIAKEYTAGGED_TABLE = {"actual"};
	public static final String[] ALLOWED_FORMULACOLUMNFUNCTIONS = {"actual"};

	/**
	 * Adds stddev, variance and median to the names in
	 * ALLOWED_CRITERIATAGGED_NUMERICCOLUMNFUNCTIONS.
	 */
	public static final String[] ALLOWED_NUMERICCRITERIATAGGED_NUMERICCOLUMNFUNCTIONS = {"actual", "sum", "max", "min", "average", "stddev",
			"variance", "count", "dc", "median"};
	/**
	 * Holds MEASURE_PERCENT_FUNCTIONS with "actual" in place of "count" and "dc".
	 */
	public static final String[] ALLOWED_NUMERICCRITERIATAGGED_PERCENTCOLUMNFUNCTIONS = {"actual", "average", "sum", "max", "min", "median"};
	public static final String[] ALLOWED_NUMERICCRITERIATAGGED_TEXTCOLUMNFUNCTIONS = MEASURE_TEXT_FUNCTIONS;

	/**
	 * Holds the numeric-criteria names except stddev and variance, in a different order.
	 */
	public static final String[] ALLOWED_TOPBOTCRITERIATAGGED_NUMERICCOLUMNFUNCTIONS = {"sum", "max", "min", "average", "count", "dc", "median",
			"actual"};
	/**
	 * Holds the numeric-criteria percent names without median.
	 */
	public static final String[] ALLOWED_TOPBOTCRITERIATAGGED_PERCENTCOLUMNFUNCTIONS = {"actual", "average", "sum", "max", "min"};
	public static final String[] ALLOWED_TOPBOTCRITERIATAGGED_TEXTCOLUMNFUNCTIONS = MEASURE_TEXT_FUNCTIONS;
}
