/*
 * Static helpers that turn metadata ranks and priorities into score parts for
 * RankingEngineCallable. Column-detail, function and data-match scores scale a rank by a
 * RankingEngineConstants weight. Table and column priorities map to fixed steps between 0.025 and
 * 0.1, and missing inputs generally score 0 or map to null.
 */
package com.zoho.nlp.raz.interpretation.ranking;

import com.zoho.nlp.matchfinder.dbmeta.RankStage;
import com.zoho.nlp.function.RankedFunction;
import com.zoho.nlp.raz.dataholder.mapper.EntityInformation;
import com.zoho.nlp.raz.dataholder.ranking.DataMatchRank;
import com.zoho.nlp.raz.dataholder.ranking.FunctionRank;
import com.zoho.nlp.ranking.raz.util.RankingEngineConstants;
import com.zoho.nlp.datamodel.meta.ColumnPriority;
import com.zoho.nlp.datamodel.meta.DefaultType;
import com.zoho.nlp.datamodel.meta.TablePriority;

import java.util.List;

public class RankingEngineUtil {

    /**
     * HIGH gives 0.1, MEDIUM 0.075, DEFAULT 0.05 and LOW 0.025; null or any other constant gives
     * 0.
     */
    public static double getColumnPriorityScore(ColumnPriority columnPriority) 
    {
        double score = 0;
        if(columnPriority != null)
        {
            switch(columnPriority)
            {
                case HIGH:
                    score = 0.1;
                    break;
                case MEDIUM:
                    score = 0.075;
                    break;
                case DEFAULT:
                    score = 0.05;
                    break;
                case LOW:
                    score = 0.025;
                    break;
            }
        }
        return score;
    }
    
    /**
     * Uses the same scale as column priority, so the two can be averaged on equal terms.
     */
    public static double getTablePriorityScore(TablePriority tablePriority) 
    {
        double score = 0;
        if(tablePriority != null)
        {
            switch(tablePriority)
            {
                case HIGH:
                    score = 0.1;
                    break;
                case MEDIUM:
                    score = 0.075;
                    break;
                case DEFAULT:
                    score = 0.05;
                    break;
                case LOW:
                    score = 0.025;
                    break;
            }
        }
        return score;
    }
    
    /**
     * Averages the two scores only when a column priority exists. Example: table HIGH (0.1) with
     * column LOW (0.025) gives 0.0625, while table HIGH with no column priority gives 0.1.
     */
    public static double getPriorityScoreforColumn(TablePriority tablePriority, ColumnPriority columnPriority)
    {
        double tableScore = RankingEngineUtil.getTablePriorityScore(tablePriority);
        double columnScore = RankingEngineUtil.getColumnPriorityScore(columnPriority);
        if(columnPriority != null)
        {
            return (tableScore + columnScore)/2;
        }
        return tableScore;
    }
    
    /**
     * Averages the function ranks and scales the result by the function weight. Null entries add
     * nothing but still count in the divisor, so ranks [0.8, null] give 0.4 before weighting.
     */
    public static double getFunctionScore(EntityInformation entityInformation) 
    {
        double functionScore = 0.0;
        FunctionRank functionRankHolder = (FunctionRank)entityInformation.getMetaDataInformation().getRank(RankStage.Function);
        if(functionRankHolder == null) {
            return 0.0;
        }

        List<RankedFunction> functionList = functionRankHolder.getFunctionRank();
        Integer functionSize = functionList.size();
        
        // Returning early on an empty list avoids dividing by zero below.
        if(functionSize == 0) {
            return 0.0;
        }
        
        for(int fun = 0; fun < functionSize; fun++) {
            RankedFunction rankedFunction = functionList.get(fun);
            if(rankedFunction != null) {
                functionScore += rankedFunction.getFunctionRank();
            }
        }
        functionScore = functionScore/functionSize;
        functionScore *=RankingEngineConstants.COLUMNDETAILS_FUNCTION_RANKING_PROBABILITY;
        return functionScore;
    }

    public static double getMetaDataInformationScore(double locProb) {
        double columnDetailsScore = locProb * RankingEngineConstants.COLUMNDETAILS_ENTITY_RANKING_PROBABILITY;
        return columnDetailsScore;
    }

    /**
     * Scales the DataMatch rank by its weight; an entity with no DataMatch rank scores 0.
     */
    public static double getDataMatchScore(EntityInformation entityInformation) {
        double dataMatchScore = 0.0;
        DataMatchRank dataMatchRankHolder = (DataMatchRank) entityInformation.getMetaDataInformation().getRank(RankStage.DataMatch);
        
        if(dataMatchRankHolder == null) {
            return 0.0;
        }
        dataMatchScore = (dataMatchRankHolder.getRank()) * RankingEngineConstants.COLUMNDETAILS_DATAMATCH_RANKING_PROBABILITY;
        return dataMatchScore;
    }
    
    public static DefaultType getRequiredDefaultType(String nerType)
    {
        // The null check comes first because a switch on a null String throws
        // NullPointerException.
        if(nerType == null)
        {
          return null;
        }
        switch(nerType) {
            case "measure" :
                return DefaultType.MEASURE;
            case "dimension" :
                return DefaultType.DIMENSION;
            case "datecriteria" :
                return DefaultType.DATE;
            default : 
                return null;
        }
    }
    
}
