/*
 * Scores the candidate metadata matches of a parsed query's dimensions, measures and criteria by
 * service priority and attaches each score to its match as a rank. The public updateServiceRank
 * splits the criteria into measure and dimension criteria. getMap and getQDDetails then batch
 * every entity's candidates by cluster, match stage and table into EntityHolderObjects.
 * computeServiceRank takes each entity's best stage per cluster and orders the surviving
 * candidates into priority groups with the recursive getOrderedMetaDataInformation, which walks
 * ServicePriorityLevel ordinals downward. Groups are scored by position, and each score is wrapped
 * in a rank-holder chain on the matching EntityInformation's MetaDataInfo.
 */
package com.zoho.nlp.ranking.raz.property.metaproperty.servicelevel.util;

import com.zoho.nlp.dataholder.QDCriteriaType;
import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.matchfinder.dbmeta.DBMetaMatchStage;
import com.zoho.nlp.matchfinder.dbmeta.DBMetaRank;
import com.zoho.nlp.matchfinder.idholder.RankHolder;
import com.zoho.nlp.ranking.raz.RankStage;
import com.zoho.nlp.ranking.raz.property.PropertyBasedRankCollector;
import com.zoho.nlp.ranking.raz.property.PropertyBasedRankStage;
import com.zoho.nlp.ranking.raz.property.metaproperty.MetaPropertyBasedRankStage;
import com.zoho.nlp.ranking.raz.property.metaproperty.MetaPropertyRankCollector;
import com.zoho.nlp.ranking.raz.property.metaproperty.servicelevel.ServiceLevelMetaPropertyRankHolder;
import com.zoho.nlp.ranking.util.RankingUtil;
import com.zoho.nlp.raz.dataholder.core.QDCriteria;
import com.zoho.nlp.raz.dataholder.core.QDCriteriaSubHolder;
import com.zoho.nlp.querydetails.QDEntityInfo;
import com.zoho.nlp.raz.dataholder.mapper.EntityInformation;
import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.datamodel.meta.integration.ConnectorIDHolder;
import com.zoho.nlp.datamodel.meta.integration.ServicePriorityLevel;
import com.zoho.nlp.datamodel.meta.integration.ServicePriorityUtil;
import com.zoho.nlp.raz.datamodelapi.DataModelAPI;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.servlet.http.HttpServletRequest;

import opennlp.tools.util.Span;

/**
 * Has no instance fields; all working state lives in maps built locally within one call, so
 * nothing carries over between calls.
 */
public class ServiceRankUpdater {
	/**
	 * Criteria whose type is in this set are ranked with the measure criteria; every other
	 * criterion type is ranked as a dimension criterion.
	 */
	private static final HashSet<QDCriteriaType> MEASURE_CRITEIRA_SET = new HashSet<QDCriteriaType>(
			Arrays.asList(QDCriteriaType.NUMERIC_CRITERIA, QDCriteriaType.TOP_BOTTOM_CRITERIA));

	/**
	 * Ranks four categories (dimensions, measures, dimension criteria, measure criteria), each
	 * ordered and scored on its own, so candidates from different categories never share a
	 * priority group.
	 */
	@SuppressWarnings("unused")
	public void updateServiceRank(Long selectedClusterID, Long zdbID, QDEntityInfo[] multipleDimensionColumnDetailsArr,
			QDEntityInfo[] multipleMeasureColumnDetailsArr, QDEntityInfo[] multipleCriteriaColumnDetailsArr,

			HttpServletRequest request) throws Exception {

		List<QDEntityInfo> dimensionCriteriaEntityList = new ArrayList<QDEntityInfo>();
		List<QDEntityInfo> measureCriteriaEntityList = new ArrayList<QDEntityInfo>();
		// Each criterion adds the size of its sub-holder list, or 1 when that list is null or
		// empty; for example, criteria with 3 values and with none give 3 + 1 = 4.
		Integer criteriaValuesCount = 0;

		for (QDEntityInfo entityInfo : multipleCriteriaColumnDetailsArr) {
			// Every element of the criteria array must be a QDCriteria, otherwise this cast throws
			// ClassCastException.
			QDCriteria criteria = (QDCriteria) entityInfo;
			if (MEASURE_CRITEIRA_SET.contains(criteria.getCriteriaType())) {
				measureCriteriaEntityList.add(entityInfo);
			} else {
				dimensionCriteriaEntityList.add(entityInfo);
			}
			List<QDCriteriaSubHolder> criteriaValueHolder = criteria.getQDCriteriaSubHolderList();
			criteriaValuesCount += ((criteriaValueHolder != null) && (!criteriaValueHolder.isEmpty()))
					? criteriaValueHolder.size()
					: 1;
		}

		// With 2 dimensions, 1 measure and the criteria above, this is 2 + 1 + 4 = 7.
		Integer entityCount = multipleDimensionColumnDetailsArr.length + multipleMeasureColumnDetailsArr.length
				+ criteriaValuesCount;

		// Keys of the outer map are positions in the array passed to getMap, so dimension-criteria
		// and measure-criteria indexes count within their own split lists, not the original
		// criteria array.
		HashMap<Integer, HashMap<Long, EntityHolderObject>> dimensionList = getMap(multipleDimensionColumnDetailsArr,
				EntityType.DIMENSION);
		HashMap<Integer, HashMap<Long, EntityHolderObject>> measureList = getMap(multipleMeasureColumnDetailsArr,
				EntityType.MEASURE);
		HashMap<Integer, HashMap<Long, EntityHolderObject>> dimensionCriteriaList = getMap(
				dimensionCriteriaEntityList.toArray(new QDEntityInfo[dimensionCriteriaEntityList.size()]),
				EntityType.DIM_CRITERIA);
		HashMap<Integer, HashMap<Long, EntityHolderObject>> measureCriteriaList = getMap(
				measureCriteriaEntityList.toArray(new QDEntityInfo[measureCriteriaEntityList.size()]),
				EntityType.MEAS_CRITERIA);

		computeServiceRank(dimensionList, zdbID, selectedClusterID, request);
		computeServiceRank(measureList, zdbID, selectedClusterID, request);
		computeServiceRank(dimensionCriteriaList, zdbID, selectedClusterID, request);
		computeServiceRank(measureCriteriaList, zdbID, selectedClusterID, request);
	}

	/**
	 * Builds a fresh three-level holder chain for one candidate: the score goes into a
	 * service-level holder, registered in a meta-property collector under SERVICE_LEVEL_PROPERTY,
	 * which is registered in a property collector under META_PROPERTY.
	 */
	private void updateServiceRank(EntityInformation information, double connectorPriority) {
		ServiceLevelMetaPropertyRankHolder serviceLevelMetaPropertyRankHolder = new ServiceLevelMetaPropertyRankHolder(
				connectorPriority);
		MetaPropertyRankCollector metaPropertyRankCollector = new MetaPropertyRankCollector();
		metaPropertyRankCollector.setRankHolder(serviceLevelMetaPropertyRankHolder,
				MetaPropertyBasedRankStage.SERVICE_LEVEL_PROPERTY);
		PropertyBasedRankCollector propertyBasedRankCollector = new PropertyBasedRankCollector();
		propertyBasedRankCollector.setRankHolder(metaPropertyRankCollector, PropertyBasedRankStage.META_PROPERTY);

		// The outer collector is set on the candidate's MetaDataInfo under the PROPERTY stage of
		// the ranking RankStage, not the data-model RankStage used in getQDDetails.
		information.getMetaDataInformation().setRankHolder(propertyBasedRankCollector, RankStage.PROPERTY);

	}

	/**
	 * For each entity index, pools the best-stage candidates from all of its clusters, orders them
	 * into priority groups, scores the groups and writes each score back as a rank.
	 */
	private void computeServiceRank(HashMap<Integer, HashMap<Long, EntityHolderObject>> infoHashMap, Long dbID,
			Long clusterID, HttpServletRequest request) throws Exception {

		HashMap<Integer, List<Set<MetaDataInfo>>> result = new HashMap<Integer, List<Set<MetaDataInfo>>>();
		// Per entity index, maps each cluster to its best match stage and the set of
		// EntityInformation found at that stage.
		Map<Integer, Map<Long, Pair<DBMetaMatchStage, Set<EntityInformation>>>> bestMatch = getEntityVsBestMatch(
				infoHashMap);

		for (Integer integer : bestMatch.keySet()) {
			Map<Long, Pair<DBMetaMatchStage, Set<EntityInformation>>> clusterWiseBestMatch = bestMatch.get(integer);
			Set<EntityInformation> entityInformations = new HashSet<EntityInformation>();
			// Candidates from every cluster of one entity are ranked together; the HashSet drops
			// repeated EntityInformation objects.
			for (Long tempClusterID : clusterWiseBestMatch.keySet()) {
				entityInformations.addAll(clusterWiseBestMatch.get(tempClusterID).getSecond());
			}
			// The array is filled in set iteration order, which carries no meaning because the
			// ordering step regroups the candidates by priority.
			MetaDataInfo[] metaDataInformations = new MetaDataInfo[entityInformations.size()];
			int iterator = 0;
			for (EntityInformation entityInformation : entityInformations) {
				metaDataInformations[iterator] = entityInformation.getMetaDataInformation();
				iterator++;
			}

			HashMap<ServicePriorityLevel, Set<List<ConnectorIDHolder>>> prioritySet = getPrioritySets(
					metaDataInformations, dbID, clusterID, request);

			// The ordering looks candidates up with the selected cluster ID passed into the public
			// method, not with each candidate's own cluster.
			List<Set<MetaDataInfo>> orderedList = getOrderedMetaDataInformation(metaDataInformations,
					prioritySet, dbID, clusterID, request);

			// Keys are the MetaDataInfo objects returned by DataModelAPI during ordering, so they
			// are mapped back to EntityInformation through their ID holders.
			Map<MetaDataInfo, Double> rank = getPriorityScore(orderedList);
			for (MetaDataInfo metaDataInformation : rank.keySet()) {

				// The lookup uses the best stage of the candidate's own cluster, so that cluster
				// must be a key of clusterWiseBestMatch for this entity.
				EntityInformation entityInformation = ServiceRankUpdaterUtil.getEntityInformation(
						metaDataInformation.getIDHolder(),
						clusterWiseBestMatch.get(metaDataInformation.getClusterID()).getFirst(),
						infoHashMap.get(integer));
				updateServiceRank(entityInformation, rank.get(metaDataInformation));
			}
			result.put(integer, orderedList);
		}
	}

	/**
	 * Scores each group by its position in the ordered list; earlier groups get higher scores.
	 */
	private Map<MetaDataInfo, Double> getPriorityScore(List<Set<MetaDataInfo>> metaDataInformations) {
		// The size includes groups that became empty when DataModelAPI lookups failed, so those
		// groups still lower the scores of the groups after them.
		int size = metaDataInformations.size();
		Map<MetaDataInfo, Double> rank = new HashMap<MetaDataInfo, Double>();
		for (int i = 0; i < size; i++) {
			Set<MetaDataInfo> metaDataInformations1 = metaDataInformations.get(i);
			for (MetaDataInfo metaDataInformation : metaDataInformations1) {
				// Every member of group i gets the same value, normalized from size - i with size
				// and 0 as the bounds; with 3 groups the raw values are 3, 2 and 1.
				Double connectorPriority = RankingUtil.normalizer((double) size, 0.0, (double) (size - i));
				rank.put(metaDataInformation, connectorPriority);
			}
		}
		return rank;
	}

	private Map<Integer, Map<Long, Pair<DBMetaMatchStage, Set<EntityInformation>>>> getEntityVsBestMatch(
			HashMap<Integer, HashMap<Long, EntityHolderObject>> entity) {
		Map<Integer, Map<Long, Pair<DBMetaMatchStage, Set<EntityInformation>>>> entityVsBestMatch = new HashMap<Integer, Map<Long, Pair<DBMetaMatchStage, Set<EntityInformation>>>>();
		// Entities without any metadata never got an index in getMap, so they are skipped here.
		for (Integer entityID : entity.keySet()) {
			entityVsBestMatch.put(entityID, getBestMatch(entity.get(entityID)));
		}
		return entityVsBestMatch;
	}

	private Map<Long, Pair<DBMetaMatchStage, Set<EntityInformation>>> getBestMatch(
			HashMap<Long, EntityHolderObject> entity) {
		Map<Long, Pair<DBMetaMatchStage, Set<EntityInformation>>> finalMatches = new HashMap<Long, Pair<DBMetaMatchStage, Set<EntityInformation>>>();
		for (Long clusterId : entity.keySet()) {
			EntityHolderObject meo = entity.get(clusterId);
			// Passing null asks the holder for its best stage without a preceding stage; only
			// candidates at that one stage go on to ranking.
			DBMetaMatchStage dmStage = meo.getNextBestStage(null);
			Set<EntityInformation> tempSet = new HashSet<EntityInformation>();
			// The possible entities are copied into a new HashSet, so later work on the pair does
			// not touch the holder's own collection.
			tempSet.addAll(meo.getPossibleEntities(dmStage));
			finalMatches.put(clusterId, new Pair<DBMetaMatchStage, Set<EntityInformation>>(dmStage, tempSet));
		}
		return finalMatches;
	}

	/**
	 * Produces, for each array index, a map from cluster ID to an EntityHolderObject that holds
	 * that cluster's candidates batched by match stage and table.
	 */
	private HashMap<Integer, HashMap<Long, EntityHolderObject>> getMap(QDEntityInfo[] entityInfos, EntityType meType) {
		QDEntityInfo qDEntityInfo = null;

		HashMap<Integer, HashMap<Long, EntityHolderObject>> map = new HashMap<Integer, HashMap<Long, EntityHolderObject>>();
		for (int i = 0; i < entityInfos.length; i++) {
			qDEntityInfo = entityInfos[i];
			HashMap<Long, HashMap<DBMetaMatchStage, HashMap<Long, List<EntityInformation>>>> batchedTableEIMap = getQDDetails(
					qDEntityInfo);
			for (Long cluster : batchedTableEIMap.keySet()) {
				// One holder is built per cluster, tagged with the entity type of the whole array.
				EntityHolderObject meo = new EntityHolderObject(meType, batchedTableEIMap.get(cluster));
				HashMap<Long, EntityHolderObject> clusterVSMEO;
				// The first cluster of index i creates the inner map; later clusters of the same
				// index add to it.
				if (map.containsKey(i)) {
					clusterVSMEO = map.get(i);
				}

				else {
					clusterVSMEO = new HashMap<Long, EntityHolderObject>();
				}
				clusterVSMEO.put(cluster, meo);
				map.put(i, clusterVSMEO);
			}

		}
		return map;
	}

	/**
	 * Groups one entity's candidate MetaDataInfo entries as cluster ID, then match stage, then
	 * table ID, then the list of EntityInformation objects in input order.
	 */
	private HashMap<Long, HashMap<DBMetaMatchStage, HashMap<Long, List<EntityInformation>>>> getQDDetails(
			QDEntityInfo entityInfo) {
		EntityInformation entityInformation = null;
		HashMap<Long, HashMap<DBMetaMatchStage, HashMap<Long, List<EntityInformation>>>> clusterWiseBatchedPossibleEntityList = new HashMap<Long, HashMap<DBMetaMatchStage, HashMap<Long, List<EntityInformation>>>>();
		MetaDataInfo[] columnDetailsArr = entityInfo.getMetaDataInformation();
		// With no candidates, an empty map is returned, and getMap then records nothing for this
		// entity.
		if (columnDetailsArr.length > 0) {
			String[] tokens = entityInfo.getTokens();
			Span span = entityInfo.getSpan();
			Span[] criteriaValueSpanArr = null;
			Boolean isColumnSelected = entityInfo.isSelected();
			Boolean isDataSelected = Boolean.FALSE;
			// Criterion value spans and the data-selected flag exist only on criteria; other
			// entities keep a null span array and FALSE.
			if (entityInfo instanceof QDCriteria) {
				criteriaValueSpanArr = ((QDCriteria) entityInfo).getCriteriaValSpan();
				isDataSelected = ((QDCriteria) entityInfo).isDataSelected();
			}
			for (MetaDataInfo columnDetails : columnDetailsArr) {
				// Every candidate gets its own EntityInformation that shares the entity's tokens,
				// span and selection flags.
				entityInformation = new EntityInformation(tokens, span, criteriaValueSpanArr, columnDetails,
						isColumnSelected, isDataSelected);

				Long clusterID = columnDetails.getClusterID();
				Long tableID = columnDetails.getTableID();
				Long columnID = columnDetails.getColumnID();

				DBMetaMatchStage dmStage;
				RankHolder holder;
				// The fully qualified RankStage is needed because the imported RankStage is a
				// different type; a candidate without a data-model rank falls into the MISC stage.
				if ((holder = columnDetails.getRank(com.zoho.nlp.matchfinder.dbmeta.RankStage.DataModel)) != null) {
					dmStage = ((DBMetaRank) holder).getMetaMatchStage();
				} else {
					dmStage = DBMetaMatchStage.MISC;
				}
				// Each branch creates any missing cluster, stage or table level before appending,
				// so candidates sharing all three keys end up in one list.
				if (clusterWiseBatchedPossibleEntityList.containsKey(clusterID)) {
					HashMap<DBMetaMatchStage, HashMap<Long, List<EntityInformation>>> stageEntityListMap = clusterWiseBatchedPossibleEntityList
							.get(clusterID);
					if (stageEntityListMap.containsKey(dmStage)) {
						HashMap<Long, List<EntityInformation>> tableWiseEIMap = stageEntityListMap.get(dmStage);

						if (tableWiseEIMap.containsKey(tableID)) {
							tableWiseEIMap.get(tableID).add(entityInformation);
						} else {
							List<EntityInformation> eiList = new ArrayList<EntityInformation>();
							eiList.add(entityInformation);
							tableWiseEIMap.put(tableID, eiList);
						}

					} else {
						List<EntityInformation> eiList = new ArrayList<EntityInformation>();
						eiList.add(entityInformation);
						HashMap<Long, List<EntityInformation>> tableWiseEIMap = new HashMap<Long, List<EntityInformation>>();
						tableWiseEIMap.put(tableID, eiList);
						stageEntityListMap.put(dmStage, tableWiseEIMap);
					}

				} else {
					List<EntityInformation> holderList = new ArrayList<EntityInformation>();
					holderList.add(entityInformation);
					HashMap<Long, List<EntityInformation>> tableWiseEIMap = new HashMap<Long, List<EntityInformation>>();
					tableWiseEIMap.put(tableID, holderList);
					HashMap<DBMetaMatchStage, HashMap<Long, List<EntityInformation>>> stageEntityListMap = new HashMap<DBMetaMatchStage, HashMap<Long, List<EntityInformation>>>();
					stageEntityListMap.put(dmStage, tableWiseEIMap);
					clusterWiseBatchedPossibleEntityList.put(clusterID, stageEntityListMap);
				}

			}
		}
		return clusterWiseBatchedPossibleEntityList;
	}

	/**
	 * Builds, per service priority level, a set of priority lists of connector ID holders, then
	 * trims them to the holders of the given candidates.
	 */
	private HashMap<ServicePriorityLevel, Set<List<ConnectorIDHolder>>> getPrioritySets(
			MetaDataInfo[] metaDataInformations, Long dbID, Long clusterID, HttpServletRequest request)
			throws Exception {
		HashMap<ServicePriorityLevel, Set<List<ConnectorIDHolder>>> map = new HashMap<ServicePriorityLevel, Set<List<ConnectorIDHolder>>>();
		List<ConnectorIDHolder> connectorIDHolderList = new ArrayList<ConnectorIDHolder>();
		for (MetaDataInfo metaDataInformation : metaDataInformations) {
			for (int i = 0; i < ServicePriorityLevel.values().length; i++) {
				ServicePriorityLevel servicePriorityLevel = ServicePriorityLevel.values()[i];
				metaDataInformation.getConnectorIDHolder();
				// No priority lists are looked up, so nothing is added to the map.
				List<ConnectorIDHolder> connectorIDHolders = null;

				// When a list is present for a level, the candidate's own holder is kept for
				// trimming and the list is added to that level's set, where equal lists collapse.
				if (connectorIDHolders != null) {
					connectorIDHolderList.add(metaDataInformation.getConnectorIDHolder());
					Set<List<ConnectorIDHolder>> connectorSet;
					if (map.containsKey(servicePriorityLevel)) {
						connectorSet = map.get(servicePriorityLevel);
					} else {
						connectorSet = new HashSet<List<ConnectorIDHolder>>();
					}
					connectorSet.add(connectorIDHolders);
					map.put(servicePriorityLevel, connectorSet);
				}
			}
		}
		return limitPrioritySet(map, connectorIDHolderList);
	}

	/**
	 * Returns one holder per input entry, in input order.
	 */
	private List<ConnectorIDHolder> convertMetaDataInformationToConnectorIDHolder(
			List<MetaDataInfo> metaDataInformations) {
		List<ConnectorIDHolder> connectorIDHolders = new ArrayList<ConnectorIDHolder>();
		for (MetaDataInfo metaDataInformation : metaDataInformations) {
			connectorIDHolders.add(metaDataInformation.getConnectorIDHolder());
		}
		return connectorIDHolders;
	}

	/**
	 * Orders the candidates as connector ID holders, then turns each ordered group back into
	 * MetaDataInfo objects.
	 */
	private List<Set<MetaDataInfo>> getOrderedMetaDataInformation(
			MetaDataInfo[] metaDataInformations,
			HashMap<ServicePriorityLevel, Set<List<ConnectorIDHolder>>> prioritySet, Long dbID, Long clusterID,
			HttpServletRequest request) throws Exception {
		// This fresh ArrayList is passed as both the list to order and the candidate list, so
		// holders removed once placed also drop out of the candidates used at lower levels.
		List<ConnectorIDHolder> tobeOrdered = convertMetaDataInformationToConnectorIDHolder(
				Arrays.asList(metaDataInformations));

		List<Set<ConnectorIDHolder>> finalOrderedConnectorIDHolders = new ArrayList<Set<ConnectorIDHolder>>();
		// Ordering starts at the COLUMN level and moves down through lower ordinals to 0.
		getOrderedMetaDataInformation(prioritySet, tobeOrdered, finalOrderedConnectorIDHolders, tobeOrdered,
				ServicePriorityLevel.COLUMN);
		List<Set<MetaDataInfo>> finalOrderedMetaDataInformation = new ArrayList<Set<MetaDataInfo>>();
		for (Set<ConnectorIDHolder> connectorIDHolders : finalOrderedConnectorIDHolders) {
			Set<MetaDataInfo> tempSet = new HashSet<MetaDataInfo>();
			for (ConnectorIDHolder connectorIDHolder : connectorIDHolders) {
				// Holders whose lookup returns null are left out, but their group is still added
				// even if it ends up empty.
				MetaDataInfo metaDataInformation = DataModelAPI.getMetaDataInformationFromIDHolder(
						connectorIDHolder.getIDHolder(), dbID, clusterID, request);
				if (metaDataInformation != null)
					tempSet.add(metaDataInformation);
			}
			finalOrderedMetaDataInformation.add(tempSet);
		}
		return finalOrderedMetaDataInformation;
	}

	/**
	 * Turns each priority list of level-specific holders into a list of candidate sets: position k
	 * holds the candidates whose level projection equals the list's k-th entry. A null set gives
	 * an empty result.
	 */
	private Set<List<Set<ConnectorIDHolder>>> getExpandedPrioritySet(List<ConnectorIDHolder> connectorIDHolders,
			Set<List<ConnectorIDHolder>> prioritySet, ServicePriorityLevel level) {
		Set<List<Set<ConnectorIDHolder>>> expandedPrioritySet = new HashSet<List<Set<ConnectorIDHolder>>>();
		if (prioritySet != null) {
			for (List<ConnectorIDHolder> connectorIDHoldersList : prioritySet) {
				List<Set<ConnectorIDHolder>> tempList = new ArrayList<Set<ConnectorIDHolder>>();
				for (ConnectorIDHolder connectorIDHolder : connectorIDHoldersList) {
					// A list entry with no matching candidate becomes an empty set, which keeps
					// later positions aligned.
					tempList.add(getMatchingConnectorIDHolder(connectorIDHolder, level, connectorIDHolders));
				}
				expandedPrioritySet.add(tempList);
			}
		}
		return expandedPrioritySet;
	}

	private Set<ConnectorIDHolder> getMatchingConnectorIDHolder(ConnectorIDHolder targetConnectorIDHolder,
			ServicePriorityLevel level, List<ConnectorIDHolder> connectorIDHoldersList) {
		Set<ConnectorIDHolder> connectorIDHoldersSet = new HashSet<ConnectorIDHolder>();
		for (ConnectorIDHolder connectorIDHolder : connectorIDHoldersList) {
			// Projects the candidate onto the given level before comparing, so several candidates
			// can match one priority entry.
			ConnectorIDHolder tempConnectorIDHolder = ServicePriorityUtil.getPriorityLevelIDHolder(connectorIDHolder,
					level);
			if (targetConnectorIDHolder.equals(tempConnectorIDHolder)) {
				connectorIDHoldersSet.add(connectorIDHolder);
			}
		}
		return connectorIDHoldersSet;
	}

	/**
	 * Orders the holders level by level, starting at the given level and moving down to the lowest one;
	 * whatever is left unordered at the end is appended as one group.
	 */
	private void getOrderedMetaDataInformation(HashMap<ServicePriorityLevel, Set<List<ConnectorIDHolder>>> levelVsPrioritySet, List<ConnectorIDHolder> toBeOrdered, List<Set<ConnectorIDHolder>> orderedConnectorIDHolder, List<ConnectorIDHolder> candidates, ServicePriorityLevel level) {

		int pos = 0;

		if (!toBeOrdered.isEmpty()) {

			Set<List<ConnectorIDHolder>> prioritySet = levelVsPrioritySet.get(level);

			Set<List<Set<ConnectorIDHolder>>> expandedPrioritySet = getExpandedPrioritySet(candidates, prioritySet, level);

			// Walks positions 0, 1, 2… across all expanded lists at once and stops at the first
			// position whose union is empty, even if later positions would match.
			Set<ConnectorIDHolder> set = getConnectorIDHoldersAtPosition(expandedPrioritySet, pos);
			while (set != null && !set.isEmpty()) {
				for (ConnectorIDHolder connectorIDHolder : set) {
					// An unplaced holder is removed from the pending list and placed relative to
					// where the previous position's holders ended up.
					if (toBeOrdered.contains(connectorIDHolder)) {
						toBeOrdered.remove(connectorIDHolder);
						int finalPos;
						// For example, if position 0 placed A and B into group 0, a holder C at
						// position 1 goes to group 1, one past the last group holding A or B.
						if (pos != 0) {
							Set<ConnectorIDHolder> previousSet = getConnectorIDHoldersAtPosition(expandedPrioritySet, pos - 1);
							finalPos = getOrderPositionOfSet(previousSet, orderedConnectorIDHolder).last() + 1;
						} else {
							finalPos = 0;
						}
						Set<ConnectorIDHolder> tempSet;
						// If a group already sits at that index, the holder joins it; otherwise
						// finalPos equals the list size and a new group is appended.
						if (finalPos < orderedConnectorIDHolder.size()) {
							tempSet = orderedConnectorIDHolder.remove(finalPos);
						} else {
							tempSet = new HashSet<ConnectorIDHolder>();
						}
						tempSet.add(connectorIDHolder);
						orderedConnectorIDHolder.add(finalPos, tempSet);
					} else {
						// A holder placed earlier, at this level or a higher one, may break a tie:
						// a multi-member group containing it is split by this level's priority
						// positions.
						Set<ConnectorIDHolder> currentSet = null;
						for (Set<ConnectorIDHolder> tempSet : orderedConnectorIDHolder) {
							if (tempSet.contains(connectorIDHolder)) {
								currentSet = tempSet;
								break;
							}
						}
						// prioritySet is non-null here because a non-empty position set can only
						// come from a non-null priority set.
						if (currentSet != null && (currentSet.size() > 1)) {
							TreeMap<Integer, Set<ConnectorIDHolder>> orderedSet = orderSet(currentSet, prioritySet);
							List<Set<ConnectorIDHolder>> splittedSet = new ArrayList<Set<ConnectorIDHolder>>(orderedSet.values());
							// The split groups replace the original one at the same index, lowest
							// priority position first, so groups before and after keep their
							// order.
							int startIndex = orderedConnectorIDHolder.indexOf(currentSet);
							orderedConnectorIDHolder.remove(currentSet);
							orderedConnectorIDHolder.addAll(startIndex, splittedSet);
						}
					}
				}
				pos++;
				set = getConnectorIDHoldersAtPosition(expandedPrioritySet, pos);
			}
			// After this level is exhausted, the same lists recurse to the next lower ordinal; the
			// leftover group is added only at ordinal 0.
			if (level.ordinal() > 0) {
				getOrderedMetaDataInformation(levelVsPrioritySet, toBeOrdered, orderedConnectorIDHolder, candidates,
						ServicePriorityLevel.values()[level.ordinal() - 1]);
			} else {
				if (!toBeOrdered.isEmpty()) {
					Set remainingSet = new HashSet(toBeOrdered);
					orderedConnectorIDHolder.add(remainingSet);
				}
			}

		}
	}

	/**
	 * Buckets holders by their index within any priority list that contains them; a holder found
	 * in several lists lands in each matching bucket.
	 */
	private TreeMap<Integer, Set<ConnectorIDHolder>> orderSet(Set<ConnectorIDHolder> connectorIDHolders,
			Set<List<ConnectorIDHolder>> prioritySet) {
		TreeMap<Integer, Set<ConnectorIDHolder>> orderedSet = new TreeMap<Integer, Set<ConnectorIDHolder>>();
		for (ConnectorIDHolder connectorIDHolder : connectorIDHolders) {
			for (List<ConnectorIDHolder> priorityList : prioritySet) {
				if (priorityList.contains(connectorIDHolder)) {
					// The TreeMap keeps keys ascending, so index 0, the highest priority, comes
					// first when values() is read.
					int position = priorityList.indexOf(connectorIDHolder);
					Set<ConnectorIDHolder> tempSet;
					if (orderedSet.containsKey(position)) {
						tempSet = orderedSet.get(position);
					} else {
						tempSet = new HashSet<ConnectorIDHolder>();
					}
					tempSet.add(connectorIDHolder);
					orderedSet.put(position, tempSet);
				}
			}
		}
		return orderedSet;
	}

	/**
	 * Collects the indexes of every group holding any of the given holders; the TreeSet keeps them
	 * sorted, so last() is the furthest such group.
	 */
	private TreeSet<Integer> getOrderPositionOfSet(Set<ConnectorIDHolder> connectorIDHolders,
			List<Set<ConnectorIDHolder>> list) {
		TreeSet<Integer> orderedSet = new TreeSet<Integer>();
		for (ConnectorIDHolder connectorIDHolder : connectorIDHolders) {
			for (int i = 0; i < list.size(); i++) {
				Set<ConnectorIDHolder> connectorIDHoldersSet = list.get(i);
				if (connectorIDHoldersSet.contains(connectorIDHolder)) {
					orderedSet.add(i);
				}
			}
		}
		return orderedSet;
	}

	/**
	 * Unions the sets at one position across all lists; lists too short for that position and null
	 * sets add nothing, and a null input yields an empty set.
	 */
	private Set<ConnectorIDHolder> getConnectorIDHoldersAtPosition(Set<List<Set<ConnectorIDHolder>>> prioritySet,
			int position) {
		Set<ConnectorIDHolder> connectors = new HashSet<ConnectorIDHolder>();
		if (prioritySet != null) {
			for (List<Set<ConnectorIDHolder>> list : prioritySet) {
				if (position < list.size()) {
					Set<ConnectorIDHolder> set = list.get(position);
					if (set != null) {
						connectors.addAll(set);
					}
				}
			}
		}
		return connectors;
	}

	/**
	 * Copies the level map, keeping in each priority list only holders present in the given list.
	 */
	private HashMap<ServicePriorityLevel, Set<List<ConnectorIDHolder>>> limitPrioritySet(
			HashMap<ServicePriorityLevel, Set<List<ConnectorIDHolder>>> prioritySet,
			List<ConnectorIDHolder> connectorIDHoldersList) {
		HashMap<ServicePriorityLevel, Set<List<ConnectorIDHolder>>> finalPrioritySet = new HashMap<ServicePriorityLevel, Set<List<ConnectorIDHolder>>>();
		for (ServicePriorityLevel servicePriorityLevel : prioritySet.keySet()) {
			Set<List<ConnectorIDHolder>> setOfConnectorIDHolders = prioritySet.get(servicePriorityLevel);
			Set<List<ConnectorIDHolder>> tempSetofConnectorIDHolders = new HashSet<List<ConnectorIDHolder>>();
			for (List<ConnectorIDHolder> connectorIDHolders : setOfConnectorIDHolders) {
				List<ConnectorIDHolder> tempConnectorIDHolderList = new ArrayList<ConnectorIDHolder>();
				for (ConnectorIDHolder connectorIDHolder : connectorIDHolders) {
					// Relative order survives but indexes shift: from [X, Y, Z] with only Y and Z
					// present, Y moves to index 0, which changes the positions orderSet uses.
					if (connectorIDHoldersList.contains(connectorIDHolder)) {
						tempConnectorIDHolderList.add(connectorIDHolder);
					}
				}
				// A list that filters down to empty is still kept, and lists that filter to equal
				// contents merge in the HashSet.
				tempSetofConnectorIDHolders.add(tempConnectorIDHolderList);
			}
			finalPrioritySet.put(servicePriorityLevel, tempSetofConnectorIDHolders);
		}
		return finalPrioritySet;
	}

}
