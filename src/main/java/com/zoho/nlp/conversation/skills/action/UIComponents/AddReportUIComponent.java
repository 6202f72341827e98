/*
 * Action skill UI component that pairs the caller's text with the fixed add-report client action.
 */
package com.zoho.nlp.conversation.skills.action.UIComponents;

import com.zoho.nlp.conversation.skills.action.ActionSkillConstants;

public class AddReportUIComponent extends ConvActionUIComponent {

	public AddReportUIComponent(String text) {
		super(ActionSkillConstants.UI_COMPONENTS_ACTION_ADD_REPORT, text);
	}
}
