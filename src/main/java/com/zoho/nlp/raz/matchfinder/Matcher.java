package com.zoho.nlp.raz.matchfinder;

import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;
import com.zoho.nlp.matchfinder.dbmeta.DBMetaMatchStage;
import com.zoho.nlp.matchfinder.dbmeta.DBMetaMatchSubStage;
import com.zoho.nlp.matchfinder.dbmeta.MetaDataInfoMatch;
import com.zoho.nlp.matchfinder.idholder.dbmeta.IDHolder;
import com.zoho.nlp.querydetails.QDEntityInfo;
import com.zoho.nlp.raz.datamodelapi.RAZDataModelAPI;
import com.zoho.nlp.raz.dataholder.core.QDCriteria;
import com.zoho.nlp.scalarIdentifier.datamodel.Type;
import com.zoho.nlp.stats.LongStats;
import com.zoho.nlp.trace.NLPTracer;
import com.zoho.nlp.trace.StringTrace;
import com.zoho.nlp.trace.dataholder.TimeNotation;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Looks up the columns of the data model that the tokens of an entity name.
 */
public class Matcher {

	private static final Logger LOGGER = Logger.getLogger(Matcher.class.getName());

	/**
	 * Table-level stages first, then table-and-column stages, then column stages: the order
	 * matches are taken in once the entity names a table.
	 */
	private static final DBMetaMatchSubStage[] TABLE_FIRST_STAGES = { DBMetaMatchSubStage.TABLE_ACTUAL_DIRECT, DBMetaMatchSubStage.TABLE_ACTUAL_STEMMED,
			DBMetaMatchSubStage.TABLE_SYNONYM_DIRECT, DBMetaMatchSubStage.TABLE_SYNONYM_STEMMED, DBMetaMatchSubStage.TABLE_COLUMN_ACTUAL_DIRECT,
			DBMetaMatchSubStage.TABLE_COLUMN_ACTUAL_STEMMED, DBMetaMatchSubStage.TABLE_COLUMN_SYNONYM_DIRECT, DBMetaMatchSubStage.TABLE_COLUMN_SYNONYM_STEMMED,
			DBMetaMatchSubStage.COLUMN_ACTUAL_DIRECT, DBMetaMatchSubStage.COLUMN_ACTUAL_STEMMED, DBMetaMatchSubStage.COLUMN_SYNONYM_DIRECT,
			DBMetaMatchSubStage.COLUMN_SYNONYM_STEMMED };

	public static MetaDataInfo[] getColumnsDetailsForEntity(QDEntityInfo entityInfo, Boolean limitNoOfEntities, DBDetails dBDetails) {
		return getColumnsDetailsForEntity(entityInfo, limitNoOfEntities, null, dBDetails);
	}

	/**
	 * The columns, of the given types (null for any), that the entity's tokens name, best first.
	 * When a table name matched, its matches come first in stage order (see TABLE_FIRST_STAGES)
	 * and other stages are dropped. Empty when the entity has no tokens or the lookup fails.
	 */
	public static MetaDataInfo[] getColumnsDetailsForEntity(QDEntityInfo entityInfo, Boolean limitNoOfEntities, Set<ColumnType> restrictToColumnTypes,
			DBDetails dBDetails) {
		Long startTime = System.currentTimeMillis();
		NLPTracer.startMethodAction("Matcher.getColumnsDetailsForEntity", new StringTrace(""));
		MetaDataInfo[] targetMetaDataInfoArr = new MetaDataInfo[0];
		String searchString = getStringFromArr(entityInfo.getTokens());
		if (searchString != null && !searchString.isEmpty()) {
			try {
				String nerType = entityInfo.getSpan() == null ? null : entityInfo.getSpan().getType();
				MetaDataInfoMatch metaDataInfoMatch = RAZDataModelAPI.getMetaCandidatesByEntity(searchString, Boolean.TRUE, nerType, null, restrictToColumnTypes, dBDetails);
				Map<DBMetaMatchSubStage, List<MetaDataInfo>> stageWiseMetaDataInfo = metaDataInfoMatch.getStageWiseMatches();
				targetMetaDataInfoArr = metaDataInfoMatch.getRankedMatches();
				if (stageWiseMetaDataInfo != null && (stageWiseMetaDataInfo.containsKey(DBMetaMatchSubStage.TABLE_ACTUAL_DIRECT)
						|| stageWiseMetaDataInfo.containsKey(DBMetaMatchSubStage.TABLE_ACTUAL_STEMMED)
						|| stageWiseMetaDataInfo.containsKey(DBMetaMatchSubStage.TABLE_SYNONYM_DIRECT)
						|| stageWiseMetaDataInfo.containsKey(DBMetaMatchSubStage.TABLE_SYNONYM_STEMMED))) {
					targetMetaDataInfoArr = getMatchesForStages(stageWiseMetaDataInfo, TABLE_FIRST_STAGES);
				}
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE, "Exception occured while finding the columns of " + searchString, e);
			}
		}
		Long endTime = System.currentTimeMillis();
		NLPTracer.endMethodAction("Matcher.getColumnsDetailsForEntity", new StringTrace(""), startTime, endTime, TimeNotation.MILLI_SECOND, Boolean.FALSE);
		NLPTracer.updateStats("Matcher.getColumnsDetailsForEntity", new LongStats(endTime - startTime));
		return targetMetaDataInfoArr;
	}

	/**
	 * The columns the criteria's tokens name whose scalar type is one of the given categories
	 * (compared by name, ignoring case).
	 */
	public static MetaDataInfo[] getColumnDetailsForEntity(QDCriteria qdCriteria, Type[] categories, DBDetails dBDetails) {
		Set<String> categoryNames = new HashSet<>();
		for (Type category : categories) {
			if (category != null && category.getTypeName() != null) {
				categoryNames.add(category.getTypeName().toLowerCase());
			}
		}
		List<MetaDataInfo> matchingColumns = new ArrayList<>();
		for (MetaDataInfo metaDataInfo : getColumnsDetailsForEntity(qdCriteria, Boolean.FALSE, dBDetails)) {
			if (metaDataInfo.getScalarType() != null && categoryNames.contains(metaDataInfo.getScalarType().name().toLowerCase())) {
				matchingColumns.add(metaDataInfo);
			}
		}
		return matchingColumns.toArray(new MetaDataInfo[matchingColumns.size()]);
	}

	/**
	 * The columns whose name or synonym the criteria's tokens give exactly (the DIRECT stage).
	 */
	public static MetaDataInfo[] getDirectMatchForColumnName(QDCriteria qdCriteria, DBDetails dBDetails) {
		String searchString = getStringFromArr(qdCriteria.getTokens());
		if (searchString == null || searchString.isEmpty()) {
			return new MetaDataInfo[0];
		}
		try {
			return RAZDataModelAPI.getMetaCandidatesByEntity(searchString, Boolean.TRUE, DBMetaMatchStage.DIRECT, dBDetails).getRankedMatches();
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occured while finding the direct matches of " + searchString, e);
		}
		return new MetaDataInfo[0];
	}

	/**
	 * The matches of the given stages in that order, each column once (its first occurrence).
	 */
	private static MetaDataInfo[] getMatchesForStages(Map<DBMetaMatchSubStage, List<MetaDataInfo>> stageWiseMetaDataInfo, DBMetaMatchSubStage... targetMetaMatchStages) {
		Set<IDHolder> existingUniqueIDs = new HashSet<>();
		List<MetaDataInfo> uniqueMetaDataInfoList = new LinkedList<>();
		for (DBMetaMatchSubStage metaMatchStage : targetMetaMatchStages) {
			List<MetaDataInfo> stageMetaDataInfos = stageWiseMetaDataInfo.get(metaMatchStage);
			if (stageMetaDataInfos == null) {
				continue;
			}
			for (MetaDataInfo metaDataInfo : stageMetaDataInfos) {
				if (existingUniqueIDs.add(new IDHolder(metaDataInfo.getClusterID(), metaDataInfo.getTableID(), metaDataInfo.getColumnID()))) {
					uniqueMetaDataInfoList.add(metaDataInfo);
				}
			}
		}
		return uniqueMetaDataInfoList.toArray(new MetaDataInfo[uniqueMetaDataInfoList.size()]);
	}

	/**
	 * The tokens joined by single spaces; null for null tokens.
	 */
	private static String getStringFromArr(String[] tokens) {
		if (tokens == null) {
			return null;
		}
		return String.join(" ", tokens).trim();
	}
}
