/*
 * Fixes an ordered list of stats labels taken from StatsConstants and hands it out through
 * getStatsLabels.
 */
package com.zoho.nlp.stats.raz;

public class RAZStatsUtil {
  
  /**
   * Only some StatsConstants keys are listed. QUERY_MODE, TRANSLATIONENGINE_TRANSLATE and the
   * DATAMODELHANDLER keys without a REDIS or SERVICE suffix are left out. Some entries are plain
   * names like SENTENCE, while others hold Class.method strings. Adding a label at the end leaves
   * the position of every existing label unchanged.
   */
  public static final String[] STATS_LABELS = new String[]{
    StatsConstants.DBID,
    StatsConstants.ZUID,
    StatsConstants.ORGID,
    StatsConstants.TIME_STAMP,
    StatsConstants.TEMPLATE_TOKENS,
    StatsConstants.TOKENS_SELECTED,
    StatsConstants.MEASURE_TOKENS,
    StatsConstants.DIMENSION_TOKENS,
    StatsConstants.DATECRITERIA_TOKENS,
    StatsConstants.NUMERICCRITERIA_TOKENS,
    StatsConstants.STRINGCRITERIA_TOKENS,
    StatsConstants.CRITERIAKEY_TOKENS,
    StatsConstants.REPORTSTYPE_TOKENS,
    StatsConstants.GRAPH_ENGINE,
    StatsConstants.ASINTERPRETER_GETMODIFIEDORGASSPANS,
    StatsConstants.ASINTERPRETER_GETNEXTTEMPLATEFORSUGGESTION,
    StatsConstants.ASINTERPRETER_GETNLPQUERYDETAILS,
    StatsConstants.JSONTOASQUERYDETAILS_UPDATEMETADATAHOLDER,
    StatsConstants.NLPCOREENGINE_GETNERSPANS,
    StatsConstants.RAZENGINE_INTERPRET,
    StatsConstants.DATAMODELHANDLER_GETNLPDATABASE_FROM_REDIS,
    StatsConstants.DATAMODELHANDLER_GETNLPDATABASE_FROM_SERVICE,
    StatsConstants.DATAMODELHANDLER_GETNLPCLUSTER_FROM_REDIS,
    StatsConstants.DATAMODELHANDLER_GETNLPCLUSTER_FROM_SERVICE,
    StatsConstants.EXPLICITENITITYMATCHER_POPULATEEXPLICITENTITIES,
    StatsConstants.IMPLICITENTITYMATCHER_GETMAPPERCOMBINATIONS,
    StatsConstants.INTERPRETATIONENGINE_GETRAZDETAILS,
    StatsConstants.RANKINGENGINE_GETSORTEDMAPPERCOMB,
    StatsConstants.MAPPER_COMBINATIONS,
    StatsConstants.DATA_FETCH_TYPE,
    StatsConstants.META_FETCH_TYPE,
    StatsConstants.DATA_TRIE_SIZE,
    StatsConstants.META_TRIE_SIZE,
    StatsConstants.STATUS,
    StatsConstants.QUERY_INPUT_TYPE,
    StatsConstants.DB_CONNECTOR_TYPE,
    StatsConstants.SENTENCE,
    StatsConstants.REPORTS_GRAPHENGINE,
    StatsConstants.TIME_TAKEN,
    StatsConstants.USER_COUNTRY,
    StatsConstants.USER_LANGUAGE,
    StatsConstants.USER_TIMEZONE,
    StatsConstants.PLAN_NAME,
    StatsConstants.DB_PERMISSION_TYPE,
    StatsConstants.POS_SENTENCE
    };
  
  /**
   * Returns the public array itself, not a copy, so a caller writing into it changes the labels
   * every other caller sees.
   */
  public static String[] getStatsLabels(){
    return STATS_LABELS;
  }
}
