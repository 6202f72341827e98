/*
 * Action skill UI component whose client action is always the create-table constant, with
 * caller-supplied text.
 */
package com.zoho.nlp.conversation.skills.action.UIComponents;

import com.zoho.nlp.conversation.skills.action.ActionSkillConstants;

public class CreateTableUIComponent extends ConvActionUIComponent {

	public CreateTableUIComponent(String text) {
		super(ActionSkillConstants.UI_COMPONENTS_ACTION_CREATE_TABLE, text);
	}
}
