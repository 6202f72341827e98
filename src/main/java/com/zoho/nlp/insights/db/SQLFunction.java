package com.zoho.nlp.insights.db;

/**
 * <ul>
 * <li>This enum provides list of functions which are used in SQL queries
 * 
 */
public enum SQLFunction {
	/**
	 * Declaration order sets ordinal() and compareTo(), so add new constants at the end to keep
	 * existing ordinals.
	 */
	DISTINCT_COUNT, DISTINCT, VARIANCE, MEDIAN, MEAN, COUNT, SUM, AVG, MIN, MAX, ACTUAL, YEAR, ABS_QUARTER, QUARTER, ABS_MONTH, MONTH, ABS_WEEK, WEEK, DATE, DATE_TIME, DAY, HOUR
	, MINUTE,SECOND, WEEKNAME, STANDARD_DEVIATION
}
