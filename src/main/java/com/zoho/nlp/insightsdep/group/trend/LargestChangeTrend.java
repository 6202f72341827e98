/*
 * Records the largest change in a trend, both as a percentage and as an absolute amount, each
 * paired with a Long time value, together with the kind of change.
 */
package com.zoho.nlp.insightsdep.group.trend;

import com.zoho.nlp.insights.diagnostic.dataholder.DiagnosticEntities.Change;

public class LargestChangeTrend {
	
	private Change changeType;
	private Double largestChgPCT;
	private Long largestChgPCTTime;
	private String largetChgABS;
	private Long largestChgABSTime;
	
	/**
	 * All values are reference types stored as passed. Any of them may be null, and the getters
	 * return exactly what was given.
	 */
	public LargestChangeTrend(Change changeType, Double largestChgPCT, Long largestChgPCTTime, String largetChgABS, Long largestChgABSTime) {
		
		this.changeType = changeType;
		this.largestChgPCT = largestChgPCT;
		this.largestChgPCTTime = largestChgPCTTime;
		this.largetChgABS = largetChgABS;
		this.largestChgABSTime = largestChgABSTime;
	}
	
	public Change getChangeType() {
		
		return this.changeType;
	}
	
	public Double getLargestChgPCT() {
		
		return this.largestChgPCT;
	}
	
	public Long getLargestChgPCTTime() {
		
		return this.largestChgPCTTime;
	}
	
	public String getLargetChgABS() {
		
		return this.largetChgABS;
	}
	
	public Long getLargestChgABSTime() {
		
		return this.largestChgABSTime;
	}
}
