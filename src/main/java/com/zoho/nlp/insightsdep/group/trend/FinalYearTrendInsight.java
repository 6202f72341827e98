/*
 * Holds the final-year trend type together with that year's highest and lowest values, each kept
 * as a String and Double pair.
 */
package com.zoho.nlp.insightsdep.group.trend;

import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.insights.trend.TrendType;

public class FinalYearTrendInsight {
	
	private TrendType finalYearTrend;
	private Pair<String, Double> finalYearHighestValue;
	private Pair<String, Double> finalYearLowestValue;
	
	/**
	 * Because of its void return type this is an ordinary method, not a constructor. New instances
	 * start with all three fields null, and this call fills them.
	 */
	public void FinalYearTrendInsight(TrendType finalYearTrend, Pair<String, Double> finalYearHighestValue, Pair<String, Double> finalYearLowestValue) {
		
		this.finalYearTrend = finalYearTrend;
		this.finalYearHighestValue = finalYearHighestValue;
		this.finalYearLowestValue = finalYearLowestValue;
	}
	
	public TrendType getFinalYearTrendType() {
		
		return this.finalYearTrend;
	}
	
	public Pair<String, Double> getFinalYearHighestValue() {
		
		return this.finalYearHighestValue;
	}
	
	public Pair<String, Double> getFinalYearLowestValue() {
		
		return this.finalYearLowestValue;
	}
	
}
