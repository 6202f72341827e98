package com.zoho.nlp.raz.datamodelapi;

import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.analytics.mapper.AnalyticsEntityInfo;
import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.dataholder.RAZEntityType;
import com.zoho.nlp.datamodel.DataModelAPI;
import com.zoho.nlp.datamodel.DataModelHandler;
import com.zoho.nlp.datamodel.DataModelUtil;
import com.zoho.nlp.datamodel.meta.DBMetaFactory;
import com.zoho.nlp.datamodel.meta.DatabaseInterface;
import com.zoho.nlp.datamodel.meta.DefaultType;
import com.zoho.nlp.datamodel.meta.NLPCluster;
import com.zoho.nlp.datamodel.meta.NLPDataBase;
import com.zoho.nlp.datamodel.meta.NLPTable;
import com.zoho.nlp.datamodel.meta.RelationalInformation;
import com.zoho.nlp.datamodel.meta.TablePriority;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.insights.datamodelapi.InsightsDataModelAPIFactory;
import com.zoho.nlp.mapper.EntityInfo;
import com.zoho.nlp.mapper.MapperCombination;
import com.zoho.nlp.matchfinder.ColumnWrapper;
import com.zoho.nlp.matchfinder.NLPEntityMatchFinder;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;
import com.zoho.nlp.matchfinder.dbmeta.DBMetaMatchStage;
import com.zoho.nlp.matchfinder.dbmeta.DBMetaMatchSubStage;
import com.zoho.nlp.matchfinder.dbmeta.MetaDataInfoMatch;
import com.zoho.nlp.matchfinder.dbmeta.MetaMatch;
import com.zoho.nlp.matchfinder.dbmeta.RankStage;
import com.zoho.nlp.matchfinder.dbmeta.RelationalDistanceRank;
import com.zoho.nlp.matchfinder.idholder.dbmeta.IDHolder;
import com.zoho.nlp.querydetails.analytics.RAZQDEntityType;
import com.zoho.nlp.raz.CombinationValidatorInterface;
import com.zoho.nlp.raz.util.RAZConstants;
import com.zoho.nlp.raz.util.RAZUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The data model calls of the question pipeline (RAZ): table defaults, integrations, measures and
 * the columns that go with an interpreted combination. Reads the model through DataModelHandler
 * and DataModelAPI.
 */
public class RAZDataModelAPI {

	private static final Logger LOGGER = Logger.getLogger(RAZDataModelAPI.class.getName());

	public static MetaDataInfo getDefaultDimensionMetaCandidates(DBDetails dbDetails, Long clusterID, Long tableID) throws Exception {
		return getDefaultMetaCandidateByType(dbDetails, clusterID, tableID, DefaultType.DIMENSION);
	}

	public static MetaDataInfo getDefaultMeasureMetaCandidates(DBDetails dbDetails, Long clusterID, Long tableID) throws Exception {
		return getDefaultMetaCandidateByType(dbDetails, clusterID, tableID, DefaultType.MEASURE);
	}

	public static MetaDataInfo getDefaultDateMetaCandidates(DBDetails dbDetails, Long clusterID, Long tableID) throws Exception {
		return getDefaultMetaCandidateByType(dbDetails, clusterID, tableID, DefaultType.DATE);
	}

	/**
	 * The permitted default column of the given type in the table, or null when the table has
	 * none or the ids are missing.
	 */
	private static MetaDataInfo getDefaultMetaCandidateByType(DBDetails dbDetails, Long clusterID, Long tableID, DefaultType defaultType) throws Exception {
		if (clusterID == null || tableID == null) {
			return null;
		}
		for (MetaDataInfo metaDataInfo : DataModelAPI.getDefaultMetaCandidatesByType(dbDetails, Boolean.FALSE, defaultType, clusterID)) {
			if (Objects.equals(metaDataInfo.getTableID(), tableID)) {
				return metaDataInfo;
			}
		}
		return null;
	}

	/**
	 * Only a whole database carries integration connectors; a single cluster gives an empty
	 * array.
	 */
	public static String[] getIntegrationConnectorList(DBDetails dbDetails) throws Exception {
		DatabaseInterface nlpDataModel = DataModelHandler.getNLPDatabase(dbDetails);
		if (nlpDataModel instanceof NLPDataBase) {
			return ((NLPDataBase) nlpDataModel).getIntegrationList();
		}
		return new String[0];
	}

	public static Boolean isIntegratedDB(DBDetails dbDetails) throws Exception {
		DatabaseInterface nlpDataModel = DataModelHandler.getNLPDatabase(dbDetails);
		if (nlpDataModel instanceof NLPDataBase) {
			return ((NLPDataBase) nlpDataModel).isIntegratedDB();
		}
		return Boolean.FALSE;
	}

	/**
	 * Drops the stored data model and loads it again.
	 */
	public static void setDataModelModified(DBDetails dbDetails) throws Exception {
		DataModelHandler.dropNLPDatabase(dbDetails);
		DataModelHandler.getNLPDatabase(dbDetails);
	}

	/**
	 * The permitted columns of the measure types, ranked.
	 */
	public static List<MetaDataInfo> getAllBestMeasures(DBDetails dbDetails) throws Exception {
		return new ArrayList<MetaDataInfo>(Arrays.asList(DataModelAPI.getMetaCandidatesByType(RAZConstants.BEST_MEASURE_TYPE_SET, Boolean.TRUE, dbDetails)));
	}

	/**
	 * The names of the best measures, in rank order.
	 */
	public static List<String> getAllMeasuresList(DBDetails dbDetails) throws Exception {
		List<String> measuresList = new ArrayList<String>();
		for (MetaDataInfo metaDataInfo : getAllBestMeasures(dbDetails)) {
			measuresList.add(metaDataInfo.getColumnName());
		}
		return measuresList;
	}

	/**
	 * The columns of the given types that go with the combination, ranked for the entity type;
	 * the columns already in the combination are left out.
	 */
	public static List<MetaDataInfo> getBestAssociatedColumns(MapperCombination mapperCombination, Set<ColumnType> restrictToTypes, RAZEntityType entityType, DBDetails dbDetails) throws Exception {
		return InsightsDataModelAPIFactory.getAnalyticsDataModelImpl().getAssociatedColumns(mapperCombination, restrictToTypes, Boolean.FALSE, entityType, dbDetails);
	}

	/**
	 * The tables grouped by usage count and then by priority, with the number of tables. With
	 * onlyZiaConsideredTables, tables left out for Zia are skipped.
	 */
	public static Pair<HashMap<Integer, HashMap<TablePriority, HashSet<IDHolder>>>, Integer> getAllTablesBasedOnUsageFrequencyAndPriority(DBDetails dbDetails, Boolean onlyZiaConsideredTables) throws Exception {
		HashMap<Integer, HashMap<TablePriority, HashSet<IDHolder>>> frequencyVsPriorityVsIDHolders = new HashMap<Integer, HashMap<TablePriority, HashSet<IDHolder>>>();
		int totalTables = 0;
		DatabaseInterface nlpDataModel = DataModelHandler.getNLPDatabase(dbDetails);
		for (NLPCluster nlpCluster : nlpDataModel.getAllClusters().values()) {
			for (NLPTable nlpTable : nlpCluster.getAllTables().values()) {
				if (onlyZiaConsideredTables && Objects.equals(nlpTable.isTableIncludedForZia(), Boolean.FALSE)) {
					continue;
				}
				IDHolder tableIDHolder = new IDHolder(nlpCluster.getClusterID(), nlpTable.getTableID(), null);
				if (!DataModelHandler.isTablePermittedWithAllOperations(tableIDHolder, dbDetails)) {
					continue;
				}
				frequencyVsPriorityVsIDHolders.computeIfAbsent(nlpTable.getUsageCount(), k -> new HashMap<TablePriority, HashSet<IDHolder>>())
						.computeIfAbsent(nlpTable.getTablePriority(), k -> new HashSet<IDHolder>()).add(tableIDHolder);
				totalTables++;
			}
		}
		return new Pair<HashMap<Integer, HashMap<TablePriority, HashSet<IDHolder>>>, Integer>(frequencyVsPriorityVsIDHolders, totalTables);
	}

	/**
	 * The permitted columns a search token names, restricted to one match stage (null for all),
	 * ranked and by match sub-stage.
	 */
	public static MetaDataInfoMatch getMetaCandidatesByEntity(String searchToken, Boolean canBePreProcessed, DBMetaMatchStage restrictToDMStage, DBDetails dbDetails) throws Exception {
		return getMetaCandidatesByEntity(searchToken, canBePreProcessed, null, restrictToDMStage, null, dbDetails);
	}

	/**
	 * As above, for an entity of the given NER type and limited to the given column types (null
	 * for all). Columns of blacklisted tables or outside the permitted clusters are left out.
	 */
	public static MetaDataInfoMatch getMetaCandidatesByEntity(String searchToken, Boolean canBePreProcessed, String nerType, DBMetaMatchStage restrictToDMStage, Set<ColumnType> limitToColumnTypes, DBDetails dbDetails) throws Exception {
		DatabaseInterface nlpDataModel = DataModelHandler.getNLPDatabase(dbDetails);
		MetaMatch metaMatch = NLPEntityMatchFinder.getMatchingColumns(searchToken, canBePreProcessed, nerType, limitToColumnTypes, restrictToDMStage,
				nlpDataModel.getTableColumnMatchFinderModel(), nlpDataModel.getAllClusters().keySet(), DBMetaFactory.getDBMetaImpl(), DataModelUtil.getEditDistanceForFuzzyMatch(), dbDetails);
		ColumnWrapper[] columnWrappers = metaMatch.getRankedMatches();
		MetaDataInfo[] rankedMatches = DataModelAPI.getPermittedMetaInfo(columnWrappers == null ? new ColumnWrapper[0] : columnWrappers, Boolean.TRUE, Boolean.TRUE, dbDetails);
		Map<DBMetaMatchSubStage, List<MetaDataInfo>> stageWiseMatches = DataModelAPI.getPermittedMetaInfoForEachStage(nlpDataModel.getBlackListedTableIDs(), Boolean.TRUE, Boolean.TRUE,
				dbDetails, metaMatch.getStageWiseMatches());
		return new MetaDataInfoMatch(stageWiseMatches, rankedMatches);
	}

	/**
	 * The candidates that can join the combination as the given entity type: the host's
	 * combination validator accepts their table next to the tables of the combination (as a view
	 * dimension, view measure, filter dimension or filter measure, by type). Each kept candidate
	 * gets its relational distance to the combination as a rank, and the list is ordered by that
	 * distance, nearest first. Any failure gives an empty list.
	 */
	public static List<MetaDataInfo> getValidatedList(Map<IDHolder, MetaDataInfo> possibleMatches, MapperCombination baseMapperCombination, RAZEntityType entityType, DBDetails dbDetails) {
		List<MetaDataInfo> validatedList = new ArrayList<MetaDataInfo>();
		try {
			CombinationValidatorInterface combinationValidator = RAZUtil.getCombinationValidatorImpl();
			Long dbID = (Long) dbDetails.getDbId();
			EntityInfo[] baseEntityInfos = baseMapperCombination == null ? new EntityInfo[0] : baseMapperCombination.getEntityInfoArr();
			Set<Long> viewDimensionTableIDs = new HashSet<Long>();
			Set<Long> viewMeasureTableIDs = new HashSet<Long>();
			Set<Long> filterDimensionTableIDs = new HashSet<Long>();
			Set<Long> filterMeasureTableIDs = new HashSet<Long>();
			for (EntityInfo entityInfo : baseEntityInfos) {
				MetaDataInfo metaDataInfo = entityInfo.getMetaDataInformation();
				if (metaDataInfo == null) {
					continue;
				}
				if (entityInfo.getEntityType() == RAZQDEntityType.DIMENSION) {
					viewDimensionTableIDs.add(metaDataInfo.getTableID());
				} else if (entityInfo.getEntityType() == RAZQDEntityType.MEASURE) {
					viewMeasureTableIDs.add(metaDataInfo.getTableID());
				} else if (DataModelUtil.isEntityTypeDate(metaDataInfo.getColumnType()) || DataModelUtil.isEntityTypeText(metaDataInfo.getColumnType())) {
					filterDimensionTableIDs.add(metaDataInfo.getTableID());
				} else {
					filterMeasureTableIDs.add(metaDataInfo.getTableID());
				}
			}
			RAZQDEntityType candidateEntityType;
			Set<Long> candidateTableIDs;
			switch (entityType) {
				case DIMENSION:
					candidateEntityType = RAZQDEntityType.DIMENSION;
					candidateTableIDs = viewDimensionTableIDs;
					break;
				case MEASURE:
					candidateEntityType = RAZQDEntityType.MEASURE;
					candidateTableIDs = viewMeasureTableIDs;
					break;
				case STRING_CRITERIA:
				case DATE_CRITERIA:
					candidateEntityType = RAZQDEntityType.CRITERIA;
					candidateTableIDs = filterDimensionTableIDs;
					break;
				case NUMERIC_CRITERIA:
				case TOP_BOTTOM_CRITERIA:
					candidateEntityType = RAZQDEntityType.CRITERIA;
					candidateTableIDs = filterMeasureTableIDs;
					break;
				default:
					LOGGER.log(Level.WARNING, "No validation for entity type {0}; returning no columns", entityType);
					return validatedList;
			}
			Map<MetaDataInfo, Double> relDistances = new HashMap<MetaDataInfo, Double>();
			for (Map.Entry<IDHolder, MetaDataInfo> possibleMatch : possibleMatches.entrySet()) {
				MetaDataInfo metaDataInfo = possibleMatch.getValue();
				Long tableID = possibleMatch.getKey().getTableID();
				boolean isNewTable = candidateTableIDs.add(tableID);
				try {
					if (combinationValidator.isCombinationValid(dbID, toArray(viewDimensionTableIDs), toArray(viewMeasureTableIDs), toArray(filterDimensionTableIDs), toArray(filterMeasureTableIDs), null)) {
						EntityInfo[] entityInfos = Arrays.copyOf(baseEntityInfos, baseEntityInfos.length + 1);
						entityInfos[baseEntityInfos.length] = new AnalyticsEntityInfo(null, null, null, metaDataInfo, candidateEntityType, Boolean.FALSE, Boolean.FALSE);
						RelationalInformation relInfo = DataModelAPI.getRelationalInformation(entityInfos, dbDetails, metaDataInfo.getClusterID());
						Double relDistance = relInfo == null ? RAZConstants.DEFAULT_MAX_RELATIONAL_DISTANCE : relInfo.getMeanRelScore();
						metaDataInfo.updateRank(RankStage.RelationalDistance, new RelationalDistanceRank(relDistance));
						relDistances.put(metaDataInfo, relDistance);
						validatedList.add(metaDataInfo);
					}
				} finally {
					if (isNewTable) {
						candidateTableIDs.remove(tableID);
					}
				}
			}
			validatedList.sort(Comparator.comparing(relDistances::get));
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occured while validating metadatainfo", e);
			return new ArrayList<MetaDataInfo>();
		}
		return validatedList;
	}

	private static Long[] toArray(Set<Long> tableIDs) {
		return tableIDs.toArray(new Long[tableIDs.size()]);
	}
}
