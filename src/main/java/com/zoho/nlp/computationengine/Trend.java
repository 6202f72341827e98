/*
 * Describes a detected trend: its type is fixed at construction, and an optional percentage
 * change, strength, date range in milliseconds and the points behind it are set afterwards. toJSON
 * emits only the type, the change and the date range. It formats the range bounds through
 * getFormattedDate, using the date function found in the meta. Strength, trend points and data
 * points are held for other readers and are not serialized.
 */
package com.zoho.nlp.computationengine;

import com.zoho.nlp.computationengine.Finder.ComputationUtil;
import com.zoho.nlp.insights.trend.TrendType;
import com.zoho.nlp.computationengine.data.ComputationColumn;
import com.zoho.nlp.computationengine.data.Function;
import com.zoho.nlp.computationengine.data.Meta;
import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.computationengine.dataprocessor.util.Sort;

import java.util.List;

import org.json.JSONObject;

public class Trend extends ComputationResult {
    private final TrendType trendType;
    private Double changeInPct;
    private Double trendStrength;
    /**
     * Start and end of the trend's period as millisecond values; either side may be null.
     */
    private Pair<Long, Long> categoryDateRange;
    private Pair<ComputationColumn[], List<List<Object[]>>> trendPoints;
    private List<Pair<ComputationColumn[], List<List<Object[]>>>> dataPoints;

    public Trend(Meta meta, OngoingDateDetails ongoingDateDetails, TrendType trend) {
        super(meta, ongoingDateDetails);
        this.trendType = trend;
    }

    public Pair<ComputationColumn[], List<List<Object[]>>> getTrendPoints() {
        return trendPoints;
    }

    public void setTrendPoints(Pair<ComputationColumn[], List<List<Object[]>>> trendPoints) {
        this.trendPoints = trendPoints;
    }

    public List<Pair<ComputationColumn[], List<List<Object[]>>>> getDataPoints() {
        return dataPoints;
    }

    public void setDataPoints(List<Pair<ComputationColumn[], List<List<Object[]>>>> dataPoints) {
        this.dataPoints = dataPoints;
    }


    public TrendType getTrendType() {
        return trendType;
    }

    public Double getChangeInPct() {
        return changeInPct;
    }

    public void setChangeInPct(Double changeInPct) {
        this.changeInPct = changeInPct;
    }

    public Pair<Long, Long> getCategoryDateRange() {
        return categoryDateRange;
    }

    public void setCategoryDateRange(Pair<Long, Long> categoryDateRange) {
        this.categoryDateRange = categoryDateRange;
    }

    public Double getTrendStrength() {
        return trendStrength;
    }

    public void setTrendStrength(Double trendStrength) {
        this.trendStrength = trendStrength;
    }

    @Override
    public JSONObject toJSON(Integer limit) {
        return toJSON(limit, null);
    }

    @Override
    public JSONObject toJSON(Integer limit, Sort sort) {
        JSONObject trendJSON = new JSONObject();

        trendJSON.put("trend_type", this.trendType.toString());
        if (this.changeInPct != null) {
            // Rounded to two decimal places through formatToPrecision.
            trendJSON.put("change_in_pct", ComputationUtil.formatToPrecision(this.changeInPct, 2));
        }

        if (this.categoryDateRange != null) {
            JSONObject dateRange = new JSONObject();
            // A null bound comes back as null, and org.json's put removes the key for a null
            // value, so that side is left out of date_range.
            dateRange.put("start_date", this.getFormattedDate(this.categoryDateRange.getFirst()));
            dateRange.put("end_date", this.getFormattedDate(this.categoryDateRange.getSecond()));

            trendJSON.put("date_range", dateRange);
        }

        return trendJSON;
    }

    /**
     * Formats with the meta's date function when one is found; otherwise the millisecond value is
     * returned as its plain digit string.
     */
    private String getFormattedDate(Long date) {
        if (date != null) {
            Function dateFunction = ComputationUtil.getDateFunction(this.getMeta());
            if (dateFunction != null) {
                return ComputationUtil.getFormattedDateFromMillisecond(date.toString(), dateFunction);
            }

            return date.toString();
        }

        return null;
    }
}
