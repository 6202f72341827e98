/*
 * Computes a ranking score for one MapperCombination, packaged as a Callable so it can be
 * submitted to an executor. call runs getAggScore, which takes the combination's dimension,
 * measure and criteria entity arrays plus its relational distance and involved-table count. It
 * passes them to getEntitiesRank, which sums per-entity scores, tracks the weakest data-model
 * match stage, counts user-selected columns and repeated criteria columns, and applies a distance
 * penalty. getAggScore then adds 2 per entity and subtracts 0.2 per illegal entity to give the
 * total. The shared moduleScoreHolder and scoreLog are filled as a side effect, so each instance
 * is meant to be called once; a second call appends to scoreLog again and overwrites the holder's
 * values.
 */
package com.zoho.nlp.raz.interpretation.ranking;

import com.zoho.nlp.matchfinder.dbmeta.DBMetaMatchStage;
import com.zoho.nlp.matchfinder.dbmeta.DBMetaRank;
import com.zoho.nlp.matchfinder.dbmeta.RankStage;
import com.zoho.nlp.matchfinder.idholder.RankHolder;
import com.zoho.nlp.matchfinder.idholder.dbmeta.IDHolder;
import com.zoho.nlp.function.RankedFunction;
import com.zoho.nlp.raz.dataholder.mapper.EntityInformation;
import com.zoho.nlp.raz.dataholder.mapper.MapperCombination;
import com.zoho.nlp.raz.dataholder.mapper.MapperCombinationMatchStage;
import com.zoho.nlp.raz.dataholder.ranking.FunctionRank;
import com.zoho.nlp.ranking.raz.util.RankingEngineConstants;
import com.zoho.nlp.datamodel.meta.ColumnPriority;
import com.zoho.nlp.datamodel.meta.ColumnProperty;
import com.zoho.nlp.datamodel.meta.DefaultType;
import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.datamodel.meta.TablePriority;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.logging.Level;
import java.util.logging.Logger;

import opennlp.tools.util.Span;

/**
 * Raw Callable, so call returns Object; the result is the ModuleScoreHolder from getAggScore, or
 * null when scoring failed.
 */
public class RankingEngineCallable implements Callable{
    
    private final MapperCombination mapperCombination;
    /**
     * Result object: getEntitiesRank sets the match stage and explicit-entity count, and
     * getAggScore sets the total; it is returned by reference rather than copied.
     */
    private ModuleScoreHolder moduleScoreHolder;
    /**
     * Divisor used by getEntitiesRank to average; it comes from the caller, not from the array
     * lengths, so the two can differ. A value of zero gives Infinity or NaN in the double
     * arithmetic rather than an exception.
     */
    private final Integer numberOfEntities;
    /**
     * Plain-text trace appended to throughout scoring and logged once at FINE level.
     */
    String scoreLog;
    private static final Logger LOGGER = Logger.getLogger(RankingEngineCallable.class.getName());
    
    public RankingEngineCallable(MapperCombination mapperCombination,Integer numberOfEntities)
    {
        this.mapperCombination = mapperCombination;
        moduleScoreHolder = new ModuleScoreHolder();
        this.numberOfEntities  = numberOfEntities;
        scoreLog= "";
    }
    
    @Override
    public Object call() throws Exception 
    {
        return getAggScore();
    }
    
    /**
     * Example: an aggregate score of 5.0, three entities (3 × 2 = 6) and one illegal entity give
     * 5.0 + 6 − 0.2 = 10.8. Any exception raised here is logged without its details and turns into
     * a null result.
     */
    public ModuleScoreHolder getAggScore()
    {
        try
        {
            EntityInformation[] dimensionEntityInformationArr = mapperCombination.getDimensionEntityInformation(); 
            EntityInformation[] measureEntityInformationArr = mapperCombination.getMeasureEntityInformation();
            EntityInformation[] criteriaEntityInformationArr = mapperCombination.getCriteriaEntityInformation();
            double relationalDistance = mapperCombination.getDistance();
            double involvedTblsCount = mapperCombination.getInvolvedTblsCount();
            // Uses the five-argument overload, which folds in distance, table count, user
            // selections and criteria duplicates.
            double aggEntitiesScore = getAggEntitiesScore(dimensionEntityInformationArr, measureEntityInformationArr, criteriaEntityInformationArr, relationalDistance,involvedTblsCount);
            double noOfEntitiesScore = getNoOfEntitiesScore(dimensionEntityInformationArr, measureEntityInformationArr, criteriaEntityInformationArr);
            int illegalEntitiesCount = getIllegalEntitesCount(dimensionEntityInformationArr, measureEntityInformationArr, criteriaEntityInformationArr);
            double totalScore = aggEntitiesScore + noOfEntitiesScore - (0.2 * illegalEntitiesCount);
            moduleScoreHolder.setTotalScore(totalScore);
            // These concatenations run whether or not FINE logging is enabled.
            scoreLog += "Aggregate Score : "+ aggEntitiesScore;
            scoreLog += "Entities count score: "+noOfEntitiesScore;
            scoreLog += "Overall score: "+totalScore;
            LOGGER.log(Level.FINE,"overall score : {0}\n", scoreLog);
            return moduleScoreHolder;
        }
        catch(Exception e)
        {
             LOGGER.log(Level.WARNING,"Expection occuring while ranking mapper combination");
        }
        return null;
    }
    
    /**
     * Each entity is worth 2 points; for example, 2 dimensions, 1 measure and no criteria give
     * 6.0.
     */
    private double getNoOfEntitiesScore(EntityInformation[] dimensionEntityInformationArr, EntityInformation[] measureEntityInformationArr, EntityInformation[] criteriaEntityInformationArr )
    {
        int noOfEntities= getNofOfEntities(dimensionEntityInformationArr, measureEntityInformationArr, criteriaEntityInformationArr);
        double noOfEntitiesScore = 2 * noOfEntities;
        return noOfEntitiesScore;
    }
    
    private int getNofOfEntities(EntityInformation[] dimensionEntityInformationArr, EntityInformation[] measureEntityInformationArr, EntityInformation[] criteriaEntityInformationArr )
    {
        return dimensionEntityInformationArr.length+measureEntityInformationArr.length+criteriaEntityInformationArr.length;
    }
    
    /**
     * Wraps the three arrays in a list in the order dimension, measure, criteria, so
     * getEntitiesRank can walk them in a single pass and share its counters.
     */
    private double getAggEntitiesScore(EntityInformation[] dimensionEntityInformationArr, EntityInformation[] measureEntityInformationArr, EntityInformation[] criteriaEntityInformationArr, double relationalDistance, double involvedTblsCount) {
        double entitiesScore = 0.0;
        ArrayList<EntityInformation[]> allMetaDataInformationArrList = new ArrayList<>();
        allMetaDataInformationArrList.add(dimensionEntityInformationArr);
        allMetaDataInformationArrList.add(measureEntityInformationArr);
        allMetaDataInformationArrList.add(criteriaEntityInformationArr);
        entitiesScore = getEntitiesRank(allMetaDataInformationArrList, relationalDistance,involvedTblsCount);
        return entitiesScore;
    }
    
    /**
     * Adds the per-array ranks and divides by the total entity count; with no entities at all this
     * is 0/0, which gives NaN.
     */
    private double getAggEntitiesScore(EntityInformation[] dimensionEntityInformationArr, EntityInformation[] measureEntityInformationArr, EntityInformation[] criteriaEntityInformationArr)
    {
        double entitiesScore = 0.0;
        entitiesScore += getEntitiesRank(dimensionEntityInformationArr);
        entitiesScore += getEntitiesRank(measureEntityInformationArr);
        entitiesScore += getEntitiesRank(criteriaEntityInformationArr);
        entitiesScore = entitiesScore/(dimensionEntityInformationArr.length+measureEntityInformationArr.length+criteriaEntityInformationArr.length);
        return entitiesScore;
    }
    
    /**
     * Decays with distance: a distance of 0 gives the full constant, and a distance of 1 gives
     * half of it.
     */
    private double getRelationalDistanceScore(double relationalDistance) {
        double relationalDistScore = 0.0;
        relationalDistScore = 1 / (relationalDistance+1);
        relationalDistScore *= RankingEngineConstants.RELATIONAL_DISTANCE_RANKING_PROBABILITY;
        return relationalDistScore;
    }

    /**
     * The three arrays are counted independently and summed, so their order does not change the
     * result.
     */
    private int getIllegalEntitesCount(EntityInformation[] dimensionEntityInformationArr, EntityInformation[] measureEntityInformationArr, EntityInformation[] criteriaEntityInformationArr) {
        int illegalEntities =0;
        illegalEntities += getIllegalEntitiesCount(dimensionEntityInformationArr);
        illegalEntities += getIllegalEntitiesCount(criteriaEntityInformationArr);
        illegalEntities += getIllegalEntitiesCount(measureEntityInformationArr);
        return illegalEntities;    
    }

    /**
     * An entity is counted as illegal when no "count" or "dc" function is ranked for it, it has a
     * column ID, its column property is LOOKUP or PRIMARY, and its data-model stage is none of
     * DIRECT, STEMMED or MISC. The Function rank holder is dereferenced directly, so an exception
     * from a missing holder reaches getAggScore.
     */
    private int getIllegalEntitiesCount(EntityInformation[] entityInformationArr) {

        int illegalEntitiesCount =0;
        for (EntityInformation entityInformation : entityInformationArr) {
            MetaDataInfo metaDataInformation = entityInformation.getMetaDataInformation();
            Long columnID = metaDataInformation.getColumnID();
            FunctionRank functionRankHolder = (FunctionRank) metaDataInformation.getRank(RankStage.Function);
            List<RankedFunction> rankedFunctionList = functionRankHolder.getFunctionRank();
            Boolean isCountFunctionApplied = false;
            
            if(rankedFunctionList != null) {
                for(int j = 0; j< rankedFunctionList.size(); j++){
                    RankedFunction rankedFunction = rankedFunctionList.get(j);
                    
                    if(rankedFunction == null)  
                           continue;
                    if(rankedFunction.getFunction().equals("count")||rankedFunction.getFunction().equals("dc")){
                        isCountFunctionApplied = true;
                    }
                }
            }
            
            if(isCountFunctionApplied ==  false && (columnID != null && (metaDataInformation.getColumnProperty() == ColumnProperty.LOOKUP || metaDataInformation.getColumnProperty() == ColumnProperty.PRIMARY) )){
                DBMetaMatchStage dataModelStage = ((DBMetaRank)metaDataInformation.getRank(RankStage.DataModel)).getMetaMatchStage();
                
                // DIRECT, STEMMED and MISC stages add nothing; only the remaining stages fall
                // through to the increment.
                if(dataModelStage.equals(DBMetaMatchStage.DIRECT)){
                    
                }
                else if(dataModelStage.equals(DBMetaMatchStage.STEMMED)){
                    
                }
                else if(dataModelStage.equals(DBMetaMatchStage.MISC)){
                    
                }
                else {
                    illegalEntitiesCount +=1;
                }
            }
        }
        return illegalEntitiesCount;
    }

    /**
     * Sums each entity's column-detail score and function score, then scales the sum by
     * directMatchCount. Because the counter starts at 1, two entities scoring 0.4 and 0.3 with one
     * DIRECT match give 0.7 × 2 = 1.4, and with no DIRECT match the sum is unchanged.
     */
    private double getEntitiesRank(EntityInformation[] entityInformationArr) {
      double entitiesScore = 0;
      int directMatchCount = 1;
      for(EntityInformation entityInformation : entityInformationArr)
      {
          DBMetaRank dmRank = (DBMetaRank) entityInformation.getMetaDataInformation().getRank(RankStage.DataModel);
          double columnDetailsProb = entityInformation.getMetaDataInformation().getDoubleValueOfDataModelRank();
          
          if(dmRank.getMetaMatchStage().equals(DBMetaMatchStage.DIRECT))
              directMatchCount +=1;
          double columnDetailsScore = RankingEngineUtil.getMetaDataInformationScore(columnDetailsProb);
          double functionScore = RankingEngineUtil.getFunctionScore(entityInformation);
          double entityScore = getEntityScore(columnDetailsScore,functionScore);
          entitiesScore = getEntitiesSocre(entityScore,entitiesScore);
      }
      entitiesScore = getRefinedEntiesScore(entitiesScore,directMatchCount);
      return entitiesScore;
    }
    
    /**
     * Main scorer, working across all three arrays together. Each entity scores column detail
     * (with type and favourite bonuses) plus function, data match, a match-stage property value
     * and a priority score. The grand total is multiplied by the direct-match count, averaged,
     * reduced by the distance penalty, and then raised by the user-selection and
     * criteria-duplicate terms. Any exception is logged and yields 0.0.
     */
    private double getEntitiesRank(ArrayList<EntityInformation[]> allEntityInformationArrList, double relationalDistance,double involvedTblsCount)
    {
      try{
        double allEntitiesScore = 0;
        double totalLocColumnMatchProb = 0;
        int directMatchCount = 1;
        // Each user-selected column adds 100 to the final score and is reported as an explicit
        // entity.
        Integer userSelectedEntities = 0;
        Boolean isDirectMatch = true;
        // Starts at DIRECT and only ever degrades, DIRECT to STEMMED to PARTIAL, depending on the
        // weakest data-model stage seen.
        MapperCombinationMatchStage matchStage = MapperCombinationMatchStage.DIRECT;
        // Detects the same column being used by more than one criteria entity; this relies on
        // IDHolder equality and hashing.
        Set<IDHolder> traversedCriteriaIDHSet = new HashSet<>();
        Integer criteriaEntitiesCount = 0;
        Integer criteriaDuplicates = 0;
        for(EntityInformation[] entityInformationArr : allEntityInformationArrList)
        {
             double entitiesScore = 0.0;
             Integer dimensionCount =0; 
            for(EntityInformation entityInformation : entityInformationArr)
            {
                MetaDataInfo entityMetaDataInformation =   entityInformation.getMetaDataInformation();
                scoreLog+= entityMetaDataInformation.toString();
                
                if(entityMetaDataInformation.isColumnSelectedByUser())
                {
                    userSelectedEntities++;
                }
                
                RankHolder holder = entityMetaDataInformation.getRank(RankStage.DataModel);
                DBMetaRank dmRank;
                // A missing data-model rank is treated as a MISC match worth 0.0, so the stage
                // checks below do not fail.
                if(holder == null)
                {
                    dmRank = new DBMetaRank(DBMetaMatchStage.MISC,0.0);
                }
                else
                {
                    dmRank = (DBMetaRank)holder;
                }
                              
                double columnDetailsProb = entityMetaDataInformation.getDoubleValueOfDataModelRank();
                // The raw probability is accumulated before any bonus, so the averaged value used
                // in the penalty ignores the bonuses.
                totalLocColumnMatchProb += columnDetailsProb;
                DefaultType defaultType = entityMetaDataInformation.getDefaultType();
                DefaultType requiredDefaultType  = null;
                
                if(entityInformation.getSpan() != null) {
                  requiredDefaultType  = RankingEngineUtil.getRequiredDefaultType(entityInformation.getSpan().getType());
                }
                Span[] criteriaValueSpan = entityInformation.getCriteriaValueSpans();
                // An entity with criteria value spans counts as a criteria entity. When its span
                // gave no required type, the first criteria span decides it: "topbottom" means
                // MEASURE and "datecriteria" means DATE.
                if(criteriaValueSpan != null && criteriaValueSpan.length > 0){
                    criteriaEntitiesCount++;
                    if(requiredDefaultType== null){
                      String spanType = criteriaValueSpan[0].getType();
                      if(spanType.equals("topbottom")){
                        requiredDefaultType= DefaultType.MEASURE;
                      }
                      else if(spanType.equals("datecriteria")){
                        requiredDefaultType= DefaultType.DATE;
                      }
                    }
                    IDHolder currentIDH =  entityInformation.getMetaDataInformation().getIDHolder();
                    if(traversedCriteriaIDHSet.contains(currentIDH)){
                      criteriaDuplicates++;
                    }
                    else {
                      traversedCriteriaIDHSet.add(currentIDH);
                    }
                }
                // Bonuses raise only this entity's column-detail score: +0.05 when the column's
                // default type matches the required type, and +0.075 when its table is marked as a
                // favourite.
                if(defaultType != null && requiredDefaultType != null && defaultType.equals(requiredDefaultType))
                {
                    columnDetailsProb += 0.05;
                }
                if(entityMetaDataInformation.isTableFavourite())
                {
                    columnDetailsProb += 0.075;
                }
                
                ColumnPriority columnPriority = entityMetaDataInformation.getColumnPriority();
                ColumnProperty columnProperty = entityMetaDataInformation.getColumnProperty();
                TablePriority tablePriority = entityMetaDataInformation.getTablePriority();
                // Shared across all three arrays, so DIRECT matches in any role scale the whole
                // total.
                if(dmRank.getMetaMatchStage().equals(DBMetaMatchStage.DIRECT))
                  directMatchCount +=1;
                
                // Example: stages DIRECT, STEMMED, MISC in sequence move the combination from
                // DIRECT to STEMMED to PARTIAL. Once it is PARTIAL, no later entity changes it.
                if(matchStage.equals(MapperCombinationMatchStage.DIRECT)){
                  if(!dmRank.getMetaMatchStage().equals(DBMetaMatchStage.DIRECT)){
                    if(dmRank.getMetaMatchStage().equals(DBMetaMatchStage.STEMMED)){
                        matchStage = MapperCombinationMatchStage.STEMMED;
                    }
                    else {
                      matchStage = MapperCombinationMatchStage.PARTIAL;
                    }   
                  }
                }
                else if(matchStage.equals(MapperCombinationMatchStage.STEMMED)){
                    if(!(dmRank.getMetaMatchStage().equals(DBMetaMatchStage.DIRECT) || dmRank.getMetaMatchStage().equals(DBMetaMatchStage.STEMMED))){
                        matchStage = MapperCombinationMatchStage.PARTIAL;
                    }
                }
                double columnDetailsScore = RankingEngineUtil.getMetaDataInformationScore(columnDetailsProb);
                double functionScore = RankingEngineUtil.getFunctionScore(entityInformation);
                double dataMatchScore = RankingEngineUtil.getDataMatchScore(entityInformation);
                scoreLog += " Columndetails score " + columnDetailsScore;
                scoreLog += " Function score " + functionScore+"\n";
                scoreLog +=" DataMatch score " + dataMatchScore+ "\n";
                // The helper is reused twice to add column detail, then function, then data match.
                double entityScore = getEntityScore(columnDetailsScore,functionScore);
                entityScore = getEntityScore(entityScore, dataMatchScore);
             
                Double propertyScoreHolder;
                
                // A DIRECT or STEMMED match adds 1.0, and any other stage adds 0.5.
                if(dmRank.getMetaMatchStage().equals(DBMetaMatchStage.DIRECT) || dmRank.getMetaMatchStage().equals(DBMetaMatchStage.STEMMED)){
                  propertyScoreHolder = 1.0;
                }
                else {
                  propertyScoreHolder = 0.5;
                }
                              
                Double scoreHolder = propertyScoreHolder;
                
                if(columnProperty != null){
                  scoreHolder = columnProperty.equals(ColumnProperty.PRIMARY)||columnProperty.equals(ColumnProperty.LOOKUP)? propertyScoreHolder+=0:propertyScoreHolder;
                }
                
                // Adds the table/column priority value from RankingEngineUtil, which is at most
                // 0.1.
                scoreHolder = scoreHolder + RankingEngineUtil.getPriorityScoreforColumn(tablePriority, columnPriority);
                entityScore += scoreHolder;
               
                entitiesScore = getEntitiesSocre(entityScore,entitiesScore);
            }            
            allEntitiesScore += entitiesScore;
        }
        Double criteriaScore;
        // Ratio of repeated criteria columns; for example, 3 criteria entities with one repeating
        // an earlier column give 1/3 ≈ 0.333. With no criteria entities the ratio is 0.
        if(criteriaEntitiesCount== 0) {
          criteriaScore = 0.0;
        }
        else {
          criteriaScore = (criteriaDuplicates.doubleValue()/criteriaEntitiesCount.doubleValue()); 
        }
        allEntitiesScore = getRefinedEntiesScore(allEntitiesScore,directMatchCount);           
        Double avgLocColumnMatchProb = totalLocColumnMatchProb/numberOfEntities;
        scoreLog += " RelDist : " + relationalDistance + " Tables Involved :" + involvedTblsCount;
        scoreLog += " Prev all entity score : " + allEntitiesScore +" TotalLocationColumnMatchProb : "+ avgLocColumnMatchProb+" No. of entities : " + numberOfEntities;
        // Example: a scaled sum of 6.0, 3 entities, an average probability of 0.8, distance 1 and
        // 2 tables give 6/3 − (0.2 + 0.01) × 3 × 0.2 = 2 − 0.126 = 1.874.
        allEntitiesScore = (allEntitiesScore/numberOfEntities) - (((1 - avgLocColumnMatchProb) + 0.01) *(relationalDistance + involvedTblsCount) * 0.2);
        allEntitiesScore =(userSelectedEntities*100) + allEntitiesScore;
        allEntitiesScore+=criteriaScore;
        // These are set only when scoring reaches this point; on an exception the holder keeps its
        // earlier values.
        moduleScoreHolder.setMapperCombinationMatchStage(matchStage);
        moduleScoreHolder.setTotalExplicitEntities(userSelectedEntities);
        scoreLog += " All Entity Score : " + allEntitiesScore+"\n";
        return allEntitiesScore;
      }
      catch(Exception e)
      {
        // Only the exception text is logged. Returning 0.0 lets getAggScore go on to compute a
        // total.
        LOGGER.log(Level.SEVERE,e.toString());
      }
      return 0.0;
    }

    private double getEntityScore(double columnDetailsScore, double functionScore) {
      
        double entityScore = columnDetailsScore + functionScore;
        return entityScore;
    }

    private double getEntitiesSocre(double entityScore, double overallEntitiesScore) {
       
        overallEntitiesScore += entityScore;
        return overallEntitiesScore;
    }

    /**
     * Multiplies by the direct-match count, which starts at 1, so a combination with no DIRECT
     * match keeps its sum unchanged.
     */
    private double getRefinedEntiesScore(double entitiesScore,int directMatchCount) {
        entitiesScore = entitiesScore*(directMatchCount);
        return entitiesScore;
    } 
}
