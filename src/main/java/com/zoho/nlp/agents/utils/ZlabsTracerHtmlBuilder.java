/*
 * Renders a JSON execution-trace object as an HTML fragment of inline-styled cards inside one
 * outer container. convertToHtml checks a fixed set of keys and emits a card for each one present
 * and non-empty: usage, credits, result, agent id, conversation context, agent and execution logs.
 * appendKV writes a labelled row. Every text taken from the JSON passes through escapeHtml before
 * insertion.
 */
package com.zoho.nlp.agents.utils;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZlabsTracerHtmlBuilder {

    /**
     * Input that is not a JSON object makes the constructor throw JSONException, which is not
     * caught here. Cards always appear in the order of the checks below, whatever the key order of
     * the input.
     */
    public static String convertToHtml(String jsonInput) {

        JSONObject root = new JSONObject(jsonInput);
        StringBuilder html = new StringBuilder();

        html.append("<div class='trace-summary-container' ")
            .append("style='font-family:Arial,sans-serif;background:#fafafa;color:#333;padding:20px;'>");

        html.append("<h2 style='color:#2c3e50;'>Execution Trace Summary</h2>");

        String cardStyle = "background:#fff;border:1px solid #ddd;border-radius:10px;"
                + "padding:16px;margin-bottom:20px;box-shadow:0 2px 4px rgba(0,0,0,0.05);max-width:900px;";

        String headerStyle = "font-size:18px;font-weight:bold;margin-bottom:10px;color:#222;";
        String kvStyle = "margin:4px 0;";
        String keyStyle = "display:inline-block;width:180px;color:#666;";
        String logBlockStyle = "background:#f7f7f7;border:1px solid #e0e0e0;border-radius:8px;"
                + "padding:10px;margin-top:8px;white-space:pre-wrap;font-family:monospace;font-size:13px;";

        String sectionTitleStyle = "font-size:15px;font-weight:bold;color:#444;margin-top:10px;";

        // A non-object "usage" value makes getJSONObject throw. If token_usage is absent, the card
        // is still written with only its header.
        if (root.has("usage")) {
            JSONObject usage = root.getJSONObject("usage");
            JSONObject tokenUsage = usage.optJSONObject("token_usage");

            html.append("<div class='card' style='").append(cardStyle).append("'>")
                .append("<div class='header' style='").append(headerStyle).append("'>Usage Summary</div>");

            if (tokenUsage != null) {
                // Missing counters render as 0.
                appendKV(html, "Total Tokens", tokenUsage.optLong("total_tokens", 0), kvStyle, keyStyle);
                appendKV(html, "Prompt Tokens", tokenUsage.optLong("prompt_tokens", 0), kvStyle, keyStyle);
                appendKV(html, "Completion Tokens", tokenUsage.optLong("completion_tokens", 0), kvStyle, keyStyle);
                appendKV(html, "Successful Requests", tokenUsage.optLong("successful_requests", 0), kvStyle, keyStyle);
            }

            html.append("</div>");
        }

        // The credits card depends only on usage.zoho_credits_usage being an object, independent
        // of whether token_usage exists.
        JSONObject zohoUsage = root.optJSONObject("usage") != null
                ? root.getJSONObject("usage").optJSONObject("zoho_credits_usage") : null;

        if (zohoUsage != null) {
            html.append("<div class='card' style='").append(cardStyle).append("'>")
                .append("<div class='header' style='").append(headerStyle).append("'>Zoho Credits Usage</div>");
            // Doubles render through String.valueOf, so the default shows as "0.0".
            appendKV(html, "Consumed Credits", zohoUsage.optDouble("consumed_credits", 0), kvStyle, keyStyle);
            appendKV(html, "Projected Total", zohoUsage.optDouble("projected_total", 0), kvStyle, keyStyle);
            appendKV(html, "Successful Requests", zohoUsage.optLong("successful_requests", 0), kvStyle, keyStyle);
            html.append("</div>");
        }

        // optString returns the null default for both a missing key and a JSON null. Non-string
        // values are shown in their string form.
        String result = root.optString("result", null);
        if (result != null && !result.isEmpty()) {
            html.append("<div class='card' style='").append(cardStyle).append("'>")
                .append("<div class='header' style='").append(headerStyle).append("'>Final Result</div>")
                .append("<div style='white-space:pre-wrap;'>")
                .append(escapeHtml(result))
                .append("</div>")
                .append("</div>");
        }

        String agentId = root.optString("agent_id", null);
        if (agentId != null && !agentId.isEmpty()) {
            html.append("<div class='card' style='").append(cardStyle).append("'>")
                .append("<div class='header' style='").append(headerStyle).append("'>Agent Information</div>");

            appendKV(html, "Agent ID", agentId, kvStyle, keyStyle);

            html.append("</div>");
        }

        String context = root.optString("Conversation Context", null);
        if (context != null && !context.isEmpty()) {
            html.append("<div class='card' style='").append(cardStyle).append("'>")
                .append("<div class='header' style='").append(headerStyle).append("'>Previous Conversation Context</div>");

            appendKV(html, "Previous Conversation Context", context, kvStyle, keyStyle);

            html.append("</div>");
        }

        String agent = root.optString("agent", "");
        if (!agent.isEmpty()) {
            html.append("<div class='card' style='").append(cardStyle).append("'>")
                .append("<div class='header' style='").append(headerStyle).append("'>Tools Invoked</div>");

            appendKV(html, "Agent", agent, kvStyle, keyStyle);

            html.append("</div>");
        }

        // Each array element must be an object, or getJSONObject throws. Each key of an entry
        // becomes a section title over a monospace block holding its value. Key order follows the
        // JSONObject's keySet, not necessarily the input order.
        JSONArray logs = root.optJSONArray("executionLogs");
        if (logs != null && logs.length() > 0) {

            html.append("<div class='card' style='").append(cardStyle).append("'>")
                .append("<div class='header' style='").append(headerStyle).append("'>Execution Logs</div>");

            for (int i = 0; i < logs.length(); i++) {
                JSONObject log = logs.getJSONObject(i);

                for (String key : log.keySet()) {

                    html.append("<div class='section-title' style='")
                        .append(sectionTitleStyle).append("'>").append(escapeHtml(key)).append("</div>");

                    html.append("<div class='log-block' style='").append(logBlockStyle).append("'>")
                        .append(escapeHtml(log.optString(key, "")))
                        .append("</div>");
                }
            }

            html.append("</div>");
        }

        // Closes the outer container opened at the start.
        html.append("</div>");
        return html.toString();
    }

    /**
     * Both label and value are escaped. The value goes through String.valueOf, so a null value
     * prints as "null".
     */
    private static void appendKV(StringBuilder html, String key, Object value, String kvStyle, String keyStyle) {
        html.append("<div class='kv' style='").append(kvStyle).append("'>")
            .append("<span class='key' style='").append(keyStyle).append("'>")
            .append(escapeHtml(key)).append(":</span>")
            .append("<span class='value'>").append(escapeHtml(String.valueOf(value)))
            .append("</span>")
            .append("</div>");
    }

    /**
     * Unstyled variant that places a space after the colon.
     */
    private static void appendKV(StringBuilder html, String key, Object value) {
        html.append("<div class='kv'><span class='key'>")
            .append(escapeHtml(key)).append(":</span> ")
            .append("<span class='value'>").append(escapeHtml(String.valueOf(value)))
            .append("</span></div>");
    }

    /**
     * "&" must be replaced first, or the entities added by later replacements would be escaped
     * again: "<" stays "&lt;", not "&amp;lt;". Null becomes an empty string. Both quote kinds are
     * escaped so the text can also sit in a quoted attribute.
     */
    private static String escapeHtml(String text) {
        if (text == null) return "";
        return text.replace("&", "&amp;")
                   .replace("<", "&lt;")
                   .replace(">", "&gt;")
                   .replace("\"", "&quot;")
                   .replace("'", "&#39;");
    }
}
