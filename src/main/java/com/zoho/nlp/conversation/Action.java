/*
 * Follow-up edit kinds; conversation model span types are parsed into these.
 */
package com.zoho.nlp.conversation;

public enum Action {
	ADD, REMOVE, REPLACE, REPLACE_FROM, REPLACE_TO

}
