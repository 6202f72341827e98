/*
 * Collects distinct user queries from a log file. Each line is split into &-separated parameters,
 * and any parameter whose text contains NLPTEXT has its value parsed as JSON. The query is built
 * from the eq and peq fields. Once every line is read, each distinct query is passed to
 * RAZUtil.writeToFile with the output file name.
 */
package com.zoho.nlp.raz.tools;

import com.zoho.nlp.raz.util.RAZUtil;
import com.zoho.nlp.scalarIdentifier.Util.FileUtil;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

public class LogsInterpreter {

    public static void interpretLogs(String logsFileName, String outputFileName) {
        String[] logTextArr = FileUtil.readFile(logsFileName);

        Set<String> queriesSet = new HashSet<String>();
        for (String logText : logTextArr) {
            try {
                String[] params = logText.split("&");
                for (String param : params) {
                    // Matches NLPTEXT anywhere in the parameter, key or value.
                    if (param.contains("NLPTEXT")) {
                        // The limit of 2 keeps any further = signs inside the JSON value.
                        String[] splittedValues = param.split("=", 2);
                        if (splittedValues.length > 1) {
                            String queryJSON = splittedValues[1];
                            // A log that quotes the value doubles each of its quotes: those are
                            // collapsed so that the value parses as JSON.
                            if (queryJSON.startsWith("{\"\"")) {
                                queryJSON = queryJSON.replace("\"\"", "\"");
                            }
                            String query = getQueryFromJSON(queryJSON);
                            // A JSON with neither eq nor peq gives null, which is added to the set
                            // too.
                            queriesSet.add(query);
                        }
                    }
                }
            } catch (Exception e) {
                // lines that cannot be parsed are skipped
            }
        }

        // The set is a HashSet, so output order does not follow log order.
        for (String query : queriesSet) {
            RAZUtil.writeToFile(query, outputFileName);
        }
    }

    public static void main(String args[]) {
        // Expects the log file path first and the output file path second.
        interpretLogs(args[0], args[1]);
    }

    /**
     * Appends a non-empty peq to eq, e.g. eq "top deals" and peq " by" give "top deals by". A
     * non-string field throws, and the caller skips that line.
     */
    private static String getQueryFromJSON(String queryJSON) {
        JSONObject jsonObject = new JSONObject(queryJSON);
        
        String enteredQuery = null;
        if (jsonObject.has("eq")) {
            enteredQuery = (String) jsonObject.get("eq");
        }

        String partiallyEnteredQuery = null;
        if (jsonObject.has("peq")) {
            partiallyEnteredQuery = (String) jsonObject.get("peq");
        }

        if (partiallyEnteredQuery != null && partiallyEnteredQuery.length() > 0) {
            enteredQuery = enteredQuery == null ? partiallyEnteredQuery : enteredQuery + partiallyEnteredQuery;
        }
        return enteredQuery;
    }

}
