/*
 * Builds the training dictionaries for string criteria detection. It loads the name finders listed
 * in the training dictionary file, then adds the reports constant dictionary, each paired with a
 * Double value.
 */
package com.zoho.nlp.translation.translator.stringcriteriadetector.features;

import com.zoho.nlp.raz.training.NERTrainingConstantDictionaryHandler;
import com.zoho.nlp.raz.training.NERTrainingMetaDictionaryHandler;
import com.zoho.nlp.raz.util.RAZUtil;

import java.util.HashMap;

import opennlp.tools.namefind.DictionaryNameFinder;

public class StringCriteriaDetectorDictionaryHandler {

    /**
     * Initialize dictionary name finders from the training dictionary file and
     * the reports constant dictionary
     *
     * @return
     * @throws Exception
     */
    public static HashMap<DictionaryNameFinder, Double> getNERDictionary() throws Exception {

        String pathToTrainingDictionary = RAZUtil.getPathToStringCriteriaTrainingDictionaryFile();

        HashMap<DictionaryNameFinder, Double> dictionaryNameFinderMap = NERTrainingMetaDictionaryHandler.getNERDictionariesFromFile(pathToTrainingDictionary);
        // Adds the constant entries after the file entries, so a key present in both keeps the
        // constant dictionary's value. Any exception propagates to the caller.
        dictionaryNameFinderMap.putAll(NERTrainingConstantDictionaryHandler.getReportsConstantDictionary());

        return dictionaryNameFinderMap;
    }
}
