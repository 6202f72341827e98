/*
 * Result object holding a Trend per category and reporting which categories rose, fell or stayed
 * flat, each found by filtering the map on the Trend's TrendType. The best and worst categories,
 * their percentages and the date range are not computed here and stay null until a caller sets
 * them. Each list is rebuilt on every call, in the map's key order.
 */
package com.zoho.nlp.computationengine;

import com.zoho.nlp.insights.trend.TrendType;
import com.zoho.nlp.computationengine.data.Meta;
import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.computationengine.dataprocessor.util.Sort;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CategoryDateTrend extends ComputationResult {

    private final Map<String, Trend> categoryTrendMap;
    private List<String> bestCat;
    private Double bestCatPct;
    private List<String> worstCat;
    private Double worstCatPct;
    /**
     * A pair of strings set by the caller through setDateRange, and null until then.
     */
    private Pair<String, String> dateRange;

    public CategoryDateTrend(Meta meta, OngoingDateDetails ongoingDateDetails, Map<String, Trend> categoryTrendMap) {
        super(meta, ongoingDateDetails);
        this.categoryTrendMap = categoryTrendMap;
    }

    public Pair<String, String> getDateRange() {
        return dateRange;
    }

    public Map<String, Trend> getCategoryTrendMap() {
        return this.categoryTrendMap;
    }

    public List<String> getBestCat() {
        return bestCat;
    }

    public void setBestCat(List<String> bestCat) {
        this.bestCat = bestCat;
    }

    public Double getBestCatPct() {
        return bestCatPct;
    }

    public void setBestCatPct(Double bestCatPct) {
        this.bestCatPct = bestCatPct;
    }

    public List<String> getWorstCat() {
        return worstCat;
    }

    public void setWorstCat(List<String> worstCat) {
        this.worstCat = worstCat;
    }

    public Double getWorstCatPct() {
        return worstCatPct;
    }

    public void setWorstCatPct(Double worstCatPct) {
        this.worstCatPct = worstCatPct;
    }

    /**
     * Example: {A=UPTREND, B=FLAT, C=UPTREND} gives [A, C] in key iteration order, and an empty
     * map gives an empty list.
     */
    public List<String> getUpTrendList() {
        List<String> upTrendList = new ArrayList<>();
        for (String key : categoryTrendMap.keySet()) {
            if (categoryTrendMap.get(key).getTrendType() == TrendType.UPTREND) {
                upTrendList.add(key);
            }
        }
        return upTrendList;
    }

    public List<String> getDownTrendList() {
        List<String> downTrendList = new ArrayList<>();
        for (String key : categoryTrendMap.keySet()) {
            if (categoryTrendMap.get(key).getTrendType() == TrendType.DOWNTREND) {
                downTrendList.add(key);
            }
        }
        return downTrendList;
    }

    public void setDateRange(Pair<String, String> dateRange) {
        this.dateRange = dateRange;
    }

    /**
     * Picks TrendType.FLAT. A category whose TrendType is not UPTREND, DOWNTREND or FLAT appears
     * in none of the three lists.
     */
    public List<String> getNoChangeTrendList() {
        List<String> noChangeTrendList = new ArrayList<>();
        for (String key : categoryTrendMap.keySet()) {
            if (categoryTrendMap.get(key).getTrendType() == TrendType.FLAT) {
                noChangeTrendList.add(key);
            }
        }
        return noChangeTrendList;
    }


    @Override
    public JSONObject toJSON(Integer limit) {
        return null;
    }

    @Override
    public JSONObject toJSON(Integer limit, Sort sort) {
        return null;
    }
}
