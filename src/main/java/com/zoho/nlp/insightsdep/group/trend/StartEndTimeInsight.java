/*
 * Holds the start and end times and values of a trend window. It also holds the highest and lowest
 * percentage changes, each with the values tied to it.
 */
package com.zoho.nlp.insightsdep.group.trend;

public class StartEndTimeInsight {
	
	private Long startTime;
	private Long endTime;
	private String startValue;
	private String endValue;
	private Double highestChgPCT;
	private String[]  highectChgVals;
	private Double lowestChgPCT;
	private String[] lowestChgVals;
	
	/**
	 * The two arrays are stored by reference, not copied.
	 */
	public StartEndTimeInsight(Long startTime, Long endTime, String startValue, String endValue, Double highestChgPCT, String[] highectChgVals, Double lowestChgPCT, String[] lowestChgVals) {
		
		this.startTime = startTime;
		this.endTime = endTime;
		this.startValue = startValue;
		this.endValue = endValue;
		this.highestChgPCT = highestChgPCT;
		this.highectChgVals = highectChgVals;
		this.lowestChgPCT = lowestChgPCT;
		this.lowestChgVals = lowestChgVals;
	}
	
	public Long getStartTime() {
		
		return this.startTime;
	}
	
	public Long getEndTime() {
		
		return this.endTime;
	}
	
	public String getStartValue() {
		
		return this.startValue;
	}
	
	public String getEndValue() {
		
		return this.endValue;
	}
	
	public Double getHighestChgPCT() {
		
		return this.highestChgPCT;
	}
	
	/**
	 * Returns the same array object held in the field, so writing into it changes this insight's
	 * data.
	 */
	public String[] getHighectChgVals() {
		
		return this.highectChgVals;
	}
	
	public Double getLowestChgPCT() {
		
		return this.lowestChgPCT;
	}
	
	/**
	 * Also returns the stored array itself, not a copy.
	 */
	public String[] getLowestChgVals() {
		
		return this.lowestChgVals;
	}
}
