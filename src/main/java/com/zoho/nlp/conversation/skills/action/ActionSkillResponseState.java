/*
 * Two states a response can be in: intermediate or final.
 */
package com.zoho.nlp.conversation.skills.action;

public enum ActionSkillResponseState {

	INTERMEDIATE, FINAL
}
