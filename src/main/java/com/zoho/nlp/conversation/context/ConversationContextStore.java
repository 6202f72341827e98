package com.zoho.nlp.conversation.context;

import com.zoho.nlp.dbdetails.DBDetails;

/**
 * ContextManager may pass a null context to saveContext, so implementations must accept null.
 */
public interface ConversationContextStore {

    /**
     * This method gets the previous conversation context for the 
     * given user
     * @param zuID User's user id
     * @param dbDetails -DBDetails
     * @return - returns this conversation context if found the latest else null
     */
    ConversationContext getLatestContext(Long zuID, DBDetails dbDetails);


    /**
     * This method is used to save the conversation context for the given user
     */
    void saveContext(Long zuID, DBDetails dbDetails, ConversationContext conversationContext);


}
