package com.zoho.nlp.insights;

import java.util.HashSet;
import java.util.Set;

/**
 * Each constant's value is the same text as its own name. Labels are compared as plain strings, so
 * renaming a value changes what isInsightFinder and callers of getStatLabels match.
 */
public class InsightStatsUtil {
	/**
	 * Labels from here to NUMBER_OF_INSIGHTS are stat labels but never insight finders.
	 */
	public static final String USER_COUNTRY = "USER_COUNTRY";
	public static final String USER_LANGUAGE = "USER_LANGUAGE";
	public static final String USER_TIMEZONE = "USER_TIMEZONE";
	public static final String PLAN_NAME = "PLAN_NAME";
	public static final String DB_PERMISSION_TYPE = "DB_PERMISSION_TYPE";
	public static final String ZUID = "ZUID";
	public static final String DBID = "DBID";
	public static final String ORGID = "ORGID";
	public static final String TIME_STAMP = "TIME_STAMP";
	public static final String DB_CONNECTOR_TYPE = "DB_CONNECTOR_TYPE";
	public static final String IS_ASK_ZIA = "IS_ASK_ZIA";
	public static final String INSIGHTS_WORKSPACE_NAME = "INSIGHTS_WORKSPACE_NAME";
	public static final String INSIGHTS_LANGUAGE = "INSIGHTS_LANGUAGE";
	public static final String INSIGHTS_COUNTRY = "INSIGHTS_COUNTRY";
	public static final String INSIGHTS_TIMEZONE = "INSIGHTS_TIMEZONE";
	public static final String INSIGHTS_PRIORITY = "INSIGHTS_PRIORITY";
	public static final String ANONYMIZED_INPUT_QUERY = "ANONYMIZED_INPUT_QUERY";
	public static final String NUMBER_OF_INSIGHTS = "NUMBER_OF_INSIGHTS";

	/**
	 * These three labels, and EXECUTION_TIME below, are stat labels but not insight finders.
	 * isInsightFinder returns false for them.
	 */
	public static final String CREATE_TABLE = "CREATE_TABLE";
	public static final String FETCH_DATA = "FETCH_DATA";
	public static final String INSERT_TABLE = "INSERT_TABLE";

	public static final String EXECUTION_TIME = "EXECUTION_TIME";

	public static final String AGGREGATE_SUM = "AGGREGATE_SUM";

	public static final String AGGREGATE_DIMENSION_COUNT = "AGGREGATE_DIMENSION_COUNT";

	public static final String AGGREGATE_MIN_MAX = "AGGREGATE_MIN_MAX";

	public static final String PERCENT_BTW_MEASURES = "PERCENT_BTW_MEASURES";

	public static final String AGGREGATE_MEASURE_COUNT = "AGGREGATE_MEASURE_COUNT";

	public static final String CORRELATION_BW_MEASURES = "CORRELATION_BW_MEASURES";

	public static final String AGGREGATE_MODE = "AGGREGATE_MODE";

	public static final String AGGREGATE_MEASURE_STANDARD_DEVIATION = "AGGREGATE_MEASURE_STANDARD_DEVIATION";

	public static final String DIMENSION_MIN_MAX = "DIMENSION_MIN_MAX";

	public static final String PARETO_ANALYSIS = "PARETO_ANALYSIS";

	public static final String SKEWNESS = "SKEWNESS";
	public static final String LOW_VARIANCE_SINGLE_DIMENSION = "LOW_VARIANCE_SINGLE_DIMENSION";
	public static final String THRESHOLD_FOR_X_AXIS_DIM = "THRESHOLD_FOR_X_AXIS_DIM";

	public static final String AVERAGE_OVER_PERIOD = "AVERAGE_OVER_PERIOD";

	public static final String DATE_MIN_MAX = "DATE_MIN_MAX";

	public static final String PERCENT_CHANGE_RECENT_PERIOD = "PERCENT_CHANGE_RECENT_PERIOD";

	public static final String PERCENT_CHANGE_OVER_TIME = "PERCENT_CHANGE_OVER_TIME";

	public static final String TIMESERIES = "TIMESERIES";

	public static final String OUTLIERS = "OUTLIERS";

	public static final String YEAR_OVER_YEAR = "YEAR_OVER_YEAR";
	
	public static final String TIME_OVER_TIME = "TIME_OVER_TIME";
	
	public static final String COEFFICIENT_OF_VARIANCE_DATE = "COEFFICIENT_OF_VARIANCE_DATE";

	public static final String THRESHOLD_FOR_X_AXIS_DATE = "THRESHOLD_FOR_X_AXIS_DATE";
	
	public static final String VARIANCE_ACROSS_TWO_TEXT_DIMENSION = "VARIANCE_ACROSS_TWO_TEXT_DIMENSION";
	
	public static final String WINDOW_MIN_MAX = "WINDOW_MIN_MAX";
	
	public static final String CRITERIA_LAST_DATE_TREND = "CRITERIA_LAST_DATE_TREND";
	public static final String LARGEST_INCLINE_DECLINE = "LARGEST_INCLINE_DECLINE";
	public static final String LOW_VARIANCE_FOR_DATE_ACROSS_DIMENSION = "LOW_VARIANCE_FOR_DATE_ACROSS_DIMENSION";
	public static final String CORRELATION_BTW_CRITERIA = "CORRELATION_BTW_CRITERIA";
	public static final String CRITERIA_AGGREGATES = "CRITERIA_AGGREGATES";
	public static final String CRITERIA_WISE_INCLINE_DECLINE = "CRITERIA_WISE_INCLINE_DECLINE";
	public static final String TIMESERIES_FOR_CRITERIA = "TIMESERIES_FOR_CRITERIA";
	public static final String OUTLIER_FOR_CRITERIA = "OUTLIER_FOR_CRITERIA";
	
	public static final String THRESHOLD_WITH_DATE_FOR_CRITERIA = "THRESHOLD_WITH_DATE_FOR_CRITERIA";
	public static final String THRESHOLD_WITH_ENUM_FOR_CRITERIA = "THRESHOLD_WITH_ENUM_FOR_CRITERIA";

	public static final String AVERAGE_FOR_ENUM = "AVERAGE_FOR_ENUM";

	/**
	 * Every finder label added to INSIGHT_FINDERS_SET also appears here, after the 22 labels that
	 * are not finders, for 58 entries in all. A new finder constant has to be added both here and
	 * to the set. Otherwise isInsightFinder and getStatLabels will disagree about it.
	 */
	private static final String[] STAT_LABELS = { USER_COUNTRY, USER_LANGUAGE, USER_TIMEZONE, PLAN_NAME,
			DB_PERMISSION_TYPE, ZUID, DBID, ORGID, TIME_STAMP, DB_CONNECTOR_TYPE, 
			IS_ASK_ZIA, INSIGHTS_WORKSPACE_NAME, INSIGHTS_LANGUAGE, INSIGHTS_COUNTRY, INSIGHTS_TIMEZONE, 
			INSIGHTS_PRIORITY, ANONYMIZED_INPUT_QUERY, NUMBER_OF_INSIGHTS, CREATE_TABLE, FETCH_DATA, 
			INSERT_TABLE, EXECUTION_TIME, AGGREGATE_SUM, AGGREGATE_DIMENSION_COUNT, 
			AGGREGATE_MIN_MAX, PERCENT_BTW_MEASURES, AGGREGATE_MEASURE_COUNT, CORRELATION_BW_MEASURES, 
			AGGREGATE_MODE, AGGREGATE_MEASURE_STANDARD_DEVIATION, DIMENSION_MIN_MAX, PARETO_ANALYSIS, 
			SKEWNESS,LOW_VARIANCE_SINGLE_DIMENSION, AVERAGE_OVER_PERIOD, DATE_MIN_MAX,
			PERCENT_CHANGE_RECENT_PERIOD, PERCENT_CHANGE_OVER_TIME, TIMESERIES, OUTLIERS, 
			VARIANCE_ACROSS_TWO_TEXT_DIMENSION,WINDOW_MIN_MAX,CRITERIA_LAST_DATE_TREND,LARGEST_INCLINE_DECLINE,
			LOW_VARIANCE_FOR_DATE_ACROSS_DIMENSION,CORRELATION_BTW_CRITERIA,CRITERIA_AGGREGATES,
			CRITERIA_WISE_INCLINE_DECLINE,
			TIMESERIES_FOR_CRITERIA,OUTLIER_FOR_CRITERIA, YEAR_OVER_YEAR, TIME_OVER_TIME,THRESHOLD_FOR_X_AXIS_DIM, THRESHOLD_FOR_X_AXIS_DATE, THRESHOLD_WITH_DATE_FOR_CRITERIA, THRESHOLD_WITH_ENUM_FOR_CRITERIA,
			COEFFICIENT_OF_VARIANCE_DATE,AVERAGE_FOR_ENUM};
	
	/**
	 * Holds exactly the 36 labels added in the static block below. It is filled during class
	 * initialization, so no call to isInsightFinder can see it half built. The set is public and
	 * mutable, so anything added or removed elsewhere changes every later isInsightFinder result.
	 */
	public static final Set<String> INSIGHT_FINDERS_SET = new HashSet<>();
	static {
        
        INSIGHT_FINDERS_SET.add(AGGREGATE_SUM);
        INSIGHT_FINDERS_SET.add(AGGREGATE_DIMENSION_COUNT);
        INSIGHT_FINDERS_SET.add(AGGREGATE_MIN_MAX);
        INSIGHT_FINDERS_SET.add(PERCENT_BTW_MEASURES);
        INSIGHT_FINDERS_SET.add(AGGREGATE_MEASURE_COUNT);
        INSIGHT_FINDERS_SET.add(CORRELATION_BW_MEASURES);
        INSIGHT_FINDERS_SET.add(AGGREGATE_MODE);
        INSIGHT_FINDERS_SET.add(AGGREGATE_MEASURE_STANDARD_DEVIATION);
        INSIGHT_FINDERS_SET.add(DIMENSION_MIN_MAX);
        INSIGHT_FINDERS_SET.add(PARETO_ANALYSIS);
        INSIGHT_FINDERS_SET.add(SKEWNESS);
        INSIGHT_FINDERS_SET.add(LOW_VARIANCE_SINGLE_DIMENSION);
        INSIGHT_FINDERS_SET.add(AVERAGE_OVER_PERIOD);
        INSIGHT_FINDERS_SET.add(DATE_MIN_MAX);
        INSIGHT_FINDERS_SET.add(PERCENT_CHANGE_RECENT_PERIOD);
        INSIGHT_FINDERS_SET.add(PERCENT_CHANGE_OVER_TIME);
        INSIGHT_FINDERS_SET.add(TIMESERIES);
        INSIGHT_FINDERS_SET.add(OUTLIERS);
        INSIGHT_FINDERS_SET.add(VARIANCE_ACROSS_TWO_TEXT_DIMENSION);
        INSIGHT_FINDERS_SET.add(WINDOW_MIN_MAX);
        INSIGHT_FINDERS_SET.add(CRITERIA_LAST_DATE_TREND);
        INSIGHT_FINDERS_SET.add(LARGEST_INCLINE_DECLINE);
        INSIGHT_FINDERS_SET.add(LOW_VARIANCE_FOR_DATE_ACROSS_DIMENSION);
        INSIGHT_FINDERS_SET.add(CORRELATION_BTW_CRITERIA);
        INSIGHT_FINDERS_SET.add(CRITERIA_AGGREGATES);
        INSIGHT_FINDERS_SET.add(CRITERIA_WISE_INCLINE_DECLINE);
        INSIGHT_FINDERS_SET.add(TIMESERIES_FOR_CRITERIA);
        INSIGHT_FINDERS_SET.add(OUTLIER_FOR_CRITERIA);
        INSIGHT_FINDERS_SET.add(YEAR_OVER_YEAR);
        INSIGHT_FINDERS_SET.add(TIME_OVER_TIME);
	    INSIGHT_FINDERS_SET.add(THRESHOLD_FOR_X_AXIS_DIM);
	    INSIGHT_FINDERS_SET.add(THRESHOLD_FOR_X_AXIS_DATE);
	    INSIGHT_FINDERS_SET.add(THRESHOLD_WITH_DATE_FOR_CRITERIA);
	    INSIGHT_FINDERS_SET.add(THRESHOLD_WITH_ENUM_FOR_CRITERIA);
	    INSIGHT_FINDERS_SET.add(COEFFICIENT_OF_VARIANCE_DATE);
	    INSIGHT_FINDERS_SET.add(AVERAGE_FOR_ENUM);
	}
	
	/**
	 * Matching is exact and case-sensitive against the label strings. A null key gives false,
	 * because HashSet.contains accepts null.
	 */
	public static boolean isInsightFinder(String key) {
		return INSIGHT_FINDERS_SET.contains(key);
	}
	
	/**
	 * Returns the shared array itself, not a copy. An element a caller assigns is seen by every
	 * later caller, so callers must treat it as read-only. Entries come in the order written in
	 * STAT_LABELS, not the order the constants are declared. For example, YEAR_OVER_YEAR comes
	 * after OUTLIER_FOR_CRITERIA.
	 */
	public static String[] getStatLabels() {
		return STAT_LABELS;
	}
}
