/*
 * Holds the shared string values that name analysis concepts, key into extraction results, and tag
 * criteria, date types, sort order, periodicity, correlation algorithms and analysis settings.
 * Several constants share one value. For example, "type" serves both CRITERIA_TYPE_EXTRACTION_KEY
 * and ANALYSIS_TYPE_KEY, and "range" serves both RANGE_EXTRACTION_KEY and
 * DATE_RANGE_CRITERIA_SUB_TYPE. The value alone therefore cannot tell which meaning is intended,
 * and the context where it is read decides.
 */
package com.zoho.nlp.raz.complexqueries1;

public class ComplexQueryConstants {
	
	public static final String DATA_MODEL = "DataModel"; //Key to get data model
	/**
	 * With the standard Java date formatters, this pattern gives a two-digit day, an abbreviated
	 * month name, a four-digit year and 24-hour time. The month name follows the formatter's
	 * locale.
	 */
	public static final String DATE_TIME_FORMAT = "dd MMM yyyy HH:mm:ss"; //Date time format
	
	/**
	 * Concept names. diagnosis and recommendation are lower-case while the rest start with a
	 * capital, so any exact-case match must use them as written.
	 */
	public static final String CONCENTRATION_CONCEPT = "Concentration";
	public static final String CORRELATION_CONCEPT = "Correlation";
	public static final String CATEGORY_CORRELATION_CONCEPT = "Category Correlation";
	public static final String INTER_CATEGORY_CORRELATION_CONCEPT = "Inter-Category Correlation";
	public static final String OUTLIER_CONCEPT = "Outlier";
	public static final String CATEGORY_OUTLIER_CONCEPT = "Category Outlier";
	public static final String FORECAST_CONCEPT = "Forecast";
	public static final String CATEGORY_FORECAST_CONCEPT = "Category Forecast";
	public static final String TREND_CONCEPT = "Trend";
	public static final String CATEGORY_TREND_CONCEPT = "Category Trend";
	public static final String SEASONALITY_CONCEPT = "Seasonality";
	public static final String CATEGORY_SEASONALITY_CONCEPT = "Category Seasonality";
	public static final String TIME_OVER_TIME_CONCEPT = "Time Over Time";
	public static final String CATEGORY_TIME_OVER_TIME_CONCEPT = "Category Time Over Time";
	public static final String STANDARD_DEVIATION_CONCEPT = "Standard Deviation";
	public static final String SKEWNESS_CONCEPT = "Skewness";
	public static final String MODE_CONCEPT = "Mode";
	public static final String DIAGNOSIS_CONCEPT ="diagnosis";
	public static final String RECOMMENDATION_CONCEPT ="recommendation";
	public static final String INSIGHTS_CONCEPT ="Insights";
	
	/**
	 * Keys read from the extraction result. They are snake_case, unlike the concept names, and
	 * MEASURES_ and DIMENSIONS_ hold the singular words measure and dimension.
	 */
	public static final String USER_QUERY_EXTRACTION_KEY = "user_query";
	public static final String COMBINATIONS_EXTRACTION_KEY = "combinations";
	public static final String ANALYSIS_METHOD_EXTRACTION_KEY = "analysis_method";
	public static final String PYTHON_CODE_EXTRACTION_KEY = "python_code";
	public static final String DATA_EXT_EXTRACTION_KEY = "data_extraction";
	public static final String MEASURES_EXTRACTION_KEY = "measure";
	public static final String DIMENSIONS_EXTRACTION_KEY = "dimension";
	public static final String CRITERIA_EXTRACTION_KEY = "criteria";
	public static final String COLUMN_NAME_EXTRACTION_KEY = "column_name";
	public static final String TABLE_NAME_EXTRACTION_KEY = "table_name";
	public static final String FUNCTION_EXTRACTION_KEY = "function";
	public static final String CRITERIA_TYPE_EXTRACTION_KEY = "type";
	public static final String CRITERIA_SUB_TYPE_EXTRACTION_KEY = "sub_type";
	public static final String CRITERIA_VALUES_EXTRACTION_KEY = "values";
	public static final String DATE_TYPE_EXTRACTION_KEY = "date_type";
	public static final String RANGE_EXTRACTION_KEY = "range";
	public static final String FROM_EXTRACTION_KEY = "from";
	public static final String TO_EXTRACTION_KEY = "to";
	/**
	 * DAY_, MONTH_ and YEAR_EXTRACTION_KEY share their values with DAY_DATE_TYPE, MONTH_DATE_TYPE
	 * and YEAR_DATE_TYPE.
	 */
	public static final String DAY_EXTRACTION_KEY = "day";
	public static final String MONTH_EXTRACTION_KEY = "month";
	public static final String YEAR_EXTRACTION_KEY = "year";
	public static final String INCLUDE_EXTRACTION_KEY = "include";
	public static final String RELATIVE_POSITION_EXTRACTION_KEY = "relative_position";
	public static final String PERIOD_EXTRACTION_KEY = "period";
	public static final String OUTPUT_FORMAT_EXTRACTION_KEY = "output_format";
	public static final String SORT_TYPE_EXTRACTION_KEY = "sort_type";
	public static final String LIMIT_EXTRACTION_KEY = "limit";
	
	public static final String RELATIVE_POSITION_THIS = "this";
	
	public static final String DATE_CRITERIA_TYPE = "date_criteria";
	public static final String STRING_CRITERIA_TYPE = "string_criteria";
	
	public static final String DATE_RANGE_CRITERIA_SUB_TYPE = "range";
	public static final String DATE_INDIVIDUAL_CRITERIA_SUB_TYPE = "individual";
	public static final String DATE_SEASONAL_CRITERIA_SUB_TYPE = "seasonal";
	public static final String DATE_RELATIVE_CRITERIA_SUB_TYPE = "relative";
	/**
	 * Month, quarter and week each exist in two forms, with and without the abs prefix, and these
	 * are separate values. Day, date, datetime and weekday are likewise all distinct.
	 */
	public static final String YEAR_DATE_TYPE = "year";
	public static final String ABS_MONTH_DATE_TYPE = "absmonth";
	public static final String MONTH_DATE_TYPE = "month";
	public static final String ABS_QUARTER_DATE_TYPE = "absquarter";
	public static final String QUARTER_DATE_TYPE = "quarter";
	public static final String ABS_WEEK_DATE_TYPE = "absweek";
	public static final String WEEK_DATE_TYPE = "week";
	public static final String WEEKDAY_DATE_TYPE = "weekday";
	public static final String DATE_DATE_TYPE = "date";
	public static final String DAY_DATE_TYPE = "day";
	public static final String DATE_TIME_DATE_TYPE = "datetime";
	public static final String HOUR_DATE_TYPE = "hour";
	
	public static final String ASCENDING_SORT_TYPE = "asc";
	public static final String DESCENDING_SORT_TYPE = "desc";
	
	/**
	 * Keys for analysis settings. The insights key ends in _config while its siblings end in
	 * _configuration, so it cannot be built from a shared suffix.
	 */
	public static final String CORRELATION_CONFIGURATION_KEY = "correlation_configuration";
	public static final String DIAGNOSIS_CONFIGURATION_KEY = "diagnosis_configuration";
	public static final String INSIGHTS_CONFIGURATION_KEY = "insights_config";
	public static final String FORECAST_CONFIGURATION_KEY = "forecast_configuration";
	public static final String PERIODICITY_KEY = "periodicity";
	public static final String CORRELATION_ALGORITHM_KEY = "correlation_algorithm";
	public static final String TARGET_DATE_KEY = "target_date";
	public static final String COMPARATOR_DATE_KEY = "comparator_date";
	public static final String EXPLAIN_BY_COLUMNS_KEY = "explain_by_columns";
	public static final String TARGET_INFLUENCER_KEY = "target_influencer";
	public static final String DIRECTION_KEY = "direction";
	public static final String VERBOSITY_KEY = "verbosity";
	public static final String LANGUAGE_KEY = "language";
	public static final String VIEW_TYPE_KEY = "view_type";
	/**
	 * The FOCUSSED keys keep this double-s spelling in their values, so matching text must use it
	 * too.
	 */
	public static final String FOCUSSED_META_KEY = "focussed_meta";
	public static final String FOCUSSED_MEASURE_KEY = "focussed_measure";
	public static final String FOCUSSED_CRITERIA_KEY = "focussed_criteria";
	
	public static final String FORECAST_PERIOD_KEY = "forecast_period";
	
	public static final String ANALYSIS_TYPE_KEY = "type";
	
	/**
	 * Periodicity values are capitalised words, from Yearly down to Daily.
	 */
	public static final String PERIODICITY_YEARLY = "Yearly";
	public static final String PERIODICITY_QUARTERLY = "Quarterly";
	public static final String PERIODICITY_MONTHLY = "Monthly";
	public static final String PERIODICITY_WEEKLY = "Weekly";
	public static final String PERIODICITY_DAILY = "Daily";
	
	/**
	 * Algorithm names are upper-case with no apostrophe, as in PEARSONS.
	 */
	public static final String CORRELATION_ALGORITHM_PEARSONS = "PEARSONS";
	public static final String CORRELATION_ALGORITHM_SPEARMANS = "SPEARMANS";
	public static final String CORRELATION_ALGORITHM_KENDALLS = "KENDALLS";
	
	/**
	 * Direction values for a diagnosed change.
	 */
	public static final String DIAGNOSTIC_CHANGE_INCREASE = "Increase";
	public static final String DIAGNOSTIC_CHANGE_DECREASE = "Decrease";
	
	/**
	 * Analysis types are snake_case, unlike the capitalised periodicity and direction values
	 * beside them.
	 */
	public static final String ONE_VS_ONE_ANALYSIS_TYPE = "one_vs_one";
	public static final String ONE_VS_OTHERS_ANALYSIS_TYPE = "one_vs_others";
	
	public static final String SKILL_ENABLED = "skill_enabled";
	public static final String CONCEPT_ENABLED = "concept_enabled";
}
