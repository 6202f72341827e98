/*
 * Saves a reports test case. The JSON text gets an addition time and column metadata for its
 * NLPTEXT spans, then goes to the inherited writer with the reports test-case path. The column
 * lookup is best effort, while any other failure gives a FALSE result instead of an exception.
 */
package com.zoho.nlp.raz.validation;

import com.zoho.nlp.raz.autosuggestion.jsonhanlder.SuggestionToJSON;
import com.zoho.nlp.raz.util.RAZUtil;
import com.zoho.nlp.validation.TestCaseAddition;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportsTestCaseAddition extends TestCaseAddition {

    private static final java.util.logging.Logger LOGGER = java.util.logging.Logger.getLogger(ReportsTestCaseAddition.class.getName());

    /**
     * Key names for test-case JSON. The method below reads only NLPTEXT and its eqt array, and
     * adds testCaseAdditionTime and columnIDMeta itself.
     */
    public static final String TESTCASE_OWNER = "testCaseOwner";
    public static final String TESTCASE_DBNAME = "dbName";
    public static final String TESTCASE_VALID_OUTPUTS = "validOutputs";
    public static final String TESTCASE_NER_OUPUT_KEY = "nerOutput";
    public static final String TESTCASE_TOKENIZER_OUPUT_KEY = "tokenizedSentence";
    public static final String TESTCASE_CHUNKER_OUTPUT_KEY = "chunkerOutput";
    public static final String TESTCASE_QUERY_OUTPUTS_KEY = "queryOutputs";
    public static final String TESTCASE_OUTPUTS_KEY = "output";
    public static final String TESTCASE_NLP_TRACER_OUTPUT_KEY = "nlpTracerJson";

    /**
     * Returns TRUE once the test case is written. Unparsable JSON, a missing NLPTEXT object or a
     * failed write gives FALSE.
     */
    public static Boolean addTestCase(String testCase, Long zdbid, HttpServletRequest request) throws JSONException, IOException {
        try {
            LOGGER.log(Level.SEVERE, "Entered into testcase addition");
            SuggestionToJSON suggestionToJSON = new SuggestionToJSON();
            String testCaseFilePath = RAZUtil.getNLPReportsTestCasesPath();
            JSONObject jsonObject = new JSONObject(testCase);
            jsonObject.put("testCaseAdditionTime",getDate());
            JSONObject nlpText = jsonObject.getJSONObject("NLPTEXT");
            // If the span lookup fails, only a log line is written and the test case is still
            // saved, without columnIDMeta. Here the metadata sits at the top level, not inside
            // NLPTEXT.
            try{
                jsonObject.put("columnIDMeta", suggestionToJSON.getTableAndColumnNameForASSpans(nlpText.getJSONArray("eqt"), zdbid, request));
            }
            catch (Exception e) {
                LOGGER.log(Level.SEVERE,"Error wise adding testcases");
            }
            writeTestCase(jsonObject.toString(), testCaseFilePath);
        } catch (Exception e) {
            return Boolean.FALSE;
        }
        return Boolean.TRUE;
    }
}
