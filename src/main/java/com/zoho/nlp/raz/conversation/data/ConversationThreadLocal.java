package com.zoho.nlp.raz.conversation.data;

import com.zoho.nlp.conversation.data.ConversationHistory;

public class ConversationThreadLocal {

	/**
	 * Holds the ConversationHistory of the current turn (it succeeds the older Conversation). The
	 * first get on a thread yields an empty history, so getUserConversation returns null only if
	 * null was set.
	 */
	private static ThreadLocal<ConversationHistory> conversationThreadLocal = new ThreadLocal<ConversationHistory>(){
		@Override protected ConversationHistory initialValue() {
			return new ConversationHistory();
		}
    };

    public static void init(ConversationHistory userConversation) {
    	cleanAll();
    	setUserConversation(userConversation);
    }

    public static void setUserConversation(ConversationHistory userConversation) {
    	conversationThreadLocal.set(userConversation);
    }

    public static ConversationHistory getUserConversation() {
    	return conversationThreadLocal.get();
    }

    public static void cleanAll() {
    	conversationThreadLocal.remove();
    }

}
