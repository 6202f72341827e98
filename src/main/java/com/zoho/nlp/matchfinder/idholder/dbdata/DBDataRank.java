/*
 * Ranks a database data match by its match stage and probability. updateRank picks the better of
 * two ranks without creating a new object. getRank blends the normalized stage ordinal with the
 * probability, using the two contribution weights, into one score. That score is cached on first
 * use.
 */
package com.zoho.nlp.matchfinder.idholder.dbdata;

import com.zoho.nlp.matchfinder.DataMatchStage;
import com.zoho.nlp.matchfinder.MatchFinderUtil;
import com.zoho.nlp.matchfinder.dbdata.DBDataConstants;
import com.zoho.nlp.matchfinder.dbdata.DBDataMatchStage;
import com.zoho.nlp.matchfinder.idholder.RankHolder;

import java.io.Serializable;

public class DBDataRank extends RankHolder implements Serializable {

    private final DBDataMatchStage dbDataMatchStage;
    private Double probability;
    /**
     * Stays null until getRank first runs, then caches the score. The stage and probability are
     * set only in the constructor, so the cached score cannot go stale.
     */
    private Double rank;

    public DBDataRank(DBDataMatchStage dbDataMatchStage, Double probability) {
        this.dbDataMatchStage = dbDataMatchStage;
        this.probability = probability;
    }

    /**
     * Picks the better rank: the earlier match stage wins, on a tie the higher probability.
     *
     * @param obj rank to compare with
     * @return the better of the two ranks
     */
    @Override
    public RankHolder updateRank(Object obj) {
        DBDataRank dbDataRank = (DBDataRank) obj;
        // Enum compareTo compares ordinals. A positive value means this stage is declared later
        // than the other one, so the other rank wins.
        Integer val = this.dbDataMatchStage.compareTo(dbDataRank.dbDataMatchStage);
        DBDataRank tempDataModelRank = null;
        if (val > 0) {
            tempDataModelRank = dbDataRank;
        } else if (val == 0) {
            // The comparison is strict, so on equal stage and equal probability the argument wins.
            // For example, at the same stage, 0.7 against 0.7 returns the other rank, while 0.8
            // against 0.7 returns this one.
            if (this.probability > dbDataRank.probability) {
                tempDataModelRank = this;
            } else {
                tempDataModelRank = dbDataRank;
            }
        } else {
            tempDataModelRank = this;
        }
        // Returns one of the two existing objects, not a copy, so callers that mutate the result
        // mutate that instance.
        return tempDataModelRank;
    }

    @Override
    public Double getRank() {
        if (rank == null) {
            Integer stage = this.dbDataMatchStage.ordinal();
            // Normalizes the ordinal over a range from zero to the number of DataMatchStage
            // values.
            Double normalizedStage = MatchFinderUtil.normalizer(0d, Double.valueOf(DataMatchStage.values().length), stage.doubleValue());
            Double value = (DBDataConstants.DATA_STAGE_CONTRIBUTION * normalizedStage) + (DBDataConstants.DATA_PROBABILITY_CONTRIBUTION * this.probability);
            this.rank = value;
        }
        return rank;
    }

    public Double getProbability() {
        return probability;
    }

    public DBDataMatchStage getMetaMatchStage() {
        return dbDataMatchStage;
    }

    @Override
    public RankHolder clone() {
        // The copy starts with an empty cache and recomputes the same score on first getRank.
        return new DBDataRank(this.dbDataMatchStage, this.probability);
    }
}
