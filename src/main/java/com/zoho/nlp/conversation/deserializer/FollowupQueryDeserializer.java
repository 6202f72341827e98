/*
 * Builds a FollowupQueryTemplate from a JSON node whose text is itself a serialized JSON object,
 * copying action, module, pattern, keys and per-key enum sets; a field that is absent leaves the
 * template's default in place.
 */
package com.zoho.nlp.conversation.deserializer;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;
import com.zoho.nlp.conversation.FollowupQueries.FollowupQueryTemplate;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class FollowupQueryDeserializer extends StdDeserializer<FollowupQueryTemplate> {

	public FollowupQueryDeserializer() {
		this(null); 
	}
	
	public FollowupQueryDeserializer(Class<?> vc) {
		super(vc);
	}

	@Override
	public FollowupQueryTemplate deserialize(JsonParser jsonParser, DeserializationContext deserializationContext)
			throws IOException, JsonProcessingException {
		JsonNode node = jsonParser.getCodec().readTree(jsonParser);
		// node.asText() must hold the whole object as a string; org.json throws if it does not
		// parse, and getString throws if a field is not a string.
		JSONObject followupObject = new JSONObject(node.asText());
		FollowupQueryTemplate followupQueryTemplate = new FollowupQueryTemplate();
		if(followupObject.has("action")) {
			followupQueryTemplate.setAction(followupObject.getString("action"));
		}
		if(followupObject.has("module")) {
			followupQueryTemplate.setModule(followupObject.getString("module"));
		}
		
		if(followupObject.has("pattern")) {
			followupQueryTemplate.setPattern(followupObject.getString("pattern"));
		}
		
		if(followupObject.has("keys")) {
			JSONArray keysArray = followupObject.getJSONArray("keys");
			// Keys are collected first so keyWiseEnum below is read only for listed keys: an entry
			// for an unlisted key is ignored, and keyWiseEnum is never read when keys is absent.
			String[] keys = new String[keysArray.length()];
			for(int i = 0; i < keysArray.length(); i++) {
				keys[i] = keysArray.getString(i);
			}
			for(String key : keys) {
				followupQueryTemplate.addKey(key);
			}
			if(followupObject.has("keyWiseEnum")) {
				JSONObject keyWiseEnumsObj = followupObject.getJSONObject("keyWiseEnum");
				for(String key : keys) {
					if(keyWiseEnumsObj.has(key)) {
						JSONArray enumsArray = keyWiseEnumsObj.getJSONArray(key);
						// A set, so repeated enum values in the array collapse to one.
						Set<String> enums = new HashSet<>();
						for(int i = 0; i < enumsArray.length(); i++) {
							enums.add(enumsArray.getString(i));
						}
						followupQueryTemplate.addEnumsSetToKey(key, enums);
					}
				}
			}
		}
		return followupQueryTemplate;
	}

}
