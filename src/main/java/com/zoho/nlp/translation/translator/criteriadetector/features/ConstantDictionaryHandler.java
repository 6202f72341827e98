/*
 * Parses an XML constant-dictionary file into a map from dict_type to finders, each finder
 * weighted, and caches the result per service-and-language key. Loading either uses a caller's
 * stream or opens the file named by the DATE_DETECTOR_CONSTANT_DICTIONARY_FILE property. The parse
 * walks root, then entity elements, then synonym elements, accent-normalizing each type and
 * synonym with the root's language. One DictionaryNameFinder is built per entity. After parsing,
 * the numeric "unit" map is merged in. getConstantDictionary loads lazily on first use, while
 * loadConstantDictionaries preloads and overwrites the cached entry.
 */
package com.zoho.nlp.translation.translator.criteriadetector.features;

import com.adventnet.iam.security.SecurityUtil;
import com.zoho.nlp.accentnormalizer.AccentNormalizerUtil;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.machinetranslation.helper.MachineTranslationUtil;
import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.resource.NLPResourceExceptions;
import com.zoho.nlp.translation.model.TranslationModelUtil;
import com.zoho.nlp.translation.translator.datedetector.features.ConstantsDictionaryHolder;
import com.zoho.nlp.translation.translator.numeric.features.ConstantDictionary;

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
  public static final String DICTIONARY_TYPE_LANGUAGE = "language";
  public static final Logger LOGGER = Logger.getLogger(ConstantDictionaryHandler.class.getName());
  /**
   * Cache of parsed dictionaries keyed by the service-and-language key. All access goes through
   * synchronized static methods, so loads and lookups are serialized on the class.
   */
  private static HashMap<String, ConstantsDictionaryHolder> languageVsConstantDictionaryMap = new HashMap<String, ConstantsDictionaryHolder>();

  /**
   * Replaces any cached holder for this key, even a non-empty one. The given stream is not closed
   * here, since openedHere stays false for a caller's stream, so the caller keeps ownership of it.
   */
  public static synchronized void loadConstantDictionaries(InputStream inputStream,String serviceName,Language language) throws  NLPException, IOException
  {

    ConstantsDictionaryHolder holder = loadReportsConstantDictionary(inputStream,serviceName,language);
    String dictKey = TranslationModelUtil.getServiceLanguageKey(serviceName, language);
    languageVsConstantDictionaryMap.put(dictKey, holder);
  }

  /**
   * Loads from the configured file when nothing is cached or the cached map is empty, and stores
   * the result. An unknown dictType gets a fresh empty map, which is not cached.
   */
  public static synchronized HashMap<DictionaryNameFinder, Double> getConstantDictionary(String dictType,String serviceName,Language language) throws IOException, FileNotFoundException, NLPException
  {

    ConstantsDictionaryHolder holder = null;
    String dictKey = TranslationModelUtil.getServiceLanguageKey(serviceName, language);
    if(languageVsConstantDictionaryMap != null && languageVsConstantDictionaryMap.containsKey(dictKey))
    {
      holder = languageVsConstantDictionaryMap.get(dictKey);
    }

    // Defaults to an empty map so that a missing holder falls into the reload branch below.
    HashMap<String, HashMap<DictionaryNameFinder, Double>> constantDictionary = new HashMap<String, HashMap<DictionaryNameFinder, Double>>();
    if(holder != null)
    {
      constantDictionary = holder.getConstantDictionaryMap();
    }
    // A cached map with at least one entry is kept as it is, so later edits to the file are not
    // read until loadConstantDictionaries replaces it.
    if(constantDictionary == null || constantDictionary.isEmpty())
    {
      // A null stream makes the loader open the configured file and close it itself.
      holder = loadReportsConstantDictionary(null,serviceName,language);
      constantDictionary = holder.getConstantDictionaryMap();
      languageVsConstantDictionaryMap.put(dictKey, holder);
    }

    // For example, dictType "custom_dictionary" returns the one map built from every entity
    // element whose dict_type attribute is "custom_dictionary".
    if(constantDictionary != null && constantDictionary.containsKey(dictType))
    {
      return constantDictionary.get(dictType);
    }
    return new HashMap<DictionaryNameFinder, Double>();



  }

  public static synchronized ConstantsDictionaryHolder loadReportsConstantDictionary(InputStream inputStream,String serviceName,Language language) throws FileNotFoundException, IOException, NLPException
  {
    ConstantsDictionaryHolder dictionaryHolder = new ConstantsDictionaryHolder();

    HashMap<String, HashMap<DictionaryNameFinder, Double>> constantDictionaryMap = new HashMap<String, HashMap<DictionaryNameFinder, Double>>();
    // With no stream given, the file is opened here, outside the try, so a missing file surfaces
    // as FileNotFoundException rather than a wrapped NLPException.
    boolean openedHere = false;
    if(inputStream == null)
    {
      String constantsDictFile = getPathToConstantDictionary(serviceName,language);
      // Opening fails here with FileNotFoundException when the configured path does not exist,
      // before any parsing starts.
      inputStream = new FileInputStream(new File(constantsDictFile));
      openedHere = true;
    }

    try
    {
      if(inputStream == null)
      {
        String constantsDictFile = TranslationModelUtil.getPathForProperty("DATE_DETECTOR_CONSTANT_DICTIONARY_FILE", serviceName,language);
        inputStream = new FileInputStream(new File(constantsDictFile));
      }
      // Fills constantDictionaryMap in place, so entries added before a failure remain in it.
      extractAndAddSynonymsToDict(inputStream, constantDictionaryMap,serviceName);
    }
    catch (IOException ex)
    {
      NLPException nlpEx = new NLPException(NLPResourceExceptions.CONSTANTS_DICTIONARY_EXCEPTION, ex);
      LOGGER.log(Level.WARNING, "Failed to load the path for function dictionary", nlpEx);
      throw nlpEx;
    }
    catch (ParserConfigurationException | SAXException ex)
    {
      NLPException nlpEx = new NLPException(NLPResourceExceptions.CONSTANTS_DICTIONARY_EXCEPTION, ex);
      LOGGER.log(Level.WARNING, "Failed to parse the dictionary file for function", nlpEx);
      throw nlpEx;
    }
    catch(Exception ex)
    {
      // Any other exception, such as a runtime failure during normalization, is logged and
      // swallowed. The method still returns a holder with the entries added before the failure
      // plus the "unit" map.
      Logger.getLogger(ConstantDictionaryHandler.class.getName()).log(Level.SEVERE, null, ex);
    }
    finally
    {
      if(openedHere)
      {
        // Only a stream this method opened is closed. If close throws IOException, it propagates
        // from the finally block.
        inputStream.close();
      }
    }
    // Added after parsing, so this "unit" entry replaces any "unit" dict_type read from the file.
    HashMap<DictionaryNameFinder, Double> numericDictionary = ConstantDictionary.getConstantDictionaryMap();
    if(numericDictionary != null)
    {
      constantDictionaryMap.put("unit",numericDictionary);
    }

    // The holder owns the map from here on, and getConstantDictionary returns its inner maps
    // directly to callers.
    dictionaryHolder.setConstantDictionaryMap(constantDictionaryMap);
    return dictionaryHolder;

  }

  private static String getPathToConstantDictionary(String serviceName, Language language) throws IOException, NLPException
  {
    return TranslationModelUtil.getPathForProperty("DATE_DETECTOR_CONSTANT_DICTIONARY_FILE", serviceName,language);
  }

  private static void extractAndAddSynonymsToDict(InputStream constDictFileInputStream,HashMap<String, HashMap<DictionaryNameFinder, Double>> dictionary,String serviceName) throws ParserConfigurationException, SAXException, IOException
  {
    // parse reads the whole stream into a DOM before any entry is processed, so a malformed file
    // adds no entries at all.
    DocumentBuilder builder = SecurityUtil.getDocumentBuilder();
    Document document = builder.parse(constDictFileInputStream);
    Element element = document.getDocumentElement();
    String language = null;
    if(element != null && dictionary != null)
    {
      // The root element's language attribute selects the accent normalization applied to types
      // and synonyms.
      language = element.getAttribute("language");
      handleDictionaryElements(element, dictionary, language,serviceName);
    }
  }

  private static void handleDictionaryElements(Element element,HashMap<String, HashMap<DictionaryNameFinder, Double>> dictionary,String language,String serviceName) throws IOException
  {
    NodeList entityNodeList = element.getChildNodes();
    // Child nodes include whitespace text and comments between entities, and these are skipped one
    // level down.
    for(int i = 0 ; i < entityNodeList.getLength() ;i++)
    {
      Node entityNode = entityNodeList.item(i);
      handleDictionaryEntityNode(entityNode, dictionary,language,serviceName);
    }
  }

  private static void handleDictionaryEntityNode(Node entityNode,HashMap<String, HashMap<DictionaryNameFinder, Double>> dictionary,String language,String serviceName) throws IOException
  {
    // Only element children are entries; whitespace text and comment nodes fall through the
    // switch.
    switch(entityNode.getNodeType())
    {
      case Node.ELEMENT_NODE : Element entityElement = (Element)entityNode;
        String typeAttribute = entityElement.getAttribute(ENTITY_ELEMENT_TYPE_ATTRIBUTE);
        // The type is normalized the same way as the synonyms, so the entity types emitted by the
        // finder match normalized text.
        typeAttribute = AccentNormalizerUtil.normalizeAccents(typeAttribute, MachineTranslationUtil.getLanguageEnum(language),serviceName);
        String dictTypeAttribute = entityElement.getAttribute(DICTIONARY_TYPE_ATTRIBUTE);
        // A dict_type seen for the first time starts a new map. A repeated one reuses the map
        // already stored, so its finders accumulate.
        HashMap<DictionaryNameFinder, Double> dictionaryMap = new HashMap<DictionaryNameFinder, Double>();
        // Entries sharing a dict_type accumulate into one map, one finder per entry.
        if(dictionary.containsKey(dictTypeAttribute))
        {
          dictionaryMap = dictionary.get(dictTypeAttribute);
        }
        NodeList synonymNodeList = entityElement.getChildNodes();
        handleSynonyms(synonymNodeList, typeAttribute, dictionaryMap,language,serviceName);
        // Needed for a new map. For an existing one it stores the same object again, which changes
        // nothing.
        dictionary.put(dictTypeAttribute, dictionaryMap);
        break;
    }
  }

  private static void handleSynonyms(NodeList synonymNodeList, String synonymType,HashMap<DictionaryNameFinder, Double> dictionary,String language,String serviceName) throws IOException
  {
    // One list per entity element, so synonyms never leak between entities.
    ArrayList<String> synonymList = new ArrayList<String>();
    for(int j = 0 ; j < synonymNodeList.getLength() ; j++)
    {
      Node synonymNode = synonymNodeList.item(j);
      switch(synonymNode.getNodeType())
      {
        case Node.ELEMENT_NODE : Element synonymElement = (Element)synonymNode;
          // getTextContent concatenates all descendant text, so markup nested inside a synonym
          // element is flattened into one string.
          String synonym = synonymElement.getTextContent();
          synonym = AccentNormalizerUtil.normalizeAccents(synonym,MachineTranslationUtil.getLanguageEnum(language), serviceName);
          // Synonyms are trimmed after normalization so surrounding whitespace from the XML does
          // not become empty tokens.
          synonymList.add(synonym.trim());
          break;
      }
    }
    // All synonyms of one entity become a single finder labelled with the entity's normalized
    // type. For example, an entity of type "month" with synonyms "jan" and "january" yields one
    // finder whose spans carry type "month".
    addToDictionary(synonymList.toArray(new String[synonymList.size()]),synonymType,dictionary);
  }

  private static void addToDictionary(String[] synonyms,String synonymType,HashMap<DictionaryNameFinder, Double> dictionary) throws IOException
  {
    Dictionary synonymDict = getDict(synonyms);
    // Every finder gets the same fixed weight of 0.65.
    dictionary.put(new DictionaryNameFinder(synonymDict, synonymType), 0.65);
  }

  private static Dictionary getDict(String[] synonyms) throws IOException
  {
    Dictionary dictionary = new Dictionary();
    for(int i = 0 ; i < synonyms.length ; i++)
    {
      // A multi-word synonym becomes a token sequence, so it matches only consecutive tokens split
      // on single spaces.
      String [] synonymTokens = synonyms[i].split(" ");
      // Splitting on a single space means a double space yields an empty token, so "end  of"
      // becomes ["end", "", "of"]. That sequence then matches only when the tokens include an
      // empty one.
      dictionary.put(new StringList(synonymTokens));
    }
    return dictionary;
  }
}
