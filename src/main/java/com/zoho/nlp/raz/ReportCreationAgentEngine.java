/*
 * Turns an agent's JSON output into the conversation response layout. Output that already holds
 * "convResponse" is passed through untouched. Otherwise it builds one interpretation from the
 * first report and copies reports, objKey and apiInput over beside fixed empty fields.
 */
package com.zoho.nlp.raz;

import com.zoho.nlp.agents.AskZiaOutputBuilder;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReportCreationAgentEngine implements AskZiaOutputBuilder{

    @Override
    public JSONObject getOutput(JSONObject output, String userQuery, String tracer) {
        JSONObject response = new JSONObject();
        // The same object is returned, not a copy.
        if (output != null && output.has("convResponse")) {
            return output;
        }
        // A null output is treated as empty so the has and opt lookups below work.
        output = output != null ? output : new JSONObject();
        JSONObject convResponse = new JSONObject();
        JSONArray interpretations = new JSONArray();
        convResponse.put("input", userQuery);
        JSONObject interpretation = new JSONObject();
        // Only the first report's interpretedQuery is used, and getString throws JSONException if
        // it is missing. With no reports, an empty interpretation is still added.
        if (output.has("reports") && output.getJSONArray("reports").length() > 0) {
            JSONArray reports = output.getJSONArray("reports");
            String interpretedQuery = reports.getJSONObject(0).getString("interpretedQuery");
            interpretation.put("defaultResponse", interpretedQuery);
            interpretation.put("isChitchat", 0);
        }
        interpretations.put(interpretation);
        convResponse.put("interpretations", interpretations);
        JSONObject qd = new JSONObject();
        qd.put("skill", "ZIA");
        convResponse.put("qd", qd);

        StringBuilder userQueryTokens = new StringBuilder();
        // Splitting on one space and rejoining keeps inner double spaces but trims the ends, so "
        // a  b" becomes "a  b". A null userQuery throws here.
        String[] tokensFromUserQuery = userQuery.split(" ");
        for (String currToken : tokensFromUserQuery) {
            userQueryTokens.append(currToken).append(" ");
        }
        response.put("convResponse", convResponse);
        response.put("tokens", userQueryTokens.toString().trim());
        response.put("eqt", new JSONArray());
        response.put("sug", new JSONObject());
        response.put("tc", new JSONObject());
        response.put("sugaf", "");
        response.put("pc", new JSONArray());
        response.put("eq", "");
        response.put("timelog", new JSONArray());
        // optJSONArray yields null when the key is absent, and org.json's put with null removes
        // the key, so "reports" and "apiInput" are simply omitted. objKey falls back to "".
        response.put("reports", output.optJSONArray("reports"));
        response.put("objKey", output.optString("objKey"));
        response.put("apiInput", output.optJSONArray("apiInput"));
        response.put("nlptrace",tracer);
        return response;
    }
}
