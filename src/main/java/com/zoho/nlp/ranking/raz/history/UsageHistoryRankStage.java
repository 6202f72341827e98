/*
 * Ranking stage for usage history, which passes its constructor value through getRankStage as a
 * byte.
 */
package com.zoho.nlp.ranking.raz.history;

import com.zoho.nlp.ranking.datamodel.RankStageInterface;

public enum UsageHistoryRankStage implements RankStageInterface {
    /**
     * Sole stage. getRankStage returns its constructor value, 0.
     */
    USAGE_FREQUENCY(0);
    private int usageHistoryRankStage;

    UsageHistoryRankStage(int usageHistoryRankStage) {
        this.usageHistoryRankStage = usageHistoryRankStage;
    }

    @Override
    public Byte getRankStage() {
        // The cast keeps only the low eight bits, so values outside the byte range would wrap.
        return (byte) usageHistoryRankStage;
    }

}
