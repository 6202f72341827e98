/*
 * String keys, URL pieces and size limits shared by the diagnostic code. The constants cover
 * request paths and parameters, JSON keys for reading causal-factor and server output, request
 * payload keys, column type labels, and timing and regression-metric keys. Several values repeat
 * or differ only in letter case, so each key must be matched exactly.
 */
package com.zoho.nlp.insights.diagnostic;

public class DiagnosticConstants {
	/**
	 * These are path and query parameter names, to be joined with SLASH, QUESTION, AMPERSAND and
	 * EQUALS below.
	 */
	public static final String SERVER_URL_PATH_PREDICT_CAUSAL_FACTORS = "predict_factors";
	public static final String SERVER_URL_ISCSIGNATURE_KEY = "iscsignature";
	/**
	 * This is a multi-character separator, so any split on it must use the whole string and not a
	 * single character.
	 */
	public static final String COLUMN_FUNCTION_SEPARATOR = "#Func#";	
	public static final String SLASH = "/";
	/**
	 * "?", "&" and "=" are the standard URL query delimiters, marking the start of the query,
	 * separating pairs and separating key from value.
	 */
	public static final String AMPERSAND = "&";
	public static final String EQUALS = "=";
	public static final String QUESTION = "?";
	public static final String OPEN_BRACES = "(";
	public static final String CLOSE_BRACES = ")";
	/**
	 * This differs from CAUSAL_FACTORS only in letter case. String.equals and JSON key lookups are
	 * case-sensitive, so the two are not interchangeable.
	 */
	public static final String OUTPUT_JSON_KEY_CAUSAL_FACTORS = "CausalFactors";
	/**
	 * This holds the same value as COLUMN_NAME below.
	 */
	public static final String OUTPUT_JSON_KEY_CAUSAL_COLUMN_NAME = "columnName";
	public static final String OUTPUT_JSON_KEY_CAUSAL_ANALYZE_COLUMN_NAME = "AnalyzeColumn";
	
	/**
	 * This is snake_case, while TIME_TAKEN holds the camelCase "timeTaken"; the two name different
	 * keys.
	 */
	public static final String OUTPUT_JSON_KEY_TIME_TAKEN = "time_taken";
	/**
	 * This holds the same string as CAUSAL_EFFECT_VALUE, so changing only one of them makes the
	 * two diverge.
	 */
	public static final String OUTPUT_JSON_KEY_CAUSAL_EFFECT_VALUE = "causalEffectValue";
	public static final String OUTPUT_JSON_KEY_LOGS = "logs";
	public static final String OUTPUT_JSON_KEY_LOG = "log";
	public static final String USE_JOBLIB="use_joblib";
	public static final String OUTPUT_JSON_KEY_SERVER_DETAILS = "serverDetails";
	public static final String OUTPUT_JSON_KEY_SERVER_DETAILS_IPADDRESS = "ipAddress";
	public static final String OUTPUT_JSON_KEY_SERVER_DETAILS_HOSTNAME = "hostName";
	public static final String OUTPUT_JSON_KEY_SERVER_DETAILS_PROCESSID = "pid";
	public static final String OUTPUT_JSON_KEY_SERVER_DETAILS_ERROR = "error";
	/**
	 * "UTF-8" is a charset name every Java runtime must support, so using it in encode or decode
	 * calls cannot fail for an unknown charset.
	 */
	public static final String ENCODING = "UTF-8";
	/**
	 * This is a SimpleDateFormat pattern: MM is month and mm is minute, and HH is the 24-hour
	 * clock, so swapping the letter case changes the output.
	 */
	public static final String LOGGER_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
	public static final String ERROR_STR = "Error";
	public static final String ANALYZE_COLUMN = "analyzeColumn";
	public static final String CAUSAL_FACTORS = "causalFactors";
	public static final String EXPLAINBY_COLUMN = "explainByColumns";
	public static final String TIME_TAKEN = "timeTaken";
	public static final String CAUSALEFFECT_VALUE_MAP = "causalEffectValueMap";
	public static final String CAUSAL_CATEGORY_MAP = "causalCategoryFactorsMap";
	public static final String DATA = "data";
	public static final String TARGET_COLUMN = "target_column";
	public static final String COLUMN_TYPES = "column_types";
	public static final String DEFAULT_MISSING_DATA_VALUE = "default_missing_data_value";
	public static final String CAUSAL_GRAPH = "causal_graph";
	public static final String UNKNOWN = "Unknown";
	public static final String NONE = "None";
	/**
	 * These match the lowercase text of Boolean.toString, so they compare equal to its output.
	 */
	public static final String TRUE = "true";
	public static final String FALSE = "false";
	public static final String ZUID = "zuid";
	public static final String DBID = "dbid";
	public static final String DB_DETAILS = "insightDbDetails";
	public static final String KEY_INFLUENCER = "Key_Influencers";
	public static final String CLUSTER_ID = "clusterId";
	public static final String TABLE_ID = "tableId";
	public static final String COLUMN_ID = "columnID";
	public static final String TABLE_NAME = "tableName";
	public static final String COLUMN_NAME = "columnName";
	public static final String FUNCTION = "function";
	public static final String COLUMN_TYPE = "columnType";
	public static final String FORMULA_COLUMN ="formulaColumn";
	
	/**
	 * These column type labels are sent to or read from the analysis side. They are matched as
	 * exact strings.
	 */
	public static final String INTEGER = "int64";
	public static final String FLOAT = "float64";
	public static final String CATEGORY= "category";
	public static final String OBJECT= "object";
	public static final String CAUSAL_EFFECT_VALUE = "causalEffectValue";
	public static final String EDGE_WEIGHT = "edge_weight";
	/**
	 * These are counts that cap how many influencers and explain-by columns are kept; dimensions
	 * are held to the smaller limit of 3.
	 */
	public static final int KEYINFLUENCERSMAXLIMIT = 5;
	public static final int EXPLAINBY_MAX_LIMIT = 5;
	public static final int EXPLAINBY_DIM_MAX_LIMIT= 3;
	
	
	/**
	 * These keys hold the size and per-stage timing values reported by the analysis side, all in
	 * snake_case.
	 */
	public static final String PYTHON_DATA_SIZE="data_size";
	public static final String PYTHON_META_PROCESSING_TIME="meta_processing_time";
	public static final String PYTHON_MISSING_DATA_HANDLING_TIME="missing_data_handling_time";
	public static final String PYTHON_DATA_ENCODING_TIME="data_encoding_time";
	public static final String PYTHON_NUMERIC_SCALING_TIME="numeric_scaling_time";
	public static final String PYTHON_TOTAL_DATA_PREPROCESSING_TIME="total_data_preprocessing_time";
	public static final String PYTHON_CORRELATION_MATRIX_TIME="correlation_matrix_time";
	public static final String PYTHON_GRAPH_CONSTRUCTION_TIME="graph_construction_time";
	public static final String PYTHON_CAUSAL_FACTORS_LENGTH="causal_factors_len";
	public static final String PYTHON_CAUSAL_FACTORS_IDENTIFICATION_TIME="causal_factors_identification_time";
	public static final String TOP_5_CANDIDATES="top_5_candidates";
	public static final String DRILL_DOWN="drill_down";
	public static final String INDIVIDUAL_COLUMN_ANALYSIS="individual_column_analysis";
	
	public static final String CHANGE_TYPE = "changeType";
	public static final String DATE_VALUE = "dateValue";

	/**
	 * These keys hold standard regression statistics: R-squared and adjusted R-squared, the AIC
	 * and BIC information criteria, the F statistic, p-values and confidence intervals.
	 */
	public static final String EVALUATION_METRICS = "evaluation_metrics";
	public static final String ADJUSTED_R_SQUARED = "adj_r_squared";
	public static final String AIC = "aic";
	public static final String BIC = "bic";
	public static final String F_STATISTIC = "f_statistic";
	public static final String R_SQUARED = "r_squared";
	public static final String P_VALUES = "p_values";
	public static final String CONF_INTERVALS = "conf_intervals";
}
