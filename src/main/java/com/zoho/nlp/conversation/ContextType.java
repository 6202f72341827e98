package com.zoho.nlp.conversation;

/**
 * How a question relates to the conversation: a new question, one that continues the previous
 * one, an answer to a form the bot asked, or a follow-up it suggested.
 */
public enum ContextType {
    NORMAL,
    CONTINUE,
    FORM,
    FOLLOWUP;
}
