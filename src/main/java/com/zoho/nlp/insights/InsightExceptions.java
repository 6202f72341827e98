/*
 * Holds one static InsightErrorCode per failure case, built once when the class loads. Each pairs
 * a number, a name and a message text. The numbers fall into loose groups: meta preprocessing
 * first, then the SQLite steps, then general generation failures, and last the data-availability
 * and engine cases.
 */
package com.zoho.nlp.insights;

/**
 * Catalogue of insight error codes. Numbers run consecutively from 900 to 923 with no repeats, so
 * a new code should take the next free number. The second argument repeats the field name.
 */
public class InsightExceptions
{


    /*****Meta Processing Exceptions ***/
    public static final InsightErrorCode INSIGHTS_META_PREPROCESSING_EXCEPTION = new InsightErrorCode(900,"INSIGHTS_META_PREPROCESSING_EXCEPTION","Exception Occoured while Preprocessing Meta");


    /***
     * Exceptions thrown during SQLite flow
     */
    public static final InsightErrorCode INSIGHTS_SQLITECREATETABLE_EXCEPTION = new InsightErrorCode(901,"INSIGHTS_SQLITECREATETABLE_EXCEPTION","Exception occured while creating SQLite table");
    /**
     * The SQLite codes follow the order of that flow: create table (901), insert (902), execute
     * (903).
     */
    public static final InsightErrorCode INSIGHTS_SQLITEINSERTTABLE_EXCEPTION = new InsightErrorCode(902,"INSIGHTS_SQLITEINSERTTABLE_EXCEPTION","Exception occured while inserting data into SQLite table");
    public static final InsightErrorCode INSIGHTS_SQLITEEXECUTION_EXCEPTION = new InsightErrorCode(903,"INSIGHTS_SQLITEEXECUTION_EXCEPTION","Exception occured while generating insights using SQLite");
    /**
     * This is the only SQLite code whose message names a cause, a null connection, rather than a
     * failing step.
     */
    public static final InsightErrorCode INSIGHTS_SQLITECONNECTION_EXCEPTION = new InsightErrorCode(904,"INSIGHTS_SQLITECONNECTION_EXCEPTION","SQLiteConnection is null so insights can't be generated");


    /*****Insights Exceptions ***/
    public static final InsightErrorCode INSIGHTS_EXECUTION_EXCEPTION = new InsightErrorCode(905,"INSIGHTS_EXECUTION_EXCEPTION","Exception occured while generating insights");
    /**
     * It covers the preprocessing of insight data, while 900 covers the preprocessing of meta.
     */
    public static final InsightErrorCode INSIGHTS_DATA_PREPROCESSING_EXCEPTION = new InsightErrorCode(906,"INSIGHTS_DATA_PREPROCESSING_EXCEPTION","Exception occured while Preprocessing Insight data");
    public static final InsightErrorCode INSIGHTS_PARENT_CHILD_GEN_EXCEPTION = new InsightErrorCode(907,"INSIGHTS_PARENT_CHILD_GEN_EXCEPTION","Exception occured while generating Parent Child Insights");
    /**
     * Its message gives missing permission as one possible reason the meta is absent.
     */
    public static final InsightErrorCode INSIGHTS_META_NOT_FOUND_EXCEPTION = new InsightErrorCode(908,"INSIGHTS_META_NOT_FOUND_EXCEPTION","Meta not found. Possile Error: Permission not available");
    public static final InsightErrorCode INSIGHTS_DATA_EXCEPTION = new InsightErrorCode(909,"INSIGHTS_DATA_EXCEPTION","Exception occoured while processing user data");
    /**
     * It is about data going past a limit, unlike 921 and 922, which cover data that is absent or
     * too little.
     */
    public static final InsightErrorCode INSIGHTS_EXCEED_MAXDATA = new InsightErrorCode(910,"INSIGHTS_EXCEED_MAXDATA","Data exceeeds maximum limit");
    /**
     * The message speaks of a single insight, while 905 speaks of generating insights as a whole.
     */
    public static final InsightErrorCode INSIGHT_FAILED = new InsightErrorCode(911,"INSIGHT_FAILED", "Exception Occured while Processing the insght");
    public static final InsightErrorCode INSIGHT_ILLEGAL_ARGUMENTS_PASSED = new InsightErrorCode(912,"INSIGHT_ILLEGAL_ARGUMENTS_PASSED","Illegal arguments were passed during analysis");
    public static final InsightErrorCode INSIGHT_NARRATION_EXCEPTION = new InsightErrorCode(913,"INSIGHT_NARRATION_EXCEPTION","Exception in Insight Narrration");
    /**
     * Its message describes an empty result rather than a step that failed.
     */
    public static final InsightErrorCode INSIGHT_ZERO_OUTPUT_EXCEPTION = new InsightErrorCode(914,"INSIGHT_ZERO_OUTPUT_EXCEPTION", "No Insights are generated for this query");
    public static final InsightErrorCode INSIGHT_TEMPLATE_NOT_FOUND_EXCEPTION = new InsightErrorCode(915,"INSIGHT_TEMPLATE_NOT_FOUND_EXCEPTION", "Template not found");
    public static final InsightErrorCode INSIGHT_AGG_FORMULA_NOT_APPLICABLE = new InsightErrorCode(916,"INSIGHT_AGG_FORMULA_NOT_APPLICABLE","Operations are not applicable over this column");
    public static final InsightErrorCode INSIGHT_VISUALIZATION_EXCEPTION = new InsightErrorCode(917,"INSIGHT_VISUALIZATION_EXCEPTION", "Insight Visualization conversion exception");
    public static final InsightErrorCode INSIGHT_FORECAST_API_NOT_FOUND = new InsightErrorCode(918,"INSIGHT_FORECAST_API_NOT_FOUND", "Exception while finding appropriate Forecast API");
    /**
     * Its message limits the special meta to one measure or one dimension.
     */
    public static final InsightErrorCode INSIGHT_SPECIAL_META_EXCEPTION = new InsightErrorCode(919,"INSIGHT_SPECIAL_META_EXCEPTION", "Cannot add more than 1 measure/ dimension");
    public static final InsightErrorCode INSIGHT_DATE_PARSE_EXCEPTION = new InsightErrorCode(920,"INSIGHT_DATE_PARSE_EXCEPTION", "Error while handling dates");

    /**
     * Set apart by a blank line from 905–920, yet the numbering carries straight on from 920.
     */
    public static final InsightErrorCode INSIGHTS_NO_DATA_EXCEPTION = new InsightErrorCode(921,"INSIGHTS_NO_DATA_EXCEPTION","User data not received");
    public static final InsightErrorCode INSIGHTS_DATA_INSUFFICIENT_EXCEPTION = new InsightErrorCode(922,"INSIGHTS_DATA_INSUFFICIENT_EXCEPTION","insufficient data");
    /**
     * This is the highest code in use, so the next new code would be 924.
     */
    public static final InsightErrorCode INSIGHT_ENGINE_EXCEPTION = new InsightErrorCode(923,"INSIGHT_ENGINE_EXCEPTION","Exception occured in Insight Engine");

}
