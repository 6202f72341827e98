/*
 * Parses the query JSON and picks a new handler from its integer "resv" field: 2 gives
 * RefinedASJSONHandler, while any other value or a missing field gives ASJSONHandler.
 */
package com.zoho.nlp.raz.autosuggestion.jsonhanlder;

import com.zoho.nlp.autosuggestion.jsonhanlder.ASJSONHandlerInterface;

import org.json.JSONObject;

public class ASJSONHandlerFactory {

	public static ASJSONHandlerInterface getInstance(final String queryJSON) {
		JSONObject queryJSONObj = new JSONObject(queryJSON);
		int version = 1;
		if (queryJSONObj.has("resv")) {
			// org.json throws JSONException here if "resv" is not numeric.
			version = queryJSONObj.getInt("resv");
		}
		return getInstance(version);
	}

	private static ASJSONHandlerInterface getInstance(int version) {
		switch (version) {
		case 1:
			return new ASJSONHandler();
		case 2:
			return new RefinedASJSONHandler();
		default:
			return new ASJSONHandler();
		}
	}

}
