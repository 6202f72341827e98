/*
 * Shared constants for the insight code: numeric thresholds, lower-case labels for aggregate
 * results, and string names for settings, insight types, column-meta fields and symbols. From
 * INSIGHT_MULTITHREADING to INSIGHT_SUBCATEGORY_NAME each value equals its own field name, except
 * WEEK_CONFIGURATION.
 */
package com.zoho.nlp.insights;

public class InsightConstants 
{
	/**
	 * Boxed Double, so compare with equals or after unboxing, since == between two Double objects
	 * checks identity, not value. The negative threshold mirrors this one around zero, 0.75
	 * against -0.75.
	 */
	public static final Double STRONG_POSITIVE_CORRELATION_THRESHOLD=0.75;
	public static final Double STRONG_NEGATIVE_CORRELATION_THRESHOLD=-0.75;
	
	/**
	 * Boxed Integer, like GROWTH_CATEGORY_VALUES_COUNT_THRESHOLD below, so the same
	 * equals-versus-== rule applies to both.
	 */
	public static final Integer MODE_MIN_THRESHOLD=10;
	
	/**
	 * These labels are lower-case words rather than upper-case names, unlike the insight type
	 * names further down.
	 */
	public static final String INSIGHT_MAXIMUM_LABEL = "maximum";
	public static final String INSIGHT_MINIMUM_LABEL = "minimum";
	public static final String INSIGHT_AVERAGE_LABEL = "average";
	public static final String INSIGHT_TOTAL_LABEL = "total";
	
	public static final Integer GROWTH_CATEGORY_VALUES_COUNT_THRESHOLD = 50;

	public static final String INSIGHT_MULTITHREADING ="INSIGHT_MULTITHREADING";
	public static final String ZIA_INSIGHT_YOY_ENABLED ="ZIA_INSIGHT_YOY_ENABLED";
	public static final String RAZ_INSIGHTS_TEMPLATES_FILE_PATH ="RAZ_INSIGHTS_TEMPLATES_FILE_PATH";

	/**
	 * Insight type names. Each value is spelled exactly as its field, so the field and the text it
	 * stands for always match.
	 */
	public static final String GRAND_TOTAL = "GRAND_TOTAL";
	public static final String AVERAGE ="AVERAGE";
	public static final String MEASURE_COMPARISION = "MEASURE_COMPARISION";
	public static final String COUNT ="COUNT";
	public static final String CORRELATION ="CORRELATION";
	public static final String VARIANCE ="VARIANCE";
	public static final String MINMAX ="MINMAX";
	public static final String MODE ="MODE";
	public static final String TREND = "TREND";
	public static final String OUTLIER = "OUTLIER";
	public static final String INCLINE_DECLINE = "INCLINE_DECLINE";
	public static final String SKEWNESS = "SKEWNESS";
	public static final String THRESHOLD = "THRESHOLD";

	public static final String CLUSTER_ID ="CLUSTER_ID";
	public static final String TABLE_ID ="TABLE_ID";
	public static final String COLUMN_ID ="COLUMN_ID";
	public static final String TABLE_NAME ="TABLE_NAME";
	public static final String COLOUMN_NAME ="COLOUMN_NAME";
	public static final String SYNONYM_USED ="SYNONYM_USED";
	public static final String COLUMN_TYPE ="COLUMN_TYPE";
	public static final String FUNCTION ="FUNCTION";
	public static final String FORMAT ="FORMAT";
	public static final String IS_FORMULA_COLUMN ="IS_FORMULA_COLUMN";
	public static final String IS_CHART_COLUMN ="IS_CHART_COLUMN";
	public static final String ORDER_OF_PRECEDENCE ="ORDER_OF_PRECEDENCE";
	public static final String WINDOW_FUNCTION ="WINDOW_FUNCTION";
	public static final String CRITERIA_TYPE ="CRITERIA_TYPE";
	public static final String IS_CRITERIA_INCLUDED ="IS_CRITERIA_INCLUDED";
	public static final String CRITERIA_VALUES ="CRITERIA_VALUES";
	public static final String WORKSPACE_NAME ="WORKSPACE_NAME";
	public static final String LANGUAGE ="LANGUAGE";
	public static final String COUNTRY_CODE ="COUNTRY_CODE";
	public static final String TIME_ZONE ="TIME_ZONE";
	public static final String FISCAL_YEAR ="FISCAL_YEAR";
	/**
	 * Its value is WINDOW_FUNCTION_BASE_INDEX, not its own name, so anything read or written
	 * through this constant uses that text.
	 */
	public static final String WEEK_CONFIGURATION ="WINDOW_FUNCTION_BASE_INDEX";
	public static final String INSIGHT_PRIORITY ="INSIGHT_PRIORITY";

	public static final String APPPROPERTY_RAZ_INSIGHTS_FORECAST_API="APPPROPERTY_RAZ_INSIGHTS_FORECAST_API";
	public static final String APPPROPERTY_RAZ_INSIGHTS_OUTLIER_API ="APPPROPERTY_RAZ_INSIGHTS_OUTLIER_API";
	public static final String APPPROPERTY_INSIGHTS_SHOW_GROUP_INFO ="APPPROPERTY_INSIGHTS_SHOW_GROUP_INFO";

	public static final String INSIGHT_CATEGORY_NAME ="INSIGHT_CATEGORY_NAME";
	public static final String INSIGHT_SUBCATEGORY_NAME ="INSIGHT_SUBCATEGORY_NAME";

	/**
	 * Separators and comparison operators are kept as String, not char, so they join into other
	 * strings directly.
	 */
	public static final String DOT =".";
	public static final String COMMA =",";
	public static final String WHITE_SPACE =" ";
	public static final String MINUS ="-";
	public static final String GREATER_THAN =">";
	public static final String GREATER_THAN_OR_EQUAL =">=";
	public static final String LESS_THAN ="<";
	public static final String LESS_THAN_OR_EQUAL ="<=";

}
