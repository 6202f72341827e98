/*
 * UI component for an action skill reply that opens the export-view client action with text.
 */
package com.zoho.nlp.conversation.skills.action.UIComponents;

import com.zoho.nlp.conversation.skills.action.ActionSkillConstants;

public class ExportViewUIComponent extends ConvActionUIComponent {

	public ExportViewUIComponent(String text) {
		super(ActionSkillConstants.UI_COMPONENTS_ACTION_EXPORT_VIEW, text);
	}
}
