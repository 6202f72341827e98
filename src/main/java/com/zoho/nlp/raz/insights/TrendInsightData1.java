package com.zoho.nlp.raz.insights;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The trend insights of a chart, by measure index, and the time span they cover together. Empty
 * when the chart has no date x-axis.
 */
public class TrendInsightData1 {

	private final Map<Integer, List<TrendInsight1>> yAxisIndexVSTrendInsights;
	private final Long startTimeStamp;
	private final Long endTimeStamp;

	public TrendInsightData1() {
		this(Collections.emptyMap(), null, null);
	}

	public TrendInsightData1(Map<Integer, List<TrendInsight1>> yAxisIndexVSTrendInsights, Long startTimeStamp, Long endTimeStamp) {
		this.yAxisIndexVSTrendInsights = yAxisIndexVSTrendInsights;
		this.startTimeStamp = startTimeStamp;
		this.endTimeStamp = endTimeStamp;
	}

	public Map<Integer, List<TrendInsight1>> getYAxisIndexVSTrendInsights() {
		return yAxisIndexVSTrendInsights;
	}

	public Long getStartTimeStamp() {
		return startTimeStamp;
	}

	public Long getEndTimeStamp() {
		return endTimeStamp;
	}
}
