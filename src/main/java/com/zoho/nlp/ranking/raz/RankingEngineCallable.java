/*
 * Scores one mapper combination. As a Callable, call runs getAggScore, which reads the
 * combination's dimension, measure and criteria entity arrays and adds three parts: the entity
 * rank score from getEntitiesRank, twice the entity count, and a penalty for each illegal entity.
 * getEntitiesRank also writes the weakest match stage and the explicit entity count into
 * moduleScoreHolder, and getAggScore then sets the total score and returns that holder. scoreLog
 * collects a text trace of the numbers, which is logged at FINE. Any failure yields null instead
 * of a holder.
 */
package com.zoho.nlp.ranking.raz;

import com.zoho.nlp.matchfinder.dbmeta.DBMetaMatchStage;
import com.zoho.nlp.matchfinder.dbmeta.DBMetaRank;
import com.zoho.nlp.matchfinder.idholder.dbmeta.IDHolder;
import com.zoho.nlp.matchfinder.ranking.FinderRankCollector;
import com.zoho.nlp.matchfinder.ranking.FinderRankStage;
import com.zoho.nlp.matchfinder.ranking.dbmeta.DBMetaMatchRankHolder;
import com.zoho.nlp.ranking.raz.datamodel.ModuleScoreHolder;
import com.zoho.nlp.ranking.raz.util.RankingEngineConstants;
import com.zoho.nlp.ranking.raz.util.RankingEngineUtil;
import com.zoho.nlp.function.RankedFunction;
import com.zoho.nlp.raz.dataholder.mapper.EntityInformation;
import com.zoho.nlp.raz.dataholder.mapper.MapperCombination;
import com.zoho.nlp.raz.dataholder.mapper.MapperCombinationMatchStage;
import com.zoho.nlp.raz.dataholder.ranking.FunctionRank;
import com.zoho.nlp.datamodel.meta.ColumnProperty;
import com.zoho.nlp.datamodel.meta.DefaultType;
import com.zoho.nlp.MetaDataInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import opennlp.tools.util.Span;

public class RankingEngineCallable implements Callable {

    private final MapperCombination mapperCombination;
    /**
     * Created once per callable, so every getAggScore call writes into and returns this same
     * instance.
     */
    private ModuleScoreHolder moduleScoreHolder;
    /**
     * Divisor for the average score and the average match probability in getEntitiesRank; it is
     * taken as given and is not the array-length count that getNofOfEntities computes.
     */
    private final Integer numberOfEntities;
    /**
     * Appended to on every getAggScore run and reset only by the constructor, so repeated calls
     * keep growing it.
     */
    String scoreLog ;
    /**
     * dbID, clusterID and request are used only to pass on to RankingEngineUtil.updatePropertyRank
     * for each entity.
     */
    private final Long dbID;
    private final Long clusterID;
    private final HttpServletRequest request;
    private static final Logger LOGGER = Logger.getLogger(RankingEngineCallable.class.getName());

    public RankingEngineCallable(MapperCombination mapperCombination, Integer numberOfEntities, Long dbID, Long clusterID, HttpServletRequest request) {
        this.mapperCombination = mapperCombination;
        moduleScoreHolder = new ModuleScoreHolder();
        this.numberOfEntities = numberOfEntities;
        this.scoreLog="";
        this.dbID=dbID;
		this.clusterID=clusterID;
		this.request=request;
    }

    @Override
    public Object call() throws Exception {
        return getAggScore();
    }

    /**
     * Total = aggregate entity score + 2 × entity count + ILLEGAL_ENTITIES_PENALTY × illegal
     * count; for example, an aggregate of 7.5 with three entities and one illegal entity gives 7.5
     * + 6 + the penalty constant. Exceptions, including the IllegalStateException rethrown by
     * getEntitiesRank, are logged without their details and produce a null result.
     */
    public ModuleScoreHolder getAggScore() {
        try {
            EntityInformation[] dimensionEntityInformationArr = mapperCombination.getDimensionEntityInformation();
            EntityInformation[] measureEntityInformationArr = mapperCombination.getMeasureEntityInformation();
            EntityInformation[] criteriaEntityInformationArr = mapperCombination.getCriteriaEntityInformation();
            double relationalDistance = mapperCombination.getDistance();
            double involvedTblsCount = mapperCombination.getInvolvedTblsCount();

            double aggEntitiesScore = getAggEntitiesScore(dimensionEntityInformationArr, measureEntityInformationArr, criteriaEntityInformationArr, relationalDistance, involvedTblsCount);//on the basis of total entities,
            double noOfEntitiesScore = getNoOfEntitiesScore(dimensionEntityInformationArr, measureEntityInformationArr, criteriaEntityInformationArr);//on the basis of no of entities
            int illegalEntitiesCount = getIllegalEntitesCount(dimensionEntityInformationArr, measureEntityInformationArr, criteriaEntityInformationArr);//illegal entities count
            double totalScore = aggEntitiesScore + noOfEntitiesScore + (RankingEngineConstants.ILLEGAL_ENTITIES_PENALTY * illegalEntitiesCount);

            moduleScoreHolder.setTotalScore(totalScore);
            // The three labelled parts are appended without separators between them.
            scoreLog = scoreLog + "Aggregate Score : " + aggEntitiesScore;
            scoreLog = scoreLog + "Entities count score: " + noOfEntitiesScore;
            scoreLog = scoreLog + "Overall score: " + totalScore;

            LOGGER.log(Level.FINE, "overall score : {0}\n", scoreLog);
            return moduleScoreHolder;
        }
        catch (Exception e) {
            LOGGER.log(Level.WARNING, "Expection occuring while ranking mapper combination");
        }
        return null;
    }

    /**
     * Two points per entity across all three arrays; for example, 2 dimensions, 1 measure and 0
     * criteria give 6.
     */
    private double getNoOfEntitiesScore(EntityInformation[] dimensionEntityInformationArr, EntityInformation[] measureEntityInformationArr, EntityInformation[] criteriaEntityInformationArr) {
        int noOfEntities = getNofOfEntities(dimensionEntityInformationArr, measureEntityInformationArr, criteriaEntityInformationArr);
        double noOfEntitiesScore = noOfEntities *2;
        return noOfEntitiesScore;
    }

    /**
     * Empty arrays count as zero; a null array throws NullPointerException here.
     */
    private int getNofOfEntities(EntityInformation[] dimensionEntityInformationArr, EntityInformation[] measureEntityInformationArr, EntityInformation[] criteriaEntityInformationArr) {
        return dimensionEntityInformationArr.length + measureEntityInformationArr.length + criteriaEntityInformationArr.length;
    }

    /**
     * Wraps the three arrays in one list so getEntitiesRank walks dimensions, then measures, then
     * criteria.
     */
    private double getAggEntitiesScore(EntityInformation[] dimensionEntityInformationArr, EntityInformation[] measureEntityInformationArr, EntityInformation[] criteriaEntityInformationArr, double relationalDistance, double involvedTblsCount) {
        double entitiesScore = 0.0;
        ArrayList<EntityInformation[]> allMetaDataInformationArrList = new ArrayList<>();
        allMetaDataInformationArrList.add(dimensionEntityInformationArr);
        allMetaDataInformationArrList.add(measureEntityInformationArr);
        allMetaDataInformationArrList.add(criteriaEntityInformationArr);
        entitiesScore = getEntitiesRank(allMetaDataInformationArrList, relationalDistance, involvedTblsCount);
        return entitiesScore;
    }

    private int getIllegalEntitesCount(EntityInformation[] dimensionEntityInformationArr, EntityInformation[] measureEntityInformationArr, EntityInformation[] criteriaEntityInformationArr) {
        int illegalEntities = 0;
        illegalEntities = illegalEntities + getIllegalEntitiesCount(dimensionEntityInformationArr);
        illegalEntities = illegalEntities + getIllegalEntitiesCount(criteriaEntityInformationArr);
        illegalEntities = illegalEntities + getIllegalEntitiesCount(measureEntityInformationArr);
        return illegalEntities;
    }

    /**
     * An entity counts as illegal only when no ranked function is count or dc, it has a column ID,
     * its column property is LOOKUP or PRIMARY, and its DataModel match stage is not DIRECT,
     * STEMMED or MISC. A key column matched at a stage such as PARTIAL and not counted is
     * therefore penalised.
     */
    private int getIllegalEntitiesCount(EntityInformation[] entityInformationArr) {
        int illegalEntitiesCount = 0;
        for (EntityInformation entityInformation : entityInformationArr) {
            MetaDataInfo metaDataInformation = entityInformation.getMetaDataInformation();
            Long columnID = metaDataInformation.getColumnID();
            FunctionRank functionRankHolder = (FunctionRank) metaDataInformation.getRank(com.zoho.nlp.matchfinder.dbmeta.RankStage.Function);
            List<RankedFunction> rankedFunctionList = functionRankHolder.getFunctionRank();
            Boolean isCountFunctionApplied = false;
            // A null function list means no count function was found, so the entity can still be
            // illegal.
            if (rankedFunctionList != null) {
                for (int j = 0; j < rankedFunctionList.size(); j++) {
                    RankedFunction rankedFunction = rankedFunctionList.get(j);
                    if (rankedFunction != null && (rankedFunction.getFunction().equals("count") || rankedFunction.getFunction().equals("dc"))) {
                        isCountFunctionApplied = true;
                    }
                }
            }
            if (isCountFunctionApplied == false && columnID != null) {
                if (metaDataInformation.getColumnProperty() == ColumnProperty.LOOKUP || metaDataInformation.getColumnProperty() == ColumnProperty.PRIMARY) {
                    DBMetaMatchStage dataModelStage = ((DBMetaRank) metaDataInformation.getRank(com.zoho.nlp.matchfinder.dbmeta.RankStage.DataModel)).getMetaMatchStage();
                    if (!dataModelStage.equals(DBMetaMatchStage.DIRECT) && !dataModelStage.equals(DBMetaMatchStage.STEMMED) && !dataModelStage.equals(DBMetaMatchStage.MISC)) {
                        illegalEntitiesCount++;
                    }
                }
            }
        }
        return illegalEntitiesCount;
    }

    /**
     * Returns the combined entity score and records the weakest match stage and the user-selected
     * column count on moduleScoreHolder. On any exception it logs and rethrows, so getAggScore
     * returns null.
     */
    private double getEntitiesRank(ArrayList<EntityInformation[]> allEntityInformationArrList, double relationalDistance, double involvedTblsCount) {
        try {
            double allEntitiesScore = 0.0;
            double totalLocColumnMatchProb = 0.0;
            // Starts at 1 so the multiplier in getRefinedEntiesScore is never zero; each DIRECT or
            // STEMMED finder match adds one, so two such entities give 3.
            int directMatchCount = 1;
            Integer userSelectedEntities = 0;
            Boolean isDirectMatch = true;

            // Tracks the weakest finder match seen: it moves only from DIRECT toward STEMMED or
            // PARTIAL and never back, and a MISC stage leaves it unchanged.
            MapperCombinationMatchStage matchStage = MapperCombinationMatchStage.DIRECT;

            // Shared across all three arrays, so a criteria entity counts as a duplicate when its
            // IDHolder already appeared on an earlier entity that had criteria value spans.
            Set<IDHolder> traversedCriteriaIDHSet = new HashSet<>();
            Integer criteriaEntitiesCount = 0;
            Integer criteriaDuplicates = 0;

            for (EntityInformation[] entityInformationArr : allEntityInformationArrList) {
                double entitiesScore = 0.0;
                for (EntityInformation entityInformation : entityInformationArr) {
                    MetaDataInfo entityMetaDataInformation = entityInformation.getMetaDataInformation();
                    double entityScore = 0.0;

// Fetch historic rank
										RankingEngineUtil.updateHistoryRank(entityMetaDataInformation);
                    
// Update the property rank for columns including synonym
                    RankingEngineUtil.updatePropertyRank(entityMetaDataInformation, false, this.dbID, this.clusterID,this.request);
                    // Read after the two RankingEngineUtil calls, so whatever they change on the
                    // metadata becomes part of this entity's score.
                    entityScore = entityMetaDataInformation.getRank();
                    entitiesScore += entityScore;

                    if (entityMetaDataInformation.isColumnSelectedByUser()) {
                        userSelectedEntities++;
                    }

// Find the rank calculated based on DB metadata
                    FinderRankCollector finderRankCollector = (FinderRankCollector) entityMetaDataInformation.getRankHolder(RankStage.FINDER);

                    // MISC is the default when there is no finder collector. It neither raises
                    // directMatchCount nor changes matchStage, and nothing is added to
                    // totalLocColumnMatchProb.
                    com.zoho.nlp.matchfinder.dbmeta.DBMetaMatchStage dbMetaMatchStage = DBMetaMatchStage.MISC;
                    if (finderRankCollector != null) {
                        totalLocColumnMatchProb = totalLocColumnMatchProb + finderRankCollector.getRank();
                        DBMetaMatchRankHolder dbMetaMatchRankHolder = (DBMetaMatchRankHolder) finderRankCollector.getRankHolder(FinderRankStage.DBMETARANK);
                        dbMetaMatchStage = dbMetaMatchRankHolder.getMetaMatchStage();
                    }

                    DefaultType entityMetaDefaultType = entityMetaDataInformation.getDefaultType();
                    DefaultType requiredDefaultType = null;
                    if (entityInformation.getSpan() != null) {
                        requiredDefaultType = RankingEngineUtil.getRequiredDefaultType(entityInformation.getSpan().getType());
                    }

                    if (dbMetaMatchStage.equals(DBMetaMatchStage.DIRECT) || dbMetaMatchStage.equals(DBMetaMatchStage.STEMMED)) {
                        directMatchCount = directMatchCount + 1;
                    }

                    Span[] criteriaValueSpan = entityInformation.getCriteriaValueSpans();

                    if (criteriaValueSpan != null && criteriaValueSpan.length > 0) {
                        // criteriaEntitiesCount becomes the denominator of criteriaScore.
                        criteriaEntitiesCount++;
                        if (requiredDefaultType == null) {
                            String spanType = criteriaValueSpan[0].getType();
                            if (spanType.equals("topbottom")) {
                                requiredDefaultType = DefaultType.MEASURE;
                            }
                            else if (spanType.equals("datecriteria")) {
                                requiredDefaultType = DefaultType.DATE;
                            }
                        }
                        IDHolder currentIDH = entityInformation.getMetaDataInformation().getIDHolder();

                        if (traversedCriteriaIDHSet.contains(currentIDH)) {
                            criteriaDuplicates++;
                        }
                        else {
                            traversedCriteriaIDHSet.add(currentIDH);
                        }
                    }

                    if (matchStage.equals(MapperCombinationMatchStage.DIRECT)) {
                        if (!dbMetaMatchStage.equals(DBMetaMatchStage.DIRECT)) {
                            if (dbMetaMatchStage.equals(DBMetaMatchStage.STEMMED)) {
                                matchStage = MapperCombinationMatchStage.STEMMED;
                            }
                            else if (dbMetaMatchStage.equals(DBMetaMatchStage.PARTIAL)) {
                                matchStage = MapperCombinationMatchStage.PARTIAL;
                            }
                        }
                    }
                    else if (matchStage.equals(MapperCombinationMatchStage.STEMMED)) {
                        if (!dbMetaMatchStage.equals(DBMetaMatchStage.DIRECT) && !dbMetaMatchStage.equals(DBMetaMatchStage.STEMMED)) {
                            if (dbMetaMatchStage.equals(DBMetaMatchStage.PARTIAL)) {
                                matchStage = MapperCombinationMatchStage.PARTIAL;
                            }
                        }
                    }
                }
                allEntitiesScore = allEntitiesScore + entitiesScore;
            }

            // The fraction of criteria entities that repeat an IDHolder; for example, 1 duplicate
            // among 4 criteria entities gives 0.25. The guard keeps it at zero when there are no
            // criteria entities.
            Double criteriaScore = 0.0;
            if (criteriaEntitiesCount != 0) {
                criteriaScore = criteriaDuplicates.doubleValue() / criteriaEntitiesCount.doubleValue();
            }

            allEntitiesScore = getRefinedEntiesScore(allEntitiesScore, directMatchCount);
            // numberOfEntities is unboxed into double division, so zero gives Infinity or NaN
            // instead of an exception, while null throws NullPointerException and getAggScore then
            // returns null.
            Double avgLocColumnMatchProb = totalLocColumnMatchProb/ (double)numberOfEntities;
            scoreLog = scoreLog + " RelDist : " + relationalDistance + " Tables Involved :"+ involvedTblsCount;
            scoreLog = scoreLog + " Prev all entity score : " + allEntitiesScore + " TotalLocationColumnMatchProb : " + avgLocColumnMatchProb + " No. of entities : " + numberOfEntities;
            // Averages the score per entity and subtracts a join penalty that grows with distance
            // plus table count and shrinks as the average finder probability rises; the 0.01 keeps
            // the penalty non-zero at probability 1. For example, 14/2 − (1 − 0.9 + 0.01)·(1 +
            // 2)·0.2 = 7 − 0.066 = 6.934.
            allEntitiesScore=  (allEntitiesScore / numberOfEntities) - ((1.0 - avgLocColumnMatchProb + 0.01) * (relationalDistance + involvedTblsCount) * 0.2);
            // Each user-selected column adds 100; for example, one selection turns 6.934 into
            // 106.934, and a criteriaScore of 0.25 then makes it 107.184.
            allEntitiesScore = (userSelectedEntities * 100) + allEntitiesScore;
            allEntitiesScore = allEntitiesScore +  criteriaScore;
            moduleScoreHolder.setMapperCombinationMatchStage(matchStage);
            moduleScoreHolder.setTotalExplicitEntities(userSelectedEntities);
            scoreLog = scoreLog + " All Entity Score : " + allEntitiesScore + "\n" ;
            return allEntitiesScore;
        }
        catch (Exception e) {
            LOGGER.log(Level.SEVERE, e.toString());
            throw new IllegalStateException(e);
        }
    }

    private double getEntityScore(double columnDetailsScore, double functionScore) {
        return columnDetailsScore + functionScore;
    }

    private double getEntitiesSocre(double entityScore, double overallEntitiesScore) {
        return overallEntitiesScore + entityScore;
    }

    /**
     * directMatchCount is at least 1, so a non-negative sum is never reduced here; for example, a
     * sum of 7 with a count of 2 gives 14.
     */
    private double getRefinedEntiesScore(double entitiesScore, int directMatchCount) {
        return entitiesScore * directMatchCount;
    }
}
