/*
 * Merges statistics values by string key into one sorted map, and for each pair of stored and
 * incoming types decides whether to replace, add, append or ignore. The first value for a key is
 * stored as given. Later values are combined only when both are the same one of StringStats,
 * IntegerStats, DoubleStats or LongStats, or when the stored value is a ListStats.
 */
package com.zoho.nlp.insights.trace.stats;

import com.zoho.nlp.stats.DoubleStats;
import com.zoho.nlp.stats.IntegerStats;
import com.zoho.nlp.stats.ListStats;
import com.zoho.nlp.stats.LongStats;
import com.zoho.nlp.stats.Operation;
import com.zoho.nlp.stats.Stats;
import com.zoho.nlp.stats.StringStats;

import java.util.Map;
import java.util.TreeMap;

public class StatsManager {

    /**
     * TreeMap keeps keys in natural string order, so the map iterates alphabetically. It also
     * rejects null keys, which updateStats screens out before any lookup.
     */
    private Map<String, Stats> statsMap = new TreeMap<String, Stats>();

    /**
     * Returns the live map, not a copy, so a caller's changes are seen by later updates.
     */
    public Map<String, Stats> getStatsMap() {
        return statsMap;
    }

    public void updateStats(String statsKey, Stats statsValue) {
        if ((statsKey == null) || (statsValue == null)) {
            return;
        }
        if (!statsMap.containsKey(statsKey)) {
            statsMap.put(statsKey, statsValue);
        } else {
            Stats oldStatsValue = statsMap.get(statsKey);
            // A string value always replaces the stored one, whatever operation it carries.
            if (statsValue instanceof StringStats && oldStatsValue instanceof StringStats) {
                statsMap.put(statsKey, statsValue);
            } else if (statsValue instanceof IntegerStats && oldStatsValue instanceof IntegerStats) {
                IntegerStats curStatsValue = (IntegerStats) statsValue;
                IntegerStats oldIntStatsValue = (IntegerStats) oldStatsValue;
                Integer count = oldIntStatsValue.getCount();
                // REPLACE stores the new object as is and drops the old value and its count.
                if (curStatsValue.getOperation() == Operation.REPLACE) {
                    statsMap.put(statsKey, curStatsValue);
                } else if (curStatsValue.getOperation() == Operation.UPDATE) {
                    statsMap.put(statsKey, new IntegerStats((oldIntStatsValue.getStats() + curStatsValue.getStats()),
                            curStatsValue.getIsTimeStats(), curStatsValue.getOperation(), curStatsValue.getFunction(),
                            ++count));
                }
            } else if (statsValue instanceof DoubleStats && oldStatsValue instanceof DoubleStats) {
                DoubleStats curStatsValue = (DoubleStats) statsValue;
                DoubleStats oldIntStatsValue = (DoubleStats) oldStatsValue;
                Integer count = oldIntStatsValue.getCount();
                if (curStatsValue.getOperation() == Operation.REPLACE) {
                    statsMap.put(statsKey, curStatsValue);
                } else if (curStatsValue.getOperation() == Operation.UPDATE) {
                    statsMap.put(statsKey, new DoubleStats((oldIntStatsValue.getStats() + curStatsValue.getStats()),
                            curStatsValue.getIsTimeStats(), curStatsValue.getOperation(), curStatsValue.getFunction(),
                            ++count));
                }
            } else if (statsValue instanceof LongStats && oldStatsValue instanceof LongStats) {
                LongStats curStatsValue = (LongStats) statsValue;
                LongStats oldIntStatsValue = (LongStats) oldStatsValue;
                Integer count = oldIntStatsValue.getCount();
                if (curStatsValue.getOperation() == Operation.REPLACE) {
                    statsMap.put(statsKey, curStatsValue);
                } else if (curStatsValue.getOperation() == Operation.UPDATE) {
                    statsMap.put(statsKey, new LongStats((oldIntStatsValue.getStats() + curStatsValue.getStats()),
                            curStatsValue.getIsTimeStats(), curStatsValue.getOperation(), curStatsValue.getFunction(),
                            ++count));
                }
            } else if (oldStatsValue instanceof ListStats) {
                ListStats listStats = (ListStats) oldStatsValue;
                listStats.addStats(statsValue);
            }

        }
    }

}
