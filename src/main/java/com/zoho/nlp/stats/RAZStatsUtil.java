/*
 * Supplies the fixed list of stat label names through one shared array.
 */
package com.zoho.nlp.stats;

public class RAZStatsUtil {

   


    /**
     * The labels mix upper-case field names with names in Class.method form, and getStatsLabels
     * hands them out in exactly this order. Final fixes only the array reference, not its
     * elements, so any code holding the array can overwrite an entry. A new label is added by
     * placing it in this array; nothing else in the class needs to change.
     */
    public static final String[] STATS_LABELS = new String[]{
        "DBID","ZUID","ORGID","TIME_STAMP","TEMPLATE_TOKENS","TOKENS_SELECTED","MEASURE_TOKENS","DIMENSION_TOKENS","DATECRITERIA_TOKENS","NUMERICCRITERIA_TOKENS","STRINGCRITERIA_TOKENS","CRITERIAKEY_TOKENS","REPORTSTYPE_TOKENS","GRAPH_ENGINE","ASInterpreter.getModifiedOrgASSpans","ASInterpreter.getNextTemplateForSuggestion","ASInterpreter.getNLPQueryDetails","JSONToASQueryDetails.updatedMetaDataHolder","NLPCoreEngine.getNERSpans","RAZEngine.interpret","DataModelHander.getNLPDataBaseFromRedis","DataModelHander.getNLPDataBaseFromService","DataModelHander.getNLPClusterFromRedis","DataModelHander.getNLPClusterFromService","ImplicitEntityMatchFinder.getMapperCombinations","ExplicitEntityMatchFinder.populateExplicitEntityMatches","ImplicitEntityMatchFinder.populateImplicitEntityMatches","InterpretationEngine.getRAZDetails","RankingEngine.getSortedMapperCombinations","MAPPER_COMBINATIONS","PrimaryColumnDataAPI.getDataMatches","PrimaryColumnDataAPI.getDictSpans","AnalyticsColumnDataAPI.getDataMatches","AnalyticsColumnDataAPI.getDictSpans","DATA_FETCH_TYPE","META_FETCH_TYPE","DATA_TRIE_SIZE","META_TRIE_SIZE","STATUS","QUERY_INPUT_TYPE","DB_CONNECTOR_TYPE","SENTENCE","REPORTS_GRAPHENGINE","TIME_TAKEN","USER_COUNTRY","USER_LANGUAGE" ,"USER_TIMEZONE","PLAN_NAME","DB_PERMISSION_TYPE","POS_SENTENCE","ISCONV","QUERY_LANGUAGE","FORECAST_TYPE_TOKENS","TREND_TYPE_TOKENS","WHTYPE_TOKENS","WHO_TOKENS","WHERE_TOKENS" ,"WHEN_TOKENS","WHAT_TOKENS","WHICH_TOKENS","HOWMUCH_TOKENS","HOWMANY_TOKENS","IS_ZOHOCORP","ZIA_REQUEST_MODE","DICTIONARY_MATCHES_OUTPUT","OPENNLP_NER_OUTPUT","SPACY_NER_OUTPUT","SpacyNER.getNERSpans","SpacyClassifier.getConvType","OLD_CONV_OUTPUT","NEW_CONV_OUTPUT","ConversationSkillEngine.process","IS_CONV_NEW_FLOW","IS_INIT_CONV_REQUEST","CLASSIFIER_ENGINE","EXTRACTION_ENGINE","CQ_EXTRACTION_ENGINE","CQ_SUMMARIZATION_ENGINE","KDA_COLUMN_SUGGESTION_ENGINE","SKILL_TYPE","SKILL_ACTION","SKILL_MODULE","SKILL_FOLLOW_UP","IS_CQ_FALLBACK",
        "NUM_OF_LLM_CALLS","CLASSIFIER_LLM_TIME","EXTRACTION_LLM_TIME","CQ_EXTRACTION_LLM_TIME","CQ_SUMMARIZATION_LLM_TIME","KDA_COLUMN_SUGGESTION_LLM_TIME","RECOMMENDATION_LLM_TIME","OTHER_LLM_TIME","CLASSIFIER_LLM_STATUS","EXTRACTION_LLM_STATUS","CQ_EXTRACTION_LLM_STATUS","CQ_SUMMARIZATION_LLM_STATUS","KDA_COLUMN_SUGGESTION_LLM_STATUS","RECOMMENDATION_LLM_STATUS","OTHER_LLM_STATUS",
        "recallForCriteriaMetaData","IS_COMPLETE_SRL_DATA_AVAILABLE_TRIE"};

    /**
     * Returns the shared array itself, not a copy, so a caller that assigns into it changes the
     * labels every other caller sees.
     */
    public static String[] getStatsLabels() {
        return STATS_LABELS;
    }
}
