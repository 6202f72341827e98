/*
 * Loads the NLP models and the English conversation models, then builds a "hi" conversation with a
 * history and query details marked CHITCHAT. It hands these to ChitChatSkillEngine through
 * setParams and reads the default response of the first interpretation.
 */
package com.zoho.nlp.raz.conversation.skills;

import static org.junit.Assert.assertTrue;

import com.zoho.nlp.conversation.resources.ConvModelHandler;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.raz.conversation.RAZConversation;
import com.zoho.nlp.raz.conversation.data.RAZConversationHistory;
import com.zoho.nlp.raz.querydetails.RAZQueryDetails;
import com.zoho.nlp.raz.util.RAZConstants;
import com.zoho.nlp.resource.NLPResourceManager;
import com.zoho.nlp.util.NLPUtil;

import org.json.JSONObject;
import org.junit.Test;

/**
 * The chit-chat skill of the RAZ skills (ConversationSkillHandler) answers from the same chit-chat
 * model and home/conf/nlp/conversation/chitchat_responses.xml.
 */
public class ChitChatSkillEngineTest {

	@Test
	public void hiIsAnsweredWithAGreetingOfTheResponsesXML() throws Exception {
		// Models are loaded inside the test rather than in a class setup, and both loads come
		// before any conversation object is built.
		NLPResourceManager.getNLPResource().loadModels("home", Boolean.TRUE);
		ConvModelHandler.loadConversationModels(NLPUtil.getServiceName(), Language.ENGLISH);
		DBDetails<Long> dbDetails = new DBDetails<>(RAZConstants.DEFAULT_DB_ID);
		RAZConversation conversation = new RAZConversation("hi", Language.ENGLISH);
		conversation.setConversationHistory(new RAZConversationHistory(null, dbDetails, "hi"));
		RAZQueryDetails queryDetails = new RAZQueryDetails();
		queryDetails.setSkillType("CHITCHAT");
		ChitChatSkillEngine engine = new ChitChatSkillEngine();
		// setParams must come before getConversationResponse, since the response call receives
		// only the sentence, the language and the db details.
		engine.setParams(conversation, queryDetails, null, dbDetails, null, "CHITCHAT", null, null, null, null);

		JSONObject response = engine.getConversationResponse("hi", Language.ENGLISH, null, dbDetails, null, null);
		String answer = response.getJSONArray("interpretations").getJSONObject(0).getString("defaultResponse");
		// Either greeting text is accepted, so the assertion holds whichever of the two the engine
		// returns.
		assertTrue(answer, answer.contains("Hi! Ask me about your data") || answer.contains("Hello! What would you like to know"));
	}
}
