/*
 * Expands the mapper combinations of a parsed question so that implicit entities (every target id
 * other than -1) are bound to concrete columns. For each combination, getMapperCombinations finds
 * the best date columns. updateImplicitEntitiesMatches then turns each implicit date dimension,
 * date, numeric, top-bottom or string criteria, and when, where or who word into an array of
 * alternative EntityInformation candidates, one per candidate column. updateEntityInfoHolderList
 * multiplies those arrays into holders, and each holder is merged with the combination's explicit
 * entities, scored with relational information, and emitted as a new MapperCombination. String
 * criteria go through data matching, combination validation and ranking to find their columns.
 * How-much and how-many words add no candidate; they change the function of a related entity
 * already in the combination, and when no refined result appears or an exception is thrown, the
 * original combinations are returned with their indexes set.
 */
package com.zoho.nlp.raz.interpretation;

import com.zoho.nlp.analytics.interpretation.AnalyticsInterpretationUtil;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.dataholder.QDCriteriaType;
import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.matchfinder.dbdata.DBDataMatch;
import com.zoho.nlp.matchfinder.dbdata.DBDataMatchStage;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;
import com.zoho.nlp.matchfinder.dbmeta.RankStage;
import com.zoho.nlp.matchfinder.idholder.RankHolder;
import com.zoho.nlp.matchfinder.idholder.dbmeta.IDHolder;
import com.zoho.nlp.ranking.raz.RankingEngineInterface;
import com.zoho.nlp.raz.CombinationValidatorInterface;
import com.zoho.nlp.raz.dataholder.core.QDCriteria;
import com.zoho.nlp.raz.dataholder.core.QDCriteriaSubHolder;
import com.zoho.nlp.raz.dataholder.core.QDDimension;
import com.zoho.nlp.querydetails.QDEntityInfo;
import com.zoho.nlp.raz.dataholder.core.QDMeasure;
import com.zoho.nlp.raz.dataholder.core.QDWhType;
import com.zoho.nlp.function.RankedFunction;
import com.zoho.nlp.raz.dataholder.mapper.EntityInformation;
import com.zoho.nlp.raz.dataholder.mapper.EntityInformationHolder;
import com.zoho.nlp.raz.dataholder.mapper.MapperCombination;
import com.zoho.nlp.raz.dataholder.ranking.DataMatchRank;
import com.zoho.nlp.raz.dataholder.ranking.FunctionRank;
import com.zoho.nlp.raz.datamodel.data.ColumnDataAPI;
import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.datamodel.meta.RelationalInformation;
import com.zoho.nlp.raz.datamodelapi.DataModelAPI;
import com.zoho.nlp.raz.util.DataModelProcessorUtil;
import com.zoho.nlp.raz.util.RAZConstants;
import com.zoho.nlp.raz.util.RAZUtil;
import com.zoho.nlp.raz.wh.WhType;
import com.zoho.nlp.stats.LongStats;
import com.zoho.nlp.trace.LogTextColor;
import com.zoho.nlp.trace.StringTrace;
import com.zoho.nlp.trace.dataholder.TimeNotation;
import com.zoho.nlp.trace.NLPTracer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import opennlp.tools.util.Span;

import org.json.JSONException;

/**
 * Instances hold the mutable uniqueID counter, which each getMapperCombinations call overwrites,
 * so that counter is per-call state rather than per-instance configuration.
 */
public class ImplicitEntityMatchFinder {
    /**
     * Next id that getUniqueID hands out; it is seeded from the caller's value at the start of
     * getMapperCombinations and grows by one per id handed out.
     */
    protected int  uniqueID;
    private static final Logger LOGGER = Logger.getLogger(ImplicitEntityMatchFinder.class.getName());

    /**
     * Returns pairs of combination and entity map; every pair, refined or fallback, references the
     * same idQDEntityMap instance that was passed in, not a copy. Refined pairs come from
     * updateImplicitEntitiesMatches, and the caller gets the original combinations back (indexed
     * by getMapperCombPair) when there are no implicit targets, when no refined pair is produced,
     * or when anything throws. mapperCombinations may be null or empty; the else branch then
     * builds candidates from the data model alone.
     */
    public List<Pair<MapperCombination, HashMap<Integer, QDEntityInfo>>> getMapperCombinations(MapperCombination[] mapperCombinations, Set<Integer> implicitColumnEntities, HashMap<Integer, QDEntityInfo> idQDEntityMap, Set<Integer> targetEntities, int uniqueID, Long dbID, Long clusterID, HttpServletRequest request) {
        NLPTracer.startMethodAction("ImplicitEntityMatchFinder.getMapperCombinations",new StringTrace(""),Boolean.TRUE, LogTextColor.BLUE);
        Long startTime=System.currentTimeMillis();
        try {
            // Seeded before any work so that ids handed out by getUniqueID during this call start
            // at the caller's value.
            this.uniqueID=uniqueID;
            // An empty or null target set, or one holding only -1 markers, means nothing is
            // implicit, so the combinations go back unchanged apart from their indexes.
            if (!containsImplicitEntities(targetEntities)) {
                return getMapperCombPair(mapperCombinations, idQDEntityMap);
            }
            List<Pair<MapperCombination, HashMap<Integer, QDEntityInfo>>> refinedMapperCombList = new ArrayList<>();
            // Computed once from all combinations and reused as the column limit for every
            // best-column lookup and for the string criteria ranking cut-off below.
            int limitColumns = RAZUtil.getNumberofImplicitColumns(mapperCombinations);
            if (mapperCombinations != null && mapperCombinations.length > 0) {
                for (MapperCombination mapperCombination : mapperCombinations) {
                    List<EntityInformation> dimensionEntityInfoList = new ArrayList<>();
                    List<EntityInformation> measureEntityInfoList = new ArrayList<>();
                    List<EntityInformation> criteriaEntityInfoList = new ArrayList<>();
                    // The three lists hold this combination's explicit entities; they select the
                    // cluster below and are later copied into every refined combination built from
                    // it.
                    dimensionEntityInfoList.addAll(Arrays.asList(mapperCombination.getDimensionEntityInformation()));
                    measureEntityInfoList.addAll(Arrays.asList(mapperCombination.getMeasureEntityInformation()));
                    criteriaEntityInfoList.addAll(Arrays.asList(mapperCombination.getCriteriaEntityInformation()));
                    // Example: a combination with no dimensions and a first measure in cluster 7
                    // gives 7; with no explicit entities at all, the request's clusterID is kept.
                    Long tempClusterID = getClusterID(dimensionEntityInfoList, measureEntityInfoList, criteriaEntityInfoList, clusterID);
                    // Date columns are chosen with this combination as context, so different
                    // combinations can get different date candidates.
                    MetaDataInfo[] bestDateColumns = RAZUtil.getBestDateColumns(mapperCombination, limitColumns, dbID, tempClusterID, request);
                    // Appends zero or more refined pairs for this combination to
                    // refinedMapperCombList, which accumulates across all combinations.
                    updateImplicitEntitiesMatches(targetEntities, idQDEntityMap, bestDateColumns, mapperCombination, dimensionEntityInfoList, measureEntityInfoList, criteriaEntityInfoList, refinedMapperCombList, limitColumns, dbID, tempClusterID, request);
                }
            } else {
                // No mapper combination exists, so the implicit entities are matched against the best date columns alone
                List<EntityInformation> dimensionEntityInfoList = new ArrayList<>();
                List<EntityInformation> measureEntityInfoList = new ArrayList<>();
                List<EntityInformation> criteriaEntityInfoList = new ArrayList<>();
                MetaDataInfo bestDateColumn = null;
                // Without a combination, date candidates come straight from the data model,
                // filtered to the date dimension column types and capped by limitColumns.
                MetaDataInfo[] dateColumns = DataModelAPI.getBestColumns(RAZUtil.getDateDimensionColumnTypes(), limitColumns, dbID, clusterID, request);
                // A null combination is passed on; the numeric, geo, person and function lookups
                // downstream then run without combination context.
                updateImplicitEntitiesMatches(targetEntities, idQDEntityMap, dateColumns, null, dimensionEntityInfoList, measureEntityInfoList, criteriaEntityInfoList, refinedMapperCombList, limitColumns, dbID, clusterID, request);
            }
            NLPTracer.endMethodAction("ImplicitEntityMatchFinder.getMapperCombinations",new StringTrace(""),Boolean.TRUE, startTime, System.currentTimeMillis(), TimeNotation.MILLI_SECOND, Boolean.TRUE, LogTextColor.BLUE);
            // An empty result means no implicit entity found any column, so the plain indexed
            // combinations are returned instead.
            if (refinedMapperCombList.size() > 0) {
                return refinedMapperCombList;
            } else {
                return getMapperCombPair(mapperCombinations, idQDEntityMap);
            }
        } catch (Exception e) {
            // Any exception from the lookups, cloning or ranking is absorbed here; the trace is
            // closed, the failure logged and timed, and the caller still receives the original
            // combinations.
            NLPTracer.endMethodAction("ImplicitEntityMatchFinder.getMapperCombinations",new StringTrace(""),startTime,System.currentTimeMillis(), TimeNotation.MILLI_SECOND, Boolean.TRUE, LogTextColor.BLUE);
            LOGGER.log(Level.SEVERE, "Exception occured while populating the matches for implicit entities", e);
            NLPTracer.updateStats("ImplicitEntityMatchFinder.getMapperCombinations",new LongStats(System.currentTimeMillis()-startTime,Boolean.TRUE));
            return getMapperCombPair(mapperCombinations, idQDEntityMap);
        }
    }

    /**
     * The map parameter is the same map the caller passed, not a copy. For each target id this
     * builds one EntityInformation[] of alternatives, one per candidate column, and appends it to
     * the dimension or criteria list; the measure list is never filled here. It then takes the
     * cartesian product of those arrays and adds one refined pair per product entry to
     * refinedMapperCombList. Example: an implicit date dimension with 2 date columns and a numeric
     * criteria with 3 numeric columns give 2 x 3 = 6 refined combinations, each also holding all
     * explicit entities.
     */
    private void updateImplicitEntitiesMatches(Set<Integer>targetEntities,HashMap<Integer,QDEntityInfo> clonedIDQDEntityMap,MetaDataInfo[] bestDateColumns,MapperCombination mapperCombination,List<EntityInformation> dimensionEntityInfoList,List<EntityInformation> measureEntityInfoList,List<EntityInformation> criteriaEntityInfoList,List<Pair<MapperCombination,HashMap<Integer,QDEntityInfo>>> refinedMapperCombList,int limitColumns,Long dbID,Long clusterID,HttpServletRequest request) throws CloneNotSupportedException, JSONException, InterruptedException, ExecutionException, InstantiationException, ClassNotFoundException, IllegalAccessException {
        List<EntityInformation[]> newDimensionEntityInfoList=new ArrayList<>();
        List<EntityInformation[]> newMeasureEntityInfoList=new ArrayList<>();
        List<EntityInformation[]> newCriteriaEntityInfoList=new ArrayList<>();
        for(Integer targetEntity:targetEntities) {
            // -1 marks a target that is not implicit; the comparison unboxes the Integer, so it
            // compares values.
            if(targetEntity==-1)
                continue;
            QDEntityInfo qdEntityInfo = clonedIDQDEntityMap.get(targetEntity);
            // Target ids with no entry in the map are skipped silently.
            if (qdEntityInfo != null) {
                if (qdEntityInfo instanceof QDDimension) {
                    QDDimension qdDimension = (QDDimension) qdEntityInfo;
                    // Only date-typed dimensions get candidates; a null bestDateColumns skips the
                    // entity, while an empty array adds an empty alternatives array (see
                    // updateEntityInfoHolderList for its effect on the product).
                    if (QDDimension.DATATYPE_DATE.equals(qdDimension.getDataType()) && bestDateColumns!= null) {
                        List<EntityInformation> tempEntityInfoList = new ArrayList<>();
                        for(MetaDataInfo bestDateColumn:bestDateColumns) {
                            // Each candidate gets its own clone because getDimensionEntityInfo
                            // hands the column to RAZUtil.populateID and stores it inside the new
                            // EntityInformation.
                            MetaDataInfo clonedBestDataColumn = bestDateColumn.clone();
                            EntityInformation dimensionEntityInfo = getDimensionEntityInfo(qdDimension, clonedBestDataColumn, clonedIDQDEntityMap, dbID, request);
                            FunctionFinder.setFunctionForDimension(dimensionEntityInfo, clonedIDQDEntityMap, dbID, request);
                            tempEntityInfoList.add(dimensionEntityInfo);
                        }
                        newDimensionEntityInfoList.add(tempEntityInfoList.toArray(new EntityInformation[tempEntityInfoList.size()]));
                    }
                } else if (qdEntityInfo instanceof QDCriteria) {
                    QDCriteria qdCriteria = (QDCriteria) qdEntityInfo;
                    // Criteria whose type is unset contribute no candidates.
                    if(qdCriteria.getCriteriaType() != null) {
                        switch (qdCriteria.getCriteriaType()) {
                            case DATE_CRITERIA:
                                // With date columns, each becomes one alternative that carries the
                                // criteria's own value spans; without them, RAZUtil updates the
                                // criteria with columns itself, and no alternative is added.
                                if (bestDateColumns.length>0) {
                                    List<EntityInformation> tempEntityInfoList = new ArrayList<>();
                                    for(MetaDataInfo bestDateColumn:bestDateColumns) {
                                        MetaDataInfo clonedBestDataColumn = bestDateColumn.clone();
                                        tempEntityInfoList.add(getCriteriaEntityInfo(qdCriteria, qdCriteria.getCriteriaValSpan(), clonedBestDataColumn, clonedIDQDEntityMap, dbID, request));
                                    }
                                    newCriteriaEntityInfoList.add(tempEntityInfoList.toArray(new EntityInformation[tempEntityInfoList.size()]));
                                } else {
                                    RAZUtil.updateQDCriteriaWithColumns(qdCriteria, dbID, clusterID, request);
                                }
                                break;
                            case NUMERIC_CRITERIA:
                                // Numeric columns are looked up per criteria with the current
                                // combination (possibly null) as context and the same column limit
                                // as the date columns.
                                MetaDataInfo[] bestNumericColumns = RAZUtil.getBestNumericColumns(mapperCombination, limitColumns, dbID, clusterID, request);
                                if (bestNumericColumns.length>0) {
                                    List<EntityInformation> tempEntityInfoList = new ArrayList<>();
                                    for(MetaDataInfo bestNumericColumn:bestNumericColumns) {
                                        MetaDataInfo clonedBestNumericCol = bestNumericColumn.clone();
                                        tempEntityInfoList.add(getCriteriaEntityInfo(qdCriteria, qdCriteria.getCriteriaValSpan(), clonedBestNumericCol, clonedIDQDEntityMap, dbID, request));
                                    }
                                    newCriteriaEntityInfoList.add(tempEntityInfoList.toArray(new EntityInformation[tempEntityInfoList.size()]));
                                } else {
                                    RAZUtil.updateQDCriteriaWithColumns(qdCriteria,dbID,clusterID,request);
                                }
                                break;
                            case TOP_BOTTOM_CRITERIA:
                                // Same lookup as for numeric criteria, but when no numeric column
                                // is found, the criteria contributes nothing and there is no
                                // RAZUtil fallback.
                                bestNumericColumns = RAZUtil.getBestNumericColumns(mapperCombination, limitColumns, dbID, clusterID, request);
                                if (bestNumericColumns.length>0) {
                                    List<EntityInformation> tempEntityInfoList = new ArrayList<>();
                                    for(MetaDataInfo bestNumericColumn:bestNumericColumns) {
                                        MetaDataInfo clonedBestNumericCol = bestNumericColumn.clone();
                                        tempEntityInfoList.add(getCriteriaEntityInfo(qdCriteria, qdCriteria.getCriteriaValSpan(), clonedBestNumericCol, clonedIDQDEntityMap, dbID, request));
                                    }
                                    newCriteriaEntityInfoList.add(tempEntityInfoList.toArray(new EntityInformation[tempEntityInfoList.size()]));
                                }
                                break;
                            case STRING_CRITERIA:
                                // relatedId names the entity that this criteria is attached to; if
                                // the combination already holds that entity's column,
                                // getStringCriteriaIDHolders narrows the data matches to it.
                                Integer parentID = qdCriteria.getRelatedId();
                                // One alternatives array is added per criteria sub-holder, so a
                                // string criteria with two values adds two factors to the product.
                                newCriteriaEntityInfoList.addAll(getImplictStringCriteriaEntityInfoList(qdCriteria, getParentMetaDataInfo(mapperCombination, parentID), criteriaEntityInfoList, mapperCombination, clonedIDQDEntityMap, limitColumns, dbID, clusterID, request));
                                break;
                        }
                    }
                }else if(qdEntityInfo instanceof QDWhType){
                    QDWhType qDWhType=(QDWhType) qdEntityInfo;
                    // Wh words are only interpreted when the question also holds some entity that
                    // is not a wh type; otherwise the switch is skipped.
                    Boolean whPossible = isWhInterpretationPossible(clonedIDQDEntityMap);
                    if (qDWhType.getWhType()!=null && whPossible) {
                        switch (qDWhType.getWhType()) {
                            case WHEN:
                                // A when word adds a date dimension only if no explicit dimension
                                // already has ColumnType.DATE, so a combination with a date
                                // dimension gets no second date column from it.
                                if(bestDateColumns!=null && !hasDateColumn(dimensionEntityInfoList)) {
                                    List<EntityInformation> tempEntityInfoList = new ArrayList<>();
                                    for(MetaDataInfo bestDateColumn:bestDateColumns) {
                                        MetaDataInfo clonedBestDateColumn = bestDateColumn.clone();
                                        // The date function is derived from the column's date
                                        // format unless a criteria in the combination filters on a
                                        // measure column, in which case null is returned and
                                        // getWhEntityInfo falls back to a dimension function.
                                        RankedFunction rankedFunction = getBestDateFunctionUsingMapperCombination(mapperCombination,bestDateColumn, dbID, request);
                                        EntityInformation whEntityInfo=getWhEntityInfo(qDWhType, rankedFunction, clonedBestDateColumn, dbID, request);
                                        tempEntityInfoList.add(whEntityInfo);
                                    }
                                    newDimensionEntityInfoList.add(tempEntityInfoList.toArray(new EntityInformation[tempEntityInfoList.size()]));
                                }
                                break;
                            case WHERE:
                                // Where words use geo columns; each becomes a dimension
                                // alternative whose function is picked by getWhEntityInfo, since
                                // no ranked function is passed.
                                MetaDataInfo []bestGeoColumns = RAZUtil.getBestGeoColumns(mapperCombination, dbID, clusterID, request);
                                if (bestGeoColumns!=null) {
                                    List<EntityInformation> tempEntityInfoList = new ArrayList<>();
                                    for(MetaDataInfo bestGeoColumn:bestGeoColumns) {
                                        MetaDataInfo clonedBestGeoColumn = bestGeoColumn.clone();
                                        EntityInformation whEntityInfo=getWhEntityInfo(qDWhType, null, clonedBestGeoColumn, dbID, request);
                                        tempEntityInfoList.add(whEntityInfo);
                                    }
                                    newDimensionEntityInfoList.add(tempEntityInfoList.toArray(new EntityInformation[tempEntityInfoList.size()]));
                                }
                                break;
                            case WHO:
                                // Who words follow the same path as where words, using person
                                // columns instead.
                                MetaDataInfo []bestPersonColumns = RAZUtil.getBestPersonColumns(mapperCombination, dbID, clusterID, request);
                                if (bestPersonColumns!=null) {
                                    List<EntityInformation> tempEntityInfoList = new ArrayList<>();
                                    for(MetaDataInfo bestPersonColumn:bestPersonColumns) {
                                        MetaDataInfo clonedBestPersonColumn = bestPersonColumn.clone();
                                        EntityInformation whEntityInfo=getWhEntityInfo(qDWhType, null, clonedBestPersonColumn, dbID, request);
                                        tempEntityInfoList.add(whEntityInfo);
                                    }
                                    newDimensionEntityInfoList.add(tempEntityInfoList.toArray(new EntityInformation[tempEntityInfoList.size()]));
                                }
                                break;
                            case HOW_MUCH:
                            case HOW_MANY:
                                // How much and how many add no new entity; they only re-pick the
                                // function of the measure or dimension that the wh word relates to
                                // within this combination.
                                updateFunctionForWhType(qDWhType,clonedIDQDEntityMap,mapperCombination,dbID,request);
                                break;
                        }
                    }
                }
            }
        }
        List<EntityInformationHolder> entityInformationHolderList=new ArrayList<>();
        // The order dimension, measure, criteria fixes the nesting of the product: holders are
        // first split by dimension alternatives, then each is multiplied by the criteria
        // alternatives.
        updateEntityInfoHolderList(newDimensionEntityInfoList, entityInformationHolderList, "dimension");
        updateEntityInfoHolderList(newMeasureEntityInfoList, entityInformationHolderList, "measure");
        updateEntityInfoHolderList(newCriteriaEntityInfoList, entityInformationHolderList, "criteria");
        // The explicit arrays are built once; each holder below starts from a fresh list over the
        // same explicit EntityInformation objects, because array clone copies references only.
        EntityInformation[] explicitDimensionEntityInfoArr=dimensionEntityInfoList.toArray(new EntityInformation[dimensionEntityInfoList.size()]);
        EntityInformation[] explicitMeasureEntityInfoArr=measureEntityInfoList.toArray(new EntityInformation[measureEntityInfoList.size()]);
        EntityInformation[] explicitCriteriaEntityInfoArr=criteriaEntityInfoList.toArray(new EntityInformation[criteriaEntityInfoList.size()]);
        for(EntityInformationHolder entityInformationHolder:entityInformationHolderList) {
            List<EntityInformation> dimensionEntityList=new ArrayList<>();
            List<EntityInformation> measureEntityList=new ArrayList<>();
            List<EntityInformation> criteriaEntityList=new ArrayList<>();
            dimensionEntityList.addAll(Arrays.asList(explicitDimensionEntityInfoArr.clone()));
            measureEntityList.addAll(Arrays.asList(explicitMeasureEntityInfoArr.clone()));
            criteriaEntityList.addAll(Arrays.asList(explicitCriteriaEntityInfoArr.clone()));
            dimensionEntityList.addAll(entityInformationHolder.getDimensionEntityInfo());
            measureEntityList.addAll(entityInformationHolder.getMeasureEntityInfo());
            criteriaEntityList.addAll(entityInformationHolder.getCriteriaEntityInfo());
            EntityInformation[] dimensionEntityInfoArr=dimensionEntityList.toArray(new EntityInformation[dimensionEntityList.size()]);
            EntityInformation[] measureEntityInfoArr=measureEntityList.toArray(new EntityInformation[measureEntityList.size()]);
            EntityInformation[] criteriaEntityInfoArr=criteriaEntityList.toArray(new EntityInformation[criteriaEntityList.size()]);
            // The cluster is recomputed from the merged lists: explicit entities come first, so an
            // implicit column decides only when no explicit entity of an earlier kind exists.
            Long currentClusterId = getClusterID(dimensionEntityList,measureEntityList, criteriaEntityList,clusterID);
            RelationalInformation relInfo = DataModelAPI.getRelationalInformation(dimensionEntityInfoArr, measureEntityInfoArr, criteriaEntityInfoArr, dbID, currentClusterId, request);
            // Defaults apply when no relational information is found for the merged entities, so
            // the refined combination still gets a distance and a table count.
            Double meanRelScore = RAZConstants.DEFAULT_MAX_RELATIONAL_DISTANCE;
            Integer numberOfTablesInvolved = RAZConstants.DEFAULT_MAX_TABLES_INVOLVED;
            if (relInfo != null) {
                meanRelScore = relInfo.getMeanRelScore();
                numberOfTablesInvolved = relInfo.getNumberOfTablesInvolved();
            }
            MapperCombination refinedMapperCombination = new MapperCombination(dimensionEntityInfoArr, measureEntityInfoArr, criteriaEntityInfoArr, meanRelScore, numberOfTablesInvolved);
            // Every refined pair shares the single entity map passed in, including any criteria
            // updates made by RAZUtil above.
            Pair<MapperCombination, HashMap<Integer, QDEntityInfo>> refinedMapperCombPair = new Pair<>(refinedMapperCombination, clonedIDQDEntityMap);
            refinedMapperCombList.add(refinedMapperCombPair);
        }
    }

    private static Boolean canAddPersonColumnForWhich(HashMap<Integer, QDEntityInfo> clonedIDQDEntityMap){
        int dimensions=0,criterias=0;
        for (Map.Entry entry : clonedIDQDEntityMap.entrySet()){
            if(entry.getValue() instanceof QDDimension){
                dimensions++;
            }else if(entry.getValue() instanceof QDCriteria){
                criterias++;
            }
        }
        return Boolean.FALSE;
    }

    // A wh type can only be interpreted when the question holds at least one other entity
    private static Boolean isWhInterpretationPossible(HashMap<Integer, QDEntityInfo> clonedIDQDEntityMap){
        // Returns TRUE at the first entry that is not a QDWhType; an empty map or one holding only
        // wh types returns FALSE.
        for(Map.Entry entry : clonedIDQDEntityMap.entrySet()){
            if(!(entry.getValue() instanceof QDWhType)){
                return Boolean.TRUE;
            }
        }
        return Boolean.FALSE;
    }

    /**
     * Scans in array order and returns the first span typed "measure" or "dimension"; a null array
     * or no such span gives null.
     */
    public static Span getRelatedColumnSpan(Span[] relatedNERSpans){
        if(relatedNERSpans!=null){
            for(Span relatedSpan:relatedNERSpans){
                String type=relatedSpan.getType();
                if(type.equals("measure")||type.equals("dimension")){
                    return relatedSpan;
                }
            }
        }return null;
    }

    /**
     * For entities other than QDCriteria, the match is an entity whose span equals the given span
     * by Objects.equals, and the first one in the HashMap's iteration order is returned; null when
     * nothing matches.
     */
    public static QDEntityInfo getQDEntityInfo(Span span,HashMap<Integer, QDEntityInfo> clonedIDQDEntityMap){
        for(Map.Entry entry : clonedIDQDEntityMap.entrySet()){
            QDEntityInfo entityInfo=(QDEntityInfo)entry.getValue();
            if(entityInfo instanceof QDCriteria){
                ((QDCriteria)entityInfo).spanStream().anyMatch(cSpan -> span.equals(cSpan));
            }else{
                if(Objects.equals(entityInfo.getSpan(),span)){
                    return entityInfo;
                }
            }
        }return null;
    }

    /**
     * Finds the combination's EntityInformation whose column uniqueID equals the entity's id,
     * searching measures before dimensions; criteria are not searched, and a null combination or
     * no match gives null.
     */
    public static EntityInformation getEntityinformation(QDEntityInfo qdEntityInfo,MapperCombination mapperCombination){
        Integer id=qdEntityInfo.getId();
        if(mapperCombination!=null) {
            for (EntityInformation entityInformation : mapperCombination.getMeasureEntityInformation()) {
                if (entityInformation.getMetaDataInformation().getUniqueID().equals(id)) {
                    return entityInformation;
                }
            }
            for (EntityInformation entityInformation : mapperCombination.getDimensionEntityInformation()) {
                if (entityInformation.getMetaDataInformation().getUniqueID().equals(id)) {
                    return entityInformation;
                }
            }
        }
        return null;
    }

    /**
     * Works on the entity related to the wh word: finds its span with getRelatedColumnSpan, the
     * matching map entry with getQDEntityInfo, and its EntityInformation in the combination with
     * getEntityinformation. It then asks getBestFunction for a function from the wh type, the
     * entity's function words and the column type. When a function is chosen, it is written as the
     * only function token of a clone of the entity, and FunctionFinder applies it to the
     * combination's EntityInformation. Any missing link, or a null function, returns without
     * changes.
     */
    public void updateFunctionForWhType(QDWhType qDWhType,HashMap<Integer,QDEntityInfo> clonedIDQDEntityMap,MapperCombination mapperCombination,Long dbID,HttpServletRequest request) throws CloneNotSupportedException {
        WhType whType=qDWhType.getWhType();
        Function function=null;
        Span[] relatedNERSpans = qDWhType.getRelatedNERSpans();
        Span relatedMeasure=getRelatedColumnSpan(relatedNERSpans);
        if(relatedMeasure!=null){
            QDEntityInfo relatedqdEntityInfo=getQDEntityInfo(relatedMeasure,clonedIDQDEntityMap);
            if(relatedqdEntityInfo!=null){
                if(relatedqdEntityInfo instanceof QDMeasure){
                    // Token changes are made on the object returned by clone(), not on the map's
                    // own entry.
                    QDMeasure relatedQDMeasure=((QDMeasure)relatedqdEntityInfo).clone();
                    EntityInformation relatedEntityInformation=getEntityinformation(relatedqdEntityInfo,mapperCombination);
                    // The related entity must already be mapped in this combination; otherwise
                    // there is nothing to attach a function to.
                    if(relatedEntityInformation==null)
                        return;
                    MetaDataInfo relatedMetaDataInformation=relatedEntityInformation.getMetaDataInformation();
                    ColumnType columnType=null;
                    // The column type is only read when a column id is set; a null type makes
                    // getBestFunction choose DISTINCT_COUNT for how many.
                    if(relatedMetaDataInformation.getColumnID()!=null)
                        columnType=relatedMetaDataInformation.getColumnType();
                    function=getBestFunction(whType, relatedQDMeasure.getFunctionSpans(), relatedQDMeasure.getFunctionTokens(),columnType);
                    if(function!=null) {
                        String functionVal = AnalyticsInterpretationUtil.getFunctionTypeInString(function);
                        // The chosen function replaces all existing function words as a 1x1 token
                        // array holding its string name, so FunctionFinder sees only that
                        // function.
                        String functionTokens[][] = new String[1][1];
                        functionTokens[0][0] = functionVal;
                        relatedQDMeasure.setFunctionTokens(functionTokens, null);
                        FunctionFinder.setFunctionForMeasure(relatedEntityInformation, relatedQDMeasure, Boolean.TRUE, dbID, request);
                    }
                }else if(relatedqdEntityInfo instanceof QDDimension){
                    QDDimension relatedQDMeasure=((QDDimension)relatedqdEntityInfo).clone();
                    EntityInformation relatedEntityInformation=getEntityinformation(relatedqdEntityInfo,mapperCombination);
                    if(relatedEntityInformation==null)
                        return;
                    MetaDataInfo relatedMetaDataInformation=relatedEntityInformation.getMetaDataInformation();
                    ColumnType columnType=null;
                    if(relatedMetaDataInformation.getColumnID()!=null)
                        columnType=relatedMetaDataInformation.getColumnType();
                    // A dimension has at most one function span, so it is wrapped into
                    // single-element arrays to fit getBestFunction; without a span, both arrays
                    // stay null, which getBestFunction reads as "no function words".
                    Span functionSpanArr[]=null;
                    String functionTokensArr[][]=null;
                    if(relatedQDMeasure.getFunctionSpan()!=null){
                        functionSpanArr=new Span[1];
                        functionSpanArr[0]=relatedQDMeasure.getFunctionSpan();
                        functionTokensArr=new String[1][1];
                        functionTokensArr[0]=relatedQDMeasure.getFunctionTokens();
                    }
                    function=getBestFunction(whType, functionSpanArr, functionTokensArr,columnType);
                    if(function!=null) {
                        String functionVal = AnalyticsInterpretationUtil.getFunctionTypeInString(function);
                        String functionTokens[] = new String[1];
                        functionTokens[0] = functionVal;
                        relatedQDMeasure.setFunctionTokens(functionTokens,"function", null);
                        FunctionFinder.setFunctionForDimension(relatedEntityInformation, relatedQDMeasure, Boolean.TRUE, dbID, request);
                    }
                }
            }
        }
    }
    /**
     * Decides the function from the wh type, the function words and the column type; null means
     * "leave the entity as it is". How many, with zero or one function span: a null column type or
     * a dimension type gives DISTINCT_COUNT; a measure type with no spans gives SUM, and a measure
     * type with one span gives DISTINCT_COUNT only if its translated functions include "actual".
     * How much gives SUM only when the span array is null. Example: "how many" over a measure
     * column with no function word gives SUM; two function spans give null.
     */
    private Function getBestFunction(WhType whType,Span[] functionSpanArr,String functionTokensArr[][],ColumnType columnType){
        Function function=null;
        if(whType==WhType.HOW_MANY && (functionSpanArr==null || functionSpanArr.length==1)){
            if(columnType!=null){
                if(AnalyticsInterpretationUtil.getDimensionColumnTypes().contains(columnType)){
                    function=Function.DISTINCT_COUNT;
                }
                // Checked after the dimension types, so a column type present in both lists ends
                // with the measure result, or keeps DISTINCT_COUNT if the single span is not
                // "actual".
                if(AnalyticsInterpretationUtil.getMeasureColumnTypes().contains(columnType)){
                    if(functionSpanArr!=null && functionSpanArr.length==1) {
                        // Only the first token row is read here, which matches the one-span case
                        // that this branch requires.
                        String rawFunction = DataModelProcessorUtil.arrayToString(functionTokensArr[0]);
                        Set<String> transltedFunctions = EntityFunction.getTranslatedFunctions(rawFunction);
                        if (transltedFunctions.contains("actual"))
                            function = Function.DISTINCT_COUNT;
                    }else{
                        function = Function.SUM;
                    }
                }
            }else {
                function = Function.DISTINCT_COUNT;
            }}
        // Applies only when the span array is null; an empty, non-null array does not count as "no
        // function words" here.
        if(whType==WhType.HOW_MUCH && functionSpanArr==null)
            function=Function.SUM;
        return function;
    }
    /**
     * Only ColumnType.DATE counts; other column types are not treated as dates by this check.
     */
    private Boolean hasDateColumn(List<EntityInformation> dimensionEntityInfoList){
        for(EntityInformation entity:dimensionEntityInfoList){
            if(entity.getMetaDataInformation().getColumnType()==ColumnType.DATE){
                return Boolean.TRUE;
            }
        }
        return Boolean.FALSE;
    }

    /**
     * Builds a dimension-style entity for the wh word from its span and tokens, with no value
     * spans and data not selected, after writing the wh entity's id into the column. The function
     * is not stored on the entity; it is recorded as the column's Function rank stage. When none
     * is given, EntityFunction picks a dimension function for the column.
     */
    private static EntityInformation getWhEntityInfo(QDWhType qDWhType, RankedFunction rankedFunction,MetaDataInfo metaDataInformation, Long dbID, HttpServletRequest request){
        Span span = qDWhType.getSpan();
        String[] tokens = qDWhType.getTokens();
        Integer id = qDWhType.getId();
        RAZUtil.populateID(id, metaDataInformation);
        EntityInformation whEntityInfo = new EntityInformation(tokens, span, null, metaDataInformation, qDWhType.isSelected(), Boolean.FALSE);
        if(rankedFunction==null)
            rankedFunction = EntityFunction.getDimensionFunction(metaDataInformation, null, null, dbID, request);
        metaDataInformation.updateRank(RankStage.Function, new FunctionRank(rankedFunction));
        return whEntityInfo;
    }

    // No date function is chosen when a criteria already filters on a measure column
    private static RankedFunction getBestDateFunctionUsingMapperCombination(MapperCombination mapperCombination, MetaDataInfo bestDateColumn, Long dbID, HttpServletRequest request){
        // A null combination skips this check, so the no-combination path always derives a
        // function from the date format.
        if(mapperCombination!=null) {
            EntityInformation[] criteriaEntityInformationArr = mapperCombination.getCriteriaEntityInformation();
            for (EntityInformation eachCriteriaEntityInfo : criteriaEntityInformationArr) {
                ColumnType columnType = eachCriteriaEntityInfo.getMetaDataInformation().getColumnType();
                if (AnalyticsInterpretationUtil.getMeasureColumnTypes().contains(columnType)) {
                    return null;
                }
            }
        }
        // The format is lower-cased and mapped: any "dd" gives fulldate, else any "mm" gives
        // absmonth, else exactly "yyyy" gives year, and anything else or a null format gives
        // fulldate. Example: "MM/yyyy" becomes "mm/yyyy", which has no "dd" but has "mm", so
        // absmonth; "yyyy-MM-dd" gives fulldate.
        String dateFormat=bestDateColumn.getDateFormat();
        String function="fulldate";
        if(dateFormat!=null){
            dateFormat=dateFormat.toLowerCase();
            if(dateFormat.contains("dd")){
                function="fulldate";
            }else if(dateFormat.contains("mm")){
                function="absmonth";
            }else if(dateFormat.equals("yyyy")){
                function="year";
            }else{
                function="fulldate";
            }
        }
        return EntityFunction.getDateColumnFunction(function,null, bestDateColumn, dbID, request);
    }

    /**
     * Multiplies the current holders by each alternatives array in turn, putting one entity of the
     * given kind into each holder. Example: with no holders, the array [A1,A2] gives holders {A1}
     * and {A2}; the array [B1,B2,B3] then gives 2 x 3 = 6 holders, from {A1,B1} to {A2,B3}. An
     * empty array leaves an empty holder list empty, but when holders exist it produces zero of
     * them, so the list becomes empty. type is one of the literals "dimension", "measure" or
     * "criteria".
     */
    private void updateEntityInfoHolderList(List<EntityInformation[]>newEntityInfoList,List<EntityInformationHolder> entityInformationHolderList,String type) throws CloneNotSupportedException {
        if(newEntityInfoList.size()>0){
            for(int i=0;i<newEntityInfoList.size();i++){
                EntityInformation[] entityInformationArr=newEntityInfoList.get(i);
                // The first non-empty array seeds one single-entity holder per alternative.
                if(entityInformationHolderList.isEmpty()){
                    for(int j=0;j<entityInformationArr.length;j++){
                        EntityInformationHolder entityInformationHolder=new EntityInformationHolder();
                        if(type.equals("dimension")){
                            entityInformationHolder.addDimensionEntity(entityInformationArr[j]);
                        }else if(type.equals("measure")){
                            entityInformationHolder.addMeasureEntity(entityInformationArr[j]);
                        }else if(type.equals("criteria")){
                            entityInformationHolder.addCriteriaEntity(entityInformationArr[j]);
                        }
                        entityInformationHolderList.add(entityInformationHolder);
                    }
                }else{
                    //I have an existing EntityInformationHolderList. So multiply the number of entityinformationholder by the number of possibilites in current iteration
                    //The newly added possiblity in current iteration may already be part of possibilites in previous iteration. but not a problem
                    List<EntityInformationHolder> tempEntityInformationHolderList=new ArrayList<>();
                    for(int k=0;k<entityInformationHolderList.size();k++){
                        for(int j=0;j<entityInformationArr.length;j++){
                            List<EntityInformation> existingDimensionEntityInfoList=new ArrayList<>();
                            // Each existing holder is cloned once per alternative, and that
                            // alternative is appended to the list of the given kind returned by
                            // the clone's getter.
                            EntityInformationHolder clonedEntityInformationHolder=(EntityInformationHolder)entityInformationHolderList.get(k).clone();
                            if(type.equals("dimension")){
                                existingDimensionEntityInfoList=clonedEntityInformationHolder.getDimensionEntityInfo();
                            }else if(type.equals("measure")){
                                existingDimensionEntityInfoList=clonedEntityInformationHolder.getMeasureEntityInfo();
                            }else if(type.equals("criteria")){
                                existingDimensionEntityInfoList=clonedEntityInformationHolder.getCriteriaEntityInfo();
                            }
                            existingDimensionEntityInfoList.add(entityInformationArr[j]);
                            tempEntityInformationHolderList.add(clonedEntityInformationHolder);
                        }
                    }
                    // The list is replaced in place so the caller's reference, shared across the
                    // three calls, sees the product.
                    entityInformationHolderList.clear();
                    entityInformationHolderList.addAll(tempEntityInformationHolderList);
                }
            }
        }
    }
    /**
     * Looks up the column whose uniqueID equals targetID among the combination's dimensions, then
     * measures, then criteria, and returns the first hit; a null id or combination gives null.
     */
    private MetaDataInfo getParentMetaDataInfo(MapperCombination mapperComb, Integer targetID) {
        if (targetID != null && mapperComb != null) {
            EntityInformation[] dimEntityInfo = mapperComb.getDimensionEntityInformation();
            EntityInformation[] meaEntityInfo = mapperComb.getMeasureEntityInformation();
            EntityInformation[] criEntityInfo = mapperComb.getCriteriaEntityInformation();
            MetaDataInfo targetMetaDataInfo = null;
            targetMetaDataInfo = getTargetMetaDataInfo(targetID, dimEntityInfo);
            if (targetMetaDataInfo == null) {
                targetMetaDataInfo = getTargetMetaDataInfo(targetID, meaEntityInfo);
                if (targetMetaDataInfo == null) {
                    targetMetaDataInfo = getTargetMetaDataInfo(targetID, criEntityInfo);
                }
            }
            return targetMetaDataInfo;
        }
        return null;
    }

    /**
     * entityInfoArr must not be null; entries with no column or no column uniqueID are skipped.
     */
    private MetaDataInfo getTargetMetaDataInfo(Integer targetID, EntityInformation[] entityInfoArr) {
        if (targetID != null) {
            for (EntityInformation entityInfo : entityInfoArr) {
                MetaDataInfo metaDataInfo = entityInfo.getMetaDataInformation();
                if (metaDataInfo != null) {
                    Integer metaDataInfoID = metaDataInfo.getUniqueID();
                    if (metaDataInfoID != null) {
                        if (metaDataInfoID.equals(targetID))
                            return metaDataInfo;
                    }
                }
            }
        }
        return null;
    }

    private static Pair<RankHolder,Set<String>> getStringCriteriaData(Map<DBDataMatchStage,TreeMap<Double, Set<String>>> dbDataMatchStageVSDataSetMap){
        Set<String> dataSet=new LinkedHashSet<>();
        RankHolder rankHolder=null;
        if(dbDataMatchStageVSDataSetMap.containsKey(DBDataMatchStage.DATA_ACTUAL_DIRECT)){
            TreeMap<Double, Set<String>> probabilityVSDataSet=dbDataMatchStageVSDataSetMap.get(DBDataMatchStage.DATA_ACTUAL_DIRECT);
            Map.Entry<Double,Set<String>> temp=probabilityVSDataSet.lastEntry();
            rankHolder=new DataMatchRank(DBDataMatchStage.DATA_ACTUAL_DIRECT,temp.getKey());
            dataSet=temp.getValue();
        }else if(dbDataMatchStageVSDataSetMap.containsKey(DBDataMatchStage.DATA_ACTUAL_STEMMED)){
            TreeMap<Double, Set<String>> probabilityVSDataSet=dbDataMatchStageVSDataSetMap.get(DBDataMatchStage.DATA_ACTUAL_STEMMED);
            Map.Entry<Double,Set<String>> temp=probabilityVSDataSet.lastEntry();
            rankHolder=new DataMatchRank(DBDataMatchStage.DATA_ACTUAL_STEMMED,temp.getKey());
            dataSet=temp.getValue();
        }else{
            TreeMap<Double, Set<String>> probabilityVSDataSet=dbDataMatchStageVSDataSetMap.get(DBDataMatchStage.DATA_ACTUAL_PARTIAL);
            Map.Entry<Double,Set<String>> temp=probabilityVSDataSet.lastEntry();
            rankHolder=new DataMatchRank(DBDataMatchStage.DATA_ACTUAL_PARTIAL,temp.getKey());
            dataSet=temp.getValue();
        }
        return new Pair<>(rankHolder,dataSet);
    }

    /**
     * Handles each criteria sub-holder separately. It joins the user's tokens, fetches data
     * matches, and keeps exact matches, or partial ones when no exact match exists.
     * getStringCriteriaIDHolders narrows the matched columns, those columns are loaded with their
     * matched data and ranked, and the first limitColumns of them become criteria alternatives
     * carrying only this sub-holder's value span. Each sub-holder that yields candidate columns
     * adds one alternatives array. Example: values "north" and "south" give two arrays, so each
     * refined combination gets one column per value.
     */
    private List<EntityInformation[]> getImplictStringCriteriaEntityInfoList(QDCriteria qdCriteria, MetaDataInfo parentMetaDataInfo, List<EntityInformation> criteriaEntityInfoList, MapperCombination existingMapperCombination,HashMap<Integer,QDEntityInfo> idQDEntityMap,int limitColumns,Long dbID,Long clusterID,HttpServletRequest request) throws JSONException, InterruptedException, ExecutionException, InstantiationException, ClassNotFoundException, IllegalAccessException {
        QDCriteriaSubHolder[] qdCriteriaSubHolders = qdCriteria.getQDCriteriaSubHolders();
        List<EntityInformation[]> newCriteriaEntityInfoList = new ArrayList<>();
        if (qdCriteriaSubHolders != null) {
            for (QDCriteriaSubHolder qdCriteriaSubHolder : qdCriteriaSubHolders) {
                if (qdCriteriaSubHolder != null) {
                    DBDataMatch[] dataMatches;
                    String rawCriteria = RAZUtil.concatStrValues(qdCriteriaSubHolder.getUserTokens());
                    // Sub-holders whose tokens give a null string produce no array.
                    if (rawCriteria != null) {
                        dataMatches = ColumnDataAPI.getDataMatches(rawCriteria, dbID, clusterID, request);
                        DBDataMatch[] exactMatches = RAZUtil.getExactlyMatchedDataMatches(dataMatches);
                        // Exact data matches are preferred over partial ones
                        DBDataMatch[] refinedDataMatches = new DBDataMatch[0];
                        // Any exact match causes all partial matches to be dropped for this value.
                        if (exactMatches.length > 0)
                            refinedDataMatches = exactMatches;
                        else
                            refinedDataMatches = RAZUtil.getPartialMatchedDataMatches(dataMatches);
                        getIDHolderVSDBDataMatchMap(refinedDataMatches);
                        Set<IDHolder> dataMatchIDHolders = RAZUtil.getIDHolders(refinedDataMatches);
                        // Groups the refined matches by column, then by match stage, then by
                        // probability, giving the matched data values that are stored on each
                        // column below.
                        Map<IDHolder, Map<DBDataMatchStage, TreeMap<Double, Set<String>>>> idHolderVSDataSet = RAZUtil.getIDHolderVSMatchStageVSProbabilityVSDataSet(refinedDataMatches);
                        // Null means no column survived validation and ranking; then no array is
                        // added for this sub-holder.
                        IDHolder[] criteriaIDHolders = getStringCriteriaIDHolders(dataMatchIDHolders, parentMetaDataInfo, existingMapperCombination, dbID, clusterID, request);
                        List<EntityInformation> tempEntityInfoList = new ArrayList<>();
                        List<MetaDataInfo> metaDataInformations=new ArrayList<>();
                        if (criteriaIDHolders != null) {
                            for (IDHolder idHolder : criteriaIDHolders) {
                                // Only columns that also appear among the refined data matches are
                                // loaded, so the data set for each column is always present.
                                if (idHolderVSDataSet.containsKey(idHolder)) {
                                    Map<DBDataMatchStage, TreeMap<Double, Set<String>>> dbDataMatchStageVSDataMap = idHolderVSDataSet.get(idHolder);
                                    MetaDataInfo metaDataInfo = DataModelAPI.getMetaCandidate(dbID, idHolder.getClusterID(), idHolder.getTableID(), idHolder.getColumnID(), request);
                                    RAZUtil.setDataInMetaDataInfo(metaDataInfo,dbDataMatchStageVSDataMap);
                                    metaDataInformations.add(metaDataInfo);
                                }
                            }
                            RankingEngineInterface rankingEngineInterface = RAZUtil.getRankingEngineImpl(dbID, clusterID, request);
                            // Ranking is done across all candidate columns of this value; the
                            // order returned decides which columns fit under limitColumns.
                            MetaDataInfo[] rankedMetaDataInformations = rankingEngineInterface.getRankedSuggestions(metaDataInformations.toArray(new MetaDataInfo[metaDataInformations.size()]), dbID, clusterID, request);
                            int count=0;
                            for(MetaDataInfo meta:rankedMetaDataInformations){
                                // Example: with limitColumns 2 and five ranked columns, only the
                                // first two become alternatives.
                                if(count>=limitColumns)
                                    break;
                                // Each alternative carries just this sub-holder's value span, not
                                // the spans of the criteria's other values.
                                Span[] tempCriteriaValSpan = new Span[]{qdCriteriaSubHolder.getCriteriaValSpan()};
                                tempEntityInfoList.add(getCriteriaEntityInfo(qdCriteria, tempCriteriaValSpan, meta, idQDEntityMap, dbID, request));
                                count++;
                            }
                            newCriteriaEntityInfoList.add(tempEntityInfoList.toArray(new EntityInformation[tempEntityInfoList.size()]));
                        }
                    }
                }
            }
        }
        return newCriteriaEntityInfoList;
    }

    private EntityInformation getStringCriteriaEntityInfo(List<Pair<QDCriteriaSubHolder, Map<DBDataMatchStage, TreeMap<Double, Set<String>>>>> qdCriteiraSubHolderDBDataMatchStagePairList, HashMap<Integer, QDEntityInfo> idQDEntityMap,MetaDataInfo criteriaMetaDataInfo,String[] criteriaKeyTokens,Span criteiraKeySpan,Integer deprecatedCriteiraID,Boolean isCriteriaToBeExclued,Long dbID, HttpServletRequest request) {
        List<Span> criteriaValSpanList=new ArrayList<>();
        List<QDCriteriaSubHolder> qdCriteriaSubHolderList=new ArrayList<>();
        List<Map<DBDataMatchStage,TreeMap<Double, Set<String>>>> dbDataMatchStageVSDataMapList=new ArrayList<>();
        for(Pair<QDCriteriaSubHolder, Map<DBDataMatchStage, TreeMap<Double, Set<String>>>> qdCriteiraSubHolderDBDataMatchStagePair :qdCriteiraSubHolderDBDataMatchStagePairList) {
            QDCriteriaSubHolder qdCriteriaSubHolder=qdCriteiraSubHolderDBDataMatchStagePair.getFirst();
            Map<DBDataMatchStage, TreeMap<Double, Set<String>>> dbDataMatchStageVSDataMap = qdCriteiraSubHolderDBDataMatchStagePair.getSecond();
            dbDataMatchStageVSDataMapList.add(dbDataMatchStageVSDataMap);
            criteriaValSpanList.add(qdCriteriaSubHolder.getCriteriaValSpan());
            qdCriteriaSubHolderList.add(qdCriteriaSubHolder);
        }
        RAZUtil.setDataInMetaDataInfo(criteriaMetaDataInfo,dbDataMatchStageVSDataMapList);
        QDCriteria qdCriteria;
        qdCriteria=new QDCriteria();
        qdCriteria.setQDCriteriaSubHolderList(qdCriteriaSubHolderList);
        qdCriteria.setQDCriteriaType(QDCriteriaType.STRING_CRITERIA);
        qdCriteria.setCriterionNeedToBeExclude(isCriteriaToBeExclued);
        int id=getUniqueID();
        qdCriteria.setId(id);
        RAZUtil.populateID(id, criteriaMetaDataInfo);
        Boolean isColumnSelected = qdCriteria.isSelected();
        Boolean isDataSelected = qdCriteria.isDataSelected();
        idQDEntityMap.remove(deprecatedCriteiraID);
        idQDEntityMap.put(id,qdCriteria);
        EntityInformation criteriaEntityInfo = new EntityInformation(criteriaKeyTokens, criteiraKeySpan, criteriaValSpanList.toArray(new Span[criteriaValSpanList.size()]), criteriaMetaDataInfo, isColumnSelected, isDataSelected);
        FunctionFinder.setFunctionForCriteria(criteriaEntityInfo, idQDEntityMap, dbID, request);
        return criteriaEntityInfo;
    }

    /**
     * Groups matches by their IDHolder, keeping the order in which each column is first seen,
     * thanks to LinkedHashMap; matches for one column stay in input order.
     */
    private Map<IDHolder,List<DBDataMatch>> getIDHolderVSDBDataMatchMap(DBDataMatch[] refinedDataMatches){
        Map<IDHolder,List<DBDataMatch>> idHolderVSDBDataMatch=new LinkedHashMap<>();
        for(DBDataMatch dbDataMatch:refinedDataMatches){
            IDHolder idHolder=dbDataMatch.getIDHolder();
            if(idHolderVSDBDataMatch.containsKey(idHolder)){
                idHolderVSDBDataMatch.get(idHolder).add(dbDataMatch);
            }else{
                List<DBDataMatch> dbDataMatchList=new ArrayList<>();
                dbDataMatchList.add(dbDataMatch);
                idHolderVSDBDataMatch.put(idHolder,dbDataMatchList);
            }
        }
        return idHolderVSDBDataMatch;
    }

    /**
     * Narrows data-match columns to those valid and ranked in the existing combination. If the
     * parent column survives, it alone is returned; otherwise all survivors are returned, and none
     * gives null.
     */
    private static IDHolder[] getStringCriteriaIDHolders(Set<IDHolder> dataMatchIDHolders, MetaDataInfo parentMetaDataInfo, MapperCombination existingMapperCombination, Long zdbID, Long clusterID, HttpServletRequest request) {
        Set<IDHolder> refinedIDHolders = getPossibleDataIDHolders(dataMatchIDHolders, existingMapperCombination, "stringcriteriakey", zdbID, clusterID, request);
        if (parentMetaDataInfo != null) {
            IDHolder parentIDHolder = parentMetaDataInfo.getIDHolder();
            if (refinedIDHolders.contains(parentIDHolder)) {
                return new IDHolder[]{parentIDHolder};
            }
        }
        if (refinedIDHolders.size() > 0)
            return refinedIDHolders.toArray(new IDHolder[refinedIDHolders.size()]);
        return null;
    }
    /**
     * Without a combination, the input set is returned as the same object. Otherwise each
     * data-match column is kept only if the combination's display tables plus that column's table,
     * added as a dimension filter, validate together. The kept columns are then ranked with the
     * combination as context for the given NER type, and the result is rebuilt from the ranked
     * columns. An exception is logged, and whatever set was built before it is returned.
     */
    private static Set<IDHolder> getPossibleDataIDHolders(Set<IDHolder> dataMatchIDHolders, MapperCombination existingMapperCombination, String nerType, Long zdbID, Long clusterID, HttpServletRequest request) {
        Set<IDHolder> possibleDataIDHolders=new LinkedHashSet<>();
        try{
        if (existingMapperCombination == null)
            return dataMatchIDHolders;
        else {
            CombinationValidatorInterface combinationValidator = RAZUtil.getCombinationValidatorImpl();
            Set<Long> dimTableIDs = new HashSet<>();
            Set<Long> meaTableIDs = new HashSet<>();
            HashSet<Long> dimFilterTableIDs = new HashSet<>();
            Set<Long> meaFilterTableIDs = new HashSet<>();
            updateTableIDS(dimTableIDs,meaTableIDs,dimFilterTableIDs,meaFilterTableIDs,existingMapperCombination);
            Long[] dimTableIDArr = dimTableIDs.toArray(new Long[dimTableIDs.size()]);
            Long[] meaTableIDArr = meaTableIDs.toArray(new Long[meaTableIDs.size()]);
            Long[] filterMeaTableIDArr = meaFilterTableIDs.toArray(new Long[meaFilterTableIDs.size()]);
            if (dataMatchIDHolders != null) {
                for (IDHolder idHolder : dataMatchIDHolders) {
                    // The data match's table is added as a dimension filter table before validating the combination
                    Set<Long> clonedTableIDs=(HashSet<Long>)dimFilterTableIDs.clone();
                    clonedTableIDs.add(idHolder.getTableID());
                    Boolean combValid=combinationValidator.isCombinationValid(zdbID, dimTableIDArr, meaTableIDArr,clonedTableIDs.toArray(new Long[clonedTableIDs.size()]), filterMeaTableIDArr, request);
                    if (combValid) {
                        possibleDataIDHolders.add(idHolder);
                    }
                }
            }
            Set<MetaDataInfo> possibleMetaDataInfoArr = new LinkedHashSet<>();
            for (IDHolder idHolder : possibleDataIDHolders) {
                // Columns that the data model cannot resolve are left out of ranking, so they drop
                // out of the final set too.
                MetaDataInfo metaDataInfo = DataModelAPI.getMetaCandidate(zdbID, idHolder.getClusterID(), idHolder.getTableID(), idHolder.getColumnID(), request);
                if (metaDataInfo != null)
                    possibleMetaDataInfoArr.add(metaDataInfo);
            }
            Pair<MapperCombination, MetaDataInfo[]> mapperCombVSMetaDataInfoArr = new Pair<>(existingMapperCombination, possibleMetaDataInfoArr.toArray(new MetaDataInfo[possibleMetaDataInfoArr.size()]));
            RankingEngineInterface rankingEngineInterface = RAZUtil.getRankingEngineImpl(zdbID,clusterID,request);
            MetaDataInfo[] metaDataInfoArr = rankingEngineInterface.getRankedSuggestions(zdbID, clusterID, request, nerType, mapperCombVSMetaDataInfoArr);
            possibleDataIDHolders = RAZUtil.getIDHolderSet(metaDataInfoArr);
        }}catch(Exception e){
            LOGGER.log(Level.SEVERE,"Exception occured while getting valid data match idholders",e);
        }
        return possibleDataIDHolders;
    }

    /**
     * Dimension and measure tables are collected as display tables; criteria tables are split into
     * measure or dimension filter tables by their column type.
     */
    private static void updateTableIDS(Set<Long>dimTableIDs,Set<Long>meaTableIDs,Set<Long>dimFilterTableIDs,Set<Long> meaFilterTableIDs,MapperCombination existingMapperCombination){
        EntityInformation[] dimEntityInfoArr = existingMapperCombination.getDimensionEntityInformation();
        updateDisplayTableIDS(dimEntityInfoArr,dimTableIDs);
        EntityInformation[] meaEntityInfoArr = existingMapperCombination.getMeasureEntityInformation();
        updateDisplayTableIDS(meaEntityInfoArr,meaTableIDs);
        EntityInformation[] criEntityInfoArr = existingMapperCombination.getCriteriaEntityInformation();
        updateFilterTableIDS(criEntityInfoArr,meaFilterTableIDs,dimFilterTableIDs);
    }

    /**
     * Criteria whose column type is a measure type go to the measure filter set, and all others to
     * the dimension filter set; entries without a column are skipped, and a null array adds
     * nothing.
     */
    private static void updateFilterTableIDS(EntityInformation[] entityInfoArr, Set<Long> meaTableIDs, Set<Long> dimTableIDs) {
        if(entityInfoArr!=null){
            for(EntityInformation entityInfo:entityInfoArr){
                MetaDataInfo metaDataInfo=entityInfo.getMetaDataInformation();
                if(metaDataInfo!=null){
                    ColumnType columnType=metaDataInfo.getColumnType();
                    if(RAZUtil.isEntityTypeMeasure(columnType)){
                        meaTableIDs.add(metaDataInfo.getTableID());
                    }else{
                        dimTableIDs.add(metaDataInfo.getTableID());
                    }
                }
            }
        }
    }

    /**
     * Adds each entity's column table; duplicates collapse because the target is a set.
     */
    private static void updateDisplayTableIDS(EntityInformation[] entityInfoArr, Set<Long> tableIDs) {
        if(entityInfoArr!=null){
            for(EntityInformation entityInfo:entityInfoArr){
                MetaDataInfo metaDataInfo=entityInfo.getMetaDataInformation();
                if(metaDataInfo!=null){
                    tableIDs.add(metaDataInfo.getTableID());
                }
            }
        }
    }

     /**
      * Precedence is first dimension, then first measure, then first criteria, then the fallback.
      * Example: empty dimension and measure lists with a first criteria in cluster 3 give 3. The
      * chosen entity's column must not be null.
      */
     private static Long getClusterID(List<EntityInformation> dimensionEntityInfoList, List<EntityInformation> measureEntityInfoList, List<EntityInformation> criteriaEntityInfoList, Long clusterID) {
        if (dimensionEntityInfoList.size() > 0)
            return dimensionEntityInfoList.get(0).getMetaDataInformation().getClusterID();
        else if (measureEntityInfoList.size() > 0)
            return measureEntityInfoList.get(0).getMetaDataInformation().getClusterID();
        else if (criteriaEntityInfoList.size() > 0)
            return criteriaEntityInfoList.get(0).getMetaDataInformation().getClusterID();
        else
            return clusterID;
    }

    /**
     * The dimension's id is written into the supplied column before it is wrapped, so the new
     * entity and the map entry share that id; data selection is always FALSE for a dimension.
     */
    private static EntityInformation getDimensionEntityInfo(QDDimension qdDimension, MetaDataInfo bestDateColumn, HashMap<Integer, QDEntityInfo> idQDEntityMap, Long dbID, HttpServletRequest request) {
        Span span = qdDimension.getSpan();
        String[] tokens = qdDimension.getTokens();
        Integer id = qdDimension.getId();
        RAZUtil.populateID(id, bestDateColumn);
        EntityInformation dimensionEntityInfo = new EntityInformation(tokens, span, null, bestDateColumn, qdDimension.isSelected(), Boolean.FALSE);
        FunctionFinder.setFunctionForDimension(dimensionEntityInfo, idQDEntityMap, dbID, request);
        return dimensionEntityInfo;
    }

    /**
     * Used for date, numeric and string criteria alike, despite the column parameter's name. The
     * criteria id goes into the column, the column-selected and data-selected flags are copied
     * from the criteria, and FunctionFinder then sets the criteria function using the map.
     */
    private static EntityInformation getCriteriaEntityInfo(QDCriteria qdCriteria, Span[] criteriaValSpans, MetaDataInfo bestDateColumn, HashMap<Integer, QDEntityInfo> idQDEntityMap, Long dbID, HttpServletRequest request) {
        Span span = qdCriteria.getSpan();
        String[] tokens = qdCriteria.getTokens();
        Integer id = qdCriteria.getId();
        RAZUtil.populateID(id, bestDateColumn);
        Boolean isColumnSelected = qdCriteria.isSelected();
        Boolean isDataSelected = qdCriteria.isDataSelected();
        EntityInformation criteriaEntityInfo = new EntityInformation(tokens, span, criteriaValSpans, bestDateColumn, isColumnSelected, isDataSelected);
        FunctionFinder.setFunctionForCriteria(criteriaEntityInfo, idQDEntityMap, dbID, request);
        return criteriaEntityInfo;
    }
    /**
     * Post-increment: with uniqueID seeded at 40, successive calls return 40, then 41, and so on.
     */
    private int getUniqueID(){
        int tempVacantID=uniqueID;
        uniqueID++;
        return tempVacantID;
    }
    /**
     * Sets each combination's index to its array position, changing the caller's objects, and
     * pairs each one with the same map instance; a null array gives an empty list.
     */
    private List<Pair<MapperCombination, HashMap<Integer, QDEntityInfo>>> getMapperCombPair(MapperCombination[] mapperCombinations, HashMap<Integer, QDEntityInfo> idQDEntityMap) {
        List<Pair<MapperCombination, HashMap<Integer, QDEntityInfo>>> mapperCombPair = new ArrayList<>();
        if (mapperCombinations != null) {
            for (int i=0;i<mapperCombinations.length;i++) {
                mapperCombinations[i].setMapperCombIndex(i);
                mapperCombPair.add(new Pair(mapperCombinations[i], idQDEntityMap));
            }
        }
        return mapperCombPair;
    }

    private HashMap<Integer, QDEntityInfo> getClonedQDEntityInfoMap(HashMap<Integer, QDEntityInfo> idQDEntityMap) {
        HashMap<Integer, QDEntityInfo> clonedIDQDEntityMap = new HashMap<>();
        Iterator iterator = idQDEntityMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, QDEntityInfo> entry = (Map.Entry) iterator.next();
            Integer index = entry.getKey();
            QDEntityInfo qdEntityInfo = entry.getValue();
            try {
                clonedIDQDEntityMap.put(index, qdEntityInfo.cloneQDEntityInfo());
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "Exception occured", e);
            }
        }
        return clonedIDQDEntityMap;
    }

    /**
     * TRUE as soon as any element differs from -1 (compared by value after unboxing); a null or
     * empty set, or one holding only -1, gives FALSE.
     */
    public  Boolean containsImplicitEntities(Set<Integer> implicitEntities) {
        if (implicitEntities != null && implicitEntities.size() > 0) {
            for (Integer implicitEntity : implicitEntities) {
                if (implicitEntity != -1)
                    return Boolean.TRUE;
            }
        }
        return Boolean.FALSE;
    }
}
