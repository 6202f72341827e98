/*
 * Static lookup tables translate between short lowercase text keys and the enums for column
 * functions, window functions, criteria types and visualization types, and two sets sort column
 * types into dimensions and measures. The static initializer fills every table once, when the
 * class loads. After that the accessors only read the tables, either forward from a key (getVal)
 * or backward from an enum (getKey) through BidirectionalMap. Visualization keys join a category
 * and a subtype with an underscore, and getVisualizationTypeInString splits them back into a
 * two-slot array. Two helpers turn a date criteria key into a grouping function key and a column's
 * type into a criteria family.
 */
package com.zoho.nlp.analytics.interpretation;

import com.zoho.nlp.criteria.CriteriaType;
import com.zoho.nlp.dataholder.QDCriteriaType;
import com.zoho.nlp.datamodel.DataModelUtil;
import com.zoho.nlp.datamodel.meta.ColumnDetails;
import com.zoho.nlp.datastructure.BidirectionalMap;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.function.WindowFunction;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Every member is static and the class keeps no instance state, so the public tables are shared by
 * all callers for the life of the class.
 */
public class AnalyticsInterpretationUtil {

	/**
	 * Keys have the form "category_subtype", where the category is "summary", "pivot", "widget" or
	 * "chart". The only exception is "list", which has no underscore.
	 */
	public static final BidirectionalMap<String, VisualizationType> VISUALIZATION_TYPE_MAP = new BidirectionalMap<>();
	
	/**
	 * The dimension and measure sets are returned by reference from their getters, so a caller
	 * that changes a returned set changes what every other caller sees.
	 */
	public static final Set<ColumnType> DIMENSION_COLUMN_TYPES = new HashSet<ColumnType>();
	public static final Set<ColumnType> MEASURE_COLUMN_TYPES = new HashSet<ColumnType>();
	public static final BidirectionalMap<String, WindowFunction> WINDOWFUNCTION_TYPE_MAP = new BidirectionalMap<String, WindowFunction>();
	/**
	 * Filled from InterpretationEngineConstants.BACKUP_DATE_COLUMNS. Lookups in isBackupDatecolumn
	 * are exact String matches, because HashSet.contains uses equals.
	 */
	public static final Set<String> BACKUP_DATE_COLUMNS = new HashSet<String>();

	public static final BidirectionalMap<String, Function> FUNCTION_TYPE_MAP = new BidirectionalMap<>();
	/**
	 * This table is separate from FUNCTION_TYPE_MAP, so a key found in both, such as "year",
	 * "range" or "month", gives a CriteriaType here and a Function there, depending on which
	 * getter is called.
	 */
	public static final BidirectionalMap<String, CriteriaType> CRITERIA_TYPE_MAP = new BidirectionalMap<String, CriteriaType>();
   
	static {
		// function type
		FUNCTION_TYPE_MAP.put("dimension", Function.DIMENSION);
		// Function keys are single lowercase words with no spaces. A caller must pass exactly this
		// spelling to getFunctionType, and getFunctionTypeInString returns this spelling.
		FUNCTION_TYPE_MAP.put("measure", Function.MEASURE);
		FUNCTION_TYPE_MAP.put("range", Function.RANGE);
		FUNCTION_TYPE_MAP.put("max", Function.MAXIMUM);
		FUNCTION_TYPE_MAP.put("min", Function.MINIMUM);
		FUNCTION_TYPE_MAP.put("sum", Function.SUM);
		FUNCTION_TYPE_MAP.put("average", Function.AVERAGE);
		FUNCTION_TYPE_MAP.put("count", Function.COUNT);
		FUNCTION_TYPE_MAP.put("dc", Function.DISTINCT_COUNT);
		FUNCTION_TYPE_MAP.put("variance", Function.VARIANCE);
		FUNCTION_TYPE_MAP.put("percentile", Function.PERCENTILE);
		FUNCTION_TYPE_MAP.put("stddev", Function.STANDARD_DEVIATION);
		FUNCTION_TYPE_MAP.put("median", Function.MEDIAN);
		FUNCTION_TYPE_MAP.put("mode", Function.MODE);
		FUNCTION_TYPE_MAP.put("median", Function.MEDIAN);
		FUNCTION_TYPE_MAP.put("frequency", Function.FREQUENCY);
		FUNCTION_TYPE_MAP.put("absolute", Function.ABSOLUTE);
		FUNCTION_TYPE_MAP.put("acos", Function.ACOS);
		FUNCTION_TYPE_MAP.put("acosh", Function.ACOSH);
		FUNCTION_TYPE_MAP.put("acot", Function.ACOT);
		FUNCTION_TYPE_MAP.put("asin", Function.ASIN);
		FUNCTION_TYPE_MAP.put("asinh", Function.ASINH);
		FUNCTION_TYPE_MAP.put("atan", Function.ATAN);
		FUNCTION_TYPE_MAP.put("atanh", Function.ATANH);
		// Date-part keys come in pairs: "quarter", "month" and "week" next to their "abs" forms.
		// getDimensionFunctionUsingDateCriteriaType chooses between the two.
		FUNCTION_TYPE_MAP.put("year", Function.YEAR);
		FUNCTION_TYPE_MAP.put("absquarter", Function.ABS_QUARTER);
		FUNCTION_TYPE_MAP.put("absmonth", Function.ABS_MONTH);
		FUNCTION_TYPE_MAP.put("absweek", Function.ABS_WEEK);
		FUNCTION_TYPE_MAP.put("fulldate", Function.FULLDATE);
		FUNCTION_TYPE_MAP.put("quarter", Function.QUARTER);
		FUNCTION_TYPE_MAP.put("month", Function.MONTH);
		FUNCTION_TYPE_MAP.put("week", Function.WEEK);
		FUNCTION_TYPE_MAP.put("weekday", Function.WEEKDAY);
		FUNCTION_TYPE_MAP.put("day", Function.DAY);
		FUNCTION_TYPE_MAP.put("hour", Function.HOUR);
		FUNCTION_TYPE_MAP.put("minute", Function.MINUTE);
		FUNCTION_TYPE_MAP.put("datetime", Function.DATE_TIME);
		FUNCTION_TYPE_MAP.put("actual", Function.ACTUAL);
		FUNCTION_TYPE_MAP.put("seasonal", Function.SEASONAL);
		FUNCTION_TYPE_MAP.put("relative", Function.RELATIVE);
		FUNCTION_TYPE_MAP.put("seasonalquarter", Function.SEASONAL_QUARTER);
		FUNCTION_TYPE_MAP.put("seasonalmonth", Function.SEASONAL_MONTH);
		FUNCTION_TYPE_MAP.put("seasonalweek", Function.SEASONAL_WEEK);
		// Geographic levels run from "geo" and "continent" down to "zipcode", and each has its own
		// Function constant.
		FUNCTION_TYPE_MAP.put("geo", Function.GEO);
		FUNCTION_TYPE_MAP.put("continent", Function.CONTINENT);
		FUNCTION_TYPE_MAP.put("country", Function.COUNTRY);
		FUNCTION_TYPE_MAP.put("state_province", Function.STATE_PROVINCE);
		FUNCTION_TYPE_MAP.put("county", Function.COUNTY);
		FUNCTION_TYPE_MAP.put("city", Function.CITY);
		FUNCTION_TYPE_MAP.put("zipcode", Function.ZIP_CODE);
		// Keys ending in "dc" are the distinct-count variants, for example "ydc" gives
		// YEAR_DISTINCT_COUNT and "dtdc" gives DATE_TIME_DISTINCT_COUNT, matching "dc" for
		// DISTINCT_COUNT above.
		FUNCTION_TYPE_MAP.put("ydc", Function.YEAR_DISTINCT_COUNT);
		FUNCTION_TYPE_MAP.put("mdc", Function.MONTH_DISTINCT_COUNT);
		FUNCTION_TYPE_MAP.put("qdc", Function.QUARTER_DISCTINCT_COUNT);
		FUNCTION_TYPE_MAP.put("wdc", Function.WEEK_DISTINCT_COUNT);
		FUNCTION_TYPE_MAP.put("hdc", Function.HOUR_DISTINCT_COUNT);
		FUNCTION_TYPE_MAP.put("wddc", Function.WEEKDAY_DISTINCT_COUNT);
		FUNCTION_TYPE_MAP.put("qydc", Function.QUARTER_YEAR_DISTINCT_COUNT);
		FUNCTION_TYPE_MAP.put("wydc", Function.WEEK_YEAR_DISTINCT_COUNT);
		FUNCTION_TYPE_MAP.put("mydc", Function.MONTH_YEAR_DISCTINCT_COUNT);
		FUNCTION_TYPE_MAP.put("ddc", Function.DATE_DISTINCT_COUNT);
		FUNCTION_TYPE_MAP.put("dtdc", Function.DATE_TIME_DISTINCT_COUNT);
		FUNCTION_TYPE_MAP.put("formula", Function.FORMULA);
		
		// window function type
		WINDOWFUNCTION_TYPE_MAP.put("normal", WindowFunction.NORMAL);
		// Unlike the function keys, window function keys are phrases with spaces, and "100% group"
		// also contains a percent sign. They must be given exactly as written here.
		WINDOWFUNCTION_TYPE_MAP.put("running total", WindowFunction.RUNNING_TOTAL);
		WINDOWFUNCTION_TYPE_MAP.put("total percentage", WindowFunction.TOTAL_PERCENTAGE); 
		WINDOWFUNCTION_TYPE_MAP.put("difference", WindowFunction.DIFFERENCE);
		WINDOWFUNCTION_TYPE_MAP.put("difference percentage", WindowFunction.DIFFERENCE_PERCENTAGE);
		WINDOWFUNCTION_TYPE_MAP.put("previous value percentage", WindowFunction.PREVIOUS_PERCENTAGE);
		WINDOWFUNCTION_TYPE_MAP.put("100% group", WindowFunction.GROUP_100_PERCENTAGE);
		WINDOWFUNCTION_TYPE_MAP.put("moving total", WindowFunction.MOVING_SUM);
		WINDOWFUNCTION_TYPE_MAP.put("moving average", WindowFunction.MOVING_AVERAGE);
		WINDOWFUNCTION_TYPE_MAP.put("moving maximum", WindowFunction.MOVING_MAXIMUM);
		WINDOWFUNCTION_TYPE_MAP.put("moving minimum", WindowFunction.MOVING_MINIMUM);

		// criteria type
		CRITERIA_TYPE_MAP.put("individualvalues", CriteriaType.INDIVIDUAL_VALUES);
		// "date" and "fulldate" are separate keys that give separate constants, DATE and FULLDATE.
		CRITERIA_TYPE_MAP.put("range", CriteriaType.RANGE);
		CRITERIA_TYPE_MAP.put("ranking", CriteriaType.RANKING);
		CRITERIA_TYPE_MAP.put("rankingpct", CriteriaType.RANKING_PCT);
		CRITERIA_TYPE_MAP.put("year", CriteriaType.YEAR);
		CRITERIA_TYPE_MAP.put("quarter", CriteriaType.QUARTER);
		CRITERIA_TYPE_MAP.put("month", CriteriaType.MONTH);
		CRITERIA_TYPE_MAP.put("week", CriteriaType.WEEK);
		CRITERIA_TYPE_MAP.put("day", CriteriaType.DAY);
		CRITERIA_TYPE_MAP.put("hour", CriteriaType.HOUR);
		CRITERIA_TYPE_MAP.put("weekday", CriteriaType.WEEKDAY);
		CRITERIA_TYPE_MAP.put("absquarter", CriteriaType.ABS_QUARTER);
		CRITERIA_TYPE_MAP.put("absweek", CriteriaType.ABS_WEEK);
		CRITERIA_TYPE_MAP.put("absmonth", CriteriaType.ABS_MONTH);
		CRITERIA_TYPE_MAP.put("fulldate", CriteriaType.FULLDATE);
		// Both "date" and "datetime" are turned into "fulldate" by
		// getDimensionFunctionUsingDateCriteriaType, even though they are distinct criteria types
		// here.
		CRITERIA_TYPE_MAP.put("date", CriteriaType.DATE);
		CRITERIA_TYPE_MAP.put("datetime", CriteriaType.DATE_TIME);

		// The first three keys end in an underscore with an empty subtype. When they are split
		// later, only the category survives, so the second slot of the result stays null.
		VISUALIZATION_TYPE_MAP.put("summary_", VisualizationType.SUMMARY); 
		VISUALIZATION_TYPE_MAP.put("pivot_", VisualizationType.PIVOT); 
		VISUALIZATION_TYPE_MAP.put("widget_", VisualizationType.WIDGET);  
		// Subtypes after the underscore keep their spaces, so "chart_table chart" splits into
		// "chart" and "table chart".
		VISUALIZATION_TYPE_MAP.put("chart_table chart", VisualizationType.CHART__TABLE); 
		VISUALIZATION_TYPE_MAP.put("chart_pie", VisualizationType.CHART__PIE); 
		VISUALIZATION_TYPE_MAP.put("chart_ring", VisualizationType.CHART__RING); 
		VISUALIZATION_TYPE_MAP.put("chart_bar", VisualizationType.CHART__BAR); 
		VISUALIZATION_TYPE_MAP.put("chart_stacked bar", VisualizationType.CHART__STACKED_BAR); 
		VISUALIZATION_TYPE_MAP.put("chart_stacked area with points", VisualizationType.CHART__STACKED_AREA_WITH_POINTS); 
		VISUALIZATION_TYPE_MAP.put("chart_stacked smooth area", VisualizationType.CHART__STACKED_SMOOTH_AREA); 
		VISUALIZATION_TYPE_MAP.put("chart_stacked smooth area with points", VisualizationType.CHART__STACKED_SMOOTH_AREA_WITH_POINTS); 
		VISUALIZATION_TYPE_MAP.put("chart_stacked area", VisualizationType.CHART__STACKED_AREA);
		VISUALIZATION_TYPE_MAP.put("chart_line", VisualizationType.CHART__LINE);
		VISUALIZATION_TYPE_MAP.put("chart_line with points", VisualizationType.CHART__LINE_WITH_POINTS);
		VISUALIZATION_TYPE_MAP.put("chart_smooth line", VisualizationType.CHART__SMOOTH_LINE);
		VISUALIZATION_TYPE_MAP.put("chart_smooth line with points", VisualizationType.CHART__SMOOTH_LINE_WITH_POINTS); 
		VISUALIZATION_TYPE_MAP.put("chart_step", VisualizationType.CHART__STEP);
		VISUALIZATION_TYPE_MAP.put("chart_scatter", VisualizationType.CHART__SCATTER);
		VISUALIZATION_TYPE_MAP.put("chart_area", VisualizationType.CHART__AREA);
		VISUALIZATION_TYPE_MAP.put("chart_area with points", VisualizationType.CHART__AREA_WITH_POINTS);
		VISUALIZATION_TYPE_MAP.put("chart_smooth area", VisualizationType.CHART__SMOOTH_AREA);
		VISUALIZATION_TYPE_MAP.put("chart_smooth area with points", VisualizationType.CHART__SMOOTH_AREA_WITH_POINTS);
		VISUALIZATION_TYPE_MAP.put("chart_funnel", VisualizationType.CHART__FUNNEL);
		VISUALIZATION_TYPE_MAP.put("chart_web", VisualizationType.CHART__WEB);
		VISUALIZATION_TYPE_MAP.put("chart_web without fill", VisualizationType.CHART__WEB_WITHOUT_FILL);
		VISUALIZATION_TYPE_MAP.put("chart_combo", VisualizationType.CHART__COMBO);
		VISUALIZATION_TYPE_MAP.put("chart_combo stacked bar", VisualizationType.CHART__COMBO_STACKED_BAR);
		VISUALIZATION_TYPE_MAP.put("chart_combo bar with smooth line", VisualizationType.CHART__COMBO_STACKED_BAR_WITH_SMOOTH_LINE); 
		VISUALIZATION_TYPE_MAP.put("chart_combo bar with bubble", VisualizationType.CHART__COMBO_BAR_WITH_BUBBLE);
		VISUALIZATION_TYPE_MAP.put("chart_combo bar with scatter", VisualizationType.CHART__COMBO_BAR_WITH_SCATTER);
		VISUALIZATION_TYPE_MAP.put("chart_combo bar with area", VisualizationType.CHART__COMBO_BAR_WITH_AREA);
		VISUALIZATION_TYPE_MAP.put("chart_combo area with bubble", VisualizationType.CHART__COMBO_AREA_WITH_BUBBLE);
		VISUALIZATION_TYPE_MAP.put("chart_combo line with bubble", VisualizationType.CHART__COMBO_LINE_WITH_BUBBLE);  
		VISUALIZATION_TYPE_MAP.put("chart_map scatter", VisualizationType.CHART__MAP_SCATTER);
		VISUALIZATION_TYPE_MAP.put("chart_map bubble", VisualizationType.CHART__MAP_BUBBLE);
		VISUALIZATION_TYPE_MAP.put("chart_map filled", VisualizationType.CHART__MAP_FILLED);
		VISUALIZATION_TYPE_MAP.put("chart_map pie", VisualizationType.CHART__MAP_PIE);
		VISUALIZATION_TYPE_MAP.put("chart_map bubble pie", VisualizationType.CHART__MAP_PIE_BUBBLE);
		VISUALIZATION_TYPE_MAP.put("chart_geo heat map", VisualizationType.CHART__GEO_HEAT_MAP);
		VISUALIZATION_TYPE_MAP.put("chart_bubble", VisualizationType.CHART__BUBBLE);
		VISUALIZATION_TYPE_MAP.put("chart_packed bubble", VisualizationType.CHART__PACKED_BUBBLE);
		VISUALIZATION_TYPE_MAP.put("chart_butterfly", VisualizationType.CHART__BUTTERFLY);
		// This key has no underscore, so getVisualizationTypeInString returns {"list", null} for
		// LIST.
		VISUALIZATION_TYPE_MAP.put("list", VisualizationType.LIST );
		VISUALIZATION_TYPE_MAP.put("chart_heat map", VisualizationType.CHART__HEAT_MAP);
		VISUALIZATION_TYPE_MAP.put("chart_pyramid", VisualizationType.CHART__PYRAMID);
		VISUALIZATION_TYPE_MAP.put("chart_semi pie", VisualizationType.CHART__SEMI_PIE);
		VISUALIZATION_TYPE_MAP.put("chart_semi ring", VisualizationType.CHART__SEMI_RING);
		VISUALIZATION_TYPE_MAP.put("chart_vertical bar", VisualizationType.CHART__VERTICAL_BAR);
		VISUALIZATION_TYPE_MAP.put("chart_horizontal bar", VisualizationType.CHART__HORIZONTAL_BAR);
		VISUALIZATION_TYPE_MAP.put("chart_histogram", VisualizationType.CHART__HISTOGRAM);
		VISUALIZATION_TYPE_MAP.put("chart_word cloud", VisualizationType.CHART__WORDCLOUD);
		VISUALIZATION_TYPE_MAP.put("chart_vertical stacked bar", VisualizationType.CHART__VERTICALSTACKEDBAR);
		VISUALIZATION_TYPE_MAP.put("chart_horizontal stacked bar", VisualizationType.CHART__HORIZONTALSTACKEDBAR);
		VISUALIZATION_TYPE_MAP.put("chart_sankey", VisualizationType.CHART__SANKEY);
		VISUALIZATION_TYPE_MAP.put("chart_alluvial", VisualizationType.CHART__ALLUVIAL);
		VISUALIZATION_TYPE_MAP.put("chart_race chart", VisualizationType.CHART__RACECHART);
		VISUALIZATION_TYPE_MAP.put("chart_sun burst", VisualizationType.CHART__SUNBURST);
		VISUALIZATION_TYPE_MAP.put("chart_tree map", VisualizationType.CHART_TREEMAP);
		VISUALIZATION_TYPE_MAP.put("chart_conversion bar", VisualizationType.CHART__CONVERSION_BAR);
		// The "%" is part of the key text, and each key still has only one underscore, which the
		// two-slot split in getVisualizationTypeInString depends on.
		VISUALIZATION_TYPE_MAP.put("chart_100% vertical stacked bar", VisualizationType.CHART__100PERCENTVERTICALSTACKEDBAR);
		VISUALIZATION_TYPE_MAP.put("chart_100% horizontal stacked bar", VisualizationType.CHART__100PERCENTHORIZONTALSTACKEDBAR);
		VISUALIZATION_TYPE_MAP.put("chart_race bar", VisualizationType.CHART__RACEBAR);
		VISUALIZATION_TYPE_MAP.put("chart_race line", VisualizationType.CHART__RACELINE);
		VISUALIZATION_TYPE_MAP.put("chart_race bubble", VisualizationType.CHART__RACEBUBBLE);
		VISUALIZATION_TYPE_MAP.put("chart_gantt", VisualizationType.CHART__GANTT);
        
		// Any duplicates in the source array collapse to one entry in the set.
		BACKUP_DATE_COLUMNS.addAll(Arrays.asList(InterpretationEngineConstants.BACKUP_DATE_COLUMNS));

		// Thirteen types count as dimensions here, including DATE, GEO and BOOLEAN. None of them
		// also appears in the measure set below.
		DIMENSION_COLUMN_TYPES.add(ColumnType.PLAIN);
		DIMENSION_COLUMN_TYPES.add(ColumnType.MULTI_LINE);
		DIMENSION_COLUMN_TYPES.add(ColumnType.EMAIL);
		DIMENSION_COLUMN_TYPES.add(ColumnType.URL);
		DIMENSION_COLUMN_TYPES.add(ColumnType.AUTO);
		DIMENSION_COLUMN_TYPES.add(ColumnType.GEO);
		DIMENSION_COLUMN_TYPES.add(ColumnType.DATE);
		DIMENSION_COLUMN_TYPES.add(ColumnType.BOOLEAN);
		DIMENSION_COLUMN_TYPES.add(ColumnType.PERSON);
		DIMENSION_COLUMN_TYPES.add(ColumnType.ORG);
		DIMENSION_COLUMN_TYPES.add(ColumnType.ENUM);
		DIMENSION_COLUMN_TYPES.add(ColumnType.GEOMETRY);
		DIMENSION_COLUMN_TYPES.add(ColumnType.NO_TYPE);

		// Six numeric-style types count as measures, and DURATION and PERCENT are among them.
		MEASURE_COLUMN_TYPES.add(ColumnType.NUMBER);
		MEASURE_COLUMN_TYPES.add(ColumnType.POSITIVE_NUMBER);
		MEASURE_COLUMN_TYPES.add(ColumnType.DECIMAL_NUMBER);
		MEASURE_COLUMN_TYPES.add(ColumnType.CURRENCY);
		MEASURE_COLUMN_TYPES.add(ColumnType.PERCENT);
		MEASURE_COLUMN_TYPES.add(ColumnType.DURATION);
	}
	
	/**
	 * The null check returns null straight away, so a null name never reaches the map lookup.
	 */
	public static WindowFunction getWindowFunctionType(String windowFunction){
		if(windowFunction != null)
			return WINDOWFUNCTION_TYPE_MAP.getVal(windowFunction);
		else
		    return null;
	}
	
	/**
	 * Relative date parts become their absolute forms, for example "month" gives "absmonth" and
	 * "week" gives "absweek". Day-level and time keys ("date", "day", "weekday", "datetime") and
	 * "range" all become "fulldate", while "year" and "hour" map to themselves.
	 */
	public static String getDimensionFunctionUsingDateCriteriaType(String criteriaFilterType) {
		String dimensionDateFunction;
		// A switch on a String throws NullPointerException when criteriaFilterType is null, before
		// any case is checked.
		switch (criteriaFilterType) {
		case "year":
			dimensionDateFunction = "year";
			break;
		case "absquarter":
			dimensionDateFunction = "absquarter";
			break;
		case "quarter":
			dimensionDateFunction = "absquarter";
			break;
		case "absmonth":
			dimensionDateFunction = "absmonth";
			break;	
		case "month":
			dimensionDateFunction = "absmonth";
			break;
		case "absweek":
			dimensionDateFunction = "absweek";
			break;
		case "week":
			dimensionDateFunction = "absweek";
			break;
		case "date":
			dimensionDateFunction = "fulldate";
			break;
		case "weekday":
			dimensionDateFunction = "fulldate";
			break;
		case "day":
			dimensionDateFunction = "fulldate";
			break;
		case "hour":
			dimensionDateFunction = "hour";
			break;
		case "datetime":
			dimensionDateFunction = "fulldate";
			break;
		case "range":
			dimensionDateFunction = "fulldate";
			break;
		default:
			// Any criteria key not listed above, such as "ranking", "fulldate" or
			// "individualvalues", ends here with an exception rather than a default function.
			throw new IllegalArgumentException("Invalid dateCriteria Filter Type");
		}
		return dimensionDateFunction;
	}
	/**
	 * This is a reverse lookup, for example CriteriaType.ABS_WEEK gives "absweek".
	 */
	public static String getCriteriaTypeInString(CriteriaType function) {
		return CRITERIA_TYPE_MAP.getKey(function);
	}
	
	/**
	 * The order of the checks decides the result. Date is tested first, then numeric or percent,
	 * then text, and the first match wins. A type that passes none of them gives null, which
	 * callers must handle. A null columnDetails throws NullPointerException at the first line.
	 */
	public static QDCriteriaType getCriteriaTypeUsingColDetails(ColumnDetails columnDetails) {
		ColumnType columnType = columnDetails.getColumnType();
		if (DataModelUtil.isEntityTypeDate(columnType) ) {
			return QDCriteriaType.DATE_CRITERIA;
		} 
		else if (DataModelUtil.isEntityTypeNumeric(columnType) || DataModelUtil.isEntityTypePercent(columnType)) { 
			return QDCriteriaType.NUMERIC_CRITERIA;
		} 
		else if(DataModelUtil.isEntityTypeText(columnType)) {
			return QDCriteriaType.STRING_CRITERIA;
		} 
		return null;
	}

	/**
	 * This is the reverse of getFunctionType, for example Function.DISTINCT_COUNT gives "dc".
	 */
	public static String getFunctionTypeInString(Function function) {
		return FUNCTION_TYPE_MAP.getKey(function);
	}

	/**
	 * The text must match a key exactly, including the category prefix, for example "chart_bar"
	 * and not just "bar". Unlike the window-function getters, there is no null check before the
	 * lookup.
	 */
	public static VisualizationType getVisualizationType(String visualizationType) {
		return VISUALIZATION_TYPE_MAP.getVal(visualizationType);
	}
	
	/**
	 * The result always has length 2 and holds {category, subtype}. For example,
	 * CHART__STACKED_BAR gives "chart_stacked bar", which splits into {"chart", "stacked bar"}. An
	 * enum with no key leaves both slots null.
	 */
	public static String[] getVisualizationTypeInString(VisualizationType visualizationEnumType) {
		String[] visualizationTypes=new String[2];
		String visualizationType = VISUALIZATION_TYPE_MAP.getKey(visualizationEnumType);
		if(visualizationType != null) {
			// String.split drops trailing empty strings, so "summary_" gives only {"summary"}. A
			// key with two or more underscores would give more than two tokens and overflow the
			// array.
			String[] tempTokens= visualizationType.split("_");
			for(int i=0;i<tempTokens.length;i++) {
				visualizationTypes[i]= tempTokens[i] ;
			}
		}
		return   visualizationTypes;
	}
	
	/**
	 * Returns the shared MEASURE_COLUMN_TYPES instance itself, not a copy.
	 */
	public static Set<ColumnType> getMeasureColumnTypes() {
		return MEASURE_COLUMN_TYPES;
	}

    /**
     * The criteria table is separate from the function table, so "range" here gives
     * CriteriaType.RANGE, while getFunctionType("range") gives Function.RANGE.
     */
    public static CriteriaType getCriteriaType(String function) {
		return CRITERIA_TYPE_MAP.getVal(function);
	}
	
	public static Function getFunctionType(String function) {
		return FUNCTION_TYPE_MAP.getVal(function);
	}
    
	/**
	 * Returns a boxed Boolean, but every path returns true or false and never null. A null
	 * candidate gives false without touching the set.
	 */
	public static Boolean isBackupDatecolumn(String candidate) {
		
		if(candidate != null) {
			if(BACKUP_DATE_COLUMNS.contains(candidate)) {
				return true;
			}
			return false;
		}	
		return false;
	}

	
	/**
	 * Returns the shared DIMENSION_COLUMN_TYPES instance itself, not a copy.
	 */
	public static Set<ColumnType> getDimensionColumnTypes() {
		return DIMENSION_COLUMN_TYPES;
	}

	/**
	 * This mirrors getWindowFunctionType: a null enum returns null before the reverse lookup, and
	 * otherwise the result is the phrase key, for example RUNNING_TOTAL gives "running total".
	 */
	public static  String getWindowFunctionTypeInString(WindowFunction windowFunction) 
	{
		if(windowFunction != null)
		    return WINDOWFUNCTION_TYPE_MAP.getKey(windowFunction);
		else
			return null;
	}

}
