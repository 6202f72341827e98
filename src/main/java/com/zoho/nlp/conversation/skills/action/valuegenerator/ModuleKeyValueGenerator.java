/*
 * Contract for producing the values of one named key as a JSON array, given current and previous
 * query details, skill configuration, database details and an untyped service context; each
 * implementation picks the inputs it uses.
 */
package com.zoho.nlp.conversation.skills.action.valuegenerator;

import com.zoho.nlp.conversation.skills.SkillObjectHolder;
import com.zoho.nlp.conversation.skills.action.ActionSkillMatchesHandler;
import com.zoho.nlp.conversation.skills.configurations.SkillConfiguration;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.querydetails.QueryDetails;

import org.json.JSONArray;

public interface ModuleKeyValueGenerator {
	public JSONArray generateValueForKey(SkillObjectHolder skillObjectHolder,ActionSkillMatchesHandler actionSkillMatchesHandler, QueryDetails queryDetails,QueryDetails previousQueryDetails, String keyName, Object serviceContext, DBDetails dbDetails,SkillConfiguration skillConfigurations);
	
}
