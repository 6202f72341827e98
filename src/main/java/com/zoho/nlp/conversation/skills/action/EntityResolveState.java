/*
 * Three outcomes of resolving an entity: resolved, update, no matches.
 */
package com.zoho.nlp.conversation.skills.action;

public enum EntityResolveState {
	
	RESOLVED, UPDATE, NO_MATCHES	

}
