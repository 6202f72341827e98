package com.zoho.nlp.analytics.datamodelapi;

import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.dataholder.IColumn;
import com.zoho.nlp.dataholder.RAZEntityType;
import com.zoho.nlp.datamodel.meta.RelationalInformation;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.insights.db.meta.InsightMeta;
import com.zoho.nlp.mapper.EntityInfo;
import com.zoho.nlp.mapper.MapperCombination;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;
import com.zoho.nlp.ranking.RankCollector;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The data model as the insights and analytics engines see it: the columns that go with an
 * interpreted combination, their permissions and their ranking.
 */
public interface AnalyticsDataModelInterface {

	/**
	 * The columns of the given types reachable from the combination's tables; without duplicates
	 * allowed, the columns already in the combination are left out.
	 */
	public List<MetaDataInfo> getAssociatedColumns(MapperCombination mapperCombination, Set<ColumnType> restrictToTypes, Boolean duplicatesAllowed, RAZEntityType entityType, DBDetails dbDetails) throws Exception;

	/**
	 * The associated columns of the given types for the entity type, in the order
	 * getAssociatedColumns gives them; empty when they cannot be found.
	 */
	public default List<MetaDataInfo> getBestAssociatedColumns(MapperCombination mapperCombination, Set<ColumnType> restrictToTypes, RAZEntityType entityType, Boolean duplicatesAllowed, DBDetails dbDetails) {
		try {
			return getAssociatedColumns(mapperCombination, restrictToTypes, duplicatesAllowed, entityType, dbDetails);
		} catch (Exception e) {
			Logger.getLogger(AnalyticsDataModelInterface.class.getName()).log(Level.SEVERE, "Exception occured while finding the associated columns", e);
		}
		return new ArrayList<MetaDataInfo>();
	}

	public RelationalInformation getRelationalInformation(EntityInfo[] entityInfoArr, DBDetails dbDetails, Long clusterID);

	public MetaDataInfo getMetaCandidate(DBDetails dbDetails, Long clusterID, Long tableID, Long columnID) throws NLPException;

	public List<MetaDataInfo> getRestrictedMetaDataInfos(Function operation, List<MetaDataInfo> metaDataInfos);

	public boolean isOperationAllowedOnMetadataInfo(Function operation, MetaDataInfo metaDataInfo);

	public MetaDataInfo[] getRankedMetaDataInfos(MetaDataInfo[] metaDataInfos, String nerType, Integer maxColumns, DBDetails dbDetails);

	/**
	 * Ranked without a NER type hint.
	 */
	public default MetaDataInfo[] getRankedMetaDataInfos(MetaDataInfo[] metaDataInfos, Integer maxColumns, DBDetails dbDetails) {
		return getRankedMetaDataInfos(metaDataInfos, null, maxColumns, dbDetails);
	}

	public RankCollector getRankCollector(IColumn iColumn);

	public boolean isChildTableInvolved(InsightMeta insightMeta, DBDetails dbDetails) throws Exception;
}
