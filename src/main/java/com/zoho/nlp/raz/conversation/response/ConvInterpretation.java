/*
 * Jackson-serialized holder for one interpretation of a conversation turn: a default reply text,
 * several nullable flags about chit-chat, simple replies, history clearing and UI triggering, and
 * an optional UI component. Each field carries @JsonProperty, so Jackson reads and writes the
 * fields directly, and any field left null stays null rather than defaulting to false.
 */
package com.zoho.nlp.raz.conversation.response;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ConvInterpretation {
	
	@JsonProperty
	private String defaultResponse;
	/**
	 * Deprecated but still annotated, so it is still written and read.
	 */
	@JsonProperty
	@Deprecated
	private Boolean isChitchat;
	@JsonProperty
	private Boolean isSimpleResponse;
	@JsonProperty
	private Boolean isConvHistoryAutoCleared;
	@JsonProperty
	private Boolean isConvHistoryCleared;
	@JsonProperty
	private Boolean triggerUI;
	/**
	 * Serialized as a nested object holding its action string.
	 */
	@JsonProperty
	private ConvUIComponent uiComponent;
	
	public String getDefaultResponse() {
		return defaultResponse;
	}
	public void setDefaultResponse(String defaultResponse) {
		this.defaultResponse = defaultResponse;
	}
	public Boolean getIsChitchat() {
		return isChitchat;
	}
	public void setIsChitchat(Boolean isChitchat) {
		this.isChitchat = isChitchat;
	}
	public Boolean getIsConvHistoryAutoCleared() {
		return isConvHistoryAutoCleared;
	}
	public void setIsConvHistoryAutoCleared(Boolean isConvHistoryAutoCleared) {
		this.isConvHistoryAutoCleared = isConvHistoryAutoCleared;
	}
	public Boolean getIsConvHistoryCleared() {
		return isConvHistoryCleared;
	}
	public void setIsConvHistoryCleared(Boolean isConvHistoryCleared) {
		this.isConvHistoryCleared = isConvHistoryCleared;
	}
	public Boolean getTriggerUI() {
		return triggerUI;
	}
	public void setTriggerUI(Boolean triggerUI) {
		this.triggerUI = triggerUI;
	}
	public ConvUIComponent getUiComponent() {
		return uiComponent;
	}
	public void setUiComponent(ConvUIComponent uiComponent) {
		this.uiComponent = uiComponent;
	}
	public Boolean getIsSimpleResponse() {
		return isSimpleResponse;
	}
	public void setIsSimpleResponse(Boolean isSimpleResponse) {
		this.isSimpleResponse = isSimpleResponse;
	}
	
}
