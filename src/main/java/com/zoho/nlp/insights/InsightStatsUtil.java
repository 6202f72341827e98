/*
 * Holds the string keys under which one insights request's stats are recorded, and records those
 * stats into maps kept in InsightThreadLocal. updateStats creates the stats map on first use and
 * stores it under a fixed attribute, so calls on the same thread add to the same map until
 * something replaces that attribute. AVG updates also keep a per-key count map in the same thread
 * local. Timing keys from the Python engine are translated to stats keys through a lookup built at
 * class load, and the file also builds display labels and random request ids.
 */
package com.zoho.nlp.insights;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import com.zoho.nlp.insights.diagnostic.DiagnosticConstants;
import com.zoho.nlp.insights.stats.InsightsStatsOperation;
import com.zoho.nlp.insights.threadlocal.InsightThreadLocal;

public class InsightStatsUtil {
	/**
	 * Keys for user, database and request details, as opposed to the analysis keys further down.
	 */
	public static final String USER_COUNTRY = "USER_COUNTRY";
	public static final String USER_LANGUAGE = "USER_LANGUAGE";
	public static final String USER_TIMEZONE = "USER_TIMEZONE";
	public static final String PLAN_NAME = "PLAN_NAME";
	public static final String DB_PERMISSION_TYPE = "DB_PERMISSION_TYPE";
	public static final String ZUID = "ZUID";
	public static final String DBID = "DBID";
	public static final String ORGID = "ORGID";
	public static final String TIME_STAMP = "TIME_STAMP";
	public static final String DB_CONNECTOR_TYPE = "DB_CONNECTOR_TYPE";
	public static final String IS_ASK_ZIA = "IS_ASK_ZIA";
	public static final String INSIGHTS_WORKSPACE_NAME = "INSIGHTS_WORKSPACE_NAME";
	public static final String INSIGHTS_LANGUAGE = "INSIGHTS_LANGUAGE";
	public static final String INSIGHTS_COUNTRY = "INSIGHTS_COUNTRY";
	public static final String INSIGHTS_TIMEZONE = "INSIGHTS_TIMEZONE";
	public static final String INSIGHTS_PRIORITY = "INSIGHTS_PRIORITY";
	public static final String ANONYMIZED_INPUT_QUERY = "ANONYMIZED_INPUT_QUERY";
	public static final String NUMBER_OF_INSIGHTS = "NUMBER_OF_INSIGHTS";

	/**
	 * Keys for table steps and execution time; like the request details above, they are labels but
	 * not insight finders.
	 */
	public static final String CREATE_TABLE = "CREATE_TABLE";
	public static final String FETCH_DATA = "FETCH_DATA";
	public static final String INSERT_TABLE = "INSERT_TABLE";

	public static final String EXECUTION_TIME = "EXECUTION_TIME";

	/**
	 * From here on, each key names an insight finder and must be added both to STAT_LABELS and to
	 * INSIGHT_FINDERS_SET for isInsightFinder to see it.
	 */
	public static final String AGGREGATE_SUM = "AGGREGATE_SUM";

	public static final String AGGREGATE_DIMENSION_COUNT = "AGGREGATE_DIMENSION_COUNT";

	public static final String AGGREGATE_MIN_MAX = "AGGREGATE_MIN_MAX";

	public static final String PERCENT_BTW_MEASURES = "PERCENT_BTW_MEASURES";

	public static final String AGGREGATE_MEASURE_COUNT = "AGGREGATE_MEASURE_COUNT";

	public static final String CORRELATION_BW_MEASURES = "CORRELATION_BW_MEASURES";

	public static final String AGGREGATE_MODE = "AGGREGATE_MODE";

	public static final String AGGREGATE_MEASURE_STANDARD_DEVIATION = "AGGREGATE_MEASURE_STANDARD_DEVIATION";

	public static final String DIMENSION_MIN_MAX = "DIMENSION_MIN_MAX";

	public static final String PARETO_ANALYSIS = "PARETO_ANALYSIS";

	public static final String SKEWNESS = "SKEWNESS";
	public static final String LOW_VARIANCE_SINGLE_DIMENSION = "LOW_VARIANCE_SINGLE_DIMENSION";
	public static final String THRESHOLD_FOR_X_AXIS_DIM = "THRESHOLD_FOR_X_AXIS_DIM";

	public static final String AVERAGE_OVER_PERIOD = "AVERAGE_OVER_PERIOD";

	public static final String DATE_MIN_MAX = "DATE_MIN_MAX";

	public static final String PERCENT_CHANGE_RECENT_PERIOD = "PERCENT_CHANGE_RECENT_PERIOD";

	public static final String PERCENT_CHANGE_OVER_TIME = "PERCENT_CHANGE_OVER_TIME";

	public static final String TIMESERIES = "TIMESERIES";

	public static final String OUTLIERS = "OUTLIERS";

	public static final String YEAR_OVER_YEAR = "YEAR_OVER_YEAR";
	
	public static final String TIME_OVER_TIME = "TIME_OVER_TIME";
	
	public static final String COEFFICIENT_OF_VARIANCE_DATE = "COEFFICIENT_OF_VARIANCE_DATE";

	public static final String THRESHOLD_FOR_X_AXIS_DATE = "THRESHOLD_FOR_X_AXIS_DATE";
	
	public static final String VARIANCE_ACROSS_TWO_TEXT_DIMENSION = "VARIANCE_ACROSS_TWO_TEXT_DIMENSION";
	
	public static final String WINDOW_MIN_MAX = "WINDOW_MIN_MAX";
	
	public static final String CRITERIA_LAST_DATE_TREND = "CRITERIA_LAST_DATE_TREND";
	public static final String LARGEST_INCLINE_DECLINE = "LARGEST_INCLINE_DECLINE";
	public static final String LOW_VARIANCE_FOR_DATE_ACROSS_DIMENSION = "LOW_VARIANCE_FOR_DATE_ACROSS_DIMENSION";
	public static final String CORRELATION_BTW_CRITERIA = "CORRELATION_BTW_CRITERIA";
	public static final String CRITERIA_AGGREGATES = "CRITERIA_AGGREGATES";
	public static final String CRITERIA_WISE_INCLINE_DECLINE = "CRITERIA_WISE_INCLINE_DECLINE";
	public static final String TIMESERIES_FOR_CRITERIA = "TIMESERIES_FOR_CRITERIA";
	public static final String OUTLIER_FOR_CRITERIA = "OUTLIER_FOR_CRITERIA";
	
	public static final String THRESHOLD_WITH_DATE_FOR_CRITERIA = "THRESHOLD_WITH_DATE_FOR_CRITERIA";
	public static final String THRESHOLD_WITH_ENUM_FOR_CRITERIA = "THRESHOLD_WITH_ENUM_FOR_CRITERIA";

	public static final String AVERAGE_FOR_ENUM = "AVERAGE_FOR_ENUM";

	/**
	 * Ordered list of every key declared above; callers that lay stats out as columns get this
	 * order from getStatLabels.
	 */
	private static final String[] STAT_LABELS = { USER_COUNTRY, USER_LANGUAGE, USER_TIMEZONE, PLAN_NAME,
			DB_PERMISSION_TYPE, ZUID, DBID, ORGID, TIME_STAMP, DB_CONNECTOR_TYPE, 
			IS_ASK_ZIA, INSIGHTS_WORKSPACE_NAME, INSIGHTS_LANGUAGE, INSIGHTS_COUNTRY, INSIGHTS_TIMEZONE, 
			INSIGHTS_PRIORITY, ANONYMIZED_INPUT_QUERY, NUMBER_OF_INSIGHTS, CREATE_TABLE, FETCH_DATA, 
			INSERT_TABLE, EXECUTION_TIME, AGGREGATE_SUM, AGGREGATE_DIMENSION_COUNT, 
			AGGREGATE_MIN_MAX, PERCENT_BTW_MEASURES, AGGREGATE_MEASURE_COUNT, CORRELATION_BW_MEASURES, 
			AGGREGATE_MODE, AGGREGATE_MEASURE_STANDARD_DEVIATION, DIMENSION_MIN_MAX, PARETO_ANALYSIS, 
			SKEWNESS,LOW_VARIANCE_SINGLE_DIMENSION, AVERAGE_OVER_PERIOD, DATE_MIN_MAX,
			PERCENT_CHANGE_RECENT_PERIOD, PERCENT_CHANGE_OVER_TIME, TIMESERIES, OUTLIERS, 
			VARIANCE_ACROSS_TWO_TEXT_DIMENSION,WINDOW_MIN_MAX,CRITERIA_LAST_DATE_TREND,LARGEST_INCLINE_DECLINE,
			LOW_VARIANCE_FOR_DATE_ACROSS_DIMENSION,CORRELATION_BTW_CRITERIA,CRITERIA_AGGREGATES,
			CRITERIA_WISE_INCLINE_DECLINE,
			TIMESERIES_FOR_CRITERIA,OUTLIER_FOR_CRITERIA, YEAR_OVER_YEAR, TIME_OVER_TIME,THRESHOLD_FOR_X_AXIS_DIM, THRESHOLD_FOR_X_AXIS_DATE, THRESHOLD_WITH_DATE_FOR_CRITERIA, THRESHOLD_WITH_ENUM_FOR_CRITERIA,
			COEFFICIENT_OF_VARIANCE_DATE,AVERAGE_FOR_ENUM};
	
	/**
	 * Only the analysis keys, so isInsightFinder is false for request details, table steps and
	 * EXECUTION_TIME.
	 */
	public static final Set<String> INSIGHT_FINDERS_SET = new HashSet<>();
	static {
        
        INSIGHT_FINDERS_SET.add(AGGREGATE_SUM);
        INSIGHT_FINDERS_SET.add(AGGREGATE_DIMENSION_COUNT);
        INSIGHT_FINDERS_SET.add(AGGREGATE_MIN_MAX);
        INSIGHT_FINDERS_SET.add(PERCENT_BTW_MEASURES);
        INSIGHT_FINDERS_SET.add(AGGREGATE_MEASURE_COUNT);
        INSIGHT_FINDERS_SET.add(CORRELATION_BW_MEASURES);
        INSIGHT_FINDERS_SET.add(AGGREGATE_MODE);
        INSIGHT_FINDERS_SET.add(AGGREGATE_MEASURE_STANDARD_DEVIATION);
        INSIGHT_FINDERS_SET.add(DIMENSION_MIN_MAX);
        INSIGHT_FINDERS_SET.add(PARETO_ANALYSIS);
        INSIGHT_FINDERS_SET.add(SKEWNESS);
        INSIGHT_FINDERS_SET.add(LOW_VARIANCE_SINGLE_DIMENSION);
        INSIGHT_FINDERS_SET.add(AVERAGE_OVER_PERIOD);
        INSIGHT_FINDERS_SET.add(DATE_MIN_MAX);
        INSIGHT_FINDERS_SET.add(PERCENT_CHANGE_RECENT_PERIOD);
        INSIGHT_FINDERS_SET.add(PERCENT_CHANGE_OVER_TIME);
        INSIGHT_FINDERS_SET.add(TIMESERIES);
        INSIGHT_FINDERS_SET.add(OUTLIERS);
        INSIGHT_FINDERS_SET.add(VARIANCE_ACROSS_TWO_TEXT_DIMENSION);
        INSIGHT_FINDERS_SET.add(WINDOW_MIN_MAX);
        INSIGHT_FINDERS_SET.add(CRITERIA_LAST_DATE_TREND);
        INSIGHT_FINDERS_SET.add(LARGEST_INCLINE_DECLINE);
        INSIGHT_FINDERS_SET.add(LOW_VARIANCE_FOR_DATE_ACROSS_DIMENSION);
        INSIGHT_FINDERS_SET.add(CORRELATION_BTW_CRITERIA);
        INSIGHT_FINDERS_SET.add(CRITERIA_AGGREGATES);
        INSIGHT_FINDERS_SET.add(CRITERIA_WISE_INCLINE_DECLINE);
        INSIGHT_FINDERS_SET.add(TIMESERIES_FOR_CRITERIA);
        INSIGHT_FINDERS_SET.add(OUTLIER_FOR_CRITERIA);
        INSIGHT_FINDERS_SET.add(YEAR_OVER_YEAR);
        INSIGHT_FINDERS_SET.add(TIME_OVER_TIME);
	    INSIGHT_FINDERS_SET.add(THRESHOLD_FOR_X_AXIS_DIM);
	    INSIGHT_FINDERS_SET.add(THRESHOLD_FOR_X_AXIS_DATE);
	    INSIGHT_FINDERS_SET.add(THRESHOLD_WITH_DATE_FOR_CRITERIA);
	    INSIGHT_FINDERS_SET.add(THRESHOLD_WITH_ENUM_FOR_CRITERIA);
	    INSIGHT_FINDERS_SET.add(COEFFICIENT_OF_VARIANCE_DATE);
	    INSIGHT_FINDERS_SET.add(AVERAGE_FOR_ENUM);
	}
	
	public static boolean isInsightFinder(String key) {
		// A null key gives false, since HashSet accepts null lookups.
		return INSIGHT_FINDERS_SET.contains(key);
	}
	
	public static String[] getStatLabels() {
		// Returns this class's own array, not a copy.
		return STAT_LABELS;
	}

	/**
	 * The request's stats map in the insight thread local; the engines open a fresh one per
	 * request.
	 */
	private static final String INSIGHTS_STATS_MAP = "INSIGHTS_STATS_MAP";
	/**
	 * Per-key number of values averaged so far by AVG; without it the running mean in updateStats
	 * could not weight the old mean.
	 */
	private static final String INSIGHTS_STATS_COUNT_MAP = "INSIGHTS_STATS_COUNT_MAP";

	/**
	 * Python engine log keys whose value is a time in seconds, and the stats key each is recorded
	 * under.
	 */
	private static final Map<String, String> PYTHON_LOGS_KEY_VS_STATS_KEY = new HashMap<>();
	static {
		// Each of these timing keys is registered below under its upper-cased name with a PYTHON_
		// prefix.
		String[] pythonTimeKeys = { DiagnosticConstants.PYTHON_META_PROCESSING_TIME,
				DiagnosticConstants.PYTHON_MISSING_DATA_HANDLING_TIME, DiagnosticConstants.PYTHON_DATA_ENCODING_TIME,
				DiagnosticConstants.PYTHON_NUMERIC_SCALING_TIME, DiagnosticConstants.PYTHON_TOTAL_DATA_PREPROCESSING_TIME,
				DiagnosticConstants.PYTHON_CORRELATION_MATRIX_TIME, DiagnosticConstants.PYTHON_GRAPH_CONSTRUCTION_TIME,
				DiagnosticConstants.PYTHON_CAUSAL_FACTORS_IDENTIFICATION_TIME };
		for (String pythonTimeKey : pythonTimeKeys) {
			// Locale.ENGLISH keeps the upper-casing the same whatever the default locale is; a key
			// such as abc_time would become PYTHON_ABC_TIME.
			PYTHON_LOGS_KEY_VS_STATS_KEY.put(pythonTimeKey, "PYTHON_" + pythonTimeKey.toUpperCase(Locale.ENGLISH));
		}
	}

	/**
	 * The label under which a stats key shows in the trace: words split at underscores, each
	 * capitalised, e.g. TREND_INSIGHT gives "Trend Insight". A null key gives "".
	 */
	public static String getDisplayStatsConstants(String statsKey) {
		if (statsKey == null) {
			return "";
		}
		StringBuilder display = new StringBuilder();
		// String.split drops trailing empty pieces, and the check below skips leading or doubled
		// ones, so "_A__B_" still gives "A B" and an empty key gives "".
		for (String word : statsKey.split("_")) {
			if (word.isEmpty()) {
				continue;
			}
			if (display.length() > 0) {
				display.append(' ');
			}
			// First letter upper-cased, the rest lower-cased, e.g. AGGREGATE_MIN_MAX gives
			// "Aggregate Min Max".
			display.append(word.substring(0, 1).toUpperCase(Locale.ENGLISH))
					.append(word.substring(1).toLowerCase(Locale.ENGLISH));
		}
		return display.toString();
	}

	/**
	 * Records a stat of the current insights request. UPDATE replaces the value, INCREMENT adds a
	 * number to the one recorded (starting from 0), AVG keeps the mean of the numbers given.
	 */
	@SuppressWarnings("unchecked")
	public static void updateStats(String statsKey, Object value, InsightsStatsOperation operation) {
		Map<String, Object> statsMap = (Map<String, Object>) InsightThreadLocal.getAttribute(INSIGHTS_STATS_MAP);
		// The first stat of a request on this thread creates the map, and later calls on the same
		// thread find it again.
		if (statsMap == null) {
			statsMap = new HashMap<>();
			InsightThreadLocal.setAttribute(INSIGHTS_STATS_MAP, statsMap);
		}
		// An operation other than INCREMENT or AVG, including null, falls through to the plain
		// replace at the end.
		if (operation == InsightsStatsOperation.INCREMENT) {
			Object old = statsMap.get(statsKey);
			// A missing or non-numeric old value counts as 0; value must be a Number, and a null
			// value fails with a NullPointerException inside add.
			statsMap.put(statsKey, add(old instanceof Number ? (Number) old : 0, (Number) value));
		} else if (operation == InsightsStatsOperation.AVG) {
			Map<String, Integer> countMap = (Map<String, Integer>) InsightThreadLocal.getAttribute(INSIGHTS_STATS_COUNT_MAP);
			if (countMap == null) {
				countMap = new HashMap<>();
				InsightThreadLocal.setAttribute(INSIGHTS_STATS_COUNT_MAP, countMap);
			}
			// Count is 0 on the first AVG for a key, so any value stored earlier by UPDATE or
			// INCREMENT is multiplied by 0 and dropped.
			int count = countMap.getOrDefault(statsKey, 0);
			Object old = statsMap.get(statsKey);
			double oldAvg = old instanceof Number ? ((Number) old).doubleValue() : 0d;
			// Running mean stored as a Double: feeding 2, 4, 9 gives (0*0+2)/1 = 2, then (2*1+4)/2
			// = 3, then (3*2+9)/3 = 5.
			statsMap.put(statsKey, (oldAvg * count + ((Number) value).doubleValue()) / (count + 1));
			countMap.put(statsKey, count + 1);
		} else {
			// The value is stored as given, so any type, including null, is accepted here.
			statsMap.put(statsKey, value);
		}
	}

	/**
	 * Adds two numbers and keeps the narrowest of Integer, Long or Double that the inputs allow.
	 */
	private static Number add(Number a, Number b) {
		// Only Integer and Long take the exact integer path; Short, Byte, Float, Double and other
		// Number types are added as doubles.
		if ((a instanceof Integer || a instanceof Long) && (b instanceof Integer || b instanceof Long)) {
			long sum = a.longValue() + b.longValue();
			// Stays Integer only when both inputs are Integer and the sum fits: Integer.MAX_VALUE
			// + 1 comes back as the Long 2147483648. A sum past the long range wraps, as long
			// addition does.
			return (a instanceof Integer && b instanceof Integer && sum == (int) sum) ? (Number) (int) sum : (Number) sum;
		}
		// Mixed inputs become Double, e.g. Integer 2 plus Double 0.5 gives 2.5.
		return a.doubleValue() + b.doubleValue();
	}

	/**
	 * The stats key a Python engine log key's time is recorded under, or null for keys that are
	 * not timings.
	 */
	public static String getStatsKeyFromPythonLogsKey(String pythonLogsKey) {
		// A null key also gives null, since HashMap allows null lookups.
		return PYTHON_LOGS_KEY_VS_STATS_KEY.get(pythonLogsKey);
	}

	public static String generateInsightsReqId() {
		// A new random UUID on each call; the INSIGHTS_, DIAGNOSTIC_WHY_ and DIAGNOSTIC_WHAT_
		// prefixes show which kind of request an id belongs to.
		return "INSIGHTS_" + UUID.randomUUID();
	}

	/**
	 * Request id of a diagnostic request for given key influencers (why they changed).
	 */
	public static String generateDiagnosticWhyRequestId() {
		return "DIAGNOSTIC_WHY_" + UUID.randomUUID();
	}

	/**
	 * Request id of a diagnostic request that finds the key influencers itself (what changed).
	 */
	public static String generateDiagnosticWhatRequestId() {
		return "DIAGNOSTIC_WHAT_" + UUID.randomUUID();
	}
}
