package com.zoho.nlp.conversation.skills.action.UIComponents;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.zoho.nlp.raz.conversation.response.ConvUIComponent;

/**
 * UI component of an action skill reply: the client action to open (ActionSkillConstants
 * UI_COMPONENTS_ACTION_*) and the text shown with it.
 */
public class ConvActionUIComponent extends ConvUIComponent {

	@JsonProperty
	private String text;

	public ConvActionUIComponent(String action, String text) {
		super(action);
		this.text = text;
	}
}
