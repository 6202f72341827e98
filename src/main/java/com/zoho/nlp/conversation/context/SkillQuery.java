package com.zoho.nlp.conversation.context;

/**
 * Declares no members; subclasses such as ComplexSkillQuery hold the query data.
 */
public abstract class SkillQuery {
    /**
     * All the nlp skill queries(Simple, complex) originate from here,
     * extends this class to create different types of questions
     */
}
