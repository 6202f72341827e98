/*
 * Integer thresholds LongTrend uses: minimum run length and minimum sudden percent change.
 */
package com.zoho.nlp.insights.trend;

public class TrendInsightConstants {
	public static final Integer THRESHOLD_LONG_TREND_SUDDEN_CHANGE_IN_PERCENT = 10;
	public static final Integer THRESHOLD_MINIMUM_NUMBER_CHANGE_IN_PERCENT = 4;
}
