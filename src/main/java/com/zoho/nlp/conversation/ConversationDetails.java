/*
 * Holds twelve values in final fields, all set by one constructor and each returned by its own
 * getter; nothing is computed or checked. Three of the values are QueryDetails and two are ASSpan
 * arrays; each of the others has a distinct type. The compiler therefore does not catch mixups
 * between arguments of the same type.
 */
package com.zoho.nlp.conversation;

import com.zoho.nlp.autosuggestion.datastructure.ASSpan;
import com.zoho.nlp.autosuggestion.interpretation.ASInterpreter;
import com.zoho.nlp.autosuggestion.jsonhanlder.ASJSONHandlerInterface;
import com.zoho.nlp.conversation.classifier.SkillDetails;
import com.zoho.nlp.conversation.skills.SkillObjectHolder;
import com.zoho.nlp.engine.PreProcessedInfo;
import com.zoho.nlp.querydetails.QueryDetails;

import org.json.JSONObject;

/**
 * What a conversation core left behind after classifying one message (ConversationCoreAPI
 * getConversationDetails): the query details of this and the previous turn, the auto-suggest
 * state, the chosen skill and the conversation, read by the skill engine that answers.
 */
public class ConversationDetails {

	private final QueryDetails queryDetails;
	/**
	 * Stored without a null check; whether it is null depends on the caller.
	 */
	private final QueryDetails previousQueryDetails;
	private final ASInterpreter asInterpreter;
	/**
	 * Both span arrays are kept as the caller's references, not copied, so later changes to their
	 * elements are seen through the getters.
	 */
	private final ASSpan[] tokenizedOrgASSpans;
	private final ASSpan[] refinedASSpans;
	private final ASJSONHandlerInterface aSJSONHandler;
	private final PreProcessedInfo preProcessedInfo;
	private final NLPConversation nlpConversation;
	private final SkillDetails skillDetails;
	private final SkillObjectHolder skillObjectHolder;
	private final QueryDetails extractedQueryDetails;
	/**
	 * A JSONObject from org.json is mutable and is kept here by reference. Anything that changes
	 * it through getClientInformation changes what every other reader of this object sees.
	 */
	private final JSONObject clientInformation;

	/**
	 * Arguments follow the field order. queryDetails, previousQueryDetails and
	 * extractedQueryDetails share a type and come first, second and eleventh, so they must be
	 * passed in exactly that order.
	 */
	public ConversationDetails(QueryDetails queryDetails, QueryDetails previousQueryDetails, ASInterpreter asInterpreter,
			ASSpan[] tokenizedOrgASSpans, ASSpan[] refinedASSpans, ASJSONHandlerInterface aSJSONHandler,
			PreProcessedInfo preProcessedInfo, NLPConversation nlpConversation, SkillDetails skillDetails,
			SkillObjectHolder skillObjectHolder, QueryDetails extractedQueryDetails, JSONObject clientInformation) {
		this.queryDetails = queryDetails;
		this.previousQueryDetails = previousQueryDetails;
		this.asInterpreter = asInterpreter;
		this.tokenizedOrgASSpans = tokenizedOrgASSpans;
		this.refinedASSpans = refinedASSpans;
		this.aSJSONHandler = aSJSONHandler;
		this.preProcessedInfo = preProcessedInfo;
		this.nlpConversation = nlpConversation;
		this.skillDetails = skillDetails;
		this.skillObjectHolder = skillObjectHolder;
		this.extractedQueryDetails = extractedQueryDetails;
		this.clientInformation = clientInformation;
	}

	public QueryDetails getQueryDetails() {
		return queryDetails;
	}

	public QueryDetails getPreviousQueryDetails() {
		return previousQueryDetails;
	}

	public ASInterpreter getAsInterpreter() {
		return asInterpreter;
	}

	public ASSpan[] getTokenizedOrgASSpans() {
		return tokenizedOrgASSpans;
	}

	public ASSpan[] getRefinedASSpans() {
		return refinedASSpans;
	}

	public ASJSONHandlerInterface getaSJSONHandler() {
		return aSJSONHandler;
	}

	public PreProcessedInfo getPreProcessedInfo() {
		return preProcessedInfo;
	}

	public NLPConversation getNlpConversation() {
		return nlpConversation;
	}

	public SkillDetails getSkillDetails() {
		return skillDetails;
	}

	public SkillObjectHolder getSkillObjectHolder() {
		return skillObjectHolder;
	}

	public QueryDetails getExtractedQueryDetails() {
		return extractedQueryDetails;
	}

	public JSONObject getClientInformation() {
		return clientInformation;
	}
}
