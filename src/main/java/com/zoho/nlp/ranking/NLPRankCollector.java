package com.zoho.nlp.ranking;

import com.zoho.nlp.matchfinder.ranking.NLPRankStage;
import com.zoho.nlp.ranking.datamodel.RankHolderInterface;

import java.util.Map;

/**
 * The collector DefaultNLPRanker hands out: the rank of a column is the rank of its FINDER stage
 * holder, 0 when no finder rank was recorded.
 */
public class NLPRankCollector extends RankCollector<NLPRankCollector> {

    @Override
    public Map<Byte, RankHolderInterface> getRankMap() {
        return rankMap;
    }

    /**
     * Returns null when the stage has no holder.
     */
    @Override
    public RankHolderInterface getRankHolder(Byte rankStage) {
        return rankMap.get(rankStage);
    }

    /**
     * A second holder for a stage is merged into the stored one through updateRank, and the
     * merge result replaces it. A null holder is stored as given.
     */
    @Override
    public void setRankHolder(RankHolderInterface rankHolder, Byte rankStage) {
        RankHolderInterface finalRankHolder = rankHolder;
        RankHolderInterface storedRankHolder = rankMap.get(rankStage);
        if (storedRankHolder != null && rankHolder != null) {
            finalRankHolder = storedRankHolder.updateRank(rankHolder);
        }
        rankMap.put(rankStage, finalRankHolder);
    }

    /**
     * Merges the stages of both collectors into a new one; a stage present in one only is kept
     * as is. An argument of another kind leaves this collector unchanged.
     */
    @Override
    public NLPRankCollector updateRank(Object obj) {
        if (!(obj instanceof NLPRankCollector)) {
            return this;
        }
        NLPRankCollector mergedRankCollector = new NLPRankCollector();
        for (Map.Entry<Byte, RankHolderInterface> rankHolderEntry : rankMap.entrySet()) {
            mergedRankCollector.setRankHolder(rankHolderEntry.getValue(), rankHolderEntry.getKey());
        }
        for (Map.Entry<Byte, RankHolderInterface> rankHolderEntry : ((NLPRankCollector) obj).rankMap.entrySet()) {
            mergedRankCollector.setRankHolder(rankHolderEntry.getValue(), rankHolderEntry.getKey());
        }
        return mergedRankCollector;
    }

    @Override
    public Double getRank() {
        RankHolderInterface finderRankHolder = getRankHolder(NLPRankStage.FINDER.getRankStage());
        if (finderRankHolder == null || finderRankHolder.getRank() == null) {
            return 0.0;
        }
        return finderRankHolder.getRank();
    }

    @Override
    public String toString() {
        StringBuilder string = new StringBuilder();
        for (Map.Entry<Byte, RankHolderInterface> rankStageVsHolder : rankMap.entrySet()) {
            string.append("NLPRankStage").append(rankStageVsHolder.getKey()).append("\n");
            if (rankStageVsHolder.getValue() != null) {
                string.append(rankStageVsHolder.getValue().toString()).append("\n");
            }
        }
        return string.toString();
    }
}
