/*
 * Keeps at most one rank holder per FinderRankStage and combines them. Setting a holder for a
 * stage that is already present merges the two through the existing holder's updateRank.
 * updateRank merges two whole collectors into a new one, stage by stage. getRank averages the
 * per-stage scores. getRankHolder returns a default holder for a missing stage but does not store
 * it.
 */
package com.zoho.nlp.matchfinder.ranking;

import com.zoho.nlp.matchfinder.dbdata.DBDataMatchStage;
import com.zoho.nlp.matchfinder.dbmeta.DBMetaMatchStage;
import com.zoho.nlp.matchfinder.ranking.dbmeta.DBMetaMatchRankHolder;
import com.zoho.nlp.ranking.raz.demodatamatch.DBDataMatchRankHolder;
import com.zoho.nlp.ranking.datamodel.AbstractRankCollector;
import com.zoho.nlp.ranking.datamodel.RankHolderInterface;

import java.util.HashMap;
import java.util.Map;

public class FinderRankCollector
        extends AbstractRankCollector<FinderRankHolderInterface, FinderRankStage>
        implements RankHolderInterface<FinderRankCollector> {

    public FinderRankCollector() {
        // Fills the rankMap inherited from the base collector, which every method here reads and
        // writes.
        rankMap = new HashMap<>();
    }

    /**
     * Merges this collector with the given one into a new collector.
     *
     * @param obj collector to merge with
     * @return merged collector, or this collector if merging fails
     */
    @Override
    public FinderRankCollector updateRank(Object obj) {
        // The merge builds a new collector. On success neither input map is changed, although the
        // holder objects themselves may be shared with the result.
        FinderRankCollector tempFinderRankCollector = new FinderRankCollector();
        try {
            FinderRankCollector finderRankCollector = (FinderRankCollector) obj;
            for (Map.Entry<FinderRankStage, FinderRankHolderInterface> rankHolderMap : rankMap.entrySet()) {
                FinderRankHolderInterface rankHolder = rankHolderMap.getValue();
                FinderRankStage rankStage = rankHolderMap.getKey();
                // Merges this side's holder with the other collector's holder for the same stage.
                // If the other collector lacks the stage, null is passed to that holder's
                // updateRank.
                rankHolder = (FinderRankHolderInterface) rankHolder.updateRank(finderRankCollector.rankMap.get(rankStage));
                // Each stage appears once in the source map, so this put never meets an existing
                // entry and no second merge happens.
                tempFinderRankCollector.setRankHolder(rankHolder, rankStage);
            }
            for (Map.Entry<FinderRankStage, FinderRankHolderInterface> rankHolderMap : finderRankCollector.rankMap.entrySet()) {
                FinderRankHolderInterface rankHolder = rankHolderMap.getValue();
                FinderRankStage rankStage = rankHolderMap.getKey();
                // Copies stages found only in the other collector. Stages already merged above are
                // skipped so they are not merged twice.
                if (!tempFinderRankCollector.rankMap.containsKey(rankStage)) {
                    tempFinderRankCollector.setRankHolder(rankHolder, rankStage);
                }
            }
        } catch (Exception e) {
            // A null argument or one of another class always ends in an exception here, so the
            // result is this collector unchanged. A failure partway through also discards the
            // partial merge.
            tempFinderRankCollector = this;
        }
        return tempFinderRankCollector;
    }

    @Override
    public Double getRank() {
        // Plain average over the stages present. For example, stage scores 0.8 and 0.4 give 1.2 /
        // 2 = 0.6.
        double rank = 0.0D;
        int count = 0;
        for (Map.Entry<FinderRankStage, FinderRankHolderInterface> rankStageVSHolder : this.rankMap.entrySet()) {
            rank += rankStageVSHolder.getValue().getRank();
            count++;
        }
        if (count == 0) {
            // An empty collector scores 0 instead of dividing by zero.
            return 0.0D;
        }
        return rank / count;
    }

    @Override
    public FinderRankHolderInterface getRankHolder(FinderRankStage rankStage) {
        if (rankMap.containsKey(rankStage)) {
            return rankMap.get(rankStage);
        } else {
            // For a missing stage, returns a fresh MISC-stage holder with probability 0 and leaves
            // the map untouched. Stages without a case return null.
            switch (rankStage) {
                case DBMETARANK: {
                    return new DBMetaMatchRankHolder(DBMetaMatchStage.MISC, 0d);
                }
                case DBDATARANK: {
                    return new DBDataMatchRankHolder(DBDataMatchStage.MISC, 0d);
                }
                default: {
                    return null;
                }
            }
        }
    }

    @Override
    public void setRankHolder(FinderRankHolderInterface rankHolder, FinderRankStage rankStage) {
        FinderRankHolderInterface finalRankHolder = rankHolder;
        if (this.rankMap.containsKey(rankStage)) {
            // A second holder for the same stage is combined by the existing holder's updateRank
            // rather than overwriting it, so repeated sets keep whichever holder that rule
            // prefers.
            finalRankHolder = (FinderRankHolderInterface) this.rankMap.get(rankStage).updateRank(rankHolder);
        }
        this.rankMap.put(rankStage, finalRankHolder);
    }
}
