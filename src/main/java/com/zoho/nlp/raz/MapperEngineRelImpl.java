/*
 * Maps the entities of a parsed query (dimensions, measures and criteria) onto candidate table
 * columns, one cluster at a time, and returns the resulting column combinations. Each entity's
 * candidate columns are grouped by cluster, match stage and table. processCluster then enumerates
 * one table per entity, asks a CombinationValidatorInterface which table tuples are valid, and
 * expands each valid tuple into every choice of columns. When no tuple is valid, the smallest sets
 * of entities whose removal would make one valid are found, and those entities are retried at
 * their next stage or dropped. Per-cluster results are ranked by how many entities they cover and
 * how many tables they involve, and collection stops at a configured threshold.
 */
package com.zoho.nlp.raz;

import com.zoho.nlp.dataholder.QDCriteriaType;
import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.matchfinder.dbmeta.DBMetaMatchStage;
import com.zoho.nlp.matchfinder.dbmeta.DBMetaRank;
import com.zoho.nlp.matchfinder.dbmeta.RankStage;
import com.zoho.nlp.matchfinder.idholder.RankHolder;
import com.zoho.nlp.raz.dataholder.core.QDCriteria;
import com.zoho.nlp.raz.dataholder.core.QDCriteriaSubHolder;
import com.zoho.nlp.querydetails.QDEntityInfo;
import com.zoho.nlp.raz.dataholder.mapper.EntityInformation;
import com.zoho.nlp.raz.dataholder.mapper.MapperCombination;
import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.datamodel.meta.RelNode;
import com.zoho.nlp.datamodel.meta.RelationalInformation;
import com.zoho.nlp.raz.datamodelapi.DataModelAPI;
import com.zoho.nlp.raz.util.RAZUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import opennlp.tools.util.Span;

/**
 * Each call builds its own maps and lists; the only fields are the logger and two constant
 * criteria-type sets.
 */
public class MapperEngineRelImpl implements MapperInterface {

    private static final Logger LOGGER = Logger.getLogger(MapperEngineRelImpl.class.getName());
    /**
     * Criteria whose type is in this set are routed to the measure-criteria list in
     * getMappedColumnsBasedOnSelectedTable. Every other type goes to the dimension-criteria list,
     * and so does a null type, because HashSet.contains(null) is false here.
     */
    private static final HashSet<QDCriteriaType> MEASURE_CRITEIRA_SET
            = new HashSet(Arrays.asList(new QDCriteriaType[]{QDCriteriaType.NUMERIC_CRITERIA,
                QDCriteriaType.TOP_BOTTOM_CRITERIA}));
    private static final HashSet<QDCriteriaType> DIMESION_CRITEIRA_SET
            = new HashSet(Arrays.asList(new QDCriteriaType[]{QDCriteriaType.DATE_CRITERIA,
                QDCriteriaType.STRING_CRITERIA, QDCriteriaType.UNKNOWN_CRITERIA}));

    /**
     * Considers every cluster: passing a null selected cluster turns off the cluster filter in the
     * delegate.
     */
    @Override
    public List<MapperCombination> getMappedColumns(Long zdbID, QDEntityInfo[] multipleDimensionColumnDetailsArr,
            QDEntityInfo[] multipleMeasureColumnDetailsArr, QDEntityInfo[] multipleCriteriaColumnDetailsArr,
            HttpServletRequest request) throws Exception {
        return getMappedColumnsBasedOnSelectedTable(null, zdbID, multipleDimensionColumnDetailsArr,
                multipleMeasureColumnDetailsArr, multipleCriteriaColumnDetailsArr, request);
    }

    /**
     * Splits criteria into measure and dimension criteria, wraps every entity in one
     * MapperEntityObject per cluster it matches, then processes the clusters one by one. Each
     * cluster's combinations are ranked and trimmed by getSubList before being appended, and the
     * loop stops once the running total reaches the threshold from RAZUtil. A non-null
     * selectedClusterID restricts the work to that one cluster; an entity with no candidate
     * columns there takes no part.
     */
    @Override
    public List<MapperCombination> getMappedColumnsBasedOnSelectedTable(Long selectedClusterID, Long zdbID,
            QDEntityInfo[] multipleDimensionColumnDetailsArr, QDEntityInfo[] multipleMeasureColumnDetailsArr,
            QDEntityInfo[] multipleCriteriaColumnDetailsArr, HttpServletRequest request) throws Exception {
        List<QDEntityInfo> dimensionCriteriaList = new ArrayList();
        List<QDEntityInfo> measureCriteriaList = new ArrayList();

        // Each criterion counts once per sub-holder value, or once when it has none. For example,
        // one criterion with three values and one with a null list add 3 + 1 = 4.
        Integer criteriaValuesCount = 0;
        for (QDEntityInfo entityInfo : multipleCriteriaColumnDetailsArr) {
            // The cast requires every entry of the criteria array to be a QDCriteria; any other
            // QDEntityInfo throws ClassCastException here.
            QDCriteria criteria = (QDCriteria) entityInfo;
            if (MEASURE_CRITEIRA_SET.contains(criteria.getCriteriaType())) {
                measureCriteriaList.add(entityInfo);
            } else {
                dimensionCriteriaList.add(entityInfo);
            }
            List<QDCriteriaSubHolder> criteriaValueHolder = criteria.getQDCriteriaSubHolderList();
            criteriaValuesCount = criteriaValuesCount
                    + ((criteriaValueHolder == null || criteriaValueHolder.isEmpty()) ? 1 : criteriaValueHolder.size());
        }
        // This is the full entity count that a complete combination should cover, and getSubList
        // uses it to rank combinations by how many entities they miss. With 1 dimension, 2
        // measures and the 4 criteria values above, it is 7.
        Integer noOfEntities = multipleDimensionColumnDetailsArr.length + multipleMeasureColumnDetailsArr.length
                + criteriaValuesCount;

        HashMap<Long, List<MapperEntityObject>> clusterWiseDimensionEntityMapperObject = new HashMap();
        HashMap<Long, List<MapperEntityObject>> clusterWiseMeasureEntityMapperObject = new HashMap();
        HashMap<Long, List<MapperEntityObject>> clusterWiseDimensionCriteriaEntityMapperObject = new HashMap();
        HashMap<Long, List<MapperEntityObject>> clusterWiseMeasureCriteriaEntityMapperObject = new HashMap();

        // Each call fills one map from cluster ID to the entities of one kind that have candidate
        // columns there. An entity matching columns in three clusters is added to all three lists.
        populateClusteredAndBatchedEntityHolder(multipleDimensionColumnDetailsArr, clusterWiseDimensionEntityMapperObject,
                MapperEntityType.DIMENSION);
        populateClusteredAndBatchedEntityHolder(multipleMeasureColumnDetailsArr, clusterWiseMeasureEntityMapperObject,
                MapperEntityType.MEASURE);
        populateClusteredAndBatchedEntityHolder(dimensionCriteriaList.toArray(new QDEntityInfo[dimensionCriteriaList.size()]),
                clusterWiseDimensionCriteriaEntityMapperObject, MapperEntityType.DIM_CRITERIA);
        populateClusteredAndBatchedEntityHolder(measureCriteriaList.toArray(new QDEntityInfo[measureCriteriaList.size()]),
                clusterWiseMeasureCriteriaEntityMapperObject, MapperEntityType.MEAS_CRITERIA);

        // combinationLimit is the per-cluster ranking limit handed to getSubList. It is separate
        // from the overall threshold checked after each cluster.
        CombinationValidatorInterface combinationValidator = RAZUtil.getCombinationValidatorImpl();
        Integer combinationLimit = RAZUtil.getMapperClusterCombinationLimit();
        Boolean isLimitSet = combinationLimit > 0;
        List<MapperCombination> mapperCombinations = new ArrayList();
        // Union of every cluster that any entity has a candidate in. Because it is a HashSet, the
        // order in which clusters are tried follows hash order, and so does which clusters run
        // before the threshold stops the loop.
        Set<Long> clusterSet = new HashSet();
        clusterSet.addAll(clusterWiseDimensionEntityMapperObject.keySet());
        clusterSet.addAll(clusterWiseMeasureEntityMapperObject.keySet());
        clusterSet.addAll(clusterWiseDimensionCriteriaEntityMapperObject.keySet());
        clusterSet.addAll(clusterWiseMeasureCriteriaEntityMapperObject.keySet());
        for (Long clusterID : clusterSet) {
            if (selectedClusterID != null && !clusterID.equals(selectedClusterID)) {
                continue;
            }
            List<MapperEntityObject> dimensionEntities = clusterWiseDimensionEntityMapperObject.get(clusterID);
            List<MapperEntityObject> measureEntities = clusterWiseMeasureEntityMapperObject.get(clusterID);
            List<MapperEntityObject> dimensionCriteriaEntities = clusterWiseDimensionCriteriaEntityMapperObject.get(clusterID);
            List<MapperEntityObject> measureCriteriaEntities = clusterWiseMeasureCriteriaEntityMapperObject.get(clusterID);

            // A cluster may hold entities of only some kinds; empty lists let processCluster
            // iterate all four kinds without null checks.
            if (dimensionEntities == null) {
                dimensionEntities = new ArrayList(0);
            }
            if (measureEntities == null) {
                measureEntities = new ArrayList(0);
            }
            if (dimensionCriteriaEntities == null) {
                dimensionCriteriaEntities = new ArrayList(0);
            }
            if (measureCriteriaEntities == null) {
                measureCriteriaEntities = new ArrayList(0);
            }

            if (dimensionEntities.isEmpty() && measureEntities.isEmpty() && dimensionCriteriaEntities.isEmpty() && measureCriteriaEntities.isEmpty()) {
                continue;
            }

            // Passed down so the threshold checks inside processCluster and getMapperCombination
            // count combinations already collected from earlier clusters.
            int existingMapperCombinations = mapperCombinations.size();
            List<MapperCombination> mcHolderList = processCluster(zdbID, clusterID, dimensionEntities, measureEntities,
                    dimensionCriteriaEntities, measureCriteriaEntities, combinationValidator, existingMapperCombinations, request);
            mapperCombinations.addAll(getSubList(mcHolderList, combinationLimit, noOfEntities));
            // Remaining clusters are skipped once the total reaches the threshold. A single
            // cluster's additions can take the total past the limit, since getSubList caps only
            // its own list.
            if (mapperCombinations.size() >= RAZUtil.getMapperCombThresholdLimit()) {
                break;
            }
        }
        return mapperCombinations;
    }
    
    /**
     * Ranks one cluster's combinations into buckets keyed first by missing entities (noOfEntities
     * minus the combination's entity count), then by involved table count, and takes whole buckets
     * in ascending key order until the list reaches comboLimit. With noOfEntities 5, a combination
     * covering 4 entities over 1 table (key 1) comes after one covering all 5 over 3 tables (key
     * 0). The check runs after each whole bucket, so the list can pass comboLimit; a limit of zero
     * or below keeps only the first inner bucket.
     */
    private List<MapperCombination> getSubList(List<MapperCombination> mcList, Integer comboLimit, Integer noOfEntities){
        //map[EntityNumber][TablesWeight]
        HashMap<Integer, HashMap<Integer, List<MapperCombination>>> entitiesCountTableInvolvedCountMCMap = new HashMap();
        for(MapperCombination mc : mcList){
            Integer key = noOfEntities - mc.getNumberOfEntities();
            handleOuterMapUpdate(key, entitiesCountTableInvolvedCountMCMap, mc);
        }
        List<MapperCombination> mcFinalList = new ArrayList();
        List<Integer> keySet = new ArrayList(entitiesCountTableInvolvedCountMCMap.keySet());
        // Sorting the HashMap keys is what puts fewer missing entities first; the map itself has
        // no order.
        Collections.sort(keySet);
        outer:
        for(Integer key : keySet){
            List<Integer> innerKeySet = new ArrayList(entitiesCountTableInvolvedCountMCMap.get(key).keySet());
            Collections.sort(innerKeySet);
            for(Integer innerKey : innerKeySet) {
                mcFinalList.addAll(entitiesCountTableInvolvedCountMCMap.get(key).get(innerKey));
                if(mcFinalList.size() >= comboLimit) {
                    break outer;
                }
            }
        }
        // Whatever comboLimit allows, at most 50 combinations are returned; subList returns a view
        // backed by mcFinalList.
        return (mcFinalList.size() >= 50) ? mcFinalList.subList(0, 50) : mcFinalList;
    }
    
    /**
     * Files mc under the outer key, then under an inner key of its table count, creating the inner
     * map the first time an outer key is seen.
     */
    private void handleOuterMapUpdate(Integer key, HashMap<Integer, HashMap<Integer, List<MapperCombination>>> map, MapperCombination mc){
        Integer tablesCount = mc.getInvolvedTblsCount();
        if(map.containsKey(key)){
            handleInnerMapUpdate(tablesCount, map.get(key), mc);
        }else{
            HashMap<Integer, List<MapperCombination>> innerMap = new HashMap();
            handleInnerMapUpdate(tablesCount, innerMap,mc);
            map.put(key, innerMap);
        }
    }
    
    /**
     * Appends mc to the list for key, creating a one-element list on first use. Insertion order
     * within a bucket is kept, so ties stay in the order processCluster produced them.
     */
    private void handleInnerMapUpdate(Integer key, HashMap<Integer, List<MapperCombination>> map, MapperCombination mc){
        if(map.containsKey(key)){
            map.get(key).add(mc);
        }else{
            List<MapperCombination> mcList = new ArrayList();
            mcList.add(mc);
            map.put(key, mcList);
        }
    }

    /**
     * For each entity, builds its cluster-to-stage-to-table map of candidates and adds one
     * MapperEntityObject of type meType to the list of every cluster in that map. Entities with no
     * metadata produce an empty map and so add nothing.
     */
    private void populateClusteredAndBatchedEntityHolder(QDEntityInfo[] entityInfoArr,
            HashMap<Long, List<MapperEntityObject>> clusterWiseEntityMapperObjHolder, MapperEntityType meType) {
        for (QDEntityInfo entityInfo : entityInfoArr) {
            HashMap<Long, HashMap<DBMetaMatchStage, HashMap<Long, List<EntityInformation>>>> clusterWiseBatchedPossibleEntityList
                    = getEntityInformationForQDEntityCategorizedByCluster(entityInfo);

            for (Long cluster : clusterWiseBatchedPossibleEntityList.keySet()) {
                MapperEntityObject meo = new MapperEntityObject(meType, clusterWiseBatchedPossibleEntityList.get(cluster));
                if (clusterWiseEntityMapperObjHolder.containsKey(cluster)) {
                    clusterWiseEntityMapperObjHolder.get(cluster).add(meo);
                } else {
                    List<MapperEntityObject> holderList = new ArrayList();
                    holderList.add(meo);
                    clusterWiseEntityMapperObjHolder.put(cluster, holderList);
                }
            }
        }
    }

    /**
     * Groups every candidate column of one entity as map[clusterID][match stage][tableID] into
     * lists of EntityInformation, one per candidate column. The stage comes from the column's
     * DataModel rank; a column without that rank is put under DBMetaMatchStage.MISC.
     */
    private static HashMap<Long, HashMap<DBMetaMatchStage, HashMap<Long, List<EntityInformation>>>> getEntityInformationForQDEntityCategorizedByCluster(QDEntityInfo entityInfo) {
        HashMap<Long, HashMap<DBMetaMatchStage, HashMap<Long, List<EntityInformation>>>> clusterWiseBatchedPossibleEntityList = new HashMap();
        //clusterWiseBatchedPossibleEntityList[clusterID][dbmetastage][tableID] = list<EntityInformation>
        MetaDataInfo columnDetailsArr[] = entityInfo.getMetaDataInformation();
        // With no candidate columns the map stays empty, which keeps the entity out of every
        // cluster.
        if (columnDetailsArr.length > 0) {
            String[] tokens = entityInfo.getTokens();
            Span span = entityInfo.getSpan();
            Span[] criteriaValueSpanArr = null;
            Boolean isColumnSelected = entityInfo.isSelected();
            Boolean isDataSelected = false;
            // Only criteria carry value spans and the data-selected flag; other entities are built
            // with a null span array and false.
            if (entityInfo instanceof QDCriteria) {
                criteriaValueSpanArr = ((QDCriteria) entityInfo).getCriteriaValSpan();
                isDataSelected = ((QDCriteria) entityInfo).isDataSelected();
            }
            for (MetaDataInfo columnDetails : columnDetailsArr) {
                EntityInformation entityInformation = new EntityInformation(tokens, span, criteriaValueSpanArr, columnDetails,
                        isColumnSelected, isDataSelected);
                Long clusterID = columnDetails.getClusterID();
                Long tableID = columnDetails.getTableID();

                RankHolder holder;
                DBMetaMatchStage dmStage;
                // The DataModel rank is cast to DBMetaRank to read its match stage, so any
                // RankHolder stored under that stage must be a DBMetaRank.
                if ((holder = columnDetails.getRank(RankStage.DataModel)) != null) {
                    dmStage = ((DBMetaRank) holder).getMetaMatchStage();
                } else {
                    dmStage = DBMetaMatchStage.MISC;
                }
                // Creates whichever of the cluster, stage and table levels are missing. Two
                // columns of the same cluster, stage and table therefore share one list, in
                // metadata order.
                if (clusterWiseBatchedPossibleEntityList.containsKey(clusterID)) {
                    HashMap<DBMetaMatchStage, HashMap<Long, List<EntityInformation>>> stageEntityListMap = clusterWiseBatchedPossibleEntityList.get(clusterID);
                    if (stageEntityListMap.containsKey(dmStage)) {
                        HashMap<Long, List<EntityInformation>> tableWiseEIMap = stageEntityListMap.get(dmStage);
                        if (tableWiseEIMap.containsKey(tableID)) {
                            tableWiseEIMap.get(tableID).add(entityInformation);
                        } else {
                            List<EntityInformation> eiList = new ArrayList();
                            eiList.add(entityInformation);
                            tableWiseEIMap.put(tableID, eiList);
                        }
                    } else {
                        List<EntityInformation> holderList = new ArrayList();
                        holderList.add(entityInformation);
                        HashMap<Long, List<EntityInformation>> tableWiseEIMap = new HashMap();
                        tableWiseEIMap.put(tableID, holderList);
                        stageEntityListMap.put(dmStage, tableWiseEIMap);
                    }
                } else {
                    List<EntityInformation> holderList = new ArrayList();
                    holderList.add(entityInformation);
                    HashMap<Long, List<EntityInformation>> tableWiseEIMap = new HashMap();
                    tableWiseEIMap.put(tableID, holderList);
                    HashMap<DBMetaMatchStage, HashMap<Long, List<EntityInformation>>> stageEntityListMap = new HashMap();
                    stageEntityListMap.put(dmStage, tableWiseEIMap);
                    clusterWiseBatchedPossibleEntityList.put(clusterID, stageEntityListMap);
                }
            }
            return clusterWiseBatchedPossibleEntityList;
        } else {
            return clusterWiseBatchedPossibleEntityList;
        }
    }

    /**
     * Numbers the cluster's entities 0..n-1 in the order dimensions, measures, dimension criteria,
     * measure criteria, which is the order processBatch flattens them in. So position i of any
     * table combination refers to entityWiseBatchMap key i. Every entity starts at the stage
     * returned by getNextBestStage(null), with all its tables at that stage. Valid table tuples
     * are expanded directly; if none is valid, each strip suggestion goes to replaceAndProcess,
     * and its results are expanded with the batch map it returns.
     */
    private List<MapperCombination> processCluster(Long dbID, Long clusterID, List<MapperEntityObject> dimensions,
            List<MapperEntityObject> measures, List<MapperEntityObject> dimensionCriteria,
            List<MapperEntityObject> measureCriteria, CombinationValidatorInterface combinationValidator,
            int existingMapperCombCount, HttpServletRequest request) {
        List<Pair<DBMetaMatchStage, Set<Long>>> entityWiseDimensionDetails = new ArrayList();
        List<Pair<DBMetaMatchStage, Set<Long>>> entityWiseMeasureDetails = new ArrayList();
        List<Pair<DBMetaMatchStage, Set<Long>>> entityWiseDimensionCriteriaDetails = new ArrayList();
        List<Pair<DBMetaMatchStage, Set<Long>>> entityWiseMeasureCriteriaDetails = new ArrayList();
        HashMap<Integer, MapperEntityObject> entityWiseBatchMap = new HashMap();

        // Shared across all four loops, so positions run on without resetting between kinds.
        Integer position = 0;

        DBMetaMatchStage dmStage;

        for (MapperEntityObject meo : dimensions) {
            dmStage = meo.getNextBestStage(null);
            entityWiseDimensionDetails.add(new Pair<>(dmStage, meo.getAllTables(dmStage)));
            entityWiseBatchMap.put(position++, meo);
        }
        for (MapperEntityObject meo : measures) {
            dmStage = meo.getNextBestStage(null);
            entityWiseMeasureDetails.add(new Pair<>(dmStage, meo.getAllTables(dmStage)));
            entityWiseBatchMap.put(position++, meo);
        }
        for (MapperEntityObject meo : dimensionCriteria) {
            dmStage = meo.getNextBestStage(null);
            entityWiseDimensionCriteriaDetails.add(new Pair<>(dmStage, meo.getAllTables(dmStage)));
            entityWiseBatchMap.put(position++, meo);
        }
        for (MapperEntityObject meo : measureCriteria) {
            dmStage = meo.getNextBestStage(null);
            entityWiseMeasureCriteriaDetails.add(new Pair<>(dmStage, meo.getAllTables(dmStage)));
            entityWiseBatchMap.put(position++, meo);
        }

        List<MapperCombination> mcList = new ArrayList();

        Pair<List<List<Pair<Long, DBMetaMatchStage>>>, List<Pair<List<Pair<Long, DBMetaMatchStage>>, List<Integer>>>> processedResults
                = processBatch(dbID, entityWiseDimensionDetails, entityWiseMeasureDetails, entityWiseDimensionCriteriaDetails,
                        entityWiseMeasureCriteriaDetails, combinationValidator, request);
        List<List<Pair<Long, DBMetaMatchStage>>> validTableCombinations = processedResults.getFirst();
        Long startTime = System.nanoTime();
        // processBatch returns strip suggestions only when no tuple is valid, so the two branches
        // never both apply.
        if (!validTableCombinations.isEmpty()) {
            for (List<Pair<Long, DBMetaMatchStage>> tableCombination : validTableCombinations) {
                mcList.addAll(getMapperCombination(tableCombination, entityWiseBatchMap, dbID, clusterID, existingMapperCombCount, request));
                // Stops with what has been built once combinations from earlier clusters plus this
                // cluster pass the threshold.
                if (existingMapperCombCount + mcList.size() > RAZUtil.getMapperCombThresholdLimit()) {
                    LOGGER.log(Level.SEVERE, "MapperCombinations exceed the threshold limit ");
                    return mcList;
                }
            }
        } else {
            List<Pair<List<Pair<Long, DBMetaMatchStage>>, List<Integer>>> stripIndexList = processedResults.getSecond();
            if (stripIndexList != null) {
                for (Pair<List<Pair<Long, DBMetaMatchStage>>, List<Integer>> stripIndex : stripIndexList) {
                    // Every strip suggestion is tried and all their results are kept. The nested
                    // retries inside replaceAndProcess differ: they stop at the first one that
                    // succeeds.
                    Pair<List<List<Pair<Long, DBMetaMatchStage>>>, HashMap<Integer, MapperEntityObject>> replacedValidCombiInfo
                            = replaceAndProcess(stripIndex, entityWiseBatchMap, combinationValidator, dbID, request);
                    List<List<Pair<Long, DBMetaMatchStage>>> replacedValidCombinations = replacedValidCombiInfo.getFirst();
                    HashMap<Integer, MapperEntityObject> replacedEntityWiseBatch = replacedValidCombiInfo.getSecond();
                    for (List<Pair<Long, DBMetaMatchStage>> tableCombination : replacedValidCombinations) {
                        mcList.addAll(getMapperCombination(tableCombination, replacedEntityWiseBatch, dbID, clusterID, existingMapperCombCount, request));
                        if (existingMapperCombCount + mcList.size() > RAZUtil.getMapperCombThresholdLimit()) {
                            LOGGER.log(Level.SEVERE, "MapperCombinations exceed the threshold limit ");
                            return mcList;
                        }
                    }
                }
            }
        }
        return mcList;
    }

    /**
     * Retries an invalid table tuple after moving the entities at the strip positions to their
     * next stage. Each such entity takes all its tables at getNextBestStage(current stage), or is
     * dropped when that returns null, while the other entities keep their current stage. The
     * survivors are renumbered contiguously and revalidated through processBatch; if still nothing
     * is valid, each new strip suggestion is tried recursively and the first yielding valid tuples
     * is returned. Read those tuples with the returned map, because dropping entities shifts
     * positions.
     */
    private Pair<List<List<Pair<Long, DBMetaMatchStage>>>, HashMap<Integer, MapperEntityObject>> replaceAndProcess(
            Pair<List<Pair<Long, DBMetaMatchStage>>, List<Integer>> stripIndex, HashMap<Integer, MapperEntityObject> entityWiseBatchMap,
            CombinationValidatorInterface combinationValidator, Long dbID, HttpServletRequest request) {
        List<Pair<Long, DBMetaMatchStage>> originalCombination = stripIndex.getFirst();
        List<Integer> stripIndexList = stripIndex.getSecond();
        Integer noOFEntities = originalCombination.size();
        List<Pair<DBMetaMatchStage, Set<Long>>> entityWiseDimensionDetails = new ArrayList();
        List<Pair<DBMetaMatchStage, Set<Long>>> entityWiseMeasureDetails = new ArrayList();
        List<Pair<DBMetaMatchStage, Set<Long>>> entityWiseDimensionCriteriaDetails = new ArrayList();
        List<Pair<DBMetaMatchStage, Set<Long>>> entityWiseMeasureCriteriaDetails = new ArrayList();
        HashMap<Integer, MapperEntityObject> strippedEntityWiseBatchMap = new HashMap();
        Integer stripMEOIndex = 0;
        // Position i indexes both the tuple and the batch map, which holds because both follow the
        // order fixed by processCluster.
        for (int i = 0; i < noOFEntities; i++) {
            DBMetaMatchStage dmStage = originalCombination.get(i).getSecond();
            MapperEntityObject meo = entityWiseBatchMap.get(i);
            Set<Long> tableIDs;
            // i is boxed here, so contains compares it by value against the stored Integer
            // positions.
            if (stripIndexList.contains(i)) {
                dmStage = meo.getNextBestStage(dmStage);
                if (dmStage != null) {
                    tableIDs = meo.getAllTables(dmStage);
                    // stripMEOIndex advances only for kept entities, and kept entities stay in
                    // their relative order, still grouped by kind. New key k therefore lines up
                    // with position k of the tuples processBatch builds from these lists.
                    strippedEntityWiseBatchMap.put(stripMEOIndex++, meo);
                } else {
                    continue;
                }
            } else {
                tableIDs = meo.getAllTables(dmStage);
                strippedEntityWiseBatchMap.put(stripMEOIndex++, meo);
            }
            MapperEntityType meType = meo.getMapperEntityType();
            // Routing by kind rebuilds the four lists processBatch expects. Because the original
            // order is already grouped by kind, the renumbering above stays aligned.
            switch (meType) {
                case DIMENSION:
                    entityWiseDimensionDetails.add(new Pair<>(dmStage, tableIDs));
                    break;
                case MEASURE:
                    entityWiseMeasureDetails.add(new Pair<>(dmStage, tableIDs));
                    break;
                case DIM_CRITERIA:
                    entityWiseDimensionCriteriaDetails.add(new Pair<>(dmStage, tableIDs));
                    break;
                case MEAS_CRITERIA:
                    entityWiseMeasureCriteriaDetails.add(new Pair<>(dmStage, tableIDs));
                    break;
            }
        }
        Pair<List<List<Pair<Long, DBMetaMatchStage>>>, List<Pair<List<Pair<Long, DBMetaMatchStage>>, List<Integer>>>> processedResults
                = processBatch(dbID, entityWiseDimensionDetails, entityWiseMeasureDetails, entityWiseDimensionCriteriaDetails,
                        entityWiseMeasureCriteriaDetails, combinationValidator, request);
        List<List<Pair<Long, DBMetaMatchStage>>> validTableCombinations = processedResults.getFirst();
        // Recursion happens only while nothing is valid at this level. The stripped map is passed
        // so the deeper call reads positions in this level's numbering.
        if (validTableCombinations.isEmpty()) {
            List<Pair<List<Pair<Long, DBMetaMatchStage>>, List<Integer>>> curStripIndexList = processedResults.getSecond();
            if(curStripIndexList!=null){
                for (Pair<List<Pair<Long, DBMetaMatchStage>>, List<Integer>> curStripIndex : curStripIndexList) {
                    Pair<List<List<Pair<Long, DBMetaMatchStage>>>, HashMap<Integer, MapperEntityObject>> deeperInfo
                            = replaceAndProcess(curStripIndex, strippedEntityWiseBatchMap, combinationValidator, dbID, request);
                    if (!deeperInfo.getFirst().isEmpty()) {
                        return deeperInfo;
                    }
                }
            }
        }
        // The combination list may be empty when neither this level nor any deeper retry found a
        // valid tuple.
        return new Pair<>(validTableCombinations, strippedEntityWiseBatchMap);
    }

    /**
     * Expands one table tuple into column choices: for each entity it takes the candidates for its
     * chosen table and stage, grouping both criteria kinds together, then builds every pick of one
     * candidate per entity. Two dimensions with 2 and 3 candidates and one measure with 1 give 2 ×
     * 3 × 1 = 6 combinations. Relational information is fetched for the first pick that returns
     * one and then reused, so every later combination carries that pick's mean score and table
     * count.
     */
    private List<MapperCombination> getMapperCombination(List<Pair<Long, DBMetaMatchStage>> tableCombination,
            HashMap<Integer, MapperEntityObject> entityWiseBatchMap, Long dbID, Long clusterID,
            int existingMapperCombCount, HttpServletRequest request) {
        Integer entitySize = tableCombination.size();
        List<EntityInformation[]> dimensions = new ArrayList();
        List<EntityInformation[]> measures = new ArrayList();
        List<EntityInformation[]> criteria = new ArrayList();
        for (int i = 0; i < entitySize; i++) {
            Pair<Long, DBMetaMatchStage> entityInfo = tableCombination.get(i);
            Long tableID = entityInfo.getFirst();
            DBMetaMatchStage dmStage = entityInfo.getSecond();
            // Relies on entityWiseBatchMap keys matching tuple positions, which is why callers
            // pass the map that produced this tuple.
            MapperEntityObject meo = entityWiseBatchMap.get(i);
            List<EntityInformation> eiList = meo.getPossibleEntities(dmStage, tableID);
            switch (meo.getMapperEntityType()) {
                case DIMENSION:
                    dimensions.add(eiList.toArray(new EntityInformation[eiList.size()]));
                    break;
                case MEASURE:
                    measures.add(eiList.toArray(new EntityInformation[eiList.size()]));
                    break;
                case DIM_CRITERIA:
                case MEAS_CRITERIA:
                    criteria.add(eiList.toArray(new EntityInformation[eiList.size()]));
                    break;
            }
        }
        Integer noOfDimensions = dimensions.size();
        Integer noOFMeasures = measures.size();
        Integer noOFCriteria = criteria.size();

        // Rows are laid out as dimensions, then measures, then criteria, the order the three fill
        // loops below read them back in.
        List<EntityInformation[]> allEntityInformation = new ArrayList();
        if (noOfDimensions > 0) {
            allEntityInformation.addAll(dimensions);
        }
        if (noOFMeasures > 0) {
            allEntityInformation.addAll(measures);
        }
        if (noOFCriteria > 0) {
            allEntityInformation.addAll(criteria);
        }

        // getCombinationPatternIndex yields one row of candidate indexes per pick. An entity with
        // no candidates makes the product zero, and no combinations are built.
        EntityInformation[][] combinationArray = allEntityInformation.toArray(new EntityInformation[allEntityInformation.size()][]);
        Integer[][] patternIndex = getCombinationPatternIndex(combinationArray);
        Integer size = patternIndex.length;
        List<MapperCombination> mcList = new ArrayList();
        RelationalInformation relInfo = null;
        for (int i = 0; i < size; i++) {
            Integer[] intArr = patternIndex[i];
            EntityInformation[] dimensionArr = new EntityInformation[dimensions.size()];
            EntityInformation[] measureArr = new EntityInformation[measures.size()];
            EntityInformation[] criteriaArr = new EntityInformation[criteria.size()];
            Integer entityIndex = 0;
            for (int j = 0; j < noOfDimensions; j++) {
                // The row is read with the current entityIndex, and the post-increment in the
                // column expression takes effect only after the column index is read. Each entity
                // therefore uses its own row and its own pattern slot.
                dimensionArr[j] = combinationArray[entityIndex][intArr[entityIndex++]];
            }
            for (int j = 0; j < noOFMeasures; j++) {
                measureArr[j] = combinationArray[entityIndex][intArr[entityIndex++]];
            }
            for (int j = 0; j < noOFCriteria; j++) {
                criteriaArr[j] = combinationArray[entityIndex][intArr[entityIndex++]];
            }
            // Only one successful lookup is made. Until one succeeds, each pick retries, and an
            // exception is logged and treated like a null result.
            if (relInfo == null) {
                try {
                    relInfo = DataModelAPI.getRelationalInformation(dimensionArr, measureArr, criteriaArr, dbID, clusterID, request);
                } catch (Exception ex) {
                    Logger.getLogger(MapperEngineRelImpl.class.getName()).log(Level.SEVERE, null, ex);
                }
                // A pick without relational information is skipped, and the next pick tries the
                // lookup again.
                if (relInfo == null) {
                    continue;
                }
            }
            // i + 1 counts the picks tried so far in this call, including skipped ones, and is
            // added to the earlier total. Reaching the threshold returns the combinations built so
            // far.
            if (existingMapperCombCount + (i+1) >= RAZUtil.getMapperCombThresholdLimit()) {
                LOGGER.log(Level.SEVERE, "MapperCombinations exceeded the threshold limit 1000 ");
                return mcList;
            }
            mcList.add(new MapperCombination(dimensionArr, measureArr, criteriaArr, relInfo.getMeanRelScore(),
                    relInfo.getNumberOfTablesInvolved()));
        }
        return mcList;
    }

    private Integer getShortestDistanceByBFS(Long tableID1, Long tableID2, Map<Long, RelNode> tableIDRelNodeMap) {
        List<Pair<Pair<RelNode, RelNode>, Integer>> secondNextSetOfNodesToCheck = new ArrayList();
        RelNode relNode1 = tableIDRelNodeMap.get(tableID1);
        RelNode relNode2 = tableIDRelNodeMap.get(tableID2);
        Integer minDist = Integer.MAX_VALUE;
        secondNextSetOfNodesToCheck.add(new Pair<>(new Pair<>(relNode1, relNode2), 0));
        do {
            List<Pair<Pair<RelNode, RelNode>, Integer>> nextSetOfNodesToCheck = secondNextSetOfNodesToCheck;
            secondNextSetOfNodesToCheck = new ArrayList();
            for (Pair<Pair<RelNode, RelNode>, Integer> nextSet : nextSetOfNodesToCheck) {
                Pair<RelNode, RelNode> nodesToCompare = nextSet.getFirst();
                Integer curDist = nextSet.getSecond();
                if (nodesToCompare.getFirst().getTableID().equals(nodesToCompare.getSecond().getTableID())) {
                    if (minDist > curDist) {
                        minDist = curDist;
                    }
                    continue;
                }
                if (curDist < minDist) {//Expanding further as any other dictinct combination between the pair of nodes might lead to smaller distance than minDist.                    
                    //flooding through parent and child nodes
                    relNode1 = nodesToCompare.getFirst();
                    relNode2 = nodesToCompare.getSecond();
                    List<RelNode> allNeighboursOfRelNode1 = getAllNeighbours(relNode1);
                    for (RelNode node : allNeighboursOfRelNode1) {
                        secondNextSetOfNodesToCheck.add(new Pair<>(new Pair<>(node, relNode2), curDist + 1));
                    }
                }
            }
        } while (!secondNextSetOfNodesToCheck.isEmpty());
        if (minDist == Integer.MAX_VALUE) {
            LOGGER.log(Level.SEVERE, "Error! Unable to find distance between nodes");
            return null;
        }
        return minDist;
    }

    private List<RelNode> getAllNeighbours(RelNode relNode) {
        List<RelNode> neighbourNodes = new ArrayList();
        neighbourNodes.addAll(relNode.getParentNodeList());
        neighbourNodes.addAll(relNode.getChildNodeList());
        return neighbourNodes;
    }

    private HashMap<Long, Integer> getDistinctTableIDs(EntityInformation[] entityInformationArr) {
        HashMap<Long, Integer> tableIDWeightMap = new HashMap();
        for (EntityInformation entityInformation : entityInformationArr) {
            Long tableID = entityInformation.getMetaDataInformation().getTableID();
            Integer value = (tableIDWeightMap.containsKey(tableID)) ? tableIDWeightMap.get(tableID) + 1 : 1;
            tableIDWeightMap.put(tableID, value);
        }
        return tableIDWeightMap;
    }

    /**
     * Enumerates every tuple of one table per entity, validates each, and sorts it into a valid or
     * invalid list of (tableID, stage) per position. Entities are flattened as view dimensions,
     * view measures, filter dimensions, filter measures, so tuple positions follow
     * processCluster's numbering. The second element is null unless no tuple is valid and at least
     * one is invalid; it then lists, for each invalid tuple, the smallest position sets whose
     * removal makes it valid.
     */
    private Pair<List<List<Pair<Long, DBMetaMatchStage>>>, List<Pair<List<Pair<Long, DBMetaMatchStage>>, List<Integer>>>> processBatch(
            Long dbID, List<Pair<DBMetaMatchStage, Set<Long>>> viewDimensions, List<Pair<DBMetaMatchStage, Set<Long>>> viewMeasures,
            List<Pair<DBMetaMatchStage, Set<Long>>> filterDimensions, List<Pair<DBMetaMatchStage, Set<Long>>> filterMeasures,
            CombinationValidatorInterface combinationValidator, HttpServletRequest request) {
        Integer dimensionTableSize = viewDimensions.size();
        Integer measureTableSize = viewMeasures.size();
        Integer filterDimensionTableSize = filterDimensions.size();
        Integer filterMeasureTableSize = filterMeasures.size();

        List<Long[]> allEntityTableIDList = new ArrayList();
        List<DBMetaMatchStage> entityWiseStage = new ArrayList();
        for (Pair<DBMetaMatchStage, Set<Long>> entity : viewDimensions) {
            entityWiseStage.add(entity.getFirst());
            Set<Long> tableIDSet = entity.getSecond();
            // The array follows the set's iteration order, and pattern indexes pick tables from
            // these arrays.
            allEntityTableIDList.add(tableIDSet.toArray(new Long[tableIDSet.size()]));
        }
        for (Pair<DBMetaMatchStage, Set<Long>> entity : viewMeasures) {
            entityWiseStage.add(entity.getFirst());
            Set<Long> tableIDSet = entity.getSecond();
            allEntityTableIDList.add(tableIDSet.toArray(new Long[tableIDSet.size()]));
        }
        for (Pair<DBMetaMatchStage, Set<Long>> entity : filterDimensions) {
            entityWiseStage.add(entity.getFirst());
            Set<Long> tableIDSet = entity.getSecond();
            allEntityTableIDList.add(tableIDSet.toArray(new Long[tableIDSet.size()]));
        }
        for (Pair<DBMetaMatchStage, Set<Long>> entity : filterMeasures) {
            entityWiseStage.add(entity.getFirst());
            Set<Long> tableIDSet = entity.getSecond();
            allEntityTableIDList.add(tableIDSet.toArray(new Long[tableIDSet.size()]));
        }
        Long[][] entityWiseTablesAllCombinations = allEntityTableIDList.toArray(new Long[allEntityTableIDList.size()][]);
        // The number of tuples is the product of the entities' table counts; table counts of 2, 3
        // and 1 give 6 tuples.
        Integer[][] patternIndex = getCombinationPatternIndex(entityWiseTablesAllCombinations);
        Integer size = patternIndex.length;
        Integer numberOfEntities = allEntityTableIDList.size();
        List<List<Pair<Long, DBMetaMatchStage>>> validTableCombinations = new ArrayList();
        List<List<Pair<Long, DBMetaMatchStage>>> invalidTableCombinations = new ArrayList();

        // Holds the validation results of this call; it is checked before calling the validator.
        HashMap<MapperValidationHolder, STATUS> validatedSet = new HashMap();

        for (int i = 0; i < size; i++) {
            try {
                Long[] entityWiseTableID = new Long[numberOfEntities];
                Integer[] intArr = patternIndex[i];
                Long[] viewDimensionIDs = new Long[dimensionTableSize];
                Long[] viewMeasureIDs = new Long[measureTableSize];
                Long[] filterDimensionIDs = new Long[filterDimensionTableSize];
                Long[] filterMeasureIDs = new Long[filterMeasureTableSize];
                Integer entityIndex = 0;
                for (int j = 0; j < dimensionTableSize; j++) {
                    // The row is read with the old entityIndex and the increment happens while
                    // reading the column, so entityIndex - 1 afterwards is this entity's position.
                    Long val = entityWiseTablesAllCombinations[entityIndex][intArr[entityIndex++]];
                    entityWiseTableID[entityIndex - 1] = val;
                    viewDimensionIDs[j] = val;
                }
                for (int j = 0; j < measureTableSize; j++) {
                    Long val = entityWiseTablesAllCombinations[entityIndex][intArr[entityIndex++]];
                    entityWiseTableID[entityIndex - 1] = val;
                    viewMeasureIDs[j] = val;
                }
                for (int j = 0; j < filterDimensionTableSize; j++) {
                    Long val = entityWiseTablesAllCombinations[entityIndex][intArr[entityIndex++]];
                    entityWiseTableID[entityIndex - 1] = val;
                    filterDimensionIDs[j] = val;
                }
                for (int j = 0; j < filterMeasureTableSize; j++) {
                    Long val = entityWiseTablesAllCombinations[entityIndex][intArr[entityIndex++]];
                    entityWiseTableID[entityIndex - 1] = val;
                    filterMeasureIDs[j] = val;
                }
                MapperValidationHolder mvHolder = new MapperValidationHolder(viewDimensionIDs, filterDimensionIDs,
                        viewMeasureIDs, filterMeasureIDs);

                Boolean isValid;
                STATUS status = validatedSet.get(mvHolder);
                if (status == null) {
                    if (combinationValidator.isCombinationValid(dbID, viewDimensionIDs, viewMeasureIDs, filterDimensionIDs,
                            filterMeasureIDs, request)) {
                        validTableCombinations.add(getEntityWiseStageListForCombination(entityWiseTableID, entityWiseStage));
                        isValid = true;
                    } else {
                        invalidTableCombinations.add(getEntityWiseStageListForCombination(entityWiseTableID, entityWiseStage));
                        isValid = false;
                    }

                    if (isValid) {
                        validatedSet.put(mvHolder, STATUS.VALID);
                    } else {
                        validatedSet.put(mvHolder, STATUS.INVALID);
                    }
                } else if (status.equals(STATUS.VALID)) {
                    validTableCombinations.add(getEntityWiseStageListForCombination(entityWiseTableID, entityWiseStage));
                } else {
                    invalidTableCombinations.add(getEntityWiseStageListForCombination(entityWiseTableID, entityWiseStage));
                }
            } catch (Exception ex) {
                // A tuple whose handling throws is logged and lands in neither list.
                Logger.getLogger(MapperEngineRelImpl.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        List<Pair<List<Pair<Long, DBMetaMatchStage>>, List<Integer>>> stripInformation = null;
        if (validTableCombinations.isEmpty() && !invalidTableCombinations.isEmpty()) {
            stripInformation = new ArrayList();
            for (List<Pair<Long, DBMetaMatchStage>> invalidCombination : invalidTableCombinations) {
                List<Long> viewDimensionIDs = new ArrayList(dimensionTableSize);
                List<Long> viewMeasureIDs = new ArrayList(measureTableSize);
                List<Long> filterDimensionIDs = new ArrayList(filterDimensionTableSize);
                List<Long> filterMeasureIDs = new ArrayList(filterMeasureTableSize);
                Integer index = 0;
                // Splits the flat tuple back into the four kinds using their sizes, the inverse of
                // the flattening above.
                for (int i = 0; i < dimensionTableSize; i++) {
                    viewDimensionIDs.add(invalidCombination.get(index++).getFirst());
                }
                for (int i = 0; i < measureTableSize; i++) {
                    viewMeasureIDs.add(invalidCombination.get(index++).getFirst());
                }
                for (int i = 0; i < filterDimensionTableSize; i++) {
                    filterDimensionIDs.add(invalidCombination.get(index++).getFirst());
                }
                for (int i = 0; i < filterMeasureTableSize; i++) {
                    filterMeasureIDs.add(invalidCombination.get(index++).getFirst());
                }
                try {
                    // removeCount starts at 1, so single-entity removals are tried first. A
                    // failure for one tuple is logged, and the other tuples still get their
                    // suggestions.
                    stripInformation.addAll(stripAndFindEntityIndexToReplace(dbID, combinationValidator, viewDimensionIDs,
                            viewMeasureIDs, filterDimensionIDs, filterMeasureIDs, 1, invalidCombination, request));
                } catch (Exception ex) {
                    Logger.getLogger(MapperEngineRelImpl.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
        return new Pair<>(validTableCombinations, stripInformation);
    }

    /**
     * Pairs the table chosen at each position with that entity's stage; both arrays share
     * processBatch's position order.
     */
    private List<Pair<Long, DBMetaMatchStage>> getEntityWiseStageListForCombination(Long[] entityWiseTableID,
            List<DBMetaMatchStage> entityWiseDMStage) {
        List<Pair<Long, DBMetaMatchStage>> holder = new ArrayList();

        Integer tableSize = entityWiseTableID.length;
        for (int position = 0; position < tableSize; position++) {
            holder.add(new Pair<>(entityWiseTableID[position], entityWiseDMStage.get(position)));
        }
        return holder;
    }

    /**
     * Finds the smallest number of entities whose removal makes a tuple valid. For each size from
     * removeCount upward it tries every set of that many positions, removes them from copies of
     * the four lists and validates the rest. It returns all valid sets of the first size that has
     * any, each paired with the unchanged original tuple and its flat positions. Removing every
     * entity is never tried, so a one-entity tuple, or one no reduction fixes, gives an empty
     * list. With 3 entities it tries {0}, {1}, {2}, then {0,1}, {0,2}, {1,2}.
     */
    private List<Pair<List<Pair<Long, DBMetaMatchStage>>, List<Integer>>> stripAndFindEntityIndexToReplace(Long dbID,
            CombinationValidatorInterface combinationValidator, List<Long> viewDimensionIDList,
            List<Long> viewMeasureIDList, List<Long> filterDimensionIDList, List<Long> filterMeasureIDList,
            Integer removeCount, List<Pair<Long, DBMetaMatchStage>> originalCombination, HttpServletRequest request) throws Exception {
        Integer viewDimensionSize = viewDimensionIDList.size();
        Integer viewMeasureSize = viewMeasureIDList.size();
        Integer filterDimensionSize = filterDimensionIDList.size();
        Integer filterMeasureSize = filterMeasureIDList.size();

        Integer numberOfEntities = viewDimensionSize + viewMeasureSize + filterDimensionSize + filterMeasureSize;
        // These cumulative boundaries map a flat position to its kind and to its index within that
        // kind. With 2 view dimensions, 1 view measure, 1 filter dimension and 1 filter measure,
        // vmsCumulative is 3 and fdsCumulative is 4. Position 3 is then filter dimension 0, and
        // position 4 is filter measure 0.
        Integer vmsCumulative = (viewMeasureSize + viewDimensionSize);
        Integer fdsCumulative = (filterDimensionSize + viewMeasureSize + viewDimensionSize);
        while (!Objects.equals(removeCount, numberOfEntities)) {
            // The post-increment moves to the next removal size for the following pass.
            List<List<Integer>> stripIndexList = getStripIndexList(numberOfEntities, removeCount++);
            List<Pair<List<Pair<Long, DBMetaMatchStage>>, List<Integer>>> strippedCombinations = new ArrayList();
            // Validation results are cached only within one removal size.
            HashMap<MapperValidationHolder, STATUS> validatedStatusMap = new HashMap();
            for (List<Integer> stripList : stripIndexList) {
                List<Long> newDimensionTableIDs = new ArrayList(viewDimensionIDList);
                List<Long> newMeasureTableIDs = new ArrayList(viewMeasureIDList);
                List<Long> newFilterDimensionTableIDs = new ArrayList(filterDimensionIDList);
                List<Long> newFilterMeasureTableIDs = new ArrayList(filterMeasureIDList);
                List<Integer> dimensionStripIndex = new ArrayList();
                List<Integer> measureStripIndex = new ArrayList();
                List<Integer> filterDimensionStripIndex = new ArrayList();
                List<Integer> filterMeasureStripIndex = new ArrayList();
                List<Integer> stripIndex = new ArrayList();

                for (int entityPosition : stripList) {
                    if (entityPosition < viewDimensionSize) {
                        dimensionStripIndex.add(entityPosition);
                        stripIndex.add(entityPosition);
                        continue;
                    }
                    if (entityPosition < vmsCumulative) {
                        int holder = entityPosition - viewDimensionSize;
                        measureStripIndex.add(holder);
                        stripIndex.add(entityPosition);
                        continue;
                    }
                    if (entityPosition < fdsCumulative) {
                        int holder = entityPosition - vmsCumulative;
                        filterDimensionStripIndex.add(holder);
                        stripIndex.add(entityPosition);
                        continue;
                    }
                    int holder = entityPosition - fdsCumulative;
                    filterMeasureStripIndex.add(holder);
                    stripIndex.add(entityPosition);
                }
                // Positions arrive in ascending order; reversing them removes higher indexes
                // first, so earlier removals do not shift later ones. removeIndex is an int, so
                // List.remove removes by index, not by the Long value.
                Collections.reverse(dimensionStripIndex);
                Collections.reverse(measureStripIndex);
                Collections.reverse(filterDimensionStripIndex);
                Collections.reverse(filterMeasureStripIndex);

                for (int removeIndex : dimensionStripIndex) {
                    newDimensionTableIDs.remove(removeIndex);
                }
                for (int removeIndex : measureStripIndex) {
                    newMeasureTableIDs.remove(removeIndex);
                }
                for (int removeIndex : filterDimensionStripIndex) {
                    newFilterDimensionTableIDs.remove(removeIndex);
                }
                for (int removeIndex : filterMeasureStripIndex) {
                    newFilterMeasureTableIDs.remove(removeIndex);
                }
                Long[] vdArr = newDimensionTableIDs.toArray(new Long[newDimensionTableIDs.size()]);
                Long[] vmArr = newMeasureTableIDs.toArray(new Long[newMeasureTableIDs.size()]);
                Long[] fdArr = newFilterDimensionTableIDs.toArray(new Long[newFilterDimensionTableIDs.size()]);
                Long[] fmArr = newFilterMeasureTableIDs.toArray(new Long[newFilterMeasureTableIDs.size()]);

                MapperValidationHolder mvHolder = new MapperValidationHolder(vdArr, vmArr, fdArr, fmArr);
                Long startTime = System.nanoTime();
                STATUS status = validatedStatusMap.get(mvHolder);
                if (status == null) {
                    Boolean isValid = combinationValidator.isCombinationValid(dbID, vdArr, vmArr, fdArr, fmArr, request);
                    if (isValid) {
                        // Records the flat positions, which replaceAndProcess reads as positions
                        // in the original tuple.
                        strippedCombinations.add(new Pair<>(originalCombination, stripIndex));
                        validatedStatusMap.put(mvHolder, STATUS.VALID);
                    } else {
                        validatedStatusMap.put(mvHolder, STATUS.INVALID);
                    }
                } else if (status.equals(STATUS.VALID)) {
                    strippedCombinations.add(new Pair<>(originalCombination, stripIndex));
                }
            }
            // Returns at the first size that has any valid removal, so larger removals are never
            // mixed in.
            if (!strippedCombinations.isEmpty()) {
                return strippedCombinations;
            }
        }
        return new ArrayList(0);
    }

    /**
     * Returns every removeCount-sized subset of 0..numberOfTables-1 in ascending lexicographic
     * order; for 3 and 2 that is [0,1], [0,2], [1,2].
     */
    private List<List<Integer>> getStripIndexList(Integer numberOfTables, Integer removeCount) {
        Integer arr[] = new Integer[numberOfTables];
        for (int i = 0; i < numberOfTables; i++) {
            arr[i] = i;
        }
        List<List<Integer>> holder = new ArrayList();
        generateCombinations(arr, removeCount, 0, new Integer[removeCount], holder);
        return holder;
    }

    /**
     * Builds subsets recursively. result is one shared buffer, and each depth fills slot
     * result.length - len. i stops at arr.length - len so that enough elements remain for the
     * slots still open.
     */
    private void generateCombinations(Integer[] arr, int len, int startPosition, Integer[] result, List<List<Integer>> finalResult) {
        if (len == 0) {
            // Copied because result is overwritten by later branches and Arrays.asList is only a
            // view of it.
            finalResult.add(new ArrayList(Arrays.asList(result)));
            return;
        }
        for (int i = startPosition; i <= arr.length - len; i++) {
            result[result.length - len] = arr[i];
            generateCombinations(arr, len - 1, i + 1, result, finalResult);
        }
    }

    /**
     * Builds the index table of a Cartesian product: one row per way of picking one element from
     * each inner array, counting like an odometer with the last column fastest. For each column,
     * limit is its array length and repetitionRange is the product of the lengths after it. The
     * column's value therefore changes every repetitionRange rows and wraps at limit. Lengths [2,
     * 3] give pairs (2, 3) and (3, 1) and rows [0,0], [0,1], [0,2], [1,0], [1,1], [1,2]. Any empty
     * inner array makes the row count zero.
     */
    private static Integer[][] getCombinationPatternIndex(Object[][] twoDimensionalArray) {
        List<Pair<Integer, Integer>> limitRepetitionRangePairList = new ArrayList();
        Integer size = twoDimensionalArray.length;
        for (int i = 0; i < size; i++) {
            Integer limit = twoDimensionalArray[i].length;
            Integer repetitionRange = 1;
            for (int j = i + 1; j < size; j++) {
                repetitionRange = repetitionRange * twoDimensionalArray[j].length;
            }
            Pair<Integer, Integer> newPair = new Pair<>(limit, repetitionRange);
            limitRepetitionRangePairList.add(newPair);
        }
        // The row count is limit times repetitionRange of column 0, which is the product of all
        // lengths. At least one inner array is required, since get(0) on an empty list throws.
        Integer[][] pattern = new Integer[limitRepetitionRangePairList.get(0).getSecond() * limitRepetitionRangePairList.get(0).getFirst()][size];
        size = limitRepetitionRangePairList.size();
        for (int i = 0; i < size; i++) {
            Pair<Integer, Integer> pair = limitRepetitionRangePairList.get(i);
            Integer outerIndex = pattern.length;
            Integer value = 0;
            for (int j = 0; j < outerIndex; j++) {
                pattern[j][i] = value;
                // The value advances after every repetitionRange rows and wraps to 0 on reaching
                // limit; in the example, column 0 moves every 3 rows.
                if ((j + 1) % pair.getSecond() == 0) {
                    value++;
                }
                if (Objects.equals(value, pair.getFirst())) {
                    value = 0;
                }
            }
        }
        return pattern;
    }
}
