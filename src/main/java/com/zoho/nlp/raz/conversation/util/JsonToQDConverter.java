package com.zoho.nlp.raz.conversation.util;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.zoho.nlp.dataholder.core.QDWhType;
import com.zoho.nlp.querydetails.QDEntityInfo;
import com.zoho.nlp.util.NLPUtil;
import com.zoho.nlp.wh.WhType;

import java.io.IOException;
import java.util.List;

import org.json.JSONObject;

/**
 * Reads the query details JSON that QDToJsonConverter writes (and that the language model
 * answers in): its entities through QDEntityInfoDeserializer, "whType" the question word and
 * "viewType" the report type.
 */
public class JsonToQDConverter {

    /**
     * The entities that QDEntityInfoDeserializer reads, then the question word.
     */
    public static List<QDEntityInfo> getEntityInfoList(JSONObject json) throws IOException {
        List<QDEntityInfo> entityInfoList = new QDEntityInfoDeserializer().deserialize(new ObjectMapper().createParser(json.toString()), null);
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

    private static String getString(JSONObject json, String key) {
        return json.has(key) && !json.isNull(key) ? json.get(key).toString() : null;
    }
}
