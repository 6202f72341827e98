/*
 * Base for generating follow-up queries from a conversation through an LLM, with the model call
 * left to subclasses. getLLMResponse reads the LLM configuration for the database and turns the
 * conversation context into a chat array. When the configuration is enabled, it passes that array
 * with the follow_up_queries prompt to processAnalyticsSide. When it is disabled, it returns a
 * JSON object holding only the configured error message.
 */
package com.zoho.nlp.insights.llm;

import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.util.NLPUtil;

import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class FollowUpQueryGeneration extends OpenAiEngine {
    private static final Logger LOGGER = Logger.getLogger(FollowUpQueryGeneration.class.getName());

        public abstract JSONObject processAnalyticsSide(String chatGptInput, String modelPrompt, String dataModel, Boolean needTabularOutput, Long objId, String inputQuery, Long dbId, Object serviceContext);

        /**
         * Always reports enabled, but getLLMResponse does not call this and checks the
         * configuration's own flag instead.
         */
        @Override
        public Boolean isOpenAIEnabled(Object serviceContext, Long dbId) {
            return true;
        }


        @Override
        public JSONObject getLLMResponse(String conversationContext, String dataModel, Long objId, String inputQuery, Object serviceContext, DBDetails dbDetails, Boolean needTabularOutput) {
            JSONObject gptOutput = new JSONObject();
            String errorMessage=null;
            InsightsOpenAiConfig openAIConfig = getLLMConfig(serviceContext, (Long)dbDetails.getDbId());
            // The Boolean is unboxed by the if below, so a null flag from the configuration throws
            // NullPointerException.
            Boolean isOpenAIEnabled = openAIConfig.getIsOpenAIEnabled();
            JSONArray chatGPTInput = getSystemVsUserChat(conversationContext); 
            if (isOpenAIEnabled) {
                String  modelPrompt = NLPUtil.getModelPrompt("follow_up_queries");
                // Tabular output is always requested as false here, whatever needTabularOutput the
                // caller passed.
                gptOutput = processAnalyticsSide(chatGPTInput.toString(), modelPrompt,  dataModel, false, objId,inputQuery,(Long)dbDetails.getDbId(),serviceContext);
            } else {
                errorMessage = openAIConfig.getErrorMessage();
                gptOutput.put(InsightsLLMConstants.OPENAI_JSON_KEY_ERROR_MESSAGE, errorMessage);
            }
            JSONObject resp = new JSONObject();
            resp.put(InsightsLLMConstants.OPENAI_JSON_KEY_OUTPUT, gptOutput);
   
            Long time=System.currentTimeMillis();
            return gptOutput;
        }
    }
