package com.zoho.nlp.raz.conversation.util;

import com.zoho.nlp.dataholder.QDCriteriaType;
import com.zoho.nlp.dataholder.core.QDWhType;
import com.zoho.nlp.interpretation.AxisPosition;
import com.zoho.nlp.querydetails.QDEntityInfo;
import com.zoho.nlp.raz.dataholder.core.QDCriteria;
import com.zoho.nlp.raz.dataholder.core.QDCriteriaSubHolder;
import com.zoho.nlp.raz.dataholder.core.QDDimension;
import com.zoho.nlp.raz.dataholder.core.QDMeasure;
import com.zoho.nlp.util.NLPUtil;
import com.zoho.nlp.wh.WhType;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the query details JSON that QDToJsonConverter writes (and that the language model
 * answers in): "aggregate" entries become measures, "group_by" entries dimensions, "filter"
 * entries criteria, "whType" the question word and "viewType" the report type. Each entity takes
 * its column name as its tokens; the column's metadata is found later from them.
 */
public class JsonToQDConverter {

    private static final Logger LOGGER = Logger.getLogger(JsonToQDConverter.class.getName());

    /**
     * Measures, then dimensions, then criteria, then the question word. An entry that cannot be
     * read is logged and skipped.
     */
    public static List<QDEntityInfo> getEntityInfoList(JSONObject json) {
        List<QDEntityInfo> entityInfoList = new ArrayList<>();
        for (Object object : getArray(json, "aggregate")) {
            try {
                entityInfoList.add(getMeasure((JSONObject) object));
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "Exception occurred while reading aggregate " + object, e);
            }
        }
        for (Object object : getArray(json, "group_by")) {
            try {
                entityInfoList.add(getDimension((JSONObject) object));
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "Exception occurred while reading group_by " + object, e);
            }
        }
        for (Object object : getArray(json, "filter")) {
            try {
                entityInfoList.add(getCriteria((JSONObject) object));
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "Exception occurred while reading filter " + object, e);
            }
        }
        QDWhType qdWhType = getQDWhtype(json);
        if (qdWhType != null) {
            entityInfoList.add(qdWhType);
        }
        return entityInfoList;
    }

    /**
     * The question word ("who", "how many", ...); null when absent or unknown.
     */
    public static QDWhType getQDWhtype(JSONObject json) {
        String whType = getString(json, "whType");
        if (whType == null) {
            return null;
        }
        try {
            WhType type = WhType.valueOf(whType.trim().toUpperCase().replace(' ', '_'));
            return new QDWhType(whType.split(" "), null, type, NLPUtil.getUniqueID());
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * The report type as tokens ("bar chart" gives [bar, chart]); null when absent.
     */
    public static String[] getReportType(JSONObject json) {
        String viewType = getString(json, "viewType");
        return viewType != null && !viewType.trim().isEmpty() ? viewType.trim().split("\\s+") : null;
    }

    private static QDMeasure getMeasure(JSONObject aggregate) {
        QDMeasure measure = new QDMeasure();
        measure.setId(NLPUtil.getUniqueID());
        measure.setTokens(new String[]{aggregate.getString("column")});
        measure.setFunctionTokens(toRows(getArray(aggregate, "function")), null);
        measure.setWindowFunctionTokens(toRows(getArray(aggregate, "windowfunction")), null);
        String sort = getString(aggregate, "sortTokens");
        measure.setSortTokens(sort != null ? new String[][]{{sort}} : null);
        measure.setAxisPosition(getAxisPosition(aggregate));
        return measure;
    }

    private static QDDimension getDimension(JSONObject groupBy) {
        QDDimension dimension = new QDDimension();
        dimension.setId(NLPUtil.getUniqueID());
        dimension.setTokens(new String[]{groupBy.getString("column")});
        String[] dateFunction = toTokens(getArray(groupBy, "datefunction"));
        String[] function = toTokens(getArray(groupBy, "function"));
        if (dateFunction != null) {
            dimension.setFunctionTokens(dateFunction, "datefunction", null);
        } else if (function != null) {
            dimension.setFunctionTokens(function, "function", null);
        }
        String sort = getString(groupBy, "sortType");
        if (sort != null) {
            dimension.setSortTokens(new String[][]{{sort}});
        }
        dimension.setAxisPosition(getAxisPosition(groupBy));
        return dimension;
    }

    /**
     * Each value becomes one sub holder, its words as the standardized tokens.
     */
    private static QDCriteria getCriteria(JSONObject filter) {
        QDCriteria criteria = new QDCriteria();
        criteria.setId(NLPUtil.getUniqueID());
        String column = getString(filter, "column");
        if (column != null) {
            criteria.setTokens(new String[]{column});
        }
        QDCriteriaType criteriaType = getCriteriaType(getString(filter, "type"));
        if (criteriaType != null) {
            criteria.setQDCriteriaType(criteriaType);
        }
        criteria.setFunctionTokens(toTokens(getArray(filter, "function")));
        List<QDCriteriaSubHolder> subHolders = new ArrayList<>();
        for (Object value : getArray(filter, "value")) {
            String[] valueTokens = String.valueOf(value).trim().split("\\s+");
            subHolders.add(new QDCriteriaSubHolder(valueTokens, valueTokens, null));
        }
        criteria.setQDCriteriaSubHolderList(subHolders);
        criteria.setCriterionNeedToBeExclude(filter.optBoolean("excludeFilter", false));
        return criteria;
    }

    private static QDCriteriaType getCriteriaType(String type) {
        if (type == null) {
            return null;
        }
        switch (type) {
            case "date":
                return QDCriteriaType.DATE_CRITERIA;
            case "topBottom":
                return QDCriteriaType.TOP_BOTTOM_CRITERIA;
            case "text":
                return QDCriteriaType.STRING_CRITERIA;
            case "numeric":
                return QDCriteriaType.NUMERIC_CRITERIA;
            default:
                return null;
        }
    }

    private static AxisPosition getAxisPosition(JSONObject entity) {
        String axis = getString(entity, "axisposition");
        try {
            return axis != null ? AxisPosition.valueOf(axis.toUpperCase()) : null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static JSONArray getArray(JSONObject json, String key) {
        JSONArray array = json.optJSONArray(key);
        return array != null ? array : new JSONArray();
    }

    private static String getString(JSONObject json, String key) {
        return json.has(key) && !json.isNull(key) ? json.get(key).toString() : null;
    }

    private static String[] toTokens(JSONArray array) {
        if (array.length() == 0) {
            return null;
        }
        String[] tokens = new String[array.length()];
        for (int i = 0; i < tokens.length; i++) {
            tokens[i] = array.get(i).toString();
        }
        return tokens;
    }

    /**
     * One row per token, the form of the function tokens of a measure.
     */
    private static String[][] toRows(JSONArray array) {
        String[] tokens = toTokens(array);
        if (tokens == null) {
            return null;
        }
        String[][] rows = new String[tokens.length][];
        for (int i = 0; i < tokens.length; i++) {
            rows[i] = new String[]{tokens[i]};
        }
        return rows;
    }
}
