/*
 * Action engine whose only override is a fixed conversation message about saving with the
 * information below.
 */
package com.zoho.nlp.conversation.skills.action;

import java.util.logging.Logger;

public class SaveActionSkillEngine extends ActionSkillEngine
{
	private static final Logger LOGGER = Logger.getLogger(SaveActionSkillEngine.class.getName());

	@Override
	public String getConversationOutputString()
	{
		return "Saving with below information";
	}
}
