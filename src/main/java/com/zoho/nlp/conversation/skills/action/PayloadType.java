package com.zoho.nlp.conversation.skills.action;

/**
 * The kind of client payload that came with a question (see NLPUtil.getPayloadType).
 */
public enum PayloadType {
    CONFIRMATION,
    INPUT,
    USER_SELECT,
    SET_CONTEXT;
}
