/*
 * Export-action engine that differs from its base only in its fixed conversation output message.
 */
package com.zoho.nlp.conversation.skills.action;

import java.util.logging.Logger;

public class ExportActionSkillEngine extends ActionSkillEngine {

	private static final Logger LOGGER = Logger.getLogger(ExportActionSkillEngine.class.getName());

	@Override
	public String getConversationOutputString() {
		return "Exporting the below view";
	}
}
