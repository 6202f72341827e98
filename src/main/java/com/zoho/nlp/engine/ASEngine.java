package com.zoho.nlp.engine;

import com.zoho.nlp.machinetranslation.langdetect.Language;

import java.util.Map;

/**
 * The base of the auto-suggest engines a conversation core hands out (ConversationCoreAPI
 * getASEngineImpl): given the query JSON typed so far, they return the suggestions JSON.
 */
public abstract class ASEngine extends NLPEngine {

	protected Map<String, Object> userPropertiesMap;

	/**
	 * The user's properties, read by the suggestions that follow this call.
	 */
	public void setUserPropertiesMap(Map<String, Object> userPropertiesMap) {
		this.userPropertiesMap = userPropertiesMap;
	}

	/**
	 * The suggestions JSON for queryJSON; isCreateReport marks a call made right after a report
	 * was created, and classifierSkillType is the skill the conversation classifier chose.
	 */
	public abstract String getSuggestions(String queryJSON, Object serviceContext, Boolean isCreateReport, Language language,
			String classifierSkillType) throws Exception;
}
