/*
 * Handles the chit-chat skill: getConversationResponse chooses an OngoingChat with loadOngoingChat
 * and passes it, with the skill type, to the RAZConversation held in the inherited nlpConversation
 * field. The chat is picked by precedence: a conversation-init request greets the user, a stored
 * NLP exception gives an exception chat, and otherwise a ConvTypeFinder classifies the tokens,
 * falling back to an FAQ chat. When every entity was removed, an ALL_REMOVED chat replaces the
 * classifier or FAQ choice. This skill needs no entities, its validation always passes and
 * processSkill does nothing.
 */
package com.zoho.nlp.raz.conversation.skills;

import com.zoho.nlp.conversation.ActionStatus;
import com.zoho.nlp.conversation.chitchat.ChitChatAPI;
import com.zoho.nlp.conversation.chitchat.OngoingChat;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.raz.conversation.RAZConversation;
import com.zoho.nlp.raz.conversation.model.ConvTypeFinder;
import com.zoho.nlp.util.NLPUtil;
import com.zoho.nlp.trace.NLPTracer;
import com.zoho.nlp.trace.StringTrace;
import com.zoho.nlp.trace.dataholder.TimeNotation;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class ChitChatSkillEngine extends ConversationSkillProcessor{

	private static final Logger LOGGER = Logger.getLogger(ChitChatSkillEngine.class.getName());

	@Override
	public void processSkill(String reqType, Language language, Object serviceContext, DBDetails dbDetails,
			Map<String, Object> userPropertiesMap, Object response) { }

	@Override
	public JSONObject getConversationResponse(String sentence, Language language, Object serviceContext,
			DBDetails dbDetails, Map<String, Object> userPropertiesMap, Object resp) throws Exception {

		Long startTime = System.currentTimeMillis();
		NLPTracer.startMethodAction("Chitchat getConvResponse", new StringTrace("Input sentence : " + sentence), Boolean.TRUE);
		OngoingChat chat = loadOngoingChat(sentence, language);
		// nlpConversation and queryDetails must already be set, and nlpConversation must be a
		// RAZConversation or the cast throws; the chat passed on may be null.
		JSONObject convResp = ((RAZConversation) nlpConversation).getConversationResponse(chat, queryDetails.getSkillType(),
				sentence, userPropertiesMap, resp);

		Long endTime = System.currentTimeMillis();
		NLPTracer.endMethodAction("Chitchat getConvResponse", new StringTrace("Process ended"), startTime, endTime, TimeNotation.MILLI_SECOND, Boolean.TRUE);
		return convResp;
	}

	@Override
	public String[] getMissingEntities() { return new String[] {}; }

	@Override
	public Boolean validateandProcessAdditionalData(String sentence, String missingEntity, Language language,
			Object serviceContext, DBDetails dbDetails, Map<String, Object> userPropertiesMap, Object response) {
		return Boolean.TRUE;
	}

	public OngoingChat loadOngoingChat(String sentence, Language language) {
		NLPTracer.startMethodAction("loadOngoingChat", new StringTrace("Input Sentence : " + sentence), Boolean.TRUE);
			
		RAZConversation conversation = ((RAZConversation) nlpConversation);
		OngoingChat chat = null;
		try {
			// The init and exception checks return at once, so the ALL_REMOVED override further
			// down never replaces the greeting or exception chats.
			if(RAZConversation.hasKey(sentence, "initConv")) {
				chat = ChitChatAPI.getChat("HELLO_USER", language);
				return chat;
			}
			if(conversation.getNLPException() != null) {
				chat = ChitChatAPI.getChat("EXCEPTION", language);

				if(chat != null)
					chat.setException(conversation.getNLPException());

				return chat;
			}

			String userQuery = NLPUtil.getUserQuery(sentence);
			// Tokens come from the conversation when present, else from the user query split on
			// single spaces, else an empty array when no query is found.
			String[] tokens = conversation.getCurrentQueryTokens() != null ?  conversation.getCurrentQueryTokens() :
				userQuery != null ? userQuery.split(" ") : new String[0];

			ConvTypeFinder docCategorizer = new ConvTypeFinder(tokens, language);
			ActionStatus cas = conversation.getConversationHistory().getActionStatus();
			Boolean isZeroEntitiesPresent = cas != null && cas == ActionStatus.ALL_REMOVED;

			Boolean isChitChat = docCategorizer.isChitChat();
			chat = docCategorizer.getOngoingChat();

			// When the classifier says it is not chit-chat, its chat is dropped for an FAQ chat
			// that carries the tokens.
			if(!isChitChat) {
				chat = ChitChatAPI.getChat("FAQ", language);
				if(chat != null)
					chat.setChatTokens(tokens);
			}

			chat = isZeroEntitiesPresent ? ChitChatAPI.getChat("ALL_REMOVED", language) : chat;
			return chat;
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Some unexpected exception occurred in loading chit chat ongoing chat", e);
		} finally {
			// The finally block runs on every return and on failure, so the trace always ends,
			// reporting "None" when no chat or chat type was chosen.
			NLPTracer.endMethodAction("loadOngoingChat", new StringTrace("Output : " + (chat != null && chat.getChatType() != null ? chat.getChatType() : "None")));
		}
		
		// Reached only after an exception was caught and logged.
		return null;
	}

}
