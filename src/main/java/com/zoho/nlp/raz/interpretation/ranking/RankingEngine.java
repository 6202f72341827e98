/*
 * Orders query interpretations and metadata columns by score for the ranking interface. Mapper
 * combinations are scored one by one, either through an executor or inline. They are grouped by
 * descending score and then by match stage, and each group is sorted before a final pass picks the
 * survivors by stage, entity count and limits. Column suggestions get an additive heuristic score
 * from their cached ranks, default type, favourite flag, column property, priority and synonyms.
 * The columns are bucketed by that score, read back from highest to lowest, and cut down to unique
 * column IDs and an optional limit.
 */
package com.zoho.nlp.raz.interpretation.ranking;

import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.matchfinder.dbmeta.RankStage;
import com.zoho.nlp.matchfinder.dbmeta.RelationalDistanceRank;
import com.zoho.nlp.matchfinder.dbmeta.UsageFrequencyRank;
import com.zoho.nlp.matchfinder.idholder.dbmeta.IDHolder;
import com.zoho.nlp.ranking.raz.RankingEngineInterface;
import com.zoho.nlp.raz.RAZDetails;
import com.zoho.nlp.autosuggestion.datastructure.ASSpan;
import com.zoho.nlp.raz.dataholder.QueryInfo;
import com.zoho.nlp.raz.dataholder.mapper.MapperCombination;
import com.zoho.nlp.raz.dataholder.mapper.MapperCombinationComparator;
import com.zoho.nlp.raz.dataholder.mapper.MapperCombinationMatchStage;
import com.zoho.nlp.raz.dataholder.ranking.UniqueDataRank;
import com.zoho.nlp.raz.datamodel.data.ColumnDataAPI;
import com.zoho.nlp.datamodel.meta.ColumnPriority;
import com.zoho.nlp.datamodel.meta.ColumnProperty;
import com.zoho.nlp.datamodel.meta.DefaultType;
import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.datamodel.meta.RelationalInformation;
import com.zoho.nlp.raz.datamodelapi.DataModelAPI;
import com.zoho.nlp.raz.util.RAZConstants;
import com.zoho.nlp.raz.util.RAZUtil;
import com.zoho.nlp.stats.LongStats;
import com.zoho.nlp.trace.StringTrace;
import com.zoho.nlp.trace.dataholder.TimeNotation;
import com.zoho.nlp.trace.NLPTracer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class RankingEngine implements RankingEngineInterface {

	/**
	 * Shared logger for failures in scoring and ranking. The null-message log in
	 * getRankedColumnsForAutoSuggest makes its own logger under the same name.
	 */
	private static final Logger LOGGER = Logger.getLogger( RankingEngine.class.getName() );

	/**
	 * Ranks and sorts all the available RAZ Details in descending order.
	 */
	@Override
	public List<RAZDetails> getSortedRAZDetails(RAZDetails[] razDetailsArr, Integer maxRazDetails)
	{		
		// Reverse-ordered TreeMap, so iteration runs from the highest score down, and each list
		// keeps input order for equal scores.
		Map<Double, List<RAZDetails>> rankVSRAZDetails = new TreeMap<Double, List<RAZDetails>>(Collections.reverseOrder());

		for (RAZDetails razDetails : razDetailsArr) {
			MapperCombination mapperCombination = razDetails.getMapperCombination();
			// Entries without a mapper combination have no score, so they are left out of the
			// result entirely.
			if(mapperCombination != null)
			{
				Double rank = mapperCombination.getScore();
				if(rankVSRAZDetails.containsKey(rank))
				{
					rankVSRAZDetails.get(rank).add(razDetails);
				}
				else
				{
					List<RAZDetails> razDetailsList = new ArrayList<RAZDetails>();
					razDetailsList.add(razDetails);
					rankVSRAZDetails.put(rank, razDetailsList);
				}
			}
		}

		List<RAZDetails> sortedRAZDetails = new LinkedList<RAZDetails>();	
		for (Map.Entry<Double, List<RAZDetails>> entry : rankVSRAZDetails.entrySet()) 
		{
			List<RAZDetails> tempRAZDetailsList = entry.getValue();

			if(tempRAZDetailsList != null && tempRAZDetailsList.size() > 0)
			{
				sortedRAZDetails.addAll(tempRAZDetailsList);
			}

			// The limit is checked only after a whole score group has been added, so ties are
			// never split. With scores 0.9, 0.9, 0.7 and a limit of 1, both 0.9 entries come back.
			if(sortedRAZDetails.size() >= maxRazDetails)
			{
				break;
			}
		}
		return sortedRAZDetails;
	}

	@Override
	public MapperCombination[] getSortedMapperCombinations(MapperCombination[] mapperCombinations, Integer maxNofCombinations, Integer totalExplicitEntities, Boolean onlyCriteria, Boolean autoSuggestFlow)
	{
		NLPTracer.startMethodAction("RankingEngine.getSortedMapperCombinations", new StringTrace(""), Boolean.TRUE);
		Long startTime = System.currentTimeMillis();
		// Score (highest first) maps to match stage, which maps to the combinations sharing that
		// exact score and stage.
		TreeMap<Double, Map<MapperCombinationMatchStage, ArrayList<MapperCombination>>> rankedMapperCombinations = new TreeMap<Double, Map<MapperCombinationMatchStage, ArrayList<MapperCombination>>>(Collections.reverseOrder());

		ArrayList< Callable<ModuleScoreHolder> > taskList = new ArrayList< Callable<ModuleScoreHolder> >();
		// Collects combinations whose stage is DIRECT or STEMMED and whose explicit entity count
		// equals the caller's total. In the autosuggest flow these short-circuit the whole
		// ranking.
		List<MapperCombination> allEntitiesDirectlyMatchedEntitesCombinations = new ArrayList<>();
		if(RAZUtil.isRankingEngineMultiThreadFlowEnabled())
		{
			for( MapperCombination mapperCombination : mapperCombinations )
			{
				Callable< ModuleScoreHolder > task = new RankingEngineCallable(mapperCombination, totalExplicitEntities);
				taskList.add(task);
			}

			List< Future< ModuleScoreHolder > > taskResults = new ArrayList< Future<ModuleScoreHolder> >();
			try 
			{
				// invokeAll returns futures in task order, so future k below belongs to
				// mapperCombinations[k]. If it throws, taskResults stays the empty list created
				// above and nothing is ranked.
				taskResults = RAZUtil.getRankingEngineExecutorService().invokeAll(taskList);
			}
			catch (Exception e) 
			{
				LOGGER.log(Level.SEVERE, "Exception occured while doing ranking using multi threads", e);
			}

			if(taskResults != null)
			{
				for( int k = 0; k < taskResults.size(); k++ )
				{    
					Future< ModuleScoreHolder > future = taskResults.get(k);    

					try
					{
						if(future != null)
						{
							MapperCombination mapperCombination = mapperCombinations[k];
							ModuleScoreHolder moduleScoreHolder = future.get();

							Double mapperSetScore = moduleScoreHolder.getTotalScore();
							// A zero total drops the combination from the ranking entirely.
							if(mapperSetScore != 0)
							{
								MapperCombinationMatchStage mapperCombinationMatchStage = moduleScoreHolder.getMapperCombinationMatchStage();
								Integer mapperCombTotalExplicitEntities = moduleScoreHolder.getTotalExplicitEntities();								
								if( (mapperCombinationMatchStage.equals(MapperCombinationMatchStage.DIRECT) || mapperCombinationMatchStage.equals(MapperCombinationMatchStage.STEMMED)) 
										&& Objects.equals(mapperCombTotalExplicitEntities, totalExplicitEntities)) {
									allEntitiesDirectlyMatchedEntitesCombinations.add( mapperCombination );
								}

								if(mapperSetScore != null)
								{	
									// The computed score is written back onto the combination, so
									// later callers such as getSortedMapperComb and
									// getSortedRAZDetails read it from there.
									mapperCombination.setScore(mapperSetScore);
									Map<MapperCombinationMatchStage, ArrayList<MapperCombination>> stageWiseMapperCombination;
									if(rankedMapperCombinations.containsKey(mapperSetScore))
									{
										stageWiseMapperCombination = rankedMapperCombinations.get(mapperSetScore);
									}
									else
									{
										stageWiseMapperCombination = new HashMap<MapperCombinationMatchStage, ArrayList<MapperCombination>>();
									}

									ArrayList<MapperCombination> tempMapperCombinations = stageWiseMapperCombination.containsKey(mapperCombinationMatchStage) ? stageWiseMapperCombination.get(mapperCombinationMatchStage) : new ArrayList<MapperCombination>();
									tempMapperCombinations.add(mapperCombination);
									stageWiseMapperCombination.put(mapperCombinationMatchStage, tempMapperCombinations);
									rankedMapperCombinations.put(mapperSetScore, stageWiseMapperCombination);
								}
							}
						}
						else
						{
							LOGGER.log(Level.SEVERE,"future is null while finding Ranking Mapper Combinations");
						}
					}
					catch (InterruptedException | ExecutionException e) 
					{
						LOGGER.log(Level.SEVERE,"Exception occured while Ranking Mapper Combinations");
					}
				}
			}
		}
		else
		{	
			for( MapperCombination mapperCombination : mapperCombinations )
			{
				try 
				{
					// The sequential path scores each combination in the calling thread with the
					// same logic as the executor path. An exception skips only that combination.
					RankingEngineCallable task = new RankingEngineCallable(mapperCombination, totalExplicitEntities);
					ModuleScoreHolder moduleScoreHolder = task.getAggScore();					

					Double mapperSetScore = moduleScoreHolder.getTotalScore();
					if(mapperSetScore != 0)
					{
						MapperCombinationMatchStage mapperCombinationMatchStage = moduleScoreHolder.getMapperCombinationMatchStage();
						Integer mapperCombTotalExplicitEntities = moduleScoreHolder.getTotalExplicitEntities();								
						if( (mapperCombinationMatchStage.equals(MapperCombinationMatchStage.DIRECT) || mapperCombinationMatchStage.equals(MapperCombinationMatchStage.STEMMED)) 
								&& Objects.equals(mapperCombTotalExplicitEntities, totalExplicitEntities)) {
							allEntitiesDirectlyMatchedEntitesCombinations.add( mapperCombination );
						}

						if(mapperSetScore != null)
						{
							//Use map(rank, arrayOfMapperCombination)
							mapperCombination.setScore(mapperSetScore);
							Map<MapperCombinationMatchStage, ArrayList<MapperCombination>> stageWiseMapperCombination;
							if(rankedMapperCombinations.containsKey(mapperSetScore))
							{
								stageWiseMapperCombination = rankedMapperCombinations.get(mapperSetScore);
							}
							else
							{
								stageWiseMapperCombination = new HashMap<MapperCombinationMatchStage, ArrayList<MapperCombination>>();
							}
							ArrayList<MapperCombination> tempMapperCombinations = stageWiseMapperCombination.containsKey(mapperCombinationMatchStage) ? stageWiseMapperCombination.get(mapperCombinationMatchStage) : new ArrayList<MapperCombination>();
							tempMapperCombinations.add(mapperCombination);
							stageWiseMapperCombination.put(mapperCombinationMatchStage, tempMapperCombinations);
							rankedMapperCombinations.put(mapperSetScore, stageWiseMapperCombination);
						}
					}
				} 
				catch (Exception e) 
				{
					LOGGER.log(Level.SEVERE,"Exception occured while Ranking Mapper Combinations");
				}
			}
		}

		// Sorts every score-and-stage list with MapperCombinationComparator, so the first element
		// of each list is the one used for entity-count comparisons below.
		reOrderCombinations(rankedMapperCombinations);

		ArrayList<MapperCombination> sortedMapperCombinations = new ArrayList<MapperCombination>();
		// When all explicit entities were matched directly or stemmed, autosuggest returns exactly
		// those combinations in input order, skipping score-based selection.
		if(autoSuggestFlow && allEntitiesDirectlyMatchedEntitesCombinations.size() > 0) {
			return allEntitiesDirectlyMatchedEntitesCombinations.toArray(new MapperCombination[allEntitiesDirectlyMatchedEntitesCombinations.size()]);
		}

		// The map itself is ordered in descending order of score
		int noOfIterations = 0;

		Iterator it = rankedMapperCombinations.entrySet().iterator();
		boolean exactMatchAvailable = false;
		// Only the top score is seeded here. DIRECT goes first, then STEMMED. If either exists,
		// PARTIAL at that score is ignored, and exactMatchAvailable later suppresses non-exact
		// groups at lower scores. Without an exact stage, only PARTIAL is taken, and any other
		// stage at the top score is dropped.
		if(it.hasNext()) {
			Map.Entry<Double, Map<MapperCombinationMatchStage, ArrayList<MapperCombination>>> firstEntry = (Map.Entry<Double, Map<MapperCombinationMatchStage, ArrayList<MapperCombination>>>)it.next();
			if(firstEntry.getValue().containsKey(MapperCombinationMatchStage.DIRECT) || firstEntry.getValue().containsKey(MapperCombinationMatchStage.STEMMED)) {
				ArrayList<MapperCombination> directMatches = firstEntry.getValue().get(MapperCombinationMatchStage.DIRECT);
				if(directMatches!=null)
					sortedMapperCombinations.addAll(directMatches);
				
				ArrayList<MapperCombination> stemmedMatches = firstEntry.getValue().get(MapperCombinationMatchStage.STEMMED);
				if(stemmedMatches!=null)
					sortedMapperCombinations.addAll(stemmedMatches);
					
				exactMatchAvailable=true;
			}
			else if(firstEntry.getValue().containsKey(MapperCombinationMatchStage.PARTIAL)) {
				sortedMapperCombinations.addAll(firstEntry.getValue().get(MapperCombinationMatchStage.PARTIAL));
			}
		}
		rankLoop:
		while(it.hasNext()) {
			Map.Entry<Double, Map<MapperCombinationMatchStage, ArrayList<MapperCombination>>> entry = (Map.Entry<Double, Map<MapperCombinationMatchStage, ArrayList<MapperCombination>>>)it.next();
			Map<MapperCombinationMatchStage, ArrayList<MapperCombination>> stageWiseMapperCombination = entry.getValue();

			// Stages inside one score sit in a HashMap, so the order in which they are visited is
			// not fixed.
			for (Map.Entry<MapperCombinationMatchStage, ArrayList<MapperCombination>> entry1 : stageWiseMapperCombination.entrySet()) {
				ArrayList<MapperCombination> equalRankedCombintaionList = entry1.getValue();
				MapperCombinationMatchStage mapperMatchStage = entry1.getKey();

				if(!sortedMapperCombinations.isEmpty())
				{
					// Uses the first element of each list as a representative. For example, 2
					// measures, 1 dimension and 0 criteria give 3. A group with fewer entities
					// than the current leader stops the remaining stages of this score, and the
					// loop moves on to the next score.
					Integer prevSize = getNumberOfEntities(sortedMapperCombinations.get(0));
					Integer curSize = getNumberOfEntities(equalRankedCombintaionList.get(0));
					if(prevSize > curSize) {
						break;
					}
					//for information purposes
					if(prevSize < curSize) {
						LOGGER.log(Level.SEVERE, "Possibility of error in ranking engine. Combination with lesser thrashed entities are available, which failed to make it to the top");
					}
				}

				// Counts every group that passes the entity check, including non-exact groups that
				// are skipped because an exact match exists.
				noOfIterations++;
				if(mapperMatchStage.equals(MapperCombinationMatchStage.DIRECT) || mapperMatchStage.equals(MapperCombinationMatchStage.STEMMED))
				{
					sortedMapperCombinations.addAll(equalRankedCombintaionList);
				}
				else
				{
					if(!exactMatchAvailable)
					{
						sortedMapperCombinations.addAll(equalRankedCombintaionList);
					}
				}

				Integer sortedMapperComboSize = sortedMapperCombinations.size();
				// In the autosuggest flow, the first group that passes the entity check ends the
				// ranking: no later group or score is added.
				if(noOfIterations == 1 && autoSuggestFlow)
				{
					//needed check to handle last score having more equal combinations
					if(maxNofCombinations != null && sortedMapperComboSize >= maxNofCombinations)
					{
						// Copies the sublist so the result no longer depends on the larger backing
						// list.
						sortedMapperCombinations = new ArrayList<MapperCombination>(sortedMapperCombinations.subList(0, maxNofCombinations));
					}
					break rankLoop;
				}
				else
				{
					// Outside the first autosuggest group, reaching maxNofCombinations trims to
					// the limit and leaves this score's stage loop. Groups at later scores can
					// still be appended, but each is trimmed back to the limit again.
					if(maxNofCombinations != null && sortedMapperComboSize >= maxNofCombinations)
					{
						sortedMapperCombinations = new ArrayList<MapperCombination>(sortedMapperCombinations.subList(0, maxNofCombinations));
						break;
					}
				}		

				// OUTPUT_LIMIT ends the ranking: no later score is added.
				if(sortedMapperComboSize >= RAZConstants.OUTPUT_LIMIT)
				{
					break rankLoop;
				}
			}
		}

		Long endTime = System.currentTimeMillis();
		NLPTracer.endMethodAction("RankingEngine.getSortedMapperCombinations", new StringTrace(""), Boolean.TRUE, startTime, endTime, TimeNotation.MILLI_SECOND, Boolean.TRUE);
		NLPTracer.updateStats("RankingEngine.getSortedMapperCombinations", new LongStats(endTime - startTime, Boolean.TRUE));
		// Returns in the order built above: seeded top-score groups, then accepted lower-score
		// groups.
		return sortedMapperCombinations.toArray(new MapperCombination[sortedMapperCombinations.size()]);
	}

	/**
	 * Re-sorts combinations by their stored score, highest first, keeping input order for ties. If
	 * any score is null, the original array comes back unchanged.
	 */
	public MapperCombination[] getSortedMapperComb(MapperCombination[] mapperCombArr)
	{
		Map<Double, List<MapperCombination>> scoreVSMapperCombList = new TreeMap<Double, List<MapperCombination>>(Collections.reverseOrder());
		for(MapperCombination mapperComb: mapperCombArr)
		{
			Double score = mapperComb.getScore();

			if(score==null)
			{
				return mapperCombArr;
			}

			if(scoreVSMapperCombList.containsKey(score))
			{
				scoreVSMapperCombList.get(score).add(mapperComb);
			}
			else
			{
				List<MapperCombination> tempComp = new ArrayList<MapperCombination>();
				tempComp.add(mapperComb);
				scoreVSMapperCombList.put(score, tempComp);			  
			}
		}
		List<MapperCombination> mapperCombinationList = new ArrayList<MapperCombination>();
		Iterator iterator = scoreVSMapperCombList.entrySet().iterator();
		while(iterator.hasNext()) 
		{
			Map.Entry<Double, List<MapperCombination>> entry = (Map.Entry<Double, List<MapperCombination>>)iterator.next();
			List<MapperCombination> value = entry.getValue();
			mapperCombinationList.addAll(value);
		}
		return mapperCombinationList.toArray(new MapperCombination[mapperCombinationList.size()]);
	}

	/**
	 * Entity count is the sum of the measure, dimension and criteria array lengths. All three
	 * arrays must be non-null.
	 */
	private Integer getNumberOfEntities(MapperCombination mapperCombination) {
		Integer size=0;
		size+=mapperCombination.getMeasureEntityInformation().length;
		size+=mapperCombination.getDimensionEntityInformation().length;
		size+=mapperCombination.getCriteriaEntityInformation().length;
		return size;
	}

	/**
	 * Keeps only the queries with the largest getQueryInfoLength. With lengths 3, 5 and 5, just
	 * the two length-5 queries are returned. Empty input gives an empty array.
	 */
	public QueryInfo[] getSortedQuery(QueryInfo[] queriesInfo)
	{
		TreeMap<Integer, ArrayList<QueryInfo>> noOfEntititesWiseQuery = new TreeMap<Integer, ArrayList<QueryInfo>>(Collections.reverseOrder());

		for(QueryInfo queryInfo: queriesInfo)
		{
			Integer totalEntities = queryInfo.getQueryInfoLength();
			if(noOfEntititesWiseQuery.containsKey(totalEntities)) {
				noOfEntititesWiseQuery.get(totalEntities).add(queryInfo);
			}
			else {
				ArrayList<QueryInfo> tempQueryList = new ArrayList<QueryInfo>();
				tempQueryList.add(queryInfo);
				noOfEntititesWiseQuery.put(totalEntities, tempQueryList);
			}
		}

		ArrayList<QueryInfo> sortedQueries=new ArrayList<QueryInfo>();
		Iterator it = noOfEntititesWiseQuery.entrySet().iterator();
		if(it.hasNext()) {
			Map.Entry<Integer, ArrayList<QueryInfo>> entry = (Map.Entry<Integer, ArrayList<QueryInfo>>)it.next();
			sortedQueries.addAll(entry.getValue());
		}
		return sortedQueries.toArray(new QueryInfo[sortedQueries.size()]);
	}


	/**
	 * Sorts in place, so the lists inside rankedMapperCombinations are changed directly and the
	 * map structure is left as is.
	 */
	private void reOrderCombinations(TreeMap<Double, Map<MapperCombinationMatchStage, ArrayList<MapperCombination>>> rankedMapperCombinations) {
		Iterator it = rankedMapperCombinations.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<Double, Map<MapperCombinationMatchStage, ArrayList<MapperCombination>>> item = (Map.Entry<Double, Map<MapperCombinationMatchStage, ArrayList<MapperCombination>>>)it.next();
			Map<MapperCombinationMatchStage, ArrayList<MapperCombination>> stageWiseMapperCombination = item.getValue();

			Iterator it1 = stageWiseMapperCombination.entrySet().iterator();
			while(it1.hasNext()) {
				Map.Entry<MapperCombinationMatchStage, ArrayList<MapperCombination>> item1 = (Map.Entry<MapperCombinationMatchStage, ArrayList<MapperCombination>>)it1.next();
				ArrayList<MapperCombination> mapperCombinationArr=item1.getValue();
				Collections.sort(mapperCombinationArr, new MapperCombinationComparator());
			}
		}
	}

	/**
	 * Ascending by usage-frequency rank, so the least-used columns come first. Both items must
	 * carry a UsageFrequency rank.
	 */
	private static final Comparator<MetaDataInfo> USAGE_COUNT_COMPARATOR = new Comparator<MetaDataInfo>() {
		@Override
		public int compare(MetaDataInfo cd1, MetaDataInfo cd2) {
			if(((UsageFrequencyRank)cd1.getRank(RankStage.UsageFrequency)).getRank() > ((UsageFrequencyRank)cd2.getRank(RankStage.UsageFrequency)).getRank()) {
				return 1;
			} else if(((UsageFrequencyRank)cd2.getRank(RankStage.UsageFrequency)).getRank() > ((UsageFrequencyRank)cd1.getRank(RankStage.UsageFrequency)).getRank()) {
				return -1;
			} else {
				return 0;
			}
		}
	};

	@Override
	public List<MetaDataInfo> getRankedColumnsForAutoSuggest(List<MetaDataInfo> columnDetailsList, Long dbID, Long clusterId, HttpServletRequest request) {
		// Same ranking with no named-entity type, so any column whose default type is not NIL
		// earns the default-type bonus.
		return getRankedColumnsForAutoSuggest(columnDetailsList, null, dbID, clusterId, request);
	}
	@Override
	public List<MetaDataInfo> getRankedColumnsForAutoSuggest(List<MetaDataInfo> columnDetailsList, String nerType, Long dbID, Long clusterId, HttpServletRequest request) {

		Long startTime = System.currentTimeMillis();
		NLPTracer.startMethodAction("RankingEngine.getRankedColumnsForAutoSuggest", new StringTrace(""), Boolean.TRUE);

		HashMap<Double, List<MetaDataInfo>> rankedMetaDataInformationList = new HashMap<>();
		for(MetaDataInfo columnDetails : columnDetailsList)
		{
			// If scoring throws, the column falls back to score 0.0 and still appears in the
			// output, only lower down.
			Double score = 0.0;
			try {
				score = getASColumnDetailScore(columnDetails, nerType, dbID, clusterId, request);
			} catch (Exception ex) {
				Logger.getLogger(RankingEngine.class.getName()).log(Level.SEVERE, null, ex);
			}
			if(rankedMetaDataInformationList.containsKey(score)) {
				rankedMetaDataInformationList.get(score).add(columnDetails);
			}
			else {
				List<MetaDataInfo> columnDetailsHolderList = new ArrayList<>();
				columnDetailsHolderList.add(columnDetails);
				rankedMetaDataInformationList.put(score, columnDetailsHolderList);
			}
		}
		// HashMap keys carry no order, so the distinct scores are sorted ascending and then
		// reversed. Columns sharing a score keep their input order.
		List<Double> scoreList=new ArrayList<>(rankedMetaDataInformationList.keySet());

		Collections.sort(scoreList);
		Collections.reverse(scoreList);

		List<MetaDataInfo> rankedList = new ArrayList<>();
		for(Double val : scoreList) {
			rankedList.addAll(rankedMetaDataInformationList.get(val));
		}

		NLPTracer.endMethodAction("RankingEngine.getRankedColumnsForAutoSuggest", new StringTrace(""), startTime, System.currentTimeMillis(), TimeNotation.MILLI_SECOND);
		return rankedList;
	}

	@Deprecated
	public void rankMetaDataInformationByMetaDataScore(List<MetaDataInfo> columnDeatils) {
		Collections.sort(columnDeatils, USAGE_COUNT_COMPARATOR);
	}	

	/**
	 * Additive score. Take relational rank 2, usage 5, unique-data rank 3, a matching default
	 * type, a favourite table, a non-primary column and synonyms: that gives
	 * 2+0.5+0.3+0.75+1+1+0.1 = 5.65, plus the priority score.
	 */
	private Double getASColumnDetailScore(MetaDataInfo columnDetails, String nerType, Long dbID, Long clusterId, HttpServletRequest request) {
		DefaultType requiredDefaultType = RankingEngineUtil.getRequiredDefaultType(nerType);
		Double score = 0.0;

		RelationalDistanceRank relRank = (RelationalDistanceRank)columnDetails.getRank(RankStage.RelationalDistance);
		if(relRank!=null)	{
			score+=relRank.getRank();
		}

		UsageFrequencyRank usageFreq = (UsageFrequencyRank)columnDetails.getRank(RankStage.UsageFrequency);
		if(usageFreq!=null) {
			// Usage frequency and unique-data rank are both divided by 10, so they weigh less than
			// relational distance.
			score += usageFreq.getRank()/10d;
		}

		UniqueDataRank uniqueDataRank = (UniqueDataRank)columnDetails.getRank(RankStage.UniqueDataCount);
		// The unique-data rank is computed once from the column's distinct count and the largest
		// distinct count in the database. It is then stored on the column through updateRank, so
		// later scoring of the same object skips both lookups.
		if(uniqueDataRank == null)
		{
			int actualCount =  ColumnDataAPI.getDistinctDataCount(columnDetails.getIDHolder(), dbID, clusterId, request);
			int maxCount = ColumnDataAPI.getMaximumDistinctDataCountInAColumn(dbID, clusterId, request);
			uniqueDataRank = new UniqueDataRank(actualCount, maxCount);
			columnDetails.updateRank(RankStage.UniqueDataCount, uniqueDataRank);
		}
		score += uniqueDataRank.getRank()/10d;


		DefaultType columnDefaultTypeHolder = columnDetails.getDefaultType();
		// With a required type, only an exact match earns 0.75. Without one, any type other than
		// NIL does. The column's default type must be non-null.
		if((requiredDefaultType != null && columnDefaultTypeHolder.equals(requiredDefaultType)) || (requiredDefaultType== null && !columnDefaultTypeHolder.equals(DefaultType.NIL))) {
			score+=0.75;
		}

		if(columnDetails.isTableFavourite())	{
			score+=1;
		}

		ColumnProperty columnProperty = columnDetails.getColumnProperty();
		ColumnPriority columnPriority = columnDetails.getColumnPriority();
		// Primary, lookup, or otherwise flagged primary-or-lookup columns lose 0.5. Every other
		// column gains 1, a swing of 1.5.
		score+= columnProperty.equals(ColumnProperty.PRIMARY) || columnProperty.equals(ColumnProperty.LOOKUP) || columnDetails.isPrimaryOrLookupColumn() ? -0.5 :  1;

		score+=RankingEngineUtil.getColumnPriorityScore(columnPriority);

		String[] holder = columnDetails.getSynonyms();
		if(holder!=null && holder.length > 0) {
			score+=0.1;
		}

		return score;
	}


	/**
	 * Varargs entry without a named-entity type. It delegates with no column limit.
	 */
	public MetaDataInfo[] getRankedSuggestions(Long dbID, Long clusterId, HttpServletRequest request, Pair<MapperCombination, MetaDataInfo[]> ...mapperCombinationSuggestionColumnsPairArr) {
		return getRankedSuggestions(mapperCombinationSuggestionColumnsPairArr, null, dbID, clusterId, request);
	}

	@Override
	public MetaDataInfo[] getRankedSuggestions(Long dbID, Long clusterId, HttpServletRequest request, String nerType, Pair<MapperCombination, MetaDataInfo[]> ...mapperCombinationSuggestionColumnsPairArr) {
		return getRankedSuggestions(mapperCombinationSuggestionColumnsPairArr, nerType, dbID, clusterId, request);
	}
	
	/**
	 * Passes a null maxColumns, which means every unique column is returned.
	 */
	public MetaDataInfo[] getRankedSuggestions(Pair<MapperCombination, MetaDataInfo[]>[] mapperCombinationSuggestionColumnsPairArr, String nerType, Long dbID, Long clusterId, HttpServletRequest request){
		return getRankedSuggestions(mapperCombinationSuggestionColumnsPairArr, nerType, null, dbID, clusterId, request);
	}
	
	private HashMap<Double, List<MetaDataInfo>> getScoreWiseMetaDataInformation(Pair<MapperCombination, MetaDataInfo[]> [] mapperCombinationSuggestionColumnsPairArr, String nerType, Long dbID, Long clusterId, HttpServletRequest request)
	{
		HashMap<Double, List<MetaDataInfo>> scoreColumnListMap = new HashMap<>();
		for(Pair<MapperCombination, MetaDataInfo[]> mapperCombinationSuggestionColumns : mapperCombinationSuggestionColumnsPairArr) {
			MetaDataInfo[] columnDetailsArr = mapperCombinationSuggestionColumns.getSecond();
			for(MetaDataInfo columnDetails : columnDetailsArr) {
				Double score = getASColumnDetailScore(columnDetails, nerType, dbID, clusterId, request);
				// Columns farther from the combination's tables are penalised. A mean relational
				// score of 1.5 across 2 tables lowers the score by (1.5+2)*0.02 = 0.07.
				RelationalInformation relationalInformation = DataModelAPI.getRelationalInformation(mapperCombinationSuggestionColumns.getFirst(), columnDetails, nerType, dbID, columnDetails.getClusterID(), request);
				if(relationalInformation != null)
					score = score  - (relationalInformation.getMeanRelScore() + relationalInformation.getNumberOfTablesInvolved())*0.02;
				// Exact Double equality buckets the columns, so only identical computed scores
				// share a bucket.
				if(scoreColumnListMap.containsKey(score)) {
					scoreColumnListMap.get(score).add(columnDetails);
				}
				else {
					List<MetaDataInfo> holderList = new ArrayList<>();
					holderList.add(columnDetails);
					scoreColumnListMap.put(score, holderList);
				}
			}
		}
		return scoreColumnListMap;
	}

	/**
	 * Same bucketing as the pair-based variant but without the relational-distance penalty,
	 * because no combination is given.
	 */
	private HashMap<Double, List<MetaDataInfo>> getScoreWiseMetaDataInformation(MetaDataInfo[] columnDetailsArr, String nerType, Long dbID, Long clusterId, HttpServletRequest request)
	{
		HashMap<Double, List<MetaDataInfo>> scoreColumnListMap = new HashMap<>();
		for(MetaDataInfo columnDetails : columnDetailsArr){
			Double score = getASColumnDetailScore(columnDetails, nerType, dbID, clusterId, request);
			if(scoreColumnListMap.containsKey(score)) {
				scoreColumnListMap.get(score).add(columnDetails);
			}
			else {
				List<MetaDataInfo> holderList = new ArrayList<>();
				holderList.add(columnDetails);
				scoreColumnListMap.put(score, holderList);
			}
		}

		return scoreColumnListMap;
	}

	/**
	 * Walks the scores highest first and adds each column ID only once, at its best score. With
	 * maxColumns 2 and buckets 3.0:[A,B] and 2.5:[A,C], the result is A, B. A null maxColumns
	 * means no limit.
	 */
	private MetaDataInfo[] getRankedSuggestions(HashMap<Double, List<MetaDataInfo>> scoreColumnListMap, Integer maxColumns)
	{
		List<Double> scoreList=new ArrayList<>(scoreColumnListMap.keySet());
		Collections.sort(scoreList);
		Collections.reverse(scoreList);
		List<MetaDataInfo> finalList = new ArrayList<>();
		// Tracks column IDs already added so each column appears once
		Set<Long> duplicateColumnIDList = new HashSet<>();
		int counter = 0;
		for(Double score : scoreList) {
			List<MetaDataInfo> colDetailsList = scoreColumnListMap.get(score);
			for(MetaDataInfo columnDetails : colDetailsList) {
				Long columnID = columnDetails.getColumnID();
				if(!duplicateColumnIDList.contains(columnID)){
					// The check runs only for unseen IDs, so duplicates met after the limit is
					// reached do not affect the count.
					if(maxColumns!=null && counter >= maxColumns){
						break;
					}
					finalList.add(columnDetails);
					duplicateColumnIDList.add(columnID);
					counter += 1;
				}
			}
		}
		return finalList.toArray(new MetaDataInfo[finalList.size()]);
	}
	
	public MetaDataInfo[] getRankedSuggestions (MetaDataInfo[] columnDetails, String nerType, Integer maxColumns, Long dbID, Long clusterId, HttpServletRequest request) {

		HashMap<Double, List<MetaDataInfo>> scoreColumnListMap = new HashMap<>();
		// A failure during scoring leaves the map empty, so the caller gets an empty array instead
		// of an exception.
		try {
		    scoreColumnListMap = getScoreWiseMetaDataInformation(columnDetails, nerType, dbID, clusterId, request);
		}catch (Exception e){
			LOGGER.log(Level.SEVERE, "Exception occured", e);
		}
		return getRankedSuggestions(scoreColumnListMap, maxColumns);
	}

	@Override
	public MetaDataInfo[] getRankedSuggestions(Pair<MapperCombination, MetaDataInfo[]> [] mapperCombinationSuggestionColumnsPairArr, String nerType, Integer maxColumns, Long dbID, Long clusterId, HttpServletRequest request)
	{
		HashMap<Double, List<MetaDataInfo>> scoreColumnListMap = new HashMap<>();
		try {
			scoreColumnListMap = getScoreWiseMetaDataInformation(mapperCombinationSuggestionColumnsPairArr, nerType, dbID, clusterId, request);
		}catch (Exception e){
			LOGGER.log(Level.SEVERE, "Exception occured", e);
		}
		return getRankedSuggestions(scoreColumnListMap, maxColumns);
	}

	@Override
	public MetaDataInfo[] getRankedSuggestions(MetaDataInfo[] columnDetailsArr, Long dbID, Long clusterId, HttpServletRequest request) {
		try {
			// No named-entity type and no limit. Any exception yields an empty array.
			return getRankedSuggestions(columnDetailsArr, null, null, dbID, clusterId, request);
		} catch (Exception ex) {
			LOGGER.log(Level.SEVERE, "Exception occured", ex);
		}
		return new MetaDataInfo[0];
	}
	
	/**
	 * Columns already used as filters in the spans are placed first, in the order
	 * getFilterIDHolders gives. The remaining ranked columns follow, minus those filter columns.
	 */
	@Override
	public MetaDataInfo[] getRankedMetaDataInfoForASFilterSuggestions(ASSpan[] asSpans, MetaDataInfo[] metaDataInfoArr, Long dbID, Long clusterId, HttpServletRequest request) {

		try {
			MetaDataInfo[] rankedMetaDataInfoArr = getRankedSuggestions(metaDataInfoArr, dbID, clusterId, request);

			Set<IDHolder> existingFilterIDHolders = getFilterIDHolders(asSpans);
			
			// With no filter spans, the plain ranking is returned as is.
			if(existingFilterIDHolders.size() <= 0) {
				return rankedMetaDataInfoArr;
			}
			
			List<MetaDataInfo> refinedRankedMetaDataInfoList = new ArrayList<>();

			for(IDHolder idHolder : existingFilterIDHolders) {
				// Filter columns are fetched fresh from the data model by their IDs rather than
				// taken from the ranked array. Those the lookup cannot resolve are skipped.
				MetaDataInfo tempMetaDataInfo = DataModelAPI.getMetaCandidate(dbID, idHolder.getClusterID(), idHolder.getTableID(), idHolder.getColumnID(), request);
				if(tempMetaDataInfo != null) {
					refinedRankedMetaDataInfoList.add(tempMetaDataInfo);
				}
			}

			for(MetaDataInfo metaDataInfo : rankedMetaDataInfoArr) {
				IDHolder tempIDHolder = metaDataInfo.getIDHolder();
				// Relies on IDHolder equality to drop columns already placed as filters.
				if(!existingFilterIDHolders.contains(tempIDHolder)) {
					refinedRankedMetaDataInfoList.add(metaDataInfo);
				}
			}

			return refinedRankedMetaDataInfoList.toArray(new MetaDataInfo[refinedRankedMetaDataInfoList.size()]);			
		}
		catch (Exception e){
			// On any failure the caller gets the input array unranked, not an empty result.
			return metaDataInfoArr;
		}
	}
	
	/**
	 * Spans are read from last to first, and the LinkedHashSet keeps first insertion. So columns
	 * from the most recent criteria, date-criteria or numeric-criteria span come first, and
	 * repeats are dropped. Every span must have a non-null span type.
	 */
	private Set<IDHolder> getFilterIDHolders(ASSpan[] asSpans){
		Set<IDHolder> filterIDHolders = new LinkedHashSet<>();
		for(int i = asSpans.length-1; i >= 0; i--) {
			ASSpan asSpan = asSpans[i];
			String spanType = asSpan.getSpanType();
			MetaDataInfo[] metaDataInfoArr = asSpan.getMetaInfo();
			
			if((spanType.equals("criteria") || spanType.equals("datecriteria") || spanType.equals("numericcriteria")) && metaDataInfoArr != null) {
				for(MetaDataInfo metaDataInfo : metaDataInfoArr) {
					filterIDHolders.add(metaDataInfo.getIDHolder());
				}
			}
		}

		return filterIDHolders;
	}
}
