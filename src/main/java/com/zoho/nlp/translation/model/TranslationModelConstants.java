/*
 * Gathers the string keys for translation models: property keys built by
 * TranslationModelUtil.getValue from a translation type and a model kind, domain names, group
 * names, and arrays grouping them. When the class initializes, the getValue fields are computed
 * and then the static block fills two maps from model property keys to domain names. ModelHandler
 * builds the same getValue keys to decide which models, dictionaries and pattern files to load for
 * each type.
 */
package com.zoho.nlp.translation.model;

import java.util.HashMap;
import java.util.Map;

import static com.zoho.nlp.translation.TranslationEngine.TranslationType.DATE_CRITERIA;
import static com.zoho.nlp.translation.TranslationEngine.TranslationType.MULTI_CRITERIA;
import static com.zoho.nlp.translation.TranslationEngine.TranslationType.MULTI_DATE_CRITERIA;
import static com.zoho.nlp.translation.TranslationEngine.TranslationType.NUMERIC_CRITERIA;
import static com.zoho.nlp.translation.TranslationEngine.TranslationType.STRING_CRITERIA;
import static com.zoho.nlp.translation.TranslationEngine.TranslationType.TOP_BOTTOM_CRITERIA;

public class TranslationModelConstants {

    /**
     * Maps NER property keys to domain names. It covers both the six translation models and the
     * three detectors, and the static block at the end fills it.
     */
    public static final Map<String, String> TRANSLATION_NER_MODEL_MAP = new HashMap<>();
    /**
     * Maps chunker property keys to domain names. It gets the six translation types and no
     * detector entries.
     */
    public static final Map<String, String> TRANSLATION_CHUNKER_MODEL_MAP = new HashMap<>();

    /**
     * These four model kinds are the second argument to getValue. ModelHandler uses the same four,
     * so a key built here equals the key it looks up for the same type and kind.
     */
    public static final String TRANSLATION_NER = "TRANSLATION_NER";
    public static final String TRANSLATION_CHUNKER = "TRANSLATION_CHUNKER";
    public static final String TRANSLATION_DICTIONARY = "TRANSLATION_DICTIONARY";
    public static final String DETECTOR_NER = "DETECTOR_NER";

    /**
     * Each value is getValue(type, TRANSLATION_NER), computed when the class initializes. For
     * example, DATE_CRITERIA gives the key ModelHandler checks for the date NER model.
     */
    public static final String TRANSLATION_NER_MODEL_DATE = TranslationModelUtil.getValue(DATE_CRITERIA, TRANSLATION_NER);
    public static final String TRANSLATION_NER_MODEL_NUMERICCRITERIA = TranslationModelUtil.getValue(NUMERIC_CRITERIA, TRANSLATION_NER);
    public static final String TRANSLATION_NER_MODEL_STRINGCRITERIA = TranslationModelUtil.getValue(STRING_CRITERIA, TRANSLATION_NER);
    public static final String TRANSLATION_NER_MODEL_TOPBOTTOMCRITERIA = TranslationModelUtil.getValue(TOP_BOTTOM_CRITERIA, TRANSLATION_NER);
    public static final String TRANSLATION_NER_MODEL_MULTIDATECRITERIA = TranslationModelUtil.getValue(MULTI_DATE_CRITERIA, TRANSLATION_NER);
    public static final String TRANSLATION_NER_MODEL_MULTICRITERIA = TranslationModelUtil.getValue(MULTI_CRITERIA, TRANSLATION_NER);

    /**
     * Detector NER keys exist only for date, string and numeric criteria. They are left out of
     * APPPROPERTY_NER_MODEL but are added to TRANSLATION_NER_MODEL_MAP.
     */
    public static final String TRANSLATION_NER_MODEL_DATE_DETECTOR = TranslationModelUtil.getValue(DATE_CRITERIA, DETECTOR_NER);
    public static final String TRANSLATION_NER_MODEL_STRING_CRITERIA_DETECTOR = TranslationModelUtil.getValue(STRING_CRITERIA, DETECTOR_NER);
    public static final String TRANSLATION_NER_MODEL_NUMERIC_DETECTOR = TranslationModelUtil.getValue(NUMERIC_CRITERIA, DETECTOR_NER);
    /**
     * Holds the six translation NER keys in the same type order as DOMAIN_NER_ALL. So the key at a
     * given index refers to the same type as the domain name at that index, for example index 3 is
     * top-bottom in both.
     */
    public static final String[] APPPROPERTY_NER_MODEL = {
        TRANSLATION_NER_MODEL_DATE,
        TRANSLATION_NER_MODEL_NUMERICCRITERIA,
        TRANSLATION_NER_MODEL_STRINGCRITERIA,
        TRANSLATION_NER_MODEL_TOPBOTTOMCRITERIA,
        TRANSLATION_NER_MODEL_MULTIDATECRITERIA,
        TRANSLATION_NER_MODEL_MULTICRITERIA};


    /**
     * These domain names are the values of the two model maps. The three detector names appear
     * only as values in TRANSLATION_NER_MODEL_MAP and are not in DOMAIN_NER_ALL.
     */
    public static final String TRANSLATION_DATE = "date_criteria";
    public static final String TRANSLATION_NUMERICCRITERIA = "numeric_criteria";
    public static final String TRANSLATION_STRINGCRITERIA = "string_criteria";
    public static final String TRANSLATION_TOPBOTTOMCRITERIA = "topbottom_criteria";
    public static final String TRANSLATION_MULTIDATECRITERIA = "multi_date_criteria";
    public static final String TRANSLATION_MULTICRITERIA = "multi_criteria";
    public static final String TRANSLATION_DATE_DETECTOR = "date_detector";
    public static final String TRANSLATION_NUMERIC_DETECTOR = "numeric_detector";
    public static final String TRANSLATION_STRING_DETECTOR = "string_detector";

    public static final String[] DOMAIN_NER_ALL = {
        TRANSLATION_DATE,
        TRANSLATION_NUMERICCRITERIA,
        TRANSLATION_STRINGCRITERIA,
        TRANSLATION_TOPBOTTOMCRITERIA,
        TRANSLATION_MULTIDATECRITERIA,
        TRANSLATION_MULTICRITERIA
    };

    /**
     * Each chunker key is built the same way as the NER keys above, but with TRANSLATION_CHUNKER
     * as the model kind.
     */
    public static final String TRANSLATION_CHUNKER_MODEL_DATE = TranslationModelUtil.getValue(DATE_CRITERIA, TRANSLATION_CHUNKER);
    public static final String TRANSLATION_CHUNKER_MODEL_NUMERICCRITERIA = TranslationModelUtil.getValue(NUMERIC_CRITERIA, TRANSLATION_CHUNKER);
    public static final String TRANSLATION_CHUNKER_MODEL_STRINGCRITERIA = TranslationModelUtil.getValue(STRING_CRITERIA, TRANSLATION_CHUNKER);
    public static final String TRANSLATION_CHUNKER_MODEL_TOPBOTTOMCRITERIA = TranslationModelUtil.getValue(TOP_BOTTOM_CRITERIA, TRANSLATION_CHUNKER);
    public static final String TRANSLATION_CHUNKER_MODEL_MULTIDATECRITERIA = TranslationModelUtil.getValue(MULTI_DATE_CRITERIA, TRANSLATION_CHUNKER);
    public static final String TRANSLATION_CHUNKER_MODEL_MULTICRITERIA = TranslationModelUtil.getValue(MULTI_CRITERIA, TRANSLATION_CHUNKER);
    /**
     * Uses the same type order as APPPROPERTY_NER_MODEL and DOMAIN_NER_ALL.
     */
    public static final String[] APPPROPERTY_CHUNK_MODEL = {TRANSLATION_CHUNKER_MODEL_DATE, TRANSLATION_CHUNKER_MODEL_NUMERICCRITERIA, TRANSLATION_CHUNKER_MODEL_STRINGCRITERIA, TRANSLATION_CHUNKER_MODEL_TOPBOTTOMCRITERIA, TRANSLATION_CHUNKER_MODEL_MULTIDATECRITERIA, TRANSLATION_CHUNKER_MODEL_MULTICRITERIA};

    /**
     * Group names hold the same strings as the domain names above. For example,
     * TRANSLATION_GROUP_MULTIFILTERS is "multi_criteria", as is TRANSLATION_MULTICRITERIA.
     */
    public static final String TRANSLATION_GROUP_DATE = "date_criteria";
    public static final String TRANSLATION_GROUP_NUMERICCRITERIA = "numeric_criteria";
    public static final String TRANSLATION_GROUP_STRINGCRITERIA = "string_criteria";
    public static final String TRANSLATION_GROUP_TOPBOTTOMCRITERIA = "topbottom_criteria";
    public static final String TRANSLATION_GROUP_MULTIDATECRITERIA = "multi_date_criteria";
    public static final String TRANSLATION_GROUP_MULTIFILTERS = "multi_criteria";
    public static final String[] DOMAIN_GROUP_ALL = {TRANSLATION_GROUP_DATE, TRANSLATION_GROUP_NUMERICCRITERIA, TRANSLATION_GROUP_STRINGCRITERIA, TRANSLATION_GROUP_TOPBOTTOMCRITERIA, TRANSLATION_GROUP_MULTIDATECRITERIA, TRANSLATION_GROUP_MULTIFILTERS};


    /**
     * Only date, numeric and top-bottom get a dictionary key here. For string criteria,
     * ModelHandler treats the same kind of key as a signal to load patterns through
     * StringCriteriaPatternHandler instead of DictionaryHandler.
     */
    public static final String TRANSLATION_DATEDICTIONARY_FILE = TranslationModelUtil.getValue(DATE_CRITERIA, TRANSLATION_DICTIONARY);
    public static final String TRANSLATION_NUMERICDICTIONARY_FILE = TranslationModelUtil.getValue(NUMERIC_CRITERIA, TRANSLATION_DICTIONARY);
    public static final String TRANSLATION_TOPBOTTOMDICTIONARY_FILE = TranslationModelUtil.getValue(TOP_BOTTOM_CRITERIA, TRANSLATION_DICTIONARY);
    public static final String TRANSLATION_STRINGCRITERIA_PATTERNS_FILE = TranslationModelUtil.getValue(STRING_CRITERIA, TRANSLATION_DICTIONARY);
    /**
     * Unlike the keys above, these are fixed property names and are not built with getValue.
     */
    public static final String TRANSLATION_DATE_DEFAULT_PROPERTIES_FILE = "TRANSLATION_DATE_DEFAULT_PROPERTIES";
    public static final String TRANSLATION_DATE_SERVICE_PROPERTIES_FILE = "TRANSLATION_DATE_SERVICE_PROPERTIES";
    public static final String TRANSLATION_DATE_DETECTOR_DICTIONARY_FILE = "DATE_DETECTOR_CONSTANT_DICTIONARY_FILE";

    public static final String TRANSLATION_PROPERTIES_FILE_NAME = "./conf/nlp_translation_properties.txt";

    /**
     * Fixed detector property names, spelled apart from the getValue-built detector keys above.
     * Nothing in this class links the two sets.
     */
    public static final String TRANSPROPERTY_DATE_DETECTOR_NER_MODEL = "DATE_CRITERIA_DETECTOR_NER";
    public static final String TRANSPROPERTY_STRING_DETECTOR_NER_MODEL = "STRING_CRITERIA_DETECTOR_NER";
    public static final String TRANSPROPERTY_NUMERIC_DETECTOR_NER_MODEL = "NUMERIC_CRITERIA_DETECTOR_NER";

    /**
     * Set while the date detector model is trained: its token features then read the token class
     * map of the training data.
     */
    public static boolean isDateDetectorTraining = false;

    static {

        // The static block runs after every field above has its value, so these puts use the
        // computed getValue keys. If two keys were equal, the later put would overwrite the
        // earlier one.
        TRANSLATION_NER_MODEL_MAP.put(TRANSLATION_NER_MODEL_DATE, TRANSLATION_DATE);
        TRANSLATION_NER_MODEL_MAP.put(TRANSLATION_NER_MODEL_NUMERICCRITERIA, TRANSLATION_NUMERICCRITERIA);
        TRANSLATION_NER_MODEL_MAP.put(TRANSLATION_NER_MODEL_STRINGCRITERIA, TRANSLATION_STRINGCRITERIA);
        TRANSLATION_NER_MODEL_MAP.put(TRANSLATION_NER_MODEL_TOPBOTTOMCRITERIA, TRANSLATION_TOPBOTTOMCRITERIA);
        TRANSLATION_NER_MODEL_MAP.put(TRANSLATION_NER_MODEL_MULTIDATECRITERIA, TRANSLATION_MULTIDATECRITERIA);
        TRANSLATION_NER_MODEL_MAP.put(TRANSLATION_NER_MODEL_MULTICRITERIA, TRANSLATION_MULTICRITERIA);

        // Detector keys go into the same NER map, so a lookup by key alone cannot tell a detector
        // from a translation model. Only the domain name shows which it is.
        TRANSLATION_NER_MODEL_MAP.put(TRANSLATION_NER_MODEL_DATE_DETECTOR, TRANSLATION_DATE_DETECTOR);
        TRANSLATION_NER_MODEL_MAP.put(TRANSLATION_NER_MODEL_NUMERIC_DETECTOR, TRANSLATION_NUMERIC_DETECTOR);
        TRANSLATION_NER_MODEL_MAP.put(TRANSLATION_NER_MODEL_STRING_CRITERIA_DETECTOR, TRANSLATION_STRING_DETECTOR);

        // The chunker map gets six puts, one per translation type, matching
        // APPPROPERTY_CHUNK_MODEL.
        TRANSLATION_CHUNKER_MODEL_MAP.put(TRANSLATION_CHUNKER_MODEL_DATE, TRANSLATION_DATE);
        TRANSLATION_CHUNKER_MODEL_MAP.put(TRANSLATION_CHUNKER_MODEL_NUMERICCRITERIA, TRANSLATION_NUMERICCRITERIA);
        TRANSLATION_CHUNKER_MODEL_MAP.put(TRANSLATION_CHUNKER_MODEL_STRINGCRITERIA, TRANSLATION_STRINGCRITERIA);
        TRANSLATION_CHUNKER_MODEL_MAP.put(TRANSLATION_CHUNKER_MODEL_TOPBOTTOMCRITERIA, TRANSLATION_TOPBOTTOMCRITERIA);
        TRANSLATION_CHUNKER_MODEL_MAP.put(TRANSLATION_CHUNKER_MODEL_MULTIDATECRITERIA, TRANSLATION_MULTIDATECRITERIA);
        TRANSLATION_CHUNKER_MODEL_MAP.put(TRANSLATION_CHUNKER_MODEL_MULTICRITERIA, TRANSLATION_MULTICRITERIA);

    }
}
