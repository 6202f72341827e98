/*
 * Builds a ChitChatSkillEngine around a conversation that holds one sentence and an optional
 * pending exception. Each test then checks which chat loadOngoingChat picks. A sentence that is no
 * chit-chat gets the FAQ chat with its tokens. The opening payload gets HELLO_USER. A pending
 * exception gets the EXCEPTION chat carrying that very exception object, even when the sentence is
 * a greeting.
 */
package com.zoho.nlp.conversation.skills;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.zoho.nlp.NLPExceptions;
import com.zoho.nlp.conversation.chitchat.OngoingChat;
import com.zoho.nlp.conversation.resources.ConvModelHandler;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.raz.conversation.RAZConversation;
import com.zoho.nlp.raz.conversation.data.RAZConversationHistory;
import com.zoho.nlp.raz.querydetails.RAZQueryDetails;
import com.zoho.nlp.raz.util.RAZConstants;
import com.zoho.nlp.resource.NLPResourceManager;
import com.zoho.nlp.util.NLPUtil;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The chit-chat skill (class com.zoho.nlp.conversation.skills.ChitChatSkillEngine of the skills
 * XML): the chit-chat model names the chat, home/conf/nlp/conversation/chitchat_responses.xml
 * answers it.
 */
public class ChitChatSkillEngineTest {

	/**
	 * One default database id is shared by the conversation history and the engine parameters.
	 */
	private static final DBDetails<Long> DB_DETAILS = new DBDetails<>(RAZConstants.DEFAULT_DB_ID);

	@BeforeClass
	public static void loadModels() throws Exception {
		NLPResourceManager.getNLPResource().loadModels("home", Boolean.TRUE);
		ConvModelHandler.loadConversationModels(NLPUtil.getServiceName(), Language.ENGLISH);
	}

	/**
	 * The sentence goes into both the conversation and its history. The exception, possibly null,
	 * is set on the conversation so the engine can report it, and the skill type CHITCHAT is set
	 * on the query details and in setParams.
	 */
	private static ChitChatSkillEngine engine(String sentence, NLPException exception) {
		RAZConversation conversation = new RAZConversation(sentence, Language.ENGLISH);
		conversation.setConversationHistory(new RAZConversationHistory(null, DB_DETAILS, sentence));
		conversation.setException(exception);
		RAZQueryDetails queryDetails = new RAZQueryDetails();
		queryDetails.setSkillType("CHITCHAT");
		ChitChatSkillEngine engine = new ChitChatSkillEngine();
		engine.setParams(conversation, queryDetails, null, DB_DETAILS, null, "CHITCHAT", null, null, null, null, null, null);
		return engine;
	}

	@Test
	public void aQuestionThatIsNoChitChatGetsTheFAQChatWithItsWords() {
		OngoingChat chat = engine("total sales by region", null).loadOngoingChat("total sales by region", Language.ENGLISH);
		assertEquals("FAQ", chat.getChatType());
		// The words come back in sentence order with their case lowered.
		assertEquals(Arrays.asList("total", "sales", "by", "region"), Arrays.asList(chat.getChatTokens()));
	}

	@Test
	public void anOpeningRequestIsGreetedAndAPendingErrorIsReported() {
		// A JSON payload with initConv set to true is what opens a conversation, not a typed
		// sentence.
		String opening = "{\"initConv\":true}";
		assertEquals("HELLO_USER", engine(opening, null).loadOngoingChat(opening, Language.ENGLISH).getChatType());
		NLPException error = new NLPException(NLPExceptions.CHARACTER_COUNT_EXCEEDED);
		// "hi" would be a greeting, so getting EXCEPTION shows that the pending error is chosen
		// first.
		OngoingChat chat = engine("hi", error).loadOngoingChat("hi", Language.ENGLISH);
		assertEquals("EXCEPTION", chat.getChatType());
		assertSame(error, chat.getException());
	}
}
