/*
 * Action skill UI component fixing the client action to list views and carrying the given text.
 */
package com.zoho.nlp.conversation.skills.action.UIComponents;

import com.zoho.nlp.conversation.skills.action.ActionSkillConstants;

public class ListViewUIComponent extends ConvActionUIComponent {

	public ListViewUIComponent(String text) {
		super(ActionSkillConstants.UI_COMPONENTS_ACTION_LIST_VIEWS, text);
	}
}
