/*
 * Keeps two lazily loaded static caches: constant-entity dictionary finders, each paired with a
 * weight, and a polarity map built from a tab-separated file. The getters load on first use from
 * configured paths. getConstantDictionarySpans runs the dictionary finders over tokens to produce
 * merged entity spans. The String-path loaders do nothing once their map exists, while the
 * InputStream dictionary loader always replaces the map.
 */
package com.zoho.nlp.raz.training;

import com.zoho.nlp.engine.DefaultMergeSpansImpl;
import com.zoho.nlp.engine.MergeSpansInterface;
import com.zoho.nlp.raz.util.RAZUtil;
import com.zoho.nlp.translation.core.DictionaryHandler;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.ParserConfigurationException;

import opennlp.tools.namefind.DictionaryNameFinder;
import opennlp.tools.util.Span;

import org.xml.sax.SAXException;

public class NERTrainingConstantDictionaryHandler {

    /**
     * Null until the first load; afterwards it stays non-null even when parsing failed.
     */
    private static volatile HashMap<DictionaryNameFinder, Double> reportsConstantDictionaryMap = null;
    /**
     * Null until the first load; a failed read still leaves it non-null, empty or partly filled.
     */
    private static HashMap<String, Integer> polarityMap = null;

    /**
     * Each cache loads only when its configured path is set; a missing property leaves that cache
     * to a later lazy getter.
     */
    public static void loadConstantDictionaries() throws FileNotFoundException, IOException {

        String constantDictionaryFile = RAZUtil.getPathForProp("RAZ_CONSTANT_SYNONYMS_FILE_PATH");
        if (constantDictionaryFile != null) {
            loadReportsConstantDictionary(constantDictionaryFile);
        }

        String polarityFile = RAZUtil.getPathForProp("POLARITY_DATA");
        if (polarityFile != null) {
            loadPolarityMap(polarityFile);
        }

    }

    /**
     * A stream passed while the dictionary is already loaded is ignored; it is not read or closed
     * here, so the caller keeps ownership of it.
     */
    public static void loadConstantDictionaries(InputStream inputStream) throws IOException {
        if (reportsConstantDictionaryMap == null) {
            loadReportsConstantDictionary(inputStream);
        }
    }

    public static HashMap<DictionaryNameFinder, Double> getReportsConstantDictionary() throws IOException {
        return getReportsConstantDictionary(null);
    }

    /**
     * The stream is used only on the first load; after that the cached map is returned unchanged.
     */
    public static HashMap<DictionaryNameFinder, Double> getReportsConstantDictionary(InputStream inputStream) throws IOException {
        if (reportsConstantDictionaryMap == null) {
            loadReportsConstantDictionary(inputStream);
        }
        return reportsConstantDictionaryMap;
    }

    /**
     * Always replaces the map. A null stream falls back to the default dictionary file. The map is
     * assigned after parsing even when parsing fails, so a parse failure leaves it empty or partial
     * but non-null, and the lazy getters will not retry.
     */
    public static synchronized void loadReportsConstantDictionary(InputStream inputStream) throws FileNotFoundException, IOException {
        HashMap<DictionaryNameFinder, Double> map = new HashMap<>();
        InputStream opened = null;
        // Only a stream opened here is closed in finally; a caller's stream is left open.
        if (inputStream == null) {
            String constantsDictFile = RAZUtil.getPathToReportsConstantEntitiesDictFile();
            inputStream = opened = new FileInputStream(new File(constantsDictFile));
        }
        try {
            // Fills the local map, so readers never see a half-built map until the assignment
            // after parsing.
            NERTrainingDictionaryCreator.loadDictionaryFromXMLFile(inputStream, map);
        } catch (IOException ex) {
            DictionaryHandler.LOGGER.log(Level.WARNING, "Failed to load the path for function dictionary");
        } catch (ParserConfigurationException | SAXException ex) {
            DictionaryHandler.LOGGER.log(Level.WARNING, "Failed to parse the dictionary file for function");
        } catch (Exception ex) {
            Logger.getLogger(NERTrainingConstantDictionaryHandler.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            if (opened != null) {
                opened.close();
            }
        }
        reportsConstantDictionaryMap = map;
    }

    /**
     * Does nothing once a map exists. If opening the file fails, FileNotFoundException leaves this
     * method before the map is assigned, so the map stays null.
     */
    public static synchronized void loadReportsConstantDictionary(String file) throws FileNotFoundException {
        if (reportsConstantDictionaryMap == null) {
            HashMap<DictionaryNameFinder, Double> map = new HashMap<DictionaryNameFinder, Double>();
            InputStream inputStream = new FileInputStream(new File(file));

            try {
                NERTrainingDictionaryCreator.loadDictionaryFromXMLFile(inputStream, map);
            } catch (IOException ex) {
                DictionaryHandler.LOGGER.log(Level.WARNING, "Failed to load the path for function dictionary");
            } catch (ParserConfigurationException | SAXException ex) {
                DictionaryHandler.LOGGER.log(Level.WARNING, "Failed to parse the dictionary file for function");
            } catch (Exception ex) {
                Logger.getLogger(NERTrainingConstantDictionaryHandler.class.getName()).log(Level.SEVERE, null, ex);
            } finally {
                try {
                    inputStream.close();
                } catch (IOException ex) {
                    DictionaryHandler.LOGGER.log(Level.WARNING, null, ex);
                }
            }
            // Assigned even when parsing failed, which marks the dictionary as loaded with
            // whatever entries were read.
            reportsConstantDictionaryMap = map;
        }
    }

    public static HashMap<String, Integer> getPolarityMap() {
        if (polarityMap == null) {
            polarityMap = getPolarityMap(null);
        }

        return polarityMap;
    }

    /**
     * A null path falls back to the configured polarity data path. Once the map exists the
     * argument is ignored.
     */
    public static HashMap<String, Integer> getPolarityMap(String pathToPolarityData) {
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

    public static void loadPolarityMap(String polarityFilePath) {
        if (polarityMap == null) {
            // Assigned before reading, so a missing file or a bad line still leaves a non-null map
            // and later calls will not retry.
            polarityMap = new HashMap<>();
            try (BufferedReader reader = new BufferedReader(new FileReader(polarityFilePath))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    // Each line needs at least three tab-separated fields. Fewer fields, or a
                    // non-integer third field, throws an unchecked exception that escapes this
                    // method with the map partly filled.
                    String[] values = line.trim().split("\t");
                    // Example: the line "good\tJJ\t1" stores key "good#JJ" with value 1. A later
                    // line with the same first two fields overwrites the earlier value.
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
     * Loads the default dictionary file on first use; a failure to open that file propagates as an
     * IOException.
     */
    public static Span[] getConstantDictionarySpans(String[] tokens) throws IOException {
        if (reportsConstantDictionaryMap == null) {
            getReportsConstantDictionary();
        }

        Span[] nerSpans = new Span[0];
        // Without a dictionary the result is an empty array. Otherwise the spans from all finders
        // are merged by the default merge implementation.
        if (reportsConstantDictionaryMap != null) {

            MergeSpansInterface mergeSpansImpl = new DefaultMergeSpansImpl();
            nerSpans = NERTrainingDictionaryMatcher.getDictionaryMatches(reportsConstantDictionaryMap, tokens, mergeSpansImpl);
        }

        return nerSpans;

    }

}
