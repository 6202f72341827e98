/*
 * Resolves a query entity's tokens to candidate column metadata and keeps a per-column-type cache
 * of candidate lists. populateColumnsDetailsForEntity asks DataModelAPI for matches. When any
 * table-level stage matched, it rebuilds the result in a fixed stage order without duplicate
 * columns. The columnTypeWiseMetaDataInformation map is shared across calls on one instance:
 * updateColumnTypeWiseMetaDataInformationMap can prefill it, and getMetaDataInformationForType
 * fills it lazily and hands out only clones of the cached entries.
 */
package com.zoho.nlp.raz.interpretation.columndetailsfinder;

import com.zoho.nlp.matchfinder.dbmeta.ColumnType;
import com.zoho.nlp.matchfinder.dbmeta.DBMetaMatchSubStage;
import com.zoho.nlp.matchfinder.idholder.dbmeta.IDHolder;
import com.zoho.nlp.querydetails.QDEntityInfo;
import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.raz.datamodelapi.DataModelAPI;
import com.zoho.nlp.raz.trie.dictionary.dbmeta.RAZMetaMatch;
import com.zoho.nlp.raz.util.DataModelProcessorUtil;
import com.zoho.nlp.trace.StringTrace;
import com.zoho.nlp.trace.dataholder.TimeNotation;
import com.zoho.nlp.trace.NLPTracer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class ColumnDetailsCache {

	private static final Logger LOGGER = Logger.getLogger(DataModelAPI.class.getName());

	/**
	 * Per-type cache that holds only non-null arrays; a later fetch for the same type overwrites
	 * the entry.
	 */
	private HashMap<ColumnType, MetaDataInfo[]> columnTypeWiseMetaDataInformation = new HashMap<>();

	/**
	 * Token lookup with limitEntities fixed at FALSE; the result is written onto entityInfo rather
	 * than returned.
	 */
	public void setMetaDataInformationForToken(QDEntityInfo entityInfo, Long dbId, Long clusterID, HttpServletRequest request) {
		populateColumnsDetailsForEntity(entityInfo, Boolean.FALSE, dbId, clusterID, request);
	}

	public void populateColumnsDetailsForEntity(QDEntityInfo entityInfo, Boolean limitEntities, Long dbId, Long clusterID, HttpServletRequest request) {

		NLPTracer.startMethodAction("ColumnDetailsCache.populateColumnsDetailsForEntity", new StringTrace(""));
		Long startTime = System.currentTimeMillis();
		// Used only as a null check: a null token array skips the lookup and leaves the entity's
		// metadata untouched, so it may stay null.
		String rawToken = getStringFromArr(entityInfo.getTokens());
		if (rawToken != null) {
			MetaDataInfo[] targetMetaDataInfoArr = new MetaDataInfo[0];
			Map<DBMetaMatchSubStage, List<MetaDataInfo>> stageWiseMetaDataInfo = new HashMap<>();
			String searchString= DataModelProcessorUtil.arrayToString(entityInfo.getTokens());
			RAZMetaMatch razMetaMatch = DataModelAPI.getMetaCandidatesByEntity(searchString, Boolean.TRUE,entityInfo.getSpan().getType(), dbId, clusterID, request);
			stageWiseMetaDataInfo = razMetaMatch.getStageWiseMatches();
			targetMetaDataInfoArr = razMetaMatch.getRankedMatches();
			// Ranked matches stand unless a table-level stage hit. Example: if only
			// COLUMN_ACTUAL_DIRECT matched, the ranked order is kept; if TABLE_ACTUAL_STEMMED also
			// matched, the result becomes the table stages first, then the table-column stages,
			// then the column stages, in the listed order.
			if (stageWiseMetaDataInfo.containsKey(DBMetaMatchSubStage.TABLE_ACTUAL_DIRECT)
					|| stageWiseMetaDataInfo.containsKey(DBMetaMatchSubStage.TABLE_ACTUAL_STEMMED)
					|| stageWiseMetaDataInfo.containsKey(DBMetaMatchSubStage.TABLE_SYNONYM_DIRECT)
					|| stageWiseMetaDataInfo.containsKey(DBMetaMatchSubStage.TABLE_SYNONYM_STEMMED)) {
				targetMetaDataInfoArr = getMatchesForStages(stageWiseMetaDataInfo,
						DBMetaMatchSubStage.TABLE_ACTUAL_DIRECT, DBMetaMatchSubStage.TABLE_ACTUAL_STEMMED,
						DBMetaMatchSubStage.TABLE_SYNONYM_DIRECT, DBMetaMatchSubStage.TABLE_SYNONYM_STEMMED,
						DBMetaMatchSubStage.TABLE_COLUMN_ACTUAL_DIRECT,
						DBMetaMatchSubStage.TABLE_COLUMN_ACTUAL_STEMMED,
						DBMetaMatchSubStage.TABLE_COLUMN_SYNONYM_DIRECT,
						DBMetaMatchSubStage.TABLE_COLUMN_SYNONYM_STEMMED, DBMetaMatchSubStage.COLUMN_ACTUAL_DIRECT,
						DBMetaMatchSubStage.COLUMN_ACTUAL_STEMMED, DBMetaMatchSubStage.COLUMN_SYNONYM_DIRECT,
						DBMetaMatchSubStage.COLUMN_SYNONYM_STEMMED);
			}

			entityInfo.setMetaDataInformation(targetMetaDataInfoArr);
		}

		Long endTime = System.currentTimeMillis();
		NLPTracer.endMethodAction("ColumnDetailsCache.populateColumnsDetailsForEntity", new StringTrace(""), startTime, endTime,
				TimeNotation.MILLI_SECOND, Boolean.FALSE);

	}

	/**
	 * Concatenates stage lists in varargs order and skips stages absent from the map; one ID set
	 * spans all stages, so a column keeps the position of the first stage it appears in.
	 */
	private MetaDataInfo[] getMatchesForStages(Map<DBMetaMatchSubStage, List<MetaDataInfo>> stageWiseMetaDataInfo,
			DBMetaMatchSubStage... targetMetaMatchStages) {
		Set<IDHolder> existingUniqueIDs = new HashSet<>();
		List<MetaDataInfo> uniqeTableMetaDataInfoList = new LinkedList<>();
		for (DBMetaMatchSubStage metaMatchStage : targetMetaMatchStages) {
			if (stageWiseMetaDataInfo.containsKey(metaMatchStage)) {
				List<MetaDataInfo> tempMetaDataInfoList = stageWiseMetaDataInfo.get(metaMatchStage);
				updateUniqueTableIDMetaInfo(existingUniqueIDs, tempMetaDataInfoList, uniqeTableMetaDataInfoList);
			}
		}
		return uniqeTableMetaDataInfoList.toArray(new MetaDataInfo[uniqeTableMetaDataInfoList.size()]);
	}

	/**
	 * Keys on cluster, table and column ID together, using IDHolder equality. Example: a column
	 * found under TABLE_ACTUAL_DIRECT and again under COLUMN_SYNONYM_DIRECT is kept once, at its
	 * table position, while two different columns of one table both stay.
	 */
	private void updateUniqueTableIDMetaInfo(Set<IDHolder> existingUniqueIDs, List<MetaDataInfo> tableMetaInfoList,
			List<MetaDataInfo> uniqueTableMetaDataInfo) {
		for (MetaDataInfo metaDataInfo : tableMetaInfoList) {
			Long clusterID = metaDataInfo.getClusterID();
			Long tableID = metaDataInfo.getTableID();
			IDHolder idHolder = new IDHolder(clusterID, tableID, metaDataInfo.getColumnID());
			if (!existingUniqueIDs.contains(idHolder)) {
				uniqueTableMetaDataInfo.add(metaDataInfo);
				existingUniqueIDs.add(idHolder);
			}
		}
	}

	/**
	 * Clones the first min(maxEntities, length) entries: 5 entries with maxEntities 3 give 3
	 * clones, and maxEntities 0 or less gives an empty array.
	 */
	private MetaDataInfo[] getLimitedMetaDataInformation(MetaDataInfo[] columnDetails, int maxEntities) {
		ArrayList<MetaDataInfo> limitedMetaDataInformation = new ArrayList<MetaDataInfo>();
		for (int i = 0; i < maxEntities && i < columnDetails.length; i++) {
			limitedMetaDataInformation.add(columnDetails[i].clone());
		}
		return limitedMetaDataInformation.toArray(new MetaDataInfo[limitedMetaDataInformation.size()]);
	}

	public void updateColumnTypeWiseMetaDataInformationMap(Long dbid, Long clusterId, HttpServletRequest request,
			ColumnType... colTypes) {
		// Results go into a local map first, so a type whose fetch throws is logged and skipped
		// while the remaining types still load.
		Map<ColumnType, MetaDataInfo[]> colTypeVsMetaDataInformation = new HashMap<>();
		for (ColumnType colType : colTypes) {
			try {
				colTypeVsMetaDataInformation.put(colType,
						DataModelAPI.getMetaCandidatesByType(colType, dbid, clusterId, request));
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE, "Exception occured while finding MetaDataInformation", e);
			}
		}
		Iterator iterator = colTypeVsMetaDataInformation.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<ColumnType, MetaDataInfo[]> entry = (Map.Entry<ColumnType, MetaDataInfo[]>) iterator
					.next();
			ColumnType columnType = entry.getKey();
			MetaDataInfo[] columnDetails = entry.getValue();

			// A null fetch keeps any earlier cached entry for that type instead of clearing it.
			if (columnDetails != null) {
				columnTypeWiseMetaDataInformation.put(columnType, columnDetails);
			}
		}
	}

	/**
	 * A cache hit returns clones. A miss fetches, stores a non-null result and returns its clones.
	 * A null result or any exception yields an empty array and caches nothing, so the next call
	 * fetches again.
	 */
	public MetaDataInfo[] getMetaDataInformationForType(ColumnType colType, Long dbId, Long clusterId, HttpServletRequest request) {
		try {

			if (columnTypeWiseMetaDataInformation.containsKey(colType)) {
				return getClonedMetaDataInformation(columnTypeWiseMetaDataInformation.get(colType));
			}

			if (colType == ColumnType.DATE) {
				MetaDataInfo[] columnDetailsArr = DataModelAPI.getMetaCandidatesByType(colType, dbId, clusterId, request);
				if (columnDetailsArr != null) {
					columnTypeWiseMetaDataInformation.put(colType, columnDetailsArr);
				}
			}

			else {
				MetaDataInfo[] columnDetailsArr = DataModelAPI.getMetaCandidatesByType(colType, dbId, clusterId, request);
				if (columnDetailsArr != null) {
					columnTypeWiseMetaDataInformation.put(colType, columnDetailsArr);
				}
			}

			if (columnTypeWiseMetaDataInformation.containsKey(colType)) {
				return getClonedMetaDataInformation(columnTypeWiseMetaDataInformation.get(colType));
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occured while finding MetaDataInformation", e);
		}
		return new MetaDataInfo[0];
	}

	/**
	 * Joins tokens with single spaces and trims: {"total","sales"} gives "total sales", an empty
	 * array gives "", and null gives null.
	 */
	private String getStringFromArr(String tokens[]) {
		if (tokens != null) {
			StringBuilder stringBuilder = new StringBuilder("");
			for (int i = 0; i < tokens.length; i++) {
				stringBuilder.append(tokens[i]).append(" ");
			}
			return stringBuilder.toString().trim();
		}

		return null;
	}

	/**
	 * Clones each element so edits made by callers never reach the cached objects; the cached
	 * array itself is never returned.
	 */
	private MetaDataInfo[] getClonedMetaDataInformation(MetaDataInfo[] columnDetails) {
		MetaDataInfo[] clonedDateColumns = new MetaDataInfo[columnDetails.length];
		for (int i = 0; i < columnDetails.length; i++) {
			MetaDataInfo localMetaDataInformation = columnDetails[i];
			clonedDateColumns[i] = localMetaDataInformation.clone();
		}
		return clonedDateColumns;
	}

}
