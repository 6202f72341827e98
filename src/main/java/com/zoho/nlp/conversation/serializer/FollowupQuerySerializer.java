/*
 * Converts a FollowupQueryTemplate into a JSONObject. It writes action, module and pattern only
 * when they are non-null. When keys exist, it writes them twice: once as the "keys" array and once
 * inside "keyWiseEnum", which maps each key to its enum strings.
 */
package com.zoho.nlp.conversation.serializer;

import com.fasterxml.jackson.databind.util.StdConverter;
import com.zoho.nlp.conversation.FollowupQueries.FollowupQueryTemplate;

import org.json.JSONArray;
import org.json.JSONObject;

public class FollowupQuerySerializer extends StdConverter<FollowupQueryTemplate, JSONObject> {

	@Override
	public JSONObject convert (FollowupQueryTemplate followupQuery){
		
		JSONObject followupQueryObj = new JSONObject();

		if (followupQuery.getAction() != null) {
			followupQueryObj.put("action", followupQuery.getAction());
		}
		if (followupQuery.getModule() != null) {
			followupQueryObj.put("module", followupQuery.getModule());
		}
		if (followupQuery.getPattern() !=  null) {
			followupQueryObj.put("pattern", followupQuery.getPattern());
		}
		if (followupQuery.getKeys() != null) {
			JSONArray keysArr = new JSONArray();
			for (String key: followupQuery.getKeys()) {
				keysArr.put(key);
			}
			followupQueryObj.put("keys", keysArr);
			JSONObject keyWiseEnums = new JSONObject();
			// getEnumsForKey must return a non-null iterable for every listed key, or the loop
			// throws. A duplicated key appears twice in "keys" but only once in "keyWiseEnum",
			// because put overwrites.
			for (String key: followupQuery.getKeys()) {
				JSONArray keyEnums = new JSONArray();
				for (String keyEnum: followupQuery.getEnumsForKey(key)) {
					keyEnums.put(keyEnum);
				}
				keyWiseEnums.put(key, keyEnums);
			}
			followupQueryObj.put("keyWiseEnum", keyWiseEnums);
		}

		return followupQueryObj;
	}
}
