package com.zoho.nlp.matchfinder.englishdict;

import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.matchfinder.data.DataLeaf;
import com.zoho.nlp.matchfinder.idholder.data.DataIDHolder;
import com.zoho.nlp.resource.models.FileLoaderProperties;
import com.zoho.nlp.treedatastructure.trie.Trie;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Holds the English dictionary words (one word a line) in a trie, so a word can be checked with
 * Trie.contains. Words are kept in lower case.
 */
public class EnglishDictUtil {

    private static final Logger LOGGER = Logger.getLogger(EnglishDictUtil.class.getName());

    /**
     * The trie loaded from a plain path; also the answer for a service and language that has none
     * of its own.
     */
    private static Trie englishDictTrie = null;

    private static final Map<String, Trie> SERVICE_LANGUAGE_VS_TRIE = new ConcurrentHashMap<>();

    /**
     * Loads the words file at the given path. A null path loads nothing.
     */
    public static synchronized void loadEnglishDictTrie(String filePath) throws IOException {
        if (filePath == null) {
            LOGGER.log(Level.WARNING, "No English dictionary words file configured");
            return;
        }
        englishDictTrie = createTrie(filePath);
    }

    /**
     * Loads the words file of the given service and language, unless its loading is disabled.
     */
    public static synchronized void loadEnglishDictTrie(FileLoaderProperties loaderProperties, String serviceName, Language language) throws IOException {
        if (loaderProperties == null || !loaderProperties.isLoadingEnabled() || loaderProperties.getFilePath() == null) {
            LOGGER.log(Level.WARNING, "English dictionary not loaded for {0} {1}", new Object[]{serviceName, language});
            return;
        }
        SERVICE_LANGUAGE_VS_TRIE.put(getKey(serviceName, language), createTrie(loaderProperties.getFilePath()));
    }

    /**
     * The trie of the given service and language, loaded on first use. Without one, the trie
     * loaded from a plain path, or null when none is loaded.
     */
    public static Trie getEnglishDictTrie(FileLoaderProperties loaderProperties, String serviceName, Language language) throws IOException {
        String key = getKey(serviceName, language);
        if (!SERVICE_LANGUAGE_VS_TRIE.containsKey(key)) {
            loadEnglishDictTrie(loaderProperties, serviceName, language);
        }
        Trie trie = SERVICE_LANGUAGE_VS_TRIE.get(key);
        return trie != null ? trie : englishDictTrie;
    }

    private static String getKey(String serviceName, Language language) {
        return serviceName + "_" + language;
    }

    private static Trie createTrie(String filePath) throws IOException {
        Trie trie = new Trie();
        int wordCount = 0;
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(filePath), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String word = line.trim().toLowerCase();
                if (!word.isEmpty()) {
                    trie.insert(word, new DataLeaf(new DataIDHolder<String>(word, (short) 0), 1, 0, (byte) 0, new byte[0]));
                    wordCount++;
                }
            }
        }
        LOGGER.log(Level.INFO, "Loaded {0} English dictionary words from {1}", new Object[]{wordCount, filePath});
        return trie;
    }
}
