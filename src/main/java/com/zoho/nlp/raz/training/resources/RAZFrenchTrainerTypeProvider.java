/*
 * Maps each French trainer type to its training directory path: general NER and chunker data, plus
 * the NER and chunker data for the numeric, date and top/bottom translation criteria.
 */
package com.zoho.nlp.raz.training.resources;

import java.util.HashMap;
import java.util.Map;

public class RAZFrenchTrainerTypeProvider implements RAZTrainerTypeProvider{
    @Override
    public Map<String, String> getTrainerTypes() {
        // The double-brace form fills an anonymous HashMap subclass, and a new map is built on
        // every call, so callers may change it without affecting later calls.
        HashMap<String, String> trainerTypeMap = new HashMap<String, String>(){
            {
                put("GENERAL_NER_UNBIASED_FRENCH", "trainingdata/zreports/General/ner/french/trainingparams/unbiased/");
                put("GENERAL_CHUNKER_UNBIASED_FRENCH", "trainingdata/zreports/General/chunker/french/trainingparams/unbiased/");
                put("TRANSLATION_NUMERIC_CRITERIA_NER_FRENCH", "trainingdata/translation/NumericCriteria/french/ner/");
                put("TRANSLATION_NUMERIC_CRITERIA_CHUNKER_FRENCH", "trainingdata/translation/NumericCriteria/french/chunker/");
                put("TRANSLATION_DATE_CRITERIA_NER_FRENCH", "trainingdata/translation/DateCriteria/french/ner/");
                put("TRANSLATION_DATE_CRITERIA_CHUNKER_FRENCH", "trainingdata/translation/DateCriteria/french/chunker/");
                put("TRANSLATION_TOPBOTTOM_CRITERIA_NER_FRENCH", "trainingdata/translation/TopBottomCriteria/french/ner/"); 
                put("TRANSLATION_TOPBOTTOM_CRITERIA_CHUNKER_FRENCH","trainingdata/translation/TopBottomCriteria/french/chunker/");
            }
        };
        return trainerTypeMap;
    }
    
}
