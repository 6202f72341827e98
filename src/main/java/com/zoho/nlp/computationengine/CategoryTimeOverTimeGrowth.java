/*
 * Writes per-category time-over-time growth as JSON. Each category maps to its highest and lowest
 * growth, each with a period and a percentage, plus an average growth percentage. The input map
 * pairs each TimeOverTimeGrowth with a String holding the average. Entries are emitted in the
 * map's iteration order until the limit is reached.
 */
package com.zoho.nlp.computationengine;

import com.zoho.nlp.computationengine.Finder.ComputationUtil;
import com.zoho.nlp.computationengine.data.Meta;
import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.computationengine.dataprocessor.util.Sort;

import java.util.Map;

import org.json.JSONObject;

public class CategoryTimeOverTimeGrowth extends ComputationResult {

    private final Map<String, Pair<TimeOverTimeGrowth, String>> categoryWiseGrowthMap;

    public CategoryTimeOverTimeGrowth(Meta meta, OngoingDateDetails ongoingDateDetails, Map<String, Pair<TimeOverTimeGrowth, String>> categoryWiseGrowthMap) {
        super(meta, ongoingDateDetails);
        this.categoryWiseGrowthMap = categoryWiseGrowthMap;
    }

    public Map<String, Pair<TimeOverTimeGrowth, String>> getCategoryWiseGrowthMap() {
        return categoryWiseGrowthMap;
    }

    @Override
    public JSONObject toJSON(Integer limit) {
        // Passes no sort; the two-argument form does not read it.
        return toJSON(limit, null);
    }

    @Override
    public JSONObject toJSON(Integer limit, Sort sort) {
        JSONObject categoryTimeOverTimeGrowthJSON = new JSONObject();
        // 1-based count of the entry being written: limit 2 writes two categories, 0 writes none,
        // and null writes all.
        int safeCount = 1;
        for (Map.Entry<String, Pair<TimeOverTimeGrowth, String>> entry : categoryWiseGrowthMap.entrySet()) {
            if (limit != null && safeCount > limit) {
                break;
            }
            String category = entry.getKey();
            Pair<TimeOverTimeGrowth, String> growthDetails = entry.getValue();
            TimeOverTimeGrowth timeOverTimeGrowth = growthDetails.getFirst();

            JSONObject timeOverTimeGrowthJSON = new JSONObject();
            JSONObject highestGrowthJSON = new JSONObject();
            // The period is always treated as a millisecond value and formatted with the growth's
            // own function, unlike CategoryForecast, which consults a date flag and the meta.
            highestGrowthJSON.put("period", ComputationUtil.getFormattedDateFromMillisecond(timeOverTimeGrowth.getHighestGrowthCategory(false), timeOverTimeGrowth.getFunction()));
            highestGrowthJSON.put("growth_percentage", ComputationUtil.formatToPrecision(timeOverTimeGrowth.getHighestGrowthRate(false), 2));
            timeOverTimeGrowthJSON.put("highest_growth", highestGrowthJSON);

            JSONObject lowestGrowthJSON = new JSONObject();
            lowestGrowthJSON.put("period", ComputationUtil.getFormattedDateFromMillisecond(timeOverTimeGrowth.getLowestGrowthCategory(false), timeOverTimeGrowth.getFunction()));
            lowestGrowthJSON.put("growth_percentage", ComputationUtil.formatToPrecision(timeOverTimeGrowth.getLowestGrowthRate(false), 2));
            timeOverTimeGrowthJSON.put("lowest_growth", lowestGrowthJSON);

            // The average comes from the pair's second element rather than from
            // TimeOverTimeGrowth, formatted to precision 2 like the rates above.
            timeOverTimeGrowthJSON.put("average_growth_percentage", ComputationUtil.formatToPrecision(growthDetails.getSecond(), 2));

            categoryTimeOverTimeGrowthJSON.put(category, timeOverTimeGrowthJSON);
            safeCount += 1;
        }
        return categoryTimeOverTimeGrowthJSON;
    }
}
