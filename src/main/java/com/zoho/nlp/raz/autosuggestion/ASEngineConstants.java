/*
 * Collects the fixed vocabulary of the auto-suggestion engine: the words for measure, dimension
 * and date functions, arrays that group those words by column type, numeric limits, default sample
 * column names and filter values, and one shared five-thread pool. Nothing here is computed at run
 * time. Each array is a single shared instance, so writing into an element changes it for every
 * reader. The static final String and int fields are compile-time constants that javac copies into
 * the classes using them, so a changed value reaches those classes only after they are recompiled
 * too.
 */
package com.zoho.nlp.raz.autosuggestion;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 
 * <b> This class specifies constant values/strings used in the core aspects of 
 * 	   the RAZ auto-suggestion algorithm.
 */
public class ASEngineConstants 
{

	/*
	 * Thread pool shared by the auto-suggestion engine
	 * */
	public static ExecutorService executor = Executors.newFixedThreadPool(5);
	
	/*
	 * Tag and probability used for NERs treated as other
	 * */
	public static final String NER_OTHER = "other";
	/**
	 * Boxed Double rather than double, so an == test against another Double compares object
	 * references; compare with equals or unbox first.
	 */
	public static final Double NER_OTHER_PROBABILITY = 0.0;
    
	/**
	 * Maximum, minimum and average each have three spellings (full word, short form, short form
	 * with a trailing period), while total has only one.
	 */
	public static final String MEASURE_FUNCTION_TOTAL              = "total";   
	public static final String MEASURE_FUNCTION_MAXIMUM_TYPE1      = "maximum"; 
	public static final String MEASURE_FUNCTION_MINIMUM_TYPE1      = "minimum"; 
	public static final String MEASURE_FUNCTION_AVERAGE_TYPE1      = "average";
	public static final String MEASURE_FUNCTION_MAXIMUM_TYPE2      = "max";   
	public static final String MEASURE_FUNCTION_MINIMUM_TYPE2      = "min"; 
	public static final String MEASURE_FUNCTION_AVERAGE_TYPE2      = "avg";
	public static final String MEASURE_FUNCTION_MAXIMUM_TYPE3      = "max."; 
	public static final String MEASURE_FUNCTION_MINIMUM_TYPE3      = "min."; 
	public static final String MEASURE_FUNCTION_AVERAGE_TYPE3      = "avg.";
	public static final String MEASURE_FUNCTION_STANDARDDEVIATION  = "standard deviation";
	public static final String MEASURE_FUNCTION_VARIANCE           = "variance";
    /**
     * These two words are shared by the dimension-aggregate, numeric-column, text-column measure
     * and text-column dimension arrays below.
     */
    public static final String MEASURE_FUNCTION_COUNT              = "count";
    public static final String MEASURE_FUNCTION_DISTINCTCOUNT      = "distinct count";
    
    /**
     * Dimension function words; "measure" and "dimension" here are function values, not column
     * kinds.
     */
    public static final String DIMENSION_FUNCTION_RANGE     = "range";
    public static final String DIMENSION_FUNCTION_DIMENSION = "dimension";
    public static final String DIMENSION_FUNCTION_MEASURE   = "measure";
    public static final String DIMENSION_FUNCTION_ACTUAL    = "actual";
 
    /**
     * Adverb forms ("yearly"), while the DATE_TYPE2 group below uses noun forms ("year") and adds
     * seasonal variants.
     */
    public static final String DATE_FUNCTION_WEEKLY    = "weekly";
    public static final String DATE_FUNCTION_HOURLY    = "hourly";
    public static final String DATE_FUNCTION_DAILY     = "daily";
    public static final String DATE_FUNCTION_MONTHLY   = "monthly"; 
    public static final String DATE_FUNCTION_QUARTERLY = "quarterly"; 
    public static final String DATE_FUNCTION_YEARLY    = "yearly";
    
    public static final String DATE_TYPE2_FUNCTION_WEEK           = "week";
    public static final String DATE_TYPE2_FUNCTION_SEASONALWEEK   = "seasonal week";
    public static final String DATE_TYPE2_FUNCTION_HOUR           = "hour";
    public static final String DATE_TYPE2_FUNCTION_DAY            = "day";
    public static final String DATE_TYPE2_FUNCTION_DATEANDTIME    = "date and time";
    public static final String DATE_TYPE2_FUNCTION_DATE           = "date";
    public static final String DATE_TYPE2_FUNCTION_WEEKDAY        = "weekday";
    public static final String DATE_TYPE2_FUNCTION_MONTH          = "month";
    public static final String DATE_TYPE2_FUNCTION_SEASONALMONTH  = "seasonal month";
    public static final String DATE_TYPE2_FUNCTION_SEASONALDAY    = "seasonal day";
    public static final String DATE_TYPE2_FUNCTION_QUARTER        = "quarter";
    public static final String DATE_TYPE2_FUNCTION_SEASONALQUARTER= "seasonal quarter";
    public static final String DATE_TYPE2_FUNCTION_YEAR           = "year";
  
    /**
     * Boxed Integer holding 5; unlike the int limits further down, it is not a compile-time
     * constant.
     */
    public static final Integer MAX_BEST_COLUMNS_FOR_SUGGESTION    = 5;    
    
    
    /*
     *  function list initialization for various column types
     */
    
    public static final String[] POSSIBLE_MEASURE_FUNCTIONS        = {MEASURE_FUNCTION_TOTAL, MEASURE_FUNCTION_MAXIMUM_TYPE1, MEASURE_FUNCTION_MINIMUM_TYPE1, MEASURE_FUNCTION_AVERAGE_TYPE1};
	/**
	 * Same three words, in the same order, as NUMERICCOLUMN_DIMENSION_FUNCTIONS, but a separate
	 * array, so changing one does not change the other.
	 */
	public static final String[] POSSIBLE_DIMENSION_FUNCTIONS      = {DIMENSION_FUNCTION_RANGE, DIMENSION_FUNCTION_MEASURE, DIMENSION_FUNCTION_DIMENSION};
	public static final String[] POSSIBLE_DIMENSION_AGGREGATE_FUNCTIONS = {MEASURE_FUNCTION_COUNT, MEASURE_FUNCTION_DISTINCTCOUNT};
	/**
	 * POSSIBLE_MEASURE_FUNCTIONS without total.
	 */
	public static final String[] RESTRICTED_MEASURE_FUNCTIONS = {MEASURE_FUNCTION_MAXIMUM_TYPE1, MEASURE_FUNCTION_MINIMUM_TYPE1, MEASURE_FUNCTION_AVERAGE_TYPE1};
	/**
	 * This array and BEST_DATE_FUNCTIONS list the same six words, hourly up to yearly;
	 * INITIAL_DATEFUNCTIONS holds the same six in reverse order.
	 */
	public static final String[] POSSIBLE_DATE_FUNCTIONS           = {DATE_FUNCTION_HOURLY, DATE_FUNCTION_DAILY, DATE_FUNCTION_WEEKLY, DATE_FUNCTION_MONTHLY, DATE_FUNCTION_QUARTERLY, DATE_FUNCTION_YEARLY};
    public static final String[] BEST_DATE_FUNCTIONS               = {DATE_FUNCTION_HOURLY, DATE_FUNCTION_DAILY, DATE_FUNCTION_WEEKLY, DATE_FUNCTION_MONTHLY, DATE_FUNCTION_QUARTERLY, DATE_FUNCTION_YEARLY};
    /**
     * Twelve entries; BEST_DATETYPE2_FUNCTIONS is its first six, in the same order.
     */
    public static final String[] POSSIBLE_DATETYPE2_FUNCTIONS      = {DATE_TYPE2_FUNCTION_YEAR, DATE_TYPE2_FUNCTION_QUARTER, DATE_TYPE2_FUNCTION_MONTH, DATE_TYPE2_FUNCTION_WEEK, DATE_TYPE2_FUNCTION_DATE, DATE_TYPE2_FUNCTION_DATEANDTIME, DATE_TYPE2_FUNCTION_SEASONALQUARTER, DATE_TYPE2_FUNCTION_SEASONALMONTH, DATE_TYPE2_FUNCTION_SEASONALWEEK, DATE_TYPE2_FUNCTION_WEEKDAY, DATE_TYPE2_FUNCTION_SEASONALDAY, DATE_TYPE2_FUNCTION_HOUR};
    public static final String[] BEST_DATETYPE2_FUNCTIONS          = {DATE_TYPE2_FUNCTION_YEAR, DATE_TYPE2_FUNCTION_QUARTER, DATE_TYPE2_FUNCTION_MONTH, DATE_TYPE2_FUNCTION_WEEK, DATE_TYPE2_FUNCTION_DATE, DATE_TYPE2_FUNCTION_DATEANDTIME}; 
    /**
     * POSSIBLE_MEASURE_FUNCTIONS followed by count and distinct count.
     */
    public static final String[] NUMERICCOLUMN_MEASURE_FUNCTIONS   = {MEASURE_FUNCTION_TOTAL, MEASURE_FUNCTION_MAXIMUM_TYPE1, MEASURE_FUNCTION_MINIMUM_TYPE1, MEASURE_FUNCTION_AVERAGE_TYPE1, MEASURE_FUNCTION_COUNT, MEASURE_FUNCTION_DISTINCTCOUNT};
	public static final String[] TEXTCOLUMN_MEASURE_FUNCTIONS      = {DIMENSION_FUNCTION_RANGE, MEASURE_FUNCTION_COUNT, MEASURE_FUNCTION_DISTINCTCOUNT};
	public static final String[] NUMERICCOLUMN_DIMENSION_FUNCTIONS = {DIMENSION_FUNCTION_RANGE, DIMENSION_FUNCTION_MEASURE, DIMENSION_FUNCTION_DIMENSION};
	public static final String[] TEXTCOLUMN_DIMENSION_FUNCTIONS    = {DIMENSION_FUNCTION_ACTUAL, MEASURE_FUNCTION_COUNT, MEASURE_FUNCTION_DISTINCTCOUNT};
	/**
	 * The only array that uses DATE_TYPE2_FUNCTION_DAY; POSSIBLE_DATETYPE2_FUNCTIONS contains
	 * seasonal day but not plain day.
	 */
	public static final String[] DATEFUNCTIONS_TYPE2               = {DATE_TYPE2_FUNCTION_YEAR, DATE_TYPE2_FUNCTION_QUARTER, DATE_TYPE2_FUNCTION_MONTH, DATE_TYPE2_FUNCTION_WEEK, DATE_TYPE2_FUNCTION_DAY}; 
	/**
	 * Plain literals, not the constants above, and several spellings ("absquarter", "datetime",
	 * "fulldate") match no constant; "datetime" differs from DATE_TYPE2_FUNCTION_DATEANDTIME,
	 * "date and time", so exact string comparison between the two sets fails for that pair.
	 */
	public static final String[] DATECOLUMN_DIMENSION_FUNCTIONS    = {"year", "quarter", "absquarter", "month", "absmonth", "week", "absweek", "weekday", "day", "hour", "datetime", "fulldate", "date"}; 
	/**
	 * The same four words as POSSIBLE_MEASURE_FUNCTIONS, but with average moved ahead of maximum
	 * and minimum.
	 */
	public static final String[] INITIAL_MEASUREFUNCTIONS          = {MEASURE_FUNCTION_TOTAL, MEASURE_FUNCTION_AVERAGE_TYPE1, MEASURE_FUNCTION_MAXIMUM_TYPE1, MEASURE_FUNCTION_MINIMUM_TYPE1};
	public static final String[] INITIAL_DATEFUNCTIONS          = {DATE_FUNCTION_YEARLY, DATE_FUNCTION_QUARTERLY, DATE_FUNCTION_MONTHLY, DATE_FUNCTION_WEEKLY, DATE_FUNCTION_DAILY, DATE_FUNCTION_HOURLY};
    /**
     * Its first entry equals DEFAULT_TOPBOTTOM.
     */
    public static final String[] INITIAL_TOPBOTTOM_CRITERIA          = {"top 10", "top 5", "bottom 10", "bottom 5"};
    /* Max templates */
    public static final int MAX_TEMPLATES = 100; 
    /**
     * Ints paired with the MAX_TEMPLATES limit; as compile-time constants they are copied into
     * their users at compile time.
     */
    public static final int MAX_SUGGESTIONS_FOR_TEMPLATE = 50; 
    public static final int MAX_AMBIGUOUS_SET = 2; 
    public static final int MAX_AMBIGUOUS_COLUMNS_FOR_OTHERPOSSIBLEENTITIES = 3; 
    
    /*
     * Initialization of Default column keys and NERs 
     */
    
    public static final String DEFAULT_DIMENSION        = "product";
    /**
     * Default column keys written as literals, independent of any real column.
     */
    public static final String DEFAULT_MEASURE          = "sales";
	public static final String DEFAULT_DATECRITERIAKEY  = "order-date";
	public static final String DEFAULT_STRINGCRITERIAKEY  = "category";
	public static final String DEFAULT_NUMERICCRITERIAKEY  = "profit";
	/**
	 * This literal equals MEASURE_FUNCTION_TOTAL, the next equals DIMENSION_FUNCTION_ACTUAL, and
	 * the two date defaults equal DATE_FUNCTION_YEARLY and DATE_TYPE2_FUNCTION_YEAR; they are
	 * separate literals, so editing one side does not update the other.
	 */
	public static final String DEFAULT_MEASUREFUNCTION  = "total";
	public static final String DEFAULT_DIMENSIONFUNCTION  = "actual";
	public static final String DEFAULT_DATEFUNCTION     = "yearly";
	public static final String DEFAULT_DATEFUNCTION2    = "year";
	public static final String DEFAULT_DATE_IMPLICIT     = "today";
	public static final String DEFAULT_DATE_RELATIVE        = "last year";
	public static final String DEFAULT_DATE_MONTH     = "march";
	public static final String DEFAULT_DATE_QUARTER     = "first quarter";
	public static final String DEFAULT_DATE_WEEKNAME    = "sunday";
	/**
	 * The year defaults on this and the following lines all repeat the same year, so changing it
	 * means editing each literal.
	 */
	public static final String DEFAULT_DATE_YEAR     = "2016";
	public static final String DEFAULT_DATE_MONTHYEAR     = "march 2016";
	public static final String DEFAULT_DAYMONTHYEAR     = "2nd march 2016";
	public static final String DEFAULT_DATE_DAYYEAR     = "2nd 2016";
	public static final String DEFAULT_DATE_DATE        = "02/03/1994";
	public static final String DEFAULT_DATE_WEEK        = "week 1";
	public static final String DEFAULT_DATE_WEEKYEAR    = "week 1 OF 2016";
	public static final String DEFAULT_DATE_QUARTERYEAR = "1st quarter of 2016";
	public static final String DEFAULT_DATE_RANGE       = "from 2010 to 2016";
	/**
	 * The above, below and range samples reuse the number in this single value, with the range
	 * going from it to twice it.
	 */
	public static final String DEFAULT_NUMERIC_VALUE      = "10000";
	public static final String DEFAULT_NUMERIC_ABOVE      = "above 10000";
	public static final String DEFAULT_NUMERIC_BELOW      = "below 10000";
	public static final String DEFAULT_NUMERIC_RANGE      = "between 10000 and 20000";
	public static final String DEFAULT_STRING_VALUE     = "acme";
	public static final String DEFAULT_TOPBOTTOM     = "top 10";
	
	/* 
	 * Arrays initialized to form queries for auto-suggestion
	 */
	
	public static final String[] INITIAL_TEMPLATES 	               = {"column", "measurefunction", "datefunction"};

	
	/* 
	 * For grouping the objects from the auto-suggestion queries 
	 */
	public static final int SUGGESTIONS_GROUPING_VALUE = 3;
	
	
	/* 
	 * Max combinations and parameters for auto-suggestion queries 
	 */
	
	public static final int MAX_COMBINATIONS_FOR_AUTOSUGGEST = 2;
	/**
	 * Int limits on the number of combinations and iterations, next to
	 * MAX_COMBINATIONS_FOR_AUTOSUGGEST above.
	 */
	public static final int MAX_COMB_FOR_ASG_USING_PARTIALDATA = 5;
	public static final int MAX_ITERTATIONS_FOR_OTHER_POSSIBLE_COLUMNS_SUGGESTION = 6;
	
	/**
	 * Application Properties
	 */
	public static final String APP_PROPERTY_ALLOW_TEMPLATES_SUGGESTIONS_FOR_SPANISH = "RAZ_ALLOW_TEMPLATES_SUGGESTIONS_FOR_SPANISH";
	
}
