/*
 * Add-action engine that differs from its base only in returning a fixed add message and turning
 * off resolving before prompting.
 */
package com.zoho.nlp.conversation.skills.action;

import java.util.logging.Logger;

public class AddActionSkillEngine extends ActionSkillEngine {

	private static final Logger LOGGER = Logger.getLogger(AddActionSkillEngine.class.getName());

	@Override
	public String getConversationOutputString() {
		return "Adding with below information";
	}

	@Override
	public boolean isResolvingBeforePromptingEnabled() {
		return false;
	}
}
