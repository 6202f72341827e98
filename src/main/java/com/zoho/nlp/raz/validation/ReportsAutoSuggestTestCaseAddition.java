/*
 * Saves an auto-suggest test case. The NLPTEXT and ZOHO_TOKENS objects each get their own
 * columnIDMeta, built from their eqt spans, before the JSON is written to the auto-suggest
 * test-case path.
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

public class ReportsAutoSuggestTestCaseAddition extends TestCaseAddition {

    private static final java.util.logging.Logger LOGGER = java.util.logging.Logger.getLogger(ReportsAutoSuggestTestCaseAddition.class.getName());

    /**
     * Every step here is all or nothing. A missing object, a missing eqt array or a failed span
     * lookup stops before writeTestCase, so nothing is written, the exception is logged and FALSE
     * comes back.
     */
    public static Boolean addTestCase(String testCase, Long zdbid, HttpServletRequest request) throws JSONException, IOException {
        try {
            SuggestionToJSON suggestionToJSON = new SuggestionToJSON();
            String testCaseFilePath = RAZUtil.getNLPReportsAutoSuggestTestCasesPath();
            JSONObject jsonObject = new JSONObject(testCase);
            jsonObject.put("testCaseAdditionTime",getDate());
            JSONObject nlpText = jsonObject.getJSONObject("NLPTEXT");
            JSONObject zohoTokens = jsonObject.getJSONObject("ZOHO_TOKENS");
            // The metadata goes inside each object, so the two token views keep separate column
            // mappings.
            nlpText.put("columnIDMeta", suggestionToJSON.getTableAndColumnNameForASSpans(nlpText.getJSONArray("eqt"), zdbid, request));
            zohoTokens.put("columnIDMeta", suggestionToJSON.getTableAndColumnNameForASSpans(zohoTokens.getJSONArray("eqt"), zdbid, request));
            writeTestCase(jsonObject.toString(), testCaseFilePath);
        }
        catch (Exception e){
            LOGGER.log(Level.SEVERE, "AutoSuggest test case additon failed ", e);
            return Boolean.FALSE;
        }
        return Boolean.TRUE;
    }
}
