/*
 * Loads the NLP resources and conversation models once for the class, then checks
 * ChitChatAPI.getChat. The chat type is matched ignoring case and returned in upper case. The
 * probability is the one passed in, or 1 when none is given. The reset-history flag depends on the
 * type, an unknown type gives null, and chats resolve for a language other than English.
 */
package com.zoho.nlp.conversation.chitchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zoho.nlp.conversation.resources.ConvModelHandler;
import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.resource.NLPResourceManager;
import com.zoho.nlp.util.NLPUtil;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * ChitChatAPI answers a chat type from home/conf/nlp/conversation/chitchat_responses.xml
 * (CONV_CHITCHAT_RESPONSES); the chit-chat model that names the type is tested through the
 * conversation (ConversationSkillEngineTest).
 */
public class ChitChatAPITest {

	@BeforeClass
	public static void loadModels() throws Exception {
		// Static and run once, because every test only reads the loaded models.
		NLPResourceManager.getNLPResource().loadModels("home", Boolean.TRUE);
		ConvModelHandler.loadConversationModels(NLPUtil.getServiceName(), Language.ENGLISH);
	}

	@Test
	public void chatTypesMatchIgnoringCaseAndAnUnknownTypeHasNoChat() {
		OngoingChat chat = ChitChatAPI.getChat("new_question", 0.8, Language.ENGLISH);
		assertEquals("NEW_QUESTION", chat.getChatType());
		assertEquals(Double.valueOf(0.8), chat.getProbability());
		assertTrue(chat.getResetHistory());
		assertFalse(ChitChatAPI.getChat("THANKS", Language.ENGLISH).getResetHistory());
		// The overload without a probability reports 1.
		assertEquals(Double.valueOf(1d), ChitChatAPI.getChat("THANKS", Language.ENGLISH).getProbability());
		assertNull(ChitChatAPI.getChat("WEATHER", Language.ENGLISH));
	}

	/**
	 * Setup loads only the English conversation models, so FRENCH checks that a chat still
	 * resolves for another language.
	 */
	@Test
	public void chatsOfALanguageOtherThanTheQueryLanguageAreLoadedForIt() {
		assertEquals("THANKS", ChitChatAPI.getChat("THANKS", Language.FRENCH).getChatType());
	}
}
