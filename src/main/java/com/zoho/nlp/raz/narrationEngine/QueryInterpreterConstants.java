/*
 * Supplies the fixed wording and colors used to narrate an interpreted query: hex colors for each
 * kind of query element, prepositions and connectors, sort and range phrases, month, quarter and
 * weekday names, window function labels and report type names. Every member is a public static
 * final String initialized with a constant, so the class holds no state. The Java compiler inlines
 * such constants into the classes that read them, so a changed value reaches those classes only
 * after they are recompiled.
 */
package com.zoho.nlp.raz.narrationEngine;

public class QueryInterpreterConstants {

    /**
     * Hex RGB colors, one per kind of element highlighted in the HTML narration. Some kinds share
     * a value through separate literals: the date function, function and window function colors
     * are the same green, the report type and thrashed entity colors match, and COLOR_DATECRITERIA
     * equals COLOR_CRITERIA without referring to it.
     */
    public static final String COLOR_DIMENSION = "#a37272";
    public static final String COLOR_DATEFUNCTION = "#34a850";
    public static final String COLOR_MEASURE = "#6688cf";
    public static final String COLOR_FUNCTION = "#34a850";
    public static final String COLOR_WINDOWFUNCTION = "#34a850";
    public static final String COLOR_CRITERIAKEY = "#b6833c";
    public static final String COLOR_CRITERIA = "#65acc1";
    public static final String COLOR_NEGATION = "#df7987";
    public static final String COLOR_DATECRITERIA = "#65acc1";
    /**
     * These five follow COLOR_CRITERIA by reference, so changing that one constant recolors
     * COLOR_TOPBOT, numeric, range, greater and lesser criteria together, while COLOR_DATECRITERIA
     * keeps its own literal and would not follow.
     */
    public static final String COLOR_TOPBOT = COLOR_CRITERIA;
    public static final String COLOR_NUMERICCRITERIA = COLOR_CRITERIA;
    public static final String COLOR_RANGE = COLOR_CRITERIA;
    public static final String COLOR_GREATER = COLOR_CRITERIA;
    public static final String COLOR_LESSER = COLOR_CRITERIA;
    public static final String COLOR_SORT = "#c380ba";
    public static final String COLOR_REPORTSTYPE = "#f29981";
    public static final String COLOR_DEFAULT = "#757575";
    public static final String COLOR_THRASHEDENTITY = "#f29981";

    //Prepositions
    public static final String PREPOSITION_IS = "is";
    /**
     * Several values are ready-made phrases that begin with the verb, for example "is for" is
     * PREPOSITION_IS, EMPTY_SPACE and PREPOSITION_FOR joined.
     */
    public static final String PREPOSITION_WAS = "was";
    public static final String PREPOSITION_ISFOR = "is for";
    public static final String PREPOSITION_ISIN = "is in";
    public static final String PREPOSITION_ISON = "is on";
    public static final String PREPOSITION_FOR = "for";

    //Connectors 
    public static final String CONNECTOR_OR = "or";
    /**
     * CONNECTOR_COMMA holds only the comma, with no space after it; EMPTY_SPACE is the
     * single-space constant for spacing.
     */
    public static final String CONNECTOR_COMMA = ",";
    public static final String CONNECTOR_AND = "and";
    public static final String CONNECTOR_SHOWING = "showing";

    //Prepositions
    public static final String PREPOSITION_OF = "of";
    public static final String PREPOSITION_IN = "in";
    public static final String PREPOSITION_IN_TERMS_OF = "in terms of";
    public static final String PREPOSITION_AS = "as";
    public static final String PREPOSITION_WHERE = "where";
    public static final String PREPOSITION_BY = "by";
    public static final String PREPOSITION_ISFROM = "is from";
    public static final String PREPOSITION_ON = "on";
    public static final String PREPOSITION_DURING = "during";

    //Conjuctions
    public static final String CONJUNCTION_WITH = "with";

    //Pronouns
    public static final String POSSESSIVE_PRONOUN_THEIR = "their";

    //Words
    public static final String WORD_BASED = "based";
    public static final String WORD_EACH = "each";
    public static final String WORD_EVERY = "every";
    /**
     * RELATIVE_DATE, unlike its neighbours, is a camel-case token with no spaces rather than a
     * display word; THRASHED_ENTITY has the same form.
     */
    public static final String RELATIVE_DATE = "relativeDate";
    public static final String GROUPED_STRING = "grouped";
    public static final String SORTED_STRING = "sorted";
    public static final String INDIVIDUAL_VALUES = "individual values";
    /**
     * PREPOSITION_TO has the same value as RANGE_TO, and RANGE_AND the same as CONNECTOR_AND, so
     * comparing text with equals cannot tell which constant produced a word.
     */
    public static final String PREPOSITION_TO = "to";

    //SortTypes
    public static final String SORTTYPE_ASCENDING_MEASURE = "increasing order";
    /**
     * Measure sorts are worded as numeric order and dimension sorts as alphabetical order, each in
     * an ascending and a descending form.
     */
    public static final String SORTTYPE_DESCENDING_MEASURE = "decreasing order";
    public static final String SORTTYPE_ASCENDING_DIMENSION = "alphabetical order (A-Z)";
    public static final String SORTTYPE_DESCENDING_DIMENSION = "alphabetical order (Z-A)";

    //Quarter Values
    public static final String QUARTER_FIRST = "first quarter";
    /**
     * Quarters come in two forms: these spelled-out phrases and the short lowercase codes q1 to q4
     * further down.
     */
    public static final String QUARTER_SECOND = "second quarter";
    public static final String QUARTER_THIRD = "third quarter";
    public static final String QUARTER_FOURTH = "fourth quarter";

    //Month Values
    public static final String MONTH_JAN = "jan";
    /**
     * Month names come as lowercase three-letter forms and as capitalized full names; the
     * full-name list runs from January to December without a May entry, whose full name differs
     * from MONTH_MAY only in case.
     */
    public static final String MONTH_FEB = "feb";
    public static final String MONTH_MAR = "mar";
    public static final String MONTH_APR = "apr";
    public static final String MONTH_MAY = "may";
    public static final String MONTH_JUN = "jun";
    public static final String MONTH_JUL = "jul";
    public static final String MONTH_AUG = "aug";
    public static final String MONTH_SEP = "sep";
    public static final String MONTH_OCT = "oct";
    public static final String MONTH_NOV = "nov";
    public static final String MONTH_DEC = "dec";
    public static final String MONTH_JANUARY = "January";
    public static final String MONTH_FEBRUARY = "February";
    public static final String MONTH_MARCH = "March";
    public static final String MONTH_APRIL = "April";
    public static final String MONTH_JUNE = "June";
    public static final String MONTH_JULY = "July";
    public static final String MONTH_AUGUST = "August";
    public static final String MONTH_SEPTEMBER = "September";
    public static final String MONTH_OCTOBER = "October";
    public static final String MONTH_NOVEMBER = "November";
    public static final String MONTH_DECEMBER = "December";

    //Quarter Values
    public static final String QUARTER_Q1 = "q1";
    public static final String QUARTER_Q2 = "q2";
    public static final String QUARTER_Q3 = "q3";
    public static final String QUARTER_Q4 = "q4";

    //Week Values
    public static final String WEEKNAME_SUN = "sun";
    /**
     * Weekdays likewise have lowercase three-letter forms and capitalized full names, all seven in
     * each form.
     */
    public static final String WEEKNAME_MON = "mon";
    public static final String WEEKNAME_TUE = "tue";
    public static final String WEEKNAME_WED = "wed";
    public static final String WEEKNAME_THU = "thu";
    public static final String WEEKNAME_FRI = "fri";
    public static final String WEEKNAME_SAT = "sat";
    public static final String WEEKNAME_SUNDAY = "Sunday";
    public static final String WEEKNAME_MONDAY = "Monday";
    public static final String WEEKNAME_TUESDAY = "Tuesday";
    public static final String WEEKNAME_WEDNESDAY = "Wednesday";
    public static final String WEEKNAME_THURSDAY = "Thursday";
    public static final String WEEKNAME_FRIDAY = "Friday";
    public static final String WEEKNAME_SATURDAY = "Saturday";

    //Range Values
    public static final String RANGE_BETWEEN = "between";
    /**
     * Bound words come in two styles: these short RANGE_ words, and the QUERY_RANGE_ phrases
     * greater than and less than, a longer wording for the above and below bounds.
     */
    public static final String RANGE_TO = "to";
    public static final String RANGE_BELOW = "below";
    public static final String RANGE_ABOVE = "above";
    public static final String RANGE_UPTO = "upto";
    public static final String RANGE_FROM = "from";
    public static final String RANGE_AND = "and";

    public static final String FUNCTION_EQUAL = "equal";

    public static final String QUERY_RANGE_ABOVE = "greater than";
    public static final String QUERY_RANGE_BELOW = "less than";

    /**
     * LIMITED_PHRASE and NOT_LIMITED_PHRASE differ only by the word not, which NOT_PHRASE holds on
     * its own.
     */
    public static final String LIMITED_PHRASE = "are limited to";
    public static final String NOT_LIMITED_PHRASE = "are not limited to";
    public static final String PERCENTAGE_PHRASE = "percentage";
    public static final String NOT_PHRASE = "not";
    public static final String EXCLUDE_PHRASE = "excluding";
    public static final String EXCEPT_PHRASE = "except";

    public static final String THRASHED_ENTITY = "thrashedEntity";
    public static final String TABLE_ENTITY = "table";

    /**
     * A single space character, not an empty string.
     */
    public static final String EMPTY_SPACE = " ";

    //Window Functions
    public static final String WINDOWFUNCTION_RUNNINGTOTAL = "running total";
    /**
     * Lowercase display labels for window functions; WINDOWFUNCTION_100_PERCENTAGE_GROUP is the
     * only value holding a digit and a percent sign.
     */
    public static final String WINDOWFUNCTION_PERCENTAGE_OF_TOTAL = "total percentage";
    public static final String WINDOWFUNCTION_DIFFERENCE = "difference";
    public static final String WINDOWFUNCTION_PERCENTAGE_OF_DIFFERENCE = "percentage of difference";
    public static final String WINDOWFUNCTION_PERCENTAGE_OF_PREVIOUS_VALUE = "previous value percentage";
    public static final String WINDOWFUNCTION_100_PERCENTAGE_GROUP = "100% group";
    public static final String WINDOWFUNCTION_MOVING_TOTAL = "moving total";
    public static final String WINDOWFUNCTION_MOVING_AVERAGE = "moving average";
    public static final String WINDOWFUNCTION_MOVING_MAXIMUM = "moving maximum";
    public static final String WINDOWFUNCTION_MOVING_MINIMUM = "moving minimum";

    public static final String FUNCTION_COUNT = "number";
    public static final String FUNCITON_DC = "unique";

    //Report Types
    public static final String REPORTTYPE_SUMMARY = "summary view";
    /**
     * Lowercase display names for report types: three views first, then chart types, many
     * differing only by qualifiers such as stacked, smoothed or with points.
     */
    public static final String REPORTTYPE_PIVOT = "pivot view";
    public static final String REPORTTYPE_CHART_TABLE = "table view";
    public static final String REPORTTYPE_CHART_PIE = "pie chart";
    public static final String REPORTTYPE_CHART_RING = "ring chart";
    public static final String REPORTTYPE_CHART_BAR = "bar chart";
    public static final String REPORTTYPE_CHART_STACKEDBAR = "stacked bar chart";
    public static final String REPORTTYPE_CHART_STACKED_AREA = "stacked area chart";
    public static final String REPORTTYPE_CHART_STACKED_AREA_WITH_POINTS = "stacked area chart with points";
    public static final String REPORTTYPE_CHART_STACKED_SMOOTH_AREA = "stacked smooth area chart";
    public static final String REPORTTYPE_CHART_STACKED_SMOOTH_AREA_WITH_POINTS = "stacked smooth area chart with points";
    public static final String REPORTTYPE_CHART_LINE = "line chart";
    public static final String REPORTTYPE_CHART_LINE_WITH_POINTS = "line chart with points";
    public static final String REPORTTYPE_CHART_SMOOTH_LINE = "smoothed line chart";
    public static final String REPORTTYPE_CHART_SMOOTH_LINE_WITH_POINTS = "smoothed line chart with points";
    public static final String REPORTTYPE_CHART_STEP = "step chart";
    public static final String REPORTTYPE_CHART_SCATTER = "scatter chart";
    public static final String REPORTTYPE_CHART_AREA = "area chart";
    public static final String REPORTTYPE_CHART_AREA_WITH_POINTS = "area chart with points";
    public static final String REPORTTYPE_CHART_SMOOTH_AREA = "smoothed area chart";
    public static final String REPORTTYPE_CHART_SMOOTH_AREA_WITH_POINTS = "smoothed area chart with points";
    public static final String REPORTTYPE_CHART_FUNNEL = "funnel chart";
    public static final String REPORTTYPE_CHART_WEB = "web chart";
    public static final String REPORTTYPE_CHART_WEB_WITHOUT_FILL = "web chart without fill";
    public static final String REPORTTYPE_CHART_COMBO = "combo chart";
    public static final String REPORTTYPE_CHART_COMBO_STACKED_BAR = "combo stacked bar chart";
    public static final String REPORTTYPE_CHART_COMBO_BAR_WITH_SMOOTH_LINE = "combo bar chart with smooth line";
    public static final String REPORTTYPE_CHART_COMBO_STACKED_BAR_WITH_SMOOTH_LINE = "combo stacked bar chart with smooth line";
    public static final String REPORTTYPE_CHART_MAP_SCATTER = "scattered map chart";
    public static final String REPORTTYPE_CHART_MAP_BUBBLE = "bubble map chart";
    public static final String REPORTTYPE_CHART_MAP_FILLED = "filled map chart";
    public static final String REPORTTYPE_CHART_BUBBLE = "bubble chart";
    public static final String REPORTTYPE_CHART_PACKED_BUBBLE = "packed bubble chart";

}
