/*
 * Supplies the Portuguese trainer types, mapping each of nine keys to the directory of its
 * training params, relative to the training data root. The keys cover general unbiased NER and
 * chunker training plus date, numeric, top/bottom and date criteria detectors.
 */
package com.zoho.nlp.raz.training.resources;

import java.util.HashMap;
import java.util.Map;

public class RAZPortugueseTrainerTypeProvider implements RAZTrainerTypeProvider {
    @Override
    public Map<String, String> getTrainerTypes() {
        // An anonymous HashMap subclass fills itself in its instance initializer, and each call
        // builds and returns a new map.
        HashMap<String, String> trainerTypeMap = new HashMap<String, String>() {
            {
                put("GENERAL_NER_UNBIASED_PORTUGUESE", "trainingdata/zreports/General/ner/portuguese/trainingparams/unbiased/");
                put("GENERAL_CHUNKER_UNBIASED_PORTUGUESE", "trainingdata/zreports/General/chunker/portuguese/trainingparams/unbiased/");
                put("TRANSLATION_DATE_DETECTOR_NER_PORTUGUESE", "trainingdata/translation/DateDetector/portuguese/");
                put("TRANSLATION_NUMERIC_CRITERIA_NER_PORTUGUESE", "trainingdata/translation/NumericCriteria/portuguese/ner/");
                put("TRANSLATION_NUMERIC_CRITERIA_CHUNKER_PORTUGUESE", "trainingdata/translation/NumericCriteria/portuguese/chunker/");
                put("TRANSLATION_TOPBOTTOM_CRITERIA_NER_PORTUGUESE", "trainingdata/translation/TopBottomCriteria/portuguese/ner/");
                put("TRANSLATION_TOPBOTTOM_CRITERIA_CHUNKER_PORTUGUESE", "trainingdata/translation/TopBottomCriteria/portuguese/chunker/");
                put("TRANSLATION_DATE_CRITERIA_NER_PORTUGUESE", "trainingdata/translation/DateCriteria/portuguese/ner/");
                put("TRANSLATION_DATE_CRITERIA_CHUNKER_PORTUGUESE", "trainingdata/translation/DateCriteria/portuguese/chunker/");
            }
        };
        return trainerTypeMap;
    }
}
