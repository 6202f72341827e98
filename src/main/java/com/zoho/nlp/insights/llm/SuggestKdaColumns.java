/*
 * Suggests key-driver-analysis columns through the LLM, following the same path as the
 * prescriptive flow. The engine-level check always passes, and the config's flag decides whether
 * to call processAnalyticsSide. The prompt is chosen from the config's model name and the database
 * details. The enabled case, a null output and the disabled case's error message are each logged.
 */
package com.zoho.nlp.insights.llm;

import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.util.NLPUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class SuggestKdaColumns extends OpenAiEngine {

    private static final Logger LOGGER = Logger.getLogger(SuggestKdaColumns.class.getName());

    public abstract JSONObject processAnalyticsSide(String chatGPTInput, String modelPrompt, String dataModel,
                                                    Long objId, String userQueries, Long dbId, Object serviceContext);

    /**
     * Always true, so the config flag read in getLLMResponse is the only gate.
     */
    @Override
    public Boolean isOpenAIEnabled(Object serviceContext, Long dbId) {
        return true;
    }

    @Override
    public JSONObject getLLMResponse(String query, String dataModel, Long objId, String userQueries,
                                     Object serviceContext, DBDetails dbDetails, Boolean needTabularOutput) {
        JSONObject gptOutput = new JSONObject();
        String errorMessage = null;
        InsightsOpenAiConfig insightsOpenAiConfig = getLLMConfig(serviceContext, (Long) dbDetails.getDbId());
        Boolean kdaLLMEnabled = insightsOpenAiConfig.getIsOpenAIEnabled();
        JSONArray chatGPTInput = getSystemVsUserChat(query);
        // The Boolean is unboxed here, so a null flag from the config throws NullPointerException.
        if (kdaLLMEnabled) {
            // This is logged on every enabled call, before the prompt is loaded.
            LOGGER.log(Level.SEVERE, "LLM Enabled for KDA Column Suggestion");
            // The config's model name selects the kda_column prompt. The caller's data model
            // is passed on as dataModel.
            String modelName = insightsOpenAiConfig.getModelName();
            String modelPrompt = NLPUtil.getModelPrompt("kda_column", modelName, dbDetails);
            gptOutput = processAnalyticsSide(chatGPTInput.toString(), modelPrompt, dataModel, objId,
                    userQueries, (Long) dbDetails.getDbId(), serviceContext);
            // A null result is only logged and returned. process then returns null.
            if (gptOutput == null) {
                LOGGER.log(Level.SEVERE, "KDA Column Suggestion Output from LLM is null");
            }
        } else {
            errorMessage = insightsOpenAiConfig.getErrorMessage();
            LOGGER.log(Level.INFO, "LLM error message  :{0}", errorMessage);
            // The errorMsg key has no errorType, so process keeps this object as responseJson. If
            // the message is null, org.json's put adds no key and an empty object is returned.
            gptOutput.put("errorMsg", errorMessage);
        }
        Long previous = System.currentTimeMillis();
        return gptOutput;
    }
}
