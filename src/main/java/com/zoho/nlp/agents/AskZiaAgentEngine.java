/*
 * Contract for an agent that turns user input, current and previous query details, database
 * details and skill settings into a JSON result.
 */
package com.zoho.nlp.agents;

import com.zoho.nlp.conversation.skills.configurations.SkillConfiguration;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.querydetails.QueryDetails;

import org.json.JSONObject;

public interface AskZiaAgentEngine
{
    JSONObject process(String input, QueryDetails queryDetails, QueryDetails previousQueryDetails, DBDetails dbDetails, SkillConfiguration skillConfiguration, String skillId);
}
