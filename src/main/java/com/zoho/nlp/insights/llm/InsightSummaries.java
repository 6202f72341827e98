/*
 * Base for LLM summaries of insights, with the model call left to subclasses. getLLMResponse reads
 * the configuration for the database and turns the query into a chat array. When enabled, it sends
 * that array with a summary prompt to processAnalyticsSide; otherwise it returns a JSON object
 * holding only the configured error message.
 */
package com.zoho.nlp.insights.llm;

import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.util.NLPUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class InsightSummaries extends OpenAiEngine {

        public abstract JSONObject processAnalyticsSide(String chatGptInput, String modelPrompt, String dataModel,  Long objId, String inputQuery, Long dbId, Object serviceContext, Boolean needTabularOutput);

        /**
         * Always reports enabled, but getLLMResponse checks the configuration's flag instead.
         */
        @Override
        public Boolean isOpenAIEnabled(Object serviceContext, Long dbId) {
            return true;
        }


        @Override
        public JSONObject getLLMResponse(String query, String dataModel, Long objId, String inputQuery, Object serviceContext, DBDetails dbDetails, Boolean needTabularOutput) {
            JSONObject gptOutput = new JSONObject();
            String errorMessage=null;
            InsightsOpenAiConfig openAIConfig = getLLMConfig(serviceContext,(Long)dbDetails.getDbId());
            // A null flag here throws NullPointerException when the if below unboxes it.
            Boolean isOpenAIEnabled = openAIConfig.getIsOpenAIEnabled();
            JSONArray chatGPTInput = getSystemVsUserChat(query); 
            // Stays null on the disabled path, where it is not used.
            String  modelPrompt =null;
            if (isOpenAIEnabled) {
                 // needTabularOutput is unboxed here, so it must not be null. True selects the
                 // insight_tabular_summary prompt and false selects insight_summary.
                 modelPrompt = needTabularOutput? NLPUtil.getModelPrompt("insight_tabular_summary"): NLPUtil.getModelPrompt("insight_summary");
                // Unlike the follow-up class, needTabularOutput is passed through and comes last
                // in this processAnalyticsSide signature.
                gptOutput = processAnalyticsSide(chatGPTInput.toString(), modelPrompt, dataModel, objId,inputQuery,(Long)dbDetails.getDbId(),serviceContext, needTabularOutput);
            } else {
                errorMessage = openAIConfig.getErrorMessage();
                gptOutput.put(InsightsLLMConstants.OPENAI_JSON_KEY_ERROR_MESSAGE, errorMessage);
            }
   
            Long time=System.currentTimeMillis();
            return gptOutput;
        }
    }
