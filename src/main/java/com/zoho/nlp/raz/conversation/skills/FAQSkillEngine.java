/*
 * Answers a conversation turn with the FAQ skill. It reports no missing entities and accepts every
 * follow-up value, so the base class's getOutputResponse always goes straight to
 * getConversationResponse. That method traces and times a call to getFAQConversationResponse.
 * There, the query tokens are gathered and the "FAQ" chat for the language is fetched. A response
 * builder is chosen by whether the conversation holds an NLP exception, and RAZConversation builds
 * the JSON. setParams must have supplied a RAZConversation and the queryDetails beforehand.
 */
package com.zoho.nlp.raz.conversation.skills;

import com.zoho.nlp.conversation.chitchat.ChitChatAPI;
import com.zoho.nlp.conversation.chitchat.OngoingChat;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.raz.conversation.RAZConversation;
import com.zoho.nlp.raz.conversation.chitchat.response.ExceptionResBuilder;
import com.zoho.nlp.raz.conversation.chitchat.response.HelpSearchResBuilder;
import com.zoho.nlp.util.NLPUtil;
import com.zoho.nlp.trace.NLPTracer;
import com.zoho.nlp.trace.StringTrace;
import com.zoho.nlp.trace.dataholder.TimeNotation;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class FAQSkillEngine extends ConversationSkillProcessor {

    private static final Logger LOGGER = Logger.getLogger(FAQSkillEngine.class.getName());

    /**
     * Does nothing for this skill; all the work happens when the response is requested.
     */
    @Override
    public void processSkill(String sentence, Language language, Object serviceContext,  DBDetails dbDetails, Map<String, Object> userPropertiesMap , Object response) {
        
    }

    @Override
    public JSONObject getConversationResponse(String sentence, Language language,  Object serviceContext,  DBDetails dbDetails, Map<String, Object> userPropertiesMap , Object resp) throws Exception {
        Long startTime = System.currentTimeMillis();
        NLPTracer.startMethodAction("FAQ getConvResponse", new StringTrace("Input sentence : " + sentence), Boolean.TRUE);
        // Failures come back from here as IllegalStateException wrapping the original cause.
        JSONObject convResp = getFAQConversationResponse(sentence, language, userPropertiesMap, resp);
        Long endTime = System.currentTimeMillis();
        NLPTracer.endMethodAction("FAQ getConvResponse", new StringTrace("Process ended"), startTime, endTime, TimeNotation.MILLI_SECOND, Boolean.TRUE);
        return convResp;
    }

    @Override
    public String[] getMissingEntities() {
        // An empty array keeps the base class out of form-filling mode, so the FAQ skill never
        // looks up form-handler entries or limits.
        return new String[0];
    }

    @Override
    public Boolean validateandProcessAdditionalData(String sentence, String missingEntity,  Language language, Object serviceContext,  DBDetails dbDetails, Map<String, Object> userPropertiesMap, Object response) {
        // Every follow-up answer counts as valid for this skill.
        return Boolean.TRUE;
    }

    /**
	 * To get FAQ json response
	 * 
	 * @param sentence
	 * @param language
     * @param userPropertiesMap
     * @param resp
	 * @return
	 */
	public JSONObject getFAQConversationResponse(String sentence, Language language, Map<String, Object> userPropertiesMap, Object resp) {
		RAZConversation conversation = (RAZConversation) nlpConversation;
		try {
			String userInput = NLPUtil.getUserQuery(sentence);
			// Tokens come first from the conversation's stored current-query tokens, then from the
			// user query split on single spaces, else an empty array. For example, "reset my
			// password" with no stored tokens gives three tokens.
			String[] tokens = conversation.getCurrentQueryTokens() != null ? conversation.getCurrentQueryTokens() : userInput != null ? userInput.split(" ") : new String[0];
			OngoingChat chat = ChitChatAPI.getChat("FAQ", language);
			chat.setChatTokens(tokens);
			// When the conversation recorded an exception, the chat gets ExceptionResBuilder;
			// otherwise it gets HelpSearchResBuilder. Either way the builder is passed by its
			// canonical class name.
			if(conversation.getNLPException() != null ) {
				String exceptionRespBuilder = ExceptionResBuilder.class.getCanonicalName();
				if(exceptionRespBuilder != null) {
					chat.setResponseBuilder(exceptionRespBuilder.trim());
				}
			} else {
				String helpSearchRespBuilder = HelpSearchResBuilder.class.getCanonicalName();
				if(helpSearchRespBuilder != null) {
					chat.setResponseBuilder(helpSearchRespBuilder.trim());
				}
			}
            NLPTracer.addMessageAction("FAQ getConvResponse", new StringTrace("FAQ Engine Resp Builder : " + chat.getResponseBuilder()));
			// The skill type from queryDetails and the original sentence go to the conversation,
			// which builds the final response JSON.
			return conversation.getConversationResponse(chat, queryDetails.getSkillType(), sentence, userPropertiesMap, resp);
		} catch (Exception e) {
            // Any failure is logged and rethrown unchecked with its cause kept, so callers of
            // getConversationResponse see it.
            LOGGER.log(Level.SEVERE, "Exception occurred in getting FAQ conversation response" ,e);
            throw new IllegalStateException("Exception occurred in getting FAQ conversation response", e);
        }
	}
    
}
