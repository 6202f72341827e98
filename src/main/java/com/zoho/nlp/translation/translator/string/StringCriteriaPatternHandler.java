/*
 * Loads string-criteria regex patterns from an XML file into one shared static list, and hands
 * callers such as ExtractStringQueryDetails array copies of it. The public methods are
 * synchronized on the class, and the list is filled only while it is null, so once it exists later
 * load calls do nothing. Loading parses the file, checks that the root element is
 * stringRegexPatterns, and turns each child element's type, groupNo, negation and regex attributes
 * into a StringPattern. Entries that fail to parse are logged and skipped.
 */
package com.zoho.nlp.translation.translator.string;

import com.adventnet.iam.security.SecurityUtil;
import com.zoho.nlp.translation.model.TranslationModelConstants;
import com.zoho.nlp.translation.model.TranslationModelUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Class to handle REGEX pattern for string criteria to be used to find string
 * values and conditions from the query
 * 
 */
public class StringCriteriaPatternHandler {

	/**
	 * Stays null until a file with the expected root is parsed; this class never sets it back to
	 * null.
	 */
	public static List<StringPattern> stringPatterns = null;

	private static final Logger LOGGER = Logger.getLogger(StringCriteriaPatternHandler.class.getName());

	public static synchronized StringPattern[] getStringCriteriaPatterns() {

		if (stringPatterns != null) {
			// toArray returns a new array, so callers can iterate it without holding the lock
			// while more patterns are added.
			return stringPatterns.toArray(new StringPattern[stringPatterns.size()]);
		} else {
			// An empty array, not null, makes the regex path in ExtractStringQueryDetails go
			// straight to its fallback.
			return new StringPattern[0];
		}
	}

	public static synchronized void loadStringCriteriaPatterns() throws IOException, ParserConfigurationException, SAXException {

		// A null file means the path is taken from the TRANSLATION_STRINGCRITERIA_PATTERNS_FILE
		// property.
		loadStringCriteriaPatterns(null);
	}
	
	public static synchronized void loadStringCriteriaPatterns(String file) throws IOException, ParserConfigurationException, SAXException {

		try {
			if (stringPatterns == null) {

				//If regex xml file path is sent then that will be preferred otherwise based on TRANSLATION_STRINGCRITERIA_PATTERNS_FILE property the file will be loaded
				String regexPatternFile = file;
				
				if(regexPatternFile == null) {
					regexPatternFile = TranslationModelUtil.getPathForProperty(TranslationModelConstants.TRANSLATION_STRINGCRITERIA_PATTERNS_FILE);
				}
				
				extractAndAddSynonymsToDict(regexPatternFile);
			}
		} 
		catch (Exception e) {
			// Errors are logged and not rethrown, so the declared checked exceptions never leave
			// this method; if parsing failed before the list was created, it stays null and a
			// later call can retry.
			LOGGER.log(Level.SEVERE, "Exception occured while loading string criteria patterns", e);
		}
	}

	public static synchronized void extractAndAddSynonymsToDict(String xmlFile)
			throws ParserConfigurationException, SAXException, IOException {

		DocumentBuilder builder = SecurityUtil.getDocumentBuilder();
		Document document = builder.parse(new File(xmlFile));

		Element element = document.getDocumentElement();

		// A different root element leaves the list null; the null check stops a direct second call
		// from replacing an existing list.
		if (element != null && element.getTagName().equals("stringRegexPatterns") && stringPatterns == null) {
			// The list is created before the children are read, so a file with no valid entries
			// still leaves an empty, non-null list that blocks later loads.
			stringPatterns = new ArrayList<StringPattern>();
			handleStringCriteriaRegexPatterns(element);
		}
	}

	/**
	 * Handles string patterns element in xml
	 * 
	 * @param element
	 */
	private static void handleStringCriteriaRegexPatterns(Element element) {
		NodeList entityNodeList = element.getChildNodes();
		// Child nodes include text and comment nodes, which the default branch below ignores.
		for (int i = 0; i < entityNodeList.getLength(); i++) {
			Node entityNode = entityNodeList.item(i);
			handleDictionaryEntityNode(entityNode);
		}
	}

	/**
	 * Handles patterns attribute in xml
	 * 
	 * @param entityNode
	 */
	private static void handleDictionaryEntityNode(Node entityNode) {
		switch (entityNode.getNodeType()) {
			case Node.ELEMENT_NODE:
				Element entityElement = (Element) entityNode;

				String type = entityElement.getAttribute("type");
				String groupNo = entityElement.getAttribute("groupNo");
				String negation = entityElement.getAttribute("negation");
				String regex = entityElement.getAttribute("regex");

				StringPattern stringPattern = null;
				
				try {
					// DOM getAttribute returns an empty string for a missing attribute, so this
					// check passes; a missing groupNo then makes parseInt throw, and the entry is
					// skipped.
					if (type != null && groupNo != null && negation != null && regex != null) {

						Pattern pattern = Pattern.compile(regex);
						Integer groupNoInteger = Integer.parseInt(groupNo);
						Boolean negationStatus = Boolean.FALSE;

						// Only the exact lowercase value true sets negation; TRUE or True count as
						// false.
						if (negation.equals("true")) {
							negationStatus = Boolean.TRUE;
						}

						// An invalid regex throws before this point, so only that entry is lost
						// and the remaining siblings are still read.
						stringPattern = new StringPattern(pattern, groupNoInteger, type, negationStatus);
					}
				} 
				catch (Exception e) {

					LOGGER.log(Level.SEVERE, "Exception occured while reading regex string patterns", e);
				}

				if(stringPattern != null) {
					stringPatterns.add(stringPattern);
				}

				break;
			default:
				break;
		}
	}
}
