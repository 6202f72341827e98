/*
 * Holds the string constants used as keys, component labels and values when recording per-request
 * statistics. It also has one helper that turns a connector key into an upper-case connector
 * label, such as the ones listed with DB_CONNECTOR_TYPE. The constants are plain literals, so any
 * code that compares or stores them depends on the literal text, not the constant name. The only
 * shared state is the static connector map, which is filled once when the class is initialized and
 * read by getConnectorType.
 */
package com.zoho.nlp.stats;

import java.util.HashMap;
import java.util.Map;

public class StatsConstants {
    
    // Task level stats key
    public static final String SENTENCE = "SENTENCE";
    /**
     * Like most keys here, the value equals the constant's name; the exceptions noted below are
     * worth checking before matching on text.
     */
    public static final String POS_SENTENCE = "POS_SENTENCE";

    /**
     * Keys for each recognizer's or conversation step's output; OPENNLP_OUTPUT and SPACY_OUTPUT
     * carry an extra "_NER" in their values, so lookups must use the constants rather than their
     * names.
     */
    public static final String DICTIONARY_MATCHES_OUTPUT = "DICTIONARY_MATCHES_OUTPUT";
    public static final String OPENNLP_OUTPUT = "OPENNLP_NER_OUTPUT";
    public static final String SPACY_OUTPUT = "SPACY_NER_OUTPUT";
    public static final String OLD_CONV_OUTPUT = "OLD_CONV_OUTPUT";
    public static final String NEW_CONV_OUTPUT = "NEW_CONV_OUTPUT";
    public static final String IS_CONV_NEW_FLOW = "IS_CONV_NEW_FLOW";
    public static final String IS_INIT_CONV_REQUEST = "IS_INIT_CONV_REQUEST";
    /**
     * QUERY_MODE is the key, and the next three constants are its possible values, each prefixed
     * with the key's own text.
     */
    public static final String QUERY_MODE = "QUERY_MODE";
    public static final String QUERY_MODE_QUERYSUGGESTION = "QUERY_MODE_QUERYSUGGESTION";
    public static final String QUERY_MODE_RECENTQUERY = "QUERY_MODE_RECENTQUERY";
    public static final String QUERY_MODE_FREESTYLE = "QUERY_MODE_FREESTYLE";


    /**
     * The value drops the underscore ("ISCONV"), so it differs from the constant name.
     */
    public static final String IS_CONV = "ISCONV";
    public static final String ZIA_REQUEST_MODE = "ZIA_REQUEST_MODE";
    public static final String QUERY_LANGUAGE = "QUERY_LANGUAGE";
    /**
     * Identifier keys for the request's database, user and organization.
     */
    public static final String DBID = "DBID";
    public static final String ZUID = "ZUID";
    public static final String ORGID = "ORGID";
    public static final String IS_ZOHOCORP = "IS_ZOHOCORP";
    public static final String TIME_STAMP = "TIME_STAMP";

    // Meta-data/data matches to try to extract from a phrase in consolidated query
    public static final String TEMPLATE_TOKENS = "TEMPLATE_TOKENS";
    /**
     * Token-category keys; the question-word ones from WHO to HOWMANY follow the same NAME_TOKENS
     * pattern.
     */
    public static final String TOKENS_SELECTED = "TOKENS_SELECTED";
    public static final String MEASURE_TOKENS = "MEASURE_TOKENS";
    public static final String DIMENSION_TOKENS = "DIMENSION_TOKENS";
    public static final String DATECRITERIA_TOKENS = "DATECRITERIA_TOKENS";
    public static final String NUMERICCRITERIA_TOKENS = "NUMERICCRITERIA_TOKENS";
    public static final String STRINGCRITERIA_TOKENS = "STRINGCRITERIA_TOKENS";
    public static final String CRITERIAKEY_TOKENS = "CRITERIAKEY_TOKENS";
    public static final String REPORTSTYPE_TOKENS = "REPORTSTYPE_TOKENS";
    public static final String FORECAST_TYPE_TOKENS = "FORECAST_TYPE_TOKENS";
    public static final String TREND_TYPE_TOKENS = "TREND_TYPE_TOKENS";
    public static final String WHTYPE_TOKENS = "WHTYPE_TOKENS";
    public static final String WHO_TOKENS = "WHO_TOKENS";
    public static final String WHERE_TOKENS = "WHERE_TOKENS";
    public static final String WHEN_TOKENS = "WHEN_TOKENS";
    public static final String WHAT_TOKENS = "WHAT_TOKENS";
    public static final String WHICH_TOKENS = "WHICH_TOKENS";
    public static final String HOWMUCH_TOKENS = "HOWMUCH_TOKENS";
    public static final String HOWMANY_TOKENS = "HOWMANY_TOKENS";

    // components called during query processing
    public static final String GRAPH_ENGINE = "GRAPH_ENGINE";
    /**
     * Component labels take the form "Class.method"; several constant names are shortened or
     * differ from their values, e.g. JSONTOASQUERYDETAILS_UPDATEMETADATAHOLDER holds
     * "updatedMetaDataHolder".
     */
    public static final String ASINTERPRETER_GETMODIFIEDORGASSPANS = "ASInterpreter.getModifiedOrgASSpans";
    public static final String ASINTERPRETER_GETNEXTTEMPLATEFORSUGGESTION = "ASInterpreter.getNextTemplateForSuggestion";
    public static final String ASINTERPRETER_GETNLPQUERYDETAILS = "ASInterpreter.getNLPQueryDetails";
    public static final String JSONTOASQUERYDETAILS_UPDATEMETADATAHOLDER = "JSONToASQueryDetails.updatedMetaDataHolder";
    public static final String NLPCOREENGINE_GETNERSPANS = "NLPCoreEngine.getNERSpans";
    public static final String SPACYNER_GETNERSPANS = "SpacyNER.getNERSpans";
    public static final String SPACYCLASSIFIER_GET_CONV_TYPE = "SpacyClassifier.getConvType";
    public static final String RAZENGINE_INTERPRET = "RAZEngine.interpret";
    public static final String CONVERSATIONSKILLENGINE_PROCESS = "ConversationSkillEngine.process";
    /**
     * These six values spell the class as "DataModelHander" exactly as written, so anything that
     * matches on these labels must use that literal.
     */
    public static final String DATAMODELHANDLER_GETNLPDATABASE = "DataModelHander.getNLPDataBase";
    public static final String DATAMODELHANDLER_GETNLPDATABASE_FROM_REDIS = "DataModelHander.getNLPDataBaseFromRedis";
    public static final String DATAMODELHANDLER_GETNLPDATABASE_FROM_SERVICE = "DataModelHander.getNLPDataBaseFromService";
    public static final String DATAMODELHANDLER_GETNLPCLUSTER = "DataModelHander.getNLPCluster";
    public static final String DATAMODELHANDLER_GETNLPCLUSTER_FROM_REDIS = "DataModelHander.getNLPClusterFromRedis";
    public static final String DATAMODELHANDLER_GETNLPCLUSTER_FROM_SERVICE = "DataModelHander.getNLPClusterFromService";
    /**
     * The constant names say ENITITY and MATCHER, while the values say Entity and MatchFinder;
     * code should refer to the constants, not retype the text.
     */
    public static final String EXPLICITENITITYMATCHER_POPULATEEXPLICITENTITIES = "ExplicitEntityMatchFinder.populateExplicitEntityMatches";
    public static final String IMPLICITENTITYMATCHER_POPULATEIMPLICITENTITIES = "ImplicitEntityMatchFinder.populateImplicitEntityMatches";
    public static final String IMPLICITENTITYMATCHER_GETMAPPERCOMBINATIONS = "ImplicitEntityMatchFinder.getMapperCombinations";
    public static final String INTERPRETATIONENGINE_GETRAZDETAILS = "InterpretationEngine.getRAZDetails";
    public static final String RANKINGENGINE_GETSORTEDMAPPERCOMB = "RankingEngine.getSortedMapperCombinations";
    public static final String PRIMARYCOLUMNDATAAPI_GETDATAMATCHES = "PrimaryColumnDataAPI.getDataMatches";
    public static final String PRIMARYCOLUMNDATAAPI_GETDICTSPANS = "PrimaryColumnDataAPI.getDictSpans";
    public static final String ANALYTICSCOLUMNDATAAPI_GETDATAMATCHES = "AnalyticsColumnDataAPI.getDataMatches";
    public static final String ANALYTICSCOLUMNDATAAPI_GETDICTSPANS = "AnalyticsColumnDataAPI.getDictSpans";
    public static final String TRANSLATIONENGINE_TRANSLATE = "TranslationEngine.translate";
    public static final String INTERPRETATION_ENGINE_INTERPRET = "InterpretationEngine.interpret";
    public static final String NLPCORE_ENGINE_PROCESS_SENTENCE = "NLPCoreEngine.processSentence";
    public static final String DATEDETECTOR_DETECTDATES = "DateDetector.detectDates";
    public static final String AGG_NER_FIND = "AggregateNamedEntityRecognizer.find";
    public static final String EXTRACT_QD_EXTRACT = "ExtractQueryDetailsForReports.extract";
    public static final String OPENAI_SKILL_IDENTIFIER_GETSKILLTYPE = "OpenAISkillIdentifier.getSkillType";
    public static final String OPENAI_SKILL_ACTION_IDENTIFIER_GETSKILLTYPE = "OpenAIActionSkillIdentifier.getSkillType";
    public static final String OPENAI_QD_EXTRACT_GETNLPQD = "OpenAIQDExtraction.getNLPQueryDetails";
    /**
     * The value names the full method, so it is much longer than the constant name suggests.
     */
    public static final String EXPLICIT_CRITERIA_DATAMATCHES = "ExplicitCriteriaMatchFinder.updateMetaDataInformationUsingDistinctDataForEachCriteria";
    public static final String CHATGPT_SKILL_ENGINE_EXTRACT_OUTPUT = "ChatGPTSkillEngine.getExtractedOutputForAction";
    public static final String OPENAI_ACTION_EXTRACT_GETEXTRACTION = "OpenAIQueryDetailsExtractor.getActionExtraction";
    public static final String SLIDESHOW_EXTRACTION_OUTPUT ="SlideshowModifyActionSkillEngine.processSubskill";
    public static final String OPENAI_ACTION_EXTRACTION_CHATGPTRESP = "OpenAIActionExtractionEngine.getChatGPTResponse";

    /**
     * Unlike the keys above, this label and the labels below are readable phrases that contain
     * spaces.
     */
    public static final String SQL_GPT = "SQL Chatgpt Process";

    /**
     * Generic field names for a step's input, output and message.
     */
    public final static String INPUT = "Input";
    public final static String OUTPUT = "Output";
    public final static String MESSAGE = "Message"; 

    /**
     * Message text stating that no stats are available because the tracer property is off.
     */
    public static final String PROPERTY_NOT_ENABLED = "Tracer property not enabled. So no stats available to process";

    /**
     * Readable labels for the stages of complex-query processing, from the engine itself through
     * extraction, static processing and interpretation.
     */
    public final static String COMPLEX_QUERY_ENGINE = "Complex Query Engine";
    public final static String COMPLEX_QUERY_EXTRACTION = "Complex Query Extraction";
    public final static String COMPLEX_QUERY_LLM_EXTRACTION_CALL = "Complex Query LLM Extraction Call";
    public final static String COMPLEX_QUERY_STATIC_QUERY_PROCESSOR = "Complex Query - Static Query Processor";
    public final static String COMPLEX_QUERY_INTERPRETATION = "Complex Query Interpretation";
    public final static String COMPLEX_QUERY_LLM_INTERPRETATION_CALL = "Complex Query LLM Interpretation Call";

    /**
     * Each prefix ends in ": " so detail text can be appended directly; e.g.
     * CQ_COMPUTATION_MESSAGE + "42" gives "Computed Results: 42".
     */
    public final static String CQ_CLASSIFICATION_MESSAGE = "Complex Query Classification: ";
    public final static String CQ_EXTRACTION_MESSAGE = "LLM Extracted Details: ";
    public final static String CQ_EXTRACTED_QUERY_DETAILS_MESSAGE = "Extracted Complex Query Details: ";
    public final static String CQ_REFINED_QUERY_DETAILS_MESSAGE = "Refined Complex Query Details: ";
    public final static String CQ_COMPUTATION_MESSAGE = "Computed Results: ";
    public final static String CQ_INTERPRETATION_MESSAGE = "Interpretations: ";

    //mapper Combinations
    public static final String MAPPER_COMBINATIONS = "MAPPER_COMBINATIONS";
    /**
     * Fetch-source values; the DATAMODELHANDLER labels above have matching _FROM_REDIS and
     * _FROM_SERVICE variants.
     */
    public static final String FETCH_LRU = "LRU";
    public static final String FETCH_REDIS = "REDIS";
    public static final String FETCH_SERVICE = "SERVICE";
    
    /**
     * Keys for how data and metadata were fetched, the sizes of their tries, and a status.
     */
    public static final String DATA_FETCH_TYPE = "DATA_FETCH_TYPE";
    public static final String META_FETCH_TYPE = "META_FETCH_TYPE";
    public static final String DATA_TRIE_SIZE = "DATA_TRIE_SIZE";
    public static final String META_TRIE_SIZE = "META_TRIE_SIZE";
    public static final String STATUS = "STATUS";

    /**
     * QUERY_INPUT_TYPE is the key; the voice constant's value is "TEXT_BOX_ASK", which does not
     * contain VOICE.
     */
    public static final String QUERY_INPUT_TYPE = "QUERY_INPUT_TYPE";
    public static final String QUERY_INPUT_TEXTBOX_TYPED = "TEXT_BOX_TYPED";
    public static final String QUERY_INPUT_TEXTBOX_VOICE = "TEXT_BOX_ASK";
    public static final String QUERY_INPUT_QUERYSUGGESTION = "QUERY_SUGGESTION";

    /**
     * MULTI_CONNECTOR and NO_CONNECTOR have no entry in the key map, so getConnectorType returns
     * them only if a caller passes a key that upper-cases to the same text, e.g.
     * "multi_connector".
     */
    public static final String DB_CONNECTOR_TYPE = "DB_CONNECTOR_TYPE";
    public static final String ZOHO_CRM_CONNECTOR = "ZOHO_CRM";
    public static final String ZOHO_PROJECTS_CONNECTOR = "ZOHO_PROJECTS";
    public static final String ZOHO_BOOKS_CONNECTOR = "ZOHO_BOOKS";
    public static final String ZOHO_DESK_CONNECTOR = "ZOHO_DESK";
    public static final String MULTI_CONNECTOR = "MULTI_CONNECTOR";
    public static final String NO_CONNECTOR = "NO_CONNECTOR";

    /**
     * Lower-case lookup keys for connectorKeyMapForStats; the lookup is case-sensitive, so
     * "ZOHOCRM" does not match.
     */
    public static final String ZOHO_CRM_CONNECTOR_KEY = "zohocrm";
    public static final String ZOHO_PROJECTS_CONNECTOR_KEY = "projects";
    public static final String ZOHO_BOOKS_CONNECTOR_KEY = "zbooks";
    public static final String ZOHO_DESK_CONNECTOR_KEY = "zohodesk";


    /**
     * Keys for the user's country, language and time zone settings.
     */
    public static final String USER_COUNTRY = "USER_COUNTRY";
    public static final String USER_LANGUAGE = "USER_LANGUAGE";
    public static final String USER_TIMEZONE = "USER_TIMEZONE";

    /**
     * Maps each lower-case connector key to its label and is filled by the static block below at
     * class load; it is a public mutable HashMap, so any entry added elsewhere also changes what
     * getConnectorType returns.
     */
    public static Map<String,String> connectorKeyMapForStats = new HashMap<>(); 
    static {
        connectorKeyMapForStats.put(ZOHO_CRM_CONNECTOR_KEY, ZOHO_CRM_CONNECTOR);
        connectorKeyMapForStats.put(ZOHO_PROJECTS_CONNECTOR_KEY, ZOHO_PROJECTS_CONNECTOR);
        connectorKeyMapForStats.put(ZOHO_BOOKS_CONNECTOR_KEY, ZOHO_BOOKS_CONNECTOR);
        connectorKeyMapForStats.put(ZOHO_DESK_CONNECTOR_KEY, ZOHO_DESK_CONNECTOR);
        
    }
    /**
     * Returns the mapped label for a known key and otherwise upper-cases the key in the default
     * locale; e.g. "zbooks" returns the books connector label instead of "ZBOOKS", while "ZOHOCRM"
     * is not a key and comes back unchanged.
     */
    public static String getConnectorType(String connectorKey)
    {
        if(connectorKeyMapForStats.containsKey(connectorKey))
        {
            return connectorKeyMapForStats.get(connectorKey);
        }
        // A null key fails the containsKey check and then throws NullPointerException here.
        return connectorKey.toUpperCase();
    }

    /**
     * Keys for graph-engine reports, elapsed time, plan name and database permission type.
     */
    public static final String REPORTS_GRAPHENGINE = "REPORTS_GRAPHENGINE";
    public static final String TIME_TAKEN = "TIME_TAKEN";
    public static final String PLAN_NAME = "PLAN_NAME";
    public static final String DB_PERMISSION_TYPE = "DB_PERMISSION_TYPE";

    /**
     * Its value is camelCase, unlike the upper-case keys around it.
     */
    public static final String LLM_CRITERIA_RECALL = "recallForCriteriaMetaData";

    /**
     * Names of the engines; the TIME and STATUS keys below repeat this list, adding RECOMMENDATION
     * and OTHER buckets.
     */
    public static final String CLASSIFIER_ENGINE = "CLASSIFIER_ENGINE";
    public static final String EXTRACTION_ENGINE = "EXTRACTION_ENGINE";
    public static final String CQ_EXTRACTION_ENGINE = "CQ_EXTRACTION_ENGINE";
    public static final String CQ_SUMMARIZATION_ENGINE = "CQ_SUMMARIZATION_ENGINE";
    public static final String KDA_COLUMN_SUGGESTION_ENGINE = "KDA_COLUMN_SUGGESTION_ENGINE";
    /**
     * Keys for the chosen skill's type, action, module and follow-up, and whether the
     * complex-query path fell back.
     */
    public static final String SKILL_TYPE = "SKILL_TYPE";
    public static final String SKILL_ACTION = "SKILL_ACTION";
    public static final String SKILL_MODULE = "SKILL_MODULE";
    public static final String SKILL_FOLLOW_UP = "SKILL_FOLLOW_UP";
    public static final String IS_CQ_FALLBACK = "IS_CQ_FALLBACK";
    /**
     * Count key for the number of LLM calls.
     */
    public static final String NUM_OF_LLM_CALLS = "NUM_OF_LLM_CALLS";
    public static final String CLASSIFIER_LLM_TIME = "CLASSIFIER_LLM_TIME";
    public static final String EXTRACTION_LLM_TIME = "EXTRACTION_LLM_TIME";
    public static final String CQ_EXTRACTION_LLM_TIME = "CQ_EXTRACTION_LLM_TIME";
    public static final String CQ_SUMMARIZATION_LLM_TIME = "CQ_SUMMARIZATION_LLM_TIME";
    public static final String KDA_COLUMN_SUGGESTION_LLM_TIME = "KDA_COLUMN_SUGGESTION_LLM_TIME";
    public static final String RECOMMENDATION_LLM_TIME = "RECOMMENDATION_LLM_TIME";
    public static final String OTHER_LLM_TIME = "OTHER_LLM_TIME";
    public static final String CLASSIFIER_LLM_STATUS = "CLASSIFIER_LLM_STATUS";
    public static final String EXTRACTION_LLM_STATUS = "EXTRACTION_LLM_STATUS";
    public static final String CQ_EXTRACTION_LLM_STATUS = "CQ_EXTRACTION_LLM_STATUS";
    public static final String CQ_SUMMARIZATION_LLM_STATUS = "CQ_SUMMARIZATION_LLM_STATUS";
    public static final String KDA_COLUMN_SUGGESTION_LLM_STATUS = "KDA_COLUMN_SUGGESTION_LLM_STATUS";
    public static final String RECOMMENDATION_LLM_STATUS = "RECOMMENDATION_LLM_STATUS";
    public static final String OTHER_LLM_STATUS = "OTHER_LLM_STATUS";

    /**
     * Short engine identifier values, distinct from the *_ENGINE keys above, whose values repeat
     * their constant names.
     */
    public static final String NATIVE_ENGINE ="NATIVE";
    public static final String ZOHO_LLM_ENGINE ="ZOHO_LLM";
    public static final String OPENAI_ENGINE = "OPENAI";

    public static final String INSIGHTS_AS_SKILL = "INSIGHTS_AS_SKILL";

    /**
     * A key whose value is the same as its name, for a flag about whether complete SRL data is
     * available in the trie.
     */
    public static final String IS_COMPLETE_SRL_DATA_AVAILABLE_TRIE = "IS_COMPLETE_SRL_DATA_AVAILABLE_TRIE";
}
