/*
 * Direction labels returned by TimeSeriesUtil.getTrend, with UNKNOWN for values that cannot be
 * ordered.
 */
package com.zoho.nlp.insights.trend;

public enum TrendType {
	UPTREND,
	DOWNTREND,
	FLAT,
	UNKNOWN
}
