package com.zoho.nlp.modelpromptsDetails;

import com.zoho.nlp.conversation.modules.ActionDetails;
import com.zoho.nlp.conversation.modules.KeyDescription;
import com.zoho.nlp.conversation.skills.SkillObjectHolder;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Takes the prompt data as the conversation module configuration XML loaded it: every action of
 * the skills, whatever the query, and every key description.
 */
public class ModelPromptXMLSourceDataLoader implements ModelPromptDataExtractor {

	/**
	 * All actions in their configuration order. An action name listed twice keeps the later
	 * action.
	 */
	@Override
	public HashMap<String, ActionDetails> getConversationActionDetails(String userQuery, SkillObjectHolder skillObjectHolder) {
		HashMap<String, ActionDetails> actionNameVsDetails = new LinkedHashMap<>();
		if (skillObjectHolder == null || skillObjectHolder.getActionDetailsArr() == null) {
			return actionNameVsDetails;
		}
		for (ActionDetails actionDetails : skillObjectHolder.getActionDetailsArr()) {
			actionNameVsDetails.put(actionDetails.getActionName(), actionDetails);
		}
		return actionNameVsDetails;
	}

	/**
	 * A key described twice keeps the later description.
	 */
	@Override
	public HashMap<String, KeyDescription> getKeyVsDescriptionActionDetails(SkillObjectHolder skillObjectHolder) {
		HashMap<String, KeyDescription> keyVsDescription = new HashMap<>();
		if (skillObjectHolder == null || skillObjectHolder.getKeyDescriptionArr() == null) {
			return keyVsDescription;
		}
		for (KeyDescription keyDescription : skillObjectHolder.getKeyDescriptionArr()) {
			keyVsDescription.put(keyDescription.getKeyName(), keyDescription);
		}
		return keyVsDescription;
	}
}
