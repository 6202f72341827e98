/*
 * Answers any key request with the current user's time zone. It ignores the key name and every
 * other argument, so the same single value comes back for whatever key is asked.
 */
package com.zoho.nlp.conversation.skills.action.valuegenerator;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.zoho.nlp.conversation.skills.SkillObjectHolder;
import com.zoho.nlp.conversation.skills.action.ActionSkillMatchesHandler;
import com.zoho.nlp.conversation.skills.configurations.SkillConfiguration;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.querydetails.QueryDetails;

import org.json.JSONArray;

public class UtilKeyValueGenerator implements ModuleKeyValueGenerator{

	
	@Override
	public JSONArray generateValueForKey(SkillObjectHolder skillObjectHolder, ActionSkillMatchesHandler actionSkillMatchesHandler,
			QueryDetails queryDetails, QueryDetails previousQueryDetails, String keyName,
			Object serviceContext, DBDetails dbDetails, SkillConfiguration skillConfigurations) {
		// The user comes from IAMUtil's current-user lookup, not from any of the parameters.
		User user = IAMUtil.getCurrentUser();
		JSONArray arr = new JSONArray();
		// With no current user or no time zone set, an empty array is returned rather than null,
		// so callers can iterate without a null check.
		if(user != null && user.getTimezone() != null)
		{
			arr.put(user.getTimezone());
		}
		return arr;
	}


}
