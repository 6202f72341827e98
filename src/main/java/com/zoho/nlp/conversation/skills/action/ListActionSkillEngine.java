/*
 * List-action engine that differs from its base only in its fixed output message.
 */
package com.zoho.nlp.conversation.skills.action;

import java.util.logging.Logger;

public class ListActionSkillEngine extends ActionSkillEngine {

	private static final Logger LOGGER = Logger.getLogger(ListActionSkillEngine.class.getName());

	@Override
	public String getConversationOutputString() {
		return "Listing the views";
	}

}
