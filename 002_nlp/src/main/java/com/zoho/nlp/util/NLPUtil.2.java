package com.zoho.nlp.util;
import com.zoho.nlp.NLPConstants;
import com.zoho.nlp.NLPCoreAPI;
import com.zoho.nlp.NLPCoreConfigurations;
import com.zoho.nlp.NLPCoreFactory;
import com.zoho.nlp.datamodel.DataModelAPI;
import com.zoho.nlp.datamodel.DataModelConstants;
import com.zoho.nlp.datamodel.SealMode;
import com.zoho.nlp.datamodel.data.ColumnDataAPIHandler;
import com.zoho.nlp.datamodel.data.ColumnDataAPIInterface;
import com.zoho.nlp.datamodel.dict.NERDictMatcher;
import com.zoho.nlp.datamodel.meta.NLPDMMeta;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.matchfinder.dbdata.DBDataDictSpan;
import com.zoho.nlp.matchfinder.dbmeta.DBMetaDictSpan;
import com.zoho.nlp.ner.MergeSpansInterface;
import com.zoho.nlp.querydetails.QDEntityInfo;
import com.zoho.nlp.querydetails.QueryDetails;
import com.zoho.nlp.resource.NLPResource;
import com.zoho.nlp.resource.NLPResourceManager;
import com.zoho.nlp.threadlocal.NLPThreadLocal;
import com.zoho.nlp.threadlocal.NLPThreadLocalUtil;
import com.zoho.nlp.trace.NLPTracer;
import com.zoho.nlp.translation.translator.datedetector.DateDetector;
import com.zoho.nlp.translation.translator.stringcriteriadetector.StringCriteriaDetector;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.StringJoiner;
import java.util.logging.Level;
import java.util.logging.Logger;

import opennlp.tools.util.Span;

public class NLPUtil {

	private static final Logger LOGGER = Logger.getLogger(NLPUtil.class.getName());

	public static Set<Function> aggFunctionsSet = new HashSet<Function>();

	/**
	 * Results are cached per thread under a key built from the tokens, so a repeat call with equal
	 * tokens returns the stored array and logs no detector time.
	 */
	public static Span[] getDateDictSpans(String[] preprocessedTokensArr)
	{
		Long dateDetectorStartTime = System.nanoTime();
		Span[] dateNERSpanArr = new Span[0];
		String dateSpanKey = getDateSpanKey(preprocessedTokensArr);
		if(dateSpanKey != null)
		{
			Object dateSpanObj = NLPThreadLocal.getAttribute(dateSpanKey);
			if(dateSpanObj != null && (dateSpanObj instanceof Span[]))
			{
				return (Span[]) dateSpanObj;
			}
		}
		// When the detector is disabled the empty array is still cached, so later calls on the
		// thread skip this check.
		if(useDateDetectorNER())
		{
	  	dateNERSpanArr = DateDetector.detectDatesWithDictionaryProbability(preprocessedTokensArr);
		}
		Long dateDetectorEndTime = System.nanoTime();
		if(dateSpanKey != null)
		{
			NLPThreadLocal.setAttribute(dateSpanKey, dateNERSpanArr);
		}
		NLPTracer.updatedModuleTimeLog("DateDetector",dateDetectorEndTime - dateDetectorStartTime);
		return dateNERSpanArr;
	}

	public static SealMode getSealMode()
	{
		// Falls back to HEAVY_WEIGHT when nothing is set for the thread or the stored value is not
		// a SealMode.
		Object threadLocalVal = NLPThreadLocal.getAttribute("NLP_THREADLOCAL_NLP_DATABASE_SEAL_MODE");
		if(threadLocalVal != null)
		{
			try {
				SealMode nlpDatabaseSealMode = (SealMode)threadLocalVal;
				return nlpDatabaseSealMode;
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE,"Exception occured while finding the Database Mode ",e);
			}
		}
		return SealMode.HEAVY_WEIGHT;
	}

	private static String getDateSpanKey(String[] tokens)
	{
		try {
			// Arrays.toString gives "null" for a null array, so null token arrays all share one
			// key.
			return "dateSpans tokens="+Arrays.toString(tokens);
		}
		catch (Exception e) {
			LOGGER.log(Level.SEVERE,"Exception occured while finding the dateSpansKey ",e);
		}
		return null;
	}

	public static Span[] getDictSpans(String[] preprocessedTokensArr,Span[] dateNERSpanArr,DBDetails dBDetails,Boolean usePartialDictMatches)
	{
		MergeSpansInterface mergeSpansImpl = getNERMergeSpansImplForService();
		return getDictSpans(preprocessedTokensArr, dateNERSpanArr, dBDetails, usePartialDictMatches, mergeSpansImpl);
	}

	/**
	 * Cached per thread on tokens, the database key and the partial flag. On any failure the date
	 * spans are returned in place of dictionary spans.
	 */
	public static Span[] getDictSpans(String[] preprocessedTokensArr,Span[] dateNERSpanArr,DBDetails dBDetails,Boolean usePartialDictMatches,MergeSpansInterface nerMergeSpansImpl)
	{
		Span[] dictSpanArr = new Span[0];
		try {
			String dictSpanKey = getDictSpanKey(preprocessedTokensArr,dBDetails, usePartialDictMatches);
			if(dictSpanKey != null)
			{
				Object cachedDictSpans =  NLPThreadLocal.getAttribute(dictSpanKey);
				if(cachedDictSpans != null && cachedDictSpans instanceof Span[])
				{
					return (Span[])cachedDictSpans;
				}
			}
			Long startDictTime = System.nanoTime();
			NLPCoreAPI nlpCoreImpl = NLPCoreFactory.getNLPCoreImpl();
			NLPCoreConfigurations nlpCoreConfigurations = nlpCoreImpl.getNLPCoreConfigurations();
			dictSpanArr = NERDictMatcher.getDictionaryMatches(preprocessedTokensArr, dateNERSpanArr,nlpCoreConfigurations.isUseStemmer(),nlpCoreConfigurations.isUseMetaFuzzy(),nlpCoreConfigurations.isUseDataFuzzy(),nlpCoreConfigurations.isUseConstDictFuzzy(), nerMergeSpansImpl, dBDetails, usePartialDictMatches,nlpCoreConfigurations.isFilterFuzzyAndPartialMatches());
			Long endDictTime = System.nanoTime();
			// Timing is logged only on a cache miss.
			NLPThreadLocal.setAttribute(dictSpanKey, dictSpanArr);
			NLPTracer.updatedModuleTimeLog("getDictionaryMatches",endDictTime - startDictTime);
		}
		catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Unable To Find the Dictionary Matches");
			dictSpanArr = dateNERSpanArr;
		}
		return dictSpanArr;

	}

	private static String getDictSpanKey(String[] tokens,DBDetails dBDetails,Boolean usePartialDictMatches)
	{
		try {
			// A null dBDetails makes this throw, so null is returned and the cache lookup is
			// skipped.
			return "dictSpans tokens="+Arrays.toString(tokens)+dBDetails.getThreadLocalKey()+" usePartialDictMatches="+usePartialDictMatches;
		}
		catch (Exception e) {
			LOGGER.log(Level.SEVERE,"Exception occured while finding the dictSpanKey ",e);
		}
		return null;
	}

	/**
	 * Unlike the date spans, these are not cached, and the time is logged even when the detector
	 * is off.
	 */
	public static Span[] getStringCriteriaDictSpans(String[] preprocessedTokensArr)
	{
		Long dateDetectorStartTime = System.nanoTime();
		Span[] stringCriteriaNERSpanArr = new Span[0];
		if(useStringDetectorNER())
		{
			stringCriteriaNERSpanArr = StringCriteriaDetector.detectStringCriteriaWithDictionaryProbability(preprocessedTokensArr);
		}
		Long dateDetectorEndTime = System.nanoTime();
		NLPTracer.updatedModuleTimeLog("StringCriteria Detector", dateDetectorEndTime - dateDetectorStartTime);
		return stringCriteriaNERSpanArr;
	}

	public static String[] splitByComma(String value)
	{
		if(value != null)
		{
			// String.split drops trailing empty parts, so "a,b," gives ["a","b"], while "" gives a
			// single empty string.
			return value.split(",");
		}
		return new String[0];
	}

	public static String getPathToResources() {
		// Read lazily from the property on first use. If the property is missing, the path stays
		// null and the property is read again on every call.
		if(NLPConstants.trainingDictionaryResourcePath == null) {
			setPathToResources(getPropertyValue("TRAINING_RESOURCE_PATH"));
		}
		return NLPConstants.trainingDictionaryResourcePath;
	}

	public static Boolean useStringDetectorNER()
	{
		try {
			String propertyVal = getPropertyValue("USE_STRING_CRITERIA_DETECTOR_NER");
			if(propertyVal != null)
			{
				// Only the exact, case-sensitive "true" enables the detector. A missing value or a
				// failed lookup means false.
				if(propertyVal.equals("true"))
				{
					return true;
				}
				else
				{
					return false;
				}
			}
		}
		catch (Exception e)
		{
			return false;
		}
		return false;
	}

	public static void setPathToResources(String pathToResources) {
		NLPConstants.trainingDictionaryResourcePath = pathToResources;
	}

    public static String getNLPServicePropertiesFileName()
    {
        return "nlp_service_properties.txt";
    }

    public static String getNLPPropertiesFileName()
    {
        return "nlp_properties.txt";
    }

	public static String getPhraseSynonymsDictionaryPath() throws NLPException
	{
		String relativePath = getPropertyValue("NLP_PHRASE_SYNONYMS_FILE_PATH");
		NLPResource nlpResource = NLPResourceManager.getNLPResource();
		return getFullPath(relativePath, nlpResource.getBasePath());
	}

	public static String getPathToMultiLanguageDictionaryFolder() throws IOException, NLPException
	{
		String relativePath = getPropertyValue("MULTI_LANGUAGE_DICTIONARY_FOLDER_PATH");
		return getFullPath(relativePath, getBasePath());
	}

	public static Double getReportsConstantsEntitiesDictProb() {
		try {
			String value = getPropertyValue("NER_DICTIONARY_CONSTANTENTITIES_PROB");
			if(value != null)
			{
				// An unparseable value falls back to the default rather than failing.
				return Double.valueOf(value);
			}
		}
		catch(Exception e) {
			return DataModelConstants.NLPCONTSTANT_ENTITIES_DICT_PORB;
		}
		return DataModelConstants.NLPCONTSTANT_ENTITIES_DICT_PORB;
	}

	public static Double getReportsGeoEntitiesDictProb() {
		try {
			String value = getPropertyValue("NER_DICTIONARY_GEOENTITIES_PROB");
			if(value != null)
			{
				return Double.valueOf(value);
			}
		}
		catch(Exception e) {
			return DataModelConstants.NLP_GEO_ENTITIES_DICT_PORB;
		}
		return DataModelConstants.NLP_GEO_ENTITIES_DICT_PORB;
	}

	public static Integer getRAZEntityProcessingIterationsCount()
	{
		Integer razEntitiesProcessingIterationsCount = NLPConstants.DEFAULT_RAZ_ENTITIES_PROCESSING_ITERATIONS_COUNT;
		try
		{
			String propertyVal = getPropertyValue("RAZ_ENTITIES_PROCESSING_ITERATIONS_COUNT");
			if(propertyVal != null)
			{
				// A non-numeric value is logged and the default is kept.
				razEntitiesProcessingIterationsCount = Integer.parseInt(propertyVal);
			}
		}
		catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occured while finding the iterations count for RAZ processing", e);
		}
		return razEntitiesProcessingIterationsCount;
	}

	public static Integer getMaxRAZDetailsForNextPass()
	{
		Integer maxInputForNextPass = NLPConstants.DEFAULT_MAX_INPUT_FOR_NEXT_PASS;
		try
		{
			String propertyVal = getPropertyValue("MAX_INPUT_FOR_NEXT_PASS");
			if(propertyVal != null)
			{
				maxInputForNextPass = Integer.parseInt(propertyVal);
			}
		}
		catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occured while finding the max input for next pass", e);
		}
		return maxInputForNextPass;
	}

	/**
	 * Both indexes are inclusive. For ["show","total","sales"] with 1 and 2 this gives "total
	 * sales", and start greater than end gives "".
	 */
	public static String getTokenUsingStartAndEndIndex(Integer startIndex,Integer endIndex,String[] tokens)
	{
		StringBuilder stringBuilder = new StringBuilder("");
		for (int i = startIndex; i <= endIndex; i++) {
			stringBuilder.append(tokens[i]).append(" ");
		}
		return stringBuilder.toString().trim();
	}

	public static Span getRefinedSpan(Span span,String spanType,Integer baseValue)
	{
		// Shifts both ends by baseValue and sets the type. For example, [0,2) with base 3 becomes
		// [3,5).
		return new Span(span.getStart()+baseValue, span.getEnd()+baseValue, spanType);
	}

	private static String[] loadAndGetProperties(String nlpServicePropFilePath) throws Exception
	{
		String[] nlpProp = new String[0];
		File nlpServicePropFile = new File(nlpServicePropFilePath);
		if(nlpServicePropFile.exists())
		{
			if(nlpServicePropFilePath != null)
			{
				nlpProp = readFileContents(nlpServicePropFilePath);
			}
			return nlpProp;
		}
		else
		{
			// The message always names the service properties file, whatever path was passed.
			throw new Exception("Unable to find the "+getNLPServicePropertiesFileName()+" File");
		}
	}

	/**
	 * Joins the elements with the delimiter, using the end delimiter before the last element.
	 */
	public static String joinStrings(CharSequence delimeter,CharSequence endDelimeter,CharSequence...elements) 
	{  
		return joinStrings(delimeter, endDelimeter, Arrays.asList(elements));  	   
	}  

	/**
	 * For ["a","b","c"] with ", " and " and " this gives "a, b and c". One element is returned as
	 * is, and no elements give "". endDelimeter is cast to String, so it must be a String.
	 */
	public static String joinStrings(CharSequence delimeter,CharSequence endDelimeter,Iterable<? extends CharSequence> elements) 
	{  
		   Iterator<? extends CharSequence> it = elements.iterator();  
		   StringJoiner joiner = new StringJoiner(delimeter);  
		   while(it.hasNext()) 
		   {  
		   	   String value = it.next().toString();
		   	   if(!it.hasNext())
		   	   { 
		   	   	  String joinedString = joiner.toString();
		   	   	  // The joiner is empty only when this is the sole element, so no end delimiter is
		   	   	  // added.
		   	   	  return joinedString.isEmpty() ? value : joinedString.concat((String) endDelimeter).concat(value);
		   	   }
			   joiner.add(value); 
		   }  
		   return joiner.toString();  
	}

	public static String getPathToAutoSuggestCreamyModel() throws NLPException
	{
		String relativePath = getPropertyValue("CREAMY_AUTOSUGGEST_MODEL");
		NLPResource nlpResource = NLPResourceManager.getNLPResource();
		return getFullPath(relativePath, nlpResource.getBasePath());
	}

    public static String getPathToAutoSuggestBackupModel() throws NLPException {
		String relativePath = getPropertyValue("BACKUP_AUTOSUGGEST_MODEL");
		NLPResource nlpResource = NLPResourceManager.getNLPResource();
		return getFullPath(relativePath, nlpResource.getBasePath());
    }

	public static String getPathToAutoSuggestNonCreamyModel() throws NLPException
	{
		String relativePath = getPropertyValue("NONCREAMY_AUTOSUGGEST_MODEL");
		NLPResource nlpResource = NLPResourceManager.getNLPResource();
		return getFullPath(relativePath, nlpResource.getBasePath());
	}

    public static String getAskZiaNarrationEngineClass(Language language, String serviceName)
	{
		try {
			// The property may differ by service and language. When it is absent or the lookup
			// fails, the template narration engine is used.
			String value = getPropertyValue("RAZ_APPPROPERTY_ASK_ZIA_NARRATION_IMPL", serviceName, language);
			if(value == null)
			{
				return "com.zoho.nlp.raz.narration.RAZTemplatesNarrationEngine";
			}
			return value.trim();
		}
		catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occured while finding AskZiaNarrationEngineClass", e);
			return "com.zoho.nlp.raz.narration.RAZTemplatesNarrationEngine";
		}
	}

	/**
	 * The list gets one entry per token, but each entry is computed from the whole token array.
	 * The per-token cache key also folds in the fuzzy and stemming flags and the database key.
	 */
	public static List<DBMetaDictSpan> getDBMetaDictSpanList(String[] tokens, Boolean doFuzzyMatching, Boolean stemming, DBDetails dBDetails) {
		List<DBMetaDictSpan> dbMetaDictSpanList = new ArrayList<>();
		for (String tokensStr : tokens) {
			tokensStr = "fuzzymatch" + doFuzzyMatching + "stemming" + stemming + dBDetails.getThreadLocalKey()+ tokensStr;
			String threadLocalDBMetaDictSpanKey = NLPThreadLocalUtil.getDBMetaDictThreadLocalKey(tokensStr);
			Object dbMetaDictSpan= NLPThreadLocal.getAttribute(threadLocalDBMetaDictSpanKey);
			if(dbMetaDictSpan != null && (dbMetaDictSpan instanceof DBMetaDictSpan)) {
				dbMetaDictSpanList.add((DBMetaDictSpan)dbMetaDictSpan);
			} else {
				DBMetaDictSpan tempDBMetaDictSpan = DataModelAPI.getDictionarySpans(tokens, doFuzzyMatching, stemming, dBDetails);
				NLPThreadLocal.setAttribute(threadLocalDBMetaDictSpanKey,tempDBMetaDictSpan);
				dbMetaDictSpanList.add(tempDBMetaDictSpan);
			}
		}
		return dbMetaDictSpanList;
	}

    public static Boolean isRecentQueryToBeStored(String property)
	{
		try {
			String propertyVal = getPropertyValue(property);
			if(propertyVal != null)
			{
				if(propertyVal.equals("true"))
				{
					return true;
				}
				else
				{
					return false;
				}
			}
		}
		catch (Exception e)
		{
			return false;
		}
		return false;
	}

	public static DBMetaDictSpan getDBMetaDictSpan(String[] userTokens,Boolean needStemming,Boolean needPartial,DBDetails dbDetails){
		DBMetaDictSpan dbMetaDictSpan = DataModelAPI.getDictionarySpans(userTokens, needStemming, needPartial, dbDetails);
		return dbMetaDictSpan;
	}

	public static DBDataDictSpan getDBDataDictSpan(String[] userTokens,Boolean needStemming,Boolean needPartial,DBDetails dbDetails){
		getNLPDMDataImpl();
		ColumnDataAPIInterface dataMatchFinderImpl = ColumnDataAPIHandler.getColumnDataAPIImpl(dbDetails);
		DBDataDictSpan dataDictSpans = dataMatchFinderImpl.getDictSpans(userTokens, needStemming, needPartial, dbDetails);
		return dataDictSpans;
	}

	public Span[] getUserSelSpans() {
		Object selSpans = NLPThreadLocal.getAttribute("NLP_THREADLOCAL_USER_SELECTED_SPANS");
		if(selSpans != null && selSpans instanceof Span[]) {
			return (Span[])selSpans;
		}
		return new Span[] {};
	}

	/**
	 * In the new conversation flow the caller's count is ignored and a unique id is drawn instead.
	 */
	public static int getVacantId(int count) 
	{
		if(isConversationNewFlow()) 
		{
			return getUniqueID();
		}
		return count;
	}

	public static Integer getUniqueID()
	{
		return NLPThreadLocalUtil.getUniqueID();
	}

	public static Integer getTempUniqueID()
	{
		Random random = new Random();
		// nextInt(41) gives 0 to 40, so ids fall in 10 to 50 inclusive and may repeat.
		return random.nextInt(41) + 10;	
	}

	public static Map<Integer, QDEntityInfo> getIdQDEntityMap(QueryDetails queryDetails) {
		Map<Integer, QDEntityInfo> idQDEntityMap = new HashMap<Integer, QDEntityInfo>();
		QDEntityInfo[] qdEntityInfoArr = queryDetails.getQDEntityInfo();
		for (QDEntityInfo qdEntityInfo : qdEntityInfoArr) {
			// If two entities share an id, the later one replaces the earlier.
			Integer id = qdEntityInfo.getId();
			idQDEntityMap.put(id, qdEntityInfo);
		}
		return idQDEntityMap;
	}

	public static String getSpaceTrimmedValue(String orgValue) {
		String spaceTrimmedValue = orgValue.replaceAll("(^\\h*)|(\\h*$)"," ");
		return spaceTrimmedValue.trim();
	}	

	/**
	 * Only boxed Short, Integer, Long, Double and Float are converted. Any other type, including
	 * BigDecimal or numeric strings, gives null. Longs beyond 2^53 lose precision.
	 */
	public static Double getDoubleVal(Object value)
	{
		if(value != null)
		{
			if(value instanceof Short)
			{
				return Double.valueOf(((Short)value));
			}
			else if(value instanceof Integer)
			{
				return Double.valueOf((Integer)value);
			}
			else if(value instanceof Long)
			{
				return Double.valueOf((Long)value);
			}
			else if(value instanceof Double)
			{
				return (Double)value;
			}
			else if(value instanceof Float)
			{
				return Double.valueOf((Float)value);
			}
		}
		return null;
	}

	/**
	 * As with the meta spans, there is one entry per token, each built from the full token array
	 * and cached per token, flags and database key.
	 */
	public static List<DBDataDictSpan> getDBDataDictSpanList(String[] tokens, Boolean doFuzzyMatching, Boolean stemming, DBDetails dBDetails) {
		List<DBDataDictSpan> dbDataDictSpanList = new ArrayList<>();
		for (String tokensStr : tokens) {
			tokensStr = "fuzzymatch"+ doFuzzyMatching + "stemming" + stemming + dBDetails.getThreadLocalKey()+tokensStr;
			String dbDataDictSpanKey = NLPThreadLocalUtil.getDBDataDictThreadLocalKey(tokensStr);
			Object dbDataDictSpan = NLPThreadLocal.getAttribute(dbDataDictSpanKey);
			if(dbDataDictSpan != null && (dbDataDictSpan instanceof DBDataDictSpan)) {
				dbDataDictSpanList.add((DBDataDictSpan)dbDataDictSpan);
			} else {				
				ColumnDataAPIInterface dataMatchFinderImpl = ColumnDataAPIHandler.getColumnDataAPIImpl(dBDetails);
				DBDataDictSpan tempDBDataDictSpan = dataMatchFinderImpl.getDictSpans(tokens, doFuzzyMatching, stemming, dBDetails);
				NLPThreadLocal.setAttribute(dbDataDictSpanKey,tempDBDataDictSpan);
				dbDataDictSpanList.add(tempDBDataDictSpan);
			}
		}
		return dbDataDictSpanList;
	}

	/**
	 * This is tri-state: null for a null function, otherwise membership in aggFunctionsSet, which
	 * relies on Function equality.
	 */
	public static Boolean isAggFunction(Function function) {
		if(function != null) {
			if(aggFunctionsSet.contains(function)) {
				return true;
			}
			return false;
		}
		return null;
	}

    public static Boolean canCreateDBGraphModel()
	{
		try {
		   String propertyVal = getPropertyValue("NLP_GRAPHMODEL_STATUS");
		   if(propertyVal != null)
		   {
			   // Only the exact string "true" allows the graph model to be created.
			   if(propertyVal.equals("true"))
			   {
				   return true;
			   }
			   else
			   {
				   return false;
			   }
		   }
	   }
	   catch (Exception e)
	   {
		   LOGGER.log(Level.SEVERE,"Exception occured while finding the createDBGraphModel",e);
		   return false;
	   }
	   return false;
	}

	public static NLPDMMeta getNLPDMMetaImpl() {
		try{
			 // The class name is cached per thread after the first property read, but a new
			 // instance is created on every call. Reflection needs an accessible no-argument
			 // constructor.
			 String propertyVal = (String)NLPThreadLocal.getAttribute("NLP_DM_META_CLASS");
			if(propertyVal != null)
			{
				return (NLPDMMeta) Class.forName(propertyVal).newInstance();
			}
			propertyVal = getPropertyValue("NLP_DM_META_CLASS");
			// A missing property is cached as null, so the next call reads the property again.
			NLPThreadLocal.setAttribute("NLP_DM_META_CLASS", propertyVal);
			if(propertyVal == null) {
				return null;
			}
			return (NLPDMMeta) Class.forName(propertyVal).newInstance();
		}catch(Exception e){
			LOGGER.log(Level.SEVERE,"Exception occured while getting the instance for NLPDMMeta",e);
			return null;
		}
	  }
}
