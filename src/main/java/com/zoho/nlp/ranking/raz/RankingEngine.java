/*
 * Ranks candidates produced while interpreting a query: scored mapper combinations, RAZ details,
 * query infos and metadata columns for auto-suggest. Combination ranking scores each combination
 * through RankingEngineCallable, either on a shared executor or inline as RAZUtil decides. It
 * buckets results by descending score and then by match stage, sorts each bucket, and selects from
 * the top bucket and lower ones under rules for exact matches, entity counts and output caps.
 * Column ranking adds a base rank, a default-type bonus and a favourite-table bonus, minus an
 * optional relational penalty, then emits equal-score groups from high to low with column-ID
 * deduplication and an optional cap. Most failures are logged and become dropped items or empty or
 * unranked results rather than exceptions.
 */
package com.zoho.nlp.ranking.raz;

import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.matchfinder.dbmeta.UsageFrequencyRank;
import com.zoho.nlp.matchfinder.idholder.dbmeta.IDHolder;
import com.zoho.nlp.ranking.raz.datamodel.ModuleScoreHolder;
import com.zoho.nlp.ranking.raz.util.RankingEngineUtil;
import com.zoho.nlp.raz.RAZDetails;
import com.zoho.nlp.autosuggestion.datastructure.ASSpan;
import com.zoho.nlp.raz.dataholder.QueryInfo;
import com.zoho.nlp.raz.dataholder.mapper.MapperCombination;
import com.zoho.nlp.raz.dataholder.mapper.MapperCombinationComparator;
import com.zoho.nlp.raz.dataholder.mapper.MapperCombinationMatchStage;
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
import java.util.concurrent.Future;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class RankingEngine implements RankingEngineInterface 
{
    private static final Logger LOGGER = Logger.getLogger(RankingEngine.class.getName());
    
    /**
     * The database ID, cluster ID and request are handed to every RankingEngineCallable in
     * getSortedMapperCombinations. Methods that take their own dbID and clusterId parameters
     * shadow these fields and use the parameter values instead.
     */
    private final Long dbID;
    private final Long clusterID;
    private HttpServletRequest request;
    
    public RankingEngine(Long dbID, Long clusterID,HttpServletRequest request)
    {
        this.dbID = dbID;
        this.clusterID = clusterID;
        this.request = request;
    }
    
    /**
     * Orders RAZ details by their mapper combination's score, highest first, and skips entries
     * without a combination. Ties keep input order because each score maps to a list filled in
     * iteration order. Whole tie groups are added before the size check, so the result can exceed
     * maxRazDetails: with scores 5, 5, 4 and a max of 1, both 5s are returned. maxRazDetails must
     * be non-null because it is unboxed for the comparison.
     */
    @Override
    public List<RAZDetails> getSortedRAZDetails(RAZDetails[] razDetailsArr, Integer maxRazDetails) 
    {
        // The reverse-ordered TreeMap makes iteration run from the highest score to the lowest.
        Map<Double, List<RAZDetails>> rankVSRAZDetails = new TreeMap<>(Collections.reverseOrder());
        for (RAZDetails razDetails : razDetailsArr) 
        {
            MapperCombination mapperCombination = razDetails.getMapperCombination();
            if(mapperCombination != null)
            {
                Double rank = mapperCombination.getScore();
                if (rankVSRAZDetails.containsKey(rank)) 
                {
                    rankVSRAZDetails.get(rank).add(razDetails);
                } 
                else 
                {
                    List<RAZDetails> razDetailsList = new ArrayList<>();
                    razDetailsList.add(razDetails);
                    rankVSRAZDetails.put(rank, razDetailsList);
                }
            }
        }
        List<RAZDetails> sortedRAZDetails = new LinkedList<>();
        Iterator iterator = rankVSRAZDetails.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<Double, List<RAZDetails>> entry = (Map.Entry<Double, List<RAZDetails>>) iterator.next();
            List<RAZDetails> tempRAZDetailsList = entry.getValue();
            if (tempRAZDetailsList != null && tempRAZDetailsList.size() > 0) 
            {
                sortedRAZDetails.addAll(tempRAZDetailsList);
            }
            // The check runs after a whole score group has been appended, so a group is never
            // split.
            if(sortedRAZDetails.size() >= maxRazDetails)
            {
                break;
            }           
        }
        return sortedRAZDetails;
    }
    
    /**
     * Scores, filters and orders the combinations, and writes each kept combination's score onto
     * it as a side effect. Combinations that score zero, or whose scoring throws, are dropped. In
     * the auto-suggest flow, if any DIRECT or STEMMED match covers exactly totalExplicitEntities
     * entities, those matches are returned at once and no caps apply.
     */
    @Override
    public MapperCombination[] getSortedMapperCombinations(MapperCombination[] mapperCombinations, Integer maxNofCombinations, Integer totalExplicitEntities, Boolean onlyCriteria,Boolean autoSuggestFlow)
    {
        NLPTracer.startMethodAction("RankingEngine.getSortedMapperCombinations", new StringTrace(""), true);
        Long startTime = System.currentTimeMillis();
        // The outer map runs from the highest score down, and each inner map goes from match stage
        // to the combinations with that score. The inner HashMap fixes no order among the stages
        // of one score, and that order decides which stage group the lower-score loop below visits
        // first.
        TreeMap<Double, Map<MapperCombinationMatchStage, ArrayList<MapperCombination>>> rankedMapperCombinations = new TreeMap<>(Collections.reverseOrder());
        ArrayList<Callable<ModuleScoreHolder>> taskList = new ArrayList<>();
        List<MapperCombination> allEntitiesDirectlyMatchedEntitesCombinations = new ArrayList<>();
        // The multi-thread path submits one callable per combination to the shared executor, and
        // the other path calls getAggScore inline. Both paths feed the same bucketing logic.
        if(RAZUtil.isRankingEngineMultiThreadFlowEnabled())
        {
            for (MapperCombination mapperCombination : mapperCombinations) 
            {
                Callable task = new RankingEngineCallable(mapperCombination, totalExplicitEntities,dbID,clusterID,request);
                taskList.add(task);
            }
            List<Future<ModuleScoreHolder>> taskResults = new ArrayList<>();
            try
            {
                // invokeAll waits for every task and returns the futures in task order, so index k
                // below pairs each result with mapperCombinations[k]. If invokeAll throws,
                // taskResults stays the empty list and no combination is ranked.
                taskResults = RAZUtil.getRankingEngineExecutorService().invokeAll(taskList);
            }
            catch(Exception e)
            {
                LOGGER.log(Level.SEVERE, "Exception occured while doing ranking using multi threads",e);
            }
            if(taskResults != null)
            {
                for (int k=0; k<taskResults.size(); k++) 
                {
                    Future future = taskResults.get(k);
                    try{
                        if(future != null){
                            MapperCombination mapperCombination = mapperCombinations[k];
                            // future.get rethrows a task's failure wrapped in an
                            // ExecutionException. The catch below logs it, and only that
                            // combination is lost.
                            ModuleScoreHolder moduleScoreHolder = (ModuleScoreHolder) future.get();
                            Double mapperSetScore = moduleScoreHolder.getTotalScore();
                            // A zero total score excludes the combination from ranking and from
                            // the auto-suggest shortcut.
                            if(mapperSetScore != 0)
                            {
                                MapperCombinationMatchStage mapperCombinationMatchStage = moduleScoreHolder.getMapperCombinationMatchStage();
                                Integer mapperCombTotalExplicitEntities = moduleScoreHolder.getTotalExplicitEntities();
                                // Collects full-coverage exact or stemmed matches for the
                                // auto-suggest early return further down.
                                if((mapperCombinationMatchStage.equals(MapperCombinationMatchStage.DIRECT) || mapperCombinationMatchStage.equals(MapperCombinationMatchStage.STEMMED)) && Objects.equals(mapperCombTotalExplicitEntities, totalExplicitEntities))
                                {
                                    allEntitiesDirectlyMatchedEntitesCombinations.add(mapperCombination);
                                }
                                    if (mapperSetScore != null) {
                                        // Stores the computed score on the caller's combination
                                        // object, so later readers of getScore see it.
                                        mapperCombination.setScore(mapperSetScore);
                                        Map<MapperCombinationMatchStage, ArrayList<MapperCombination>> stageWiseMapperCombination;
                                        // Gets or creates the stage map for this score, then the
                                        // list for this stage. The puts are harmless when the
                                        // entries already exist.
                                        if (rankedMapperCombinations.containsKey(mapperSetScore)) {
                                            stageWiseMapperCombination = rankedMapperCombinations.get(mapperSetScore);
                                        } else {
                                            stageWiseMapperCombination = new HashMap<>();
                                        }
                                        ArrayList<MapperCombination> tempMapperCombinations = stageWiseMapperCombination.containsKey(mapperCombinationMatchStage)
                                                ? stageWiseMapperCombination.get(mapperCombinationMatchStage) : new ArrayList<>();
                                        tempMapperCombinations.add(mapperCombination);
                                        stageWiseMapperCombination.put(mapperCombinationMatchStage, tempMapperCombinations);
                                        rankedMapperCombinations.put(mapperSetScore, stageWiseMapperCombination);
                            }
                            }       
                        }
                        else
                        {
                            LOGGER.log(Level.SEVERE, "future is null while finding Ranking Mapper Combinations");
                        }
                    }
                    catch(Exception e)
                    {
                        LOGGER.log(Level.SEVERE, "Exception occured while Ranking Mapper Combinations");
                    }
                }
            }
        }
        else
        {
            for (MapperCombination mapperCombination : mapperCombinations) 
            {
                try
                {
                    // Same scoring and bucketing as the multi-thread branch, run sequentially.
                    // Each combination's exception is caught here and drops only that combination.
                    RankingEngineCallable task = new RankingEngineCallable(mapperCombination, totalExplicitEntities,dbID,clusterID,request);
                    ModuleScoreHolder moduleScoreHolder = task.getAggScore();
                    Double mapperSetScore = moduleScoreHolder.getTotalScore();
                    if(mapperSetScore != 0)
                    {
                        MapperCombinationMatchStage mapperCombinationMatchStage = moduleScoreHolder.getMapperCombinationMatchStage();
                        Integer mapperCombTotalExplicitEntities = moduleScoreHolder.getTotalExplicitEntities();
                        if((mapperCombinationMatchStage.equals(MapperCombinationMatchStage.DIRECT) || mapperCombinationMatchStage.equals(MapperCombinationMatchStage.STEMMED)) && Objects.equals(mapperCombTotalExplicitEntities, totalExplicitEntities))
                        {
                            allEntitiesDirectlyMatchedEntitesCombinations.add(mapperCombination);
                        }
                            if (mapperSetScore != null) {
                                mapperCombination.setScore(mapperSetScore);
                                Map<MapperCombinationMatchStage, ArrayList<MapperCombination>> stageWiseMapperCombination;
                                if (rankedMapperCombinations.containsKey(mapperSetScore)) {
                                    stageWiseMapperCombination = rankedMapperCombinations.get(mapperSetScore);
                                } else {
                                    stageWiseMapperCombination = new HashMap<>();
                                }
                                ArrayList<MapperCombination> tempMapperCombinations = stageWiseMapperCombination.containsKey(mapperCombinationMatchStage)
                                        ? stageWiseMapperCombination.get(mapperCombinationMatchStage) : new ArrayList<>();
                                tempMapperCombinations.add(mapperCombination);
                                stageWiseMapperCombination.put(mapperCombinationMatchStage, tempMapperCombinations);
                                rankedMapperCombinations.put(mapperSetScore, stageWiseMapperCombination);
                    }
                    } 
                }
                catch(Exception e)
                {
                    LOGGER.log(Level.SEVERE, "Exception occured while Ranking Mapper Combinations");
                }
            }
        }
        // Sorts every stage list with MapperCombinationComparator before selection, so order
        // within a bucket comes from that comparator and not from input order.
        reOrderCombinations(rankedMapperCombinations);

        ArrayList<MapperCombination> sortedMapperCombinations = new ArrayList<>();
        // The early return needs only one full-coverage exact match. Its list is in input order
        // and is not affected by reOrderCombinations or maxNofCombinations. autoSuggestFlow must
        // be non-null because it is unboxed here.
        if(autoSuggestFlow && allEntitiesDirectlyMatchedEntitesCombinations.size() > 0)
        {
            return allEntitiesDirectlyMatchedEntitesCombinations.toArray(new MapperCombination[allEntitiesDirectlyMatchedEntitesCombinations.size()]);
        }
        int noOfIterations = 0;
        Iterator it = rankedMapperCombinations.entrySet().iterator();
        boolean exactMatchAvailable = false;
        // From the top score bucket, the DIRECT and then STEMMED lists are taken, and
        // exactMatchAvailable then blocks non-exact stages at all lower scores. Otherwise only
        // PARTIAL is taken, and other stages at the top score are skipped. The top bucket is not
        // cut to maxNofCombinations unless a lower bucket is visited.
        if (it.hasNext()) {
            Map.Entry<Double, Map<MapperCombinationMatchStage, ArrayList<MapperCombination>>> firstEntry = (Map.Entry<Double, Map<MapperCombinationMatchStage, ArrayList<MapperCombination>>>) it.next();
            if (firstEntry.getValue().containsKey(MapperCombinationMatchStage.DIRECT) || firstEntry.getValue().containsKey(MapperCombinationMatchStage.STEMMED)) 
            {
                ArrayList<MapperCombination> directMatches = firstEntry.getValue().get(MapperCombinationMatchStage.DIRECT);
                if (directMatches != null) {
                    sortedMapperCombinations.addAll(directMatches);
                }
                ArrayList<MapperCombination> stemmedMatches = firstEntry.getValue().get(MapperCombinationMatchStage.STEMMED);
                if(stemmedMatches != null)
                {
                    sortedMapperCombinations.addAll(stemmedMatches);
                }
                exactMatchAvailable = true;
            }
            else if (firstEntry.getValue().containsKey(MapperCombinationMatchStage.PARTIAL)) {
                // The get cannot return null here because containsKey has just confirmed the key.
                sortedMapperCombinations.addAll(firstEntry.getValue().get(MapperCombinationMatchStage.PARTIAL));
            }
        }

        rankLoop:
        while (it.hasNext()) {
            Map.Entry<Double, Map<MapperCombinationMatchStage, ArrayList<MapperCombination>>> entry = (Map.Entry<Double, Map<MapperCombinationMatchStage, ArrayList<MapperCombination>>>) it.next();
            Map<MapperCombinationMatchStage, ArrayList<MapperCombination>> stageWiseMapperCombination = entry.getValue();
            for (Map.Entry<MapperCombinationMatchStage, ArrayList<MapperCombination>> entry1 : stageWiseMapperCombination.entrySet()) {
                ArrayList<MapperCombination> equalRankedCombintaionList = entry1.getValue();
                MapperCombinationMatchStage mapperMatchStage = entry1.getKey();

                // Compares the entity count of the first kept combination with the first
                // combination of this bucket. A bucket whose lead has fewer measure, dimension and
                // criteria entities is skipped.
                if(!sortedMapperCombinations.isEmpty())
                {
                    Integer prevSize = getNumberOfEntities(sortedMapperCombinations.get(0));
                    Integer curSize = getNumberOfEntities(equalRankedCombintaionList.get(0));
                    
                    if(prevSize > curSize)
                    {
                        // This unlabeled break leaves only the stage loop for the current score,
                        // and the outer loop moves on to the next lower score.
                        break;
                    }
                    
                    // This branch only logs, and the bucket is still considered below.
                    if(prevSize < curSize)
                    {
                        LOGGER.log(Level.SEVERE,"Possibility of error in ranking engine. Combination with lesser thrashed entities are available, which failed to make it to the top");
                    }
                }
                // This counts stage groups taken from scores below the top one. In the
                // auto-suggest flow the first such group is the last one taken.
                noOfIterations++;
                // Exact and stemmed buckets are always appended, while other stages are appended
                // only when the top score had no exact match. noOfIterations has already risen
                // even when a group is not appended.
                if (mapperMatchStage.equals(MapperCombinationMatchStage.DIRECT) || mapperMatchStage.equals(MapperCombinationMatchStage.STEMMED)) 
                {
                    sortedMapperCombinations.addAll(equalRankedCombintaionList);
                }
                else if(!exactMatchAvailable) 
                {
                    sortedMapperCombinations.addAll(equalRankedCombintaionList);
                }

                Integer sortedMapperComboSize = sortedMapperCombinations.size();
                // In auto-suggest, the first lower bucket that gets past the entity check ends the
                // whole selection, cut to maxNofCombinations if that many are present. Example:
                // top bucket [A], next bucket DIRECT [B, C] and a max of 2 give [A, B].
                if (noOfIterations == 1 && autoSuggestFlow) 
                {
                    if(maxNofCombinations != null && sortedMapperComboSize >= maxNofCombinations)
                    {
                        sortedMapperCombinations = new ArrayList<>(sortedMapperCombinations.subList(0,maxNofCombinations));
                    }
                    break rankLoop;
                }
                else if(maxNofCombinations != null)
                {
                    // Outside auto-suggest, the cap cuts the list once it is reached. The
                    // unlabeled break ends only this score's stage loop, and later scores are
                    // still visited. Example: top DIRECT [A], then PARTIAL [B] at 2.5 is skipped
                    // because an exact match exists, then STEMMED [C, D] at 2.0 gives [A, C, D],
                    // which a max of 2 cuts to [A, C].
                    if (sortedMapperComboSize >= maxNofCombinations) 
                    {
                        sortedMapperCombinations = new ArrayList<>(sortedMapperCombinations.subList(0,maxNofCombinations));
                        break;
                    }
                }

                // OUTPUT_LIMIT stops the whole loop whether or not maxNofCombinations is set.
                if (sortedMapperComboSize >= RAZConstants.OUTPUT_LIMIT) 
                {
                    break rankLoop;
                }
                
            }
        }
        // Timing is traced and recorded only when the method reaches this point.
        Long endTime = System.currentTimeMillis();
        NLPTracer.endMethodAction("RankingEngine.getSortedMapperCombinations", new StringTrace(""), true, startTime, endTime, TimeNotation.MILLI_SECOND, true);
        NLPTracer.updateStats("RankingEngine.getSortedMapperCombinations", new LongStats(endTime - startTime,true));
        return sortedMapperCombinations.toArray(new MapperCombination[sortedMapperCombinations.size()]);
    }
    
    /**
     * Orders combinations by their stored score, highest first, with ties in input order. If any
     * combination has a null score, the input array itself is returned unchanged, even when
     * earlier entries were already grouped. The method is static and reads no engine fields.
     */
    public static MapperCombination[] getSortedMapperComb(MapperCombination[] mapperCombArr)
    {
        Map<Double, List<MapperCombination>> scoreVSMapperCombList = new TreeMap<>(Collections.reverseOrder());
        for(MapperCombination mapperComb : mapperCombArr)
        {
            Double score = mapperComb.getScore();
            if(score == null)
            {
                return mapperCombArr;
            }
            if(scoreVSMapperCombList.containsKey(score))
            {
                scoreVSMapperCombList.get(score).add(mapperComb);
            }
            else
            {
                List<MapperCombination> tempComp = new ArrayList<>();
                tempComp.add(mapperComb);
                scoreVSMapperCombList.put(score, tempComp);
            }
        }
        List<MapperCombination> mapperCombinationList = new ArrayList<>();
        Iterator iterator = scoreVSMapperCombList.entrySet().iterator();

        while (iterator.hasNext()) 
        {
            Map.Entry<Double, List<MapperCombination>> entry = (Map.Entry<Double, List<MapperCombination>>) iterator.next();
            List<MapperCombination> value = entry.getValue();
            mapperCombinationList.addAll(value);
        }
        return mapperCombinationList.toArray(new MapperCombination[mapperCombinationList.size()]);
    }

    /**
     * Counts the entities used to compare buckets by adding the lengths of the measure, dimension
     * and criteria arrays, so each array must be non-null. Example: 2 measures, 1 dimension and 0
     * criteria give 3.
     */
    private Integer getNumberOfEntities(MapperCombination mapperCombination)
    {
        Integer size = 0;
        size += mapperCombination.getMeasureEntityInformation().length;
        size += mapperCombination.getDimensionEntityInformation().length;
        size += mapperCombination.getCriteriaEntityInformation().length;

        return size;
    }

    /**
     * Keeps only the queries with the largest getQueryInfoLength, in input order, and discards all
     * others. Example: lengths 3, 5, 5, 2 return the two length-5 queries. Empty input gives an
     * empty array.
     */
    public QueryInfo[] getSortedQuery(QueryInfo[] queriesInfo) 
    {
        TreeMap<Integer, ArrayList<QueryInfo>> noOfEntititesWiseQuery = new TreeMap<>(Collections.reverseOrder());
        for (QueryInfo queryInfo : queriesInfo) 
        {
            Integer totalEntities = queryInfo.getQueryInfoLength();
            if (noOfEntititesWiseQuery.containsKey(totalEntities)) {
                noOfEntititesWiseQuery.get(totalEntities).add(queryInfo);
            } else {
                ArrayList<QueryInfo> tempQueryList = new ArrayList<>();
                tempQueryList.add(queryInfo);
                noOfEntititesWiseQuery.put(totalEntities, tempQueryList);
            }
        }
        ArrayList<QueryInfo> sortedQueries = new ArrayList<>();
        Iterator iterator = noOfEntititesWiseQuery.entrySet().iterator();
        if (iterator.hasNext()) {
            Map.Entry<Integer, ArrayList<QueryInfo>> entry = (Map.Entry<Integer, ArrayList<QueryInfo>>) iterator.next();
            sortedQueries.addAll(entry.getValue());
        }
        return sortedQueries.toArray(new QueryInfo[sortedQueries.size()]);
    }

    /**
     * Sorts each stage list in place. Because these are the lists held in the map, the caller's
     * map is reordered directly, while keys and bucket membership stay the same.
     */
    private void reOrderCombinations(TreeMap<Double, Map<MapperCombinationMatchStage, ArrayList<MapperCombination>>> rankedMapperCombinations)
    {
        Iterator it = rankedMapperCombinations.entrySet().iterator();
        while (it.hasNext()) 
        {
            Map.Entry<Double, Map<MapperCombinationMatchStage, ArrayList<MapperCombination>>> item = (Map.Entry<Double, Map<MapperCombinationMatchStage, ArrayList<MapperCombination>>>) it.next();
            Map<MapperCombinationMatchStage, ArrayList<MapperCombination>> stageWiseMapperCombination = item.getValue();
            Iterator it1 = stageWiseMapperCombination.entrySet().iterator();
            while(it1.hasNext()) 
            {
                Map.Entry<MapperCombinationMatchStage, ArrayList<MapperCombination>> item1 = (Map.Entry<MapperCombinationMatchStage, ArrayList<MapperCombination>>) it1.next();
                ArrayList<MapperCombination> mapperCombinationArr = item1.getValue();
                Collections.sort(mapperCombinationArr, new MapperCombinationComparator());
            }
        }
    }
    
    /**
     * Orders ascending by usage-frequency rank, so lower rank values sort first. It uses two
     * greater-than checks rather than subtraction and returns 0 when neither side is larger. Both
     * entries must return a UsageFrequencyRank for the UsageFrequency stage, or the cast fails.
     */
    private static final Comparator<MetaDataInfo> USAGE_COUNT_COMPARATOR = new Comparator<MetaDataInfo>() {
        @Override
        public int compare(MetaDataInfo cd1, MetaDataInfo cd2) 
        {
            if (((UsageFrequencyRank) cd1.getRank(com.zoho.nlp.matchfinder.dbmeta.RankStage.UsageFrequency)).getRank() > ((UsageFrequencyRank) cd2.getRank(com.zoho.nlp.matchfinder.dbmeta.RankStage.UsageFrequency)).getRank()) {
                return 1;
            }
            if (((UsageFrequencyRank) cd2.getRank(com.zoho.nlp.matchfinder.dbmeta.RankStage.UsageFrequency)).getRank() > ((UsageFrequencyRank) cd1.getRank(com.zoho.nlp.matchfinder.dbmeta.RankStage.UsageFrequency)).getRank()) {
                return -1;
            }
            return 0;
        } 
    };

    /**
     * Delegates with a null NER type, so getRequiredDefaultType receives null when choosing the
     * type bonus rule.
     */
    @Override
	public List<MetaDataInfo> getRankedColumnsForAutoSuggest(List<MetaDataInfo> columnDetailsList, Long dbID, Long clusterId,HttpServletRequest request) 
    {
        return getRankedColumnsForAutoSuggest(columnDetailsList, null, dbID, clusterId, request);
    }
    
    /**
     * Ranks columns by getASColumnDetailScore, highest first, with equal scores kept in input
     * order. A column whose scoring throws is logged and given 0.0, so it lands with any genuinely
     * zero-scored columns. Unlike getRankedSuggestions, no deduplication or cap is applied.
     */
    @Override
    public List<MetaDataInfo> getRankedColumnsForAutoSuggest(List<MetaDataInfo> columnDetailsList, String nerType, Long dbID, Long clusterId,HttpServletRequest request) 
    {
        Long startTime = System.currentTimeMillis();
        NLPTracer.startMethodAction("RankingEngine.getRankedColumnsForAutoSuggest", new StringTrace(""), true);
        
        // Buckets use exact Double equality, so scores that differ only by rounding form separate
        // groups.
        HashMap<Double,List<MetaDataInfo>> rankedMetaDataInformationList = new HashMap<>();
        for(MetaDataInfo columnDetails : columnDetailsList)
        {
            Double score = 0d;
            try 
            {
                score = getASColumnDetailScore(columnDetails, nerType, dbID, clusterId, request);
            } 
            catch (Exception ex) 
            {
                Logger.getLogger(RankingEngine.class.getName()).log(Level.SEVERE, null, ex);
            }
            
            if(rankedMetaDataInformationList.containsKey(score))
            {
                rankedMetaDataInformationList.get(score).add(columnDetails);
            }
            else
            {
                List<MetaDataInfo> columnDetailsHolderList = new ArrayList<>();
                columnDetailsHolderList.add(columnDetails);
                rankedMetaDataInformationList.put(score, columnDetailsHolderList);
            }
        }
        // Sorting the keys ascending and then reversing them gives descending order. For example,
        // {1.0, 2.75, 1.75} becomes 2.75, 1.75, 1.0.
        List<Double> scoreList = new ArrayList<>(rankedMetaDataInformationList.keySet());
        Collections.sort(scoreList);
        Collections.reverse(scoreList);
        List<MetaDataInfo> rankedList = new ArrayList<>();
        for(Double val : scoreList)
        {
            rankedList.addAll(rankedMetaDataInformationList.get(val));
        }
        NLPTracer.endMethodAction("RankingEngine.getRankedColumnsForAutoSuggest", new StringTrace(""),startTime, System.currentTimeMillis(), TimeNotation.MILLI_SECOND);
        return rankedList;
    }
    
    @Deprecated
    public void rankMetaDataInformationByMetaDataScore(List<MetaDataInfo> columnDeatils) {
        Collections.sort(columnDeatils, USAGE_COUNT_COMPARATOR);
    }

    /**
     * The score is the column's rank plus 0.75 for a default-type match plus 1 for a favourite
     * table. The type bonus applies when the NER type maps to a required type equal to the
     * column's type, or when no type is required and the column's type is not NIL. Example: rank
     * 2.0, a matching type and a favourite table give 3.75.
     */
    private Double getASColumnDetailScore(MetaDataInfo columnDetails, String nerType, Long dbID, Long clusterId,HttpServletRequest request) 
    {
        DefaultType requiredDefaultType = RankingEngineUtil.getRequiredDefaultType(nerType);
        Double score = 0d;
        
        try 
        {
            // History and property ranks are refreshed on the column first, so getRank below
            // reflects them. If the refresh fails, a warning is logged and whatever rank the
            // column then holds is used.
            RankingEngineUtil.updateHistoryRank(columnDetails);
            RankingEngineUtil.updatePropertyRank(columnDetails, true, dbID, clusterId, request);
        }catch(Exception e) {
            LOGGER.log(Level.WARNING,"Ranking Properties are not set properly : {0}", e.getMessage());
        }

        score = score + columnDetails.getRank();
        DefaultType columnDefaultTypeHolder = columnDetails.getDefaultType();
        // getDefaultType must return non-null because equals is called on its result.
        if ((requiredDefaultType != null && columnDefaultTypeHolder.equals(requiredDefaultType)) || (requiredDefaultType == null && !columnDefaultTypeHolder.equals(DefaultType.NIL))) 
        {
            score = score + 0.75;
        }

        if (columnDetails.isTableFavourite()) {
            score += 1;
        }
        return score;
    }

    /**
     * Varargs overload with no NER type and no column cap.
     */
    public MetaDataInfo[] getRankedSuggestions(Long dbID, Long clusterId,HttpServletRequest request, Pair<MapperCombination, MetaDataInfo[]>... mapperCombinationSuggestionColumnsPairArr) 
    {
        return getRankedSuggestions(mapperCombinationSuggestionColumnsPairArr, null, dbID, clusterId, request);
    }

    /**
     * Varargs overload that passes the NER type through, with no column cap.
     */
    @Override
    public MetaDataInfo[] getRankedSuggestions(Long dbID, Long clusterId,HttpServletRequest request, String nerType, Pair<MapperCombination, MetaDataInfo[]>... mapperCombinationSuggestionColumnsPairArr) 
    {
        return getRankedSuggestions(mapperCombinationSuggestionColumnsPairArr, nerType, dbID, clusterId, request);
    }

    /**
     * Array form of the pair overloads, which passes a null cap so every distinct column is
     * returned.
     */
    public MetaDataInfo[] getRankedSuggestions(Pair<MapperCombination, MetaDataInfo[]>[] mapperCombinationSuggestionColumnsPairArr,String nerType,Long dbID, Long clusterId,HttpServletRequest request) 
    {
        return getRankedSuggestions(mapperCombinationSuggestionColumnsPairArr, nerType,null, dbID, clusterId, request);
    }
    
    /**
     * Scores every column under every pair and subtracts a relational penalty of 0.02 × (mean
     * relationship score + number of tables involved) when DataModelAPI returns relational
     * information. Example: base 1.75, mean score 2 and 3 tables give 1.75 − 0.1 = 1.65. A column
     * can be scored under several pairs, and getRankedSuggestions later keeps one per column ID.
     * Any exception aborts the whole map and reaches the caller.
     */
    private HashMap<Double,List<MetaDataInfo>> getScoreWiseMetaDataInformation(Pair<MapperCombination, MetaDataInfo[]>[] mapperCombinationSuggestionColumnsPairArr,String nerType, Long dbID, Long clusterId,HttpServletRequest request)
    {
        HashMap<Double,List<MetaDataInfo>> scoreColumnListMap = new HashMap<>();
        for(Pair<MapperCombination, MetaDataInfo[]> mapperCombinationSuggestionColumns : mapperCombinationSuggestionColumnsPairArr)
        {
            MetaDataInfo[] columnDetailsArr = mapperCombinationSuggestionColumns.getSecond();
            for(MetaDataInfo columnDetails : columnDetailsArr)
            {
                Double score = getASColumnDetailScore(columnDetails,nerType, dbID, clusterId, request);
                // The relational lookup uses the column's own cluster ID rather than the clusterId
                // parameter.
                RelationalInformation relationalInformation = DataModelAPI.getRelationalInformation(mapperCombinationSuggestionColumns.getFirst(), columnDetails,nerType,dbID, columnDetails.getClusterID(),request);
                if(relationalInformation != null)
                {
                    score = score - (relationalInformation.getMeanRelScore() + relationalInformation.getNumberOfTablesInvolved())*0.02;
                }
                if(scoreColumnListMap.containsKey(score))
                {
                    scoreColumnListMap.get(score).add(columnDetails);
                }
                else 
                {
                    List<MetaDataInfo> holderList = new ArrayList<>();
                    holderList.add(columnDetails);
                    scoreColumnListMap.put(score, holderList);
                }
            }
        }
        return scoreColumnListMap;
    }
    
    /**
     * Same score grouping without the relational penalty, for a plain column array. An exception
     * from any column propagates and abandons the map.
     */
    private HashMap<Double,List<MetaDataInfo>> getScoreWiseMetaDataInformation(MetaDataInfo[] columnDetailsArr,String nerType, Long dbID, Long clusterId,HttpServletRequest request)
    {
        HashMap<Double,List<MetaDataInfo>> scoreColumnListMap = new HashMap<>();
        for(MetaDataInfo columnDetails : columnDetailsArr)
        {
            Double score = getASColumnDetailScore(columnDetails,nerType, dbID, clusterId, request);

            if(scoreColumnListMap.containsKey(score))
            {
                scoreColumnListMap.get(score).add(columnDetails);
            }
            else 
            {
                List<MetaDataInfo> holderList = new ArrayList<>();
                holderList.add(columnDetails);
                scoreColumnListMap.put(score, holderList);
            }
        }
        return scoreColumnListMap;
    }
    
    /**
     * Emits columns from the highest score down and keeps only the first occurrence of each column
     * ID, so a column that appears under several scores keeps its best one. Duplicates are skipped
     * before the cap check and do not use up the cap. A null cap means no limit, and a cap of 0
     * gives an empty array.
     */
    private MetaDataInfo[] getRankedSuggestions(HashMap<Double,List<MetaDataInfo>> scoreColumnListMap,Integer maxColumns)
    {
        List<Double> scoreList = new ArrayList<>(scoreColumnListMap.keySet());
        Collections.sort(scoreList);
        Collections.reverse(scoreList);
        List<MetaDataInfo> finalList = new ArrayList<>();
        Set<Long> duplicateColumnIDList = new HashSet<>();
        int counter = 0;
        for(Double score : scoreList)
        {
            List<MetaDataInfo> colDetailsList = scoreColumnListMap.get(score);
             for(MetaDataInfo columnDetails : colDetailsList)
             {
                 Long columnID = columnDetails.getColumnID();
                 if(duplicateColumnIDList.contains(columnID))
                 {
                     continue;
                 }
                 if((maxColumns == null || counter < maxColumns))
                {
                    finalList.add(columnDetails);
                    duplicateColumnIDList.add(columnID);
                    counter++;
                }
                else
                {
                    // Breaks only this score's list. Later lists also stop at their first unseen
                    // column because the counter stays at the cap, so the result never exceeds
                    // maxColumns.
                    break;
                }
             }
        }
        return finalList.toArray(new MetaDataInfo[finalList.size()]);
    }
    
    /**
     * If scoring throws, the assignment never happens, so the empty map is ranked and an empty
     * array is returned.
     */
    public MetaDataInfo[] getRankedSuggestions(MetaDataInfo[] columnDetails,String nerType,Integer maxColumns,Long dbID, Long clusterId,HttpServletRequest request)
    {
        HashMap<Double,List<MetaDataInfo>> scoreColumnListMap = new HashMap<>();
        try
        {
            scoreColumnListMap = getScoreWiseMetaDataInformation(columnDetails,nerType, dbID, clusterId,request); 
        }
        catch(Exception ex)
        {
            LOGGER.log(Level.SEVERE,"Exception occured", ex);
        }
        return getRankedSuggestions(scoreColumnListMap, maxColumns);
    }
    
    /**
     * As with the array form, a failure while building the map leaves it empty and yields an empty
     * array instead of an exception.
     */
    @Override
    public MetaDataInfo[] getRankedSuggestions(Pair<MapperCombination, MetaDataInfo[]>[] mapperCombinationSuggestionColumnsPairArr, String nerType, Integer maxColumns,Long dbID, Long clusterId,HttpServletRequest request) 
    {
        HashMap<Double,List<MetaDataInfo>> scoreColumnListMap = new HashMap<>();
        try
        {
            scoreColumnListMap = getScoreWiseMetaDataInformation(mapperCombinationSuggestionColumnsPairArr,nerType, dbID, clusterId,request); 
        }
        catch(Exception ex)
        {
            LOGGER.log(Level.SEVERE,"Exception occured", ex);
        }
        return getRankedSuggestions(scoreColumnListMap, maxColumns);
    }

    /**
     * Ranks a plain column array with no NER type and no cap, and any exception yields an empty
     * array.
     */
    @Override
    public MetaDataInfo[] getRankedSuggestions(MetaDataInfo[] columnDetailsArr,Long dbID, Long clusterId,HttpServletRequest request)
    {
        try
        {
            return getRankedSuggestions(columnDetailsArr,null,null, dbID, clusterId,request);
        }
        catch(Exception ex)
        {
            LOGGER.log(Level.SEVERE,"Exception occured", ex);
            return new MetaDataInfo[0];
        }
    }
    
    /**
     * Puts the columns already used as filters in the auto-suggest spans first, fetched afresh
     * through DataModelAPI, then the ranked columns that are not already filters. If no span holds
     * filter columns, the input array is returned in its given order rather than the ranked one.
     * Any exception also returns the input array.
     */
    @Override
    public MetaDataInfo[] getRankedMetaDataInfoForASFilterSuggestions(ASSpan[] asSpans,MetaDataInfo[] metaDataInfoArr,Long dbID, Long clusterId,HttpServletRequest request)
    {
        try
        {
            MetaDataInfo[] rankedMetaDataInfoArr = getRankedSuggestions(metaDataInfoArr, dbID, clusterId, request);
            Set<IDHolder> existingFilterIDHolders = getFilterIDHolders(asSpans);
            if(existingFilterIDHolders.size() <= 0)
            {
                return metaDataInfoArr;
            }

            List<MetaDataInfo> refinedRankedMetaDataInfoList = new ArrayList<>();
            for(IDHolder idHolder : existingFilterIDHolders)
            {
                // Filter columns are looked up by cluster, table and column ID rather than taken
                // from the input, so they appear even if absent from metaDataInfoArr. A null
                // lookup is dropped.
                MetaDataInfo tempMetaDataInfo = DataModelAPI.getMetaCandidate(dbID,idHolder.getClusterID(),idHolder.getTableID(),idHolder.getColumnID(), request);
                if(tempMetaDataInfo != null)
                {
                    refinedRankedMetaDataInfoList.add(tempMetaDataInfo);
                }
            }
            for(MetaDataInfo metaDataInfo : rankedMetaDataInfoArr)
            {
                IDHolder tempIDHolder = metaDataInfo.getIDHolder();
                // Membership relies on IDHolder's equals and hashCode to match ranked columns
                // against the filter set.
                if(!existingFilterIDHolders.contains(tempIDHolder))
                {
                    refinedRankedMetaDataInfoList.add(metaDataInfo);
                }
            }
            return refinedRankedMetaDataInfoList.toArray(new MetaDataInfo[refinedRankedMetaDataInfoList.size()]);
        }
        catch(Exception e)
        {
            return metaDataInfoArr;
        }
    }
    
    /**
     * Collects the ID holders of columns in criteria, date-criteria and numeric-criteria spans,
     * skipping spans with null meta info. Walking the spans from last to first makes the
     * LinkedHashSet keep the latest span's columns first. A column seen again in an earlier span
     * keeps its later-span position.
     */
    private Set<IDHolder> getFilterIDHolders(ASSpan[] asSpans)
    {
        Set<IDHolder> filterIDHolders = new LinkedHashSet<>();
        for(int i=asSpans.length - 1; i>=0; i--)
        {
            ASSpan asSpan = asSpans[i];
			String spanType = asSpan.getSpanType();
			MetaDataInfo[] metaDataInfoArr = asSpan.getMetaInfo();
			if((spanType.equals("criteria") || spanType.equals("datecriteria") || spanType.equals("numericcriteria")) && metaDataInfoArr != null )
			{
				for(MetaDataInfo metaDataInfo : metaDataInfoArr)
				{
					filterIDHolders.add(metaDataInfo.getIDHolder());
				}
			}
        }
        return filterIDHolders;
    }
}
