/*
 * Renders timed trace entries as colored HTML table rows, and parses an HTML trace back into
 * summaries. Every parser splits the trace on "<li>", finds each item's method name and its Input,
 * Output or Message text with the extract helpers, and keeps only names on a fixed list. The kept
 * text is gathered into a JSON string (getOpenAILogs), a JSON object (getCQTestCaseLogs) or an
 * HTML table (transformSelectiveInputs). getLLMCallsTrace renders the maps stored under
 * "LLM_TRACER_INFO" in NLPThreadLocal, so it sees only what the calling thread recorded. The only
 * shared state is the color map, which is filled once in the static block and only read
 * afterwards.
 */
package com.zoho.nlp.trace.Util;

import com.adventnet.iam.xss.IAMEncoder;
import com.zoho.nlp.conversation.skills.configurations.ModelDetails;
import com.zoho.nlp.threadlocal.NLPThreadLocal;
import com.zoho.nlp.trace.LogTextColor;
import com.zoho.nlp.trace.dataholder.TimeNotation;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All members are static and there is no instance state, so calls can be made in any order.
 */
public class NLPTracerUtil {
    private static final Logger LOGGER = Logger.getLogger(NLPTracerUtil.class.getName());

    /**
     * Maps each color to the CSS hex string placed inline in span styles; it is written only in
     * the static block below.
     */
    private static final Map<LogTextColor, String> COLOR_VS_CODE = new HashMap<>();

    static {
        COLOR_VS_CODE.put(LogTextColor.AMBER, "#FFBF00");
        COLOR_VS_CODE.put(LogTextColor.RUBY, "#841B2D");
        // This value ends in a tab character, which is copied into the style attribute as it
        // stands.
        COLOR_VS_CODE.put(LogTextColor.AZURE, "#007FFF\t");
        COLOR_VS_CODE.put(LogTextColor.BLUE, "#2284fc");
        COLOR_VS_CODE.put(LogTextColor.GREEN, "#00ac47");
        COLOR_VS_CODE.put(LogTextColor.RED, "#fe2b27");
        COLOR_VS_CODE.put(LogTextColor.ORANGE, "#ffb900");
        COLOR_VS_CODE.put(LogTextColor.PURPLE, "#B60C26");
        COLOR_VS_CODE.put(LogTextColor.GREY, "#808080");
        COLOR_VS_CODE.put(LogTextColor.NONE, "#000000");
    }

    public static String getColorCode(LogTextColor logTextColor) {
        if (logTextColor != null) {
            // A non-null color with no entry in the map yields null; only a null color falls back
            // to black.
            return COLOR_VS_CODE.get(logTextColor);
        }
        return "#000000";
    }

    /**
     * Builds one bare table row (no enclosing table) with two cells: the indent, the method ID and
     * an optional message, then the elapsed time. Example: innerMethodNumber 2, NANO_SECOND, start
     * 0 and end 3,000,000 gives two "&emsp;" before the ID span, and " 3 " in the second cell's
     * span.
     */
    public static String getHtmlString(String methodID, String message, Long startTime, Long endTime, TimeNotation timeNotation, int innerMethodNumber, LogTextColor logTextColor) {
        String color = getColorCode(logTextColor);
        StringBuilder htmlBuilder = new StringBuilder();
        htmlBuilder.append("<tr>")
            .append("<td>");
        updateTabSpace(htmlBuilder, innerMethodNumber);
        htmlBuilder.append(getHtmlSpan(methodID, color));
        // A null message drops both the second span and the space before it.
        if (message != null) {
            htmlBuilder.append(" ").append(getHtmlSpan(message, color));
        }
        // The millisecond value is concatenated into a string and passed through getHtmlSpan, so
        // it is encoded like any other text.
        htmlBuilder.append("</td>")
            .append("<td>").append(getHtmlSpan("" + (getTimeInMilliseconds(timeNotation, startTime, endTime)), color)).append("</td>")
            .append("</tr>");
        return htmlBuilder.toString();
    }

    /**
     * Same row shape for a duration already measured, with a single operation span and no message.
     */
    public static String getHtmlString(String operation, Long totalTime, TimeNotation timeNotation, int innerMethodNumber, LogTextColor logTextColor) {
        String color = getColorCode(logTextColor);
        StringBuilder htmlBuilder = new StringBuilder();
        htmlBuilder.append("<tr>")
            .append("<td>");
        updateTabSpace(htmlBuilder, innerMethodNumber);
        htmlBuilder.append(getHtmlSpan(operation, color))
            .append("</td>")
            .append("<td>").append(getHtmlSpan("" + (getTimeInMilliseconds(timeNotation, totalTime)), color)).append("</td>")
            .append("</tr>");
        return htmlBuilder.toString();
    }

    /**
     * Appends into the caller's builder, so the indent lands just before whatever the caller
     * appends next.
     */
    public static void updateTabSpace (StringBuilder htmlBuilder, int innerMethodNumber) {
        // One em space per nesting level; zero or a negative count adds no indent.
        for (int i = 0; i < innerMethodNumber; i++) {
            htmlBuilder.append("&emsp;");
        }
    }

    public static Long getTimeInMilliseconds(TimeNotation timeNotation, Long startTime, Long endTime) {
        // Integer division truncates: 2,500,000 ns gives 2 ms. A null notation or a null time
        // throws when unboxed or switched on.
        switch (timeNotation) {
            // Both Longs are unboxed and subtracted as long; the int divisor 1,000,000 is widened,
            // and the result is boxed back into a Long.
            case NANO_SECOND : return (endTime - startTime) / (1000 * 1000);
            case MICRO_SECOND : return (endTime - startTime) / 1000;
            default:
                // Any other notation is taken to be in milliseconds already.
                return (endTime - startTime);
        }
    }

    /**
     * Same conversion for a total that is already a duration, e.g. MICRO_SECOND with 4,999 gives
     * 4; a null notation or total throws.
     */
    public static Long getTimeInMilliseconds(TimeNotation timeNotation, Long totalTime) {
        switch (timeNotation) {
            case NANO_SECOND : return totalTime / (1000 * 1000);
            case MICRO_SECOND : return totalTime / 1000;
            default:
                return totalTime;
        }
    }

    /**
     * Example: entity "Foo" with color "#00ac47" gives `<span style="color: #00ac47;"> Foo
     * </span>`; an unmapped color gives "color: null;".
     */
    public static String getHtmlSpan(String entity, String color) {
        // Only the text is HTML-encoded; the color is inserted as given.
        return "<span style=\"color: " + color + ";\"> " + IAMEncoder.encodeHTML(entity) + " </span>";
    }
    /**
     * Gathers, for a fixed set of OpenAI-related stages, the decoded output or message text of
     * each trace item into a JSON object keyed by stage name. It returns the query, a tab and that
     * JSON, e.g. "show deals\t{"SQL Chatgpt Process":"..."}".
     */
    public static String getOpenAILogs(String nlpTraceInHTML, String query) {
        try {
            // Raw list matched with String.equals; these names admit Message entries, and only
            // when the item also holds one of the markers checked in isValidMessage.
            List VALID_METHOD_NAMES = Arrays.asList(
                    "OpenAISkillIdentifier.getSkillType",
                    "OpenAIActionSkillIdentifier.getSkillType",
                    "ChatGPTSkillEngine.getExtractedOutputForAction",
                    "OpenAIQueryDetailsExtractor.getActionExtraction",
                    "OpenAIQDExtraction.getNLPQueryDetails",
                    "ConversationSkillEngine.process",
                    "recallForCriteriaMetaData"
            );
            // These names admit Output entries only.
            List VALID_OUTPUT_NAMES = Arrays.asList(
                    "OpenAIActionExtractionEngine.getChatGPTResponse",
                    "SQL Chatgpt Process"
            );
            Map<String, String> methodLogs = new HashMap<>();
            // Each list item can match both the Output and the Message branch; a later match for
            // the same method overwrites an earlier one.
            String[] listItems = nlpTraceInHTML.split("<li>");
            for (String item : listItems) {
                // The word "Output" can appear anywhere in the item, so a message item mentioning
                // it is tried here as well; only a first-tag name from VALID_OUTPUT_NAMES is kept.
                if (item.contains("Output")) {
                    String methodName = extractMethodName(item);
                    String outputDetails = extractOutputDetails(item);

                    if (VALID_OUTPUT_NAMES.contains(methodName)) {
                        methodLogs.put(methodName, decodeHTML(outputDetails));
                    }
                }

                // Items holding "OpenAI data model input" never contribute a message, even for a
                // listed method.
                if (item.contains("Message") && !item.contains("OpenAI data model input")) {
                    String methodName = extractMethodNameFromMessage(item);
                    String messageDetails = extractMessageDetails(item);

                    if (isValidMessage(methodName, VALID_METHOD_NAMES, item)) {
                        methodLogs.put(methodName, decodeHTML(messageDetails));
                    }
                }
            }
            // With no matches the map is empty and the JSON part is "{}".
            String methodLog = new JSONObject(methodLogs).toString();
            // The result is the query, a tab, then the JSON of the collected logs; on any failure
            // the raw trace follows the tab instead.
            String output = query+"\t"+methodLog;
            return output;
        } catch (Exception ex) {
            // A null trace throws on split and lands here; concatenation then gives the query, a
            // tab and "null".
            String output = query+"\t"+nlpTraceInHTML;
            return output;
        }
    }

    /**
     * Maps specific complex-query stage messages to fixed JSON keys for test cases. The text after
     * each known prefix is parsed as a JSON object, a JSON array or a boolean. Any failure, such
     * as bad JSON or a message item with no "<br/>" after its marker, is logged and makes the
     * whole result null. An empty or unmatched trace gives an empty object.
     */
    public static JSONObject getCQTestCaseLogs(String nlpTraceInHTML) {
        try {
            JSONObject testCaseLogs = new JSONObject();
            String[] listItems = nlpTraceInHTML.split("<li>");
            for (String item : listItems) {
                // Unlike the other parsers, this one does not skip items containing "OpenAI data
                // model input".
                if (item.contains("Message")) {
                    // A missing "<br/>" after "Message" makes this throw, which discards every key
                    // gathered so far.
                    String methodName = extractMethodNameFromMessage(item);
                    String messageDetails = extractMessageDetails(item);
                    String decodedMessage = decodeAllTagsInHTML(messageDetails);
                    // Prefixes are matched on the decoded text, so decoding must come before every
                    // startsWith check below.
                    if (methodName.equals("OpenAIQDExtraction.getNLPQueryDetails") && decodedMessage.startsWith("Complex Query Classification: ")) {
                        decodedMessage = decodedMessage.substring("Complex Query Classification: ".length());
                        // equalsIgnoreCase means "TRUE" or "True" gives true; any other text, such
                        // as "yes", gives false.
                        testCaseLogs.put("cq_classification", decodedMessage.equalsIgnoreCase("true"));
                    } else if (methodName.equals("Complex Query LLM Extraction Call") && decodedMessage.startsWith("LLM Extracted Details: ")) {
                        decodedMessage = decodedMessage.substring("LLM Extracted Details: ".length());
                        // Invalid JSON throws JSONException, so a single malformed payload returns
                        // null for the whole trace.
                        testCaseLogs.put("llm_extraction", new JSONObject(decodedMessage));
                    } else if (methodName.equals("Complex Query Extraction") && decodedMessage.startsWith("Extracted Complex Query Details: ")) {
                        decodedMessage = decodedMessage.substring("Extracted Complex Query Details: ".length());
                        testCaseLogs.put("extracted_query_details", new JSONArray(decodedMessage));
                    } else if (methodName.equals("Complex Query Engine") && decodedMessage.startsWith("Refined Complex Query Details: ")) {
                        decodedMessage = decodedMessage.substring("Refined Complex Query Details: ".length());
                        JSONObject refinedQueryDetailsJSON = new JSONObject(decodedMessage);
                        JSONArray refinedQueryDetails = new JSONArray();
                        // Refined details accumulate into one array in trace order; every other
                        // key keeps only the last matching entry.
                        if (testCaseLogs.has("refined_query_details")) {
                            refinedQueryDetails = testCaseLogs.getJSONArray("refined_query_details");
                        }
                        refinedQueryDetails.put(refinedQueryDetailsJSON);
                        testCaseLogs.put("refined_query_details", refinedQueryDetails);
                    } else if (methodName.equals("Complex Query - Static Query Processor") && decodedMessage.startsWith("Computed Results: ")) {
                        decodedMessage = decodedMessage.substring("Computed Results: ".length());
                        testCaseLogs.put("computation_results", new JSONArray(decodedMessage));
                    } else if (methodName.equals("Complex Query Interpretation") && decodedMessage.startsWith("Interpretations: ")) {
                        decodedMessage = decodedMessage.substring("Interpretations: ".length());
                        testCaseLogs.put("interpretations", new JSONObject(decodedMessage));
                    }
                }
            }
            return testCaseLogs;
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occurred while parsing Complex Query test case logs from tracer", e);
        }
        // Reached only after the catch has logged the failure.
        return null;
    }


    /**
     * Builds a two-column HTML table with one row per listed method. Each Details cell holds that
     * method's Input, Output and Message lines in trace order, e.g. an input then an output for
     * TranslationEngine.translate gives "<strong>Input:</strong> ...<br><strong>Output:</strong>
     * ...<br>". Details are copied as they appear in the trace HTML, not decoded.
     */
    public static String transformSelectiveInputs(String nlpTraceInHTML) {
        try {
            List VALID_METHOD_NAMES = Arrays.asList(
                    "RAZEngine.interpret",
                    "ConversationSkillEngine.process",
                    "InterpretationEngine.interpret",
                    "NLPCoreEngine.processSentence",
                    "DateDetector.detectDates",
                    "AggregateNamedEntityRecognizer.find",
                    "ExtractQueryDetailsForReports.extract",
                    "TranslationEngine.translate",
                    "OpenAISkillIdentifier.getSkillType",
                    "OpenAIQDExtraction.getNLPQueryDetails",
                    "Complex Query Engine",
                    "Complex Query Extraction",
                    "Complex Query LLM Extraction Call",
                    "Complex Query - Static Query Processor",
                    "Complex Query Interpretation",
                    "Complex Query LLM Interpretation Call",
                    "recallForCriteriaMetaData",
                    "ExplicitCriteriaMatchFinder.updateMetaDataInformationUsingDistinctDataForEachCriteria"
            );
            StringBuilder tableBuilder = new StringBuilder();
            // HashMap, so table rows do not follow trace order.
            Map<String, StringBuilder> methodDetailsMap = new HashMap<>();
            // The header row is written up front, so a trace with no matching items still yields a
            // table with only the header.
            tableBuilder.append("<table border='1' style='width:100%; border-collapse: collapse;'>")
                    .append("<tr><th>Method Name</th><th>Details</th></tr>");

            String[] listItems = nlpTraceInHTML.split("<li>");

            for (String item : listItems) {
                // Input details are the text after the item's first "<br/>", up to "</li>".
                if (item.contains("Input")) {
                    String methodName = extractMethodName(item);
                    String inputDetails = extractInputDetails(item);

                    // An entry is created even when the input details are empty, so the method
                    // still gets a row.
                    if (VALID_METHOD_NAMES.contains(methodName)) {
                        methodDetailsMap.putIfAbsent(methodName, new StringBuilder());
                        if (!inputDetails.isEmpty()) {
                            methodDetailsMap.get(methodName).append("<strong>Input:</strong> ").append(inputDetails).append("<br>");
                        }
                    }
                }

                if (item.contains("Output")) {
                    String methodName = extractMethodName(item);
                    String outputDetails = extractOutputDetails(item);
                    if (VALID_METHOD_NAMES.contains(methodName)) {
                        // The entry is created on first sight, so an output that comes before any
                        // input still gets a row.
                        if (methodDetailsMap.containsKey(methodName)) {
                            methodDetailsMap.get(methodName).append("<strong>Output:</strong> ").append(outputDetails).append("<br>");
                        } else {
                            methodDetailsMap.put(methodName, new StringBuilder("<strong>Output:</strong> ").append(outputDetails).append("<br>"));
                        }
                    }
                }

                if (item.contains("Message") && !item.contains("OpenAI data model input")) {
                    String methodName = extractMethodNameFromMessage(item);
                    String messageDetails = extractMessageDetails(item);

                    // This two-argument check needs no marker text, unlike the one used for OpenAI
                    // logs.
                    if (isValidMessage(methodName, VALID_METHOD_NAMES)) {
                        methodDetailsMap.putIfAbsent(methodName, new StringBuilder());
                        methodDetailsMap.get(methodName).append("<strong>Message:</strong> ").append(messageDetails).append("<br>");
                    }
                }
            }

            // Keys come from the fixed name list, so the first cell only ever holds one of those
            // names.
            for (Map.Entry<String, StringBuilder> entry : methodDetailsMap.entrySet()) {
                tableBuilder.append("<tr>")
                        .append("<td>").append(entry.getKey()).append("</td>")
                        .append("<td>").append(entry.getValue().toString()).append("</td>")
                        .append("</tr>");
            }

            tableBuilder.append("</table>");
            return tableBuilder.toString();
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception occurred in transformSelectiveInputs ", e);
            // On any failure the untransformed trace is returned, so callers always get
            // displayable HTML.
            return nlpTraceInHTML;
        }
    }

    private static boolean isValidMessage(String methodName, List validMethodNames) {
        // InterpretationEngine.interpret contributes inputs and outputs to the table but never its
        // messages.
        return validMethodNames.contains(methodName) && !methodName.equalsIgnoreCase("InterpretationEngine.interpret");
    }

    private static boolean isValidMessage(String methodName, List validMethodNames, String item) {
        // Only messages carrying one of these output or context markers count as OpenAI logs.
        return validMethodNames.contains(methodName) &&
                (item.contains("Context Type") ||
                        item.contains("OpenAI Classifier Output") ||
                        item.contains("OpenAI Action Classifier Output") ||
                        item.contains("Overall output") ||
                        item.contains("OpenAI QD Extraction Output") ||
                        item.contains("OpenAI QDExtraction Output"));
    }

    /**
     * Example: "<span>x</span> Message Foo.bar<br/>hi</li>" gives "Foo.bar". With no "Message",
     * the start is 7, so callers check contains("Message") first.
     */
    private static String extractMethodNameFromMessage(String item) {
        // Skips "Message" (7 chars) plus one separator character; the name runs to the next
        // "<br/>", and a missing "<br/>" throws.
        int start = item.indexOf("Message") + 8;
        int end = item.indexOf("<br/>", start);
        return item.substring(start, end).trim();
    }

    /**
     * Example: "Message Foo.bar<br/>hi</li>" gives "hi". If no "</li>" follows, indexOf returns -1
     * and substring throws.
     */
    private static String extractMessageDetails(String item) {
        // Uses the first "<br/>" in the item, not necessarily the one after "Message".
        int start = item.indexOf("<br/>") + 5;
        int end = item.indexOf("</li>", start);
        return item.substring(start, end).trim();
    }

    public static String extractOutputDetails(String item) {
        // Skips "Output" (6 chars) plus one separator; callers check contains("Output") first,
        // because a missing marker still gives index 6 and passes the guard.
        int startIndex = item.indexOf("Output") + 7;
        int endIndex = item.indexOf("</li>");
        // Returns "" when "</li>" is absent or sits before the details start.
        if (startIndex > 0 && endIndex > startIndex) {
            return item.substring(startIndex, endIndex).trim();
        }
        return "";
    }

    /**
     * With no "<br/>", indexOf gives -1 and startIndex is 4, so the guard passes and the text from
     * position 4 to "</li>" is returned.
     */
    public static String extractInputDetails(String item) {
        int startIndex = item.indexOf("<br/>") + 5;
        int endIndex = item.indexOf("</li>");
        if (startIndex > 0 && endIndex > startIndex) {
            return item.substring(startIndex, endIndex).trim();
        }
        return "";
    }

    public static String extractMethodName(String item) {
        // Takes the text of the first tag in the item, e.g. "<span x>Foo.bar</span>" gives
        // "Foo.bar".
        int startIndex = item.indexOf(">") + 1;
        // "</span>" is searched from the start of the item, so if the first ">" comes after it the
        // result is "".
        int endIndex = item.indexOf("</span>");
        if (startIndex > 0 && endIndex > startIndex) {
            return item.substring(startIndex, endIndex).trim();
        }
        return "";
    }

    /**
     * Light decoding for getOpenAILogs. It uses regex replaceAll, but none of the patterns contain
     * metacharacters. Example: "&#x7b;&quot;a&quot;&#x3a;1&#x7d;" becomes "{a:1}", after which any
     * remaining tags are stripped and the text is trimmed.
     */
    public static String decodeHTML(String encodedText) {
        String decodedText = encodedText
                .replaceAll("&#x3a;", ":")
                .replaceAll("&#x7b;", "{")
                .replaceAll("&#x7d;", "}")
                .replaceAll("&quot;", "")
                .replaceAll("&#x5c;", "")
                .replaceAll("&#x5d;", "")
                .replaceAll("&#x5b;&#x5d;", "")
                .replaceAll("&#x5b;", "");
        // Braces and colons are restored, but quotes, backslashes and square brackets are dropped,
        // so the result is readable text, not parseable JSON.
        decodedText = decodedText.replaceAll("<[^>]*>", "").trim();
        return decodedText;
    }

    /**
     * Fuller decoding for getCQTestCaseLogs, so payloads can be parsed as JSON:
     * "&#x7b;&quot;k&quot;&#x3a;&#x5b;1&#x5d;&#x7d;" becomes {"k":[1]}. Each replacement runs
     * once, in this order, so "&amp;lt;" ends as "&lt;" and is not decoded a second time.
     */
    public static String decodeAllTagsInHTML(String encodedText) {
        String decodedText = encodedText
                .replaceAll("&#x7b;", "{")
                .replaceAll("&#x7d;", "}")
                .replaceAll("&#x5b;", "[")
                .replaceAll("&#x5d;", "]")
                .replaceAll("&#x28;", "(")
                .replaceAll("&#x29;", ")")
                .replaceAll("&lt;", "<")
                .replaceAll("&gt;", ">")
                .replaceAll("&#x3a;", ":")
                .replaceAll("&#x3b;", ";")
                .replaceAll("&quot;", "\"")
                .replaceAll("&#x27;", "'")
                .replaceAll("&#x24;", "\\$") // Escape '$'
                .replaceAll("&#x25;", "%")
                .replaceAll("&#x3f;", "?")
                .replaceAll("&amp;", "&")
                .replaceAll("&#x3d;", "=")
                .replaceAll("&#x2f;", "/")
                .replaceAll("&#x5c;", "\\\\"); // Replacement is escaped to yield a single '\'

        // Tags are stripped after &lt; and &gt; are decoded, so encoded angle-bracket text is
        // removed too: "&lt;b&gt;x" becomes "<b>x" and then "x".
        decodedText = decodedText.replaceAll("<[^>]*>", "").trim();
        return decodedText;
    }
    /**
     * Must run on the thread that stored "LLM_TRACER_INFO", because the list is read from
     * NLPThreadLocal. If the attribute is absent, only the heading and paragraph tags are
     * returned.
     */
    public static String getLLMCallsTrace() {
        StringBuilder htmlBuilder = new StringBuilder();
        try {
            htmlBuilder.append("<div><p>");
            htmlBuilder.append("<h3>LLM Calls Trace</h3><p>");

            // The cast is unchecked: elements of another type fail only inside the loop with
            // ClassCastException, which the catch logs.
            List<LinkedHashMap<String, String>> tracerMessages = (List<LinkedHashMap<String, String>>) NLPThreadLocal.getAttribute("LLM_TRACER_INFO");
            if (tracerMessages != null) {
                // Entries are written in each map's insertion order, with a rule after every
                // message.
                for (Map<String, String> traceMessage : tracerMessages) {
                    for (Map.Entry<String, String> entry : traceMessage.entrySet()) {
                        htmlBuilder.append("<b>")
                                .append(escapeHtml(entry.getKey())).append(":</b> ")
                                .append(escapeHtml(entry.getValue()))
                                .append("<br>");
                    }
                    htmlBuilder.append("<hr>");
                }
            }
            htmlBuilder.append("<p>");
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Error while generating LLM trace HTML", e);
        }
        // After an exception, the HTML built up to the failing entry is still returned.
        return htmlBuilder.toString();
    }

    /**
     * A null key or value throws here; getLLMCallsTrace catches it and returns the partial HTML.
     * Quotes are left as they are, because the output is used only as element text.
     */
    private static String escapeHtml(String input) {
        // The & is replaced first so the entities added afterwards are not escaped a second time.
        return input.replace("&", "&amp;")
                .replace("<", "&lt;")
                .replace(">", "&gt;");
    }

    public static String getLLMEngineName (ModelDetails modelDetails) {
        if (modelDetails != null) {
            // Vendor match is exact and case-sensitive; a null details object or any other vendor
            // gives "".
            if (Objects.equals(modelDetails.getAiVendor(), "zia")) {
                return "ZOHO_LLM";
            } else if (Objects.equals(modelDetails.getAiVendor(), "openai")) {
                return "OPENAI";
            }
        }
        return "";
    }
}
