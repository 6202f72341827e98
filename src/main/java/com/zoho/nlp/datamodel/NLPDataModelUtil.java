/*
 * Builds the lookup indexes the language layer needs from a database model, and renders that model
 * as compact JSON. The populateComputedData overloads walk each cluster's tables and columns. They
 * record explicitly excluded ones as blacklisted, group column IDs by column type, predicted
 * scalar type and default type, and feed names, synonyms and their split forms into a match-finder
 * tree through updatedTrieForTable and updateTrieForColumn. The index-based path stores each
 * cluster's seal status, so the database-level call skips a cluster already sealed heavy-weight;
 * when graph creation is allowed, each cluster's relation metadata and table IDs go to the shared
 * graph model. A bounded breadth-first search gives the relation distance between two tables, and
 * getDataModelString emits the permitted tables and columns as JSON with a key legend.
 */
package com.zoho.nlp.datamodel;

import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.datamodel.configurations.ConfigurationAPI;
import com.zoho.nlp.datamodel.configurations.ConfigurationsHolder;
import com.zoho.nlp.datamodel.graph.DBGraphModel;
import com.zoho.nlp.datamodel.graph.DBRelMetaData;
import com.zoho.nlp.datamodel.meta.ColumnPriority;
import com.zoho.nlp.datamodel.meta.ColumnProperty;
import com.zoho.nlp.datamodel.meta.DBMetaFactory;
import com.zoho.nlp.datamodel.meta.DBMetaType;
import com.zoho.nlp.datamodel.meta.DBMetaUtil;
import com.zoho.nlp.datamodel.meta.DataModelPreprocessedIndex;
import com.zoho.nlp.datamodel.meta.DatabaseInterface;
import com.zoho.nlp.datamodel.meta.DefaultType;
import com.zoho.nlp.datamodel.meta.NLPCluster;
import com.zoho.nlp.datamodel.meta.NLPColumn;
import com.zoho.nlp.datamodel.meta.NLPDBMeta;
import com.zoho.nlp.datamodel.meta.NLPDataBase;
import com.zoho.nlp.datamodel.meta.NLPTable;
import com.zoho.nlp.datamodel.meta.TablePriority;
import com.zoho.nlp.datamodel.permission.NLPDMPermission;
import com.zoho.nlp.datastructure.BidirectionalMap;
import com.zoho.nlp.datastructure.BidirectionalOneToNMap;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.mapper.EntityInfo;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;
import com.zoho.nlp.matchfinder.dbmeta.DBMetaIDHolder;
import com.zoho.nlp.matchfinder.dbmeta.DBMetaMatchCategory;
import com.zoho.nlp.matchfinder.dbmeta.DBMetaMatchFinderModel;
import com.zoho.nlp.matchfinder.idholder.dbmeta.BlacklistedIDHolder;
import com.zoho.nlp.matchfinder.idholder.dbmeta.IDHolder;
import com.zoho.nlp.matchfinder.wordsplitter.WordSplitHolder;
import com.zoho.nlp.scalarIdentifier.datamodel.Datatype;
import com.zoho.nlp.trace.NLPTracer;
import com.zoho.nlp.treedatastructure.TreeUtil;
import com.zoho.nlp.util.NLPUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no state besides its logger; every method works on the models and collections passed to it
 * and fills them in place.
 */
public class NLPDataModelUtil {

	private static final Logger LOGGER = Logger.getLogger(NLPDataModelUtil.class.getName());

	/**
	 * Each cluster receives the database's configurations, which supply synonyms and ignored
	 * names. The elapsed milliseconds are logged at INFO on every call, however small.
	 */
	public static void populateComputedData(DataModelPreprocessedIndex dataModelIndex, NLPDataBase nlpDataBase, DBGraphModel dbGraphModel, SealMode sealMode) {
		Long startTime = System.currentTimeMillis();

		for (NLPCluster nlpCLuster : nlpDataBase.getAllClusters().values()) {
			// A cluster sealed LIGHT_WEIGHT passes this check, so a later HEAVY_WEIGHT request
			// upgrades it, while a cluster already sealed HEAVY_WEIGHT is never rebuilt here.
			if(nlpCLuster.getSealStatus() != SealMode.HEAVY_WEIGHT) {
				populateComputedData(dataModelIndex, nlpCLuster, dbGraphModel, sealMode, nlpDataBase.getConfigurations());
			}
		}
		Long totalTimeTaken = System.currentTimeMillis() - startTime;
		LOGGER.log(Level.INFO, "NLP Database Seal time taken, {0}", totalTimeTaken);
	}

	/**
	 * Light-weight sealing only blacklists and seals columns. Tables are not sealed, nothing goes
	 * into the match-finder tree or the type lists, and no relation metadata is passed on. Only an
	 * explicit FALSE blacklists a table or column; null counts as included.
	 */
	private static void populateComputedDataForLightWeight(DataModelPreprocessedIndex dataModelIndex, NLPCluster nlpCluster, DBGraphModel dbGraphModel) {
		Long clusterID = nlpCluster.getClusterID();

		for (NLPTable nlpTable : nlpCluster.getAllTables(Boolean.FALSE).values()) {
			Long tableID = nlpTable.getTableID();

			// TABLES

			Boolean isTableNeededForZia = nlpTable.isTableIncludedForZia();
			if(isTableNeededForZia != null && Objects.equals(isTableNeededForZia, Boolean.FALSE)) {
				dataModelIndex.getBlackListedTableIDs().add(new IDHolder(clusterID, tableID, null));
			}
			for (NLPColumn nlpColumn : nlpTable.getAllColumnDetails().values()) {
				Long columnID = nlpColumn.getColumnID();


				// COLUMNS
				Boolean isColumnNeededForZia = nlpColumn.isColumnIncludedForZia();
				if(isColumnNeededForZia != null && Objects.equals(isColumnNeededForZia, Boolean.FALSE)) {
					dataModelIndex.getBlackListedColumnIDs().add(new IDHolder(clusterID, tableID, columnID));
				}

				// Every column is sealed, including excluded ones and the columns of excluded
				// tables.
				nlpColumn.sealColumn();
			}
		}
	}

	/**
	 * Fills caller-supplied collections instead of a DataModelPreprocessedIndex, one cluster at a
	 * time, using the database's configurations. It checks no seal status, so a second call
	 * appends every column ID again to the list-valued maps.
	 */
	public static void populateComputedData(DBMetaMatchFinderModel dbMetaMatchFinderModel, HashMap<ColumnType, List<IDHolder>> typeWiseColumns,
			HashMap<Datatype, List<IDHolder>> scalarTypeWiseNLPIDsMap,
			Map<DefaultType, List<IDHolder>> defaultTypeWiseNLPIDsMap, Set<IDHolder> allColumnIDHolders,
			Set<IDHolder> blackListedTableIDs, Set<IDHolder> blackListedColumnIDs, NLPDataBase nlpDataBase,
			BidirectionalMap<String, IDHolder> dbTblNameVSTblID, DBGraphModel dbGraphModel) {

		for (NLPCluster nlpCLuster : nlpDataBase.getAllClusters().values()) {
			populateComputedData(dbMetaMatchFinderModel, typeWiseColumns, scalarTypeWiseNLPIDsMap, defaultTypeWiseNLPIDsMap, allColumnIDHolders,
					blackListedTableIDs, blackListedColumnIDs, nlpCLuster, dbTblNameVSTblID, dbGraphModel, nlpDataBase.getConfigurations());
		}

	}

	/**
	 * Any mode other than LIGHT_WEIGHT, null included, takes the heavy path. That path also
	 * attaches configured synonyms, seals tables, builds the type lists and the match-finder tree,
	 * and updates the graph model, then marks the cluster HEAVY_WEIGHT. Time is logged only when
	 * it exceeds 100 ms.
	 */
	public static void populateComputedData(DataModelPreprocessedIndex dataModelIndex, NLPCluster nlpCluster, DBGraphModel dbGraphModel, SealMode sealMode, ConfigurationsHolder configurationsHolder) {
		Long startTime = System.currentTimeMillis();
		Long clusterID = nlpCluster.getClusterID();

		if(sealMode == SealMode.LIGHT_WEIGHT) {
			populateComputedDataForLightWeight(dataModelIndex, nlpCluster, dbGraphModel);
			nlpCluster.setSealStatus(SealMode.LIGHT_WEIGHT);
		}
		else {
			Long time = System.nanoTime();
			// The factory result must be an NLPDBMeta or the cast throws ClassCastException; it
			// supplies the dictionary type bytes for both tree updates.
			NLPDBMeta dataModelAPI = (NLPDBMeta) DBMetaFactory.getDBMetaImpl();

			Map<ColumnType, List<IDHolder>> typeWiseColumns = dataModelIndex.getColumnTypeWiseNLPIDMap();
			// Every ColumnType and Datatype key gets a list up front, so the later get(...).add
			// calls find a list for any non-null type. Lists already present are kept, so IDs from
			// clusters sealed earlier stay and new ones are appended.
			for (ColumnType cType : ColumnType.values()) {
				if(!typeWiseColumns.containsKey(cType)) {
					typeWiseColumns.put(cType, new ArrayList<>(0));
				}
			}

			Map<Datatype, List<IDHolder>> scalarTypeWiseNLPIDsMap = dataModelIndex.getScalarTypeWiseNLPIDMap();
			for (Datatype scalarType : Datatype.values()) {
				if(!scalarTypeWiseNLPIDsMap.containsKey(scalarType)) {
					scalarTypeWiseNLPIDsMap.put(scalarType, new ArrayList<>(0));
				}
			}

			// Holds only this cluster's tables, keyed by database table name; its value set
			// becomes the table list handed to the graph model at the end.
			BidirectionalMap<String, IDHolder> clusterDBTblNameVSTblID = new BidirectionalMap<>();
			// iterating tables and columns
			for (NLPTable nlpTable : nlpCluster.getAllTables(Boolean.FALSE).values()) {
				Long tableID = nlpTable.getTableID();

				IDHolder tableIDHolder = new IDHolder(clusterID, tableID, null);
				//addSynonyms
				Set<String> tableSynonymSet = ConfigurationAPI.getTableSynonyms(nlpTable.getTableName(), tableIDHolder, configurationsHolder);
				// Configured synonyms and the ignore flag are applied before sealTable is called,
				// and the tree entries below read the table only after sealing.
				Boolean ignoreTableName = ConfigurationAPI.ignoreTableName(nlpTable.getTableName(), tableIDHolder, configurationsHolder);
				// The stored flag is the inverse of the configured ignore flag.
				// updatedTrieForTable checks both, so a table name enters the tree only when it is
				// not ignored.
				nlpTable.setIsTableNameNeededForZia(!ignoreTableName);
				for(String tableSynonym : tableSynonymSet) {
					nlpTable.addSynonym(tableSynonym);
				}

				// seal 

				nlpTable.sealTable();

				// A table without a database name is indexed under its display name.
				String dbTblName = nlpTable.getDBTableName();
				if (dbTblName == null) {
					dbTblName = nlpTable.getTableName();
				}

				BidirectionalOneToNMap<String, IDHolder> dbTblNameVSTblID = dataModelIndex.getTblDBNameVSTblID(); 
				// Any exception from the shared one-to-N map is swallowed, so a failed insert
				// leaves the table out of that map without stopping the seal.
				try {
					dbTblNameVSTblID.put(dbTblName, new IDHolder(clusterID, tableID, null));
				}catch (Exception e) {
				}

				// TODO:Handle duplicate tb names
				clusterDBTblNameVSTblID.put(dbTblName, new IDHolder(clusterID, tableID, null));

				// TABLES
				Boolean isTableNeededForZia = nlpTable.isTableIncludedForZia();
				// Only an explicit FALSE blacklists. The check below treats null and TRUE as
				// included, so each table is either blacklisted or indexed, never both.
				if(isTableNeededForZia != null && Objects.equals(isTableNeededForZia, Boolean.FALSE)) {
					dataModelIndex.getBlackListedTableIDs().add(new IDHolder(clusterID, tableID, null));
				}

				if(isTableNeededForZia == null || isTableNeededForZia) {
					// add table information to trie

					String tableName = nlpTable.getTableName();
					String[] tableSynonyms = nlpTable.getSynonyms();
					Boolean isTableNameNeededForZia = nlpTable.isTableNameNeededForZia();
					WordSplitHolder splittedTableNames = nlpTable.getSplittedTableNames();
					List<WordSplitHolder> splittedTableSynonyms = nlpTable.getSplittedSynonyms();

					// update trie with table metadata
					BidirectionalMap<DefaultType, Long> defaultTypeVsColIDMap = new BidirectionalMap<>();

					updatedTrieForTable(dataModelIndex.getTableColumnMatchFinderModel(), tableName, tableIDHolder, isTableNameNeededForZia, tableSynonyms, splittedTableNames, splittedTableSynonyms, configurationsHolder, dataModelAPI);

					Map<DefaultType, NLPColumn> defaultTypeVSNLPColumn = nlpTable.getDefaultTypeVSNLPColMap();

					// The table's default-type columns are listed under their DefaultType, with a
					// list created on first use. This runs before the column loop and checks no
					// inclusion flag, so a default-type column is listed even if it is itself
					// excluded.
					for (Iterator iterator = defaultTypeVSNLPColumn.entrySet().iterator(); iterator.hasNext();) {
						Map.Entry<DefaultType, NLPColumn> entry = (Map.Entry<DefaultType, NLPColumn>)iterator.next();
						DefaultType defaultType = entry.getKey();
						NLPColumn nlpColumn = entry.getValue();
						IDHolder idHolder = new IDHolder(clusterID, tableID, nlpColumn.getColumnID());

						if(dataModelIndex.getDefaultTypeWiseNLPIDMap().containsKey(defaultType)) {
							dataModelIndex.getDefaultTypeWiseNLPIDMap().get(defaultType).add(idHolder);
						}
						else {
							List<IDHolder> idHolders = new ArrayList<>();
							idHolders.add(idHolder);
							dataModelIndex.getDefaultTypeWiseNLPIDMap().put(defaultType, idHolders);
						}
					}

					// COLUMNS
					for (NLPColumn nlpColumn : nlpTable.getAllColumnDetails().values()) {
						Long columnID = nlpColumn.getColumnID();

						// COLUMNS
						Boolean isColumnNeededForZia = nlpColumn.isColumnIncludedForZia();
						// As with tables, FALSE blacklists the column and null or TRUE indexes it.
						if(isColumnNeededForZia != null && Objects.equals(isColumnNeededForZia, Boolean.FALSE)) {
							dataModelIndex.getBlackListedColumnIDs().add(new IDHolder(clusterID, tableID, columnID));
						}

						if(isColumnNeededForZia == null || isColumnNeededForZia) {
							IDHolder idHolder = new IDHolder(clusterID, tableID, columnID);

							// Column synonyms and the name flag are looked up by column name and
							// ID holder, and both are set before sealColumn is called.
							Set<String> columnSynonymSet = ConfigurationAPI.getColumnSynonyms(nlpColumn.getColumnName(), idHolder, configurationsHolder);
							Boolean ignoreColumnName = ConfigurationAPI.ignoreColumnName(nlpColumn.getColumnName(), idHolder, configurationsHolder);

							nlpColumn.setIsColumnNameNeededForZia(!ignoreColumnName);
							for(String columnSynonym :columnSynonymSet) {
								nlpColumn.addSynonym(columnSynonym);
							}

							//seal
							nlpColumn.sealColumn();

							// add to all columns LIST
							dataModelIndex.getAllColumnIDs().add(idHolder);

							DefaultType defaultType;
							if((defaultType = defaultTypeVsColIDMap.getKey(columnID)) != null) {
								dataModelIndex.getDefaultTypeWiseNLPIDMap().get(defaultType).add(idHolder);
							}

							// add to column meta info
							ColumnType columnType = nlpColumn.getColumnType();
							//Column meta info updated
							typeWiseColumns.get(columnType).add(idHolder);

							Datatype scalarType = nlpColumn.getPredictedDataType();
							// Columns with no predicted type or with UNIDENTIFIED stay out of the
							// scalar lists.
							if(scalarType != null && scalarType != Datatype.UNIDENTIFIED) {
								scalarTypeWiseNLPIDsMap.get(scalarType).add(idHolder);
							}

							// add column info to trie
							ColumnProperty columnProperty = nlpColumn.getColumnProperty();
							String columnName = nlpColumn.getColumnName();
							String[] synonyms = nlpColumn.getSynonyms();
							Boolean isColumnNameNeededForZia = nlpColumn.isColumnNameNeededForZia();
							WordSplitHolder columnSplitHolder = nlpColumn.getSplittedColumnNames();
							WordSplitHolder[] splitSynonyms = nlpColumn.getSplittedSynonyms();
							Function defaultDimensionFunction = nlpColumn.getDefaultUserDimensionFunction();
							Function defaultMeasureFunction = nlpColumn.getDefaultUserMeasureFunction();

							// The column's type, property and default functions go with each call
							// because they choose the dictionary type of every tree entry.
							updateTrieForColumn(dataModelIndex.getTableColumnMatchFinderModel(), columnName, isColumnNameNeededForZia, idHolder, synonyms, columnSplitHolder, splitSynonyms, columnType, columnProperty, defaultDimensionFunction, defaultMeasureFunction, configurationsHolder, dataModelAPI);
						}
					}
				}
			}
			// The graph model gets a new LinkedHashSet built from this cluster's table IDs,
			// together with the cluster's cloned relation metadata.
			if(NLPUtil.canCreateDBGraphModel()) {
				Set<IDHolder> clusterTableIDs = clusterDBTblNameVSTblID.getValSet();
				@SuppressWarnings("unchecked")
				LinkedHashSet<IDHolder> clonedClusterTableIDs = new LinkedHashSet<>(Arrays.asList(clusterTableIDs.toArray(new IDHolder[clusterTableIDs.size()])));
				Set<DBRelMetaData> clusterDBRelMetaData = nlpCluster.getClonedRelMetaData();
				dbGraphModel.updateRelMetaData(clusterDBRelMetaData, clonedClusterTableIDs);
			}
			// This is set only after all tables and the graph are processed. An exception earlier
			// leaves the old status, so the database-level call tries the cluster again.
			nlpCluster.setSealStatus(SealMode.HEAVY_WEIGHT);
			NLPTracer.updatedModuleTimeLog("Preprocess meta data", System.nanoTime() - time);
		}
		Long totalTimeTaken = System.currentTimeMillis() - startTime;
		// Clusters sealed in 100 ms or less are not logged.
		if(totalTimeTaken > 100) {
			LOGGER.log(Level.INFO, "NLP Database Seal time taken for Cluster : {0} is : {1}", new Object[] { clusterID, totalTimeTaken });
		}
	}

	/**
	 * Heavy-path indexing into separate collections. It reads no configured synonyms, seals
	 * neither tables nor columns, sets no seal status, and blacklists tables as
	 * BlacklistedIDHolder. It still sets the name flags from the ignore configuration before the
	 * tree updates.
	 */
	public static void populateComputedData(DBMetaMatchFinderModel dbMetaMatchFinderModel, HashMap<ColumnType, List<IDHolder>> typeWiseColumns,
			HashMap<Datatype, List<IDHolder>> scalarTypeWiseNLPIDsMap,
			Map<DefaultType, List<IDHolder>> defaultTypeWiseNLPIDsMap, Set<IDHolder> allColumnIDHolders,
			Set<IDHolder> blackListedTableIDs, Set<IDHolder> blackListedColumnIDs, NLPCluster nlpCluster,
			BidirectionalMap<String, IDHolder> dbTblNameVSTblID, DBGraphModel dbGraphModel, ConfigurationsHolder configurationsHolder) {

		Long time = System.nanoTime();

		NLPDBMeta dataModelAPI = (NLPDBMeta) DBMetaFactory.getDBMetaImpl();

		for (ColumnType cType : ColumnType.values()) {
			if(!typeWiseColumns.containsKey(cType)) {
				typeWiseColumns.put(cType, new ArrayList<>(0));
			}
		}

		for (Datatype scalarType : Datatype.values()) {
			if(!scalarTypeWiseNLPIDsMap.containsKey(scalarType)) {
				scalarTypeWiseNLPIDsMap.put(scalarType, new ArrayList<>(0));
			}
		}

		BidirectionalMap<String, IDHolder> clusterDBTblNameVSTblID = new BidirectionalMap<>();
		Long clusterID = nlpCluster.getClusterID();
		// iterating tables and columns
		for (NLPTable nlpTable : nlpCluster.getAllTables(Boolean.FALSE).values()) {

			Long tableID = nlpTable.getTableID();
			String dbTblName = nlpTable.getDBTableName();
			if (dbTblName == null) {
				dbTblName = nlpTable.getTableName();
			}
			// This put has no exception guard, so a failing insert ends processing of this cluster
			// and of any cluster after it.
			dbTblNameVSTblID.put(dbTblName, new IDHolder(clusterID, tableID, null));
			clusterDBTblNameVSTblID.put(dbTblName, new IDHolder(clusterID, tableID, null));

			// TABLES
			Boolean isTableNeededForZia = nlpTable.isTableIncludedForZia();
			if(isTableNeededForZia != null && Objects.equals(isTableNeededForZia, Boolean.FALSE)) {
				blackListedTableIDs.add(new BlacklistedIDHolder(clusterID, tableID));
			}

			if(isTableNeededForZia == null || isTableNeededForZia) {
				// add table information to trie

				IDHolder tableIDHolder = new IDHolder(clusterID, tableID, null);
				String tableName = nlpTable.getTableName();
				String[] tableSynonyms = nlpTable.getSynonyms();
				Boolean ignoreTableName = ConfigurationAPI.ignoreTableName(nlpTable.getTableName(), tableIDHolder, configurationsHolder);
				nlpTable.setIsTableNameNeededForZia(!ignoreTableName);
				Boolean isTableNameNeededForZia = nlpTable.isTableNameNeededForZia();
				WordSplitHolder splittedTableNames = nlpTable.getSplittedTableNames();
				List<WordSplitHolder> splittedTableSynonyms = nlpTable.getSplittedSynonyms();
				// update trie with table metadata

				BidirectionalMap<DefaultType, Long> defaultTypeVsColIDMap = new BidirectionalMap<DefaultType, Long>();

				updatedTrieForTable(dbMetaMatchFinderModel, tableName, tableIDHolder, isTableNameNeededForZia, tableSynonyms, splittedTableNames, splittedTableSynonyms, configurationsHolder, dataModelAPI);

				Map<DefaultType, NLPColumn> defaultTypeVSNLPColumn = nlpTable.getDefaultTypeVSNLPColMap();

				for (Iterator iterator = defaultTypeVSNLPColumn.entrySet().iterator(); iterator.hasNext();) {
					Map.Entry<DefaultType, NLPColumn> entry = (Map.Entry<DefaultType, NLPColumn>)iterator.next();
					DefaultType defaultType = entry.getKey();
					NLPColumn nlpColumn = entry.getValue();
					IDHolder idHolder = new IDHolder(clusterID, tableID, nlpColumn.getColumnID());

					if(defaultTypeWiseNLPIDsMap.containsKey(defaultType)) {
						defaultTypeWiseNLPIDsMap.get(defaultType).add(idHolder);
					}
					else {
						List<IDHolder> idHolders = new ArrayList<>();
						idHolders.add(idHolder);
						defaultTypeWiseNLPIDsMap.put(defaultType, idHolders);
					}
				}

				// COLUMNS
				for (NLPColumn nlpColumn : nlpTable.getAllColumnDetails().values()) {
					Long columnID = nlpColumn.getColumnID();
					Boolean isColumnNeededForZia = nlpColumn.isColumnIncludedForZia();

					if(isColumnNeededForZia != null && Objects.equals(isColumnNeededForZia, Boolean.FALSE)) {
						blackListedColumnIDs.add(new IDHolder(clusterID, tableID, columnID));
					}

					if(isColumnNeededForZia == null || isColumnNeededForZia) {
						IDHolder idHolder = new IDHolder(clusterID, tableID, columnID);

						// Included columns are recorded here before any other step for the column.
						allColumnIDHolders.add(idHolder);

						Boolean ignoreColumnName = ConfigurationAPI.ignoreColumnName(nlpColumn.getColumnName(), idHolder, configurationsHolder);
						nlpColumn.setIsColumnNameNeededForZia(!ignoreColumnName);

						DefaultType defaultType;
						if((defaultType = defaultTypeVsColIDMap.getKey(columnID)) != null) {
							defaultTypeWiseNLPIDsMap.get(defaultType).add(idHolder);
						}

						// add to column meta info
						ColumnType columnType = nlpColumn.getColumnType();
						// The caller's map was pre-filled above for every ColumnType, so this get
						// finds a list for any non-null type.
						typeWiseColumns.get(columnType).add(idHolder);

						Datatype scalarType = nlpColumn.getPredictedDataType();
						if(scalarType != null && scalarType != Datatype.UNIDENTIFIED) {
							scalarTypeWiseNLPIDsMap.get(scalarType).add(idHolder);
						}
						// add column info to trie
						ColumnProperty columnProperty = nlpColumn.getColumnProperty();
						String columnName = nlpColumn.getColumnName();
						String[] synonyms = nlpColumn.getSynonyms();
						Boolean isColumnNameNeededForZia = nlpColumn.isColumnNameNeededForZia();
						WordSplitHolder columnSplitHolder = nlpColumn.getSplittedColumnNames();
						WordSplitHolder[] splitSynonyms = nlpColumn.getSplittedSynonyms();
						Function defaultDimensionFunction = nlpColumn.getDefaultUserDimensionFunction();
						Function defaultMeasureFunction = nlpColumn.getDefaultUserMeasureFunction();

						updateTrieForColumn(dbMetaMatchFinderModel, columnName, isColumnNameNeededForZia, idHolder, synonyms, columnSplitHolder, splitSynonyms, columnType, columnProperty, defaultDimensionFunction, defaultMeasureFunction, configurationsHolder, dataModelAPI);
					}
				}
			}
		}

		// Same graph update as the index path: a fresh LinkedHashSet of this cluster's table IDs
		// plus the cluster's cloned relation metadata.
		if(NLPUtil.canCreateDBGraphModel()) {
			Set<IDHolder> clusterTableIDs = clusterDBTblNameVSTblID.getValSet();
			LinkedHashSet<IDHolder> clonedClusterTableIDs = new LinkedHashSet<>(Arrays.asList(clusterTableIDs.toArray(new IDHolder[clusterTableIDs.size()])));
			Set<DBRelMetaData> clusterDBRelMetaData = nlpCluster.getClonedRelMetaData();
			dbGraphModel.updateRelMetaData(clusterDBRelMetaData, clonedClusterTableIDs);
		}
		NLPTracer.updatedModuleTimeLog("Preprocess meta data", System.nanoTime() - time);

	}

	/**
	 * Adds map2's counts into map1 in place and leaves map2 as it was. For map1 {A=2} and map2
	 * {A=3, B=1}, map1 becomes {A=5, B=1}. For a shared key both values are unboxed for the sum,
	 * so neither may be null.
	 */
	public static void mergeHashMaps(HashMap<IDHolder, Integer> map1, HashMap<IDHolder, Integer> map2) {
		for(IDHolder key: map2.keySet()) {
			Integer newValue = map2.get(key);

			if(map1.containsKey(key)) {
				newValue += map1.get(key);

			}

			map1.put(key, newValue);
		}
	}

	/**
	 * Counts how often each table ID occurs: [5, 7, 5] gives {5=2, 7=1}, and an empty list gives
	 * an empty map.
	 */
	private static HashMap<Long, Integer> getDistinctTableIDs(List<Long> tableIDs) {
		HashMap<Long, Integer> tableIDWeightMap = new HashMap<>();
		for (Long tableID : tableIDs) {

			Integer value = tableIDWeightMap.containsKey(tableID)?tableIDWeightMap.get(tableID) + 1:1;
			tableIDWeightMap.put(tableID, value);
		}
		return tableIDWeightMap;
	}

	/**
	 * Same count, keyed by the table ID in each entity's metadata; three entities from table 5
	 * give {5=3}.
	 */
	private static HashMap<Long, Integer> getDistinctTableIDs(EntityInfo[] entityInformationArr) {
		HashMap<Long, Integer> tableIDWeightMap = new HashMap<>();
		for (EntityInfo entityInformation : entityInformationArr) {
			Long tableID = entityInformation.getMetaDataInformation().getTableID();

			Integer value = tableIDWeightMap.containsKey(tableID)?tableIDWeightMap.get(tableID) + 1:1;
			tableIDWeightMap.put(tableID, value);
		}

		return tableIDWeightMap;
	}
	/**
	 * Only the table part of each holder is used, and both tables are looked up in the given
	 * cluster. If either lookup yields null, the search below returns
	 * MAPPER_MAX_RELATIONAL_DISTANCE.
	 */
	public static Integer getShortestDistanceByBFS(IDHolder tableID1, IDHolder tableID2, NLPCluster nlpCluster) {
		NLPTable relNode1 = nlpCluster.getTable(tableID1.getTableID());
		NLPTable relNode2 = nlpCluster.getTable(tableID2.getTableID());

		return getShortestDistanceByBFS(relNode1, relNode2);
	}

	/**
	 * Walks outward from table1 one relation step per round until it reaches table2. Each frontier
	 * entry pairs a current table with the fixed target and carries its distance. A pair grows to
	 * the current table's parents and children only while its distance is below the best found. No
	 * visited set is kept, so tables can recur; the distance bound and the round limit stop the
	 * walk. Any distance found is below MAPPER_MAX_RELATIONAL_DISTANCE, which is returned when
	 * none is found.
	 */
	public static Integer getShortestDistanceByBFS(NLPTable table1, NLPTable table2) {
		Set<Pair<Pair<NLPTable, NLPTable>, Integer>> secondNextSetOfNodesToCheck = new HashSet<>();

		// Rounds are counted from 1 and the loop repeats only while the count is at most 10. At
		// most 11 rounds therefore run, covering distances 0 through 10, and pairs queued in the
		// eleventh round are dropped.
		int maxNumberOfIterationsLimit=10;
		int currentiterationCount = 0;
		Integer minDist = DataModelConstants.MAPPER_MAX_RELATIONAL_DISTANCE;

		if(table1 != null && table2 != null) {
			secondNextSetOfNodesToCheck.add(new Pair<>(new Pair<>(table1,table2), 0));
			// For the chain A-B-C searched from A to C: round 1 expands (A,C,0) into (B,C,1).
			// Round 2 expands that into (A,C,2) and (C,C,2). Round 3 sets minDist to 2 from
			// (C,C,2) and does not expand (A,C,2), since 2 is not below 2. The frontier is then
			// empty and 2 is returned.
			do {
				currentiterationCount++;
				// Pairs created in this round go into a fresh set and are examined only in the
				// next round, which keeps the distances level by level.
				Set<Pair<Pair<NLPTable, NLPTable>, Integer>> nextSetOfNodesToCheck = secondNextSetOfNodesToCheck;
				secondNextSetOfNodesToCheck = new HashSet<>();

				for (Pair<Pair<NLPTable, NLPTable>, Integer> nextSet : nextSetOfNodesToCheck) {
					Pair<NLPTable, NLPTable> nodesToCompare = nextSet.getFirst();
					Integer curDist = nextSet.getSecond();
					if(nodesToCompare != null) {
						// Tables match by ID, so two NLPTable objects for the same table count as
						// a match.
						if(nodesToCompare.getFirst().getTableID().equals(nodesToCompare.getSecond().getTableID())) {
							if(minDist > curDist) {
								minDist = curDist;
							}
						}
						else if(curDist < minDist) {
							// table1 and table2 are overwritten with the pair being expanded, so
							// the log below reports the last pair expanded rather than the
							// arguments.
							table1 = nodesToCompare.getFirst();
							table2 = nodesToCompare.getSecond();

							List<NLPTable> allNeighboursOfRelNode1 = getAllNeighbours(table1);

							for(NLPTable node: allNeighboursOfRelNode1) {
								secondNextSetOfNodesToCheck.add(new Pair<>(new Pair<>(node, table2), curDist+1));
							}
						}
					}
				}
			}while (currentiterationCount <= maxNumberOfIterationsLimit && !secondNextSetOfNodesToCheck.isEmpty());
		}

		// minDist is a boxed Integer, hence Objects.equals. A recorded distance always lies below
		// the constant, so equality means no path was found.
		if(Objects.equals(minDist, DataModelConstants.MAPPER_MAX_RELATIONAL_DISTANCE)) {
			Long table1Id = table1 != null ? table1.getTableID() : null;
			Long table2Id = table2 != null ? table2.getTableID() : null;
			LOGGER.log(Level.SEVERE, "Error! Unable to find distance between nodes. Table1: {0} Table2: {1}", new Object[] { table1Id, table2Id });
		}

		return minDist;
	}

	/**
	 * Parents are listed first, then children, both fetched with FALSE; a table that is both
	 * parent and child appears twice.
	 */
	private static List<NLPTable> getAllNeighbours(NLPTable relNode) {
		List<NLPTable> neighbourNodes = new ArrayList<>();

		neighbourNodes.addAll(relNode.getParentTables(Boolean.FALSE));
		neighbourNodes.addAll(relNode.getChildTables(Boolean.FALSE));
		return neighbourNodes;
	}
	/**
	 * Concatenates arr1 then arr2 into a new array: {a, b} and {c} give {a, b, c}. Both arguments
	 * must be non-null, and null elements are copied as they are.
	 */
	private static String[] mergeTokensArray(String[] arr1, String[] arr2) {
		Integer arr1Length = arr1.length;
		Integer arr2Length = arr2.length;
		String[] mergedArr = new String[arr1Length + arr2Length];
		Integer index = 0;
		for (String val : arr1) {
			mergedArr[index++] = val;
		}
		for (String val : arr2) {
			mergedArr[index++] = val;
		}
		return mergedArr;
	}

	/**
	 * Returns every ordering of the tokens, each joined by DataModelUtil.arrayToString, but only
	 * for 2 up to DATAMODEL_UNORDEREDCOMBO_LIMIT tokens. Zero tokens, one token or more than the
	 * limit give an empty set. The limit matters because n tokens yield n! orderings: 3 tokens
	 * give 6, and 8 give 40,320.
	 */
	private static HashSet<String> getCombinationData(String[] tokens) {
		HashSet<String> finalCombinations = new HashSet<>();

		Integer size= tokens.length;

		if(size > 1 && size <= DataModelConstants.DATAMODEL_UNORDEREDCOMBO_LIMIT) {
			unorderedCombinationGenerator(new String[0], tokens, finalCombinations);
		}

		return finalCombinations;
	}

	/**
	 * Each call moves one remaining token to the end of the prefix; once no tokens remain, the
	 * joined prefix is added. From prefix {} and input {x, y} it adds x-then-y and y-then-x.
	 * Repeated tokens produce equal strings, which the set stores once.
	 */
	private static void unorderedCombinationGenerator(String[] prefix, String[] input, HashSet<String> finalCombinations) {

		int inputLength = input.length;
		if (inputLength == 0) {
			finalCombinations.add(DataModelUtil.arrayToString(prefix));
		}
		else {
			for (int i = 0; i < inputLength; i++) {
				ArrayList<String> alist = new ArrayList<>(Arrays.asList(input));
				alist.remove(i);
				String[] arr = new String[alist.size()];
				arr = alist.toArray(arr);

				ArrayList<String> preList = new ArrayList<>(Arrays.asList(prefix));
				preList.add(input[i]);

				String[] newPrefix = new String[preList.size()];
				newPrefix = preList.toArray(newPrefix);
				unorderedCombinationGenerator(newPrefix, arr, finalCombinations);
			}
		}
	}

	/**
	 * key1 joins the preprocessed tokens with no separator. key2 does the same but swaps in a
	 * token's stem whenever the token does not contain it. For tokens {total, sales} with stems
	 * {total, sale}, both keys are totalsales and one entry is returned; otherwise the set holds
	 * both keys. Tokens are indexed by the stemmed array's length, so stemTokens must return one
	 * stem per token.
	 */
	private static Set<String> getSearchTokens(String value) {
		Set<String> searchTokenSet = new HashSet<>(1);
		String[] tokens = TreeUtil.preProcessValue(value).split(" ");
		String[] stemmedTokens = NLPUtil.stemTokens(tokens);
		Integer size = stemmedTokens.length;
		String key1 = "";
		String key2 = "";
		for (int i = 0; i < size; i++) {
			key1 += tokens[i];
			key2 += tokens[i].contains(stemmedTokens[i])? tokens[i]: stemmedTokens[i];
		}

		searchTokenSet.add(key1);
		if(! key1.equals(key2)) {
			searchTokenSet.add(key2);
		}

		return searchTokenSet;
	}

	/**
	 * Adds a table's name, synonyms and their split forms to the match-finder tree. Each goes in
	 * as a plain and a stemmed form under its own match category. The dictionary type for tables
	 * takes no column details, hence the null arguments. Names are stemmed in English, as the
	 * match finder stems the words of a question and as split words and values are stemmed,
	 * whatever the language of the request that builds the cached tree.
	 */
	public static void updatedTrieForTable(DBMetaMatchFinderModel dbMetaMatchFinderModel, String tableName, IDHolder idHolder,
			Boolean isTableNameNeededForZia, String[] tableSynonyms, WordSplitHolder splittedTableNames,
			List<WordSplitHolder> splittedTableSynonyms, ConfigurationsHolder configurationsHolder, NLPDBMeta dataModelAPI) {
		Long startTime = System.nanoTime();

		// The ignore configuration is read again here, so a TRUE name flag argument still cannot
		// add a configured-ignored name; synonyms are added regardless of either flag.
		Boolean ignoreTableName = ConfigurationAPI.ignoreTableName(tableName, idHolder, configurationsHolder);
		// The name is lowercased before preprocessing and stemming, so the tree keys for table
		// names do not depend on case.
		tableName = tableName.toLowerCase();
		String stdTableName = TreeUtil.preProcessValue(tableName);
		String stemmedTableName = DataModelUtil.getStemmedValue(stdTableName);

		// Name entries carry position -1, as they are not synonyms. Both the plain and the stemmed
		// name are added, even when stemming leaves the name unchanged.
		if(! ignoreTableName && isTableNameNeededForZia != null && isTableNameNeededForZia.equals(Boolean.TRUE)) {
			byte dbMetaTypeTableName = DBMetaUtil.getDBMetaType(DBMetaType.ACTUAL_META);
			DBMetaIDHolder dbMetaIDHolderTableName = new DBMetaIDHolder(idHolder, dbMetaTypeTableName, -1);
			String tableMetaDictType = dataModelAPI.getMetaDictType(DBMetaMatchCategory.TABLE_NAME, null, null, null, null);
			byte[] dimDictTypesTableName = new byte[] { dataModelAPI.getMetaDictVal(tableMetaDictType)};
			dbMetaMatchFinderModel.updateTree(stdTableName, dimDictTypesTableName, DBMetaMatchCategory.TABLE_NAME, dbMetaIDHolderTableName);

			byte dbMetaTypeTableNameStemmed = DBMetaUtil.getDBMetaType(DBMetaType.ACTUAL_META);
			DBMetaIDHolder dbMetaIDHolderTableNameStemmed = new DBMetaIDHolder(idHolder, dbMetaTypeTableNameStemmed, -1);
			String tableStemmedMetaDictType = dataModelAPI.getMetaDictType(DBMetaMatchCategory.TABLE_NAME_STEMMED, null, null, null, null);
			byte[] dimDictTypesTableNameStemmed = new byte[] { dataModelAPI.getMetaDictVal(tableStemmedMetaDictType)};
			dbMetaMatchFinderModel.updateTree(stemmedTableName, dimDictTypesTableNameStemmed, DBMetaMatchCategory.TABLE_NAME_STEMMED, dbMetaIDHolderTableNameStemmed);
		}

		// Each synonym's array position i is stored in its holder, and the plain and stemmed
		// entries of one synonym share that position.
		if (tableSynonyms != null) {
			for (int i = 0; i < tableSynonyms.length; i++) {
				String synonym = tableSynonyms[i];

				String stdSynonym = TreeUtil.preProcessValue(synonym);
				String stemmedSynonym = DataModelUtil.getStemmedValue(stdSynonym);

				byte dbMetaTypeTableSyn = DBMetaUtil.getDBMetaType(DBMetaType.SYNONYM);
				DBMetaIDHolder dbMetaIDHolderTableSyn = new DBMetaIDHolder(idHolder, dbMetaTypeTableSyn, i);
				String tableSynonymMetaDictType = dataModelAPI.getMetaDictType(DBMetaMatchCategory.TABLE_SYNONYM, null, null, null, null);
				byte[] dimDictTypesTableSyn = new byte[] { dataModelAPI.getMetaDictVal(tableSynonymMetaDictType)};
				dbMetaMatchFinderModel.updateTree(stdSynonym, dimDictTypesTableSyn, DBMetaMatchCategory.TABLE_SYNONYM, dbMetaIDHolderTableSyn);

				byte dbMetaTypeTableSynStemmed = DBMetaUtil.getDBMetaType(DBMetaType.SYNONYM);
				DBMetaIDHolder dbMetaIDHolderTableSynStemmed = new DBMetaIDHolder(idHolder, dbMetaTypeTableSynStemmed, i);
				String tableSynonymStemmedMetaDictType = dataModelAPI.getMetaDictType(DBMetaMatchCategory.TABLE_SYNONYM_STEMMED, null, null, null, null);
				byte[] dimDictTypesTableSynStemmed = new byte[] { dataModelAPI.getMetaDictVal(tableSynonymStemmedMetaDictType)};
				dbMetaMatchFinderModel.updateTree(stemmedSynonym, dimDictTypesTableSynStemmed, DBMetaMatchCategory.TABLE_SYNONYM_STEMMED, dbMetaIDHolderTableSynStemmed);
			}
		}

		// Split name forms pass the same gate as the whole name, so an ignored name adds neither
		// whole nor split entries. Either half of a pair may be null and is then skipped.
		if (splittedTableNames != null && ! ignoreTableName && isTableNameNeededForZia != null && isTableNameNeededForZia.equals(Boolean.TRUE)) {
			Set<Pair<String, String>> splittedTableNameStemmedNamePair = splittedTableNames.getSplitWordStemmedSplitWord();
			for (Pair<String, String> splittedTableNameStemmedName : splittedTableNameStemmedNamePair) {
				String splittedTableName = splittedTableNameStemmedName.getFirst();
				String splittedTableStemmedName = splittedTableNameStemmedName.getSecond();

				if (splittedTableName != null) {
					byte dbMetaTypeTableSplit = DBMetaUtil.getDBMetaType(DBMetaType.META_SPLIT);
					DBMetaIDHolder dbMetaIDHolderTableSplit = new DBMetaIDHolder(idHolder, dbMetaTypeTableSplit, -1);
					String tableSplitMetaDictType = dataModelAPI.getMetaDictType(DBMetaMatchCategory.TABLE_NAME_SPLIT, null, null, null, null);
					byte[] dimDictTypesTableSplit = new byte[] { dataModelAPI.getMetaDictVal(tableSplitMetaDictType)};
					dbMetaMatchFinderModel.updateTree(splittedTableName, dimDictTypesTableSplit, DBMetaMatchCategory.TABLE_NAME_SPLIT, dbMetaIDHolderTableSplit);
				}
				if (splittedTableStemmedName != null) {
					byte dbMetaTypeTableSplitStemmed = DBMetaUtil.getDBMetaType(DBMetaType.META_SPLIT);
					DBMetaIDHolder dbMetaIDHolderTableSplitStemmed = new DBMetaIDHolder(idHolder, dbMetaTypeTableSplitStemmed, -1);
					String tableSplitStemmedMetaDictType = dataModelAPI.getMetaDictType(DBMetaMatchCategory.TABLE_NAME_SPLIT_STEMMED, null, null, null, null);
					byte[] dimDictTypesTableSplitStemmed = new byte[] { dataModelAPI.getMetaDictVal(tableSplitStemmedMetaDictType)};
					dbMetaMatchFinderModel.updateTree(splittedTableStemmedName, dimDictTypesTableSplitStemmed, DBMetaMatchCategory.TABLE_NAME_SPLIT_STEMMED, dbMetaIDHolderTableSplitStemmed);
				}
			}
		}

		// Split synonyms are not gated by the name flags. Each split synonym carries the position
		// of its synonym, and null entries in the list are skipped.
		if (splittedTableSynonyms != null) {
			for (int i = 0; i < splittedTableSynonyms.size(); i++) {
				WordSplitHolder splittedTableSynonym = splittedTableSynonyms.get(i);
				if(splittedTableSynonym != null) {
					Set<Pair<String, String>> splittedSynonymTableNameStemmedNamePair = splittedTableSynonym.getSplitWordStemmedSplitWord();
					for (Pair<String, String> splittedSynonymTableNameStemmedName : splittedSynonymTableNameStemmedNamePair) {
						String splittedSynonymTableName = splittedSynonymTableNameStemmedName.getFirst();
						String splittedTableStemmedName = splittedSynonymTableNameStemmedName.getSecond();

						if (splittedSynonymTableName != null) {
							byte dbMetaTypeTableSplitSyn = DBMetaUtil.getDBMetaType(DBMetaType.SYNONYM_SPLIT);
							DBMetaIDHolder dbMetaIDHolderSplitSyn = new DBMetaIDHolder(idHolder, dbMetaTypeTableSplitSyn, i);
							String tableSynSplitMetaDictType = dataModelAPI.getMetaDictType(DBMetaMatchCategory.TABLE_SYNONYM_SPLIT, null, null, null, null);
							byte[] dimDictTypesTableSplitSyn = new byte[] { dataModelAPI.getMetaDictVal(tableSynSplitMetaDictType)};
							dbMetaMatchFinderModel.updateTree(splittedSynonymTableName, dimDictTypesTableSplitSyn, DBMetaMatchCategory.TABLE_SYNONYM_SPLIT, dbMetaIDHolderSplitSyn);
						}
						if (splittedTableStemmedName != null) {
							byte dbMetaTypeTableSplitSynStemmed = DBMetaUtil.getDBMetaType(DBMetaType.SYNONYM_SPLIT);
							DBMetaIDHolder dbMetaIDHolderSplitSynStemmed = new DBMetaIDHolder(idHolder, dbMetaTypeTableSplitSynStemmed, i);
							String tableSynSplitStemmedMetaDictType = dataModelAPI.getMetaDictType(DBMetaMatchCategory.TABLE_SYNONYM_SPLIT_STEMMED, null, null, null, null);
							byte[] dimDictTypesTableSplitSynStemmed = new byte[] { dataModelAPI.getMetaDictVal(tableSynSplitStemmedMetaDictType)};
							dbMetaMatchFinderModel.updateTree(splittedTableStemmedName, dimDictTypesTableSplitSynStemmed, DBMetaMatchCategory.TABLE_SYNONYM_SPLIT_STEMMED, dbMetaIDHolderSplitSynStemmed);
						}
					}
				}
			}
		}

		Long endTime = System.nanoTime();
		NLPTracer.updatedModuleTimeLog("updatedTrieForTable", endTime - startTime);
	}

	/**
	 * Column counterpart of updatedTrieForTable. Each entry's dictionary type is chosen from its
	 * match category together with the column type, property and default dimension and measure
	 * functions, so the same text can land under different dictionary types for different columns.
	 * Names and split names are gated on the ignore configuration and the name flag; synonyms and
	 * split synonyms are not.
	 */
	public static void updateTrieForColumn(DBMetaMatchFinderModel dbMetaMatchFinderModel, String columnName, Boolean isColumnNameNeededForZia, IDHolder idHolder,
			String[] synonyms, WordSplitHolder splitColumnHolder, WordSplitHolder[] splitSynonymsHolder,
			ColumnType columnType, ColumnProperty columnProperty, Function defaultDimensionFunction, Function defaultMeasureFunction, ConfigurationsHolder configurationsHolder, NLPDBMeta dataModelAPI) {
		Long startTime = System.nanoTime();

		Boolean ignoreColumnName = ConfigurationAPI.ignoreColumnName(columnName, idHolder, configurationsHolder);
		columnName = columnName.toLowerCase();
		String stdColName = TreeUtil.preProcessValue(columnName);
		String stemmedStdColName = DataModelUtil.getStemmedValue(stdColName);

		if(! ignoreColumnName && isColumnNameNeededForZia != null && isColumnNameNeededForZia.equals(Boolean.TRUE)) {
			byte dbMetaTypeColumn = DBMetaUtil.getDBMetaType(DBMetaType.ACTUAL_META);
			DBMetaIDHolder dbMetaIDHolderColumn = new DBMetaIDHolder(idHolder, dbMetaTypeColumn, -1);
			String colNameDicType = dataModelAPI.getMetaDictType(DBMetaMatchCategory.COLUMN_NAME, columnType, columnProperty, defaultDimensionFunction, defaultMeasureFunction);
			byte[] dimDictTypesColumn = new byte[] { dataModelAPI.getMetaDictVal(colNameDicType)};
			dbMetaMatchFinderModel.updateTree(stdColName, dimDictTypesColumn, DBMetaMatchCategory.COLUMN_NAME, dbMetaIDHolderColumn);

			// The stemmed column name is added only when stemming changes it, so an unchanged name
			// gets one entry rather than two.
			if(! stemmedStdColName.equals(stdColName)) {
				byte dbMetaTypeColumnStemmed = DBMetaUtil.getDBMetaType(DBMetaType.ACTUAL_META);
				DBMetaIDHolder dbMetaIDHolderColumnStemmed = new DBMetaIDHolder(idHolder, dbMetaTypeColumnStemmed, -1);
				String colNameStemmedDicType = dataModelAPI.getMetaDictType(DBMetaMatchCategory.COLUMN_NAME_STEMMED, columnType, columnProperty, defaultDimensionFunction, defaultMeasureFunction);
				byte[] dimDictTypesColumnStemmed = new byte[] { dataModelAPI.getMetaDictVal(colNameStemmedDicType)};
				dbMetaMatchFinderModel.updateTree(stemmedStdColName, dimDictTypesColumnStemmed, DBMetaMatchCategory.COLUMN_NAME_STEMMED, dbMetaIDHolderColumnStemmed);
			}
		}

		// Each synonym's position i goes into its holder, for both the plain and the stemmed
		// entry.
		if (synonyms != null) {
			for (int i = 0; i < synonyms.length; i++) {
				String synonym = synonyms[i];

				String stdSynonym = TreeUtil.preProcessValue(synonym);
				String stemmedSynonym = DataModelUtil.getStemmedValue(stdSynonym);

				byte dbMetaTypeColumnSyn = DBMetaUtil.getDBMetaType(DBMetaType.SYNONYM);
				DBMetaIDHolder dbMetaIDHolderColumnSyn = new DBMetaIDHolder(idHolder, dbMetaTypeColumnSyn, i);
				String colSynDicType = dataModelAPI.getMetaDictType(DBMetaMatchCategory.COLUMN_SYNONYM, columnType, columnProperty, defaultDimensionFunction, defaultMeasureFunction);
				byte[] dimDictTypesColumnSyn = new byte[] { dataModelAPI.getMetaDictVal(colSynDicType)};
				dbMetaMatchFinderModel.updateTree(stdSynonym, dimDictTypesColumnSyn, DBMetaMatchCategory.COLUMN_SYNONYM, dbMetaIDHolderColumnSyn);

				byte dbMetaTypeColumnSynStemmed = DBMetaUtil.getDBMetaType(DBMetaType.SYNONYM);
				DBMetaIDHolder dbMetaIDHolderColumnSynStemmed = new DBMetaIDHolder(idHolder, dbMetaTypeColumnSynStemmed, i);
				String colSynStemmedDicType = dataModelAPI.getMetaDictType(DBMetaMatchCategory.COLUMN_SYNONYM_STEMMED, columnType, columnProperty, defaultDimensionFunction, defaultMeasureFunction);
				byte[] dimDictTypesColumnSynStemmed = new byte[] { dataModelAPI.getMetaDictVal(colSynStemmedDicType)};
				dbMetaMatchFinderModel.updateTree(stemmedSynonym, dimDictTypesColumnSynStemmed, DBMetaMatchCategory.COLUMN_SYNONYM_STEMMED, dbMetaIDHolderColumnSynStemmed);
			}
		}


		if (splitColumnHolder != null && ! ignoreColumnName && isColumnNameNeededForZia != null && isColumnNameNeededForZia.equals(Boolean.TRUE)) {
			Set<Pair<String, String>> splitColumnStemmedSplitColumnArr = splitColumnHolder.getSplitWordStemmedSplitWord();

			for (Pair<String, String> splitColumnStemmedSplitColumn : splitColumnStemmedSplitColumnArr) {
				String stdSplitColumnName = splitColumnStemmedSplitColumn.getFirst();
				String stemmedSplitColumnName = splitColumnStemmedSplitColumn.getSecond();

				if (stdSplitColumnName != null) {
					byte dbMetaTypeColumnSplit = DBMetaUtil.getDBMetaType(DBMetaType.META_SPLIT);
					DBMetaIDHolder dbMetaIDHolderColumnSplit = new DBMetaIDHolder(idHolder, dbMetaTypeColumnSplit, -1);
					String colNameSplitDicType = dataModelAPI.getMetaDictType(DBMetaMatchCategory.COLUMN_NAME_SPLIT, columnType, columnProperty, defaultDimensionFunction, defaultMeasureFunction);
					byte[] dimDictTypesColumnSplit = new byte[] { dataModelAPI.getMetaDictVal(colNameSplitDicType)};
					dbMetaMatchFinderModel.updateTree(stdSplitColumnName, dimDictTypesColumnSplit, DBMetaMatchCategory.COLUMN_NAME_SPLIT, dbMetaIDHolderColumnSplit);
				}
				if (stemmedSplitColumnName != null) {
					byte dbMetaTypeColumnSplitStemmed = DBMetaUtil.getDBMetaType(DBMetaType.META_SPLIT);
					DBMetaIDHolder dbMetaIDHolderColumnSplitStemmed = new DBMetaIDHolder(idHolder, dbMetaTypeColumnSplitStemmed, -1);
					String colNameSplitStemmedDicType = dataModelAPI.getMetaDictType(DBMetaMatchCategory.COLUMN_NAME_SPLIT_STEMMED, columnType, columnProperty, defaultDimensionFunction, defaultMeasureFunction);
					byte[] dimDictTypesColumnSplitStemmed = new byte[] { dataModelAPI.getMetaDictVal(colNameSplitStemmedDicType)};
					dbMetaMatchFinderModel.updateTree(stemmedSplitColumnName, dimDictTypesColumnSplitStemmed, DBMetaMatchCategory.COLUMN_NAME_SPLIT_STEMMED, dbMetaIDHolderColumnSplitStemmed);
				}
			}
		}

		// Split synonym entries carry position -1 rather than the synonym's index. Each array
		// element is dereferenced directly, so the array must hold no nulls.
		if (splitSynonymsHolder != null) {
			for (int i = 0; i < splitSynonymsHolder.length; i++) {
				WordSplitHolder splitSynonymHolder = splitSynonymsHolder[i];
				Set<Pair<String, String>> splitSynonymStemmedSplitSynonymArr = splitSynonymHolder.getSplitWordStemmedSplitWord();

				for (Pair<String, String> splitSynonymStemmedSplitSynonym : splitSynonymStemmedSplitSynonymArr) {
					String stdSplitSynonym = splitSynonymStemmedSplitSynonym.getFirst();
					String stemmedSplitSynonym = splitSynonymStemmedSplitSynonym.getSecond();

					if (stdSplitSynonym != null) {
						byte dbMetaTypeColumnSplitSyn = DBMetaUtil.getDBMetaType(DBMetaType.SYNONYM_SPLIT);
						DBMetaIDHolder dbMetaIDHolderColumnSplitSyn = new DBMetaIDHolder(idHolder, dbMetaTypeColumnSplitSyn, -1);
						String colSynSplitDicType = dataModelAPI.getMetaDictType(DBMetaMatchCategory.COLUMN_SYNONYM_SPLIT, columnType, columnProperty, defaultDimensionFunction, defaultMeasureFunction);
						byte[] dimDictTypesColumnSplitSyn = new byte[] { dataModelAPI.getMetaDictVal(colSynSplitDicType)};
						dbMetaMatchFinderModel.updateTree(stdSplitSynonym, dimDictTypesColumnSplitSyn, DBMetaMatchCategory.COLUMN_SYNONYM_SPLIT, dbMetaIDHolderColumnSplitSyn);
					}
					if (stemmedSplitSynonym != null) {
						byte dbMetaTypeColumnSplitSynStemmed = DBMetaUtil.getDBMetaType(DBMetaType.SYNONYM_SPLIT);
						DBMetaIDHolder dbMetaIDHolderColumnSplitSynStemmed = new DBMetaIDHolder(idHolder, dbMetaTypeColumnSplitSynStemmed, -1);
						String colSynSplitStemmedDicType = dataModelAPI.getMetaDictType(DBMetaMatchCategory.COLUMN_SYNONYM_SPLIT_STEMMED, columnType, columnProperty, defaultDimensionFunction, defaultMeasureFunction);
						byte[] dimDictTypesColumnSplitSynStemmed = new byte[] { dataModelAPI.getMetaDictVal(colSynSplitStemmedDicType)};
						dbMetaMatchFinderModel.updateTree(stemmedSplitSynonym, dimDictTypesColumnSplitSynStemmed, DBMetaMatchCategory.COLUMN_SYNONYM_SPLIT_STEMMED, dbMetaIDHolderColumnSplitSynStemmed);
					}
				}
			}
		}

		Long endTime = System.nanoTime();

		NLPTracer.updatedModuleTimeLog("updateTrieForColumn", endTime - startTime);

	}

	/**
	 * Null filters mean every cluster and every table is considered.
	 */
	public static String getDataModelString(DBDetails dbDetails) {
		return getDataModelString(dbDetails, null, null);
	}

	/**
	 * Clusters come from filteredClusterIds, or from all clusters when it is null, and tables from
	 * filteredTableIds intersected with each cluster's tables. A table that throws is logged and
	 * skipped. Any other failure, such as loading the database, returns the JSON of whatever was
	 * put so far, which is an empty object if the failure comes before the final puts.
	 */
	public static String getDataModelString(DBDetails dbDetails, Set<Long> filteredTableIds, Set<Long> filteredClusterIds) {
		Map<String, String> keyMap = new HashMap<>();
		keyMap.put("cid", "Unique identifier of the cluster");
		keyMap.put("tn", "Name of the table");
		keyMap.put("pts", "Comma-separated list of parent tables");
		keyMap.put("cts", "Comma-separated list of child tables");
		keyMap.put("cols", "List of columns present in the table");
		keyMap.put("cn", "Name of the column");
		keyMap.put("t", "Data type of the column");
		keyMap.put("syn", "Alternate names or synonyms used for the column or table");
		keyMap.put("desc", "Detailed description or purpose of the column");
		keyMap.put("pri", "Represents the user-defined importance or priority level of the column or table (e.g., HIGH or LOW, mapped to integer values in column_type_map)");
		keyMap.put("cp", "Represents additional attributes or metadata of the column (e.g., PRIMARY_KEY, LOOKUP, FORMULA_COLUMN, mapped to integer values in column_property_map)");

		// Column types and properties are written as integer codes from the forward maps; the
		// reverse maps go into the output so a reader can decode them.
		Map<ColumnType, Integer> columnTypeVsInteger = ColumnType.getColumnTypeNumberMap();
		Map<Integer, ColumnType> integerColumnTypeMap = ColumnType.getNumbeVsColumnTypeMap();

		Map<ColumnProperty, Integer> columnPropertyVsInteger = ColumnProperty.getColumnPropertyNumberMap();
		Map<Integer, ColumnProperty> integerColumnPropertyMap = ColumnProperty.getNumberVsColumnPropertyMap();



		JSONObject dataModelJson = new JSONObject();
		JSONArray clustersArray = new JSONArray();
		try {
			DatabaseInterface nlpDataModel = DataModelHandler.getNLPDatabase(dbDetails);
			NLPDMPermission nlpDBPermission = NLPUtil.getNLPDMPermission();

			if (filteredClusterIds == null) {
				filteredClusterIds = nlpDataModel.getAllClusters().keySet();
			}

			for (Long clusterId : filteredClusterIds) {
				JSONObject clusterJson = new JSONObject();
				clusterJson.put("cid", clusterId);

				JSONArray tablesArray = new JSONArray();

				// Determine the final tableIds based on filteredTableIds and
				// cluster-specific tables
				Set<Long> finalTableIds = new HashSet<>();

				NLPCluster nlpCluster = nlpDataModel.getAllClusters().get(clusterId);
				// Only tables in this set can be exported; getAllTables is called with TRUE here,
				// whereas the seal methods pass FALSE.
				Set<Long> clusterTableIds = nlpCluster.getAllTables(Boolean.TRUE).keySet();

				if (filteredTableIds == null) {
					finalTableIds = clusterTableIds;
				}
				else {
					// The filter is copied before retainAll, so the caller's set stays unchanged.
					// For example, filter {1, 2, 9} with cluster tables {1, 2, 3} leaves {1, 2}.
					finalTableIds = new HashSet<>(filteredTableIds);
					finalTableIds.retainAll(clusterTableIds);
				}

				// Process each tableId in the final set of tableIds
				for (Long tableId : finalTableIds) {
					try {
						// A table is exported only when the permission check allows all operations
						// on it; columns are checked the same way below.
						boolean hasTablePermission = nlpDBPermission.isTablePermittedWithAllOperations(dbDetails.getDbId(), new IDHolder(clusterId, tableId, null));

						if (hasTablePermission) {
							NLPTable nlpTable = nlpDataModel.getAllClusters().get(clusterId).getTable(tableId);
							JSONObject tableJson = new JSONObject();
							tableJson.put("tn", nlpTable.getTableName());
							Set<String> parentTables = DataModelAPI.getAllowedParentTables(clusterId, nlpTable, dbDetails);
							Set<String> childTables = DataModelAPI.getAllowedChildTables(clusterId, nlpTable, dbDetails);
							
							// Empty parent, child and synonym lists are omitted rather than
							// written as empty strings.
							if (!parentTables.isEmpty())
							    tableJson.put("pts", String.join(", ", parentTables));
							
							if (!childTables.isEmpty()) 
								tableJson.put("cts", String.join(", ", childTables));

							
							String[] tableAliases = nlpTable.getSynonyms();
							if (tableAliases.length > 0)
								tableJson.put("syn", String.join(", ", tableAliases));
							String tableDescription = nlpTable.getTableDescription();
							TablePriority tablePriority = nlpTable.getTablePriority();
							// Only HIGH or LOW priority is written and any other value is omitted;
							// tablePriority must be non-null because equals is called on it.
							if (tablePriority.equals(TablePriority.HIGH) || tablePriority.equals(TablePriority.LOW)) {
								tableJson.put("pri", tablePriority.name());
							}
							if (tableDescription != null && !tableDescription.isEmpty()) {
								// String.join with a single string returns that string unchanged,
								// so the description is written as is.
								tableJson.put("desc", String.join(", ", tableDescription));
							}
							JSONArray columnsArray = new JSONArray();
							Collection<NLPColumn> tableColumns = nlpTable.getAllColumnDetails().values();

							for (NLPColumn nlpColumn : tableColumns) {
								// A column is dropped only on an explicit FALSE; a null inclusion
								// flag still exports it when the permission check allows it.
								if (!Boolean.FALSE.equals(nlpColumn.isColumnIncludedForZia())) {
									boolean hasPermission = nlpDBPermission.isColumnPermittedWithAllOperations(dbDetails.getDbId(), new IDHolder(clusterId, tableId, nlpColumn.getColumnID()));
									if (hasPermission) {
										JSONObject columnJson = new JSONObject();

										String[] columnAliases = nlpColumn.getSynonyms();
										String columnDescription = nlpColumn.getColumnDescription();
										ColumnPriority columnPriority = nlpColumn.getColumnPriority();
										columnJson.put("cn", nlpColumn.getColumnName());
										columnJson.put("t", columnTypeVsInteger.get(nlpColumn.getColumnType()));
										// NO_PROPERTY columns carry no cp key, so an absent cp
										// means no property.
										if (!nlpColumn.getColumnProperty().equals(ColumnProperty.NO_PROPERTY)) {
											columnJson.put("cp", columnPropertyVsInteger.get(nlpColumn.getColumnProperty()));
										}
										if (columnPriority.equals(ColumnPriority.HIGH) || columnPriority.equals(ColumnPriority.LOW)) {
											columnJson.put("pri", columnPriority.name());
										}
										if (columnAliases.length > 0) {
											columnJson.put("syn", String.join(", ", columnAliases));
										}
										if (columnDescription != null && !columnDescription.isEmpty()) {
											columnJson.put("desc", String.join(", ", columnDescription));
										}
										columnsArray.put(columnJson);
									}
								}
							}

							tableJson.put("cols", columnsArray);
							tablesArray.put(tableJson);
						}
					} catch (Exception e) {
						// Only this table is dropped; its cluster and the cluster's other tables
						// are still written.
						LOGGER.log(Level.INFO, "Exception occurred while processing table ID " + tableId, e);
					}
				}

				// A cluster is written even when none of its tables is permitted, with an empty
				// tables array.
				clusterJson.put("tables", tablesArray);
				clustersArray.put(clusterJson);
			}

			// Add keys map to the response
			dataModelJson.put("keys_map", new JSONObject(keyMap));
			// The legend and the code maps are put only after the cluster loop, so an exception
			// outside the per-table guard leaves them out as well.
			dataModelJson.put("column_type_map", new JSONObject(integerColumnTypeMap));
			dataModelJson.put("column_property_map", new JSONObject(integerColumnPropertyMap));
			dataModelJson.put("clusters", clustersArray);

		}
		catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occurred while fetching the data model string", e);
		}

		return dataModelJson.toString();
	}

}
