package com.zoho.nlp.raz.conversation.data;

public class ConversationThreadLocal {

	/**
	 * The first get on a thread yields an empty Conversation, so getUserConversation returns null
	 * only if null was set.
	 */
	private static ThreadLocal<Conversation> conversationThreadLocal = new ThreadLocal<Conversation>(){
		@Override protected Conversation initialValue() {
			return new Conversation();
		}
    };

    public static void init(Conversation userConversation) {
    	cleanAll();
    	setUserConversation(userConversation);
    }

    public static void setUserConversation(Conversation userConversation) {
    	conversationThreadLocal.set(userConversation);
    }

    public static Conversation getUserConversation() {
    	return conversationThreadLocal.get();
    }

    public static void cleanAll() {
    	conversationThreadLocal.remove();
    }

}
