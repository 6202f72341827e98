package com.zoho.nlp.ranking;

import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.NLPDetails;
import com.zoho.nlp.datamodel.DataModelAPI;
import com.zoho.nlp.datamodel.meta.DefaultType;
import com.zoho.nlp.datamodel.meta.RelationalInformation;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.function.RankedFunction;
import com.zoho.nlp.mapper.EntityInfo;
import com.zoho.nlp.mapper.MapperCombination;
import com.zoho.nlp.matchfinder.dbmeta.DBMetaMatchStage;
import com.zoho.nlp.matchfinder.dbmeta.DBMetaRank;
import com.zoho.nlp.matchfinder.dbmeta.RankStage;
import com.zoho.nlp.matchfinder.idholder.RankHolder;
import com.zoho.nlp.matchfinder.idholder.dbmeta.IDHolder;
import com.zoho.nlp.query.NLPQuery;
import com.zoho.nlp.ranking.raz.util.RankingEngineUtil;
import com.zoho.nlp.raz.dataholder.mapper.MapperCombinationMatchStage;
import com.zoho.nlp.raz.dataholder.ranking.FunctionRank;
import com.zoho.nlp.raz.util.RAZConstants;
import com.zoho.nlp.stats.LongStats;
import com.zoho.nlp.trace.NLPTracer;
import com.zoho.nlp.trace.StringTrace;
import com.zoho.nlp.trace.dataholder.TimeNotation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import opennlp.tools.util.Span;

/**
 * Ranks what the interpretation produces: mapper combinations, the NLPDetails and queries built
 * from them, and column suggestions.
 */
public class RankingEngineAPI {

	private static final Logger LOGGER = Logger.getLogger(RankingEngineAPI.class.getName());

	/**
	 * Scores every combination (setScore) and returns the best ones. A combination scoring 0 is
	 * dropped. Combinations are grouped by score, highest first, and within a score by their
	 * weakest data-model match stage. When the top score holds DIRECT or STEMMED combinations,
	 * lower scores contribute only DIRECT or STEMMED ones. Collection stops at a group with fewer
	 * entities than the first chosen combination, at maxNofCombinations (cut to it) or at
	 * RAZConstants.OUTPUT_LIMIT. In the auto-suggest flow the combinations whose every entity
	 * matched directly win outright, and otherwise only one group below the top score is taken.
	 */
	public static MapperCombination[] getSortedMapperCombinations(MapperCombination[] mapperCombinations, Integer maxNofCombinations,
			Integer totalExplicitEntities, Boolean autoSuggestFlow, DBDetails dBDetails) {
		NLPTracer.startMethodAction("RankingEngine.getSortedMapperCombinations", new StringTrace(""), true);
		Long startTime = System.currentTimeMillis();
		TreeMap<Double, Map<MapperCombinationMatchStage, List<MapperCombination>>> rankedMapperCombinations = new TreeMap<>(Collections.reverseOrder());
		List<MapperCombination> allEntitiesDirectlyMatchedCombinations = new ArrayList<>();

		for (MapperCombination mapperCombination : mapperCombinations) {
			try {
				CombinationScore combinationScore = getCombinationScore(mapperCombination, totalExplicitEntities);
				if (combinationScore.totalScore == 0) {
					continue;
				}
				MapperCombinationMatchStage matchStage = combinationScore.matchStage;
				if ((matchStage == MapperCombinationMatchStage.DIRECT || matchStage == MapperCombinationMatchStage.STEMMED)
						&& Objects.equals(combinationScore.userSelectedEntities, totalExplicitEntities)) {
					allEntitiesDirectlyMatchedCombinations.add(mapperCombination);
				}
				mapperCombination.setScore(combinationScore.totalScore);
				rankedMapperCombinations.computeIfAbsent(combinationScore.totalScore, k -> new HashMap<>())
						.computeIfAbsent(matchStage, k -> new ArrayList<>()).add(mapperCombination);
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE, "Exception occured while Ranking Mapper Combinations", e);
			}
		}
		for (Map<MapperCombinationMatchStage, List<MapperCombination>> stageWiseCombinations : rankedMapperCombinations.values()) {
			for (List<MapperCombination> combinations : stageWiseCombinations.values()) {
				combinations.sort(MAPPER_COMBINATION_COMPARATOR);
			}
		}

		if (autoSuggestFlow && !allEntitiesDirectlyMatchedCombinations.isEmpty()) {
			Long endTime = System.currentTimeMillis();
			NLPTracer.endMethodAction("RankingEngine.getSortedMapperCombinations", new StringTrace(""), true, startTime, endTime, TimeNotation.MILLI_SECOND, true);
			NLPTracer.updateStats("RankingEngine.getSortedMapperCombinations", new LongStats(endTime - startTime, true));
			return allEntitiesDirectlyMatchedCombinations.toArray(new MapperCombination[allEntitiesDirectlyMatchedCombinations.size()]);
		}

		List<MapperCombination> sortedMapperCombinations = new ArrayList<>();
		java.util.Iterator<Map<MapperCombinationMatchStage, List<MapperCombination>>> iterator = rankedMapperCombinations.values().iterator();
		boolean exactMatchAvailable = false;
		if (iterator.hasNext()) {
			Map<MapperCombinationMatchStage, List<MapperCombination>> topStages = iterator.next();
			if (topStages.containsKey(MapperCombinationMatchStage.DIRECT) || topStages.containsKey(MapperCombinationMatchStage.STEMMED)) {
				if (topStages.containsKey(MapperCombinationMatchStage.DIRECT)) {
					sortedMapperCombinations.addAll(topStages.get(MapperCombinationMatchStage.DIRECT));
				}
				if (topStages.containsKey(MapperCombinationMatchStage.STEMMED)) {
					sortedMapperCombinations.addAll(topStages.get(MapperCombinationMatchStage.STEMMED));
				}
				exactMatchAvailable = true;
			} else if (topStages.containsKey(MapperCombinationMatchStage.PARTIAL)) {
				sortedMapperCombinations.addAll(topStages.get(MapperCombinationMatchStage.PARTIAL));
			}
			if (maxNofCombinations != null && sortedMapperCombinations.size() > maxNofCombinations) {
				sortedMapperCombinations = new ArrayList<>(sortedMapperCombinations.subList(0, maxNofCombinations));
			}
		}
		int noOfIterations = 0;
		outer:
		while (iterator.hasNext() && (maxNofCombinations == null || sortedMapperCombinations.size() < maxNofCombinations)
				&& sortedMapperCombinations.size() < RAZConstants.OUTPUT_LIMIT) {
			for (Map.Entry<MapperCombinationMatchStage, List<MapperCombination>> stageEntry : iterator.next().entrySet()) {
				List<MapperCombination> equalRankedCombinations = stageEntry.getValue();
				if (!sortedMapperCombinations.isEmpty()
						&& sortedMapperCombinations.get(0).getNumberOfEntities() > equalRankedCombinations.get(0).getNumberOfEntities()) {
					break outer;
				}
				noOfIterations++;
				MapperCombinationMatchStage matchStage = stageEntry.getKey();
				if (matchStage == MapperCombinationMatchStage.DIRECT || matchStage == MapperCombinationMatchStage.STEMMED || !exactMatchAvailable) {
					sortedMapperCombinations.addAll(equalRankedCombinations);
				}
				if (maxNofCombinations != null && sortedMapperCombinations.size() >= maxNofCombinations) {
					sortedMapperCombinations = new ArrayList<>(sortedMapperCombinations.subList(0, maxNofCombinations));
					break outer;
				}
				if ((noOfIterations == 1 && autoSuggestFlow) || sortedMapperCombinations.size() >= RAZConstants.OUTPUT_LIMIT) {
					break outer;
				}
			}
		}
		Long endTime = System.currentTimeMillis();
		NLPTracer.endMethodAction("RankingEngine.getSortedMapperCombinations", new StringTrace(""), true, startTime, endTime, TimeNotation.MILLI_SECOND, true);
		NLPTracer.updateStats("RankingEngine.getSortedMapperCombinations", new LongStats(endTime - startTime, true));
		return sortedMapperCombinations.toArray(new MapperCombination[sortedMapperCombinations.size()]);
	}

	/**
	 * Orders the details by their combination's score, highest first; equal scores keep their
	 * order and details without a combination are dropped. Whole score groups are added until
	 * maxNLPDetails is reached, so ties at the cut are all kept.
	 */
	public static List<NLPDetails> getSortedNLPDetails(NLPDetails[] nlpDetailsArr, Integer maxNLPDetails, DBDetails dBDetails) {
		Map<Double, List<NLPDetails>> rankVSNLPDetails = new TreeMap<>(Collections.reverseOrder());
		for (NLPDetails nlpDetails : nlpDetailsArr) {
			MapperCombination mapperCombination = nlpDetails.getMapperCombination();
			if (mapperCombination != null) {
				Double score = mapperCombination.getScore() == null ? 0d : mapperCombination.getScore();
				rankVSNLPDetails.computeIfAbsent(score, k -> new ArrayList<>()).add(nlpDetails);
			}
		}
		List<NLPDetails> sortedNLPDetails = new LinkedList<>();
		for (List<NLPDetails> equalRankedDetails : rankVSNLPDetails.values()) {
			sortedNLPDetails.addAll(equalRankedDetails);
			if (maxNLPDetails != null && sortedNLPDetails.size() >= maxNLPDetails) {
				break;
			}
		}
		return sortedNLPDetails;
	}

	/**
	 * Queries whose combination maps every entity of the question (totalEntities) come first,
	 * then by combination score, highest first; equal ones keep their order. At most
	 * maxQueries are returned.
	 */
	public static List<NLPQuery> getSortedNLPQueries(NLPQuery[] queries, Integer maxQueries, Integer totalEntities, DBDetails dBDetails) {
		List<NLPQuery> sortedQueries = new ArrayList<>();
		for (NLPQuery query : queries) {
			sortedQueries.add(query);
		}
		sortedQueries.sort(Comparator.comparing((NLPQuery query) -> !coversAllEntities(query, totalEntities))
				.thenComparing(query -> -getScore(query)));
		if (maxQueries != null && sortedQueries.size() > maxQueries) {
			return new ArrayList<>(sortedQueries.subList(0, maxQueries));
		}
		return sortedQueries;
	}

	/**
	 * Orders columns by their rank, plus 0.75 when their default type is the one the NER type
	 * asks for (any type but NIL when it asks none) and 1 when their table is a favourite. With a
	 * mapper combination, columns reached through more or farther tables are pushed down. A
	 * column is kept once, at its best score; maxColumns caps the count when given.
	 */
	public static MetaDataInfo[] getRankedSuggestions(MetaDataInfo[] metaDataInfoArr, MapperCombination mapperCombination, String nerType,
			Integer maxColumns, DBDetails dBDetails) {
		Map<Double, List<MetaDataInfo>> scoreVSColumns = new TreeMap<>(Collections.reverseOrder());
		try {
			DefaultType requiredDefaultType = RankingEngineUtil.getRequiredDefaultType(nerType);
			for (MetaDataInfo metaDataInfo : metaDataInfoArr) {
				Double score = metaDataInfo.getRank();
				DefaultType defaultType = metaDataInfo.getDefaultType();
				if ((requiredDefaultType != null && requiredDefaultType == defaultType)
						|| (requiredDefaultType == null && defaultType != null && defaultType != DefaultType.NIL)) {
					score += 0.75;
				}
				if (Boolean.TRUE.equals(metaDataInfo.isTableFavourite())) {
					score += 1;
				}
				if (mapperCombination != null) {
					RelationalInformation relationalInformation = DataModelAPI.getRelationalInformation(mapperCombination, metaDataInfo, nerType,
							dBDetails, metaDataInfo.getClusterID());
					if (relationalInformation != null) {
						score -= (relationalInformation.getMeanRelScore() + relationalInformation.getNumberOfTablesInvolved()) * 0.02;
					}
				}
				scoreVSColumns.computeIfAbsent(score, k -> new ArrayList<>()).add(metaDataInfo);
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occured while ranking suggestions", e);
			return new MetaDataInfo[0];
		}
		Map<IDHolder, MetaDataInfo> rankedColumns = new LinkedHashMap<>();
		for (List<MetaDataInfo> equalRankedColumns : scoreVSColumns.values()) {
			for (MetaDataInfo metaDataInfo : equalRankedColumns) {
				if (maxColumns != null && rankedColumns.size() >= maxColumns) {
					break;
				}
				rankedColumns.putIfAbsent(metaDataInfo.getIDHolder(), metaDataInfo);
			}
		}
		return rankedColumns.values().toArray(new MetaDataInfo[rankedColumns.size()]);
	}

	private static boolean coversAllEntities(NLPQuery query, Integer totalEntities) {
		MapperCombination mapperCombination = query.getNLPDetails() == null ? null : query.getNLPDetails().getMapperCombination();
		return mapperCombination != null && totalEntities != null && mapperCombination.getNumberOfEntities() >= totalEntities;
	}

	private static double getScore(NLPQuery query) {
		MapperCombination mapperCombination = query.getNLPDetails() == null ? null : query.getNLPDetails().getMapperCombination();
		return mapperCombination == null || mapperCombination.getScore() == null ? 0d : mapperCombination.getScore();
	}

	/**
	 * The score of one combination: the sum of its columns' ranks, multiplied by one plus the
	 * number of DIRECT or STEMMED matches, averaged over the question's entities, less a penalty
	 * that grows with relational distance and tables involved and shrinks as the data-model match
	 * probability rises; plus two per entity, 100 per column the user picked and the share of
	 * criteria repeating a column, less 0.2 per primary or lookup column matched loosely without
	 * a count function.
	 */
	private static CombinationScore getCombinationScore(MapperCombination mapperCombination, Integer totalExplicitEntities) {
		CombinationScore combinationScore = new CombinationScore();
		EntityInfo[] entityInfoArr = mapperCombination.getEntityInfoArr();
		int numberOfEntities = (totalExplicitEntities == null || totalExplicitEntities == 0) ? Math.max(1, entityInfoArr.length) : totalExplicitEntities;
		double entitiesScore = 0.0;
		double totalMatchProb = 0.0;
		int directMatchCount = 1;
		int illegalEntities = 0;
		int criteriaEntities = 0;
		int criteriaDuplicates = 0;
		Set<IDHolder> traversedCriteriaIDHolders = new HashSet<>();

		for (EntityInfo entityInfo : entityInfoArr) {
			MetaDataInfo metaDataInfo = entityInfo.getMetaDataInformation();
			entitiesScore += metaDataInfo.getRank();
			if (Boolean.TRUE.equals(metaDataInfo.isColumnSelectedByUser())) {
				combinationScore.userSelectedEntities++;
			}
			DBMetaMatchStage dbMetaMatchStage = DBMetaMatchStage.MISC;
			RankHolder dataModelRank = metaDataInfo.getRank(RankStage.DataModel);
			if (dataModelRank instanceof DBMetaRank) {
				DBMetaRank dbMetaRank = (DBMetaRank) dataModelRank;
				dbMetaMatchStage = dbMetaRank.getMetaMatchStage();
				entitiesScore += metaDataInfo.getDoubleValueOfDataModelRank();
				totalMatchProb += dbMetaRank.getProbability() == null ? 0 : dbMetaRank.getProbability();
			}
			if (dbMetaMatchStage == DBMetaMatchStage.DIRECT || dbMetaMatchStage == DBMetaMatchStage.STEMMED) {
				directMatchCount++;
			}
			if (isIllegalEntity(metaDataInfo, dbMetaMatchStage)) {
				illegalEntities++;
			}
			Span[] criteriaValueSpans = entityInfo.getCriteriaValueSpans();
			if (criteriaValueSpans != null && criteriaValueSpans.length > 0) {
				criteriaEntities++;
				if (!traversedCriteriaIDHolders.add(metaDataInfo.getIDHolder())) {
					criteriaDuplicates++;
				}
			}
			combinationScore.matchStage = getWeakerStage(combinationScore.matchStage, dbMetaMatchStage);
		}
		double criteriaScore = criteriaEntities == 0 ? 0.0 : (double) criteriaDuplicates / criteriaEntities;
		double avgMatchProb = totalMatchProb / numberOfEntities;
		double relationalDistance = mapperCombination.getDistance() == null ? 0.0 : mapperCombination.getDistance();
		double aggEntitiesScore = (entitiesScore * directMatchCount) / numberOfEntities
				- ((1.0 - avgMatchProb + 0.01) * (relationalDistance + mapperCombination.getInvolvedTblsCount()) * 0.2);
		aggEntitiesScore += combinationScore.userSelectedEntities * 100 + criteriaScore;
		combinationScore.totalScore = aggEntitiesScore + entityInfoArr.length * 2 - 0.2 * illegalEntities;
		return combinationScore;
	}

	/**
	 * The stage only weakens, DIRECT to STEMMED to PARTIAL; other data-model stages leave it.
	 */
	private static MapperCombinationMatchStage getWeakerStage(MapperCombinationMatchStage matchStage, DBMetaMatchStage dbMetaMatchStage) {
		if (dbMetaMatchStage == DBMetaMatchStage.PARTIAL) {
			return MapperCombinationMatchStage.PARTIAL;
		}
		if (dbMetaMatchStage == DBMetaMatchStage.STEMMED && matchStage == MapperCombinationMatchStage.DIRECT) {
			return MapperCombinationMatchStage.STEMMED;
		}
		return matchStage;
	}

	/**
	 * A primary or lookup column that matched other than DIRECT, STEMMED or MISC and has no
	 * count or distinct-count function ranked.
	 */
	private static boolean isIllegalEntity(MetaDataInfo metaDataInfo, DBMetaMatchStage dbMetaMatchStage) {
		if (metaDataInfo.getColumnID() == null || !Boolean.TRUE.equals(metaDataInfo.isPrimaryOrLookupColumn())
				|| dbMetaMatchStage == DBMetaMatchStage.DIRECT || dbMetaMatchStage == DBMetaMatchStage.STEMMED || dbMetaMatchStage == DBMetaMatchStage.MISC) {
			return false;
		}
		RankHolder functionRank = metaDataInfo.getRank(RankStage.Function);
		if (functionRank instanceof FunctionRank) {
			for (RankedFunction rankedFunction : ((FunctionRank) functionRank).getFunctionRank()) {
				if (rankedFunction != null && ("count".equals(rankedFunction.getFunction()) || "dc".equals(rankedFunction.getFunction()))) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Fewer entities first; equal counts compare column IDs position by position, skipping pairs
	 * where either ID is null.
	 */
	private static final Comparator<MapperCombination> MAPPER_COMBINATION_COMPARATOR = (first, second) -> {
		EntityInfo[] firstEntities = first.getEntityInfoArr();
		EntityInfo[] secondEntities = second.getEntityInfoArr();
		if (firstEntities.length != secondEntities.length) {
			return Integer.compare(firstEntities.length, secondEntities.length);
		}
		for (int i = 0; i < firstEntities.length; i++) {
			Long firstColumnID = firstEntities[i].getMetaDataInformation().getColumnID();
			Long secondColumnID = secondEntities[i].getMetaDataInformation().getColumnID();
			if (firstColumnID != null && secondColumnID != null && !firstColumnID.equals(secondColumnID)) {
				return firstColumnID.compareTo(secondColumnID);
			}
		}
		return 0;
	};

	private static class CombinationScore {
		private double totalScore;
		private int userSelectedEntities;
		private MapperCombinationMatchStage matchStage = MapperCombinationMatchStage.DIRECT;
	}
}
