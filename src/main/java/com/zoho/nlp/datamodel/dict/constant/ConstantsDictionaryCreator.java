/*
 * Loads and caches, per service-and-language model key, the constants dictionary (a trie plus an
 * ID-to-synonym map), its polarity map, an adjectives dictionary in the same XML format, and a
 * stop-word set. File paths and on/off switches come from FileLoaderProperties, and the XML is
 * parsed through NLPConstantDictionaryUtil. loadConstantDictionaries fills the constants and
 * polarity entries up front, while the getters load whatever is missing on first request. Most
 * public entry points are static synchronized, which serializes loading on the class lock. Load
 * failures are mostly logged, so callers can receive empty, partial or null results instead of
 * exceptions.
 */
package com.zoho.nlp.datamodel.dict.constant;

import com.zoho.nlp.NLPConstants;
import com.zoho.nlp.datamodel.dict.NLPConstantDictionaryUtil;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.matchfinder.data.DataMatchFinderModel;
import com.zoho.nlp.resource.models.FileLoaderProperties;
import com.zoho.nlp.resource.models.LoaderPropertiesUtil;
import com.zoho.nlp.trace.NLPTracer;
import com.zoho.nlp.util.NLPUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class ConstantsDictionaryCreator {

    private static final Logger LOGGER = Logger.getLogger(ConstantsDictionaryCreator.class.getName());

    /**
     * Holds the constants holder per model key. The polarity map lives on the same holder, so both
     * the dictionary loaders and the polarity loaders may create or replace an entry.
     */
    private static HashMap<String, NLPConstantsDictionaryDataHolder> languageVsConstantsDictionaryDataHolder = new HashMap();

    /**
     * Model key given to the constants trie; it also becomes part of the per-thread cache key in
     * NLPConstantDictionaryUtil.
     */
    public static final String CONSTANT_DICT_MODEL_KEY = "constantDictModelKey";

    public static final String ADJECTIVES_DICT_MODEL_KEY = "adjectivesDictModelKey";

    /**
     * The adjectives dictionary (property NLP_ADJECTIVES_DICT_FILE_PATH), in the constants
     * dictionary format, keyed like the constants dictionaries.
     */
    private static HashMap<String, NLPConstantsDictionaryDataHolder> languageVsAdjectivesDictionaryDataHolder = new HashMap();

    /**
     * The stop words (property STOP_WORDS_FILE_PATH, one word a line), keyed like the
     * dictionaries.
     */
    private static HashMap<String, Set<String>> languageVsStopWords = new HashMap();

    /**
     * Eager load for one service and language. The polarity step reads back the holder stored by
     * the dictionary step, so it relies on that step having run and stored one. Exceptions in
     * either step are logged, not thrown.
     */
    public static synchronized void loadConstantDictionaries(String serviceName, Language language) throws NLPException {
        FileLoaderProperties constantDictProperties = getDictionaryFileLoaderProperties(serviceName, language);
        String dictKey = NLPUtil.getModelKey(serviceName, language);
        if (constantDictProperties.isLoadingEnabled()) {
            try {
                // The String overload opens and closes the file itself; it returns null on
                // IOException, and that null is stored under the key.
                NLPConstantsDictionaryDataHolder dataHolder = loadReportsConstantDictionary(constantDictProperties.getFilePath(), serviceName, language);
                languageVsConstantsDictionaryDataHolder.put(dictKey, dataHolder);
            } catch (Exception ex) {
                String exceptionMsg = "Exception occurred while loading Constants Dcitionary for language:" + language + " with filepath: " + constantDictProperties.getFilePath();
                Logger.getLogger(ConstantsDictionaryCreator.class.getName()).log(Level.SEVERE, exceptionMsg, ex);
            }
        }
        FileLoaderProperties polarityDataProperties = getPolarityFileLoaderProperties(serviceName, language);
        if (polarityDataProperties.isLoadingEnabled()) {
            try {
                NLPConstantsDictionaryDataHolder dataHolder = languageVsConstantsDictionaryDataHolder.get(dictKey);
                Map polarityMap = loadPolarityMap(polarityDataProperties.getFilePath());
                dataHolder.setPolarityMap((HashMap<String, Integer>) polarityMap);
                languageVsConstantsDictionaryDataHolder.put(dictKey, dataHolder);
            } catch (Exception ex) {
                String exceptionMsg = "Exception occurred while loading polarity file for language:" + language + " with filepath: " + polarityDataProperties.getFilePath();
                Logger.getLogger(ConstantsDictionaryCreator.class.getName()).log(Level.SEVERE, exceptionMsg, ex);
            }
        }
    }

    /**
     * Returns the cached trie or builds it from the configured file. A holder with no trie, such
     * as one created by getPolarityMap for the polarity map only, counts as not loaded and is
     * replaced by a fresh holder. getPolarityMap then loads the polarity map again on demand.
     */
    public static synchronized DataMatchFinderModel getReportsConstantDictionary(String serviceName, Language language) throws IOException, NLPException {
        NLPConstantsDictionaryDataHolder dataHolder = null;
        DataMatchFinderModel constantDataMatchFinderModel = null;
        String dictKey = NLPUtil.getModelKey(serviceName, language);
        if ((languageVsConstantsDictionaryDataHolder != null) && languageVsConstantsDictionaryDataHolder.containsKey(dictKey)) {
            dataHolder = languageVsConstantsDictionaryDataHolder.get(dictKey);
            constantDataMatchFinderModel = dataHolder.getDataMatchFinderModel();
        }
        if (constantDataMatchFinderModel == null) {
            // The typed null local selects the InputStream overload, which then opens the
            // configured file; a bare null literal would match both overloads.
            InputStream stream = null;
            dataHolder = loadReportsConstantDictionary(stream, serviceName, language);
            languageVsConstantsDictionaryDataHolder.put(dictKey, dataHolder);
            constantDataMatchFinderModel = dataHolder.getDataMatchFinderModel();
        }
        return constantDataMatchFinderModel;
    }

    /**
     * Reads the XML from the given stream, or from the configured file when the stream is null.
     * Only a stream opened here is closed here, so a caller's stream stays open. A missing file
     * fails in FileInputStream before the try and propagates, while read and parse failures are
     * logged and return a holder with whatever entries were added before the failure, possibly
     * none.
     */
    public static synchronized NLPConstantsDictionaryDataHolder loadReportsConstantDictionary(InputStream inputStream, String serviceName, Language language) throws IOException, NLPException {
        NLPConstantsDictionaryDataHolder dataHolder = new NLPConstantsDictionaryDataHolder();
        DataMatchFinderModel constantDataMatchFinderModel = new DataMatchFinderModel(CONSTANT_DICT_MODEL_KEY);
        Map<Long, String> idVSConstantData = new HashMap();
        InputStream openedStream = null;
        if (inputStream == null) {
            FileLoaderProperties constantsDictFile = getDictionaryFileLoaderProperties(serviceName, language);
            inputStream = new FileInputStream(new File(constantsDictFile.getFilePath()));
            openedStream = inputStream;
        }
        try {
            NLPConstantDictionaryUtil.updateConstantDataTrieFromXML(inputStream, constantDataMatchFinderModel, idVSConstantData, language, serviceName);
        } catch (IOException ex) {
            LOGGER.log(Level.WARNING, "Failed to load the path for function dictionary");
        } catch (ParserConfigurationException | SAXException ex) {
            LOGGER.log(Level.WARNING, "Failed to parse the dictionary file for function");
        } finally {
            if (openedStream != null) {
                openedStream.close();
            }
        }
        dataHolder.setDataMatchFinderModel(constantDataMatchFinderModel);
        dataHolder.setIdVSConstantData(idVSConstantData);
        return dataHolder;
    }

    /**
     * A FileNotFoundException from opening the file propagates. Any IOException from the load or
     * from closing is logged and gives null.
     */
    public static synchronized NLPConstantsDictionaryDataHolder loadReportsConstantDictionary(String file, String serviceName, Language language) throws FileNotFoundException, NLPException {
        InputStream inputStream = new FileInputStream(new File(file));
        try (InputStream stream = inputStream) {
            return loadReportsConstantDictionary(stream, serviceName, language);
        } catch (IOException ex) {
            LOGGER.log(Level.WARNING, "Failed to load the path for function dictionary", ex);
        }
        return null;
    }

    /**
     * Returns the cached polarity map or loads it from the configured path. An NLPException while
     * reading configuration is logged, and null is returned.
     */
    public static synchronized HashMap<String, Integer> getPolarityMap(String serviceName, Language language) {
        NLPConstantsDictionaryDataHolder dataHolder = null;
        HashMap<String, Integer> polarityMap = null;
        String dictKey = NLPUtil.getModelKey(serviceName, language);

        if ((languageVsConstantsDictionaryDataHolder != null) && languageVsConstantsDictionaryDataHolder.containsKey(dictKey)) {
            dataHolder = languageVsConstantsDictionaryDataHolder.get(dictKey);
            polarityMap = dataHolder.getPolarityMap();
        }
        if (polarityMap == null) {
            try {
                polarityMap = getPolarityMap(getPolarityFileLoaderProperties(serviceName, language).getFilePath(), serviceName, language);
            } catch (NLPException ex) {
                Logger.getLogger(ConstantsDictionaryCreator.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        return polarityMap;
    }

    /**
     * An already cached map takes precedence over the given path, and a null path falls back to
     * the configured POLARITY_DATA path. When no holder exists for the key, a new one holding only
     * the polarity map is stored; an existing holder gets the map added.
     */
    public static synchronized HashMap<String, Integer> getPolarityMap(String pathToPolarityData, String serviceName, Language language) throws NLPException {
        NLPConstantsDictionaryDataHolder dataHolder = null;
        HashMap<String, Integer> polarityMap = null;
        String dictKey = NLPUtil.getModelKey(serviceName, language);

        if ((languageVsConstantsDictionaryDataHolder != null) && languageVsConstantsDictionaryDataHolder.containsKey(dictKey)) {
            dataHolder = languageVsConstantsDictionaryDataHolder.get(dictKey);
        }
        if (dataHolder != null) {
            polarityMap = dataHolder.getPolarityMap();
        } else {
            dataHolder = new NLPConstantsDictionaryDataHolder();
        }

        if (polarityMap == null) {
            if (pathToPolarityData == null) {
                pathToPolarityData = getPolarityFileLoaderProperties(serviceName, language).getFilePath();
            }
            polarityMap = (HashMap<String, Integer>) loadPolarityMap(pathToPolarityData);
            dataHolder.setPolarityMap(polarityMap);
            languageVsConstantsDictionaryDataHolder.put(dictKey, dataHolder);
        }
        return polarityMap;
    }

    // Each line: tab-separated fields; the first two form the key, the third is the polarity value
    private static Map loadPolarityMap(String polarityFilePath) {
        HashMap<String, Integer> polarityMap = new HashMap();
        try (BufferedReader reader = new BufferedReader(new FileReader(polarityFilePath))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] values = line.trim().split("\t");
                // Example: a line with good, adj and 1 separated by tabs stores key good#adj with
                // value 1, and a later line with the same first two fields overwrites it. A blank
                // line, a line with fewer than three fields or a non-numeric third field throws,
                // and that exception is not caught here.
                polarityMap.put((values[0] + "#" + values[1]), Integer.parseInt(values[2]));
            }
        } catch (FileNotFoundException ex) {
            LOGGER.log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            LOGGER.log(Level.SEVERE, null, ex);
        }
        return polarityMap;
    }
    
    /**
     * Never loads anything: without a stored holder or ID map it returns a new empty map and
     * caches nothing.
     */
    public static synchronized Map<Long, String> getIDVsOrgConstantData(String serviceName, Language language) {
        NLPConstantsDictionaryDataHolder dataHolder = null;
        Map<Long, String> idVsConstantsDataMap = null;
        String dictKey = NLPUtil.getModelKey(serviceName, language);
        if ((languageVsConstantsDictionaryDataHolder != null) && languageVsConstantsDictionaryDataHolder.containsKey(dictKey)) {
            dataHolder = languageVsConstantsDictionaryDataHolder.get(dictKey);
            idVsConstantsDataMap = dataHolder.getIdVSConstantData();
        }
        if (idVsConstantsDataMap == null) {
            return new HashMap();
        }
        return idVsConstantsDataMap;
    }

    /**
     * The measured time covers any first-use load and any wait for the class lock, and it is
     * reported to NLPTracer in nanoseconds.
     */
    public static DataMatchFinderModel getReportsConstantDataMatchFinderModel(String serviceName, Language language) throws IOException, NLPException {
        Long startTime = System.nanoTime();
        DataMatchFinderModel trie = ConstantsDictionaryCreator.getReportsConstantDictionary(serviceName, language);
        Long endTime = System.nanoTime();
        NLPTracer.updatedModuleTimeLog("ConstantDictionaryCreator.getReportsConstantDictionary", endTime - startTime);
        return trie;
    }

    /**
     * Only reads the configuration; it neither loads nor checks the adjectives dictionary.
     */
    public static Boolean isAdjectiveDictionaryEnabled(String serviceName, Language language) throws NLPException {
        return getAdjectivesFileLoaderProperties(serviceName, language).isLoadingEnabled();
    }

    /**
     * Loads the adjectives dictionary on first use.
     */
    public static synchronized DataMatchFinderModel getAdjectivesConstantDataMatchFinderModel(String serviceName, Language language) throws IOException, NLPException {
        String dictKey = NLPUtil.getModelKey(serviceName, language);
        NLPConstantsDictionaryDataHolder dataHolder = languageVsAdjectivesDictionaryDataHolder.get(dictKey);
        // A missing file throws from FileInputStream and nothing is cached, so the next call tries
        // again. A parse failure is logged, and a holder with whatever entries were added is
        // cached; nothing in this class reloads it.
        if (dataHolder == null) {
            // Its own model key keeps its per-thread lookups apart from the constants dictionary's.
            DataMatchFinderModel adjectivesDataMatchFinderModel = new DataMatchFinderModel(ADJECTIVES_DICT_MODEL_KEY);
            Map<Long, String> idVSAdjectiveData = new HashMap();
            try (InputStream stream = new FileInputStream(new File(getAdjectivesFileLoaderProperties(serviceName, language).getFilePath()))) {
                NLPConstantDictionaryUtil.updateConstantDataTrieFromXML(stream, adjectivesDataMatchFinderModel, idVSAdjectiveData, language, serviceName);
            } catch (ParserConfigurationException | SAXException ex) {
                LOGGER.log(Level.WARNING, "Failed to parse the adjectives dictionary file", ex);
            }
            dataHolder = new NLPConstantsDictionaryDataHolder();
            dataHolder.setDataMatchFinderModel(adjectivesDataMatchFinderModel);
            dataHolder.setIdVSConstantData(idVSAdjectiveData);
            languageVsAdjectivesDictionaryDataHolder.put(dictKey, dataHolder);
        }
        return dataHolder.getDataMatchFinderModel();
    }

    /**
     * Never returns null. When the adjectives dictionary is not loaded it returns a new empty map.
     */
    public static Map<Long, String> getIDVsOrgConstantDataForAdjectivesDictionary(String serviceName, Language language) {
        // Reads the cache only, so it returns loaded data only after
        // getAdjectivesConstantDataMatchFinderModel has run for the same key.
        NLPConstantsDictionaryDataHolder dataHolder = languageVsAdjectivesDictionaryDataHolder.get(NLPUtil.getModelKey(serviceName, language));
        if (dataHolder == null || dataHolder.getIdVSConstantData() == null) {
            return new HashMap();
        }
        return dataHolder.getIdVSConstantData();
    }

    /**
     * Loads the stop words on first use. Lines are trimmed and empty lines skipped; without a
     * configured file the set is empty.
     */
    public static synchronized Set<String> getStopWordsData(String serviceName, Language language) throws IOException, NLPException {
        String dictKey = NLPUtil.getModelKey(serviceName, language);
        Set<String> stopWords = languageVsStopWords.get(dictKey);
        if (stopWords == null) {
            stopWords = new HashSet<String>();
            FileLoaderProperties stopWordsProperties = LoaderPropertiesUtil.getFileLoaderProperties(NLPConstants.NLP_STOP_WORDS_FILE_PATH, serviceName, language);
            if (stopWordsProperties.isLoadingEnabled()) {
                // A read failure propagates before the set is cached, so the next call starts over
                // with a new set.
                try (BufferedReader reader = new BufferedReader(new FileReader(stopWordsProperties.getFilePath()))) {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        if (!line.trim().isEmpty()) {
                            stopWords.add(line.trim());
                        }
                    }
                }
            }
            // Stored even when empty, so a disabled or empty file is handled once per key and not
            // read again on later calls.
            languageVsStopWords.put(dictKey, stopWords);
        }
        return stopWords;
    }

    private static FileLoaderProperties getAdjectivesFileLoaderProperties(String serviceName, Language language) throws NLPException {
        return LoaderPropertiesUtil.getFileLoaderProperties(NLPConstants.NLP_ADJECTIVES_DICT_FILE_PATH, serviceName, language);
    }

    private static FileLoaderProperties getDictionaryFileLoaderProperties(String serviceName, Language language) throws NLPException {
        // The constants dictionary path and its loading switch come from the
        // RAZ_CONSTANT_SYNONYMS_FILE_PATH property for the given service and language.
        FileLoaderProperties constantDictProperties = LoaderPropertiesUtil.getFileLoaderProperties("RAZ_CONSTANT_SYNONYMS_FILE_PATH", serviceName, language);
        return constantDictProperties;
    }

    private static FileLoaderProperties getPolarityFileLoaderProperties(String serviceName, Language language) throws NLPException {
        // The polarity file path and its loading switch come from the POLARITY_DATA property for
        // the given service and language.
        FileLoaderProperties constantDictProperties = LoaderPropertiesUtil.getFileLoaderProperties("POLARITY_DATA", serviceName, language);
        return constantDictProperties;
    }
}
