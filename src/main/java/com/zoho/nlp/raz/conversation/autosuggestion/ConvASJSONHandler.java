package com.zoho.nlp.raz.conversation.autosuggestion;

import com.zoho.nlp.autosuggestion.jsonhanlder.ASJSONHandlerInterface;

import org.json.JSONObject;

/**
 * Reads the conversation part of an auto-suggest request: the previous query's details ("qd"),
 * which the client sends back inside the server info it was given.
 */
public class ConvASJSONHandler {

	private static final String JSON_QUERY_DETAILS = "qd";

	private final ASJSONHandlerInterface aSJSONHandler;

	public ConvASJSONHandler(ASJSONHandlerInterface aSJSONHandler) {
		this.aSJSONHandler = aSJSONHandler;
	}

	/**
	 * The "qd" JSON of the server info; null when the request has no server info object or no "qd".
	 */
	public String getQueryDetails(String queryJSON) {
		String serverInfo = aSJSONHandler.getServerInfo(queryJSON);
		if (serverInfo == null || !serverInfo.trim().startsWith("{")) {
			return null;
		}
		JSONObject serverInfoJSON = new JSONObject(serverInfo);
		return serverInfoJSON.has(JSON_QUERY_DETAILS) ? serverInfoJSON.get(JSON_QUERY_DETAILS).toString() : null;
	}
}
