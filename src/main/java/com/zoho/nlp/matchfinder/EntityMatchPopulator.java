package com.zoho.nlp.matchfinder;

import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.function.FunctionHandler;
import com.zoho.nlp.mapper.EntityInfo;
import com.zoho.nlp.mapper.MapperCombination;
import com.zoho.nlp.querydetails.QDEntityInfo;
import com.zoho.nlp.querydetails.QueryDetails;
import com.zoho.nlp.stats.LongStats;
import com.zoho.nlp.trace.NLPTracer;
import com.zoho.nlp.trace.StringTrace;
import com.zoho.nlp.trace.dataholder.TimeNotation;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import opennlp.tools.util.Span;

import org.json.JSONObject;

/**
 * Finds the columns the entities of a question can stand for. Explicit entities (named in the
 * question) are matched one by one before mapping; implicit ones (added by the engine, no span)
 * are matched afterwards for each ranked mapper combination. How an entity is matched, ordered
 * and ranked is left to the implementation the factory picks.
 */
public abstract class EntityMatchPopulator {

	/**
	 * True when the matches of each entity are to be ranked through getRankedEntityMatches.
	 */
	public abstract boolean rankEntities();

	/**
	 * The order explicit entities are matched in; null keeps the question's order.
	 */
	public abstract Comparator<QDEntityInfo> getEntityOrder();

	/**
	 * How many columns getRelatedImplicitEntities may offer for one implicit entity.
	 */
	public abstract int getNumberofImplicitColumns(MapperCombination[] mapperCombinations);

	/**
	 * The most combinations one ranked combination may grow into with its implicit entities;
	 * null for no cap.
	 */
	public abstract Integer getMaxNumberOfCombinationsAllowed();

	/**
	 * The alternatives for an implicit entity given the columns a combination already chose; each
	 * alternative is the entities it adds.
	 */
	public abstract List<EntityInfo[]> getRelatedImplicitEntities(MapperCombination mapperCombination, QDEntityInfo targetEntityInfo,
			Map<Integer, QDEntityInfo> clonedIdQDEntityMap, Span[] nerSpanArr, Span[] chunkSpanArr, int limitColumns, DBDetails dbDetails, Long clusterID);

	/**
	 * The IDs of the entities that are to be matched as implicit ones, though the question names
	 * them.
	 */
	public abstract Integer[] getImplicitEntityIDs(List<QDEntityInfo> qDEntityInfos, DBDetails dBDetails);

	/**
	 * The columns one explicit entity can stand for. Entities it splits off or adds are pushed on
	 * the stack and matched next; idVSMetadataInfoStore holds the matches found so far by entity
	 * ID.
	 */
	public abstract MetaDataInfo[] getEntityMatches(QDEntityInfo qdEntityInfo, Boolean limitNoOfEntities, HashMap<Integer, MetaDataInfo[]> idVSMetadataInfoStore,
			Deque<QDEntityInfo> qdEntityInfoStack, DBDetails dBDetails, JSONObject llmResponse);

	public abstract MetaDataInfo[] getRankedEntityMatches(MetaDataInfo[] entityMatches, DBDetails dBDetails);

	/**
	 * The cluster the implicit entities of a combination are to be looked up in.
	 */
	public abstract Long getClusterIdForImplicitEntity(EntityInfo[] entityInfoArr, Long clusterID);

	/**
	 * The entities of the question by ID, as copies that one combination's implicit matching may
	 * change.
	 */
	public abstract Map<Integer, QDEntityInfo> getIdVsQDEntityInfo(QueryDetails queryDetails);

	public abstract Long[] getClusterIds(QueryDetails queryDetails, DBDetails dBDetails);

	/**
	 * Sets the matches of every explicit entity on it. Entities are taken in getEntityOrder's
	 * order; those getImplicitEntityIDs names, and those without a span, are left for the implicit
	 * pass. An entity pushed by getEntityMatches is matched next and added to the question. An
	 * entity without matches gets an empty array.
	 */
	public void populateExplicitEntityMatches(QueryDetails queryDetails, Boolean limitNoOfEntities, DBDetails dBDetails) {
		Long startTime = System.currentTimeMillis();
		NLPTracer.startMethodAction("EntityMatchPopulator.populateExplicitEntityMatches", new StringTrace(""), Boolean.TRUE);

		List<QDEntityInfo> qdEntityInfos = new ArrayList<>(Arrays.asList(queryDetails.getQDEntityInfo()));
		Comparator<QDEntityInfo> entityOrder = getEntityOrder();
		if (entityOrder != null) {
			qdEntityInfos.sort(entityOrder);
		}
		Set<Integer> implicitEntityIDs = new HashSet<>();
		Integer[] implicitIDs = getImplicitEntityIDs(qdEntityInfos, dBDetails);
		if (implicitIDs != null) {
			implicitEntityIDs.addAll(Arrays.asList(implicitIDs));
		}
		Set<QDEntityInfo> knownEntities = new HashSet<>(qdEntityInfos);
		Deque<QDEntityInfo> qdEntityInfoStack = new ArrayDeque<>();
		for (int i = qdEntityInfos.size() - 1; i >= 0; i--) {
			qdEntityInfoStack.push(qdEntityInfos.get(i));
		}
		HashMap<Integer, MetaDataInfo[]> idVSMetadataInfoStore = new HashMap<>();
		while (!qdEntityInfoStack.isEmpty()) {
			QDEntityInfo qdEntityInfo = qdEntityInfoStack.pop();
			if (!knownEntities.contains(qdEntityInfo)) {
				knownEntities.add(qdEntityInfo);
				queryDetails.addEntityInfo(qdEntityInfo);
			}
			if (qdEntityInfo.isImplicitEntity() || implicitEntityIDs.contains(qdEntityInfo.getId())) {
				// A date dimension kept from the previous question brings its old columns, which
				// the mapper would take without the entity's ID; the implicit pass matches it.
				if (implicitEntityIDs.contains(qdEntityInfo.getId())) {
					qdEntityInfo.setMetaDataInformation(new MetaDataInfo[0]);
				}
				continue;
			}
			MetaDataInfo[] entityMatches = getEntityMatches(qdEntityInfo, limitNoOfEntities, idVSMetadataInfoStore, qdEntityInfoStack, dBDetails,
					queryDetails.getLlmresponse());
			if (entityMatches == null) {
				entityMatches = new MetaDataInfo[0];
			} else if (rankEntities()) {
				entityMatches = getRankedEntityMatches(entityMatches, dBDetails);
			}
			qdEntityInfo.setMetaDataInformation(entityMatches);
			idVSMetadataInfoStore.put(qdEntityInfo.getId(), entityMatches);
		}

		Long endTime = System.currentTimeMillis();
		NLPTracer.endMethodAction("EntityMatchPopulator.populateExplicitEntityMatches", new StringTrace(""), Boolean.TRUE, startTime, endTime,
				TimeNotation.MILLI_SECOND, Boolean.TRUE);
		NLPTracer.updateStats("EntityMatchPopulator.populateExplicitEntityMatches", new LongStats(endTime - startTime, Boolean.TRUE));
	}

	/**
	 * Grows each ranked combination with the alternatives of every implicit entity: one new
	 * combination per mix of alternatives, capped by getMaxNumberOfCombinationsAllowed. An implicit
	 * entity without alternatives adds nothing. Each new combination keeps the distance and table
	 * count of the one it grew from, carries its position in the result as its index, and is paired
	 * with the entity map its matching used; the functions of its new columns are ranked as in the
	 * explicit pass.
	 */
	public List<Pair<MapperCombination, Map<Integer, QDEntityInfo>>> populateImplicitEntityMatches(MapperCombination[] sortedMapperCombinations,
			QueryDetails queryDetails, DBDetails dBDetails) {
		List<Pair<MapperCombination, Map<Integer, QDEntityInfo>>> refinedMapperCombinations = new ArrayList<>();
		List<QDEntityInfo> implicitEntities = new ArrayList<>();
		List<QDEntityInfo> qdEntityInfos = Arrays.asList(queryDetails.getQDEntityInfo());
		Set<Integer> implicitEntityIDs = new HashSet<>();
		Integer[] implicitIDs = getImplicitEntityIDs(qdEntityInfos, dBDetails);
		if (implicitIDs != null) {
			implicitEntityIDs.addAll(Arrays.asList(implicitIDs));
		}
		for (QDEntityInfo qdEntityInfo : qdEntityInfos) {
			if (qdEntityInfo.isImplicitEntity() || implicitEntityIDs.contains(qdEntityInfo.getId())) {
				implicitEntities.add(qdEntityInfo);
			}
		}
		int limitColumns = getNumberofImplicitColumns(sortedMapperCombinations);
		Integer maxCombinations = getMaxNumberOfCombinationsAllowed();

		for (MapperCombination mapperCombination : sortedMapperCombinations) {
			Map<Integer, QDEntityInfo> clonedIdQDEntityMap = getIdVsQDEntityInfo(queryDetails);
			Long clusterID = getClusterIdForImplicitEntity(mapperCombination.getEntityInfoArr(), null);
			List<EntityInfo[]> grownEntities = new ArrayList<>();
			grownEntities.add(mapperCombination.getEntityInfoArr());
			for (QDEntityInfo implicitEntity : implicitEntities) {
				QDEntityInfo targetEntity = clonedIdQDEntityMap.getOrDefault(implicitEntity.getId(), implicitEntity);
				List<EntityInfo[]> relatedEntities = getRelatedImplicitEntities(mapperCombination, targetEntity, clonedIdQDEntityMap,
						queryDetails.getNERTags(), queryDetails.getChunkSpan(), limitColumns, dBDetails, clusterID);
				if (relatedEntities == null || relatedEntities.isEmpty()) {
					continue;
				}
				List<EntityInfo[]> nextEntities = new ArrayList<>();
				for (EntityInfo[] entities : grownEntities) {
					for (EntityInfo[] related : relatedEntities) {
						if (maxCombinations != null && nextEntities.size() >= maxCombinations) {
							break;
						}
						EntityInfo[] joined = Arrays.copyOf(entities, entities.length + related.length);
						System.arraycopy(related, 0, joined, entities.length, related.length);
						nextEntities.add(joined);
					}
				}
				grownEntities = nextEntities;
			}
			for (EntityInfo[] entities : grownEntities) {
				MapperCombination refinedCombination = new MapperCombination(entities, mapperCombination.getDistance(), mapperCombination.getInvolvedTblsCount());
				refinedCombination.setMapperCombIndex(refinedMapperCombinations.size());
				FunctionHandler.handleFunctions(new MapperCombination[] { refinedCombination }, clonedIdQDEntityMap, dBDetails);
				refinedMapperCombinations.add(new Pair<>(refinedCombination, clonedIdQDEntityMap));
			}
		}
		return refinedMapperCombinations;
	}
}
