package com.zoho.nlp.raz.util;
import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.finder.dbdata.DBDataMatch;
import com.zoho.nlp.finder.dbdata.DBDataMatchStage;
import com.zoho.nlp.finder.dbmeta.ColumnType;
import com.zoho.nlp.finder.dbmeta.DBMetaMatchSubStage;
import com.zoho.nlp.finder.dbmeta.RankStage;
import com.zoho.nlp.finder.idholder.RankHolder;
import com.zoho.nlp.finder.idholder.dbmeta.IDHolder;
import com.zoho.nlp.ranking.raz.demodatamatch.DBDataMatchRankHolder;
import com.zoho.nlp.raz.autosuggestion.datastructure.ASSpan;
import com.zoho.nlp.raz.autosuggestion.suggester.SuggestionValueHolder;
import com.zoho.nlp.raz.dataholder.ranking.DataMatchRank;
import com.zoho.nlp.raz.datamodel.meta.MetaDataInformation;
import com.zoho.nlp.raz.datamodelapi.DataModelAPI;
import com.zoho.nlp.raz.trie.dictionary.dbmeta.RAZMetaMatch;
import com.zoho.nlp.trace.StringTrace;
import com.zoho.nlp.trace.dataholder.TimeNotation;
import com.zoho.nlp.trace.raz.NLPTracer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import opennlp.tools.util.Span;

public class RAZUtil {
    
	private static final Logger LOGGER = Logger.getLogger(RAZUtil.class.getName());
	
	/**
	 * Returns the spans ordered by start offset. Spans sharing a start offset keep only the last
	 * one, so the result can be shorter than the input.
	 */
	public static Span[] getSortedSpans (Span[] nerSpans) {
		
		Map<Integer, Span> startIndexVSSpan = new TreeMap<Integer, Span>();
		
		for (int i=0; i<nerSpans.length; i++) {
			
			startIndexVSSpan.put(nerSpans[i].getStart(), nerSpans[i]);
		}
		
		List<Span> sortedSpanList = new ArrayList<Span>();
		
		Iterator iterator = startIndexVSSpan.entrySet().iterator();
		
		while(iterator.hasNext()) {
			
			Map.Entry<Integer, Span> entry = (Map.Entry<Integer, Span>)iterator.next();
			
			sortedSpanList.add(entry.getValue());
		}
		
		return sortedSpanList.toArray(new Span[sortedSpanList.size()]);
	}
	
	public static SuggestionValueHolder getStringCriteriaHolder (String[] distinctData) {
		
		SuggestionValueHolder stringCriteriaHolder = new SuggestionValueHolder(distinctData);
		
		return stringCriteriaHolder;
	}
	
	/**
	 * Builds every exact-match combination of table IDs for the spans, as maps from template to
	 * table IDs. Any exception is logged and the list returned is empty, because combinations is
	 * only reassigned after all spans are processed. Span types not listed below are ignored.
	 */
	public static ArrayList<HashMap<String, HashSet<Long>>> getExactlyMatchedCombinations(ASSpan[] asSpans, Long dbID, Long clusterId, HttpServletRequest request) throws Exception {
		
		NLPTracer.startMethodAction("RAZUtil.getExactlyMatchedCombinations", new StringTrace(""), true);
		ArrayList<HashMap<String, HashSet<Long>>> combinations = new ArrayList<HashMap<String, HashSet<Long>>>();
		Long startTime = System.currentTimeMillis();
		try {
			List<Set<Long>> dimensionTableIDs = new LinkedList<Set<Long>>();
			List<Set<Long>> measureTableIDs = new LinkedList<Set<Long>>();
			List<Set<Long>> dimensionFilterTableIDs = new LinkedList<Set<Long>>();
			List<Set<Long>> measureFilterTableIDs = new LinkedList<Set<Long>>();
			
			/*
			 *  only exact matches are taken:
			 *      if MetaDataInformation is already assigned for the ASSpan, only those are considered,
			 *      otherwise meta matches are fetched and filtered by the exact match stages
			 *  table IDs are separated into dimension, measure, filter dimension and filter measure table IDs,
			 *  and every combination of them is formed as a map of template to table IDs
			 */
			
			for (ASSpan asSpan : asSpans) {
				
				String spanType = asSpan.getSpanType();
				String asSpanValue = asSpan.getSpanValue();
				Boolean isValidToken = asSpan.isValidToken();
				
				if (spanType.equals("dimension")) {
					
					Set<Long> tempTableIDS = getTableIDS(asSpan, dbID, clusterId, request);
					
					// Empty sets are skipped because one empty set would wipe out all combinations
					// in getCombinations.
					if (tempTableIDS.size() > 0) {
						
						dimensionTableIDs.add(tempTableIDS);
					}
					
				}
				
				else if (spanType.equals("measure")) {
					
					Set<Long> tempTableIDS = getTableIDS(asSpan, dbID, clusterId, request);
					
					if (tempTableIDS.size() > 0) {
						
						measureTableIDs.add(tempTableIDS);
					}
				}
				
				else if (spanType.equals("criteriaKey")) {
					
					MetaDataInformation existingMetaDataInfo[] = new MetaDataInformation[0];
					Pair<Set<Long>, Set<Long>> filterTableIDS = null;
					
					/*
					 *  check existing meta data information (considered if any)
					 */
					if (isValidToken) {
						
						existingMetaDataInfo = asSpan.getMetaInfo();
						filterTableIDS = getFilterTableIDS(existingMetaDataInfo);
						
					} 
					/*
					 *  get matched meta data information
					 */
					else {
						
						RAZMetaMatch metaMatches = DataModelAPI.getMetaCandidatesByEntity(asSpanValue, true, dbID, clusterId, request);
						filterTableIDS = getFilterTableIDS(metaMatches.getStageWiseMatches());
					}
					
					if (filterTableIDS != null) {
						
						if (filterTableIDS.getFirst().size() > 0) {
							
							dimensionFilterTableIDs.add(filterTableIDS.getFirst());
						}
						
						if (filterTableIDS.getSecond().size() > 0) {
							
							measureFilterTableIDs.add(filterTableIDS.getSecond());
						}
					}
				}
				
				
				else if (spanType.equals("datefunction")) {
					
					if (isValidToken) {
						
						MetaDataInformation existingMetaDataInfo[] = asSpan.getMetaInfo();
						Set<Long> dateFunTableIDS =getUniqueTableIDS(existingMetaDataInfo);
						
						if (dateFunTableIDS.size() > 0) {
							
							dimensionTableIDs.add(dateFunTableIDS);
						}
					}
				}
				
				else if (spanType.equals("datecriteria") || spanType.equals("criteria")) {
					
					if (isValidToken) {
						
						MetaDataInformation existingMetaDataInfo[] = asSpan.getMetaInfo();
						Set<Long> criteriaTableIDS = getUniqueTableIDS(existingMetaDataInfo);
						if (criteriaTableIDS.size()>0) {
							dimensionFilterTableIDs.add(criteriaTableIDS);
						}
					}
				}
				
				else if (spanType.equals("numericcriteria")) {
					
					if (isValidToken) {
						
						MetaDataInformation existingMetaDataInfo[] = asSpan.getMetaInfo();
						Set<Long> criteriaTableIDS = getUniqueTableIDS(existingMetaDataInfo);
						if (criteriaTableIDS.size()>0) {
							measureFilterTableIDs.add(criteriaTableIDS);
						}
					}
				}
			}
			combinations = getExactlyMatchedCombinations(dimensionTableIDs, measureTableIDs, dimensionFilterTableIDs, measureFilterTableIDs);
		}catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occured while doing combinations for column suggestion", e);
		}
		Long endTime = System.currentTimeMillis();
		NLPTracer.endMethodAction("RAZUtil.getExactlyMatchedCombinations", new StringTrace(""), startTime, endTime, TimeNotation.MILLI_SECOND, true);
		return combinations;
	}

	/**
	 * Folds each set into the running combinations in a fixed order: dimensions, then measures,
	 * then string filters, then numeric filters. The result size is the product of all set sizes,
	 * so {1,2} and {5} as dimensions give [{dimension:{1,5}}, {dimension:{2,5}}]. With every list
	 * empty the result is an empty list.
	 */
	private static ArrayList<HashMap<String, HashSet<Long>>> getExactlyMatchedCombinations(List<Set<Long>> dimensionTableIDs, List<Set<Long>> measureTableIDs, List<Set<Long>> dimensionFilterTableIDs, List<Set<Long>> measureFilterTableIDs) {
		
		ArrayList<HashMap<String, HashSet<Long>>> combinations = new ArrayList<HashMap<String, HashSet<Long>>>();
		
		
		for (int i=0; i<dimensionTableIDs.size(); i++) {
			
			Set<Long> indvDimTableIDS = dimensionTableIDs.get(i);
			ArrayList<HashMap<String, HashSet<Long>>> tempCombiations = getCombinations(indvDimTableIDS, "dimension", combinations);
			combinations = tempCombiations;
		}
		
		for (int i=0; i<measureTableIDs.size(); i++) {
			
			Set<Long> indvMeaTableIDs = measureTableIDs.get(i);
			ArrayList<HashMap<String, HashSet<Long>>> tempCombiations = getCombinations(indvMeaTableIDs, "measure", combinations);
			combinations = 	tempCombiations;
		}
		
		for (int i=0; i<dimensionFilterTableIDs.size(); i++) {
			
			Set<Long> indvDimFilterTableIDS = dimensionFilterTableIDs.get(i);
			ArrayList<HashMap<String, HashSet<Long>>> tempCombiations = getCombinations(indvDimFilterTableIDS, "stringcriteriakey", combinations);
			combinations = tempCombiations;
		}
		
		for (int i=0; i<measureFilterTableIDs.size(); i++) {
			
			Set<Long> indMeaFilterTableIDS = measureFilterTableIDs.get(i);
			ArrayList<HashMap<String, HashSet<Long>>> tempCombiations = getCombinations(indMeaFilterTableIDS, "numericcriteriakey", combinations);
			combinations = tempCombiations;
		}
		return combinations;
		
		
	}
	
    /**
     * Forms the cross product of existingCombinations with tableIDS: each existing map is copied
     * once per table ID, and that ID is added under template. For example, existing
     * [{dimension:{1}}, {dimension:{2}}] with tableIDS {7} under "measure" gives [{dimension:{1},
     * measure:{7}}, {dimension:{2}, measure:{7}}]. An empty tableIDS returns an empty list and
     * drops every existing combination, which is why callers add only non-empty sets.
     */
    private static  ArrayList<HashMap<String, HashSet<Long>>> getCombinations(Set<Long> tableIDS, String template, ArrayList<HashMap<String, HashSet<Long>>> existingCombinations) {
    	
    	ArrayList<HashMap<String, HashSet<Long>>> newCombinations = new ArrayList<HashMap<String, HashSet<Long>>>();
    	Iterator<Long> iterator = tableIDS.iterator();
		while (iterator.hasNext()) {
			Long tableID = iterator.next();
			
			// With no combinations yet, each table ID starts its own single-entry map.
			if (existingCombinations.size() > 0) {
				
				for (int i=0; i<existingCombinations.size(); i++) {
					
					HashMap<String, HashSet<Long>> clonedExistingComb = (HashMap<String, HashSet<Long>>) existingCombinations.get(i).clone();
					if (clonedExistingComb.containsKey(template)) {
						
						// the clone is shallow, so the set is copied before adding
						HashSet<Long> tempTableIDS = new HashSet<Long>(clonedExistingComb.get(template));
						tempTableIDS.add(tableID);
						clonedExistingComb.put(template, tempTableIDS);
					}
					
					else {
						HashSet<Long> tempTableIDS = new HashSet<Long>();
						tempTableIDS.add(tableID);
						clonedExistingComb.put(template, tempTableIDS);
					}
					newCombinations.add(clonedExistingComb);
				}
			} else {
				HashMap<String, HashSet<Long>> temp = new HashMap<String, HashSet<Long>>();
				HashSet<Long> tempTableIDS = new HashSet<Long>();
				tempTableIDS.add(tableID);
				temp.put(template, tempTableIDS);
				newCombinations.add(temp);
			}
		}

    	return newCombinations;
    }
	
	/**
	 * Uses the span's own meta info first and falls back to an exact-stage meta lookup only when
	 * that gives no table IDs.
	 */
	private static Set<Long> getTableIDS(ASSpan asSpan, Long dbID, Long clusterID, HttpServletRequest request) throws Exception {
		
		Set<Long> uniqueTableIDS = new HashSet<Long>();
		Boolean isValidToken = asSpan.isValidToken();
		String spanValue = asSpan.getSpanValue();
		
		if (isValidToken) {
			uniqueTableIDS.addAll(getUniqueTableIDS(asSpan.getMetaInfo()));
		}
		
		if (uniqueTableIDS.isEmpty()) {
			RAZMetaMatch metaMatches = DataModelAPI.getMetaCandidatesByEntity(spanValue, true, dbID, clusterID, request);
			uniqueTableIDS = getViewTableIDS(metaMatches.getStageWiseMatches());
		}
		return uniqueTableIDS;
	}
	
	private static Set<Long> getUniqueTableIDS(MetaDataInformation[] metaDataInformationArr) {
		
		Set<Long> uniqueTableIDS = new HashSet<Long>();
		if (metaDataInformationArr != null) {
			for (MetaDataInformation metaDataInformation : metaDataInformationArr) {
				uniqueTableIDS.add(metaDataInformation.getTableID());
			}
		}
		return uniqueTableIDS;
	}
    
 	/**
 	 * Keeps only matches from RAZConstants.EXACT_MATCH_STAGES. A null map gives an empty set.
 	 */
 	private static Set<Long> getViewTableIDS(Map<DBMetaMatchSubStage, List<MetaDataInformation>> metaMatchStageVSMetaDataInfo) {

 		List<MetaDataInformation> metaDataInfoList = new ArrayList<MetaDataInformation>();
 		Set<Long> tableIDS = new HashSet<Long>();
 		
 		if(metaMatchStageVSMetaDataInfo != null) {
 			
 			for (DBMetaMatchSubStage metaMatchStage : RAZConstants.EXACT_MATCH_STAGES) {
 				
 				if (metaMatchStageVSMetaDataInfo.containsKey(metaMatchStage)) {
 					
 					metaDataInfoList.addAll(metaMatchStageVSMetaDataInfo.get(metaMatchStage));
 				}
 			}
 			
 			for (MetaDataInformation metaDataInfo : metaDataInfoList) {
 				tableIDS.add(metaDataInfo.getTableID());
 			}
 		}
 		return tableIDS;
 	}
 	
 	/**
 	 * Always returns a pair, holding two empty sets when the array is null.
 	 */
 	private static Pair<Set<Long>, Set<Long>> getFilterTableIDS(MetaDataInformation[] metaDataInformationArr) {
 		
 		Set<Long> dimensionFilterTableIDS = new HashSet<Long>();
 		Set<Long> measureFilterTableIDS = new HashSet<Long>();
 		
 		if (metaDataInformationArr != null) {
 			
 			updateDimMeaFilters(metaDataInformationArr, dimensionFilterTableIDS, measureFilterTableIDS);
 		}
 		
 		Pair<Set<Long>, Set<Long>> dimFilterTableIDS = new Pair<Set<Long>, Set<Long>>(dimensionFilterTableIDS, measureFilterTableIDS);
 		
 		return dimFilterTableIDS;
 	}
 		
 	/**
 	 * Same split as above, restricted to the exact match stages.
 	 */
 	private static Pair<Set<Long>, Set<Long>> getFilterTableIDS(Map<DBMetaMatchSubStage, List<MetaDataInformation>> metaMatchStageVSMetaDataInfo) { 
 		
 		List<MetaDataInformation> metaDataInfoList = new ArrayList<MetaDataInformation>();

 		Set<Long> filterDimensiontableIDS = new HashSet<Long>();
 		Set<Long> filterMeasuretableIDS = new HashSet<Long>();
 		
 		if(metaMatchStageVSMetaDataInfo != null) {
 			
 			for (DBMetaMatchSubStage metaMatchStage : RAZConstants.EXACT_MATCH_STAGES) {
 				
 				if (metaMatchStageVSMetaDataInfo.containsKey(metaMatchStage)) {
 					
 					metaDataInfoList.addAll(metaMatchStageVSMetaDataInfo.get(metaMatchStage));
 				}
 			}

 			updateDimMeaFilters(metaDataInfoList.toArray( new MetaDataInformation[metaDataInfoList.size()]), filterDimensiontableIDS, filterMeasuretableIDS);
 		}
 		
 		Pair<Set<Long>, Set<Long>> filterTableIDS = new Pair<Set<Long>, Set<Long>>(filterDimensiontableIDS, filterMeasuretableIDS);
 		return filterTableIDS;	
 	}
 	
 	/**
 	 * Numeric or percent columns are measure filters. Every other column type, including a null
 	 * one, is a dimension filter.
 	 */
 	private static void updateDimMeaFilters(MetaDataInformation[] metaDataInfoArr, Set<Long> filterDimensiontableIDS, Set<Long> filterMeasuretableIDS) {
 		 
 		for (MetaDataInformation metaDataInfo : metaDataInfoArr) {
 			
 			ColumnType columnType = metaDataInfo.getColumnType();
 			
 			if (columnType != null) {
 				
 				if (isEntityTypeNumeric(columnType) || isEntityTypePercent(columnType)) {
 					
 					filterMeasuretableIDS.add(metaDataInfo.getTableID());
 				} else {
 					
 					filterDimensiontableIDS.add(metaDataInfo.getTableID());
 				}
 			} else {
 				
 				filterDimensiontableIDS.add(metaDataInfo.getTableID());
 			}
 		} 
 	}
 	
/*
 *      METHODS USED FOR DATA STUFF
 */
 	
	public static Set<DBDataMatchStage> getExactMetaDataStages() {
		
		// A new set on each call, so callers may modify it.
		Set<DBDataMatchStage> dataMatchStages = new HashSet<DBDataMatchStage>();
		dataMatchStages.add(DBDataMatchStage.DATA_ACTUAL_DIRECT);
		dataMatchStages.add(DBDataMatchStage.DATA_ACTUAL_STEMMED);
		return dataMatchStages;
	}
	
	public static DBDataMatch[] getExactlyMatchedDataMatches(DBDataMatch[] dataMatches) {
			
		List<DBDataMatch> exactDataMatchList = new ArrayList<DBDataMatch>();
		
		for (DBDataMatch dataMatch : dataMatches) {
			
			if (dataMatch.getDataMatchStage() == DBDataMatchStage.DATA_ACTUAL_DIRECT || dataMatch.getDataMatchStage() == DBDataMatchStage.DATA_ACTUAL_STEMMED) {
				
				exactDataMatchList.add(dataMatch);
			}
		}
		return exactDataMatchList.toArray(new DBDataMatch[exactDataMatchList.size()]);
	}
			
	/**
	 * Filters on probability alone, inclusive of the threshold, whatever the match stage. The
	 * threshold is read again for every match.
	 */
	public static DBDataMatch[] getPartialMatchedDataMatches(DBDataMatch[] dataMatches) {
		
		List<DBDataMatch> partialDataMatchList = new ArrayList<DBDataMatch>();
		
		for (DBDataMatch dataMatch : dataMatches) {
				
			if (dataMatch.getProbability() >= getDataThresholdMatchProb()) {
					
				partialDataMatchList.add(dataMatch);
			}
		}
		return partialDataMatchList.toArray(new DBDataMatch[partialDataMatchList.size()]);
	}
	
	/**
	 * Falls back to RAZConstants.THRESHOLD_DATA_MATCH_PROB when the property is absent or cannot
	 * be parsed as a double.
	 */
	public static Double getDataThresholdMatchProb() {
	
		String dataThresholdValue = getPropertyValue("THRESHOLD_DATA_MATCH_PROB");
		Double dataThresholdProb = RAZConstants.THRESHOLD_DATA_MATCH_PROB;
		
		if(dataThresholdValue != null) {
			try {
				dataThresholdProb =  Double.valueOf(dataThresholdValue);
			} catch (Exception e) {
				LOGGER.log(Level.WARNING, "Exception occured while reading the THRESHOLD_DATA_MATCH_PROB_KEY");
			}
		}
		return dataThresholdProb;
	}
	
	public static Set<IDHolder> getIDHolders(DBDataMatch[] dataMatches) {
		
		// Insertion order is kept and repeated holders collapse to the first one.
		Set<IDHolder> idHolderList = new LinkedHashSet<IDHolder>();
	
		for (DBDataMatch dataMatch : dataMatches) {
			
			idHolderList.add(dataMatch.getIDHolder());
		}
		return idHolderList;
	}
	
	public static Set<String> getData(DBDataMatch[] dataMatches) {

		Set<String> dataMatchSet = new LinkedHashSet<String>();
		
		for (DBDataMatch dataMatch : dataMatches) {
			
			dataMatchSet.add(dataMatch.getOrgData());
		}
		return dataMatchSet;
	}
	
	/**
	 * Meta infos whose IDHolder has no entry in the map are left unchanged.
	 */
	public static void setDataInMetaDataInfo(Map<IDHolder, Map<DBDataMatchStage, TreeMap<Double, Set<String>>>> idHolderVSDataSet, MetaDataInformation... metaDataInforamtionArr) {
		
		for (MetaDataInformation metaDataInfo : metaDataInforamtionArr) {
						
			IDHolder idHolder = metaDataInfo.getIDHolder();
			
			if (idHolderVSDataSet.containsKey(idHolder)) {
				
				Map<DBDataMatchStage, TreeMap<Double, Set<String>>> dbDataMatchStageVSDataSet = idHolderVSDataSet.get(idHolder);
				setDataInMetaDataInfo(metaDataInfo, dbDataMatchStageVSDataSet);				
			}
		}
	}
	
	/**
	 * Applies each map in list order. Every pass adds its data and updates the rank again.
	 */
	public static void setDataInMetaDataInfo(MetaDataInformation metaDataInfo, List<Map<DBDataMatchStage, TreeMap<Double, Set<String>>>> dbDataMatchStageVSDataSetMap) {
		
		for (Map<DBDataMatchStage, TreeMap<Double, Set<String>>> dbDataMatchStageVSDataSetIndvMap : dbDataMatchStageVSDataSetMap) {
			
			setDataInMetaDataInfo(metaDataInfo, dbDataMatchStageVSDataSetIndvMap);
		}
	}
	
	/**
	 * Stage priority is DATA_ACTUAL_DIRECT, then DATA_ACTUAL_STEMMED, then DATA_ACTUAL_PARTIAL.
	 * Within the chosen stage, lastEntry takes the highest probability, so {0.8:{a}, 0.95:{b,c}}
	 * gives rank 0.95 and data {b,c}. The map must hold at least one of these stages with a
	 * non-empty TreeMap, or a NullPointerException is thrown.
	 */
	public static void setDataInMetaDataInfo(MetaDataInformation metaDataInfo, Map<DBDataMatchStage, TreeMap<Double, Set<String>>> dbDataMatchStageVSDataSetMap) {
		
		Set<String> dataSet = new LinkedHashSet<String>();
		RankHolder rankHolder = null;
		DBDataMatchRankHolder dBDataMatchRankHolder = null;
		
		
		if (dbDataMatchStageVSDataSetMap.containsKey(DBDataMatchStage.DATA_ACTUAL_DIRECT)) {
			
			TreeMap<Double, Set<String>> probabilityVSDataSet = dbDataMatchStageVSDataSetMap.get(DBDataMatchStage.DATA_ACTUAL_DIRECT);
			Map.Entry<Double, Set<String>> temp = probabilityVSDataSet.lastEntry();
			rankHolder = new DataMatchRank(DBDataMatchStage.DATA_ACTUAL_DIRECT, temp.getKey());
			dBDataMatchRankHolder = new DBDataMatchRankHolder(DBDataMatchStage.DATA_ACTUAL_DIRECT, temp.getKey());
			dataSet = temp.getValue();
		} else if (dbDataMatchStageVSDataSetMap.containsKey(DBDataMatchStage.DATA_ACTUAL_STEMMED)) {
			
			TreeMap<Double, Set<String>> probabilityVSDataSet = dbDataMatchStageVSDataSetMap.get(DBDataMatchStage.DATA_ACTUAL_STEMMED);
			Map.Entry<Double, Set<String>> temp = probabilityVSDataSet.lastEntry();
			rankHolder = new DataMatchRank(DBDataMatchStage.DATA_ACTUAL_STEMMED, temp.getKey());
			dBDataMatchRankHolder = new DBDataMatchRankHolder(DBDataMatchStage.DATA_ACTUAL_STEMMED, temp.getKey());
			dataSet = temp.getValue();
		} else {
			
			TreeMap<Double, Set<String>> probabilityVSDataSet = dbDataMatchStageVSDataSetMap.get(DBDataMatchStage.DATA_ACTUAL_PARTIAL);
			Map.Entry<Double, Set<String>> temp = probabilityVSDataSet.lastEntry();
			rankHolder = new DataMatchRank(DBDataMatchStage.DATA_ACTUAL_PARTIAL, temp.getKey());
			dBDataMatchRankHolder = new DBDataMatchRankHolder(DBDataMatchStage.DATA_ACTUAL_PARTIAL, temp.getKey());
			dataSet = temp.getValue();
		}
		metaDataInfo.addColumnDataUsed(dataSet);
		metaDataInfo.updateRank(RankStage.DataMatch, rankHolder);
		metaDataInfo.setRankHolder(dBDataMatchRankHolder, com.zoho.nlp.ranking.raz.RankStage.DEMODATAMATCHER);
	}	
}
