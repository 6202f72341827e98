/*
 * Placeholder kinds; the parser maps only the prefix enum to ENUM.
 */
package com.zoho.nlp.conversation.FollowupQueries;

public enum FollowupQueryPlaceholderType {

    ENUM;
}
