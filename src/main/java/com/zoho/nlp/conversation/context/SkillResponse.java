package com.zoho.nlp.conversation.context;

/**
 * Declares no members; ComplexSkillResponse adds text, meta and view id.
 */
public abstract class SkillResponse {

    /**
     * All the nlp skill responses(Simple, complex) originate from here,
     * extends this class to create different types of responses
     */
}
