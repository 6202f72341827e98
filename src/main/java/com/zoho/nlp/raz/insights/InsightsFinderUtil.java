/*
 * Static lookup tables that decide which column types can act as insight dimensions and which
 * aggregate or date functions are accepted. Data-column aggregate functions are also mapped to the
 * InsightFunction used for insights. The tables are filled once in the static block, and callers
 * only query them.
 */
package com.zoho.nlp.raz.insights;

import com.zoho.nlp.matchfinder.dbmeta.ColumnType;
import com.zoho.nlp.function.Function;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * This Class is responsible to be serving as Utility/helper class for the Insight Finders
 *
 */
public class InsightsFinderUtil {
	
	/**
	 * Only GEO and PLAIN column types count as insight dimensions.
	 */
	private static final ColumnType[] INSIGHTS_DIMENSION_COLUMNTYPES = new ColumnType[] { ColumnType.GEO, ColumnType.PLAIN };
	private static final Function[] VALID_DATA_COLUMN_FUNCTIONS = new Function[] {Function.SUM, Function.AVERAGE, Function.MAXIMUM, Function.MINIMUM, Function.COUNT, Function.DISTINCT_COUNT};
	/**
	 * The date functions accepted for date columns; MINUTE and FULLDATE are not in this list.
	 */
	private static final Function[] VALID_DATE_COLUMN_FUNCTIONS = new Function[] {Function.YEAR, Function.ABS_QUARTER, Function.ABS_MONTH, Function.ABS_WEEK, Function.DATE_TIME, Function.QUARTER, Function.MONTH, Function.WEEK, Function.WEEKDAY, Function.DAY, Function.HOUR};
	private static final Set<ColumnType> INSIGTH_DIMENSION_COLUMNTYPES_SET = new HashSet<>();
	private static final Set<Function> VALID_DATA_COLUMN_FUNCTIONS_SET = new HashSet<>();
	/**
	 * COUNT and DISTINCT_COUNT both map to InsightFunction.SUM, so their values are combined by
	 * summing.
	 */
	private static final Map<Function, InsightFunction> DATACOLUMNFUNCTION_VS_INSIGHTVALUE = new HashMap<>();
	private static final Set<Function> VALID_DATE_COLUMN_FUNCTIONS_SET = new HashSet<>();
	
	static {
		INSIGTH_DIMENSION_COLUMNTYPES_SET.addAll(Arrays.asList(INSIGHTS_DIMENSION_COLUMNTYPES));
		VALID_DATA_COLUMN_FUNCTIONS_SET.addAll(Arrays.asList(VALID_DATA_COLUMN_FUNCTIONS));
		VALID_DATE_COLUMN_FUNCTIONS_SET.addAll(Arrays.asList(VALID_DATE_COLUMN_FUNCTIONS));
		
		DATACOLUMNFUNCTION_VS_INSIGHTVALUE.put(Function.SUM, InsightFunction.SUM);
		DATACOLUMNFUNCTION_VS_INSIGHTVALUE.put(Function.AVERAGE, InsightFunction.AVERAGE);
		DATACOLUMNFUNCTION_VS_INSIGHTVALUE.put(Function.MINIMUM, InsightFunction.MINIMUM);
		DATACOLUMNFUNCTION_VS_INSIGHTVALUE.put(Function.MAXIMUM, InsightFunction.MAXIMUM);
		DATACOLUMNFUNCTION_VS_INSIGHTVALUE.put(Function.COUNT, InsightFunction.SUM);
		DATACOLUMNFUNCTION_VS_INSIGHTVALUE.put(Function.DISTINCT_COUNT, InsightFunction.SUM);
	}
	
	/**
	 * A null or unlisted type gives false, because HashSet.contains accepts null.
	 */
	public static Boolean isValidInsightDimension(ColumnType columnType) {
		if(INSIGTH_DIMENSION_COLUMNTYPES_SET.contains(columnType)) {
			return true;
		}
		return false;
	}
	
	public static Boolean isValidDataColumnFunction(Function function) {
		if(VALID_DATA_COLUMN_FUNCTIONS_SET.contains(function)) {
			return true;
		}
		return false;
	}
	
	public static Boolean isValidDateColumnFunction(Function function) {
		if(VALID_DATE_COLUMN_FUNCTIONS_SET.contains(function)) {
			return true;
		}
		return false;
	}
		
	/**
	 * Returns null for any function without a mapping, such as a date function like YEAR.
	 */
	public static InsightFunction getInsightValue(Function function) {
		return DATACOLUMNFUNCTION_VS_INSIGHTVALUE.get(function);
	}
}
