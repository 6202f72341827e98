/*
 * Holds the auto-suggestion engine's shared vocabulary as static constants: words for measure,
 * dimension and date functions, arrays that group those words by column kind, sample phrases used
 * as defaults, and numeric limits. It also holds one shared thread pool. There are no methods, so
 * no call order applies. The pool and the arrays are built once, when the class is first
 * initialized, and every caller in the JVM shares them.
 */
package com.zoho.nlp.raz.autosuggestion;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ASEngineConstants {
	
	/**
	 * The five worker threads are created when the class is first initialized and stay alive until
	 * the pool is shut down. Tasks beyond five wait in the pool's unbounded queue. The field is
	 * not final, so assigning a new pool does not stop the old pool's threads.
	 */
	public static ExecutorService executor = Executors.newFixedThreadPool(5);
		 
	public static final String NER_OTHER = "other"; 
	public static final Double NER_OTHER_PROBABILITY = 0.0;
	
	public static final String MEASURE_FUNCTION_TOTAL = "total"; 
	/**
	 * Maximum, minimum and average each come in three spellings: the full word (TYPE1), an
	 * abbreviation (TYPE2) and the abbreviation with a trailing period (TYPE3). Only the TYPE1
	 * words appear in the arrays below, so searching those arrays for a TYPE2 or TYPE3 spelling
	 * finds nothing.
	 */
	public static final String MEASURE_FUNCTION_MAXIMUM_TYPE1 = "maximum"; 
	public static final String MEASURE_FUNCTION_MINIMUM_TYPE1 = "minimum";
	public static final String MEASURE_FUNCTION_AVERAGE_TYPE1 = "average";
	public static final String MEASURE_FUNCTION_MAXIMUM_TYPE2 = "max";
	public static final String MEASURE_FUNCTION_MINIMUM_TYPE2 = "min";
	public static final String MEASURE_FUNCTION_AVERAGE_TYPE2 = "avg";
	public static final String MEASURE_FUNCTION_MAXIMUM_TYPE3 = "max."; 
	public static final String MEASURE_FUNCTION_MINIMUM_TYPE3 = "min.";
	public static final String MEASURE_FUNCTION_AVERAGE_TYPE3 = "avg.";
	public static final String MEASURE_FUNCTION_STANDARDDEVIATION = "standard deviation";
	public static final String MEASURE_FUNCTION_VARIANCE = "variance";
	public static final String MEASURE_FUNCTION_COUNT = "count"; 
	public static final String MEASURE_FUNCTION_DISTINCTCOUNT = "distinct count";  

	/**
	 * Several of these words, and the count words above, turn up in more than one array below, so
	 * one word can belong to several groups.
	 */
	public static final String DIMENSION_FUNCTION_RANGE = "range";
	public static final String DIMENSION_FUNCTION_DIMENSION = "dimension";
	public static final String DIMENSION_FUNCTION_MEASURE = "measure";
	public static final String DIMENSION_FUNCTION_ACTUAL = "actual";
	
	public static final String DATE_FUNCTION_WEEKLY = "weekly";
	public static final String DATE_FUNCTION_HOURLY = "hourly";
	public static final String DATE_FUNCTION_DAILY = "daily";
	public static final String DATE_FUNCTION_MONTHLY = "monthly";
	public static final String DATE_FUNCTION_QUARTERLY = "quarterly";
	public static final String DATE_FUNCTION_YEARLY = "yearly";
	
	/**
	 * This second date vocabulary names a period rather than a frequency, for example "year" here
	 * against "yearly" above. The seasonal words have no frequency counterpart.
	 */
	public static final String DATE_TYPE2_FUNCTION_WEEK = "week";
	public static final String DATE_TYPE2_FUNCTION_SEASONALWEEK = "seasonal week";
	public static final String DATE_TYPE2_FUNCTION_HOUR = "hour";
	public static final String DATE_TYPE2_FUNCTION_DAY = "day";
	public static final String DATE_TYPE2_FUNCTION_DATEANDTIME = "date and time";
	public static final String DATE_TYPE2_FUNCTION_DATE = "date";
	public static final String DATE_TYPE2_FUNCTION_WEEKDAY = "weekday";
	public static final String DATE_TYPE2_FUNCTION_MONTH = "month";
	public static final String DATE_TYPE2_FUNCTION_SEASONALMONTH = "seasonal month";
	public static final String DATE_TYPE2_FUNCTION_SEASONALDAY = "seasonal day";
	public static final String DATE_TYPE2_FUNCTION_QUARTER = "quarter";
	public static final String DATE_TYPE2_FUNCTION_SEASONALQUARTER = "seasonal quarter";
	public static final String DATE_TYPE2_FUNCTION_YEAR = "year";
	
	public static final Integer MAX_BEST_COLUMNS_FOR_SUGGESTION = 5;
	
	public static final String[] POSSIBLE_MEASURE_FUNCTIONS = new String[]{MEASURE_FUNCTION_TOTAL, MEASURE_FUNCTION_MAXIMUM_TYPE1, MEASURE_FUNCTION_MINIMUM_TYPE1, MEASURE_FUNCTION_AVERAGE_TYPE1};
    public static final String[] POSSIBLE_DIMENSION_FUNCTIONS = new String[]{DIMENSION_FUNCTION_RANGE, DIMENSION_FUNCTION_MEASURE, DIMENSION_FUNCTION_DIMENSION};
    public static final String[] POSSIBLE_DIMENSION_AGGREGATE_FUNCTIONS = new String[]{MEASURE_FUNCTION_COUNT, MEASURE_FUNCTION_DISTINCTCOUNT};
    /**
     * Same entries as POSSIBLE_MEASURE_FUNCTIONS without total, in the same order.
     */
    public static final String[] RESTRICTED_MEASURE_FUNCTIONS = new String[]{MEASURE_FUNCTION_MAXIMUM_TYPE1, MEASURE_FUNCTION_MINIMUM_TYPE1, MEASURE_FUNCTION_AVERAGE_TYPE1};
    public static final String[] POSSIBLE_DATE_FUNCTIONS = new String []{DATE_FUNCTION_HOURLY, DATE_FUNCTION_DAILY, DATE_FUNCTION_WEEKLY, DATE_FUNCTION_MONTHLY, DATE_FUNCTION_QUARTERLY, DATE_FUNCTION_YEARLY};
    /**
     * Holds the same six entries, in the same order, as POSSIBLE_DATE_FUNCTIONS. They are separate
     * arrays, so editing one does not change the other.
     */
    public static final String[] BEST_DATE_FUNCTIONS = new String []{DATE_FUNCTION_HOURLY, DATE_FUNCTION_DAILY, DATE_FUNCTION_WEEKLY, DATE_FUNCTION_MONTHLY, DATE_FUNCTION_QUARTERLY, DATE_FUNCTION_YEARLY};
    
    public static final String[] POSSIBLE_DATETYPE2_FUNCTIONS = new String[]{DATE_TYPE2_FUNCTION_YEAR, DATE_TYPE2_FUNCTION_QUARTER, DATE_TYPE2_FUNCTION_MONTH, DATE_TYPE2_FUNCTION_WEEK, DATE_TYPE2_FUNCTION_DATE, DATE_TYPE2_FUNCTION_DATEANDTIME,DATE_TYPE2_FUNCTION_SEASONALQUARTER, DATE_TYPE2_FUNCTION_SEASONALMONTH, DATE_TYPE2_FUNCTION_SEASONALWEEK, DATE_TYPE2_FUNCTION_WEEKDAY, DATE_TYPE2_FUNCTION_SEASONALDAY, DATE_TYPE2_FUNCTION_HOUR};
    /**
     * These are the first six of the twelve entries in POSSIBLE_DATETYPE2_FUNCTIONS, leaving out
     * the seasonal words, weekday and hour.
     */
    public static final String[] BEST_DATETYPE2_FUNCTIONS = new String[]{DATE_TYPE2_FUNCTION_YEAR, DATE_TYPE2_FUNCTION_QUARTER, DATE_TYPE2_FUNCTION_MONTH, DATE_TYPE2_FUNCTION_WEEK, DATE_TYPE2_FUNCTION_DATE, DATE_TYPE2_FUNCTION_DATEANDTIME};
        
    public static final String[] NUMERICCOLUMN_MEASURE_FUNCTIONS = new String[]{MEASURE_FUNCTION_TOTAL, MEASURE_FUNCTION_MAXIMUM_TYPE1, MEASURE_FUNCTION_MINIMUM_TYPE1, MEASURE_FUNCTION_AVERAGE_TYPE1, MEASURE_FUNCTION_COUNT, MEASURE_FUNCTION_DISTINCTCOUNT };
    /**
     * Text columns get range plus the two counting words. Total, maximum, minimum and average
     * appear only in the numeric list above.
     */
    public static final String[] TEXTCOLUMN_MEASURE_FUNCTIONS = new String[]{DIMENSION_FUNCTION_RANGE, MEASURE_FUNCTION_COUNT, MEASURE_FUNCTION_DISTINCTCOUNT };
    public static final String[] NUMERICCOLUMN_DIMENSION_FUNCTIONS = new String[]{DIMENSION_FUNCTION_RANGE, DIMENSION_FUNCTION_MEASURE, DIMENSION_FUNCTION_DIMENSION };
    /**
     * Mixes actual with the counting words from the measure side.
     */
    public static final String[] TEXTCOLUMN_DIMENSION_FUNCTIONS = new String[]{DIMENSION_FUNCTION_ACTUAL, MEASURE_FUNCTION_COUNT, MEASURE_FUNCTION_DISTINCTCOUNT  };
    /**
     * Differs from BEST_DATETYPE2_FUNCTIONS by taking day in place of date and by dropping date
     * and time.
     */
    public static final String[] DATEFUNCTIONS_TYPE2 = new String[]{DATE_TYPE2_FUNCTION_YEAR, DATE_TYPE2_FUNCTION_QUARTER, DATE_TYPE2_FUNCTION_MONTH, DATE_TYPE2_FUNCTION_WEEK, DATE_TYPE2_FUNCTION_DAY };
    /**
     * Written as string literals rather than the constants above, and in a different form:
     * "datetime" has no spaces, unlike DATE_TYPE2_FUNCTION_DATEANDTIME. The abs and fulldate
     * entries have no named constant at all, so editing a constant does not update this array.
     */
    public static final String[] DATECOLUMN_DIMENSION_FUNCTIONS = new String[]{"year", "quarter", "absquarter", "month", "absmonth", "week", "absweek", "weekday", "day", "hour", "datetime", "fulldate", "date" };
    
    /**
     * Same four words as POSSIBLE_MEASURE_FUNCTIONS, reordered to total, average, maximum,
     * minimum.
     */
    public static final String[] INITIAL_MEASUREFUNCTIONS = new String[]{ MEASURE_FUNCTION_TOTAL, MEASURE_FUNCTION_AVERAGE_TYPE1, MEASURE_FUNCTION_MAXIMUM_TYPE1, MEASURE_FUNCTION_MINIMUM_TYPE1 };
	/**
	 * POSSIBLE_DATE_FUNCTIONS in reverse, from yearly down to hourly.
	 */
	public static final String[] INITIAL_DATEFUNCTIONS = new String[]{ DATE_FUNCTION_YEARLY, DATE_FUNCTION_QUARTERLY, DATE_FUNCTION_MONTHLY, DATE_FUNCTION_WEEKLY, DATE_FUNCTION_DAILY,DATE_FUNCTION_HOURLY }; 
	/**
	 * DEFAULT_TOPBOTTOM below repeats the first entry here as its own literal, so changing one
	 * does not change the other.
	 */
	public static final String[] INITIAL_TOPBOTTOM_CRITERIA = new String[]{"top 10","top 5", "bottom 10", "bottom 5"};
	public static final String[] INITIAL_TEMPLATES = new String[]{"column", "measurefunction", "datefunction"};
	
    public static final int MAX_TEMPLATES = 100;
    public static final int MAX_SUGGESTIONS_FOR_TEMPLATE = 50;
    public static final int MAX_AMBIGUOUS_SET = 2;
    public static final int MAX_AMBIGUOUS_COLUMNS_FOR_OTHERPOSSIBLEENTITIES = 3;
	
    public static final String DEFAULT_DIMENSION = "product";
    public static final String DEFAULT_MEASURE = "sales";
	public static final String DEFAULT_DATECRITERIAKEY = "order-date";
	public static final String DEFAULT_STRINGCRITERIAKEY = "category";
	public static final String DEFAULT_NUMERICCRITERIAKEY = "profit";
	
	/**
	 * These literals hold the same text as MEASURE_FUNCTION_TOTAL, DIMENSION_FUNCTION_ACTUAL,
	 * DATE_FUNCTION_YEARLY and DATE_TYPE2_FUNCTION_YEAR but are not bound to them, so changing one
	 * of those words leaves these defaults as they are.
	 */
	public static final String DEFAULT_MEASUREFUNCTION = "total";
	public static final String DEFAULT_DIMENSIONFUNCTION = "actual";
	public static final String DEFAULT_DATEFUNCTION = "yearly";
	public static final String DEFAULT_DATEFUNCTION2 = "year";
			
	/**
	 * One sample phrase for each kind of filter: implicit, relative and absolute dates, numeric
	 * values and bounds, text values and top/bottom. They are plain text and nothing in this class
	 * parses them.
	 */
	public static final String DEFAULT_DATE_IMPLICIT = "today";
	public static final String DEFAULT_DATE_RELATIVE = "last year";
	public static final String DEFAULT_DATE_MONTH = "march";
	public static final String DEFAULT_DATE_QUARTER = "first quarter";
	public static final String DEFAULT_DATE_WEEKNAME = "sunday";
	public static final String DEFAULT_DATE_YEAR = "2016";
	public static final String DEFAULT_DATE_MONTHYEAR = "march 2016";
	public static final String DEFAULT_DAYMONTHYEAR = "2nd march 2016";
	public static final String DEFAULT_DATE_DAYYEAR = "2nd 2016";
	public static final String DEFAULT_DATE_DATE = "02/03/1994";
	public static final String DEFAULT_DATE_WEEK = "week 1";
	public static final String DEFAULT_DATE_WEEKYEAR = "week 1 OF 2016";
	public static final String DEFAULT_DATE_QUARTERYEAR = "1st quarter of 2016";
	public static final String DEFAULT_DATE_RANGE = "from 2010 to 2016";
	public static final String DEFAULT_NUMERIC_VALUE = "10000";
	public static final String DEFAULT_NUMERIC_ABOVE = "above 10000"; 
	public static final String DEFAULT_NUMERIC_BELOW = "below 10000"; 
	public static final String DEFAULT_NUMERIC_RANGE = "between 10000 and 20000"; 
	public static final String DEFAULT_STRING_VALUE = "acme"; 
	public static final String DEFAULT_TOPBOTTOM = "top 10"; 
	
	public static final int SUGGESTIONS_GROUPING_VALUE = 3;
	public static final int MAX_COMBINATIONS_FOR_AUTOSUGGEST = 2;
	public static final int MAX_COMB_FOR_ASG_USING_PARTIALDATA = 5;
	public static final int MAX_ITERTATIONS_FOR_OTHER_POSSIBLE_COLUMNS_SUGGESTION = 6;
}
