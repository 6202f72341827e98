package com.zoho.nlp.raz.autosuggestion.jsonhanlder;

import com.zoho.nlp.autosuggestion.ASJSONConstants;

import org.json.JSONObject;

/**
 * The auto-suggest JSON of response version 2 (a request with "resv": 2): requests are read as in
 * version 1, and every response says its version.
 */
public class RefinedASJSONHandler extends ASJSONHandler {

	private static final int RESPONSE_VERSION = 2;

	@Override
	protected void addResponseVersion(JSONObject responseJSON) {
		responseJSON.put(ASJSONConstants.JSON_RESPONSE_VERSION, RESPONSE_VERSION);
	}
}
