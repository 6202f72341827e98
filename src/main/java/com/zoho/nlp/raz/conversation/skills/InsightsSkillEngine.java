/*
 * Produces the conversational reply for the insights skill. getConversationResponse wraps
 * getInsightsConversationResponse in a timed trace. That method builds an OngoingChat from the
 * current query tokens and hands it to the shared conversation, with the exception response
 * builder when the conversation carries an NLP exception and the insights builder otherwise. The
 * skill reports no missing entities and accepts any additional data. It relies on the inherited
 * nlpConversation and queryDetails being set before a response is requested.
 */
package com.zoho.nlp.raz.conversation.skills;

import com.zoho.nlp.conversation.NLPConversation;
import com.zoho.nlp.conversation.chitchat.OngoingChat;
import com.zoho.nlp.raz.conversation.chitchat.response.ExceptionResBuilder;
import com.zoho.nlp.conversation.skills.ChitChatSkillEngine;
import com.zoho.nlp.conversation.skills.ConversationSkillProcessor;
import com.zoho.nlp.conversation.skills.configurations.SkillConfiguration;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.raz.conversation.chitchat.response.InsightsResponseBuilder;
import com.zoho.nlp.raz.util.RAZConstants;
import com.zoho.nlp.trace.NLPTracer;
import com.zoho.nlp.trace.StringTrace;
import com.zoho.nlp.trace.dataholder.TimeNotation;
import com.zoho.nlp.util.NLPUtil;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class InsightsSkillEngine extends ConversationSkillProcessor {

	private static final Logger LOGGER = Logger.getLogger(ChitChatSkillEngine.class.getName());

	public InsightsSkillEngine() {
		super();
	}

	@Override
	public void processSkill(String sentence, Language language, Object serviceContext, DBDetails dbDetails,
			Map<String, Object> userPropertiesMap, Object response, SkillConfiguration skillConfigurations) {

	}

	@Override
	public JSONObject getConversationResponse(String sentence, Language language, Object serviceContext,
			DBDetails dbDetails, Map<String, Object> userPropertiesMap, Object resp) throws Exception {
		// Times are taken around the call so the trace records its duration in milliseconds;
		// getInsightsConversationResponse catches its own exceptions, so the end trace is reached.
		Long startTime = System.currentTimeMillis();
		NLPTracer.startMethodAction("Insights getConvResponse", new StringTrace("Input sentence : " + sentence),
				Boolean.TRUE);
		/* Get Conversation Response for current insights conversation */
		JSONObject convResp = getInsightsConversationResponse(sentence, language);
		Long endTime = System.currentTimeMillis();
		NLPTracer.endMethodAction("Insights getConvResponse", new StringTrace("Process ended"), startTime, endTime,
				TimeNotation.MILLI_SECOND, Boolean.TRUE);
		return convResp;
	}

	@Override
	public String[] getMissingEntities() {
		// An empty array: the insights skill asks for no further entities.
		return new String[0];
	}

	@Override
	public Boolean validateandProcessAdditionalData(String sentence, String missingEntity, Language language,
			Object serviceContext, DBDetails dbDetails, Map<String, Object> userPropertiesMap,
			SkillConfiguration skillConfigurations, Object response) {
		// Any additional data is accepted without checks.
		return Boolean.TRUE;
	}

	public JSONObject getInsightsConversationResponse(String sentence, Language language) {
		NLPConversation conversation = nlpConversation;
		try {
			String userInput = NLPUtil.getUserQuery(sentence);
			// Tokens already on the conversation win; otherwise the extracted user query is split
			// on single spaces, e.g. "top sales by region" gives four tokens, and a null query
			// gives an empty array.
			String[] tokens = conversation.getCurrentQueryTokens() != null ? conversation.getCurrentQueryTokens()
					: ((userInput != null) ? userInput.split(" ") : new String[] {});

			// The last argument is the negation of the ZA_ZIA_COPILOT_ENABLE_INFO user property,
			// which is read as false when absent, so the argument is then true.
			OngoingChat chat = new OngoingChat(tokens, null, null, RAZConstants.INSIGHTS_SKILL_DEFAULT_RESPONSES, false,
					null, !NLPUtil.getUserPropertyBooleanValue("ZA_ZIA_COPILOT_ENABLE_INFO", false));

			// An NLP exception on the conversation takes priority over the insights builder;
			// builders are selected by fully qualified class name.
			if (conversation.getNLPException() != null) {
				String exceptionRespBuilder = ExceptionResBuilder.class.getCanonicalName();
				if (exceptionRespBuilder != null) {
					chat.setResponseBuilder(exceptionRespBuilder.trim());
				}
			} else {
				String insightsRespBuilder = InsightsResponseBuilder.class.getCanonicalName();
				if (insightsRespBuilder != null) {
					chat.setResponseBuilder(insightsRespBuilder.trim());
				}
			}
			NLPTracer.addMessageAction("Insights getConvResponse",
					new StringTrace("Insights Engine Resp Builder : " + chat.getResponseBuilder()));
			// The skill type comes from the inherited queryDetails, so that must be populated
			// before this call.
			return conversation.getConversationResponse(chat, queryDetails.getSkillType(), sentence);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occurred in getting Insights conversation response", e);
		}
		// Reached only after an exception: callers get an empty JSONObject instead of an error.
		return new JSONObject();
	}
	// END - for Insights conversation response

}
