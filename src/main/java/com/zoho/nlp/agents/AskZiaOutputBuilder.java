/*
 * Contract for building the final JSON response for a user query.
 */
package com.zoho.nlp.agents;

import org.json.JSONObject;

public interface AskZiaOutputBuilder 
{
    JSONObject getOutput(JSONObject extraOutput, String userQuery,String agentStyleName);
}
