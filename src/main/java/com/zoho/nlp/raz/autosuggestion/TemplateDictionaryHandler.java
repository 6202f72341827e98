package com.zoho.nlp.raz.autosuggestion;

import com.zoho.nlp.NLPConstants;
import com.zoho.nlp.dictionary.DictionaryHandlerUtil;
import com.zoho.nlp.dictionary.SynonymDictionary;
import com.zoho.nlp.raz.util.RAZUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import javax.xml.parsers.ParserConfigurationException;

import opennlp.tools.namefind.DictionaryNameFinder;
import opennlp.tools.namefind.RegexNameFinder;

import org.xml.sax.SAXException;

/**
 * This class loads synonyms for AS templates  
 *
 */
public class TemplateDictionaryHandler 
{
    /**
     * Shared state for all callers. Every method below is synchronized on the class, so their
     * checks and loads do not interleave.
     */
    public static HashMap<DictionaryNameFinder, Double> templateDictionaryNameFinder = null;
    public static HashMap<String, Pattern[]> templatePatternMap = new HashMap<>();
    public static RegexNameFinder templateRegexNameFinder = null;

    /**
     * Loads the markov templates dictionary     
     * @throws IOException
     * @throws ParserConfigurationException
     * @throws SAXException
     */

    public static synchronized void loadMarkoTemplatesDictionary() throws ParserConfigurationException, SAXException, IOException
    {     
        String markovDictValue = RAZUtil.getPathForProp( "RAZ_PHRASE_SYNONYMS_FILE_PATH" );
        if( markovDictValue != null  )
        {
            loadMarkovTemplatesDictionary( markovDictValue );
        }
    }
    
    /**
     * Returns the regex name finder which contains template dictionary 
     * @return
     * @throws IOException
     * @throws ParserConfigurationException
     * @throws SAXException
     */
    public static synchronized RegexNameFinder getConnectorsRegexNameFinder() throws IOException, ParserConfigurationException, SAXException
    {         
        // Loads only when the regex finder does not exist yet, even if the dictionary map was
        // already filled by loadMarkoTemplatesDictionary.
        if(templateRegexNameFinder == null )
        {
            String markovTemplateDictFile = RAZUtil.getTemplatesDictionaryPath();
            loadMarkovTemplatesDictionary(markovTemplateDictFile);
            // The regex finder is built from the patterns that the load above added to
            // templatePatternMap.
            templateRegexNameFinder = new RegexNameFinder(templatePatternMap);                 
        }
        return templateRegexNameFinder;
    }
    
    /**
     * Returns the template dictionary name finder map, loading it if needed
     * @return
     * @throws IOException
     * @throws ParserConfigurationException
     * @throws SAXException
     */
    public static synchronized Map<DictionaryNameFinder, Double> getConnectorDictionaryMap() throws IOException, ParserConfigurationException, SAXException
    {         
        // Uses the same lazy load as getConnectorsRegexNameFinder, so whichever getter runs first
        // builds both structures.
        if(templateRegexNameFinder == null )
        {
            String markovTemplateDictFile = RAZUtil.getTemplatesDictionaryPath();
            loadMarkovTemplatesDictionary(markovTemplateDictFile);
            templateRegexNameFinder = new RegexNameFinder(templatePatternMap);                 
        } 
        return templateDictionaryNameFinder;
    }
    
    /**
     * Reads the contents from the template dictionary and creates a hash map
     * @param file
     * @throws ParserConfigurationException
     * @throws SAXException
     * @throws IOException
     */
    public static synchronized void loadMarkovTemplatesDictionary(String file) throws ParserConfigurationException, SAXException, IOException 
    {
        // Once the regex finder exists, further loads do nothing. Before that, each call replaces
        // the dictionary map but adds to the same pattern map, which is not reset.
        if( templateRegexNameFinder == null )
        {
            SynonymDictionary templateDictionary = new SynonymDictionary();
            DictionaryHandlerUtil.extractAndAddSynonymsToDict(file, templateDictionary, NLPConstants.RAZ_SERVICE_NAME);
            templateDictionaryNameFinder = templateDictionary.getDictionaryMap();
            templatePatternMap.putAll(templateDictionary.getPatternMap());
        }
    }
}
