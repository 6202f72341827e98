/*
 * Abstract base for a skill that turns a chat into an SQL query through a language model, with
 * subclasses supplying processAnalyticsSide to run the model call against given tables.
 * getChatGPTResponse calls that hook only when table ids exist and records each output in a
 * CHATGPT_SYSTEM_OUTPUT entity on queryDetails, so later turns see earlier outputs.
 * getConversationResponse and getOutputComponentJson both raise a GPT_ITERATION_COUNT entity and
 * then map the errorType in the inherited chatGPTJson to a user message: the first as a
 * conversation response, the second as UI components. Inherited output and title fields carry the
 * generated query into both.
 */
package com.zoho.nlp.raz.conversation.skills;

import com.zoho.nlp.conversation.ContextType;
import com.zoho.nlp.conversation.classifier.SkillDetails;
import com.zoho.nlp.conversation.resources.ConvUtil;
import com.zoho.nlp.conversation.skills.action.UIComponents.UIComponentsUtil;
import com.zoho.nlp.conversation.skills.configurations.ModelDetails;
import com.zoho.nlp.conversation.skills.configurations.SkillConfiguration;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.querydetails.QDCommonEntity;
import com.zoho.nlp.raz.conversation.RAZConversation;
import com.zoho.nlp.raz.util.RAZUtil;
import com.zoho.nlp.trace.NLPTracer;
import com.zoho.nlp.trace.StringTrace;
import com.zoho.nlp.util.NLPUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class SQLQueryGeneratorSkillEngine extends ChatGPTSkillEngine {

	private static final Logger LOGGER = Logger.getLogger(SQLQueryGeneratorSkillEngine.class.getName());

	public SQLQueryGeneratorSkillEngine() {
		super();
	}

	/**
	 * Subclass hook: gets the serialized system/user chat, the table ids, the database id, the SQL
	 * prompt and model details, and returns the generated output, or null when nothing usable came
	 * back.
	 */
	public abstract String processAnalyticsSide(String chatGPTInput, Long[] tableIds, Long dbId,
	        Object serviceContext, String modelPrompt, ModelDetails modelDetails);

	@Override
	public JSONObject getChatGPTResponse(Object serviceContext, DBDetails dbDetails, String modelPrompt,
	        SkillConfiguration skillConfigurations) {
		// Default reply, kept when getTableIdArr returns null and the hook is never called.
		String gptOutput = "No Table information given for SQL Query creation";
		JSONArray chatGPTInput = this.getSystemVsUserChat();
		NLPTracer.startMethodAction("SQL Chatgpt Process",
				new StringTrace("SQL GPT Input : " + chatGPTInput.toString()), Boolean.TRUE);

		Boolean clearConversation = Boolean.FALSE;
		Long[] tableIdsArr = this.getTableIdArr();
		if (tableIdsArr != null) {
			// The prompt passed in is replaced by the "query" model prompt; model details come
			// from the GPT-SQL entry of the configuration, or a default ModelDetails when there is
			// no configuration.
			modelPrompt = NLPUtil.getModelPrompt("query");
			ModelDetails modelDetails = skillConfigurations != null
			        ? NLPUtil.getSkillModelDetails(skillConfigurations, "GPT-SQL")
			        : new ModelDetails();
			// dbDetails must be non-null here, and its id must be a Long for the cast.
			gptOutput = processAnalyticsSide(chatGPTInput.toString(), tableIdsArr, (Long) dbDetails.getDbId(),
			        serviceContext, modelPrompt, modelDetails);
			if (gptOutput != null) {
				// A new conversation (context neither CONTINUE nor FORM, and not a follow-up)
				// starts a fresh CHATGPT_SYSTEM_OUTPUT entity holding only this output. Otherwise
				// the output is appended to the entity from an earlier turn, e.g. ["q1"] becomes
				// ["q1", "q2"]. That branch creates the entity if no earlier turn left one.
				if (previousQueryDetails.getContextType() != ContextType.CONTINUE
				        && previousQueryDetails.getContextType() != ContextType.FORM
				        && !skillInfoHolder.isFollowup()) {
					QDCommonEntity previousOutputEntityInfo = ConvUtil.createAndGetQDCommonEntity(queryDetails,
					        "CHATGPT_SYSTEM_OUTPUT", null);
					String[] prevOutputEntityTokensArr = { gptOutput };
					previousOutputEntityInfo.setTokens(prevOutputEntityTokensArr, Boolean.TRUE);
					queryDetails.addEntityInfo(previousOutputEntityInfo);
				} else {
					QDCommonEntity entityInfo = ConvUtil.getCommonEntityByType(queryDetails,
					        "CHATGPT_SYSTEM_OUTPUT");
					if (entityInfo == null) {
						entityInfo = ConvUtil.createAndGetQDCommonEntity(queryDetails, "CHATGPT_SYSTEM_OUTPUT", null);
						entityInfo.setTokens(new String[0], Boolean.TRUE);
						queryDetails.addEntityInfo(entityInfo);
					}
					String[] prevOutputEntityTokensArr = entityInfo.getTokens();
					ArrayList<String> prevOutputEntityTokensList = new ArrayList<String>();
					prevOutputEntityTokensList.addAll(Arrays.asList(prevOutputEntityTokensArr));
					prevOutputEntityTokensList.add(gptOutput);
					entityInfo.setTokens(prevOutputEntityTokensList.toArray(new String[prevOutputEntityTokensList
					        .size()]), Boolean.TRUE);
				}

			} else {
				// For a null output, a non-empty table array, a continued current context or a
				// follow-up leads to the rephrase message; only an empty table array on a fresh,
				// non-follow-up turn gets the hint to name tables.
				if (tableIdsArr.length > 0
				        || queryDetails.getContextType() == ContextType.CONTINUE
				        || skillInfoHolder.isFollowup()) {
					gptOutput = "Sorry, could not understand your question. Can you please provide more details or try rephrasing the question?";
					clearConversation = Boolean.TRUE;
				} else {
					gptOutput = "Please mention the tables you want to include in the sql query for better results, if not I can suggest a generic sql query for your input";
				}
			}
		}
		// The reply is a JSON object with a single "output" key, whichever branch produced the
		// text.
		JSONObject convResp = new JSONObject();
		convResp.put("output", gptOutput);
		NLPTracer.endMethodAction("SQL Chatgpt Process", new StringTrace("SQL GPT Output : " + gptOutput));
		return convResp;
	}

	@Override
	public JSONObject getConversationResponse(String sentence, Language language, Object serviceContext,
	        DBDetails dbDetails, Map<String, Object> userPropertiesMap, Object response) throws Exception {
		NLPTracer.addMessageAction("SQLQueryGeneratorSkillEngine.getConversationResponse", new StringTrace(""));
		// The inherited conversation must be a RAZConversation or this cast fails.
		RAZConversation conversation = (RAZConversation) nlpConversation;
		Boolean clearConversation = Boolean.FALSE;
		String additionalInfo = null;
		HashMap<String, Object> outputAdditionalParams = new HashMap<>();
		// openAISkill starts at 1 and is set to 0 only for the missing-table prompt below.
		outputAdditionalParams.put("openAISkill", 1);
		Boolean encodeOutput = Boolean.TRUE;


		try {
			QDCommonEntity iterationEntityInfo = null;
			// With no counter entity, a new one starts at 1; otherwise its value is incremented.
			// The "<= 1" check below uses this to spot the first pass.
			if (ConvUtil.getCommonEntityByType(queryDetails, "GPT_ITERATION_COUNT") == null) {
				iterationEntityInfo = ConvUtil.createAndGetQDCommonEntity(queryDetails,
				        "GPT_ITERATION_COUNT", null);
				iterationEntityInfo.setValue(1);
				queryDetails.addEntityInfo(iterationEntityInfo);
			} else {
				iterationEntityInfo = ConvUtil.getCommonEntityByType(queryDetails, "GPT_ITERATION_COUNT");
				iterationEntityInfo.setValue(iterationEntityInfo.getValue() + 1);
			}

			JSONArray chatGPTInput = this.getSystemVsUserChat();
			Long[] tableIdsArr = this.getTableIdArr();
			// These puts happen before the error checks, so the "output" key keeps the generated
			// value even when output is replaced by an error message below.
			outputAdditionalParams.put("output", output);
			outputAdditionalParams.put("title", title);
			// Computed from the tables and chat, then dropped for the chitchat and missing-table
			// cases.
			additionalInfo = this.getAdditionalInfo(tableIdsArr, chatGPTInput.toString());
			if (chatGPTJson.has("errorType")) {
				String errorType = chatGPTJson.getString("errorType");
				// Branch order matters: key and token-limit errors and chitchat are checked first;
				// then on the first pass with no tables the table prompt wins even if the error is
				// INVALID_RESPONSE_FOR_THE_PROMPT. Error types not listed leave output as
				// generated.
				if (errorType.equals("OPENAI_INVALID_APIKEY") || errorType.equals("OPENAI_TOKEN_LIMIT_EXCEEDED")) {
					outputAdditionalParams.put("errorType", "SERVER_ERROR");
					if (chatGPTJson.has("errorMsg")) {
						output = chatGPTJson.getString("errorMsg");
					} else {
						output = "Issue in OpenAI key. Kindly update it";
					}
					clearConversation = Boolean.TRUE;
				} else if (errorType.equals("ZIA_CHITCHAT")) {
					output = "Conversation Cleared";
					clearConversation = Boolean.TRUE;
					outputAdditionalParams.put("errorType", "CHITCHAT_ERROR");
					additionalInfo = null;
				} else if (iterationEntityInfo.getValue() <= 1 && (tableIdsArr == null || tableIdsArr.length == 0)) {
					output = "Please provide table information to get better results";
					outputAdditionalParams.put("openAISkill", 0);
					additionalInfo = null;
				} else if (errorType.equals("INVALID_RESPONSE_FOR_THE_PROMPT")) {
					outputAdditionalParams.put("errorType", "SERVER_ERROR");
					output = "Sorry, could not understand your question. Can you please provide more details or try rephrasing the question?";
					// This fixed message goes out unencoded, while generated output is encoded.
					encodeOutput = Boolean.FALSE;
				}
			}

		} catch (Exception e) {
			// Any failure above yields the rephrase message as a server error; the response is
			// still built below.
			LOGGER.log(Level.SEVERE, "Exception occured in Formula SKill Conv Response", e);
			outputAdditionalParams.put("errorType", "SERVER_ERROR");
			output = "Sorry, could not understand your question. Can you please provide more details or try rephrasing the question?";
			encodeOutput = Boolean.FALSE;
		}

		// Every path, including the exception path, ends here with the current output, clear flag
		// and params.
		JSONObject convResp = conversation.getConversationResponse(output, additionalInfo, clearConversation,
		        outputAdditionalParams, encodeOutput);
		NLPTracer.addMessageAction("SQLQueryGeneratorSkillEngine.getConversationResponse",
				new StringTrace("SQL conversation Output : " + output));
		// The full response is traced only when showOpenAIInputInOutput allows it.
		if (RAZUtil.showOpenAIInputInOutput()) {
			NLPTracer.addMessageAction("SQLQueryGeneratorSkillEngine.getConversationResponse",
					new StringTrace("Overall SQL conversation Output : " + convResp.toString()));
		}
		NLPTracer.endMethodAction("SQLQueryGeneratorSkillEngine.getConversationResponse", new StringTrace(""));
		return convResp;

	}

	@Override
	public Boolean switchSkill(SkillDetails currentSkillType, SkillDetails previousSkillType,
	        SkillDetails scopedSkillDetails) {
		// Needs the switch-skill setting on. Then it switches when a scoped skill is present and
		// the current skill type differs from the previous one ignoring case, e.g. GPT-SQL after
		// GPT-FORMULA, or when nothing is scoped and the current type is GPTFORMULA or
		// GPT-FORMULA. With a scoped skill, both other arguments must be non-null.
		if (RAZUtil.isOpenAISwitchSkillEnabled()) {
			if (scopedSkillDetails != null
			        && !currentSkillType.getSkillType().equalsIgnoreCase(previousSkillType.getSkillType())) {
				return Boolean.TRUE;
			} else if (scopedSkillDetails == null && (currentSkillType.getSkillType().equals("GPTFORMULA")
			        || currentSkillType.getSkillType().equals("GPT-FORMULA"))) {
				return Boolean.TRUE;
			}
		}
		return Boolean.FALSE;
	}

	@Override
	public JSONArray getOutputComponentJson(String[] missingEntitiesArr, Object serviceContext, DBDetails dbDetails) {
		JSONArray outputJsonArr = new JSONArray();
		try {
			// Missing entities come first: the user gets a form prompt text and no error or query
			// handling runs. The array must be non-null.
			if (missingEntitiesArr.length > 0) {
				String formBotOutput = this.getFormBotStr(missingEntitiesArr, dbDetails);
				outputJsonArr.put(UIComponentsUtil.getTextComponent(formBotOutput));
				return outputJsonArr;
			}

			// Same counter logic on the same entity as getConversationResponse, so if both run on
			// one queryDetails in a turn the count rises by two and the later first-pass check
			// sees 2.
			QDCommonEntity iterationEntityInfo = null;
			if (ConvUtil.getCommonEntityByType(queryDetails, "GPT_ITERATION_COUNT") == null) {
				iterationEntityInfo = ConvUtil.createAndGetQDCommonEntity(queryDetails,
				        "GPT_ITERATION_COUNT", null);
				iterationEntityInfo.setValue(1);
				queryDetails.addEntityInfo(iterationEntityInfo);
			} else {
				iterationEntityInfo = ConvUtil.getCommonEntityByType(queryDetails, "GPT_ITERATION_COUNT");
				iterationEntityInfo.setValue(iterationEntityInfo.getValue() + 1);
			}

			this.getSystemVsUserChat();
			Long[] tableIdsArr = this.getTableIdArr();

			// Mirrors getConversationResponse in the same branch order, but each case returns a
			// single text or HTML component instead of setting output.
			if (chatGPTJson.has("errorType")) {
				String errorType = chatGPTJson.getString("errorType");
				if (errorType.equals("OPENAI_INVALID_APIKEY") || errorType.equals("OPENAI_TOKEN_LIMIT_EXCEEDED")) {
					String currentMessage = null;
					if (chatGPTJson.has("errorMsg")) {
						currentMessage = chatGPTJson.getString("errorMsg");
					} else {
						currentMessage = "Issue in OpenAI key. Kindly update it";
					}
					outputJsonArr.put(UIComponentsUtil.getTextComponent(currentMessage, "SERVER_ERROR"));
					return outputJsonArr;
				} else if (errorType.equals("ZIA_CHITCHAT")) {
					outputJsonArr.put(UIComponentsUtil.getTextComponent("Conversation Cleared", "CHITCHAT_ERROR"));
					return outputJsonArr;
				} else if (iterationEntityInfo.getValue() <= 1 && (tableIdsArr == null || tableIdsArr.length == 0)) {
					outputJsonArr.put(
					        UIComponentsUtil.getTextComponent("Please provide table information to get better results"));
					return outputJsonArr;
				} else if (errorType.equals("INVALID_RESPONSE_FOR_THE_PROMPT")) {
					outputJsonArr.put(UIComponentsUtil.getHTMLComponent(
					        "Sorry, could not understand your question. Can you please provide more details or try rephrasing the question?",
					        "SERVER_ERROR"));
					return outputJsonArr;
				}
			}

			// With no early return, the result is the query table built from output and title,
			// followed by a confirmation component holding the Open in Editor and Preview buttons.
			outputJsonArr.put(UIComponentsUtil.getQueryTableComponent(output, title));

			JSONArray buttonsObjArr = new JSONArray();

			// Open Button Action JSON
			JSONObject buttonObj1 = UIComponentsUtil.getButtonComponent("Open in Editor", "Open");
			buttonsObjArr.put(buttonObj1);
			JSONObject buttonObj2 = UIComponentsUtil.getButtonComponent("Preview", "Preview");
			buttonsObjArr.put(buttonObj2);
			// Add Buttons Action JSON
			outputJsonArr.put(UIComponentsUtil.getConfirmationComponent("Creating SQL Query", buttonsObjArr));
			return outputJsonArr;

		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occured in Formula SKill Conv Response", e);
			// Components already added stay in the array, and this rephrase component is appended
			// after them.
			outputJsonArr.put(UIComponentsUtil.getHTMLComponent(
			        "Sorry, could not understand your question. Can you please provide more details or try rephrasing the question?",
			        "SERVER_ERROR"));
		}
		return outputJsonArr;
	}
}
