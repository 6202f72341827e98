/*
 * Gathers every trend insight for one measure column grouped by a date column. The constructor
 * fixes the two columns. The four sub-insights are attached afterwards through independent setters
 * in any order, and each getter returns null until its setter has run.
 */
package com.zoho.nlp.insightsdep.group.trend;

import com.zoho.nlp.insights.db.column.Meta;

public class TrendInsight {
	
	private Meta groupByDateCol;
	private Meta measureCol;
	private StartEndTimeInsight startEndTimeInsight;
	private FinalYearTrendInsight finalYearTrendInsight;
	private LongestTrendInsight longestTrendInsight;
	private LargestChangeTrend largestChangeTrend;

	/**
	 * Only the two columns are needed up front, so the sub-insights can be computed later and
	 * added one by one.
	 */
	public TrendInsight(Meta groupByDateCol, Meta measure) {
		
		this.groupByDateCol = groupByDateCol;
		this.measureCol = measure;
	}
	
	public void setStartEndTimeInsight(StartEndTimeInsight startEndTimeInsight) {
		
		this.startEndTimeInsight = startEndTimeInsight;
	}
	
	public void setFinalYearTrendInsight(FinalYearTrendInsight finalYearTrendInsight) {
		
		this.finalYearTrendInsight = finalYearTrendInsight;
	}
	
	public void setLongestTrendInsight(LongestTrendInsight longestTrendInsight) {
		
		this.longestTrendInsight = longestTrendInsight;
	}
	
	/**
	 * Calling a setter again replaces the earlier value, and passing null clears it.
	 */
	public void setLargestChangeTrend(LargestChangeTrend largestChangeTrend) {
		
		this.largestChangeTrend = largestChangeTrend;
	}
	
	public Meta getGroupByDateCol() {
		
		return this.groupByDateCol;
	}
	
	public Meta getMeasureCol() {
		
		return this.measureCol;
	}
	
	public StartEndTimeInsight getStartEndTimeInsight() {
		
		return this.startEndTimeInsight;
	}
	
	public FinalYearTrendInsight getFinalYearTrendInsight() {
		
		return this.finalYearTrendInsight;
	}
	
	public LongestTrendInsight getLongestTrendInsight() {
		
		return this.longestTrendInsight;
	}
	
	public LargestChangeTrend getLargestChangeTrend() {
		
		return this.largestChangeTrend;
	}
}
