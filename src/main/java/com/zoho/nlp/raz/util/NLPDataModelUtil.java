/*
 * Fills the per-type ID indexes and the match-finder tree from a database model, and scores how
 * far apart a set of tables lie in the table relation graph. The populateComputedData overloads
 * walk clusters, then tables, then columns. They append IDHolder entries to caller-owned maps and
 * sets, and they call updatedTrieForTable and updateTrieForColumn to insert each name, synonym and
 * split form into DBMetaMatchFinderModel. Because those collections are changed in place and never
 * cleared, calling for several clusters adds all of them to the same structures.
 * getRelationalInformation turns table-ID lists into weights and averages the weighted hop counts
 * returned by getShortestDistanceByBFS.
 */
package com.zoho.nlp.raz.util;

import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.datastructure.BidirectionalMap;
import com.zoho.nlp.engine.Stemmer;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;
import com.zoho.nlp.matchfinder.dbmeta.DBMetaDictType;
import com.zoho.nlp.matchfinder.dbmeta.DBMetaIDHolder;
import com.zoho.nlp.matchfinder.dbmeta.DBMetaMatchCategory;
import com.zoho.nlp.matchfinder.dbmeta.DBMetaMatchFinderModel;
import com.zoho.nlp.matchfinder.idholder.dbmeta.IDHolder;
import com.zoho.nlp.matchfinder.wordsplitter.WordSplitHolder;
import com.zoho.nlp.raz.dataholder.mapper.EntityInformation;
import com.zoho.nlp.datamodel.meta.ColumnProperty;
import com.zoho.nlp.datamodel.meta.DBMetaType;
import com.zoho.nlp.datamodel.meta.DBMetaUtil;
import com.zoho.nlp.datamodel.meta.DataModelPreprocessedIndex;
import com.zoho.nlp.datamodel.meta.DefaultType;
import com.zoho.nlp.datamodel.meta.NLPCluster;
import com.zoho.nlp.datamodel.meta.NLPColumn;
import com.zoho.nlp.datamodel.meta.NLPDataBase;
import com.zoho.nlp.datamodel.meta.NLPTable;
import com.zoho.nlp.datamodel.meta.RelationalInformation;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.raz.trie.dictionary.dbmeta.RAZMetaDictionaryUtil;
import com.zoho.nlp.scalarIdentifier.datamodel.Datatype;
import com.zoho.nlp.trace.NLPTracer;
import com.zoho.nlp.treedatastructure.TreeUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * There are no fields, so every method works only through its arguments and the static helpers it
 * calls.
 */
public class NLPDataModelUtil {
	
	/**
	 * Runs the single-cluster overload once per cluster, in the order the cluster map's values()
	 * returns them. Every cluster writes into the same collections held by dataModelIndex.
	 */
	public static void populateComputedData(DataModelPreprocessedIndex dataModelIndex, NLPDataBase nlpDataBase) {
		for(NLPCluster nlpCLuster : nlpDataBase.getAllClusters().values()) {
			populateComputedData(dataModelIndex, nlpCLuster);
		}
	}
	
	/**
	 * Same walk as the index-based overload above, but with the target collections passed in
	 * directly; each cluster is handed to the collection-based single-cluster overload.
	 */
	public static void populateComputedData(DBMetaMatchFinderModel dbMetaMatchFinderModel, HashMap<ColumnType, List<IDHolder>> typeWiseColumns, HashMap<Datatype, List<IDHolder>> scalarTypeWiseNLPIDsMap, HashMap<DefaultType, List<IDHolder>> defaultTypeWiseNLPIDsMap, Set<IDHolder> allColumnIDHolders, Set<IDHolder> blackListedTableIDs, NLPDataBase nlpDataBase) {
		for(NLPCluster nlpCLuster : nlpDataBase.getAllClusters().values()) {
			populateComputedData(dbMetaMatchFinderModel, typeWiseColumns, scalarTypeWiseNLPIDsMap, defaultTypeWiseNLPIDsMap, allColumnIDHolders, blackListedTableIDs, nlpCLuster);
		}
	}
	
	/**
	 * Reads the target collections out of dataModelIndex and fills them in place, so results
	 * become visible through the index itself.
	 */
	public static void populateComputedData(DataModelPreprocessedIndex dataModelIndex, NLPCluster nlpCluster) {
		DBMetaMatchFinderModel dbMetaMatchFinderModel = dataModelIndex.getTableColumnMatchFinderModel();
		HashMap<ColumnType, List<IDHolder>> typeWiseColumns = dataModelIndex.getColumnTypeWiseNLPIDMap();
		HashMap<Datatype, List<IDHolder>> scalarTypeWiseNLPIDsMap = dataModelIndex.getScalarTypeWiseNLPIDMap();
		HashMap<DefaultType, List<IDHolder>> defaultTypeWiseNLPIDsMap = dataModelIndex.getDefaultTypeWiseNLPIDMap();
		Set<IDHolder> allColumnIDHolders = dataModelIndex.getAllColumnIDs();
		Set<IDHolder> blackListedTableIDs = dataModelIndex.getBlackListedTableIDs();
		Long time = System.nanoTime();
		// Seeds an empty list for every enum constant that has none yet, so the later
		// get(...).add(...) calls always find a list. Lists that already exist are kept, so a
		// second cluster appends to the first cluster's entries.
		for(ColumnType cType : ColumnType.values()) {
			if(!typeWiseColumns.containsKey(cType)) {
				typeWiseColumns.put(cType, new ArrayList<IDHolder>(0));
			}
		}
		for(Datatype scalarType : Datatype.values()) {
			if(!scalarTypeWiseNLPIDsMap.containsKey(scalarType)) {
				scalarTypeWiseNLPIDsMap.put(scalarType, new ArrayList<IDHolder>(0));
			}
		}
		// NIL gets no list. The column loop only adds under DATE and DIMENSION (through
		// defaultTypeVsColIDMap) and under MEASURE directly, so NIL is never looked up.
		for(DefaultType dType : DefaultType.values()) {
			if(!dType.equals(DefaultType.NIL)) {
				if(!defaultTypeWiseNLPIDsMap.containsKey(dType)) {
					defaultTypeWiseNLPIDsMap.put(dType, new ArrayList<IDHolder>(0));
				}
			}
		}
		Long clusterID = nlpCluster.getClusterID();
		for(NLPTable nlpTable : nlpCluster.getAllTables().values()) {
			Long tableID = nlpTable.getTableID();
			Boolean isTableNeededForZia = nlpTable.isTableIncludedForZia();
			// An explicit FALSE puts the table's ID, with a null column part, into the blacklist.
			// Such a table is then skipped by the next check, so it gets no trie entries and no
			// column indexing.
			if((isTableNeededForZia != null) && (Objects.equals(isTableNeededForZia, Boolean.FALSE))) 
			{
				blackListedTableIDs.add(new IDHolder(clusterID, tableID, null));
			}
			// A null flag counts as included. The null test comes first, so the comparison with
			// true only unboxes a non-null value.
			if((isTableNeededForZia==null) || (isTableNeededForZia==true)) {
				String tableName = nlpTable.getTableName().toLowerCase();
				String[] tableSynonyms = nlpTable.getSynonyms();
				WordSplitHolder splittedTableNames = nlpTable.getSplittedTableNames();
				List<WordSplitHolder> splittedTableSynonyms = nlpTable.getSplittedSynonyms();
				
				// Built fresh for each table and holding at most a DATE and a DIMENSION entry. The
				// column loop looks it up in reverse, by column ID, to find whether the current
				// column is one of those defaults.
				BidirectionalMap<DefaultType, Long> defaultTypeVsColIDMap = new BidirectionalMap<DefaultType, Long>();
				
				IDHolder tableIDHolder = new IDHolder(clusterID, tableID, null);
				updatedTrieForTable(dbMetaMatchFinderModel, tableName, tableIDHolder, tableSynonyms, splittedTableNames, splittedTableSynonyms);
				NLPColumn defaultTypeColumn;
				if((defaultTypeColumn = nlpTable.getDefaultDateColumnDetails())!= null) {
					defaultTypeVsColIDMap.put(DefaultType.DATE, defaultTypeColumn.getColumnID());
				}
				if((defaultTypeColumn = nlpTable.getDefaultDimensionColumnDetails())!= null) {
					defaultTypeVsColIDMap.put(DefaultType.DIMENSION, defaultTypeColumn.getColumnID());
				}
				// The default measure column goes straight into the MEASURE list with its own
				// IDHolder. It does not depend on the column loop below finding that column.
				if((defaultTypeColumn = nlpTable.getDefaultMeasureColumnDetails()) != null) {
					defaultTypeWiseNLPIDsMap.get(DefaultType.MEASURE).add(new IDHolder(clusterID, tableID, defaultTypeColumn.getColumnID()));
				}
				for(NLPColumn nlpColumn : nlpTable.getAllColumnDetails().values()) {
					Long columnID = nlpColumn.getColumnID();
					IDHolder idHolder = new IDHolder(clusterID, tableID, columnID);
					allColumnIDHolders.add(idHolder);
					DefaultType defaultType;
					// For example, if the table's default date column has ID 42, then when column
					// 42 comes up getKey returns DATE and its holder is added to the DATE list.
					if((defaultType = defaultTypeVsColIDMap.getKey(columnID)) != null) {
						defaultTypeWiseNLPIDsMap.get(defaultType).add(idHolder);
					}
					ColumnType columnType = nlpColumn.getColumnType();
					// Each indexed column lands in exactly one column-type list, the one for its
					// own ColumnType.
					typeWiseColumns.get(columnType).add(idHolder);
					Datatype scalarType = nlpColumn.getPredictedDataType();
					// Columns with no predicted type, or with UNIDENTIFIED, are left out of every
					// scalar-type list.
					if(scalarType != null && scalarType != Datatype.UNIDENTIFIED){
						scalarTypeWiseNLPIDsMap.get(scalarType).add(idHolder);
					}
					ColumnProperty columnProperty = nlpColumn.getColumnProperty();
					// Names are lowercased here before the trie update; table names are lowercased
					// the same way before updatedTrieForTable.
					String columnName = nlpColumn.getColumnName().toLowerCase();
					String[] synonyms = nlpColumn.getSynonyms();
					WordSplitHolder columnSplitHolder = nlpColumn.getSplittedColumnNames();
					WordSplitHolder[] splitSynonyms = nlpColumn.getSplittedSynonyms();
					Function defaultDimensionFunction = nlpColumn.getDefaultUserDimensionFunction();
					Function defaultMeasureFunction = nlpColumn.getDefaultUserMeasureFunction();
					Function scalarDimensionFunction = nlpColumn.getScalarDimensionFunction();
					Function scalarMeasureFunction = nlpColumn.getScalarMeasureFunction();
					
					updateTrieForColumn(dbMetaMatchFinderModel, columnName, idHolder, synonyms, columnSplitHolder, splitSynonyms, columnType, columnProperty, defaultDimensionFunction, defaultMeasureFunction);
				}
			}
		}
		// The logged time covers the whole cluster, including the trie insertions, which also log
		// their own time under separate names.
		NLPTracer.updatedModuleTimeLog("Preprocess meta data", (System.nanoTime()-time));
	}
	
	/**
	 * Adds value to the collection stored under key, creating the collection when the key is new.
	 * A null key does nothing. A new instance of collectionClass is made through reflection on
	 * every call, but it is replaced by the stored one when the key exists. For example, with
	 * {k:[a]}, inserting b under k gives [a,b], while inserting b under j with ArrayList.class
	 * adds j:[b]. Reflection failures surface as the declared exceptions.
	 */
	public static <R, T extends Collection<I>, I> void insertToMap(Map<R, T> map, I value, R key, Class<?> collectionClass) throws InstantiationException, IllegalAccessException {
		if(key != null) {
			T collection = (T)collectionClass.newInstance();
			if(map.containsKey(key)) {
				collection = map.get(key);
			}
			collection.add(value);
			map.put(key, collection);
		}
	}
	
	/**
	 * Does the same steps as the index-based single-cluster overload, in the same order, but
	 * writes into collections the caller supplies. Seeding, blacklisting, default-type lookup and
	 * trie updates all behave identically.
	 */
	public static void populateComputedData(DBMetaMatchFinderModel dbMetaMatchFinderModel, HashMap<ColumnType, List<IDHolder>> typeWiseColumns, HashMap<Datatype, List<IDHolder>> scalarTypeWiseNLPIDsMap, HashMap<DefaultType, List<IDHolder>> defaultTypeWiseNLPIDsMap, Set<IDHolder> allColumnIDHolders, Set<IDHolder> blackListedTableIDs, NLPCluster nlpCluster) {
		Long time = System.nanoTime();
		for(ColumnType cType : ColumnType.values()) {
			if(!typeWiseColumns.containsKey(cType)) {
				typeWiseColumns.put(cType, new ArrayList<IDHolder>(0));
			}
		}
		for(Datatype scalarType : Datatype.values()) {
			if(!scalarTypeWiseNLPIDsMap.containsKey(scalarType)) {
				scalarTypeWiseNLPIDsMap.put(scalarType, new ArrayList<IDHolder>(0));
			}
		}
		for(DefaultType dType : DefaultType.values()) {
			if(!dType.equals(DefaultType.NIL)) {
				if(!defaultTypeWiseNLPIDsMap.containsKey(dType)) {
					defaultTypeWiseNLPIDsMap.put(dType, new ArrayList<IDHolder>(0));
				}
			}
		}
		Long clusterID = nlpCluster.getClusterID();
		for(NLPTable nlpTable : nlpCluster.getAllTables().values()) {
			Long tableID = nlpTable.getTableID();
			Boolean isTableNeededForZia = nlpTable.isTableIncludedForZia();
			if((isTableNeededForZia != null) && (Objects.equals(isTableNeededForZia, Boolean.FALSE))) 
			{
				blackListedTableIDs.add(new IDHolder(clusterID, tableID, null));
			}
			if((isTableNeededForZia==null) || (isTableNeededForZia==true)) {
				String tableName = nlpTable.getTableName().toLowerCase();
				String[] tableSynonyms = nlpTable.getSynonyms();
				WordSplitHolder splittedTableNames = nlpTable.getSplittedTableNames();
				List<WordSplitHolder> splittedTableSynonyms = nlpTable.getSplittedSynonyms();
				
				BidirectionalMap<DefaultType, Long> defaultTypeVsColIDMap = new BidirectionalMap<DefaultType, Long>();
				
				IDHolder tableIDHolder = new IDHolder(clusterID, tableID, null);
				updatedTrieForTable(dbMetaMatchFinderModel, tableName, tableIDHolder, tableSynonyms, splittedTableNames, splittedTableSynonyms);
				NLPColumn defaultTypeColumn;
				if((defaultTypeColumn = nlpTable.getDefaultDateColumnDetails())!= null) {
					defaultTypeVsColIDMap.put(DefaultType.DATE, defaultTypeColumn.getColumnID());
				}
				if((defaultTypeColumn = nlpTable.getDefaultDimensionColumnDetails())!= null) {
					defaultTypeVsColIDMap.put(DefaultType.DIMENSION, defaultTypeColumn.getColumnID());
				}
				if((defaultTypeColumn = nlpTable.getDefaultMeasureColumnDetails()) != null) {
					defaultTypeWiseNLPIDsMap.get(DefaultType.MEASURE).add(new IDHolder(clusterID, tableID, defaultTypeColumn.getColumnID()));
				}
				for(NLPColumn nlpColumn : nlpTable.getAllColumnDetails().values()) {
					Long columnID = nlpColumn.getColumnID();
					IDHolder idHolder = new IDHolder(clusterID, tableID, columnID);
					allColumnIDHolders.add(idHolder);
					DefaultType defaultType;
					if((defaultType = defaultTypeVsColIDMap.getKey(columnID)) != null) {
						defaultTypeWiseNLPIDsMap.get(defaultType).add(idHolder);
					}
					ColumnType columnType = nlpColumn.getColumnType();
					typeWiseColumns.get(columnType).add(idHolder);
					Datatype scalarType = nlpColumn.getPredictedDataType();
					if(scalarType != null && scalarType != Datatype.UNIDENTIFIED){
						scalarTypeWiseNLPIDsMap.get(scalarType).add(idHolder);
					}
					ColumnProperty columnProperty = nlpColumn.getColumnProperty();
					String columnName = nlpColumn.getColumnName().toLowerCase();
					String[] synonyms = nlpColumn.getSynonyms();
					WordSplitHolder columnSplitHolder = nlpColumn.getSplittedColumnNames();
					WordSplitHolder[] splitSynonyms = nlpColumn.getSplittedSynonyms();
					Function defaultDimensionFunction = nlpColumn.getDefaultUserDimensionFunction();
					Function defaultMeasureFunction = nlpColumn.getDefaultUserMeasureFunction();
						
					updateTrieForColumn(dbMetaMatchFinderModel, columnName, idHolder, synonyms, columnSplitHolder, splitSynonyms, columnType, columnProperty, defaultDimensionFunction, defaultMeasureFunction);
				}
			}
		}
		NLPTracer.updatedModuleTimeLog("Preprocess meta data", (System.nanoTime()-time));
		
	}

	
	/**
	 * Turns each role's table-ID list into occurrence counts before scoring. For example,
	 * dimensions [5,5,7] become {5:2, 7:1}, so a table mentioned twice carries twice the weight.
	 */
	public static RelationalInformation getRelationalInformation(List<Long> dimensionTableIDs, List<Long> measureTableIDs, List<Long> criteriaTableIDs, NLPCluster nlpCluster){
		HashMap<Long, Integer> distinctDimensionTableIDWeightMap = getDistinctTableIDs(dimensionTableIDs);
		HashMap<Long, Integer> distinctMeasureTableIDWeightMap = getDistinctTableIDs(measureTableIDs);
		HashMap<Long, Integer> distinctCriteriaTableIDWeightMap = getDistinctTableIDs(criteriaTableIDs);
		return getRelationalInformation(distinctDimensionTableIDWeightMap, distinctMeasureTableIDWeightMap, distinctCriteriaTableIDWeightMap, nlpCluster);
	}


	/**
	 * Same as the list-based variant, but each entity's table ID is read from its metadata
	 * information.
	 */
	public static RelationalInformation getRelationalInformation(EntityInformation[] dimensionEntityInformationArr, EntityInformation[] measureEntityInformationArr, EntityInformation[] criteriaEntityInformationArr, NLPCluster nlpCluster) {
		HashMap<Long, Integer> distinctDimensionTableIDWeightMap = getDistinctTableIDs(dimensionEntityInformationArr);
		HashMap<Long, Integer> distinctMeasureTableIDWeightMap = getDistinctTableIDs(measureEntityInformationArr);
		HashMap<Long, Integer> distinctCriteriaTableIDWeightMap = getDistinctTableIDs(criteriaEntityInformationArr);
		return getRelationalInformation(distinctDimensionTableIDWeightMap, distinctMeasureTableIDWeightMap, distinctCriteriaTableIDWeightMap, nlpCluster);
	}
	
	/**
	 * Combines the three weight maps and returns the weighted mean hop distance, together with the
	 * number of distinct tables.
	 */
	private static RelationalInformation getRelationalInformation(HashMap<Long, Integer> distinctDimensionTableIDWeightMap, HashMap<Long, Integer> distinctMeasureTableIDWeightMap, HashMap<Long, Integer> distinctCriteriaTableIDWeightMap, NLPCluster nlpCluster) {
		HashMap<Long, Integer> allTabelIDWeightMap = new HashMap<Long, Integer>();
		// A table used in several roles gets the sum of its weights. For example, dimension {5:2}
		// and measure {5:1} merge into 5:3.
		mergeHashMaps(allTabelIDWeightMap, distinctDimensionTableIDWeightMap);
		mergeHashMaps(allTabelIDWeightMap, distinctMeasureTableIDWeightMap);
		mergeHashMaps(allTabelIDWeightMap, distinctCriteriaTableIDWeightMap);
		Double relDistance;
		Integer numberOfDistinctTablesInvolved = allTabelIDWeightMap.size();
		// With a single table there is nothing to connect, so the distance is 0 and no search
		// runs.
		if(numberOfDistinctTablesInvolved == 1) {
			relDistance = 0.0;
		} else {
			Double distance = 0.0;
			Integer numberOfElements = 0;
			Integer weight;
			// When measures exist, distances are taken from each measure table to every involved
			// table, each weighted by the sum of the two tables' weights. Example: all = {A:1,
			// B:2} with A as the measure. The pair (A,A) adds weight 2 to the denominator only.
			// The pair (A,B) adds 3·d to the distance and 3 to the denominator. With d = 1 the
			// result is 3/5 = 0.6.
			if(distinctMeasureTableIDWeightMap.isEmpty() == Boolean.FALSE) {
				for(Long measureTableID : distinctMeasureTableIDWeightMap.keySet()) {
					for(Long anyTableID : allTabelIDWeightMap.keySet()) {
						weight =  allTabelIDWeightMap.get(measureTableID) + allTabelIDWeightMap.get(anyTableID);
						// A pair of the same table adds weight to the denominator but no distance,
						// which pulls the average toward zero.
						if(measureTableID.equals(anyTableID) == false) {
							distance += getShortestDistanceByBFS(measureTableID, anyTableID, nlpCluster) * weight;
						}
						numberOfElements += weight;
					}
				}
				relDistance = distance / numberOfElements;
			} else {
				// Without measures, every unordered pair is counted once, with weight and distance
				// doubled to stand for both directions; same-table pairs are not included here.
				// Example: {A:1, B:1, C:1} with AB = 1, BC = 1, AC = 2. The distance sum is 4 + 4
				// + 8 = 16 over 12, giving about 1.33.
				Long[] idArr = allTabelIDWeightMap.keySet().toArray(new Long[numberOfDistinctTablesInvolved]);
				for(int i=0;i<numberOfDistinctTablesInvolved;i++) {
					for(int j=i+1;j<numberOfDistinctTablesInvolved;j++) {
						weight = allTabelIDWeightMap.get(idArr[i]) + allTabelIDWeightMap.get(idArr[j]);
						distance += getShortestDistanceByBFS(idArr[i], idArr[j], nlpCluster) * weight * 2;// For i,j and j,i
						numberOfElements += weight*2;
					}
				}
				// If all three inputs are empty there are zero tables, so this branch runs no
				// pairs, and 0.0 divided by 0 gives NaN under double arithmetic.
				relDistance = distance / numberOfElements;
			}
		}
		return (new RelationalInformation(relDistance, numberOfDistinctTablesInvolved));
	}

	/**
	 * Adds every count in map2 into map1, summing where a key is in both. map2 is left unchanged.
	 */
	private static void mergeHashMaps(HashMap<Long, Integer> map1, HashMap<Long, Integer> map2) {
		for(Long key : map2.keySet()) {
			Integer newValue = map2.get(key);
			if(map1.containsKey(key)) {
				newValue += map1.get(key);
			}
			map1.put(key, newValue);
		}
	}

	/**
	 * Counts how often each ID occurs. For example, [3,3,3] gives {3:3}, and an empty list gives
	 * an empty map.
	 */
	private static HashMap<Long, Integer> getDistinctTableIDs(List<Long> tableIDs) {
		HashMap<Long, Integer> tableIDWeightMap = new HashMap<Long, Integer>();
		Integer value;
		for(Long tableID : tableIDs) {
			value = tableIDWeightMap.containsKey(tableID) ? tableIDWeightMap.get(tableID)+1 : 1;
			tableIDWeightMap.put(tableID, value);
		}
		return tableIDWeightMap;
	}

	private static HashMap<Long, Integer> getDistinctTableIDs(EntityInformation[] entityInformationArr) {
		HashMap<Long, Integer> tableIDWeightMap = new HashMap<Long, Integer>();
		Long tableID;
		Integer value;
		for(EntityInformation entityInformation : entityInformationArr) {
			tableID = entityInformation.getMetaDataInformation().getTableID();
			value = tableIDWeightMap.containsKey(tableID) ? tableIDWeightMap.get(tableID)+1 : 1;
			tableIDWeightMap.put(tableID, value);
		}
		return tableIDWeightMap;
	}
	
	/**
	 * Measures hops between two tables with a breadth-first search over (moving table, target
	 * table) pairs, one level per pass. The same ID returns 0 on the first pass. A path of up to 9
	 * hops returns its length. If the search is still expanding after 10 hops with nothing found,
	 * DEFAULT_MAX_RELATIONAL_DISTANCE is returned. If the frontier empties with nothing found,
	 * null is returned.
	 */
	public static Integer getShortestDistanceByBFS(Long tableID1, Long tableID2, NLPCluster nlpCluster) {
		// The search keeps two sets of (moving table, target table) pairs, each tagged with its
		// hop count: the level being processed now and the level being built for the next pass.
		Set<Pair<Pair<NLPTable, NLPTable>, Integer>> nextSetOfNodesToCheck, secondNextSetOfNodesToCheck = new HashSet<Pair<Pair<NLPTable, NLPTable>, Integer>>();
		Pair<NLPTable, NLPTable> nodesToCompare;
		List<NLPTable> allNeighboursOfRelNode1;
		Integer curDist;
		NLPTable relNode1 = nlpCluster.getTable(tableID1), relNode2 = nlpCluster.getTable(tableID2);
		final int maxNumberOfIterationsLimit = 10;
		int currentiterationCount = 0;
		Integer minDist = Integer.MAX_VALUE;
		// Starts at tableID1 with distance 0. The target stays tableID2 for every pair, because
		// each expansion carries relNode2 along unchanged.
		secondNextSetOfNodesToCheck.add(new Pair<Pair<NLPTable, NLPTable>, Integer>(new Pair<NLPTable, NLPTable>(relNode1, relNode2), 0));
		do {
			++currentiterationCount;
			nextSetOfNodesToCheck = secondNextSetOfNodesToCheck;
			secondNextSetOfNodesToCheck = new HashSet<Pair<Pair<NLPTable, NLPTable>, Integer>>();
			for(Pair<Pair<NLPTable, NLPTable>, Integer> nextSet : nextSetOfNodesToCheck) {
				nodesToCompare = nextSet.getFirst();
				curDist = nextSet.getSecond();
				// A pair whose moving table has reached the target records its distance if it
				// beats the current minimum. It is not expanded further.
				if(nodesToCompare.getFirst().getTableID().equals(nodesToCompare.getSecond().getTableID())) {
					minDist = minDist > curDist ? curDist : minDist;
				} else if(curDist < minDist) {
					relNode1 = nodesToCompare.getFirst();
					relNode2 = nodesToCompare.getSecond();
					// Parents and children both count as neighbours, so links are followed in both
					// directions. There is no visited set, so a walk can step back to a table it
					// just left, and only the HashSet's duplicate handling limits frontier growth.
					// This is why the iteration limit is needed to stop a search that never
					// reaches the target.
					allNeighboursOfRelNode1 = getAllNeighbours(relNode1);
					for(NLPTable node : allNeighboursOfRelNode1) {
						secondNextSetOfNodesToCheck.add(new Pair<Pair<NLPTable, NLPTable>, Integer>(new Pair<NLPTable, NLPTable>(node, relNode2), curDist+1));
					}
				}
			}
			// The check runs after a level is processed, so the eleventh pass (distance 10) is the
			// last one examined. From then on the constant is returned unless a minimum was
			// computed.
			if(currentiterationCount > maxNumberOfIterationsLimit) {/* No path found within the iteration limit */
				minDist = (minDist == Integer.MAX_VALUE) ? RAZConstants.DEFAULT_MAX_RELATIONAL_DISTANCE.intValue() : minDist;
				break;
			}
		} while(secondNextSetOfNodesToCheck.isEmpty() == false);
		// The frontier emptying without a match gives null. For example, this happens when
		// tableID1's table has no parents or children and is not tableID2.
		if(minDist == Integer.MAX_VALUE) {
			return null;
		} else {
			return minDist;	
		}
	}
	
	/**
	 * Returns parents first, then children. A table that is both a parent and a child appears
	 * twice.
	 */
	private static List<NLPTable> getAllNeighbours(NLPTable relNode){
		List<NLPTable> neighbourNodes = new ArrayList<NLPTable>();
		neighbourNodes.addAll(relNode.getParentTables());
		neighbourNodes.addAll(relNode.getChildTables());
		return neighbourNodes;
	}
	
	/* Private Methods */
	
	private static String[] mergeTokensArray(String[] arr1, String[] arr2) {
		// Copies arr1 and then arr2 into one new array of their combined length. For example,
		// [a,b] and [c] give [a,b,c].
		Integer arr1Length = arr1.length;
		Integer arr2Length = arr2.length;
		String[] mergedArr = new String[arr1Length + arr2Length];
		Integer index = 0;
		for(String val : arr1) {
			mergedArr[index++] = val;
		}
		for(String val : arr2) {
			mergedArr[index++] = val;
		}
		return mergedArr;
	}
	
	/**
	 * Returns every ordering of the tokens, each joined by arrayToString, but only for 2 to
	 * DATAMODEL_UNORDEREDCOMBO_LIMIT tokens. Zero or one token, or too many, gives an empty set,
	 * not the token itself. The output grows as n!, for example 6 strings for 3 distinct tokens;
	 * repeated tokens give fewer, because the set drops equal joins.
	 */
	private static HashSet<String> getCombinationData(String[] tokens){
		HashSet<String> finalCombinations = new HashSet<String>();
		Integer size = tokens.length;
		if(size>1 && size<=RAZConstants.DATAMODEL_UNORDEREDCOMBO_LIMIT){
			String[] prefix = new String[0];
			unorderedCombinationGenerator(prefix, tokens,finalCombinations);
		}
		return finalCombinations;
	}
	
	/**
	 * Recursively picks each remaining token in turn, moves it onto a copy of the prefix, and
	 * recurses on the rest. When the input is empty, the finished prefix is joined and added. The
	 * input and prefix arrays are copied at each level, so sibling branches never share state.
	 */
	private static void unorderedCombinationGenerator(String[] prefix, String[] input, HashSet<String> finalCombinations){
		int inputLength = input.length;
		if(inputLength == 0){
			finalCombinations.add(DataModelProcessorUtil.arrayToString(prefix));
		}else{
			for(int i = 0; i < inputLength; i++){
				// Reduce the input
				ArrayList<String> alist = new ArrayList<String>(Arrays.asList(input));
				alist.remove(i);
				String[] arr = new String[alist.size()];
				arr = alist.toArray(arr);
				// Add my pick to the prefix array
				ArrayList<String> preList = new ArrayList<String>(Arrays.asList(prefix));
				preList.add(input[i]);
				String[] newPrefix = new String[preList.size()];
				newPrefix = preList.toArray(newPrefix);
				unorderedCombinationGenerator(newPrefix, arr, finalCombinations);
			}
		}
	}
	
	/**
	 * Returns one or two lookup keys for a value. Both are built from the preprocessed text split
	 * on single spaces and concatenated with no separator.
	 */
	private static Set<String> getSearchTokens(String value){
		Set<String> searchTokenSet = new HashSet<String>(1);  
		Stemmer stemmer = new Stemmer();
		value = TreeUtil.preProcessValue(value);
		String[] tokens = value.split(" ");
		String[] stemmedTokens = stemmer.stemTokens(tokens);
		Integer size = stemmedTokens.length;
		String key1 = "", key2= "";
		// The loop runs to the stemmed array's length and indexes the raw tokens with the same
		// position, so the two arrays are taken to line up one to one.
		for(int i=0;i<size;i++){
			key1  = key1+tokens[i];
			// The raw token is kept when it contains its stem, and the stem is used only when
			// stemming changed the token into something that is not a substring of it. key2 is
			// added only when it differs from key1.
			key2  = key2+ (tokens[i].contains(stemmedTokens[i])? tokens[i] :stemmedTokens[i]);
		}
		searchTokenSet.add(key1);
		if(!key1.equals(key2)){
			searchTokenSet.add(key2);
		}
		return searchTokenSet;
	}
		
	/* Updating the trie for table column matching operations*/
	
	public static void updatedTrieForTable(DBMetaMatchFinderModel dbMetaMatchFinderModel, String tableName, IDHolder idHolder, String[] tableSynonyms, WordSplitHolder splittedTableNames, List<WordSplitHolder> splittedTableSynonyms){
		// Registers a table under every form of its name. Each form is inserted with its own match
		// category and a DBMetaIDHolder that records the table's ID, the meta type, and the
		// synonym position or -1. Every table entry uses the DIMENSION dictionary type.
		Long startTime = System.nanoTime();
		// The name is preprocessed first, and the stem is taken from the preprocessed form, so
		// both keys share the same normalisation.
		String stdTableName = TreeUtil.preProcessValue(tableName);
		String stemmedTableName = DataModelProcessorUtil.getStemmedValue(stdTableName);
		{
			byte dbMetaTypeTableName = DBMetaUtil.getDBMetaType(DBMetaType.ACTUAL_META);
			DBMetaIDHolder dbMetaIDHolderTableName = new DBMetaIDHolder(idHolder, dbMetaTypeTableName, (byte)-1);
			byte[] dimDictTypesTableName = new byte[] { RAZMetaDictionaryUtil.getMetaType(DBMetaDictType.DIMENSION) };
			dbMetaMatchFinderModel.updateTree(stdTableName, dimDictTypesTableName, DBMetaMatchCategory.TABLE_NAME, dbMetaIDHolderTableName);
		}
		{
			byte dbMetaTypeTableNameStemmed = DBMetaUtil.getDBMetaType(DBMetaType.ACTUAL_META);
			DBMetaIDHolder dbMetaIDHolderTableNameStemmed = new DBMetaIDHolder(idHolder, dbMetaTypeTableNameStemmed, (byte)-1);
			byte[] dimDictTypesTableNameStemmed = new byte[] { RAZMetaDictionaryUtil.getMetaType(DBMetaDictType.DIMENSION) };
			// The stemmed table name is inserted even when it equals the plain name.
			// updateTrieForColumn, by contrast, skips the stemmed form in that case.
			dbMetaMatchFinderModel.updateTree(stemmedTableName, dimDictTypesTableNameStemmed, DBMetaMatchCategory.TABLE_NAME_STEMMED, dbMetaIDHolderTableNameStemmed);
		}
		if(tableSynonyms != null) {
			
			for(int i=0; i< tableSynonyms.length; i++) {
				String synonym = tableSynonyms[i];
				String stdSynonym = TreeUtil.preProcessValue(synonym);
				String stemmedSynonym = DataModelProcessorUtil.getStemmedValue(stdSynonym);
				{
					byte dbMetaTypeTableSyn = DBMetaUtil.getDBMetaType(DBMetaType.SYNONYM);
					// The synonym's position in the array is stored as a byte so matches can point
					// back to the exact synonym. Positions 0 to 127 keep their value under the
					// cast.
					DBMetaIDHolder dbMetaIDHolderTableSyn = new DBMetaIDHolder(idHolder, dbMetaTypeTableSyn, (byte)i);
					byte[] dimDictTypesTableSyn = new byte[] { RAZMetaDictionaryUtil.getMetaType(DBMetaDictType.DIMENSION) };
					dbMetaMatchFinderModel.updateTree(stdSynonym, dimDictTypesTableSyn, DBMetaMatchCategory.TABLE_SYNONYM, dbMetaIDHolderTableSyn);
				}
				{
					byte dbMetaTypeTableSynStemmed = DBMetaUtil.getDBMetaType(DBMetaType.SYNONYM);
					DBMetaIDHolder dbMetaIDHolderTableSynStemmed = new DBMetaIDHolder(idHolder, dbMetaTypeTableSynStemmed, (byte)i);
					byte[] dimDictTypesTableSynStemmed = new byte[] { RAZMetaDictionaryUtil.getMetaType(DBMetaDictType.DIMENSION) };
					dbMetaMatchFinderModel.updateTree(stemmedSynonym, dimDictTypesTableSynStemmed, DBMetaMatchCategory.TABLE_SYNONYM_STEMMED, dbMetaIDHolderTableSynStemmed);
				}
			}
			
		}
		// Each split holds pairs of (split word, stemmed split word). Either half is inserted on
		// its own when non-null, always with position -1.
		if(splittedTableNames != null) {
			Set<Pair<String, String>> splittedTableNameStemmedNamePair = splittedTableNames.getSplitWordStemmedSplitWord();
			for(Pair<String, String> splittedTableNameStemmedName : splittedTableNameStemmedNamePair) {
				String splittedTableName = splittedTableNameStemmedName.getFirst();
				String splittedTableStemmedName = splittedTableNameStemmedName.getSecond(); 
				if(splittedTableName != null) {
					{
						byte dbMetaTypeTableSplit = DBMetaUtil.getDBMetaType(DBMetaType.META_SPLIT);
						DBMetaIDHolder dbMetaIDHolderTableSplit = new DBMetaIDHolder(idHolder, dbMetaTypeTableSplit, (byte)-1);
						byte[] dimDictTypesTableSplit = new byte[] { RAZMetaDictionaryUtil.getMetaType(DBMetaDictType.DIMENSION) };
						dbMetaMatchFinderModel.updateTree(splittedTableName, dimDictTypesTableSplit, DBMetaMatchCategory.TABLE_NAME_SPLIT, dbMetaIDHolderTableSplit);
					}
				}
				if(splittedTableStemmedName != null) {
					{
						byte dbMetaTypeTableSplitStemmed = DBMetaUtil.getDBMetaType(DBMetaType.META_SPLIT);
						DBMetaIDHolder dbMetaIDHolderTableSplitStemmed = new DBMetaIDHolder(idHolder, dbMetaTypeTableSplitStemmed, (byte)-1);
						byte[] dimDictTypesTableSplitStemmed = new byte[] { RAZMetaDictionaryUtil.getMetaType(DBMetaDictType.DIMENSION) };
						dbMetaMatchFinderModel.updateTree(splittedTableStemmedName, dimDictTypesTableSplitStemmed, DBMetaMatchCategory.TABLE_NAME_SPLIT_STEMMED, dbMetaIDHolderTableSplitStemmed);
					}
				}
			}
		}
		// Split synonyms use their list position as the stored index, matching the plain synonym
		// entries. Null entries in the list are skipped.
		if(splittedTableSynonyms != null) {
			for(int i=0; i< splittedTableSynonyms.size(); i++) {
				WordSplitHolder splittedTableSynonym = splittedTableSynonyms.get(i);
				if(splittedTableSynonym != null) {
					Set<Pair<String, String>> splittedSynonymTableNameStemmedNamePair = splittedTableSynonym.getSplitWordStemmedSplitWord();
					for(Pair<String, String> splittedSynonymTableNameStemmedName : splittedSynonymTableNameStemmedNamePair) {
						String splittedSynonymTableName = splittedSynonymTableNameStemmedName.getFirst();
						String splittedTableStemmedName = splittedSynonymTableNameStemmedName.getSecond(); 
						if(splittedSynonymTableName != null) {
							{
								byte dbMetaTypeTableSplitSyn = DBMetaUtil.getDBMetaType(DBMetaType.SYNONYM_SPLIT);
								DBMetaIDHolder dbMetaIDHolderSplitSyn = new DBMetaIDHolder(idHolder, dbMetaTypeTableSplitSyn, (byte)i);
								byte[] dimDictTypesTableSplitSyn = new byte[] { RAZMetaDictionaryUtil.getMetaType(DBMetaDictType.DIMENSION) };
								dbMetaMatchFinderModel.updateTree(splittedSynonymTableName, dimDictTypesTableSplitSyn, DBMetaMatchCategory.TABLE_SYNONYM_SPLIT, dbMetaIDHolderSplitSyn);
							}
						}
						if(splittedTableStemmedName != null) {
							{
								byte dbMetaTypeTableSplitSynStemmed = DBMetaUtil.getDBMetaType(DBMetaType.SYNONYM_SPLIT);
								DBMetaIDHolder dbMetaIDHolderSplitSynStemmed = new DBMetaIDHolder(idHolder, dbMetaTypeTableSplitSynStemmed, (byte)i);
								byte[] dimDictTypesTableSplitSynStemmed = new byte[] { RAZMetaDictionaryUtil.getMetaType(DBMetaDictType.DIMENSION) };
								dbMetaMatchFinderModel.updateTree(splittedTableStemmedName, dimDictTypesTableSplitSynStemmed, DBMetaMatchCategory.TABLE_SYNONYM_SPLIT_STEMMED, dbMetaIDHolderSplitSynStemmed);
							}
						}
					}
				}
			}
		}
		Long endTime = System.nanoTime();
		NLPTracer.updatedModuleTimeLog("updatedTrieForTable", (endTime-startTime));
	}
	
	/**
	 * Registers a column under its plain and stemmed name, its synonyms, and its split forms, the
	 * same way tables are registered. The difference is that the dictionary type comes from the
	 * column's type, property and default user functions instead of always being DIMENSION.
	 */
	public static void updateTrieForColumn(DBMetaMatchFinderModel dbMetaMatchFinderModel, String columnName, IDHolder idHolder, String[] synonyms, WordSplitHolder splitColumnHolder, WordSplitHolder[] splitSynonymsHolder, ColumnType columnType, ColumnProperty columnProperty, Function defaultDimensionFunction, Function defaultMeasureFunction) {	
		Long startTime = System.nanoTime();
		String stdColName = TreeUtil.preProcessValue(columnName);
		String stemmedStdColName = DataModelProcessorUtil.getStemmedValue(stdColName);
		DataModelProcessorUtil.splitByWhiteSpace(stdColName);
		DataModelProcessorUtil.getStemmedTokens(stdColName);
		{
			byte dbMetaTypeColumn = DBMetaUtil.getDBMetaType(DBMetaType.ACTUAL_META);
			DBMetaIDHolder dbMetaIDHolderColumn = new DBMetaIDHolder(idHolder, dbMetaTypeColumn, (byte)-1);
			// getDictType receives the same four arguments at every insertion in this method, so
			// all of this column's entries carry the same dictionary type.
			byte[] dimDictTypesColumn = new byte[] {RAZMetaDictionaryUtil.getMetaType(RAZMetaDictionaryUtil.getDictType(columnType, columnProperty, defaultDimensionFunction, defaultMeasureFunction)) };
			dbMetaMatchFinderModel.updateTree(stdColName, dimDictTypesColumn, DBMetaMatchCategory.COLUMN_NAME, dbMetaIDHolderColumn);
		}
		// The stemmed entry is added only when stemming changed the name, so a name that is
		// already its own stem gets just one COLUMN_NAME entry.
		if(!stemmedStdColName.equals(stdColName))
		{
			byte dbMetaTypeColumnStemmed = DBMetaUtil.getDBMetaType(DBMetaType.ACTUAL_META);
			DBMetaIDHolder dbMetaIDHolderColumnStemmed = new DBMetaIDHolder(idHolder, dbMetaTypeColumnStemmed, (byte)-1);
			byte[] dimDictTypesColumnStemmed = new byte[] {RAZMetaDictionaryUtil.getMetaType(RAZMetaDictionaryUtil.getDictType(columnType, columnProperty, defaultDimensionFunction, defaultMeasureFunction)) };
			dbMetaMatchFinderModel.updateTree(stemmedStdColName, dimDictTypesColumnStemmed, DBMetaMatchCategory.COLUMN_NAME_STEMMED, dbMetaIDHolderColumnStemmed);
		}
		
		if(synonyms != null) {
			for(int i=0; i< synonyms.length; i++) {
				String synonym = synonyms[i];
				String stdSynonym = TreeUtil.preProcessValue(synonym);
				String stemmedSynonym = DataModelProcessorUtil.getStemmedValue(stdSynonym);
				{
					byte dbMetaTypeColumnSyn = DBMetaUtil.getDBMetaType(DBMetaType.SYNONYM);
					// As for tables, the synonym's array position is narrowed to a byte and
					// stored, so a match can identify which synonym it came from.
					DBMetaIDHolder dbMetaIDHolderColumnSyn = new DBMetaIDHolder(idHolder, dbMetaTypeColumnSyn, (byte)i);
					byte[] dimDictTypesColumnSyn = new byte[] {RAZMetaDictionaryUtil.getMetaType(RAZMetaDictionaryUtil.getDictType(columnType, columnProperty, defaultDimensionFunction, defaultMeasureFunction)) };
					dbMetaMatchFinderModel.updateTree(stdSynonym, dimDictTypesColumnSyn, DBMetaMatchCategory.COLUMN_SYNONYM, dbMetaIDHolderColumnSyn);
				}
				{
					byte dbMetaTypeColumnSynStemmed = DBMetaUtil.getDBMetaType(DBMetaType.SYNONYM);
					DBMetaIDHolder dbMetaIDHolderColumnSynStemmed = new DBMetaIDHolder(idHolder, dbMetaTypeColumnSynStemmed, (byte)i);
					byte[] dimDictTypesColumnSynStemmed = new byte[] {RAZMetaDictionaryUtil.getMetaType(RAZMetaDictionaryUtil.getDictType(columnType, columnProperty, defaultDimensionFunction, defaultMeasureFunction)) };
					dbMetaMatchFinderModel.updateTree(stemmedSynonym, dimDictTypesColumnSynStemmed, DBMetaMatchCategory.COLUMN_SYNONYM_STEMMED, dbMetaIDHolderColumnSynStemmed);
				}
			}
		}
		// Each (split, stemmed split) pair is inserted half by half with position -1. A null half
		// is skipped without affecting the other.
		if(splitColumnHolder != null) {
			Set<Pair<String, String>> splitColumnStemmedSplitColumnArr = splitColumnHolder.getSplitWordStemmedSplitWord(); 
			for(Pair<String, String> splitColumnStemmedSplitColumn : splitColumnStemmedSplitColumnArr) {
				String stdSplitColumnName = splitColumnStemmedSplitColumn.getFirst();
				String stemmedSplitColumnName = splitColumnStemmedSplitColumn.getSecond();
				DataModelProcessorUtil.splitByWhiteSpace(stemmedSplitColumnName);
				if(stdSplitColumnName != null) {
					{
						byte dbMetaTypeColumnSplit = DBMetaUtil.getDBMetaType(DBMetaType.META_SPLIT);
						DBMetaIDHolder dbMetaIDHolderColumnSplit = new DBMetaIDHolder(idHolder, dbMetaTypeColumnSplit, (byte)-1);
						byte[] dimDictTypesColumnSplit = new byte[] {RAZMetaDictionaryUtil.getMetaType(RAZMetaDictionaryUtil.getDictType(columnType, columnProperty, defaultDimensionFunction, defaultMeasureFunction)) };
						dbMetaMatchFinderModel.updateTree(stdSplitColumnName, dimDictTypesColumnSplit, DBMetaMatchCategory.COLUMN_NAME_SPLIT, dbMetaIDHolderColumnSplit);
					}
				}
				if(stemmedSplitColumnName != null) {
					{
						byte dbMetaTypeColumnSplitStemmed = DBMetaUtil.getDBMetaType(DBMetaType.META_SPLIT);
						DBMetaIDHolder dbMetaIDHolderColumnSplitStemmed = new DBMetaIDHolder(idHolder, dbMetaTypeColumnSplitStemmed, (byte)-1);
						byte[] dimDictTypesColumnSplitStemmed = new byte[] {RAZMetaDictionaryUtil.getMetaType(RAZMetaDictionaryUtil.getDictType(columnType, columnProperty, defaultDimensionFunction, defaultMeasureFunction)) };
						dbMetaMatchFinderModel.updateTree(stemmedSplitColumnName, dimDictTypesColumnSplitStemmed, DBMetaMatchCategory.COLUMN_NAME_SPLIT_STEMMED, dbMetaIDHolderColumnSplitStemmed);
					}
				}
			}
		}
		// Split synonyms are stored with their array position i, linking each split form to the
		// synonym it came from.
		if(splitSynonymsHolder != null) {
			for(int i=0;i<splitSynonymsHolder.length;i++) {
				WordSplitHolder splitSynonymHolder = splitSynonymsHolder[i];
				Set<Pair<String, String>> splitSynonymStemmedSplitSynonymArr = splitSynonymHolder.getSplitWordStemmedSplitWord();
				for(Pair<String, String> splitSynonymStemmedSplitSynonym : splitSynonymStemmedSplitSynonymArr) {
					String stdSplitSynonym = splitSynonymStemmedSplitSynonym.getFirst();
					String stemmedSplitSynonym = splitSynonymStemmedSplitSynonym.getSecond();
					if(stdSplitSynonym != null) {
						{
							byte dbMetaTypeColumnSplitSyn = DBMetaUtil.getDBMetaType(DBMetaType.SYNONYM_SPLIT);
							DBMetaIDHolder dbMetaIDHolderColumnSplitSyn = new DBMetaIDHolder(idHolder, dbMetaTypeColumnSplitSyn, (byte)i);
							byte[] dimDictTypesColumnSplitSyn = new byte[] {RAZMetaDictionaryUtil.getMetaType(RAZMetaDictionaryUtil.getDictType(columnType, columnProperty, defaultDimensionFunction, defaultMeasureFunction)) };
							dbMetaMatchFinderModel.updateTree(stdSplitSynonym, dimDictTypesColumnSplitSyn, DBMetaMatchCategory.COLUMN_SYNONYM_SPLIT, dbMetaIDHolderColumnSplitSyn);
						}
					}
					if(stemmedSplitSynonym != null) {
						{
							byte dbMetaTypeColumnSplitSynStemmed = DBMetaUtil.getDBMetaType(DBMetaType.SYNONYM_SPLIT);
							DBMetaIDHolder dbMetaIDHolderColumnSplitSynStemmed = new DBMetaIDHolder(idHolder, dbMetaTypeColumnSplitSynStemmed, (byte)i);
							byte[] dimDictTypesColumnSplitSynStemmed = new byte[] {RAZMetaDictionaryUtil.getMetaType(RAZMetaDictionaryUtil.getDictType(columnType, columnProperty, defaultDimensionFunction, defaultMeasureFunction)) };
							dbMetaMatchFinderModel.updateTree(stemmedSplitSynonym, dimDictTypesColumnSplitSynStemmed, DBMetaMatchCategory.COLUMN_SYNONYM_SPLIT_STEMMED, dbMetaIDHolderColumnSplitSynStemmed);
						}
					}
				}
			}			
		}
		// Elapsed nanoseconds for this column are logged under a separate name from the
		// cluster-level total, which also includes this time.
		Long endTime = System.nanoTime();
		NLPTracer.updatedModuleTimeLog("updateTrieForColumn", (endTime-startTime));
	}
}
