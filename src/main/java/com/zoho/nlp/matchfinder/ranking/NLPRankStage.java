package com.zoho.nlp.matchfinder.ranking;

import com.zoho.nlp.ranking.datamodel.RankStageInterface;

/**
 * The stages of an interpretation's column rank. FINDER holds how the column was matched
 * (the match finders' FinderRankCollector).
 */
public enum NLPRankStage implements RankStageInterface {

    FINDER((byte) 0);

    private Byte rankStage;

    NLPRankStage(Byte rankStage) {
        this.rankStage = rankStage;
    }

    @Override
    public Byte getRankStage() {
        return rankStage;
    }
}
