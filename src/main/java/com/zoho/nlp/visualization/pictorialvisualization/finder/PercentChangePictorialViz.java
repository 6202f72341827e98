/*
 * Builds the chart parts for percent-change insights: the data rows for a line chart, its
 * metadata, and highlighters that mark two compared dates. Each public entry point checks the
 * insight group's label against the same ten labels and hands off to a private default builder;
 * any other label gets null. The builders read time-over-time growth data from either the
 * recent-period or the over-time insight type, and they give empty or null parts for any other
 * type. No fields are shared, so the three entry points can be called in any order.
 */
package com.zoho.nlp.visualization.pictorialvisualization.finder;

import com.zoho.nlp.computationengine.configuration.CEConfiguration;
import com.zoho.nlp.computationengine.data.ComputationColumn;
import com.zoho.nlp.computationengine.data.Function;
import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.genericnumber.GenericArithmeticUtil;
import com.zoho.nlp.genericnumber.Numeric;
import com.zoho.nlp.insights.ComputationEngineConversion;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.db.inmemory.sqlite.InsightSQLiteUtil;
import com.zoho.nlp.visualization.narration.InsightData;
import com.zoho.nlp.insights.insightdata.PercentChangeOverTimeInsight;
import com.zoho.nlp.insights.insightdata.PercentChangeRecentPeriodInsight;
import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.visualization.pictorialvisualization.chart.chartdata.ChartData;
import com.zoho.nlp.visualization.pictorialvisualization.chart.highlighters.Axes;
import com.zoho.nlp.visualization.pictorialvisualization.chart.highlighters.Highlighters;
import com.zoho.nlp.visualization.pictorialvisualization.chart.highlighters.XAxis;
import com.zoho.nlp.visualization.pictorialvisualization.chart.highlighters.YAxis;
import com.zoho.nlp.visualization.pictorialvisualization.chart.metadata.MetaData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PercentChangePictorialViz {
    
    /**
     * The label is fetched again for each comparison, and calling equals on it means a null
     * insight group or null label throws before any label matches.
     */
    public static ChartData getChartData(InsightData insightData) {
        ChartData chartData;
        if (insightData.getInsightGroup().getInsightLabel().equals("INSIGHT_FINAL_DATE_CASE1_SC") ||
        		insightData.getInsightGroup().getInsightLabel().equals("INSIGHT_FINAL_DATE_CASE2_SC") ||
        		insightData.getInsightGroup().getInsightLabel().equals("INSIGHT_FINAL_DATE_CASE3_SC") ||
        		insightData.getInsightGroup().getInsightLabel().equals("INSIGHT_FINAL_DATE_CASE4_SC") ||
        		insightData.getInsightGroup().getInsightLabel().equals("INSIGHT_START_END_COMP_CASE1_SC") ||
        		insightData.getInsightGroup().getInsightLabel().equals("INSIGHT_START_END_COMP_CASE2_SC") ||
        		insightData.getInsightGroup().getInsightLabel().equals("INSIGHT_START_END_COMP_CASE3_SC") ||
        		insightData.getInsightGroup().getInsightLabel().equals("INSIGHT_START_END_COMP_CASE4_SC") ||
        		insightData.getInsightGroup().getInsightLabel().equals("INSIGHT_START_END_COMP_CASE5_SC") ||
        		insightData.getInsightGroup().getInsightLabel().equals("INSIGHT_START_END_COMP_CASE6_SC"))
            chartData = getChartDataDefault(insightData);
        else
            chartData = null;
        return chartData;
    }

    /**
     * Uses the same ten labels as getChartData and getHighlighters. A label added to one list must
     * be added to all three, or a chart gets data without matching metadata or highlighters.
     */
    public static MetaData getMetaData(InsightData insightData) {
        MetaData metaData;
        if (insightData.getInsightGroup().getInsightLabel().equals("INSIGHT_FINAL_DATE_CASE1_SC") ||
        		insightData.getInsightGroup().getInsightLabel().equals("INSIGHT_FINAL_DATE_CASE2_SC") ||
        		insightData.getInsightGroup().getInsightLabel().equals("INSIGHT_FINAL_DATE_CASE3_SC") ||
        		insightData.getInsightGroup().getInsightLabel().equals("INSIGHT_FINAL_DATE_CASE4_SC") ||
        		insightData.getInsightGroup().getInsightLabel().equals("INSIGHT_START_END_COMP_CASE1_SC") ||
        		insightData.getInsightGroup().getInsightLabel().equals("INSIGHT_START_END_COMP_CASE2_SC") ||
        		insightData.getInsightGroup().getInsightLabel().equals("INSIGHT_START_END_COMP_CASE3_SC") ||
        		insightData.getInsightGroup().getInsightLabel().equals("INSIGHT_START_END_COMP_CASE4_SC") ||
        		insightData.getInsightGroup().getInsightLabel().equals("INSIGHT_START_END_COMP_CASE5_SC") ||
        		insightData.getInsightGroup().getInsightLabel().equals("INSIGHT_START_END_COMP_CASE6_SC"))
            metaData = getMetaDataDefault(insightData);
        else
            metaData = null;
        return metaData;
    }

    /**
     * A null result here can mean the label is not handled. It can also come from
     * getHighlightersDefault for a handled label, so callers cannot tell the two cases apart by
     * the result alone.
     */
    public static Highlighters getHighlighters(InsightData insightData) {
        Highlighters highlighters;
        if (insightData.getInsightGroup().getInsightLabel().equals("INSIGHT_FINAL_DATE_CASE1_SC") ||
        		insightData.getInsightGroup().getInsightLabel().equals("INSIGHT_FINAL_DATE_CASE2_SC") ||
        		insightData.getInsightGroup().getInsightLabel().equals("INSIGHT_FINAL_DATE_CASE3_SC") ||
        		insightData.getInsightGroup().getInsightLabel().equals("INSIGHT_FINAL_DATE_CASE4_SC") ||
        		insightData.getInsightGroup().getInsightLabel().equals("INSIGHT_START_END_COMP_CASE1_SC") ||
        		insightData.getInsightGroup().getInsightLabel().equals("INSIGHT_START_END_COMP_CASE2_SC") ||
        		insightData.getInsightGroup().getInsightLabel().equals("INSIGHT_START_END_COMP_CASE3_SC") ||
        		insightData.getInsightGroup().getInsightLabel().equals("INSIGHT_START_END_COMP_CASE4_SC") ||
        		insightData.getInsightGroup().getInsightLabel().equals("INSIGHT_START_END_COMP_CASE5_SC") ||
        		insightData.getInsightGroup().getInsightLabel().equals("INSIGHT_START_END_COMP_CASE6_SC"))
            highlighters = getHighlightersDefault(insightData);
        else
            highlighters = null;
        return highlighters;
    }
    
    /**
     * The chart type and series index are fixed. Only the second half of the data-points pair, the
     * list of row lists, is passed on. For an insight of neither supported type, the chart is
     * still built, with null rows, rather than returning null.
     */
    private static ChartData getChartDataDefault(InsightData insightData) {
        Pair<ComputationColumn[], List<List<Object[]>>> dataPointsPair = null;
        
        if (insightData instanceof PercentChangeRecentPeriodInsight) {
            PercentChangeRecentPeriodInsight percentChangeRecentPeriodInsight = (PercentChangeRecentPeriodInsight) insightData;
            dataPointsPair = percentChangeRecentPeriodInsight.getTimeOverTimeGrowth().getDataPoints();
        } else if (insightData instanceof PercentChangeOverTimeInsight) {
            PercentChangeOverTimeInsight percentChangeOverTimeInsight = (PercentChangeOverTimeInsight) insightData;
            dataPointsPair = percentChangeOverTimeInsight.getTimeOverTimeGrowth().getDataPoints();
        }
        return new ChartData("line", 0, dataPointsPair != null ? dataPointsPair.getSecond() : null);
    }
    
    /**
     * Gathers the measure, data points, language and country code from whichever supported type
     * the insight is. For any other type, all four stay null and are still passed to
     * PictorialVizUtil.getDefaultMetaData.
     */
    private static MetaData getMetaDataDefault(InsightData insightData) {

        Pair<ComputationColumn[], List<List<Object[]>>> dataPointsPair = null;
        InsightMeasure measure = null;
        Language language = null;
        String countryCode = null;

        if (insightData instanceof PercentChangeRecentPeriodInsight) {
            PercentChangeRecentPeriodInsight percentChangeRecentPeriodInsight = (PercentChangeRecentPeriodInsight) insightData;
            dataPointsPair = percentChangeRecentPeriodInsight.getTimeOverTimeGrowth().getDataPoints();
            measure = percentChangeRecentPeriodInsight.getMeasure();
            language = percentChangeRecentPeriodInsight.getInsightsOverallConfiguration().getLanguage();
            countryCode = percentChangeRecentPeriodInsight.getInsightsOverallConfiguration().getCountryCode();
        } else if (insightData instanceof PercentChangeOverTimeInsight) {
            PercentChangeOverTimeInsight percentChangeOverTimeInsight = (PercentChangeOverTimeInsight) insightData;
            dataPointsPair = percentChangeOverTimeInsight.getTimeOverTimeGrowth().getDataPoints();
            measure = percentChangeOverTimeInsight.getMeasure();
            language = percentChangeOverTimeInsight.getInsightsOverallConfiguration().getLanguage();
            countryCode = percentChangeOverTimeInsight.getInsightsOverallConfiguration().getCountryCode();
        }

        return PictorialVizUtil.getDefaultMetaData(measure, dataPointsPair, language, countryCode);
    }
    
    /**
     * Marks two dates as x-axis ticks and one trend segment between them. The sign of the percent
     * change between their measure values decides where that segment goes on the y-axis. Each
     * chosen date key must be present in indexValueMap, because a missing entry unboxes a null
     * Integer into int and throws.
     */
    private static Highlighters getHighlightersDefault(InsightData insightData) {
        if (insightData instanceof PercentChangeRecentPeriodInsight) {
            PercentChangeRecentPeriodInsight percentChangeRecentPeriodInsight = (PercentChangeRecentPeriodInsight) insightData;
            Pair<ComputationColumn[], List<List<Object[]>>> dataPointsPair = percentChangeRecentPeriodInsight.getTimeOverTimeGrowth().getDataPoints();
            Function function = ComputationEngineConversion.getComputationColumnFunction(percentChangeRecentPeriodInsight.getDateFunction());
            InsightMeasure measure = percentChangeRecentPeriodInsight.getMeasure();
            CEConfiguration ceConfiguration = insightData.getInsightsOverallConfiguration().getcNEngineConfiguration();
            // Built from the first row list of the data points only. The lookups below use
            // growth-map keys, so the keys in this map must match them exactly.
            Map<String, Integer> indexValueMap = PictorialVizUtil.getIndexValueMap(dataPointsPair.getSecond().get(0), function, ceConfiguration);
            Map<String, Pair<String,String>> categoryGrowthMap = percentChangeRecentPeriodInsight.getTimeOverTimeGrowth().getCategoryGrowthMap();
            
            // The last two keys in the growth map's iteration order are used. With keys [A, B, C],
            // size 3 gives lastDate C at index 2 and lastBeforeDate B at index 1. With fewer than
            // two entries, the index goes negative and the array access throws.
            String[] keys = categoryGrowthMap.keySet().toArray(new String[0]);
            String lastDate = keys[categoryGrowthMap.size() - 1];
            String lastBeforeDate = keys[categoryGrowthMap.size() - 2];
            
            // The first element of each pair holds the measure value as text. It is parsed to
            // Double and turned back into text, so a stored "12" reaches getNumericVal as "12.0".
            Double lastDateMeaValue = Double.parseDouble(categoryGrowthMap.get(lastDate).getFirst());
            Double lastDateBeforeMeaValue = Double.parseDouble(categoryGrowthMap.get(lastBeforeDate).getFirst());
            Numeric startValue = InsightSQLiteUtil.getNumericVal(measure.getColumnType(), String.valueOf(lastDateBeforeMeaValue));
            Numeric endValue = InsightSQLiteUtil.getNumericVal(measure.getColumnType(), String.valueOf(lastDateMeaValue));
            
            // The earlier date is passed as the start value and the latest date as the end value.
            Double lastDateChangePct = GenericArithmeticUtil.changeInPercent(startValue, endValue);
            int index1 = indexValueMap.get(lastBeforeDate);
            int index2 = indexValueMap.get(lastDate);
            
            // The two positions serve both as the x-axis tick labels, earlier first, and as the
            // single trend segment below.
            List<Integer> tickLabels = new ArrayList<>();
            tickLabels.add(index1);
            tickLabels.add(index2);
            XAxis xAxis = new XAxis(tickLabels);

            List<Integer[]> trendList = new ArrayList<>();
            Integer trendPoints[] = new Integer[] { index1, index2 };
            trendList.add(trendPoints);
            
            YAxis yAxis = null;
            // A positive change puts the trend list in the third constructor argument and a
            // negative change puts it in the second. A change of exactly zero leaves yAxis null,
            // so only the x-axis ticks are highlighted.
            if (lastDateChangePct > 0) {
                yAxis = new YAxis(0, null, trendList, null, null);
            } else if (lastDateChangePct < 0) {
                yAxis = new YAxis(0, trendList, null, null, null);
            }
            Axes axes = new Axes(xAxis, yAxis);
            return new Highlighters(axes);
        } else if (insightData instanceof PercentChangeOverTimeInsight) {
            PercentChangeOverTimeInsight percentChangeOverTimeInsight = (PercentChangeOverTimeInsight) insightData;
            Pair<ComputationColumn[], List<List<Object[]>>> dataPointsPair = percentChangeOverTimeInsight.getTimeOverTimeGrowth().getDataPoints();
            Function function = ComputationEngineConversion.getComputationColumnFunction(percentChangeOverTimeInsight.getDateDimension().getFunction());
            InsightMeasure measure = percentChangeOverTimeInsight.getMeasure();
            CEConfiguration ceConfiguration = insightData.getInsightsOverallConfiguration().getcNEngineConfiguration();
            Map<String, Integer> indexValueMap = PictorialVizUtil.getIndexValueMap(dataPointsPair.getSecond().get(0), function, ceConfiguration);
            Map<String, Pair<String,String>> categoryGrowthMap = percentChangeOverTimeInsight.getTimeOverTimeGrowth().getCategoryGrowthMap();

            // Scans in iteration order for the first key that has a measure value, skipping a null
            // key and any entry whose first element is null. For example, entries 1→"10", 2→null,
            // 3→"15" give firstDate 1 here and lastDate 3 on the next statement.
            String firstDate = null;
            for (String key : categoryGrowthMap.keySet()) {
                if (key != null && categoryGrowthMap.get(key).getFirst() != null) {
                    firstDate = key;
                    break;
                }
            }
            // Reducing to the second element keeps the final entry with a measure value, in
            // iteration order. get() throws on an empty map.
            String lastDate = categoryGrowthMap.entrySet().stream().filter(e -> e.getValue().getFirst() != null).reduce((one, two) -> two).get().getKey();
            
            String firstDateMeaValue = categoryGrowthMap.get(firstDate).getFirst();
            String lastDateMeaValue = categoryGrowthMap.get(lastDate).getFirst();
            // The keys are compared as numbers, so they must parse as long, and "01" counts as
            // equal to "1". When the first and last valued dates are the same, as with a single
            // valued entry, there is no span to highlight and null is returned.
            if (Long.valueOf(firstDate).equals(Long.valueOf(lastDate))) {
                return null;
            }
            // The stored value text goes to getNumericVal unchanged here, unlike the recent-period
            // branch, which passes it through Double first.
            Numeric startValue = InsightSQLiteUtil.getNumericVal(measure.getColumnType(), firstDateMeaValue);
            Numeric endValue = InsightSQLiteUtil.getNumericVal(measure.getColumnType(), lastDateMeaValue);
            Double chgPct = GenericArithmeticUtil.changeInPercent(startValue, endValue);
            // In the example above, these are the x positions of keys 1 and 3. Valued dates
            // between the first and last are neither ticked nor part of the trend.
            int index1 = indexValueMap.get(firstDate);
            int index2 = indexValueMap.get(lastDate);
            
            List<Integer> tickLabels = new ArrayList<>();
            tickLabels.add(index1);
            tickLabels.add(index2);
            XAxis xAxis = new XAxis(tickLabels);
            
            List<Integer[]> trendList = new ArrayList<>();
            Integer trendPoints[] = new Integer[] { index1, index2 };
            trendList.add(trendPoints);
            YAxis yAxis = null;
    		// Same sign rule as the recent-period branch: a zero change builds Axes with a null
    		// y-axis.
    		if (chgPct > 0) {
    			yAxis = new YAxis(0, null, trendList, null, null);
    		} else if (chgPct < 0) {
    			yAxis = new YAxis(0, trendList, null, null, null);
    		}
    		Axes axes = new Axes(xAxis, yAxis);
    		return new Highlighters(axes);
        }
        // Reached only for an insight of neither supported type, even when its label is one of the
        // accepted ten.
        return null;
    }
}
