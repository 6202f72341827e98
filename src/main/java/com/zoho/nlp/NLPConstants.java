/*
 * Gathers, in one class with no methods, the strings and numbers that the rest of the NLP code
 * shares: key names looked up in property files, user, database and organisation properties,
 * class-name keys, JSON and map field names, prompt module names and part-of-speech tags. Integer
 * defaults sit beside the keys they pair with by name, as with the mapper combination thresholds
 * and the starts-with, ends-with and contains limits. A few public members hold changeable state
 * rather than text: isTraining, trainingDictionaryResourcePath, disableLogsForPropertyKeys, the
 * two sets and the PROPERTIES_TO_BE_NEWLINE array. Nothing here reads a file or checks a value, so
 * keeping keys, defaults and hand-copied literal lists in step is left to whoever edits them.
 */
package com.zoho.nlp;

import com.zoho.nlp.conversation.skills.ExtractionImplType;

import java.util.HashSet;
import java.util.Set;

/**
 * All members are static. Each String set from a literal and each int
 * (DEFAULT_PYTHON_SERVER_TIME_OUT_LIMIT, DIAGNOSTIC_ANALYSIS_SERVER_TIME_OUT_LIMIT,
 * OPENAI_CONVERSATION_LIMIT_DEFAULT_VALUE) is a compile-time constant, which javac copies into
 * every class that reads it, so a changed value reaches only classes compiled again. The Integer,
 * Boolean, Set and array fields are read at run time instead.
 */
public class NLPConstants
{
	/**
	 * Field prefixes (APPPROPERTY_, APPROPERTY_, NLPPROPERTY_) exist only in source, and only the
	 * value exists as a string at run time. A field can be renamed without touching stored text,
	 * but a changed value no longer matches text already stored.
	 */
	public static final String APPPROPERTY_NLP_API_CLASS = "NLP_API_CLASS" ;
	/**
	 * The value is itself a key string, not a fully qualified Java class name, so whatever reads
	 * it must look it up in a property source before loading any class.
	 */
	public static final String APPPROPERTY_NLPCORE_CLASS = "NLPCORE_CLASS" ;
	/**
	 * The value ends with the whole of the key above, "NLPCORE_CLASS", so an endsWith or contains
	 * test on key text matches both; only equals keeps the two apart.
	 */
	public static final String APPPROPERTY_CONVERSATION_NLPCORE_CLASS = "CONVERSATION_NLPCORE_CLASS" ;
	/**
	 * The value "EXTRACTION_IMPLS" is what appears at run time. Unlike most neighbours it does not
	 * end in _CLASS, and property text must use this value, not the field name.
	 */
	public static final String APPPROPERTY_CONVERSATION_EXTRACTION_CLASS = "EXTRACTION_IMPLS" ;
	/**
	 * Field and value agree after the APPPROPERTY_ prefix, so searching for
	 * "NLPINTERPRETATION_CLASS" finds both the declaration and any property text.
	 */
	public static final String APPPROPERTY_NLPINTERPRETATION_CLASS = "NLPINTERPRETATION_CLASS" ;
	/**
	 * The NLP_ in the field name is not in the value, which is "EXTRACTION_ENGINE_CLASS"; it is
	 * also a different key from "EXTRACTION_IMPLS" above, even though both field names speak of
	 * extraction.
	 */
	public static final String APPPROPERTY_NLP_EXTRACTION_ENGINE_CLASS = "EXTRACTION_ENGINE_CLASS" ;
	/**
	 * This prefix is APPROPERTY_ with two Ps, not the APPPROPERTY_ of the lines above, so a search
	 * by either prefix misses the other form; the value drops both the prefix and NLP_.
	 */
	public static final String APPROPERTY_NLP_ASENGINE_API_CLASS = "ASENGINE_API_CLASS" ;
	/**
	 * Same shape as the line above: only the text after APPROPERTY_NLP_ survives into the value.
	 */
	public static final String APPROPERTY_NLP_PHRASEPREDICTOR_CONFIGURATIONS_CLASS = "PHRASEPREDICTOR_CONFIGURATIONS_CLASS" ;
	public static final String APPPROPERTY_ENTITYMATCHPOPULATOR_CLASS = "ENTITYMATCHPOPULATOR_CLASS";	
	/**
	 * The two merge-span keys differ only in DEFAULT versus NER, and both values end in
	 * _FOR_SERVICE, a suffix the field names leave out.
	 */
	public static final String NLPPROPERTY_DEFAULT_MERGE_SPAN_IMPLEMENTATION = "NLP_DEFAULT_MERGE_SPAN_IMPLEMENTATION_FOR_SERVICE";
	public static final String NLPPROPERTY_NER_MERGE_SPAN_IMPLEMENTATION = "NLP_NER_MERGE_SPAN_IMPLEMENTATION_FOR_SERVICE";
	/**
	 * This value and the several after it keep NLP_ at the start, unlike the APPPROPERTY_ group
	 * above, whose values drop any prefix.
	 */
	public static final String NLPPROPERTY_DM_META_CLASS = "NLP_DM_META_CLASS" ;
	/**
	 * Differs from the meta key above by one word, META versus DATA; NLP_DM_CONNECTOR_META_CLASS
	 * below puts CONNECTOR_ between DM_ and META_, so none of the three is a prefix of another.
	 */
	public static final String NLPPROPERTY_DM_DATA_CLASS = "NLP_DM_DATA_CLASS" ;
	public static final String NLPPROPERTY_CONFIGURATION_CLASS = "NLP_CONFIGURATION_CLASS" ;
	public static final String NLPPROPERTY_DM_CONNECTOR_META_CLASS = "NLP_DM_CONNECTOR_META_CLASS" ;
	public static final String NLPPROPERTY_INTERPRETER_CLASS = "NLP_INTERPRETER_CLASS" ;
	public static final String NLPPROPERTY_FUNCTION_CLASS = "NLP_FUNCTION_CLASS" ;
	public static final String NLPPROPERTY_MAPPER_CLASS = "NLP_MAPPER_CLASS" ;
	public static final String NLPPROPERTY_CONVERSATION_CLASS = "NLP_CONVERSATION_CLASS" ;
	/**
	 * Differs from NLP_CONVERSATION_CLASS on the line above only by the OPENAI_ segment, so the
	 * two can name different classes at the same time.
	 */
	public static final String NLPPROPERTY_OPENAI_CONVERSATION_CLASS = "NLP_OPENAI_CONVERSATION_CLASS" ;
	/**
	 * A flag key placed among class keys; its value names an on/off setting, and comparing such
	 * text with BOOLEAN_TRUE_STRING is case-sensitive.
	 */
	public static final String NLPPROPERTY_IS_CONVERSATION_ENABLED = "NLP_IS_CONVERSATION_ENABLED" ;
	/**
	 * Separate from RANKINGENGINE_CLASS on the next line; the two values share no prefix, so
	 * neither can be built from the other.
	 */
	public static final String NLPPROPERTY_RANKER_CLASS = "NLP_RANKER_CLASS" ;
	public static final String APPPROPERTY_RANKINGENGINE_CLASS = "RANKINGENGINE_CLASS" ;
	public static final String NLPPROPERTY_DICT_CONST_CLASS = "NLP_DICT_CONST_CLASS" ;
	public static final String NLPPROPERTY_CACHE_CLASS = "NLP_CACHE_CLASS" ;
	/**
	 * The field name is spelled PERMISSON while the value reads "NLP_PERMISSION_CLASS", so a text
	 * search for one will not find the other.
	 */
	public static final String NLPPROPERTY_PERMISSON_CLASS = "NLP_PERMISSION_CLASS" ;
	/**
	 * Like its neighbours, the value drops the APPPROPERTY_ prefix and keeps only the part that
	 * appears in property text.
	 */
	public static final String APPPROPERTY_LANGUAGE_DETECTION_CLASS = "LANGUAGE_DETECTION_CLASS" ;
	/**
	 * Its value shares the MACHINE_TRANSLATION_ start with the two dictionary path keys further
	 * down, so a startsWith test on that text would match all three.
	 */
	public static final String APPPROPERTY_MACHINE_TRANSLATION_CLASS = "MACHINE_TRANSLATION_CLASS" ;
	public static final String NLPPROPERTY_CHART_DATA_CLASS = "NLP_CHART_DATA_CLASS" ;
	public static final String APPROPERTY_NLP_GEODATA_API_CLASS = "GEODATA_API_CLASS" ;
	/**
	 * A different key from NLP_SUGGESTED_SYNONYMS_CLASS further down: this value carries API_ and
	 * no NLP_ prefix, so the two keys can point at different classes.
	 */
	public static final String APPROPERTY_NLP_SUGGESTED_SYNONYMS_API_CLASS = "SUGGESTED_SYNONYMS_API_CLASS";
	/**
	 * From here to RAZ_INSIGHTS_SERVICE_CONFIGURATION_PROVIDER_CLASS the field names start with
	 * NLPPROPERTY_ or RAZ_, but every value begins with "RAZ_". Text elsewhere must carry the RAZ_
	 * form.
	 */
	public static final String NLPPROPERTY_OPENAI_QD_EXTRACTOR_CLASS = "RAZ_OPENAI_QD_EXTRACTOR_CLASS";
	public static final String NLPPROPERTY_RECENT_STORAGE_CLASS = "RAZ_RECENT_STORAGE_CLASS";
    /**
     * Here the field name and the value are the same text, as for the other RAZ_-named fields in
     * this block, so a search by either finds both.
     */
    public static final String RAZ_OPENAI_COMPLEX_QUERY_EXTRACTOR_CLASS = "RAZ_OPENAI_COMPLEX_QUERY_EXTRACTOR_CLASS";
	public static final String NLPPROPERTY_OPENAI_SKILL_IDENTIFIER_CLASS = "RAZ_OPENAI_SKILL_IDENTIFIER_CLASS";
	/**
	 * Adds ACTION_ to the skill-identifier key above; the ZIA_, SLIDESHOW_ and DASHBOARD_ variants
	 * below add a further word each, and every one is a separate key.
	 */
	public static final String NLPPROPERTY_OPENAI_ACTION_SKILL_IDENTIFIER_CLASS = "RAZ_OPENAI_ACTION_SKILL_IDENTIFIER_CLASS";
	public static final String NLPPROPERTY_OPENAI_ACTION_CLASSIFIER_HELPER_CLASS = "RAZ_OPENAI_ACTION_CLASSIFIER_HELPER_CLASS";
	public static final String NLPPROPERTY_OPENAI_COMMON_CLASSIFIER_CLASS = "RAZ_OPENAI_COMMON_CLASSIFIER_CLASS";
	/**
	 * The value joins SQL and FORMULA with AND in one key, so one class name read for it serves
	 * both words in its name.
	 */
	public static final String NLPPROPERTY_OPENAI_SQL_AND_FORMULA_SKILL_IDENTIFIER_CLASS = "RAZ_OPENAI_SQL_AND_FORMULA_SKILL_IDENTIFIER_CLASS";
	public static final String NLPPROPERTY_OPENAI_ZIA_ACTION_SKILL_IDENTIFIER_CLASS = "RAZ_OPENAI_ZIA_ACTION_SKILL_IDENTIFIER_CLASS";
	public static final String NLPPROPERTY_OPENAI_SLIDESHOW_ACTION_SKILL_IDENTIFIER_CLASS = "RAZ_OPENAI_SLIDESHOW_ACTION_SKILL_IDENTIFIER_CLASS";
	public static final String NLPPROPERTY_OPENAI_DASHBOARD_ACTION_SKILL_IDENTIFIER_CLASS = "RAZ_OPENAI_DASHBOARD_ACTION_SKILL_IDENTIFIER_CLASS";
	public static final String RAZ_COMPLEX_QUERY_SERVICE_TOOLKIT_CLASS = "RAZ_COMPLEX_QUERY_SERVICE_TOOLKIT_CLASS";
    public static final String RAZ_COMPLEX_QUERY_OPENAI_HANDLER_CLASS = "RAZ_COMPLEX_QUERY_OPENAI_HANDLER_CLASS";
	/**
	 * Differs from the handler key above only in the model word inside the value, so swapping
	 * handlers means changing which key is read, not a shared setting.
	 */
	public static final String RAZ_COMPLEX_QUERY_QWEN_HANDLER_CLASS = "RAZ_COMPLEX_QUERY_QWEN_HANDLER_CLASS";
	public static final String RAZ_CONFIGURATION_PROVIDER_CLASS = "RAZ_CONFIGURATION_PROVIDER_CLASS";
	/**
	 * Closes the RAZ_ block; its value ends with CONFIGURATION_PROVIDER_CLASS like the key above,
	 * so only an exact comparison separates the two.
	 */
	public static final String RAZ_INSIGHTS_SERVICE_CONFIGURATION_PROVIDER_CLASS = "RAZ_INSIGHTS_SERVICE_CONFIGURATION_PROVIDER_CLASS";
	
	/**
	 * Boxed Integer. == between two Integer objects compares references and only works reliably
	 * from -128 to 127, the range Integer.valueOf caches. 5 lies inside that range, but 2000
	 * (MAX_CHARACTERS_ALLOWED_IN_QUERY), 1000 (DEFAULT_NLP_MAPPER_COMBINATION_THRESHOLD) and 10000
	 * (DEFAULT_NLP_MAPPER_COMBINATION_MAX_THRESHOLD) do not, so compare these with equals or after
	 * unboxing.
	 */
	public static final Integer OUTPUT_LIMIT = 5;
	// Tracing
	public static final String APPPROPERTY_TRACING_VALUE = "TRACING" ;
	/**
	 * Mutable and shared by every thread, starting false. As a Boolean rather than a boolean it
	 * can be set to null, and unboxing null in a condition throws NullPointerException. It is not
	 * volatile, so a write in one thread has no guaranteed visibility in another without other
	 * synchronisation.
	 */
	public static Boolean isTraining = false;
	/**
	 * The value starts RAZ_ while the field starts NLP_, so property text must read
	 * RAZ_CONSTANT_SYNONYMS_FILE_PATH; it is the key for a path, not a path.
	 */
	public static final String NLP_CONSTANT_SYNONYMS_FILE_PATH = "RAZ_CONSTANT_SYNONYMS_FILE_PATH";
	/**
	 * Unlike the synonyms keys around it, this value keeps the NLP_ start.
	 */
	public static final String NLP_ADJECTIVES_DICT_FILE_PATH = "NLP_ADJECTIVES_DICT_FILE_PATH";
	/**
	 * The field has no prefix but the value gains RAZ_, the reverse of the APPPROPERTY_ fields,
	 * whose prefixes vanish.
	 */
	public static final String GLOBAL_GEO_SYNONYMS_FILE_PATH = "RAZ_GLOBAL_GEO_SYNONYMS_FILE_PATH";
	public static final String APPPROPERTY_POLARITY_DATA = "POLARITY_DATA";
	/**
	 * Boxed Boolean paired with the key on the next line. Autoboxing true yields the cached
	 * Boolean.TRUE, so == against Boolean.TRUE holds here, but equals or unboxing reads the value
	 * without relying on that.
	 */
	public static final Boolean DEFAULT_RAZ_SEPARATING_ALLOWED = true;
	/**
	 * The field uses APP_PROPERTY_ with an underscore, yet another prefix form; the value carries
	 * none of them.
	 */
	public static final String APP_PROPERTY_RAZ_SEPARATING_ALLOWED = "RAZ_SEPARATING_ALLOWED";
	/**
	 * The character and word limits are independent. 400 words of six letters plus a space come to
	 * 2800 characters, which is over 2000 although under 500 words, so neither bound implies the
	 * other.
	 */
	public static final Integer MAX_CHARACTERS_ALLOWED_IN_QUERY = 2000;
	/**
	 * Boxed like the character limit, so comparing it with an int count unboxes it. The bound
	 * fixes no rule for splitting words, so counts from different tokenisers can disagree for the
	 * same text.
	 */
	public static final Integer MAX_WORDS_ALLOWED_IN_QUERY = 500;
	public static final String APPPROPERTY_DEFAULT_DB_ID = "DEFAULT_DB_ID"; 
	
	/**
	 * Same value as RAZPROPERTY_USE_CONNECTOR_SYNONYMS. Both constants address one key, and
	 * a new value on either splits them.
	 */
	public static final String NLPPROPERTY_USE_CONNECTOR_SYNONYMS = "USE_CONNECTOR_SYNONYMS"; 
	
	//Chunker properties
	public static final String NLPPROPERTY_USE_CHUNKER_RULES = "USE_CHUNKER_RULES";
	
	/**
	 * equals against this matches only lower-case "false". Boolean.parseBoolean, by contrast,
	 * ignores case and returns false for any other string, including null.
	 */
	public static final String BOOLEAN_FALSE_STRING = "false";	
		
	public static final String NLPTRACER_ACCESS_USERS = "NLPTRACER_ACCESS_USERS";

	/**
	 * Starts with a slash, as do TRAINING_DICTIONARY_FILE and TRAINING_CONFLICTING_TAGS_FILE,
	 * unlike the names NLP_SERVICE_PROPERTIES_FILE_NAME and NLP_PROPERTIES_FILE_NAME, which rely on
	 * the folder's trailing slash. Joining one of these to a base ending in "/" yields a double
	 * slash.
	 */
	public static final String NER_TOKEN_CLASS_FEATURE_TRAIN_FILE = "/training_tokenclass_dictionary.txt";
	/**
	 * The date detector switch; its string counterpart RAZPROPERTY_USE_STRING_DETECTOR_NER below
	 * has a value that adds CRITERIA_, which its field name lacks.
	 */
	public static final String NLPPROPERTY_USE_DATE_DETECTOR_NER = "USE_DATE_DETECTOR_NER";
	/**
	 * Neither final nor initialised, so it stays null until some code assigns it. Readers must
	 * allow for null before that assignment.
	 */
	public static String trainingDictionaryResourcePath;
	public static final String APPPROPERTY_STRING_CRITERIA_TRAINING_RESOURCE_PATH = "STRING_CRITERIA_TRAINING_RESOURCE_PATH";
	/**
	 * The value "TRAINING_RESOURCE_PATH" is the tail of the string-criteria key above, so an
	 * endsWith test on it matches both keys.
	 */
	public static final String APPPROPERTY_TRAINING_RESOURCE_PATH = "TRAINING_RESOURCE_PATH";
	/**
	 * The value reads USE_STRING_CRITERIA_DETECTOR_NER, with CRITERIA_ in it, while the field name
	 * has no CRITERIA, so search by the value.
	 */
	public static final String RAZPROPERTY_USE_STRING_DETECTOR_NER = "USE_STRING_CRITERIA_DETECTOR_NER";
	
	/**
	 * equals against this matches only lower-case "true", so "TRUE" fails even though
	 * Boolean.parseBoolean("TRUE") returns true.
	 */
	public static final String BOOLEAN_TRUE_STRING = "true";
	
	/**
	 * Upper-case "LOAD"; equals matches only that casing, while equalsIgnoreCase would also accept
	 * "load".
	 */
	public static final String STR_CONSTANT_LOAD = "LOAD";
	public static final String RAZPROPERTY_USE_CONNECTOR_SYNONYMS = "USE_CONNECTOR_SYNONYMS";

	/**
	 * A relative path, so java.io resolves it against the JVM working directory (user.dir), not
	 * the classpath. The trailing slash lets NLP_SERVICE_PROPERTIES_FILE_NAME and
	 * NLP_PROPERTIES_FILE_NAME be appended directly:
	 * "./conf/nlp_properties/" + "nlp_properties.txt".
	 */
	public static final String NLPPROPERTY_PARENT_FOLDER = "./conf/nlp_properties/";
	/**
	 * Appended to NLPPROPERTY_PARENT_FOLDER it gives
	 * "./conf/nlp_properties/nlp_service_properties.txt", a separate file from the one named by
	 * NLP_PROPERTIES_FILE_NAME.
	 */
	public static final String NLP_SERVICE_PROPERTIES_FILE_NAME = "nlp_service_properties.txt";
	public static final String NLP_PROPERTIES_FILE_NAME = "nlp_properties.txt";
	public static final String NLP_ENGLISH_DICTIONARY_WORDS_FILE_PATH = "NLP_ENGLISH_DICTIONARY_WORDS_FILE_PATH";
	/**
	 * The value drops NLP_ and reads STOP_WORDS_FILE_PATH, unlike the other dictionary path keys
	 * around it, which keep NLP_.
	 */
	public static final String NLP_STOP_WORDS_FILE_PATH = "STOP_WORDS_FILE_PATH";
	public static final String NLP_PHRASE_SYNONYMS_FILE_PATH = "NLP_PHRASE_SYNONYMS_FILE_PATH";
	public static final String NLP_CONVERSATION_SYNONYMS_FILE_PATH = "NLP_CONVERSATION_SYNONYMS_FILE_PATH";
	/**
	 * The value starts with the same NLP_CONVERSATION_ text as the key above and adds CHITCHAT_,
	 * so neither value is a prefix of the other.
	 */
	public static final String NLP_CONVERSATION_CHITCHAT_SYNONYMS_FILE_PATH = "NLP_CONVERSATION_CHITCHAT_SYNONYMS_FILE_PATH";
	/**
	 * Here the NLPPROPERTY_ field prefix is dropped and the value starts CONVERSATION_, as for the
	 * configuration path keys that follow.
	 */
	public static final String NLPPROPERTY_CONVERSATION_SKILL_CONFIG_FILE_PATH = "CONVERSATION_SKILL_CONFIG_FILE_PATH";
	public static final String NLPPROPERTY_CONVERSATION_ACTION_CONFIG_FILE_PATH = "CONVERSATION_ACTION_CONFIG_FILE_PATH";
	public static final String NLPPROPERTY_CONVERSATION_ACTION_SKILL_EXTRACTION_TABLES_FILE_PATH = "CONVERSATION_ACTION_SKILL_EXTRACTION_TABLES_FILE_PATH";
	/**
	 * The value extends the action config key's CONVERSATION_ACTION_ start with
	 * SKILL_MODULE_KEY_CONFIG, one of several keys sharing that start.
	 */
	public static final String NLPPROPERTY_CONVERSATION_ACTION_SKILL_MODULE_KEY_CONFIG_FILE_PATH = "CONVERSATION_ACTION_SKILL_MODULE_KEY_CONFIG_FILE_PATH";
	/**
	 * The value ends in IMPLEMENTATION where the field ends in IMPL, as for the next two keys.
	 */
	public static final String NLPPROPERTY_CONVERSATION_ACTION_SKILL_EXTRACTION_OPENAI_IMPL = "CONVERSATION_ACTION_SKILL_EXTRACTION_OPENAI_IMPLEMENTATION";
	/**
	 * Unlike its neighbours, the value starts NLP_FUNCTIONCALL_ rather than CONVERSATION_, so a
	 * startsWith test on CONVERSATION_ does not match it.
	 */
	public static final String NLPPROPERTY_FUNCTIONCALL_ACTION_SKILL_EXTRACTION_OPENAI_IMPL = "NLP_FUNCTIONCALL_ACTION_SKILL_EXTRACTION_OPENAI_IMPLEMENTATION";
	public static final String NLPPROPERTY_CONVERSATION_MODIFY_ACTION_SKILL_OPENAI_IMPL = "CONVERSATION_MODIFY_ACTION_SKILL_OPENAI_IMPLEMENTATION";
	
	/**
	 * Separate from NLP_DM_META_CLASS and NLP_DM_DATA_CLASS above: the values differ in both the
	 * NLP_ prefix and DB versus DM, so neither pair stands in for the other.
	 */
	public static final String APPPROPERTY_DBMETA_CLASS = "DBMETA_CLASS";
	public static final String APPPROPERTY_DBDATA_CLASS = "DBDATA_CLASS";
	
	
	/**
	 * The value puts PROB at the end, NER_DICTIONARY_CONSTANTENTITIES_PROB, while the field puts
	 * it in the middle.
	 */
	public static final String NLPPROPERTY_NER_DICTIONARY_PROB_CONSTANTENTITIES = "NER_DICTIONARY_CONSTANTENTITIES_PROB";
	public static final String NLPPROPERTY_NER_DICTIONARY_PROB_GEOENTITIES = "NER_DICTIONARY_GEOENTITIES_PROB";
	/**
	 * This default and DEFAULT_MAX_INPUT_FOR_NEXT_PASS are both 1, and each pairs by name with the
	 * key on the line below it.
	 */
	public static final Integer DEFAULT_RAZ_ENTITIES_PROCESSING_ITERATIONS_COUNT = 1;
	public static final String APP_PROPERTY_RAZ_ENTITIES_PROCESSING_ITERATIONS_COUNT = "RAZ_ENTITIES_PROCESSING_ITERATIONS_COUNT";
	public static final Integer DEFAULT_MAX_INPUT_FOR_NEXT_PASS = 1;
	public static final String APP_PROPERTY_MAX_INPUT_FOR_NEXT_PASS = "MAX_INPUT_FOR_NEXT_PASS";
	/**
	 * Lower-case "qd"; JSON and map keys compare case-sensitively, so "QD" would name a different
	 * entry.
	 */
	public static final String RAZ_CONV_QD_STRING = "qd";
    /**
     * CamelCase "initConv"; the capital C must match exactly in any JSON field that uses it.
     */
    public static final String RAZ_INIT_CONV = "initConv";
    public static final String RAZ_CONV_INTERPRETATIONS = "interpretations";
	public static final String DEFAULTRESPONSE = "defaultResponse";
	/**
	 * Holds the same string as DEFAULTRESPONSE, so both constants name one and the same key in any
	 * map or JSON object that uses them. Giving either a new value separates them.
	 */
	public static final String IS_SIMPLE_RESPONSE = "defaultResponse";

	//graphmodel properties
	public static final String NLPPROPERTY_GRAPHMODEL_STATUS = "NLP_GRAPHMODEL_STATUS";
	/**
	 * Both this key and the class key below keep the NLP_ prefix in the value.
	 */
	public static final String NLPPROPERTY_USE_PARTIAL_DICT_MATCHES = "NLP_USE_PARTIAL_DICT_MATCHES";
	public static final String NLPPROPERTY_GRAPHMODEL_CLASS = "NLP_GRAPHMODEL_CLASS";
	/**
	 * Unlike NLP_GRAPHMODEL_CLASS above, the value "NLP_TRASH_HANDLER" has no _CLASS ending and
	 * adds an underscore between TRASH and HANDLER.
	 */
	public static final String NLPPROPERTY_TRASHHANDLER_CLASS = "NLP_TRASH_HANDLER";
	/**
	 * Each long name pairs by field name with the LANGUAGE_*_SHORT code: ENGLISH with "en",
	 * SPANISH with "es", FRENCH with "fr" and PORTUGUESE with "pt_BR".
	 */
	public static final String LANGUAGE_ENGLISH = "ENGLISH";
	/**
	 * Upper-case full names; a language string in another case, such as "Spanish", fails equals
	 * against these and needs equalsIgnoreCase.
	 */
	public static final String LANGUAGE_SPANISH = "SPANISH";
	public static final String LANGUAGE_FRENCH = "FRENCH";
	public static final String LANGUAGE_PORTUGUESE = "PORTUGUESE";
	
	/**
	 * Locale.getLanguage returns a lower-case language code, "en" for English locales, which
	 * equals this value.
	 */
	public static final String LANGUAGE_ENGLISH_SHORT = "en";
	public static final String LANGUAGE_SPANISH_SHORT = "es";
	public static final String LANGUAGE_FRENCH_SHORT = "fr";
	/**
	 * Uses the underscore form "pt_BR", which is what Locale.toString returns for that locale.
	 * Locale.toLanguageTag gives "pt-BR", and neither that nor plain "pt" equals this value. The
	 * other three short codes are bare two-letter codes.
	 */
	public static final String LANGUAGE_PORTUGUESE_SHORT = "pt_BR";
	/**
	 * The bare "RAZ"; several key values above begin "RAZ_", so a startsWith test on this text
	 * alone also matches them.
	 */
	public static final String RAZ_SERVICE_NAME = "RAZ";
	/**
	 * The field says VARIABLES and FOLDER_PATH, while the value reads
	 * MULTI_LANGUAGE_DICTIONARY_FOLDER_PATH and drops NLP_.
	 */
	public static final String NLP_MULTI_LANGUAGE_VARIABLES_FOLDER_PATH = "MULTI_LANGUAGE_DICTIONARY_FOLDER_PATH";
	
	/**
	 * The field ends FILE but the value ends ENTITIES_PATH, so property text must use the value
	 * form.
	 */
	public static final String NLP_MACHINE_TRANSLATION_CORE_DICTIONARIES_FILE = "MACHINE_TRANSLATION_CORE_ENTITIES_PATH";
	/**
	 * Follows the key above: CORE becomes CONNECTORS and the value again ends ENTITIES_PATH.
	 */
	public static final String NLP_MACHINE_TRANSLATION_CONNECTORS_DICTIONARIES = "MACHINE_TRANSLATION_CONNECTORS_ENTITIES_PATH";
	
	
	/**
	 * A plain HashSet, shared and mutable, that starts empty. HashSet is not synchronised, so adds
	 * from one thread that overlap reads or adds from another need outside locking.
	 */
	public static Set<String> disableLogsForPropertyKeys = new HashSet<>();
	
	public static final String NLPPROPERTY_SUPPORTED_LANGUAGES = "SUPPORTED_LANGUAGES";
	
	/**
	 * A hard-coded "/", not File.separator, so joins made with it produce forward slashes on every
	 * platform.
	 */
	public static final String SLASH = "/";
	/**
	 * String.split with this value keeps spaces after commas, so "a, b" splits into "a" and " b";
	 * any trimming is up to the caller.
	 */
	public static final String COMMA = ",";
	/**
	 * Mixed-case "TestEngine"; equals against it fails for "testengine" or "TESTENGINE".
	 */
	public static final String TEST_ENGINE = "TestEngine";
	/**
	 * An XML file, unlike the .txt names around it. If passed to Class.getResource, the leading
	 * slash makes the lookup start at the classpath root rather than the calling class's package.
	 */
	public static final String TRAINING_DICTIONARY_FILE = "/training_dictionary.xml";
	public static final String TRAINING_CONFLICTING_TAGS_FILE = "/conflicting_tags.txt";
	public static final String APPPROPERTY_CONVERSATION_SENTENCE_LOG_FILE_PATH = "CONVERSATION_SENTENCE_LOG_FILE_PATH";
	/**
	 * The value reads LOGS_FILE_PATH where the field says LOG_FILE_PATH, so search by the value
	 * text.
	 */
	public static final String APPPROPERTY_OPENAI_FLOW_LOG_FILE_PATH = "OPENAI_FLOW_LOGS_FILE_PATH";
	/**
	 * Upper-case key for a file path; CQ_TESTCASE_LOGS further down is the lower-case
	 * "cq_testcase_logs", a different string.
	 */
	public static final String APPPROPERTY_CQ_TESTCASE_LOGS_FILE_PATH = "CQ_TESTCASE_LOGS_FILE_PATH";
	
	/**
	 * This key and the next two keep only the text after APPPROPERTY_PATH_TO_, so values end
	 * TOKEN_CLASS_FILE with no PATH in them.
	 */
	public static final String APPPROPERTY_PATH_TO_DATE_DETECTOR_TOKEN_CLASS_FILE = "DATE_DETECTOR_TOKEN_CLASS_FILE";
	public static final String APPPROPERTY_PATH_TO_NUMERIC_DETECTOR_TOKEN_CLASS_FILE = "NUMERIC_DETECTOR_TOKEN_CLASS_FILE";
	public static final String APPPROPERTY_PATH_TO_CRITERIA_DETECTOR_TOKEN_CLASS_FILE = "CRITERIA_DETECTOR_TOKEN_CLASS_FILE";
	/**
	 * Another field prefix form, NLPSERVICEPROPERTY_, which does not appear in the value.
	 */
	public static final String NLPSERVICEPROPERTY_IS_WORD_SPLITTER_ENABLED = "IS_WORD_SPLITTER_ENABLED";
	
	/**
	 * Again the two-P APPROPERTY_ prefix; the value drops PATH_TO_ and keeps
	 * TOKENIZER_CONSTANT_DICTIONARY_FILE.
	 */
	public static final String APPROPERTY_PATH_TO_TOKENIZER_CONSTANT_DICTIONARY_FILE = "TOKENIZER_CONSTANT_DICTIONARY_FILE";
	/**
	 * The field says TABLE_PATH but the value reads NDFA_TRANSITION_FILE_PATH.
	 */
	public static final String NDFA_TRANSITION_TABLE_PATH = "NDFA_TRANSITION_FILE_PATH"; 
	
	/**
	 * The value ends FOR_BOOLEAN, without the COLUMN of the field name, while the two
	 * default-value keys below do carry COLUMN_.
	 */
	public static final String APPPROPERTY_USE_DEFAULT_VALUES_FOR_BOOLEAN_COLUMN = "USE_DEFAULT_VALUES_FOR_BOOLEAN"; 
	public static final String APPPROPERTY_DEFAULT_BOOLEAN_TRUE_VALUE = "DEFAULT_BOOLEAN_COLUMN_TRUE_VALUE"; 
	public static final String APPPROPERTY_DEFAULT_BOOLEAN_FALSE_VALUE = "DEFAULT_BOOLEAN_COLUMN_FALSE_VALUE"; 
	public static final String NLPPROPERTY_USE_NORMAL_FLOW_FOR_TRIE_FUZZY_MATCH = "USE_NORMAL_FLOW_FOR_TRIE_FUZZY_MATCH"; 
	
	/**
	 * From here many keys are dotted lower-case names. A dot is plain text to
	 * java.util.Properties, but String.split on a dot needs the regex "\\.", because an unescaped
	 * dot matches any character.
	 */
	public static final String APP_PROPERTY_PYTHON_SERVER_ENABLE_FOR_NER = "za.enable.python.ner.server.askZia";
	/**
	 * Inserts .qa. after .ner. in the key above; the next line inserts .conv. in the same place,
	 * so the three differ in one segment.
	 */
	public static final String APP_PROPERTY_PYTHON_SERVER_ENABLE_FOR_NER_QA = "za.enable.python.ner.server.qa.askZia";
	public static final String APP_PROPERTY_PYTHON_SERVER_ENABLE_FOR_NER_CONV = "za.enable.python.ner.server.conv.askZia";
	public static final String APP_PROPERTY_PYTHON_SERVER_ENABLE_FOR_DIAGNOSTIC = "za.enable.python.diagnostic.server.askZia";
	/**
	 * These group keys, through the prediction variants, mirror the all-users keys below; only
	 * their final segment differs, which is .all in that group.
	 */
	public static final String APP_PROPERTY_PYTHON_SERVER_ENABLE_CALLS_FOR_NER_FOR_ZOHOCORP = "za.enable.python.ner.calls.askZia.zohocorp";
	public static final String APP_PROPERTY_PYTHON_SERVER_ENABLE_CALLS_FOR_NER_QA_FOR_ZOHOCORP = "za.enable.python.ner.qa.calls.askZia.zohocorp";
	public static final String APP_PROPERTY_PYTHON_SERVER_ENABLE_CALLS_FOR_NER_CONV_FOR_ZOHOCORP = "za.enable.python.ner.conv.calls.askZia.zohocorp";
	/**
	 * The prediction keys put .prediction. where the call keys above put .calls., in the same
	 * position after ner or ner.qa or ner.conv.
	 */
	public static final String APP_PROPERTY_PYTHON_SERVER_ENABLE_NER_PREDICTION_FOR_ZOHOCORP = "za.enable.python.ner.prediction.askZia.zohocorp";
	public static final String APP_PROPERTY_PYTHON_SERVER_ENABLE_NER_QA_PREDICTION_FOR_ZOHOCORP = "za.enable.python.ner.qa.prediction.askZia.zohocorp";
	public static final String APP_PROPERTY_PYTHON_SERVER_ENABLE_NER_CONV_PREDICTION_FOR_ZOHOCORP = "za.enable.python.ner.conv.prediction.askZia.zohocorp";

	/**
	 * An hours key beside on/off flags; its value ends .hours rather than naming a feature.
	 */
	public static final String APP_PROPERTY_PYTHON_SERVER_PREDICTION_ENABLED_HOURS = "za.enable.python.askZia.hours";
	public static final String APP_PROPERTY_PYTHON_SERVER_ENABLE_CALLS_FOR_NER_FOR_ALL_USERS = "za.enable.python.ner.calls.askZia.all";
	public static final String APP_PROPERTY_PYTHON_SERVER_ENABLE_CALLS_FOR_NER_QA_FOR_ALL_USERS = "za.enable.python.ner.qa.calls.askZia.all";
	public static final String APP_PROPERTY_PYTHON_SERVER_ENABLE_CALLS_FOR_NER_CONV_FOR_ALL_USERS = "za.enable.python.ner.conv.calls.askZia.all";
	public static final String APP_PROPERTY_PYTHON_SERVER_ENABLE_NER_PREDICTION_FOR_ALL_USERS = "za.enable.python.ner.prediction.askZia.all";
	public static final String APP_PROPERTY_PYTHON_SERVER_ENABLE_NER_QA_PREDICTION_FOR_ALL_USERS = "za.enable.python.ner.qa.prediction.askZia.all";
	public static final String APP_PROPERTY_PYTHON_SERVER_ENABLE_NER_CONV_PREDICTION_FOR_ALL_USERS = "za.enable.python.ner.conv.prediction.askZia.all";

	/**
	 * Begins with the same za.enable.python. text as the on/off flags although it names a timeout,
	 * so a prefix scan for those flags also returns it.
	 */
	public static final String APP_PROPERTY_PYTHON_SERVER_REQUEST_TIMEOUT = "za.enable.python.askZia.request.timeout";
	
	/**
	 * The value is a dotted key without the za.enable. start, so prefix scans on that text skip
	 * it; the address itself is read through this key, not stored here.
	 */
	public static final String APP_PROPERTY_PYTHON_SERVER_URL = "askzia.reports.internal.domain";
	/**
	 * The value is the prompt key for the "criteriameta" module (PROMPT_CRITERIA_METAMATCHES)
	 * in the za.askzia pattern. The same string also appears in PROPERTIES_TO_BE_NEWLINE.
	 */
	public static final String APP_PROPERTY_CRITERIA_SECOND_PASS = "za.askzia.criteriameta.prompt.for.zia.turbo";
	public static final String APP_PROPERTY_PYTHON_SERVER_HTTPS_ENABLED = "za.enable.python.askZia.https";
	/**
	 * The value is the key above plus ".consider.userprop", so a startsWith test on the https key
	 * matches both.
	 */
	public static final String APP_PROPERTY_PYTHON_SERVER_HTTPS_ENABLED_CONSIDER_USER_PROP = "za.enable.python.askZia.https.consider.userprop";
	/**
	 * Upper-case underscore keys return here among the dotted ones; these and the next three
	 * follow the underscore style.
	 */
	public static final String APP_PROPERTY_IS_PYTHON_DEV_MODE_ENABLED = "ASK_ZIA_PYTHON_DEV_MODE_ENABLED";
	public static final String APP_PROPERTY_IS_OPENAI_ADDTESTCASE_FLOW_ENABLED = "OPENAI_ADDTESTCASE_FLOW_ENABLED";
	/**
	 * Holds only a key name; no address or account text appears in this class.
	 */
	public static final String APP_PROPERTY_PYTHON_DEV_MODE_LOCALZOHO_EMAIL = "ASK_ZIA_PYTHON_DEV_MODE_LOCALZOHO_EMAIL";
	public static final String APP_PROPERTY_PYTHON_DEV_MODE_LOCALZOHO_ISC_SIGNATURE_URL = "ASK_ZIA_PYTHON_DEV_MODE_LOCALZOHO_ISC_SIGNATURE_URL";

	/**
	 * Also relative to the working directory. It is a full path with a file name, where most
	 * neighbours hold a property key.
	 */
	public static final String SPACY_SENTENCES_LOG_FILE = "./conf/nlp/log_spacy_sentences.txt";

	public static final String APP_PROPERTY_CLASSIFIER_PYTHON_SERVER_PREDICTION_ENABLED = "za.enable.python.askZia.conv.classifier";
	/**
	 * The classifier key above with one more segment appended, so a startsWith test on the first
	 * matches this one too.
	 */
	public static final String APP_PROPERTY_CLASSIFIER_PYTHON_SERVER_PREDICTION_ENABLED_FOR_ZOHOCORP = "za.enable.python.askZia.conv.classifier.zohocorp";

	/**
	 * The hours and .all keys extend the classifier key above the same way, each by one final
	 * segment.
	 */
	public static final String APP_PROPERTY_CLASSIFIER_PYTHON_SERVER_PREDICTION_ENABLED_HOURS = "za.enable.python.askZia.conv.classifier.hours";
	public static final String APP_PROPERTY_CLASSIFIER_PYTHON_SERVER_PREDICTION_ENABLED_FOR_ALL = "za.enable.python.askZia.conv.classifier.all";
	
	/**
	 * A primitive int, so unlike the Integer limits it is inlined into callers at compile time.
	 * DIAGNOSTIC_ANALYSIS_SERVER_TIME_OUT_LIMIT is five times this value, 10000 against
	 * 2000, and no unit is fixed here.
	 */
	public static final int DEFAULT_PYTHON_SERVER_TIME_OUT_LIMIT = 2000;
	/**
	 * The value is the key on the next line plus ".workspace", so one is a prefix of the other.
	 */
	public static final String APP_PROPERTY_DIGNOSTIC_ANALYSIS_ENBALED_WORKSPACES = "za.enable.python.diagnosticAnalysis.workspace";
	public static final String APP_PROPERTY_IS_DIGNOSTIC_ANALYSIS_ENBALED = "za.enable.python.diagnosticAnalysis";
	/**
	 * The value drops the IS_ of the field name, while USER_PROPERTY_IS_DIAGNOSTIC_STATS_ENABLED
	 * below keeps IS_ in its value.
	 */
	public static final String USER_PROPERTY_IS_DIAGNOSTIC_ENABLED = "USER_PROPERTY_DIAGNOSTIC_ENABLED";
	public static final int DIAGNOSTIC_ANALYSIS_SERVER_TIME_OUT_LIMIT = 10000;
	public static final String USER_PROPERTY_IS_DIAGNOSTIC_STATS_ENABLED = "USER_PROPERTY_IS_DIAGNOSTIC_STATS_ENABLED";

	/**
	 * Ends in .all like the all-users keys above, but starts za.enable.chartNarration, with a
	 * camelCase segment.
	 */
	public static final String APP_PROPERTY_CHART_NARRATION_ENABLED_FOR_ALL = "za.enable.chartNarration.askZia.all";
	/**
	 * The segment "DataPointsLimit" is mixed case, and property lookups match case exactly, so
	 * "datapointslimit" is a different key.
	 */
	public static final String APP_PROPERTY_CHART_NARRATION_DATAPOINTS_LIMIT = "za.chartNarration.DataPointsLimit";
	public static final String APP_PROPERTY_CHART_NARRATION_NO_DATA_AVAILABLE = "za.chartNarration.NoDataAvailable";
	public static final String APP_PROPERTY_CHART_NARRATION_UNKNOWN_DATAPOINTS_IN_OUTPUT = "za.chartNarration.UnknownDatapointsInOutput";
	public static final String APP_PROPERTY_CHART_NARRATION_NO_MORE_DATA_AVAILABLE = "za.chartNarration.NoMoreDataAvailable";
	/**
	 * CamelCase "dimensionCountLimit", unlike the capitalised segments in the keys just above it.
	 */
	public static final String APP_PROPERTY_CHART_NARRATION_DIMENSION_COUNT_LIMIT = "za.chartNarration.dimensionCountLimit";
	
	/**
	 * Plural imchannels here, while the keys below use singular imchannel, so a prefix scan on
	 * either misses the other group.
	 */
	public static final String APP_PROPERTY_WORKSPACES_DISPLAY_COUNT = "za.imchannels.workspacesdisplaycount";
	/**
	 * The value ends with the key above's last segment after adding "showmore", so the two share a
	 * suffix but not a prefix.
	 */
	public static final String APP_PROPERTY_SHOW_MORE_WORKSPACES_DISPLAY_COUNT = "za.imchannels.showmoreworkspacesdisplaycount";
    /**
     * The value adds an underscore between TOP and BOTTOM, which the field name runs together.
     */
    public static final String APP_PROPERTY_REMOVE_TOPBOTTOM_FOR_TOP0 = "REMOVE_TOP_BOTTOM_FOR_TOP0";
	public static final String APP_PROPERTY_IMCHANNEL_DASHBOARDS_NEW_FLOW = "za.imchannel.dashboards.newflow";
	public static final String APP_PROPERTY_IMCHANNEL_REPORTS_NEW_FLOW = "za.imchannel.reports.newflow";
	/**
	 * "za.imchannel.flow" is a prefix of none of the other imchannel keys, each of which has
	 * further words before flow.
	 */
	public static final String APP_PROPERTY_IMCHANNEL_FLOW_ENABLED = "za.imchannel.flow";
    public static final String APP_PROPERTY_IMCHANNEL_UNSAVED_REPORTS_FLOW_ENABLED = "za.imchannel.unsavedreports.newflow";
    public static final String APP_PROPERTY_IMCHANNEL_SAVED_REPORTS_FLOW_ENABLED = "za.imchannel.savedreports.newflow";
    /**
     * Shares the za.imchannel. start with the dashboards and reports keys above, but has no middle
     * segment.
     */
    public static final String APP_PROPERTY_IMCHANNEL_NEWFLOW_ENABLED = "za.imchannel.newflow";
	public static final String APP_PROPERTY_ACTION_DATA_STORE_DB_COUNT = "za.actionskill.dbcount";
	/**
	 * Here .enable.all comes at the end, while the python keys above put enable straight after
	 * za., so both orders are in use.
	 */
	public static final String APP_PROPERTY_ACTION_SKILL_ENABLED_FOR_ALL = "za.actionskill.enable.all" ;
	public static final String APP_PROPERTY_RECENT_QUERY_STORAGE_ENABLED_FOR_ALL = "za.recentquery.storage.enable.all" ;
	public static final String APP_PROPERTY_ASKZIA_DEFAULT_MODEL = "za.zia.defaultmodel";
	public static final String APP_PROPERTY_ASKZIA_DEFAULT_VERSION = "za.zia.defaultversion";
	/**
	 * Boxed 5, which pairs by name with APP_PROPERTY_ACTION_DATA_STORE_DB_COUNT above only through
	 * the words DB and COUNT; nothing here links them.
	 */
	public static final Integer ACTION_SKILL_DATA_DB_LIMIT_COUNT = 5;
	/**
	 * The value is the field name with RAZ_ in front, so here the APPPROPERTY_ text does appear at
	 * run time.
	 */
	public static final String APPPROPERTY_ASK_ZIA_NARRATION_IMPL = "RAZ_APPPROPERTY_ASK_ZIA_NARRATION_IMPL";
	/**
	 * The three autosuggest model keys drop the NLP_ of their field names and differ only in
	 * CREAMY, NONCREAMY and BACKUP.
	 */
	public static final String NLP_CREAMY_AUTOSUGGEST_MODEL = "CREAMY_AUTOSUGGEST_MODEL";
	public static final String NLP_NONCREAMY_AUTOSUGGEST_MODEL = "NONCREAMY_AUTOSUGGEST_MODEL";
	public static final String NLP_BACKUP_AUTOSUGGEST_MODEL = "BACKUP_AUTOSUGGEST_MODEL";

	/**
	 * Values are Penn Treebank part-of-speech tags, compared as exact upper-case strings. Each is
	 * a distinct literal, so "NNS", "NNP" and "NNPS" do not equal POS_NN, and verb forms do not
	 * equal POS_VB.
	 */
	public static final String POS_IN = "IN";
	public static final String POS_JJ = "JJ";
    public static final String POS_DT = "DT";
    public static final String POS_CC = "CC";	
	/**
	 * Cardinal number tag; digits and spelled-out numbers that a tagger marks this way are the
	 * only ones matching it.
	 */
	public static final String POS_CD = "CD";
	/**
	 * Wh-determiner; WP and WRB below are the other wh-tags, and all three begin with W.
	 */
	public static final String POS_WDT = "WDT";
	public static final String POS_NN = "NN";
	/**
	 * Plural common noun. A check for any noun must test NN, NNS, NNP and NNPS, or use
	 * startsWith(POS_NN).
	 */
	public static final String POS_NNS = "NNS";
	public static final String POS_NNP = "NNP";
	public static final String POS_NNPS = "NNPS";
	/**
	 * Base-form verb. VBD past, VBG gerund or present participle, VBN past participle, VBP and VBZ
	 * present forms follow, and startsWith(POS_VB) matches all six.
	 */
	public static final String POS_VB = "VB";
	public static final String POS_VBD = "VBD";
	public static final String POS_VBG = "VBG";
	public static final String POS_VBN = "VBN";
	public static final String POS_VBP = "VBP";
	public static final String POS_VBZ = "VBZ";
	/**
	 * Symbol tag, in the same upper-case form as the others.
	 */
	public static final String POS_SYM = "SYM";	
	/**
	 * Personal pronoun. The possessive tag "PRP$" does not equal this value, though
	 * startsWith(POS_PRP) matches it.
	 */
	public static final String POS_PRP = "PRP";
	public static final String POS_WP = "WP";	
	/**
	 * Adverb; RBR is comparative and RBS superlative, and startsWith(POS_RB) matches all three.
	 */
	public static final String POS_RB = "RB";	
	public static final String POS_RBR = "RBR";	
	public static final String POS_RBS = "RBS";
	public static final String POS_WRB = "WRB";
	/**
	 * Predeterminer, distinct from DT above.
	 */
	public static final String POS_PDT = "PDT";
	/**
	 * Modal verb; it does not start with VB, so verb checks by prefix miss it.
	 */
	public static final String POS_MD = "MD";
	
	/**
	 * Upper-case names beside RAZ_SERVICE_NAME; equals against them is case-sensitive.
	 */
	public static final String ASK_ZIA = "ASK_ZIA";
	public static final String INSIGHTS = "INSIGHTS";

	/**
	 * Boxed 30, outside no cache range issue; compare with another Integer by equals, as with the
	 * larger limits.
	 */
	public static final Integer MAX_SUGGESTIONS_FOR_CATEGORY = 30;
	public static final Integer MAX_COLUMNS_FOR_SUGGESTIONS = 10;
	/**
	 * Ten times MAX_COLUMNS_FOR_SUGGESTIONS, 100 against 10, and the same 100 as
	 * DEFAULT_MAPPER_CLUSTER_COMBINATION_LIMIT, though all are separate constants.
	 */
	public static final Integer MAX_COLUMNS_FOR_ALTERNATE_SUGGESTIONS = 100;
	/**
	 * Key for the threshold whose default, 1000, is on the next line; the field name and value
	 * agree.
	 */
	public static final String NLP_MAPPER_COMBINATION_THRESHOLD = "NLP_MAPPER_COMBINATION_THRESHOLD";
	public static final Integer DEFAULT_NLP_MAPPER_COMBINATION_THRESHOLD = 1000;
	/**
	 * Pairs by name with DEFAULT_MAPPER_CLUSTER_COMBINATION_LIMIT, 100, on the next line.
	 */
	public static final String MAPPER_CLUSTER_COMBINATION_LIMIT = "MAPPER_CLUSTER_COMBINATION_LIMIT";
	public static final Integer DEFAULT_MAPPER_CLUSTER_COMBINATION_LIMIT = 100;

	public static final String NLP_MAPPER_COMBINATION_MAX_THRESHOLD = "NLP_MAPPER_COMBINATION_MAX_THRESHOLD";
	/**
	 * Ten times DEFAULT_NLP_MAPPER_COMBINATION_THRESHOLD: 10000 against 1000.
	 */
	public static final Integer DEFAULT_NLP_MAPPER_COMBINATION_MAX_THRESHOLD = 10000;

	/**
	 * Each value is a base key above plus "_FOR_WORKSPACE", for example
	 * MAPPER_CLUSTER_COMBINATION_LIMIT + "_FOR_WORKSPACE", so the base key is a prefix of the
	 * workspace key.
	 */
	public static final String MAPPER_CLUSTER_COMBINATION_LIMIT_FOR_WORKSPACE = "MAPPER_CLUSTER_COMBINATION_LIMIT_FOR_WORKSPACE";
	public static final String NLP_MAPPER_COMBINATION_THRESHOLD_FOR_WORKSPACE = "NLP_MAPPER_COMBINATION_THRESHOLD_FOR_WORKSPACE";

	/**
	 * The value drops IS_, reading USER_PROPERTY_PYTHON_ENABLED; several user keys below do the
	 * same while others keep IS_, so check each value before writing property text.
	 */
	public static final String USER_PROPERTY_IS_PYTHON_ENABLED = "USER_PROPERTY_PYTHON_ENABLED";
	/**
	 * This value keeps IS_, as do the next two, unlike the key above.
	 */
	public static final String USER_PROPERTY_IS_DIAGNOSTIC_PYTHON_ENABLED = "USER_PROPERTY_IS_DIAGNOSTIC_PYTHON_ENABLED";
	public static final String USER_PROPERTY_IS_DIAGNOSTIC_PYTHON_PARALLEL_PROCESSING_ENABLED = "USER_PROPERTY_IS_DIAGNOSTIC_PYTHON_PARALLEL_PROCESSING_ENABLED";
	public static final String USER_PROPERTY_IS_DIAGNOSTIC_ANALYSIS_WITHOUT_FACTORS_ENABLED = "USER_PROPERTY_IS_DIAGNOSTIC_ANALYSIS_WITHOUT_FACTORS_ENABLED";
	public static final String USER_PROPERTY_IS_CLASSIFIER_PYTHON_ENABLED = "USER_PROPERTY_CLASSIFIER_PYTHON_ENABLED";
	/**
	 * The value is the key above plus _FOR_OTHER_LANGUAGES, so a startsWith test on that key
	 * matches this one too.
	 */
	public static final String USER_PROPERTY_IS_CLASSIFIER_PYTHON_ENABLED_FOR_OTHER_LANGUAGES = "USER_PROPERTY_CLASSIFIER_PYTHON_ENABLED_FOR_OTHER_LANGUAGES";
	public static final String USER_PROPERTY_IS_ACTION_CLASSIFIER_PYTHON_ENABLED = "USER_PROPERTY_ACTION_CLASSIFIER_PYTHON_ENABLED";
	public static final String USER_PROPERTY_IS_PYTHON_HTTPS_ENABLED = "USER_PROPERTY_PYTHON_HTTPS_ENABLED";
	public static final String USER_PROPERTY_IS_OPENAI_ADDITIONAL_INFO_ENABLED = "USER_PROPERTY_OPENAI_ADDITIONAL_INFO_ENABLED";
	/**
	 * From this line through the NER prediction keys, field name and value are the same text.
	 */
	public static final String USER_PROPERTY_AUTOSUGGEST_TABLE_INFO_AS_OPENAI_INPUT_ENABLED = "USER_PROPERTY_AUTOSUGGEST_TABLE_INFO_AS_OPENAI_INPUT_ENABLED";
	public static final String USER_PROPERTY_PYTHON_SERVER_ENABLE_PREDICTION_FOR_NER = "USER_PROPERTY_PYTHON_SERVER_ENABLE_PREDICTION_FOR_NER";
	public static final String USER_PROPERTY_PYTHON_SERVER_ENABLE_PREDICTION_FOR_NER_QA = "USER_PROPERTY_PYTHON_SERVER_ENABLE_PREDICTION_FOR_NER_QA";
	public static final String USER_PROPERTY_PYTHON_SERVER_ENABLE_PREDICTION_FOR_NER_CONV = "USER_PROPERTY_PYTHON_SERVER_ENABLE_PREDICTION_FOR_NER_CONV";
	/**
	 * Drops IS_ in the value, reading USER_PROPERTY_GEO_SYNONYMS_ENABLED.
	 */
	public static final String USER_PROPERTY_IS_GEO_SYNONYMS_ENABLED = "USER_PROPERTY_GEO_SYNONYMS_ENABLED";
	public static final String USER_PROPERTY_IS_SRL_SECONDARY_IMPL_ENABLED = "USER_PROPERTY_IS_SRL_SECONDARY_IMPL_ENABLED";
	public static final String USER_PROPERTY_IS_ZOHOCORP_USER = "USER_PROPERTY_ZOHOCORP_USER";
	public static final String USER_PROPERTY_IS_TRACER_ENABLED = "USER_PROPERTY_IS_TRACER_ENABLED";

	/**
	 * These values spell STARTS_WITH and ENDS_WITH with underscores, while the
	 * USE_SECONDARY_IMPL_FOR_STARTSWITH and ENDSWITH keys below run the words together.
	 */
	public static final String IS_STARTS_WITH_ENABLED = "IS_STARTS_WITH_ENABLED";
	public static final String IS_ENDS_WITH_ENABLED = "IS_ENDS_WITH_ENABLED";
	public static final String IS_CONTAINS_ENABLED = "IS_CONTAINS_ENABLED";

	/**
	 * The value starts "USER_PROPERTY_" although the field says REQUEST_PROPERTY. Only the value
	 * is seen at run time.
	 */
	public static final String REQUEST_PROPERTY_ZIA_MODE = "USER_PROPERTY_ZIA_MODE";

	/**
	 * Drops IS_ in the value; the next key drops both IS_ and _FOR_USER.
	 */
	public static final String USER_PROPERTY_IS_CHART_NARRATION_ENABLED = "USER_PROPERTY_CHART_NARRATION_ENABLED";
	public static final String USER_PROPERTY_IS_SENTENCE_LOGGING_ENABLED_FOR_USER = "USER_PROPERTY_SENTENCE_LOGGING_ENABLED";
	public static final String USER_PROPERTY_ZUID = "USER_PROPERTY_ZUID";
	
	/**
	 * The two synonyms URL keys below start with this value plus ".suggestedsynonyms.", then
	 * differ only in text versus chat.
	 */
	public static final String APP_PROPERTY_OPENAI_SERVER_URL = "askzia.reports.platformai";
	public static final String APP_PROPERTY_OPENAI_SYNONYMS_TEXT_API_URL = "askzia.reports.platformai.suggestedsynonyms.text";
	public static final String APP_PROPERTY_OPENAI_SYNONYMS_CHAT_API_URL = "askzia.reports.platformai.suggestedsynonyms.chat";
	public static final String NLPPROPERTY_SUGGESTED_SYNONYMS_CLASS = "NLP_SUGGESTED_SYNONYMS_CLASS";                                                                



	public static final String NLPPROPERTY_DM_DATA_MATCHFINDER_CLASS = "NLP_DM_DATA_MATCHFINDER_CLASS" ;
	/**
	 * The value is the match-finder key above plus _WRAPPER, so a startsWith test on that key
	 * matches both.
	 */
	public static final String NLPPROPERTY_DM_DATA_MATCHFINDER_WRAPPER_CLASS = "NLP_DM_DATA_MATCHFINDER_WRAPPER_CLASS";
	/**
	 * This value is a prefix of the two EVEN_EXACT_MATCHES_FOUND keys further down, so prefix
	 * tests on it match those as well.
	 */
	public static final String NLPPROPERTY_USE_SECONDARY_MATCHFINDER_IMPL = "USE_SECONDARY_MATCHFINDER_IMPL";
	/**
	 * Pairs by name with NLPPROPERTY_SECONDARY_IMPL_DATA_MATCHES_LIMIT below, though this field
	 * lacks the IMPL_ that the key value has.
	 */
	public static final Integer DEFAULT_SECONDARY_DATA_MATCHES_LIMIT = 500;
	/**
	 * Boxed 50, one tenth of the 500 data-match default above, each read by its own key below.
	 */
	public static final Integer DEFAULT_SECONDARY_IMPL_STARTS_WITH_MATCHES_LIMIT = 50;
	public static final Integer DEFAULT_SECONDARY_IMPL_DISTINCT_DATA_LIMIT = 1000;
	public static final Integer DEFAULT_SECONDARY_IMPL_MIN_TOKENS_LENGTH = 4;
	public static final String NLPPROPERTY_SECONDARY_IMPL_DATA_MATCHES_LIMIT = "SECONDARY_IMPL_DATA_MATCHES_LIMIT";
	public static final String NLPPROPERTY_SECONDARY_IMPL_STARTS_WITH_MATCHES_LIMIT = "SECONDARY_IMPL_STARTS_WITH_MATCHES_LIMIT";
	public static final String NLPPROPERTY_SECONDARY_IMPL_DISTINCT_DATA_LIMIT = "SECONDARY_IMPL_DISTINCT_DATA_LIMIT";
	public static final String NLPPROPERTY_SECONDARY_IMPL_MIN_TOKENS_LENGTH = "SECONDARY_IMPL_MIN_TOKENS_LENGTH";
	/**
	 * Holds the name of a workspace-list key, not the list itself.
	 */
	public static final String NLP_SRL_DATA_SECONDARY_IMPLEMENTATION_ENABLED_WORKSPACES = "NLP_SRL_DATA_SECONDARY_IMPLEMENTATION_ENABLED_WORKSPACES";
	/**
	 * Two independent keys one word apart; nothing in this class stops both being set, and how a
	 * clash is settled is left to the code that reads them.
	 */
	public static final String NLPPROPERTY_DISABLE_PRIMARY_IMPL_FOR_DATA_MATCHES = "DISABLE_PRIMARY_IMPL_FOR_DATA_MATCHES";
	public static final String NLPPROPERTY_DISABLE_SECONDARY_IMPL_FOR_DATA_MATCHES = "DISABLE_SECONDARY_IMPL_FOR_DATA_MATCHES";
	/**
	 * Shares its value with DB_PROPERTY_IS_SECONDARY_DATA_SOURCE_ENABLED_AUTOSUGGEST and
	 * ORG_PROPERTY_IS_SECONDARY_DATA_SOURCE_ENABLED_AUTOSUGGEST, and
	 * NLPPROPERTY_USE_SECONDARY_MATCHFINDER_IMPL_FOR_QUERY_SUGGESTIONS likewise shares with
	 * DB_PROPERTY_IS_SECONDARY_DATA_SOURCE_ENABLED_FOR_QUERY_SUGGESTIONS and
	 * ORG_PROPERTY_IS_SECONDARY_DATA_SOURCE_ENABLED_FOR_QUERY_SUGGESTIONS. The same key string is
	 * used under three names, and a new value on any one ends that match.
	 */
	public static final String NLPPROPERTY_USE_SECONDARY_MATCHFINDER_IMPL_FOR_AUTOSUGGEST = "IS_SECONDARY_IMPL_ENABLED_FOR_AUTOSUGGEST";
	public static final String NLPPROPERTY_USE_SECONDARY_MATCHFINDER_IMPL_FOR_QUERY_SUGGESTIONS = "IS_SECONDARY_IMPL_ENABLED_FOR_QUERY_SUGGESTIONS";
	/**
	 * The value ENTITY_MATCH_POPULATION key two lines down is this value plus
	 * _ENTITY_MATCH_POPULATION, so it is a prefix of that one.
	 */
	public static final String NLPPROPERTY_USE_SECONDARY_MATCHFINDER_IMPL_FOR_DICTIONARY_MATCHES = "USE_SECONDARY_IMPL_FOR_DICTIONARY_MATCHES";
	public static final String NLPPROPERTY_USE_SECONDARY_MATCHFINDER_IMPL_FOR_FUZZY_MATCHES = "USE_SECONDARY_IMPL_FOR_FUZZY_MATCHES";
	public static final String NLPPROPERTY_USE_SECONDARY_MATCHFINDER_IMPL_FOR_DICTIONARY_MATCHES_ENTITY_MATCH_POPULATION = "USE_SECONDARY_IMPL_FOR_DICTIONARY_MATCHES_ENTITY_MATCH_POPULATION";
	public static final String NLPPROPERTY_USE_SECONDARY_MATCHFINDER_IMPL_FOR_DATA_MATCHES = "USE_SECONDARY_IMPL_FOR_DATA_MATCHES";                                                                                               
	/**
	 * Separate from USE_SECONDARY_IMPL_FOR_STARTSWITH two lines down, which has no underscore in
	 * STARTSWITH and no _MATCHES; the two are distinct keys.
	 */
	public static final String NLPPROPERTY_USE_SECONDARY_MATCHFINDER_IMPL_FOR_STARTS_WITH_MATCHES = "USE_SECONDARY_IMPL_FOR_STARTS_WITH_MATCHES";
	public static final String NLPPROPERTY_USE_SECONDARY_MATCHFINDER_IMPL_FOR_OTHERS = "USE_SECONDARY_IMPL_FOR_OTHERS";
	/**
	 * STARTSWITH, ENDSWITH and CONTAINS here are single words without underscores, unlike the
	 * STARTS_WITH forms above.
	 */
	public static final String NLPPROPERTY_USE_SECONDARY_MATCHFINDER_IMPL_FOR_STARTSWITH = "USE_SECONDARY_IMPL_FOR_STARTSWITH";
	public static final String NLPPROPERTY_USE_SECONDARY_MATCHFINDER_IMPL_FOR_ENDSWITH = "USE_SECONDARY_IMPL_FOR_ENDSWITH";
	public static final String NLPPROPERTY_USE_SECONDARY_MATCHFINDER_IMPL_FOR_CONTAINS = "USE_SECONDARY_IMPL_FOR_CONTAINS";
	/**
	 * The field says TEST_PHASE, while the value ends _TESTING and resembles
	 * USE_SECONDARY_IMPL_FOR_DATA_MATCHES without the USE_.
	 */
	public static final String NLPPROPERTY_SECONDARY_IMPL_TEST_PHASE_FOR_DATA_MATCHES = "SECONDARY_IMPL_FOR_DATA_MATCHES_TESTING";
	public static final String NLPPROPERTY_USE_COMPLETE_DATA_AVAILABLE_IN_PRIMARY_CHECK = "USE_COMPLETE_DATA_AVAILABLE_IN_PRIMARY_CHECK";
	public static final String NLPPROPERTY_USE_SECONDARY_MATCHFINDER_IMPL_EVEN_EXACT_MATCHES_FOUND = "USE_SECONDARY_MATCHFINDER_IMPL_EVEN_EXACT_MATCHES_FOUND";
	/**
	 * Inserts FOR_IMPLICIT_CRITERIA_ into the middle of the value above, so the two share a start,
	 * but neither is a prefix of the other.
	 */
	public static final String NLPPROPERTY_USE_SECONDARY_MATCHFINDER_IMPL_FOR_IMPLICIT_CRITERIA_EVEN_EXACT_MATCHES_FOUND = "USE_SECONDARY_MATCHFINDER_IMPL_FOR_IMPLICIT_CRITERIA_EVEN_EXACT_MATCHES_FOUND";
			
	/**
	 * The segment secondaryDataMatchFinderImpl is camelCase inside a dotted key, and must be
	 * matched in that case.
	 */
	public static final String APP_PROPERTY_SECONDARY_MATCH_FINDER_IMPL_ENABLED_FOR_ZOHOCORP = "za.enable.secondaryDataMatchFinderImpl.askZia.zohocorp";
	public static final String APP_PROPERTY_SECONDARY_MATCH_FINDER_IMPL_ENABLED_FOR_ALL = "za.enable.secondaryDataMatchFinderImpl.askZia.all";
	public static final String NLPPROPERTY_FILTER_DICT_MATCHES_USING_POS_TAGS = "FILTER_DICT_MATCHES_USING_POS_TAGS";
	public static final String NLPPROPERTY_VALIDATE_USER_TOKENS_WITH_PARTIAL_MATCHES_ORG_DATA = "VALIDATE_USER_TOKENS_WITH_PARTIAL_MATCHES_ORG_DATA";
	/**
	 * The three match-count defaults are each 20, and the three character-count defaults
	 * DEFAULT_CHARACTERS_FOR_* are each 3. Each pairs by name with the key constants
	 * NLPPROPERTY_DATAMATCHES_FOR_* and NLPPROPERTY_CHARACTERS_FOR_*.
	 */
	public static final Integer DEFAULT_DATAMATCHES_FOR_STARTS_WITH_MATCHES_LIMIT = 20;                                                                                                                                                      
	public static final Integer DEFAULT_DATAMATCHES_FOR_ENDS_WITH_MATCHES_LIMIT = 20;
	public static final Integer DEFAULT_DATAMATCHES_FOR_CONTAINS_MATCHES_LIMIT = 20;
	public static final Integer DEFAULT_CHARACTERS_FOR_STARTS_WITH_MATCHES_LIMIT = 3;
	public static final Integer DEFAULT_CHARACTERS_FOR_ENDS_WITH_MATCHES_LIMIT = 3;
	public static final Integer DEFAULT_CHARACTERS_FOR_CONTAINS_MATCHES_LIMIT = 3;
	/**
	 * Values read ENDS_WITH_MATCHES_LIMIT, CONTAINS_MATCHES_LIMIT and STARTS_WITH_MATCHES_LIMIT,
	 * with no DATAMATCHES_ as in the field names.
	 */
	public static final String NLPPROPERTY_DATAMATCHES_FOR_ENDS_WITH_LIMIT = "ENDS_WITH_MATCHES_LIMIT";
	public static final String NLPPROPERTY_DATAMATCHES_FOR_CONTAINS_LIMIT = "CONTAINS_MATCHES_LIMIT";
	public static final String NLPPROPERTY_DATAMATCHES_FOR_STARTS_WITH_LIMIT = "STARTS_WITH_MATCHES_LIMIT";
	public static final String NLPPROPERTY_CHARACTERS_FOR_STARTS_WITH_LIMIT = "STARTS_WITH_CHARACTERS_LIMIT";
	public static final String NLPPROPERTY_CHARACTERS_FOR_ENDS_WITH_LIMIT = "ENDS_WITH_CHARACTERS_LIMIT";
	/**
	 * The field says CONTAINS_MATCHES_LIMIT, but the value is CONTAINS_CHARACTERS_LIMIT, matching
	 * the two character keys above rather than the match-count keys.
	 */
	public static final String NLPPROPERTY_CHARACTERS_FOR_CONTAINS_MATCHES_LIMIT = "CONTAINS_CHARACTERS_LIMIT";
	/**
	 * These disable keys start without "za.", unlike the enable keys that follow. Each feature has
	 * both a disable key and enable keys, and nothing here says which wins.
	 */
	public static final String APP_PROPERTY_STARTS_WITH_DISABLED = "disable.startswith.askZia";
	public static final String APP_PROPERTY_ENDS_WITH_DISABLED = "disable.endswith.askZia";
	public static final String APP_PROPERTY_CONTAINS_DISABLED = "disable.contains.askZia";
	public static final String APP_PROPERTY_STARTS_WITH_ENABLED_FOR_ZOHOCORP = "za.enable.startswith.askZia.zohocorp";
	public static final String APP_PROPERTY_STARTS_WITH_ENABLED_FOR_ALL = "za.enable.startswith.askZia.all";
	public static final String APP_PROPERTY_ENDS_WITH_ENABLED_FOR_ZOHOCORP = "za.enable.endswith.askZia.zohocorp";
	public static final String APP_PROPERTY_ENDS_WITH_ENABLED_FOR_ALL = "za.enable.endswith.askZia.all";
	public static final String APP_PROPERTY_CONTAINS_ENABLED_FOR_ZOHOCORP = "za.enable.contains.askZia.zohocorp";
	public static final String APP_PROPERTY_CONTAINS_ENABLED_FOR_ALL = "za.enable.contains.askZia.all";
	/**
	 * The value gains a ZIA_ prefix that the field name lacks.
	 */
	public static final String APP_PROPERTY_STRING_CRITERIA_IMPLICIT_MATCHES_LIMIT = "ZIA_STRING_CRITERIA_IMPLICIT_MATCHES_LIMIT";

	public static final String NLP_CONFIGURATIONS_ENABLED_WORKSPACES = "NLP_CONFIGURATIONS_ENABLED_WORKSPACES";
	/**
	 * The value puts IS_ first and reads IS_NLP_CONFIGURATIONS_ENABLED, unlike the field order.
	 */
	public static final String DB_PROPERTY_IS_CONFIGURATIONS_ENABLED_FOR_WORKSPACE = "IS_NLP_CONFIGURATIONS_ENABLED";
	public static final String DB_PROPERTY_IS_PRIMARY_DATA_SOURCE_DISABLED_FOR_WORKSPACE = "IS_PRIMARY_DATA_SOURCE_DISABLED";
	/**
	 * Differs from ORG_PROPERTY_IS_SECONDARY_DATA_SOURCE_ENABLED_FOR_WORKSPACE, whose value
	 * carries a "ZIA_" prefix. The two are separate keys even though
	 * DB_PROPERTY_IS_SECONDARY_DATA_SOURCE_ENABLED_FOR_DICTIONARY_MATCHES and
	 * ORG_PROPERTY_IS_SECONDARY_DATA_SOURCE_ENABLED_FOR_DICTIONARY_MATCHES share one value.
	 */
	public static final String DB_PROPERTY_IS_SECONDARY_DATA_SOURCE_ENABLED_FOR_WORKSPACE = "IS_SECONDARY_DATA_SOURCE_ENABLED";
	/**
	 * Differs from the ENABLED key above only in DISABLED, so both can be set at once.
	 */
	public static final String DB_PROPERTY_IS_SECONDARY_DATA_SOURCE_DISABLED_FOR_WORKSPACE = "IS_SECONDARY_DATA_SOURCE_DISABLED";
	public static final String DB_PROPERTY_IS_SECONDARY_DATA_SOURCE_ENABLED_FOR_DICTIONARY_MATCHES = "IS_SECONDARY_DATA_SOURCE_ENABLED_FOR_DICTIONARY_MATCHES";
	public static final String DB_PROPERTY_IS_SECONDARY_DATA_SOURCE_ENABLED_AUTOSUGGEST = "IS_SECONDARY_IMPL_ENABLED_FOR_AUTOSUGGEST";
	public static final String DB_PROPERTY_IS_SECONDARY_DATA_SOURCE_ENABLED_FOR_QUERY_SUGGESTIONS = "IS_SECONDARY_IMPL_ENABLED_FOR_QUERY_SUGGESTIONS";
	public static final String ORG_PROPERTY_IS_SECONDARY_DATA_SOURCE_ENABLED_FOR_DICTIONARY_MATCHES = "IS_SECONDARY_DATA_SOURCE_ENABLED_FOR_DICTIONARY_MATCHES";
	public static final String ORG_PROPERTY_IS_SECONDARY_DATA_SOURCE_ENABLED_FOR_WORKSPACE = "ZIA_IS_SECONDARY_DATA_SOURCE_ENABLED";
	public static final String ORG_PROPERTY_IS_SECONDARY_DATA_SOURCE_ENABLED_AUTOSUGGEST = "IS_SECONDARY_IMPL_ENABLED_FOR_AUTOSUGGEST";
	public static final String ORG_PROPERTY_IS_SECONDARY_DATA_SOURCE_ENABLED_FOR_QUERY_SUGGESTIONS = "IS_SECONDARY_IMPL_ENABLED_FOR_QUERY_SUGGESTIONS";
	public static final String APP_PROPERTY_CONFIGURATIONS_ENABLED_FOR_ALL_USERS = "za.enable.configurations.askZia.all";
	public static final String NLPPROPERTY_SERVICE_PROPERTY_FETCHER_CLASS = "NLP_SERVICE_PROPERTY_FETCHER_CLASS";
	/**
	 * Lower-case "nlptrace" and "timelog" on the next line; equals on these is case-sensitive.
	 */
	public static final String CONVERSATION_NEW_FLOW_NLP_TRACE = "nlptrace";
	public static final String CONVERSATION_NEW_FLOW_TIME_LOG = "timelog";
	public static final String IS_ASKZIA_INSIGHTS_NARRATION_ENABLED = "IS_ASKZIA_INSIGHTS_NARRATION_ENABLED";

	//Pre processor properties
	public static final String APPPROPERTY_TOKENIZER_IMPL_CLASS = "TOKENIZER_CLASS";
	public static final String APPPROPERTY_ACCENT_NORMALIZER_IMPL_CLASS = "ACCENT_NORMALIZER_CLASS";
	/**
	 * CHUNKER_RULES_IMPL_CLASS names a class key, while USE_CHUNKER_RULES near the top is a
	 * separate flag key.
	 */
	public static final String APPPROPERTY_CHUNKER_RULES_IMPL_CLASS = "CHUNKER_RULES_IMPL_CLASS";
	public static final String APPPROPERTY_CHUNKER_MODEL_TYPE_IMPL_CLASS = "CHUNKER_MODEL_TYPE_IMPL_CLASS";
	public static final String APPPROPERTY_TRANSLATOR_IMPL_CLASS = "TRANSLATOR_IMPL_CLASS";
	/**
	 * The value is REVERSE_ plus the key above, so an endsWith test on the translator key matches
	 * both.
	 */
	public static final String APPPROPERTY_REVERSE_TRANSLATOR_IMPL_CLASS = "REVERSE_TRANSLATOR_IMPL_CLASS";
	public static final String IS_OPENAI_QD_EXTRACTION_ENABLED_FOR_ZIA_QA_MODE = "IS_OPENAI_QD_EXTRACTION_ENABLED_FOR_ZIA_QA_MODE"; 
    public static final String IS_OPENAI_QD_EXTRACTION_ENABLED_FOR_ZIA_CONV_MODE = "IS_OPENAI_QD_EXTRACTION_ENABLED_FOR_ZIA_CONV_MODE"; 
    public static final String IS_LLM_PROMPT_HANDLING_NEEDED = "IS_LLM_PROMPT_HANDLING_NEEDED";
    public static final String IS_OPENAI_VECTOR_SIMILARITY_SEARCH_ENABLED = "IS_OPENAI_VECTOR_SIMILARITY_SEARCH_ENABLED";
    public static final String IS_DESC_NEEDED_FOR_DATA_MODEL = "IS_DESC_NEEDED_FOR_DATA_MODEL";
	/**
	 * This key and the next share IS_FILTER_ and _TO_BE_SENT_IN_PROMPT and differ only in
	 * INFORMATION versus SPANS.
	 */
	public static final String IS_FILTER_INFORMATION_TO_BE_SENT_IN_PROMPT = "IS_FILTER_INFORMATION_TO_BE_SENT_IN_PROMPT";
	public static final String IS_FILTER_SPANS_TO_BE_SENT_IN_PROMPT = "IS_FILTER_SPANS_TO_BE_SENT_IN_PROMPT";

	/**
	 * The field lacks _CLASS but the value DIAGNOSTIC_ENTITIES_PROVIDER_CLASS has it.
	 */
	public static final String APP_PROPERTY_DIAGNOSTIC_ENTITIES_PROVIDER = "DIAGNOSTIC_ENTITIES_PROVIDER_CLASS";
	/**
	 * For this field and the five after it the value repeats the whole field name, APP_PROPERTY_
	 * included, so here the prefix is part of the stored key.
	 */
	public static final String APP_PROPERTY_OPENAI_KDA_COLUMN_SUGG_CLASS = "APP_PROPERTY_OPENAI_KDA_COLUMN_SUGG_CLASS";
	public static final String APP_PROPERTY_OPENAI_DIAGNOSTIC_ANALYSIS_CLASS = "APP_PROPERTY_OPENAI_DIAGNOSTIC_ANALYSIS_CLASS";
	public static final String APP_PROPERTY_OPENAI_FOLLOW_UP_QUERY_GENERATION_CLASS = "APP_PROPERTY_OPENAI_FOLLOW_UP_QUERY_GENERATION_CLASS";
	public static final String APP_PROPERTY_OPENAI_INSIGHT_SUMMARY_CLASS = "APP_PROPERTY_OPENAI_INSIGHT_SUMMARY_CLASS";
	public static final String APP_PROPERTY_OPENAI_RANKED_INSIGHT_CLASS = "APP_PROPERTY_OPENAI_RANKED_INSIGHT_CLASS";
	public static final String APP_PROPERTY_OPENAI_PRESCRIPTIVE_INSIGHT_CLASS = "APP_PROPERTY_OPENAI_PRESCRIPTIVE_INSIGHT_CLASS";
	/**
	 * This value is a prefix of both the QA_MODE and CONV_MODE keys above, so startsWith on it
	 * matches all three; use equals to tell them apart.
	 */
	public static final String IS_OPENAI_QD_EXTRACTION_ENABLED_FOR_ZIA = "IS_OPENAI_QD_EXTRACTION_ENABLED_FOR_ZIA";
	public static final String DB_PROPERTY_IS_PYTHON_ACTION_CLASSIFIER_ENABLED_FOR_WORKSPACE = "ZA_ZIA_CONV_ACTION_CLASSIFIER_DB_ENABLE";
	/**
	 * Inserts ALL_ before ENABLE in the value above, so neither value is a prefix of the other.
	 */
	public static final String DB_PROPERTY_IS_PYTHON_ACTION_CLASSIFIER_ENABLED_FOR_WORKSPACE_FOR_ALL = "ZA_ZIA_CONV_ACTION_CLASSIFIER_DB_ALL_ENABLE";

	public static final String DB_PROPERTY_ACTION_SKILL_EXTRACTION_IMPL_TYPE_FOR_WORKSPACE = "ZA_ZIA_CONV_ACTION_SKILL_EXTRACTION_IMPL_TYPE_FOR_DB";

    public static final String APP_PROPERTY_ASENGINE_AFTER_CREATEREPORT = "RAZ_ASENGINE_AFTER_CREATEREPORT";
	/**
	 * The values do not repeat the field names' words, so search by the value text.
	 */
	public static final String APP_PROPERTY_IS_MANAGE_ENGINE_ANALYTICS_PLUS = "IS_MEAPLUS_CLOUD";
	public static final String APP_PROPERTY_IS_MANAGE_ENGINE_ON_PREMISE = "IS_MEAPLUS_BUILD";
	/**
	 * A dotted lower-case key with its own zdb. start, unlike the upper-case keys just above.
	 */
	public static final String APP_PROPERTY_IS_ZA_ON_PREMISE = "zdb.onpremisebuild";
	 //Report type
	public static final String CHART_TYPE_BAR = "bar";
	public static final String CHART_TYPE_LINE = "line";
	public static final String CHART_TYPE_PIE = "pie";
	public static final String CHART_TYPE_RING = "ring";
	/**
	 * Lower-case "summary", which is not equal to ACTION_SKILL_SUMMARY_VIEW "summaryview" further
	 * down.
	 */
	public static final String CHART_TYPE_SUMMARY = "summary";

    /**
     * Same double-brace form as CHART_TYPES. Any add or remove call changes this one shared set
     * for every user in the JVM. It starts with OPENAI_EXTRACTION_IMPL as its single element.
     */
    public static final HashSet<ExtractionImplType> EXTRACTION_ENGINE_IMPLS = new HashSet<ExtractionImplType>()
	{{
		// Membership uses the enum constant's identity, so a String such as
		// EXTRACTION_ENGINE_DEFAULT_IMPL_TYPE "OPENAI" is never found by contains, even if it
		// spells the constant's name.
		add(ExtractionImplType.OPENAI_EXTRACTION_IMPL);
    }};
	/**
	 * The values use QD where the field names say QUERY_DETAILS.
	 */
	public static final String SLIDESHOW_QUERY_DETAILS_CONTEXT_INFO_UPDATION_HANDLER_CLASS = "SLIDESHOW_QD_CONTEXT_INFO_UPDATION_HANDLER_CLASS";
	public static final String  ZIA_QUERY_DETAILS_CONTEXT_INFO_UPDATION_HANDLER_CLASS = "ZIA_QD_CONTEXT_INFO_UPDATION_HANDLER_CLASS";
	public static final String DASHBOARD_QUERY_DETAILS_CONTEXT_INFO_UPDATION_HANDLER_CLASS ="DASHBOARD_QD_CONTEXT_INFO_UPDATION_HANDLER_CLASS";

	/**
	 * The field ends _ENABLE, but the value CLASSIFIER_OUTPUT_SET does not.
	 */
	public static final String CLASSIFIER_OUTPUT_SET_ENABLE = "CLASSIFIER_OUTPUT_SET";
	/**
	 * Pairs by name with SLIDESHOW_DETAILS_DEFAULT_INFORMATION_JSON below; the next three
	 * slideshow values gain a ZIA_ prefix, while this one does not.
	 */
	public static final String APPPROPERTY_SLIDESHOW_DETAILS_DEFAULT_INFORMATION = "SLIDESHOW_DETAILS_DEFAULT_INFORMATION";
	public static final String APPPROPERTY_SLIDESHOW_DETAILS_VIEWS_COUNT = "ZIA_SLIDESHOW_DETAILS_VIEWS_COUNT";
	public static final String APPPROPERTY_SLIDESHOW_DETAILS_ADD_SLIDE_COMPONENT_ENABLED = "ZIA_SLIDESHOW_DETAILS_ADD_SLIDE_COMPONENT_ENABLED";
	public static final String APPPROPERTY_SLIDESHOW_DETAILS_FETCH_FROM_API = "ZIA_SLIDESHOW_DETAILS_FETCH_FROM_API";
	/**
	 * The two literals are joined at compile time into one constant. The first part ends with the
	 * comma between the two top-level objects, so splitting or reordering the parts must keep
	 * exactly one comma there and the JSON valid. The inner quotes are escaped as \".
	 */
	public static final String SLIDESHOW_DETAILS_DEFAULT_INFORMATION_JSON = "{\"presentationDefaultInformation\":{\"title\":\"Sales Trend Presentation\",\"theme\":\"dark\",\"withlogin\":true},"
															+"\"slideDefaultInformation\":{\"title\":\"Weekly Sales\",\"includeinsights\":false}}";

	/**
	 * Upper-case words run together, "REPORTTYPE" and "ANALYTICSDOMAINURL", with no underscores.
	 */
	public static final String ACTION_SKILL_REPORT_TYPE = "REPORTTYPE";
	public static final String ANALYTICSDOMAINURL = "ANALYTICSDOMAINURL";
	public static final String ZA_ZIA_COPILOT_ENABLE_INFO = "ZA_ZIA_COPILOT_ENABLE_INFO";
	public static final String  DIAGNOSTIC_EXTRACTION_FROM_CONFIG_ENABLE = "DIAGNOSTIC_EXTRACTION_FROM_CONFIG_ENABLE";
	/**
	 * Upper-case "OPENAI", while NLP_AI_VENDOR_OPENAI is lower-case "openai", so an equals
	 * test tells them apart.
	 */
	public static final String  EXTRACTION_ENGINE_DEFAULT_IMPL_TYPE = "OPENAI";

	//copilot config
	public static final String APP_PROPERTY_EXTRACTION_ENGINE_SAZ_IMPL_API = "askzia.conv.action.extraction.saz";
	/**
	 * The value is the key on the line above plus ".enable", so a startsWith test on that key
	 * matches both.
	 */
	public static final String APP_PROPERTY_EXTRACTION_ENGINE_SAZ_IMPL_API_ENABLE = "askzia.conv.action.extraction.saz.enable";
	//nlp configs
	public static final String NLPPROPERTY_EXTRACT_REPORTS_INFORMATION_WRAPPER_CLASS = "NLP_EXTRACT_REPORTS_INFORMATION_WRAPPER_CLASS";
	
	/**
	 * Same value "generic_classifier" as PROMPT_COMMON_CLASSIFIER_MODULE. The two constants
	 * are interchangeable only while their values stay equal.
	 */
	public static final String MODULE_CLASSIFIER = "generic_classifier";
	/**
	 * These generic classifier keys end in .prompt with no .for.zia.turbo tail, unlike the prompt
	 * block further down; the module segment equals MODULE_CLASSIFIER.
	 */
	public static final String APP_PROPERTY_GENERIC_CLASSIFIER_PROMPT = "za.askzia.generic_classifier.prompt";
	public static final String APP_PROPERTY_GENERIC_CLASSIFIER_QWEN_PROMPT = "za.askzia.generic_classifier.qwen.prompt";
	/**
	 * Shares the za.askzia.generic_classifier. start but ends .output.format, so a scan for keys
	 * ending .prompt skips it.
	 */
	public static final String APP_PROPERTY_GENERIC_CLASSIFIER_OUTPUT_FORMAT = "za.askzia.generic_classifier.output.format";
	/**
	 * The follow-up keys insert one word before .followup.prompt: action, gptsql, gptformula,
	 * slideshow or dashboard, while the next key has none.
	 */
	public static final String APP_PROPERTY_ACTION_FOLLOWUP_CLASSIFIER_PROMPT = "za.askzia.generic_classifier.action.followup.prompt";
	public static final String APP_PROPERTY_ZIA_FOLLOWUP_CLASSIFIER_PROMPT = "za.askzia.generic_classifier.followup.prompt";
	public static final String APP_PROPERTY_GPTSQL_FOLLOWUP_CLASSIFIER_PROMPT ="za.askzia.generic_classifier.gptsql.followup.prompt";
	public static final String APP_PROPERTY_GPTFORMULA_FOLLOWUP_CLASSIFIER_PROMPT = "za.askzia.generic_classifier.gptformula.followup.prompt";
	public static final String APP_PROPERTY_SLIDESHOW_FOLLOWUP_CLASSIFIER_PROMPT = "za.askzia.generic_classifier.slideshow.followup.prompt";
	public static final String APP_PROPERTY_DASHBOARD_FOLLOWUP_CLASSIFIER_PROMPT= "za.askzia.generic_classifier.dashboard.followup.prompt";

	/**
	 * These start za.zia. rather than the za.askzia. of the keys above, so a prefix scan on one
	 * form misses the other.
	 */
	public static final String APP_PROPERTY_ACTION_CLASSIFIER_PROMPT = "za.zia.action.skill.classifier.prompt";
	public static final String APP_PROPERTY_ACTION_ZIA_CLASSIFIER_PROMPT = "za.zia.action.zia.skill.classifier.prompt";
	public static final String APP_PROPERTY_ACTION_SLIDESHOW_CLASSIFIER_PROMPT = "za.zia.action.slideshow.skill.classifier.prompt";
	public static final String APP_PROPERTY_ACTION_DASHBOARD_CLASSIFIER_PROMPT = "za.zia.action.dashboard.skill.classifier.prompt";

	/**
	 * The first two extraction keys have a .skill. segment; the slideshow title and mail schedule
	 * keys below go straight to the name.
	 */
	public static final String APP_PROPERTY_ACTION_SKILL_PROMPT_EXTRACTION = "za.zia.action.skill.prompt.extraction";
	public static final String APP_PROPERTY_ACTION_SKILL_QUERY_EXTRACTION_PROMPT = "za.zia.action.skill.query.extraction";
	public static final String APP_PROPERTY_ACTION_SKILL_SLIDESHOW_TITLE_EXTRACTION_PROMPT = "za.zia.action.slideshowtitle.extraction";
	public static final String APP_PROPERTY_ACTION_SKILL_MAIL_SCHEDULE_EXTRACTION_PROMPT = "za.zia.action.mailschedule.extraction";
	public static final String APP_PROPERTY_ACTION_PERMISSION_CHECK_ENABLE_FOR_USER = "za.zia.action.permissioncheck.enable.user";
	public static final String IS_FUNCTION_CALL_ENABLED = "IS_FUNCTION_CALL_ENABLED";
	/**
	 * JSON-style camelCase names such as "reportsId" and "folderId"; "reportsId" is plural while
	 * the other ids are singular.
	 */
	public static final String ACTION_SKILL_TITLE = "title";
	public static final String ACTION_SKILL_REPORTS_ID = "reportsId";
	public static final String ACTION_SKILL_SUMMARY_VIEW_ID = "summaryViewId";
	public static final String ACTION_SKILL_PIVOT_VIEW_ID = "pivotViewId";
	public static final String ACTION_SKILL_TABULAR_VIEW_ID = "tabularViewId";
	public static final String ACTION_SKILL_FOLDER_ID = "folderId";
	public static final String ACTION_SKILL_TABLE_ID = "tableId";
	public static final String ACTION_SKILL_ORG_ID = "orgId";
	public static final String ACTION_SKILL_DASHBOARD_ID = "dashboardId";
	public static final String MATCH_REQUEST_TYPE = "ZA_ZIA_CONV_ACTION_MATCH_REQUEST_TYPE";
	public static final String FUNCTION_CALL_DATA_SOURCE = "ZA_ZIA_FUNCTION_CALL_DATA_SOURCE";
	/**
	 * Lower-case values rather than keys, placed beside the upper-case key names above.
	 */
	public static final String ACTION_SKILL_TRIE = "trie";
	public static final String ACTION_SKILL_SEARCHAPI = "searchapi";
	/**
	 * CamelCase "viewType" differs from ACTION_SKILL_VIEW "view" in length and case.
	 */
	public static final String ACTION_SKILL_VIEWTYPE = "viewType";
	public static final String FUNCTION_CALL_XML_SOURCE = "xml";
	public static final String FUNCTION_CALL_VECTOR_SOURCE = "vector";
	public static final String ACTION_SKILL_NAME = "name";
    public static final String ACTION_SKILL_CHART = "chart";
	public static final String ACTION_SKILL_REPORT = "report";
	public static final String ACTION_SKILL_SUMMARY_VIEW = "summaryview";                                                                                                                                                          
	/**
	 * The value is "pivot", with no view suffix, while ACTION_SKILL_PIVOT_VIEW_ID is
	 * "pivotViewId".
	 */
	public static final String ACTION_SKILL_PIVOT_VIEW = "pivot";
	public static final String ACTION_SKILL_TABULAR_VIEW = "tabularview";
	/**
	 * "view" is a substring of "summaryview", "tabularview", "tableview" and "analysisview", so
	 * contains or endsWith tests on it match them all; use equals.
	 */
	public static final String ACTION_SKILL_VIEW = "view";
	public static final String ACTION_SKILL_DASHBOARD = "dashboard";
	/**
	 * "tableview", "table" and "tabularview" are three distinct values; "table" is a prefix of
	 * "tableview".
	 */
	public static final String ACTION_SKILL_TABLE_VIEW = "tableview";
	/**
	 * Split over two lines, but still one ordinary compile-time constant.
	 */
	public static final String ACTION_SKILL_ANALYSIS_VIEW
			= "analysisview";
	public static final String ACTION_SKILL_SLIDESHOW_ID = "slideshowId";
	/**
	 * Lower-case "querytable", while the id key below is camelCase "queryTableId".
	 */
	public static final String ACTION_SKILL_QUERY_TABLE = "querytable";
	public static final String ACTION_SKILL_QUERY_TABLE_ID = "queryTableId";
	public static final String ACTION_SKILL_TABLE = "table";
	public static final String ACTION_SKILL_FOLDER = "folder";
    public static final String ACTION_SKILL_VIEWS_DATA_INFO = "viewsDataInfo";
	public static final String ACTION_SKILL_DIRECT_MATCHES = "directMatches";
	public static final String ACTION_SKILL_PARTIAL_MATCHES = "partialMatches";
	/**
	 * Upper-case "FORM_HANDLER" beside the lower-case "multiplematchesinput" on the next line.
	 */
	public static final String FORM_HANDLER_KEYWORD = "FORM_HANDLER";
	public static final String FORM_HANDLER_MULTIPLE_MATCHES_KEYWORD = "multiplematchesinput";
    /**
     * Written out as a literal equal to FORM_HANDLER_KEYWORD followed by
     * FORM_HANDLER_MULTIPLE_MATCHES_KEYWORD: "FORM_HANDLER" + "multiplematchesinput". A new value
     * for either part does not carry over to this one.
     */
    public static final String FORM_HANDLER_MULTIPLE_MATCHES = "FORM_HANDLERmultiplematchesinput";

	/**
	 * Double-brace initialisation builds an anonymous HashSet subclass in a static context, so the
	 * set holds no outer instance. Final fixes only the reference, and the set stays open to add
	 * and remove. Its elements repeat the CHART_TYPE_* values as literals, so the two
	 * lists must be kept in step by hand. Lookups are case-sensitive, so "Bar" is not found.
	 */
	public static final Set<String> CHART_TYPES = new HashSet<String>()
    {{add("bar");
        add("line");
        add("pie");
        add("ring");
        add("summary");
    }};

	public static final String IS_QUERYABLE_INSIGHTS_ENABLED_CRITERIA = "IS_QUERYABLE_INSIGHTS_ENABLED_CRITERIA";

	//Key Driver Analysis
	public static final String LLM_DATA_MODEL_PROMPT = "LLM_DATA_MODEL_PROMPT";
	/**
	 * Three flag keys differ in ZIA_LLM_, OPEN_AI_ and NATIVE_; the middle one writes OPEN_AI with
	 * an underscore, unlike the OPENAI segment elsewhere in this class.
	 */
	public static final String IS_ZIA_LLM_DIAGNOSTIC_ANALYSIS_ENABLED = "IS_ZIA_LLM_DIAGNOSTIC_ANALYSIS_ENABLED";
	public static final String IS_OPEN_AI_DIAGNOSTIC_ANALYSIS_ENABLED = "IS_OPEN_AI_DIAGNOSTIC_ANALYSIS_ENABLED";
	public static final String IS_NATIVE_DIAGNOSTIC_ANALYSIS_ENABLED = "IS_NATIVE_DIAGNOSTIC_ANALYSIS_ENABLED";
	public static final String IS_ZIA_LLM_INSIGHTS_ENABLED = "IS_ZIA_LLM_INSIGHTS_ENABLED";
	/**
	 * As in the block above, the value repeats the full field name, APP_PROPERTY_ included.
	 */
	public static final String APP_PROPERTY_DASH_ANALYST_CONTEXT_PROVIDER = "APP_PROPERTY_DASH_ANALYST_CONTEXT_PROVIDER";
	public static final String APP_PROPERTY_INSIGHTS_BACKEND_TABLE_CLASS = "APP_PROPERTY_INSIGHTS_BACKEND_TABLE_CLASS";
	//conversation skill config file path
	public static final String BASE_CONVERSATION_SKILL_CONFIGURATION_FILE = "BASE_CONVERSATION_SKILL_CONFIGURATION_FILE";
	/**
	 * Base, service and dotted product keys for skill configuration files; which overrides which
	 * is decided where they are read.
	 */
	public static final String SERVICE_CONVERSATION_SKILL_CONFIGURATION_FILE = "SERVICE_CONVERSATION_SKILL_CONFIGURATION_FILE";
	public static final String APP_PROPERTY_PRODUCT_CONV_SKILL_CONFIGURATIONS_FILE = "product.skill.configurations.file";
	//conversation module config file path
	public static final String BASE_CONVERSATION_MODULE_CONFIGURATION_FILE = "BASE_CONVERSATION_MODULE_CONFIGURATION_FILE";
	/**
	 * Same three-level shape as the skill keys above, with MODULE in place of SKILL.
	 */
	public static final String SERVICE_CONVERSATION_MODULE_CONFIGURATION_FILE = "SERVICE_CONVERSATION_MODULE_CONFIGURATION_FILE";
	public static final String APP_PROPERTY_PRODUCT_CONV_MODULE_CONFIGURATIONS_FILE = "product.module.configurations.file";

	//nlp actions config
	public static final String ACTION_SKILL_MATCHES_HANDLER_IMPL = "ACTION_SKILL_MATCHES_HANDLER_CLASS";
	public static final String SKILL_PERMISSIONS_ERROR_ENGINE_IMPL = "SKILL_PERMISSIONS_ERROR_ENGINE_CLASS";
	/**
	 * Pairs by name with OPENAI_CONVERSATION_LIMIT_DEFAULT_VALUE, 10, on the next line.
	 */
	public static final String APP_PROPERTY_OPENAI_CONVERSATION_LIMIT = "ZA_ZIA_OPENAI_CONVERSATION_LIMIT";
	/**
	 * A primitive int, so a new value reaches only classes compiled again against it.
	 */
	public static final int OPENAI_CONVERSATION_LIMIT_DEFAULT_VALUE = 10;
	/**
	 * Same value "action" as PROMPT_ACTION_MODULE.
	 */
	public static final String ACTION = "action";
	/**
	 * Lower-case "module"; equals against "Module" fails.
	 */
	public static final String MODULE = "module";
	/**
	 * This is the four-letter text "null", not a Java null reference. A test against it needs
	 * equals, and a real null never equals it.
	 */
	public static final String ACTION_VALUE_NULL = "null";
	/**
	 * CamelCase "isComplexQuery", a field name rather than a property key.
	 */
	public static final String IS_COMPLEX_QUERY = "isComplexQuery";

	public static final String BASE_GUIDED_CONVERSATION_TEMPLATES_FILE = "BASE_GUIDED_CONVERSATION_TEMPLATES_FILE";
	public static final String CONVERSATION_ACTION_SKILL_MODULES_XML = "CONVERSATION_ACTION_SKILL_MODULES_XML";
	public static final String CONVERSATION_ACTION_SKILL_EXTRACTION_OPENAI_XML = "CONVERSATION_ACTION_SKILL_EXTRACTION_OPENAI_XML";
	public static final String ACTION_SKILL_MODULE_EXPORT_TYPE = "CONVERSATION_ACTION_SKILL_MODULE_EXPORT_TYPE";
	/**
	 * Mixed-case "LLMOutputLogs", while the next line uses snake case "cq_testcase_logs".
	 */
	public static final String LLM_OUTPUT_LOGS = "LLMOutputLogs";
	public static final String CQ_TESTCASE_LOGS = "cq_testcase_logs";
	/**
	 * Most prompt keys in this block follow "za.askzia.<module>[.qwen].prompt.for.zia.turbo",
	 * where <module> equals a PROMPT_* value below. For example, PROMPT_QDEXTRACTOR_MODULE
	 * "qdextractor" gives APP_PROPERTY_ASKZIA_QD_EXTRACTION_PROMPT and, with ".qwen",
	 * APP_PROPERTY_ASKZIA_QWEN_QD_EXTRACTION_PROMPT.
	 */
	public static final String APP_PROPERTY_CLASSIFIER_ASKZIA_PROMPT = "za.askzia.classifier.prompt.for.zia.turbo";
	public static final String APP_PROPERTY_ASKZIA_QD_EXTRACTION_PROMPT = "za.askzia.qdextractor.prompt.for.zia.turbo";
	public static final String APP_PROPERTY_ASKZIA_FORMULA_COLUMN_PROMPT = "za.askzia.formula_column.prompt.for.zia.turbo";
	/**
	 * Uses the module text "query", PROMPT_QUERY_MODULE, and has no .qwen variant here.
	 */
	public static final String APP_PROPERTY_ASKZIA_SQL_QUERY_PROMPT = "za.askzia.query.prompt.for.zia.turbo";
    public static final String APP_PROPERTY_ASKZIA_QWEN_QD_EXTRACTION_PROMPT = "za.askzia.qdextractor.qwen.prompt.for.zia.turbo";
	/**
	 * The action prompt and its .qwen form on the next line both use PROMPT_ACTION_MODULE "action"
	 * as the module segment.
	 */
	public static final String APP_PROPERTY_ASKZIA_ACTION_EXTRACTION_PROMPT = "za.askzia.action.prompt.for.zia.turbo";
    public static final String APP_PROPERTY_ASKZIA_ACTION_QWEN_EXTRACTION_PROMPT = "za.askzia.action.qwen.prompt.for.zia.turbo";
	public static final String APP_PROPERTY_ASKZIA_ACTION_SLIDESHOW_TITLE_EXTRACTION_PROMPT = "za.askzia.slideshowtitle.prompt.for.zia.turbo";
	/**
	 * These three za.action. keys sit inside the prompt block but are not prompt keys and do not
	 * follow the .prompt.for.zia.turbo pattern.
	 */
	public static final String APP_PROPERTY_ACTION_EXPORT_SINGLE_COMPONENT_ENABLE = "za.action.export.singlecomponent.enable";
	public static final String APP_PROPERTY_ACTION_PREVIOUS_QUERY_DETAILS_ENABLE = "za.action.previous.query.details.enable";
	public static final String APP_PROPERTY_ACTION_MODULE_SKILLTYPE_ENABLE = "za.action.module.skilltype.enable";
	public static final String APP_PROPERTY_PRESCRIPTIVE_INSIGHTS_PROMPT = "za.askzia.prescriptive_insights.prompt.for.zia.turbo";
	/**
	 * Uses the module text "kda_column", PROMPT_KDA_COLUMNS, in its .qwen form; the next line is
	 * the plain form.
	 */
	public static final String APP_PROPERTY_KDA_COLUMNS_QWEN_PROMPT = "za.askzia.kda_column.qwen.prompt.for.zia.turbo";
	public static final String APP_PROPERTY_KDA_COLUMNS_OPEN_AI_PROMPT = "za.askzia.kda_column.prompt.for.zia.turbo";
	/**
	 * Uses PROMPT_COMPLEX_QUERY_EXTRACTION_MODULE; the three after it cover interpretation and the
	 * .qwen forms.
	 */
	public static final String APP_PROPERTY_COMPLEX_QUERY_EXTRACTION_PROMPT = "za.askzia.complex_query_extraction.prompt.for.zia.turbo";
	public static final String APP_PROPERTY_COMPLEX_QUERY_INTERPRETATION_PROMPT = "za.askzia.complex_query_interpretation.prompt.for.zia.turbo";
	public static final String APP_PROPERTY_COMPLEX_QUERY_QWEN_EXTRACTION_PROMPT = "za.askzia.complex_query_extraction.qwen.prompt.for.zia.turbo";
	public static final String APP_PROPERTY_COMPLEX_QUERY_QWEN_INTERPRETATION_PROMPT = "za.askzia.complex_query_interpretation.qwen.prompt.for.zia.turbo";

	/**
	 * Lower-case "qwen", the same text that appears as the ".qwen" segment inside the prompt keys
	 * above.
	 */
	public static final String PROMPT_QWEN_MODEL = "qwen";
	public static final String PROMPT_CLASSIFIER_MODULE = "classifier";
	/**
	 * "generic_classifier" ends with "classifier" on the line above, so an endsWith test on
	 * PROMPT_CLASSIFIER_MODULE matches both.
	 */
	public static final String PROMPT_COMMON_CLASSIFIER_MODULE = "generic_classifier";
	public static final String PROMPT_QDEXTRACTOR_MODULE = "qdextractor";
	public static final String PROMPT_ACTION_MODULE = "action";
    public static final String PROMPT_SLIDESHOW_TITLE_MODULE = "slideshowtitle";   
	public static final String PROMPT_CRITERIA_METAMATCHES = "criteriameta";
	/**
	 * The field says FILTER_INFO_USAGE_PROMPT but the value is the single word "filter".
	 */
	public static final String FILTER_INFO_USAGE_PROMPT = "filter";
	public static final String PROMPT_CHART_NARRATION = "chart_narration";
	/**
	 * Begins with "chart_narration", the module above, so startsWith on that module also matches
	 * this one.
	 */
	public static final String PROMPT_CHART_NARRATION_SIMPLE_RESPONSE = "chart_narration_simple";
    public static final String PROMPT_QUERY_MODULE = "query";	
	public static final String PROMPT_FORMULA_COLUMN_MODULE = "formula_column";
	public static final String APP_PROPERTY_ZIA_SKILL_CONFIGURATIONS_ENABLED = "za.zia.skill.configurations.enabled";
	/**
	 * The field ends _IMPLEMENTATION, while the value ends _IMPL_CLASS.
	 */
	public static final String MODIFY_ACTION_OPENAI_IMPLEMENTATION = "MODIFY_ACTION_OPENAI_IMPL_CLASS";
	// KDA
	public static final String PROMPT_PRESCRIPTIVE_INSIGHTS = "prescriptive_insights";
	/**
	 * The module text in the kda_column prompt keys above.
	 */
	public static final String PROMPT_KDA_COLUMNS = "kda_column";
	public static final String PROMPT_KEY_DRIVERS = "key_drivers";
	/**
	 * Shares "insight_" and "summary" with the next module, but neither value contains the other.
	 */
	public static final String PROMPT_INSIGHT_TABULAR_SUMMARY = "insight_tabular_summary";
	public static final String PROMPT_INSIGHT_SUMMARY = "insight_summary";
	public static final String PROMPT_FOLLOW_UP_QUERIES = "follow_up_queries";
	public static final String PROMPT_COMPLEX_QUERY_EXTRACTION_MODULE = "complex_query_extraction";
	public static final String PROMPT_COMPLEX_QUERY_INTERPRETATION_MODULE = "complex_query_interpretation";
	public static final String INITIAL_SUGGESTED_QUERIES_XML_FILE = "INITIAL_SUGGESTED_QUERIES_XML_FILE";
	/**
	 * Upper-case key for an XML file name, like the initial suggested queries key above.
	 */
	public static final String FOLLOWUP_QUERIES_XML_FILE = "FOLLOWUP_QUERIES_XML_FILE";
	/**
	 * Upper-case "DASHBOARD", while ACTION_SKILL_DASHBOARD is lower-case "dashboard". The
	 * two never compare equal with equals.
	 */
	public static final String TEMPLATE_SUB_CATEGORY_DASHBOARD = "DASHBOARD";
	public static final String INITIAL_SUGGESTED_QUERIES_EXCLUDE_TOKENS = "INITIAL_SUGGESTED_QUERIES_EXCLUDE_TOKENS";

   	public static final String APP_PROPERTY_ACTIONS_PREVIOUS_QUERIES_STORAGE_LIMIT = "za.zia.actions.previous.queries.storage.limit";
	/**
	 * Same number, 5, as ACTION_SKILL_DATA_DB_LIMIT_COUNT and OUTPUT_LIMIT, but the
	 * constants are separate, so changing one leaves the others at 5.
	 */
	public static final Integer ACTION_SKILL_PREVIOUS_QUERIES_STORAGE_LIMIT = 5 ;

	public static final String APP_PROPERTY_ACTION_SKILL_RESOLVED_INFORMATION_LIMIT_ENABLE = "za.zia.action.skill.resolved.information.limit.enable";
	/**
	 * The value says caching where the field says CACHE.
	 */
	public static final String APP_PROPERTY_CONTEXT_CACHE_ENABLED= "za.askzia.context.caching.enabled";
    
	//LLM_TRACER
	public static final String NLP_LLM_TRACER_INFO = "LLM_TRACER_INFO";
	
	/**
	 * The fields have no APP_PROPERTY_ prefix, but both values are dotted keys in the app-property
	 * style.
	 */
	public static final String ACTION_OPEN_RESOLVE_INFO_LIMIT = "za.open.action.resolveinfo.limit";
	public static final String ACTION_SKIP_ERROR_MSG_FOR_EXPORT = "za.askzia.unsavedchart.skip.errormsg.export";
	//LLM Works
	public static final String NLP_AI_VENDOR_ZIA = "zia";
	public static final String NLP_AI_VENDOR_OPENAI = "openai";
	/**
	 * User-facing English text rather than a key; it contains no quotes or backslashes, so it can
	 * go into a JSON string without escaping.
	 */
	public static final String DEFAULT_ERROR_RESPONSE = "Sorry, could not understand your question. Can you please provide more details or try rephrasing the question?";
	/**
	 * Shares the za.zia. start with the action keys rather than za.askzia.
	 */
	public static final String APP_PROPERTY_DISABLE_DASHBOARD_QUERY_SUGGESTION = "za.zia.querysuggestions.disable.dashboard";
	/**
	 * Entries are plain literals, not references to the key constants, so they match those
	 * constants only while both spell a key identically. For example, the first entry equals
	 * APP_PROPERTY_CLASSIFIER_ASKZIA_PROMPT, and the criteriameta entry equals
	 * APP_PROPERTY_CRITERIA_SECOND_PASS. Final fixes only the array reference, so any caller can
	 * still overwrite an element for the whole JVM.
	 */
	public static final String[] PROPERTIES_TO_BE_NEWLINE = {"za.askzia.classifier.prompt.for.zia.turbo",
    "za.askzia.query.prompt.for.zia.turbo",
	"za.askzia.formula_column.prompt.for.zia.turbo",
	"za.askzia.qdextractor.prompt.for.zia.turbo",
	"za.askzia.qdextractor.qwen.prompt.for.zia.turbo",
	"za.askzia.generic_classifier.prompt",
	"za.askzia.generic_classifier.qwen.prompt",
	"za.askzia.generic_classifier.action.followup.prompt",
	"za.askzia.generic_classifier.followup.prompt",
	"za.askzia.generic_classifier.gptsql.followup.prompt",
	"za.askzia.generic_classifier.gptformula.followup.prompt",
	"za.askzia.generic_classifier.slideshow.followup.prompt",
	"za.askzia.generic_classifier.dashboard.followup.prompt",
	"za.slideshow.modify.askzia.prompt.for.zia.turbo",
	"za.askzia.criteriameta.prompt.for.zia.turbo",
	"za.askzia.complex_query_extraction.prompt.for.zia.turbo",
	"za.askzia.complex_query_extraction.qwen.prompt.for.zia.turbo",
	"za.askzia.complex_query_interpretation.prompt.for.zia.turbo",
	"za.askzia.complex_query_interpretation.qwen.prompt.for.zia.turbo"};

	public static final String APP_PROPERTY_IS_SRL_MULTILINE_ENABLED = "za.fw.srl.is_multiline_enabled";
	/**
	 * Three keys for the same multiline switch at app, org and database level; the org and
	 * database values begin SRL_ORG_ and SRL_DB_.
	 */
	public static final String ORG_PROPERTY_IS_SRL_MULTILINE_ENABLED ="SRL_ORG_MULTILINE_ENABLED";
	public static final String DB_PROPERTY_IS_SRL_MULTILINE_ENABLED = "SRL_DB_MULTILINE_ENABLED";
	/**
	 * Starts ask.zia. with upper-case LLM; the next key shares ask.zia.LLM.narration. but neither
	 * value is a prefix of the other.
	 */
	public static final String PROPERTY_IS_LLM_NARRATION_ENABLED = "ask.zia.LLM.narration.enabled";
	public static final String PROPERTY_IS_LLM_NARRATION_ENABLED_FOR_SIMPLE_RESPONSE = "ask.zia.LLM.narration.simpleresponse.enabled";
	/**
	 * Follows the same prompt key pattern, using PROMPT_CHART_NARRATION and
	 * PROMPT_CHART_NARRATION_SIMPLE_RESPONSE in their .qwen form.
	 */
	public static final String SYS_NARRATION_PROMPT = "za.askzia.chart_narration.qwen.prompt.for.zia.turbo";
	public static final String SYS_NARRATION_SIMPLE_PROMPT = "za.askzia.chart_narration_simple.qwen.prompt.for.zia.turbo";

	//AGENTIC FRAMEWORK
	public static final String ZLABS_AGENTIC_FRAMEWORK_REPORT_CREATION_ENABLED = "za.askzia.zlabs.agentic.framework.report_creation.enabled";
	
	public static final String ZLABS_REPORT_CREATION_AGENT_ID = "ZLABS_REPORT_CREATION_AGENT_ID";

	public static final String ZLABS_REPORT_CREATION_AGENT_ORG_ID = "ZLABS_REPORT_CREATION_AGENT_ORG_ID";

	public static final String ENABLE_ZLABS_AGENTIC_FLOW = "ENABLE_ZLABS_AGENTIC_FLOW";
	/**
	 * The value drops the PROPERTY_ of the field name, reading
	 * NLP_ANALYTICS_PLATFORMAI_INVOKER_CLASS.
	 */
	public static final String NLP_PROPERTY_ANALYTICS_PLATFORMAI_INVOKER_CLASS = "NLP_ANALYTICS_PLATFORMAI_INVOKER_CLASS";
	/**
	 * A dotted lower-case key among upper-case ones.
	 */
	public static final String NLP_PROPERTY_ANALYTICS_SERVER_URL = "analytics.server.url";
	
	public static final String ASKZIA_ZLABS_AGENT_CLASS = "ASKZIA_ZLABS_AGENT_CLASS";
	/**
	 * Inserts OUTPUT_BUILDER_ before _CLASS in the agent class key above.
	 */
	public static final String ASKZIA_ZLABS_AGENT_OUTPUT_BUILDER_CLASS = "ASKZIA_ZLABS_AGENT_OUTPUT_BUILDER_CLASS";

	public static final String CONCEPT = "concept";
	/**
	 * The value is the generic "type", so in a JSON object that also has other type-like fields it
	 * must sit under the concept entry to stay apart.
	 */
	public static final String CONCEPT_TYPE = "type";
	public static final String CONCEPT_FORECAST_TYPE = "forecastType";
	public static final String CONCEPT_FORECAST_DURATION = "forecastDuration";
	/**
	 * The field says IS_RANGE but the value is "isRangeQuery".
	 */
	public static final String CONCEPT_FORECAST_IS_RANGE = "isRangeQuery";
	/**
	 * "forecast" is a prefix of "forecastType" and "forecastDuration", so startsWith tests on it
	 * match all three.
	 */
	public static final String CONCEPT_FORECAST ="forecast";
	public static final String CONCEPT_TREND = "trend";
	public static final String CONCEPT_ASSOCIATED_DIMENSION_INDEX = "associatedDimensionIndex";

	public static final String APP_PROPERTY_REPORT_CREATION_AGENT_MODEL = "za.askzia.report_creation_agent.model";
	
	public static final String CRITERIA_IS_FUTURE_DATE = "isFutureDate";
	/**
	 * CamelCase JSON names; "criteriaValues" is plural and case-sensitive.
	 */
	public static final String CRITERIA_CRITERIA_VALUES = "criteriaValues";
	public static final String CRITERIA_CRITERIA_TYPE = "criteriaType";
	public static final String AXIS_POSITION = "axisPosition";
	public static final String CONSTRUCT_OUTPUT = "constructOutput";
	/**
	 * Snake-case "json_validator", in the same style as the PROMPT_* module names.
	 */
	public static final String JSON_VALIDATOR_PROMPT = "json_validator";

	/**
	 * Shares the za.askzia.report_creation_agent. start with the model key above, then ends
	 * .narration.prompt.
	 */
	public static final String AGENTIC_FLOW_REPORT_CREATION_NARRATION_PROMPT = "za.askzia.report_creation_agent.narration.prompt";
}
