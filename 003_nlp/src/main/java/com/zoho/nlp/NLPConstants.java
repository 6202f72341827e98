/*
 * Collects the string keys used to look up configuration values, along with default values, input
 * limits, file names and paths, language names and codes, and part-of-speech tag strings shared
 * across the NLP code. The class has no methods. NLPCoreFactory, for example, passes
 * APPPROPERTY_NLPCORE_CLASS to NLPUtil.getPropertyValue and loads the returned class name by
 * reflection. Most fields are static final, but isTraining, trainingDictionaryResourcePath and
 * disableLogsForPropertyKeys are plain static fields, so they hold mutable state shared by every
 * user of the class in the JVM.
 */
package com.zoho.nlp;

import java.util.HashSet;
import java.util.Set;

public class NLPConstants {

	/**
	 * The identifier prefixes (APPPROPERTY_, APPROPERTY_, NLPPROPERTY_, RAZPROPERTY_,
	 * APP_PROPERTY_) are not part of the key text; this field's value is just NLP_API_CLASS. To
	 * trace where a setting is read, search for the quoted value rather than the field name.
	 */
	public static final String APPPROPERTY_NLP_API_CLASS = "NLP_API_CLASS";
	/**
	 * NLPCoreFactory reads this key per service and query language and passes its value to
	 * Class.forName. The value must therefore be a fully qualified class name that implements
	 * NLPCoreAPI and has an accessible no-argument constructor. A class that can't be found or
	 * created makes the factory fall back to RAZCoreImpl, while a class of the wrong type fails
	 * the cast with ClassCastException.
	 */
	public static final String APPPROPERTY_NLPCORE_CLASS = "NLPCORE_CLASS";
	public static final String APPPROPERTY_NLPINTERPRETATION_CLASS = "NLPINTERPRETATION_CLASS";
	public static final String APPROPERTY_NLP_ASENGINE_API_CLASS = "ASENGINE_API_CLASS";
	public static final String APPROPERTY_NLP_PHRASEPREDICTOR_CONFIGURATIONS_CLASS = "PHRASEPREDICTOR_CONFIGURATIONS_CLASS";
	public static final String APPPROPERTY_ENTITYMATCHPOPULATOR_CLASS = "ENTITYMATCHPOPULATOR_CLASS";
	public static final String NLPPROPERTY_DEFAULT_MERGE_SPAN_IMPLEMENTATION = "NLP_DEFAULT_MERGE_SPAN_IMPLEMENTATION_FOR_SERVICE";
	public static final String NLPPROPERTY_NER_MERGE_SPAN_IMPLEMENTATION = "NLP_NER_MERGE_SPAN_IMPLEMENTATION_FOR_SERVICE";
	public static final String NLPPROPERTY_DM_META_CLASS = "NLP_DM_META_CLASS";
	public static final String NLPPROPERTY_DM_DATA_CLASS = "NLP_DM_DATA_CLASS";
	public static final String NLPPROPERTY_DM_CONNECTOR_META_CLASS = "NLP_DM_CONNECTOR_META_CLASS";

	public static final String NLPPROPERTY_INTERPRETER_CLASS = "NLP_INTERPRETER_CLASS";
	public static final String NLPPROPERTY_FUNCTION_CLASS = "NLP_FUNCTION_CLASS";
	public static final String NLPPROPERTY_MAPPER_CLASS = "NLP_MAPPER_CLASS";
	public static final String NLPPROPERTY_CONVERSATION_CLASS = "NLP_CONVERSATION_CLASS";
	public static final String NLPPROPERTY_IS_CONVERSATION_ENABLED = "NLP_IS_CONVERSATION_ENABLED";
	public static final String NLPPROPERTY_RANKER_CLASS = "NLP_RANKER_CLASS";
	public static final String APPPROPERTY_RANKINGENGINE_CLASS = "RANKINGENGINE_CLASS";
	public static final String NLPPROPERTY_DICT_CONST_CLASS = "NLP_DICT_CONST_CLASS";
	public static final String NLPPROPERTY_CACHE_CLASS = "NLP_CACHE_CLASS";
	public static final String NLPPROPERTY_PERMISSON_CLASS = "NLP_PERMISSION_CLASS";
	public static final String APPPROPERTY_LANGUAGE_DETECTION_CLASS = "LANGUAGE_DETECTION_CLASS";
	public static final String APPPROPERTY_MACHINE_TRANSLATION_CLASS = "MACHINE_TRANSLATION_CLASS";
	public static final String NLPPROPERTY_CHART_DATA_CLASS = "NLP_CHART_DATA_CLASS";
	public static final String APPROPERTY_NLP_GEODATA_API_CLASS = "GEODATA_API_CLASS";

	public static final Integer OUTPUT_LIMIT = 5;
	public static final String APPPROPERTY_TRACING_VALUE = "TRACING";
	/**
	 * Not final, so any code may change this flag at runtime and every reader of NLPConstants sees
	 * the new value; it starts as false. Because it is a Boolean object, it can also be set to
	 * null, which throws NullPointerException when unboxed in a condition.
	 */
	public static Boolean isTraining = false;
	public static final String NLP_CONSTANT_SYNONYMS_FILE_PATH = "RAZ_CONSTANT_SYNONYMS_FILE_PATH";
	public static final String GLOBAL_GEO_SYNONYMS_FILE_PATH = "RAZ_GLOBAL_GEO_SYNONYMS_FILE_PATH";
	public static final String APPPROPERTY_POLARITY_DATA= "POLARITY_DATA";

	/**
	 * The default and the key below are paired by name only; nothing in this class links them, so
	 * whoever reads the key decides when the default applies.
	 */
	public static final Boolean DEFAULT_RAZ_SEPARATING_ALLOWED = true;
	public static final String APP_PROPERTY_RAZ_SEPARATING_ALLOWED = "RAZ_SEPARATING_ALLOWED";

	/**
	 * These limits are boxed Integers, and == between two Integer objects compares references.
	 * That works by chance for values in the -128 to 127 cache, such as 100 and 30, but not for
	 * 500, so compare with equals or unbox first.
	 */
	public static final Integer MAX_CHARACTERS_ALLOWED_IN_QUERY = 500;
	public static final Integer MAX_WORDS_ALLOWED_IN_QUERY = 100;
	public static final Integer MAX_ENTITIES_ALLOWED_IN_QUERY = 30;
	
	public static final String APPPROPERTY_DEFAULT_DB_ID = "DEFAULT_DB_ID";
	/**
	 * Holds the same text, USE_CONNECTOR_SYNONYMS, as RAZPROPERTY_USE_CONNECTOR_SYNONYMS, so both
	 * constants name one configuration entry; changing the text of only one of them splits them
	 * into two separate keys.
	 */
	public static final String NLPPROPERTY_USE_CONNECTOR_SYNONYMS = "USE_CONNECTOR_SYNONYMS";
	public static final String NLPPROPERTY_USE_CHUNKER_RULES = "USE_CHUNKER_RULES";
	
	/**
	 * Lower-case text, the same as String.valueOf(false) produces; BOOLEAN_TRUE_STRING is its
	 * counterpart.
	 */
	public static final String BOOLEAN_FALSE_STRING = "false"; 
	
	public static final String NLPTRACER_ACCESS_USERS = "NLPTRACER_ACCESS_USERS";
	/**
	 * Begins with '/', unlike NLP_PROPERTIES_FILE_NAME, so it is meant to be appended to a folder
	 * path that has no trailing slash.
	 */
	public static final String NER_TOKEN_CLASS_FEATURE_TRAIN_FILE = "/training_tokenclass_dictionary.txt";

	public static final String NLPPROPERTY_USE_DATE_DETECTOR_NER = "USE_DATE_DETECTOR_NER";
	/**
	 * Not final and never assigned here, so it stays null until some caller sets it; readers must
	 * handle the null case.
	 */
	public static String trainingDictionaryResourcePath;
	public static final String APPPROPERTY_STRING_CRITERIA_TRAINING_RESOURCE_PATH = "STRING_CRITERIA_TRAINING_RESOURCE_PATH";
	public static final String APPPROPERTY_TRAINING_RESOURCE_PATH = "TRAINING_RESOURCE_PATH";
	public static final String RAZPROPERTY_USE_STRING_DETECTOR_NER = "USE_STRING_CRITERIA_DETECTOR_NER";
	public static final String BOOLEAN_TRUE_STRING =  "true";
    public static final String STR_CONSTANT_LOAD = "LOAD";

	public static final String RAZPROPERTY_USE_CONNECTOR_SYNONYMS = "USE_CONNECTOR_SYNONYMS";

	/*
	 * NLP constants - starts
	 */
	public static final String NLPPROPERTY_PARENT_FOLDER = "./conf/nlp_properties/";

	/**
	 * NLPPROPERTY_PARENT_FOLDER already ends in '/', so joining it with these bare file names
	 * needs no extra separator, giving for example ./conf/nlp_properties/nlp_properties.txt.
	 */
	public static final String NLP_SERVICE_PROPERTIES_FILE_NAME = "nlp_service_properties.txt";
	public static final String NLP_PROPERTIES_FILE_NAME = "nlp_properties.txt";
	public static final String NLP_ENGLISH_DICTIONARY_WORDS_FILE_PATH = "NLP_ENGLISH_DICTIONARY_WORDS_FILE_PATH";
	public static final String NLP_PHRASE_SYNONYMS_FILE_PATH = "NLP_PHRASE_SYNONYMS_FILE_PATH";



	public static final String APPPROPERTY_DBMETA_CLASS = "DBMETA_CLASS";
	public static final String APPPROPERTY_DBDATA_CLASS = "DBDATA_CLASS";
	public static final String NLPPROPERTY_NER_DICTIONARY_PROB_CONSTANTENTITIES = "NER_DICTIONARY_CONSTANTENTITIES_PROB";
	public static final String NLPPROPERTY_NER_DICTIONARY_PROB_GEOENTITIES = "NER_DICTIONARY_GEOENTITIES_PROB";
	/**
	 * The default of 1 goes with the key RAZ_ENTITIES_PROCESSING_ITERATIONS_COUNT just below,
	 * again paired by name only.
	 */
	public static final Integer DEFAULT_RAZ_ENTITIES_PROCESSING_ITERATIONS_COUNT = 1;

	public static final String APP_PROPERTY_RAZ_ENTITIES_PROCESSING_ITERATIONS_COUNT = "RAZ_ENTITIES_PROCESSING_ITERATIONS_COUNT";

	/**
	 * The default of 1 goes with the key MAX_INPUT_FOR_NEXT_PASS just below.
	 */
	public static final Integer DEFAULT_MAX_INPUT_FOR_NEXT_PASS = 1;

	public static final String APP_PROPERTY_MAX_INPUT_FOR_NEXT_PASS = "MAX_INPUT_FOR_NEXT_PASS";
	/**
	 * These three short strings are distinct keys used in conversation data; their text must stay
	 * unchanged for stored or exchanged values to keep matching.
	 */
	public static final String RAZ_CONV_QD_STRING = "qd";
	public static final String RAZ_INIT_CONV= "initConv";
	public static final String RAZ_CONV_INTERPRETATIONS= "interpretations";

	public static final String NLPPROPERTY_GRAPHMODEL_STATUS = "NLP_GRAPHMODEL_STATUS";
    public static final String NLPPROPERTY_USE_PARTIAL_DICT_MATCHES = "NLP_USE_PARTIAL_DICT_MATCHES";
    public static final String NLPPROPERTY_GRAPHMODEL_CLASS = "NLP_GRAPHMODEL_CLASS";
    public static final String NLPPROPERTY_TRASHHANDLER_CLASS = "NLP_TRASH_HANDLER";
/**
 * Upper-case full language names; the constants below give the ISO 639-1 two-letter codes for the
 * same three languages, in the same order.
 */
public static final String LANGUAGE_ENGLISH = "ENGLISH";
	public static final String LANGUAGE_SPANISH = "SPANISH";
	public static final String LANGUAGE_FRENCH = "FRENCH";


	public static final String LANGUAGE_ENGLISH_SHORT = "en";
	public static final String LANGUAGE_SPANISH_SHORT = "es";
	public static final String LANGUAGE_FRENCH_SHORT = "fr";

	public static final String RAZ_SERVICE_NAME = "RAZ";
	public static final String NLP_MULTI_LANGUAGE_VARIABLES_FOLDER_PATH = "MULTI_LANGUAGE_DICTIONARY_FOLDER_PATH";
	public static final String NLP_MACHINE_TRANSLATION_CORE_DICTIONARIES_FILE = "MACHINE_TRANSLATION_CORE_ENTITIES_PATH";
	public static final String NLP_MACHINE_TRANSLATION_CONNECTORS_DICTIONARIES = "MACHINE_TRANSLATION_CONNECTORS_ENTITIES_PATH";

	/**
	 * Neither final nor synchronized: it starts as an empty HashSet, and both the reference and
	 * its contents can be changed by any caller, with every reader in the JVM seeing the change.
	 */
	public static Set<String> disableLogsForPropertyKeys = new HashSet<>();

	/*
	 * NLP constants - ends
	 */

	public static final String NLPPROPERTY_SUPPORTED_LANGUAGES = "SUPPORTED_LANGUAGES";

	/**
	 * Single-character separators kept as Strings, so they can be used directly in concatenation
	 * or String.split.
	 */
	public static final String SLASH = "/";
	public static final String COMMA = ",";

	//	Raz constants - starts

	public static final String TRAINING_DICTIONARY_FILE = "/training_dictionary.xml";
	/**
	 * Begins with '/' like NER_TOKEN_CLASS_FEATURE_TRAIN_FILE, so it is appended to a folder path
	 * without adding a separator.
	 */
	public static final String TRAINING_CONFLICTING_TAGS_FILE = "/conflicting_tags.txt";
	public static final String APPPROPERTY_PATH_TO_DATE_DETECTOR_TOKEN_CLASS_FILE = "DATE_DETECTOR_TOKEN_CLASS_FILE";
	public static final String APPPROPERTY_PATH_TO_NUMERIC_DETECTOR_TOKEN_CLASS_FILE = "NUMERIC_DETECTOR_TOKEN_CLASS_FILE";
	public static final String APPPROPERTY_PATH_TO_CRITERIA_DETECTOR_TOKEN_CLASS_FILE = "CRITERIA_DETECTOR_TOKEN_CLASS_FILE";

	public static final String NLPSERVICEPROPERTY_IS_WORD_SPLITTER_ENABLED = "IS_WORD_SPLITTER_ENABLED";
	public static final String APPROPERTY_PATH_TO_TOKENIZER_CONSTANT_DICTIONARY_FILE = "TOKENIZER_CONSTANT_DICTIONARY_FILE";
	public static final String NDFA_TRANSITION_TABLE_PATH = "NDFA_TRANSITION_FILE_PATH";

	public static final String APPPROPERTY_USE_DEFAULT_VALUES_FOR_BOOLEAN_COLUMN = "USE_DEFAULT_VALUES_FOR_BOOLEAN";
	public static final String APPPROPERTY_DEFAULT_BOOLEAN_TRUE_VALUE = "DEFAULT_BOOLEAN_COLUMN_TRUE_VALUE";
	public static final String APPPROPERTY_DEFAULT_BOOLEAN_FALSE_VALUE = "DEFAULT_BOOLEAN_COLUMN_FALSE_VALUE";

	public static final String NLPPROPERTY_USE_NORMAL_FLOW_FOR_TRIE_FUZZY_MATCH = "USE_NORMAL_FLOW_FOR_TRIE_FUZZY_MATCH";

	/**
	 * These keys use a dotted lower-case naming scheme instead of the upper-case style above, and
	 * a lookup must use the exact text including dots.
	 */
	public static final String APP_PROPERTY_PYTHON_SERVER_PREDICTION_ENABLED = "za.enable.python.askZia";
	public static final String APP_PROPERTY_PYTHON_SERVER_PREDICTION_ENABLED_FOR_ZOHOCORP = "za.enable.python.askZia.zohocorp";
	public static final String APP_PROPERTY_USE_PYTHON_SERVER_PREDICTION_FOR_ZOHOCORP = "za.enable.python.askZia.usePrediction.zohocorp";
	public static final String APP_PROPERTY_PYTHON_SERVER_PREDICTION_ENABLED_HOURS = "za.enable.python.askZia.hours";
	public static final String APP_PROPERTY_PYTHON_SERVER_PREDICTION_ENABLED_FOR_ALL = "za.enable.python.askZia.all";
	public static final String APP_PROPERTY_USE_PYTHON_SERVER_PREDICTION_FOR_ALL = "za.enable.python.askZia.usePrediction.all";
	public static final String APP_PROPERTY_PYTHON_SERVER_REQUEST_TIMEOUT = "za.enable.python.askZia.request.timeout";
	public static final String APP_PROPERTY_PYTHON_SERVER_URL = "askzia.reports.internal.domain";
	/**
	 * A relative path, so when opened as a java.io path it resolves against the process's working
	 * directory, as NLPPROPERTY_PARENT_FOLDER does.
	 */
	public static final String SPACY_SENTENCES_LOG_FILE = "./conf/nlp/log_spacy_sentences.txt";
	
	/**
	 * 2000 ms is 2 seconds. It is a primitive int, unlike the Integer defaults, so it can never be
	 * null.
	 */
	public static final int DEFAULT_PYTHON_SERVER_TIME_OUT_LIMIT = 2000; //milliseconds

	public static final String APPPROPERTY_ASK_ZIA_NARRATION_IMPL = "RAZ_APPPROPERTY_ASK_ZIA_NARRATION_IMPL";
	
	public static final String NLP_CREAMY_AUTOSUGGEST_MODEL = "CREAMY_AUTOSUGGEST_MODEL";
	public static final String NLP_NONCREAMY_AUTOSUGGEST_MODEL = "NONCREAMY_AUTOSUGGEST_MODEL";
	public static final String NLP_BACKUP_AUTOSUGGEST_MODEL = "BACKUP_AUTOSUGGEST_MODEL";
	
	/**
	 * These are Penn Treebank part-of-speech tags, the same form NLPCoreAPI.getPOSTags returns.
	 * For example, NN is a singular noun, NNS a plural noun, VBD a past-tense verb and JJ an
	 * adjective. Matching is case-sensitive.
	 */
	public static final String POS_IN = "IN";
	public static final String POS_JJ = "JJ";
	public static final String POS_DT = "DT";
	public static final String POS_CC = "CC";
	public static final String POS_CD = "CD";
	public static final String POS_WDT = "WDT";
	public static final String POS_NN = "NN";
	public static final String POS_NNS = "NNS";
	public static final String POS_NNP = "NNP";
	public static final String POS_NNPS = "NNPS";
	public static final String POS_VB = "VB";
	public static final String POS_VBD = "VBD";
	public static final String POS_VBG = "VBG";
	public static final String POS_VBN = "VBN";
	public static final String POS_VBP = "VBP";
	public static final String POS_VBZ = "VBZ";
	public static final String POS_SYM = "SYM";
	public static final String POS_PRP = "PRP";
	public static final String POS_WP  = "WP";
	public static final String POS_RB  = "RB";
	public static final String POS_RBR = "RBR";
	public static final String POS_RBS = "RBS";
	public static final String POS_WRB = "WRB";
	public static final String POS_PDT = "PDT";
	
	public static final String ASK_ZIA = "ASK_ZIA";
	public static final String INSIGHTS = "INSIGHTS";

	public static final Integer MAX_SUGGESTIONS_FOR_CATEGORY = 30; // Maximum number of suggestions that can be returned for each category in autosuggest
	public static final Integer MAX_COLUMNS_FOR_SUGGESTIONS = 10; // Maximum number of columns that can appear for column suggestions in autosuggest
	public static final Integer MAX_COLUMNS_FOR_ALTERNATE_SUGGESTIONS = 100;
    /**
     * The key and its default of 1000 are paired by name; likewise
     * MAPPER_CLUSTER_COMBINATION_LIMIT goes with its default of 100.
     */
    public static final String NLP_MAPPER_COMBINATION_THRESHOLD = "NLP_MAPPER_COMBINATION_THRESHOLD";
    public static final Integer DEFAULT_NLP_MAPPER_COMBINATION_THRESHOLD = 1000;
	public static final String MAPPER_CLUSTER_COMBINATION_LIMIT = "MAPPER_CLUSTER_COMBINATION_LIMIT";
	public static final Integer DEFAULT_MAPPER_CLUSTER_COMBINATION_LIMIT = 100;

	public static final String USER_PROPERTY_IS_PYTHON_ENABLED = "USER_PROPERTY_PYTHON_ENABLED";
	public static final String USER_PROPERTY_IS_GEO_SYNONYMS_ENABLED = "USER_PROPERTY_GEO_SYNONYMS_ENABLED";
	public static final String USER_PROPERTY_IS_ZOHOCORP_USER = "USER_PROPERTY_ZOHOCORP_USER";
	/**
	 * The text of this key starts with USER_PROPERTY_ even though the field says REQUEST_PROPERTY,
	 * so lookups must use the value as written.
	 */
	public static final String REQUEST_PROPERTY_ZIA_MODE = "USER_PROPERTY_ZIA_MODE";


	//	Raz constants - end

}
