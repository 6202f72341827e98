package com.zoho.nlp.wordprediction.markov.model;

/**
 * Next-word finder model types and the app properties that hold their model paths, in the same
 * order.
 */
public class ModelConstants {

    public static final String[] MODEL_TYPES = {"CREAMY", "NONCREAMY", "BACKUP"};

    public static final String[] APPPROPERTY_NFW_MODEL = {"RAZ_CREAMY_AUTOSUGGEST_MODEL", "RAZ_NONCREAMY_AUTOSUGGEST_MODEL", "RAZ_BACKUP_AUTOSUGGEST_MODEL"};
}
