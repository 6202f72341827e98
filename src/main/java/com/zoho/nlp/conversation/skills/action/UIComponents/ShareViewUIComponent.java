/*
 * Action skill UI component that pairs the share-view client action with the text shown alongside.
 */
package com.zoho.nlp.conversation.skills.action.UIComponents;

import com.zoho.nlp.conversation.skills.action.ActionSkillConstants;

public class ShareViewUIComponent extends ConvActionUIComponent {

	public ShareViewUIComponent(String text) {
		super(ActionSkillConstants.UI_COMPONENTS_ACTION_SHARE_VIEW, text);
	}
}
