/*
 * Six ranking stages, each with a distinct code from 0 to 5, which getRankStage returns narrowed
 * to a byte.
 */
package com.zoho.nlp.ranking.raz;

import com.zoho.nlp.ranking.datamodel.RankStageInterface;

public enum RankStage implements RankStageInterface {

    FINDER(0),
    HISTORY(1),
    PROPERTY(2),
    FUNCTION(3),
    RELATIONALRANK(4),
    DEMODATAMATCHER(5);

    private int rankStage;

    RankStage(int rankStage) {
        this.rankStage = rankStage;
    }

    @Override
    public Byte getRankStage() {
        return (byte) rankStage;
    }
}
