/*
 * Parses a synonym XML file whose root element is "dictionary" with a "language" attribute. Each
 * child entity element carries a "type", and each sub-element inside it carries a "defaultValue"
 * and holds synonym elements. Every synonym becomes a lower-cased, accent-normalized, trimmed
 * token sequence for an OpenNLP Dictionary and also a compiled regex. The results are written into
 * the given SynonymDictionary: one DictionaryNameFinder per typed entity, a map from defaultValue
 * to patterns, and a RegexNameFinder built over that map.
 */
package com.zoho.nlp.dictionary;

import com.adventnet.iam.security.SecurityUtil;
import com.zoho.nlp.accentnormalizer.AccentNormalizerUtil;
import com.zoho.nlp.machinetranslation.helper.MachineTranslationUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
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
	 * If the root is not "dictionary", the holder still gets empty maps and a RegexNameFinder over
	 * an empty pattern map.
	 */
	public static void extractAndAddSynonymsToDict(String xmlFile, SynonymDictionary dictHolder,String serviceName) throws ParserConfigurationException, SAXException, IOException {
		DocumentBuilder builder = SecurityUtil.getDocumentBuilder();
		Document document = builder.parse(new File(xmlFile));
		Element element = document.getDocumentElement();
		HashMap<DictionaryNameFinder, Double> dictionary = new HashMap<>();
		HashMap<String, Pattern[]> criteriaPatternMap = new HashMap<>();
		String language = null;
		if (element != null) {
			if (element.getTagName().equals("dictionary")) {
				language = element.getAttribute("language");
				handleDictionaryElements(element, dictionary, criteriaPatternMap, language,serviceName);
			}
		}
		dictHolder.setDictionaryMap(dictionary);
		dictHolder.setPatternMap(criteriaPatternMap);
		dictHolder.setRegexNameFinder(new RegexNameFinder(criteriaPatternMap));
	}

	private static void handleDictionaryElements(Element element, HashMap<DictionaryNameFinder, Double> dictionary,
			HashMap<String, Pattern[]> criteriaPatternMap, String language, String serviceName) {
		NodeList entityNodeList = element.getChildNodes();
		for (int i = 0; i < entityNodeList.getLength(); i++) {
			Node entityNode = entityNodeList.item(i);
			handleDictionaryEntityNode(entityNode, dictionary, criteriaPatternMap, language,serviceName);
		}
	}

	private static void handleDictionaryEntityNode(Node entityNode, HashMap<DictionaryNameFinder, Double> dictionary,
			HashMap<String, Pattern[]> criteriaPatternMap, String language, String serviceName) {
		switch (entityNode.getNodeType()) {
		case Node.ELEMENT_NODE:
			Element entityElement = (Element) entityNode;
			String typeAttribute = entityElement.getAttribute("type"); // gets the value of
																		// the atrribute "type"
																		// in the entity nodes
			typeAttribute = AccentNormalizerUtil.normalizeAccents(typeAttribute, MachineTranslationUtil.getLanguageEnum(language), serviceName);
			NodeList synonymNodeList = entityElement.getChildNodes(); // gets the contents of the entity node
			handleSynonyms(synonymNodeList, typeAttribute, dictionary, criteriaPatternMap, language, serviceName);
			break;
		}
	}

	/**
	 * synonymList collects the synonyms of every sub-element of one entity. defaultValue is left
	 * at the last sub-element's value. So an entity with sub-elements a (x, y) and b (z) yields
	 * one finder over x, y, z labelled b. The patterns are still kept under a and b separately.
	 */
	private static void handleSynonyms(NodeList synonymNodeList, String synonymType,
			HashMap<DictionaryNameFinder, Double> dictionary, HashMap<String, Pattern[]> criteriaPatternMap,
			String language, String serviceName) {
		String defaultValue = null;
		ArrayList<String> synonymList = new ArrayList<>();
		for (int j = 0; j < synonymNodeList.getLength(); j++) {
			Node synonymNode = synonymNodeList.item(j);
			switch (synonymNode.getNodeType()) {
			case Node.ELEMENT_NODE:
				Element synonymSubGroupElement = (Element) synonymNode;
				defaultValue = synonymSubGroupElement.getAttribute("defaultValue");
				defaultValue = AccentNormalizerUtil.normalizeAccents(defaultValue, MachineTranslationUtil.getLanguageEnum(language), serviceName);
				NodeList synonymSubNodeList = synonymSubGroupElement.getChildNodes();
				synonymSubValues(synonymSubNodeList, defaultValue, dictionary, criteriaPatternMap, synonymList,
						language, serviceName);
				break;
			}
		}
		// DOM getAttribute returns an empty string for a missing attribute, so an entity without
		// "type" adds patterns but no dictionary finder.
		if (synonymType != null && synonymType.length() > 0) {
			addToDictionary(synonymList.toArray(new String[synonymList.size()]), defaultValue, dictionary);
		}
	}

	private static void synonymSubValues(NodeList synonymNodeList, String defaultValue,
			HashMap<DictionaryNameFinder, Double> dictionary, HashMap<String, Pattern[]> criteriaPatternMap,
			ArrayList<String> synonymList, String language, String serviceName) {
		// Pattern does not override equals, so this set only drops repeats of the same instance.
		// Two identical synonym strings still give two patterns.
		LinkedHashSet<Pattern> patternSet = new LinkedHashSet<>();
		for (int j = 0; j < synonymNodeList.getLength(); j++) {
			Node synonymNode = synonymNodeList.item(j);
			switch (synonymNode.getNodeType()) {
			case Node.ELEMENT_NODE:
				Element synonymElement = (Element) synonymNode;
				String synonym = synonymElement.getTextContent();
				// Lower-casing happens before accent normalization and trimming. The text is then
				// compiled as a regex, so metacharacters act as regex syntax, and an invalid one
				// throws PatternSyntaxException out of the whole parse.
				synonym = synonym.toLowerCase();
				synonym = AccentNormalizerUtil.normalizeAccents(synonym, MachineTranslationUtil.getLanguageEnum(language), serviceName);
				final String trimmedSynonym = synonym.trim();
				synonymList.add(trimmedSynonym);
				Pattern pattern = Pattern.compile(trimmedSynonym);
				patternSet.add(pattern);
				break;
			}
		}
		// criteriaPatternMap spans the whole document, so the same defaultValue across
		// sub-elements or entities merges. New patterns come first: [p1] then [p2] gives [p2, p1].
		if (criteriaPatternMap.containsKey(defaultValue)) {
			Pattern[] parentPatterns = criteriaPatternMap.get(defaultValue);
			patternSet.addAll(Arrays.asList(parentPatterns));
			criteriaPatternMap.put(defaultValue, patternSet.toArray(new Pattern[patternSet.size()]));
		} else {
			criteriaPatternMap.put(defaultValue, patternSet.toArray(new Pattern[patternSet.size()]));
		}
	}

	private static void addToDictionary(String[] synonyms, String defaultValue,
			HashMap<DictionaryNameFinder, Double> dictionary) {
		Dictionary synonymDict = getDict(synonyms);
		// Every entity finder gets the same weight, DictionaryHandlerConstants.SYNONYMS_PROB.
		dictionary.put(new DictionaryNameFinder(synonymDict, defaultValue), DictionaryHandlerConstants.SYNONYMS_PROB);
	}

	private static Dictionary getDict(String[] synonyms) {
		Dictionary dictionary = new Dictionary();
		for (int i = 0; i < synonyms.length; i++) {
			// Each synonym is split on single spaces into tokens, e.g. "new york" becomes ["new",
			// "york"]. Consecutive inner spaces would produce an empty token.
			dictionary.put(new StringList(synonyms[i].split(" ")));
		}
		return dictionary;
	}

}
