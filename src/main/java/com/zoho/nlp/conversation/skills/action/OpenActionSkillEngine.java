/*
 * Action engine whose conversation text is a fixed message about opening the view shown below.
 */
package com.zoho.nlp.conversation.skills.action;

import java.util.logging.Logger;

public class OpenActionSkillEngine extends ActionSkillEngine
{
	private static final Logger LOGGER = Logger.getLogger(OpenActionSkillEngine.class.getName());

	@Override
	public String getConversationOutputString()
	{
		return "Opening the below view";
	}
}
