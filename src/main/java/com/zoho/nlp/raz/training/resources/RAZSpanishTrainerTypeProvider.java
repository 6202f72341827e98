/*
 * Builds the Spanish counterpart of the English title-to-folder table, a smaller set of 14 entries
 * created afresh on each call to getTrainerTypes. Titles that appear only in the English table,
 * such as POS, the tokenizers, string and multi criteria, chitchat and the intent and expression
 * detectors, have no Spanish folder here.
 */
package com.zoho.nlp.raz.training.resources;

import com.zoho.nlp.training.TrainingConstants;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps each Spanish trainer type name to the directory that holds its training parameters. Every
 * key ends in _SPANISH, so it does not collide with the English keys when RAZTrainerTypes merges
 * them.
 */
public class RAZSpanishTrainerTypeProvider implements RAZTrainerTypeProvider {
    /**
     * Like the English provider, nothing is cached, so each call returns an independent map that a
     * caller may change freely.
     */
    @Override
    public Map<String, String> getTrainerTypes() {
        // The anonymous HashMap subclass fills itself in its initializer block before being
        // returned; a repeated title value would overwrite the earlier put.
        HashMap<String, String> trainerTypeMap = new HashMap<String, String>() {
            {
                put(TrainingConstants.TRAINING_TITLE_GENERAL_NER_UNBIASED_SPANISH, TrainingConstants.TRAINING_TYPE_GENERAL_NER_UNBIASED_SPANISH);
                put(TrainingConstants.TRAINING_TITLE_GENERAL_NER_CONVERSATION_SPANISH, TrainingConstants.TRAINING_TYPE_GENERAL_NER_CONVERSATION_SPANISH);
                put(TrainingConstants.TRAINING_TITLE_GENERAL_EXPLICIT_CHUNKER_SPANISH, TrainingConstants.TRAINING_TYPE_GENERAL_EXPLICIT_CHUNKER_SPANISH);
                // Criteria titles are paired NER and chunker for date, numeric and top-bottom
                // only; the date detector has an NER entry alone.
                put(TrainingConstants.TRAINING_TITLE_TRANSLATION_DATE_CRITERIA_NER_SPANISH, TrainingConstants.TRAINING_TYPE_TRANSLATION_DATE_CRITERIA_NER_SPANISH);
                put(TrainingConstants.TRAINING_TITLE_TRANSLATION_DATE_CRITERIA_CHUNKER_SPANISH, TrainingConstants.TRAINING_TYPE_TRANSLATION_DATE_CRITERIA_CHUNKER_SPANISH);
                put(TrainingConstants.TRAINING_TITLE_TRANSLATION_NUMERIC_CRITERIA_NER_SPANISH, TrainingConstants.TRAINING_TYPE_TRANSLATION_NUMERIC_CRITERIA_NER_SPANISH);
                put(TrainingConstants.TRAINING_TITLE_TRANSLATION_NUMERIC_CRITERIA_CHUNKER_SPANISH, TrainingConstants.TRAINING_TYPE_TRANSLATION_NUMERIC_CRITERIA_CHUNKER_SPANISH);
                put(TrainingConstants.TRAINING_TITLE_TRANSLATION_TOPBOTTOM_CRITERIA_NER_SPANISH, TrainingConstants.TRAINING_TYPE_TRANSLATION_TOPBOTTOM_CRITERIA_NER_SPANISH);
                put(TrainingConstants.TRAINING_TITLE_TRANSLATION_TOPBOTTOM_CRITERIA_CHUNKER_SPANISH, TrainingConstants.TRAINING_TYPE_TRANSLATION_TOPBOTTOM_CRITERIA_CHUNKER_SPANISH);
                put(TrainingConstants.TRAINING_TITLE_TRANSLATION_DATE_DETECTOR_NER_SPANISH, TrainingConstants.TRAINING_TYPE_TRANSLATION_DATE_DETECTOR_NER_SPANISH);
                put(TrainingConstants.TRAINING_TITLE_AUTOSUGGEST_CREAMY_SPANISH, TrainingConstants.TRAINING_TYPE_AUTOSUGGEST_CREAMY_SPANISH);
                put(TrainingConstants.TRAINING_TITLE_AUTOSUGGEST_NONCREAMY_SPANISH, TrainingConstants.TRAINING_TYPE_AUTOSUGGEST_NONCREAMY_SPANISH);
                put(TrainingConstants.TRAINING_TITLE_GENERAL_CONVERSATION_ACTION_FINDER_NER_SPANISH, TrainingConstants.TRAINING_TYPE_GENERAL_ACTION_FINDER_NER_SPANISH);
                put(TrainingConstants.TRAINING_TITLE_GENERAL_CONVERSATION_INPUTDETECTOR_SPANISH, TrainingConstants.TRAINING_TYPE_GENERAL_CONVERSATION_INPUTDETECTOR_SPANISH);
            }
        };
        // Iteration order is HashMap order, not the order of the puts.
        return trainerTypeMap;
    }
}
