/*
 * Follows the same enable-check flow as KeyDriversFinder but passes an empty model prompt to the
 * abstract analytics-side call. The disabled path returns the config's error message under
 * errorMsg.
 */
package com.zoho.nlp.insights.llm;

import com.zoho.nlp.dbdetails.DBDetails;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class KeyInsightsExtraction extends OpenAiEngine {

	abstract public JSONObject processAnalyticsSide(String chatGptInput, String modelPrompt, String dataModel, Long objId, String inputQuery, Long dbId, Object serviceContext);
	
	@Override
	public Boolean isOpenAIEnabled(Object serviceContext, Long dbId) {
		return true;
	}
	
	@Override
	public JSONObject getLLMResponse(String query, String dataModel, Long objId, String inputQuery, Object serviceContext, DBDetails dbDetails,Boolean needTabularOutput) 
	{
		JSONObject gptOutput = new JSONObject();
		String errorMessage=null;
		// The db id is cast to Long, so dbDetails must be non-null and hold a Long id.
		InsightsOpenAiConfig openAIConfig = getLLMConfig(serviceContext, (Long)dbDetails.getDbId());
		Boolean isOpenAIEnabled = openAIConfig.getIsOpenAIEnabled();
		JSONArray chatGPTInput = getSystemVsUserChat(query);
		if(isOpenAIEnabled) 
		{
			// An empty model prompt is passed, unlike KeyDriversFinder, which loads a named
			// prompt; the system prompt, if any, comes from getSystemVsUserChat.
			String modelPrompt = "";
			gptOutput = processAnalyticsSide(chatGPTInput.toString(), modelPrompt, dataModel, objId, inputQuery, (Long)dbDetails.getDbId(), serviceContext);
		}
		else
		{
			errorMessage = openAIConfig.getErrorMessage();
			gptOutput.put("errorMsg", errorMessage);
		}
		Long.valueOf(System.currentTimeMillis());
		return gptOutput;
	}
}
