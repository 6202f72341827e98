/*
 * Combines per-stage rank holders into one weighted rank. Holders are kept by RankStage in a
 * HashMap. setRankHolder merges a new holder into the one already stored for that stage, and
 * updateRank merges two whole collectors stage by stage. getRank reads each stage's holder and
 * applies the weights from RankingEngineConstants. Because RankCollector is itself a
 * RankHolderInterface, one collector can be stored inside another and merged the same way.
 */
package com.zoho.nlp.ranking.raz;

import com.zoho.nlp.matchfinder.ranking.FinderRankCollector;
import com.zoho.nlp.ranking.datamodel.AbstractRankCollector;
import com.zoho.nlp.ranking.datamodel.RankHolderInterface;
import com.zoho.nlp.ranking.raz.history.UserHistoryBasedRankCollector;
import com.zoho.nlp.ranking.raz.property.PropertyBasedRankCollector;
import com.zoho.nlp.ranking.raz.util.RankingEngineConstants;

import java.util.HashMap;
import java.util.Map;

public class RankCollector extends AbstractRankCollector<RankHolderInterface, RankStage> implements RankHolderInterface<RankCollector> {

    /**
     * Each collector starts with its own empty map, so every stage falls back to the defaults in
     * getRankHolder until it is set.
     */
    public RankCollector() {
        rankMap = new HashMap<>();
    }

    @Override
    public RankHolderInterface getRankHolder(RankStage rankStage) {
        if (rankMap.containsKey(rankStage)) {
            return rankMap.get(rankStage);
        }
        switch (rankStage) {
            case FINDER:
                return new FinderRankCollector();
            case HISTORY:
                return new UserHistoryBasedRankCollector();
            case FUNCTION:
                return null;
            case PROPERTY:
                return new PropertyBasedRankCollector();
            case RELATIONALRANK:
                return null;
            case DEMODATAMATCHER:
                return null;
        }
        return null;
    }

    @Override
    public void setRankHolder(RankHolderInterface rankHolder, RankStage rankStage) {
        RankHolderInterface finalRankHolder = rankHolder;
        if (rankMap.containsKey(rankStage)) {
            finalRankHolder = rankMap.get(rankStage).updateRank(rankHolder);
        }
        rankMap.put(rankStage, finalRankHolder);
    }

    @Override
    public RankCollector updateRank(Object obj) {
        RankCollector tempRankCollector = new RankCollector();
        try {
            RankCollector rankCollector = (RankCollector) obj;
            for (Map.Entry<RankStage, RankHolderInterface> rankHolderMap : rankMap.entrySet()) {
                RankHolderInterface rankHolder = rankHolderMap.getValue();
                RankStage rankStage = rankHolderMap.getKey();
                rankHolder = rankHolder.updateRank(rankCollector.rankMap.get(rankStage));
                tempRankCollector.setRankHolder(rankHolder, rankStage);
            }

            for (Map.Entry<RankStage, RankHolderInterface> rankHolderMap : rankCollector.rankMap.entrySet()) {
                RankHolderInterface rankHolder = rankHolderMap.getValue();
                RankStage rankStage = rankHolderMap.getKey();
                if (!tempRankCollector.rankMap.containsKey(rankStage)) {
                    tempRankCollector.setRankHolder(rankHolder, rankStage);
                }
            }

        }
        catch (Exception e) {
            tempRankCollector = this;
        }
        return tempRankCollector;
    }

    @Override
    public Double getRank() {
        double finderRank = 0;
        double historyRank = 0;
        double functionRank = 0;
        double relationalRank = 0;
        double propertyRank = 0;
        double dataModelRank = 0;

        RankHolderInterface rankHolder = getRankHolder(RankStage.FINDER);
        if (rankHolder != null) {
            finderRank = (double) rankHolder.getRank();
        }

        rankHolder = getRankHolder(RankStage.DEMODATAMATCHER);
        if (rankHolder != null) {
            dataModelRank += (double) rankHolder.getRank();
        }

        double combinedFinderRank = finderRank + dataModelRank;
        if (finderRank != 0 && dataModelRank != 0) {
            combinedFinderRank = combinedFinderRank /2;
        }

        rankHolder = getRankHolder(RankStage.HISTORY);
        if (rankHolder != null) {
            historyRank = (double) rankHolder.getRank();
        }

        rankHolder = getRankHolder(RankStage.FUNCTION);
        if (rankHolder != null) {
            functionRank = (double) rankHolder.getRank();
        }

        rankHolder = getRankHolder(RankStage.PROPERTY);
        if (rankHolder != null) {
            propertyRank = (double) rankHolder.getRank();
        }

        rankHolder = getRankHolder(RankStage.RELATIONALRANK);
        if (rankHolder != null) {
            relationalRank = (double) rankHolder.getRank();
        }

        double rank = RankingEngineConstants.FINDER_RANK_CONTRIBUTION *combinedFinderRank + RankingEngineConstants.FUNCTION_RANK_CONTRIBUTION * functionRank + RankingEngineConstants.HISTORY_RANK_CONTRIBUTION * historyRank + RankingEngineConstants.PROPERTY_RANK_CONTRIBUTION * propertyRank + RankingEngineConstants.RELATIONAL_DISTANCE_RANK_CONTRIBUTION * relationalRank;
        return rank;
    }
}
