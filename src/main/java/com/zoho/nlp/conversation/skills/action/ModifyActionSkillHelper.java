/*
 * Contract for producing modified information as JSON from the current and previous query details,
 * a prompt string and configuration, and for fetching extracted JSON by a request id and a
 * previous id.
 */
package com.zoho.nlp.conversation.skills.action;

import com.zoho.nlp.conversation.skills.SkillObjectHolder;
import com.zoho.nlp.conversation.skills.configurations.SkillConfiguration;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.querydetails.QueryDetails;

import org.json.JSONObject;

public interface ModifyActionSkillHelper {	
	
	JSONObject getOpenAIModifiedInformationOutput(SkillObjectHolder skillObjectHolder, QueryDetails queryDetails, QueryDetails previousQueryDetails, String openAIPromptForModifyingInformation,
			Object serviceContext, SkillConfiguration configuration, DBDetails dbDetails);

	String getExtractedJson(Long requestId, Long previousId);
}
