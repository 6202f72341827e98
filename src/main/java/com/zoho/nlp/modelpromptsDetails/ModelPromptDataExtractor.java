package com.zoho.nlp.modelpromptsDetails;

import com.zoho.nlp.conversation.modules.ActionDetails;
import com.zoho.nlp.conversation.modules.KeyDescription;
import com.zoho.nlp.conversation.skills.SkillObjectHolder;

import java.util.HashMap;

/**
 * Where a function-call prompt takes its candidate actions and key descriptions from, chosen by
 * the workspace property ZA_ZIA_FUNCTION_CALL_DATA_SOURCE ("xml" or "vector").
 */
public interface ModelPromptDataExtractor {

	/**
	 * The candidate actions for the user's query, keyed by action name, in the order the prompt
	 * lists them.
	 */
	public HashMap<String, ActionDetails> getConversationActionDetails(String userQuery, SkillObjectHolder skillObjectHolder);

	/**
	 * The key descriptions of the skills, keyed by key name.
	 */
	public HashMap<String, KeyDescription> getKeyVsDescriptionActionDetails(SkillObjectHolder skillObjectHolder);
}
