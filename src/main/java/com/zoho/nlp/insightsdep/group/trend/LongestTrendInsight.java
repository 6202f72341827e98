/*
 * Describes the longest run of a trend: its value, type, start and end times and amount. It also
 * holds a time and an amount for a sudden reversal after that run. Every field is set once by the
 * constructor and only read afterwards.
 */
package com.zoho.nlp.insightsdep.group.trend;

import com.zoho.nlp.insights.trend.TrendType;

public class LongestTrendInsight {
	
	private String longestTrendValue;
	private TrendType longestTrendType;
	private Long longestTrendStartTime;
	private Long longestTrendEndTime;
	private String longestTrendAmount;
	private Long suddenReverseAfterLongTrend;
	private String suddenReverseAfterLongTrendAmount;
	
	/**
	 * The times are boxed Longs and the amounts are Strings, all stored as given. A null reversal
	 * time or amount therefore passes through unchanged to the getters.
	 */
	public LongestTrendInsight(String longestTrendValue, TrendType longestTrendType, Long longestTrendStartTime, Long longestTrendEndTime, String longestTrendAmount, Long suddenReverseAfterLongTrend, String suddenReverseAfterLongTrendAmount) {
		
		this.longestTrendValue = longestTrendValue;
		this.longestTrendType = longestTrendType;
		this.longestTrendStartTime = longestTrendStartTime;
		this.longestTrendEndTime = longestTrendEndTime;
		this.longestTrendAmount = longestTrendAmount;
		this.suddenReverseAfterLongTrend = suddenReverseAfterLongTrend;
		this.suddenReverseAfterLongTrendAmount = suddenReverseAfterLongTrendAmount;
	}
	
	public String getLongestTrendValue() {
		
		return this.longestTrendValue;
	}
	
	public TrendType getLongestTrendType() {
		
		return this.longestTrendType;
	}
	
	public Long getLongestTrendStartTime() {
		
		return this.longestTrendStartTime;
	}
	
	public Long getLongestTrendEndTime() {
		
		return this.longestTrendEndTime;
	}
	
	public String getLongestTrendAmount() {
		
		return this.longestTrendAmount;
	}
	
	public Long getSuddenReverseAfterLongTrend() {
		
		return this.suddenReverseAfterLongTrend;
	}
	
	/**
	 * Returns the reversal amount as the String it was given; no parsing or formatting happens
	 * here.
	 */
	public String getSuddenReverseAfterLongTrendAmount() {
		
		return this.suddenReverseAfterLongTrendAmount;
	}
}
