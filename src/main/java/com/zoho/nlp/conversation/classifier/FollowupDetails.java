package com.zoho.nlp.conversation.classifier;

import org.json.JSONObject;

/**
 * Whether a conversation turn follows up the previous one, and for a follow-up what it refers
 * to: the previous question or its output (FollowupLevel), the ids the user picked from that
 * output (selected values), and the action the follow-up keeps. The short form leaves level,
 * selected values and action null.
 */
public class FollowupDetails {

	private final Boolean isFollowup;
	private final FollowupLevel followupLevel;
	private final JSONObject selectedValues;
	private final String supportedAction;

	public FollowupDetails(Boolean isFollowup) {
		this(isFollowup, null, null, null);
	}

	public FollowupDetails(Boolean isFollowup, FollowupLevel followupLevel, JSONObject selectedValues, String supportedAction) {
		this.isFollowup = isFollowup;
		this.followupLevel = followupLevel;
		this.selectedValues = selectedValues;
		this.supportedAction = supportedAction;
	}

	public Boolean getIsFollowup() {
		return isFollowup;
	}

	public FollowupLevel getFollowupLevel() {
		return followupLevel;
	}

	public JSONObject getSelectedValues() {
		return selectedValues;
	}

	public String getSupportedAction() {
		return supportedAction;
	}
}
