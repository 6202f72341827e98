/*
 * Holds shared, lazily built lookup data for constant words: a DataMatchFinderModel trie of
 * constant synonyms with its ID-to-text map, and a polarity map from a word pair to an integer.
 * loadConstantDictionaries fills both from configured paths, and the getters load on first use if
 * nothing has been loaded yet. The getters and the path-based loaders are synchronized on the
 * class and skip work once their field is set. Most read and parse failures are logged rather than
 * thrown, leaving whatever was read in place.
 */
package com.zoho.nlp.raz.trie.dictionary.constants;

import com.zoho.nlp.matchfinder.data.DataMatchFinderModel;
import com.zoho.nlp.raz.util.RAZUtil;
import com.zoho.nlp.trace.NLPTracer;
import com.zoho.nlp.translation.core.DictionaryHandler;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class ConstantDictionaryCreator {

    /**
     * Trie of all constant synonyms; null until one of the loaders runs.
     */
    private static DataMatchFinderModel constantDataMatchFinderModel;
    /**
     * Maps each ID given to a synonym in the trie back to the synonym text; it is replaced
     * together with the trie.
     */
    private static Map<Long, String> idVSConstantData;
    private static HashMap<String, Integer> polarityMap = null;

    public static void loadConstantDictionaries() throws FileNotFoundException, IOException {
        String constantDictionaryFile = RAZUtil.getPathForProp("RAZ_CONSTANT_SYNONYMS_FILE_PATH");
        // A null path skips that load, leaving the field null for the lazy getters to fill later.
        if (constantDictionaryFile != null) {
            loadReportsConstantDictionary(constantDictionaryFile);
        }
        String polarityFile = RAZUtil.getPathForProp("POLARITY_DATA");
        if (polarityFile != null) {
            loadPolarityMap(polarityFile);
        }
    }

    /**
     * Loads only on the first call; a null stream makes the loader fall back to the default
     * constants file.
     */
    public static synchronized DataMatchFinderModel getReportsConstantDictionary(InputStream inputStream) throws IOException {
        if (constantDataMatchFinderModel == null) {
            loadReportsConstantDictionary(inputStream);
        }
        return constantDataMatchFinderModel;
    }

    public static synchronized void loadReportsConstantDictionary(InputStream inputStream) throws FileNotFoundException, IOException {
        // Always starts a fresh trie and ID map, so a direct call replaces any dictionary loaded
        // earlier.
        constantDataMatchFinderModel = new DataMatchFinderModel(null);
        idVSConstantData = new HashMap<Long, String>();
        if (inputStream == null) {
            String constantsDictFile = RAZUtil.getPathToReportsConstantEntitiesDictFile();
            inputStream = new FileInputStream(new File(constantsDictFile));
        }
        try {
            RAZConstantDictionaryUtil.updateConstantDataTrieFromXML(inputStream, constantDataMatchFinderModel, idVSConstantData);
        } catch (IOException ex) {
            DictionaryHandler.LOGGER.log(Level.WARNING, "Failed to load the path for function dictionary");
        } catch (ParserConfigurationException | SAXException ex) {
            DictionaryHandler.LOGGER.log(Level.WARNING, "Failed to parse the dictionary file for function");
        }
    }

    public static synchronized void loadReportsConstantDictionary(String file) throws FileNotFoundException {
        // The stream overload builds its own trie and map, replacing the ones created here; this
        // null check is what stops repeated calls from reloading.
        if (constantDataMatchFinderModel == null) {
            constantDataMatchFinderModel = new DataMatchFinderModel(null);
            idVSConstantData = new HashMap<Long, String>();
            InputStream inputStream = new FileInputStream(new File(file));
            try {
                loadReportsConstantDictionary(inputStream);
            } catch (IOException ex) {
                DictionaryHandler.LOGGER.log(Level.WARNING, "Failed to load the path for function dictionary");
            }
        }
    }

    public static synchronized HashMap<String, Integer> getPolarityMap() {
        if (polarityMap == null) {
            polarityMap = getPolarityMap(null);
        }
        return polarityMap;
    }

    /**
     * Loads only while the map is null; a null path falls back to RAZUtil's polarity data path.
     */
    public static synchronized HashMap<String, Integer> getPolarityMap(String pathToPolarityData) {
        if (polarityMap == null) {
            try {
                if (pathToPolarityData == null) {
                    pathToPolarityData = RAZUtil.getPathToPolarityData();
                }
                loadPolarityMap(pathToPolarityData);
            } catch (FileNotFoundException ex) {
                DictionaryHandler.LOGGER.log(Level.SEVERE, null, ex);
            } catch (IOException ex) {
                DictionaryHandler.LOGGER.log(Level.SEVERE, null, ex);
            }
        }
        return polarityMap;
    }

    public static synchronized void loadPolarityMap(String polarityFilePath) {
        if (polarityMap == null) {
            // The map is assigned before reading, so a missing or unreadable file leaves an empty
            // map and later calls do not retry.
            polarityMap = new HashMap<String, Integer>();
            try (BufferedReader reader = new BufferedReader(new FileReader(polarityFilePath))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    String[] values = line.trim().split("\t");
                    // Each trimmed line needs three tab-separated fields, so "a\tb\t1" stores key
                    // "a#b" with value 1. Fewer fields or a non-integer third field throws an
                    // unchecked exception that these catch blocks do not handle.
                    polarityMap.put(values[0] + "#" + values[1], Integer.parseInt(values[2]));
                }
            } catch (FileNotFoundException ex) {
                DictionaryHandler.LOGGER.log(Level.SEVERE, null, ex);
            } catch (IOException ex) {
                DictionaryHandler.LOGGER.log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * Returns null until a dictionary load has run.
     */
    public static Map<Long, String> getIDVsOrgConstantData() {
        return idVSConstantData;
    }

    public static DataMatchFinderModel getReportsConstantDataMatchFinderModel() throws IOException {
        // Times the lookup in nanoseconds, including any first-time load, and records it with
        // NLPTracer under a fixed name.
        Long startTime = System.nanoTime();
        DataMatchFinderModel trie = getReportsConstantDictionary(null);
        Long endTime = System.nanoTime();
        NLPTracer.updatedModuleTimeLog("ConstantDictionaryCreator.getReportsConstantDictionary", (endTime - startTime));
        return trie;
    }
}
