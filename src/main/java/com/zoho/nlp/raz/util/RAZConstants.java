/*
 * Holds the text of configuration keys, the fallback values used when keys are absent, the
 * lower-case tags that label entity types, and fixed sets of column and scalar types grouped as
 * dimension, measure, date, string, numeric and geographic. There are no methods: other classes
 * read these fields directly and look keys up by exact string. Some keys pair with a separately
 * declared default, such as MAX_CANDIDATES_FUZZY_MATCH with DEFAULT_MAX_CANDIDATES_FUZZY_MATCH.
 * Many key texts are repeated as literals in DYNAMIC_APPPROPERTIES, so the two must be kept in
 * step by hand. The arrays and HashSets are public with only their references final, and three
 * static fields are not final at all, so every caller in the JVM shares and can change them.
 */
package com.zoho.nlp.raz.util;

import com.zoho.nlp.matchfinder.dbmeta.ColumnType;
import com.zoho.nlp.matchfinder.dbmeta.DBMetaMatchSubStage;
import com.zoho.nlp.scalarIdentifier.datamodel.Datatype;
import com.zoho.nlp.util.NLPDefaultConstants;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Shared constants: property keys, entity type tags, defaults and thresholds. Implementing
 * NLPDefaultConstants brings that interface's constants into scope here without qualification.
 * Static final String and primitive fields with literal initializers are compile-time constants,
 * so their values are copied into callers at compile time and changing one needs the callers
 * rebuilt. The boxed Integer, Double and Boolean fields are read at run time instead.
 */
public class RAZConstants implements NLPDefaultConstants {
	
	//Property constants
	public static final String APPPROPERTY_COMBINATION_VALIDATOR_IMPL_CLASS = "COMBINATION_VALIDATOR_IMPL";
	/**
	 * The values are the names looked up in configuration, not the settings themselves.
	 */
	public static final String RAZ_PROPERTY_RAZAPI_CLASS = "RAZ_API_IMPL";
	/**
	 * Two separate keys for the tokenizer model; a setting stored under one is not seen by a
	 * lookup of the other.
	 */
	public static final String RAZPROPERTY_TOKENIZER_MODEL = "TOKENIZER_MODEL";
	public static final String RAZPROPERTY_NEW_TOKENIZER_MODEL = "NEW_TOKENIZER_MODEL";
	/**
	 * Of the two class-type keys here, only this one's text is also listed in
	 * DYNAMIC_APPPROPERTIES; RAZ_STATSPUSH_CLASS_TYPE is not.
	 */
	public static final String RAZPROPERTY_TOKENIZER_CLASS_TYPE = "RAZ_TOKENIZER_CLASS_TYPE";
	public static final String RAZPROPERTY_STATSPUSH_CLASS_TYPE = "RAZ_STATSPUSH_CLASS_TYPE";
	public static final String RAZPROPERTY_POS_MODEL = "POS_MODEL";
	/**
	 * The constant name ends in CRITERIA, but the key text ends in _PATH, so configuration must
	 * use SIMILAR_CRITERIA_PATH.
	 */
	public static final String RAZPROPERTY_SIMILAR_CRITERIA = "SIMILAR_CRITERIA_PATH";
	public static final String RAZPROPERTY_NER_MODEL_GENERAL = "NER_MODEL_GENERAL";
	/**
	 * The unbiased key extends the general key's text with a suffix. A startsWith test on
	 * NER_MODEL_GENERAL matches both keys; an equals test matches one.
	 */
	public static final String RAZPROPERTY_NER_MODEL_GENERAL_UNBIASED = "NER_MODEL_GENERAL_UNBIASED";
	/**
	 * One model key for each detector: date, string and numeric. Each detector also has
	 * feature-XML and token-class keys further down, and a factory class name near the end.
	 */
	public static final String RAZPROPERTY_DATE_DETECTOR_NER_MODEL = "DATE_DETECTOR_NER_MODEL";
	public static final String RAZPROPERTY_STRING_DETECTOR_NER_MODEL = "STRING_DETECTOR_NER_MODEL";
	public static final String RAZPROPERTY_NUMERIC_DETECTOR_NER_MODEL = "NUMERIC_DETECTOR_NER_MODEL";
	public static final String RAZPROPERTY_CONVERSATION_NER_MODEL = "CONVERSATION_NER_MODEL";
	public static final String RAZPROPERTY_CONVERSATION_INPUT_DETECTOR_MODEL = "CONVERSATION_INPUT_DETECTOR_MODEL";
	/**
	 * This exact text is not in DYNAMIC_APPPROPERTIES. That list carries only the _FOR_WORKSPACE
	 * and _MAX_THRESHOLD variants, as separate literals that no constant here names.
	 */
	public static final String RAZPROPERTY_MAPPER_COMBINATION_THRESHOLD = "NLP_MAPPER_COMBINATION_THRESHOLD";
	/**
	 * Domain names are capitalised as written, so a case-sensitive match on "general" fails.
	 */
	public static final String DOMAIN_GENRAL = "General";
	/**
	 * Same capitalised, case-sensitive form as DOMAIN_GENRAL, so a domain read as projectanalytics
	 * does not equal this value.
	 */
	public static final String DOMAIN_PROJECTANALYTICS ="ProjectAnalytics";
	public static final String DOMAIN_CRMANALYTICS ="CRMAnalytics";
	//Translation
	public static final String RAZPROPERTY_NER_TRANSLATION_DATECRITERIA = "TRANSLATION_NER_MODEL_DATE";
	/**
	 * Four translation NER keys, one each for date, multi-date, multi and numeric criteria.
	 */
	public static final String RAZPROPERTY_NER_TRANSLATION_MULTIDATECRITERIA = "TRANSLATION_NER_MODEL_MULTIDATECRITERIA";
	public static final String RAZPROPERTY_NER_TRANSLATION_MULTICRITERIA = "TRANSLATION_NER_MODEL_MULTICRITERIA";
	public static final String RAZPROPERTY_NER_TRANSLATION_NUMERICCRITERIA = "TRANSLATION_NER_MODEL_NUMERICCRITERIA";
	
	/**
	 * Three chunker keys against the four NER keys above: there is no chunker key for the
	 * multi-criteria kind.
	 */
	public static final String RAZPROPERTY_CHUNKER_TRANSLATION_DATECRITERIA = "TRANSLATION_CHUNKER_MODEL_DATE";
	public static final String RAZPROPERTY_CHUNKER_TRANSLATION_MULTIDATECRITERIA = "TRANSLATION_CHUNKER_MODEL_MULTIDATECRITERIA";
	public static final String RAZPROPERTY_CHUNKER_TRANSLATION_NUMERICCRITERIA = "TRANSLATION_CHUNKER_MODEL_NUMERICCRITERIA";
	
	/**
	 * The constant names end with the entity type, but the key texts put it before _PROB, as in
	 * NER_DICTIONARY_DIMENSION_PROB. Configuration must use the quoted form.
	 */
	public static final String RAZPROPERTY_NER_DICTIONARY_PROB_DIMENSION = "NER_DICTIONARY_DIMENSION_PROB";
	public static final String RAZPROPERTY_NER_DICTIONARY_PROB_MEASURE = "NER_DICTIONARY_MEASURE_PROB";
	public static final String RAZPROPERTY_NER_DICTIONARY_PROB_CRITERIA = "NER_DICTIONARY_CRITERIA_PROB";
	public static final String APPPROPERTY_MAPPERENGINE_CLASS = "MAPPERENGINE_CLASS";
	/**
	 * The constant speaks of column data, but the key text is COLUMNVALUES_CLASS.
	 */
	public static final String APPPROPERTY_COLUMNDATA_CLASS = "COLUMNVALUES_CLASS";
	
	/**
	 * Listed in DYNAMIC_APPPROPERTIES, where a separate _FOR_WORKSPACE variant also appears.
	 * DEFAULT_MAPPER_CLUSTER_COMBINATION_LIMIT holds 50.
	 */
	public static final String APPPROPERTY_MAPPER_CLUSTER_COMBINATION_LIMIT = "MAPPER_CLUSTER_COMBINATION_LIMIT";
	
	/**
	 * Listed in DYNAMIC_APPPROPERTIES. DEFAULT_TOPBOTTOM_FREQUENT_VALUE, declared near the end,
	 * holds 5.
	 */
	public static final String APPPROPERTY_TOPBOTTOM_FREQUENT_VALUE_LIMIT = "TOPBOTTOM_FREQUENT_VALUE_LIMIT";
	
	/**
	 * These two file-path keys use their own constant names as text.
	 */
	public static final String RAZ_CONCEPTS_ALLOWED_ENTITIES_FILE_PATH = "RAZ_CONCEPTS_ALLOWED_ENTITIES_FILE_PATH";
	public static final String RAZ_OPENNLP_SENTENCE_PATTERN_FILE_PATH = "RAZ_OPENNLP_SENTENCE_PATTERN_FILE_PATH";
	
	/**
	 * Not listed in DYNAMIC_APPPROPERTIES. DEFAULT_COMPLEXQUERY_CATEGORY_VALUE holds 10.
	 */
	public static final String APPPROPERTY_COMPLEXQUERY_CATEGORY_VALUE_LIMIT ="COMPLEXQUERY_CATEGORY_VALUE_LIMIT";
	
	/**
	 * A dotted, mixed-case key, unlike the upper-case keys around it. Lookups compare it exactly,
	 * so za.complex.viztype.askzia would not match.
	 */
	public static final String APP_PROPERTY_COMPLEX_QUERY_VIZ_TYPE = "za.complex.viztype.askZia";
	
	public static final String APPPROPERTY_DATAMODEL_CREATOR_IMPL_CLASS = "DATAMODEL_CREATOR_IMPL";
	
	/**
	 * Both this key and RANKING_ENGINE_IMPL below appear in DYNAMIC_APPPROPERTIES.
	 */
	public static final String APPPROPERTY_RANKING_ENGINE_MULTITHREADFLOW_ENABLED = "RANKING_ENGINE_MULTITHREADFLOW_ENABLED";	
	
	public static final String APPPROPERTY_RANKING_ENGINE_IMPL = "RANKING_ENGINE_IMPL";
	
	/**
	 * Also listed in DYNAMIC_APPPROPERTIES.
	 */
	public static final String APPPROPERTY_NARRATION_ENGINE_NEW_FLOW_ENABLED= "NARRATION_ENGINE_NEW_FLOW_ENABLED";
	
	/**
	 * Biased and unbiased chunker models are read from separate keys. BIASED_MODEL (0) and
	 * UNBIASED_MODEL (1) further down number the two kinds.
	 */
	public static final String APPPROPERTY_CHUNKER_MODEL="CHUNKER_MODEL";
	
	public static final String APPPROPERTY_UNBIASED_CHUNKER_MODEL = "CHUNKER_MODEL_UNBIASED";
	
	/**
	 * Key whose values are the NERMODEL_TYPE_ strings declared after the chart narration messages.
	 */
	public static final String APPPROPERTY_NERMODEL_TYPE = "NERMODEL_TYPE";
	
	public static final String APPPROPERTY_CUSTOM_FEATURE_XML = "CUSTOM_FEATURE_XML";
	
	public static final String RAZPROPERTY_CORPORA_CONNECTOR_WORDS_FILE = "CORPORA_CONNECTOR_WORDS_FILE";
	
	/**
	 * The constant name speaks of sentence logging, but the key text is RAZ_STATS_LOG_SENTENCE,
	 * which is the form listed in DYNAMIC_APPPROPERTIES.
	 */
	public static final String RAZPROPERTY_IS_SENTENCE_LOGGING_ENABLED = "RAZ_STATS_LOG_SENTENCE";

	/**
	 * The graph predictor's enable flag and its class have separate keys; only the flag is in
	 * DYNAMIC_APPPROPERTIES.
	 */
	public static final String RAZPROPERTY_IS_GRAPHPREDICTOR_ENABLED = "RAZ_IS_GRAPHPREDICTOR_ENABLED";
	
	public static final String RAZPROPERTY_GRAPHPREDICTOR_CLASS = "GRAPHPREDICTOR_CLASS";
	
	/**
	 * The date detector has three path keys: feature XML, token classes and constant dictionary.
	 * The string, numeric and criteria detectors below have two each, with no constant-dictionary
	 * key.
	 */
	public static final String APPPROPERTY_PATH_TO_DATE_DETECTOR_CUSTOM_FEATURE_XML = "DATE_DETECTOR_CUSTOM_FEATURE_XML";

	public static final String APPPROPERTY_PATH_TO_DATE_DETECTOR_TOKEN_CLASS_FILE = "DATE_DETECTOR_TOKEN_CLASS_FILE";

	public static final String APPPROPERTY_PATH_TO_DATE_DETECTOR_CONSTANT_DICTIONARY_FILE = "DATE_DETECTOR_CONSTANT_DICTIONARY_FILE";

	public static final String APPPROPERTY_PATH_TO_STRING_DETECTOR_CUSTOM_FEATURE_XML = "STRING_DETECTOR_CUSTOM_FEATURE_XML";

	public static final String APPPROPERTY_PATH_TO_STRING_DETECTOR_TOKEN_CLASS_FILE = "STRING_DETECTOR_TOKEN_CLASS_FILE";
	
	public static final String APPPROPERTY_PATH_TO_NUMERIC_DETECTOR_CUSTOM_FEATURE_XML = "NUMERIC_DETECTOR_CUSTOM_FEATURE_XML";

	public static final String APPPROPERTY_PATH_TO_NUMERIC_DETECTOR_TOKEN_CLASS_FILE = "NUMERIC_DETECTOR_TOKEN_CLASS_FILE";
	
	public static final String APPPROPERTY_PATH_TO_CRITERIA_DETECTOR_CUSTOM_FEATURE_XML = "CRITERIA_DETECTOR_CUSTOM_FEATURE_XML";

	public static final String APPPROPERTY_PATH_TO_CRITERIA_DETECTOR_TOKEN_CLASS_FILE = "CRITERIA_DETECTOR_TOKEN_CLASS_FILE";
	
	/**
	 * The key text copies the constant name, including CRIERIA, so configuration must use that
	 * spelling. This key and the three after it all appear in DYNAMIC_APPPROPERTIES.
	 */
	public static final String IS_UNIQUE_DATA_ALLOWED_FOR_CRIERIA_DATA_IN_FIRST_PASS =  "IS_UNIQUE_DATA_ALLOWED_FOR_CRIERIA_DATA_IN_FIRST_PASS";
	
	public static final String IS_IMPLICIT_ADDITION_OF_DIMENSION_IS_RESTRICTED = "IS_IMPLICIT_ADDITION_OF_DIMENSION_IS_RESTRICTED";
	
	/**
	 * COLOUMNS is spelled this way in the constant, in its key text and in DYNAMIC_APPPROPERTIES,
	 * so all three match as written.
	 */
	public static final String ALLOW_ALL_COLOUMNS_FOR_DATAMATCHES = "ALLOW_ALL_COLOUMNS_FOR_DATAMATCHES";
	
	public static final String USE_USER_QUERY_FOR_RECALLING_CRITERIA_METADATA = "USE_USER_QUERY_FOR_RECALLING_CRITERIA_METADATA";
	
	//File path constants
	public static String stringCriteriaTrainingDictionaryResourcePath;
	/**
	 * Mutable and boxed. It starts false and can be reassigned at run time; reading it as a
	 * boolean would throw NullPointerException if it were set to null.
	 */
	public static Boolean isStandAloneSetup = false;
	/**
	 * The leading slash lets these names be appended to a directory path that has no trailing
	 * separator. For example, "models" + RAZ_TRAINING_DICTIONARY_FILE gives
	 * "models/training_dictionary.xml".
	 */
	public static final String RAZ_TRAINING_DICTIONARY_FILE = "/training_dictionary.xml";
	/**
	 * Same leading-slash form, so a folder path plus this name gives a full path with one
	 * separator.
	 */
	public static final String RAZ_TRAINING_CONFLICTING_TAGS_FILE = "/conflicting_tags.txt";
	public static final String NER_POS_TRAIN_FILE = "/training_pos_dictionary.txt";
	/**
	 * Although it sits with the file names, this is a key name with no leading slash; prefixing a
	 * folder to it would not give a path.
	 */
	public static final String RAZ_CHART_NARRATION_TEMPLATES_XML="RAZ_CHART_NARRATION_TEMPLATES_XML";
	
	/**
	 * Adjacent literals joined with + are folded into one compile-time constant. Callers therefore
	 * hold a copy of the full message, and a change of wording needs them rebuilt.
	 */
	public static final String  RAZ_CHART_NARRATION_NO_DATA_AVAILABLE = "Sorry, it seems like there is no data matching your query . "
			+ "Feel free to ask another question or request assistance with a different analysis . ";
	/**
	 * Its text covers the case where every data point is unknown, as against the message above,
	 * which covers no matching data at all.
	 */
	public static final String  RAZ_CHART_NARRATION_UNKNOWN_DATAPOINTS = "Sorry, I couldn't retrieve any meaningful data for "
			+ "your query , it appears that all data points are listed as unknown . "
			+ "Feel free to ask another question or request assistance with a different analysis . ";
	/**
	 * The text says there is no more data, which sets it apart from the no-data message for a
	 * query that returned nothing.
	 */
	public static final String  RAZ_CHART_NARRATION_NO_MORE_DATA_AVAILABLE = "Sorry , it seems like there is no more data available matching your query . "
			+ "Feel free to ask another question or request assistance with a different analysis . ";

	
	/**
	 * Value strings named for APPPROPERTY_NERMODEL_TYPE, in upper case.
	 */
	public static final String NERMODEL_TYPE_DEVSETUP = "DEVSETUP";
	public static final String NERMODEL_TYPE_NORMAL = "NORMAL";
	
	public static final String APPPROPERTY_PATH_TO_UMBC_DATA = "PATH_TO_UMBC_DATA";
	public static final String APPPROPERTY_EXPLICIT_CHUNKER_MODEL = "EXPLICIT_CHUNKER_MODEL";
	
	/**
	 * PATTERN_LIMIT and LEXDATA are plain key names; no DEFAULT_ constant in this class is named
	 * after either.
	 */
	public static final String APPPROPERTY_PATTERN_LIMIT = "PATTERN_LIMIT";
	public static final String APPPROPERTY_LEX_DATA = "LEXDATA";
	/**
	 * CHUNKER_TYPE with an underscore. The separate CHUNKER_TYPE constant further down holds
	 * CHUNKERTYPE without one, so the two keys never match each other.
	 */
	public static final String APPPROPERTY_CHUNKER_TYPE = "CHUNKER_TYPE";

	/**
	 * Its values are the two lower-case strings below; the key itself is upper-case.
	 */
	public static final String APPPROPERTY_DATAMODEL_VERSION = "DATAMODEL_VERSION";
	/**
	 * Lower-case value strings named for APPPROPERTY_DATAMODEL_VERSION.
	 */
	public static final String APPPROPERTY_DATAMODEL_VERSION_CURRENT="current";
	public static final String APPPROPERTY_DATAMODEL_VERSION_NEW="new";
	/**
	 * Training-file check-in keys: file, target address, log file and an enable flag, each read by
	 * its own text.
	 */
	public static final String APPPROPERTY_CHECKIN_FILE = "CHECKIN_FILE";
	public static final String APPPROPERTY_TARGET_ADDRESS = "TARGET_ADDRESS";
	public static final String APPPROPERTY_CHECKIN_LOGFILEPATH = "CHECKIN_LOGFILE";
	public static final String APPPROPERTY_IS_TRAINING_FILE_CHECKIN_ENABLED = "IS_TRAINING_FILE_CHECKIN_ENABLED";

	public static final String APPPROPERTY_SCALARIDENTIFIER_KEYWORDS_FILE_PATH = "SCALARIDENTIFIER_KEYWORDS_FILE_PATH";
	public static final String APPPROPERTY_SCALARIDENTIFIER_GEODATA = "SCALARIDENTIFIER_GEODATA";

	/**
	 * Plain and XML template paths are separate keys for both ordinary and integrated suggestions,
	 * giving four keys in all.
	 */
	public static final String APPPROPERTY_QUERY_SUGGESTION_TEMPLATE_FILE_PATH = "RAZ_QUERY_SUGGESTION_TEMPLATE_FILE_PATH";
	public static final String APPPROPERTY_QUERY_SUGGESTION_TEMPLATE_XML_FILE_PATH = "RAZ_QUERY_SUGGESTION_TEMPLATE_XML_FILE_PATH";
	public static final String APPPROPERTY_INTEGRATED_QUERY_SUGGESTION_TEMPLATE_XML_FILE_PATH = "RAZ_INTEGRATED_QUERY_SUGGESTION_TEMPLATE_XML_FILE_PATH";
	public static final String APPPROPERTY_INTEGRATED_QUERY_SUGGESTION_TEMPLATE_FILE_PATH = "RAZ_INTEGRATED_QUERY_SUGGESTION_TEMPLATE_FILE_PATH";
	public static final String APPPROPERTY_MULTI_LANGUAGE_DICTIONARY_FOLDER_PATH = "RAZ_MULTI_LANGUAGE_DICTIONARY_FOLDER_PATH";
	public static final String APPPROPERTY_VARIABLES_HOLDER_FILE_PATH = "RAZ_VARIABLES_HOLDER_FILE_PATH";
	// Used to suggest next templates
	public static final String APPROPERTY_QUERY_NEXT_TEMPLATE_CATEGORY_FILE_PATH = "RAZ_QUERY_NEXT_TEMPLATE_CATEGORY_FILE_PATH";

	/**
	 * A configuration key. The WordNet directory is also named through WORDNET_SYSTEMPROP_KEY,
	 * which is a separate JVM system property name.
	 */
	public static final String APPPROPERTY_WORDNET_PATH = "WORDNET_PATH";
	public static final String APPPROPERTY_EDIT_DISTANCE = "EDIT_DISTANCE";
	public static final String APPPROPERTY_RAZ_DATA_PROVIDER = "RAZ_DATA_PROVIDER";

	/**
	 * Per-type minimum span probabilities on a 0 to 1 scale. Date functions accept the weakest
	 * spans (0.35) and groups need the strongest (0.65). For example, a span scored 0.44 clears
	 * the criteria minimum of 0.42 but not the date-criteria minimum of 0.45.
	 */
	public static final double MINIMUM_SPAN_PROBABILITY_NER_DEFAULT = 0.5;
	/**
	 * Equal to MINIMUM_SPAN_PROBABILITY_NER_DEFAULT and to the function minimum, so these three
	 * share 0.5.
	 */
	public static final double MINIMUM_SPAN_PROBABILITY_NER_DIMENSION_MEASURE = 0.5;
	public static final double MINIMUM_SPAN_PROBABILITY_NER_DATEFUNCTION = 0.35;
	public static final double MINIMUM_SPAN_PROBABILITY_NER_GROUP = 0.65;
	public static final double MINIMUM_SPAN_PROBABILITY_NER_CRITERIA = 0.42;
	public static final double MINIMUM_SPAN_PROBABILITY_NER_DATECRITERIA = 0.45;
	public static final double MINIMUM_SPAN_PROBABILITY_NER_FUNCTION = 0.5;
	// Entities Type
	public static final String TYPE_TABLE = "table";
	/**
	 * Tags are compared as exact lower-case strings. This one shares its text with QD_DIMENSION
	 * and NUMERIC_FUNCTION_DIMENSION, so equals cannot tell which constant produced a value.
	 */
	public static final String TYPE_DIMENSION = "dimension";
	public static final String TYPE_DATEFUNCTION = "datefunction";
	/**
	 * Shares its text with QD_MEASURE and NUMERIC_FUNCTION_MEASURE.
	 */
	public static final String TYPE_MEASURE = "measure";
	public static final String TYPE_COLUMN = "column";
	/**
	 * Not in TYPE_ALLOWED_IN_GROUP, so by that list a group cannot hold another group.
	 */
	public static final String TYPE_GROUP = "group";
	/**
	 * Shares its text with QD_CRITERIA, and is the first entry of TYPE_CRITERIA_ARR.
	 */
	public static final String TYPE_CRITERIA = "criteria";
	public static final String TYPE_NEGATION = "negation";
	public static final String TYPE_DATECRITERIA = "datecriteria";
	/**
	 * Short code tb, and a member of the criteria family in TYPE_CRITERIA_ARR.
	 */
	public static final String TYPE_TOPBOTTOM = "topbottom";
	public static final String TYPE_NUMERICCRITERIA = "numericcriteria";
	/**
	 * Same text as NUMERIC_FUNCTION_RANGE.
	 */
	public static final String TYPE_RANGE = "range";
	public static final String TYPE_GREATER = "greater";
	public static final String TYPE_LESSER = "lesser";
	public static final String TYPE_FUNCTION = "function";
	/**
	 * In EXISTING_NER_TAGS_ARR but not in TYPE_ALLOWED_IN_GROUP.
	 */
	public static final String TYPE_WINDOWFUNCTION = "windowfunction";
	/**
	 * The one camel-case tag, criteriaKey with a capital K. A tag lower-cased before lookup would
	 * miss it in EXISTING_NER_TAGS_ARR and ALLOWED_ENTITIES_RESTRICTION_SET.
	 */
	public static final String TYPE_CRITERIAKEY = "criteriaKey";
	public static final String TYPE_SORT = "sort";
	/**
	 * Shares its text with QD_REPORTTYPE.
	 */
	public static final String TYPE_REPORTTYPE = "reporttype";
	/**
	 * Position tags rather than entity types; neither is in EXISTING_NER_TAGS_ARR.
	 */
	public static final String TAG_START = "start";
	public static final String TAG_CONTINUE = "continue";
	/**
	 * In EXISTING_NER_TAGS_ARR, but there is no SHORT_TYPE_ code for it.
	 */
	public static final String TYPE_OTHER = "other"; // Skipped token & remove
														// unwanted token
	public static final String TYPE_YETTOFIND = "yetToFind";
	/**
	 * Same text as the ACTION constant in the action-skill block, so the two compare equal.
	 */
	public static final String TYPE_ACTION = "action";
	/**
	 * TYPE_CONCEPT is the umbrella tag; the individual concept tags are listed in TYPE_CONCEPTS.
	 */
	public static final String TYPE_CONCEPT = "concept";
	/**
	 * Forecast and trend each have a user-property key further down:
	 * USER_PROPERTY_FORECAST_ENABLED and USER_PROPERTY_TREND_ENABLED.
	 */
	public static final String TYPE_FORECAST = "forecast";
	public static final String TYPE_TREND = "trend";
	public static final String TYPE_HISTOGRAM = "histogram";
	public static final String TYPE_FREQUENT = "frequent";
	public static final String TYPE_COMPARE = "compare";
	public static final String TYPE_DISTRIBUTION = "distribution";
	/**
	 * A growth flag key, USER_PROPERTY_GROWTH_WITH_ENABLED, is declared with the concept keys.
	 */
	public static final String TYPE_GROWTH = "growth";
	// Follow-up
	public static final String TYPE_REMOVE_FUNCTION = "remove";
	/**
	 * These four verbs, in this order, form TYPE_FOLLOWUP_ACTIONS. They are lower-case, unlike
	 * ACTION_SKILL_ADD's ADD, so equals tells them apart.
	 */
	public static final String TYPE_ADD_FUNCTION = "add";
	public static final String TYPE_REPLACE_FUNCTION = "replace";
	public static final String TYPE_APPLY_FUNCTION = "apply";
	//Insights
	public static final String TYPE_CORRELATION = "correlation";
	/**
	 * TYPE_CORRELATION above is a member of EXISTING_NER_TAGS_ARR; this tag and each insight tag
	 * after it are not.
	 */
	public static final String TYPE_CONTRIBUTION = "contribution";
	public static final String TYPE_OUTLIER = "outlier";
	public static final String TYPE_MODE = "mode";
	public static final String TYPE_SKEWNESS = "skewness";
	/**
	 * Multi-word insight tags use underscores, as in time_over_time, std_dev and general_analysis,
	 * while the entity tags above run their words together.
	 */
	public static final String TYPE_TIME_OVER_TIME = "time_over_time";
	public static final String TYPE_STD_DEV = "std_dev";
	public static final String TYPE_DIAGNOSIS = "diagnosis";
	public static final String TYPE_GENERAL_ANALYSIS = "general_analysis";
	public static final String TYPE_RECOMMENDATION = "recommendation";

	// Follow-up actions
	public static final String[] TYPE_FOLLOWUP_ACTIONS = { TYPE_REMOVE_FUNCTION, TYPE_ADD_FUNCTION,
			TYPE_REPLACE_FUNCTION, TYPE_APPLY_FUNCTION };

	/**
	 * TYPE_GROWTH is listed as a concept here but is absent from EXISTING_NER_TAGS_ARR. The other
	 * four concepts and TYPE_CONCEPT itself are members.
	 */
	public static final String[] TYPE_CONCEPTS = { TYPE_HISTOGRAM, TYPE_DISTRIBUTION, TYPE_COMPARE, TYPE_FREQUENT,
			TYPE_GROWTH };

	public static final int FOLLOW_UP_WH_SPAN_DIFF = 2;

	// WH
	public static final int FOLLOW_UP_WH_INDEX = 0;
	// Describe Entities
	public static final String TYPE_ADJECTIVE = "adjective";
	
	/**
	 * Built once when the class loads. final fixes only the reference, so anything added or
	 * removed later is seen by every caller. Lookups are exact and case-sensitive: "criteriaKey"
	 * matches only with its capital K. "whType" has no TYPE_ constant of its own. TYPE_TABLE,
	 * TYPE_COLUMN, TYPE_YETTOFIND, TYPE_GROWTH, TYPE_ADJECTIVE and the follow-up and insight types
	 * are not members.
	 */
	public static final HashSet<String> EXISTING_NER_TAGS_ARR = new HashSet<String>(Arrays.asList(
			new String[]{TYPE_DIMENSION, TYPE_DATEFUNCTION, TYPE_MEASURE, TYPE_CRITERIA, TYPE_NEGATION, TYPE_DATECRITERIA, TYPE_TOPBOTTOM,
			TYPE_NUMERICCRITERIA, TYPE_RANGE, TYPE_GREATER, TYPE_LESSER, TYPE_FUNCTION, TYPE_WINDOWFUNCTION,
			TYPE_CRITERIAKEY, TYPE_SORT, TYPE_REPORTTYPE, TYPE_OTHER, TYPE_GROUP, "whType", TYPE_ACTION, TYPE_FORECAST, TYPE_CONCEPT, TYPE_TREND, TYPE_CORRELATION, TYPE_HISTOGRAM, TYPE_FREQUENT, TYPE_COMPARE, TYPE_DISTRIBUTION}
			));
	
	/**
	 * Short codes for the TYPE_ tags above. Some are prefixes of others: "d" of "df" and "dc", "g"
	 * of "gr", "c" of "ck", "r" of "rt". Compare whole codes rather than with startsWith, and keep
	 * each code unique.
	 */
	public static final String SHORT_TYPE_DIMENSION = "d";
	/**
	 * The tags other, action, concept, forecast and trend and the insight tags have no short form
	 * among these constants.
	 */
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
	/**
	 * Three letters, the longest code here.
	 */
	public static final String SHORT_TYPE_NEGATION = "neg";
	public static final String SHORT_TYPE_WINDOWFUNCTION = "wf";
	public static final String SHORT_TYPE_REPORTTYPE = "rt";
	
	/**
	 * These are lower-case "criteriakey" forms, unlike TYPE_CRITERIAKEY's "criteriaKey". None of
	 * these strings ever equals that TYPE_ tag.
	 */
	public static final String GRANULAR_TYPE_NUMERICCRITERIAKEY = "numericcriteriakey";
	/**
	 * The granular forms split the key by data kind: numeric, date and string.
	 */
	public static final String GRANULAR_TYPE_DATECRITERIAKEY = "datecriteriakey";
	public static final String GRANULAR_TYPE_STRINGCRITERIAKEY = "stringcriteriakey";


	// Allowed types in GroupEntity
	public static final String[] TYPE_ALLOWED_IN_GROUP = { TYPE_DIMENSION, TYPE_DATEFUNCTION, TYPE_MEASURE, TYPE_CRITERIAKEY, TYPE_CRITERIA,
			TYPE_NEGATION, TYPE_FUNCTION, TYPE_NUMERICCRITERIA, TYPE_RANGE, TYPE_DATECRITERIA, TYPE_TOPBOTTOM, TYPE_GREATER, TYPE_LESSER,
			TYPE_SORT };

	/**
	 * The criteria family: plain, date, top/bottom, numeric, range and comparison tags.
	 * TYPE_NEGATION and TYPE_CRITERIAKEY are not in it, though both are allowed in groups.
	 */
	public static final String[] TYPE_CRITERIA_ARR = { TYPE_CRITERIA, TYPE_DATECRITERIA, TYPE_TOPBOTTOM, TYPE_NUMERICCRITERIA,
			TYPE_RANGE, TYPE_GREATER, TYPE_LESSER };

	/**
	 * Lower-case function names. NUMERIC_FUNCTION_STANDARDDEVIATION holds the abbreviation sd, and
	 * distinctcount is one word, so text such as std or distinct_count does not match.
	 */
	public static final String NUMERIC_FUNCTION_SUM = "sum";
	public static final String NUMERIC_FUNCTION_MAX = "max";
	public static final String NUMERIC_FUNCTION_MIN = "min";
	public static final String NUMERIC_FUNCTION_AVG = "avg";
	public static final String NUMERIC_FUNCTION_STANDARDDEVIATION = "sd";
	public static final String NUMERIC_FUNCTION_VARIANCE = "variance";
	public static final String NUMERIC_FUNCTION_COUNT = "count";
	public static final String NUMERIC_FUNCTION_DISTINCTCOUNT = "distinctcount";
	/**
	 * These three share text with TYPE_MEASURE, TYPE_DIMENSION and TYPE_RANGE, so a value alone
	 * does not say whether it came from a function or an entity tag.
	 */
	public static final String NUMERIC_FUNCTION_MEASURE = "measure";
	public static final String NUMERIC_FUNCTION_DIMENSION = "dimension";
	public static final String NUMERIC_FUNCTION_RANGE = "range";

	/**
	 * Date function names are short forms: DAY_OF_MONTH holds day and HOUR_OF_DAY holds hour.
	 * There is no day-of-week entry.
	 */
	public static final String DATE_FUNCTION_YEAR = "year";
	public static final String DATE_FUNCTION_MONTH = "month";
	public static final String DATE_FUNCTION_WEEK = "week";
	public static final String DATE_FUNCTION_DAY_OF_MONTH = "day";
	public static final String DATE_FUNCTION_HOUR_OF_DAY = "hour";
	public static final String DATE_FUNCTION_QUARTER = "quarter";
	
	/**
	 * Same text as TYPE_OTHER, so a chunk label and the entity type compare equal as strings.
	 */
	public static final String CHUNK_OTHER = "other";
	
	/**
	 * Same text as ACTION_SKILL_REPORT_MODULE and ACTION_SKILL_MODULE_CHART.
	 */
	public static final String REPORT_TYPE_CHART = "chart";
	
	/**
	 * A dotted JVM system property name, distinct from the WORDNET_PATH configuration key above.
	 */
	public static final String WORDNET_SYSTEMPROP_KEY = "wordnet.database.dir";

	/**
	 * Keys for query-detail maps. The first four share text with TYPE_DIMENSION, TYPE_MEASURE,
	 * TYPE_CRITERIA and TYPE_REPORTTYPE but are separate constants, so editing one leaves the
	 * other unchanged.
	 */
	public static final String QD_DIMENSION = "dimension";
	public static final String QD_MEASURE = "measure";
	public static final String QD_CRITERIA = "criteria";
	public static final String QD_REPORTTYPE = "reporttype";
	/**
	 * Multi-word query-detail keys use snake_case, as in function_tokens, unlike the single-word
	 * keys above.
	 */
	public static final String QD_TOKENS = "tokens";
	public static final String QD_FUNCTIONTOKENS = "function_tokens";
	public static final String QD_DATATYPE = "data_type";
	public static final String QD_ID = "id";
	public static final String QD_C_COLUMNTOKENS = "column_tokens";
	public static final String QD_C_RELATEDID = "related_id";
	public static final String QD_C_CRITERIATYPE = "criteria_type"; 
	
	/**
	 * Default weight 1.0, the same value as RESTRICTED_CRITERIA_COLUMN_PROBABILITY and
	 * BASE_PROBABILITY_FOR_MATCH_FINDER but declared separately.
	 */
	public static final double DATAMODEL_WEIGHT_DEFAULT = 1D;
	//Matchfinder CriteriaMetadata Selection
	public static final double RESTRICTED_CRITERIA_COLUMN_PROBABILITY = 1.0;
	/**
	 * Scores drop as the candidate column set widens: 1.0 when restricted, 0.95 when restricted by
	 * table, 0.90 for all columns.
	 */
	public static final double RESTRICTED_TABLE_CRITERIA_COLUMN_PROBABILITY = 0.95;
	public static final double ALL_CRITERIA_COLUMN_PROBABILITY = 0.90;
	
	public static final double TRIE_BACKUP_RATIO_THRESHOLD = 0.75D;
	//Location Details
	public static final String LOCATION_TABLENAME = "tablename";
	/**
	 * Lower-case location keys. tablename and columnname share text with
	 * ACTION_SKILL_TABLE_DEFAULT_CRITERIA_KEY and ACTION_SKILL_COLUMN_DEFAULT_CRITERIA_KEY.
	 */
	public static final String LOCATION_COLUMNNAME = "columnname";
	public static final String LOCATION_WEIGHT = "weight";
	public static final String LOCATION_COLTYPE = "coltype";
	public static final String LOCATION_COLPROPERTY = "colproperty";
	
	//Metadata storage
	public static final Integer DEFAULT_METADATAMAP_SIZE_LIMIT = 25;
	
	/**
	 * Caps at five, the same number as DEFAULT_NUMBER_OF_TABLES_LIMIT and IMPLICIT_COLUMNS_COUNT,
	 * but each is a separate constant.
	 */
	public static final Integer RAZ_OUTPUTS_LIMIT = 5;
	/**
	 * A mixed-case folder name. On case-sensitive file systems, TrainingTempDir and
	 * trainingtempdir are different folders.
	 */
	public static final String TRAINING_TEMP_DIR = "TrainingTempDir";
	
	/**
	 * Run-together keys MODELTYPE and CHUNKERTYPE. The numbered kinds below run 0 to 1 for models
	 * and 0 to 2 for chunkers.
	 */
	public static final String MODELTYPE = "MODELTYPE";
	public static final String CHUNKER_TYPE= "CHUNKERTYPE";
	/**
	 * Chunker kinds are held as Integer. Small values like these come from Integer's shared cache,
	 * so == happens to hold on autoboxed ones. Only equals() is right for every value.
	 */
	public static final Integer DEFAULT_CHUNKER= 0;
	public static final Integer EXPLICIT_CHUNKER= 1;
	public static final Integer HYBRID_CHUNKER= 2;
	
	/**
	 * These reuse 0 and 1 from DEFAULT_CHUNKER and EXPLICIT_CHUNKER, so equals cannot tell a model
	 * kind from a chunker kind; only the context in which a value is read keeps them apart.
	 */
	public static final Integer BIASED_MODEL= 0;	
	public static final Integer UNBIASED_MODEL= 1;	
	
	public static final String RAZ_VISUALIZATION_SUGGESTIONS_FILE_PATH = "RAZ_VISUALIZATION_SUGGESTIONS_FILE_PATH";
	public static final String RAZ_SERVICE_CONF_FILE_PATH = "RAZ_SERVICE_CONF_FILE_PATH";
	/**
	 * A dotted lower-case key. The autosuggest key below extends this text, so a startsWith test
	 * on this key also matches that one.
	 */
	public static final String REPORTSNLP_CAN_USE_DATA = "reports.nlp.can.use.data";
	public static final String REPORTSNLP_CAN_USE_DATA_FOR_AUTOSUGGEST_VALIDATION = "reports.nlp.can.use.data.autosuggestvalidation";
	
	/**
	 * In DYNAMIC_APPPROPERTIES; the two test-case path keys below are not.
	 */
	public static final String APPPROPERTY_REPORTS_NLP_TESTING_MODE = "REPORTS_NLP_TESTING_MODE";
	
	/**
	 * The constant names say TEST_CASES_PATH, but the key texts say TESTCASES_FILE_PATH.
	 */
	public static final String APPPROPERTY_REPORTS_NLP_TEST_CASES_PATH = "REPORTS_NLP_TESTCASES_FILE_PATH";
	public static final String APPPROPERTY_REPORTS_NLP_AUTOSUGGEST_TEST_CASES_PATH = "REPORTS_NLP_AUTOSUGGEST_TESTCASES_FILE_PATH";
	
	/**
	 * A dotted lower-case key, also listed in DYNAMIC_APPPROPERTIES. nlp.spanish.userslist further
	 * down follows the same form.
	 */
	public static final String APPPROPERTY_NLP_CONVERSATION_USERS_LIST = "nlp.conversation.userslist";
	/**
	 * The constant name says TRANSITION_TABLE_PATH, but the key text is NDFA_TRANSITION_FILE_PATH.
	 */
	public static final String RAZ_NDFA_TRANSITION_TABLE_PATH = "NDFA_TRANSITION_FILE_PATH";
	public static final String RAZ_SERVICE_STATS_LABELS = "RAZ_SERVICE_STATS_LABELS";
	
	/**
	 * BEST_DIMENSION_TYPE_SET_WITHOUT_DATE on the next line is this set minus DATE. Add a new type
	 * to both or to neither.
	 */
	public static final Set<ColumnType>  BEST_DIMENSION_TYPE_SET = new HashSet<ColumnType>(Arrays.asList(new ColumnType[]{ColumnType.PLAIN, ColumnType.DATE, ColumnType.GEO}));
	public static final Set<ColumnType>  BEST_DIMENSION_TYPE_SET_WITHOUT_DATE = new HashSet<ColumnType>(Arrays.asList(new ColumnType[]{ColumnType.PLAIN, ColumnType.GEO}));
	/**
	 * Eight column types, including DATE and BOOLEAN but no numeric type, so this set and
	 * MEASURE_TYPE_SET share no member. Each of the five types in STRING_TYPE_SET is a member here
	 * too.
	 */
	public static final Set<ColumnType>  DIMENSION_TYPE_SET = new HashSet<ColumnType>(Arrays.asList(new ColumnType[]{ColumnType.AUTO, ColumnType.PLAIN, ColumnType.MULTI_LINE, ColumnType.EMAIL, ColumnType.URL, ColumnType.DATE, ColumnType.BOOLEAN, ColumnType.GEO}));
	/**
	 * MEASURE_TYPE_SET, BEST_MEASURE_TYPE_SET and NUMERIC_TYPE_SET hold the same five numeric
	 * types as separate objects. A change to one does not reach the others.
	 */
	public static final Set<ColumnType>  MEASURE_TYPE_SET = new HashSet<ColumnType>(Arrays.asList(new ColumnType[]{ColumnType.NUMBER, ColumnType.POSITIVE_NUMBER, ColumnType.DECIMAL_NUMBER, ColumnType.CURRENCY, ColumnType.PERCENT}));
	public static final Set<ColumnType>  BEST_MEASURE_TYPE_SET = new HashSet<ColumnType>(Arrays.asList(new ColumnType[]{ColumnType.NUMBER, ColumnType.POSITIVE_NUMBER, ColumnType.DECIMAL_NUMBER, ColumnType.CURRENCY, ColumnType.PERCENT}));
	/**
	 * One member, so contains(ColumnType.DATE) is its only true case.
	 */
	public static final Set<ColumnType>  DATE_TYPE_SET = new HashSet<ColumnType>(Arrays.asList(new ColumnType[]{ColumnType.DATE}));
	// same for criteria
	public static final Set<ColumnType>  STRING_TYPE_SET = new HashSet<ColumnType>(Arrays.asList(new ColumnType[]{ColumnType.PLAIN, ColumnType.MULTI_LINE, ColumnType.EMAIL, ColumnType.URL, ColumnType.GEO}));
	public static final Set<ColumnType>  NUMERIC_TYPE_SET = new HashSet<ColumnType>(Arrays.asList(new ColumnType[]{ColumnType.NUMBER, ColumnType.POSITIVE_NUMBER, ColumnType.DECIMAL_NUMBER, ColumnType.CURRENCY, ColumnType.PERCENT}));
	/**
	 * Geographic scalar types from continent down to city or town. No other Datatype is a member.
	 */
	public static final Set<Datatype> WHERE_SCALAR_TYPE_SET = new HashSet<Datatype>(Arrays.asList(new Datatype[]{Datatype.CONTINENT, Datatype.COUNTRY, Datatype.STATE_PROVINCE, Datatype.COUNTY, Datatype.CITY_TOWN}));
	
	// Default logger Enable
	public static final String NLP_LOGGER_ENABLE = "NLP_LOGGER_ENABLE";

	/**
	 * Listed in DYNAMIC_APPPROPERTIES; the hop-limit and limiter-type keys below are not.
	 */
	public static final String APPPROPERTY_ASSOCIATED_MATCH_LIMIT = "ASSOCIATED_MATCH_LIMIT";

	public static final String APPPROPERTY_ASSOCIATED_MATCH_HOP_LIMIT = "ASSOCIATED_MATCH_HOP_LIMIT";
	public static final String APPPROPERTY_ASSOCIATED_MATCH_LIMITER_TYPE = "ASSOCIATED_MATCH_LIMITER_TYPE";

	/**
	 * HOP_LIMIT and COUNT_LIMIT hold their own names as text.
	 */
	public static final String HOP_LIMIT = "HOP_LIMIT";
	/**
	 * Computed once, when this class is first initialised, from RAZUtil.getAssociatedMatchLimit().
	 * Later changes behind that call are not picked up. An exception thrown there surfaces as
	 * ExceptionInInitializerError on first use of RAZConstants. If RAZUtil reads fields of this
	 * class while this line runs, every field declared below still holds null or zero.
	 */
	public static final Integer HOP_LIMIT_VALUE = RAZUtil.getAssociatedMatchLimit();
	/**
	 * String and primitive fields with literal values, such as this one, are set before any static
	 * initializer runs, so they are already readable during the RAZUtil call above. The boxed
	 * Integer, Double and Boolean fields and the collections below are not yet set at that point.
	 */
	public static final String COUNT_LIMIT = "COUNT_LIMIT";
	
	/**
	 * Key for the table limit, listed in DYNAMIC_APPPROPERTIES; the default on the next line is 5.
	 */
	public static final String RAZPROPERTY_NUMBER_OF_TABLES_LIMIT = "NUMBER_OF_TABLES_LIMIT";
	public static final Integer DEFAULT_NUMBER_OF_TABLES_LIMIT = 5;
	
	/**
	 * The first entry of DYNAMIC_APPPROPERTIES.
	 */
	public static final String APPLY_IMPLICITDATECRITERIA_FOR_DATEFUNCTION = "APPLY_IMPLICITDATECRITERIA_FOR_DATEFUNCTION";
	
	public static final String APPPROPERTY_RAZ_USE_DISTINCT_QUERY_FOR_ENUM = "RAZ_USE_DISTINCT_QUERY_FOR_ENUM";
	
	/**
	 * The constant speaks of a boolean column, but the key text is USE_DEFAULT_VALUES_FOR_BOOLEAN.
	 * The true-value and false-value keys below are read separately.
	 */
	public static final String APPPROPERTY_RAZ_USE_DEFAULT_VALUES_FOR_BOOLEAN_COLUMN = "USE_DEFAULT_VALUES_FOR_BOOLEAN";
	public static final String APPPROPERTY_DEFAULT_BOOLEAN_TRUE_VALUE = "DEFAULT_BOOLEAN_COLUMN_TRUE_VALUE";
	public static final String APPPROPERTY_DEFAULT_BOOLEAN_FALSE_VALUE = "DEFAULT_BOOLEAN_COLUMN_FALSE_VALUE";

	/**
	 * Not in DYNAMIC_APPPROPERTIES; its boxed default follows.
	 */
	public static final String RAZPROPERTY_ENTITIES_REORDERING_ALLOWED = "RAZ_ENTITIES_REORDERING_ALLOWED"; 
	/**
	 * Boxed default. It is not a compile-time constant, so callers read it from this class at run
	 * time.
	 */
	public static final Boolean RAZPROPERTY_ENTITIES_REORDERING_ALLOWED_DEFAULT = true; 

	//For test DM
	public static final String TEST_SERVER_URL = "RAZ_TEST_SERVER_URL";
	
	/**
	 * Class names are kept as text. Moving or renaming those classes does not update these
	 * strings, and the compiler will not report it. Four of them share the simple name
	 * CustomTokenNameFinderFactory, so only the package tells them apart.
	 */
	public static final String NLP_RAZ_NER_FACTORY_CLASS_NAME = "com.zoho.nlp.raz.features.CustomTokenNameFinderFactory";
	/**
	 * The codec class is in a different package from the factory above, so a move of either class
	 * needs its own string updated.
	 */
	public static final String NLP_RAZ_NER_BIOCODEC_CLASS_NAME = "com.zoho.nlp.features.CustomBioCodec";

	public static final String NLP_DATE_DETECTOR_NER_FACTORY_CLASS_NAME = "com.zoho.nlp.translation.translator.datedetector.features.CustomTokenNameFinderFactory";
	/**
	 * Only this detector factory has its own simple name. The date, numeric and criteria factory
	 * names all end in CustomTokenNameFinderFactory.
	 */
	public static final String NLP_STRING_DETECTOR_NER_FACTORY_CLASS_NAME = "com.zoho.nlp.translation.translator.stringcriteriadetector.features.StringCriteriaDetectorTokenNameFinderFactory";
	public static final String NLP_NUMERIC_DETECTOR_NER_FACTORY_CLASS_NAME = "com.zoho.nlp.translation.translator.numericdetector.features.CustomTokenNameFinderFactory";
	public static final String NLP_CRITERIA_DETECTOR_NER_FACTORY_CLASS_NAME = "com.zoho.nlp.translation.translator.criteriadetector.features.CustomTokenNameFinderFactory";
	
	/**
	 * Not in DYNAMIC_APPPROPERTIES. Its default, DEFAULT_MAX_CANDIDATES_FUZZY_MATCH, is 500.
	 */
	public static final String MAX_CANDIDATES_FUZZY_MATCH = "MAX_CANDIDATES_FUZZY_MATCH";
	/**
	 * Listed in DYNAMIC_APPPROPERTIES; the boxed default follows as 0.1.
	 */
	public static final String APPPROPERTY_TRANSLATION_THRESHOLD_PROBABILITY_DATECRITERIA = "TRANSLATION_THRESHOLD_PROBABILITY_DATECRITERIA";
	/**
	 * Probability on a 0 to 1 scale, well below the NER span minimums above, which start at 0.35.
	 */
	public static final Double TRANSLATION_DEFAULT_THRESHOLD_PROBABILITY_DATECRITERIA = 0.1D;
	
	/**
	 * NLP_COLUMN_MATCHER_TRIE and NLP_COLUMN_DICTIONARY_TRIE are both "trie", so a value read for
	 * one setting also equals the other's constant.
	 */
	public static final String NLP_COLUMN_MATCHER_REGEX = "regex", NLP_COLUMN_MATCHER_TRIE = "trie", NLP_COLUMN_MATCHER_REGEXTRIE="regex_trie";
	public static final String NLP_COLUMN_DICTIONARY_OPENNLP = "opennlp", NLP_COLUMN_DICTIONARY_TRIE = "trie";
	/**
	 * Default cap for the MAX_CANDIDATES_FUZZY_MATCH key.
	 */
	public static final Integer DEFAULT_MAX_CANDIDATES_FUZZY_MATCH = 500;
	/**
	 * Resolves to "trie".
	 */
	public static final String NLP_COLUMN_MATCHER_DEFAULT = NLP_COLUMN_MATCHER_TRIE;

	/**
	 * Positions 0 to 3 of one ordering: cluster, table, column, synonym. The ACTION_SKILL_ indices
	 * below reuse 0 to 2 for a separate ordering.
	 */
	public static final Integer CLUSTER_ID_INDEX=0;
	public static final Integer TABLE_ID_INDEX=1;
	public static final Integer COLUMN_ID_INDEX=2;
	public static final Integer SYNONYM_ID_INDEX=3;
	public static final Integer ACTION_SKILL_RESOLVE_INFO_ID_INDEX=0;
	public static final Integer ACTION_SKILL_RESOLVE_INFO_TITLE_INDEX=1;
	public static final Integer ACTION_SKILL_RESOLVE_INFO_TYPE_INDEX=2;
	/**
	 * Joining a_b and c with this separator gives a_b_c, which splits back into three parts, so
	 * parts that contain an underscore do not survive a round trip.
	 */
	public static final String CLIENT_ID_SEPERATOR ="_";
	/**
	 * This separator contains CLIENT_ID_SEPERATOR. An id joined with "_#_" and then split on "_"
	 * falls into extra pieces: "a_#_b" becomes "a", "#", "b". Split such ids on the longer
	 * separator.
	 */
	public static final String ACTION_SKILL_CLIENT_ID_SEPERATOR ="_#_";
	
	/**
	 * The key text is MAX_COLUMNS_START_END_TIME, shorter than the constant name; the default of 1
	 * follows.
	 */
	public static final String MAX_COLUMNS_START_END_TIME_KEY = "MAX_COLUMNS_START_END_TIME";
	public static final Integer DEFAULT_COLUMNS_START_END_TIME = 1;
	/**
	 * 1000 lies outside Integer's shared cache of -128 to 127. Two separately boxed 1000s are
	 * therefore not ==, so compare these limits with equals() or after unboxing.
	 */
	public static final Integer OTHER_COLUMNS_SUGG_VALID_COMB_LIMIT_CHECK = 1000;
	public static final Integer DEFAULT_MAX_MAPPER_COMBINATIONS_THRESHOLD = 1000;
	/**
	 * A cap of 50, a twentieth of the 1000 combination threshold above.
	 */
	public static final Integer DEFAULT_MAPPER_CLUSTER_COMBINATION_LIMIT = 50;
	
	/**
	 * Dictionary matches start at 0.65, above the 0.5 threshold two lines down. Match-finder
	 * results start at 1.0.
	 */
	public static final Double BASE_PROBABILITY_FOR_MATCH_FINDER = 1.0;
	public static final Double BASE_PROBABILITY_FOR_DICT = 0.65;
	public static final Double THRESHOLD_PROBABILITY_FOR_DICT_MATCH = 0.5;
	/**
	 * Here the defaults come before their keys: 3 for CRITERIA_KEY_COLUMN_LIMIT and 20 for
	 * CRITERIA_UNIQUE_COUNT_LIMIT.
	 */
	public static final Integer DEFAULT_CRITERIA_KEY_COLUMN_LIMIT = 3;
	public static final Integer DEFAULT_CRITERIA_UNIQUE_COUNT_LIMIT = 20;
	public static final String CRITERIA_KEY_COLUMN_LIMIT = "CRITERIA_KEY_COLUMN_LIMIT";
	public static final String CRITERIA_UNIQUE_COUNT_LIMIT = "CRITERIA_UNIQUE_COUNT_LIMIT";
	
	/**
	 * Twelve stages: column, then table, then table-plus-column matches. Each comes as actual or
	 * synonym name, matched direct or stemmed. final covers only the array reference, so elements
	 * can still be reassigned by any caller.
	 */
	public static final DBMetaMatchSubStage[] EXACT_MATCH_STAGES = new DBMetaMatchSubStage[] {DBMetaMatchSubStage.COLUMN_ACTUAL_DIRECT, DBMetaMatchSubStage.COLUMN_ACTUAL_STEMMED, DBMetaMatchSubStage.COLUMN_SYNONYM_DIRECT, DBMetaMatchSubStage.COLUMN_SYNONYM_STEMMED,
			DBMetaMatchSubStage.TABLE_ACTUAL_DIRECT, DBMetaMatchSubStage.TABLE_ACTUAL_STEMMED, DBMetaMatchSubStage.TABLE_SYNONYM_DIRECT, DBMetaMatchSubStage.TABLE_SYNONYM_STEMMED,
			DBMetaMatchSubStage.TABLE_COLUMN_ACTUAL_DIRECT, DBMetaMatchSubStage.TABLE_COLUMN_ACTUAL_STEMMED, DBMetaMatchSubStage.TABLE_COLUMN_SYNONYM_DIRECT, DBMetaMatchSubStage.TABLE_COLUMN_SYNONYM_STEMMED
	}; 
	
	/**
	 * Regex for String.split. A run of whitespace counts as one break, so "a  b" gives two parts.
	 * Leading whitespace still yields an empty first part: " a" gives "" and "a".
	 */
	public static final String SPACE_SPLITTER_PATTERN = "\\s+";
	/**
	 * A bare double-quote character. It has no special meaning in a regex, so it works unchanged
	 * with split or replaceAll.
	 */
	public static final String DOUBLE_QUOTE_PATTERN = "\"";
	
	public static final String APPPROPERTY_SENTENCE_LOG_FILE_PATH = "SENTENCE_LOG_FILE_PATH";
	/**
	 * Listed in DYNAMIC_APPPROPERTIES. Its values are the APPROACH1 and APPROACH2 strings below,
	 * which compare case-sensitively.
	 */
	public static final String APPPROPERTY_COLUMN_MATCHER_APPROACH = "RAZ_COLUMN_MATCHER_APPROACH";
	public static final String COLUMN_MATCHER_APPROACH1 = "APPROACH1";
	public static final String COLUMN_MATCHER_APPROACH2 = "APPROACH2";
	/**
	 * Resolves to "APPROACH2".
	 */
	public static final String DEFAULT_COLUMN_MATCHER_APPROACH = COLUMN_MATCHER_APPROACH2;
	/**
	 * Listed in DYNAMIC_APPPROPERTIES; its values are strings, not Booleans.
	 */
	public static final String APPPROPERTY_RAZ_TOKENIZER_PREPROCESSING_ENABLE = "RAZ_TOKENIZER_PREPROCESSING_ENABLE";
	/**
	 * Lower-case text. String.equals against TRUE fails, where Boolean.parseBoolean would accept
	 * it because parseBoolean ignores case.
	 */
	public static final String RAZ_TOKENIZER_PREPROCESSING_TRUE = "true";
	public static final String RAZ_TOKENIZER_PREPROCESSING_FALSE = "false";
	/**
	 * The default is the string "true", not a Boolean. It matches RAZ_TOKENIZER_PREPROCESSING_TRUE
	 * only by text.
	 */
	public static final String DEFAULT_RAZ_TOKENIZER_PREPROCESSING_ENABLE = "true";
	
	//Threshold datamatch check
	public static final Double THRESHOLD_DATA_MATCH_PROB = 0.40;
	/**
	 * Multi-line columns get a lower bar than the general 0.40, at 0.28. The key on the next line
	 * is named for this threshold.
	 */
	public static final Double DEFAULT_THRESHOLD_DATA_MATCH_PROB_FOR_MULTILINE_COLUMN = 0.28;
	/**
	 * The key text ends in _COL, not _COLUMN; configuration and DYNAMIC_APPPROPERTIES both use the
	 * shorter form.
	 */
	public static final String THRESHOLD_DATA_MATCH_PROB_FOR_MULTILINE_COLUMN = "THRESHOLD_DATA_MATCH_PROB_FOR_MULTILINE_COL";
	public static final String THRESHOLD_DATA_MATCH_PROB_KEY = "THRESHOLD_DATA_MATCH_PROB";
	/**
	 * The constant name says ENDSWITH_CONTAINS, but the key text says FOR_ENDS_CONTAINS; the
	 * default of 1000 follows.
	 */
	public static final String MAX_DATA_ENDSWITH_CONTAINS_CHECK = "MAX_DATA_FOR_ENDS_CONTAINS_CHECK";
	public static final Integer DEFAULT_MAX_DATA_ENDSWITH_CONTAINS_CHECK = 1000;
	
	
	/**
	 * Its text also appears as an entry of DYNAMIC_APPPROPERTIES, so a name check against that
	 * list accepts this value.
	 */
	public static final String DUMMY_TOKEN_VALUE = "asdgaebzcsdgasdgawe";
	/**
	 * This key is in DYNAMIC_APPPROPERTIES; the count key two lines down is not.
	 */
	public static final String THRASHED_ENTITIES_HANDLING = "THRASHED_ENTITIES_HANDLING";
	public static final Boolean DEFAULT_THRASHED_ENTITIES_HANDLING = Boolean.TRUE;
	public static final String THRASHED_ENTITIES_HANDLING_COUNT = "THRASHED_ENTITIES_HANDLING_COUNT";
	/**
	 * Default for the THRASHED_ENTITIES_HANDLING_COUNT key, alongside handling being on by default
	 * on the line above.
	 */
	public static final Integer DEFAULT_THRASHED_ENTITIES_HANDLING_COUNT = 2;
	
	/**
	 * The default is APPROACH_2. Both choices begin with the key's full text, so a startsWith test
	 * on the key matches every value.
	 */
	public static final String RAZ_DATA_MATCHER_APPROACH = "RAZ_DATA_MATCHER_APPROACH";
	public static final String RAZ_DATA_MATCHER_APPROACH_1 = "RAZ_DATA_MATCHER_APPROACH_1";
	public static final String RAZ_DATA_MATCHER_APPROACH_2 = "RAZ_DATA_MATCHER_APPROACH_2";
	/**
	 * Resolves to "RAZ_DATA_MATCHER_APPROACH_2".
	 */
	public static final String DEFAULT_RAZ_DATA_MATCHER_APPROACH = RAZ_DATA_MATCHER_APPROACH_2;
	
	/**
	 * Both defaults are true, boxed, and read from this class at run time.
	 */
	public static final Boolean DEFAULT_RAZ_DATE_CRITERIA_REFINEMENT_ALLOWED = true;
	public static final Boolean DEFAULT_RAZ_TABLE_VIEW_ALLOWED = true;
	public static final String APP_PROPERTY_DATE_CRITERIA_REFINEMENT_ALLOWED = "RAZ_DATE_CRITERIA_REFINEMENT_ALLOWED";
	public static final String APP_PROPERTY_RAZ_TABLE_VIEW_ALLOWED = "RAZ_TABLE_VIEW_ALLOWED";
	public static final String APP_PROPERTY_UPLOAD_RAZ_STATS = "UPLOAD_RAZ_STATS";
	/**
	 * Not in DYNAMIC_APPPROPERTIES, unlike the keys on either side of it.
	 */
	public static final String RAZ_PROPERTY_MAPPER_COMB_VALIDATOR = "RAZ_MAPPER_COMB_VALIDATOR";
	/**
	 * The constant name leaves out ALLOW, which the key text
	 * RAZ_ALLOW_BLACKLISTED_TABLES_FOR_RELATIONSHIP includes.
	 */
	public static final String APP_PROPERTY_BLACKLISTED_TABLES_RELATIONSHIP = "RAZ_ALLOW_BLACKLISTED_TABLES_FOR_RELATIONSHIP";
	public static final String APP_PROPERTY_FIND_INSIGHTS = "RAZ_FIND_INSIGHTS";
	
	/**
	 * A cap of 5; the complex-query category default below is 10.
	 */
	public static final Integer IMPLICIT_COLUMNS_COUNT = 5;
	public static final Integer DEFAULT_COMPLEXQUERY_CATEGORY_VALUE = 10;
	
	/**
	 * Default of 20 for the key on the next line, which is in DYNAMIC_APPPROPERTIES.
	 */
	public static final Integer DEFAULT_IMPLICIT_CRITERIA_ASSOCIATED_TABLES_COUNT = 20;
	public static final String APP_PROPERTY_IMPLICIT_CRITERIA_ASSOCIATED_TABLES_COUNT = "IMPLICIT_CRITERIA_ASSOCIATED_TABLES_COUNT";
	
	/**
	 * Key for test-case tags. DEFAULT_TESTCASE_TAGS lists 22 mixed-case names, which are compared
	 * exactly.
	 */
	public static final String APP_PROPERTY_TESTCASE_TAGS = "RAZ_TESTCASE_TAGS";
	public static final String APP_PROPERTY_ADVANCED_UNSTRUCTURED_TO_STRUCTURED_ALLOWED = "RAZ_ALLOW_ADVANCED_UNSTRUCTURED_TO_STRUCTURED_IMPL";
	public static final String APP_PROPERTY_INCOMPLETE_SENTENCE_HANDLING_ALLOWED = "RAZ_ALLOW_INCOMPLETE_SENTENCE_HANDLING";
	/**
	 * The aggregate-chunking key is not in DYNAMIC_APPPROPERTIES; the advanced-unstructured,
	 * incomplete-sentence and partial-match keys are.
	 */
	public static final String APP_PROPERTY_AGGREGATE_CHUNKING_ALLOWED = "RAZ_ALLOW_AGGREGATE_CHUNKING";
	/**
	 * The constant name reads PARTAL, but the key text reads RAZ_ALLOW_PARTIAL_MATCHES.
	 */
	public static final String APP_PROPERTY_ALLOW_PARTAL_MATCHES = "RAZ_ALLOW_PARTIAL_MATCHES";
	public static final String ADD_UNIT_TEST = "ADD_UNIT_TEST";
	
	/**
	 * Short keys for conversation payloads, qd, convResponse and skillType, each compared as exact
	 * text.
	 */
	public static final String RAZ_CONV_QD_STRING = "qd";
	public static final String RAZ_CONV_RESPONSE = "convResponse";
	public static final String RAZ_CONV_SKILL_TYPE = "skillType";
	
	/**
	 * Both detector switches are in DYNAMIC_APPPROPERTIES. The string switch's key text adds
	 * CRITERIA, reading USE_STRING_CRITERIA_DETECTOR_NER.
	 */
	public static final String RAZPROPERTY_USE_DATE_DETECTOR_NER = "USE_DATE_DETECTOR_NER"; 
	public static final String RAZPROPERTY_USE_STRING_DETECTOR_NER = "USE_STRING_CRITERIA_DETECTOR_NER"; 
	public static final String RAZ_NARRATION_TEMPLATES_FILE_PATH = "RAZ_NARRATION_TEMPLATES_FILE_PATH";
	/**
	 * The time-log key is in DYNAMIC_APPPROPERTIES; the error-log key is not.
	 */
	public static final String INSIGHT_SHOW_TIMELOG = "INSIGHT_SHOW_TIMELOG";
	public static final String INSIGHT_SHOW_ERRORLOG = "INSIGHT_SHOW_ERRORLOG";
	
	/**
	 * The next key extends this text with a further dotted suffix, so a startsWith test on this
	 * key matches both.
	 */
	public static final String APP_PROPERTY_IS_CONCEPT_ENABLED = "za.enable.concepts.askZia";
	public static final String APP_PROPERTY_IS_CONCEPT_ENABLED_FOR_ZOHOCORP = "za.enable.concepts.askZia.zohocorp";
	/**
	 * These three user-property texts differ from their constant names, as with
	 * USER_PROPERTY_CONCEPTS_WITH_ENABLED for USER_PROPERTY_IS_CONCEPT_ENABLED.
	 */
	public static final String USER_PROPERTY_IS_CONCEPT_ENABLED = "USER_PROPERTY_CONCEPTS_WITH_ENABLED";
	public static final String USER_PROPERTY_IS_GROWTH_ENABLED = "USER_PROPERTY_GROWTH_WITH_ENABLED";
	public static final String USER_PROPERTY_IS_DATABASE_SCHEMA_NEEDED = "USER_PROPERTY_DATABASE_SCHEMA_ENABLED";
	public static final String REQUEST_PROPERTY_COMPLEX_ALLOWED_FOR_SOURCE = "REQUEST_PROPERTY_COMPLEX_ALLOWED_FOR_SOURCE";
	
	/**
	 * Spanish and French feature switches. Each is an exact entry in DYNAMIC_APPPROPERTIES, as is
	 * the user list.
	 */
	public static final String APPPROPERTY_NLP_SPANISH_USERS_LIST = "nlp.spanish.userslist";
	public static final String APP_PROPERTY_IS_NARRATION_ENABLED_FOR_SPANISH = "IS_NARRATION_ENABLED_FOR_SPANISH";
	public static final String APP_PROPERTY_IS_QUERY_SUGGESTIONS_ENABLED_FOR_SPANISH = "IS_QUERY_SUGGESTIONS_ENABLED_FOR_SPANISH";
	public static final String APP_PROPERTY_IS_INSIGHTS_ENABLED_FOR_SPANISH = "IS_INSIGHTS_ENABLED_FOR_SPANISH";
	public static final String APP_PROPERTY_IS_INSIGHTS_ENABLED_FOR_FRENCH = "IS_INSIGHTS_ENABLED_FOR_FRENCH";
	
	public static final String APP_PROPERTY_IS_UNSTRUCTURED_HANDLING_ENABLED_FOR_SPANISH = "IS_UNSTRUCTURED_HANDLING_ENABLED_FOR_SPANISH";
	public static final String APP_PROPERTY_IS_INCOMPLETE_HANDLING_ENABLED_FOR_SPANISH = "IS_INCOMPLETE_HANDLING_ENABLED_FOR_SPANISH";
	
	/**
	 * The expression model and log-file keys are not in DYNAMIC_APPPROPERTIES; the two expression
	 * flags below are.
	 */
	public static final String RAZPROPERTY_EXPRESSION_NER_MODEL = "RAZ_EXPRESSION_MODEL";
	public static final String RAZPROPERTY_EXPRESSION_NER_LOG_FILE = "RAZ_EXPRESSION_LOG_FILE";
	public static final String RAZPROPERTY_IS_EXPRESSION_NER_LOG_ENABLED = "RAZ_IS_EXPRESSION_LOG_ENABLED";
	public static final String RAZPROPERTY_IS_EXPRESSION_SUPPORT_ENABLED = "RAZ_IS_EXPRESSION_SUPPORT_ENABLED";
	/**
	 * Holds USER_PROPERTY_COMPLEX_QUERY_VIZ_TYPE, a different key from the dotted
	 * APP_PROPERTY_COMPLEX_QUERY_VIZ_TYPE near the top.
	 */
	public static final String USER_PROPERTY_COMPLEX_QUERY_VIZ_TYPE = "USER_PROPERTY_COMPLEX_QUERY_VIZ_TYPE";
	public static final String USER_PROPERTY_IS_COMPLEX_QUERY_ENABLED = "USER_PROPERTY_COMPLEX_QUERY_ENABLED";
	
	/**
	 * The all-users key on the next line is the shorter text, and this one extends it with a
	 * dotted suffix. Both are in DYNAMIC_APPPROPERTIES.
	 */
	public static final String APP_PROPERTY_COMPLEX_QUERIES_PREDICTION_ENABLED_FOR_ZOHOCORP = "za.enable.complexQueries.askZia.zohocorp";
	public static final String APP_PROPERTY_COMPLEX_QUERIES_PREDICTION_ENABLED_FOR_ALL = "za.enable.complexQueries.askZia";
	public static final String APP_PROPERTY_RAZ_CRICKET_DATABASE = "RAZ_CRICKET_DATABASE";
	
	public static final String APPPROPERTY_RAZ_RESOLVE_CONFUSION_ALLOWED_OTHER_NER_TYPES = "RAZ_RESOLVE_CONFUSION_ALLOWED_OTHER_NER_TYPES";
	/**
	 * User-property and app-property forms of the same two switches. The user texts replace the
	 * leading IS_ with USER_PROPERTY_.
	 */
	public static final String USER_PROPERTY_IS_SET_COLDATA_USED_IN_EXPLICIT_CRITERIA_ENABLED = "USER_PROPERTY_SET_COLDATA_USED_IN_EXPLICIT_CRITERIA_ENABLED";
	public static final String USER_PROPERTY_IS_UPDATED_EXPLICIT_CRITERIA_MATCHFINDER_ENABLED = "USER_PROPERTY_UPDATED_EXPLICIT_CRITERIA_MATCHFINDER_ENABLED";
	public static final String RAZPROPERTY_IS_SET_COLDATA_USED_IN_EXPLICIT_CRITERIA_ENABLED = "IS_SET_COLDATA_USED_IN_EXPLICIT_CRITERIA_ENABLED";
	public static final String RAZPROPERTY_IS_UPDATED_EXPLICIT_CRITERIA_MATCHFINDER_ENABLED = "IS_UPDATED_EXPLICIT_CRITERIA_MATCHFINDER_ENABLED";
	public static final String REQUEST_PROPERTY_IS_ZIA_QA_MODE = "REQUEST_PROPERTY_IS_ZIA_QA_MODE";
	public static final String APP_PROPERTY_RAZ_CONVERSATION_USE_NARRATION_FOR_NEXT_INPUT_FOR_WORKSPACE =  "ZIA_CONV_USE_NARRATION_FOR_NEXT_INPUT_FOR_WORKSPACE";
	public static final String APP_PROPERTY_OPENAI_USE_PREV_QUERY_AS_GPT_INPUT = "ZA_ZIA_OPENAI_USE_PREV_QUERY_AS_GPT_INPUT";
	
	/**
	 * DB_PROPERTY_OPENAI_USE_AUTOSUGGEST_TABLE_INFO_AS_GPT_INPUT further down holds this same
	 * text, so equals cannot tell the two constants apart.
	 */
	public static final String APP_PROPERTY_OPENAI_USE_AUTOSUGGEST_TABLE_INFO_AS_GPT_INPUT = "ZA_ZIA_OPENAI_USE_AUTOSUGGEST_TABLE_INFO_AS_GPT_INPUT";
	public static final String APP_PROPERTY_OPENAI_USE_DIFFERENT_PROMPT_IN_FOLLOWUP = "ZA_ZIA_OPENAI_USE_DIFFERENT_PROMPT_IN_FOLLOWUP";
	public static final String APP_PROPERTY_OPENAI_USE_DIFFERENT_PROMPT_IN_SQL_SUGGESTOR_FOLLOWUP = "ZA_ZIA_OPENAI_USE_DIFFERENT_PROMPT_IN_SQL_SUGGESTOR_FOLLOWUP";
	public static final String APP_PROPERTY_OPENAI_USE_DIFFERENT_PROMPT_IN_FORMULA_SUGGESTOR_FOLLOWUP = "ZA_ZIA_OPENAI_USE_DIFFERENT_PROMPT_IN_FORMULA_SUGGESTOR_FOLLOWUP";
	/**
	 * The key texts for this constant and the next repeat OPENAI twice, which the constant names
	 * do not; configuration must use the quoted form.
	 */
	public static final String APP_PROPERTY_OPENAI_ENABLE_INPUT_IN_RESPONSE = "ZA_ZIA_OPENAI_OPENAI_ENABLE_INPUT_IN_RESPONSE";
	public static final String APP_PROPERTY_OPENAI_USE_ACTIONS_IN_FOLLOWUP = "ZA_ZIA_OPENAI_OPENAI_USE_ACTIONS_IN_FOLLOWUP";
	public static final String APP_PROPERTY_OPENAI_INITIAL_TABLE_FREQUENCY_ENABLED = "ZA_ZIA_OPENAI_INITIAL_TABLE_FREQUENCY_ENABLED";
	public static final String APP_PROPERTY_OPENAI_SWITCH_SKILL_ENABLED = "ZA_ZIA_OPENAI_SWITCH_SKILL_ENABLED";
	/**
	 * Table-count keys in general and formula sets of three. Their int defaults are declared after
	 * the classifier keys.
	 */
	public static final String APP_PROPERTY_OPENAI_INITIAL_TABLE_COUNT = "ZA_ZIA_OPENAI_INITIAL_TABLE_COUNT";
	public static final String APP_PROPERTY_OPENAI_OVERALL_TABLE_COUNT = "ZA_ZIA_OPENAI_OVERALL_TABLE_COUNT";
	public static final String APP_PROPERTY_OPENAI_ITERATION_TABLE_COUNT = "ZA_ZIA_OPENAI_ITERATION_TABLE_COUNT";
	public static final String APP_PROPERTY_OPENAI_INITIAL_TABLE_COUNT_FORMULA = "ZA_ZIA_OPENAI_INITIAL_TABLE_COUNT_FORMULA";
	public static final String APP_PROPERTY_OPENAI_OVERALL_TABLE_COUNT_FORMULA = "ZA_ZIA_OPENAI_OVERALL_TABLE_COUNT_FORMULA";
	public static final String APP_PROPERTY_OPENAI_ITERATION_TABLE_COUNT_FORMULA = "ZA_ZIA_OPENAI_ITERATION_TABLE_COUNT_FORMULA";
	public static final String APP_PROPERTY_IS_OLD_CONV_CALL_ENABLED_IN_NEW_FLOW = "ZIA_IS_OLD_CONV_CALL_ENABLED_IN_NEW_FLOW";
	/**
	 * Conversation limit key; OPENAI_CONVERSATION_LIMIT_DEFAULT_VALUE holds 10.
	 */
	public static final String APP_PROPERTY_OPENAI_CONVERSATION_LIMIT = "ZA_ZIA_OPENAI_CONVERSATION_LIMIT";
	/**
	 * Both limit keys end in _QA in their text only. Their defaults are 15 and 30.
	 */
	public static final String APP_PROPERTY_OPENAI_VECTOR_MATCHES_TABLES_LIMIT = "ZA_ZIA_OPENAI_VECTOR_MATCHES_TABLES_LIMIT_QA";
	public static final String APP_PROPERTY_OPENAI_TABLES_OVERALL_LIMIT = "ZA_ZIA_OPENAI_TABLES_OVERALL_LIMIT_QA";
	/**
	 * Same text as the APP_PROPERTY constant with the same suffix, so a value stored under one is
	 * read through the other.
	 */
	public static final String DB_PROPERTY_OPENAI_USE_AUTOSUGGEST_TABLE_INFO_AS_GPT_INPUT = "ZA_ZIA_OPENAI_USE_AUTOSUGGEST_TABLE_INFO_AS_GPT_INPUT";
	
	public static final String IS_OPENAI_CLASSIFIER_ENABLED_FOR_ZIA = "IS_OPENAI_CLASSIFIER_ENABLED_FOR_ZIA";
	public static final String IS_GENERIC_CLASSIFIER_ENABLED_FOR_ZIA = "IS_GENERIC_CLASSIFIER_ENABLED_FOR_ZIA";
	public static final String IS_HYBRID_APPROACH_ENABLED_FOR_ZIA = "IS_HYBRID_APPROACH_ENABLED_FOR_ZIA";
	public static final String IS_CLASSIFIER_HYBRID_APPROACH_FOR_ZIA = "IS_CLASSIFIER_HYBRID_APPROACH_FOR_ZIA";
	/**
	 * The constant names say CRITERIA_DATA, but the key texts say CRITERIA_META_DATA.
	 */
	public static final String IS_RECALL_FOR_CRITERIA_DATA_ALLOWED_OPENAI = "IS_RECALL_FOR_CRITERIA_META_DATA_ALLOWED_OPENAI";
	public static final String IS_RECALL_FOR_CRITERIA_DATA_ALLOWED_QWEN = "IS_RECALL_FOR_CRITERIA_META_DATA_ALLOWED_QWEN";
	/**
	 * Not in DYNAMIC_APPPROPERTIES, which carries IS_OPENAI_VECTOR_SIMILARITY_SEARCH_ENABLED as a
	 * separate literal.
	 */
	public static final String IS_OPENAI_VECTOR_EMBEDDING_ENABLED_FOR_ZIA = "IS_OPENAI_VECTOR_EMBEDDING_ENABLED_FOR_ZIA";
		
	/**
	 * Defaults for the table-count keys above. The formula variants are smaller (overall 10,
	 * initial 1, iteration 5) than the general ones (30, 10, 10). Each initial count is within its
	 * overall count.
	 */
	public static final int OPENAI_OVERALL_TABLE_COUNT_DEFAULT_VALUE = 30;
	public static final int OPENAI_INITIAL_TABLE_COUNT_DEFAULT_VALUE = 10;
	public static final int OPENAI_ITERATION_TABLE_COUNT_DEFAULT_VALUE = 10;
	public static final int OPENAI_OVERALL_TABLE_COUNT_DEFAULT_VALUE_FOR_FORMULA = 10;
	public static final int OPENAI_INITIAL_TABLE_COUNT_DEFAULT_VALUE_FOR_FORMULA = 1;
	public static final int OPENAI_ITERATION_TABLE_COUNT_DEFAULT_VALUE_FOR_FORMULA = 5;
	/**
	 * Plain ints, so these are compile-time constants inlined into callers, unlike the boxed
	 * defaults elsewhere. The vector-match table limit of 15 is half the overall limit of 30.
	 */
	public static final int OPENAI_CONVERSATION_LIMIT_DEFAULT_VALUE = 10;
	public static final int OPENAI_VECTOR_MATCHES_TABLES_LIMIT_DEFAULT_VALUE = 15;
	public static final int OPENAI_TABLES_OVERALL_LIMIT_DEFAULT_VALUE = 30;
	
	/**
	 * Twenty-two tag names in mixed case, such as DateDetector and AGGNER; a tag matches only in
	 * this exact case.
	 */
	public static final String[] DEFAULT_TESTCASE_TAGS = new String[]{"NER","DateDetector","Chunker","MapperEngine","RankingEngine","MatchFinder",
			"FunctionFinder","SRL","UnstructuredQueries","ThrashEntitiesHandler","Tokenizer","DictionarySpans",
			"AGGNER","ResolveConfusions","ExtractQueryDetails","DataModelHandler","ExplicitEntitiesHandler",
			"ImplicitEntitiesHandler","MultiPass","Visualization","Narration","Conversation"};
	/**
	 * Keys are written here as plain literals, not as references to the constants above. Changing
	 * a key constant's value therefore leaves the old text in this list. final covers only the
	 * array reference, so any caller can overwrite its elements.
	 */
	public static final String[] DYNAMIC_APPPROPERTIES = new String[] {"APPLY_IMPLICITDATECRITERIA_FOR_DATEFUNCTION",
			"METADATA_LRU_LIMIT", "ENUMDATA_LRU_LIMIT", "LRU_MECHANISM_FOR_SRL_DATA", "LRU_MECHANISM_FOR_META",
			"LRU_MECHANISM_FOR_VIEWSMETA", "MAX_MEM_FOR_LRU_META", "MAX_MEM_FOR_LRU_VIEWSMETA",
			"MAX_MEM_FOR_LRU_SRL_DATA", "MAPPER_CLUSTER_COMBINATION_LIMIT", "RAZ_LRU_STORAGE_ENABLED",
			"RAZ_SECONDARY_STORAGE_ENABLED", "TRACING", "NLPTRACER_ACCESS_USERS", "RAZ_COLUMN_MATCHER_APPROACH",
			"RAZ_TOKENIZER_PREPROCESSING_ENABLE", "ASSOCIATED_MATCH_LIMIT", "THRESHOLD_MEM_FOR_LRU_META",
			"THRESHOLD_MEM_FOR_LRU_VIEWSMETA", "THRESHOLD_MEM_FOR_LRU_SRL_DATA", "MAX_DATA_FOR_ENDS_CONTAINS_CHECK",
			"RAZ_TOKENIZER_CLASS_TYPE", "THRESHOLD_DATA_MATCH_PROB", "THRESHOLD_DATA_MATCH_PROB_FOR_MULTILINE_COL",
			"REPORTS_NLP_TESTING_MODE", "THRESHOLD_DATA_DICT_PROB", "USE_DATE_DETECTOR_NER",
			"USE_STRING_CRITERIA_DETECTOR_NER", "USE_CONNECTOR_SYNONYMS", "asdgaebzcsdgasdgawe",
			"THRASHED_ENTITIES_HANDLING", "RAZ_ENTITIES_PROCESSING_ITERATIONS_COUNT", "DICTIONARY_THRESHOLD_PROB",
			"MAX_INPUT_FOR_NEXT_PASS", "RANKING_ENGINE_MULTITHREADFLOW_ENABLED", "RAZ_DATA_MATCHER_APPROACH",
			"NARRATION_ENGINE_NEW_FLOW_ENABLED", "RAZ_SEPARATING_ALLOWED", "RAZ_DATE_CRITERIA_REFINEMENT_ALLOWED",
			"RAZ_TABLE_VIEW_ALLOWED", "RAZ_ASENGINE_AFTER_CREATEREPORT", "RAZ_SERVICE_STATS_LABELS", "UPLOAD_RAZ_STATS",
			"RAZ_STATS_LOG_SENTENCE", "RAZ_TESTCASE_TAGS", "NUMBER_OF_TABLES_LIMIT", "RAZ_FIND_INSIGHTS",
			"SCALAR_IDENTIFIER_GEO_MODEL_TYPE", "RANKING_ENGINE_IMPL",
			"RAZ_ALLOW_ADVANCED_UNSTRUCTURED_TO_STRUCTURED_IMPL", "RAZ_FIND_INSIGHTS",
			"RAZ_ALLOW_INCOMPLETE_SENTENCE_HANDLING", "ADD_UNIT_TEST", "nlp.conversation.userslist",
			"RAZ_ALLOW_PARTIAL_MATCHES", "RAZ_IS_GRAPHPREDICTOR_ENABLED", "NLP_IS_CONVERSATION_ENABLED",
			"RAZ_CRICKET_DATABASE", "RAZ_APPPROPERTY_ASK_ZIA_NARRATION_IMPL", "IS_INSIGHTS_ENABLED_FOR_FRENCH",
			"NLP_LRU_REFRESH_TIME", "NLP_LRU_TIME_STAMP_LIMIT", "RAZ_IS_EXPRESSION_SUPPORT_ENABLED",
			"RAZ_IS_EXPRESSION_LOG_ENABLED", "RAZ_ALLOW_BLACKLISTED_TABLES_FOR_RELATIONSHIP", "IS_MEAPLUS_CLOUD",
			"zdb.onpremisebuild", "NLP_DM_DATA_MATCHFINDER_CLASS", "NLP_IS_CONVERSATION_ENABLED",
			"RAZ_CRICKET_DATABASE", "RAZ_APPPROPERTY_ASK_ZIA_NARRATION_IMPL", "NLP_LRU_REFRESH_TIME",
			"NLP_LRU_TIME_STAMP_LIMIT", "RAZ_IS_EXPRESSION_SUPPORT_ENABLED", "RAZ_IS_EXPRESSION_LOG_ENABLED",
			"RAZ_ALLOW_BLACKLISTED_TABLES_FOR_RELATIONSHIP", "IS_MEAPLUS_BUILD",
			"za.enable.complexQueries.askZia.zohocorp", "za.enable.complexQueries.askZia",
			"IMPLICIT_CRITERIA_ASSOCIATED_TABLES_COUNT", "FILTER_DICT_MATCHES_USING_POS_TAGS",
			"TRANSLATION_THRESHOLD_PROBABILITY_DATECRITERIA", "RAZ_RESOLVE_CONFUSION_ALLOWED_OTHER_NER_TYPES",
			"ZIA_STRING_CRITERIA_IMPLICIT_MATCHES_LIMIT", "IS_SET_COLDATA_USED_IN_EXPLICIT_CRITERIA_ENABLED",
			"IS_UPDATED_EXPLICIT_CRITERIA_MATCHFINDER_ENABLED", "MAPPER_CLUSTER_COMBINATION_LIMIT_FOR_WORKSPACE",
			"NLP_MAPPER_COMBINATION_THRESHOLD_FOR_WORKSPACE", "NLP_MAPPER_COMBINATION_MAX_THRESHOLD",
			"NLP_CONFIGURATION_CLASS", "NLP_CONFIGURATIONS_ENABLED_WORKSPACES", "za.enable.configurations.askZia.all",
			"ZIA_CONV_USE_NARRATION_FOR_NEXT_INPUT_FOR_WORKSPACE", "ZIA_IS_OLD_CONV_CALL_ENABLED_IN_NEW_FLOW",
			"IS_OPENAI_QD_EXTRACTION_ENABLED_FOR_ZIA", "IS_OPENAI_CLASSIFIER_ENABLED_FOR_ZIA",
			"DASHBOARD_QD_CONTEXT_INFO_UPDATION_HANDLER_CLASS", "za.zia.querysuggestions.disable.dashboard",
			"IS_FILTER_INFORMATION_TO_BE_SENT_IN_PROMPT", "ZA_ZIA_OPENAI_USE_PREV_QUERY_AS_GPT_INPUT",
			"ZA_ZIA_OPENAI_USE_AUTOSUGGEST_TABLE_INFO_AS_GPT_INPUT", "ZA_ZIA_OPENAI_USE_DIFFERENT_PROMPT_IN_FOLLOWUP",
			"ZA_ZIA_OPENAI_OPENAI_ENABLE_INPUT_IN_RESPONSE",
			"ZA_ZIA_OPENAI_USE_DIFFERENT_PROMPT_IN_SQL_SUGGESTOR_FOLLOWUP",
			"ZA_ZIA_OPENAI_USE_DIFFERENT_PROMPT_IN_FORMULA_SUGGESTOR_FOLLOWUP",
			"ZA_ZIA_OPENAI_OPENAI_USE_ACTIONS_IN_FOLLOWUP", "ZA_ZIA_OPENAI_INITIAL_TABLE_COUNT",
			"ZA_ZIA_OPENAI_OVERALL_TABLE_COUNT", "ZA_ZIA_OPENAI_INITIAL_TABLE_FREQUENCY_ENABLED",
			"ZA_ZIA_OPENAI_ITERATION_TABLE_COUNT", "ZA_ZIA_OPENAI_INITIAL_TABLE_COUNT_FORMULA",
			"ZA_ZIA_OPENAI_OVERALL_TABLE_COUNT_FORMULA", "ZA_ZIA_OPENAI_ITERATION_TABLE_COUNT_FORMULA",
			"ZA_ZIA_OPENAI_CONVERSATION_LIMIT", "ZA_ZIA_OPENAI_SWITCH_SKILL_ENABLED", "NLP_DM_DATA_MATCHFINDER_CLASS",
			"NLP_SRL_DATA_SECONDARY_IMPLEMENTATION_ENABLED_WORKSPACES", "SECONDARY_IMPL_STARTS_WITH_MATCHES_LIMIT",
			"SECONDARY_IMPL_DISTINCT_DATA_LIMIT", "SECONDARY_IMPL_MIN_TOKENS_LENGTH",
			"DISABLE_PRIMARY_IMPL_FOR_DATA_MATCHES", "DISABLE_SECONDARY_IMPL_FOR_DATA_MATCHES",
			"za.enable.secondaryDataMatchFinderImpl.askZia.zohocorp",
			"za.enable.secondaryDataMatchFinderImpl.askZia.all", "STARTS_WITH_CHARACTERS_LIMIT",
			"ENDS_WITH_CHARACTERS_LIMIT", "CONTAINS_CHARACTERS_LIMIT", "ENDS_WITH_MATCHES_LIMIT",
			"STARTS_WITH_MATCHES_LIMIT", "CONTAINS_MATCHES_LIMIT", "za.enable.startswith.askZia.all",
			"za.enable.endswith.askZia.all", "za.enable.contains.askZia.all", "disable.startswith.askZia",
			"disable.endswith.askZia", "disable.contains.askZia", "za.enable.startswith.askZia.zohocorp",
			"za.enable.endswith.askZia.zohocorp", "za.enable.contains.askZia.zohocorp",
			"IS_SECONDARY_IMPL_ENABLED_FOR_AUTOSUGGEST", "IS_SECONDARY_IMPL_ENABLED_FOR_QUERY_SUGGESTIONS",
			"SECONDARY_IMPL_DATA_MATCHES_LIMIT", "USE_SECONDARY_IMPL_FOR_DICTIONARY_MATCHES",
			"USE_SECONDARY_IMPL_FOR_STARTS_WITH_MATCHES", "USE_SECONDARY_IMPL_FOR_DATA_MATCHES",
			"USE_SECONDARY_IMPL_FOR_FUZZY_MATCHES", "USE_SECONDARY_IMPL_FOR_OTHERS",
			"USE_SECONDARY_IMPL_FOR_STARTSWITH", "USE_SECONDARY_IMPL_FOR_ENDSWITH", "USE_SECONDARY_IMPL_FOR_CONTAINS",
			"USE_COMPLETE_DATA_AVAILABLE_IN_PRIMARY_CHECK", "USE_SECONDARY_MATCHFINDER_IMPL_EVEN_EXACT_MATCHES_FOUND",
			"USE_SECONDARY_MATCHFINDER_IMPL_FOR_IMPLICIT_CRITERIA_EVEN_EXACT_MATCHES_FOUND",
			"USE_SECONDARY_IMPL_FOR_DICTIONARY_MATCHES_ENTITY_MATCH_POPULATION",
			"VALIDATE_USER_TOKENS_WITH_PARTIAL_MATCHES_ORG_DATA", "SKILL_PERMISSIONS_ERROR_ENGINE_CLASS",
			"askzia.reports.internal.domain", "za.enable.python.ner.prediction.askZia.zohocorp",
			"za.enable.python.ner.qa.prediction.askZia.zohocorp",
			"za.enable.python.ner.conv.prediction.askZia.zohocorp", "za.enable.python.askZia.hours",
			"za.enable.python.ner.prediction.askZia.all", "za.enable.python.ner.qa.prediction.askZia.all",
			"za.enable.python.ner.conv.prediction.askZia.all", "za.enable.python.askZia.request.timeout",
			"za.enable.python.askZia.conv.classifier", "za.enable.python.askZia.conv.classifier.zohocorp",
			"za.enable.python.askZia.conv.classifier.hours", "za.enable.python.askZia.conv.classifier.all",
			"za.enable.python.ner.calls.askZia.zohocorp", "za.enable.python.ner.qa.calls.askZia.zohocorp",
			"za.enable.python.ner.conv.calls.askZia.zohocorp", "za.enable.python.ner.calls.askZia.all",
			"za.enable.python.ner.qa.calls.askZia.all", "za.enable.python.ner.conv.calls.askZia.all",
			"za.enable.python.askZia.https", "ASK_ZIA_PYTHON_DEV_MODE_ENABLED",
			"ASK_ZIA_PYTHON_DEV_MODE_LOCALZOHO_EMAIL", "ASK_ZIA_PYTHON_DEV_MODE_LOCALZOHO_ISC_SIGNATURE_URL",
			"za.enable.python.askZia.https.consider.userprop", "za.enable.chartNarration.askZia.all",
			"za.chartNarration.DataPointsLimit", "za.chartNarration.NoDataAvailable",
			"za.chartNarration.UnknownDatapointsInOutput", "za.chartNarration.NoMoreDataAvailable",
			"za.chartNarration.dimensionCountLimit", "za.imchannels.workspacesdisplaycount",
			"za.imchannels.showmoreworkspacesdisplaycount", "za.imchannel.dashboards.newflow",
			"za.imchannel.reports.newflow", "za.imchannel.flow", "za.imchannel.unsavedreports.newflow",
			"za.imchannel.savedreports.newflow", "za.actionskill.dbcount", "za.actionskill.enable.all",
			"za.action.export.singlecomponent.enable", "za.action.previous.query.details.enable",
			"za.action.module.skilltype.enable", "za.zia.actions.previous.queries.storage.limit",
			"za.zia.action.skill.resolved.information.limit.enable", "RAZ_ALLOW_TEMPLATES_SUGGESTIONS",
			"nlp.spanish.userslist", "IS_NARRATION_ENABLED_FOR_SPANISH", "IS_QUERY_SUGGESTIONS_ENABLED_FOR_SPANISH",
			"IS_INSIGHTS_ENABLED_FOR_SPANISH", "IS_UNSTRUCTURED_HANDLING_ENABLED_FOR_SPANISH",
			"IS_INCOMPLETE_HANDLING_ENABLED_FOR_SPANISH", "INSIGHT_MULTITHREADING", "INSIGHT_SHOW_TIMELOG",
			"APPPROPERTY_INSIGHTS_SHOW_GROUP_INFO", "ZIA_INSIGHT_YOY_ENABLED", "ZIA_INSIGHTS_CONFIG_ENABLE",
			"za.enable.python.diagnosticAnalysis.workspace", "za.enable.python.diagnosticAnalysis",
			"RAZ_PROPERTY_OPENAI_SYNONYMS_TEXT_API_PARAM_MODEL",
			"RAZ_PROPERTY_OPENAI_SYNONYMS_TEXT_API_PARAM_TEMPERATURE", "RAZ_PROPERTY_OPENAI_TEXT_API_PARAM_MAX_TOKENS",
			"RAZ_PROPERTY_OPENAI_SYNONYMS_CHAT_API_PARAM_MODEL",
			"RAZ_PROPERTY_OPENAI_SYNONYMS_CHAT_API_PARAM_TEMPERATURE",
			"RAZ_PROPERTY_OPENAI_SYNONYMS_CHAT_API_PARAM_MAX_TOKENS", "RAZ_PROPERTY_OPENAI_SYNONYMS_PROMPT",
			"RAZ_PROPERTY_OPENAI_SYNONYMS_COUNT", "RAZ_PROPERTY_OPENAI_SYNONYMS_FEATURE_ID",
			"RAZ_PROPERTY_OPENAI_SYNONYMS_PROMPT_FOR_TABLE", "RAZ_TEST_SERVER_URL", "TOPBOTTOM_FREQUENT_VALUE_LIMIT",
			"za.enable.concepts.askZia", "za.enable.concepts.askZia.zohocorp", "askzia.conv.action.extraction.saz",
			"askzia.conv.action.extraction.saz.enable", "za.zia.action.skill.classifier.prompt",
			"za.zia.action.zia.skill.classifier.prompt", "za.zia.action.slideshow.skill.classifier.prompt",
			"za.zia.action.dashboard.skill.classifier.prompt", "za.zia.action.skill.prompt.extraction",
			"za.zia.action.skill.query.extraction", "za.zia.action.mailschedule.extraction",
			"za.zia.action.slideshowtitle.extraction", "za.askzia.generic_classifier.prompt",
			"za.askzia.generic_classifier.qwen.prompt", "za.askzia.generic_classifier.action.followup.prompt",
			"za.askzia.generic_classifier.followup.prompt", "za.askzia.generic_classifier.output.format",
			"za.askzia.generic_classifier.gptsql.followup.prompt",
			"za.askzia.generic_classifier.gptformula.followup.prompt",
			"za.askzia.generic_classifier.slideshow.followup.prompt", "za.slideshow.modify.askzia.prompt.for.zia.turbo",
			"za.askzia.generic_classifier.dashboard.followup.prompt", "za.zia.action.permissioncheck.enable.user",
			"za.zia.skill.configurations.enabled", "za.zia.defaultmodel", "za.zia.defaultversion",
			"za.askzia.classifier.prompt.for.zia.turbo", "za.askzia.qdextractor.prompt.for.zia.turbo",
			"za.askzia.qdextractor.qwen.prompt.for.zia.turbo", "za.askzia.formula_column.prompt.for.zia.turbo",
			"za.askzia.query.prompt.for.zia.turbo", "za.askzia.action.prompt.for.zia.turbo",
			"za.askzia.action.qwen.prompt.for.zia.turbo", "za.askzia.slideshowtitle.prompt.for.zia.turbo",
			"za.askzia.prescriptive_insights.prompt.for.zia.turbo", "za.askzia.kda_column.qwen.prompt.for.zia.turbo",
			"za.askzia.kda_column.prompt.for.zia.turbo", "za.askzia.complex_query_extraction.prompt.for.zia.turbo",
			"za.askzia.complex_query_interpretation.prompt.for.zia.turbo",
			"za.askzia.complex_query_extraction.qwen.prompt.for.zia.turbo",
			"za.askzia.complex_query_interpretation.qwen.prompt.for.zia.turbo",
			"IS_OPENAI_QD_EXTRACTION_ENABLED_FOR_ZIA_QA_MODE", "IS_OPENAI_QD_EXTRACTION_ENABLED_FOR_ZIA_CONV_MODE",
			"IS_OPENAI_CLASSIFIER_ENABLED_FOR_ZIA", "ZA_ZIA_OPENAI_VECTOR_MATCHES_TABLES_LIMIT_QA",
			"ZA_ZIA_OPENAI_TABLES_OVERALL_LIMIT_QA", "IS_OPENAI_VECTOR_SIMILARITY_SEARCH_ENABLED",
			"modify.action.populated.details.string", "SLIDESHOW_DETAILS_DEFAULT_INFORMATION",
			"IS_GENERIC_CLASSIFIER_ENABLED_FOR_ZIA", "ZIA_SLIDESHOW_DETAILS_VIEWS_COUNT",
			"ZIA_SLIDESHOW_DETAILS_ADD_SLIDE_COMPONENT_ENABLED", "ZIA_SLIDESHOW_DETAILS_FETCH_FROM_API",
			"ZLABS_REPORT_CREATION_AGENT_ID", "ZLABS_REPORT_CREATION_AGENT_ORG_ID",
			"NLP_ANALYTICS_PLATFORMAI_INVOKER_CLASS", "analytics.server.url", "za.recentquery.storage.enable.all",
			"IS_RECALL_FOR_CRITERIA_META_DATA_ALLOWED_OPENAI", "IS_HYBRID_APPROACH_ENABLED_FOR_ZIA",
			"IS_CLASSIFIER_HYBRID_APPROACH_FOR_ZIA", "IS_RECALL_FOR_CRITERIA_META_DATA_ALLOWED_QWEN",
			"IS_UNIQUE_DATA_ALLOWED_FOR_CRIERIA_DATA_IN_FIRST_PASS", "INITIAL_SUGGESTED_QUERIES_EXCLUDE_TOKENS",
			"za.open.action.resolveinfo.limit", "za.askzia.unsavedchart.skip.errormsg.export", "IS_CONTAINS_ENABLED",
			"IS_ENDS_WITH_ENABLED", "IS_STARTS_WITH_ENABLED", "za.askzia.criteriameta.prompt.for.zia.turbo",
			"criteriameta", "filter", "IS_IMPLICIT_ADDITION_OF_DIMENSION_IS_RESTRICTED",
			"ALLOW_ALL_COLOUMNS_FOR_DATAMATCHES", "IS_FILTER_SPANS_TO_BE_SENT_IN_PROMPT",
			"za.askzia.chart_narration_simple.qwen.prompt.for.zia.turbo",
			"za.askzia.chart_narration.qwen.prompt.for.zia.turbo", "USE_USER_QUERY_FOR_RECALLING_CRITERIA_METADATA",
			"za.askzia.report_creation_agent.narration.prompt"
	};
	
	//AOPJSON
	public static final String NLP_TRACER_JSON_METHOD_ID = "Method ID";
	/**
	 * JSON field names that contain spaces. Readers must match them exactly, including case and
	 * the space.
	 */
	public static final String NLP_TRACER_JSON_TOTAL_TIME = "Total Time";
	/**
	 * A camel-case field name with no space, unlike the two spaced names above.
	 */
	public static final String NLP_TRACER_JSON_IS_INCLUDE_FOR_PERFORMANCE_STATS = "isIncludeForPerformanceStats";
	
	/**
	 * Relative path, resolved against the JVM's working directory when it is used, not against
	 * this class or its jar.
	 */
	public static final String PATH_TO_WRITE_COLUMN_DETAILS = "./conf/nlp/models/zreports";

	/**
	 * Declared apart from the other tags; connector is not in EXISTING_NER_TAGS_ARR and has no
	 * short code.
	 */
	public static final String TYPE_CONNECTOR = "connector";
	//Ranking Engine
	public static final String APPPROPERTY_DATAMODELREQ_CLASS = "DATAMODELREQ_CLASS";
	
	public static final String APPPROPERTY_RESOLVECONFUSION_CLASS = "RESOLVECONFUSION_CLASS";

	/**
	 * The key text equals its constant name; the default of 2 is on the next line.
	 */
	public static final String SPELLING_CORRECTION_MINIMUM_INITIAL_CHARACTERS = "SPELLING_CORRECTION_MINIMUM_INITIAL_CHARACTERS";
	public static final Integer SPELLING_CORRECTION_MINIMUM_INITIAL_CHARACTERS_DEFAULT = 2;
	/**
	 * Default for the TOPBOTTOM_FREQUENT_VALUE_LIMIT key near the top.
	 */
	public static final Integer DEFAULT_TOPBOTTOM_FREQUENT_VALUE = 5;
	/**
	 * Mutable and starts null, so readers must handle null until something assigns it.
	 */
	public static String demo_DM_XML_PATH = null;
	/**
	 * One of four Integer fields holding 1000, along with
	 * DEFAULT_MAX_MAPPER_COMBINATIONS_THRESHOLD, OTHER_COLUMNS_SUGG_VALID_COMB_LIMIT_CHECK and
	 * DEFAULT_MAX_DATA_ENDSWITH_CONTAINS_CHECK. Changing one leaves the others as they are.
	 */
	public static final Integer MAX_NO_OF_MAPPERCOMBINATIONS = 1000;
	public static final Integer MAX_ALLOWED_ENTITIES = 15;
	/**
	 * Four tags: dimension, measure, datefunction and criteriaKey, the last in camel case. All
	 * four are also in EXISTING_NER_TAGS_ARR and TYPE_ALLOWED_IN_GROUP. The set is a mutable
	 * HashSet behind a final reference.
	 */
	public static final HashSet<String> ALLOWED_ENTITIES_RESTRICTION_SET = new HashSet<String>(Arrays.asList(
			new String[]{TYPE_DIMENSION, TYPE_MEASURE, TYPE_DATEFUNCTION, TYPE_CRITERIAKEY}));
	
	/**
	 * Single-character arithmetic operators. Membership is tested on whole strings, so tokens like
	 * "**" or "-1" are not in the set.
	 */
	public static final HashSet<String> EXPRESSION_SYMBOLS_ARR = new HashSet<String>(Arrays.asList(new String[]{"+", "-", "*", "/"}));
	
	/**
	 * Forecast and trend switches. The constant names contain IS, but neither key text does.
	 */
	public static final String USER_PROPERTY_IS_FORECAST_ENABLED = "USER_PROPERTY_FORECAST_ENABLED";
	public static final String USER_PROPERTY_IS_TREND_ENABLED = "USER_PROPERTY_TREND_ENABLED";

	/**
	 * Lower-case words; both are gathered into DISTINCT_FUNCTION_PATTERNS.
	 */
	public static final String   DISTINCT_PATTERN_UNIQUE = "unique";
	public static final String   DISTINCT_PATTERN_DISTINCT = "distinct";
	/**
	 * Both patterns are lower-case, so a case-sensitive match misses "Unique" or "DISTINCT".
	 */
	public static final String[] DISTINCT_FUNCTION_PATTERNS = new String[]{DISTINCT_PATTERN_UNIQUE,DISTINCT_PATTERN_DISTINCT};
	/**
	 * Holds number, a text that no other constant here holds.
	 */
	public static final String FUNCTION_NUMBER = "number";
	/**
	 * Two separate indices, both 0, so one can change without the other.
	 */
	public static final int NLP_DETAILS_INDEX =0;
	public static final int ENTITY_META_DATA_INFORMATION_INDEX=0;
	/**
	 * With a limit of 1, index 0 is the only position below it.
	 */
	public static final int  NLP_DETAILS_LIMIT = 1;
	
	
	/**
	 * Compile-time constants, so the arrays below take the same text, and callers hold their own
	 * inlined copies.
	 */
	public static final String FAQ_SKILL_DEFAULT_RESPONSE = "Sorry, could not understand your question. Can you please provide more details or try rephrasing the question?";
	public static final String INSIGHTS_SKILL_DEFAULT_RESPONSE = "Sorry, Unable to get Insights";
	
	 /**
	  * One-element arrays built from the single response strings above. Any index other than 0
	  * throws ArrayIndexOutOfBoundsException.
	  */
	 public static final String[] FAQ_SKILL_DEFAULT_RESPONSES = { 
		        FAQ_SKILL_DEFAULT_RESPONSE
		    };
	 
	 /**
	  * Unlike the String constants, this array is read from the class at run time, and any caller
	  * can overwrite its single element.
	  */
	 public static final String[] INSIGHTS_SKILL_DEFAULT_RESPONSES = { 
		        INSIGHTS_SKILL_DEFAULT_RESPONSE
		    };
	
	public static final int ZIA_REDIRECT_TOKENS_LIMIT = 2;
	/**
	 * A lower-case service name passed as text; mails matches no other constant here.
	 */
	public static final String SAZ_EXTRACTION_API_SERVICE_NAME = "mails";
	
	/**
	 * ACTION shares its text with TYPE_ACTION; MODULE has no such counterpart.
	 */
	public static final String ACTION = "action";
	public static final String MODULE = "module";
	public static final String ACTION_SKILL_CRITERIAS = "criterias";
	public static final String ACTION_SKILL_KEY = "key";
	public static final String ACTION_SKILL_VALUE = "value";
	/**
	 * A capitalised word, not a null reference, so equals with null or with lower-case null is
	 * false.
	 */
	public static final String ACTION_SKILL_NULL = "Null";

	/**
	 * SAVE_ACTION is lower-case save, while ACTION_SKILL_SAVE is SAVE. equals tells them apart;
	 * equalsIgnoreCase does not.
	 */
	public static final String SAVE_ACTION = "save";
	/**
	 * Upper-case verb tokens. LIST, SHOW, GET, FETCH and DISPLAY are distinct strings, so treating
	 * them alike needs a check for each one.
	 */
	public static final String ACTION_SKILL_ADD = "ADD";
	public static final String ACTION_SKILL_SAVE = "SAVE";
	public static final String ACTION_SKILL_OPEN = "OPEN";
	public static final String ACTION_SKILL_LIST = "LIST";
	public static final String ACTION_SKILL_SHOW = "SHOW";
	public static final String ACTION_SKILL_GET = "GET";
	public static final String ACTION_SKILL_FETCH = "FETCH";
	public static final String ACTION_SKILL_DISPLAY = "DISPLAY";
	public static final String ACTION_SKILL_EXPORT = "EXPORT";
	public static final String ACTION_SKILL_SHARE = "SHARE";
	public static final String ACTION_SKILL_SAZ_OUTPUT_FILTERS_KEY = "filters";
	/**
	 * ACTION_SKILL_SAZ_CRITERIA_KEY and SAVE_ACTION_SKILL_VIEW_TITLE both hold name. search_term
	 * is the default key text on the next line.
	 */
	public static final String ACTION_SKILL_SAZ_CRITERIA_KEY = "name";
	public static final String ACTION_SKILL_SAZ_DEFAULT_CRITERIA_KEY = "search_term";
	public static final String SAVE_ACTION_SKILL_VIEW_TITLE = "name";
	
	/**
	 * The report module is held as chart, not report. ACTION_SKILL_MODULE_REPORT below holds
	 * report, and the two never compare equal.
	 */
	public static final String ACTION_SKILL_REPORT_MODULE = "chart";
	public static final String ACTION_SKILL_DASHBOARD_MODULE = "dashboard";
	public static final String ACTION_SKILL_TABLE_MODULE = "table";
	public static final String ACTION_SKILL_COLUMN_MODULE = "column";
	public static final String ACTION_SKILL_FOLDER_MODULE = "folder";
	
	/**
	 * Default criteria keys per module. reportname also equals ACTION_SKILL_FORM_REPORT_NAME, and
	 * tablename and columnname equal LOCATION_TABLENAME and LOCATION_COLUMNNAME.
	 */
	public static final String ACTION_SKILL_REPORT_DEFAULT_CRITERIA_KEY = "reportname";
	public static final String ACTION_SKILL_DASHBOARD_DEFAULT_CRITERIA_KEY = "dashboardname";
	public static final String ACTION_SKILL_TABLE_DEFAULT_CRITERIA_KEY = "tablename";
	public static final String ACTION_SKILL_COLUMN_DEFAULT_CRITERIA_KEY = "columnname";
	public static final String ACTION_SKILL_FOLDER_DEFAULT_CRITERIA_KEY = "foldername";

	/**
	 * Module names where chart and report are different strings; table, column and dashboard match
	 * the module constants above by text.
	 */
	public static final String ACTION_SKILL_MODULE_CHART = "chart";
	public static final String ACTION_SKILL_MODULE_REPORT = "report";
	public static final String ACTION_SKILL_MODULE_TABLE = "table";
	public static final String ACTION_SKILL_MODULE_COLUMN = "column";
	public static final String ACTION_SKILL_MODULE_DASHBOARD = "dashboard";
	
	
	public static final String ACTION_SKILL_FORM_USER_NAME = "username";
	public static final String ACTION_SKILL_FORM_REPORT_NAME = "reportname";	
	
	/**
	 * A camel-case request-source value, matched exactly.
	 */
	public static final String REQUEST_SOURCE_EMBED_ASK_ZIA = "ziaEmbedPage";

	/**
	 * Span probabilities of dictionary matches, as in the 001 constants (merged NER spans of
	 * translation read them).
	 */
	public static final Double DEFAULT_DICTIONARY_PROB = 0.65;
	/**
	 * These are separate Double objects from BASE_PROBABILITY_FOR_DICT and
	 * THRESHOLD_PROBABILITY_FOR_DICT_MATCH, though the values 0.65 and 0.5 match. A partial match
	 * scored 0.35 clears the 0.30 partial threshold but not the 0.5 direct one.
	 */
	public static final Double LOW_THRESHOLD_PROBABILITY_FOR_DICT_DIRECT_MATCH = 0.5;
	public static final Double THRESHOLD_DICTIONARY_PARTIAL_MATCH_PROBABILITY = 0.30;

	/**
	 * Limits and weights of the 001 constants that its callers read.
	 */
	public static final Integer DATAMODEL_UNORDEREDCOMBO_LIMIT = 2;
	/**
	 * Small Integer caps of 2, 3 and 5. OUTPUT_LIMIT equals RAZ_OUTPUTS_LIMIT in value only.
	 */
	public static final Integer LRU_LIMIT = 3;
	public static final Integer OUTPUT_LIMIT = 5;
	public static final Double REPORTSCONTSTANT_ENTITIES_DICT_PORB = 0.65;
	/**
	 * The DB-meta shares add to 0.9 (0.5 + 0.4), while the data-match shares add to 1.0 (0.5 +
	 * 0.5).
	 */
	public static final Double DBMETA_STAGE_CONTRIBUTION = 0.5;
	public static final Double DBMETA_PROBABILITY_CONTRIBUTION = 0.4;
	public static final Double DATAMATCH_STAGE_CONTRIBUTION = 0.5;
	public static final Double DATAMATCH_PROBABILITY_CONTRIBUTION = 0.5;
	public static final Integer MAX_SUGGESTIONS_FOR_CATEGORY = 30;
	/**
	 * A cap of 500 characters, the same number as DEFAULT_MAX_CANDIDATES_FUZZY_MATCH but declared
	 * separately.
	 */
	public static final Integer MAX_CHARACTERS_ALLOWED_IN_QUERY = 500;
	/**
	 * The alternate-suggestion column cap is 100, ten times the 10 columns allowed for plain
	 * suggestions.
	 */
	public static final Integer MAX_COLUMNS_FOR_ALTERNATE_SUGGESTIONS = 100;
	public static final Integer MAX_COLUMNS_FOR_SUGGESTIONS = 10;
}
