package com.zoho.nlp.ranking;

import com.zoho.nlp.ranking.datamodel.RankHolderInterface;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds one rank holder per ranking stage, keyed by the stage's code
 * (RankStageInterface.getRankStage), and combines them into one rank. It is itself a holder, so
 * two collectors of the same kind can be merged through updateRank.
 */
public abstract class RankCollector<T extends RankCollector<T>> implements RankHolderInterface<T> {

    /**
     * At most one holder per stage code; every new collector starts empty.
     */
    protected Map<Byte, RankHolderInterface> rankMap = new HashMap<>();

    public abstract Map<Byte, RankHolderInterface> getRankMap();

    public abstract RankHolderInterface getRankHolder(Byte rankStage);

    public abstract void setRankHolder(RankHolderInterface rankHolder, Byte rankStage);
}
