/*
 * Tests NLPRankCollector, which keeps rank holders by stage and reports a rank from its
 * finder-stage holder. A second holder for a stage already present is merged into the stored one
 * through the holder's updateRank. updateRank between collectors merges their holders, and an
 * empty collector leaves the rank as it was.
 */
package com.zoho.nlp.ranking;

import static org.junit.Assert.assertEquals;

import com.zoho.nlp.matchfinder.ranking.NLPRankStage;
import com.zoho.nlp.ranking.datamodel.RankHolderInterface;

import org.junit.Test;

public class NLPRankCollectorTest {

    /**
     * A finder rank that keeps the better of two ranks when merged.
     */
    private static class BestRankHolder implements RankHolderInterface<BestRankHolder> {
        /**
         * Immutable; each merge builds a new holder instead of changing this one.
         */
        private final double rank;

        BestRankHolder(double rank) {
            this.rank = rank;
        }

        @Override
        public BestRankHolder updateRank(Object obj) {
            // Keeps the larger rank and assumes the other holder is also a BestRankHolder.
            return new BestRankHolder(Math.max(rank, ((BestRankHolder) obj).rank));
        }

        @Override
        public Double getRank() {
            return rank;
        }
    }

    @Test
    public void aColumnRanksByItsFinderStageAndMergedCollectorsKeepBothHolders() {
        // The default ranker's collector has no holders and reports 0.0.
        RankCollector defaultCollector = new DefaultNLPRanker().getRankCollector();
        assertEquals(0.0, defaultCollector.getRank(), 0.0);

        NLPRankCollector first = new NLPRankCollector();
        first.setRankHolder(new BestRankHolder(0.4), NLPRankStage.FINDER.getRankStage());
        assertEquals(0.4, first.getRank(), 1e-9);
        // A second holder for the same stage is merged into the stored one.
        first.setRankHolder(new BestRankHolder(0.7), NLPRankStage.FINDER.getRankStage());
        assertEquals(0.7, first.getRank(), 1e-9);

        NLPRankCollector second = new NLPRankCollector();
        second.setRankHolder(new BestRankHolder(0.9), NLPRankStage.FINDER.getRankStage());
        // second's finder holder at 0.9 merges with first's 0.7, and max(0.7, 0.9) is 0.9.
        assertEquals(0.9, first.updateRank(second).getRank(), 1e-9);
        assertEquals(0.7, first.updateRank(new NLPRankCollector()).getRank(), 1e-9);
    }
}
