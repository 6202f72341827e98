/*
 * Holds fixed values shared by the interpretation engine: millisecond lengths of calendar units,
 * entity and ranking limits, default function and criteria names, score weights for how a function
 * was chosen, and a default relative date range for each date grouping. The durations build on one
 * another, so changing a smaller unit changes every larger one. The numeric-criteria measure
 * functions come straight from the reports plugin constants.
 */
package com.zoho.nlp.analytics.interpretation;

import com.zoho.nlp.translation.plugin.reports.ReportsPluginConstants;

public class InterpretationEngineConstants {
	/**
	 * A minute is 60,000 ms, an hour 3,600,000 ms and a day 86,400,000 ms.
	 */
	public static final Long MINUTE_IN_MS     = 60*1000L;
	public static final Long HOUR_IN_MS       = MINUTE_IN_MS * 60;
	public static final Long DAY_IN_MS        = HOUR_IN_MS * 24;
	public static final Long WEEK_IN_MS       = DAY_IN_MS * 7;
	/**
	 * Months are a flat 30 days, so a quarter is 90 days and a year is four quarters: 360 days, or
	 * 31,104,000,000 ms, not a calendar year.
	 */
	public static final Long MONTH_IN_MS      = DAY_IN_MS * 30;
	public static final Long QUARTER_IN_MS    = MONTH_IN_MS * 3;
	public static final Long YEAR_IN_MS       = QUARTER_IN_MS * 4;
	
	public static final Integer LIMITED_ENTITIES_COUNT    = 20;
	public static final Integer ENTITY_THRESHOLD_MATCHES  = 50;
	public static final String  DIMENSION_FUNCTION_DEFAULT= "actual";
	public static final String  MEASURE_FUNCTION_DEFAULT  = "sum";
	public static final String  DEFAULT_CRITERIA_TYPE     = "individualvalues";
	public static final Boolean DEFAULT_CRITERIA_INCLUSION= true;
	public static final Double  COMBINATION_RANK_THRESHOLD= 75d;
	
	/**
	 * These weights run from 0 to 1 for how an explicit function was matched, and an exact match
	 * gets the top value of 1.
	 */
	public static final Double EXACT_EXPLICIT_FUNCTION   = 1d;
	public static final Double CONVERTED_EXPLICIT_FUNCTION= 0.8;
	public static final Double NOT_PERMITTED_FUNCTION    = 0.5;
	public static final Double NO_EXPLICIT_FUNCTION      = 0.9;
	
	/**
	 * These weights use the same scale for where a default function came from, and 0 means no
	 * default.
	 */
	public static final Double DEFAULT_FORMULA_COLUMN_FUNCTION = 0.9;
	public static final Double DEFAULT_USER_FUNCTION           = 1.0;
	public static final Double DEFAULT_USER_HISTORY_FUNCTION   = 0.9;
	public static final Double SCALAR_DEFAULT_FUNCTION         = 0.8;
	public static final Double NO_DEFAULT_FUNCTION             = 0.0;
	
	public static final String DEFAULT_IMPLICIT_DATEDIMENSION_CRITERIAFUNCTION   = "relative";
	
	/**
	 * Each date grouping pairs a criteria function with a relative value; the hour grouping uses
	 * the day function with the value Today.
	 */
	public static final String DATEDIMENSIONFUNCTION_HOUR_CRITERIAFUNCTION       = "day";
	public static final String DATEDIMENSIONFUNCTION_HOUR_CRITERIAVALUE          = "Today";
	public static final String DATEDIMENSIONFUNCTION_DATE_CRITERIAFUNCTION       = "day";
	public static final String DATEDIMENSIONFUNCTION_DATE_CRITERIAVALUE          = "Last 30 Days";
	public static final String DATEDIMENSIONFUNCTION_WEEK_CRITERIAFUNCTION       = "week";
	public static final String DATEDIMENSIONFUNCTION_WEEK_CRITERIAVALUE          = "Last 100 Weeks";
	public static final String DATEDIMENSIONFUNCTION_MONTH_CRITERIAFUNCTION      = "month";
	public static final String DATEDIMENSIONFUNCTION_MONTH_CRITERIAVALUE         = "Last 24 Months";
	public static final String DATEDIMENSIONFUNCTION_QUARTER_CRITERIAFUNCTION    = "quarter";
	public static final String DATEDIMENSIONFUNCTION_QUARTER_CRITERIAVALUE       = "Last 10 Quarters";
	public static final String DATEDIMENSIONFUNCTION_YEAR_CRITERIAFUNCTION       = "year";
	public static final String DATEDIMENSIONFUNCTION_YEAR_CRITERIAVALUE          = "Last 10 Years";
	
	/**
	 * This is the same array object as the ReportsPluginConstants one, so changes to its elements show
	 * in both.
	 */
	public static final String[] NUMERICCRITERIAKEY_MEASUREFUNCTIONS             = ReportsPluginConstants.ALLOWED_MEASURETAGGED_NUMERICCOLUMNFUNCTIONS;
	public static final String   NUMERICCRITERIAKEY_DIMENSIONFUNCTION            = "measure";
	
	public static final String   TEXTCRITERIAKEY_DIMENSIONFUNCTION               = "actual";
	
	public static final Integer BEST_GRAPHS_LIMITCOUNT                           = 5;
	
	/**
	 * Twelve date-part names, from decade down to second, then weekday and weekend.
	 */
	public static final String[] BACKUP_DATE_COLUMNS                             = {"decade","year","quarter","month","week","day","night","hour","minute","second","weekday","weekend"};
}
