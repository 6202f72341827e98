/*
 * Loads a set of OpenNLP dictionary name finders described in an XML file, once per process, and
 * hands them out grouped by dictionary type. Each child element of the XML root is an entity. Its
 * "type" attribute becomes the finder's entity type, its "dict_type" attribute picks the group,
 * and the text of each of its child elements is one phrase in that finder's dictionary. The map
 * lives in a static field guarded by the class lock. Loading happens lazily on the first getter
 * call, from a caller's stream or from the file configured under
 * DATE_DETECTOR_CONSTANT_DICTIONARY_FILE, and every finder is stored with the weight 0.65.
 */
package com.zoho.nlp.translation.translator.datedetector.features;

import com.adventnet.iam.security.SecurityUtil;
import com.zoho.nlp.translation.model.TranslationModelUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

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

public class ConstantDictionaryHandler
{

    public static final String ENTITY_ELEMENT_TYPE_ATTRIBUTE = "type";
    public static final String DICTIONARY_TYPE_ATTRIBUTE = "dict_type";
    public static final String DICTIONARY_TYPE_CUSTOM_DICTIONARY = "custom_dictionary";
    public static final String DICTIONARY_TYPE_AGGREGATE_DICTIONARY = "aggregate_dictionary";
    public static final Logger LOGGER = Logger.getLogger(ConstantDictionaryHandler.class.getName());

    /**
     * The outer key is the dict_type attribute value, and the inner map pairs each finder with its
     * weight. Null means not loaded yet; once set, the field is never reset to null.
     */
    private static HashMap<String, HashMap<DictionaryNameFinder, Double>> constantDictionaryMap = null;

    /**
     * Only the first load takes effect; a stream passed after that is ignored and is not closed
     * here.
     */
    public static synchronized void loadConstantDictionaries(InputStream inputStream) throws IOException
    {
        if (constantDictionaryMap == null)
        {
            loadReportsConstantDictionary(inputStream);
        }
    }

    public static synchronized HashMap<DictionaryNameFinder, Double> getConstantDictionary(String dictType) throws IOException
    {
        // Passing null makes a first-time load read the configured file. The result is null when
        // no entity in the XML carries this dict_type.
        return getConstantDictionaries(null).get(dictType);
    }

    public static synchronized HashMap<String, HashMap<DictionaryNameFinder, Double>> getConstantDictionaries(InputStream inputStream) throws IOException
    {
        if (constantDictionaryMap == null)
        {
            loadReportsConstantDictionary(inputStream);
        }
        return constantDictionaryMap;
    }

    /**
     * Unlike the getters, this always replaces the map, so calling it directly reloads the
     * dictionaries.
     */
    public static synchronized void loadReportsConstantDictionary(InputStream inputStream) throws FileNotFoundException, IOException
    {
        // The field is assigned before the file is opened or parsed, so a missing file or a parse
        // failure leaves an empty or partly filled map in place, and the lazy getters will not
        // retry.
        constantDictionaryMap = new HashMap<>();

        boolean openedHere = false;
        if (inputStream == null)
        {
            // Opening the configured file can throw FileNotFoundException, which escapes this
            // method because it happens outside the try below.
            String constantsDictFile = TranslationModelUtil.getPathForProperty("DATE_DETECTOR_CONSTANT_DICTIONARY_FILE");
            inputStream = new FileInputStream(new File(constantsDictFile));
            openedHere = true;
        }

        try
        {
            // Parse and read errors are logged and swallowed, so callers cannot tell a failed load
            // from a file with no entities.
            extractAndAddSynonymsToDict(inputStream, constantDictionaryMap);
        } catch (IOException ex)
        {
            LOGGER.log(Level.WARNING, "Failed to load the path for function dictionary");
        } catch (ParserConfigurationException | SAXException ex)
        {
            LOGGER.log(Level.WARNING, "Failed to parse the dictionary file for function");
        } catch (Exception ex)
        {
            Logger.getLogger(ConstantDictionaryHandler.class.getName()).log(Level.SEVERE, null, ex);
        } finally
        {
            // A caller-supplied stream stays open; only the stream opened from the configured file
            // is closed here.
            if (openedHere)
            {
                inputStream.close();
            }
        }
    }

    private static void extractAndAddSynonymsToDict(InputStream constDictFileInputStream, HashMap<String, HashMap<DictionaryNameFinder, Double>> dictionary) throws ParserConfigurationException, SAXException, IOException
    {
        DocumentBuilder builder = SecurityUtil.getDocumentBuilder();
        Document document = builder.parse(constDictFileInputStream);
        Element element = document.getDocumentElement();
        if (element != null && dictionary != null)
        {
            handleDictionaryElements(element, dictionary);
        }
    }

    private static void handleDictionaryElements(Element element, HashMap<String, HashMap<DictionaryNameFinder, Double>> dictionary) throws IOException
    {
        Node entityNode;
        NodeList entityNodeList = element.getChildNodes();
        // Text, comment and other non-element children of the root are skipped in
        // handleDictionaryEntityNode.
        for (int i = 0; i < entityNodeList.getLength(); i++)
        {
            entityNode = entityNodeList.item(i);
            handleDictionaryEntityNode(entityNode, dictionary);
        }
    }

    private static void handleDictionaryEntityNode(Node entityNode, HashMap<String, HashMap<DictionaryNameFinder, Double>> dictionary) throws IOException
    {
        switch (entityNode.getNodeType())
        {
            case Node.ELEMENT_NODE:
                Element entityElement = (Element) entityNode;
                String typeAttribute = entityElement.getAttribute(ENTITY_ELEMENT_TYPE_ATTRIBUTE);
                String dictTypeAttribute = entityElement.getAttribute(DICTIONARY_TYPE_ATTRIBUTE);
                HashMap<DictionaryNameFinder, Double> dictionaryMap = new HashMap<>();
                // Entities that share a dict_type add their finders to the same inner map, so one
                // group can hold finders of several entity types.
                if (dictionary.containsKey(dictTypeAttribute))
                {
                    dictionaryMap = dictionary.get(dictTypeAttribute);
                }
                NodeList synonymNodeList = entityElement.getChildNodes();
                handleSynonyms(synonymNodeList, typeAttribute, dictionaryMap);
                dictionary.put(dictTypeAttribute, dictionaryMap);
                break;
            default:
                break;
        }
    }

    /**
     * All synonyms of one entity go into a single dictionary, so each entity element yields
     * exactly one finder, with an empty dictionary if it has no element children.
     */
    private static void handleSynonyms(NodeList synonymNodeList, String synonymType, HashMap<DictionaryNameFinder, Double> dictionary) throws IOException
    {
        ArrayList<String> synonymList = new ArrayList<>();
        Node synonymNode;
        for (int j = 0; j < synonymNodeList.getLength(); j++)
        {
            synonymNode = synonymNodeList.item(j);
            switch (synonymNode.getNodeType())
            {
                case Node.ELEMENT_NODE:
                    Element synonymElement = (Element) synonymNode;
                    String synonym = synonymElement.getTextContent();
                    synonymList.add(synonym.trim());
                    break;
                default:
                    break;
            }

        }
        addToDictionary(synonymList.toArray(new String[synonymList.size()]), synonymType, dictionary);
    }

    private static void addToDictionary(String[] synonyms, String synonymType, HashMap<DictionaryNameFinder, Double> dictionary) throws IOException
    {
        Dictionary synonymDict = getDict(synonyms);
        // The weight is the same 0.65 for every finder, whatever its type or group.
        dictionary.put(new DictionaryNameFinder(synonymDict, synonymType), 0.65);
    }

    private static Dictionary getDict(String[] synonyms) throws IOException
    {
        Dictionary dictionary = new Dictionary();
        for (int i = 0; i < synonyms.length; i++)
        {
            // Phrases are tokenized on single spaces so that they match token sequences: "last
            // week" becomes the entry ["last", "week"] and matches those two consecutive tokens.
            String[] synonymTokens = synonyms[i].split(" ");
            dictionary.put(new StringList(synonymTokens));
        }
        return dictionary;
    }
}
