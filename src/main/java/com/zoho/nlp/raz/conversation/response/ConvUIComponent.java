/*
 * Jackson-serialized UI hint that holds one action string and is built through its annotated
 * constructor.
 */
package com.zoho.nlp.raz.conversation.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class ConvUIComponent {

	@JsonProperty
	private String action;

	@JsonCreator
	public ConvUIComponent(@JsonProperty("action") String action) {
		this.action = action;
	}

	public String getAction() {
		return action;
	}
	
}
