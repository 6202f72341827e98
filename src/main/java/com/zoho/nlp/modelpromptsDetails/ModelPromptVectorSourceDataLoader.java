package com.zoho.nlp.modelpromptsDetails;

import com.zoho.nlp.conversation.modules.ActionDetails;
import com.zoho.nlp.conversation.modules.KeyDescription;
import com.zoho.nlp.conversation.modules.ModuleDetails;
import com.zoho.nlp.conversation.skills.SkillObjectHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Picks the candidate actions by vector similarity to the query: the query and each action
 * (its name, description and module names) become word-count vectors, and the actions whose
 * cosine similarity to the query is above 0 are listed, most similar first. When no action
 * shares a word with the query, all actions are listed, as the XML source does. Key
 * descriptions are those of the XML source.
 */
public class ModelPromptVectorSourceDataLoader extends ModelPromptXMLSourceDataLoader {

	@Override
	public HashMap<String, ActionDetails> getConversationActionDetails(String userQuery, SkillObjectHolder skillObjectHolder) {
		HashMap<String, ActionDetails> allActions = super.getConversationActionDetails(userQuery, skillObjectHolder);
		Map<String, Integer> queryVector = getWordCountVector(userQuery);
		List<Map.Entry<String, ActionDetails>> similarActions = new ArrayList<>();
		Map<String, Double> actionVsSimilarity = new HashMap<>();
		for (Map.Entry<String, ActionDetails> actionEntry : allActions.entrySet()) {
			double similarity = getCosineSimilarity(queryVector, getWordCountVector(getActionText(actionEntry.getValue())));
			if (similarity > 0) {
				actionVsSimilarity.put(actionEntry.getKey(), similarity);
				similarActions.add(actionEntry);
			}
		}
		if (similarActions.isEmpty()) {
			return allActions;
		}
		// A stable sort: equally similar actions keep their configuration order.
		similarActions.sort((first, second) -> Double.compare(actionVsSimilarity.get(second.getKey()), actionVsSimilarity.get(first.getKey())));
		HashMap<String, ActionDetails> rankedActions = new LinkedHashMap<>();
		for (Map.Entry<String, ActionDetails> actionEntry : similarActions) {
			rankedActions.put(actionEntry.getKey(), actionEntry.getValue());
		}
		return rankedActions;
	}

	private static String getActionText(ActionDetails actionDetails) {
		StringBuilder actionText = new StringBuilder();
		actionText.append(actionDetails.getActionName());
		if (actionDetails.getDescription() != null) {
			actionText.append(' ').append(actionDetails.getDescription());
		}
		if (actionDetails.getModuleDetailsArr() != null) {
			for (ModuleDetails moduleDetails : actionDetails.getModuleDetailsArr()) {
				actionText.append(' ').append(moduleDetails.getModuleName());
			}
		}
		return actionText.toString();
	}

	/**
	 * Lowercased words (runs of letters and digits) to their counts; an empty map for null.
	 */
	private static Map<String, Integer> getWordCountVector(String text) {
		Map<String, Integer> wordVsCount = new HashMap<>();
		if (text == null) {
			return wordVsCount;
		}
		for (String word : text.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+")) {
			if (!word.isEmpty()) {
				wordVsCount.merge(word, 1, Integer::sum);
			}
		}
		return wordVsCount;
	}

	private static double getCosineSimilarity(Map<String, Integer> firstVector, Map<String, Integer> secondVector) {
		if (firstVector.isEmpty() || secondVector.isEmpty()) {
			return 0;
		}
		double dotProduct = 0;
		for (Map.Entry<String, Integer> wordEntry : firstVector.entrySet()) {
			Integer otherCount = secondVector.get(wordEntry.getKey());
			if (otherCount != null) {
				dotProduct += wordEntry.getValue() * otherCount;
			}
		}
		return dotProduct / (getLength(firstVector) * getLength(secondVector));
	}

	private static double getLength(Map<String, Integer> vector) {
		double squareSum = 0;
		for (Integer count : vector.values()) {
			squareSum += count * count;
		}
		return Math.sqrt(squareSum);
	}
}
