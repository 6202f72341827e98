package com.zoho.nlp.raz.trend;

/**
 * Limits of the trend questions of the analytics engine.
 */
public class TrendConstants {

	/**
	 * The fewest date buckets a trend over a whole date column is drawn with, so the date function
	 * chosen for it is never so coarse that the trend has only a handful of points (a year of
	 * months).
	 */
	public static final int TREND_COMPLEX_QUERIES_MIN_DATA_POINTS = 12;
}
