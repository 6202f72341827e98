/*
 * Adds a skill query and its response to a conversation context, then saves the context through
 * the store it was given.
 */
package com.zoho.nlp.conversation.context;

import com.zoho.nlp.dbdetails.DBDetails;

public class ContextManager {
    private final ConversationContextStore store;
    private final ContextRelevantChecker relevanceChecker;

    public ContextManager(ConversationContextStore store, ContextRelevantChecker checker){
        this.store = store;
        this.relevanceChecker = checker;
    }

    /**
     * The pair is added only when a context is passed, but saveContext is called every time, even
     * with a null context.
     */
    public void addSkillQueryResponse(SkillQuery query, SkillResponse response, ConversationContext conversationContext, Long zuID, DBDetails dbDetails){
        if(conversationContext != null){
            conversationContext.addQueryResponse(new SkillQueryResponse(query, response));
        }
        store.saveContext(zuID, dbDetails, conversationContext);
    }
}
