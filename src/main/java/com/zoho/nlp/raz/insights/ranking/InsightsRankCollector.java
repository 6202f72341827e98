/*
 * Keeps rank holders keyed by rank stage in the inherited rankMap and derives the final insights
 * rank from the order-precedence stage alone. setRankHolder adds holders, and a second holder for
 * the same stage is merged into the first through updateRank. getRank needs the order-precedence
 * stage to have been set first.
 */
package com.zoho.nlp.raz.insights.ranking;

import com.zoho.nlp.ranking.RankCollector;
import com.zoho.nlp.ranking.datamodel.RankHolderInterface;

import java.util.Map;

public class InsightsRankCollector extends RankCollector<InsightsRankCollector>{

    /**
     * Weight applied to the order-precedence rank; at 1 the final rank equals that stage's rank,
     * so 0.7 stays 0.7.
     */
    private final double orderPrecedenceContribution = 1;

    @Override
    public Map<Byte, RankHolderInterface> getRankMap() {

        return rankMap;
    }

    @Override
    public RankHolderInterface getRankHolder(Byte rankStage) {

        // A stage that was never set gives null.
        if(rankMap.containsKey(rankStage)){

            return rankMap.get(rankStage);
        }else {

            return null;
        }
    }

    @Override
    public void setRankHolder(RankHolderInterface rankHolder, Byte rankStage) {

        RankHolderInterface finalRankHolder = null;
        finalRankHolder = rankHolder;
        // A repeated stage is not simply overwritten: the stored holder's updateRank receives the
        // new holder, and whatever it returns replaces the entry.
        if(rankMap.containsKey(rankStage)){

            RankHolderInterface rankHolderInterface = rankMap.get(rankStage);
            finalRankHolder = rankHolderInterface.updateRank(rankHolder);
        }
        rankMap.put(rankStage, finalRankHolder);
    }

    @Override
    public String toString() {

        StringBuilder string = new StringBuilder();
        for(Map.Entry<Byte, RankHolderInterface> rankStageVsHolder : rankMap.entrySet()){

            string.append("InsightsRankCollectorStage").append(rankStageVsHolder.getKey()).append("\n");
            string.append("______________________________________").append("\n");
            // A stage mapped to null prints only its header and separators.
            if(rankStageVsHolder.getValue() != null){
                string.append(rankStageVsHolder.getValue().toString());
            }
            string.append("______________________________________").append("\n");
        }
        return string.toString();
    }

    @Override
    public InsightsRankCollector updateRank(Object obj) {

        // Returns the argument itself after the cast, so an argument of any other type throws
        // ClassCastException.
        InsightsRankCollector insightsRankCollector = (InsightsRankCollector)obj;
        return insightsRankCollector;
    }
    @Override
    public Double getRank() {

        // The stored holder is cast to OrderPrecedenceRankHolder and dereferenced without a null
        // check, so that stage must already hold a holder of this type.
        OrderPrecedenceRankHolder orderPrecedenceRankHolder = (OrderPrecedenceRankHolder) getRankHolder(InsightsRankStage.ORDER_PRECEDENCE.getRankStage());
        double orderPrecedenceRank = orderPrecedenceRankHolder.getRank();
        return (orderPrecedenceRank * orderPrecedenceContribution);
    }
}
