/*
 * Suggests text values for string criteria, keyed by the column metadata they belong to.
 * getDeDuplicatedStringCriteria picks one of two paths from the template and from the number of
 * criteria key columns found by the inherited getCriteriaKeyColumDetails. The key path,
 * getStringCriteria, collects each column's distinct values, or only those starting with the
 * partly typed query. It narrows the columns to those matching earlier criteria text, strips
 * values already used, and rewrites the metadata on criteria spans in asSpans through
 * updateASSSpansWithColDetails. The preposition templates resolve columns for IN, ON, BY or FOR,
 * filter them with a combination validator and build suggestions in
 * getColDetailsWiseSuggesionValueHolder.
 */
package com.zoho.nlp.raz.autosuggestion.suggester.criteria;

import com.zoho.nlp.matchfinder.dbdata.DBDataMatch;
import com.zoho.nlp.matchfinder.dbdata.DBDataMatchStage;
import com.zoho.nlp.matchfinder.idholder.dbmeta.IDHolder;
import com.zoho.nlp.raz.CombinationValidatorInterface;
import com.zoho.nlp.raz.RAZDetails;
import com.zoho.nlp.raz.autosuggestion.ASUtil;
import com.zoho.nlp.autosuggestion.datastructure.ASSpan;
import com.zoho.nlp.autosuggestion.datastructure.GroupInfo;
import com.zoho.nlp.raz.autosuggestion.suggester.SuggestionValueHolder;
import com.zoho.nlp.raz.columnvalueprocessor.CriteriaPreposition;
import com.zoho.nlp.datamodel.data.ColumnData;
import com.zoho.nlp.raz.datamodel.data.ColumnDataAPI;
import com.zoho.nlp.datamodel.data.StringColumnData;
import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.raz.datamodelapi.DataModelAPI;
import com.zoho.nlp.raz.util.RAZUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import opennlp.tools.util.Span;

public class StringCriteriaSuggester extends CriteriaSuggester
{
	private static final Logger LOGGER = Logger.getLogger(StringCriteriaSuggester.class.getName());
	
	public Map<MetaDataInfo, SuggestionValueHolder>  getDeDuplicatedStringCriteria(List<GroupInfo> groupInfoList, MetaDataInfo[] colEntityMetaDataInformation, ASSpan[] asSpans, String template, Map<Span, List<MetaDataInfo>> spanWiseMetaDataInformation, RAZDetails[] razDetailsArr, Integer startIndex, Integer endIndex, Long dbID, Long clusterID, HttpServletRequest request) throws InstantiationException, IllegalAccessException, Exception
	{
		// Passing null as partialEnteredQuery selects the branches that use each column's full
		// distinct data instead of a prefix lookup.
		return getDeDuplicatedStringCriteria(groupInfoList, colEntityMetaDataInformation, asSpans, template, spanWiseMetaDataInformation, null, razDetailsArr, startIndex, endIndex, dbID, clusterID, request);
	}
	
	
	public Map<MetaDataInfo, SuggestionValueHolder>  getDeDuplicatedStringCriteria(List<GroupInfo> groupInfoList, MetaDataInfo[] colEntityMetaDataInformation, ASSpan[] asSpans, String template, Map<Span, List<MetaDataInfo>> spanWiseMetaDataInformation, String partialEnteredQuery, RAZDetails[] razDetailsArr, Integer startIndex, Integer endIndex, Long dbID, Long clusterID, HttpServletRequest request) throws InstantiationException, IllegalAccessException, Exception
	{
		// This is obtained outside the try block, so a failure here reaches the caller instead of
		// being logged.
		CombinationValidatorInterface combinationValidator = RAZUtil.getCombinationValidatorImpl();
		try
		{
			List<String> existingStringCriteria = new ArrayList<>();
			// existingStringCriteria is filled through getCriteriaKeyColumDetails and later fed to
			// getStringCriteria, which looks up each entry to filter columns and values.
			MetaDataInfo[] criteriaKeyLocations = getCriteriaKeyColumDetails(groupInfoList, colEntityMetaDataInformation, asSpans, spanWiseMetaDataInformation, existingStringCriteria, "stringcriteriakey", Boolean.TRUE);
			// The key path wins whenever exactly one key column is found, even for the in, on, by
			// or for templates. A null template throws here and ends in the empty map below.
			if(template.equals("criteria_withparent") || criteriaKeyLocations.length ==1  )
			{
				if(criteriaKeyLocations.length > 0)
				{
					return getStringCriteria(asSpans, groupInfoList, criteriaKeyLocations, existingStringCriteria, partialEnteredQuery, startIndex, endIndex, dbID, clusterID, request);
				}	
				return new LinkedHashMap<>();
			}
			else if(template.equals("in_criteria"))
			{
				// The preposition branches differ only in the CriteriaPreposition; the candidate
				// columns are checked against razDetailsArr before suggestions are built.
				MetaDataInfo[] nextMetaDataInfoArr = ASUtil.getMetaDataInfoForPrep(CriteriaPreposition.IN, dbID, clusterID, request);
				MetaDataInfo[] eligibleCols = ASUtil.getValidColumnDetailsForCombs(razDetailsArr, "stringcriteriakey", nextMetaDataInfoArr, combinationValidator, dbID, request);
				return getColDetailsWiseSuggesionValueHolder(eligibleCols, asSpans, partialEnteredQuery, dbID, clusterID, request);
			}
			else if(template.equals("on_criteria"))
			{
				MetaDataInfo[] nextMetaDataInfoArr = ASUtil.getMetaDataInfoForPrep(CriteriaPreposition.ON, dbID, clusterID, request);
				MetaDataInfo[] eligibleCols = ASUtil.getValidColumnDetailsForCombs(razDetailsArr, "stringcriteriakey", nextMetaDataInfoArr, combinationValidator, dbID, request);
				return getColDetailsWiseSuggesionValueHolder(eligibleCols, asSpans, partialEnteredQuery, dbID, clusterID, request);
			}
			else if(template.equals("by_criteria"))
			{
				MetaDataInfo[] nextMetaDataInfoArr = ASUtil.getMetaDataInfoForPrep(CriteriaPreposition.BY, dbID, clusterID, request);
				MetaDataInfo[] eligibleCols = ASUtil.getValidColumnDetailsForCombs(razDetailsArr, "stringcriteriakey", nextMetaDataInfoArr, combinationValidator, dbID, request);
				return getColDetailsWiseSuggesionValueHolder(eligibleCols, asSpans, partialEnteredQuery, dbID, clusterID, request);
			}
			else if(template.equals("for_criteria"))
			{
				MetaDataInfo[] nextColumnDetails =  ASUtil.getMetaDataInfoForPrep(CriteriaPreposition.FOR, dbID, clusterID, request);
				MetaDataInfo[] eligibleCols = ASUtil.getValidColumnDetailsForCombs(razDetailsArr, "stringcriteriakey", nextColumnDetails, combinationValidator, dbID, request);
				return getColDetailsWiseSuggesionValueHolder(eligibleCols, asSpans, partialEnteredQuery, dbID, clusterID, request);
			}
		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE, "Some error occured while trying to find the suggestions for date criteria ", e);
		}
		// Reached after a logged exception or when the template matches no branch.
		return new LinkedHashMap<>();
	}

	private Map<MetaDataInfo, SuggestionValueHolder> getColDetailsWiseSuggesionValueHolder(MetaDataInfo[] metaDataInfoArr, ASSpan[] asSpans, String partialEnteredQuery, Long dbID, Long clusterID, HttpServletRequest request) throws InstantiationException, IllegalAccessException, Exception
	{
		// Returns a map in insertion order. With a non-empty partialEnteredQuery, the values are
		// prefix matches within metaDataInfoArr. Otherwise the columns come from the latest
		// criteria span in asSpans, and metaDataInfoArr is not consulted.
		Map<MetaDataInfo, SuggestionValueHolder> colDetailsVSSuggestionHolderMap = new LinkedHashMap<MetaDataInfo, SuggestionValueHolder>();
		
		if (partialEnteredQuery != null && partialEnteredQuery.length() >0)
		{
			if (metaDataInfoArr != null)
			{
				Set<IDHolder> allowedIDHolders = RAZUtil.getColIDSFromColDetails(metaDataInfoArr); 
				Map<IDHolder, Set<String>> idHolderVSData = ColumnDataAPI.getColumnDataThatStartWith(partialEnteredQuery, allowedIDHolders, dbID, clusterID, request);
							
				Iterator iterator = idHolderVSData.entrySet().iterator();	
				while (iterator.hasNext()) 
				{
					Map.Entry<IDHolder, Set<String>> entry = (Map.Entry<IDHolder, Set<String>>) iterator.next();
					IDHolder idHolder = entry.getKey();
		  
					// An entry whose column id resolves to no metadata is dropped.
					MetaDataInfo metaDataInformation = DataModelAPI.getMetaCandidate(dbID, idHolder.getClusterID(), idHolder.getTableID(), idHolder.getColumnID(), request);
					if (metaDataInformation != null)
					{
						Set<String> data = entry.getValue();
						SuggestionValueHolder suggestionValueHolder = new SuggestionValueHolder(data.toArray(new String[data.size()]));
						colDetailsVSSuggestionHolderMap.put(metaDataInformation, suggestionValueHolder);
					}
				}
			}
		}
		else
		{
			ASSpan targetSpan = RAZUtil.getLatestCriteriaASSpan(asSpans);
			
			if(targetSpan != null)
			{
				MetaDataInfo[] tempMetaDataInfoArr = targetSpan.getMetaInfo();
				
				for (MetaDataInfo metaDataInformation : tempMetaDataInfoArr)
				{
					IDHolder idHolder = metaDataInformation.getIDHolder();
					
					String[] existingData = metaDataInformation.getColumnDataUsed();
					Set<String> existingDataSet = new HashSet(Arrays.asList(existingData));
					
					// Only columns that already have used values get an entry. For example,
					// distinct data {A, B, C} with A used yields {B, C}, and the LinkedHashSet
					// keeps the column's original order.
					if (existingData.length > 0)
					{
						ColumnData columnData = ColumnDataAPI.getColumnData(idHolder, dbID, clusterID, request);
						
						if(columnData instanceof StringColumnData)
						{
							String [] orgDistinctData = ((StringColumnData)columnData).getDistinctData();
							Set<String> orgDistinctDataSet = new LinkedHashSet<String>(Arrays.asList(orgDistinctData));
							
							orgDistinctDataSet.removeAll(existingDataSet);
							
							SuggestionValueHolder suggestionValueHolder = new SuggestionValueHolder(orgDistinctDataSet.toArray(new String[orgDistinctDataSet.size()]));
							colDetailsVSSuggestionHolderMap.put(metaDataInformation, suggestionValueHolder);
						}
					}
				}
			}
		}	
		return colDetailsVSSuggestionHolderMap;
	}
	private Map<MetaDataInfo, SuggestionValueHolder> getStringCriteria(ASSpan[] asSpans, List<GroupInfo> groupInfoList, MetaDataInfo[] columnsDetail, List<String> existingCriteriaValues, String partialEnteredQuery, Integer startIndex, Integer endIndex, Long dbID, Long clusterId, HttpServletRequest request) throws InstantiationException, IllegalAccessException, Exception
	{
		// Keyed by IDHolder so the filter on earlier criteria below can match column ids; only
		// columns with at least one value are added.
		Map<IDHolder, SuggestionValueHolder> colDetailsWiseValues = new HashMap<>();
		Set<IDHolder> allowedIDHoldersSet = RAZUtil.getIDHolderSet(columnsDetail);
		
		if (partialEnteredQuery != null && partialEnteredQuery.length() >0)
		{
			Map<IDHolder, Set<String>> idHolderVSDataSet = ColumnDataAPI.getColumnDataThatStartWith(partialEnteredQuery, allowedIDHoldersSet, dbID, clusterId, request);
			
			Iterator idHolderDataIterator = idHolderVSDataSet.entrySet().iterator();
			while (idHolderDataIterator.hasNext())
			{
				Map.Entry<IDHolder, Set<String>> entry = (Map.Entry<IDHolder, Set<String>>) idHolderDataIterator.next();
				IDHolder idHolder = entry.getKey();
				Set<String> distinctDataSet = entry.getValue();
				if(distinctDataSet.size() > 0)
				{
					SuggestionValueHolder stringCriteriaHolder =  RAZUtil.getStringCriteriaHolder(distinctDataSet.toArray(new String[distinctDataSet.size()]));
					colDetailsWiseValues.put(idHolder, stringCriteriaHolder);
				}		
			}
		}
		else
		{
			for(IDHolder idHolder:allowedIDHoldersSet)
			{
				ColumnData columnData = ColumnDataAPI.getColumnData(idHolder, dbID, clusterId, request);
				if(columnData != null && columnData instanceof StringColumnData)
				{
					String distinctData[] = ((StringColumnData) columnData).getDistinctData();
					if(distinctData.length > 0)
					{
						SuggestionValueHolder stringCriteriaHolder =  RAZUtil.getStringCriteriaHolder(distinctData);
						colDetailsWiseValues.put(idHolder, stringCriteriaHolder);
					}
					
				}
			}
		}	
		
		// Only direct and stemmed matches on actual data count. Each earlier criterion contributes
		// the columns it matched and the matched text, which is later removed from the
		// suggestions.
		Set<DBDataMatchStage> allowedDataMatchStages = new HashSet<>();
		allowedDataMatchStages.add(DBDataMatchStage.DATA_ACTUAL_DIRECT);
		allowedDataMatchStages.add(DBDataMatchStage.DATA_ACTUAL_STEMMED);
		Set<IDHolder> allowedIDHolderBasedOnPrevCriteria = new HashSet<>();
		Set<String> existingDataSet = new HashSet<>();
		for(String existingCriteria:existingCriteriaValues)
		{
			DBDataMatch[] dataMatches = ColumnDataAPI.getDataMatches(existingCriteria, allowedDataMatchStages, dbID, clusterId, request);		
			Set<IDHolder> tempAllowedIDHoldersSet = RAZUtil.getIDHolders(dataMatches);
			Set<String> tempDataSet =  RAZUtil.getData(dataMatches);
			existingDataSet.addAll(tempDataSet);
			allowedIDHolderBasedOnPrevCriteria.addAll(tempAllowedIDHoldersSet);
		} 
		// Keeps the columns that both matched an earlier criterion and have values. For example,
		// if columns A and B have values and an earlier criterion matched only B, only B is
		// suggested; if nothing overlaps, every column with values is used. Order follows HashSet
		// iteration, not columnsDetail.
		Set<IDHolder> targetIDHolders = new LinkedHashSet<>();
		for(IDHolder idHolder:allowedIDHolderBasedOnPrevCriteria)
		{
			if(colDetailsWiseValues.containsKey(idHolder))
			{
				targetIDHolders.add(idHolder);
			}
		}
		if(targetIDHolders.isEmpty())
		{
			targetIDHolders.addAll(colDetailsWiseValues.keySet());
		}
		// Every id passed here is a key of colDetailsWiseValues, so each lookup in
		// updateASSSpansWithColDetails finds a holder.
		return updateASSSpansWithColDetails(asSpans, groupInfoList, targetIDHolders.toArray(new IDHolder[targetIDHolders.size()]), colDetailsWiseValues, existingDataSet, dbID, request);
	}
	
	/**
	 * Rebuilds the IDHolder from the column's cluster, table and column ids, and returns the data
	 * only when it is StringColumnData, otherwise null.
	 */
	public StringColumnData getStringColumnValuesImplementation(MetaDataInfo columnDetails, String partialEnteredQuery, Integer startIndex, Integer endIndex, Long zdbid, Long clusterId, HttpServletRequest request) throws Exception
	{
		ColumnData columnValues = null;
		columnValues = ColumnDataAPI.getColumnData(new IDHolder(columnDetails.getClusterID(), columnDetails.getTableID(), columnDetails.getColumnID()), zdbid, clusterId, request);
		if(columnValues != null && columnValues instanceof StringColumnData)
		{
			return (StringColumnData)columnValues;
		}
		return null;
	}
	/**
	 * Returns an empty array rather than null when the column has no string data.
	 */
	public String[] getStringColumnValues(MetaDataInfo columnDetails,  Integer startIndex, Integer endIndex, Long zdbid, Long clusterId, HttpServletRequest request) throws Exception
	{
		StringColumnData stringColumnValues = getStringColumnValuesImplementation(columnDetails, null, startIndex, endIndex, zdbid, clusterId, request);
		if(stringColumnValues!=null)
		{
			return stringColumnValues.getDistinctData();
		}
		return new String[0];
	}
	private Map<MetaDataInfo, SuggestionValueHolder> updateASSSpansWithColDetails(ASSpan[] asSpans, List<GroupInfo> groupInfoList, IDHolder[] targetIDHolders, Map<IDHolder, SuggestionValueHolder> referenceIDHoldeVSSuggValueHolderMap, Set<String> existingDataSet, Long dbID, HttpServletRequest request) throws Exception
	{
		Map<MetaDataInfo, SuggestionValueHolder> colDetailsWiseValues = new LinkedHashMap<MetaDataInfo, SuggestionValueHolder>();
		List<MetaDataInfo> targetMetaDataInfoList = new ArrayList<MetaDataInfo>();
		for(IDHolder idHolder: targetIDHolders)
		{
			SuggestionValueHolder suggValueHolder = referenceIDHoldeVSSuggValueHolderMap.get(idHolder);
			// The filtered values are written back into the same SuggestionValueHolder object held
			// in the caller's map.
			LinkedHashSet<String> distinctValues = suggValueHolder.getValues();
			distinctValues.removeAll(existingDataSet);
			suggValueHolder.setValues(distinctValues);
			
			// A column whose metadata lookup returns null is left out of both the result and the
			// span metadata.
			MetaDataInfo metaDataInformation = DataModelAPI.getMetaCandidate(dbID, idHolder.getClusterID(), idHolder.getTableID(), idHolder.getColumnID(), request);
			if(metaDataInformation != null)
			{
				targetMetaDataInfoList.add(metaDataInformation);
				colDetailsWiseValues.put(metaDataInformation, suggValueHolder);
			}
		}
		if(groupInfoList != null)
		{
			for(int i=0; i<groupInfoList.size(); i++ )
			{
				GroupInfo groupInfo =  groupInfoList.get(i);
				Integer asSpanIndex = groupInfo.getASSpanIndex();
				// Skips groups with no span index or with an index past the end of asSpans. Each
				// criteriaKey or criteria span reached has its metadata replaced by a new array of
				// the same resolved columns.
				if(asSpanIndex != null && asSpanIndex < asSpans.length)
				{
					ASSpan asSpan =  asSpans[asSpanIndex];
					if(asSpan.getSpanType().equals("criteriaKey") || asSpan.getSpanType().equals("criteria"))
					{
						asSpan.setMetaDataInfo(targetMetaDataInfoList.toArray(new MetaDataInfo[targetMetaDataInfoList.size()]));
					}
				}
			}
		}
		return colDetailsWiseValues;
	}
}
