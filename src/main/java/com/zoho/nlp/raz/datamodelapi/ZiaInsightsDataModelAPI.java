/*
 * Serves analytics data-model requests for insight queries. It resolves the cluster behind a
 * mapper combination or insight meta, limits candidate tables to those reachable from the base
 * entity's tables, and gathers permitted columns of the requested types. Most other interface
 * methods delegate directly to DataModelAPI or RankingEngineAPI. The base entity is the first
 * entry of the first non-empty group among measures, then dimensions, then criteria. That order
 * decides both which cluster is used and which tables seed the search.
 */
package com.zoho.nlp.raz.datamodelapi;

import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.analytics.datamodelapi.AnalyticsDataModelInterface;
import com.zoho.nlp.analytics.permission.NLPColumnWithProp;
import com.zoho.nlp.dataholder.IColumn;
import com.zoho.nlp.dataholder.RAZEntityType;
import com.zoho.nlp.datamodel.DataModelAPI;
import com.zoho.nlp.datamodel.DataModelHandler;
import com.zoho.nlp.datamodel.DataModelUtil;
import com.zoho.nlp.datamodel.meta.DatabaseInterface;
import com.zoho.nlp.datamodel.meta.NLPCluster;
import com.zoho.nlp.datamodel.meta.NLPColumn;
import com.zoho.nlp.datamodel.meta.NLPDataBase;
import com.zoho.nlp.datamodel.meta.NLPTable;
import com.zoho.nlp.datamodel.meta.RelationalInformation;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.insights.InsightExceptions;
import com.zoho.nlp.insights.dataholder.InsightColumn;
import com.zoho.nlp.insights.dataholder.InsightCriteria;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.db.meta.InsightMeta;
import com.zoho.nlp.mapper.EntityInfo;
import com.zoho.nlp.mapper.MapperCombination;
import com.zoho.nlp.mapper.MapperUtil;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;
import com.zoho.nlp.matchfinder.idholder.dbmeta.IDHolder;
import com.zoho.nlp.querydetails.analytics.RAZQDEntityType;
import com.zoho.nlp.ranking.NLPRanker;
import com.zoho.nlp.ranking.RankCollector;
import com.zoho.nlp.ranking.RankingEngineAPI;
import com.zoho.nlp.raz.insights.ranking.InsightsRankCollector;
import com.zoho.nlp.raz.insights.ranking.InsightsRankStage;
import com.zoho.nlp.raz.insights.ranking.OrderPrecedenceRankHolder;
import com.zoho.nlp.util.NLPUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ZiaInsightsDataModelAPI implements AnalyticsDataModelInterface {
	@Override
	public List<MetaDataInfo> getAssociatedColumns(MapperCombination mapperCombination, Set<ColumnType> restrictToTypes, Boolean duplicatesAllowed, RAZEntityType entityType, DBDetails dbDetails)
	        throws Exception {
		Set<IDHolder> restrictedColumnIDHolders;
		// duplicatesAllowed is unboxed here, so callers must pass a non-null value; true means no
		// already-mapped column is excluded.
		if(duplicatesAllowed) {
			restrictedColumnIDHolders = new HashSet<IDHolder>();
		}
		else {
			// When duplicates are not allowed, every column already mapped as a measure, dimension
			// or criterion is left out of the result, matched by its cluster, table and column
			// IDs.
			restrictedColumnIDHolders = getAllColumnIDs(mapperCombination);			
		}
		
		// The combination must hold at least one mapped entity; otherwise getBaseEntity returns
		// null and the next line throws.
		EntityInfo ei = getBaseEntity(mapperCombination);
		MetaDataInfo columnMDI = ei.getMetaDataInformation();
		Long currentClusterID = columnMDI.getClusterID();
		DatabaseInterface nlpDataModel = DataModelHandler.getNLPDatabase(dbDetails); 
		NLPCluster currentCluster = null;
		// A database-level model is narrowed to the base entity's cluster, while a cluster-level
		// model is used as is; any other model type leaves currentCluster null.
		if(nlpDataModel instanceof NLPDataBase) {
			NLPDataBase nlpDataBase = (NLPDataBase) nlpDataModel;
			currentCluster = nlpDataBase.getCluster(currentClusterID);
		}
		else if(nlpDataModel instanceof NLPCluster) {
			currentCluster = (NLPCluster) nlpDataModel;
		}
		
		HashSet<NLPTable> allowedNLPTables = new HashSet<NLPTable>();
		// Must run before the column gathering below, which only looks inside the tables collected
		// here.
		addBaseTables(mapperCombination, currentCluster, allowedNLPTables);


		return getAssociatedColumns(mapperCombination, restrictToTypes, restrictedColumnIDHolders, allowedNLPTables, entityType, currentCluster, dbDetails);
	}

	@Override
	public RelationalInformation getRelationalInformation(EntityInfo[] entityInfoArr, DBDetails dbDetails, Long clusterID) {
		return DataModelAPI.getRelationalInformation(entityInfoArr, dbDetails, clusterID);
	}

	@Override
	public MetaDataInfo getMetaCandidate(DBDetails dbDetails, Long clusterID, Long tableID, Long columnID) throws NLPException {
		MetaDataInfo mdi = DataModelAPI.getMetaDataInfo(dbDetails, clusterID, tableID, columnID);
		// A metadata info whose table name cannot be read is treated as missing and reported with
		// the insights not-found code rather than returned.
		if(isBlackListed(mdi)) {
			throw new NLPException(InsightExceptions.INSIGHTS_META_NOT_FOUND_EXCEPTION);
		}
		return DataModelAPI.getMetaDataInfo(dbDetails, clusterID, tableID, columnID);
	}

	@Override
	public List<MetaDataInfo> getRestrictedMetaDataInfos(Function operation, List<MetaDataInfo> metaDataInfos) {
		// Arrays.asList gives a fixed-size view, so callers cannot add to or remove from the
		// returned list.
		return Arrays.asList(DataModelAPI.getPermittedMetaDataInfoForOperation(operation, metaDataInfos));
	}

	@Override
	public boolean isOperationAllowedOnMetadataInfo(Function operation, MetaDataInfo metaDataInfo) {
		return DataModelAPI.isOperationAllowedOnMetaDataInfo(operation, metaDataInfo);
	}

	@Override
	public MetaDataInfo[] getRankedMetaDataInfos(MetaDataInfo[] metaDataInfos, String nerType, Integer maxColumns, DBDetails dbDetails) {
		return RankingEngineAPI.getRankedSuggestions(metaDataInfos, null, nerType, maxColumns, dbDetails);
	}

	
	@Override
	public RankCollector getRankCollector(IColumn iColumn) {
		// A column that is not an InsightColumn fails the cast and falls into the catch, so any
		// other column kind gets the default ranker's collector.
		try {
			InsightColumn insightColumn = (InsightColumn) iColumn;
			InsightsRankCollector insightsRankCollector = new InsightsRankCollector();
			// Ranking for insight columns is driven solely by the column's order of precedence,
			// registered under the ORDER_PRECEDENCE stage.
			OrderPrecedenceRankHolder orderPrecedenceRankHolder = new OrderPrecedenceRankHolder(insightColumn.getOrderOfPrecedence());
			insightsRankCollector.setRankHolder(orderPrecedenceRankHolder, InsightsRankStage.ORDER_PRECEDENCE.getRankStage());
			return insightsRankCollector;
		}
		catch (Exception e) {
			NLPRanker nlpRanker = NLPUtil.getNLPRankerImpl();
			return nlpRanker.getRankCollector();
		}
	}

	@Override
	public boolean isChildTableInvolved(InsightMeta insightMeta, DBDetails dbDetails) throws Exception {
		InsightColumn baseEntity = getBaseEntity(insightMeta);
		Long currentClusterID = baseEntity.getClusterID();
		DatabaseInterface nlpDataModel = DataModelHandler.getNLPDatabase(dbDetails); 
		NLPCluster currentCluster = null;
		if(nlpDataModel instanceof NLPDataBase) {
			NLPDataBase nlpDataBase = (NLPDataBase) nlpDataModel;
			currentCluster = nlpDataBase.getCluster(currentClusterID);
		}
		else if(nlpDataModel instanceof NLPCluster) {
			currentCluster = (NLPCluster) nlpDataModel;
		}
		// Child tables of every measure's table are pooled first, then each dimension's table is
		// tested against the pool. For example, with a measure on table A whose children include
		// B, a dimension on B returns true, while a dimension on A alone returns false unless A is
		// among its own children.
		Set<NLPTable> childTables = new HashSet<NLPTable>();
		for(InsightMeasure insightMeasure : insightMeta.getMeasures()) {
			NLPTable currentTable = currentCluster.getTable(insightMeasure.getTableID());
			// Measure tables that the cluster does not know are skipped rather than failing.
			if(currentTable != null) {
				childTables.addAll(currentTable.getChildTables(Boolean.TRUE));
			}
		}
		for(InsightDimension insightDimension : insightMeta.getDimensions()) {
			// A dimension table that is absent from the cluster yields null, which
			// HashSet.contains accepts and simply reports as not found.
			if(childTables.contains(currentCluster.getTable(insightDimension.getTableID()))) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Collects the cluster, table and column triple of every mapped measure, dimension and
	 * criterion; duplicates collapse through IDHolder equality in the set.
	 */
	private static Set<IDHolder> getAllColumnIDs(MapperCombination mapperCombination) {
		EntityInfo[] dimEntityInfoArr = MapperUtil.getTargetEntityInfo(mapperCombination, RAZQDEntityType.DIMENSION);
		EntityInfo[] meaEntityInfoArr = MapperUtil.getTargetEntityInfo(mapperCombination, RAZQDEntityType.MEASURE);
		EntityInfo[] criEntityInfoArr = MapperUtil.getTargetEntityInfo(mapperCombination, RAZQDEntityType.CRITERIA);
		
		Set<IDHolder> idHolders = new HashSet<>();
		
		for(EntityInfo ei : meaEntityInfoArr) {
			MetaDataInfo mdi = ei.getMetaDataInformation();
			idHolders.add(new IDHolder(mdi.getClusterID(), mdi.getTableID(), mdi.getColumnID()));
		}
		
		for(EntityInfo ei: dimEntityInfoArr) {
			MetaDataInfo mdi = ei.getMetaDataInformation();
			idHolders.add(new IDHolder(mdi.getClusterID(), mdi.getTableID(), mdi.getColumnID()));
		}
		
		for(EntityInfo ei: criEntityInfoArr) {
			MetaDataInfo mdi = ei.getMetaDataInformation();
			idHolders.add(new IDHolder(mdi.getClusterID(), mdi.getTableID(), mdi.getColumnID()));				
		}
		
		return idHolders;
	}
	
	/**
	 * Null and empty groups are both skipped, so an empty measure array falls through to
	 * dimensions, then to criteria; null comes back only when all three groups are empty.
	 */
	private static EntityInfo getBaseEntity(MapperCombination mapperCombination){
		EntityInfo[] meaEntityInfoArr = MapperUtil.getTargetEntityInfo(mapperCombination, RAZQDEntityType.MEASURE);
		EntityInfo[] dimEntityInfoArr = MapperUtil.getTargetEntityInfo(mapperCombination, RAZQDEntityType.DIMENSION);
		EntityInfo[] criEntityInfoArr = MapperUtil.getTargetEntityInfo(mapperCombination, RAZQDEntityType.CRITERIA);
		
		EntityInfo[] eiArr = meaEntityInfoArr;
		
		if(eiArr == null || eiArr.length <= 0) {
			eiArr = dimEntityInfoArr;
		}

		if(eiArr == null || eiArr.length <= 0) {
			eiArr = criEntityInfoArr;
		}
		
		if(eiArr != null && eiArr.length > 0) {
			return eiArr[0];
		}
		return null;
	}
	
	private List<MetaDataInfo> getAssociatedColumns(MapperCombination mapperCombination, Set<ColumnType> restrictToTypes, Set<IDHolder> restrictedColumnIDHolders,
	        HashSet<NLPTable> allowedNLPTables, RAZEntityType entityType, NLPCluster currentCluster, DBDetails dbDetails) throws Exception {
		// Keyed by IDHolder, so a column that matches two requested types is stored once, with the
		// later put replacing the earlier one.
		HashMap<IDHolder, MetaDataInfo> metaDataInformationList = new HashMap<IDHolder, MetaDataInfo>();
		for(NLPTable nlpTable: allowedNLPTables) {
			Long tableID = nlpTable.getTableID();
			// Every allowed table is scanned for every requested type; an empty restrictToTypes
			// therefore yields an empty map before validation.
			for(ColumnType columnType : restrictToTypes) {
				List<NLPColumn> nlpColumns = nlpTable.getNLPColumnsByType(columnType);
				for(NLPColumn nlpColumn: nlpColumns) {
					Long columnID = nlpColumn.getColumnID();
					IDHolder idh = new IDHolder(currentCluster.getClusterID(), tableID, columnID);
					NLPColumnWithProp nlpColumnWithProp = DataModelUtil.getPermittedOperationsForColumn(idh, Boolean.TRUE, Boolean.TRUE, dbDetails);
					// A column is kept only if it is not in the restricted set and the permission
					// lookup returns properties for it; a null result means the column is not
					// offered.
					if(!restrictedColumnIDHolders.contains(idh) && nlpColumnWithProp != null) {
						MetaDataInfo mdiHolder = new MetaDataInfo(nlpTable, columnID, currentCluster.getClusterID(), nlpColumnWithProp.areAllFunctionsEligible());
						// The permitted functions are copied onto the candidate so later operation
						// checks can read them from the metadata info.
						mdiHolder.setAllowedOperations(nlpColumnWithProp.getAllowedFunctions());
						metaDataInformationList.put(new IDHolder(currentCluster.getClusterID(),tableID,columnID), mdiHolder);
					}
				}
			}
		}

		// The collected candidates still pass through the RAZ validation step for the mapper
		// combination and entity type before being returned.
		return RAZDataModelAPI.getValidatedList(metaDataInformationList, mapperCombination, entityType, dbDetails);
	}

	/**
	 * Seeds the allowed tables with the base group's tables plus their parent tables. Dimensions
	 * are consulted only when no measure table was found in the cluster, and criteria only when
	 * that still leaves the set empty. For example, if every measure points to a table missing
	 * from the cluster, the dimensions' tables are used instead.
	 */
	private void addBaseTables(MapperCombination mapperCombination, NLPCluster currentNLPCluster, HashSet<NLPTable> allowedNLPTables) {
		EntityInfo[] meaEntityInfoArr = MapperUtil.getTargetEntityInfo(mapperCombination, RAZQDEntityType.MEASURE);
		EntityInfo[] dimEntityInfoArr = MapperUtil.getTargetEntityInfo(mapperCombination, RAZQDEntityType.DIMENSION);
		EntityInfo[] criEntityInfoArr = MapperUtil.getTargetEntityInfo(mapperCombination, RAZQDEntityType.CRITERIA);
		if(meaEntityInfoArr != null) {
			for(EntityInfo entityInfo : meaEntityInfoArr) {
				MetaDataInfo mdi = entityInfo.getMetaDataInformation();
				NLPTable nlpTable = currentNLPCluster.getTable(mdi.getTableID());
				if(nlpTable != null) {
					allowedNLPTables.add(nlpTable);
					allowedNLPTables.addAll(nlpTable.getParentTables(Boolean.TRUE));
				}
			}
		}
		// The emptiness test, not the array length, decides the fallback, so measures that resolve
		// to no known table still let dimensions be tried.
		if(allowedNLPTables.isEmpty() && dimEntityInfoArr != null) {
			for(EntityInfo entityInfo : dimEntityInfoArr) {
				MetaDataInfo mdi = entityInfo.getMetaDataInformation();
				NLPTable nlpTable = currentNLPCluster.getTable(mdi.getTableID());
				if(nlpTable != null) {
					allowedNLPTables.add(nlpTable);
					allowedNLPTables.addAll(nlpTable.getParentTables(Boolean.TRUE));
				}
			}
		}
		if(allowedNLPTables.isEmpty() && criEntityInfoArr != null) {
			for(EntityInfo entityInfo : criEntityInfoArr) {
				MetaDataInfo mdi = entityInfo.getMetaDataInformation();
				NLPTable nlpTable = currentNLPCluster.getTable(mdi.getTableID());
				if(nlpTable != null) {
					allowedNLPTables.add(nlpTable);
					allowedNLPTables.addAll(nlpTable.getParentTables(Boolean.TRUE));
				}
			}
		}
	}
	
	/**
	 * Same measure, dimension, criteria precedence as the mapper-based version, applied to the
	 * insight meta's own arrays; the returned column supplies the cluster ID.
	 */
	private InsightColumn getBaseEntity(InsightMeta insightMeta) {
		InsightMeasure[] meaEntityInfoArr = insightMeta.getMeasures();
		InsightDimension[] dimEntityInfoArr = insightMeta.getDimensions();
		InsightCriteria[] criEntityInfoArr = insightMeta.getCriteria();
		InsightColumn[] eiArr = meaEntityInfoArr;
		
		if(eiArr == null || eiArr.length <= 0) {
			eiArr = dimEntityInfoArr;
		}

		if(eiArr == null || eiArr.length <= 0) {
			eiArr = criEntityInfoArr;
		}
		
		if(eiArr != null && eiArr.length > 0) {
			return eiArr[0];
		}
		return null;
	}
	
	private boolean isBlackListed(MetaDataInfo mdi) {
		// A missing table behind the meta data shows up as a NullPointerException here
		try {
			// Only a NullPointerException counts as blacklisted, including a null mdi itself; any
			// other runtime exception thrown by getTableName propagates to getMetaCandidate.
			mdi.getTableName();
			return false;
		}
		catch(NullPointerException e) {
			return true;
		}
	}
}
