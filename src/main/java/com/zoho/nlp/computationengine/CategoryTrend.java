package com.zoho.nlp.computationengine;

import com.zoho.nlp.insights.trend.TrendType;
import com.zoho.nlp.computationengine.data.ComputationColumn;
import com.zoho.nlp.computationengine.data.Meta;
import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.computationengine.dataprocessor.util.Sort;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * This class contains the category trend which is the trend and the category name and the provided date range.
 */
public class CategoryTrend extends ComputationResult {
    /*
     Variable used for storing the trend of each category.
     */
    private final Map<String, Trend> categoryTrendMap;
    /**
     * Null until setDateRange is called.
     */
    private Pair<String, String> dateRange;
    /*
     Variable dataPoints holds all the column values which used to find this trend
     */
    private List<Pair<ComputationColumn[], List<List<Object[]>>>> dataPoints;
    /*
      * Stores whether date is in millisecond format or not. Stores true if the date is in millisecond format. Stores false if the date is some other format.
      */
    private boolean isDateInMs;

    /**
     * The map is kept by reference, not copied. Its iteration order decides the order of the trend
     * lists and which categories a limit keeps in toJSON.
     */
    public CategoryTrend(Meta meta, OngoingDateDetails ongoingDateDetails, Map<String, Trend> categoryTrendMap) {
        super(meta, ongoingDateDetails);
        this.categoryTrendMap = categoryTrendMap;
    }

    /**
     * @return the dateRange
     */
    public Pair<String, String> getDateRange() {
        return dateRange;
    }

    /**
     * @return the categoryTrendMap
     */
    public Map<String, Trend> getCategoryTrendMap() {
        return categoryTrendMap;
    }

    public List<Pair<ComputationColumn[], List<List<Object[]>>>> getDataPoints() {
        return dataPoints;
    }

    public void setDataPoints(List<Pair<ComputationColumn[], List<List<Object[]>>>> dataPoints) {
        this.dataPoints = dataPoints;
    }

    /**
     * Keys are collected in the map's iteration order, and an empty map gives an empty list. The
     * same holds for the down and flat lists below.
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

    public List<String> getNoChangeTrendList() {
        List<String> noChangeTrendList = new ArrayList<>();
        for (String key : categoryTrendMap.keySet()) {
            if (categoryTrendMap.get(key).getTrendType() == TrendType.FLAT) {
                noChangeTrendList.add(key);
            }
        }
        return noChangeTrendList;
    }

    public boolean isDateInMs() {
        return isDateInMs;
    }

    public void setDateInMs(boolean isDateInMs) {
        this.isDateInMs = isDateInMs;
    }
    @Override
    public JSONObject toJSON(Integer limit) {
        return toJSON(limit, null);
    }
    @Override
    public JSONObject toJSON(Integer limit, Sort sort) {
        JSONObject categoryTrendJSON = new JSONObject();
        Iterator<Map.Entry<String, Trend>> iterator = categoryTrendMap.entrySet().iterator();
        // Counting starts at 1 and stops once it exceeds limit, so at most limit categories are
        // written: limit 3 keeps the first three entries. A null limit writes all of them; zero or
        // a negative limit writes none.
        int safeCount = 1;
        while (iterator.hasNext()) {
            if (limit != null && safeCount > limit) {
                break;
            }
            Map.Entry<String, Trend> entry = iterator.next();
            String category = entry.getKey();
            Trend trend = entry.getValue();
            // The limit only caps the number of categories. Each Trend gets a null limit but the
            // caller's sort.
            JSONObject trendJSON = trend.toJSON(null, sort);
            categoryTrendJSON.put(category, trendJSON);
            safeCount++;
        }
        return categoryTrendJSON;
    }
}
