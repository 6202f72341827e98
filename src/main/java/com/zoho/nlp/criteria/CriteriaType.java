/*
 * Kinds of filter a criteria can apply: plain values, ranges, rankings and calendar units or
 * dates.
 */
package com.zoho.nlp.criteria;

public enum CriteriaType
{
	INDIVIDUAL_VALUES,
	RANGE,
	RANKING,
	RANKING_PCT,
	YEAR,
	QUARTER,
	MONTH,
	WEEK,
    DAY,
    HOUR,
    WEEKDAY,
    ABS_QUARTER,
    ABS_WEEK,
    ABS_MONTH,
    FULLDATE,
    DATE,
    DATE_TIME,
    DATE_RANGE,
}
