/*
 * Keeps Stats in the order they are added and reports them as one JSON array, built from each
 * element's recorded or formatted string.
 */
package com.zoho.nlp.stats;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Stats gathered into a list, in the order added.
 */
public class ListStats extends Stats {

    private List<Stats> statsList = new ArrayList<>();

    public void addStats(Stats stats) {
        statsList.add(stats);
    }

    @Override
    public String getStatsInStr() {
        JSONArray statsArr = new JSONArray();
        for (Stats stats : statsList) {
            // Each element goes in as a JSON string, so a nested ListStats or MapStats shows up as
            // escaped text rather than a nested array; an empty list gives [].
            statsArr.put(stats.getStatsInStr());
        }
        return statsArr.toString();
    }

    @Override
    public String getFormatedStats() {
        JSONArray statsArr = new JSONArray();
        for (Stats stats : statsList) {
            statsArr.put(stats.getFormatedStats());
        }
        return statsArr.toString();
    }
}
