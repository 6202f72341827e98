/*
 * Holds fixed string constants under three comment headings: trace step labels for insight and
 * key-influencer work, short text fragments, and prescriptive analytics labels. The class has no
 * methods or state. Every member is a public static final String set from a literal, so each is a
 * compile-time constant that javac inlines into the classes that reference it. Changing a value
 * therefore means rebuilding those classes as well. No two constants share the same text, so one
 * label never stands for two steps.
 */
package com.zoho.nlp.insights.trace;

public class InsightsTracerConstants {
    //Stack Marker Keys
    public static final String GET_INSIGHT_DATA = "Get InsightData";

    public static final String CONSTRUCT_INSIGHT_META = "Insight Meta Construction";

    public static final String REFINING_DIMENSION = "Refining Dimensions";

    public static final String REFINING_MEASURE = "Refining Measures";

    public static final String RANKING_COLUMNS = "Ranking Columns";

    public static final String INITIATE_INSIGHT_META = "Initializing Insight Meta";

    public static final String GET_BEST_RELATED_COLUMN = "Get Best Related Column";

    public static final String INITIATE_WINDOW_FUNCTION_META = "Initialize Window Function Insight Meta";

    public static final String INITIATE_DIMENSION_META = "Initialize Dimension Insight Meta";

    public static final String PRELOAD_DATA = "Preload Data";

    public static final String PRELOAD_DATA_NON_LINEAR_FUNCTIONS = "Check & Preload Data - Non Linear Functions";

    public static final String INSIGHT_GENERATOR = "Insight Generator";

    public static final String INSIGHT_EXECUTOR = "Insight Executor";

    public static final String VISUALIZATION_ENGINE = "Visualization Engine";

    // KeyInfluencersEngine related constants
    public static final String GET_DIAGNOSTIC_DATA = "Get DiagnosticData";

    public static final String EXPLAIN_BY_ENGINE = "ExplainBy Engine";

    public static final String GET_BEST_DEFAULT_EXPLAIN_BY_COLUMNS = "Get Best Default ExplainBy Columns";

    /**
     * The text ("Constructing Diagnostic Raz Data") reads differently from the constant name, so
     * searches for this label must use the text.
     */
    public static final String DIAGNOSTIC_DATA_FINDER = "Constructing Diagnostic Raz Data";

    public static final String DIAGNOSTIC_DATA_FINDER_INDIVIDUAL_EXPLAIN_BY = "Constructing Diagnostic Raz Data (Individual ExplainBy Columns)";

    public static final String DRILL_DOWN_DIAGNOSTIC_DATA_FINDER = "Diagnostic Raz Data Construction with Drill Down Approach";

    public static final String GET_INSIGHT_COLUMNS_FOR_DIAGNOSTICS = "Constructing InsightColumns for Diagnostics";

    public static final String GET_KEY_INFLUENCERS_PYTHON_CALL = "Finding Key Influencers for the Data (Python)";

    public static final String CONSTRUCT_KEY_INFLUENCERS = "Constructing Key Influencers from Causal Output";

    public static final String SORT_KEY_INFLUENCERS = "Sorting the Key Influencers";

    public static final String DIAGNOSTIC_INSIGHT_GENERATOR = "Diagnostic Insight Generator";

    public static final String DIAGNOSTIC_INSIGHT_EXECUTOR = "Diagnostic Insight Executor";

    public static final String POPULATE_DATA = "Populate Data";

    public static final String KEY_INFLUENCERS_DEFAULT_IMPL = "Key Influencers Generation with Default Implementation";

    public static final String KEY_INFLUENCERS_COMPARATOR_IMPL = "Key Influencers Generation with Comparator Implementation";

    public static final String KEY_INFLUENCERS_INDV_EXP_BY_IMPL = "Key Influencers Generation with Individual ExplainBy Columns Implementation";

    public static final String TARGET_CRITERIA_KEY_INFLUENCERS_FINDER = "Key Influencers Generation for TargetCriteria";

    public static final String COMPARATOR_CRITERIA_KEY_INFLUENCERS_FINDER = "Key Influencers Generation for ComparatorCriteria";

    public static final String GET_DISTINCT_COUNT_DATA_FOR_EXP_BY = "ExplainBy Column Distinct Count Fetch Call";

    public static final String GET_BEST_DIMENSION_COLUMNS = "Picking Best Dimension Columns based on Analyze Column";

    public static final String GET_BEST_MEASURE_COLUMNS = "Picking Best Measure Columns based on Analyze Column";

    //String literals

    public static final String FROM = " from ";

    /**
     * OPEN_BRACKET begins with a space but CLOSED_BRACKET has none, so the bracketed part sits one
     * space after the text before it and closes right against its content.
     */
    public static final String OPEN_BRACKET = " (";

    public static final String CLOSED_BRACKET = ")";

    //Prescriptive Analytics Constants

    public static final String GET_PRESCRIPTIVE_INSIGHTS = "Get Prescriptive Insights";

    /**
     * The constant name and its text differ, so anything that matches on the text must look for
     * "Get LLM Output" and not the name.
     */
    public static final String OPEN_AI_ENGINE = "Get LLM Output";

    /**
     * Unlike the other labels, this value and the next are their own constant names in upper snake
     * case rather than readable phrases, and any text built from them carries that form.
     */
    public static final String PRESCRIPTIVE_DATA_FINDER = "PRESCRIPTIVE_DATA_FINDER";

    public static final String PRESCRIPTIVE_SAMPLE_DATA_FINDER = "PRESCRIPTIVE_SAMPLE_DATA_FINDER";
}
