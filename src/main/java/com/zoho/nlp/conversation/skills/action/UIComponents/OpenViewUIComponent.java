/*
 * UI component of an action skill reply that opens a view, shown with the caller's text.
 */
package com.zoho.nlp.conversation.skills.action.UIComponents;

import com.zoho.nlp.conversation.skills.action.ActionSkillConstants;

public class OpenViewUIComponent extends ConvActionUIComponent {

	public OpenViewUIComponent(String text) {
		super(ActionSkillConstants.UI_COMPONENTS_ACTION_OPEN_VIEW, text);
	}
}
