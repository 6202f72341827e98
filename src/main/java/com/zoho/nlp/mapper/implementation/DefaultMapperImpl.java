package com.zoho.nlp.mapper.implementation;

import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.analytics.mapper.AnalyticsEntityInfo;
import com.zoho.nlp.dataholder.core.QDFilter;
import com.zoho.nlp.datamodel.DataModelAPI;
import com.zoho.nlp.datamodel.meta.RelationalInformation;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.mapper.EntityInfo;
import com.zoho.nlp.mapper.MapperCombination;
import com.zoho.nlp.mapper.NLPMapper;
import com.zoho.nlp.querydetails.QDEntityInfo;
import com.zoho.nlp.querydetails.analytics.RAZQDEntityType;
import com.zoho.nlp.raz.dataholder.core.QDCriteriaSubHolder;
import com.zoho.nlp.util.NLPUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import opennlp.tools.util.Span;

/**
 * The mapper used when NLP_MAPPER_CLASS is unset. Per cluster, it takes every entity that has a
 * candidate column in that cluster and builds every combination of one candidate per entity
 * (an entity without a candidate there is left out rather than blocking the cluster). Each
 * combination carries the relational information of its tables (mean distance, tables
 * involved). A cluster keeps its combinations with the fewest tables and the shortest distance
 * first, up to the cluster limit; the whole result stops at the mapper combination limit.
 */
public class DefaultMapperImpl implements NLPMapper {

	private static final Logger LOGGER = Logger.getLogger(DefaultMapperImpl.class.getName());

	@Override
	public List<MapperCombination> getMapperCombinations(QDEntityInfo[] qdEntityInfoArr, Boolean isAutoSuggestFlow, DBDetails dBDetails, Long[] clusterIDs) {
		List<MapperCombination> mapperCombinations = new ArrayList<>();
		if (qdEntityInfoArr == null) {
			return mapperCombinations;
		}
		Set<Long> allowedClusterIDs = (clusterIDs == null || clusterIDs.length == 0) ? null : new HashSet<>(Arrays.asList(clusterIDs));
		Integer overallLimit = NLPUtil.getNLPMapperCombinationLimit(dBDetails);
		Integer clusterLimit = NLPUtil.getClusterMapperCombinationLimit(dBDetails);
		Integer enumerationLimit = NLPUtil.getOverallMapperCombinationMaxLimit();

		// Cluster id -> per entity (in question order) its candidates in that cluster.
		Map<Long, List<List<EntityInfo>>> clusterWiseCandidates = getClusterWiseCandidates(qdEntityInfoArr, allowedClusterIDs);
		for (Map.Entry<Long, List<List<EntityInfo>>> clusterEntry : clusterWiseCandidates.entrySet()) {
			List<MapperCombination> clusterCombinations = getClusterCombinations(clusterEntry.getValue(), clusterEntry.getKey(), dBDetails, enumerationLimit);
			clusterCombinations.sort(Comparator.comparingInt(MapperCombination::getInvolvedTblsCount).thenComparingDouble(MapperCombination::getDistance));
			if (clusterLimit > 0 && clusterCombinations.size() > clusterLimit) {
				clusterCombinations = clusterCombinations.subList(0, clusterLimit);
			}
			for (MapperCombination mapperCombination : clusterCombinations) {
				if (mapperCombinations.size() >= overallLimit) {
					LOGGER.log(Level.SEVERE, "Mapper combinations exceeded the threshold limit {0}", overallLimit);
					return mapperCombinations;
				}
				mapperCombinations.add(mapperCombination);
			}
		}
		return mapperCombinations;
	}

	/**
	 * Clusters in the order their first candidate appears. Entities without candidates, and
	 * entities whose type is not an analytics entity type, take no part.
	 */
	private static Map<Long, List<List<EntityInfo>>> getClusterWiseCandidates(QDEntityInfo[] qdEntityInfoArr, Set<Long> allowedClusterIDs) {
		Map<Long, List<List<EntityInfo>>> clusterWiseCandidates = new LinkedHashMap<>();
		for (QDEntityInfo qdEntityInfo : qdEntityInfoArr) {
			MetaDataInfo[] candidates = qdEntityInfo.getMetaDataInformation();
			if (candidates == null || candidates.length == 0 || !(qdEntityInfo.getEntityType() instanceof RAZQDEntityType)) {
				continue;
			}
			Map<Long, List<EntityInfo>> entityCandidatesByCluster = new LinkedHashMap<>();
			for (MetaDataInfo metaDataInfo : candidates) {
				Long clusterID = metaDataInfo.getClusterID();
				if (allowedClusterIDs != null && !allowedClusterIDs.contains(clusterID)) {
					continue;
				}
				entityCandidatesByCluster.computeIfAbsent(clusterID, id -> new ArrayList<>()).add(getEntityInfo(qdEntityInfo, metaDataInfo));
			}
			for (Map.Entry<Long, List<EntityInfo>> clusterEntry : entityCandidatesByCluster.entrySet()) {
				clusterWiseCandidates.computeIfAbsent(clusterEntry.getKey(), id -> new ArrayList<>()).add(clusterEntry.getValue());
			}
		}
		return clusterWiseCandidates;
	}

	/**
	 * One entity of a combination for one candidate column. A criterion carries the spans of its
	 * values.
	 */
	private static EntityInfo getEntityInfo(QDEntityInfo qdEntityInfo, MetaDataInfo metaDataInfo) {
		Span[] criteriaValueSpans = null;
		if (qdEntityInfo instanceof QDFilter) {
			List<QDCriteriaSubHolder> subHolders = ((QDFilter) qdEntityInfo).getQDCriteriaSubHolderList();
			if (subHolders != null) {
				List<Span> valueSpans = new ArrayList<>();
				for (QDCriteriaSubHolder subHolder : subHolders) {
					if (subHolder.getCriteriaValSpan() != null) {
						valueSpans.add(subHolder.getCriteriaValSpan());
					}
				}
				criteriaValueSpans = valueSpans.toArray(new Span[valueSpans.size()]);
			}
		}
		return new AnalyticsEntityInfo(qdEntityInfo.getTokens(), qdEntityInfo.getSpan(), criteriaValueSpans, metaDataInfo,
				(RAZQDEntityType) qdEntityInfo.getEntityType(), qdEntityInfo.isSelected(), Boolean.FALSE);
	}

	/**
	 * Every pick of one candidate per entity, the last entity changing fastest (with candidate
	 * counts {2, 3}: (0,0), (0,1), (0,2), (1,0), ...), at most enumerationLimit of them. A pick
	 * whose relational information cannot be had is left out.
	 */
	private static List<MapperCombination> getClusterCombinations(List<List<EntityInfo>> entityWiseCandidates, Long clusterID, DBDetails dBDetails, Integer enumerationLimit) {
		List<MapperCombination> clusterCombinations = new ArrayList<>();
		int entityCount = entityWiseCandidates.size();
		int[] pickIndex = new int[entityCount];
		int enumerated = 0;
		while (enumerated < enumerationLimit) {
			EntityInfo[] entityInfoArr = new EntityInfo[entityCount];
			for (int i = 0; i < entityCount; i++) {
				entityInfoArr[i] = entityWiseCandidates.get(i).get(pickIndex[i]);
			}
			enumerated++;
			RelationalInformation relationalInformation = DataModelAPI.getRelationalInformation(entityInfoArr, dBDetails, clusterID);
			if (relationalInformation == null || relationalInformation.getMeanRelScore() == null || relationalInformation.getNumberOfTablesInvolved() == null) {
				LOGGER.log(Level.SEVERE, "No relational information for a mapper combination of cluster {0}", clusterID);
			} else {
				clusterCombinations.add(new MapperCombination(entityInfoArr, relationalInformation.getMeanRelScore(), relationalInformation.getNumberOfTablesInvolved()));
			}
			int position = entityCount - 1;
			while (position >= 0 && ++pickIndex[position] == entityWiseCandidates.get(position).size()) {
				pickIndex[position] = 0;
				position--;
			}
			if (position < 0) {
				break;
			}
		}
		return clusterCombinations;
	}
}
