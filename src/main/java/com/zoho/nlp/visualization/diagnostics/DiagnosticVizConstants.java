/*
 * Holds shared string constants used as JSON keys, option values and labels for diagnostic
 * visualizations; there is no behavior here, so changing a value changes every key or label that
 * reads it.
 */
package com.zoho.nlp.visualization.diagnostics;

public class DiagnosticVizConstants {
    
    /**
     * Direction words come in lower-case and title-case forms; use the one whose case the consumer
     * compares against, since string matching is case sensitive.
     */
    public static final String INCREASE="increase";
    public static final String DECREASE="decrease";
    public static final String INCREASE_TITLE_CASE="Increase";
    public static final String DECREASE_TITLE_CASE="Decrease";
    public static final String POSITIVE="positive";
    public static final String NEGATIVE="negative";
    
    /**
     * ABSOLUTE and ABSOULTE hold different strings, so each matches only its own spelling.
     */
    public static final String PERCENTAGE="percentage";
    public static final String ABSOLUTE_VAL="absoluteVal";
    public static final String PERCENT_VAL="percentVal";
    public static final String DIRECTION="direction";
    public static final String ABSOLUTE="absolute";
    public static final String ABSOULTE="absoulte";
    public static final String TABLE_ID="tableid";
    public static final String COLUMN_ID="columnid";
    public static final String FUNCTION="function";

    public static final String TYPE="type";
    public static final String FROM="from";
    public static final String TO="to";
    public static final String RANGE="range";
    public static final String INDIVIDUAL="individual";

    /**
     * Casing differs within this group: TEXTCRITERIA's value is camel case while EXCLUDEDDATE and
     * CHANGE_VALUE are all lower case, so copy values exactly rather than deriving them from the
     * names.
     */
    public static final String DATE="date";
    public static final String CRITERIA="criteria";
    public static final String EXCLUDEDDATE="excludeddate";
    public static final String TEXTCRITERIA="textCriteria";
    public static final String CHANGE="change";
    public static final String CHANGE_VALUE="changevalue";
    
    public static final String ANALYSE_COLUMN="analyse_column";
    public static final String DIAGNOSTIC_CRITERIA="diagnostic_criteria";
    public static final String DIAGNOSTIC_CRITERIA_VALUE="diagnostic_criteria_value";
    public static final String VALUE="value";
    
    /**
     * The value of FOCUSED_CRITERIA is spelled "focussed_criteria", and lookups must use that
     * exact string.
     */
    public static final String FOCUSED_CRITERIA="focussed_criteria";
    public static final String COLUMN_DETAILS="columnDetails";
    public static final String ROW_DETAILS="rowDetails";

    /**
     * Some values here contain spaces and capitals, so they read as labels rather than
     * identifiers.
     */
    public static final String TITLE="title";
    public static final String SUB_TITLE="subTitle";
    public static final String POTENTIAL_DRIVERS="Potential Drivers";
    public static final String AVG_INC_DEC="Avg Inc Dec";
    public static final String IMPACT_PERCENTAGE ="Impact percentage";
    public static final String DRIVERS="drivers";
    public static final String MISSING_DRIVERS="missing_drivers";
    public static final String EXTREME_VALUES="extremeValues";
    
    public static final String DIAGNOSTIC="diagnostic";
    public static final String IMPACT_DETAILS="impactDetails";
    public static final String TABLE="table";
    public static final String NARRATION="narration";
    public static final String WHY="why";
    public static final String DIAGNOSTIC_KNOW_MORE="diagnosticknowmore";
    /**
     * Single-character symbols such as "%" and "-" for building text.
     */
    public static final String PERCENT_SIGN="%";
    public static final String HYPHEN="-";
    public static final String INSIGHT_CATEGORY = "insightCategory";
    public static final String OUTLIER_INFO = "OutlierInfo";
    
}
