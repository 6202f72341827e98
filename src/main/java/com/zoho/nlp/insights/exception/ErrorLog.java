package com.zoho.nlp.insights.exception;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Errors met while generating the insights of one request, by the class that met them, and the
 * number of finders run per insight category.
 */
public class ErrorLog {

	private final Map<String, List<String>> exceptionsMap = new LinkedHashMap<>();
	private final Map<String, Integer> categoryVsFinderCount = new LinkedHashMap<>();

	public void addError(String source, String message) {
		exceptionsMap.computeIfAbsent(source, key -> new ArrayList<>()).add(message);
	}

	public void addCategory(String category, int finders) {
		categoryVsFinderCount.put(category, finders);
	}

	public Map<String, List<String>> getExceptionsMap() {
		return exceptionsMap;
	}

	/**
	 * Example: {"EXCEPTIONS":{"InsightDataAPI":["no user data"]},"CATEGORIES":{"AGGREGATE":3}}.
	 */
	public JSONObject toJSONObject() {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("EXCEPTIONS", new JSONObject(exceptionsMap));
		jsonObject.put("CATEGORIES", new JSONObject(categoryVsFinderCount));
		return jsonObject;
	}

}
