/*
 * Action engine for revoking share permission that returns a fixed conversation message and
 * reports resolving before prompting as disabled.
 */
package com.zoho.nlp.conversation.skills.action;

import java.util.logging.Logger;

public class RevokeShareActionSkillEngine extends ActionSkillEngine {

	private static final Logger LOGGER = Logger.getLogger(RevokeShareActionSkillEngine.class.getName());

	@Override
	public String getConversationOutputString() {
		return "Revoking share permission with the below information";
	}
	
	@Override
	public boolean isResolvingBeforePromptingEnabled()
	{
		return false;
	}
}
