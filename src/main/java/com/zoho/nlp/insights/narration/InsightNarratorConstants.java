/*
 * Collects the fixed strings that insight narration works from: CSS-style hex colors, style
 * attribute keys, upper-case category (_CAT) and subcategory (_SC) keys, and English sentence
 * templates. Templates mark their variable parts as dollar-delimited names such as $col1$ or
 * $num2$. Each name is a kind prefix (num, col, date, fun, text and others, listed near the end)
 * followed by an index. The compiled placeholder pattern finds these names in a template. The only
 * mutable member is the shared static map at the end, which this class creates empty.
 */
package com.zoho.nlp.insights.narration;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Constants used in InsightNarration
 */
public class InsightNarratorConstants {
    /**
     * Color values are six-digit hex strings with a leading '#', the form CSS accepts for a color
     * property. CONTENT_COLOR is black, and the next three are the green, red and blue variants
     * used for content text.
     */
    public static final String CONTENT_COLOR = "#000000";
    public static final String CONTENT_GREEN_COLOR = "#009933";
    public static final String CONTENT_RED_COLOR = "#ff3300";
    public static final String CONTENT_BLUE_COLOR = "#3333ff";
    /**
     * The Unicode escape U+2192 is the rightwards arrow character, kept as a single-character
     * string so it can be concatenated into narration text.
     */
    public static final String ARROW_SYMBOL = "\u2192";
    /**
     * These four colors are named after their own hex value. Changing a value without renaming the
     * constant would leave the name describing a different color.
     */
    public static final String COLOR_CODE_A37272 = "#a37272";
    public static final String COLOR_CODE_CC0000 = "#cc0000";
    public static final String COLOR_CODE_34A850 = "#34a850";
    public static final String COLOR_CODE_525252 = "#525252";

    /**
     * Most constants in this block have a value equal to their own name and serve as lookup keys.
     * The ones from PARENT_INSIGHTS through GROUP_RANK instead carry human-readable labels with
     * spaces and mixed case, so their values must not be treated as keys.
     */
    public static final String INSIGHTS_NARRATION_COMMON_GROUP = "INSIGHTS_NARRATION_COMMON_GROUP";
    public static final String PARENT_INSIGHTS = "Insights";
    public static final String CHILD_INSIGHTS = "Supplementary Insights";
    public static final String FORMULA_COLUMN_INSIGHTS = "Formula Column Insights";
    public static final String MAIN_NARRATION = "Main Narration";
    public static final String ERRORS_LOG = "Errors";
    public static final String TIME_LOG = "Time Log";
    public static final String GROUP_NAME = "Group";
    public static final String GROUP_RANK = "Group Rank";
    /**
     * The value "InsightValues" is mixed case, unlike the upper-case keys around it. Any
     * comparison against this key is case-sensitive.
     */
    public static final String INSIGHT_VALUES = "InsightValues";
    /**
     * These three ALT_TOKEN keys share a prefix with the alt-token attribute key further down.
     * They are distinct strings, though, so neither can stand in for the other.
     */
    public static final String ALT_TOKEN_STYLE = "ALT_TOKEN_STYLE";
    public static final String ALT_TOKEN_VALUES = "ALT_TOKEN_VALUES";
    public static final String ALT_TOKEN_ENCODE = "ALT_TOKEN_ENCODE";
    /**
     * The value "number" differs from the constant's name. Code comparing against this key must
     * use the value, not the word "count".
     */
    public static final String FUNCTION_COUNT = "number";
    /**
     * This is a boxed Integer holding 3. Arithmetic and relational comparisons unbox it
     * automatically, while == between two Integer objects compares references.
     */
    public static final Integer SHOW_VALUE_THRESHOLD = 3;
    /**
     * The constants from here to INSIGHT_NARRATOR_INSIGHTINFO are lower-case attribute keys for a
     * narrated token, covering its text, color, bold, italic, background color, font size,
     * alternate token, type and encoding.
     */
    public static final String INSIGHT_NARRATOR_TOKEN = "token";
    public static final String INSIGHT_NARRATOR_COLOR = "color";
    public static final String INSIGHT_NARRATOR_BOLD = "bold";
    public static final String INSIGHT_NARRATOR_ITALIC = "italic";
    /**
     * "background-color" matches the CSS property name exactly, so the key can be written out
     * directly as a style property.
     */
    public static final String INSIGHT_NARRATOR_BGCOLOR = "background-color";
    /**
     * The key text is exactly "font-sizer", which is not the CSS property "font-size". Code
     * reading or writing this attribute has to use this constant rather than retyping a CSS name.
     */
    public static final String INSIGHT_NARRATOR_FONTSIZE = "font-sizer";
    public static final String INSIGHT_NARRATOR_ALT_TOKEN = "alt-token";
    public static final String INSIGHT_NARRATOR_TYPE = "token-type";
    public static final String INSIGHT_NARRATOR_ENCODE = "encode";
    public static final String INSIGHT_NARRATOR_INSIGHTVAL = "insightval";
    public static final String INSIGHT_NARRATOR_INSIGHTINFO = "insightinfo";
    /**
     * The expression is a literal dollar, a lazily matched capture group, and another literal
     * dollar, so group 1 is the placeholder name without its dollars. In "$fun1$ $col1$ was
     * $num1$", successive find calls yield fun1, col1 and num1. A greedy .* would instead swallow
     * "fun1$ $col1$ was $num1" as one match. "$$" yields an empty group. Because the dot does not
     * match line terminators by default, a placeholder cannot span a line break.
     */
    public static final String INSIGHT_TEMPLATE_PLACEHOLDER_REGEX = "\\$(.*?)\\$";
    /**
     * Compiled once during class initialization so callers do not recompile on every template. A
     * Pattern is immutable and may be shared across threads, each caller creating its own Matcher.
     */
    public static final Pattern INSIGHT_TEMPLATE_PLACEHOLDER_REGEX_PATTERN = Pattern.compile(INSIGHT_TEMPLATE_PLACEHOLDER_REGEX);
    public static final String INSIGHT_SUB_CATEGORY = "INSIGHT_SUB_CATEGORY";  //To fetch subcat for in Insights
    public static final String INSIGHT_SUB_CATEGORY_DEFAULT = "INSIGHT_SUB_CATEGORY_DEFAULT";  // Default subcat for Insights
    //Insight SubCategory, its information and templates need to be placed here
    public static final String INSIGHT_SUB_CATEGORY_INFO = "INSIGHT_SUB_CATEGORY_INFO";

    /**
     * The numeric parts of these five subcategory keys follow their templates below. 25 pairs with
     * "over a quarter", 50 with "over a half", 75 with "over three quarters", and the paired forms
     * (25_50, 50_75) with the two-clause templates.
     */
    public static final String INSIGHT_BEST_BUCKET_CONC_25_SC = "INSIGHT_BEST_BUCKET_CONC_25_SC";
    public static final String INSIGHT_BEST_BUCKET_CONC_25_50_SC = "INSIGHT_BEST_BUCKET_CONC_25_50_SC";
    public static final String INSIGHT_BEST_BUCKET_CONC_50_SC = "INSIGHT_BEST_BUCKET_CONC_50_SC";
    public static final String INSIGHT_BEST_BUCKET_CONC_50_75_SC = "INSIGHT_BEST_BUCKET_CONC_50_75_SC";
    public static final String INSIGHT_BEST_BUCKET_CONC_75_SC = "INSIGHT_BEST_BUCKET_CONC_75_SC";
    /**
     * Holds a single subcategory key with no CASE suffix, unlike the numbered families around it.
     */
    public static final String INSIGHT_AVG_FOR_TEXT_SC = "INSIGHT_AVG_FOR_TEXT_SC";
    /**
     * INC and DEC pair with the positive and negative correlation sentences for the single
     * non-date case (the _INC_ and _DEC_ templates below).
     */
    public static final String INSIGHT_ONLY_ONE_NONDATE_CORRELATION_INC_SC = "INSIGHT_ONLY_ONE_NONDATE_CORRELATION_INC_SC";
    public static final String INSIGHT_ONLY_ONE_NONDATE_CORRELATION_DEC_SC = "INSIGHT_ONLY_ONE_NONDATE_CORRELATION_DEC_SC";
    /**
     * The three AGG cases pair with the three ONLY_ONE_NONDATE_AGG_INSIGHT templates. Case 1 is
     * the single aggregate value, case 2 the minimum and maximum with their dates, and case 3 adds
     * an average as $num3$.
     */
    public static final String INSIGHT_ONLY_ONE_NONDATE_AGG_CASE1_SC = "INSIGHT_ONLY_ONE_NONDATE_AGG_CASE1_SC";
    public static final String INSIGHT_ONLY_ONE_NONDATE_AGG_CASE2_SC = "INSIGHT_ONLY_ONE_NONDATE_AGG_CASE2_SC";
    public static final String INSIGHT_ONLY_ONE_NONDATE_AGG_CASE3_SC = "INSIGHT_ONLY_ONE_NONDATE_AGG_CASE3_SC";
    /**
     * These keys contain _INSIGHT_ while the matching templates are named
     * INSIGHT_CORRELATION_CASEn_TEMPLATE. By template text, cases 1 to 3 are moderate, strong and
     * very strong positive correlation, and cases 4 to 6 are the same strengths negative.
     */
    public static final String INSIGHT_CORRELATION_INSIGHT_CASE1_SC = "INSIGHT_CORRELATION_INSIGHT_CASE1_SC";
    public static final String INSIGHT_CORRELATION_INSIGHT_CASE2_SC = "INSIGHT_CORRELATION_INSIGHT_CASE2_SC";
    public static final String INSIGHT_CORRELATION_INSIGHT_CASE3_SC = "INSIGHT_CORRELATION_INSIGHT_CASE3_SC";
    public static final String INSIGHT_CORRELATION_INSIGHT_CASE4_SC = "INSIGHT_CORRELATION_INSIGHT_CASE4_SC";
    public static final String INSIGHT_CORRELATION_INSIGHT_CASE5_SC = "INSIGHT_CORRELATION_INSIGHT_CASE5_SC";
    public static final String INSIGHT_CORRELATION_INSIGHT_CASE6_SC = "INSIGHT_CORRELATION_INSIGHT_CASE6_SC";
    /**
     * By the templates of the same case numbers, case 1 reports a share of a bare function, case 2
     * a share of a function over a second column, and case 3 states that both are the same.
     */
    public static final String INSIGHT_TOTAL_ACCOUNTED_CASE1_SC = "INSIGHT_TOTAL_ACCOUNTED_CASE1_SC";
    public static final String INSIGHT_TOTAL_ACCOUNTED_CASE2_SC = "INSIGHT_TOTAL_ACCOUNTED_CASE2_SC";
    public static final String INSIGHT_TOTAL_ACCOUNTED_CASE3_SC = "INSIGHT_TOTAL_ACCOUNTED_CASE3_SC";
    /**
     * Count case 1 is a plain count, and case 2 adds "across all $col2$". The case 2 template text
     * begins with a space.
     */
    public static final String INSIGHT_COUNT_CASE1_SC = "INSIGHT_COUNT_CASE1_SC";
    public static final String INSIGHT_COUNT_CASE2_SC = "INSIGHT_COUNT_CASE2_SC";
    /**
     * Each of these is its own key string. The sum sentences defined below are
     * INSIGHT_SUM_CASE1_TEMPLATE and INSIGHT_SUM_CASE2_TEMPLATE.
     */
    public static final String INSIGHT_SUM_CASE1_SC = "INSIGHT_SUM_CASE1_SC";
    public static final String INSIGHT_SUM_CASE2_SC = "INSIGHT_SUM_CASE2_SC";
    public static final String INSIGHT_SUM_CASE3_SC = "INSIGHT_SUM_CASE3_SC";
    /**
     * Per the final-date templates, case 1 is a percentage increase, case 2 a percentage decrease,
     * case 3 no change, and case 4 an increase stated in units of $col2$ rather than percent.
     */
    public static final String INSIGHT_FINAL_DATE_CASE1_SC = "INSIGHT_FINAL_DATE_CASE1_SC";
    public static final String INSIGHT_FINAL_DATE_CASE2_SC = "INSIGHT_FINAL_DATE_CASE2_SC";
    public static final String INSIGHT_FINAL_DATE_CASE3_SC = "INSIGHT_FINAL_DATE_CASE3_SC";
    public static final String INSIGHT_FINAL_DATE_CASE4_SC = "INSIGHT_FINAL_DATE_CASE4_SC";
    /**
     * Per the start-end templates, case 1 is no change. Cases 2 and 3 are increases by percent and
     * by a multiple ("times"), cases 4 and 5 are the matching decreases, and case 6 is an increase
     * expressed in $col2$ units.
     */
    public static final String INSIGHT_START_END_COMP_CASE1_SC = "INSIGHT_START_END_COMP_CASE1_SC";
    public static final String INSIGHT_START_END_COMP_CASE2_SC = "INSIGHT_START_END_COMP_CASE2_SC";
    public static final String INSIGHT_START_END_COMP_CASE3_SC = "INSIGHT_START_END_COMP_CASE3_SC";
    public static final String INSIGHT_START_END_COMP_CASE4_SC = "INSIGHT_START_END_COMP_CASE4_SC";
    public static final String INSIGHT_START_END_COMP_CASE5_SC = "INSIGHT_START_END_COMP_CASE5_SC";
    public static final String INSIGHT_START_END_COMP_CASE6_SC = "INSIGHT_START_END_COMP_CASE6_SC";
    /**
     * Seasonality case 1 is the no-change sentence and case 2 the percentage-increase sentence.
     * Their texts match start-end cases 1 and 2 except that case 1 omits $fun1$.
     */
    public static final String INSIGHT_SEASONALITY_CASE1_SC = "INSIGHT_SEASONALITY_CASE1_SC";
    public static final String INSIGHT_SEASONALITY_CASE2_SC = "INSIGHT_SEASONALITY_CASE2_SC";
    /**
     * Per the trend templates, case 1 reports both the largest decline and the largest increase,
     * case 2 only the decline, and case 3 only the increase.
     */
    public static final String INSIGHT_ONLY_ONE_DATE_COL_TREND_CASE1_SC = "INSIGHT_ONLY_ONE_DATE_COL_TREND_CASE1_SC";
    public static final String INSIGHT_ONLY_ONE_DATE_COL_TREND_CASE2_SC = "INSIGHT_ONLY_ONE_DATE_COL_TREND_CASE2_SC";
    public static final String INSIGHT_ONLY_ONE_DATE_COL_TREND_CASE3_SC = "INSIGHT_ONLY_ONE_DATE_COL_TREND_CASE3_SC";
    /**
     * Growth cases 5 and 6 are split into _1 and _2 keys, each a separate string. Code selecting
     * among them must match the full suffix, for example CASE5_1 versus CASE5_2.
     */
    public static final String INSIGHT_DATE_GROWTH_CASE1_SC = "INSIGHT_DATE_GROWTH_CASE1_SC";
    public static final String INSIGHT_DATE_GROWTH_CASE2_SC = "INSIGHT_DATE_GROWTH_CASE2_SC";
    public static final String INSIGHT_DATE_GROWTH_CASE3_SC = "INSIGHT_DATE_GROWTH_CASE3_SC";
    public static final String INSIGHT_DATE_GROWTH_CASE4_SC = "INSIGHT_DATE_GROWTH_CASE4_SC";
    public static final String INSIGHT_DATE_GROWTH_CASE5_1_SC = "INSIGHT_DATE_GROWTH_CASE5_1_SC";
    public static final String INSIGHT_DATE_GROWTH_CASE5_2_SC = "INSIGHT_DATE_GROWTH_CASE5_2_SC";
    public static final String INSIGHT_DATE_GROWTH_CASE6_1_SC = "INSIGHT_DATE_GROWTH_CASE6_1_SC";
    public static final String INSIGHT_DATE_GROWTH_CASE6_2_SC = "INSIGHT_DATE_GROWTH_CASE6_2_SC";
    public static final String INSIGHT_DATE_GROWTH_CASE7_SC = "INSIGHT_DATE_GROWTH_CASE7_SC";
    public static final String INSIGHT_DATE_GROWTH_CASE8_SC = "INSIGHT_DATE_GROWTH_CASE8_SC";
    public static final String INSIGHT_DATE_GROWTH_CASE9_SC = "INSIGHT_DATE_GROWTH_CASE9_SC";
    public static final String INSIGHT_DATE_GROWTH_CASE10_SC = "INSIGHT_DATE_GROWTH_CASE10_SC";
    public static final String INSIGHT_DATE_GROWTH_CASE11_SC = "INSIGHT_DATE_GROWTH_CASE11_SC";
    public static final String INSIGHT_DATE_GROWTH_CASE12_SC = "INSIGHT_DATE_GROWTH_CASE12_SC";
    /**
     * Six last-two-dates cases. Per their templates, these cover all rising, all rising except
     * unchanged ones, all falling, all falling except unchanged ones, mixed rising and falling,
     * and all unchanged.
     */
    public static final String INSIGHT_LAST_TWO_DATES_CASE1_SC = "INSIGHT_LAST_TWO_DATES_CASE1_SC";
    public static final String INSIGHT_LAST_TWO_DATES_CASE2_SC = "INSIGHT_LAST_TWO_DATES_CASE2_SC";
    public static final String INSIGHT_LAST_TWO_DATES_CASE3_SC = "INSIGHT_LAST_TWO_DATES_CASE3_SC";
    public static final String INSIGHT_LAST_TWO_DATES_CASE4_SC = "INSIGHT_LAST_TWO_DATES_CASE4_SC";
    public static final String INSIGHT_LAST_TWO_DATES_CASE5_SC = "INSIGHT_LAST_TWO_DATES_CASE5_SC";
    public static final String INSIGHT_LAST_TWO_DATES_CASE6_SC = "INSIGHT_LAST_TWO_DATES_CASE6_SC";
    /**
     * Nine date-group cases. The upward sentences are 1 to 3, the downward ones 4 to 6, mixed 7,
     * all unchanged 8, and 9 the single-value unchanged case. Cases 3, 6 and 9 describe a column
     * with only one value.
     */
    public static final String INSIGHT_DATE_GRP_CASE1_SC = "INSIGHT_DATE_GRP_CASE1_SC";
    public static final String INSIGHT_DATE_GRP_CASE2_SC = "INSIGHT_DATE_GRP_CASE2_SC";
    public static final String INSIGHT_DATE_GRP_CASE3_SC = "INSIGHT_DATE_GRP_CASE3_SC";
    public static final String INSIGHT_DATE_GRP_CASE4_SC = "INSIGHT_DATE_GRP_CASE4_SC";
    public static final String INSIGHT_DATE_GRP_CASE5_SC = "INSIGHT_DATE_GRP_CASE5_SC";
    public static final String INSIGHT_DATE_GRP_CASE6_SC = "INSIGHT_DATE_GRP_CASE6_SC";
    public static final String INSIGHT_DATE_GRP_CASE7_SC = "INSIGHT_DATE_GRP_CASE7_SC";
    public static final String INSIGHT_DATE_GRP_CASE8_SC = "INSIGHT_DATE_GRP_CASE8_SC";
    public static final String INSIGHT_DATE_GRP_CASE9_SC = "INSIGHT_DATE_GRP_CASE9_SC";
    /**
     * Per templates 1 to 3, these are an increasing, a flat and a decreasing trend, in that order.
     */
    public static final String INSIGHT_TIMESERIES_TREND_CASE1_SC = "INSIGHT_TIMESERIES_TREND_CASE1_SC";
    public static final String INSIGHT_TIMESERIES_TREND_CASE2_SC = "INSIGHT_TIMESERIES_TREND_CASE2_SC";
    public static final String INSIGHT_TIMESERIES_TREND_CASE3_SC = "INSIGHT_TIMESERIES_TREND_CASE3_SC";
    /**
     * Both seasonality templates share placeholders and differ only in order. Case 1 states the
     * high before the low, and case 2 the low before the high.
     */
    public static final String INSIGHT_TS_SEASONALITY_CASE1_SC = "INSIGHT_TS_SEASONALITY_CASE1_SC";
    public static final String INSIGHT_TS_SEASONALITY_CASE2_SC = "INSIGHT_TS_SEASONALITY_CASE2_SC";
    /**
     * Four forecast subcategory keys. Each is a separate string that a lookup must match in full.
     */
    public static final String INSIGHT_TS_FORECAST_CASE1_SC = "INSIGHT_TS_FORECAST_CASE1_SC";
    public static final String INSIGHT_TS_FORECAST_CASE2_SC = "INSIGHT_TS_FORECAST_CASE2_SC";
    public static final String INSIGHT_TS_FORECAST_CASE3_SC = "INSIGHT_TS_FORECAST_CASE3_SC";
    public static final String INSIGHT_TS_FORECAST_CASE4_SC = "INSIGHT_TS_FORECAST_CASE4_SC";
    /**
     * Per the outlier templates, case 1 is uncommonly low, case 2 uncommonly high, and case 3
     * both, with $date1$ for the low and $date2$ for the high.
     */
    public static final String INSIGHT_OUTLIER_CASE1_SC = "INSIGHT_OUTLIER_CASE1_SC";
    public static final String INSIGHT_OUTLIER_CASE2_SC = "INSIGHT_OUTLIER_CASE2_SC";
    public static final String INSIGHT_OUTLIER_CASE3_SC = "INSIGHT_OUTLIER_CASE3_SC";
    /**
     * Cases 1 to 4 describe absolute highest or lowest increases and decreases. Cases 5 to 8 are
     * the same four pairings as percentages of the total, and case 9 reports maximum and minimum
     * total percentage.
     */
    public static final String INSIGHT_MINMAX_WINDOWFUNCTION_CASE1_SC = "INSIGHT_MINMAX_WINDOWFUNCTION_CASE1_SC";
    public static final String INSIGHT_MINMAX_WINDOWFUNCTION_CASE2_SC = "INSIGHT_MINMAX_WINDOWFUNCTION_CASE2_SC";
    public static final String INSIGHT_MINMAX_WINDOWFUNCTION_CASE3_SC = "INSIGHT_MINMAX_WINDOWFUNCTION_CASE3_SC";
    public static final String INSIGHT_MINMAX_WINDOWFUNCTION_CASE4_SC = "INSIGHT_MINMAX_WINDOWFUNCTION_CASE4_SC";
    public static final String INSIGHT_MINMAX_WINDOWFUNCTION_CASE5_SC = "INSIGHT_MINMAX_WINDOWFUNCTION_CASE5_SC";
    public static final String INSIGHT_MINMAX_WINDOWFUNCTION_CASE6_SC = "INSIGHT_MINMAX_WINDOWFUNCTION_CASE6_SC";
    public static final String INSIGHT_MINMAX_WINDOWFUNCTION_CASE7_SC = "INSIGHT_MINMAX_WINDOWFUNCTION_CASE7_SC";
    public static final String INSIGHT_MINMAX_WINDOWFUNCTION_CASE8_SC = "INSIGHT_MINMAX_WINDOWFUNCTION_CASE8_SC";
    public static final String INSIGHT_MINMAX_WINDOWFUNCTION_CASE9_SC = "INSIGHT_MINMAX_WINDOWFUNCTION_CASE9_SC";
    /**
     * Low-variance cases 1 and 2 match the two "relatively even" templates. The STEADY_SHARE key
     * matches the steady-percent template.
     */
    public static final String INSIGHT_LOW_VARIANCE_CASE1_SC = "INSIGHT_LOW_VARIANCE_CASE1_SC";
    public static final String INSIGHT_LOW_VARIANCE_CASE2_SC = "INSIGHT_LOW_VARIANCE_CASE2_SC";
    public static final String INSIGHT_LOW_VARIANCE_CASE3_SC = "INSIGHT_LOW_VARIANCE_CASE3_SC";
    public static final String INSIGHT_LOW_VARIANCE_STEADY_SHARE_SC = "INSIGHT_LOW_VARIANCE_STEADY_SHARE_SC";
    /**
     * Each period granularity (year, quarter, month, week, day) has a CASE1 and a CASE2 key. Only
     * the week and day families add a NEGLECTED key.
     */
    public static final String INSIGHT_MINMAX_YOY_CASE1_SC = "INSIGHT_MINMAX_YOY_CASE1_SC";
    public static final String INSIGHT_MINMAX_YOY_CASE2_SC = "INSIGHT_MINMAX_YOY_CASE2_SC";
    public static final String INSIGHT_MINMAX_QOQ_CASE1_SC = "INSIGHT_MINMAX_QOQ_CASE1_SC";
    public static final String INSIGHT_MINMAX_QOQ_CASE2_SC = "INSIGHT_MINMAX_QOQ_CASE2_SC";
    public static final String INSIGHT_MINMAX_MOM_CASE1_SC = "INSIGHT_MINMAX_MOM_CASE1_SC";
    public static final String INSIGHT_MINMAX_MOM_CASE2_SC = "INSIGHT_MINMAX_MOM_CASE2_SC";
    public static final String INSIGHT_MINMAX_WOW_CASE1_SC = "INSIGHT_MINMAX_WOW_CASE1_SC";
    public static final String INSIGHT_MINMAX_WOW_CASE2_SC = "INSIGHT_MINMAX_WOW_CASE2_SC";
    public static final String INSIGHT_MINMAX_WOW_NEGLECTED_SC = "INSIGHT_MINMAX_WOW_NEGLECTED_SC";
    public static final String INSIGHT_MINMAX_DOD_CASE1_SC = "INSIGHT_MINMAX_DOD_CASE1_SC";
    public static final String INSIGHT_MINMAX_DOD_CASE2_SC = "INSIGHT_MINMAX_DOD_CASE2_SC";
    public static final String INSIGHT_MINMAX_DOD_NEGLECTED_SC = "INSIGHT_MINMAX_DOD_NEGLECTED_SC";
    /**
     * From here the _CAT constants are category keys, one level above the _SC subcategory keys. A
     * category groups the numbered cases of one insight kind.
     */
    public static final String INSIGHT_SINGLE_MEASURE_DISTRIBUTION_CAT = "INSIGHT_SINGLE_MEASURE_DISTRIBUTION_CAT";
    public static final String INSIGHT_AGG_SINGLE_MEASURE_DISTRIBUTION_CAT = "INSIGHT_AGG_SINGLE_MEASURE_DISTRIBUTION_CAT";
    public static final String INSIGHT_STDDEV_CAT = "INSIGHT_STDDEV_CAT";
    public static final String INSIGHT_BEST_BUCKET_CONCENTRATION_CAT = "INSIGHT_BEST_BUCKET_CONCENTRATION_CAT";
    public static final String INSIGHT_BEST_CONC_CAT = "INSIGHT_BEST_CONC_CAT";
    public static final String INSIGHT_HIGHEST_CONC_CAT = "INSIGHT_HIGHEST_CONC_CAT";
    public static final String INSIGHT_MODE_CAT = "INSIGHT_MODE_CAT";
    public static final String INSIGHT_ONLY_ONE_NONDATE_CAT = "INSIGHT_ONLY_ONE_NONDATE_CAT";
    public static final String INSIGHT_ONLY_ONE_NONDATE_CORRELATION_CAT = "INSIGHT_ONLY_ONE_NONDATE_CORRELATION_CAT";
    /**
     * The value "INSIGHT_ONLY_ONE_NONDATE_AGG_CAT" differs from this constant's name, which has an
     * extra _INSIGHT. Anything keyed by this category holds the value string, not the name.
     */
    public static final String INSIGHT_ONLY_ONE_NONDATE_AGG_INSIGHT_CAT = "INSIGHT_ONLY_ONE_NONDATE_AGG_CAT";
    public static final String INSIGHT_CORRELATION_CAT = "INSIGHT_CORRELATION_CAT";
    public static final String INSIGHT_TOTAL_ACCOUNTED_CAT = "INSIGHT_TOTAL_ACCOUNTED_CAT";
    public static final String INSIGHT_COUNT_CAT = "INSIGHT_COUNT_CAT";
    public static final String INSIGHT_SUM_CAT = "INSIGHT_SUM_CAT";
    public static final String INSIGHT_AVG_CAT = "INSIGHT_AVG_CAT";
    public static final String INSIGHT_FINAL_DATE_CAT = "INSIGHT_FINAL_DATE_CAT";
    public static final String INSIGHT_START_END_COMP_CAT = "INSIGHT_START_END_COMP_CAT";
    public static final String INSIGHT_SEASONALITY_CAT = "INSIGHT_SEASONALITY_CAT";
    public static final String INSIGHT_ONLY_ONE_DATE_COL_TREND_CAT = "INSIGHT_ONLY_ONE_DATE_COL_TREND_CAT";
    /**
     * The value is "INSIGHT_DATE_GROWT_CAT", which is not identical to the constant's name.
     * Lookups and stored data keyed on this category use that exact value.
     */
    public static final String INSIGHT_DATE_GROWTH_CAT = "INSIGHT_DATE_GROWT_CAT";
    public static final String INSIGHT_LAST_TWO_DATES_CAT = "INSIGHT_LAST_TWO_DATES_CAT";
    public static final String INSIGHT_DATE_GRP_CAT = "INSIGHT_DATE_GRP_CAT";
    public static final String INSIGHT_PEAK_VALLEY_CAT = "INSIGHT_PEAK_VALLEY_CAT";
    public static final String INSIGHT_TIMESERIES_TREND_CAT = "INSIGHT_TIMESERIES_TREND_CAT";
    public static final String INSIGHT_TS_SEASONALITY_CAT = "INSIGHT_TS_SEASONALITY_CAT";
    public static final String INSIGHT_TS_FORECAST_CAT = "INSIGHT_TS_FORECAST_CAT";
    public static final String INSIGHT_OUTLIER_CAT = "INSIGHT_OUTLIER_CAT";
    /**
     * The category key is spelled COMPARISION as it stands. The four subcategory keys after it
     * give above and below variants for the over-year and text comparisons.
     */
    public static final String INSIGHT_AVG_COMPARISION_CAT = "INSIGHT_AVG_COMPARISION_CAT";
    public static final String INSIGHT_AVG_OVERYEAR_ABOVE_SC = "INSIGHT_AVG_OVERYEAR_ABOVE_SC";
    public static final String INSIGHT_AVG_OVERYEAR_BELOW_SC = "INSIGHT_AVG_OVERYEAR_BELOW_SC";
    public static final String INSIGHT_AVG_TEXT_ABOVE_SC = "INSIGHT_AVG_TEXT_ABOVE_SC";
    public static final String INSIGHT_AVG_TEXT_BELOW_SC = "INSIGHT_AVG_TEXT_BELOW_SC";
    /**
     * Groups four outlier alt-token subcategories (expected, actual, deviation percent and
     * contextual significance), which relate to the ALT_TOKEN keys near the top of the class.
     */
    public static final String INSIGHT_OUTLIER_ALTTOKEN_CAT = "INSIGHT_OUTLIER_ALTTOKEN_CAT";
    public static final String INSIGHT_OUTLIER_EXPECTED_SC = "INSIGHT_OUTLIER_EXPECTED_SC";
    public static final String INSIGHT_OUTLIER_ACTUAL_SC = "INSIGHT_OUTLIER_ACTUAL_SC";
    public static final String INSIGHT_OUTLIER_DEVIATION_PC_SC = "INSIGHT_OUTLIER_DEVIATION_PC_SC";
    public static final String INSIGHT_OUTLIER_CONTEXTUAL_SIGNIFICANCE_SC = "INSIGHT_OUTLIER_CONTEXTUAL_SIGNIFICANCE_SC";
    public static final String INSIGHT_MINMAX_WINDOWFUNCTION_CAT = "INSIGHT_MINMAX_WINDOWFUNCTION_CAT";
    public static final String INSIGHT_LOW_VARIANCE_CAT = "INSIGHT_LOW_VARIANCE_CAT";
    public static final String INSIGHT_MINMAX_YOY_CAT = "INSIGHT_MINMAX_YOY_CAT";
    public static final String INSIGHT_MINMAX_QOQ_CAT = "INSIGHT_MINMAX_QOQ_CAT";
    public static final String INSIGHT_MINMAX_MOM_CAT = "INSIGHT_MINMAX_MOM_CAT";
    public static final String INSIGHT_MINMAX_WOW_CAT = "INSIGHT_MINMAX_WOW_CAT";
    public static final String INSIGHT_MINMAX_DOD_CAT = "INSIGHT_MINMAX_DOD_CAT";

    /**
     * These use an INFO_ prefix rather than INSIGHT_, so code matching on the INSIGHT_ prefix will
     * not pick them up.
     */
    public static final String INFO_PEAK_VALLEY_UNACCOUNTED = "INFO_PEAK_VALLEY_UNACCOUNTED";
    public static final String INFO_PEAK_VALLEY_NEGLECTED = "INFO_PEAK_VALLEY_NEGLECTED";

    /**
     * The dimension and date threshold categories each have four numbered subcategory keys of the
     * same shape. Only the suffix DIM or DATE tells them apart.
     */
    public static final String INSIGHT_THRESHOLD_FOR_DIM_CAT = "INSIGHT_THRESHOLD_FOR_DIM_CAT";
    public static final String INSIGHT_THRESHOLD_FOR_DIM_CASE1_SC = "INSIGHT_THRESHOLD_FOR_DIM_CASE1_SC";
    public static final String INSIGHT_THRESHOLD_FOR_DIM_CASE2_SC = "INSIGHT_THRESHOLD_FOR_DIM_CASE2_SC";
    public static final String INSIGHT_THRESHOLD_FOR_DIM_CASE3_SC = "INSIGHT_THRESHOLD_FOR_DIM_CASE3_SC";
    public static final String INSIGHT_THRESHOLD_FOR_DIM_CASE4_SC = "INSIGHT_THRESHOLD_FOR_DIM_CASE4_SC";
    public static final String INSIGHT_THRESHOLD_FOR_DATE_CAT = "INSIGHT_THRESHOLD_FOR_DATE_CAT";
    public static final String INSIGHT_THRESHOLD_FOR_DATE_CASE1_SC = "INSIGHT_THRESHOLD_FOR_DATE_CASE1_SC";
    public static final String INSIGHT_THRESHOLD_FOR_DATE_CASE2_SC = "INSIGHT_THRESHOLD_FOR_DATE_CASE2_SC";
    public static final String INSIGHT_THRESHOLD_FOR_DATE_CASE3_SC = "INSIGHT_THRESHOLD_FOR_DATE_CASE3_SC";
    public static final String INSIGHT_THRESHOLD_FOR_DATE_CASE4_SC = "INSIGHT_THRESHOLD_FOR_DATE_CASE4_SC";
    /**
     * Threshold alt-token category and its three value keys, covering the threshold, the actual
     * value and the increase.
     */
    public static final String INSIGHT_THRESHOLD_ALTTOKEN_CAT = "INSIGHT_THRESHOLD_ALTTOKEN_CAT";
    public static final String INSIGHT_THRESHOLD_VALUE_SC = "INSIGHT_THRESHOLD_VALUE_SC";
    public static final String INSIGHT_THRESHOLD_ACTUAL_SC = "INSIGHT_THRESHOLD_ACTUAL_SC";
    public static final String INSIGHT_THRESHOLD_INCREASE_SC = "INSIGHT_THRESHOLD_INCREASE_SC";

    //Templates here
    public static final String INSIGHT_SINGLE_MEASURE_DISTRIBUTION_TEMPLATE = "The distribution ranges from $num1$ to $num2$, a difference of $num3$";
    /**
     * Each $name$ is replaced as a whole, dollars included. With fun1 = "Total", col1 = "Sales"
     * and num1 = "1,200", this would read "Total Sales was 1,200". The text is identical to
     * INSIGHT_ONLY_ONE_NONDATE_AGG_INSIGHT_CASE1_TEMPLATE.
     */
    public static final String INSIGHT_AGG_SINGLE_MEASURE_TEMPLATE = "$fun1$ $col1$ was $num1$";
    /**
     * $text1$ appears twice. Both occurrences are the same placeholder name, so a substitution
     * keyed by name fills both with one value.
     */
    public static final String INSIGHT_STDDEV_TEMPLATE = "$text1$ $col1$ was more volatile than $text1$ $col2$ as it had a higher relative standard deviation";
    /**
     * The literal '%' follows $num1$ inside the parentheses, so the substituted number should not
     * carry its own percent sign. A value of 27 renders "(27%)".
     */
    public static final String INSIGHT_BEST_BUCKET_CONC_25_TEMPLATE = "$topbot1$ $col1$ combines for over a quarter ($num1$%) of overall $col2$";
    /**
     * Two numbered top/bottom placeholders appear here. $topbot1$ qualifies the quarter share and
     * $topbot2$ the half share, while $col1$ is reused in both clauses.
     */
    public static final String INSIGHT_BEST_BUCKET_CONC_25_50_TEMPLATE = "$topbot1$ $col1$ combines for over a quarter ($num1$%) of overall $col2$, and the $topbot2$ $col1$  account for over a half ($num2$%)";
    public static final String INSIGHT_BEST_BUCKET_CONC_50_TEMPLATE = "$topbot1$ $col1$ combines for over a half ($num1$%) of overall $col2$";
    public static final String INSIGHT_BEST_BUCKET_CONC_50_75_TEMPLATE = "$topbot1$ $col1$ combines for over a half ($num1$%) of overall $col2$, and the $topbot2$ $col1$  account for over three quarters ($num2$%)";
    public static final String INSIGHT_BEST_BUCKET_CONC_75_TEMPLATE = "$topbot1$ $col1$ combines for over three quarters ($num1$%) of overall $col2$";
    /**
     * Here $num1$ is in parentheses with no percent sign after it, unlike the bucket templates
     * above.
     */
    public static final String INSIGHT_BEST_CONC_TEMPLATE = "$col1$ is highly concentrated with ($num1$) of the total represented by just $text1$ out of the $text2$";
    public static final String INSIGHT_HIGHEST_CONC_TEMPLATE = "$text1$ is the highest contributor ($num1$) to the total $col1$ out of the $text2$ $col2$";
    public static final String INSIGHT_MODE_TEMPLATE = "The common value is $num1$ which occured $text1$ times";
    /**
     * $fun1$ and $col1$ each appear twice, once for the minimum and once for the maximum, so a
     * single value per name fills all four positions.
     */
    public static final String INSIGHT_ONLY_ONE_NONDAT_TEMPLATE = "The minimum $fun1$ $col1$ is $num1$ ($text1$) and the maximum $fun1$ $col1$ is $num2$ ($text2$), a difference of $num3$";
    public static final String INSIGHT_ONLY_ONE_NONDATE_CORRELATION_INC_TEMPLATE = "$text1$  and $text2$ are positively correlated ($num1$)";
    public static final String INSIGHT_ONLY_ONE_NONDATE_CORRELATION_DEC_TEMPLATE = "$text1$  and $text2$ are negatively correlated ($num1$)";
    public static final String INSIGHT_ONLY_ONE_NONDATE_AGG_INSIGHT_CASE1_TEMPLATE = "$fun1$ $col1$ was $num1$";
    /**
     * $date1$ and $date2$ go with the minimum and the maximum respectively. Case 3 reuses this
     * text and appends $num3$ as the average.
     */
    public static final String INSIGHT_ONLY_ONE_NONDATE_AGG_INSIGHT_CASE2_TEMPLATE = "The minimum value was $num1$ ($date1$) and the maximum was $num2$ ($date2$)";
    public static final String INSIGHT_ONLY_ONE_NONDATE_AGG_INSIGHT_CASE3_TEMPLATE = "The minimum value was $num1$ ($date1$) and the maximum was $num2$ ($date2$), averaging $num3$";
    public static final String INSIGHT_TOTAL_ACCOUNTED_CASE1_TEMPLATE = "$fun1$ $col1$ accounted for $num1$ of $fun2$";
    public static final String INSIGHT_TOTAL_ACCOUNTED_CASE2_TEMPLATE = "$fun1$ $col1$ accounted for $num1$ of $fun2$ $col2$";
    /**
     * The word order differs from cases 1 and 2: $col2$ comes before $fun2$ here.
     */
    public static final String INSIGHT_TOTAL_ACCOUNTED_CASE3_TEMPLATE = "Both $fun1$ $col1$ and $col2$ $fun2$ are same";
    public static final String INSIGHT_CORRELATION_CASE1_TEMPLATE = "$text1$ and $text2$ had a moderate positive correlation ($num1$)";
    public static final String INSIGHT_CORRELATION_CASE2_TEMPLATE = "$text1$ and $text2$ had a strong positive correlation ($num1$)";
    public static final String INSIGHT_CORRELATION_CASE3_TEMPLATE = "$text1$ and $text2$ had a very strong positive correlation ($num1$)";
    public static final String INSIGHT_CORRELATION_CASE4_TEMPLATE = "$text1$ and $text2$ had a moderate negative correlation ($num1$)";
    public static final String INSIGHT_CORRELATION_CASE5_TEMPLATE = "$text1$ and $text2$ had a strong negative correlation ($num1$)";
    public static final String INSIGHT_CORRELATION_CASE6_TEMPLATE = "$text1$ and $text2$ had a very strong negative correlation ($num1$)";
    public static final String INSIGHT_COUNT_CASE1_TEMPLATE = "Number of $col1$ was $num1$";
    public static final String INSIGHT_COUNT_CASE2_TEMPLATE = " Number of $col1$ across all $col2$ was $num1$";
    public static final String INSIGHT_SUM_CASE1_TEMPLATE = "Total $col1$ was $num1$";
    public static final String INSIGHT_SUM_CASE2_TEMPLATE = "Total $col1$ across all $col2$ was $num1$";
    /**
     * $datefun1$ names the time unit the average is taken over, so the sentence reads as a
     * per-period average.
     */
    public static final String INSIGHT_AVG_TEMPLATE = "Average $col1$ was $num1$ for each $datefun1$";
    public static final String INSIGHT_FINAL_DATE_CASE1_TEMPLATE = "In the final $datefun1$ $date1$, $fun1$ $col1$ had increased by $num1$%";
    public static final String INSIGHT_FINAL_DATE_CASE2_TEMPLATE = "In the final $datefun1$ $date1$, $fun1$ $col1$ had decreased by $num1$%";
    public static final String INSIGHT_FINAL_DATE_CASE3_TEMPLATE = "There is no change in $col1$ for the final $datefun1$ $date1$";
    /**
     * Same opening as cases 1 and 2, but the change is $num1$ followed by $col2$ with no percent
     * sign.
     */
    public static final String INSIGHT_FINAL_DATE_CASE4_TEMPLATE = "In the final $datefun1$ $date1$, $fun1$ $col1$ had increased by $num1$ $col2$";
    public static final String INSIGHT_START_END_COMP_CASE1_TEMPLATE = "There is no change in $fun1$ $col1$ from $date1$ to $date2$";
    public static final String INSIGHT_START_END_COMP_CASE2_TEMPLATE = "$fun1$ $col1$ increased from $date1$ ($num1$) to $date2$ ($num2$) by $num3$%";
    /**
     * "times" follows $num3$ in cases 3 and 5, so $num3$ there is a multiple. In cases 2 and 4,
     * $num3$ is followed by '%'.
     */
    public static final String INSIGHT_START_END_COMP_CASE3_TEMPLATE = "$fun1$ $col1$ increased from $date1$ ($num1$) to $date2$ ($num2$) by $num3$ times";
    public static final String INSIGHT_START_END_COMP_CASE4_TEMPLATE = "$fun1$ $col1$ decreased from $date1$ ($num1$) to $date2$ ($num2$) by $num3$%";
    public static final String INSIGHT_START_END_COMP_CASE5_TEMPLATE = "$fun1$ $col1$ decreased from $date1$ ($num1$) to $date2$ ($num2$) by $num3$ times";
    public static final String INSIGHT_START_END_COMP_CASE6_TEMPLATE = "$fun1$ $col1$ increased from $date1$ ($num1$) to $date2$ ($num2$) by $num3$ $col2$";
    public static final String INSIGHT_SEASONALITY_CASE1_TEMPLATE = "There is no change in $col1$ from $date1$ to $date2$";
    public static final String INSIGHT_SEASONALITY_CASE2_TEMPLATE = "$fun1$ $col1$ increased from $date1$ ($num1$) to $date2$ ($num2$) by $num3$%";
    /**
     * $datefun1$ appears before both dates, so one unit name qualifies the decline date and the
     * increase date alike.
     */
    public static final String INSIGHT_ONLY_ONE_DATE_TREND_CASE1_TEMPLATE = "The largest single decline occured in $datefun1$ $date1$ ($num1$) wherease the largest single increase occured in $datefun1$ $date2$ ($num2$)";
    public static final String INSIGHT_ONLY_ONE_DATE_TREND_CASE2_TEMPLATE = "The largest single decline occured in $datefun1$ $date1$ ($num1$)";
    public static final String INSIGHT_ONLY_ONE_DATE_TREND_CASE3_TEMPLATE = "The largest increase occured in $datefun1$ $date1$ ($num1$)";
    /**
     * Cases 1 and 2 use $datefun1$ before the date, while cases 7 to 10 use $dateprep1$ instead. A
     * caller filling these must supply whichever name the chosen template contains.
     */
    public static final String INSIGHT_DATE_GROWTH_CASE1_TEMPLATE = "The largest single increase occured $datefun1$ $date1$, both on an absolute ($num1$) and percentage ($num2$) basis.";
    public static final String INSIGHT_DATE_GROWTH_CASE2_TEMPLATE = "The largest single decrease occured $datefun1$ $date1$, both on an absolute ($num1$) and percentage ($num2$) basis.";
    public static final String INSIGHT_DATE_GROWTH_CASE3_TEMPLATE = "$text1$ is the key contributor.";
    public static final String INSIGHT_DATE_GROWTH_CASE4_TEMPLATE = "$text1$ ($num1$) and $text2$ ($num2$) are the key contributors respectively.";
    /**
     * This template carries two dates and four numbers. $num1$ and $num3$ are the absolute and
     * percentage increases, and $num2$ and $num4$ are the contributions of $text1$ and $text2$.
     */
    public static final String INSIGHT_DATE_GROWTH_CASE5_TEMPLATE = "The largest single increase on an absolute basis occured $datefun1$ $date1$ ($num1$), $text1$ is the key contributor of ($num2$). The largest single increase on percentage basis occured $datefun1$ $date2$ ($num3$), $text2$ is the key contributor of ($num4$).";
    public static final String INSIGHT_DATE_GROWTH_CASE6_TEMPLATE = "The largest single decrease on an absolute basis occured $datefun1$ $date1$ ($num1$), $text1$ is the poor performer of ($num2$). The largest single decrease on percentage basis occured $datefun1$ $date2$ ($num3$), $text2$ is the poor performer of ($num4$).";
    /**
     * The escape U+00A0 is a non-breaking space between "single" and "incline" (and "decline" in
     * case 8). Splitting on ordinary spaces or comparing against text typed with a normal space
     * will treat it differently.
     */
    public static final String INSIGHT_DATE_GROWTH_CASE7_TEMPLATE = "The largest single\u00a0incline occured $dateprep1$ $date1$, both on an absolute ($num1$) and percentage ($num2$) basis";
    public static final String INSIGHT_DATE_GROWTH_CASE8_TEMPLATE = "The largest single\u00a0decline occured $dateprep1$ $date1$, both on an absolute ($num1$) and percentage ($num2$) basis";
    /**
     * The single $dateprep1$ precedes both $date1$ and $date2$, so one preposition serves both
     * dates.
     */
    public static final String INSIGHT_DATE_GROWTH_CASE9_TEMPLATE = "The largest single increase on an absolute basis occured $dateprep1$ $date1$ ($num1$) whereas the largest single increase on percentage basis occured $dateprep1$ $date2$ ($num2$)";
    public static final String INSIGHT_DATE_GROWTH_CASE10_TEMPLATE = "The largest single decrease on an absolute basis occured $dateprep1$ $date1$ ($num1$) whereas the largest single decrease on percentage basis occured $dateprep1$ $date2$ ($num2$)";
    public static final String INSIGHT_DATE_GROWTH_CASE11_TEMPLATE = "$text1$ is the poor performer.";
    public static final String INSIGHT_DATE_GROWTH_CASE12_TEMPLATE = "$text1$ ($num1$) and $text2$ ($num2$) are the poor performers respectively.";
    /**
     * Here the percent sign falls outside the parentheses, so the number renders as "(12)%" rather
     * than "(12%)".
     */
    public static final String INSIGHT_LAST_TWO_DATES_CASE1_TEMPLATE = "All the $num1$ $col1$ trended upward in the final $datefun1$, with $text1$ rising the most ($num2$)%";
    public static final String INSIGHT_LAST_TWO_DATES_CASE2_TEMPLATE = "All the $num1$ $col1$ trended upward except $text2$ which were unchanged in the final $datefun1$, with $text1$ rising the most ($num2$)%";
    public static final String INSIGHT_LAST_TWO_DATES_CASE3_TEMPLATE = "All the $num1$ $col1$ trended downward in the final $datefun1$, with $text1$ falling the most ($num2$)";
    public static final String INSIGHT_LAST_TWO_DATES_CASE4_TEMPLATE = "All the $num1$ $col1$ trended downward except $text2$ which are unchanged in the final $datefun1$, with $text1$ falling the most ($num2$)";
    /**
     * This template has no $col1$ and no $num3$. Only the two named values and their two numbers
     * are filled.
     */
    public static final String INSIGHT_LAST_TWO_DATES_CASE5_TEMPLATE = "$text1$ trended upward the most in the final $datefun1$ ($num1$). On the other hand, $text2$ trended downard the most in the final $datefun1$ ($num2$)";
    public static final String INSIGHT_LAST_TWO_DATES_CASE6_TEMPLATE = "All the $num1$ $col1$ were unchanged in the final $datefun1$";
    public static final String INSIGHT_DATE_GRP_CASE1_TEMPLATE = "All the $col1$ moved in the upward direction from $date1$ to $date2$, with $text1$ rising the most ($num1$)";
    public static final String INSIGHT_DATE_GRP_CASE2_TEMPLATE = "All the $col1$ moved in the upward direction except $text2$ which were unchanged from $date1$ to $date2$, with $text1$ rising the most ($num1$)%";
    /**
     * The template text ends with a trailing space after $date2$.
     */
    public static final String INSIGHT_DATE_GRP_CASE3_TEMPLATE = "$text1$ is the only one value present in $col1$ which moved in the upward direction of $num1$% from $date1$ to $date2$ ";
    public static final String INSIGHT_DATE_GRP_CASE4_TEMPLATE = "All the $num1$ $col1$ moved in the downward direction from $date1$ to $date2$, with $text1$ falling the most ($num2$)%";
    public static final String INSIGHT_DATE_GRP_CASE5_TEMPLATE = "All the $num1$ $col1$ moved in the downward direction except $text2$ which were unchanged from $date1$ to $date2$, with $text1$ falling the most ($num2$)%";
    public static final String INSIGHT_DATE_GRP_CASE6_TEMPLATE = "$text1$ is the only one value present in $col1$ which moved in the downward direction of $num1$ from $date1$ to $date2$";
    /**
     * Four numbers appear in order: the count rising, the count falling, the top rise percent and
     * the top fall percent. $col1$ is used for both counts.
     */
    public static final String INSIGHT_DATE_GRP_CASE7_TEMPLATE = "$num1$ $col1$ trended upward and $num2$ $col1$ trended downward from $date1$ to $date2$, with $text1$ rising the most ($num3$%) $text2$ failing the most ($num4$%)";
    public static final String INSIGHT_DATE_GRP_CASE8_TEMPLATE = "All the $num1$ $col1$ were unchanged from $date1$ to $date2$";
    public static final String INSIGHT_DATE_GRP_CASE9_TEMPLATE = "$text1$ is the only one value present in $col1$ which was unchanged from $date1$ to $date2$";
    /**
     * $fun1$ and $col1$ repeat for the maximum and minimum clauses, with $date1$ tied to the
     * maximum and $date2$ to the minimum.
     */
    public static final String INSIGHT_PEAK_VALLEY_TEMPLATE = "Maximum $fun1$ $col1$ was $num1$ which happened in $date1$ and minimum $fun1$ $col1$ was $num2$ which happened in $date2$";
    public static final String INSIGHT_TIMESERIES_TREND_CASE1_TEMPLATE = "$col1$ shows an increasing trend";
    public static final String INSIGHT_TIMESERIES_TREND_CASE2_TEMPLATE = "$col1$ shows a flat trend";
    public static final String INSIGHT_TIMESERIES_TREND_CASE3_TEMPLATE = "$col1$ shows a decreasing trend";
    /**
     * $num2$$text1$ are adjacent with no space. The lazy pattern still finds them separately: the
     * match "$num2$" ends at its closing dollar and the next find starts at "$text1$". Values 3
     * and "rd" would render "3rd".
     */
    public static final String INSIGHT_TS_SEASONALITY_CASE1_TEMPLATE = "$col1$ shows seasonality for every $num1$ $datefun1$, with high in $num2$$text1$ $datefun1$ and low in $num3$$text2$ $datefun1$";
    public static final String INSIGHT_TS_SEASONALITY_CASE2_TEMPLATE = "$col1$ shows seasonality for every $num1$ $datefun1$, with low in $num2$$text1$ $datefun1$ and high in $num3$$text2$ $datefun1$";
    public static final String INSIGHT_OUTLIER_CASE1_TEMPLATE = "$fun1$ $col1$ in $date1$ is uncommonly low";
    public static final String INSIGHT_OUTLIER_CASE2_TEMPLATE = "$fun1$ $col1$ in $date1$ is uncommonly high";
    public static final String INSIGHT_OUTLIER_CASE3_TEMPLATE = "$fun1$ $col1$ in $date1$ is uncommonly low and uncommonly high in $date2$";
    /**
     * In every window-function template, $num1$ and $date1$ fill the first clause and $num2$ and
     * $date2$ the second. Only the wording (increase/decrease, highest/lowest, percentage) varies
     * across the nine.
     */
    public static final String INSIGHT_MINMAX_WINDOWFUNCTION_CASE1_TEMPLATE = "Highest increase in $col1$ was $num1$ which had happened in $date1$ and lowest increase in $col1$ was $num2$ which had happened in $date2$";
    public static final String INSIGHT_MINMAX_WINDOWFUNCTION_CASE2_TEMPLATE = "Highest increase in $col1$ was $num1$ which had happened in $date1$ and highest decrease in $col1$ was $num2$ which had happened in $date2$";
    public static final String INSIGHT_MINMAX_WINDOWFUNCTION_CASE3_TEMPLATE = "Lowest decrease in $col1$ was $num1$ which had happened in $date1$ and lowest increase in $col1$ was $num2$ which had happened in $date2$";
    public static final String INSIGHT_MINMAX_WINDOWFUNCTION_CASE4_TEMPLATE = "Lowest decrease in $col1$ was $num1$ which had happened in $date1$ and highest decrease in $col1$ was $num2$ which had happened in $date2$";
    public static final String INSIGHT_MINMAX_WINDOWFUNCTION_CASE5_TEMPLATE = "Highest percentage increase in total $col1$ was $num1$ which had happened in $date1$ and lowest percentage increase in total $col1$ was $num2$ which had happened in $date2$";
    public static final String INSIGHT_MINMAX_WINDOWFUNCTION_CASE6_TEMPLATE = "Highest percentage increase in total $col1$ was $num1$ which had happened in $date1$ and highest percentage decrease in total $col1$ was $num2$ which had happened in $date2$";
    public static final String INSIGHT_MINMAX_WINDOWFUNCTION_CASE7_TEMPLATE = "Lowest percentage decrease in total $col1$ was $num1$ which had happened in $date1$ and lowest percentage increase in total $col1$ was $num2$ which had happened in $date2$";
    public static final String INSIGHT_MINMAX_WINDOWFUNCTION_CASE8_TEMPLATE = "Lowest percentage decrease in total $col1$ was $num1$ which had happened in $date1$ and highest percentage decrease in total $col1$ was $num2$ which had happened in $date2$";
    public static final String INSIGHT_MINMAX_WINDOWFUNCTION_CASE9_TEMPLATE = "Maximum total percentage of $col1$ was $num1$ which had happened in $date1$ and minimum total percentage of $col1$ was $num2$ which had happened in $date2$";
    /**
     * Case 1 covers all values of $col2$. Case 2 narrows the same sentence to $text1$ and uses "by
     * $col2$" instead.
     */
    public static final String INSIGHT_LOW_VARIANCE_CASE1_TEMPLATE = "There is a relatively even $fun1$ $col1$ for all $col2$ with a variation of $num1$%";
    public static final String INSIGHT_LOW_VARIANCE_CASE2_TEMPLATE = "There is a relatively even $fun1$ $col1$ by $col2$ for $text1$ with a variation of $num1$%";
    /**
     * The function placeholder here is named func1, whereas the other templates use fun1. Any
     * substitution keyed by exact name needs a func1 entry for this template.
     */
    public static final String INSIGHT_LOW_VARIANCE_STEADY_SHARE_TEMPLATE = "$text1$ has a relatively steady percent (variance: $num1$) of $func1$ $col1$";
    /**
     * These prefixes are the kind part of a placeholder name, which is followed by an index.
     * "date" is a leading substring of "datefun" and "dateprep", and "fun" of "func1". A
     * startsWith check must test the longer prefixes first, or "datefun1" is read as a date.
     */
    public static final String INSIGHT_PLACEHOLDER_NUM = "num";//number
    public static final String INSIGHT_PLACEHOLDER_DATEFUN = "datefun";//datefun,date
    public static final String INSIGHT_PLACEHOLDER_FUN = "fun";//function
    public static final String INSIGHT_PLACEHOLDER_DATE = "date";//date
    public static final String INSIGHT_PLACEHOLDER_TEXT = "text";//texts
    public static final String INSIGHT_PLACEHOLDER_COL = "col";//columns
    public static final String INSIGHT_PLACEHOLDER_DATEPREP = "dateprep";
    public static final String INSIGHT_PLACEHOLDER_TOPBOT = "topbot";//top or bottom
    /**
     * Unlike the prefixes above, these include their dollars and are complete placeholders. The
     * template pattern captures them as plain names: "$year$" yields group "year".
     */
    public static final String INSIGHT_PLACEHOLDER_DC_YEAR = "$year$";//yearname
    public static final String INSIGHT_PLACEHOLDER_DC_QUARTERNO = "$quarterno$";//Quarterno
    public static final String INSIGHT_PLACEHOLDER_DC_MONTHNO = "$monthno$";//monthno
    public static final String INSIGHT_PLACEHOLDER_DC_WEEKNO = "$weekno$";//weekno
    public static final String INSIGHT_PLACEHOLDER_DC_DAYNO = "$dayno$";//dayno
    public static final String INSIGHT_PLACEHOLDER_DC_HOURNO = "$hourno$";//hourno
    public static final String INSIGHT_PLACEHOLDER_DC_MINUTENO = "$minuteno$";//minuteno
    public static final String INSIGHT_PLACEHOLDER_DC_SECONDNO = "$secondno$";//secondno
    /**
     * The constant name is spelled INSGHT as it stands, so references must use that spelling. Its
     * value "$topbotno$" is a full placeholder like the date-component ones above.
     */
    public static final String INSGHT_PLACEHOLDER_TEMPL_TOPBOT = "$topbotno$";//topnumber

    //Insight Title and its subcategory title
    public static final String INSIGHT_TITLE = "INSIGHT_TITLE";
    /**
     * Like INSIGHT_TITLE above it, the value equals the constant's name and serves as a key rather
     * than display text.
     */
    public static final String INSIGHT_TITLE_SUB_CATEGORY_DEFAULT = "INSIGHT_TITLE_SUB_CATEGORY_DEFAULT";

    /**
     * The outer and inner maps are both keyed by String, and the inner values are String. The
     * field is final, so the reference cannot be reassigned, but the HashMap stays mutable and is
     * shared by every user of the class. HashMap is not synchronized, so concurrent writes with
     * reads need outside coordination. This class creates the map empty.
     */
    public static final Map<String, Map<String, String>> CATEGORY_VS_TYPE_TEMPLATE = new HashMap<>();

}
