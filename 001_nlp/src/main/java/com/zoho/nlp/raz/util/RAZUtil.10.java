package com.zoho.nlp.raz.util;
import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.engine.AggregateNERMergeSpansImpl;
import com.zoho.nlp.engine.MergeSpansInterface;
import com.zoho.nlp.engine.NERDictionaryMatcher;
import com.zoho.nlp.engine.unstructured.RefineSentenceDefaultImpl;
import com.zoho.nlp.engine.unstructured.RefineSentenceImpl;
import com.zoho.nlp.engine.unstructured.RefineSentenceInterface;
import com.zoho.nlp.finder.idholder.dbmeta.IDHolder;
import com.zoho.nlp.raz.RAZResource;
import com.zoho.nlp.raz.dataholder.Dimension;
import com.zoho.nlp.raz.dataholder.SortType;
import com.zoho.nlp.raz.dataholder.interpreter.RankedFunction;
import com.zoho.nlp.raz.datamodel.meta.ColumnPriority;
import com.zoho.nlp.raz.datamodel.meta.ColumnProperty;
import com.zoho.nlp.raz.datamodel.meta.MetaDataInformation;
import com.zoho.nlp.raz.datamodelapi.DataModelAPI;
import com.zoho.nlp.raz.incomplete.IncHandlerInterface;
import com.zoho.nlp.raz.incomplete.IncHandlingUsingAS;
import com.zoho.nlp.raz.incomplete.IncHandlingUsingFixedTemplates;
import com.zoho.nlp.raz.interpretation.EntityFunction;
import com.zoho.nlp.raz.interpretation.InterpretationUtil;
import com.zoho.nlp.trace.raz.NLPTracer;
import com.zoho.nlp.translation.translator.datedetector.DateDetector;
import com.zoho.nlp.translation.translator.stringcriteriadetector.StringCriteriaDetector;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import opennlp.tools.util.Span;

public class RAZUtil {

	private static final Logger LOGGER = Logger.getLogger(RAZUtil.class.getName()); 

	public static void writeDatabaseDetailsToFile(Long dbID, Long clusterId, HttpServletRequest request) throws Exception{
		MetaDataInformation[] metaDataInformations = DataModelAPI.getAllColumns(dbID,clusterId,request);
		writeColumnDetailsToFile(metaDataInformations, dbID);
	}


	public static void writeColumnDetailsToFile(MetaDataInformation[] metaDataInformations, Long dbID) throws IOException{
		String heading = "Table Name, Table ID, Column Name, Column ID, Column Priority, Default Function, Synonyms";
		writeToFile(heading,getPathToWriteDatabaseDetails() + "/"+ dbID.toString() + "_Columns.csv");
		// The heading comes first, then one row per column, all to the same file path.
		for(MetaDataInformation metaDataInformation : metaDataInformations){
			writeToFile(getColumnDetails(metaDataInformation),getPathToWriteDatabaseDetails() + "/"+ dbID.toString() + "_Columns.csv");
		}
	}

	public static String getColumnDetails(MetaDataInformation metaDataInformation){
		String details = "";
		details += metaDataInformation.getTableName();
		details += "," + metaDataInformation.getTableID().toString();
		details += "," + metaDataInformation.getColumnName();
		details += "," + metaDataInformation.getColumnID().toString();
		String columnPriority = "";
		// The DEFAULT priority is written as a blank field, and any other priority by its name.
		if(!metaDataInformation.getColumnPriority().equals(ColumnPriority.DEFAULT)){
			columnPriority = metaDataInformation.getColumnPriority().toString();
		}
		details += "," + columnPriority;
		String defaultFunction = "";
		// When both are set, the dimension function wins over the measure function.
		if(metaDataInformation.getDefaultUserDimensionFunction() != null){
			defaultFunction = metaDataInformation.getDefaultUserDimensionFunction().toString();
		} else if(metaDataInformation.getDefaultUserMeasureFunction() != null){
			defaultFunction = metaDataInformation.getDefaultUserMeasureFunction().toString();
		}
		details += "," + defaultFunction;
		// The synonyms are joined with commas, so they are quoted to stay one CSV field.
		details += ",\"" + arrayToCommaSeparatedString(metaDataInformation.getSynonyms()) + "\"";
		return details;
	}

	public static String arrayToCommaSeparatedString(String[] strings){
		// A null or empty array gives an empty result. For example, {"a","b"} gives "a,b".
		if(strings != null && strings.length > 0){
			String output = strings[0];
			for(int i=1;i<strings.length;i++){
				output += "," + strings[i];
			}
			return output;
		} else{
			return "";
		}
	}

	public static String getTableDetails(MetaDataInformation metaDataInformations){
		String details = "";
		return details;
	}

	public static String getPathToWriteDatabaseDetails() throws IOException{
		return getFullPath("./conf/nlp/models/zreports", RAZResource.basePath);
	}

	/**
	 * Reads a boolean property
	 * @return
	 * 		true - the property value is "true" (case insensitive)
	 * 		false - the property has any other value
	 * 		defaultValue - the property is not set
	 */
	public static Boolean getBooleanPropertyValue(Boolean defaultValue, String property){
		// Any value other than "true" in any case gives false, not the default. For example, "yes"
		// gives false. The default applies only when the property is unset.
		Boolean boolPropVal = defaultValue;
		String propertyVal = RAZUtil.getPropertyValue(property);
		if(propertyVal != null){
			if(propertyVal.equalsIgnoreCase("true")){
				boolPropVal = true;
			} else {
				boolPropVal = false;
			}
		}
		return boolPropVal;
	}

	/**
	 * Checks whether tables are allowed to get queried
	 * @return
	 * 		true - tables are allowed to get queried
	 * 		false - only Views and PivotViews are allowed to get queried
	 */
	public static Boolean isTableViewAllowed(){
		// Same rule as getBooleanPropertyValue: only an unset property keeps the default.
		Boolean tableViewAllowed = RAZConstants.DEFAULT_RAZ_TABLE_VIEW_ALLOWED;
		String propertyVal = RAZUtil.getPropertyValue("RAZ_TABLE_VIEW_ALLOWED");
		if(propertyVal != null){
			if(propertyVal.equalsIgnoreCase("true")){
				tableViewAllowed = true;
			} else {
				tableViewAllowed = false;
			}
		}
		return tableViewAllowed;
	}

	private static String getDictSpanKey(String[] tokens, Long zdbID, Long clusterID, HttpServletRequest request, Boolean usePartialDictMatches){
		try{
			// The key holds everything the matcher result depends on here. A change to any part
			// gives a fresh lookup. Arrays.toString renders null tokens as "null", so all
			// null-token calls share one key.
			return "dictSpans tokens=" + Arrays.toString(tokens) + " zdbID=" + zdbID + " clusterID=" + clusterID + " usePartialDictMatches=" + usePartialDictMatches;
		}
		catch(Exception e){
			LOGGER.log(Level.SEVERE, "Exception occured while finding the dictSpanKey ", e);
			return null;
		}
	}

	private static String getDateSpanKey(String[] tokens){
		try{
			return "dateSpans tokens=" + Arrays.toString(tokens);
		}
		catch(Exception e){
			LOGGER.log(Level.SEVERE, "Exception occured while finding the dateSpansKey ", e);
			return null;
		}
	}

	private static String getStringCriteriaSpanKey(String[] tokens){
		try{
			return "StringCriteriaspans tokens=" + Arrays.toString(tokens);
		}
		catch(Exception e){
			LOGGER.log(Level.SEVERE, "Exception occured while finding the dateSpansKey ", e);
			return null;
		}
	}

	/**
	 * Finding the dictionary matches of the given tokens.
	 * Results are cached as request attributes.
	 */
	public static Span[] getDictSpans(String[] preprocessedTokensArr, Span[] dateNERSpanArray, Long zdbID, Long clusterID, HttpServletRequest request, Boolean usePartialDictMatches){
		Span[] dictSpanArr = new Span[0];
		try{
			String dictSpanKey = getDictSpanKey(preprocessedTokensArr, zdbID, clusterID, request, usePartialDictMatches);
			if(dictSpanKey != null && request != null){
				Object dictSpanObj = request.getAttribute(dictSpanKey);
				if(dictSpanObj != null && dictSpanObj instanceof Span[]){
					// A hit returns the very array stored earlier in this request. Every caller
					// with the same tokens, ids and flag shares one array object.
					return (Span[])(Span[])dictSpanObj;
				}
			}
			Long startDictTime = System.nanoTime();
			NERDictionaryMatcher dictionaryMatcher = new NERDictionaryMatcher();
			MergeSpansInterface mergeSpansImpl = new AggregateNERMergeSpansImpl();
			dictSpanArr = dictionaryMatcher.getDictionaryMatches(preprocessedTokensArr, dateNERSpanArray, true, mergeSpansImpl, zdbID, clusterID, request, usePartialDictMatches);
			Long endDictTime = System.nanoTime();
			// Stored only after a successful match, so a thrown exception leaves no cache entry
			// behind.
			if(dictSpanKey != null && request != null){
				request.setAttribute(dictSpanKey, dictSpanArr);
			}
			NLPTracer.updatedModuleTimeLog("getDictionaryMatches", (endDictTime - startDictTime));
		}catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Unable To Find the Dictionary Matches");
			// On failure the date spans are returned in place of dictionary spans, so callers
			// still get the date matches. Nothing is cached for this call, so a later call in the
			// same request runs the matcher again.
			dictSpanArr = dateNERSpanArray;
		}
		return dictSpanArr;
	}


	/**
	 * Finding the date matches of the given tokens.
	 * Results are cached as request attributes.
	 */
	public static Span[] getDateDictSpans(String[] preprocessedTokensArr, HttpServletRequest request){
		Long dateDetectorStartTime = System.nanoTime();
		Span[] dateNERSpanArray = new Span[0];
		String dateSpanKey = getDateSpanKey(preprocessedTokensArr);
		// Date spans are keyed by tokens only. When the date detector is off, the empty array is
		// cached and returned for the rest of the request.
		if(dateSpanKey != null && request != null){
			Object dateSpanObj = request.getAttribute(dateSpanKey);
			if(dateSpanObj != null && dateSpanObj instanceof Span[]){
				return (Span[])(Span[])dateSpanObj;
			}
		}
		if(RAZUtil.useDateDetectorNER()){
			dateNERSpanArray = DateDetector.detectDatesWithDictionaryProbability(preprocessedTokensArr);
		}
		Long dateDetectorEndTime = System.nanoTime();
		if(dateSpanKey != null && request != null){
			request.setAttribute(dateSpanKey, dateNERSpanArray);
		}
		NLPTracer.updatedModuleTimeLog("DateDetector", (dateDetectorEndTime - dateDetectorStartTime));
		return dateNERSpanArray;
	}

	/**
	 * Unlike the date and dictionary lookups, this result is not kept in the request, so each call
	 * runs the detector again.
	 */
	public static Span[] getStringCriteriaDictSpans(String[] preprocessedTokensArr, HttpServletRequest request){
		Long dateDetectorStartTime = System.nanoTime();
		Span[] stringCriteriaNERSpanArray = new Span[0];

		if(RAZUtil.useStringDetectorNER()){
			stringCriteriaNERSpanArray = StringCriteriaDetector.detectStringCriteriaWithDictionaryProbability(preprocessedTokensArr);
		}
		Long dateDetectorEndTime = System.nanoTime();
		NLPTracer.updatedModuleTimeLog("StringCriteria Detector", (dateDetectorEndTime - dateDetectorStartTime));
		return stringCriteriaNERSpanArray;
	}
	
	/**
	 * Getting the best dimensions (at most 10) for the given table,
	 * starting with its first primary column
	 */
	public static Dimension[] getBestDimensionsForTable(MetaDataInformation table, Long dbID, HttpServletRequest request) throws Exception{
		List<Dimension> dimensionList = new ArrayList<>();
		int count = 0;
		try{
			if(table != null){
				Long clusterID = table.getClusterID();
				Long tableID = table.getTableID();
				MetaDataInformation[] primaryColumns = DataModelAPI.getPrimaryColumns(dbID, clusterID, tableID, request);
				Set<IDHolder> visitedIDHolder = new HashSet<>();
				if(primaryColumns != null && primaryColumns.length > 0){
					// The primary column is marked as visited only when it yields a dimension.
					// Otherwise it is tried again in the loop below.
					Dimension dimension = getDimension(primaryColumns[0], dbID, request);
					// The list is capped at 10, in the order primary column first, then the
					// columns as getAllColumnsFromTable returns them.
					if(dimension != null && count<10){
						visitedIDHolder.add(primaryColumns[0].getIDHolder());
						dimensionList.add(dimension);
						count++;
					}
				}
				MetaDataInformation[] bestColumns = DataModelAPI.getAllColumnsFromTable(dbID, clusterID, tableID, false, request);
				if(bestColumns != null && bestColumns.length > 0){
					for(MetaDataInformation bestColumn : bestColumns){
						if(!visitedIDHolder.contains(bestColumn.getIDHolder())){
							Dimension dimension = getDimension(bestColumn, dbID, request);
							if(dimension != null && count<10){
								dimensionList.add(dimension);
								visitedIDHolder.add(bestColumn.getIDHolder());
								count++;
							}
						}
					}
				}
			}
		}
		catch(Exception e){
			// An error ends the search, but the dimensions gathered so far are still returned.
			LOGGER.log(Level.SEVERE, "Exception occured while getting the dimensions for table", e);
		}

		return dimensionList.toArray(new Dimension[dimensionList.size()]);
	}
	
	private static Dimension getDimension(MetaDataInformation metaDataInformation, Long dbID, HttpServletRequest request){
		Dimension dimension = new Dimension();
		dimension.setColumnName(metaDataInformation.getColumnName());
		dimension.setColumnType(metaDataInformation.getColumnType());
		ColumnProperty columnProperty = metaDataInformation.getColumnProperty();
		if(columnProperty != null && columnProperty == ColumnProperty.FORMULA_COLUMN){
			dimension.setFormulaColumnStatus(true);
		}else{
			dimension.setFormulaColumnStatus(false);
		}

		String[] rawFunctionTokens = null;
		// Text, percent and numeric columns ask for the "actual" function and date columns for
		// "fulldate". Any other type passes null tokens.
		if(RAZUtil.isEntityTypeText(metaDataInformation.getColumnType()) || RAZUtil.isEntityTypePercent(metaDataInformation.getColumnType()) || RAZUtil.isEntityTypeNumeric(metaDataInformation.getColumnType())){
			rawFunctionTokens = new String[]{"actual"};
		}else if(RAZUtil.isEntityTypeDate(metaDataInformation.getColumnType())){
			rawFunctionTokens = new String[]{"fulldate"};
		}

		RankedFunction rankedFunction = EntityFunction.getDimensionFunction(metaDataInformation, rawFunctionTokens, null, dbID, request);
		// A null ranked function still yields a dimension with no function set. Only a ranked
		// function whose name is null discards the column.
		if(rankedFunction != null){
			String function = rankedFunction.getFunction();
			if(function ==null){
				return null;
			}
			dimension.setFunction( InterpretationUtil.getFunctionType( function ) );

		}
		dimension.setMetaDataInformation(metaDataInformation);
		dimension.setSortType(SortType.NO_SORT);
		dimension.setTableName(metaDataInformation.getTableName());

		return dimension;
	}
	
	public static int getIndexOf(String[] list, String value){
		// The first match wins, and -1 means no match. Both the array and the value must be
		// non-null.
		for(int i=0; i<list.length; i++){
			if (value.equals(list[i])){
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * this property is used to know to do an autosuggest call after every report creation
	 * @return
	 */
	public static Boolean doAutoSuggestCallAfterCreateReport(){
		return getBooleanPropertyValue(Boolean.TRUE, "RAZ_ASENGINE_AFTER_CREATEREPORT");
	}
	
	/**
	 * this function is used to know whether service conf file is present or not
	 * @return
	 */
	public static Boolean isServiceConfPresent(){
		// This only checks that the property is set. The file itself is not looked at here.
		String propertyVal = RAZUtil.getPropertyValue("RAZ_SERVICE_CONF_FILE_PATH");
		if(propertyVal != null){
			return Boolean.TRUE;
		}
		return Boolean.FALSE;
	}
	
	/**
	 * this function is used to get the array of service stats labels from the property file
	 * @return
	 */
	public static String[] getServiceStatsLabels(){
		try{
			String propertyVal = getPropertyValue("RAZ_SERVICE_STATS_LABELS");
			if(propertyVal != null){
				return RAZUtil.splitByComma(propertyVal);
			}
		}catch(Exception e){
			// Errors are logged and give the same empty array as an unset property.
			LOGGER.log(Level.SEVERE, "Exception occured while reading service stats labels", e);
		}
		return new String[0];
	}
	
	public static String getPathToCorporaConnectorWordsFile(){
		try{
			String propertyVal = getPropertyValue("CORPORA_CONNECTOR_WORDS_FILE");
			if(propertyVal == null){
				return null;
			}
			String pathToCorporaConnectorWordsFile = RAZUtil.getFullPath(propertyVal,RAZResource.basePath);
			return pathToCorporaConnectorWordsFile;
		}catch(Exception e){
			LOGGER.log(Level.SEVERE, "Exception occured while getting the corpora connector words File", e);
			return null;
		}
	}

	
	/**
	 * this function is used to know whether RAZ Stats should be logged with user sentence
	 * @return
	 */
	public static Boolean isSentenceLoggingEnabled(){
		try{
			String propertyVal = getPropertyValue("RAZ_STATS_LOG_SENTENCE");
			if(propertyVal != null){
				// The match is case-sensitive, so "TRUE" turns logging off. A missing property or
				// an error also gives false.
				if(propertyVal.equals("true")){
					return(Boolean.TRUE);
				}else{
					return(Boolean.FALSE);
				}
				
			}
			return(Boolean.FALSE);
		}catch(Exception e){
			return(Boolean.FALSE);
		}
	}
	
	/**
	 * this property is used to know whether RAZ stats should be uploaded or not
	 * @return
	 */
	public static Boolean doUploadRAZStats(){
		try{
			String propertyVal = getPropertyValue("UPLOAD_RAZ_STATS");
			if(propertyVal != null){
				// Only the exact value "false" turns uploads off. A missing property, any other
				// value, or an error gives true.
				if(propertyVal.equals("false")){
					return(Boolean.FALSE);
				}else{
					return(Boolean.TRUE);
				}
			}
			return(Boolean.TRUE);
		}catch(Exception e){
			return(Boolean.TRUE);
		}
	}
	
	/**
	 * This property is used to know whether insights should be identified
	 * @return
	 */
	public static Boolean findInsights(){
		try{
			return getBooleanPropertyValue(Boolean.FALSE, "RAZ_FIND_INSIGHTS"); 
		}catch(Exception e){
			return(Boolean.FALSE);
		}
	}
	
	/**
	 * This property is used to check whether blacklisted tables are allowed for creating relationship
	 * @return
	 */
	public static Boolean areBlackListedTablesAllowedForRelationship(){
		return getBooleanPropertyValue( Boolean.FALSE, "RAZ_ALLOW_BLACKLISTED_TABLES_FOR_RELATIONSHIP" );
	}
	
	/**
	 * returns tags that are allowed to get tested
	 */
	public static String[] getTestCaseTags(){
		try{
			String propertyVal = getPropertyValue("RAZ_TESTCASE_TAGS");
			if(propertyVal != null){
				// The parts are not trimmed, so "a, b" gives "a" and " b".
				return propertyVal.split(",");
			}
			return RAZConstants.DEFAULT_TESTCASE_TAGS;
		}catch(Exception e){
			return RAZConstants.DEFAULT_TESTCASE_TAGS;
		}
	}
	
	public static Integer getNumberOfLimitedTables(){
		try{
			String propertyVal = getPropertyValue("NUMBER_OF_TABLES_LIMIT");
			if(propertyVal != null){
				
				// A value that is not a number throws here, and the default limit is used instead.
				return Integer.parseInt(propertyVal);
			}
			
			return RAZConstants.DEFAULT_NUMBER_OF_TABLES_LIMIT;
		}catch(Exception e){
			return RAZConstants.DEFAULT_NUMBER_OF_TABLES_LIMIT;
		}
	}
	
	/**
	 * Limiting number of tables in both sets of the pair
	 * @param tableIdsPair
	 * @return
	 */
	public static Pair<Set<Long>,Set<Long>> limitNumberOfTables(Pair<Set<Long>,Set<Long>> tableIdsPair){
		// Each side is capped on its own, so the pair can hold up to twice the limit in total. The
		// pair itself must not be null.
		Set<Long> firstTableIds = limitNumberOfTables(tableIdsPair.getFirst());
		Set<Long> secondTableIds = limitNumberOfTables(tableIdsPair.getSecond());
		Pair<Set<Long>,Set<Long>> limitedTableIdsPair = new Pair<>(firstTableIds,secondTableIds);
		return limitedTableIdsPair;
	}
	
	/**
	 * limits the number of table ids in a set
	 * @param tableIdsArr
	 * @return
	 */
	public static Set<Long> limitNumberOfTables(Set<Long> tableIdsArr){
		Integer numberOfLimitedTableIds = RAZUtil.getNumberOfLimitedTables();
		if(tableIdsArr != null){
			// Within the limit, the caller's own set is returned, not a new one.
			if(tableIdsArr.size() <= numberOfLimitedTableIds){
				return tableIdsArr;
			}
			Set<Long> limitedTableIds = new HashSet<>();
			int count= 0;
			// Which ids survive depends on the set's iteration order. The count check comes after
			// the add, so at least one id is kept. For example, a limit of 0 with 3 ids still
			// yields 1 id.
			for( Long tableId : tableIdsArr ){
				count++;
				limitedTableIds.add(tableId);
				if(count >= numberOfLimitedTableIds){
					break;
				}
			}
			return limitedTableIds;
		}
		return tableIdsArr;
	}

	public static RefineSentenceInterface getRedefineSentenceImpl(){
		String propertyVal = RAZUtil.getPropertyValue("RAZ_ALLOW_ADVANCED_UNSTRUCTURED_TO_STRUCTURED_IMPL");
		// Only the exact value "1" picks the advanced refiner. Anything else, or no value, gets
		// the default one.
		if(propertyVal != null && propertyVal.equals("1")){
			return new RefineSentenceImpl();
		}
		return new RefineSentenceDefaultImpl();
	}
	
	/**
	 * this function is used to get the class instance which is used for handling incomplete sentences
	 * @return
	 */
	public static IncHandlerInterface getIncompleteSentenceHandlerInterface(){
		String propertyVal = RAZUtil.getPropertyValue("RAZ_ALLOW_INCOMPLETE_SENTENCE_HANDLING");
		if( propertyVal != null ){
			// "1" and "2" pick a handler. Any other value falls through to the one that returns
			// the queries as given.
			if( propertyVal.equals("1") ){
				return new IncHandlingUsingAS();
			}
			if( propertyVal.equals("2") ){
				return new IncHandlingUsingFixedTemplates();
			}
		}
		// default handler leaves the queries unchanged
		IncHandlerInterface incHandler = (razQueries,metaDataHolder) -> {
			return razQueries;
		};
		return incHandler ;
	}
	
	public static String getPathToIncompleteWhitelistXML() throws IOException{
		String relativePath = RAZUtil.getPropertyValue("INCOMPLETE_SENTENCES_WHITELIST_XML_FILE_PATH");
		if( relativePath != null ){
			// Unlike the other paths here, this is resolved without RAZResource.basePath.
			return RAZUtil.getFullPath(relativePath);
		}
		return null;
	}
	
}
