/*
 * Action engine for sending that returns a fixed conversation message and reports resolving before
 * prompting as disabled.
 */
package com.zoho.nlp.conversation.skills.action;

import java.util.logging.Logger;

public class SendActionSkillEngine extends ActionSkillEngine
{
	private static final Logger LOGGER = Logger.getLogger(SendActionSkillEngine.class.getName());

	@Override
	public String getConversationOutputString()
	{
		return "Sending with below information";
	}
	
	@Override
	public boolean isResolvingBeforePromptingEnabled()
	{
		return false;
	}
}
