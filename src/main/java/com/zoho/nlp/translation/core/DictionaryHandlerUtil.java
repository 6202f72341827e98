/*
 * Reads a synonym dictionary XML file and loads it into a TranslationDictionaryHolder. The holder
 * gets a DictionaryNameFinder per entity type, a map from each default value to regex patterns,
 * and a RegexNameFinder built from that map. The root "dictionary" element supplies the language
 * used to normalize accents. The helpers pass that language and two maps down as they walk entity
 * elements, then subgroup elements, then synonym elements, and fill the maps in place.
 */
package com.zoho.nlp.translation.core;

import com.adventnet.iam.security.SecurityUtil;
import com.zoho.nlp.accentnormalizer.AccentNormalizerUtil;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.machinetranslation.helper.MachineTranslationUtil;
import com.zoho.nlp.resource.NLPResourceExceptions;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;

import opennlp.tools.dictionary.Dictionary;
import opennlp.tools.namefind.DictionaryNameFinder;
import opennlp.tools.namefind.RegexNameFinder;
import opennlp.tools.util.StringList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class DictionaryHandlerUtil {

	/**
	 * The three holder setters run even when the root is not a "dictionary" element, leaving the
	 * holder with empty maps. SAX and I/O failures are rethrown as NLPException without the
	 * original cause.
	 */
	public static void extractAndAddSynonymsToDict(String xmlFile, TranslationDictionaryHolder dictHolder, String serviceName) throws ParserConfigurationException, NLPException {

		try {
			DocumentBuilder builder = SecurityUtil.getDocumentBuilder();
			Document document = builder.parse(new File(xmlFile));

			Element element = document.getDocumentElement();
			
			HashMap<DictionaryNameFinder, Double> dictionary = new HashMap<>();
			HashMap<String, Pattern[]> criteriaPatternMap = new HashMap<>();
			String language = null;
			if (element != null && element.getTagName().equals("dictionary")) {
				language = element.getAttribute("language");
				handleDictionaryElements(element, dictionary, criteriaPatternMap, language, serviceName);
			}
			dictHolder.setCriteriaDictionary(dictionary);
			dictHolder.setCriteriaPatternMap(criteriaPatternMap);
			dictHolder.setCriteriaNameFinder(new RegexNameFinder(criteriaPatternMap));
		} catch (SAXException ex) {
			throw new NLPException(NLPResourceExceptions.CONSTANTS_DICTIONARY_EXCEPTION);
		} catch (IOException ex) {
			throw new NLPException(NLPResourceExceptions.CONSTANTS_DICTIONARY_EXCEPTION);
		}

	}

	private static void handleDictionaryElements(Element element, HashMap<DictionaryNameFinder, Double> dictionary, HashMap<String, Pattern[]> criteriaPatternMap, String language, String serviceName) {

		NodeList entityNodeList = element.getChildNodes();
		for (int i = 0; i < entityNodeList.getLength(); i++) {
			Node entityNode = entityNodeList.item(i);
			handleDictionaryEntityNode(entityNode, dictionary, criteriaPatternMap, language, serviceName);
		}
	}

	/**
	 * Non-element children such as whitespace text are ignored. handleSynonyms runs before the
	 * type check, so an entity with an empty type still adds its patterns to criteriaPatternMap
	 * but gets no dictionary entry.
	 */
	private static void handleDictionaryEntityNode(Node entityNode, HashMap<DictionaryNameFinder, Double> dictionary, HashMap<String, Pattern[]> criteriaPatternMap, String language, String serviceName) {

		switch (entityNode.getNodeType()) {
		case Node.ELEMENT_NODE:
			Element entityElement = (Element) entityNode;
			String typeAttribute = entityElement.getAttribute("type");

			typeAttribute = AccentNormalizerUtil.normalizeAccents(typeAttribute, MachineTranslationUtil.getLanguageEnum(language), serviceName);

			NodeList synonymNodeList = entityElement.getChildNodes();
			List<String> synonymList = handleSynonyms(synonymNodeList, typeAttribute, dictionary, criteriaPatternMap, language, serviceName);

			if (typeAttribute != null && typeAttribute.length() > 0) {
				addToDictionary(synonymList.toArray(new String[synonymList.size()]), typeAttribute, dictionary);
			}
			break;
		}
	}

	/**
	 * All subgroups of one entity add to a single list, so the entity's dictionary finder matches
	 * every synonym from every subgroup. Each subgroup's patterns are filed under that subgroup's
	 * own defaultValue.
	 */
	private static List<String> handleSynonyms(NodeList synonymNodeList, String synonymType, HashMap<DictionaryNameFinder, Double> dictionary, HashMap<String, Pattern[]> criteriaPatternMap, String language, String serviceName) {

		String defaultValue = null;
		ArrayList<String> synonymList = new ArrayList<>();

		for (int j = 0; j < synonymNodeList.getLength(); j++) {
			Node synonymNode = synonymNodeList.item(j);

			switch (synonymNode.getNodeType()) {
			case Node.ELEMENT_NODE:
				// For every subgroup add all the synonyms and default name of the parent structure for that subgroup.
				Element synonymSubGroupElement = (Element) synonymNode;

				defaultValue = synonymSubGroupElement.getAttribute("defaultValue");
				defaultValue = AccentNormalizerUtil.normalizeAccents(defaultValue, MachineTranslationUtil.getLanguageEnum(language), serviceName);

				NodeList synonymSubNodeList = synonymSubGroupElement.getChildNodes();
				synonymSubValues(synonymSubNodeList, defaultValue, dictionary, criteriaPatternMap, synonymList, language, serviceName);
				break;
			}
		}
		return synonymList;

	}

	/**
	 * Each synonym is lowercased, then accent-normalized, then trimmed, and compiled as a regular
	 * expression. Any regex metacharacters therefore take effect, and an invalid pattern throws
	 * PatternSyntaxException, which the SAX and I/O handlers do not catch.
	 */
	private static void synonymSubValues(NodeList synonymNodeList, String defaultValue, HashMap<DictionaryNameFinder, Double> dictionary, HashMap<String, Pattern[]> criteriaPatternMap, ArrayList<String> synonymList, String language, String serviceName) {

		LinkedHashSet<Pattern> patternSet = new LinkedHashSet<>();
		for (int j = 0; j < synonymNodeList.getLength(); j++) {
			Node synonymNode = synonymNodeList.item(j);
			switch (synonymNode.getNodeType()) {
			case Node.ELEMENT_NODE:
				Element synonymElement = (Element) synonymNode;
				// Getting text content of the synonym element
				String synonym = synonymElement.getTextContent();

				synonym = synonym.toLowerCase();
				synonym = AccentNormalizerUtil.normalizeAccents(synonym, MachineTranslationUtil.getLanguageEnum(language), serviceName);
				
				String trimmedSynonym = synonym.trim();
				synonymList.add(trimmedSynonym);
				Pattern pattern = Pattern.compile(trimmedSynonym);
				patternSet.add(pattern);

				break;
			}
		}
		// If two subgroups share a defaultValue, their patterns are merged. Patterns from the
		// current subgroup come first, then those already stored.
		if (criteriaPatternMap.containsKey(defaultValue)) {
			Pattern[] parentPatterns = criteriaPatternMap.get(defaultValue);
			patternSet.addAll(Arrays.asList(parentPatterns));
			criteriaPatternMap.put(defaultValue, patternSet.toArray(new Pattern[patternSet.size()]));
		} else {
			criteriaPatternMap.put(defaultValue, patternSet.toArray(new Pattern[patternSet.size()]));
		}
	}


	/**
	 * Every entity gets its own finder as a new map key, weighted with the fixed
	 * TRANSLATION_SYNONYMS_PROB.
	 */
	private static void addToDictionary(String[] synonyms, String defaultValue, HashMap<DictionaryNameFinder, Double> dictionary) {

		Dictionary synonymDict = getDict(synonyms);
		dictionary.put(new DictionaryNameFinder(synonymDict, defaultValue), DictionaryHandlerConstants.TRANSLATION_SYNONYMS_PROB);
	}

	private static Dictionary getDict(String[] stringList) {

		Dictionary dictionary = new Dictionary();
		for (int i = 0; i < stringList.length; i++) {
			// A synonym is tokenized on single spaces, so "last week" becomes the tokens "last"
			// and "week". A double space inside a synonym produces an empty token.
			dictionary.put(new StringList(stringList[i].split(" ")));
		}
		return dictionary;
	}

}
