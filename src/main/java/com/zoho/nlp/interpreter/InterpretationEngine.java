/*
 * Turns a parsed query into ranked NLPDetails results. getNLPDetails fills explicit entity
 * matches, rewrites unmatched "table.column" tokens and refills the matches if any token changed,
 * then builds mapper combinations for the cluster IDs, applies functions and ranks them. When
 * implicit entities exist, it may match those and rank a second time. Each ranked combination is
 * paired with the query and an entity map to form one result. Spans of entities left without
 * metadata collect in a set on the instance across calls and are read through
 * getEmptyColumnDetailsSpans.
 */
package com.zoho.nlp.interpreter;

import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.NLPDetails;
import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.function.FunctionHandler;
import com.zoho.nlp.mapper.NLPMapper;
import com.zoho.nlp.mapper.MapperCombination;
import com.zoho.nlp.matchfinder.EntityMatchPopulator;
import com.zoho.nlp.matchfinder.EntityMatchPopulatorFactory;
import com.zoho.nlp.matchfinder.dbmeta.DBMetaMatchStage;
import com.zoho.nlp.matchfinder.dbmeta.DBMetaRank;
import com.zoho.nlp.matchfinder.dbmeta.RankStage;
import com.zoho.nlp.matchfinder.idholder.RankHolder;
import com.zoho.nlp.querydetails.QDEntityInfo;
import com.zoho.nlp.querydetails.QueryDetails;
import com.zoho.nlp.ranking.RankingEngineAPI;
import com.zoho.nlp.stats.LongStats;
import com.zoho.nlp.trace.NLPTracer;
import com.zoho.nlp.trace.StringTrace;
import com.zoho.nlp.trace.dataholder.TimeNotation;
import com.zoho.nlp.util.NLPUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import opennlp.tools.util.Span;

public class InterpretationEngine {

	private static final Logger LOGGER = Logger.getLogger(InterpretationEngine.class.getName());
	
	/**
	 * Nothing shown clears this set, so it keeps spans from every call on the same instance.
	 * Duplicate spans collapse because opennlp Span defines equality by value.
	 */
	private Set<Span> emptyColumnDetailsSpans = new HashSet<>();
	
	public Set<Span> getEmptyColumnDetailsSpans() {
		return emptyColumnDetailsSpans;
	}

	public NLPDetails[] getNLPDetails(QueryDetails queryDetails, Integer numOfoutputsLimit,
			Boolean limitNoOfEntities, Boolean isAutoSuggestFlow, Boolean handleImplicitEntities, DBDetails dBDetails) throws NLPException, IOException {
		
		NLPMapper nlpMapper = NLPUtil.getNLPMapperImpl();
		Long startSortedMapperCombTime = System.currentTimeMillis();
		Map<Integer, QDEntityInfo> idQDEntityMap = new HashMap<>();
		EntityMatchPopulator entityMatchPopulator = EntityMatchPopulatorFactory.getEntityMatchPopulator();
		entityMatchPopulator.populateExplicitEntityMatches(queryDetails, limitNoOfEntities, dBDetails);
		// The check reads the DataModel ranks on each entity's metadata and also rewrites
		// qualifying tokens, so it has to run after the first population.
		if(needToRepopulateEntityMatches(queryDetails)) {
			entityMatchPopulator.populateExplicitEntityMatches(queryDetails, limitNoOfEntities, dBDetails);			
		}
		
		// This counts explicit entities only. For example, 5 entities of which 2 are implicit
		// gives 3.
		Integer totalEntities = getTotalExplicitEntities(queryDetails.getQDEntityInfo());	
		
		List<MapperCombination> mapperCombinationList = null;
		
		Long[] clusterIDs = dBDetails.getClusterIds();
		// When dBDetails supplies no cluster IDs (null or empty), they are derived from the query.
		// Both branches then build combinations the same way.
		if (clusterIDs == null || clusterIDs.length == 0) {
			clusterIDs = entityMatchPopulator.getClusterIds(queryDetails, dBDetails);
			mapperCombinationList = nlpMapper.getMapperCombinations(queryDetails.getQDEntityInfo(), isAutoSuggestFlow, dBDetails, clusterIDs);
		} else {
			mapperCombinationList = nlpMapper.getMapperCombinations(queryDetails.getQDEntityInfo(), isAutoSuggestFlow, dBDetails, clusterIDs);
		}

		MapperCombination[] mapperCombinations = mapperCombinationList
				.toArray(new MapperCombination[mapperCombinationList.size()]);

		int totalImplicitEntities = getImplicitEntitiesSize(queryDetails.getQDEntityInfo());
		idQDEntityMap = NLPUtil.getIdQDEntityMap(queryDetails);

		FunctionHandler.handleFunctions(mapperCombinations, idQDEntityMap, dBDetails);
		
		boolean firstRankingAutosuggestFlow = isAutoSuggestFlow;
		
		// When implicit entities exist or handling them is requested, the first ranking runs as
		// non-autosuggest. The second ranking below uses the caller's original flag.
		if (isAutoSuggestFlow && (totalImplicitEntities > 0 || handleImplicitEntities)) {
			firstRankingAutosuggestFlow = Boolean.FALSE;
		}
		
		// Empty spans are recorded from the explicit matches as they stand here, before any
		// implicit matching.
		updateEmptySpans(queryDetails);
		

		MapperCombination[] sortedMapperCombinations = RankingEngineAPI.getSortedMapperCombinations(
				mapperCombinations, numOfoutputsLimit, totalEntities, firstRankingAutosuggestFlow, dBDetails);

		Map<Integer, Map<Integer, QDEntityInfo>> indexVSQDEntityInfoMap = new HashMap<>();

		// The second pass runs only when implicit entities exist and either handling was requested
		// or the first ranking returned nothing. totalEntities then grows, for example 3 + 2 = 5.
		if (totalImplicitEntities > 0 && (handleImplicitEntities || sortedMapperCombinations.length == 0)) {
			List<Pair<MapperCombination, Map<Integer, QDEntityInfo>>> refinedMapperCombinationsPair = entityMatchPopulator
					.populateImplicitEntityMatches(sortedMapperCombinations, queryDetails, dBDetails);
			totalEntities += totalImplicitEntities;
			List<MapperCombination> refinedMapperCombinations = new ArrayList<>();
			for (int i = 0; i < refinedMapperCombinationsPair.size(); i++) {
				Pair<MapperCombination, Map<Integer, QDEntityInfo>> mapperCombPair = refinedMapperCombinationsPair
						.get(i);
				// Maps are keyed by position in the refined list. The loop below looks them up by
				// each combination's getMapperCombIndex, so a match needs that index to equal this
				// position.
				indexVSQDEntityInfoMap.put(i, mapperCombPair.getSecond());
				refinedMapperCombinations.add(mapperCombPair.getFirst());
			}
			sortedMapperCombinations = RankingEngineAPI.getSortedMapperCombinations(
					refinedMapperCombinations.toArray(new MapperCombination[refinedMapperCombinations.size()]),
					numOfoutputsLimit, totalEntities, isAutoSuggestFlow, dBDetails);
		}

		Long endSortedMapperCombTime = System.currentTimeMillis();
		// The timing covers everything from the first population through the final ranking and is
		// reported under the name "InterpretationEngine.getRAZDetails".
		NLPTracer.endMethodAction("InterpretationEngine.getRAZDetails", new StringTrace(""), Boolean.TRUE,
				startSortedMapperCombTime, endSortedMapperCombTime, TimeNotation.MILLI_SECOND, Boolean.TRUE);
		NLPTracer.updateStats("InterpretationEngine.getRAZDetails",
				new LongStats(endSortedMapperCombTime - startSortedMapperCombTime));

		List<NLPDetails> nlpDetailsList = new ArrayList<>();
		for (int i = 0; i < sortedMapperCombinations.length; i++) {
			MapperCombination mappperComb = sortedMapperCombinations[i];
			NLPDetails nlpDetails = null;
			Integer mapperCombIndex = mappperComb.getMapperCombIndex();
			// Combinations without an index, or without an entry in the map, fall back to the
			// query-wide idQDEntityMap. When the second pass is skipped, the map is empty and
			// every result falls back.
			if (mapperCombIndex != null && indexVSQDEntityInfoMap.containsKey(mapperCombIndex)) {

				nlpDetails = new NLPDetails(queryDetails, indexVSQDEntityInfoMap.get(mapperCombIndex),
						sortedMapperCombinations[i]);
			} else {
				nlpDetails = new NLPDetails(queryDetails, idQDEntityMap, sortedMapperCombinations[i]);
			}
			nlpDetailsList.add(nlpDetails);
		}
		return nlpDetailsList.toArray(new NLPDetails[nlpDetailsList.size()]);
	}

	// Explicit "table.column" tokens without a direct data-model match are reduced to the column name
	private boolean needToRepopulateEntityMatches(QueryDetails queryDetails) {
		Boolean needToRepopulateTokens = Boolean.FALSE;
		Boolean needToRepopulateEntities = Boolean.FALSE;
		for (QDEntityInfo qdEntityInfo : queryDetails.getQDEntityInfo()) {
			if (!qdEntityInfo.isImplicitEntity() && hasTableNameAndColumnName(qdEntityInfo)) {
				// The flag is set for each qualifying entity and then cleared if any of its
				// DataModel ranks is a DIRECT match. The method returns true once at least one
				// entity has been rewritten.
				needToRepopulateTokens = Boolean.TRUE;
				if (qdEntityInfo.getMetaDataInformation() != null) {
					MetaDataInfo[] metaDataInfos = qdEntityInfo.getMetaDataInformation();
					for (MetaDataInfo metaDataInfo : metaDataInfos) {
						if (metaDataInfo.getRank(RankStage.DataModel) != null) {
							RankHolder rankHolder = metaDataInfo.getRank(RankStage.DataModel);
							if (rankHolder instanceof DBMetaRank) {
								DBMetaRank dbMetaRank = (DBMetaRank) rankHolder;
								DBMetaMatchStage dbMetaMatchStage = dbMetaRank.getMetaMatchStage();
								if (dbMetaMatchStage != null && dbMetaMatchStage.equals(DBMetaMatchStage.DIRECT)) {
									needToRepopulateTokens = Boolean.FALSE;
								}
							}
						}
					}
				}
				if (needToRepopulateTokens) {
					updateTokensAsColumnName(qdEntityInfo);
					needToRepopulateEntities = Boolean.TRUE;
				}
			}
		}
		return needToRepopulateEntities;
	}

	private void updateTokensAsColumnName(QDEntityInfo qdEntityInfo) {
		if (qdEntityInfo.getTokens() != null && qdEntityInfo.getTokens().length > 0) {
			// The token is split on a literal dot and must give exactly two parts. "sales.region"
			// becomes "region", while "a.b.c" yields three parts and is left alone. Metadata is
			// cleared so that the next population matches the rewritten token afresh.
			String[] tokens = qdEntityInfo.getTokens()[0].split("\\.");
			if (tokens.length == 2) {
				String tableName = tokens[0];
				String columnName = tokens[1];
				qdEntityInfo.setTokens(new String[] { columnName }, Boolean.TRUE);
				qdEntityInfo.setMetaDataInformation(null);
			}
		}
	}

	private boolean hasTableNameAndColumnName(QDEntityInfo qdEntityInfo) {
		if (qdEntityInfo.getTokens() != null && qdEntityInfo.getTokens().length > 0) {
			// Only the first token is tested, with the same two-part dot split that
			// updateTokensAsColumnName uses.
			String[] tokens = qdEntityInfo.getTokens()[0].split("\\.");
			if (tokens.length == 2) {
				return Boolean.TRUE;
			}
		}
		return Boolean.FALSE;
	}

	private int getTotalExplicitEntities(QDEntityInfo[] qdEntityInfoArr) {
		int totalEntities = qdEntityInfoArr.length;
		// Explicit entities are everything not flagged as implicit, which is why it is computed as
		// the total minus the implicit count.
		return totalEntities - getImplicitEntitiesSize(qdEntityInfoArr);
	}
	
	private int getImplicitEntitiesSize(QDEntityInfo[] qdEntityInfoArr) {
		int totalImplicitEntities = 0;
		for (QDEntityInfo qdEntityInfo : qdEntityInfoArr) {
			if (qdEntityInfo.isImplicitEntity()) {
				totalImplicitEntities++;
			}
		}
		return totalImplicitEntities;
	}
	
	private void updateEmptySpans(QueryDetails queryDetails) {
		QDEntityInfo[] qdEntityInfoArr = queryDetails.getQDEntityInfo();
		for (QDEntityInfo qdEntityInfo : qdEntityInfoArr) {
			Span span = qdEntityInfo.getSpan();
			MetaDataInfo[] metaDataInfoArr = qdEntityInfo.getMetaDataInformation();
			// A null metadata array and an empty one both count as having no column details.
			if (metaDataInfoArr == null || metaDataInfoArr.length == 0) {
				emptyColumnDetailsSpans.add(span);
			}
		}
	}
}
