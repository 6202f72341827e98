package com.zoho.nlp.conversation.skills.action.guidedconversation;

/**
 * What the bot says when an action or a key of the conversation skills needs more from the user:
 * a text (which can hold ${...} placeholders) and the options offered as a list.
 */
public class GuidedConversation {

	private final String textResponse;
	private final String[] listResponse;

	public GuidedConversation(String textResponse, String[] listResponse) {
		this.textResponse = textResponse;
		this.listResponse = listResponse;
	}

	public String getTextResponse() {
		return textResponse;
	}

	public String[] getListResponse() {
		return listResponse;
	}
}
