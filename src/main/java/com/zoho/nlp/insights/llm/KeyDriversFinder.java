/*
 * Gets the LLM availability config for a database and, when enabled, sends the system and user
 * chat together with the key_drivers model prompt to an abstract analytics-side call. Otherwise it
 * returns a JSON object holding only the config's error message.
 */
package com.zoho.nlp.insights.llm;

import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.util.NLPUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class KeyDriversFinder extends OpenAiEngine {

	/**
	 * Receives the chat JSON array serialized to a string; subclasses decide how it is sent.
	 */
	abstract public JSONObject processAnalyticsSide(String chatGptInput, String modelPrompt, String dataModel, Long objId, String inputQuery, Long dbId, Object serviceContext);
	
	/**
	 * Always reports enabled; the real gate in getLLMResponse is the config returned by
	 * getLLMConfig.
	 */
	@Override
	public Boolean isOpenAIEnabled(Object serviceContext, Long dbId) {
		return true;
	}
	
	@Override
	public JSONObject getLLMResponse(String query, String dataModel, Long objId, String inputQuery, Object serviceContext, DBDetails dbDetails,Boolean needTabularOutput) {
		JSONObject gptOutput = new JSONObject();
		String errorMessage=null;
		// dbDetails must be non-null, and its db id must be a Long or the cast fails.
		InsightsOpenAiConfig openAIConfig = getLLMConfig(serviceContext, (Long)dbDetails.getDbId());
		Boolean isOpenAIEnabled = openAIConfig.getIsOpenAIEnabled();
		JSONArray chatGPTInput = getSystemVsUserChat(query);
		if(isOpenAIEnabled) 
		{
			// The prompt is looked up by the fixed name key_drivers, which is the only difference
			// from KeyInsightsExtraction.
			String modelPrompt = NLPUtil.getModelPrompt("key_drivers");
			gptOutput = processAnalyticsSide(chatGPTInput.toString(), modelPrompt, dataModel, objId, inputQuery, (Long)dbDetails.getDbId(), serviceContext);
		}
		else
		{
			// On the disabled path errorMsg holds the config's message, and a null message makes
			// put remove the key, so the result can be an empty object.
			errorMessage = openAIConfig.getErrorMessage();
			gptOutput.put("errorMsg", errorMessage);
		}
		Long.valueOf(System.currentTimeMillis());
		return gptOutput;
	}
}
