package com.zoho.nlp.conversation.context;

/**
 * This enum is used to denote all the follow up types
 * That nlp currently supports. A follow up response
 * will be given to next skill query
 */
public enum FollowUpType {
    /**
     * Denotes a follow up question to a previous question
     */
    QUERY,

    /**
     * Denotes a follow up question to a previous response
     */
    RESPONSE_OUTPUT,

    /**
     * Denotes it's not a follow up response
     */
    NOT_FOLLOW_UP
}
