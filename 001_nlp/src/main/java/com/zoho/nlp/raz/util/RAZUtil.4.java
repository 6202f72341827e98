package com.zoho.nlp.raz.util;
import com.zoho.nlp.raz.RAZResource;
import com.zoho.nlp.stats.StatsPushInterface;
import com.zoho.nlp.tokenizer.NewTokenizer;
import com.zoho.nlp.tokenizer.Tokenizer;
import com.zoho.nlp.treedatastructure.trie.TreeConstants;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import opennlp.tools.util.Span;

/**
 * Static helpers that read configuration through getPropertyValue, treating a null result as unset
 * and falling back to a fixed default where one is coded.
 */
public class RAZUtil {

	private static final Logger LOGGER = Logger.getLogger(RAZUtil.class.getName());

	/**
	 * Shifts both ends by baseValue and sets the type to spanType, e.g. [2,5) with base 10 becomes
	 * [12,15). A null baseValue throws NullPointerException on unboxing.
	 */
	public static Span getRefinedSpan(Span span, String spanType, Integer baseValue) {
		return  new Span(span.getStart()+baseValue.intValue(), span.getEnd()+baseValue.intValue(), spanType);
	}
	
	/**
	 * Orders the spans by start index; of spans sharing a start index only the last one is kept.
	 */
	public static Span[] getSortedSpans(Set<Span> baseNERSpans) {
		
		// A TreeMap keeps the start indexes ascending, and put overwrites an equal key. Which span
		// survives a shared start depends on the set's iteration order, which a HashSet does not
		// fix.
		Map<Integer, Span> startIndexVSSpan = new TreeMap<>();
		
		for( Span span : baseNERSpans ) {
			// Null entries are skipped, so the array can be shorter than the set. An empty set
			// gives an empty array.
			if( span != null ) {
				Integer startIndex = span.getStart();
				startIndexVSSpan.put(startIndex, span);
			}
		}
		
		return startIndexVSSpan.values().toArray(new Span[startIndexVSSpan.values().size()]);
	}
	
	/**
	 * Returns the first preprocessing special character that does not occur in the query, or null if none.
	 */
	public static String getSpecialCharacterForPreProcessing(String query) {
		
		// A null query yields null, the same as when every character already occurs in the query.
		if( query != null ) {
			
			// The array order sets the preference: the earliest entry absent from the query wins.
			for( String NER_PREPROCESSING_SPECIAL_CHAR : TreeConstants.NER_PREPROCESSING_SPECIAL_CHAR ) {
				
				if( !query.contains(NER_PREPROCESSING_SPECIAL_CHAR) ) {
					return NER_PREPROCESSING_SPECIAL_CHAR;
				}
			}
		}
		
		return null;
	}
	
	public static Boolean canUseDistinctQuriesForEnumData() {
		
		String canUseDicstinctQueries = getPropertyValue("RAZ_USE_DISTINCT_QUERY_FOR_ENUM");
		
		if( canUseDicstinctQueries != null ) {
			// Only the exact lowercase "true" enables this; "TRUE" or "yes" count as false.
			return canUseDicstinctQueries.equals("true");
		}
		
		return Boolean.FALSE;
	}
	
	/**
	 * Returns true if default values for boolean column need to be consideration
	 */
	public static Boolean canUseDefaultValuesForBooleanColumn() {
		
		String canUseDefaultValuesForBooleanColumn = getPropertyValue("RAZ_USE_DEFAULT_VALUES_FOR_BOOLEAN");
		
		if( canUseDefaultValuesForBooleanColumn != null ) {
			return canUseDefaultValuesForBooleanColumn.equals("true");
		}
		
		return Boolean.FALSE;
	}
	
	/**
	 * Returns the default value to be used for true value of boolean column
	 */
	public static String getDefaultBooleanTrueValue() {
		
		String defautltBooleanTrueValue = getPropertyValue("DEFAULT_BOOLEAN_COLUMN_TRUE_VALUE");
		
		if( defautltBooleanTrueValue != null ) {
			return defautltBooleanTrueValue;
		}
		
		return "Yes";
	}
	
	/**
	 * Returns the default value to be used for false value of boolean column
	 */
	public static String getDefaultBooleanFalseValue() {
		
		String defautltBooleanFalseValue = getPropertyValue("DEFAULT_BOOLEAN_COLUMN_FALSE_VALUE");
		
		if( defautltBooleanFalseValue != null ) {
			return defautltBooleanFalseValue;
		}
		
		return "False";
	}

	public static Boolean isNLPReportsInTestingMode() throws IOException {
		String isTestingMode = null;
		if (isTestingMode == null) {
			isTestingMode = getPropertyValue("REPORTS_NLP_TESTING_MODE");
		}
		// Only the exact string "true" turns testing mode on. Any other value, or a missing key,
		// leaves it off.
		if (isTestingMode != null) {
			if (isTestingMode.equals("true")) {
				return Boolean.TRUE;
			} else {
				return Boolean.FALSE;
			}
		}
		return Boolean.FALSE;
	}

	public static Boolean isNLPConversationEnabledForUser(String emailId) throws IOException {
		String nlpUserListStr = getPropertyValue("nlp.conversation.userslist");
		if (nlpUserListStr == null) {
			return Boolean.FALSE;
		}
		// Matches by substring against the whole configured list string, not entry by entry. A
		// null emailId makes String.contains throw NullPointerException.
		return nlpUserListStr.contains(emailId);
	}

	public static String getTemplatesDictionaryPath() throws IOException {
		String relativePath = getPropertyValue("RAZ_PHRASE_SYNONYMS_FILE_PATH");
		// The raw property value is passed on even when the key is absent. Only the query
		// suggestion getters below return null themselves for a missing key.
		return getFullPath(relativePath, RAZResource.basePath);
	}

	public static String getNDFATransitionTablePath() throws IOException {
		String relativePath = getPropertyValue("RAZ_NDFA_TRANSITION_FILE_PATH");
		return getFullPath(relativePath, RAZResource.basePath);
	}

	public static String getNLPReportsTestCasesPath() throws IOException {
		return getCanonicalPathForAppProp("REPORTS_NLP_TESTCASES_FILE_PATH");
	}

	public static String getNLPReportsAutoSuggestTestCasesPath() throws IOException {
		return getCanonicalPathForAppProp("REPORTS_NLP_AUTOSUGGEST_TESTCASES_FILE_PATH");
	}

	public static StatsPushInterface getStatsPushClass() {
		try {
			String statsPushClass = getPropertyValue("RAZ_STATSPUSH_CLASS_TYPE");
			if( statsPushClass == null ) {
				return null;
			}
			// Needs a class with an accessible no-argument constructor that implements
			// StatsPushInterface. Any lookup, construction or cast failure is logged and turned
			// into null.
			return (StatsPushInterface) Class.forName(statsPushClass).newInstance();
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occured while getting the statsPushClass", e);
			return null;
		}
	}

	public static Tokenizer getTokenizerClass() {

		String tokenizerClassType = getPropertyValue("RAZ_TOKENIZER_CLASS_TYPE");
		// Matching is case-sensitive. A missing key or any value other than "new" or "old" falls
		// through to NewTokenizer.
		if (tokenizerClassType != null) {
			if (tokenizerClassType.equals("new")) {
				return new NewTokenizer();
			} else if (tokenizerClassType.equals("old")) {
				return new Tokenizer();
			}
		}

		/*
		 * Default Tokenizer class
		 */
		return new NewTokenizer();
	}

	public static Boolean useImplicitDateCriteriaForDateFunction() {
		String useStaticCriteria = null;
		if (useStaticCriteria == null) {
			useStaticCriteria = getPropertyValue("APPLY_IMPLICITDATECRITERIA_FOR_DATEFUNCTION");
		}
		// Only the exact string "true" applies the implicit date criteria. Any other value, or a
		// missing key, does not.
		if (useStaticCriteria != null) {
			if (useStaticCriteria.equals("true")) {
				return Boolean.TRUE;
			} else {
				return Boolean.FALSE;
			}
		}
		return Boolean.FALSE;
	}
	
	public static String getPathToTempDir() throws IOException {
		

		String pathToWebInf = getCanonicalPathToWEBINFDir();
		
		File file = new File(pathToWebInf, "TrainingTempDir");
		
		// mkdir creates only the last directory and its result is ignored, so the canonical path
		// is returned whether or not creation succeeded.
		if( !file.exists() ) {
			file.mkdir();
		}
		
		String path = file.getCanonicalPath();
		return path;
	}

	public static String getPathToNERModel() throws IOException {
		String relativePath = getPropertyValue("NER_MODEL_GENERAL");
		return getFullPath( relativePath, RAZResource.basePath );
	}

	public static String getPathToReportsConstantEntitiesDictFile() throws IOException {
		String relativePath = getPropertyValue("RAZ_CONSTANT_SYNONYMS_FILE_PATH");
		return getFullPath(relativePath, RAZResource.basePath);
	}

	public static String getPathToDateDetectorConstantEntitiesDictFile() throws IOException {
		String relativePath = getPropertyValue("DATE_DETECTOR_CONSTANT_DICTIONARY_FILE");
		return getFullPath(relativePath, RAZResource.basePath);
	}

	public static String getPathToAutoSuggestCreamyModel() throws IOException {
		String relativePath = getPropertyValue("RAZ_CREAMY_AUTOSUGGEST_MODEL");
		return getFullPath(relativePath, RAZResource.basePath);
	}

	public static String getPathToAutoSuggestNonCreamyModel() throws IOException {
		String relativePath = getPropertyValue("RAZ_NONCREAMY_AUTOSUGGEST_MODEL");
		return getFullPath(relativePath, RAZResource.basePath);
	}

	public static String getPathToAutoSuggestBackupModel() throws IOException {
		String relativePath = getPropertyValue("RAZ_BACKUP_AUTOSUGGEST_MODEL");
		return getFullPath(relativePath, RAZResource.basePath);
	}

	public static String getPathToTranslationDateCriteriaNERModel() throws IOException {

		String relativePath = getPropertyValue("TRANSLATION_NER_MODEL_DATE");
		return getFullPath(relativePath, RAZResource.basePath);
	}

	public static String getPathToTranslationMultiDateCriteriaNERModel() throws IOException {

		String relativePath = getPropertyValue("TRANSLATION_NER_MODEL_MULTIDATECRITERIA");
		return getFullPath(relativePath, RAZResource.basePath);

	}

	public static String getPathToTranslationMultiCriteriaNERModel() throws IOException {

		String relativePath = getPropertyValue("TRANSLATION_NER_MODEL_MULTICRITERIA");
		return getFullPath(relativePath, RAZResource.basePath);

	}

	public static String getPathToTranslationNumericCriteriaNERModel() throws IOException {

		String relativePath = getPropertyValue("TRANSLATION_NER_MODEL_NUMERICCRITERIA");
		return getFullPath(relativePath, RAZResource.basePath);

	}

	public static String getPathToTranslationDateCriteriaChunkerModel() throws IOException {

		String relativePath = getPropertyValue("TRANSLATION_CHUNKER_MODEL_DATE");
		return getFullPath(relativePath, RAZResource.basePath);

	}

	public static String getPathToTranslationMultiDateCriteriaChunkerModel() throws IOException {

		String relativePath = getPropertyValue("TRANSLATION_CHUNKER_MODEL_MULTIDATECRITERIA");
		return getFullPath(relativePath, RAZResource.basePath);

	}

	public static String getPathToTranslationNumericCriteriaChunkerModel() throws IOException {

		String relativePath = getPropertyValue("TRANSLATION_CHUNKER_MODEL_NUMERICCRITERIA");
		return getFullPath(relativePath, RAZResource.basePath);

	}
	
	public static String getPathToUnbiasedNERModel() throws IOException {
		
		String relativePath = getPropertyValue("NER_MODEL_GENERAL_UNBIASED");
		return getFullPath(relativePath, RAZResource.basePath);
		
	}
	
	public static String getPathToDateDetectorNERModel() throws IOException {
		
		String relativePath = getPropertyValue("DATE_DETECTOR_NER_MODEL");
		return getFullPath(relativePath, RAZResource.basePath);
		
	}
	
	
	public static String getPathToStringDetectorNERModel() throws IOException {
		
		String relativePath = getPropertyValue("STRING_DETECTOR_NER_MODEL");
		return getFullPath(relativePath, RAZResource.basePath);
		
	}
	
	public static String getPathToNumericDetectorNERModel() throws IOException {
		
		String relativePath = getPropertyValue("NUMERIC_DETECTOR_NER_MODEL");
		return getFullPath(relativePath, RAZResource.basePath);
		
	}
	
	public static String getPathToConversationNERModel() throws IOException {
		
		String relativePath = getPropertyValue("CONVERSATION_NER_MODEL");
		return getFullPath(relativePath, RAZResource.basePath);
		
	}
	
	public static String getPathToConvInputDetectorModel() throws IOException {
		
		String relativePath = getPropertyValue("CONVERSATION_INPUT_DETECTOR_MODEL");
		return getFullPath(relativePath, RAZResource.basePath);
		
	}
	
	public static String getPathToPOSModel() throws IOException {
		
		String relativePath = getPropertyValue("POS_MODEL");
		return getFullPath(relativePath, RAZResource.basePath);
		
	}
	
	public static String getNERModelType() {
		
		String modelType = getPropertyValue("NERMODEL_TYPE");
		
		if( modelType == null ) {
			// With no configured type the model type is "NORMAL".
			return "NORMAL";
		}
		
		return modelType;
	}
	
	public static String getPathToCustomFeatureXML() throws IOException {
		return getCanonicalPathForAppProp("CUSTOM_FEATURE_XML");
	}
	
	public static String getPathToDateDetectorCustomFeatureXML() throws IOException {
		
		// Returned as configured, without being resolved through getFullPath like the path in
		// getPathToCustomFeatureXML.
		String pathToCustomFeatureXMLFile = getPropertyValue("DATE_DETECTOR_CUSTOM_FEATURE_XML");
		
		return pathToCustomFeatureXMLFile;
	}
	
	public static String getPathToStringDetectorCustomFeatureXML() throws IOException {
		
		String pathToCustomFeatureXMLFile = getPropertyValue("STRING_DETECTOR_CUSTOM_FEATURE_XML");
		
		return pathToCustomFeatureXMLFile;
	}
	
	public static String getPathToNumericDetectorCustomFeatureXML() throws IOException {
		
		String pathToCustomFeatureXMLFile = getPropertyValue("NUMERIC_DETECTOR_CUSTOM_FEATURE_XML");
		
		return pathToCustomFeatureXMLFile;
	}

	public static String getPathToUmbcData() throws IOException {
		return getCanonicalPathForAppProp("PATH_TO_UMBC_DATA");
	}

	public static Boolean isBackupModuleEnabled() {
		String isBackupModelEnabledKey = getPropertyValue("IS_BACKUP_MODULE_ENABLED");
		if (isBackupModelEnabledKey != null) {
			// Boolean.valueOf ignores case, so "TRUE" enables this, unlike the equals("true")
			// checks above.
			return Boolean.valueOf(isBackupModelEnabledKey);
		}
		return Boolean.FALSE;
	}

	public static Integer getEditDistance() {
		String editDistanceKey = getPropertyValue("EDIT_DISTANCE");
		if (editDistanceKey != null) {
			// Unlike the LRU limit getters, a non-numeric value is not caught, so
			// NumberFormatException reaches the caller.
			return Integer.parseInt(editDistanceKey);
		} else {
			return 0;
		}
	}

	public static Integer getMetaDataLRULimit() {
		String lruLimit = getPropertyValue("METADATA_LRU_LIMIT");
		try {
			if (lruLimit != null) {
				// An unparsable limit is logged and the default size limit is used instead.
				return Integer.parseInt(lruLimit);
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occured while reading the lru limit for meta", e);
		}
		return RAZConstants.DEFAULT_METADATAMAP_SIZE_LIMIT;
	}

	public static Integer getENUMDataLRULimit() {
		String lruLimit = getPropertyValue("ENUMDATA_LRU_LIMIT");
		try {
			if (lruLimit != null) {
				return Integer.parseInt(lruLimit);
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occured while reading the lru limit for data", e);
		}
		return RAZConstants.DEFAULT_ENUMDATAMAP_SIZE_LIMIT;
	}
	
	public static String getPathToPolarityData() throws IOException {
		String relativePath = getPropertyValue("POLARITY_DATA");
		return getFullPath(relativePath, RAZResource.basePath);
	}

	public static Boolean isCheckinEnabled() {
		// Boolean.valueOf(null) is false, so a missing key disables checkin without a null check.
		return Boolean.valueOf(getPropertyValue("IS_TRAINING_FILE_CHECKIN_ENABLED"));
	}

	public static String getCheckInScript() throws IOException {
		return getPropertyValue("CHECKIN_FILE");
	}

	public static String getTargetAddress() throws IOException {
		return getPropertyValue("TARGET_ADDRESS");
	}

	public static String getCheckinLogFilePath() throws IOException {
		return getPropertyValue("CHECKIN_LOGFILE");
	}

	public static String getPathToSimilarCriteria() throws IOException {

		return getCanonicalPathForAppProp("SIMILAR_CRITERIA_PATH");
	}
	
	public static Integer getSimpleNLGPatternLimit() throws IOException {

		// A missing key throws here rather than defaulting, because Integer.valueOf(null) throws
		// NumberFormatException.
		return Integer.valueOf(getPropertyValue("PATTERN_LIMIT"));
	}

	public static String getPathToLexData() throws IOException {

		return getCanonicalPathForAppProp("LEXDATA");
	}

	public static Double getDimensionDictProb() {
		String value = getPropertyValue("NER_DICTIONARY_DIMENSION_PROB");
		if (value != null) {
			try {
				// An unparsable value is dropped silently and the default probability is returned.
				return Double.valueOf(value);
			} catch (Exception e) {
			}
		}
		return RAZConstants.DEFAULT_DIMENSION_DICTIONARY_PROB;
	}

	public static Double getMeasureDictProb() {
		String value = getPropertyValue("NER_DICTIONARY_MEASURE_PROB");
		if (value != null) {
			try {
				return Double.valueOf(value);
			} catch (Exception e) {
			}
		}
		return RAZConstants.DEFAULT_MEASURE_DICTIONARY_PROB;
	}

	/**
	 * Both a missing key and an unparsable value yield the default threshold.
	 */
	public static Integer getMapperCombThresholdLimit() {
		try {
			String value = getPropertyValue("NLP_MAPPER_COMBINATION_THRESHOLD");
			if (value != null) {
				return Integer.valueOf(value);
			}
			return RAZConstants.DEFAULT_MAX_MAPPER_COMBINATIONS_THRESHOLD;
		} catch (Exception e) {
			return RAZConstants.DEFAULT_MAX_MAPPER_COMBINATIONS_THRESHOLD;
		}
	}

	public static Double getCriteriaProb() {
		// Reads the same key as getMeasureDictProb, so both follow one setting. Only the fallback
		// for a missing key differs here, and an unparsable value throws NumberFormatException
		// instead of falling back.
		String nerMeasureDictProbKey = getPropertyValue("NER_DICTIONARY_MEASURE_PROB");
		if (nerMeasureDictProbKey != null) {
			return Double.valueOf(nerMeasureDictProbKey);
		}
		return RAZConstants.DEFAULT_CRITERIA_DICTIONARY_PROB;
	}

	public static Double getReportsConstantsEntitiesDictProb() {
		try {
			String value = getPropertyValue("NER_DICTIONARY_CONSTANTENTITIES_PROB");
			if (value != null) {
				return Double.valueOf(value);
			}
			return RAZConstants.REPORTSCONTSTANT_ENTITIES_DICT_PORB;
		} catch (Exception e) {
			return RAZConstants.REPORTSCONTSTANT_ENTITIES_DICT_PORB;
		}
	}

	public static Double getThresholdProbablilityForDictionaryMatches() {
		try {
			String value = getPropertyValue("DICTIONARY_THRESHOLD_PROB");
			if (value != null) {
				return Double.valueOf(value);
			}
			return RAZConstants.THRESHOLD_DICTIONARY_PARTIAL_MATCH_PROBABILITY;
		} catch (Exception e) {
			return RAZConstants.THRESHOLD_DICTIONARY_PARTIAL_MATCH_PROBABILITY;
		}
	}

	/**
	 * @return whether RAZ may use reports column data
	 * @throws ClassNotFoundException
	 * @throws NoSuchMethodException
	 * @throws IllegalAccessException
	 * @throws IllegalArgumentException
	 * @throws InvocationTargetException
	 */
	public static Boolean canUseReportsColumnData() throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, IllegalArgumentException, InvocationTargetException {
		String value = getPropertyValue("reports.nlp.can.use.data");
		try{
			if(value != null) {
				// Boolean.valueOf does not throw on any string, so an unrecognized value gives
				// false rather than reaching the catch.
				return Boolean.valueOf(value);
			}
			return Boolean.FALSE;
		} catch(Exception e){
			return Boolean.FALSE;
		}
	}

	/**
	 * @return whether RAZ may use reports column data for auto suggest validation
	 */
	public static Boolean canUseReportsColumnDataForAutoSuggestValidation() {
		String value = getPropertyValue("reports.nlp.can.use.data.autosuggestvalidation");
		try{
			if(value != null) {
				return Boolean.valueOf(value);
			}
			return Boolean.FALSE;
		} catch(Exception e){
			return Boolean.FALSE;
		}
	}

	public static String getMapperEngineImplClass() {
		return getPropertyValue("MAPPERENGINE_CLASS");
	}

	public static String getColumnDataRequestImplClass() {
		return getPropertyValue("COLUMNVALUES_CLASS");
	}

	public static String getDataModelVersion(){
		return getPropertyValue("DATAMODEL_VERSION");
	}

	public static String getDataModelRequestImplClass() {
		return getPropertyValue("DATAMODEL_CREATOR_IMPL");
	}

	
	public static String getNLPDataModelRequestImplClass() {
		// Reads the same key as getDataModelRequestImplClass, so both return the same class name.
		return getPropertyValue("DATAMODEL_CREATOR_IMPL");
	}
	
	public static String getNLPColumnDataRequestImplClass() {
		return getPropertyValue("ENUMDATA_CREATOR_IMPL");
	}
	
	public static String getDefaultLRUStorageStatus() {
		return getPropertyValue("RAZ_LRU_STORAGE_ENABLED");
	}

	public static String getDefaultSecondaryStorageStatus() {
		return getPropertyValue("RAZ_SECONDARY_STORAGE_ENABLED");
	}

	public static String getDataModelSecondaryStorageImplClass() {
		return getPropertyValue("META_SECONDARY_STORAGE_IMPL");
	}

	public static String getColumnDataSecondaryStorageImplClass() {
		return getPropertyValue("DATA_SECONDARY_STORAGE_IMPL");
	}

	public static String getCombinationValidatorImplClass() {
		return getPropertyValue("COMBINATION_VALIDATOR_IMPL");
	}

	public static String getRankingEngineMultiThreadFlow() {
		return getPropertyValue("RANKING_ENGINE_MULTITHREADFLOW_ENABLED");
	}
	/**
	 * Returns the raw configured value rather than a Boolean; callers decide what enables the new
	 * engine.
	 */
	public static String isNewRankingEngineImplEnabled(){
		return getPropertyValue("RANKING_ENGINE_IMPL");
	}
	public static String getNarrationEngineFlow() {
		return getPropertyValue("NARRATION_ENGINE_NEW_FLOW_ENABLED");
	}
	
	public static String getPathToChunkerModel() throws IOException {
		
		String relativePath = getPropertyValue("CHUNKER_MODEL");
		return getFullPath(relativePath, RAZResource.basePath);
		
	}
	
	public static String getPathToUnbiasedChunkerModel() throws IOException {
		
		String relativePath = getPropertyValue("CHUNKER_MODEL_UNBIASED");
		return getFullPath(relativePath, RAZResource.basePath);
		
	}

	public static String getPathToExplicitChunkerModel() throws IOException {
		
		String relativePath = getPropertyValue("EXPLICIT_CHUNKER_MODEL");
		return getFullPath(relativePath, RAZResource.basePath);
		
	}
	
	public static String getPathToIntegratedDBQuerySuggestionTemplates() throws IOException {
		String relativePath = getPropertyValue("RAZ_INTEGRATED_QUERY_SUGGESTION_TEMPLATE_FILE_PATH");
		
		if(relativePath != null) {
			// Resolved with the one-argument getFullPath, without RAZResource.basePath, unlike the
			// non-integrated template getters below.
			return getFullPath(relativePath);
		}
		
		return null;
	}

	public static String getPathToIntegratedDBQuerySuggestionTemplatesXML() throws IOException {
		String relativePath = getPropertyValue("RAZ_INTEGRATED_QUERY_SUGGESTION_TEMPLATE_XML_FILE_PATH");
		
		if(relativePath != null) {
			return getFullPath(relativePath);
		}
		
		return null;
	}

	public static String getPathToQuerySuggestionTemplates() throws IOException {
		String relativePath = getPropertyValue("RAZ_QUERY_SUGGESTION_TEMPLATE_FILE_PATH");
		
		if(relativePath != null) {
			return getFullPath(relativePath, RAZResource.basePath);
		}
		
		return null;
	}

	public static String getPathToQuerySuggestionTemplatesXML() throws IOException {
		String relativePath = getPropertyValue("RAZ_QUERY_SUGGESTION_TEMPLATE_XML_FILE_PATH");
		
		if(relativePath != null) {
			return getFullPath(relativePath, RAZResource.basePath);
		}
		
		return null;
	}

}
