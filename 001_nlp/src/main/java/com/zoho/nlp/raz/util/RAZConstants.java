/*
 * Holds the configuration keys, default values, tag names and lookup sets shared across the NLP
 * pipeline, with no methods of its own. Most members are String constants that name a property
 * key, and many are matched by name to a DEFAULT_ constant that holds its fallback value. Other
 * members fix the vocabulary of entity tags, their short codes, function names and column-type
 * groupings that other classes compare against. All state is static. Class initialization makes
 * one outside call, for HOP_LIMIT_VALUE, and a few non-final fields (paths and setup flags) are
 * shared global values that any class may reassign.
 */
package com.zoho.nlp.raz.util;

import com.zoho.nlp.matchfinder.dbmeta.ColumnType;
import com.zoho.nlp.matchfinder.dbmeta.DBMetaMatchSubStage;
import com.zoho.nlp.scalarIdentifier.datamodel.Datatype;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Every member is static, so no instance is needed; no constructor is declared, which leaves the
 * implicit public one in place.
 */
public class RAZConstants {

	/**
	 * Like every String constant here that is set from a literal or another constant, this is a
	 * compile-time constant: javac copies its value into each class that uses it, so after a value
	 * changes those classes must be recompiled. The value is the key to look up, not the model
	 * itself.
	 */
	public static final String RAZPROPERTY_TOKENIZER_MODEL = "TOKENIZER_MODEL";
	
	public static final String RAZPROPERTY_NEW_TOKENIZER_MODEL = "NEW_TOKENIZER_MODEL";
	
	/**
	 * The key carries a RAZ_ prefix that the constant's name lacks. Search configuration files for
	 * the string value, not for the Java name.
	 */
	public static final String RAZPROPERTY_TOKENIZER_CLASS_TYPE = "RAZ_TOKENIZER_CLASS_TYPE";
	
	public static final String RAZPROPERTY_STATSPUSH_CLASS_TYPE = "RAZ_STATSPUSH_CLASS_TYPE";
	
	public static final String RAZPROPERTY_POS_MODEL = "POS_MODEL";

	/**
	 * The key ends in _PATH even though the constant name does not.
	 */
	public static final String RAZPROPERTY_SIMILAR_CRITERIA = "SIMILAR_CRITERIA_PATH";
	
	public static final String RAZPROPERTY_NER_MODEL_GENERAL = "NER_MODEL_GENERAL";
	
	public static final String RAZPROPERTY_NER_MODEL_GENERAL_UNBIASED = "NER_MODEL_GENERAL_UNBIASED";
	
	public static final String RAZPROPERTY_DATE_DETECTOR_NER_MODEL = "DATE_DETECTOR_NER_MODEL";
	
	public static final String RAZPROPERTY_STRING_DETECTOR_NER_MODEL = "STRING_DETECTOR_NER_MODEL";
	
	public static final String RAZPROPERTY_NUMERIC_DETECTOR_NER_MODEL = "NUMERIC_DETECTOR_NER_MODEL";
	
	public static final String RAZPROPERTY_CONVERSATION_NER_MODEL = "CONVERSATION_NER_MODEL";

	public static final String RAZPROPERTY_CONVERSATION_INPUT_DETECTOR_MODEL = "CONVERSATION_INPUT_DETECTOR_MODEL";
	
	/**
	 * Key text and constant name differ again here: the value starts with NLP_.
	 */
	public static final String RAZPROPERTY_MAPPER_COMBINATION_THRESHOLD = "NLP_MAPPER_COMBINATION_THRESHOLD";
	
	/**
	 * Domain values are mixed-case, and String.equals is case-sensitive, so "general" would not
	 * match.
	 */
	public static final String DOMAIN_GENRAL = "General";
	
	public static final String DOMAIN_PROJECTANALYTICS = "ProjectAnalytics";
	
	public static final String DOMAIN_CRMANALYTICS = "CRMAnalytics";

	public static final String RAZ_CREAMY_AUTOSUGGEST_MODEL = "RAZ_CREAMY_AUTOSUGGEST_MODEL";
	
	public static final String RAZ_NONCREAMY_AUTOSUGGEST_MODEL = "RAZ_NONCREAMY_AUTOSUGGEST_MODEL";
	
	public static final String RAZ_BACKUP_AUTOSUGGEST_MODEL = "RAZ_BACKUP_AUTOSUGGEST_MODEL";
	
	/**
	 * Four NER translation keys are defined but only three chunker ones; there is no chunker key
	 * for multicriteria.
	 */
	public static final String RAZPROPERTY_NER_TRANSLATION_DATECRITERIA = "TRANSLATION_NER_MODEL_DATE";
	
	public static final String RAZPROPERTY_NER_TRANSLATION_MULTIDATECRITERIA = "TRANSLATION_NER_MODEL_MULTIDATECRITERIA";
	
	public static final String RAZPROPERTY_NER_TRANSLATION_MULTICRITERIA = "TRANSLATION_NER_MODEL_MULTICRITERIA";
	
	public static final String RAZPROPERTY_NER_TRANSLATION_NUMERICCRITERIA = "TRANSLATION_NER_MODEL_NUMERICCRITERIA";
	
	public static final String RAZPROPERTY_CHUNKER_TRANSLATION_DATECRITERIA = "TRANSLATION_CHUNKER_MODEL_DATE";
	
	public static final String RAZPROPERTY_CHUNKER_TRANSLATION_MULTIDATECRITERIA = "TRANSLATION_CHUNKER_MODEL_MULTIDATECRITERIA";
	
	public static final String RAZPROPERTY_CHUNKER_TRANSLATION_NUMERICCRITERIA = "TRANSLATION_CHUNKER_MODEL_NUMERICCRITERIA";
	
	/**
	 * For the dimension, measure and criteria probability keys, the DEFAULT_*_DICTIONARY_PROB
	 * constants further down each hold 0.65.
	 */
	public static final String RAZPROPERTY_NER_DICTIONARY_PROB_DIMENSION="NER_DICTIONARY_DIMENSION_PROB";
	
	public static final String RAZPROPERTY_NER_DICTIONARY_PROB_MEASURE="NER_DICTIONARY_MEASURE_PROB";
	
	public static final String RAZPROPERTY_NER_DICTIONARY_PROB_CRITERIA="NER_DICTIONARY_CRITERIA_PROB";
	
	public static final String RAZPROPERTY_NER_DICTIONARY_PROB_CONSTANTENTITIES="NER_DICTIONARY_CONSTANTENTITIES_PROB";
	
	public static final String RAZPROPERTY_DICTIONARY_THRESHOLD_PROBABILITY = "DICTIONARY_THRESHOLD_PROB";

	public static final String APPPROPERTY_MAPPERENGINE_CLASS="MAPPERENGINE_CLASS";

	public static final String APPPROPERTY_COLUMNDATA_CLASS="COLUMNVALUES_CLASS";
	
	public static final String APPPROPERTY_MAPPER_CLUSTER_COMBINATION_LIMIT="MAPPER_CLUSTER_COMBINATION_LIMIT";
	
	public static final String APPPROPERTY_DATAMODEL_CREATOR_IMPL_CLASS="DATAMODEL_CREATOR_IMPL";
	
	public static final String APPPROPERTY_ENUMDATA_CREATOR_IMPL_CLASS="ENUMDATA_CREATOR_IMPL";
	
	public static final String APPPROPERTY_IS_DEFAULT_LRU_STORAGE_ENABLED = "RAZ_LRU_STORAGE_ENABLED";
	
	public static final String APPPROPERTY_IS_DEFAULT_SECONDARY_STORAGE_ENABLED = "RAZ_SECONDARY_STORAGE_ENABLED";

	/**
	 * The mechanism values defined for these keys are LRU_MECHANISM_COUNT ("count") and
	 * LRU_MECHANISM_MEMORY ("memory").
	 */
	public static final String APPPROPERTY_LRU_MECHANISM_FOR_META = "LRU_MECHANISM_FOR_META";
	
	public static final String APPPROPERTY_LRU_MECHANISM_FOR_SRL_DATA = "LRU_MECHANISM_FOR_SRL_DATA";

	public static final String APPPROPERTY_RANKING_ENGINE_MULTITHREADFLOW_ENABLED = "RANKING_ENGINE_MULTITHREADFLOW_ENABLED";

	public static final String APPPROPERTY_RANKING_ENGINE_IMPL = "RANKING_ENGINE_IMPL";

	/**
	 * The key strings differ from the constant names: the meta key is "MAX_MEM_FOR_LRU_META" and
	 * the data key is "MAX_MEM_FOR_LRU_SRL_DATA".
	 */
	public static final String APPPROPERTY_MAX_MEM_FOR_META = "MAX_MEM_FOR_LRU_META";
	
	public static final String APPPROPERTY_MAX_MEM_FOR_LRU_DATA = "MAX_MEM_FOR_LRU_SRL_DATA";
	
	public static final String APPPROPERTY_THRESHOLD_MEM_FOR_LRU_META = "THRESHOLD_MEM_FOR_LRU_META";
	
	public static final String APPPROPERTY_THRESHOLD_MEM_FOR_LRU_DATA = "THRESHOLD_MEM_FOR_LRU_SRL_DATA";

	public static final String APPPROPERTY_NARRATION_ENGINE_NEW_FLOW_ENABLED = "NARRATION_ENGINE_NEW_FLOW_ENABLED";

	public static final String LRU_MECHANISM_COUNT = "count";
	
	public static final String LRU_MECHANISM_MEMORY = "memory";
	
	/**
	 * Despite its name, this resolves to "count", not "memory". Because it is set from another
	 * compile-time constant, the literal "count" is inlined wherever it is used.
	 */
	public static final String DEFAULT_LRU_MECHANISM_MEMORY = LRU_MECHANISM_COUNT;
	
	/**
	 * For both meta and data, each maximum (50000000) is five times its threshold (10000000). The
	 * unit is not stated here.
	 */
	public static final long DEFAULT_MEM_ALLOCATED_FOR_SRL_DATA = 50000000;

	public static final long DEFAULT_MEM_ALLOCATED_FOR_META = 50000000;

	public static final long DEFAULT_THRESHOLD_MEM_FOR_META = 10000000;
	
	public static final long DEFAULT_THRESHOLD_MEM_FOR_DATA = 10000000;
	
	public static final String APPPROPERTY_DATAMODEL_SECONDARY_STORAGE_IMPL_CLASS="META_SECONDARY_STORAGE_IMPL";
	
	public static final String APPPROPERTY_COLUMNDATA_SECONDARY_STORAGE_IMPL_CLASS="DATA_SECONDARY_STORAGE_IMPL";
	
	public static final String APPPROPERTY_COMBINATION_VALIDATOR_IMPL_CLASS="COMBINATION_VALIDATOR_IMPL";
	
	public static final String APPPROPERTY_CHUNKER_MODEL = "CHUNKER_MODEL";
	
	public static final String APPPROPERTY_UNBIASED_CHUNKER_MODEL = "CHUNKER_MODEL_UNBIASED";
	
	public static final String APPPROPERTY_NERMODEL_TYPE = "NERMODEL_TYPE";
	
	public static final String APPPROPERTY_CUSTOM_FEATURE_XML = "CUSTOM_FEATURE_XML";
	
	public static final String RAZPROPERTY_CORPORA_CONNECTOR_WORDS_FILE = "CORPORA_CONNECTOR_WORDS_FILE";

	public static final String RAZPROPERTY_IS_SENTENCE_LOGGING_ENABLED = "RAZ_STATS_LOG_SENTENCE";

	public static final String APPPROPERTY_PATH_TO_DATE_DETECTOR_CUSTOM_FEATURE_XML = "DATE_DETECTOR_CUSTOM_FEATURE_XML";
	
	public static final String APPPROPERTY_PATH_TO_DATE_DETECTOR_TOKEN_CLASS_FILE = "DATE_DETECTOR_TOKEN_CLASS_FILE";
	
	public static final String APPPROPERTY_PATH_TO_DATE_DETECTOR_CONSTANT_DICTIONARY_FILE = "DATE_DETECTOR_CONSTANT_DICTIONARY_FILE";
	
	public static final String APPPROPERTY_PATH_TO_STRING_DETECTOR_CUSTOM_FEATURE_XML = "STRING_DETECTOR_CUSTOM_FEATURE_XML";
	
	public static final String APPPROPERTY_PATH_TO_STRING_DETECTOR_TOKEN_CLASS_FILE = "STRING_DETECTOR_TOKEN_CLASS_FILE";
	
	public static final String APPPROPERTY_PATH_TO_NUMERIC_DETECTOR_CUSTOM_FEATURE_XML = "NUMERIC_DETECTOR_CUSTOM_FEATURE_XML";
	
	public static final String APPPROPERTY_PATH_TO_NUMERIC_DETECTOR_TOKEN_CLASS_FILE = "NUMERIC_DETECTOR_TOKEN_CLASS_FILE";
	
	/**
	 * These four fields are not final. They start as null or false and are shared by every caller,
	 * so a value assigned once is visible to all later readers.
	 */
	public static String trainingDictionaryResourcePath = null;
	
	public static String stringCriteriaTrainingDictionaryResourcePath = null;
	
	/**
	 * Because these are Boolean wrappers, not boolean, assigning null and then using one in a
	 * condition throws NullPointerException on unboxing.
	 */
	public static Boolean isStandAloneSetup = false;
	
	public static Boolean isTraining = false;

    public static final String RAZPROPERTY_USE_CONNECTOR_SYNONYMS = "USE_CONNECTOR_SYNONYMS";
	
	public static final String 	RAZPROPERTY_USE_DATE_DETECTOR_NER = "USE_DATE_DETECTOR_NER";
	
	public static final String RAZPROPERTY_USE_STRING_DETECTOR_NER = "USE_STRING_CRITERIA_DETECTOR_NER";
	
	/**
	 * Both strings are lower case. An exact equals against "TRUE" fails, while
	 * Boolean.parseBoolean ignores case.
	 */
	public static final String BOOLEAN_TRUE_STRING = "true";
	
	public static final String BOOLEAN_FALSE_STRING = "false";


	/**
	 * Each file name keeps its leading slash. Joining one to a directory path that already ends in
	 * a separator produces a doubled slash, for example "dir/" + "/training_dictionary.xml".
	 */
	public static final String RAZ_TRAINING_DICTIONARY_FILE = "/training_dictionary.xml"; 

	public static final String RAZ_TRAINING_CONFLICTING_TAGS_FILE = "/conflicting_tags.txt"; 

	public static final String NER_POS_TRAIN_FILE = "/training_pos_dictionary.txt"; 

	public static final String NER_TOKEN_CLASS_FEATURE_TRAIN_FILE = "/training_tokenclass_dictionary.txt"; 

	public static final String APPPROPERTY_TRAINING_RESOURCE_PATH = "TRAINING_RESOURCE_PATH";
	
	public static final String APPPROPERTY_STRING_CRITERIA_TRAINING_RESOURCE_PATH = "STRING_CRITERIA_TRAINING_RESOURCE_PATH";
	
	/**
	 * These two values pair with the APPPROPERTY_NERMODEL_TYPE key defined above.
	 */
	public static final String NERMODEL_TYPE_DEVSETUP = "DEVSETUP";
	
	public static final String NERMODEL_TYPE_NORMAL = "NORMAL";
	
	public static final String APPPROPERTY_PATH_TO_UMBC_DATA = "PATH_TO_UMBC_DATA";
	
	public static final String APPPROPERTY_EXPLICIT_CHUNKER_MODEL = "EXPLICIT_CHUNKER_MODEL";
	
	public static final String APPPROPERTY_PATTERN_LIMIT = "PATTERN_LIMIT";
	
	public static final String APPPROPERTY_LEX_DATA = "LEXDATA";
	
	/**
	 * The key here is "CHUNKER_TYPE", while the separate CHUNKER_TYPE constant further down holds
	 * "CHUNKERTYPE". These are two different strings, so do not use one for the other.
	 */
	public static final String APPPROPERTY_CHUNKER_TYPE = "CHUNKER_TYPE";

	/**
	 * The two version values below are lower case, although the key is upper case.
	 */
	public static final String APPPROPERTY_DATAMODEL_VERSION = "DATAMODEL_VERSION";

	public static final String APPPROPERTY_DATAMODEL_VERSION_CURRENT = "current";

	public static final String APPPROPERTY_DATAMODEL_VERSION_NEW = "new";

	public static final String APPPROPERTY_CHECKIN_FILE = "CHECKIN_FILE";
	
	public static final String APPPROPERTY_TARGET_ADDRESS = "TARGET_ADDRESS";
	
	public static final String APPPROPERTY_CHECKIN_LOGFILEPATH = "CHECKIN_LOGFILE";

	public static final String APPPROPERTY_IS_TRAINING_FILE_CHECKIN_ENABLED = "IS_TRAINING_FILE_CHECKIN_ENABLED";

	public static final String APPPROPERTY_SCALARIDENTIFIER_KEYWORDS_FILE_PATH = "SCALARIDENTIFIER_KEYWORDS_FILE_PATH";

	public static final String APPPROPERTY_SCALARIDENTIFIER_GEODATA = "SCALARIDENTIFIER_GEODATA";
	
	public static final String APPPROPERTY_QUERY_SUGGESTION_TEMPLATE_FILE_PATH = "RAZ_QUERY_SUGGESTION_TEMPLATE_FILE_PATH";
	
	public static final String APPPROPERTY_QUERY_SUGGESTION_TEMPLATE_XML_FILE_PATH = "RAZ_QUERY_SUGGESTION_TEMPLATE_XML_FILE_PATH";

	public static final String APPPROPERTY_INTEGRATED_QUERY_SUGGESTION_TEMPLATE_XML_FILE_PATH = "RAZ_INTEGRATED_QUERY_SUGGESTION_TEMPLATE_XML_FILE_PATH";
	
	public static final String APPPROPERTY_INTEGRATED_QUERY_SUGGESTION_TEMPLATE_FILE_PATH = "RAZ_INTEGRATED_QUERY_SUGGESTION_TEMPLATE_FILE_PATH";

	public static final String APPPROPERTY_TRACING_VALUE = "TRACING";

	public static final String APPPROPERTY_WORDNET_PATH = "WORDNET_PATH";

	public static final String APPPROPERTY_DATAMODEL_URL = "DATAMODEL_URL";

	/**
	 * This key is "EDIT_DISTANCE", which is a different string from the FUZZY_MATCH_EDIT_DISTANCE
	 * key.
	 */
	public static final String APPPROPERTY_EDIT_DISTANCE = "EDIT_DISTANCE";
	
	public static final String APPPROPERTY_METADATA_LRU_LIMIT = "METADATA_LRU_LIMIT";

	public static final String APPPROPERTY_ENUMDATA_LRU_LIMIT = "ENUMDATA_LRU_LIMIT";

	public static final String APPPROPERTY_IS_BACKUP_MODULE_ENABLED = "IS_BACKUP_MODULE_ENABLED";

	public static final String APPPROPERTY_POLARITY_DATA = "POLARITY_DATA";
	/*
	 * Tokenizer and Tagger Confidence Levels
	 */

	public static final double MINIMUM_SPAN_PROBABILITY_NER_DEFAULT = 0.50;

	/**
	 * The per-tag span probabilities run from 0.35 for datefunction up to 0.65 for group. Default,
	 * dimension/measure and function all share 0.50, criteria is 0.42 and datecriteria is 0.45.
	 */
	public static final double MINIMUM_SPAN_PROBABILITY_NER_DIMENSION_MEASURE = 0.50;

	public static final double MINIMUM_SPAN_PROBABILITY_NER_DATEFUNCTION = 0.35;

	public static final double MINIMUM_SPAN_PROBABILITY_NER_GROUP = 0.65;

	public static final double MINIMUM_SPAN_PROBABILITY_NER_CRITERIA = 0.42;

	public static final double MINIMUM_SPAN_PROBABILITY_NER_DATECRITERIA = 0.45;

	public static final double MINIMUM_SPAN_PROBABILITY_NER_FUNCTION = 0.50;

	/**
	 * Tag values are lower case except "criteriaKey", "yetToFind" and "whType", which are camel
	 * case. Comparisons must match that case exactly.
	 */
	public static final String TYPE_TABLE = "table";

	public static final String TYPE_DIMENSION = "dimension";
	
	public static final String TYPE_DATEFUNCTION = "datefunction";
	
	public static final String TYPE_MEASURE = "measure";
	
	public static final String TYPE_COLUMN = "column";
	
	public static final String TYPE_GROUP = "group";

	public static final String TYPE_CRITERIA = "criteria";
	
	public static final String TYPE_NEGATION = "negation";
	
	public static final String TYPE_DATECRITERIA = "datecriteria";
	
	public static final String TYPE_TOPBOTTOM = "topbottom";
	
	public static final String TYPE_NUMERICCRITERIA = "numericcriteria";
	
	public static final String TYPE_RANGE = "range";
	
	public static final String TYPE_GREATER = "greater";
	
	public static final String TYPE_LESSER = "lesser";
	
	public static final String TYPE_FUNCTION = "function";
	
	public static final String TYPE_WINDOWFUNCTION = "windowfunction";
	
	public static final String TYPE_CRITERIAKEY = "criteriaKey";
	
	public static final String TYPE_SORT = "sort";
	
	public static final String TYPE_REPORTTYPE = "reporttype";
	
	/**
	 * TAG_START and TAG_CONTINUE are plain words, and neither appears in EXISTING_NER_TAGS_ARR.
	 */
	public static final String TAG_START = "start";

	public static final String TAG_CONTINUE = "continue";
	
	public static final String TYPE_OTHER = "other";
	
	public static final String TYPE_YETTOFIND = "yetToFind";

	public static final String TYPE_WHTYPE = "whType";
	
	/**
	 * "how many" and "how much" contain a space, so a single token produced by
	 * SPACE_SPLITTER_PATTERN can never equal either of them.
	 */
	public static final String WHTYPE_WHEN = "when";
	
	public static final String WHTYPE_WHAT = "what";
	
	public static final String WHTYPE_HOW_MANY = "how many";
	
	public static final String WHTYPE_HOW_MUCH = "how much";
	
	public static final String WHTYPE_WHICH = "which";
	
	public static final String WHTYPE_WHERE = "where";
	
	public static final String WHTYPE_WHO = "who";



	/**
	 * The set holds 19 tags. It leaves out table, column, yetToFind and connector. As a HashSet
	 * its iteration order is unspecified, and final fixes only the reference, so callers can still
	 * add or remove elements.
	 */
	public static final HashSet<String> EXISTING_NER_TAGS_ARR = new HashSet<String>(Arrays.asList(TYPE_DIMENSION, TYPE_DATEFUNCTION, TYPE_MEASURE, TYPE_CRITERIA, TYPE_NEGATION,TYPE_DATECRITERIA,TYPE_TOPBOTTOM,TYPE_NUMERICCRITERIA,TYPE_RANGE,TYPE_GREATER,TYPE_LESSER,TYPE_FUNCTION,TYPE_WINDOWFUNCTION,TYPE_CRITERIAKEY, TYPE_SORT,TYPE_REPORTTYPE,TYPE_OTHER,TYPE_GROUP,TYPE_WHTYPE
	));

	/**
	 * There are 17 short codes and each is distinct, so mapping a code back to its tag is
	 * unambiguous. Of the 19 tags in EXISTING_NER_TAGS_ARR, only other and whType have no code.
	 */
	public static final String SHORT_TYPE_DIMENSION = "d";

	public static final String SHORT_TYPE_DATEFUNCTION = "df";
	
	public static final String SHORT_TYPE_MEASURE = "m";
	
	public static final String SHORT_TYPE_GROUP = "g";
	
	public static final String SHORT_TYPE_CRITERIA = "c";
	
	public static final String SHORT_TYPE_DATECRITERIA = "dc";
	
	public static final String SHORT_TYPE_TOPBOTTOM = "tb";
	
	public static final String SHORT_TYPE_NUMERICCRITERIA = "nc";
	
	public static final String SHORT_TYPE_RANGE = "r";
	
	public static final String SHORT_TYPE_GREATER = "gr";
	
	public static final String SHORT_TYPE_LESSER = "le";
	
	public static final String SHORT_TYPE_FUNCTION = "f";
	
	public static final String SHORT_TYPE_CRITERIAKEY = "ck";
	
	public static final String SHORT_TYPE_SORT = "s";
	
	public static final String SHORT_TYPE_NEGATION = "neg";
	
	public static final String SHORT_TYPE_WINDOWFUNCTION = "wf";
	
	public static final String SHORT_TYPE_REPORTTYPE = "rt";
	
	/**
	 * These granular keys are fully lower case, unlike TYPE_CRITERIAKEY ("criteriaKey").
	 */
	public static final String GRANULAR_TYPE_NUMERICCRITERIAKEY = "numericcriteriakey";
	
	public static final String GRANULAR_TYPE_DATECRITERIAKEY = "datecriteriakey";
	
	public static final String GRANULAR_TYPE_STRINGCRITERIAKEY = "stringcriteriakey";
	
	/**
	 * The array lists 14 tags. It excludes group itself, windowfunction, reporttype, other and
	 * whType. Array elements stay writable even though the field is final.
	 */
	public static final String[] TYPE_ALLOWED_IN_GROUP = {TYPE_DIMENSION, TYPE_DATEFUNCTION, TYPE_MEASURE,
			TYPE_CRITERIAKEY, TYPE_CRITERIA, TYPE_NEGATION,TYPE_FUNCTION,TYPE_NUMERICCRITERIA, TYPE_RANGE,
			TYPE_DATECRITERIA,TYPE_TOPBOTTOM,TYPE_GREATER,TYPE_LESSER,TYPE_SORT};
	
	/**
	 * All 7 entries also appear in TYPE_ALLOWED_IN_GROUP. criteriaKey and negation are not counted
	 * as criteria here.
	 */
	public static final String[] TYPE_CRITERIA_ARR = {TYPE_CRITERIA,TYPE_DATECRITERIA,TYPE_TOPBOTTOM,TYPE_NUMERICCRITERIA,TYPE_RANGE,TYPE_GREATER,TYPE_LESSER};

	/**
	 * "measure", "dimension" and "range" have the same values as TYPE_MEASURE, TYPE_DIMENSION and
	 * TYPE_RANGE, so equals is true between the two groups.
	 */
	public static final String NUMERIC_FUNCTION_SUM = "sum";
	
	public static final String NUMERIC_FUNCTION_MAX = "max";
	
	public static final String NUMERIC_FUNCTION_MIN = "min";
	
	public static final String NUMERIC_FUNCTION_AVG = "avg";
	
	public static final String NUMERIC_FUNCTION_STANDARDDEVIATION = "sd";
	
	public static final String NUMERIC_FUNCTION_VARIANCE = "variance";
	
	public static final String NUMERIC_FUNCTION_COUNT = "count";
	
	public static final String NUMERIC_FUNCTION_DISTINCTCOUNT = "distinctcount";
	
	public static final String NUMERIC_FUNCTION_MEASURE = "measure";
	
	public static final String NUMERIC_FUNCTION_DIMENSION = "dimension";
	
	public static final String NUMERIC_FUNCTION_RANGE = "range";

	public static final String DATE_FUNCTION_YEAR = "year";

	public static final String DATE_FUNCTION_MONTH = "month";

	public static final String DATE_FUNCTION_WEEK = "week";

	/**
	 * The values are shorter than the names: DAY_OF_MONTH is "day" and HOUR_OF_DAY is "hour".
	 */
	public static final String DATE_FUNCTION_DAY_OF_MONTH = "day";

	public static final String DATE_FUNCTION_HOUR_OF_DAY = "hour";
	
	public static final String DATE_FUNCTION_QUARTER = "quarter";



	/**
	 * This has the same value as TYPE_OTHER.
	 */
	public static final String CHUNK_OTHER = "other";

	public static final String REPORT_TYPE_CHART = "chart";

	/**
	 * This is a dotted, lower-case system-property name, unlike the upper-case application
	 * property keys around it.
	 */
	public static final String WORDNET_SYSTEMPROP_KEY = "wordnet.database.dir";
	
	/*
	 * Metadata Match Algorithm starts here *
	 */ 
	
	public static final String QD_DIMENSION = "dimension";
	/**
	 * The QD_ role keys have the same values as the matching TYPE_ constants. The remaining QD_
	 * keys use snake case, such as "function_tokens".
	 */
	public static final String QD_MEASURE = "measure";
	public static final String QD_CRITERIA = "criteria";
	public static final String QD_REPORTTYPE = "reporttype";
	
	public static final String QD_TOKENS = "tokens";
	public static final String QD_FUNCTIONTOKENS = "function_tokens";
	public static final String QD_DATATYPE = "data_type";
	
	public static final String QD_ID = "id";
	public static final String QD_C_COLUMNTOKENS = "column_tokens";
	public static final String QD_C_RELATEDID = "related_id";
	public static final String QD_C_CRITERIATYPE= "criteria_type";
	
	/**
	 * The column probabilities step down as the scope widens: restricted column 1.0, restricted
	 * table 0.95, all columns 0.9.
	 */
	public static final double DATAMODEL_WEIGHT_DEFAULT=1.0;		
	public static final double RESTRICTED_CRITERIA_COLUMN_PROBABILITY=1.0;
	public static final double RESTRICTED_TABLE_CRITERIA_COLUMN_PROBABILITY=0.95;
	public static final double ALL_CRITERIA_COLUMN_PROBABILITY=0.9;
	public static final double TRIE_BACKUP_RATIO_THRESHOLD=0.75;
	public static final Integer DATAMODEL_UNORDEREDCOMBO_LIMIT=2;               // max limit to generate unordered token combination
	
	/**
	 * The LOCATION_ keys are all lower case with no separators.
	 */
	public static final String LOCATION_TABLENAME = "tablename";
	public static final String LOCATION_COLUMNNAME = "columnname";
	public static final String LOCATION_WEIGHT = "weight";
	public static final String LOCATION_COLTYPE = "coltype";
	public static final String LOCATION_COLPROPERTY = "colproperty";
	/**
	 * The metadata and enum map size limits both default to 25.
	 */
	public static final Integer DEFAULT_METADATAMAP_SIZE_LIMIT = 25;
	public static final Integer DEFAULT_ENUMDATAMAP_SIZE_LIMIT = 25;
	
	public static final Integer LRU_LIMIT = 3;

	/**
	 * This is a Long wrapper; compare it with equals. Only Long values from -128 to 127 are
	 * cached, so == on other boxed IDs can be false even when the values are equal.
	 */
	public static final Long DEFAULT_DB_ID = 0L;

	public static final String APPPROPERTY_DEFAULT_DB_ID = "DEFAULT_DB_ID";

	public static final String TRAINING_TEMP_DIR = "TrainingTempDir";

	public static final String MODELTYPE = "MODELTYPE";

	public static final String CHUNKER_TYPE = "CHUNKERTYPE";

	/**
	 * The chunker codes are 0, 1 and 2, and the model codes below are 0 and 1. These all fall in
	 * the Integer cache range, but equals is still the dependable way to compare boxed codes.
	 */
	public static final Integer DEFAULT_CHUNKER = 0;

	public static final Integer EXPLICIT_CHUNKER = 1;

	public static final Integer HYBRID_CHUNKER = 2;

	public static final Integer BIASED_MODEL = 0;

	public static final Integer  UNBIASED_MODEL = 1;

	/**
	 * This is a Double default of 50.0. Wrapper constants like this one are not compile-time
	 * constants, so they are read at run time rather than inlined.
	 */
	public static final Double  DEFAULT_MAX_RELATIONAL_DISTANCE = 50.0;

	public static final Integer DEFAULT_MAX_TABLES_INVOLVED = 20; 
	
	public static final Integer OUTPUT_LIMIT = 5; 
	
	public static final String RAZ_CONSTANT_SYNONYMS_FILE_PATH = "RAZ_CONSTANT_SYNONYMS_FILE_PATH";
	
	public static final String RAZ_ENGLISH_DICTIONARY_WORDS_FILE_PATH = "RAZ_ENGLISH_DICTIONARY_WORDS_FILE_PATH";
	
	public static final String RAZ_VISUALIZATION_SUGGESTIONS_FILE_PATH = "RAZ_VISUALIZATION_SUGGESTIONS_FILE_PATH";
	
	public static final String RAZ_SERVICE_CONF_FILE_PATH = "RAZ_SERVICE_CONF_FILE_PATH";

	public static final Double REPORTSCONTSTANT_ENTITIES_DICT_PORB = 0.65;

	public static final Double DEFAULT_DIMENSION_DICTIONARY_PROB = 0.65;

	public static final Double DEFAULT_MEASURE_DICTIONARY_PROB = 0.65;

	public static final Double DEFAULT_CRITERIA_DICTIONARY_PROB = 0.65;
	
	public static final Double DEFAULT_DICTIONARY_PROB = 0.65;

	/**
	 * The date-detector default, 0.64, sits just below the 0.65 shared by the other dictionary
	 * defaults.
	 */
	public static final Double DEFAULT_DATE_DETECTOR_DICTIONARY_PROB = 0.64;
	
	/**
	 * These keys are dotted and lower case, so they do not follow the upper-case style of most
	 * keys here.
	 */
	public static final String REPORTSNLP_CAN_USE_DATA = "reports.nlp.can.use.data";

	public static final String REPORTSNLP_CAN_USE_DATA_FOR_AUTOSUGGEST_VALIDATION = "reports.nlp.can.use.data.autosuggestvalidation";
	
	public static final String APPPROPERTY_REPORTS_NLP_TESTING_MODE = "REPORTS_NLP_TESTING_MODE";
	
	public static final String APPPROPERTY_REPORTS_NLP_TEST_CASES_PATH = "REPORTS_NLP_TESTCASES_FILE_PATH";

	public static final String APPPROPERTY_REPORTS_NLP_AUTOSUGGEST_TEST_CASES_PATH = "REPORTS_NLP_AUTOSUGGEST_TESTCASES_FILE_PATH";
	
	public static final String APPPROPERTY_NLP_CONVERSATION_USERS_LIST = "nlp.conversation.userslist";

	public static final String RAZ_NDFA_TRANSITION_TABLE_PATH = "RAZ_NDFA_TRANSITION_FILE_PATH";
	
	public static final String RAZ_PHRASE_SYNONYMS_FILE_PATH = "RAZ_PHRASE_SYNONYMS_FILE_PATH";

	public static final String RAZ_SERVICE_STATS_LABELS = "RAZ_SERVICE_STATS_LABELS";
	
	public static final String NLPTRACER_ACCESS_USERS = "NLPTRACER_ACCESS_USERS";

	/**
	 * The best-dimension set is a subset of DIMENSION_TYPE_SET. The variant without date differs
	 * only by dropping DATE.
	 */
	public static final Set<ColumnType> BEST_DIMENSION_TYPE_SET = new HashSet<ColumnType>(
		      Arrays.asList(ColumnType.PLAIN, ColumnType.DATE, ColumnType.GEO));

	public static final Set<ColumnType> BEST_DIMENSION_TYPE_SET_WITHOUT_DATE = new HashSet<ColumnType>(
		      Arrays.asList(ColumnType.PLAIN, ColumnType.GEO));

	/**
	 * The 8 dimension types share no member with MEASURE_TYPE_SET, so a column type is never in
	 * both.
	 */
	public static final Set<ColumnType> DIMENSION_TYPE_SET = new HashSet<ColumnType>(
		      Arrays.asList(ColumnType.AUTO, ColumnType.PLAIN, ColumnType.MULTI_LINE, ColumnType.EMAIL, ColumnType.URL,
		    		  ColumnType.DATE, ColumnType.BOOLEAN, ColumnType.GEO));

	/**
	 * MEASURE_TYPE_SET, BEST_MEASURE_TYPE_SET and NUMERIC_TYPE_SET hold the same five types but
	 * are separate HashSet objects. Editing one leaves the others unchanged.
	 */
	public static final Set<ColumnType> MEASURE_TYPE_SET = new HashSet<ColumnType>(
		      Arrays.asList(ColumnType.NUMBER, ColumnType.POSITIVE_NUMBER, ColumnType.DECIMAL_NUMBER,
		    		  ColumnType.CURRENCY, ColumnType.PERCENT));

	public static final Set<ColumnType> BEST_MEASURE_TYPE_SET = new HashSet<ColumnType>(
		      Arrays.asList(ColumnType.NUMBER, ColumnType.POSITIVE_NUMBER, ColumnType.DECIMAL_NUMBER,
		      		   ColumnType.CURRENCY, ColumnType.PERCENT));

	public static final Set<ColumnType> DATE_TYPE_SET = new HashSet<ColumnType>(
		      Arrays.asList(ColumnType.DATE));

	/**
	 * This equals DIMENSION_TYPE_SET minus AUTO, DATE and BOOLEAN.
	 */
	public static final Set<ColumnType> STRING_TYPE_SET = new HashSet<ColumnType>(
		      Arrays.asList(ColumnType.PLAIN,ColumnType.MULTI_LINE, ColumnType.EMAIL, ColumnType.URL, ColumnType.GEO));

	public static final Set<ColumnType> NUMERIC_TYPE_SET = new HashSet<ColumnType>(
		      Arrays.asList(ColumnType.NUMBER, ColumnType.POSITIVE_NUMBER, ColumnType.DECIMAL_NUMBER,
		    		  ColumnType.CURRENCY, ColumnType.PERCENT));
	
	/**
	 * All five Datatype values are geographic levels, from continent down to city/town.
	 */
	public static final Set<Datatype> WHERE_SCALAR_TYPE_SET = new HashSet<Datatype>(
		      Arrays.asList(Datatype.CONTINENT, Datatype.COUNTRY,Datatype.STATE_PROVINCE, Datatype.COUNTY, Datatype.CITY_TOWN));
	
	public static final String IS_NLPDATABASE_ACCESSED_IN_REQUEST ="is_nlpdb_accessed";
	
	public static final String IS_NLPDATABASEENUMDATA_ACCESSED_IN_REQUEST ="is_nlpdbenumdata_accessed";
	
	public static final String NLP_LOGGER_ENABLE="NLP_LOGGER_ENABLE";
	
/**
 * The path is relative, so what it resolves to depends on the process working directory.
 */
public static final String NLP_RAZ_PROPERTIES_FILE_NAME="./conf/raz_properties.txt";

public static final String APPPROPERTY_ASSOCIATED_MATCH_LIMIT="ASSOCIATED_MATCH_LIMIT";

	public static final String APPPROPERTY_ASSOCIATED_MATCH_HOP_LIMIT="ASSOCIATED_MATCH_HOP_LIMIT";

	public static final String APPPROPERTY_ASSOCIATED_MATCH_LIMITER_TYPE="ASSOCIATED_MATCH_LIMITER_TYPE";

	
	public static final String HOP_LIMIT = "HOP_LIMIT";
	/**
	 * This is computed once, when RAZConstants is first initialized, by calling
	 * RAZUtil.getAssociatedMatchLimit. It is not re-read afterwards. Because it is an Integer
	 * rather than a constant expression, it is not inlined into other classes.
	 */
	public static final Integer HOP_LIMIT_VALUE = RAZUtil.getAssociatedMatchLimit();
	
	
	public static final String COUNT_LIMIT = "COUNT_LIMIT";


	public static final String RAZPROPERTY_NUMBER_OF_TABLES_LIMIT="NUMBER_OF_TABLES_LIMIT";
	/**
	 * This default of 5 is separate from DEFAULT_MAX_TABLES_INVOLVED, which is 20.
	 */
	public static final Integer DEFAULT_NUMBER_OF_TABLES_LIMIT = 5;

	public static final String APPLY_IMPLICITDATECRITERIA_FOR_DATEFUNCTION="APPLY_IMPLICITDATECRITERIA_FOR_DATEFUNCTION";

	public static final String APPPROPERTY_RAZ_USE_DISTINCT_QUERY_FOR_ENUM="RAZ_USE_DISTINCT_QUERY_FOR_ENUM";
	
	public static final String APPPROPERTY_RAZ_USE_DEFAULT_VALUES_FOR_BOOLEAN_COLUMN="RAZ_USE_DEFAULT_VALUES_FOR_BOOLEAN";
	
	public static final String APPPROPERTY_DEFAULT_BOOLEAN_TRUE_VALUE="DEFAULT_BOOLEAN_COLUMN_TRUE_VALUE";

	public static final String APPPROPERTY_DEFAULT_BOOLEAN_FALSE_VALUE="DEFAULT_BOOLEAN_COLUMN_FALSE_VALUE";

	public static final String RAZPROPERTY_ENTITIES_REORDERING_ALLOWED ="RAZ_ENTITIES_REORDERING_ALLOWED";

	public static final Boolean RAZPROPERTY_ENTITIES_REORDERING_ALLOWED_DEFAULT = true;

	/**
	 * This is a non-final shared path that starts as null, so readers must handle null until
	 * something assigns it.
	 */
	public static String demo_DM_XML_PATH = null;

	/**
	 * These are fully qualified class names stored as strings. The compiler does not check them,
	 * so renaming or moving those classes will not produce a build error here.
	 */
	public static final String NLP_RAZ_NER_FACTORY_CLASS_NAME ="com.zoho.nlp.features.CustomTokenNameFinderFactory";
	
	public static final String NLP_RAZ_NER_BIOCODEC_CLASS_NAME ="com.zoho.nlp.features.CustomBioCodec";
	
	public static final String NLP_DATE_DETECTOR_NER_FACTORY_CLASS_NAME="com.zoho.nlp.translation.translator.datedetector.features.CustomTokenNameFinderFactory";

	public static final String NLP_STRING_DETECTOR_NER_FACTORY_CLASS_NAME="com.zoho.nlp.translation.translator.stringcriteriadetector.features.StringCriteriaDetectorTokenNameFinderFactory";
	
	public static final String NLP_NUMERIC_DETECTOR_NER_FACTORY_CLASS_NAME ="com.zoho.nlp.translation.translator.numericdetector.features.CustomTokenNameFinderFactory";
	
	/**
	 * These three keys pair with the defaults further down: 2 initial characters, 500 candidates
	 * and an edit distance of 2.
	 */
	public static final String SPELLING_CORRECTION_MINIMUM_INITIAL_CHARACTERS = "SPELLING_CORRECTION_MINIMUM_INITIAL_CHARACTERS";
	public static final String MAX_CANDIDATES_FUZZY_MATCH = "MAX_CANDIDATES_FUZZY_MATCH";
	public static final String FUZZY_MATCH_EDIT_DISTANCE = "FUZZY_MATCH_EDIT_DISTANCE";

	/**
	 * "trie" is the value for both a matcher and a dictionary kind, and it is the default matcher.
	 */
	public static final String NLP_COLUMN_MATCHER_REGEX = "regex";
	public static final String NLP_COLUMN_MATCHER_TRIE = "trie";
	public static final String NLP_COLUMN_MATCHER_REGEXTRIE = "regex_trie";
	
	public static final String NLP_COLUMN_DICTIONARY_OPENNLP = "opennlp";
	public static final String NLP_COLUMN_DICTIONARY_TRIE = "trie";

	public static final Integer SPELLING_CORRECTION_MINIMUM_INITIAL_CHARACTERS_DEFAULT = 2;
	public static final Integer DEFAULT_MAX_CANDIDATES_FUZZY_MATCH=500;
	public static final Integer DEFAULT_FUZZY_MATCH_EDIT_DISTANCE=2;
	
	public static final String NLP_COLUMN_MATCHER_DEFAULT = NLP_COLUMN_MATCHER_TRIE;

	/**
	 * The indices run 0 to 3, so any array or list read with them needs at least four elements.
	 */
	public static final Integer CLUSTER_ID_INDEX = 0 ;
	public static final Integer TABLE_ID_INDEX = 1 ;
	public static final Integer COLUMN_ID_INDEX = 2 ;
	public static final Integer SYNONYM_ID_INDEX = 3 ;
	
	public static final String CLIENT_ID_SEPERATOR="_";

	public static final String MAX_COLUMNS_START_END_TIME_KEY= "MAX_COLUMNS_START_END_TIME";

	public static final Integer DEFAULT_COLUMNS_START_END_TIME= 1;

	/**
	 * Each group of contributions sums to 1.0 (0.5+0.4+0.1, 0.5+0.5, 0.5+0.5). Applied as weights,
	 * stage 0.8, probability 0.6 and NER type 1.0 would give 0.4+0.24+0.1 = 0.74.
	 */
	public static final Double DBMETA_STAGE_CONTRIBUTION = 0.5;
	public static final Double DBMETA_PROBABILITY_CONTRIBUTION = 0.4;
	public static final Double DBMETA_NERTYPE_CONTRIBUTION = 0.1;
	
	public static final Double DATA_STAGE_CONTRIBUTION = 0.5;
	public static final Double DATA_PROBABILITY_CONTRIBUTION = 0.5;
	
	public static final Double DATAMATCH_STAGE_CONTRIBUTION = 0.5;
	public static final Double DATAMATCH_PROBABILITY_CONTRIBUTION = 0.5;
	
	public static final Integer MAX_SUGGESTIONS_FOR_CATEGORY = 30;

	public static final Integer MAX_CHARACTERS_ALLOWED_IN_QUERY = 500;

	public static final Integer OTHER_COLUMNS_SUGG_VALID_COMB_LIMIT_CHECK = 1000;

	public static final Integer DEFAULT_MAX_MAPPER_COMBINATIONS_THRESHOLD= 1000;

	/**
	 * The 12 stages are every combination of column, table and table-column, times actual or
	 * synonym, times direct or stemmed.
	 */
	public static final DBMetaMatchSubStage[] EXACT_MATCH_STAGES = {DBMetaMatchSubStage.COLUMN_ACTUAL_DIRECT,DBMetaMatchSubStage.COLUMN_ACTUAL_STEMMED,DBMetaMatchSubStage.COLUMN_SYNONYM_DIRECT,DBMetaMatchSubStage.COLUMN_SYNONYM_STEMMED,DBMetaMatchSubStage.TABLE_ACTUAL_DIRECT,DBMetaMatchSubStage.TABLE_ACTUAL_STEMMED,DBMetaMatchSubStage.TABLE_SYNONYM_DIRECT,DBMetaMatchSubStage.TABLE_SYNONYM_STEMMED,DBMetaMatchSubStage.TABLE_COLUMN_ACTUAL_DIRECT,DBMetaMatchSubStage.TABLE_COLUMN_ACTUAL_STEMMED,DBMetaMatchSubStage.TABLE_COLUMN_SYNONYM_DIRECT,DBMetaMatchSubStage.TABLE_COLUMN_SYNONYM_STEMMED};

	public static final Double THRESHOLD_PROBABILITY_FOR_DICT_MATCH = 0.5;
	
	public static final Double BASE_PROBABILITY_FOR_MATCH_FINDER = 1.0;
	
	/**
	 * The base dictionary probability of 0.65 matches the DEFAULT_*_DICTIONARY_PROB values. The
	 * partial-match threshold, 0.30, is the lowest value in this group.
	 */
	public static final Double BASE_PROBABILITY_FOR_DICT = 0.65;
	
	public static final Double LOW_THRESHOLD_PROBABILITY_FOR_DICT_DIRECT_MATCH = 0.5;
	
	public static final Double THRESHOLD_DICTIONARY_PARTIAL_MATCH_PROBABILITY = 0.30 ;

	/**
	 * This regex matches one or more whitespace characters. With String.split, " a  b" yields ["",
	 * "a", "b"], because leading whitespace leaves an empty first element.
	 */
	public static final String SPACE_SPLITTER_PATTERN = "\\s+";

	/**
	 * The value is a single double-quote character. It is not a regex metacharacter, so as a
	 * pattern it matches itself.
	 */
	public static final String DOUBLE_QUOTE_PATTERN = "\"";

	public static final String APPPROPERTY_SENTENCE_LOG_FILE_PATH = "SENTENCE_LOG_FILE_PATH";

	public static final String APPPROPERTY_COLUMN_MATCHER_APPROACH = "RAZ_COLUMN_MATCHER_APPROACH";

	public static final String COLUMN_MATCHER_APPROACH1 ="APPROACH1";
	
	public static final String COLUMN_MATCHER_APPROACH2 ="APPROACH2"; 
	
	/**
	 * The default is APPROACH2.
	 */
	public static final String DEFAULT_COLUMN_MATCHER_APPROACH =COLUMN_MATCHER_APPROACH2;

	public static final String APPPROPERTY_RAZ_TOKENIZER_PREPROCESSING_ENABLE = "RAZ_TOKENIZER_PREPROCESSING_ENABLE";

	public static final String RAZ_TOKENIZER_PREPROCESSING_TRUE = "true";

	public static final String RAZ_TOKENIZER_PREPROCESSING_FALSE = "false";

	/**
	 * The default is the String "true", not a Boolean, so it is compared as text against
	 * RAZ_TOKENIZER_PREPROCESSING_TRUE.
	 */
	public static final String DEFAULT_RAZ_TOKENIZER_PREPROCESSING_ENABLE = "true";

	public static final Integer MAX_COLUMNS_FOR_ALTERNATE_SUGGESTIONS = 100;
	
	public static final Integer MAX_COLUMNS_FOR_SUGGESTIONS = 10;
	
	/**
	 * This 0.2 default pairs with the THRESHOLD_DATA_MATCH_PROB_KEY key, whose value has no _KEY
	 * suffix.
	 */
	public static final Double THRESHOLD_DATA_MATCH_PROB = 0.2;

	public static final String THRESHOLD_DATA_MATCH_PROB_KEY = "THRESHOLD_DATA_MATCH_PROB";

	public static final String MAX_DATA_ENDSWITH_CONTAINS_CHECK ="MAX_DATA_FOR_ENDS_CONTAINS_CHECK";

	public static final Integer DEFAULT_MAX_DATA_ENDSWITH_CONTAINS_CHECK = 1000 ;

	public static final String APPPROPERTY_THRESHOLD_DATA_DICT_PROB ="THRESHOLD_DATA_DICT_PROB";

	public static final Double DEFAULT_THRESHOLD_DATA_DICT_PROB = 1.0;
	
	public static final String DUMMY_TOKEN_VALUE="asdgaebzcsdgasdgawe";

	/**
	 * The on/off default is Boolean.TRUE. The handling count defaults to 2 through
	 * DEFAULT_THRASHED_ENTITIES_HANDLING_COUNT.
	 */
	public static final String THRASHED_ENTITIES_HANDLING = "THRASHED_ENTITIES_HANDLING";

	public static final Boolean DEFAULT_THRASHED_ENTITIES_HANDLING = Boolean.TRUE;

	public static final String THRASHED_ENTITIES_HANDLING_COUNT = "THRASHED_ENTITIES_HANDLING_COUNT";

	public static final Integer DEFAULT_THRASHED_ENTITIES_HANDLING_COUNT = 2;

	/**
	 * The iteration count and the next-pass input limit both default to 2. Their keys are
	 * APP_PROPERTY_RAZ_ENTITIES_PROCESSING_ITERATIONS_COUNT and
	 * APP_PROPERTY_MAX_INPUT_FOR_NEXT_PASS.
	 */
	public static final Integer DEFAULT_RAZ_ENTITIES_PROCESSING_ITERATIONS_COUNT= 2;

	public static final String APP_PROPERTY_MAX_INPUT_FOR_NEXT_PASS ="MAX_INPUT_FOR_NEXT_PASS";

	public static final Integer DEFAULT_MAX_INPUT_FOR_NEXT_PASS = 2;

	public static final String APP_PROPERTY_RAZ_ENTITIES_PROCESSING_ITERATIONS_COUNT = "RAZ_ENTITIES_PROCESSING_ITERATIONS_COUNT";

	/**
	 * Unlike the Integer limits around it, this is a primitive int, so it is a compile-time
	 * constant and gets inlined.
	 */
	public static final int MAX_SQLREQUEST_COUNT = 3; 

	public static final String RAZ_DATA_MATCHER_APPROACH = "RAZ_DATA_MATCHER_APPROACH";

	public static final String RAZ_DATA_MATCHER_APPROACH_1= "RAZ_DATA_MATCHER_APPROACH_1";
	
	public static final String RAZ_DATA_MATCHER_APPROACH_2= "RAZ_DATA_MATCHER_APPROACH_2";
	
	/**
	 * The default data matcher approach is approach 2.
	 */
	public static final String DEFAULT_RAZ_DATA_MATCHER_APPROACH= RAZ_DATA_MATCHER_APPROACH_2;
	
	/**
	 * These three Boolean defaults, all true, pair with the APP_PROPERTY_ keys for separating,
	 * date-criteria refinement and table view.
	 */
	public static final Boolean DEFAULT_RAZ_SEPARATING_ALLOWED = true;

	public static final Boolean DEFAULT_RAZ_DATE_CRITERIA_REFINEMENT_ALLOWED = true;

	public static final Boolean DEFAULT_RAZ_TABLE_VIEW_ALLOWED = true;

	public static final String APP_PROPERTY_RAZ_SEPARATING_ALLOWED = "RAZ_SEPARATING_ALLOWED";

	public static final String APP_PROPERTY_DATE_CRITERIA_REFINEMENT_ALLOWED = "RAZ_DATE_CRITERIA_REFINEMENT_ALLOWED";

	public static final String APP_PROPERTY_RAZ_TABLE_VIEW_ALLOWED = "RAZ_TABLE_VIEW_ALLOWED";

	public static final String APP_PROPERTY_UPLOAD_RAZ_STATS = "UPLOAD_RAZ_STATS";

	public static final String APP_PROPERTY_BLACKLISTED_TABLES_RELATIONSHIP = "RAZ_ALLOW_BLACKLISTED_TABLES_FOR_RELATIONSHIP";

	public static final String APP_PROPERTY_ASENGINE_AFTER_CREATEREPORT = "RAZ_ASENGINE_AFTER_CREATEREPORT";
	
	public static final String APP_PROPERTY_FIND_INSIGHTS = "RAZ_FIND_INSIGHTS";
	
	public static final Integer IMPLICIT_COLUMNS_COUNT = 5;

	public static final String APP_PROPERTY_TESTCASE_TAGS = "RAZ_TESTCASE_TAGS";
	
	public static final String APP_PROPERTY_ADVANCED_UNSTRUCTURED_TO_STRUCTURED_ALLOWED = "RAZ_ALLOW_ADVANCED_UNSTRUCTURED_TO_STRUCTURED_IMPL";
			
	public static final String APP_PROPERTY_INCOMPLETE_SENTENCE_HANDLING_ALLOWED = "RAZ_ALLOW_INCOMPLETE_SENTENCE_HANDLING";
	
	public static final String PATH_TO_INCOMPLETE_WHITELIST_XML = "INCOMPLETE_SENTENCES_WHITELIST_XML_FILE_PATH";
	
	public static final String ADD_UNIT_TEST ="ADD_UNIT_TEST";

	public static final String RAZ_CONV_QD_STRING = "qd";
	 
	 /**
	  * This is a list of 21 case-sensitive tag names in mixed case. For example, "NER" and "ner"
	  * are different tags.
	  */
	 public static final String[] DEFAULT_TESTCASE_TAGS = {"NER", "DateDetector", "Chunker", "MapperEngine", "RankingEngine",
      "MatchFinder", "FunctionFinder", "SRL", "UnstructuredQueries", "ThrashEntitiesHandler", "Tokenizer", "DictionarySpans",
      "AGGNER", "ResolveConfusions", "ExtractQueryDetails", "DataModelHandler", "ExplicitEntitiesHandler",
      "ImplicitEntitiesHandler", "MultiPass", "Visualization", "Narration" };

	 /**
	  * The array mixes named key constants with one inline literal,
	  * "SCALAR_IDENTIFIER_GEO_MODEL_TYPE". A key added to this group must be appended here by
	  * hand, because nothing builds the list automatically.
	  */
	 public static final String[] DYNAMIC_APPPROPERTIES = {APPLY_IMPLICITDATECRITERIA_FOR_DATEFUNCTION, APPPROPERTY_METADATA_LRU_LIMIT, 
		      APPPROPERTY_ENUMDATA_LRU_LIMIT, APPPROPERTY_LRU_MECHANISM_FOR_SRL_DATA, APPPROPERTY_LRU_MECHANISM_FOR_META,
		      APPPROPERTY_MAX_MEM_FOR_META, APPPROPERTY_MAX_MEM_FOR_LRU_DATA, APPPROPERTY_MAPPER_CLUSTER_COMBINATION_LIMIT, 
		      APPPROPERTY_IS_DEFAULT_LRU_STORAGE_ENABLED, APPPROPERTY_IS_DEFAULT_SECONDARY_STORAGE_ENABLED,
		      APPPROPERTY_TRACING_VALUE, NLPTRACER_ACCESS_USERS, APPPROPERTY_COLUMN_MATCHER_APPROACH,
		      APPPROPERTY_RAZ_TOKENIZER_PREPROCESSING_ENABLE, APPPROPERTY_ASSOCIATED_MATCH_LIMIT,
		      APPPROPERTY_THRESHOLD_MEM_FOR_LRU_META, APPPROPERTY_THRESHOLD_MEM_FOR_LRU_DATA, 
		      MAX_DATA_ENDSWITH_CONTAINS_CHECK, RAZPROPERTY_TOKENIZER_CLASS_TYPE,
		      THRESHOLD_DATA_MATCH_PROB_KEY, APPPROPERTY_REPORTS_NLP_TESTING_MODE, APPPROPERTY_THRESHOLD_DATA_DICT_PROB,
		      RAZPROPERTY_USE_DATE_DETECTOR_NER, RAZPROPERTY_USE_STRING_DETECTOR_NER,RAZPROPERTY_USE_CONNECTOR_SYNONYMS,
		      DUMMY_TOKEN_VALUE, THRASHED_ENTITIES_HANDLING, APP_PROPERTY_RAZ_ENTITIES_PROCESSING_ITERATIONS_COUNT,
		      RAZPROPERTY_DICTIONARY_THRESHOLD_PROBABILITY, APP_PROPERTY_MAX_INPUT_FOR_NEXT_PASS, APPPROPERTY_RANKING_ENGINE_MULTITHREADFLOW_ENABLED,
		      RAZ_DATA_MATCHER_APPROACH, APPPROPERTY_NARRATION_ENGINE_NEW_FLOW_ENABLED, APP_PROPERTY_RAZ_SEPARATING_ALLOWED,
		      APP_PROPERTY_DATE_CRITERIA_REFINEMENT_ALLOWED, APP_PROPERTY_RAZ_TABLE_VIEW_ALLOWED, 
		      APP_PROPERTY_ASENGINE_AFTER_CREATEREPORT, RAZ_SERVICE_STATS_LABELS, APP_PROPERTY_UPLOAD_RAZ_STATS,
		      RAZPROPERTY_IS_SENTENCE_LOGGING_ENABLED, APP_PROPERTY_TESTCASE_TAGS, RAZPROPERTY_NUMBER_OF_TABLES_LIMIT,
		      APP_PROPERTY_FIND_INSIGHTS, "SCALAR_IDENTIFIER_GEO_MODEL_TYPE", APPPROPERTY_RANKING_ENGINE_IMPL, APP_PROPERTY_ADVANCED_UNSTRUCTURED_TO_STRUCTURED_ALLOWED, APP_PROPERTY_FIND_INSIGHTS, APP_PROPERTY_INCOMPLETE_SENTENCE_HANDLING_ALLOWED, ADD_UNIT_TEST, APPPROPERTY_NLP_CONVERSATION_USERS_LIST
		    };
	
		    
	
	/**
	 * This is relative, like the properties file path, so it resolves against the working
	 * directory.
	 */
	public static final String PATH_TO_WRITE_COLUMN_DETAILS = "./conf/nlp/models/zreports";
	
/*
 * Json Object Keys for Tracer Starts here
 */
	public static final String NLP_TRACER_JSON_METHOD_ID = "Method ID";
	public static final String NLP_TRACER_JSON_TOTAL_TIME = "Total Time";
	public static final String NLP_TRACER_JSON_IS_INCLUDE_FOR_PERFORMANCE_STATS = "isIncludeForPerformanceStats";

	
	/**
	 * "connector" is not in EXISTING_NER_TAGS_ARR and has no short code.
	 */
	public static final String TYPE_CONNECTOR = "connector";
	
}
