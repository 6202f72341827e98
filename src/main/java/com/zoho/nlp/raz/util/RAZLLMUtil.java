package com.zoho.nlp.raz.util;

import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.raz.autosuggestion.ASUtil;
import com.zoho.nlp.autosuggestion.datastructure.ASQueryDetails;
import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.datamodel.DataModelAPI;
import com.zoho.nlp.datamodel.DataModelHandler;
import com.zoho.nlp.datamodel.data.ColumnDataAPIHandler;
import com.zoho.nlp.datamodel.data.ColumnDataAPIInterface;
import com.zoho.nlp.datamodel.dict.DictionaryUtil;
import com.zoho.nlp.datamodel.meta.DatabaseInterface;
import com.zoho.nlp.datamodel.meta.TablePriority;
import com.zoho.nlp.datastructure.BidirectionalOneToNMap;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.matchfinder.DBMetaDictSpanCategory;
import com.zoho.nlp.matchfinder.MatchStage;
import com.zoho.nlp.matchfinder.dbdata.DBDataDictSpan;
import com.zoho.nlp.matchfinder.dbdata.DBDataDictSpanCategory;
import com.zoho.nlp.matchfinder.dbdata.DBDataMatchStage;
import com.zoho.nlp.matchfinder.dbmeta.DBMetaDictSpan;
import com.zoho.nlp.matchfinder.dbmeta.DBMetaIDHolder;
import com.zoho.nlp.matchfinder.dbmeta.DBMetaMatchSubStage;
import com.zoho.nlp.matchfinder.idholder.dbdata.AnalyticsDBDataIDHolder;
import com.zoho.nlp.matchfinder.idholder.dbdata.DBDataIDHolder;
import com.zoho.nlp.matchfinder.idholder.dbmeta.IDHolder;
import com.zoho.nlp.querydetails.QDEntityInfo;
import com.zoho.nlp.querydetails.QueryDetails;
import com.zoho.nlp.raz.datamodelapi.RAZDataModelAPI;
import com.zoho.nlp.trace.NLPTracer;
import com.zoho.nlp.trace.StringTrace;
import com.zoho.nlp.treedatastructure.AbstractIDHolder;
import com.zoho.nlp.util.NLPUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import opennlp.tools.util.Span;

import org.json.JSONArray;
import org.json.JSONObject;

public class RAZLLMUtil 
{
	private static final Logger LOGGER = Logger.getLogger(RAZLLMUtil.class.getName());
	
	public static String getDataModelPrompt(String[] userTokens, QueryDetails previousQueryDetails, ASQueryDetails asQueryDetails, DBDetails dbDetails)
	{
		// With no vector embedding matches, selection relies on previous query and dictionary
		// matches only.
		return getDataModelPrompt(userTokens, previousQueryDetails, asQueryDetails,new HashSet<IDHolder>(), dbDetails);
	}
	
	/**
	 * Tables are collected in a fixed order and every step only fills the slots left under
	 * allowedTablesCount. The order is: tables of the previous query, vector matches, direct
	 * matches, partial matches, other tables in the previous query's clusters, and last, tables by
	 * priority. Earlier sources therefore win when the limit is tight.
	 */
	public static String getDataModelPrompt(String[] userTokens, QueryDetails previousQueryDetails, ASQueryDetails asQueryDetails, HashSet<IDHolder> tableIdsBasedOnVectorEmbeddings, DBDetails dbDetails)
	{
		int allowedTablesCount = RAZUtil.getOverallTableIdsLimitForOpenAIQA();
		// When every table fits within the limit, the whole data model is used and no filtering is
		// done.
		if(DataModelAPI.getTotalTablesCount(dbDetails) <= allowedTablesCount)
		{
			//Get data model information for all tables
			String dataModelPrompt = DataModelAPI.getDataModelString(dbDetails);
			
			//Update model prompt with the auto suggestion details if any
			dataModelPrompt = getAutoSuggestionDetailsUpdatedPrompt(asQueryDetails, dataModelPrompt, dbDetails);
			
			//Return data model information to use for NLP QA
			return dataModelPrompt;
		}
		
		Set<Long> filteredClusterIds = new HashSet<Long>();
		Set<Long> filteredTableIds = new HashSet<Long>();
		Set<IDHolder> prevQdClusterIdHolders = new HashSet<IDHolder>();
		
		// Tables from the previous query go in first, so a follow-up question keeps the tables it
		// was built on.
		if(previousQueryDetails != null)
		{
			Set<IDHolder> previousQdIDHolders = new HashSet<IDHolder>();
			
			//Collects all the entity columns details from the previous query details
			QDEntityInfo[] entityInfoArr = previousQueryDetails.getQDEntityInfo();
			for(QDEntityInfo entityInfo : entityInfoArr)
			{
				MetaDataInfo[] metaDataInfoArr = entityInfo.getMetaDataInformation();
				if(metaDataInfoArr != null)
				{
					for(MetaDataInfo metaDataInfo : metaDataInfoArr)
					{
						IDHolder idHolder = metaDataInfo.getIDHolder();
						if(idHolder != null)
						{
							previousQdIDHolders.add(idHolder);
						}
					}
				}
			}
			
			//Limit table ids based on previous completed query details
			limitTableIdsByCount(previousQdIDHolders, allowedTablesCount, filteredTableIds, filteredClusterIds);
			
			try
			{
				// This uses the cluster ids collected from the previous query's own tables at this
				// point. On failure the set stays empty, so the cluster step further down adds
				// nothing.
				prevQdClusterIdHolders = DataModelAPI.getAllTables(dbDetails, filteredClusterIds);
			}
			catch(Exception e)
			{
				LOGGER.log(Level.SEVERE, "Exception occurred while fetching all table ids from the cluster ids", e);
			}
		}

		//Perform table ids extraction based on dictionary matches from user query
		LinkedHashMap<MatchStage, Set<AbstractIDHolder>> directMatchIdHolders = getDirectMatchesTableIds(userTokens, dbDetails);
		LinkedHashMap<MatchStage, Set<AbstractIDHolder>> partialMatchIdHolders = getPartialMatchesTableIds(userTokens, dbDetails);

		//Get filtered tables ids collection to include in the data model prompt
		filteredTableIds = getFilteredTableIds(directMatchIdHolders, partialMatchIdHolders, tableIdsBasedOnVectorEmbeddings, filteredTableIds, filteredClusterIds);
		//Limit table ids based on the tables of the previous query's clusters
		limitTableIdsByCount(prevQdClusterIdHolders, allowedTablesCount, filteredTableIds, filteredClusterIds);
		
		//Fill a set of final table ids by including table ids based on the table priority
		//When there are no dictionary matches found
		if(directMatchIdHolders.isEmpty() && partialMatchIdHolders.size() < 5 && filteredTableIds.size() < 5)
		{
			// Passing the current count makes the priority list stop roughly at the remaining
			// room. Tables already collected are skipped again when they are merged below.
			LinkedHashSet<IDHolder> initialTableIdHolders = getTablesBasedOnPriority(filteredTableIds.size(), allowedTablesCount, dbDetails);
			//Limit table ids based on the table priority
			limitTableIdsByCount(initialTableIdHolders, allowedTablesCount, filteredTableIds, filteredClusterIds);
		}
				
		//Get final data model prompt with most important table ids included
		String dataModelString = DataModelAPI.getDataModelString(dbDetails, filteredTableIds, filteredClusterIds, NLPUtil.isDescNeededForDataModel(dbDetails));
		
		//Update the model prompt with auto suggestion details if any
		dataModelString = getAutoSuggestionDetailsUpdatedPrompt(asQueryDetails, dataModelString, dbDetails);
		
		//Return the data model information to use for NLP QA
		return dataModelString;
	}

	/**
	 * This function is used to update the model prompt with auto suggestion details
	 * @param asQueryDetails
	 * @param modelPrompt
	 * @param dbDetails
	 * @return modelPrompt : String which includes data model prompt with auto suggestion details
	 */
	public static String getAutoSuggestionDetailsUpdatedPrompt(ASQueryDetails asQueryDetails, String modelPrompt, DBDetails dbDetails)
	{
		// modelPrompt is only reassigned after all details are built, so any exception returns the
		// prompt unchanged.
		try
		{
			JSONArray autoSuggestionDetails = new JSONArray();
			Set<IDHolder> autoSuggestionIdHolders = ASUtil.getAutoSuggestionMetaDataInfo(asQueryDetails);
			for(IDHolder idHolder : autoSuggestionIdHolders)
			{
				MetaDataInfo metaDataInfo = DataModelAPI.getMetaDataInfo(dbDetails, idHolder.getClusterID(), idHolder.getTableID(), idHolder.getColumnID());
				String columnName = metaDataInfo.getColumnName();
				String tableName = metaDataInfo.getTableName();
				
				Long clusterId = idHolder.getClusterID();
				// Entries without a resolved table or column name are left out.
				if(tableName != null && columnName != null)
				{
					JSONObject autoSuggestionMetaJSON = new JSONObject();
					autoSuggestionMetaJSON.put("Cluster Id", clusterId);
					autoSuggestionMetaJSON.put("Table Name", tableName);
					autoSuggestionMetaJSON.put("Column Name", columnName);
					autoSuggestionDetails.put(autoSuggestionMetaJSON);
				}
			}
			
			//Check whether autoSuggestionDetails have any data
			if(autoSuggestionDetails.length() <= 0)
			{
				return modelPrompt; 
			}
			
			NLPTracer.addMessageAction("OpenAIQDExtraction.getNLPQueryDetails", new StringTrace("Auto Suggestion Input :"+autoSuggestionDetails));
			// The section is appended after a blank line so it stays apart from the data model
			// text.
			modelPrompt += "\n\nUser Selected Meta Information:\n Pick the following tables/columns information strictly by default in the output as it is handpicked by the user. \n"+autoSuggestionDetails;
		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE, "Exception occurred while updating model prompt with auto suggestion details", e);
		}
		return modelPrompt;
	}

	/**
	 * DIRECT MATCHES LOGIC
	 */
	public static LinkedHashMap<MatchStage, Set<AbstractIDHolder>> getDirectMatchesTableIds(String[] userTokens, DBDetails dbDetails)
	{
		LinkedHashMap<MatchStage, Set<AbstractIDHolder>> idHoldersDictMatches = new LinkedHashMap<>();
		try
		{
			//Use the same meta/data dictionary matchers to get all the kinds of matches from the dictionary.
			DBMetaDictSpan dbMetaDictSpan = NLPUtil.getDBMetaDictSpan(userTokens, Boolean.TRUE, Boolean.TRUE, dbDetails);
			DBDataDictSpan dbDataDictSpan = NLPUtil.getDBDataDictSpan(userTokens, Boolean.TRUE, Boolean.TRUE, dbDetails);

			//Segregate the direct matches from all other matches, grouped by match stage
			idHoldersDictMatches = getDirectMetaMatchIDHolders(dbMetaDictSpan, dbDataDictSpan);
		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE, "Exception in getting direct match table ids", e);
		}

		return idHoldersDictMatches;
	}
	
	public static String getFilterDetailsObject(String[] userTokens, DBDetails dbDetails)
	{
		JSONObject filterDetails = new JSONObject();
		Set<IDHolder> idHolders = new HashSet<IDHolder>();
		try 
		{
			if(dbDetails != null) 
			{
				ColumnDataAPIInterface dataMatchFinderImpl = ColumnDataAPIHandler.getColumnDataAPIImpl(dbDetails);
				DBDataDictSpan dataDictSpans = dataMatchFinderImpl.getDictSpans(userTokens, Boolean.FALSE, Boolean.TRUE, dbDetails);
				DBDataDictSpanCategory[] dataDictSpanCategories = dataDictSpans.getDictSpanCategories();
				for (DBDataDictSpanCategory dbDataDictSpanCategory : dataDictSpanCategories) 
				{
					// Only spans whose probability reaches the threshold contribute column names
					// or unique data.
					if(dbDataDictSpanCategory.getSpan() != null && isCreamyDataSpan(dbDataDictSpanCategory.getSpan())) 
					{
						Set<IDHolder> metaAndDataIdHolders = getColumnIDs(dbDataDictSpanCategory.getIDs());
						Set<AbstractIDHolder> dbDataIDHolders = dbDataDictSpanCategory.getIDs();
						// These holders, gathered across all qualifying spans, feed the unique
						// data block below. Unlike the names above, they are not restricted to
						// holders with a column id.
						for (AbstractIDHolder idHolder : dbDataIDHolders) {
                            if (idHolder instanceof DBDataIDHolder) {
                                idHolders.add(((DBDataIDHolder) idHolder).getIDHolder());
                            } else if (idHolder instanceof AnalyticsDBDataIDHolder) {
                                idHolders.add(((AnalyticsDBDataIDHolder) idHolder).getIDHolder());
                            }
                        }
					    Span tokenSpan = dbDataDictSpanCategory.getSpan();
						List<String> columnNames = DataModelAPI.getColumnNameFromColumnID(metaAndDataIdHolders, dbDetails);
						String columnNamesString = RAZLLMUtil.toJsonArray(columnNames);
						// Span end is exclusive, so end-1 is the index of the last token. The
						// token text is the key, so two spans over the same words share one entry.
						if (filterDetails.has(RAZUtil.getTokenUsingStartAndEndIndex(tokenSpan.getStart(), tokenSpan.getEnd()-1, userTokens))) {
						    // Parse the existing value to get the set of strings
						    String existingValue = filterDetails.getString(RAZUtil.getTokenUsingStartAndEndIndex(tokenSpan.getStart(), tokenSpan.getEnd()-1, userTokens));
						    
						    // Create a JSONArray from the existing value
						    JSONArray existingArray = new JSONArray(existingValue);
						    
						    // Convert the columnNamesString to JSONArray
						    JSONArray newArray = new JSONArray(columnNamesString);

						    // Create a set to avoid duplicates
						    Set<String> uniqueValues = new LinkedHashSet<>();
						    
						    // Add all values from the existing array to the set
						    for (int i = 0; i < existingArray.length(); i++) {
						        uniqueValues.add(existingArray.getString(i));
						    }
						    
						    // Add all values from the new array to the set
						    for (int i = 0; i < newArray.length(); i++) {
						        uniqueValues.add(newArray.getString(i));
						    }

						    // Create a new JSONArray with unique values
						    JSONArray uniqueArray = new JSONArray(uniqueValues);
						    
						    // Put the merged unique array back into filterDetails
						    filterDetails.put(RAZUtil.getTokenUsingStartAndEndIndex(tokenSpan.getStart(), tokenSpan.getEnd()-1, userTokens), uniqueArray.toString());
						} else {
						    // Convert the columnNamesString to JSONArray (no need for existing values)
						    JSONArray newArray = new JSONArray(columnNamesString);
						    
						    // Put the new array into filterDetails
						    filterDetails.put(RAZUtil.getTokenUsingStartAndEndIndex(tokenSpan.getStart(), tokenSpan.getEnd()-1, userTokens), newArray.toString());
						}
					}
				}
				// The unique data block is added only when allowed for this database, under the
				// key "TableAndItsFilter".
				if(RAZUtil.isUniqueDataAllowedToBeAdded(dbDetails)) {
					JSONObject filterObject = RAZLLMUtil.getTableAndUniqueCriteriaFromLLMResponse(idHolders, dbDetails);
					filterDetails.put("TableAndItsFilter", filterObject);
				}
			}	
		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE, "Exception in getting filter details object", e);
		}
		// Printed with an indent of 4. With null dbDetails, or if the first step fails, the result
		// is "{}". A later failure returns whatever was gathered before it.
		return filterDetails.toString(4);
	}
	private static Boolean isCreamyDataSpan(Span span) {
	    	try 
	    	{
		        // The threshold is the product of both values. For example, 0.8 × 0.5 = 0.4, so a
		        // span with probability 0.45 qualifies. Any parse failure makes the span not
		        // qualify.
		        double threshold = Double.valueOf(RAZConstants.THRESHOLD_PROBABILITY_FOR_DICT_MATCH) * Double.valueOf(RAZUtil.getCriteriaProb());
		        
		        if (span.getProb() >= threshold) {
		            return Boolean.TRUE;
		        }
	    	} 
	    	catch(Exception e) 
	    	{
	    		LOGGER.log(Level.SEVERE, "Exception occurred while checking if the data span is creamy", e); 
	    	}
	        return Boolean.FALSE;
	}
	
	/**
	 * Builds up to limit column entries, each holding at most dataLimit distinct values. For
	 * example, with limit 3, dataLimit 10 and 5 columns of 50 values each, the result has 3
	 * entries of 10 criteria.
	 */
	private static JSONObject getTableAndUniqueCriteriaFromLLMResponse(Set<IDHolder> parentColumnIDS, DBDetails dBDetails) {
	    
	    int dataLimit = RAZUtil.getCountLimitForColumnCriteriaData(dBDetails);
	    int limit = RAZUtil.getCountLimitForColumnData(dBDetails);
	    StringBuilder promptBuilder = new StringBuilder();

	    // Get implementation of the data match finder
	    ColumnDataAPIInterface dataMatchFinderImpl = ColumnDataAPIHandler.getColumnDataAPIImpl(dBDetails);
	    JSONObject jsonResponse = new JSONObject();
	    JSONArray columnDetailsArray = new JSONArray();

	    // Process each parent column ID
	    int columnCount = 0;
	    // parentColumnIDS is a HashSet, so when there are more columns than the limit, which ones
	    // are kept follows its iteration order.
	    for (IDHolder idHolder : parentColumnIDS) {
	    	if (columnCount >= limit) {
	    		break;
	    		} 
	    	
	        // Get unique data for the current parent column ID
	        String[] distinctData = dataMatchFinderImpl.getDistinctData(dBDetails, idHolder);

	        // Create a JSONArray to hold the distinct data
	        JSONArray criteriaArray = new JSONArray();
	        // Math.min keeps the index in range when a column has fewer values than dataLimit.
	        for (int i = 0; i < Math.min(distinctData.length, dataLimit); i++) {
	            criteriaArray.put(distinctData[i]); // Add the distinct data to the criteria array
	        }

	        // Get table name and column name from table id and parent column id
	        String tableName = DataModelAPI.getTableNameFromTableID(idHolder.getTableID(),dBDetails);
	        // An empty string is used when no column name is found for the holder.
	        String columnName = DataModelAPI.getColumnNameFromColumnID(new HashSet<>(Arrays.asList(idHolder)),dBDetails).stream()
	                .findFirst().orElse(""); // Get the first column name or default to empty string

	        // Create a JSONObject to hold the details of the current column
	        JSONObject columnDetails = new JSONObject();
	        columnDetails.put("clusterId", idHolder.getClusterID()); // Add cluster ID
	        columnDetails.put("columnName", columnName); // Add column name
	        columnDetails.put("tableName", tableName); // Add table name
	        columnDetails.put("criteria", criteriaArray); // Add criteria array

	        // Add the column details to the array
	        columnDetailsArray.put(columnDetails);

	        columnCount++;
	    }

	    // Add the columns array to the JSON response
	    jsonResponse.put("columns", columnDetailsArray);

	    return jsonResponse;
	}
	
	/**
	 * An empty list gives "[]".
	 */
	public static String toJsonArray(List<String> list) {
	    StringBuilder sb = new StringBuilder();
	    sb.append("[");

	    for (int i = 0; i < list.size(); i++) {
	        sb.append(JSONObject.quote(String.valueOf(list.get(i))));  // Wrap each value in quotes
	        if (i < list.size() - 1) {  // Add a comma except after the last item
	            sb.append(",");
	        }
	    }

	    sb.append("]");
	    return sb.toString();  // Return the resulting JSON array string
	}


	/**
	 * On any failure an empty map is returned, so partial matches add no tables.
	 */
	public static LinkedHashMap<MatchStage, Set<AbstractIDHolder>> getPartialMatchesTableIds(String[] userTokens, DBDetails dbDetails)
	{
		LinkedHashMap<MatchStage, Set<AbstractIDHolder>> idHoldersDictMatches = new LinkedHashMap<>();
		try
		{
			//Use the same meta/data dictionary matchers to get all the kinds of matches from the dictionary.
			DBMetaDictSpan dbMetaDictSpan = DataModelAPI.getDictionarySpans(userTokens, Boolean.TRUE, Boolean.TRUE, dbDetails);
			ColumnDataAPIInterface dataMatchFinderImpl = ColumnDataAPIHandler.getColumnDataAPIImpl(dbDetails);
			DBDataDictSpan dataDictSpans = dataMatchFinderImpl.getDictSpans(userTokens, Boolean.TRUE, Boolean.TRUE, dbDetails);
			
			//Segregate the partial matches from all other matches, grouped by match stage
			idHoldersDictMatches = getPartialMetaMatchesIDHolders(dbMetaDictSpan, dataDictSpans);
		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE, "Exception in getting partial match table ids", e);
		}

		return idHoldersDictMatches;
	}  
	
	
	//Get all the partial matches id holders
	private static LinkedHashMap<MatchStage, Set<AbstractIDHolder>> getPartialMetaMatchesIDHolders(DBMetaDictSpan dbMetaDictSpanList, DBDataDictSpan dbDataDictSpanList)
	{
		LinkedHashMap<MatchStage, Set<AbstractIDHolder>> idHolders = new LinkedHashMap<>();
		try
		{
			//Add all meta partial matches id holders
			LinkedHashMap<MatchStage, LinkedHashSet<AbstractIDHolder>> partialMetaMatches = getIdHoldersForMetaMatchCategory(dbMetaDictSpanList, DictionaryUtil.getPartialMatchCategories());
			// Meta stages are added first. If a stage key also came from the data side, putAll
			// would replace the meta entry with the data one.
			idHolders.putAll(partialMetaMatches);

			//Add all data partial matchs id holders
			LinkedHashMap<MatchStage, LinkedHashSet<AbstractIDHolder>> partialDataMatches = getIdHoldersForDataMatchCategory(dbDataDictSpanList, DictionaryUtil.getPartialMatchCategories());
			idHolders.putAll(partialDataMatches);
		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE, "Exception in getting partial match id holders", e);
		}
		return idHolders;
	}

	//Get all the direct matches id holders
	private static LinkedHashMap<MatchStage, Set<AbstractIDHolder>> getDirectMetaMatchIDHolders(DBMetaDictSpan dbMetaDictSpanList, DBDataDictSpan dbDataDictSpanList)
	{
		LinkedHashMap<MatchStage, Set<AbstractIDHolder>> idHolders = new LinkedHashMap<>();
		try
		{
			//Add all meta direct matches id holders
			LinkedHashMap<MatchStage, LinkedHashSet<AbstractIDHolder>> directMetaMatches = getIdHoldersForMetaMatchCategory(dbMetaDictSpanList, DictionaryUtil.getDirectMatchCategories());
			idHolders.putAll(directMetaMatches);

			//Add all data direct matches id holders
			LinkedHashMap<MatchStage, LinkedHashSet<AbstractIDHolder>> directDataMatches = getIdHoldersForDataMatchCategory(dbDataDictSpanList, DictionaryUtil.getDirectMatchCategories());
			idHolders.putAll(directDataMatches);
		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE, "Exception in getting direct match id holders", e);
		}
		return idHolders;
	}

	//Extract all the meta id holders from the dictionary match response
	private static LinkedHashMap<MatchStage, LinkedHashSet<AbstractIDHolder>> getIdHoldersForMetaMatchCategory(DBMetaDictSpan dbMetaDictSpan, HashSet<MatchStage> matchStages)
	{
		LinkedHashMap<MatchStage, LinkedHashSet<AbstractIDHolder>> idHolderForDirectMatches = new LinkedHashMap<>();
		if(dbMetaDictSpan != null)
		{
			// Sort the spans by length, then by type and position, both in descending order
			Map<Span, List<DBMetaDictSpanCategory>> sortedSpanMap = new TreeMap<>(Comparator.comparingInt(span -> 
			{
				if (span instanceof Span) 
				{
					return ((Span) span).getEnd() - ((Span) span).getStart(); // Span length
				} 
				else 
				{
					return 0; // Default length for non-Span objects
				}
			})
			.thenComparing(span -> 
			{
				if (span instanceof Span) 
				{
					// The tie-break compares a concatenated string such as "col" + 1 + 3 =
					// "col13", so ordering is lexicographic: "col910" sorts after "col1012".
					return ((Span) span).getType() + ((Span) span).getStart() + ((Span) span).getEnd();
				} 
				else 
				{
					return ""; // Default type for non-Span objects
				}
			})
			.reversed()); // Use reversed order to make it descending by length

			for (Map.Entry<Span, List<DBMetaDictSpanCategory>> entry : dbMetaDictSpan.getSpanMetaDictSpanCategoryMap().entrySet()) 
			{
				Span spanKey = entry.getKey();
				List<DBMetaDictSpanCategory> spanCategories = new ArrayList<>();
				for (DBMetaDictSpanCategory dbMetaDictSpanCategory : entry.getValue()) 
				{
					spanCategories.add(dbMetaDictSpanCategory);
				}
				sortedSpanMap.put(spanKey, spanCategories);
			}

			for (Map.Entry<Span, List<DBMetaDictSpanCategory>> entry : sortedSpanMap.entrySet()) 
			{
				List<DBMetaDictSpanCategory> dbMetaDictSpanCategories = entry.getValue();
				for (DBMetaDictSpanCategory dbMetaDictSpanCategory : dbMetaDictSpanCategories)
				{
					if(matchStages.contains(dbMetaDictSpanCategory.getMetaMatchStage()))
					{
						DBMetaMatchSubStage matchStage = dbMetaDictSpanCategory.getMetaMatchStage();
						idHolderForDirectMatches.computeIfAbsent(matchStage, k -> new LinkedHashSet<>()) .addAll(dbMetaDictSpanCategory.getIDs());
					}
				}
			}
		}
		return idHolderForDirectMatches;
	}
	
	//Extract all the data id holders from the dictionary match response
	private static LinkedHashMap<MatchStage, LinkedHashSet<AbstractIDHolder>> getIdHoldersForDataMatchCategory(DBDataDictSpan dbDataDictSpan, HashSet<MatchStage> matchStages)
	{
		LinkedHashMap<MatchStage, LinkedHashSet<AbstractIDHolder>> idHolderForDirectMatches = new LinkedHashMap<>();
		
		// Spans that compare equal under this comparator (same length and same type+start+end
		// string) share one key, so a later category replaces the earlier one for that key.
		Map<Span, DBDataDictSpanCategory> sortedSpanMap = new TreeMap<>(Comparator.comparingInt(span -> 
		{
			if (span instanceof Span) 
			{
				return ((Span) span).getEnd() - ((Span) span).getStart(); // Span length
			} else 
			{
				return 0; // Default length for non-Span objects
			}
		})
		.thenComparing(span -> 
		{
			if (span instanceof Span) 
			{
				return ((Span) span).getType() + ((Span) span).getStart() + ((Span) span).getEnd();
			} 
			else 
			{
				return ""; // Default type for non-Span objects
			}
		})
		.reversed()); // Use reversed order to make it descending by length
		
		for (DBDataDictSpanCategory dbDataDictSpanCategory : dbDataDictSpan.getDictSpanCategories()) 
		{
			sortedSpanMap.put(dbDataDictSpanCategory.getSpan(), dbDataDictSpanCategory);
		}
		
		for (DBDataDictSpanCategory dbDataDictSpanCategory : sortedSpanMap.values()) 
		{
			if(matchStages.contains(dbDataDictSpanCategory.getDataMatchStage()))
			{
				MatchStage matchStage = dbDataDictSpanCategory.getDataMatchStage();
				idHolderForDirectMatches.computeIfAbsent(matchStage, k -> new LinkedHashSet<>()) .addAll(dbDataDictSpanCategory.getIDs());
			}
		}
		
		return idHolderForDirectMatches;
	}
	
	//Extract table ids from the abstract id holder
	public static Set<Long> getTableIDs(Set<AbstractIDHolder> idHolders)
	{
		Set<Long> tableIDs = new HashSet<Long>();
		for(AbstractIDHolder idHolder : idHolders)
		{
			try
			{
				IDHolder tableIdHolder = null;
				if(idHolder instanceof DBMetaIDHolder)
				{
					tableIdHolder = ((DBMetaIDHolder) idHolder).getIDHolder();
				}
				else if(idHolder instanceof DBDataIDHolder)
				{
					tableIdHolder = ((DBDataIDHolder) idHolder).getIDHolder();
				}
				else if (idHolder instanceof AnalyticsDBDataIDHolder) {
                    			tableIdHolder = ((AnalyticsDBDataIDHolder) idHolder).getIDHolder();
                		}
				
				if(tableIdHolder != null)
				{
					tableIDs.add(tableIdHolder.getTableID());
				}
			}
			catch(Exception e)
			{
				LOGGER.log(Level.SEVERE, "Some exception occurred while fetching table ids from AbstractIDHolder", e);
			}
		}
		return tableIDs;
	}
	
	/**
	 * Holders without a column id, such as table-level matches, are dropped.
	 */
	public static Set<IDHolder> getColumnIDs(Set<AbstractIDHolder> idHolders)
	{
		Set<IDHolder> idHolderSet = new HashSet<IDHolder>();
		for(AbstractIDHolder idHolder : idHolders)
		{
			try
			{
				IDHolder columnIdHolder = null;
				if(idHolder instanceof DBMetaIDHolder)
				{
					columnIdHolder = ((DBMetaIDHolder) idHolder).getIDHolder();
				}
				else if(idHolder instanceof DBDataIDHolder)
				{
					columnIdHolder = ((DBDataIDHolder) idHolder).getIDHolder();
				}
				else if (idHolder instanceof AnalyticsDBDataIDHolder) {
                    			columnIdHolder = ((AnalyticsDBDataIDHolder) idHolder).getIDHolder();
                		}
				
				if(columnIdHolder != null && columnIdHolder.getColumnID() != null)
				{
					idHolderSet.add(columnIdHolder);
				}
			}
			catch(Exception e)
			{
				LOGGER.log(Level.SEVERE, "Some exception occurred while fetching table ids from AbstractIDHolder", e);
			}
		}
		return idHolderSet;
	}

	
	/**
	 * Returns unwrapped holders as a HashSet, so insertion order from the stage map is not kept.
	 */
	public static Set<IDHolder> getIDHolders(Set<AbstractIDHolder> idHolders)
	{
		Set<IDHolder> tableIDHolders = new HashSet<IDHolder>();
		for(AbstractIDHolder idHolder : idHolders)
		{
			try
			{
				IDHolder tableIdHolder = null;
				if(idHolder instanceof DBMetaIDHolder)
				{
					tableIdHolder = ((DBMetaIDHolder) idHolder).getIDHolder();
				}
				else if(idHolder instanceof DBDataIDHolder)
				{
					tableIdHolder = ((DBDataIDHolder) idHolder).getIDHolder();
				}
				else if (idHolder instanceof AnalyticsDBDataIDHolder) {
                    			tableIdHolder = ((AnalyticsDBDataIDHolder) idHolder).getIDHolder();
                		}
				
				if(tableIdHolder != null)
				{
					tableIDHolders.add(tableIdHolder);
				}
			}
			catch(Exception e)
			{
				LOGGER.log(Level.SEVERE, "Some exception occurred while fetching table ids from AbstractIDHolder", e);
			}
		}
		return tableIDHolders;
	}
	
	/**
	 * Get the table ids from the table names
	 * @param tableNames Collection of the table names
	 * @param dbDetails DB details object
	 * @return
	 */
	public static HashSet<IDHolder> getIdHolders(List<String> tableNames, DBDetails dbDetails) throws Exception
	{
		DatabaseInterface nlpDataModel = DataModelHandler.getNLPDatabase(dbDetails);
		HashSet<IDHolder> matchedIdHolders = new HashSet<IDHolder>(); 
		BidirectionalOneToNMap<String, IDHolder> tableNameVsTableId = nlpDataModel.getTblDBNameVSTblID();
		for(String tableName : tableNames)
		{
			Set<IDHolder> idHolders =  tableNameVsTableId.getVal(tableName);
			if(idHolders != null)
			{
				matchedIdHolders.addAll(idHolders);
			}
		}
		return matchedIdHolders;
	}
	
	/**
	 * Ensure fairness from the all the matched table ids
	 * @param directMatchIdHolders ID holders collection of the direct matches
	 * @param partialMatchIdHolders ID holders collection of the partial matches
	 * @param tableIdsBasedOnVectorEmbeddings ID holders of the tables matched through vector embeddings
	 * @param filteredTableIds Table ids collection on which limit is applies for fairness
	 * @param clusterIds Cluster ids of the filtered tables
	 * @return
	 */
	public static Set<Long> getFilteredTableIds(HashMap<MatchStage, Set<AbstractIDHolder>> directMatchIdHolders, HashMap<MatchStage, Set<AbstractIDHolder>> partialMatchIdHolders, Set<IDHolder> tableIdsBasedOnVectorEmbeddings, Set<Long> filteredTableIds, Set<Long> clusterIds)
	{
		Integer overallTableIdsLimit = RAZUtil.getOverallTableIdsLimitForOpenAIQA();
		try
		{
			Integer vectorMatchesTableIdsLimit = RAZUtil.getVectorMatchesTableIdsLimit();
			if(tableIdsBasedOnVectorEmbeddings != null && tableIdsBasedOnVectorEmbeddings.size() > 0) 
			{
				limitVectorMatchTableIds(tableIdsBasedOnVectorEmbeddings, vectorMatchesTableIdsLimit, overallTableIdsLimit, filteredTableIds, clusterIds);
			}
			if(directMatchIdHolders != null && directMatchIdHolders.size() > 0)
			{
				limitDictionaryMatchTableIds(directMatchIdHolders, overallTableIdsLimit, filteredTableIds, clusterIds);
			}
			if(partialMatchIdHolders != null && partialMatchIdHolders.size() > 0)
			{
				limitDictionaryMatchTableIds(partialMatchIdHolders, overallTableIdsLimit, filteredTableIds, clusterIds);
			}
		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE, "Some exception occurred during filtering table ids", e);
			if(directMatchIdHolders != null && directMatchIdHolders.size() > 0)
			{
				limitDictionaryMatchTableIds(directMatchIdHolders, overallTableIdsLimit, filteredTableIds, clusterIds);
			}
		}
		return filteredTableIds;
	}

	/**
	 * Limit table ids from the vector matches
	 * @param idHolders ID holders of the vector matched tables
	 * @param vectorMatchLimit Maximum tables count to take from the vector matches
	 * @param overallTablesLimit Maximum tables count to include in data model string
	 * @param filteredTableIds Collected table ids
	 * @param clusterIds Cluster ids of the collected tables
	 */
	private static void limitVectorMatchTableIds(Set<IDHolder> idHolders, int vectorMatchLimit, int overallTablesLimit, Set<Long> filteredTableIds, Set<Long> clusterIds) 
    {
        int vectorTablesCount = 0;
        int overallCount = filteredTableIds.size();
        
        for (IDHolder idHolder : idHolders) {
            if (vectorTablesCount >= vectorMatchLimit || overallCount >= overallTablesLimit) {
                break;
            }
            
            Long clusterId = idHolder.getClusterID();
            Long tableId = idHolder.getTableID();
            
            // Ensure that both clusterId and tableId are not null and tableId is not already added
            if (clusterId != null && tableId != null && !filteredTableIds.contains(tableId)) {
                filteredTableIds.add(tableId);
                clusterIds.add(clusterId);
                vectorTablesCount++;
                overallCount++;
            }
        }
    }
	
	/**
	 * The order of these calls is the priority order. Each stage fills only the slots the earlier
	 * stages left, and stages missing from the map are skipped.
	 */
	private static void limitDictionaryMatchTableIds(HashMap<MatchStage, Set<AbstractIDHolder>> matchStageToIdHoldersMap, int overallTablesLimit, Set<Long> filteredTableIds, Set<Long> clusterIds)
	{
		//Use the highest priority match stage idHolders and prepare the filteredTableIds
		//Filtering idHolders based on the match stage priority
		//Priority 1. TABLE_ACTUALS
		filterTableIdsBasedOnMatchStage(matchStageToIdHoldersMap, DBMetaMatchSubStage.TABLE_ACTUAL_DIRECT, overallTablesLimit, filteredTableIds, clusterIds, filteredTableIds.size());
		filterTableIdsBasedOnMatchStage(matchStageToIdHoldersMap, DBMetaMatchSubStage.TABLE_ACTUAL_STEMMED, overallTablesLimit, filteredTableIds, clusterIds, filteredTableIds.size());
		
		//Priority 2. COLUMN/TABLE_COLUMN/DATA ACTUALS and SYNONYMS
		filterTableIdsBasedOnMatchStage(matchStageToIdHoldersMap, DBMetaMatchSubStage.COLUMN_ACTUAL_DIRECT, overallTablesLimit, filteredTableIds, clusterIds, filteredTableIds.size());
		filterTableIdsBasedOnMatchStage(matchStageToIdHoldersMap, DBMetaMatchSubStage.TABLE_COLUMN_ACTUAL_DIRECT, overallTablesLimit, filteredTableIds, clusterIds, filteredTableIds.size());
		filterTableIdsBasedOnMatchStage(matchStageToIdHoldersMap, DBDataMatchStage.DATA_ACTUAL_DIRECT, overallTablesLimit, filteredTableIds, clusterIds, filteredTableIds.size());
		
		filterTableIdsBasedOnMatchStage(matchStageToIdHoldersMap, DBMetaMatchSubStage.COLUMN_SYNONYM_DIRECT, overallTablesLimit, filteredTableIds, clusterIds, filteredTableIds.size());
		filterTableIdsBasedOnMatchStage(matchStageToIdHoldersMap, DBMetaMatchSubStage.TABLE_SYNONYM_DIRECT, overallTablesLimit, filteredTableIds, clusterIds, filteredTableIds.size());
		filterTableIdsBasedOnMatchStage(matchStageToIdHoldersMap, DBMetaMatchSubStage.TABLE_COLUMN_SYNONYM_DIRECT, overallTablesLimit, filteredTableIds, clusterIds, filteredTableIds.size());
		
		//Priority 3. STEMMEDS
		filterTableIdsBasedOnMatchStage(matchStageToIdHoldersMap, DBMetaMatchSubStage.COLUMN_ACTUAL_STEMMED, overallTablesLimit, filteredTableIds, clusterIds, filteredTableIds.size());
		filterTableIdsBasedOnMatchStage(matchStageToIdHoldersMap, DBMetaMatchSubStage.TABLE_COLUMN_ACTUAL_STEMMED, overallTablesLimit, filteredTableIds, clusterIds, filteredTableIds.size());
		filterTableIdsBasedOnMatchStage(matchStageToIdHoldersMap, DBMetaMatchSubStage.TABLE_COLUMN_SYNONYM_STEMMED, overallTablesLimit, filteredTableIds, clusterIds, filteredTableIds.size());
		filterTableIdsBasedOnMatchStage(matchStageToIdHoldersMap, DBDataMatchStage.DATA_ACTUAL_STEMMED, overallTablesLimit, filteredTableIds, clusterIds, filteredTableIds.size());
		
		//Priority 4. PARTIALS
		filterTableIdsBasedOnMatchStage(matchStageToIdHoldersMap, DBMetaMatchSubStage.TABLE_ACTUAL_PARTIAL, overallTablesLimit,filteredTableIds, clusterIds, filteredTableIds.size());
		filterTableIdsBasedOnMatchStage(matchStageToIdHoldersMap, DBMetaMatchSubStage.COLUMN_ACTUAL_PARTIAL, overallTablesLimit, filteredTableIds, clusterIds, filteredTableIds.size());
		filterTableIdsBasedOnMatchStage(matchStageToIdHoldersMap, DBMetaMatchSubStage.TABLE_COLUMN_ACTUAL_PARTIAL, overallTablesLimit, filteredTableIds, clusterIds, filteredTableIds.size());
		filterTableIdsBasedOnMatchStage(matchStageToIdHoldersMap, DBMetaMatchSubStage.COLUMN_SYNOYM_PARTIAL, overallTablesLimit, filteredTableIds, clusterIds, filteredTableIds.size());
		filterTableIdsBasedOnMatchStage(matchStageToIdHoldersMap, DBMetaMatchSubStage.TABLE_SYNOYM_PARTIAL, overallTablesLimit, filteredTableIds, clusterIds, filteredTableIds.size());
		filterTableIdsBasedOnMatchStage(matchStageToIdHoldersMap, DBMetaMatchSubStage.TABLE_COLUMN_SYNOYM_PARTIAL, overallTablesLimit, filteredTableIds, clusterIds, filteredTableIds.size());
	}
	
	/**
	 * For filtering the table ids based on the match stage
	 * @param matchStageToIdHoldersMap Map of match stages and the id holders
	 * @param dbMetaMatchSubStage Match stage whose id holders are to be added
	 * @param overallTablesLimit Maximum tables count to include in data model string
	 * @param filteredTableIds Collected table ids
	 * @param clusterIds Cluster ids of the collected tables
	 * @param count Number of table ids collected so far
	 */
	private static void filterTableIdsBasedOnMatchStage(HashMap<MatchStage, Set<AbstractIDHolder>> matchStageToIdHoldersMap, MatchStage dbMetaMatchSubStage, int overallTablesLimit, Set<Long> filteredTableIds, Set<Long> clusterIds, int count)
	{
		// The count is taken at call time, after the previous stage ran. When it equals the limit
		// the call still proceeds, but limitTableIdsByCount adds nothing.
		if(matchStageToIdHoldersMap.get(dbMetaMatchSubStage) != null && matchStageToIdHoldersMap.get(dbMetaMatchSubStage).size() > 0 && count <= overallTablesLimit)
		{
			Set<IDHolder> tableIdHolders =  getIDHolders(matchStageToIdHoldersMap.get(dbMetaMatchSubStage));
			limitTableIdsByCount(tableIdHolders, overallTablesLimit, filteredTableIds, clusterIds);
		}
	}

	/**
	 * For adding table ids from the given id holders until the overall limit is reached
	 * @param idHolders ID holders of the tables to add
	 * @param overallTablesLimit Maximum tables count to include in data model string
	 * @param filteredTableIds Collected table ids
	 * @param clusterIds Cluster ids of the collected tables
	 */
	public static void limitTableIdsByCount(Set<IDHolder> idHolders, int overallTablesLimit, Set<Long> filteredTableIds, Set<Long> clusterIds) 
	{
	    // Counting starts from what is already collected, so the limit is overall, not per call.
	    int count = filteredTableIds.size();
	    
	    for (IDHolder tableIdHolder : idHolders) 
	    {
	        if (count >= overallTablesLimit) 
	        {
	            break;
	        }
	        
	        if (tableIdHolder != null) 
	        {
	            Long clusterId = tableIdHolder.getClusterID();
	            Long tableId = tableIdHolder.getTableID();
	            
	            // Ensure that both clusterId and tableId are not null and tableId is not already added
	            if (clusterId != null && tableId != null && !filteredTableIds.contains(tableId)) 
	            {
	                filteredTableIds.add(tableId);
	                clusterIds.add(clusterId);
	                count++;
	            }
	        }
	    }
	}
	
	/***
	 * For picking top most important tables if no direct matches found
	 * @param addedTablesCount Previous tables count
	 * @param allowedTablesCount Maximum tables allowed count
	 * @param dbDetails Database details
	 * @return
	 */
	public static LinkedHashSet<IDHolder> getTablesBasedOnPriority(int addedTablesCount, int allowedTablesCount, DBDetails dbDetails)
	{
	    LinkedHashSet<IDHolder> initialTableIdHolders = new LinkedHashSet<>();
	    Set<Long> seenTableIds = new HashSet<>();
	    
	    try 
	    {
	        Pair<HashMap<Integer, HashMap<TablePriority, HashSet<IDHolder>>>, Integer> tablesInfoPair = RAZDataModelAPI.getAllTablesBasedOnUsageFrequencyAndPriority(dbDetails, Boolean.TRUE);
	        HashMap<Integer, HashMap<TablePriority, HashSet<IDHolder>>> frequencyVsPriorityVsIDHoldersMap = tablesInfoPair.getFirst();
	        
	        TablePriority[] priorityArr = new TablePriority[] { TablePriority.HIGH, TablePriority.MEDIUM, TablePriority.DEFAULT, TablePriority.LOW };
	        List<Integer> frequencyKeysArr = new ArrayList<>(frequencyVsPriorityVsIDHoldersMap.keySet());
	        Collections.sort(frequencyKeysArr, Collections.reverseOrder());
	        
	        // Priority is the outer loop, so every HIGH table across all frequencies comes before
	        // any MEDIUM one. Within a priority, higher usage frequency comes first.
	        for (TablePriority priority : priorityArr) 
	        {
	            for (Integer frequency : frequencyKeysArr) 
	            {
	                HashMap<TablePriority, HashSet<IDHolder>> priorityVsIdHoldersMap = frequencyVsPriorityVsIDHoldersMap.get(frequency);
	                if (priorityVsIdHoldersMap.containsKey(priority)) 
	                {
	                    HashSet<IDHolder> idHoldersArr = priorityVsIdHoldersMap.get(priority);
	                    for (IDHolder iDHolder : idHoldersArr) 
	                    {
	                    	Long tableID = iDHolder.getTableID();
	                    	// A table can appear under several frequencies or priorities. Only its
	                    	// first holder is kept.
	                    	if (tableID != null && !seenTableIds.contains(tableID)) 
	                        {
	                    		initialTableIdHolders.add(iDHolder);
	                    		seenTableIds.add(tableID);
	                    		
	                            // The check follows the add, so with 8 tables already added and 10
	                            // allowed, exactly 2 holders are returned. With 10 already added,
	                            // one holder is still returned.
	                            if (++addedTablesCount >= allowedTablesCount) 
	                            {
	                                return initialTableIdHolders;
	                            }
	                        }
	                    }
	                }
	            }
	        }
	    } 
	    catch(Exception e) 
	    {
	        LOGGER.log(Level.SEVERE, "Exception occurred while fetching the initial set of table ids", e);
	    }
	    return initialTableIdHolders;
	}
}
