/*
 * Action engine for sharing a view, with a fixed conversation message and resolving before
 * prompting disabled; it also reroutes mail shares to a send action.
 */
package com.zoho.nlp.conversation.skills.action;

import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShareActionSkillEngine extends ActionSkillEngine
{
	private static final Logger LOGGER = Logger.getLogger(ShareActionSkillEngine.class.getName());

	@Override
	public String getConversationOutputString()
	{
		return "Sharing the below view";
	}
	
	@Override
	public boolean isResolvingBeforePromptingEnabled()
	{
		return false;
	}
	
	/**
	 * Only the first sharetype entry is checked, case-insensitively: "mail" turns the response
	 * into action SEND with subSkills ["mail"], while any other value, null params or a missing
	 * key leaves the response unchanged.
	 */
	@Override
	public void modifyExtractedParams(JSONObject actionSkillResponse, JSONObject params)
	{
		if(params != null && params.has("sharetype"))
		{
			JSONArray mediumArr = params.getJSONArray("sharetype");
			if(mediumArr.getString(0).equalsIgnoreCase("mail"))
			{
				actionSkillResponse.put("action", "SEND");
				JSONArray modulesArr = new JSONArray();
				modulesArr.put("mail");
				actionSkillResponse.put("subSkills", modulesArr);
			}
		}
	}
}
