/*
 * Builds the table of English training titles and the parameter folders they point to, for callers
 * that ask a RAZTrainerTypeProvider for its trainer types. getTrainerTypes creates and fills a new
 * map on each call; the provider keeps no state and caches nothing, so every call costs one map
 * with 34 puts and returns an independent copy.
 */
package com.zoho.nlp.raz.training.resources;

import com.zoho.nlp.training.TrainingConstants;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps each English trainer type name to the directory that holds its training parameters.
 */
public class RAZEnglishTrainerTypeProvider implements RAZTrainerTypeProvider {
    /**
     * No parameters or provider fields are read, so the result depends only on the
     * TrainingConstants values, and a caller may add or remove entries without affecting any later
     * call.
     */
    @Override
    public Map<String, String> getTrainerTypes() {
        // The map is an anonymous HashMap subclass whose initializer block runs every put below
        // during construction, so it is fully filled before it is returned; its getClass() is
        // therefore not HashMap.class.
        HashMap<String, String> trainerTypeMap = new HashMap<String, String>() {
            {
                // Keys are TRAINING_TITLE_* constants and values TRAINING_TYPE_* constants. If two
                // title constants held the same string, the later put would replace the earlier
                // one and the map would have fewer than 34 entries.
                put(TrainingConstants.TRAINING_TITLE_GENERAL_NER_BIASED, TrainingConstants.TRAINING_TYPE_GENERAL_NER_BIASED);
                put(TrainingConstants.TRAINING_TITLE_GENERAL_NER_UNBIASED, TrainingConstants.TRAINING_TYPE_GENERAL_NER_UNBIASED);
                put(TrainingConstants.TRAINING_TITLE_GENERAL_NER_CONVERSATION, TrainingConstants.TRAINING_TYPE_GENERAL_NER_CONVERSATION);
                put(TrainingConstants.TRAINING_TITLE_GENERAL_CHUNKER_BIASED, TrainingConstants.TRAINING_TYPE_GENERAL_CHUNKER_BIASED);
                put(TrainingConstants.TRAINING_TITLE_GENERAL_CHUNKER_UNBIASED, TrainingConstants.TRAINING_TYPE_GENERAL_CHUNKER_UNBIASED);
                put(TrainingConstants.TRAINING_TITLE_GENERAL_EXPLICIT_CHUNKER, TrainingConstants.TRAINING_TYPE_GENERAL_EXPLICIT_CHUNKER);
                put(TrainingConstants.TRAINING_TITLE_GENERAL_POS, TrainingConstants.TRAINING_TYPE_GENERAL_POS);
                put(TrainingConstants.TRAINING_TITLE_OLD_TOKENIZER, TrainingConstants.TRAINING_TYPE_OLD_TOKENIZER);
                put(TrainingConstants.TRAINING_TITLE_NEW_TOKENIZER, TrainingConstants.TRAINING_TYPE_NEW_TOKENIZER);
                // The translation criteria titles come in NER and chunker pairs, one pair per
                // criteria kind: date, multi date, numeric, string, multi and top-bottom. A new
                // criteria kind needs both lines for both models to have a folder.
                put(TrainingConstants.TRAINING_TITLE_TRANSLATION_DATE_CRITERIA_NER, TrainingConstants.TRAINING_TYPE_TRANSLATION_DATE_CRITERIA_NER);
                put(TrainingConstants.TRAINING_TITLE_TRANSLATION_DATE_CRITERIA_CHUNKER, TrainingConstants.TRAINING_TYPE_TRANSLATION_DATE_CRITERIA_CHUNKER);
                put(TrainingConstants.TRAINING_TITLE_TRANSLATION_MULTI_DATE_CRITERIA_NER, TrainingConstants.TRAINING_TYPE_TRANSLATION_MULTI_DATE_CRITERIA_NER);
                put(TrainingConstants.TRAINING_TITLE_TRANSLATION_MULTI_DATE_CRITERIA_CHUNKER, TrainingConstants.TRAINING_TYPE_TRANSLATION_MULTI_DATE_CRITERIA_CHUNKER);
                put(TrainingConstants.TRAINING_TITLE_TRANSLATION_NUMERIC_CRITERIA_NER, TrainingConstants.TRAINING_TYPE_TRANSLATION_NUMERIC_CRITERIA_NER);
                put(TrainingConstants.TRAINING_TITLE_TRANSLATION_NUMERIC_CRITERIA_CHUNKER, TrainingConstants.TRAINING_TYPE_TRANSLATION_NUMERIC_CRITERIA_CHUNKER);
                put(TrainingConstants.TRAINING_TITLE_TRANSLATION_STRING_CRITERIA_NER, TrainingConstants.TRAINING_TYPE_TRANSLATION_STRING_CRITERIA_NER);
                put(TrainingConstants.TRAINING_TITLE_TRANSLATION_STRING_CRITERIA_CHUNKER, TrainingConstants.TRAINING_TYPE_TRANSLATION_STRING_CRITERIA_CHUNKER);
                put(TrainingConstants.TRAINING_TITLE_TRANSLATION_MULTI_CRITERIA_NER, TrainingConstants.TRAINING_TYPE_TRANSLATION_MULTI_CRITERIA_NER);
                put(TrainingConstants.TRAINING_TITLE_TRANSLATION_MULTI_CRITERIA_CHUNKER, TrainingConstants.TRAINING_TYPE_TRANSLATION_MULTI_CRITERIA_CHUNKER);
                put(TrainingConstants.TRAINING_TITLE_TRANSLATION_TOPBOTTOM_CRITERIA_NER, TrainingConstants.TRAINING_TYPE_TRANSLATION_TOPBOTTOM_CRITERIA_NER);
                put(TrainingConstants.TRAINING_TITLE_TRANSLATION_TOPBOTTOM_CRITERIA_CHUNKER, TrainingConstants.TRAINING_TYPE_TRANSLATION_TOPBOTTOM_CRITERIA_CHUNKER);
                // The three detector titles have an NER entry only, with no chunker counterpart.
                put(TrainingConstants.TRAINING_TITLE_TRANSLATION_DATE_DETECTOR_NER, TrainingConstants.TRAINING_TYPE_TRANSLATION_DATE_DETECTOR_NER);
                put(TrainingConstants.TRAINING_TITLE_TRANSLATION_CRITERIA_DETECTOR_NER, TrainingConstants.TRAINING_TYPE_TRANSLATION_CRITERIA_DETECTOR_NER);
                put(TrainingConstants.TRAINING_TITLE_TRANSLATION_STRING_DETECTOR_NER, TrainingConstants.TRAINING_TYPE_TRANSLATION_STRING_DETECTOR_NER);
                put(TrainingConstants.TRAINING_TITLE_AUTOSUGGEST_BACKUP, TrainingConstants.TRAINING_TYPE_AUTOSUGGEST_BACKUP);
                put(TrainingConstants.TRAINING_TITLE_AUTOSUGGEST_CREAMY, TrainingConstants.TRAINING_TYPE_AUTOSUGGEST_CREAMY);
                put(TrainingConstants.TRAINING_TITLE_AUTOSUGGEST_NONCREAMY, TrainingConstants.TRAINING_TYPE_AUTOSUGGEST_NONCREAMY);
                put(TrainingConstants.TRAINING_TITLE_AUTOSUGGEST_CONVERSATION, TrainingConstants.TRAINING_TYPE_AUTOSUGGEST_CONVERSATION);
                // Key and value are separate constants and their names need not follow the same
                // pattern; lookups go by the string value of the title constant, so renaming a
                // value constant leaves the key unchanged.
                put(TrainingConstants.TRAINING_TITLE_GENERAL_CONVERSATION_ACTIONFINDER_NER, TrainingConstants.TRAINING_TYPE_CONVERSATION_ACTIONFINDER_NER);
                put(TrainingConstants.TRAINING_TITLE_GENERAL_CONVERSATION_INPUTDETECTOR, TrainingConstants.TRAINING_TYPE_GENERAL_CONVERSATION_INPUTDETECTOR);
                put(TrainingConstants.TRAINING_TITLE_GENERAL_CONVERSATION_CHITCHAT, TrainingConstants.TRAINING_TYPE_CONVERSATION_CHITCHAT);
                put(TrainingConstants.TRAINING_TITLE_GENERAL_CONVERSATION_TASKENTITIESEXTRACTION, TrainingConstants.TRAINING_TYPE_CONVERSATION_TASKENTITIESEXTRACTION);
                put(TrainingConstants.TRAINING_TITLE_EXPRESSION_DETECTOR, TrainingConstants.TRAINING_TYPE_EXPRESSION_DETECTOR);
                put(TrainingConstants.TRAINING_TITLE_INTENT_CALENDAR_EVENT, TrainingConstants.TRAINING_TYPE_INTENT_CALENDAR_EVENT);
            }
        };
        // HashMap keeps no insertion order, so code iterating this map sees entries in hash order,
        // not in the order of the puts above.
        return trainerTypeMap;
    }
}
