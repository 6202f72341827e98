/*
 * Names the two stages that a FinderRankCollector keys its rank holders by, and gives each stage's
 * number as a byte.
 */
package com.zoho.nlp.matchfinder.ranking;

import com.zoho.nlp.ranking.datamodel.RankStageInterface;

public enum FinderRankStage implements RankStageInterface {
    /**
     * Each constant's number is the same as its ordinal.
     */
    DBDATARANK(0), DBMETARANK(1);
    private int finderRankStage;

    private FinderRankStage(int finderRankStage) {
        this.finderRankStage = finderRankStage;
    }

    @Override
    public Byte getRankStage() {
        // The byte cast loses nothing here, because the only stage numbers are 0 and 1.
        return (byte) this.finderRankStage;
    }

}
