package com.zoho.nlp.conversation.context;

/**
 * Pluggable test of whether a query relates to the one before it.
 */
public interface ContextRelevantChecker {

    /**
     * This method checks the relevancy of different queries
     * and returns the relevancy
     * @param query - current query being processed
     * @param prevQuery - previous query
     * @return return true or false based on relevancy
     */
    boolean isRelevant(SkillQuery query, SkillQuery prevQuery);
}
