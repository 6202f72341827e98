/*
 * Provides two helpers for the agent layer. One builds a PlatformAIInvoker by reflection from a
 * configured class name and falls back to the demo invoker. The other merges user and assistant
 * message lists into a JSON chat array string whose roles alternate by index.
 */
package com.zoho.nlp.agents.utils;

import com.zoho.nlp.agents.PlatformAIInvokeDemo;
import com.zoho.nlp.agents.PlatformAIInvoker;
import com.zoho.nlp.util.NLPUtil;

import java.util.ArrayList;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class AgentUtil {

	private static final Logger LOGGER = Logger.getLogger(AgentUtil.class.getName());

	/**
	 * The configured class must implement PlatformAIInvoker and have an accessible no-argument
	 * constructor. Any failure, including a failed cast, is caught and logged, and the demo
	 * invoker is returned.
	 */
	public static PlatformAIInvoker getPlatformAIInvoker() {
		try {
			String className = NLPUtil.getPropertyValue("NLP_ANALYTICS_PLATFORMAI_INVOKER_CLASS");
			if (className != null) {
				return (PlatformAIInvoker) Class.forName(className).getDeclaredConstructor().newInstance();
			}
		} catch (Exception ex) {
			LOGGER.severe("Exception in getting PlatformAIInvoker.");
		}
		// Reached both when the property is unset and after any exception above.
		return new PlatformAIInvokeDemo();
	}

	/**
	 * Interleaves the two lists by index, user first. For example, users [u1,u2,u3] and assistants
	 * [a1] give u1,a1,u2,u3, so the surplus of the longer list trails in order. Two empty lists
	 * give "[]".
	 */
	public static String updateAllUserAndAssistantConversationDetails(ArrayList<String> userArr,
			ArrayList<String> assistantArr) {
		JSONArray chat = new JSONArray();
		int maxLen = userArr.size();
		if (assistantArr.size() > maxLen)
			maxLen = assistantArr.size();
		for (int i = 0; i < maxLen; i++) {
			if (i < userArr.size()) {
				JSONObject user = new JSONObject();
				user.put("role", "user");
				user.put("content", userArr.get(i));
				chat.put(user);
			}
			if (i < assistantArr.size()) {
				JSONObject assistant = new JSONObject();
				assistant.put("role", "assistant");
				assistant.put("content", assistantArr.get(i));
				chat.put(assistant);
			}
		}
		return chat.toString();
	}

}
