package com.zoho.nlp.insights.db.date;

/**
 * The parts a date value is split into (see InsightDateUtil.getDBDateFragments).
 */
public enum DBDateType {
	YEAR, QUARTER, MONTH, WEEK, DAY, HOUR, MINUTE, SECOND, WEEKDAY
}
