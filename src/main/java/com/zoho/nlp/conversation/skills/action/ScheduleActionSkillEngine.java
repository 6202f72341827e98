/*
 * Action engine for scheduling that returns a fixed conversation message and reports resolving
 * before prompting as disabled.
 */
package com.zoho.nlp.conversation.skills.action;

import java.util.logging.Logger;

public class ScheduleActionSkillEngine extends ActionSkillEngine
{
	private static final Logger LOGGER = Logger.getLogger(ScheduleActionSkillEngine.class.getName());

	@Override
	public String getConversationOutputString()
	{
		return "Scheduling with below information";
	}
	
	@Override
	public boolean isResolvingBeforePromptingEnabled()
	{
		return false;
	}
}
