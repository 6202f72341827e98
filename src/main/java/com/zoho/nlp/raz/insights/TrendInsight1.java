package com.zoho.nlp.raz.insights;

import com.zoho.nlp.genericnumber.Numeric;

import java.util.Map;

/**
 * The series of one measure over a date x-axis, for one value of the colour axis (null when the
 * chart has none), with the first and last timestamps the series covers.
 */
public class TrendInsight1 {

	private final InsightColumn colorAxisCol;
	private final String colorAxisValue;
	private final InsightColumn xAxisCol;
	private final InsightColumn yAxisCol;
	private final Map<Long, Numeric> timeStampVSData;
	private Long startTimeStamp;
	private Long endTimeStamp;

	public TrendInsight1(InsightColumn colorAxisCol, String colorAxisValue, InsightColumn xAxisCol, InsightColumn yAxisCol, Map<Long, Numeric> timeStampVSData) {
		this.colorAxisCol = colorAxisCol;
		this.colorAxisValue = colorAxisValue;
		this.xAxisCol = xAxisCol;
		this.yAxisCol = yAxisCol;
		this.timeStampVSData = timeStampVSData;
		// The earliest and the latest timestamp, whatever the map's order; both stay null for an empty series.
		for (Long timeStamp : timeStampVSData.keySet()) {
			if (startTimeStamp == null || timeStamp < startTimeStamp) {
				startTimeStamp = timeStamp;
			}
			if (endTimeStamp == null || timeStamp > endTimeStamp) {
				endTimeStamp = timeStamp;
			}
		}
	}

	public Long getStartTimeStamp() {
		return startTimeStamp;
	}

	public Long getEndTimeStamp() {
		return endTimeStamp;
	}
}
