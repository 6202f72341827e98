package com.zoho.nlp.computationengine.data;

/**
 * Kind of a filter criteria: plain values, a range, a ranking, or a date part.
 */
public enum CriteriaType {
    INDIVIDUAL_VALUES, RANGE, RANKING, RANKING_PCT, YEAR, QUARTER, MONTH, WEEK, DAY, HOUR, WEEKDAY, ABS_QUARTER, ABS_WEEK, FULLDATE, DATE, DATE_TIME, DATE_RANGE, ABS_MONTH;
}
