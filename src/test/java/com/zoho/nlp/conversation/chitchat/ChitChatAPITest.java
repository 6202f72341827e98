package com.zoho.nlp.conversation.chitchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zoho.nlp.conversation.model.ConvTypeFinder;
import com.zoho.nlp.conversation.resources.ConvModelHandler;
import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.resource.NLPResourceManager;
import com.zoho.nlp.util.NLPUtil;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Chit-chat: the chit-chat model (index 1 of CONV_DOCCAT_MODELS, trained by home/train.sh from
 * the chit-chat training XML) names the chat type, and ChitChatAPI answers it from
 * home/conf/nlp/conversation/chitchat_responses.xml (CONV_CHITCHAT_RESPONSES).
 */
public class ChitChatAPITest {

	@BeforeClass
	public static void loadModels() throws Exception {
		NLPResourceManager.getNLPResource().loadModels("home", Boolean.TRUE);
		ConvModelHandler.loadConversationModels(NLPUtil.getServiceName(), Language.ENGLISH);
	}

	private static OngoingChat chitChat(String sentence) throws Exception {
		ConvTypeFinder finder = new ConvTypeFinder(sentence.split(" "), Language.ENGLISH);
		return finder.isChitChat() ? finder.getOngoingChat() : null;
	}

	@Test
	public void hiIsAnsweredWithAGreetingOfTheResponsesXML() throws Exception {
		OngoingChat chat = chitChat("hi");
		assertEquals("HELLO_USER", chat.getChatType());
		assertTrue(chat.getProbability() > 0.3);
		assertTrue(chat.getResponse(), Arrays.asList(
				"Hi! Ask me about your data, for example: total sales by region.",
				"Hello! What would you like to know about your data?").contains(chat.getResponse()));
		assertEquals("THANKS", chitChat("thank you").getChatType());
	}

	@Test
	public void aQuestionAboutTheDataIsNoChitChat() throws Exception {
		// No chat type gets more than 0.3 of the model's probability.
		assertNull(chitChat("total sales by region"));
	}

	@Test
	public void chatTypesMatchIgnoringCaseAndAnUnknownTypeHasNoChat() {
		OngoingChat chat = ChitChatAPI.getChat("new_question", 0.8, Language.ENGLISH);
		assertEquals("NEW_QUESTION", chat.getChatType());
		assertEquals(Double.valueOf(0.8), chat.getProbability());
		assertTrue(chat.getResetHistory());
		assertFalse(ChitChatAPI.getChat("THANKS", Language.ENGLISH).getResetHistory());
		assertEquals(Double.valueOf(1d), ChitChatAPI.getChat("THANKS", Language.ENGLISH).getProbability());
		assertNull(ChitChatAPI.getChat("WEATHER", Language.ENGLISH));
	}
}
