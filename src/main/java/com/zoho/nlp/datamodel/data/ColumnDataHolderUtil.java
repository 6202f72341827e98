/*
 * Merges column synonyms into the matching structures: updateSynonymsDataTree writes each synonym
 * into the data tree of a DBDataMatchFinderModel under the synonym match categories, in
 * preprocessed, stemmed and word-split forms. updateColumnDataMap folds the synonym keys of each
 * ColumnDataSynonyms into the per-cluster column data, and uses getUpdatedDistinctData to append
 * them to existing distinct values. The two void methods change the passed-in model, map and
 * column data in place, while getUpdatedDistinctData returns a new array.
 */
package com.zoho.nlp.datamodel.data;

import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.datamodel.DataModelUtil;
import com.zoho.nlp.matchfinder.DictType;
import com.zoho.nlp.matchfinder.dbdata.DBDataMatchCategory;
import com.zoho.nlp.matchfinder.dbdata.DBDataMatchFinderModel;
import com.zoho.nlp.matchfinder.idholder.dbdata.DBDataIDHolder;
import com.zoho.nlp.matchfinder.idholder.dbmeta.IDHolder;
import com.zoho.nlp.matchfinder.wordsplitter.WordSplitHolder;
import com.zoho.nlp.matchfinder.wordsplitter.WordSplitterUtil;
import com.zoho.nlp.raz.datamodel.data.ColumnDataUtil;
import com.zoho.nlp.treedatastructure.TreeUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

public class ColumnDataHolderUtil {

	
	private static final Logger LOGGER = Logger.getLogger(ColumnDataUtil.class.getName());
	
	
	//Update Synonyms dataTree
			public static void updateSynonymsDataTree(	String orgData, HashSet<String> synonymsArr, IDHolder idHolder,Short dataIndex,DBDataMatchFinderModel dbDataMatchFinderModel) {
			
			
			if(synonymsArr != null && synonymsArr.size() > 0) {
			
				for (String synonym:synonymsArr) {
					String lowerCasedData = DataModelUtil.getLowerCasedValue(synonym);
					String preProcessedData = TreeUtil.preProcessValue(lowerCasedData);
					// A fresh ID holder is built for each synonym, and all four tree inserts for
					// that synonym share it.
					DBDataIDHolder dbDataIDHolder = new DBDataIDHolder(idHolder, dataIndex.shortValue());
					DictType[] dictTypes = { DBDataDictType.DATA }; 
					// Every insert is tagged only with the DATA dictionary type.
					byte[] dataDictTypes = ColumnDataHolder.getDataDictTypes(dictTypes);
					//update Synonyms in tree based on DATA_SYNONYM as  datamatch category
					dbDataMatchFinderModel.updateDataTree(preProcessedData, dataDictTypes, DBDataMatchCategory.DATA_SYNONYM, dbDataIDHolder); 
					// The stem is taken from the preprocessed text rather than the raw synonym, so
					// both tree entries come from the same normalized form.
					String stemmmedData = DataModelUtil.getStemmedValue(preProcessedData);
					//update Stemmed value in tree based on DATA_SYNONYM_STEMMED as datamatch category
					dbDataMatchFinderModel.updateDataTree(stemmmedData, dataDictTypes, DBDataMatchCategory.DATA_SYNONYM_STEMMED, dbDataIDHolder);
					
					WordSplitHolder wordSplitHolder = WordSplitterUtil.getWordSplit(preProcessedData, Boolean.TRUE);
					if(wordSplitHolder != null) {
						
						Set<Pair<String, String>> splitWordStemmedSplitWordArr = wordSplitHolder.getSplitWordStemmedSplitWord();
						for (Pair<String, String> splitWordStemmedSplitWord:splitWordStemmedSplitWordArr) {
						    String splitToken = splitWordStemmedSplitWord.getFirst();
						    String stemmedToken = splitWordStemmedSplitWord.getSecond();
						    // Split and stemmed tokens are checked separately, because one half of
						    // a pair may be null while the other is still inserted.
						    if(splitToken != null) {
						    	//update word split value in tree based on DATA_SYNONYM_SPLIT as  datamatch category
								dbDataMatchFinderModel.updateDataTree(splitToken, dataDictTypes, DBDataMatchCategory.DATA_SYNONYM_SPLIT, dbDataIDHolder);
						    }
						    if(stemmedToken != null) {
						    	//update stemmed word split value in tree based on DATA_SYNONYM_SPLIT_STEMMED as datamatch category
								dbDataMatchFinderModel.updateDataTree(stemmedToken, dataDictTypes,DBDataMatchCategory.DATA_SYNONYM_SPLIT_STEMMED,dbDataIDHolder);
						    }
						}
						
					}
							
				}
			}
		}
	
	
	/**
	 * Returns a new array holding the original values in their order, followed by each synonym key
	 * not already present, in the map's insertion order. For example, ["a","b"] with keys {b, c}
	 * gives ["a","b","c"]. Duplicates already inside distinctData are kept.
	 */
	public static String[] getUpdatedDistinctData(String[] distinctData,ColumnDataSynonyms synonymsData) {
		
		
		// Arrays.asList is fixed-size, so it is copied into an ArrayList to allow add. The
		// contains check scans the list, making the merge proportional to values times keys.
		List<String> distinctDataList=new ArrayList<String>(Arrays.asList(distinctData));
		
		List<String> synonymKeysList=new ArrayList<String>(synonymsData.getSynonymsData().keySet());
		
		for(String data:synonymKeysList) {
			
			if(!distinctDataList.contains(data)) {
				distinctDataList.add(data);
			}
		}
		
		return distinctDataList.toArray(new String[0]);
		
	}

/**
 * For every cluster and IDHolder in the synonyms map, the synonym keys are merged into the column
 * data map, creating the cluster holder or the column entry when it is absent. After a cluster is
 * created for its first IDHolder, later IDHolders of that cluster take the existing-cluster
 * branch.
 */
public static void updateColumnDataMap(Map<Long,ClusterLevelColumnDataHolder> clusterIdVsColumnDataMap,Map<Long,ClusterLevelColumnDataSynonymsHolder> clusterIdVsColumnDataSynonymsMap) {
		
		
		for(Map.Entry<Long, ClusterLevelColumnDataSynonymsHolder> entry1 : clusterIdVsColumnDataSynonymsMap.entrySet()) {
			
			
			Long clusterId = entry1.getKey();
			
			ClusterLevelColumnDataSynonymsHolder clusterLevelColumnDataSynonyms = entry1.getValue();
			
			for(Map.Entry<IDHolder, ColumnDataSynonyms> entry2 : clusterLevelColumnDataSynonyms.getIdHolderVSColumnDataSynonyms().entrySet()) {
				
				
				IDHolder idHolder = entry2.getKey();
				
				ColumnDataSynonyms columnDataSynonyms = entry2.getValue();
				
				
				//there is existing clusterDataHolder
				if(clusterIdVsColumnDataMap.containsKey(clusterId)) {
					
					//checking idHolder existing or Not
					Set<IDHolder> idHolderSetColumnData = clusterIdVsColumnDataMap.get(clusterId).getIdHolderVSColumnData().keySet();
					
					// This is the same map whose key set was read above.
					Map<IDHolder, ColumnData> columnDataMap = clusterIdVsColumnDataMap.get(clusterId).getIdHolderVSColumnData();
					
					//there is existing column data, update its distinct data
					if(idHolderSetColumnData.contains(idHolder)) {
						
						ColumnData columnData = columnDataMap.get(idHolder);
						
						String[] distinctData = columnData.getDistinctData();
						
						
						//get updated distinctData
						distinctData=ColumnDataHolderUtil.getUpdatedDistinctData(distinctData, columnDataSynonyms);
						
						// The merged array replaces the old one on the existing ColumnData object,
						// so the map entry itself is not replaced.
						columnData.setDistinctData(distinctData);
							
					}
					
					//there is cluster data and not existing column data
					else{
						
						StringColumnData newColumnData = new StringColumnData();
						
						newColumnData.setDistinctData(columnDataSynonyms.getSynonymsData().keySet().toArray(new String[0]));
						
						// The new column holds only synonym keys, so it is flagged as not having
						// complete distinct data.
						newColumnData.setCompleteDistinctData(Boolean.FALSE);
						
						//adding column data to  clusterDataHolder
						clusterIdVsColumnDataMap.get(clusterId).addColumnData(idHolder, newColumnData);
						
					}
					
				}
				
				//not existing  clusterDataHolder
				else{
					
					
					StringColumnData newColumnData = new StringColumnData();
					
					newColumnData.setDistinctData(columnDataSynonyms.getSynonymsData().keySet().toArray(new String[0]));
					
					newColumnData.setCompleteDistinctData(Boolean.FALSE);
					
					ClusterLevelColumnDataHolder newClusterLevelColumnDataHolder = new ClusterLevelColumnDataHolder();
					
					newClusterLevelColumnDataHolder.addColumnData(idHolder, newColumnData);
					
					
					// The holder is stored only after its first column is added.
					clusterIdVsColumnDataMap.put(clusterId,newClusterLevelColumnDataHolder);
					
					
				}
				
		
		}
		
		}
		
	}

}
