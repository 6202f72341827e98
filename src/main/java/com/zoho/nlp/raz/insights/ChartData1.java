/*
 * Holds one chart's data: two group-by columns, the measure columns and their ChartDataPoints, all
 * set only in the constructor and read through getters.
 */
package com.zoho.nlp.raz.insights;

public class ChartData1 {

    private InsightColumn firstGroupByCol;
    private InsightColumn secondGroupbyCol;

    private InsightColumn[] measureColumns;

    private ChartDataPoints chartDataPoints;
    
    public ChartData1(InsightColumn firstGroupByCol, InsightColumn secondGroupbyCol, InsightColumn[] yAxisColumns, 
            ChartDataPoints chartDataPoints){
        this.firstGroupByCol=firstGroupByCol;
        this.secondGroupbyCol=secondGroupbyCol;
        // The yAxisColumns array is stored as passed, so getMeasureColumns returns that same array
        // and changes through either reference are shared.
        measureColumns=yAxisColumns;
        this.chartDataPoints=chartDataPoints;
    }
    
    public InsightColumn getFirstGroupByCol(){
        return firstGroupByCol;
    }
    
    public InsightColumn getSecondGroupByCol(){
        return secondGroupbyCol;
    }
    
    public InsightColumn[] getMeasureColumns(){
        return measureColumns;
    }
    
    public ChartDataPoints getChartDataPoints(){
        return chartDataPoints;
    }
    
}
