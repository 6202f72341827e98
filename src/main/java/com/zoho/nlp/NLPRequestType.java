package com.zoho.nlp;

/**
 * What kind of request an interpretation serves: a question asked, a suggestion of questions, or
 * anything else. It is kept in the thread local under NLP_THREADLOCAL_REQUEST_TYPE.
 */
public enum NLPRequestType {
    ASK_ZIA,
    QUERYSUGGESTION,
    AUTOSUGGEST,
    OTHER
}
