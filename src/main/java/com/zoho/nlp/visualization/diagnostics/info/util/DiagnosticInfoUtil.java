/*
 * Builds the org.json payloads that describe a diagnostic request, and holds two lookups used
 * alongside them. The small builders make the pieces: an analyse-column or criteria object with
 * tableid, columnid and function, a one-element date-range array, an outlier criteria array, and a
 * change-value object. The three assemblers combine those pieces under "analyse_column" and
 * "diagnostic_criteria" and read the criteria fields back with getString. getInsightCategory maps
 * an insight's runtime type to its category, and getRequestId reads the request id from a tracer's
 * stats map.
 */
package com.zoho.nlp.visualization.diagnostics.info.util;

import com.zoho.nlp.function.Function;
import com.zoho.nlp.insights.category.InsightCategory;
import com.zoho.nlp.insights.insightdata.CategoryWiseInclineDeclineInsight;
import com.zoho.nlp.insights.insightdata.CriteriaTSOutlierInsight;
import com.zoho.nlp.insights.insightdata.CriteriaWiseInclineDeclineInsight;
import com.zoho.nlp.insights.insightdata.PercentChangeOverTimeInsight;
import com.zoho.nlp.insights.insightdata.PercentChangeRecentPeriodInsight;
import com.zoho.nlp.insights.insightdata.TimeOverTimeInsight;
import com.zoho.nlp.insights.insightdata.TimeSeriesOutliersInsight;
import com.zoho.nlp.insights.insightdata.YearOverYearInsight;
import com.zoho.nlp.insights.trace.InsightsTracer;
import com.zoho.nlp.stats.Stats;
import com.zoho.nlp.visualization.narration.InsightData;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DiagnosticInfoUtil {

    /**
     * Stores the Function object itself under "function", not its name. The result is meant to be
     * passed as analyseJSON to the assemblers below, which store it unchanged.
     */
    public static JSONObject getAnalyseColumnJSON(String tableId, String columnId, Function function) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("tableid", tableId);
        jsonObject.put("columnid", columnId);
        jsonObject.put("function", function);
        return jsonObject;
    }

    /**
     * Builds the same three keys as getAnalyseColumnJSON. The assemblers read each key back with
     * getString, so all three must be present.
     */
    public static JSONObject getDiagnosticCriteriaJSON(String tableId, String columnId, Function function) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("tableid", tableId);
        jsonObject.put("columnid", columnId);
        jsonObject.put("function", function);
        return jsonObject;
    }

    /**
     * Returns a one-element array holding {"type":"range","range":{"from":start,"to":end}}. The
     * assemblers that take a JSONArray store it as "diagnostic_criteria_value".
     */
    public static JSONArray getDateRangeJSON(String start, String end) {
        JSONArray rangeArray = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("type", "range");
        JSONObject range = new JSONObject();
        range.put("from", start);
        range.put("to", end);
        jsonObject.put("range", range);
        rangeArray.put(jsonObject);
        return rangeArray;
    }

    /**
     * Mirrors getDateRangeJSON with type "individual": for example, ("d1","d0") gives
     * [{"type":"individual","individual":{"date":"d1","excludeddate":"d0"}}].
     */
    public static JSONArray getOutlierCriteriaJSON(String date, String excludeDate) {
        JSONArray criteriaArray = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("type", "individual");
        JSONObject criteriaJson = new JSONObject();
        criteriaJson.put("date", date);
        criteriaJson.put("excludeddate", excludeDate);
        jsonObject.put("individual", criteriaJson);
        criteriaArray.put(jsonObject);
        return criteriaArray;
    }

    /**
     * "change" is always written, but "changevalue" and "type" appear only for non-null arguments.
     * So ("up", null, null) yields {"change":"up"}.
     */
    public static JSONObject getCriteriaValJSON(String change, String value, String type) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("change", change);
        if (value != null) {
            jsonObject.put("changevalue", value);
        }
        if (type != null) {
            jsonObject.put("type", type);
        }
        return jsonObject;
    }


    /**
     * Produces an "analyse_column" entry and a two-element "diagnostic_criteria" array. The first
     * element is the date-range criterion; the second is the text criterion built from
     * criteriaValueJson. Both elements reference the same valueJSON instance.
     */
    public static JSONObject getDateAndCriteriaValueJSON(JSONObject analyseJSON, JSONObject criteriaJSON,
                                                         JSONObject criteriaValueJson, JSONArray rangeJSON,
                                                         JSONObject valueJSON, String textCriteria) {
        JSONArray diagnosticCriteriaArray = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("analyse_column", analyseJSON);
        JSONObject diagnosticCriteriaJSON = new JSONObject();
        // getString throws JSONException when a key is absent, so criteriaJSON must carry tableid,
        // columnid and function.
        diagnosticCriteriaJSON.put("tableid", criteriaJSON.getString("tableid"));
        diagnosticCriteriaJSON.put("columnid", criteriaJSON.getString("columnid"));
        diagnosticCriteriaJSON.put("function", criteriaJSON.getString("function"));
        diagnosticCriteriaJSON.put("diagnostic_criteria_value", rangeJSON);
        diagnosticCriteriaJSON.put("value", valueJSON);
        diagnosticCriteriaArray.put(diagnosticCriteriaJSON);

        // This second element is built in the same way from criteriaValueJson. Its criteria value
        // is a single "individual" entry holding textCriteria instead of a date range.
        JSONObject diagnosticCriteriaValueJSON = new JSONObject();
        diagnosticCriteriaValueJSON.put("tableid", criteriaValueJson.getString("tableid"));
        diagnosticCriteriaValueJSON.put("columnid", criteriaValueJson.getString("columnid"));
        diagnosticCriteriaValueJSON.put("function", criteriaValueJson.getString("function"));
        JSONObject individualObject = new JSONObject();
        individualObject.put("type", "individual");
        JSONObject individual = new JSONObject();
        individual.put("textCriteria", textCriteria);
        individualObject.put("individual", individual);
        JSONArray criteriaValJson = new JSONArray();
        // JSONArray.put returns the array itself, so the value stored here is the one-element
        // array [individualObject].
        diagnosticCriteriaValueJSON.put("diagnostic_criteria_value", criteriaValJson.put(individualObject));
        diagnosticCriteriaValueJSON.put("value", valueJSON);
        diagnosticCriteriaArray.put(diagnosticCriteriaValueJSON);

        jsonObject.put("diagnostic_criteria", diagnosticCriteriaArray);
        return jsonObject;
    }


    /**
     * Same as the first half of getDateAndCriteriaValueJSON. It yields a "diagnostic_criteria"
     * array with only the date-range element and no text criterion.
     */
    public static JSONObject getFullDateRangeJSON(JSONObject analyseJSON, JSONObject criteriaJSON,
                                                  JSONArray rangeJSON, JSONObject valueJSON) {
        JSONArray diagnosticCriteriaArray = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("analyse_column", analyseJSON);
        JSONObject diagnosticCriteriaJSON = new JSONObject();
        diagnosticCriteriaJSON.put("tableid", criteriaJSON.getString("tableid"));
        diagnosticCriteriaJSON.put("columnid", criteriaJSON.getString("columnid"));
        diagnosticCriteriaJSON.put("function", criteriaJSON.getString("function"));
        diagnosticCriteriaJSON.put("diagnostic_criteria_value", rangeJSON);
        diagnosticCriteriaJSON.put("value", valueJSON);
        jsonObject.put("diagnostic_criteria", diagnosticCriteriaArray.put(diagnosticCriteriaJSON));
        return jsonObject;
    }

    /**
     * Unlike the other assemblers, rangeJSON is an object, not an array.
     */
    public static JSONObject getOverallDateRangeJSON(JSONObject analyseJSON, JSONObject criteriaJSON,
                                                     JSONObject rangeJSON, JSONObject valueJSON) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("analyse_column", analyseJSON);
        JSONObject diagnosticCriteriaJSON = new JSONObject();
        diagnosticCriteriaJSON.put("tableid", criteriaJSON.getString("tableid"));
        diagnosticCriteriaJSON.put("columnid", criteriaJSON.getString("columnid"));
        diagnosticCriteriaJSON.put("function", criteriaJSON.getString("function"));
        diagnosticCriteriaJSON.put("diagnostic_criteria_value", rangeJSON);
        diagnosticCriteriaJSON.put("value", valueJSON);
        // "diagnostic_criteria" is stored as a single object rather than a one-element array, so
        // readers must expect that shape here.
        jsonObject.put("diagnostic_criteria", diagnosticCriteriaJSON);
        return jsonObject;
    }

    /**
     * Checks the insight types in a fixed order, and the first match decides the category. If one
     * type extends another, the earlier check wins, so reordering could change results.
     */
    public static InsightCategory getInsightCategory(InsightData insightData){
        if(insightData instanceof PercentChangeRecentPeriodInsight){
            return InsightCategory.RECENT_PERIOD_CHANGE;
        }else if(insightData instanceof PercentChangeOverTimeInsight){
            return InsightCategory.OVERALL_PERIOD_CHANGE;
        }else if(insightData instanceof TimeOverTimeInsight){
            return InsightCategory.TIME_OVER_TIME;
        }else if(insightData instanceof CategoryWiseInclineDeclineInsight){
            return InsightCategory.CATEGORY_OVERALL_PERIOD_CHANGE;
        }else if(insightData instanceof CriteriaWiseInclineDeclineInsight){
            return InsightCategory.CRITERIA_INCLINE_DECLINE;
        }else if(insightData instanceof YearOverYearInsight){
            return InsightCategory.YEAR_OVER_YEAR;
        }else if(insightData instanceof TimeSeriesOutliersInsight){
            return InsightCategory.OUTLIER;
        }
        else if(insightData instanceof CriteriaTSOutlierInsight){
            return InsightCategory.CRITERIA_OUTLIER;
        }
        // Any other insight type, and a null argument, fall through to null, so callers must
        // handle a missing category.
        return null;
    }
    
    /**
     * Looks up the "REQ_ID" entry in the tracer's stats map and returns its string form.
     */
    public static String getRequestId(InsightsTracer insightsTracer) {
        Map<String, Stats> statsMap = insightsTracer.getStatsMap();
        if(statsMap.containsKey("REQ_ID")) {
        	return statsMap.get("REQ_ID").getStatsInStr();
        }
        // An empty string stands for "no request id recorded", so callers never receive null when
        // the key is absent.
        return "";
    }
}
