/*
 * Fills a key's values by passing every argument except the handler itself to the supplied
 * ActionSkillMatchesHandler. The result, including what comes back for an unknown key, is whatever
 * that handler's getValueForKey returns.
 */
package com.zoho.nlp.conversation.skills.action.valuegenerator;

import com.zoho.nlp.conversation.skills.SkillObjectHolder;
import com.zoho.nlp.conversation.skills.action.ActionSkillMatchesHandler;
import com.zoho.nlp.conversation.skills.configurations.SkillConfiguration;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.querydetails.QueryDetails;

import org.json.JSONArray;

public class OpenAIKeyValueGenerator implements ModuleKeyValueGenerator{

	@Override
	public JSONArray generateValueForKey(SkillObjectHolder skillObjectHolder, ActionSkillMatchesHandler actionSkillMatchesHandler,
			QueryDetails queryDetails, QueryDetails previousQueryDetails, String keyName,
			Object serviceContext, DBDetails dbDetails, SkillConfiguration skillConfigurations) {

		// The handler argument must be non-null, since it is dereferenced directly with no check.
		return actionSkillMatchesHandler.
				getValueForKey(skillObjectHolder, queryDetails, previousQueryDetails, 
						keyName, serviceContext, dbDetails, skillConfigurations);
	}

}
