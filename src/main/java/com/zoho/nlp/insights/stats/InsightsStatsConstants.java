/*
 * String keys for recording statistics about an insights request: who asked and in which language
 * and verbosity, which dimensions, measures and criteria were used, table, cache and query counts
 * and timings, and per-insight execution times. Each constant's value is its own name, so the key
 * text and the constant name match.
 */
package com.zoho.nlp.insights.stats;

public class InsightsStatsConstants {
    /**
     * Keys describing the request and the user who made it.
     */
    public static final String TIME_STAMP = "TIME_STAMP";
    public static final String ZUID = "ZUID";
    public static final String IS_ZOHOCORP = "IS_ZOHOCORP";
    public static final String USER_COUNTRY = "USER_COUNTRY";
    public static final String INSIGHTS_LANGUAGE = "INSIGHTS_LANGUAGE";
    public static final String INSIGHTS_VERBOSITY = "INSIGHTS_VERBOSITY";

    /**
     * Keys for the request's inputs, before and after refinement.
     */
    public static final String DIMENSIONS = "DIMENSIONS";
    public static final String MEASURES = "MEASURES";
    public static final String CRITERIA = "CRITERIA";
    public static final String REFINED_DIMENSIONS = "REFINED_DIMENSIONS";
    public static final String REFINED_MEASURES = "REFINED_MEASURES";

    /**
     * Keys for tables created or inserted into, their average times, and cache tables and calls.
     */
    public static final String TABLES_CREATED_OR_INSERTED = "TABLES_CREATED_OR_INSERTED";
    public static final String TABLES_CREATED_AVG_TIME = "TABLES_CREATED_AVG_TIME";
    public static final String TABLES_INSERTED_AVG_TIME = "TABLES_INSERTED_AVG_TIME";
    public static final String CE_CACHE_TABLES = "CE_CACHE_TABLES";
    public static final String CE_CALLS = "CE_CALLS";
    public static final String INSIGHTS = "INSIGHTS";

    /**
     * Keys for the outcome, the source of query data, timings and rows fetched.
     */
    public static final String EXCEPTIONS = "EXCEPTIONS";
    public static final String STATUS = "STATUS";
    public static final String QUERYDATA_FROM_CE_CACHE = "QUERYDATA_FROM_CE_CACHE";
    public static final String QUERYDATA_FROM_SQLITE = "QUERYDATA_FROM_SQLITE";
    public static final String EXECUTION_TIME = "EXECUTION_TIME";
    public static final String IS_USER_TRIGGERED = "IS_USER_TRIGGERED";
    public static final String GET_DATA_AVG_TIME = "GET_DATA_AVG_TIME";
    public static final String ROWS_FETCHED = "ROWS_FETCHED";
    public static final String REQUEST_TYPE = "REQUEST_TYPE";
    
    /**
     * Keys for one insight's object and its data and narration times.
     */
    public static final String OBJECT_ID = "OBJECT_ID";
    public static final String INSIGHT_DATA_EXEC_TIME = "INSIGHT_DATA_EXEC_TIME";
    public static final String INSIGHT_NR_EXEC_TIME = "INSIGHT_NR_EXEC_TIME";

    
    /**
     * The class holds only static constants, so an instance carries no state.
     */
    public InsightsStatsConstants() {

    }

}
