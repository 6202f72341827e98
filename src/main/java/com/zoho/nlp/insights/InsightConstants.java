/*
 * Gathers string, numeric and boolean constants in one public class: numeric thresholds and
 * limits, insight labels, keys for configuration flags and properties, identifiers for insight
 * categories and types, JSON key names for visualization, criteria and workspace data, operator
 * and punctuation strings, and human-readable display names. Each field is public static final, so
 * its value is fixed when the class initializes and is read through the class name. Many string
 * keys equal their constant's name, but some do not, so code should refer to the constant rather
 * than retyping its text.
 */
package com.zoho.nlp.insights;

public class InsightConstants {

	/**
	 * Boxed Double values such as this one should be compared by value, through doubleValue,
	 * unboxing or compareTo, because == between two Double objects compares references. This
	 * threshold and the negative one pair up symmetrically around zero at plus and minus 0.75.
	 */
	public final static Double STRONG_POSITIVE_CORRELATION_THRESHOLD = .75;
	/**
	 * At 0.2, this value sits well below the 0.75 magnitude of the strong thresholds, so it admits
	 * much weaker values than they do.
	 */
	public final static Double CORRELATION_THRESHOLD_FOR_MEASURE_KEYINF = .2;
	public final static Double STRONG_NEGATIVE_CORRELATION_THRESHOLD = -.75;
	/**
	 * Integer constants are boxed as well, so equals or intValue gives a value comparison whatever
	 * the Integer cache range.
	 */
	public final static Integer MODE_MIN_THRESHOLD = 10;
	public final static String INSIGHT_MAXIMUM_LABEL = "maximum";
	public final static String INSIGHT_MINIMUM_LABEL = "minimum";
	public final static String INSIGHT_AVERAGE_LABEL = "average";
	public final static String INSIGHT_TOTAL_LABEL = "total";
	/**
	 * These direction tokens use the upper-case word itself as their value, unlike the lower-case
	 * labels above them.
	 */
	public final static String INCREASE = "INCREASE";
	public final static String DECREASE = "DECREASE";
	public final static Integer GROWTH_CATEGORY_VALUES_COUNT_THRESHOLD = 50;
	/**
	 * These are two separate limits, and the diagnostic one (20) is four times the general one
	 * (5).
	 */
	public final static Integer MAX_CATEGORY_INSIGHTS = 5;
	public final static Integer MAX_DIAGNOSTIC_CATEGORY_INSIGHTS = 20;
	/**
	 * This is a boxed Boolean holding false, so unboxing it in a condition yields false.
	 */
	public final static Boolean DEFAULT_VALUE_DATE_CATEGORY = false; 

	//Insight Configs
	public static final String INSIGHT_MULTITHREADING = "INSIGHT_MULTITHREADING";
	/**
	 * These are configuration flag keys: each string equals its constant's name, and the value is
	 * only a lookup key, not the setting itself.
	 */
	public static final String ZIA_INSIGHT_YOY_ENABLED = "ZIA_INSIGHT_YOY_ENABLED";
	public static final String ZIA_INSIGHTS_CONFIG_ENABLE = "ZIA_INSIGHTS_CONFIG_ENABLE";
	public static final String ZIA_INSIGHTS_INCLUDE_ONGOING_DATE = "ZIA_INSIGHTS_INCLUDE_ONGOING_DATE";
	
	public static final String DIAGNOSTIC_INSIGHTS_NESTED_TOP5_ENABLE = "DIAGNOSTIC_INSIGHTS_NESTED_TOP5_ENABLE";
	public static final String DIAGNOSTIC_INSIGHTS_USE_INDV_EXP_BY_COL_ENABLE = "DIAGNOSTIC_INSIGHTS_USE_INDV_EXP_BY_COL_ENABLE";
	public static final String DIAGNOSTIC_INSIGHTS_INDV_EB_COL_DISABLE_FOR_ASK_ZIA = "DIAGNOSTIC_INSIGHTS_INDV_EB_COL_DISABLE_FOR_ASK_ZIA";
	public static final String DIAGNOSTIC_INSIGHTS_DRILL_DOWN_ENABLE = "DIAGNOSTIC_INSIGHTS_DRILL_DOWN_ENABLE"; 
	
	public static final String DIAGNOSTIC_OPEN_AI_ENABLE = "DIAGNOSTIC_OPEN_AI_ENABLE";
	
	public static final String IS_ZOHOCORP_USER = "IS_ZOHOCORP_USER";

	/**
	 * These keys name properties that hold file paths; the constants carry only the key text,
	 * never a path.
	 */
	public static final String RAZ_INSIGHTS_TEMPLATES_FILE_PATH = "RAZ_INSIGHTS_TEMPLATES_FILE_PATH";
	public static final String DIAGNOSTIC_INSIGHTS_TEMPLATES_FILE_PATH = "DIAGNOSTIC_INSIGHTS_TEMPLATES_FILE_PATH";
	public static final String RAZ_INSIGHTS_PICTORIAL_REPRESENTATION_FILE_PATH = "RAZ_INSIGHTS_PICTORIAL_REPRESENTATION_FILE_PATH";

	// Insight Process Categories
	public final static String DATE_INSIGHT_CATEGORY = "DATE_INSIGHT_CATEGORY";
	/**
	 * These category identifiers each use a string identical to their constant's name.
	 */
	public final static String AGGREGATE_INSIGHT_CATEGORY = "AGGREGATE_INSIGHT_CATEGORY";
	public final static String EXPLAINDATA_INSIGHT_CATEGORY = "EXPLAINDATA_INSIGHT_CATEGORY";
	public final static String MULTI_DIMENSION_INSIGHT_CATEGORY = "MULTI_DIMENSION_INSIGHT_CATEGORY";
	public final static String CRITERIA_INSIGHT_CATEGORY = "CRITERIA_INSIGHT_CATEGORY";
	public final static String SINGLE_DIMENSION_INSIGHT_CATEGORY = "SINGLE_DIMENSION_INSIGHT_CATEGORY";
	public final static String WINDOWFUNCTION_INSIGHT_CATEGORY = "WINDOWFUNCTION_INSIGHT_CATEGORY";
	public static final String DIAGNOSTICS_INSIGHT_CATEGORY = "DIAGNOSTICS_INSIGHT_CATEGORY";
	
	
	// Global insight types
	public static final String GRAND_TOTAL = "GRAND_TOTAL";
	/**
	 * In these type identifiers, the string matches the constant's spelling exactly, including
	 * MEASURE_COMPARISION, so any code matching on them must use that same spelling.
	 */
	public static final String AVERAGE = "AVERAGE";
	public static final String MEASURE_COMPARISION = "MEASURE_COMPARISION";
	public static final String COUNT = "COUNT";
	public static final String CORRELATION = "CORRELATION";
	public static final String VARIANCE = "VARIANCE";
	public static final String MINMAX = "MINMAX";
	public static final String CAUSALCOLUMNS = "CAUSALCOLUMNS";
	public static final String MODE = "MODE";
	public static final String TREND = "TREND";
	public static final String CAUSALFACTORS = "CAUSALFACTORS";
	public static final String OUTLIER = "OUTLIER";
	public static final String INCLINE_DECLINE = "INCLINE_DECLINE";
	public static final String SKEWNESS = "SKEWNESS";
	public final static String THRESHOLD = "THRESHOLD";
	
	// Vis Data Json Keys
	public final static String CLUSTER_ID = "CLUSTER_ID";
	public final static String TABLE_ID = "TABLE_ID";
	public final static String COLUMN_ID = "COLUMN_ID";
	public final static String TABLE_NAME = "TABLE_NAME";
	/**
	 * The key string is spelled COLOUMN_NAME, exactly like the constant, so JSON written or read
	 * with it must use that spelling.
	 */
	public final static String COLOUMN_NAME = "COLOUMN_NAME";
	public final static String SYNONYM_USED = "SYNONYM_USED";
	public final static String COLUMN_TYPE = "COLUMN_TYPE";
	public final static String FUNCTION = "FUNCTION";
	public final static String FORMAT = "FORMAT";
	public final static String IS_FORMULA_COLUMN = "IS_FORMULA_COLUMN";
	public final static String IS_CHART_COLUMN = "IS_CHART_COLUMN";
	public final static String ORDER_OF_PRECEDENCE = "ORDER_OF_PRECEDENCE";
	public final static String ALL_FUNCTIONS_ALLOWED = "ALL_FUNCTIONS_ALLOWED";
	public final static String ALLOWED_FUNCTIONS = "ALLOWED_FUNCTIONS";
	public final static String WINDOW_FUNCTION = "WINDOW_FUNCTION";

	// Criteria JSON Keys
	public final static String CRITERIA_TYPE = "CRITERIA_TYPE";
	public final static String IS_CRITERIA_INCLUDED = "IS_CRITERIA_INCLUDED";
	public final static String CRITERIA_VALUES = "CRITERIA_VALUES";

	// Workspace JSOn Keys
	public final static String WORKSPACE_NAME = "WORKSPACE_NAME";
	public final static String LANGUAGE = "LANGUAGE";
	public final static String COUNTRY_CODE = "COUNTRY_CODE";
	public final static String TIME_ZONE = "TIME_ZONE";
	public final static String FISCAL_YEAR = "FISCAL_YEAR";
	/**
	 * Unlike its neighbours, this key's value is WINDOW_FUNCTION_BASE_INDEX rather than the
	 * constant's name, so data put under WEEK_CONFIGURATION is stored under that other string.
	 */
	public final static String WEEK_CONFIGURATION = "WINDOW_FUNCTION_BASE_INDEX";
	public final static String INSIGHT_PRIORITY = "INSIGHT_PRIORITY";

	// CL Property Keys
	public static final String APPPROPERTY_RAZ_INSIGHTS_FORECAST_API = "APPPROPERTY_RAZ_INSIGHTS_FORECAST_API";
	public static final String APPPROPERTY_RAZ_INSIGHTS_OUTLIER_API = "APPPROPERTY_RAZ_INSIGHTS_OUTLIER_API";
	public static final String APPPROPERTY_INSIGHTS_SHOW_GROUP_INFO = "APPPROPERTY_INSIGHTS_SHOW_GROUP_INFO";

	public static final String INSIGHT_CATEGORY_NAME = "INSIGHT_CATEGORY_NAME";
	public static final String INSIGHT_SUBCATEGORY_NAME = "INSIGHT_SUBCATEGORY_NAME";

	/**
	 * These are single-character separators for building text; WHITE_SPACE is exactly one space.
	 */
	public static final String DOT = ".";
	public static final String COMMA = ",";
	public static final String WHITE_SPACE = " ";
	public static final String MINUS = "-";

	/**
	 * These comparison operators are stored as plain text, with two-character forms for the
	 * inclusive cases.
	 */
	public static final String GREATER_THAN = ">" ;
	public static final String GREATER_THAN_OR_EQUAL = ">=";
	public static final String LESS_THAN = "<";
	public static final String LESS_THAN_OR_EQUAL = "<=";
	public static final String EXPLAIN_DATA_NEW_FLOW = "EXPLAIN_DATA_NEW_FLOW";
	public final static String DRILL_UP_DATA_DISABLE = "DRILL_UP_DATA_DISABLE";


	/**
	 * These human-readable names are in title case, unlike the upper-case identifiers above; the
	 * two percent-change names use a spaced hyphen to set off their qualifier.
	 */
	public static final String DISPLAY_NAME_TREND = "Trend";
	public static final String DISPLAY_NAME_INCLINE_DECLINE = "Incline Decline";
	public static final String DISPLAY_NAME_MIN_MAX = "Min Max";
	public static final String DISPLAY_NAME_SUM = "Sum";
	public static final String DISPLAY_NAME_FORECAST = "Forecast";
	public static final String DISPLAY_NAME_SEASONALITY = "Seasonality";
	public static final String DISPLAY_NAME_OUTLIER = "Outlier";
	public static final String DISPLAY_NAME_COUNT = "Count";
	public static final String DISPLAY_NAME_VARIANCE = "Variance";
	public static final String DISPLAY_NAME_PEAK_VALLEY = "Peak Valley";
	public static final String DISPLAY_NAME_PERCENT_CHANGE_RECENT = "Percent Change - Recently";
	public static final String DISPLAY_NAME_PERCENT_CHANGE_OVERALL = "Percent Change - Overall";
	
	public static final String KEY_INFLUENCER_INSIGHT_CATEGORY = "KEY_INFLUENCER_INSIGHT_CATEGORY";
	public static final String MISSING_DATA_KEY_INF_INSIGHT_CATEGORY = "MISSING_DATA_KEY_INF_INSIGHT_CATEGORY";
}
