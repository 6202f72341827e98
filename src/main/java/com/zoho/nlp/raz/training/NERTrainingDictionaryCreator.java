/*
 * Reads an XML dictionary whose root's child elements each carry a type attribute and hold synonym
 * child elements. Each such entity element becomes one dictionary name finder of that type, put
 * into the caller's map with weight 0.65. Every synonym's text is split on single spaces into a
 * token sequence, so multi-word synonyms match as consecutive tokens.
 */
package com.zoho.nlp.raz.training;

import com.adventnet.iam.security.SecurityUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;

import opennlp.tools.dictionary.Dictionary;
import opennlp.tools.namefind.DictionaryNameFinder;
import opennlp.tools.util.StringList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class NERTrainingDictionaryCreator {

    public static void loadDictionaryFromXMLFile(InputStream constDictFileInputStream, HashMap<DictionaryNameFinder, Double> dictionary) throws Exception {
        extractAndAddSynonymsToDict(constDictFileInputStream, dictionary);
    }

    private static void extractAndAddSynonymsToDict(InputStream constDictFileInputStream, HashMap<DictionaryNameFinder, Double> dictionary) throws ParserConfigurationException, SAXException, IOException {

        // The document builder comes from SecurityUtil rather than being created directly; parse
        // errors propagate to the caller as SAXException or IOException.
        DocumentBuilder builder = SecurityUtil.getDocumentBuilder();

        Document document = builder.parse(constDictFileInputStream);
        Element element = document.getDocumentElement();

        // A document without a root element, or a null target map, adds nothing.
        if (element != null && dictionary != null) {
            handleDictionaryElements(element, dictionary);
        }
    }

    private static void handleDictionaryElements(Element element, HashMap<DictionaryNameFinder, Double> dictionary) throws IOException {
        NodeList entityNodeList = element.getChildNodes();
        for (int i = 0; i < entityNodeList.getLength(); i++) {
            Node entityNode = entityNodeList.item(i);
            handleDictionaryEntityNode(entityNode, dictionary);
        }
    }

    private static void handleDictionaryEntityNode(Node entityNode, HashMap<DictionaryNameFinder, Double> dictionary) throws IOException {
        switch (entityNode.getNodeType()) {
            // Only element children of the root are read; text, whitespace and comment nodes are
            // skipped. The tag name itself is not checked.
            case Node.ELEMENT_NODE:
                Element entityElement = (Element) entityNode;
                String typeAttribute = entityElement.getAttribute("type");
                NodeList synonymNodeList = entityElement.getChildNodes();
                handleSynonyms(synonymNodeList, typeAttribute, dictionary);
                break;
        }
    }

    private static void handleSynonyms(NodeList synonymNodeList, String synonymType, HashMap<DictionaryNameFinder, Double> dictionary) throws IOException {
        ArrayList<String> synonymList = new ArrayList<String>();

        for (int j = 0; j < synonymNodeList.getLength(); j++) {
            Node synonymNode = synonymNodeList.item(j);

            switch (synonymNode.getNodeType()) {
                case Node.ELEMENT_NODE:
                    Element synonymElement = (Element) synonymNode;
                    // Any element child counts as a synonym whatever its tag. Its text content,
                    // including nested text, is trimmed before use.
                    String synonym = synonymElement.getTextContent();
                    synonymList.add(synonym.trim());
                    break;
            }
        }

        addToDictionary(synonymList.toArray(new String[synonymList.size()]), synonymType, dictionary);
    }

    private static void addToDictionary(String[] synonyms, String synonymType, HashMap<DictionaryNameFinder, Double> dictionary) throws IOException {
        Dictionary synonymDict = getDict(synonyms);
        // Each entity element adds a new key, even one with no synonyms.
        // NERTrainingDictionaryMatcher copies the 0.65 onto every span this finder returns as that
        // span's probability.
        dictionary.put(new DictionaryNameFinder(synonymDict, synonymType), 0.65);
    }

    private static Dictionary getDict(String[] synonyms) throws IOException {
        Dictionary dictionary = new Dictionary();
        for (int i = 0; i < synonyms.length; i++) {
            // Example: "total sales" becomes the entry [total, sales]. Two adjacent spaces would
            // produce an empty token.
            String[] synonymTokens = synonyms[i].split(" ");
            dictionary.put(new StringList(synonymTokens));
        }
        return dictionary;
    }
}
