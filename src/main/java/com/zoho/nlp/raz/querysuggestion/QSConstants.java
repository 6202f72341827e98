/*
 * Holds the fixed vocabulary that query suggestions are built from. It covers JSON keys, the words
 * for measure, dimension, date, top/bottom and window functions, template placeholder names, and
 * the column types and data types used to admit or reject columns. Some arrays are the very
 * objects held by ASEngineConstants. Several lists wrap an array with Arrays.asList so callers can
 * use contains. Every member is static and final and is set once at class loading, so there is no
 * call order to keep.
 */
package com.zoho.nlp.raz.querysuggestion;

import com.zoho.nlp.matchfinder.dbmeta.ColumnType;
import com.zoho.nlp.raz.autosuggestion.ASEngineConstants;
import com.zoho.nlp.scalarIdentifier.datamodel.Datatype;

import java.util.Arrays;
import java.util.List;

public class QSConstants {
	
	public static final String QUERYSUGGESTION_LIST_JSON_KEY = "qsug";
	
	/**
	 * Key strings for one suggestion entry; any code that writes or reads these JSON fields has to
	 * use the same lowercase values.
	 */
	public static final String JSON_QUERYSUGGESTION = "querysuggestion";
	public static final String QUERYSUGGESTION_QUERY = "query";
	public static final String QUERYSUGGESTION_QUERY_HTML = "queryhtml";
	public static final String QUERYSUGGESTION_QUERY_JSON = "queryjson";
	
	/**
	 * These reuse the same array objects from ASEngineConstants rather than copies, so a change
	 * to an element on either side shows in both.
	 */
	public static final String[] BEST_DIMENSION_AGGREGATE_FUNCTIONS = ASEngineConstants.POSSIBLE_DIMENSION_AGGREGATE_FUNCTIONS;
	public static final String[] BEST_MEASURE_COLUMN_DIMENSION_FUNCTIONS = ASEngineConstants.POSSIBLE_DIMENSION_FUNCTIONS;
	public static final String[] BEST_POSSIBLE_INITIAL_DATE_FUNCTIONS = ASEngineConstants.BEST_DATE_FUNCTIONS;
	
	/**
	 * These thresholds are boxed Integers, so compare them with equals or intValue; == only
	 * happens to work because 4 and 10 fall inside the small-integer cache.
	 */
	public static final Integer RECENTQUERY_MAX_THRESHOLD = 4;
	public static final Integer QUERYSUGGESTION_INITIALCOLUMNS_MINIMUM_THRESHOLD = 10;
	
	public static final String[] BEST_POSSIBLE_DATE_FUNCTION_TYPE2 = ASEngineConstants.BEST_DATETYPE2_FUNCTIONS;
	
	public static final String[] RESTRICTED_MEASURE_FUNCTIONS = ASEngineConstants.RESTRICTED_MEASURE_FUNCTIONS;
	
	/**
	 * The arrays and lists further down refer to these constants, so changing a value here changes
	 * every array that contains it.
	 */
	public static final String MEASURE_FUNCTION_TOTAL = "total";
	public static final String MEASURE_FUNCTION_SUM = "sum";
	public static final String MEASURE_FUNCTION_MAXIMUM_TYPE1 = "maximum";
	public static final String MEASURE_FUNCTION_MINIMUM_TYPE1 = "minimum";
	public static final String MEASURE_FUNCTION_AVERAGE_TYPE1 = "average";
	public static final String MEASURE_FUNCTION_STANDARDDEVIATION = "standard deviation";
	public static final String MEASURE_FUNCTION_VARIANCE = "variance";
	public static final String MEASURE_FUNCTION_COUNT = "count";
	public static final String MEASURE_FUNCTION_DISTINCTCOUNT = "distinct count";
	
	/**
	 * Lowercase words for the dimension functions; "measure" and "dimension" also appear as
	 * entries of WHITELISTED_REPLACEABLE_INDEPENDENT_TEMPLATES.
	 */
	public static final String DIMENSION_FUNCTION_RANGE = "range";
	public static final String DIMENSION_FUNCTION_DIMENSION = "dimension";
	public static final String DIMENSION_FUNCTION_MEASURE = "measure";
	public static final String DIMENSION_FUNCTION_ACTUAL = "actual";
	
	/**
	 * Date function words in adverb form ("monthly"); the type-2 words below are the noun forms
	 * ("month"), and some of those have "seasonal" variants.
	 */
	public static final String DATE_FUNCTION_WEEKLY = "weekly";
	public static final String DATE_FUNCTION_HOURLY = "hourly";	
	public static final String DATE_FUNCTION_DAILY = "daily";
	public static final String DATE_FUNCTION_MONTHLY = "monthly";
	public static final String DATE_FUNCTION_QUARTERLY = "quarterly";
	public static final String DATE_FUNCTION_YEARLY = "yearly";
	
	public static final String DATE_TYPE2_FUNCTION_WEEK = "week";
	public static final String DATE_TYPE2_FUNCTION_SEASONALWEEK = "seasonal week";
	public static final String DATE_TYPE2_FUNCTION_HOUR = "hour";
	public static final String DATE_TYPE2_FUNCTION_DAY = "day";
	public static final String DATE_TYPE2_FUNCTION_DATEANDTIME = "date and time";
	public static final String DATE_TYPE2_FUNCTION_DATE = "date";
	public static final String DATE_TYPE2_FUNCTION_WEEKDAY = "weekday";
	public static final String DATE_TYPE2_FUNCTION_MONTH = "month";
	public static final String DATE_TYPE2_FUNCTION_SEASONALMONTH = "seasonal month";
	public static final String DATE_TYPE2_FUNCTION_SEASONALDAY = "seasonal day";
	public static final String DATE_TYPE2_FUNCTION_QUARTER = "quarter";
	public static final String DATE_TYPE2_FUNCTION_SEASONALQUARTER = "seasonal quarter";
	public static final String DATE_TYPE2_FUNCTION_YEAR = "year";
	
	/**
	 * "worst" is the value of both TOP_BOTTOM_TYPE1_BOTTOM_2 and TOP_BOTTOM_TYPE2_BOTTOM_1, so
	 * either constant matches the same word.
	 */
	public static final String TOP_BOTTOM_TYPE1_TOP_1 = "top";
	public static final String TOP_BOTTOM_TYPE1_TOP_2 = "best";
	public static final String TOP_BOTTOM_TYPE1_BOTTOM_1 = "bottom";
	public static final String TOP_BOTTOM_TYPE1_BOTTOM_2 = "worst";
	
	public static final String TOP_BOTTOM_TYPE2_TOP_1 = "highest";
	public static final String TOP_BOTTOM_TYPE2_BOTTOM_1 = "worst";
	public static final String TOP_BOTTOM_TYPE2_BOTTOM_2 = "lowest";
	
	/**
	 * Holds "top", "best", "bottom", "worst" in that order.
	 */
	public static final String[] BEST_TOPBOTTOM_CRITERIA = { TOP_BOTTOM_TYPE1_TOP_1, TOP_BOTTOM_TYPE1_TOP_2, TOP_BOTTOM_TYPE1_BOTTOM_1, TOP_BOTTOM_TYPE1_BOTTOM_2 };
	/**
	 * Built with TOP_BOTTOM_TYPE1_BOTTOM_2, which has the same value as TOP_BOTTOM_TYPE2_BOTTOM_1,
	 * so the array holds "highest", "worst", "lowest".
	 */
	public static final String[] BEST_TOPBOTTOM_CRITERIA_TYPE2 = { TOP_BOTTOM_TYPE2_TOP_1, TOP_BOTTOM_TYPE1_BOTTOM_2, TOP_BOTTOM_TYPE2_BOTTOM_2 };

	/**
	 * Levels are strings in ascending order 1, 3, 5, 10; a caller that needs the count as a number
	 * must parse them.
	 */
	public static final String[] TOP_BOTTOM_LEVELS = { "1", "3", "5", "10" };
	
	/**
	 * Holds "total", "maximum", "minimum" and "average" only; the other measure words above are
	 * not in it.
	 */
	public static final String[] BEST_MEASURE_FUNCTIONS = { MEASURE_FUNCTION_TOTAL, MEASURE_FUNCTION_MAXIMUM_TYPE1, MEASURE_FUNCTION_MINIMUM_TYPE1, MEASURE_FUNCTION_AVERAGE_TYPE1 };
	
	public static final String[] WHITELISTED_REPLACEABLE_INDEPENDENT_TEMPLATES = { "measure", "dimension", "numericcriteriakey", "stringcriteriakey", "datecriteriakey" };
	/**
	 * Arrays.asList returns a fixed-size list backed by the array: add or remove throws
	 * UnsupportedOperationException, and set on the list or a store into the array shows in both.
	 */
	public static final List<String> WHITELISTED_REPLACEABLE_INDEPENDENT_TEMPLATES_LIST = Arrays.asList(WHITELISTED_REPLACEABLE_INDEPENDENT_TEMPLATES);
	/**
	 * Same backing as the independent templates: the list below shares storage with this array of
	 * ten placeholder names.
	 */
	public static final String[] WHITELISTED_REPLACEABLE_DEPENDENT_TEMPLATES = { "windowfunction", "function", "measurefunction", "dimensionfunction", "numericcriteria", "criteria", "datecriteria", "datefunction", "topbottom", "datefunctiontype2" };
	public static final List<String> WHITELISTED_REPLACEABLE_DEPENDENT_TEMPLATES_LIST = Arrays.asList(WHITELISTED_REPLACEABLE_DEPENDENT_TEMPLATES);

	
	public static final String WINDOWFUNCTION_NORMAL = "normal";
	public static final String WINDOWFUNCTION_RUNNING_TOTAL = "running total";
	public static final String WINDOWFUNCTION_PERCENTAGE_OF_TOTAL = "total percentage";
	public static final String WINDOWFUNCTION_DIFFERENCE = "difference";
	public static final String WINDOWFUNCTION_PERCENTAGE_OF_DIFFERENCE = "difference percentage";
	public static final String WINDOWFUNCTION_PERCENTAGE_OF_PREVIOUS_VALUE = "previous value percentage";
	public static final String WINDOWFUNCTION_100_PERCENT_GROUP = "100% group";
	public static final String WINDOWFUNCTION_MOVING_SUM = "moving total";
	public static final String WINDOWFUNCTION_MOVING_AVG = "moving average";
	public static final String WINDOWFUNCTION_MOVING_MAX = "moving maximum";
	public static final String WINDOWFUNCTION_MOVING_MIN = "moving minimum";
	
	/**
	 * Holds every window-function word except WINDOWFUNCTION_NORMAL, so
	 * WINDOWFUNCTIONSLIST.contains("normal") is false.
	 */
	public static final String[] WINDOWFUNCTIONS = { WINDOWFUNCTION_RUNNING_TOTAL, WINDOWFUNCTION_PERCENTAGE_OF_TOTAL,
			WINDOWFUNCTION_DIFFERENCE, WINDOWFUNCTION_PERCENTAGE_OF_DIFFERENCE,
			WINDOWFUNCTION_PERCENTAGE_OF_PREVIOUS_VALUE, WINDOWFUNCTION_100_PERCENT_GROUP, WINDOWFUNCTION_MOVING_SUM,
			WINDOWFUNCTION_MOVING_AVG, WINDOWFUNCTION_MOVING_MAX, WINDOWFUNCTION_MOVING_MIN };
	public static final List<String> WINDOWFUNCTIONSLIST = Arrays.asList(WINDOWFUNCTIONS);
	
	/**
	 * Uses "sum", not "total", so
	 * PERCENTOFTOTALSUPPORTEDFUNCTIONSLIST.contains(MEASURE_FUNCTION_TOTAL) is false, as it is for
	 * "average".
	 */
	public static final String[] PERCENTOFTOTALSUPPORTEDFUNCTIONS = { MEASURE_FUNCTION_SUM, MEASURE_FUNCTION_MAXIMUM_TYPE1, MEASURE_FUNCTION_MINIMUM_TYPE1, MEASURE_FUNCTION_COUNT };
	public static final List<String> PERCENTOFTOTALSUPPORTEDFUNCTIONSLIST = Arrays.asList(PERCENTOFTOTALSUPPORTEDFUNCTIONS);
	
	/**
	 * Template placeholder names per date granularity; day has three alternatives ("day_month",
	 * "date", "day_month_year"), while the others have one each.
	 */
	public static final String[] QSTEMPLATE_DATE_YEAR = { "year" };
	public static final String[] QSTEMPLATE_DATE_WEEK = { "weekname" };
	public static final String[] QSTEMPLATE_DATE_MONTH = { "month_year" };
	public static final String[] QSTEMPLATE_DATE_QUARTER = { "quarter" };
	public static final String[] QSTEMPLATE_DATE_DAY = { "day_month", "date", "day_month_year" };
	
	/**
	 * Six column types that count as measure types; Arrays.asList makes the list fixed in size.
	 */
	public static final List<ColumnType> MEASURE_TYPES = Arrays.asList(ColumnType.AUTO, 
			ColumnType.CURRENCY, ColumnType.DECIMAL_NUMBER, ColumnType.NUMBER, ColumnType.PERCENT, ColumnType.POSITIVE_NUMBER);
	
	/**
	 * Data types listed for exclusion from query suggestion: phone, boolean, pincode and
	 * multi-line.
	 */
	public static final List<Datatype> RESTRICTED_DATATYPES_QUERYSUGGESTION = Arrays.asList(Datatype.PHONE, Datatype.BOOLEAN, Datatype.PINCODE, Datatype.MULTI_LINE);
	 
	/**
	 * Entries are title case and mix short forms ("Yr", "Wk") with a multi-word phrase ("Day of
	 * Week"), so an exact, case-sensitive comparison would not match "year" in lowercase.
	 */
	public static final String[] BLACKLISTED_MEASURE_KEYWORDS = { "Code", "Id", "Key", "Number", "Num", "No", "Year", "Yr", "Day", "Day of Week", "Week", "Wk", "Month", "Quarter" };

	/**
	 * To handle grammer entities separately
	 */
	public static final String QSTEMPLATE_ARTICLE = "article";
	public static final String QSTEMPLATE_PREPOSITION = "preposition";
	
	/**
	 * The two grammar entity names, with a fixed-size list view backed by the same array.
	 */
	public static final String[] QSTEMPLATE_GRMMAR_ENTITIES = { QSTEMPLATE_ARTICLE, QSTEMPLATE_PREPOSITION };
	public static final List<String> QSTEMPLATE_GRMMAR_ENTITY_LIST = Arrays.asList(QSTEMPLATE_GRMMAR_ENTITIES);
	
}
