package com.zoho.nlp.stats;

import com.zoho.nlp.insights.trace.stats.StatsManager;

import java.util.Map;

import org.json.JSONObject;

/**
 * Stats kept per key. A stat given for a key already present is merged as StatsManager does:
 * by its Operation for numbers, newest wins for strings.
 */
public class MapStats extends Stats {

    private StatsManager statsManager = new StatsManager();

    public void updateStats(String statsKey, Stats stats) {
        statsManager.updateStats(statsKey, stats);
    }

    @Override
    public String getStatsInStr() {
        JSONObject statsObj = new JSONObject();
        for (Map.Entry<String, Stats> stats : statsManager.getStatsMap().entrySet()) {
            statsObj.put(stats.getKey(), stats.getValue().getStatsInStr());
        }
        return statsObj.toString();
    }

    @Override
    public String getFormatedStats() {
        JSONObject statsObj = new JSONObject();
        for (Map.Entry<String, Stats> stats : statsManager.getStatsMap().entrySet()) {
            statsObj.put(stats.getKey(), stats.getValue().getFormatedStats());
        }
        return statsObj.toString();
    }
}
