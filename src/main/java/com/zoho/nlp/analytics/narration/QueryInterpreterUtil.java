package com.zoho.nlp.analytics.narration;

import com.adventnet.iam.xss.IAMEncoder;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.insights.narration.InsightNarrator;
import com.zoho.nlp.raz.narrationEngine.QueryInterpreterConstants;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Pieces of the interpreted-query narration: colored html spans for its tokens, the color of each
 * kind of token, and the JSON descriptor of each token.
 */
public class QueryInterpreterUtil {

    /**
     * Color of plain narration text.
     */
    public static final String DEFAULT_COLOR = QueryInterpreterConstants.COLOR_DEFAULT;

    public static final String JSON_TYPE = "type";
    public static final String JSON_VALUE = "value";
    public static final String JSON_COLUMN_NAME = "columnName";
    public static final String JSON_TABLE_NAME = "tableName";

    private static final String OTHERS_TYPE = "others";

    private static final Map<String, String> PLACEHOLDER_VS_COLOR = new HashMap<>();

    /**
     * Seasonal date criteria of these types read as the same date function on a dimension, e.g. a
     * seasonal "month" criteria and a "seasonal month" dimension.
     */
    private static final Map<String, String> CRITERIA_TYPE_VS_MERGABLE_FUNCTION = new HashMap<>();

    static {
        PLACEHOLDER_VS_COLOR.put("measure", QueryInterpreterConstants.COLOR_MEASURE);
        PLACEHOLDER_VS_COLOR.put("dimension", QueryInterpreterConstants.COLOR_DIMENSION);
        PLACEHOLDER_VS_COLOR.put("function", QueryInterpreterConstants.COLOR_FUNCTION);
        PLACEHOLDER_VS_COLOR.put("datefunction", QueryInterpreterConstants.COLOR_DATEFUNCTION);
        PLACEHOLDER_VS_COLOR.put("windowfunction", QueryInterpreterConstants.COLOR_WINDOWFUNCTION);
        PLACEHOLDER_VS_COLOR.put("criteriakey", QueryInterpreterConstants.COLOR_CRITERIAKEY);
        PLACEHOLDER_VS_COLOR.put("criteria", QueryInterpreterConstants.COLOR_CRITERIA);
        PLACEHOLDER_VS_COLOR.put("stringcriteria", QueryInterpreterConstants.COLOR_CRITERIA);
        PLACEHOLDER_VS_COLOR.put("numericcriteria", QueryInterpreterConstants.COLOR_NUMERICCRITERIA);
        PLACEHOLDER_VS_COLOR.put("datecriteria", QueryInterpreterConstants.COLOR_DATECRITERIA);
        PLACEHOLDER_VS_COLOR.put("topbottom", QueryInterpreterConstants.COLOR_TOPBOT);
        PLACEHOLDER_VS_COLOR.put("negation", QueryInterpreterConstants.COLOR_NEGATION);
        PLACEHOLDER_VS_COLOR.put("sort", QueryInterpreterConstants.COLOR_SORT);
        PLACEHOLDER_VS_COLOR.put("reportstype", QueryInterpreterConstants.COLOR_REPORTSTYPE);

        CRITERIA_TYPE_VS_MERGABLE_FUNCTION.put("month", "seasonalmonth");
        CRITERIA_TYPE_VS_MERGABLE_FUNCTION.put("quarter", "seasonalquarter");
        CRITERIA_TYPE_VS_MERGABLE_FUNCTION.put("week", "seasonalweek");
        CRITERIA_TYPE_VS_MERGABLE_FUNCTION.put("weekday", "weekday");
    }

    /**
     * The color of a kind of token (placeholder name); plain text color for any other.
     */
    public static String getColorType(String placeHolder) {
        String color = (placeHolder == null) ? null : PLACEHOLDER_VS_COLOR.get(placeHolder.toLowerCase());
        return (color == null) ? DEFAULT_COLOR : color;
    }

    public static String getHtmlSpan(String content, String color) {
        return getHtmlSpan(content, color, Boolean.TRUE);
    }

    /**
     * The content padded with one space inside a colored span; encoded as html body text unless
     * encode is false (then markup in it is kept).
     */
    public static String getHtmlSpan(String content, String color, Boolean encode) {
        String text = Boolean.FALSE.equals(encode) ? content : IAMEncoder.encodeHTML(content);
        return "<span style=\"color: " + color + ";\"> " + text + " </span>";
    }

    public static String getHtmlSpanWithAltTag(String content, String altValue, String color) {
        return getHtmlSpanWithAltTag(content, altValue, color, Boolean.TRUE);
    }

    /**
     * Like getHtmlSpan, with the alternative value as the span's title (attribute-encoded).
     */
    public static String getHtmlSpanWithAltTag(String content, String altValue, String color, Boolean encode) {
        boolean plain = Boolean.FALSE.equals(encode);
        String text = plain ? content : IAMEncoder.encodeHTML(content);
        String title = plain ? altValue : IAMEncoder.encodeHTMLAttribute(altValue);
        return "<span style=\"color: " + color + ";\" title=\"" + title + "\"> " + text + " </span>";
    }

    public static String getDefaultHtmlSpan(String content) {
        return getHtmlSpan(content, DEFAULT_COLOR);
    }

    public static JSONObject getFunctionJSON(String content) {
        return getJSON("function", content);
    }

    public static JSONObject getWindowFunctionJSON(String content) {
        return getJSON("windowfunction", content);
    }

    public static JSONObject getOthersJSON(String content) {
        return getJSON(OTHERS_TYPE, content);
    }

    public static JSONObject getColumnJSON(String content, String columnName, String tableName, String placeHolder) {
        return getJSON(placeHolder, content).put(JSON_COLUMN_NAME, columnName).put(JSON_TABLE_NAME, tableName);
    }

    public static JSONObject getCriteriaJSON(String content, String columnName, String tableName, String placeHolder) {
        return getColumnJSON(content, columnName, tableName, placeHolder);
    }

    public static JSONObject getDateCriteriaJSON(String content, String columnName, String tableName) {
        return getColumnJSON(content, columnName, tableName, "datecriteria");
    }

    public static JSONObject getDateFunctionJSON(String content, String columnName, String tableName) {
        return getColumnJSON(content, columnName, tableName, "datefunction");
    }

    /**
     * The date function a seasonal criteria of this type merges with, lower-cased without spaces
     * ("month" gives "seasonalmonth"); null for types that merge with none.
     */
    public static String getMergableDateFunctionForDateCriteriaType(String criteriaType) {
        return (criteriaType == null) ? null : CRITERIA_TYPE_VS_MERGABLE_FUNCTION.get(criteriaType.toLowerCase());
    }

    /**
     * The display name of the function, e.g. ABS_MONTH gives "month" and SUM gives "total"; a
     * function without one reads as one lower-case word, e.g. SEASONAL_MONTH gives "seasonalmonth".
     */
    public static String getFunctionDisplayName(Function function) {
        String displayName = InsightNarrator.getFunctionDisplayName(function);
        return (displayName != null) ? displayName : function.name().toLowerCase().replace("_", "");
    }

    private static JSONObject getJSON(String type, String content) {
        JSONObject json = new JSONObject();
        json.put(JSON_TYPE, type);
        json.put(JSON_VALUE, content == null ? "" : content);
        return json;
    }
}
