/*
 * Loads a tab-separated training file into a static map from each token to its token class
 * feature, and serves that map through a synchronized lazy getter. Each line pairs a
 * space-separated token column with a class column of matching position.
 */
package com.zoho.nlp.translation.translator.stringcriteriadetector.features;

import com.zoho.nlp.raz.util.RAZUtil;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Contains functions for facilitating "Loading" the saved token class features from training file
 *
 */
public class StringCriteriaDetectorTokenClassLoader {

    /**
     * Shared by every caller in the process and filled at most once by the getter.
     */
    private static HashMap<String, String> tokenClassFeaturesMap;
    private static final Logger LOGGER = Logger.getLogger(StringCriteriaDetectorTokenClassLoader.class.getName());

    public static synchronized void loadTokenClassMap(String pathToFile) {
        // Published after reading, even on failure, so a failed load leaves a partial or empty
        // map rather than null, and the getter will not retry.
        HashMap<String, String> map = new HashMap<>();
        BufferedReader br = null;
        String line;
        try {
            LOGGER.log(Level.INFO, "Loading Token Feature Data for Training file : " + pathToFile);
            br = new BufferedReader(new FileReader(pathToFile));
            while ((line = br.readLine()) != null) {
                String[] tokens = line.split("\t");
                // Tokens and classes are paired by position. A repeated token takes the class from
                // the last line read, and a line with no tab or too few classes throws, which ends
                // the read with the entries gathered so far.
                String[] sentenceTokensArr = tokens[0].split("\\s+");
                String[] tokenClassFeaturesArr = tokens[1].split("\\s+");
                for (int i = 0; i < sentenceTokensArr.length; i++) {
                    map.put(sentenceTokensArr[i], tokenClassFeaturesArr[i]);
                }
            }
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Unable to load Token Class Feature File for Unstructured Date", ex);
        } finally {
            tokenClassFeaturesMap = map;
            try {
                if (br != null) {
                    br.close();
                }
            } catch (IOException ex) {
                Logger.getLogger(StringCriteriaDetectorTokenFeature.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    public static synchronized HashMap<String, String> getTokenClassFeatureMap() {
        // A completed load always leaves a non-null map, so later calls return it without
        // rereading. Only an IOException from resolving the path leaves the map null, in which
        // case null is returned and the next call tries again.
        if (tokenClassFeaturesMap == null) {
            try {
                String pathToFile = RAZUtil.getPathToTokenClassFeatureTrainFileForDateDetectorNER();
                loadTokenClassMap(pathToFile);
            } catch (IOException ex) {
                Logger.getLogger(StringCriteriaDetectorTokenClassLoader.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        return tokenClassFeaturesMap;
    }
}
