/*
 * Checks how InsightsFinder.getDateInsights turns a ChartData1 into trends keyed by measure index,
 * along with the first and last time stamps of the span. A ChartData1 is built from an x-axis
 * column, a series column, measure columns and ChartDataPoints. Each point is an x value given as
 * a time-stamp string, a series name and one value per measure. The column helper fixes only the
 * column type, which lets the tests choose whether the x axis is a date.
 */
package com.zoho.nlp.raz.insights;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zoho.nlp.function.Function;
import com.zoho.nlp.genericnumber.GenericLong;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;

import org.junit.Test;

public class InsightsFinderTest {

    /**
     * Anonymous subclass that overrides only getColumnType; the type it returns is the only part
     * of the column these tests vary.
     */
    private static InsightColumn column(ColumnType columnType) {
        return new InsightColumn(null, Function.SUM) {
            @Override
            public ColumnType getColumnType() {
                return columnType;
            }
        };
    }

    @Test
    public void aDateXAxisGivesOneTrendPerSeriesAndMeasureOverTheWholeSpan() {
        ChartDataPoints points = new ChartDataPoints();
        points.addChartDataPoints("2000", "East", new GenericLong(5), new GenericLong(7));
        // This point is added after the 2000 point, so the asserted start of 1000 is the smallest
        // time stamp, not the first one added.
        points.addChartDataPoints("1000", "East", new GenericLong(6), new GenericLong(8));
        points.addChartDataPoints("3000", "West", new GenericLong(1), new GenericLong(2));
        InsightColumn[] measures = {column(ColumnType.NUMBER), column(ColumnType.NUMBER)};

        TrendInsightData1 trends = InsightsFinder.getDateInsights(new ChartData1(column(ColumnType.DATE), column(ColumnType.PLAIN), measures, points));

        assertEquals(2, trends.getYAxisIndexVSTrendInsights().size());
        // Measure index 1 holds two trends, one for East and one for West.
        assertEquals(2, trends.getYAxisIndexVSTrendInsights().get(1).size());
        assertEquals(Long.valueOf(1000), trends.getStartTimeStamp());
        assertEquals(Long.valueOf(3000), trends.getEndTimeStamp());
    }

    @Test
    public void aSeriesWithAMissingDateGivesNoTrendFromPartOfItsData() {
        ChartDataPoints points = new ChartDataPoints();
        points.addChartDataPoints("2000", "East", new GenericLong(5));
        // The null x value removes East as a whole: only West's trend is left, and the start time
        // stamp becomes West's 3000 instead of 1000.
        points.addChartDataPoints(null, "East", new GenericLong(6));
        points.addChartDataPoints("1000", "East", new GenericLong(7));
        points.addChartDataPoints("3000", "West", new GenericLong(1));

        TrendInsightData1 trends = InsightsFinder.getDateInsights(new ChartData1(column(ColumnType.DATE), column(ColumnType.PLAIN), new InsightColumn[] {column(ColumnType.NUMBER)}, points));

        assertEquals(1, trends.getYAxisIndexVSTrendInsights().get(0).size());
        assertEquals(Long.valueOf(3000), trends.getStartTimeStamp());
    }

    @Test
    public void aNonDateXAxisGivesNoTrend() {
        ChartDataPoints points = new ChartDataPoints();
        points.addChartDataPoints("East", null, new GenericLong(5));

        // A PLAIN x axis with a null series column gives an empty map and no start time stamp.
        TrendInsightData1 trends = InsightsFinder.getDateInsights(new ChartData1(column(ColumnType.PLAIN), null, new InsightColumn[] {column(ColumnType.NUMBER)}, points));

        assertTrue(trends.getYAxisIndexVSTrendInsights().isEmpty());
        assertNull(trends.getStartTimeStamp());
    }
}
