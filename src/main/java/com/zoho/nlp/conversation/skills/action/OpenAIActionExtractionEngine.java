/*
 * Abstract base for engines that talk to a chat model. It keeps a query's conversation turns in
 * two common entities on its QueryDetails. updateChatGPTInput appends each user input to the
 * CHATGPT_USER_INPUT entity. getSystemVsUserChat later pairs those inputs by index with the
 * CHATGPT_SYSTEM_OUTPUT tokens, building a JSON array of role/content messages, condensing long
 * histories into batches and dropping a trailing assistant message. Subclasses supply the
 * extraction, request and analytics steps.
 */
package com.zoho.nlp.conversation.skills.action;

import com.zoho.nlp.conversation.resources.ConvUtil;
import com.zoho.nlp.conversation.skills.configurations.ModelDetails;
import com.zoho.nlp.datamodel.DataModelUtil;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.querydetails.QDCommonEntity;
import com.zoho.nlp.querydetails.QueryDetails;
import com.zoho.nlp.trace.NLPTracer;
import com.zoho.nlp.trace.StringTrace;
import com.zoho.nlp.util.NLPUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class OpenAIActionExtractionEngine
{
	private static final Logger LOGGER = Logger.getLogger(OpenAIActionExtractionEngine.class.getName());
	
	public JSONObject chatGPTJson;
	public boolean isOpenAIEnabled;
	
	public abstract JSONObject getExtactedOutputForAction(String sentence, QueryDetails currQueryDetails, QueryDetails prevQueryDetails, Object serviceContext, DBDetails dbDetails, ModelDetails modelDetails);

	public abstract JSONObject getChatGPTResponse(QueryDetails queryDetails, Object serviceContext, DBDetails dbDetails, String input, ModelDetails modelDetails, Boolean isSystemPromptFirst);
	
	public abstract String processAnalyticsSide(String sentence, Long[] sentenceAttributes, Long sentenceNumber, Object tableId, String tenantId, ModelDetails modelDetails);
	
	/**
	 * Default returns an empty object; subclasses override it to produce a real conversation
	 * response.
	 */
	public JSONObject getConversationResponse(String sentence, Language language, Object serviceContext, DBDetails dbDetails, Map<String, Object> userPropertiesMap, Object cvmCtx) throws Exception
	{
		return new JSONObject();
	}

	/**
	 * Joins the sentence's post-tokenization tokens back into one string with
	 * DataModelUtil.arrayToString.
	 */
	protected String getInputSentence(QueryDetails currQueryDetails) {
		String standardizedQuery = DataModelUtil.arrayToString(getInputTokens(currQueryDetails));
		return  standardizedQuery;
	}
	
	/**
	 * Appends one turn to the end of the user-input entity, creating and registering the entity on
	 * first use, so token order is chronological and input i lines up with the i-th stored model
	 * output.
	 */
	protected void updateChatGPTInput(String input, QueryDetails queryDetails)
	{
		QDCommonEntity entityInfo = ConvUtil.getCommonEntityByType(queryDetails, "CHATGPT_USER_INPUT");
		if(entityInfo == null)
		{
			entityInfo = ConvUtil.createAndGetQDCommonEntity(queryDetails, "CHATGPT_USER_INPUT",null);
			queryDetails.addEntityInfo(entityInfo);
		}
		// Copied into an ArrayList because Arrays.asList is fixed-size and cannot take the append;
		// a null token array starts an empty list.
		ArrayList<String> chatGPTInputArr = entityInfo.getTokens() == null ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(entityInfo.getTokens()));
		chatGPTInputArr.add(input);
		
		NLPTracer.addMessageAction("OpenAIQueryDetailsExtractor.getOpenAIExtractionOutput",new StringTrace("ChatGPTInputArr : "+DataModelUtil.arrayToString(chatGPTInputArr.toArray(new String[chatGPTInputArr.size()]))));
		entityInfo.setTokens(chatGPTInputArr.toArray(new String[chatGPTInputArr.size()]),Boolean.TRUE);
	}
	
	private String[] getInputTokens(QueryDetails currQueryDetails)
	{
		return currQueryDetails.getSentence().getTokensAfterTokenization();
	}
	
	protected JSONArray getSystemVsUserChat(QueryDetails queryDetails)
	{
		return getSystemVsUserChat(queryDetails, Boolean.FALSE);
	}
	
	/**
	 * Below the conversation limit every turn is interleaved directly. At or above it, the newest
	 * input is held back and the older inputs and outputs are split into batches using the limit.
	 * All but the last batch collapse into one user message plus its latest usable answer, the
	 * last batch is interleaved, and the held-back input closes the list.
	 */
	protected JSONArray getSystemVsUserChat(QueryDetails queryDetails, Boolean isSystemPromptFirst)
	{
		JSONArray systemVsUserChat = new JSONArray();
		
		String[] userInputTokensArr = new String[0];
		String[] gptOutputTokensArr = new String[0];
		ArrayList<String> userInputTokensList = new ArrayList<String>();
		ArrayList<String> gptOutputTokensList = new ArrayList<String>();
		
		int openAIConversationLimit = NLPUtil.getOpenAIConversationLimit();
		
		QDCommonEntity userInputEntity = ConvUtil.getCommonEntityByType(queryDetails, "CHATGPT_USER_INPUT");
		if(userInputEntity!=null) {
			userInputTokensArr = userInputEntity.getTokens();
			userInputTokensList = new ArrayList<String>(Arrays.asList(userInputTokensArr));
		}
		QDCommonEntity gptOutputEntity = ConvUtil.getCommonEntityByType(queryDetails, "CHATGPT_SYSTEM_OUTPUT");
		if(gptOutputEntity!=null) {
			gptOutputTokensArr = gptOutputEntity.getTokens();
			gptOutputTokensList = new ArrayList<String>(Arrays.asList(gptOutputTokensArr));
		}
		
		// For example, with a limit of 5 and 3 stored inputs, the inputs and their outputs go
		// straight to populateSystemVsUserChat.
		if(userInputTokensArr.length < openAIConversationLimit)
		{
			populateSystemVsUserChat(systemVsUserChat, userInputTokensArr, gptOutputTokensArr, isSystemPromptFirst);
		}
		else
		{
			List<List<String>> userInputBatches = new ArrayList<List<String>>();
			List<List<String>> gptOutputBatches = new ArrayList<List<String>>();
			
			int userInputLastIndex = 0, gptOutputLastIndex = 0;
			String userInputSentence = null;
			
			// The newest input is split off so it is the final user message, after any batched
			// history.
			if(userInputTokensList.size() > 0)
			{
				userInputLastIndex = userInputTokensList.size()-1;
				userInputSentence = userInputTokensList.get(userInputLastIndex);
			}
			if(userInputLastIndex > 0) {
				userInputBatches = ConvUtil.splitList(userInputTokensList.subList(0, userInputLastIndex), openAIConversationLimit);
			}
			
			// Equal sizes mean the newest input already has an output, so that output is excluded
			// too: 6 inputs and 6 outputs leave 5 and 5 for batching, and 6 inputs with 5 outputs
			// also leave 5 and 5.
			if(userInputTokensList.size() == gptOutputTokensList.size())
			{
				//user input will always be next to gpt output
				gptOutputLastIndex = gptOutputTokensList.size()-1;
			}
			else
			{
				//gpt output list can be same as user input list or one less size
				gptOutputLastIndex = gptOutputTokensList.size();
			}
			if(gptOutputLastIndex > 0) {
				gptOutputBatches = ConvUtil.splitList(gptOutputTokensList.subList(0, gptOutputLastIndex), openAIConversationLimit);
			}
			
			for(int i=0; i<userInputBatches.size(); i++)
			{
				List<String> currUserInputBatch = userInputBatches.get(i);
				List<String> currGPTOutputBatch = new ArrayList<String>();
				
				if(i < gptOutputBatches.size()) {
					currGPTOutputBatch = gptOutputBatches.get(i);
				}
				
				// Earlier batches are compressed: their inputs are joined with ". " into a single
				// user message.
				if(i < userInputBatches.size()-1) //If the batch is not the last one
				{
					String combinedUserInput = getInputForChatGPT(currUserInputBatch);
					
					JSONObject userInput = new JSONObject();
					userInput.put("role", "user");
					userInput.put("content", combinedUserInput);
					systemVsUserChat.put(userInput);
					
					if(!currGPTOutputBatch.isEmpty())
					{
						Object lastGPTOutput = null;
						// Walks the batch backwards for the newest output worth replaying: a
						// non-JSON string is taken as-is, and a JSON answer only if it has no
						// errorType.
						for(int k=currGPTOutputBatch.size()-1; k>=0; k--)
						{
							JSONObject gptOutput;
							try
							{
								gptOutput = new JSONObject(currGPTOutputBatch.get(k));
							}
							catch(Exception e)
							{
								lastGPTOutput = currGPTOutputBatch.get(k);
								break;
							}
							if(!gptOutput.has("errorType"))
							{
								lastGPTOutput = gptOutput;
								break;
							}
						}
						
						if(lastGPTOutput != null)
						{
							JSONObject systemOutput = new JSONObject();
							systemOutput.put("role", "assistant");
							systemOutput.put("content", lastGPTOutput);
							systemVsUserChat.put(systemOutput);
						}
					}
				}
				else
				{
					// The last batch keeps turn-by-turn detail, ordered as isSystemPromptFirst
					// asks.
					populateSystemVsUserChat(systemVsUserChat, currUserInputBatch.toArray(new String[0]), currGPTOutputBatch.toArray(new String[0]), isSystemPromptFirst);
				}
			}
			
			JSONObject userInput = new JSONObject();
			userInput.put("role", "user");
			userInput.put("content", userInputSentence);
			systemVsUserChat.put(userInput);
		}
		
		validateLastEntryInConversation(systemVsUserChat);
		
		return systemVsUserChat;
	}
	
	/**
	 * For each input i, emits a user message and an assistant message built from output i; with
	 * isSystemPromptFirst the assistant message comes first, otherwise the user message does. An
	 * input with no output at its index gets only the user message.
	 */
	private void populateSystemVsUserChat(JSONArray systemVsUserChat, String[] userInputTokensArr, String[] gptOutputTokensArr, Boolean isSystemPromptFirst)
	{
		for(int i=0; i<userInputTokensArr.length; i++)
		{
			if(!isSystemPromptFirst)
			{
				JSONObject userInput = new JSONObject();
				userInput.put("role", "user");
				userInput.put("content", userInputTokensArr[i]);
				systemVsUserChat.put(userInput);
			}
			
			if(i < gptOutputTokensArr.length)
			{
				JSONObject systemOutput = new JSONObject();
				
				JSONObject gptOutput = null;
				String gptOutputStr = null;
				try
				{
					// Output that parses as JSON is sent as an object unless it carries errorType,
					// in which case the turn has no assistant entry; text that fails to parse is
					// sent as a plain string.
					gptOutput = new JSONObject(gptOutputTokensArr[i]);
				}
				catch(Exception e)
				{
					if(i < gptOutputTokensArr.length)
					{
						gptOutputStr = gptOutputTokensArr[i];
					}
				}
				
				if(gptOutput != null && !gptOutput.has("errorType"))
				{
					systemOutput.put("role", "assistant");
					if(gptOutput != null) {
						systemOutput.put("content", gptOutput);
					}
					systemVsUserChat.put(systemOutput);
				}
				else
				{
					if(gptOutputStr!=null)
					{
						systemOutput.put("role", "assistant");
						systemOutput.put("content", gptOutputStr);
						systemVsUserChat.put(systemOutput);
					}
				}
			}
			
			if(isSystemPromptFirst)
			{
				JSONObject userInput = new JSONObject();
				userInput.put("role", "user");
				userInput.put("content", userInputTokensArr[i]);
				systemVsUserChat.put(userInput);
			}
		}
	}
	
	/**
	 * Concatenates every stored user input, each followed by ". ", so ["a", "b"] yields "a. b. ";
	 * the CHATGPT_USER_INPUT entity must already exist, since its tokens are read without a null
	 * check.
	 */
	protected String getInputForChatGPT(QueryDetails queryDetails) {
		
		QDCommonEntity chatGPTEntity = ConvUtil.getCommonEntityByType(queryDetails, "CHATGPT_USER_INPUT");
		String[] chatGPTInputArr = chatGPTEntity.getTokens();
		String chatGPTInput = "";
		for (String eachInput : chatGPTInputArr) {
			chatGPTInput = chatGPTInput + eachInput +". ";
		}
		return chatGPTInput;
	}
	
	private String getInputForChatGPT(List<String> userInputTokens) {
		
		String chatGPTInput = "";
		for (String eachInput : userInputTokens) {
			chatGPTInput = chatGPTInput + eachInput +". ";
		}
		return chatGPTInput;
	}
	
	/**
	 * Removes one trailing assistant message so the list ends on a user turn; any failure is
	 * logged and the list is left as it is.
	 */
	private void validateLastEntryInConversation(JSONArray systemVsUserChat)
	{
		try
		{
			if(systemVsUserChat.length()>0)
			{
				int lastIndex = systemVsUserChat.length()-1;
				JSONObject lastEntry = systemVsUserChat.getJSONObject(lastIndex);
				if(lastEntry.get("role").equals("assistant")) //If last entry is of system, then removing it from the list
				{
					systemVsUserChat.remove(lastIndex);
				}
			}
		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE, "Some exception occurred while validating last entry in userVsSystem chat", e);
		}
	}
}
