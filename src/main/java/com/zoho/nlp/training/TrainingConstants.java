/*
 * Holds only string constants: keys for entries in a training parameter file, title names for
 * training jobs, relative folder paths for those jobs, separator characters and two status words.
 * Titles and paths form loose pairs by name, such as TRAINING_TITLE_GENERAL_POS with
 * TRAINING_TYPE_GENERAL_POS, with English, Spanish, French and Portuguese variants. There is no
 * state and no method, and every member is a public static final String set by a constant
 * expression, so each value is a compile-time constant.
 */
package com.zoho.nlp.training;

/**
 * Because each field is a compile-time constant, the Java compiler copies its value into any class
 * that reads it. Editing a value here therefore reaches those classes only after they are
 * recompiled as well.
 */
public class TrainingConstants {

   /**
    * Every TRAINING_TYPE path below that starts with "trainingdata/" also ends in a slash, so this
    * name can be appended directly. For example, TRAINING_TYPE_GENERAL_POS + TRAINING_PARAM_FILE
    * gives "trainingdata/zreports/General/pos/english/trainingparams/trainingparams.txt".
    */
   public static final String TRAINING_PARAM_FILE = "trainingparams.txt";

   /**
    * The TRAINING_PARAM values are the literal keys, and String.equals and map lookups compare
    * them exactly and case-sensitively. A key written as "Lang" would not match "lang".
    */
   public static final String TRAINING_PARAM_LANGUAGE = "lang";
   public static final String TRAINING_PARAM_PROPERTIES = "params";
   public static final String TRAINING_PARAM_MODEL = "model";
   public static final String TRAINING_PARAM_ANNOTATION_CONFIG = "annotationConfig";
   public static final String TRAINING_PARAM_FEATUREGEN = "featuregen";
   /**
    * These two keys are unrelated strings, "featuregen" and "featureGenerators", so an entry
    * stored under one is not found under the other.
    */
   public static final String TRAINING_PARAM_FEATUREGEN_DOCCAT = "featureGenerators";
   public static final String TRAINING_PARAM_RESOURCES = "resources";
   public static final String TRAINING_PARAM_BRAT_DATA_DIR = "bratDataDir";
   public static final String TRAINING_PARAM_RECURSIVE = "recursive";
   public static final String TRAINING_PARAM_ENCODING = "encoding";
   public static final String TRAINING_PARAM_ALPHANUM_OPT = "alphaNumOpt";
   public static final String TRAINING_PARAM_FACTORY = "factory";
   public static final String TRAINING_PARAM_SEQUENCE_CODEC = "sequenceCodec";
   public static final String TRAINING_PARAM_SRC_DIR = "srcDir";
   public static final String TRAINING_PARAM_MODELS_DIR = "modelsDir";
   public static final String TRAINING_PARAM_TRAINER = "trainer";
   public static final String TRAINING_PARAM_POS_MODEL = "posmodel";
   public static final String TRAINING_PARAM_WORDNET = "wordnet";
   public static final String TRAINING_PARAM_DICTIONARY_RESOURCE = "dictionariesDir";
   public static final String TRAINING_PARAM_CONSTANT_DICTIONARY_RESOURCE = "constantDictionariesDir";
   public static final String TRAINING_PARAM_CLASS = "class";
   public static final String TRAINING_PARAM_TRAINING_TYPE = "trainingtype";
   public static final String TRAINING_PARAM_POLARITY_RESOURCE = "polarity";
   public static final String TRAINING_PARAM_ANNFILE = "annfile";
   public static final String TRAINING_PARAM_TXTFILE = "txtfile";
   /**
    * The key's text is "data", not anything resembling the constant's name, so a parameter file
    * must use "data" for this entry.
    */
   public static final String TRAINING_PARAM_OPENNLPFORMATFILE = "data";
   /**
    * This key is "resourceLoaderClass", while TRAINING_PARAM_CLASS above is the separate key
    * "class", so the two name different entries.
    */
   public static final String TRAINING_PARAM_TRAINING_CLASS = "resourceLoaderClass";
   public static final String TRAINING_PARAM_DATE_DETECTOR_NER_MODEL = "dateDetectorNERModel";
   /**
    * This value and the next one are the same string, "tokenClassFeatureFile". A lookup through
    * either constant therefore reads the same entry, and changing one value without the other
    * would split them into two keys.
    */
   public static final String TRAINING_PARAM_DATE_DETECTOR_TOKEN_CLASS_FEATURE = "tokenClassFeatureFile";
   public static final String TRAINING_PARAM_CRITERIA_DETECTOR_TOKEN_CLASS_FEATURE = "tokenClassFeatureFile";
   public static final String TRAINING_PARAM_NLP_CORE_IMPL_CLASS = "nlpCoreImplClass";
   public static final String TRAINING_PARAM_SERVICE_NAME = "serviceName";
   /**
    * These two keys are upper case with underscores, unlike the camel-case keys above, and must be
    * written that way because matching is exact.
    */
   public static final String TRAINING_PARAM_DATE_VARIABLES_FILE = "DATE_VARIABLES_FILE";
   public static final String TRAINING_PARAM_NUMERIC_VARIABLES_FILE = "NUMERIC_VARIABLES_FILE";

   /**
    * The compiler folds the two literals into the single literal
    * "trainingdata/dictionary/translation/MultiLanguageVariables". Unlike the TRAINING_TYPE
    * folders, it has no trailing slash, so joining a child name needs SLASH in between.
    */
   public static final String TRAINING_PARAM_VARIABLES_HOLDER = "trainingdata/"
      + "dictionary/translation/MultiLanguageVariables";

   /**
    * These three keys name constant-dictionary entries, held apart from
    * TRAINING_PARAM_CONSTANT_DICTIONARY_RESOURCE above, whose key is "constantDictionariesDir".
    */
   public static final String TRAINING_PARAM_RAZ_CONSTANT_DICTIONARY = "razConstantDictionary";
   public static final String TRAINING_PARAM_DATE_DETECTOR_CONSTANT_DICTIONARY = "dateDetectorConstantDictionary";
   public static final String TRAINING_PARAM_TOKENIZER_CONSTANT_DICTIONARY = "tokenizerConstantDictionary";

   /**
    * Each title's value spells its own constant name without the TRAINING_TITLE_ prefix. For
    * example, TRAINING_TITLE_GENERAL_NER_BIASED is "GENERAL_NER_BIASED", so a title string can be
    * checked with equals against these constants.
    */
   public static final String TRAINING_TITLE_GENERAL_NER_BIASED = "GENERAL_NER_BIASED";
   public static final String TRAINING_TITLE_GENERAL_NER_UNBIASED = "GENERAL_NER_UNBIASED";
   public static final String TRAINING_TITLE_GENERAL_NER_CONVERSATION = "GENERAL_NER_CONVERSATION";
   public static final String TRAINING_TITLE_GENERAL_CHUNKER_BIASED = "GENERAL_CHUNKER_BIASED";
   public static final String TRAINING_TITLE_GENERAL_CHUNKER_UNBIASED = "GENERAL_CHUNKER_UNBIASED";
   public static final String TRAINING_TITLE_GENERAL_EXPLICIT_CHUNKER = "GENERAL_EXPLICIT_CHUNKER";


   public static final String TRAINING_TITLE_GENERAL_POS = "GENERAL_POS";

   /**
    * These two titles pair with the tokenizer paths further down. Those paths differ only in their
    * last folder, "old_tokenizer/" versus "new_tokenizer/".
    */
   public static final String TRAINING_TITLE_OLD_TOKENIZER = "OLD_TOKENIZER";
   public static final String TRAINING_TITLE_NEW_TOKENIZER = "NEW_TOKENIZER";

   /**
    * The translation titles come in NER and CHUNKER pairs for each criteria kind: date,
    * multi-date, numeric, string, multi and top-bottom. The detector titles that follow have NER
    * variants only.
    */
   public static final String TRAINING_TITLE_TRANSLATION_DATE_CRITERIA_NER = "TRANSLATION_DATE_CRITERIA_NER";
   public static final String TRAINING_TITLE_TRANSLATION_DATE_CRITERIA_CHUNKER = "TRANSLATION_DATE_CRITERIA_CHUNKER";
   public static final String TRAINING_TITLE_TRANSLATION_MULTI_DATE_CRITERIA_NER =
      "TRANSLATION_MULTI_DATE_CRITERIA_NER";
   public static final String TRAINING_TITLE_TRANSLATION_MULTI_DATE_CRITERIA_CHUNKER = "TRANSLATION_MULTI_DATE_CRITERIA_CHUNKER";
   public static final String TRAINING_TITLE_TRANSLATION_NUMERIC_CRITERIA_NER = "TRANSLATION_NUMERIC_CRITERIA_NER";
   public static final String TRAINING_TITLE_TRANSLATION_NUMERIC_CRITERIA_CHUNKER = "TRANSLATION_NUMERIC_CRITERIA_CHUNKER";
   public static final String TRAINING_TITLE_TRANSLATION_STRING_CRITERIA_NER = "TRANSLATION_STRING_CRITERIA_NER";
   public static final String TRAINING_TITLE_TRANSLATION_STRING_CRITERIA_CHUNKER = "TRANSLATION_STRING_CRITERIA_CHUNKER";
   public static final String TRAINING_TITLE_TRANSLATION_MULTI_CRITERIA_NER = "TRANSLATION_MULTI_CRITERIA_NER";
   public static final String TRAINING_TITLE_TRANSLATION_MULTI_CRITERIA_CHUNKER = "TRANSLATION_MULTI_CRITERIA_CHUNKER";
   public static final String TRAINING_TITLE_TRANSLATION_TOPBOTTOM_CRITERIA_NER = "TRANSLATION_TOPBOTTOM_CRITERIA_NER";
   public static final String TRAINING_TITLE_TRANSLATION_TOPBOTTOM_CRITERIA_CHUNKER = "TRANSLATION_TOPBOTTOM_CRITERIA_CHUNKER";
   public static final String TRAINING_TITLE_TRANSLATION_DATE_DETECTOR_NER = "TRANSLATION_DATE_DETECTOR_NER";
   public static final String TRAINING_TITLE_TRANSLATION_CRITERIA_DETECTOR_NER = "TRANSLATION_CRITERIA_DETECTOR_NER";
   public static final String TRAINING_TITLE_TRANSLATION_DATE_DETECTOR_NER_SPANISH = "TRANSLATION_DATE_DETECTOR_NER_SPANISH";
   public static final String TRAINING_TITLE_TRANSLATION_STRING_DETECTOR_NER = "TRANSLATION_STRING_DETECTOR_NER";
   
   public static final String TRAINING_TITLE_AUTOSUGGEST_BACKUP = "AUTOSUGGEST_BACKUP";
   public static final String TRAINING_TITLE_AUTOSUGGEST_CREAMY = "AUTOSUGGEST_CREAMY";
   public static final String TRAINING_TITLE_AUTOSUGGEST_NONCREAMY = "AUTOSUGGEST_NONCREAMY";
   public static final String TRAINING_TITLE_AUTOSUGGEST_CONVERSATION = "AUTOSUGGEST_CONVERSATION";

   /**
    * The path constant for this title's folder is named
    * TRAINING_TYPE_CONVERSATION_ACTIONFINDER_NER, without the GENERAL_ word. Its Spanish
    * counterpart is TRAINING_TYPE_GENERAL_ACTION_FINDER_NER_SPANISH, so search these by folder
    * rather than by name.
    */
   public static final String TRAINING_TITLE_GENERAL_CONVERSATION_ACTIONFINDER_NER =
      "GENERAL_CONVERSATION_ACTIONFINDER_NER";
   public static final String TRAINING_TITLE_GENERAL_CONVERSATION_ACTION_FINDER_NER_SPANISH = "GENERAL_CONVERSATION_ACTION_FINDER_NER_SPANISH";
   public static final String TRAINING_TITLE_GENERAL_CONVERSATION_INPUTDETECTOR = "GENERAL_CONVERSATION_INPUTDETECTOR";
   public static final String TRAINING_TITLE_GENERAL_CONVERSATION_INPUTDETECTOR_SPANISH = "GENERAL_CONVERSATION_INPUTDETECTOR_SPANISH";
   public static final String TRAINING_TITLE_GENERAL_NER_UNBIASED_SPANISH = "GENERAL_NER_UNBIASED_SPANISH";
   public static final String TRAINING_TITLE_GENERAL_NER_CONVERSATION_SPANISH = "GENERAL_NER_CONVERSATION_SPANISH";
   public static final String TRAINING_TITLE_GENERAL_EXPLICIT_CHUNKER_SPANISH = "GENERAL_EXPLICIT_CHUNKER_SPANISH";
   public static final String TRAINING_TITLE_TRANSLATION_DATE_CRITERIA_NER_SPANISH = "TRANSLATION_DATE_CRITERIA_NER_SPANISH";
   public static final String TRAINING_TITLE_TRANSLATION_DATE_CRITERIA_CHUNKER_SPANISH = "TRANSLATION_DATE_CRITERIA_CHUNKER_SPANISH";
   public static final String TRAINING_TITLE_TRANSLATION_NUMERIC_CRITERIA_NER_SPANISH = "TRANSLATION_NUMERIC_CRITERIA_NER_SPANISH";
   public static final String TRAINING_TITLE_TRANSLATION_NUMERIC_CRITERIA_CHUNKER_SPANISH = "TRANSLATION_NUMERIC_CRITERIA_CHUNKER_SPANISH";
   public static final String TRAINING_TITLE_TRANSLATION_TOPBOTTOM_CRITERIA_NER_SPANISH = "TRANSLATION_TOPBOTTOM_CRITERIA_NER_SPANISH";
   public static final String TRAINING_TITLE_TRANSLATION_TOPBOTTOM_CRITERIA_CHUNKER_SPANISH ="TRANSLATION_TOPBOTTOM_CRITERIA_CHUNKER_SPANISH";
   public static final String TRAINING_TITLE_AUTOSUGGEST_CREAMY_SPANISH = "AUTOSUGGEST_CREAMY_SPANISH";
   public static final String TRAINING_TITLE_AUTOSUGGEST_NONCREAMY_SPANISH = "AUTOSUGGEST_NONCREAMY_SPANISH";
   public static final String TRAINING_TITLE_GENERAL_CONVERSATION_CHITCHAT = "GENERAL_CONVERSATION_CHITCHAT";
   public static final String TRAINING_TITLE_GENERAL_CONVERSATION_TASKENTITIESEXTRACTION = "GENERAL_CONVERSATION_TASKENTITIESEXTRACTION";
   public static final String TRAINING_TITLE_EXPRESSION_DETECTOR = "EXPRESSION_DETECTOR";

   /**
    * The French chunker path for the next title is named
    * TRAINING_TYPE_GENERAL_UNBIASED_CHUNKER_FRENCH, with its words in a different order. The
    * Portuguese pair below follows the same pattern.
    */
   public static final String TRAINING_TITLE_GENERAL_NER_UNBIASED_FRENCH = "GENERAL_NER_UNBIASED_FRENCH";
   public static final String TRAINING_TITLE_GENERAL_CHUNKER_UNBIASED_FRENCH = "GENERAL_CHUNKER_UNBIASED_FRENCH";
  
   
   
 public static final String TRAINING_TITLE_TRANSLATION_DATE_DETECTOR_NER_FRENCH = "TRANSLATION_DATE_DETECTOR_NER_FRENCH";
   
   public static final String TRAINING_TITLE_TRANSLATION_NUMERIC_CRITERIA_NER_FRENCH = "TRANSLATION_NUMERIC_CRITERIA_NER_FRENCH";
   public static final String TRAINING_TITLE_TRANSLATION_NUMERIC_CRITERIA_CHUNKER_FRENCH = "TRANSLATION_NUMERIC_CRITERIA_CHUNKER_FRENCH";
  
   public static final String TRAINING_TITLE_TRANSLATION_DATE_CRITERIA_NER_FRENCH = "TRANSLATION_DATE_CRITERIA_NER_FRENCH";
   public static final String TRAINING_TITLE_TRANSLATION_DATE_CRITERIA_CHUNKER_FRENCH = "TRANSLATION_DATE_CRITERIA_CHUNKER_FRENCH";
  
   public static final String TRAINING_TITLE_TRANSLATION_TOPBOTTOM_CRITERIA_NER_FRENCH = "TRANSLATION_TOPBOTTOM_CRITERIA_NER_FRENCH";
   public static final String TRAINING_TITLE_TRANSLATION_TOPBOTTOM_CRITERIA_CHUNKER_FRENCH = "TRANSLATION_TOPBOTTOM_CRITERIA_CHUNKER_FRENCH";
    
   
   public static final String TRAINING_TITLE_AUTOSUGGEST_CREAMY_FRENCH = "AUTOSUGGEST_CREAMY_FRENCH";
   public static final String TRAINING_TITLE_AUTOSUGGEST_NONCREAMY_FRENCH = "AUTOSUGGEST_NONCREAMY_FRENCH";

   public static final String TRAINING_TITLE_INTENT_CALENDAR_EVENT = "INTENT_CALENDAR_EVENT";
   
   public static final String TRAINING_TITLE_GENERAL_NER_UNBIASED_PORTUGUESE = "GENERAL_NER_UNBIASED_PORTUGUESE";
   public static final String TRAINING_TITLE_GENERAL_CHUNKER_UNBIASED_PORTUGUESE = "GENERAL_CHUNKER_UNBIASED_PORTUGUESE";
   public static final String TRAINING_TITLE_TRANSLATION_DATE_DETECTOR_NER_PORTUGUESE = "TRANSLATION_DATE_DETECTOR_NER_PORTUGUESE";
   public static final String TRAINING_TITLE_TRANSLATION_NUMERIC_CRITERIA_NER_PORTUGUESE = "TRANSLATION_NUMERIC_CRITERIA_NER_PORTUGUESE";
   public static final String TRAINING_TITLE_TRANSLATION_NUMERIC_CRITERIA_CHUNKER_PORTUGUESE = "TRANSLATION_NUMERIC_CRITERIA_CHUNKER_PORTUGUESE";
   public static final String TRAINING_TITLE_TRANSLATION_TOPBOTTOM_CRITERIA_NER_PORTUGUESE = "TRANSLATION_TOPBOTTOM_CRITERIA_NER_PORTUGUESE";
   public static final String TRAINING_TITLE_TRANSLATION_TOPBOTTOM_CRITERIA_CHUNKER_PORTUGUESE = "TRANSLATION_TOPBOTTOM_CRITERIA_CHUNKER_PORTUGUESE";
   public static final String TRAINING_TITLE_TRANSLATION_DATE_CRITERIA_NER_PORTUGUESE = "TRANSLATION_DATE_CRITERIA_NER_PORTUGUESE";
   public static final String TRAINING_TITLE_TRANSLATION_DATE_CRITERIA_CHUNKER_PORTUGUESE = "TRANSLATION_DATE_CRITERIA_CHUNKER_PORTUGUESE";
   
   /**
    * Each path is relative and formed as "trainingdata/" plus a subpath, folded into one literal
    * at compile time. The layout is domain, then task, then language, then variant. Here that
    * gives "trainingdata/zreports/General/ner/english/trainingparams/biased/".
    */
   public static final String TRAINING_TYPE_GENERAL_NER_BIASED =
      "trainingdata/" + "zreports/General/ner/english/trainingparams/biased/";
   public static final String TRAINING_TYPE_GENERAL_NER_UNBIASED =
      "trainingdata/" + "zreports/General/ner/english/trainingparams/unbiased/";
   public static final String TRAINING_TYPE_GENERAL_NER_CONVERSATION =
      "trainingdata/" + "zreports/General/ner/english/trainingparams/conversation/";
   public static final String TRAINING_TYPE_GENERAL_CHUNKER_BIASED =
      "trainingdata/" + "zreports/General/chunker/english/trainingparams/biased/";
   public static final String TRAINING_TYPE_GENERAL_CHUNKER_UNBIASED =
      "trainingdata/" + "zreports/General/chunker/english/trainingparams/unbiased/";
   public static final String TRAINING_TYPE_GENERAL_EXPLICIT_CHUNKER =
      "trainingdata/" + "zreports/General/chunker/english/trainingparams/explicit/";


   /**
    * The POS path stops at the trainingparams folder with no biased or unbiased level below it.
    */
   public static final String TRAINING_TYPE_GENERAL_POS =
      "trainingdata/" + "zreports/General/pos/english/trainingparams/";

   /**
    * The tokenizer paths have no language folder and sit under "nlp/tokenization" instead of
    * "zreports".
    */
   public static final String TRAINING_TYPE_OLD_TOKENIZER =
      "trainingdata/" + "nlp/tokenization/trainingparams/old_tokenizer/";
   public static final String TRAINING_TYPE_NEW_TOKENIZER =
      "trainingdata/" + "nlp/tokenization/trainingparams/new_tokenizer/";


   /**
    * Translation criteria paths take the form translation/<Criteria>/<language>/<ner or chunker>/.
    * For example, "trainingdata/translation/DateCriteria/english/ner/". The MultiDateCriteria,
    * StringCriteria and MultiCriteria paths leave out the language level.
    */
   public static final String TRAINING_TYPE_TRANSLATION_DATE_CRITERIA_NER =
      "trainingdata/" + "translation/DateCriteria/english/ner/";
   public static final String TRAINING_TYPE_TRANSLATION_DATE_CRITERIA_CHUNKER =
      "trainingdata/" + "translation/DateCriteria/english/chunker/";
   public static final String TRAINING_TYPE_TRANSLATION_MULTI_DATE_CRITERIA_NER =
      "trainingdata/" + "translation/MultiDateCriteria/ner/";
   public static final String TRAINING_TYPE_TRANSLATION_MULTI_DATE_CRITERIA_CHUNKER =
      "trainingdata/" + "translation/MultiDateCriteria/chunker/";
   public static final String TRAINING_TYPE_TRANSLATION_NUMERIC_CRITERIA_NER =
      "trainingdata/" + "translation/NumericCriteria/english/ner/";
   public static final String TRAINING_TYPE_TRANSLATION_NUMERIC_CRITERIA_CHUNKER =
      "trainingdata/" + "translation/NumericCriteria/english/chunker/";
   public static final String TRAINING_TYPE_TRANSLATION_STRING_CRITERIA_NER =
      "trainingdata/" + "translation/StringCriteria/ner/";
   public static final String TRAINING_TYPE_TRANSLATION_STRING_CRITERIA_CHUNKER =
      "trainingdata/" + "translation/StringCriteria/chunker/";
   public static final String TRAINING_TYPE_TRANSLATION_MULTI_CRITERIA_NER =
      "trainingdata/" + "translation/MultiCriteria/ner/";
   public static final String TRAINING_TYPE_TRANSLATION_MULTI_CRITERIA_CHUNKER =
      "trainingdata/" + "translation/MultiCriteria/chunker/";
   public static final String TRAINING_TYPE_TRANSLATION_TOPBOTTOM_CRITERIA_NER =
      "trainingdata/" + "translation/TopBottomCriteria/english/ner/";
   public static final String TRAINING_TYPE_TRANSLATION_TOPBOTTOM_CRITERIA_CHUNKER =
      "trainingdata/" + "translation/TopBottomCriteria/english/chunker/";
   /**
    * Detector paths end at the language folder, such as
    * "trainingdata/translation/DateDetector/english/", with no separate ner subfolder. The string
    * detector path has no language folder at all.
    */
   public static final String TRAINING_TYPE_TRANSLATION_DATE_DETECTOR_NER =
      "trainingdata/" + "translation/DateDetector/english/";
   public static final String TRAINING_TYPE_TRANSLATION_CRITERIA_DETECTOR_NER =
      "trainingdata/" + "translation/CriteriaDetector/english/";
   public static final String TRAINING_TYPE_TRANSLATION_STRING_DETECTOR_NER =
      "trainingdata/" + "translation/StringCriteriaDetector/";
   
   /**
    * Autosuggest paths take the form autosuggest/<language>/<variant>/. The conversation path has
    * no language level: "trainingdata/autosuggest/conversation/".
    */
   public static final String TRAINING_TYPE_AUTOSUGGEST_BACKUP =
      "trainingdata/" + "autosuggest/english/backup/";
   public static final String TRAINING_TYPE_AUTOSUGGEST_CREAMY =
      "trainingdata/" + "autosuggest/english/creamy/";
   public static final String TRAINING_TYPE_AUTOSUGGEST_NONCREAMY =
      "trainingdata/" + "autosuggest/english/noncreamy/";
   public static final String TRAINING_TYPE_AUTOSUGGEST_CONVERSATION =
      "trainingdata/" + "autosuggest/conversation/";

   /**
    * Conversation paths take the form zreports/General/conversation/<task>/<language>/. This
    * differs from the NER and chunker layout, which places language before a trainingparams
    * folder.
    */
   public static final String TRAINING_TYPE_CONVERSATION_ACTIONFINDER_NER =
      "trainingdata/" + "zreports/General/conversation/actionFinderNER/english/";
   public static final String TRAINING_TYPE_GENERAL_CONVERSATION_INPUTDETECTOR =
      "trainingdata/" + "zreports/General/conversation/inputDetector/english/";
   public static final String TRAINING_TYPE_CONVERSATION_CHITCHAT =
      "trainingdata/" + "zreports/General/conversation/chitchat/english/";
   public static final String TRAINING_TYPE_CONVERSATION_TASKENTITIESEXTRACTION =
      "trainingdata/" + "zreports/General/conversation/taskEntitiesExtraction/english/";
   /**
    * This path is a sibling of the biased, unbiased and conversation folders under the English NER
    * trainingparams folder.
    */
   public static final String TRAINING_TYPE_EXPRESSION_DETECTOR =
      "trainingdata/" + "zreports/General/ner/english/trainingparams/expressionDetector/";

   /**
    * The Spanish paths mirror the English ones with the language folder swapped. For example, the
    * unbiased NER path becomes
    * "trainingdata/zreports/General/ner/spanish/trainingparams/unbiased/".
    */
   public static final String TRAINING_TYPE_GENERAL_NER_UNBIASED_SPANISH =
      "trainingdata/" + "zreports/General/ner/spanish/trainingparams/unbiased/";
   public static final String TRAINING_TYPE_GENERAL_NER_CONVERSATION_SPANISH =
      "trainingdata/" + "zreports/General/ner/spanish/trainingparams/conversation/";
   public static final String TRAINING_TYPE_GENERAL_EXPLICIT_CHUNKER_SPANISH =
      "trainingdata/" + "zreports/General/chunker/spanish/trainingparams/explicit/";
   public static final String TRAINING_TYPE_TRANSLATION_DATE_CRITERIA_NER_SPANISH =
      "trainingdata/" + "translation/DateCriteria/spanish/ner/";
   public static final String TRAINING_TYPE_TRANSLATION_DATE_CRITERIA_CHUNKER_SPANISH =
      "trainingdata/" + "translation/DateCriteria/spanish/chunker/";
   public static final String TRAINING_TYPE_TRANSLATION_NUMERIC_CRITERIA_NER_SPANISH =
      "trainingdata/" + "translation/NumericCriteria/spanish/ner/";
   public static final String TRAINING_TYPE_TRANSLATION_NUMERIC_CRITERIA_CHUNKER_SPANISH =
      "trainingdata/" + "translation/NumericCriteria/spanish/chunker/";
   public static final String TRAINING_TYPE_TRANSLATION_TOPBOTTOM_CRITERIA_NER_SPANISH =
      "trainingdata/" + "translation/TopBottomCriteria/spanish/ner/";
   public static final String TRAINING_TYPE_TRANSLATION_TOPBOTTOM_CRITERIA_CHUNKER_SPANISH =
      "trainingdata/" + "translation/TopBottomCriteria/spanish/chunker/";
   public static final String TRAINING_TYPE_TRANSLATION_DATE_DETECTOR_NER_SPANISH =
      "trainingdata/" + "translation/DateDetector/spanish/";
   public static final String TRAINING_TYPE_AUTOSUGGEST_CREAMY_SPANISH =
      "trainingdata/" + "autosuggest/spanish/creamy/";
   public static final String TRAINING_TYPE_AUTOSUGGEST_NONCREAMY_SPANISH =
      "trainingdata/" + "autosuggest/spanish/noncreamy/";
   public static final String TRAINING_TYPE_GENERAL_ACTION_FINDER_NER_SPANISH =
      "trainingdata/" + "zreports/General/conversation/actionFinderNER/spanish/";
   public static final String TRAINING_TYPE_GENERAL_CONVERSATION_INPUTDETECTOR_SPANISH =
      "trainingdata/" + "zreports/General/conversation/inputDetector/spanish/";
   /**
    * This path and the next have no TRAINING_TITLE constant of matching name in this class. The
    * only chitchat and task-extraction titles are the English GENERAL_CONVERSATION ones.
    */
   public static final String TRAINING_TYPE_CONVERSATION_CHITCHAT_SPANISH =
      "trainingdata/" + "zreports/General/conversation/chitchat/spanish/";
   public static final String TRAINING_TYPE_CONVERSATION_TASKENTITIESEXTRACTION_SPANISH =
      "trainingdata/" + "zreports/General/conversation/taskEntitiesExtraction/spanish/";	
   public static final String TRAINING_TYPE_INTENT_CALENDAR_EVENT = "/trainingdata/intentParsing/calendarEvents/ner/";

   /**
    * The French paths use the same layouts as the English and Spanish ones with "french" as the
    * language folder. Only a subset of the task types has a French path.
    */
   public static final String TRAINING_TYPE_GENERAL_NER_UNBIASED_FRENCH =
      "trainingdata/" + "zreports/General/ner/french/trainingparams/unbiased/";

   public static final String TRAINING_TYPE_GENERAL_UNBIASED_CHUNKER_FRENCH =
      "trainingdata/" + "zreports/General/chunker/french/trainingparams/unbiased/";
   
   public static final String TRAINING_TYPE_TRANSLATION_DATE_DETECTOR_NER_FRENCH =
      "trainingdata/" + "translation/DateDetector/french/";
   
   public static final String TRAINING_TYPE_TRANSLATION_NUMERIC_CRITERIA_NER_FRENCH =
      "trainingdata/" + "translation/NumericCriteria/french/ner/";   
  
   public static final String TRAINING_TYPE_TRANSLATION_NUMERIC_CRITERIA_CHUNKER_FRENCH =
      "trainingdata/" + "translation/NumericCriteria/french/chunker/";
   
   
   public static final String TRAINING_TYPE_TRANSLATION_DATE_CRITERIA_NER_FRENCH =
      "trainingdata/" + "translation/DateCriteria/french/ner/";
   public static final String TRAINING_TYPE_TRANSLATION_DATE_CRITERIA_CHUNKER_FRENCH =
      "trainingdata/" + "translation/DateCriteria/french/chunker/";
   
   public static final String TRAINING_TYPE_TRANSLATION_TOPBOTTOM_CRITERIA_NER_FRENCH =
      "trainingdata/" + "translation/TopBottomCriteria/french/ner/";
   public static final String TRAINING_TYPE_TRANSLATION_TOPBOTTOM_CRITERIA_CHUNKER_FRENCH =
      "trainingdata/" + "translation/TopBottomCriteria/french/chunker/";
   
   
   public static final String TRAINING_TYPE_AUTOSUGGEST_CREAMY_FRENCH =
      "trainingdata/" + "autosuggest/french/creamy/";
   public static final String TRAINING_TYPE_AUTOSUGGEST_NONCREAMY_FRENCH =
      "trainingdata/" + "autosuggest/french/noncreamy/";
   
   /**
    * The Portuguese paths cover the same task types as the French set, using "portuguese" as the
    * language folder.
    */
   public static final String TRAINING_TYPE_GENERAL_NER_UNBIASED_PORTUGUESE =
     "trainingdata/" + "zreports/General/ner/portuguese/trainingparams/unbiased/";
   public static final String TRAINING_TYPE_GENERAL_UNBIASED_CHUNKER_PORTUGUESE =
     "trainingdata/" + "zreports/General/chunker/portuguese/trainingparams/unbiased/";
   public static final String TRAINING_TYPE_TRANSLATION_DATE_DETECTOR_NER_PORTUGUESE =
     "trainingdata/" + "translation/DateDetector/portuguese/";  
   public static final String TRAINING_TYPE_TRANSLATION_NUMERIC_CRITERIA_NER_PORTUGUESE =
     "trainingdata/" + "translation/NumericCriteria/portuguese/ner/";   
   public static final String TRAINING_TYPE_TRANSLATION_NUMERIC_CRITERIA_CHUNKER_PORTUGUESE =
     "trainingdata/" + "translation/NumericCriteria/portuguese/chunker/";
   public static final String TRAINING_TYPE_TRANSLATION_TOPBOTTOM_CRITERIA_NER_PORTUGUESE =
     "trainingdata/" + "translation/TopBottomCriteria/portuguese/ner/";
   public static final String TRAINING_TYPE_TRANSLATION_TOPBOTTOM_CRITERIA_CHUNKER_PORTUGUESE =
     "trainingdata/" + "translation/TopBottomCriteria/portuguese/chunker/";
   public static final String TRAINING_TYPE_TRANSLATION_DATE_CRITERIA_NER_PORTUGUESE =
     "trainingdata/" + "translation/DateCriteria/portuguese/ner/";
   public static final String TRAINING_TYPE_TRANSLATION_DATE_CRITERIA_CHUNKER_PORTUGUESE =
     "trainingdata/" + "translation/DateCriteria/portuguese/chunker/";
   
   
   /**
    * These keys hold conversation chitchat and task-entity data. The last value is
    * "taskEntitesTrainData" exactly as written, and a lookup must use that spelling.
    */
   public static final String TRAINING_PARAM_CONV_CHITCHAT_RESPONSES = "chitchatResponses";
   public static final String TRAINING_PARAM_CONV_CHITCHAT_SYNONYMS = "chitchatSynonyms";
   public static final String TRAINING_PARAM_CONV_CHITCHAT_RESPONSES_WITH_SENTENCES = "chitchatResponsesWithSentences";
   public static final String TRAINING_PARAM_CONV_TASK_NER = "taskEntitesTrainData";

   /**
    * When splitting with String.split, note that its argument is a regular expression. HYPHEN and
    * SLASH match themselves, but DOT matches any character unless it is wrapped with Pattern.quote
    * or escaped.
    */
   public static final String HYPHEN = "-";
   public static final String SLASH = "/";
   public static final String DOT = ".";

   /**
    * Splitting a line "lang=en" on this separator yields "lang" and "en". A value that itself
    * contains "=", such as "a=b=c", yields three parts unless split is called with a limit of 2.
    */
   public static final String TRAINING_PROPERTIES_FILE_SPLITTER = "=";

   /**
    * The status values are upper-case words, so comparisons with equals must use the same case,
    * "PASS" or "FAIL".
    */
   public static final String TRAINING_STATUS_FAIL = "FAIL";
   public static final String TRAINING_STATUS_PASS = "PASS";
}
