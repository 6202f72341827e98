/*
 * Lists function names as enum constants: aggregates, math functions, geographic levels, date
 * parts and distinct counts over date parts. Declaration order fixes each constant's ordinal and
 * the order returned by values().
 */
package com.zoho.nlp.raz.interpretation;

/**
 * functions.<br>
 * This list can be enhanced to include more function
 */
public enum Function {
	SUM,
	
	MAXIMUM,  
    
	MINIMUM,
	
	AVERAGE,
	
	STANDARD_DEVIATION,
	
	VARIANCE,
	
	COUNT,
	
	DISTINCT_COUNT,
	
	MEDIAN,
	
	MODE,
	
	FREQUENCY,
	
	ABSOLUTE,
	
    ACOS,
    
    ACOSH,
    
    ACOT,
    
    ASIN,
    
    ASINH,
    
    ATAN,
    
    ATANH,
    
    MEASURE,
    
    DIMENSION,
    
    RANGE,
    
    ACTUAL,
    
	/**
	 * Geographic levels run from the broadest, GEO, down to the narrowest, ZIP_CODE.
	 */
	GEO,
	
	CONTINENT,
	
	COUNTRY,
	
	STATE_PROVINCE,
	
	COUNTY,
	
	CITY,
	
	ZIP_CODE,
	
	YEAR,
	
	QUARTER,
	
	MONTH,
	
	WEEK,
	
	DAY,
	
	HOUR,
	
	MINUTE,
	
	WEEKDAY,
	
	ABS_QUARTER,
	
	ABS_WEEK,
	
	ABS_MONTH,
	
	FULLDATE,
	
	DATE_TIME,
	
	/**
	 * Each constant from here pairs a date part with a distinct count.
	 */
	YEAR_DISTINCT_COUNT,
	
	MONTH_DISTINCT_COUNT,
	
	QUARTER_DISCTINCT_COUNT,
	
	WEEK_DISTINCT_COUNT,
	
	HOUR_DISTINCT_COUNT,
	
	WEEKDAY_DISTINCT_COUNT,
	
	QUARTER_YEAR_DISTINCT_COUNT,
	
	WEEK_YEAR_DISTINCT_COUNT,
	
	MONTH_YEAR_DISCTINCT_COUNT,
	
	DATE_DISTINCT_COUNNT,
	
	DATE_TIME_DISTINCT_COUNT,
	
	SEASONAL,
	
	RELATIVE
	
}
