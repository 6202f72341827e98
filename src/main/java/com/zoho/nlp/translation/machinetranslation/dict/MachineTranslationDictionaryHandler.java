/*
 * Builds and caches criteria dictionaries for machine translation, one per service and language
 * pair. The two public getters go through getDictionaryHolder, which reads the shared static map
 * and, on a miss, runs the service-and-language loader. That loader reads the file properties and,
 * when loading is enabled, hands the file to the file-based overload and stores the holder it
 * returns. When loading is disabled or a parser or I/O error is logged, nothing is stored, so the
 * getters return new empty maps and the next lookup for that key tries the load again.
 */
package com.zoho.nlp.translation.machinetranslation.dict;

import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.machinetranslation.dict.MachineTranslationDictionaryLoader;
import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.resource.models.FileLoaderProperties;
import com.zoho.nlp.trace.NLPTracer;
import com.zoho.nlp.trace.StringTrace;
import com.zoho.nlp.translation.core.TranslationDictionaryHolder;
import com.zoho.nlp.translation.model.TranslationModelUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.xml.parsers.ParserConfigurationException;

import opennlp.tools.namefind.DictionaryNameFinder;
import opennlp.tools.namefind.RegexNameFinder;

import org.xml.sax.SAXException;

public class MachineTranslationDictionaryHandler {

    private static final Logger LOGGER = Logger.getLogger(MachineTranslationDictionaryHandler.class.getName());

    /**
     * Shared cache keyed by TranslationModelUtil.getServiceLanguageKey(serviceName, language).
     * Storing and reading both use this key function, so the two must stay in step. A concurrent
     * map lets the getters read without holding the class lock that the loaders take.
     */
    private static Map<String, TranslationDictionaryHolder> serviceLanguageVsPhraseSynDictHolder = new ConcurrentHashMap<String, TranslationDictionaryHolder>();

    /**
     * Loads the Dictionary for the given language, if loading is enabled; also
     * the corresponding Patterns for the Synonyms
     *
     * @param serviceName
     * @param language
     * @throws javax.xml.parsers.ParserConfigurationException
     * @throws org.xml.sax.SAXException
     * @throws java.io.IOException
     * @throws com.zoho.nlp.exception.NLPException
     */
    public static synchronized void loadMachineTranslationDictionaries(String serviceName, Language language) throws ParserConfigurationException, SAXException, IOException, NLPException {
        // Only ParserConfigurationException, SAXException and IOException are caught and logged
        // here; an NLPException from the property lookup or the loader still reaches the caller.
        try {
            FileLoaderProperties properties = TranslationModelUtil.getFileLoaderProperties("MACHINE_TRANSLATION_CRITERIA_ENTITIES_PATH", serviceName, language);
            // When loading is disabled the method returns without touching the cache.
            if (properties.isLoadingEnabled()) {
                String filePath = properties.getFilePath();
                NLPTracer.startMethodAction("Machine Translation Dictionary Loader", new StringTrace("Machine Translation Dictionary Loading for language: " + language + " from " + filePath));
                LOGGER.log(Level.INFO, "Loading Machine Translation Criteria Entities Dictionary for language: {0}", language);
                TranslationDictionaryHolder dataHolder = loadMachineTranslationDictionaries(filePath, serviceName);
                String dictionaryKey = TranslationModelUtil.getServiceLanguageKey(serviceName, language);
                // Storing replaces any holder already cached under this key.
                serviceLanguageVsPhraseSynDictHolder.put(dictionaryKey, dataHolder);
                NLPTracer.endMethodAction("Machine Translation Dictionary Loader", new StringTrace(filePath));
            }
        } catch (ParserConfigurationException | SAXException | IOException ex) {
            Logger.getLogger(MachineTranslationDictionaryHandler.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Loads the dictionaries
     *
     * @param file
     * @param serviceName
     * @return
     * @throws ParserConfigurationException
     * @throws SAXException
     * @throws IOException
     */
    public static synchronized TranslationDictionaryHolder loadMachineTranslationDictionaries(String file, String serviceName) throws ParserConfigurationException, SAXException, IOException, NLPException {
        TranslationDictionaryHolder dataHolder = new TranslationDictionaryHolder();

        HashMap<String, Pattern[]> phraseSynPatternMap = new HashMap<String, Pattern[]>();//NOPMD
        HashMap<DictionaryNameFinder, Double> phraseSynNameFinder = new HashMap();//NOPMD

        // The loader fills both empty maps in place, and the regex finder is built from the filled
        // pattern map afterwards, so this order must be kept.
        MachineTranslationDictionaryLoader.extractAndAddKeywordsToDict(file, phraseSynNameFinder, phraseSynPatternMap, serviceName);

        // Built from the same pattern map object that is also stored in the holder below.
        RegexNameFinder phraseSynRegexNameFinder = new RegexNameFinder(phraseSynPatternMap);

        dataHolder.setCriteriaDictionary(phraseSynNameFinder);
        dataHolder.setCriteriaPatternMap(phraseSynPatternMap);
        dataHolder.setCriteriaNameFinder(phraseSynRegexNameFinder);

        return dataHolder;
    }

    /**
     * Returns Criteria Dictionary for the given serviceName & language
     *
     * @param serviceName
     * @param language
     * @return
     * @throws NLPException
     */
    public static Map<DictionaryNameFinder, Double> getCriteriaDictionary(String serviceName, Language language) throws NLPException {
        TranslationDictionaryHolder dictionaryHolder = getDictionaryHolder(serviceName, language);
        // A missing holder yields a new empty map on each call instead of null, so callers can
        // iterate without a null check.
        if (dictionaryHolder == null) {
            return new HashMap<DictionaryNameFinder, Double>();
        }
        return dictionaryHolder.getCriteriaDictionary();
    }

    /**
     * Returns CriteriaPattern Map for the given serviceName & language
     *
     * @param serviceName
     * @param language
     * @return
     * @throws NLPException
     */
    public static HashMap<String, Pattern[]> getPatternMap(String serviceName, Language language) throws NLPException {
        TranslationDictionaryHolder dictionaryHolder = getDictionaryHolder(serviceName, language);
        // As in getCriteriaDictionary, a missing holder yields a new empty map.
        if (dictionaryHolder == null) {
            return new HashMap<String, Pattern[]>();
        }
        return dictionaryHolder.getCriteriaPatternMap();
    }

    /**
     * Returns TranslationDictionaryHolder for the given serviceName & language,
     * loading it first if it is not loaded yet
     *
     * @param serviceName
     * @param language
     * @return
     * @throws NLPException
     */
    private static TranslationDictionaryHolder getDictionaryHolder(String serviceName, Language language) throws NLPException {
        String dictionaryKey = TranslationModelUtil.getServiceLanguageKey(serviceName, language);
        TranslationDictionaryHolder dictionaryHolder = serviceLanguageVsPhraseSynDictHolder.get(dictionaryKey);
        // On a miss the load runs and the cache is read again. The second read is still null if
        // loading was disabled or failed, and that null is returned.
        if (dictionaryHolder == null) {
            try {
                loadMachineTranslationDictionaries(serviceName, language);
                dictionaryHolder = serviceLanguageVsPhraseSynDictHolder.get(dictionaryKey);
            } catch (ParserConfigurationException | SAXException | IOException ex) {
                Logger.getLogger(MachineTranslationDictionaryHandler.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        return dictionaryHolder;
    }

}
