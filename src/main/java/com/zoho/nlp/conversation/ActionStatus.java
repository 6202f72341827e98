package com.zoho.nlp.conversation;

/**
 * Outcome of applying a follow-up's actions to the conversation history. ALL_REMOVED: the
 * follow-up removed every entity of the previous query, so the chit-chat of that name answers it.
 */
public enum ActionStatus {
	ALL_REMOVED
}
