/*
 * Maps date-part functions to the lowercase unit word used in insight narration, such as "month"
 * or "quarter", through one static map filled at class load.
 */
package com.zoho.nlp.raz.insights;

import com.zoho.nlp.function.Function;

import java.util.HashMap;
import java.util.Map;

/**
 * This Class is responsible to be serving as Utility class for the insights
 *
 */
public class InsightsUtil {
	
	private static final Map<Function, String> FUNCTION_VS_INSIGHT_NARRATION = new HashMap<>();
	
	private static final String INSIGHT_YEAR = "year";
	private static final String INSIGHT_MONTH = "month";
	private static final String INSIGHT_WEEK = "week";
	private static final String INSIGHT_DATE = "day";
	private static final String INSIGHT_QUARTER = "quarter";
	private static final String INSIGHT_WEEKDAY = "weekday";
	private static final String INSIGHT_HOUR = "hour";
	private static final String INSIGHT_MINUTE = "minute";
	/**
	 * DATE_TIME maps to the plural "days", while FULLDATE and DAY map to the singular "day".
	 */
	private static final String INSIGHT_DATETIME = "days";
	
	static {
		FUNCTION_VS_INSIGHT_NARRATION.put(Function.YEAR, INSIGHT_YEAR);
		// The absolute and the plain variant of quarter, month and week share the same word.
		FUNCTION_VS_INSIGHT_NARRATION.put(Function.ABS_QUARTER, INSIGHT_QUARTER);
		FUNCTION_VS_INSIGHT_NARRATION.put(Function.ABS_MONTH, INSIGHT_MONTH);
		FUNCTION_VS_INSIGHT_NARRATION.put(Function.ABS_WEEK, INSIGHT_WEEK);
		FUNCTION_VS_INSIGHT_NARRATION.put(Function.FULLDATE, INSIGHT_DATE);
		FUNCTION_VS_INSIGHT_NARRATION.put(Function.QUARTER, INSIGHT_QUARTER);
		FUNCTION_VS_INSIGHT_NARRATION.put(Function.MONTH, INSIGHT_MONTH);
		FUNCTION_VS_INSIGHT_NARRATION.put(Function.WEEK, INSIGHT_WEEK);
		FUNCTION_VS_INSIGHT_NARRATION.put(Function.WEEKDAY, INSIGHT_WEEKDAY);
		FUNCTION_VS_INSIGHT_NARRATION.put(Function.DAY, INSIGHT_DATE);
		FUNCTION_VS_INSIGHT_NARRATION.put(Function.HOUR, INSIGHT_HOUR);
		FUNCTION_VS_INSIGHT_NARRATION.put(Function.MINUTE, INSIGHT_MINUTE);
		FUNCTION_VS_INSIGHT_NARRATION.put(Function.DATE_TIME, INSIGHT_DATETIME);
	}
	
	/**
	 * Returns null for any function not in the map, such as an aggregate like SUM.
	 */
	public static String getInsightDateFormat(Function dateFunction) {
		return FUNCTION_VS_INSIGHT_NARRATION.get(dateFunction);
	}
}
