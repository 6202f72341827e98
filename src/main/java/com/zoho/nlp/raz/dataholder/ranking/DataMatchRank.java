/*
 * Scores a data match from its match stage and a probability, and picks the better of two matches.
 * updateRank prefers the earlier stage and then the higher probability. getRank blends both into
 * one weighted value, which is cached until setProbability changes the probability.
 */
package com.zoho.nlp.raz.dataholder.ranking;

import com.zoho.nlp.matchfinder.dbdata.DBDataMatchStage;
import com.zoho.nlp.matchfinder.idholder.RankHolder;
import com.zoho.nlp.raz.util.DataModelProcessorUtil;
import com.zoho.nlp.raz.util.RAZConstants;

public class DataMatchRank  extends RankHolder {
    private final DBDataMatchStage dbDataMatchStage;
    private Double probability;
    private Double rank;
    
    public DataMatchRank (DBDataMatchStage dbDataMatchStage, Double probability) {
        this.dbDataMatchStage = dbDataMatchStage;
        this.probability = probability;
    }
    
    public Double getProbability() {
        return probability;
    }
    
    public DBDataMatchStage getMetaMatchStage() {
        return dbDataMatchStage;
    }
    
    public void setProbability(Double prob) {
        this.probability = prob;
        // Clears the cached rank so the next getRank recomputes it with the new probability.
        this.rank = null;
    }

    @Override
    public DataMatchRank updateRank(Object dmRankObj) {
        DataMatchRank dmRank = (DataMatchRank) dmRankObj;
        // Enum compareTo compares declaration order, so a positive result means this stage is
        // declared after the other's.
        Integer val = dbDataMatchStage.compareTo(dmRank.dbDataMatchStage);
        
        DataMatchRank tempDataMatchRank = null;

        if (val > 0) {
            tempDataMatchRank = dmRank;
        } else if (val == 0) {
            // The test is strict, so equal probabilities at the same stage return the argument,
            // not this.
            if (this.probability > dmRank.probability) {
                tempDataMatchRank = this;
            } else {
                tempDataMatchRank = dmRank;
            }
        } else {
            tempDataMatchRank =  this;
        }

        return tempDataMatchRank;
    }

    @Override
    public DataMatchRank clone() {
        return new DataMatchRank (dbDataMatchStage, probability);
    }
    
    @Override
    public Double getRank() {
        if (rank == null) {
            Integer stage = dbDataMatchStage.ordinal();
            Double normalizedStage = DataModelProcessorUtil.normalizer(0.0, (double) DBDataMatchStage.values().length, (double) stage);
            Double value = (RAZConstants.DATAMATCH_STAGE_CONTRIBUTION * normalizedStage) + (RAZConstants.DATAMATCH_PROBABILITY_CONTRIBUTION * probability);
            rank = value;
        }
        return rank;
    }

}
