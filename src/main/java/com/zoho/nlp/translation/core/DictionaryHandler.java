/*
 * Keeps two caches of dictionary holders: one by translation type, filled only by
 * loadTranslationDictionary, and one by file path, filled lazily on the first request for that
 * path. Each public getter picks the holder through getDictionaryHolder and returns either its
 * span dictionary or its regex name finder. Both synchronized methods lock on the class, so
 * loading and lookups do not interleave.
 */
package com.zoho.nlp.translation.core;

import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.translation.TranslationEngine.TranslationType;
import com.zoho.nlp.translation.translator.util.TranslatorsUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.xml.parsers.ParserConfigurationException;

import opennlp.tools.namefind.DictionaryNameFinder;
import opennlp.tools.namefind.RegexNameFinder;

/**
 * The synonym dictionaries of the date, numeric and top/bottom criteria. Each is loaded once from
 * the file its translation property names, or from a file the caller gives, and kept for the life
 * of the process.
 */
public class DictionaryHandler {
    public static final Logger LOGGER = Logger.getLogger(DictionaryHandler.class.getName());

    /**
     * Entries are replaced by a later load of the same type and are never removed.
     */
    private static final Map<TranslationType, TranslationDictionaryHolder> TYPE_VS_DICTIONARY = new HashMap<>();
    /**
     * Keyed by the path string as given, so two spellings of the same file are read and cached
     * twice. A cached file is never read again, so later edits to it are not seen.
     */
    private static final Map<String, TranslationDictionaryHolder> FILE_VS_DICTIONARY = new HashMap<>();

    /**
     * Reads the dictionary XML and makes it the one for the type, replacing an earlier one.
     */
    public static synchronized void loadTranslationDictionary(String dictFile, TranslationType translationType) throws IOException, ParserConfigurationException {
        // The file is read before the put, so a failed read throws and leaves the earlier
        // dictionary in place. The file-path cache is not touched.
        TYPE_VS_DICTIONARY.put(translationType, readDictionary(dictFile));
        LOGGER.log(Level.INFO, "Loaded translation dictionary for {0}", translationType);
    }

    /**
     * The date, numeric and top/bottom getters differ only in the type they pass. The type matters
     * only when dictFile is null.
     */
    public static HashMap<DictionaryNameFinder, Double> getDateCriteriaDictionary(String dictFile) throws IOException, ParserConfigurationException {
        return getDictionaryHolder(dictFile, TranslationType.DATE_CRITERIA).getCriteriaDictionary();
    }

    public static HashMap<DictionaryNameFinder, Double> getNumericCriteriaDictionary(String dictFile) throws IOException, ParserConfigurationException {
        return getDictionaryHolder(dictFile, TranslationType.NUMERIC_CRITERIA).getCriteriaDictionary();
    }

    public static HashMap<DictionaryNameFinder, Double> getTopBotCriteriaDictionary(String dictFile) throws IOException, ParserConfigurationException {
        return getDictionaryHolder(dictFile, TranslationType.TOP_BOTTOM_CRITERIA).getCriteriaDictionary();
    }

    public static RegexNameFinder getDateCriteriaNameFinder(String dictFile) throws IOException, ParserConfigurationException {
        return getDictionaryHolder(dictFile, TranslationType.DATE_CRITERIA).getCriteriaNameFinder();
    }

    public static RegexNameFinder getNumericCriteriaNameFinder(String dictFile) throws IOException, ParserConfigurationException {
        return getDictionaryHolder(dictFile, TranslationType.NUMERIC_CRITERIA).getCriteriaNameFinder();
    }

    public static RegexNameFinder getTopBottomCriteriaNameFinder(String dictFile) throws IOException, ParserConfigurationException {
        return getDictionaryHolder(dictFile, TranslationType.TOP_BOTTOM_CRITERIA).getCriteriaNameFinder();
    }

    /**
     * A given file wins over the type's dictionary. With neither, the holder is empty: no
     * dictionary spans and a name finder that finds nothing.
     */
    private static synchronized TranslationDictionaryHolder getDictionaryHolder(String dictFile, TranslationType translationType) throws IOException, ParserConfigurationException {
        // A non-null file ignores the type entirely, even when a dictionary was loaded for that
        // type.
        if (dictFile != null) {
            TranslationDictionaryHolder holder = FILE_VS_DICTIONARY.get(dictFile);
            if (holder == null) {
                holder = readDictionary(dictFile);
                FILE_VS_DICTIONARY.put(dictFile, holder);
            }
            return holder;
        }
        TranslationDictionaryHolder holder = TYPE_VS_DICTIONARY.get(translationType);
        // The empty holder is not cached, so each call builds a new one until the type is loaded.
        // A later loadTranslationDictionary takes effect from the next call.
        if (holder == null) {
            holder = new TranslationDictionaryHolder();
            HashMap<String, Pattern[]> emptyPatterns = new HashMap<>();
            holder.setCriteriaDictionary(new HashMap<DictionaryNameFinder, Double>());
            holder.setCriteriaPatternMap(emptyPatterns);
            holder.setCriteriaNameFinder(new RegexNameFinder(emptyPatterns));
        }
        return holder;
    }

    private static TranslationDictionaryHolder readDictionary(String dictFile) throws IOException, ParserConfigurationException {
        TranslationDictionaryHolder holder = new TranslationDictionaryHolder();
        try {
            DictionaryHandlerUtil.extractAndAddSynonymsToDict(dictFile, holder, TranslatorsUtil.getServiceName());
        } catch (NLPException ex) {
            throw new IOException("Unable to read the translation dictionary " + dictFile, ex);
        }
        return holder;
    }
}
