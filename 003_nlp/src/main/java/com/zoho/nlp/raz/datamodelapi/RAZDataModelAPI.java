package com.zoho.nlp.raz.datamodelapi;

import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.dataholder.RAZEntityType;
import com.zoho.nlp.datamodel.DataModelAPI;
import com.zoho.nlp.datamodel.DataModelHandler;
import com.zoho.nlp.datamodel.meta.DatabaseInterface;
import com.zoho.nlp.datamodel.meta.DefaultType;
import com.zoho.nlp.datamodel.meta.NLPCluster;
import com.zoho.nlp.datamodel.meta.NLPDataBase;
import com.zoho.nlp.datamodel.meta.NLPTable;
import com.zoho.nlp.datamodel.meta.TablePriority;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.insights.datamodelapi.InsightsDataModelAPIFactory;
import com.zoho.nlp.mapper.MapperCombination;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;
import com.zoho.nlp.matchfinder.idholder.dbmeta.IDHolder;
import com.zoho.nlp.raz.util.RAZConstants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * The data model calls of the question pipeline (RAZ): table defaults, integrations, measures and
 * the columns that go with an interpreted combination. Reads the model through DataModelHandler
 * and DataModelAPI.
 */
public class RAZDataModelAPI {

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
}
