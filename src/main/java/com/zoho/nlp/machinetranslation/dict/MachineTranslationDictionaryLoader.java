/*
 * Parses a dictionary XML file into two structures the caller supplies: name finders built from
 * synonym lists, and regex patterns grouped by default value. The root must be a dictionary
 * element. Each child element of the root is an entity, each child element of an entity is a group
 * with a defaultValue attribute, and each child element of a group is one synonym. Synonym text is
 * lowercased, accent-normalized for the root's language attribute and trimmed, then used both as a
 * dictionary entry and as a compiled regex. Any failure is rethrown as an NLPException, possibly
 * leaving the supplied maps half filled.
 */
package com.zoho.nlp.machinetranslation.dict;

import com.adventnet.iam.security.SecurityUtil;
import com.zoho.nlp.accentnormalizer.AccentNormalizerUtil;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.machinetranslation.exception.MachineTranslationException;
import com.zoho.nlp.machinetranslation.helper.MachineTranslationConstants;
import com.zoho.nlp.machinetranslation.helper.MachineTranslationUtil;
import com.zoho.nlp.machinetranslation.langdetect.Language;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;

import opennlp.tools.dictionary.Dictionary;
import opennlp.tools.namefind.DictionaryNameFinder;
import opennlp.tools.util.StringList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MachineTranslationDictionaryLoader {
	/**
	 * A root with a different tag, or a null name-finder map, is not an error: the method returns
	 * with nothing added.
	 */
	public static void extractAndAddKeywordsToDict(String xmlFile, HashMap<DictionaryNameFinder, Double> dictionary, HashMap<String, Pattern[]> criteriaPatternMap, String serviceName) throws NLPException {
		try {
			DocumentBuilder builder = SecurityUtil.getDocumentBuilder();
			Document document = builder.parse(new File(xmlFile));
			Element element = document.getDocumentElement();
			String language = null;
			if ((element != null) && (element.getTagName().equals("dictionary")) && (dictionary != null)) {
				language = element.getAttribute("language");
				handleDictionaryElements(element, dictionary, criteriaPatternMap, language, serviceName);
			}
		} catch (Exception ex) {
			throw new NLPException(MachineTranslationException.DICTIONARY_NOT_LOADED, ex);
		}

	}

	private static void handleDictionaryElements(Element element, HashMap<DictionaryNameFinder, Double> dictionary, HashMap<String, Pattern[]> criteriaPatternMap, String language, String serviceName) {
		NodeList entityNodeList = element.getChildNodes();
		// Text and comment nodes between entities are visited too; the entity handler ignores
		// everything except element nodes.
		for (int i = 0; i < entityNodeList.getLength(); i++) {
			Node entityNode = entityNodeList.item(i);
			handleDictionaryEntityNode(entityNode, dictionary, criteriaPatternMap, language, serviceName);
		}
	}

	private static void handleDictionaryEntityNode(Node entityNode, HashMap<DictionaryNameFinder, Double> dictionary, HashMap<String, Pattern[]> criteriaPatternMap, String language, String serviceName) {
		switch (entityNode.getNodeType()) {
		case Node.ELEMENT_NODE: {
			Element entityElement = (Element) entityNode;
			String typeAttribute = entityElement.getAttribute("type");
			typeAttribute = AccentNormalizerUtil.normalizeAccents(typeAttribute, MachineTranslationUtil.getLanguageEnum(language), serviceName);
			NodeList synonymNodeList = entityElement.getChildNodes();
			handlekeywordGroup(synonymNodeList, typeAttribute, dictionary, criteriaPatternMap, language, serviceName);
			break;
		}
		default:
			break;
		}
	}

	private static void handlekeywordGroup(NodeList synonymNodeList, String entityType, HashMap<DictionaryNameFinder, Double> dictionary, HashMap<String, Pattern[]> criteriaPatternMap, String language, String serviceName) {
		String defaultValue = null;
		for (int j = 0; j < synonymNodeList.getLength(); j++) {
			Node synonymNode = synonymNodeList.item(j);
			ArrayList<String> synonymList = new ArrayList<>();
			switch (synonymNode.getNodeType()) {
			case Node.ELEMENT_NODE: {
				Element synonymSubGroupElement = (Element) synonymNode;
				// getAttribute returns an empty string when the attribute is missing, so an absent
				// defaultValue becomes an empty key rather than null.
				defaultValue = synonymSubGroupElement.getAttribute("defaultValue");
				defaultValue = AccentNormalizerUtil.normalizeAccents(defaultValue, MachineTranslationUtil.getLanguageEnum(language), serviceName);
				NodeList synonymSubNodeList = synonymSubGroupElement.getChildNodes();
				handleChildKeyword(synonymSubNodeList, defaultValue, dictionary, criteriaPatternMap, synonymList, MachineTranslationUtil.getLanguageEnum(language), serviceName);
			}
				break;
			default:
				break;
			}
			// An empty defaultValue adds no name finder, although its patterns were already stored
			// under the empty key.
			if (defaultValue != null && defaultValue.length() > 0) {
				addToDictionary(synonymList.toArray(new String[synonymList.size()]), defaultValue, dictionary);
			}
		}
	}

	private static void handleChildKeyword(NodeList synonymNodeList, String defaultValue, HashMap<DictionaryNameFinder, Double> dictionary, HashMap<String, Pattern[]> criteriaPatternMap, ArrayList<String> synonymList, Language language, String serviceName) {
		LinkedHashSet<Pattern> patternSet = new LinkedHashSet<>();
		for (int j = 0; j < synonymNodeList.getLength(); j++) {
			Node synonymNode = synonymNodeList.item(j);
			switch (synonymNode.getNodeType()) {
			case Node.ELEMENT_NODE: {
				Element synonymElement = (Element) synonymNode;
				// getTextContent joins all nested text, so markup inside a synonym element is
				// flattened into one string.
				String synonym = synonymElement.getTextContent();
				synonym = synonym.toLowerCase();
				synonym = AccentNormalizerUtil.normalizeAccents(synonym, language, serviceName);
				String trimmedSynonym = synonym.trim();
				synonymList.add(trimmedSynonym);
				// The synonym is compiled as a regex, so characters such as dot or parentheses
				// keep their regex meaning. Within one group, patterns keep document order in the
				// LinkedHashSet.
				Pattern pattern = Pattern.compile(trimmedSynonym);
				patternSet.add(pattern);
				break;
			}
			default:
				break;
			}
		}
		// Merge with patterns already registered for the same default value
		if (criteriaPatternMap.containsKey(defaultValue)) {
			Pattern[] parentPatterns = criteriaPatternMap.get(defaultValue);
			// The new group's patterns come first, followed by the earlier ones stored under the
			// same default value.
			patternSet.addAll(Arrays.asList(parentPatterns));
			// Pattern uses identity equality, so the set removes no duplicates across groups.
			// Groups with synonyms [a, b] and then [c] under one default value end up as [c, a,
			// b], and a repeated synonym appears twice.
			criteriaPatternMap.put(defaultValue, patternSet.toArray(new Pattern[patternSet.size()]));
		} else {
			criteriaPatternMap.put(defaultValue, patternSet.toArray(new Pattern[patternSet.size()]));
		}
	}

	/**
	 * Registers one name finder per group, paired with the constant DICTIONARY_SYNONYMS_PROB; the
	 * finder reports its matches with the group's default value as the type.
	 */
	private static void addToDictionary(String[] synonyms, String defaultValue, HashMap<DictionaryNameFinder, Double> dictionary) {
		Dictionary synonymDict = getDict(synonyms);
		dictionary.put(new DictionaryNameFinder(synonymDict, defaultValue), MachineTranslationConstants.DICTIONARY_SYNONYMS_PROB);
	}

	/**
	 * Splits each synonym on single spaces into a token sequence, so "new york" becomes the
	 * two-token entry [new, york], which matches only those tokens in a row.
	 */
	private static opennlp.tools.dictionary.Dictionary getDict(String[] synonyms) {
		opennlp.tools.dictionary.Dictionary dictionary = new opennlp.tools.dictionary.Dictionary();
		for (int i = 0; i < synonyms.length; i++) {
			dictionary.put(new opennlp.tools.util.StringList(synonyms[i].split(" ")));
		}
		return dictionary;
	}

}
