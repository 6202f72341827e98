/*
 * Loads constant dictionaries from XML into maps from RegexNameFinder to the fixed weight 1.0, and
 * caches one holder per service and language in a static HashMap. The root's language attribute
 * drives accent normalization. Each child element of the root is an entity whose type attribute
 * names its finder, and that entity's element children are synonyms compiled as regex patterns,
 * one finder per entity. loadConstantDictionaries fills the cache from a supplied stream, while
 * getConstantDictionary serves cached maps and loads from the configured file when an entry is
 * missing or empty. Methods touching the cache are synchronized on the class.
 */
package com.zoho.nlp.tokenizer.features;

import com.adventnet.iam.security.SecurityUtil;
import com.zoho.nlp.accentnormalizer.AccentNormalizerUtil;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.machinetranslation.helper.MachineTranslationUtil;
import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.resource.NLPResourceExceptions;
import com.zoho.nlp.translation.translator.datedetector.features.ConstantsDictionaryHolder;
import com.zoho.nlp.util.NLPUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;

import opennlp.tools.dictionary.Dictionary;
import opennlp.tools.namefind.RegexNameFinder;
import opennlp.tools.util.StringList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ConstantDictionaryHandler {

    public static final String ENTITY_ELEMENT_TYPE_ATTRIBUTE = "type";
    public static final String DICTIONARY_TYPE_ATTRIBUTE = "dict_type";
    public static final String DICTIONARY_TYPE_LANGUAGE = "language";

    /**
     * Keyed by getServiceLanguageKey. It is a plain HashMap, read and written only inside the
     * synchronized static methods.
     */
    private static final HashMap<String, ConstantsDictionaryHolder<HashMap<RegexNameFinder, Double>>> LANGUAGE_VS_CONSTANTDICTIONARYMAP = new HashMap<>();
    /**
     * Every finder gets this same value, so the map's values carry no ranking between entities.
     */
    private static final Double DICT_VALUE = 1.0;

    /**
     * Replaces any entry cached under the same key. If loading throws, the exception propagates
     * and the cache stays as it was.
     */
    public static synchronized void loadConstantDictionaries(InputStream inputStream, String serviceName, Language language) throws NLPException, IOException {

        ConstantsDictionaryHolder<HashMap<RegexNameFinder, Double>> holder = loadReportsConstantDictionary(inputStream, serviceName, language);
        String dictKey = getServiceLanguageKey(serviceName, language);
        LANGUAGE_VS_CONSTANTDICTIONARYMAP.put(dictKey, holder);
    }

    /**
     * With service reports and a language whose getValue is en, the key is reports_en. A null
     * language gives just reports, and a null service name becomes the text null by string
     * concatenation.
     */
    public static String getServiceLanguageKey(String serviceName, Language language) {
        String key = serviceName;
        if (language != null) {
            key = key + "_" + language.getValue();
        }
        return key;
    }

    public static synchronized HashMap<RegexNameFinder, Double> getConstantDictionary(String serviceName, Language language) {
        ConstantsDictionaryHolder<HashMap<RegexNameFinder, Double>> holder = null;
        String dictKey = getServiceLanguageKey(serviceName, language);
        if (LANGUAGE_VS_CONSTANTDICTIONARYMAP != null && LANGUAGE_VS_CONSTANTDICTIONARYMAP.containsKey(dictKey)) {
            holder = LANGUAGE_VS_CONSTANTDICTIONARYMAP.get(dictKey);
        }
        HashMap<RegexNameFinder, Double> constantDictionary = new HashMap<>();
        if (holder != null) {
            constantDictionary = holder.getConstantDictionaryMap();
        }

        // A missing entry, a null map or an empty one all trigger a load from the configured file.
        // A dictionary that loads empty is therefore read from disk again on every call.
        if (constantDictionary == null || constantDictionary.isEmpty()) {
            try {
                holder = loadReportsConstantDictionary(null, serviceName, language);
                constantDictionary = holder.getConstantDictionaryMap();
                LANGUAGE_VS_CONSTANTDICTIONARYMAP.put(dictKey, holder);
            } catch (IOException ex) {
                // Load failures are only logged. The caller then gets the empty map, or a new one
                // in place of null, and the cache entry is left unchanged.
                Logger.getLogger(ConstantDictionaryHandler.class.getName()).log(Level.SEVERE, null, ex);
            } catch (NLPException ex) {
                Logger.getLogger(ConstantDictionaryHandler.class.getName()).log(Level.SEVERE, null, ex);
            }
        }

        if (constantDictionary != null) {
            return constantDictionary;
        } else {
            return new HashMap<>();
        }
    }

    public static synchronized ConstantsDictionaryHolder<HashMap<RegexNameFinder, Double>> loadReportsConstantDictionary(InputStream inputStream, String serviceName, Language language) throws FileNotFoundException, IOException, NLPException {

        ConstantsDictionaryHolder<HashMap<RegexNameFinder, Double>> dictionaryHolder = new ConstantsDictionaryHolder<>();

        HashMap<RegexNameFinder, Double> constantDictionaryMap = new HashMap<>();
        boolean openedHere = false;
        // With no stream given, the file is opened here and closed in the finally block. A stream
        // passed in stays open for its caller to close.
        if(inputStream == null) {
            String constantsDictFile = getPathToConstantDictionary(serviceName, language);
            // Opened before the try, so a missing file throws FileNotFoundException straight to
            // the caller without reaching the finally block.
            inputStream = new FileInputStream(new File(constantsDictFile));
            openedHere = true;
        }
        try {
            extractAndAddSynonymsToDict(inputStream, constantDictionaryMap, serviceName);
        } catch (IOException ex) {
            //while loading synonym constant file
            NLPException nlpEx = new NLPException(NLPResourceExceptions.CONSTANTS_DICTIONARY_EXCEPTION, ex);
            Logger.getLogger(ConstantDictionaryHandler.class.getName()).log(Level.WARNING, "Failed to load the path for function dictionary", nlpEx);
            throw nlpEx;
        } catch (ParserConfigurationException | SAXException ex) {
            //while parsing and adding the synonym dictionary file
            NLPException nlpEx = new NLPException(NLPResourceExceptions.CONSTANTS_DICTIONARY_EXCEPTION, ex);
            Logger.getLogger(ConstantDictionaryHandler.class.getName()).log(Level.WARNING, "Failed to parse the dictionary file for function", nlpEx);
            throw nlpEx;
        } catch (Exception ex) {
            // Any other exception is logged and swallowed, and the holder keeps whatever entities
            // were added before it. If the third entity has a synonym that is not a valid regex,
            // PatternSyntaxException stops the walk and the first two entities remain.
            Logger.getLogger(ConstantDictionaryHandler.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            if (openedHere) {
                inputStream.close();
            }
        }
        dictionaryHolder.setConstantDictionaryMap(constantDictionaryMap);
        return dictionaryHolder;
    }

    /**
     * The path comes from the TOKENIZER_CONSTANT_DICTIONARY_FILE property for the service and
     * language, resolved by NLPUtil.getFullPath.
     */
    private static String getPathToConstantDictionary(String serviceName, Language language) throws IOException, NLPException {
        return NLPUtil.getFullPath(NLPUtil.getPropertyValue("TOKENIZER_CONSTANT_DICTIONARY_FILE", serviceName, language));
    }

    private static void extractAndAddSynonymsToDict(InputStream dictionaryConfigFileName, HashMap<RegexNameFinder, Double> dictionary, String serviceName) throws ParserConfigurationException, SAXException, IOException {

        DocumentBuilder builder = SecurityUtil.getDocumentBuilder();
        Document document = builder.parse(dictionaryConfigFileName);
        Element dictConfiguration = document.getDocumentElement();
        String language = null;
        if (dictConfiguration != null) {
            if (dictionary != null) {
                // A root without the language attribute yields an empty string, as DOM's
                // getAttribute does for absent attributes. That empty string is what the
                // normalization steps then receive as the language.
                language = dictConfiguration.getAttribute(DICTIONARY_TYPE_LANGUAGE);
                handleDictionaryElements(dictConfiguration, dictionary, language, serviceName);
            }
        }
    }

    private static void handleDictionaryElements(Element dictConfiguration, HashMap<RegexNameFinder, Double> dictionary, String language, String serviceName) throws IOException {
        // Child nodes include whitespace text and comments, and the switch in
        // handleDictionaryEntityNode passes over everything but elements.
        NodeList entityNodeList = dictConfiguration.getChildNodes();

        for (int i = 0; i < entityNodeList.getLength(); i++) {
            Node entityNode = entityNodeList.item(i);
            handleDictionaryEntityNode(entityNode, dictionary, language, serviceName);
        }
    }

    private static void handleDictionaryEntityNode(Node entityNode, HashMap<RegexNameFinder, Double> dictionary, String language, String serviceName) throws IOException {
        switch (entityNode.getNodeType()) {
            case Node.ELEMENT_NODE:
                Element entityElement = (Element) entityNode;
                String typeAttribute = entityElement.getAttribute(ENTITY_ELEMENT_TYPE_ATTRIBUTE);
                // The type attribute and the synonyms are normalized under the same root language.
                typeAttribute = AccentNormalizerUtil.normalizeAccents(typeAttribute, MachineTranslationUtil.getLanguageEnum(language), serviceName);
                // Each entity is built in its own map and merged with putAll once its finder
                // exists.
                HashMap<RegexNameFinder, Double> dictionaryMap = new HashMap<>();
                NodeList synonymNodeList = entityElement.getChildNodes();
                handleSynonyms(synonymNodeList, typeAttribute, dictionaryMap, language, serviceName);
                dictionary.putAll(dictionaryMap);
        }
    }

    private static void handleSynonyms(NodeList synonymNodeList, String synonymType, HashMap<RegexNameFinder, Double> dictionary, String lang, String serviceName) throws IOException {
        ArrayList<String> synonymList = new ArrayList<>();
        for (int j = 0; j < synonymNodeList.getLength(); j++) {
            Node synonymNode = synonymNodeList.item(j);
            switch (synonymNode.getNodeType()) {
                case Node.ELEMENT_NODE:
                    Element synonymElement = (Element) synonymNode;
                    String synonym = synonymElement.getTextContent();
                    synonym = AccentNormalizerUtil.normalizeAccents(synonym, MachineTranslationUtil.getLanguageEnum(lang), serviceName);
                    // Synonyms are trimmed after normalization and then compiled as regexes.
                    // Characters such as a dot or brackets therefore keep their regex meaning
                    // rather than matching literally.
                    synonymList.add(synonym.trim());
            }
        }
        Pattern[] patterns = getPatterns(synonymList);
        // An entity with no synonym elements still gets a finder, holding zero patterns.
        dictionary.put(new RegexNameFinder(patterns, synonymType), DICT_VALUE);
    }

    private static Pattern[] getPatterns(List<String> synonymList) {
        ArrayList<Pattern> patterns = new ArrayList<>();
        for (String synonym : synonymList) {
            Pattern pattern = Pattern.compile(synonym);
            patterns.add(pattern);
        }
        return patterns.toArray(new Pattern[patterns.size()]);
    }

    private static Dictionary getDict(String[] synonyms) throws IOException {

        Dictionary dictionary = new Dictionary();
        for (int i = 0; i < synonyms.length; i++) {
            String[] synonymTokens = synonyms[i].split(" ");
            dictionary.put(new StringList(synonymTokens));
        }
        return dictionary;
    }
}
