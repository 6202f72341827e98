/*
 * Runs the prescriptive insights request. The engine-level check always passes, so the real gate
 * is the config's getIsOpenAIEnabled. When that flag is set, the query becomes a one-message chat
 * and is sent, with the prescriptive_insights prompt, to the subclass's processAnalyticsSide. When
 * it is not set, the config's error message is returned instead.
 */
package com.zoho.nlp.insights.llm;

import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.util.NLPUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class PrescriptiveInsights extends OpenAiEngine {

    public abstract JSONObject processAnalyticsSide(String chatGPTInput, String modelPrompt, String dataModel,
                                                    Long objId, String userQueries, Long dbId, Object serviceContext);

    /**
     * Because this always returns true, process always reaches getLLMResponse.
     */
    @Override
    public Boolean isOpenAIEnabled(Object serviceContext, Long dbId) {
        return true;
    }

    @Override
    public JSONObject getLLMResponse(String query, String dataModel, Long objId, String userQueries, Object serviceContext,
                                     DBDetails dbDetails, Boolean needTabularOutput) {
        JSONObject gptOutput = new JSONObject();
        String errorMessage = null;
        InsightsOpenAiConfig insightsOpenAiConfig = getLLMConfig(serviceContext, (Long) dbDetails.getDbId());
        Boolean insightOpenAIEnabled = insightsOpenAiConfig.getIsOpenAIEnabled();
        JSONArray chatGPTInput = getSystemVsUserChat(query);
        // A null flag from the config throws NullPointerException on unboxing.
        if (insightOpenAIEnabled) {
            String modelPrompt = NLPUtil.getModelPrompt("prescriptive_insights");
            // The loaded prescriptive_insights prompt goes in as modelPrompt, and the caller's
            // data model goes in as dataModel.
            gptOutput = processAnalyticsSide(chatGPTInput.toString(), modelPrompt, dataModel, objId,
                    userQueries, (Long) dbDetails.getDbId(), serviceContext);
        } else {
            errorMessage = insightsOpenAiConfig.getErrorMessage();
            // The key is errorMsg, not errorType, so process still stores this object as its
            // result. With org.json, a null message leaves the object empty.
            gptOutput.put("errorMsg", errorMessage);
        }
        Long previous = System.currentTimeMillis();
        return gptOutput;
    }
}
