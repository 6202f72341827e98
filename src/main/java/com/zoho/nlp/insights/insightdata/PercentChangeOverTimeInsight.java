package com.zoho.nlp.insights.insightdata;

import com.zoho.nlp.computationengine.TimeOverTimeGrowth;
import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.genericnumber.GenericArithmeticUtil;
import com.zoho.nlp.genericnumber.Numeric;
import com.zoho.nlp.insights.configuration.DescriptiveIOConf;
import com.zoho.nlp.insights.configuration.InsightsOverallConfiguration;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.db.inmemory.sqlite.InsightSQLiteUtil;
import com.zoho.nlp.insights.db.meta.InsightMeta;
import com.zoho.nlp.insights.group.InsightGroup;
import com.zoho.nlp.insights.narration.InsightsNarrationEngine;

import java.util.Map;
import java.util.logging.Logger;

/**
 * The change of a measure between the first and the last period of a date dimension.
 */
public class PercentChangeOverTimeInsight extends DescriptiveID {

	private static final Logger LOGGER = Logger.getLogger(PercentChangeOverTimeInsight.class.getName());

	private InsightMeasure measure;
	private InsightDimension dateDimension;
	private TimeOverTimeGrowth timeOverTimeGrowth;
	private Function dateFunction;

	public PercentChangeOverTimeInsight(InsightMeasure measure, InsightDimension dateDimension, TimeOverTimeGrowth timeOverTimeGrowth, InsightsOverallConfiguration insightsOverallConfiguration, InsightMeta insightMeta) {
		super(insightMeta, insightsOverallConfiguration, true);
		this.measure = measure;
		this.dateDimension = dateDimension;
		this.timeOverTimeGrowth = timeOverTimeGrowth;
	}

	@Override
	public InsightGroup getInsightGroup() {
		InsightGroup insightGroup = new InsightsNarrationEngine().getMeasureInsightGroup2(measure, "DATE_INSIGHT_CATEGORY", "MEASURE_COMPARISION",
				(DescriptiveIOConf) getInsightsOverallConfiguration());
		insightGroup.setInsightLabel(getStartEndSubCategory());
		insightGroup.setDisplayName("Percent Change");
		return insightGroup;
	}

	public InsightMeasure getMeasure() {
		return measure;
	}

	public InsightDimension getDateDimension() {
		return dateDimension;
	}

	public TimeOverTimeGrowth getTimeOverTimeGrowth() {
		return timeOverTimeGrowth;
	}

	public Function getDateFunction() {
		return dateFunction;
	}

	/**
	 * The first period of the growth map that has a measure value (as the finder compares them).
	 */
	public String getStartDate() {
		for (Map.Entry<String, Pair<String, String>> entry : timeOverTimeGrowth.getCategoryGrowthMap().entrySet()) {
			if (entry.getKey() != null && entry.getValue() != null && entry.getValue().getFirst() != null) {
				return entry.getKey();
			}
		}
		return null;
	}

	/**
	 * The last period of the growth map, in its (chronological) order.
	 */
	public String getEndDate() {
		String endDate = null;
		for (String date : timeOverTimeGrowth.getCategoryGrowthMap().keySet()) {
			endDate = date;
		}
		return endDate;
	}

	public Numeric getStartValue() {
		return getValue(getStartDate());
	}

	public Numeric getEndValue() {
		return getValue(getEndDate());
	}

	private Numeric getValue(String date) {
		Pair<String, String> valueAndGrowth = date == null ? null : timeOverTimeGrowth.getCategoryGrowthMap().get(date);
		return valueAndGrowth == null || valueAndGrowth.getFirst() == null ? null
				: InsightSQLiteUtil.getNumericVal(measure.getColumnType(), valueAndGrowth.getFirst());
	}

	/**
	 * The change from the start to the end value in percent; null when either is missing.
	 */
	public Double getChangeInPercent() {
		Numeric startValue = getStartValue();
		Numeric endValue = getEndValue();
		return startValue == null || endValue == null ? null : GenericArithmeticUtil.changeInPercent(startValue, endValue);
	}

	/**
	 * The narration case of the change: CASE1 none, CASE2 a rise up to 300%, CASE3 a larger rise
	 * (told as times), CASE4 a fall up to 300%, CASE5 a larger fall, CASE6 a rise from zero
	 * (infinite). Null when the change is unknown.
	 */
	public String getStartEndSubCategory() {
		Double changePct = getChangeInPercent();
		if (changePct == null || changePct.isNaN()) {
			return null;
		}
		if (changePct.isInfinite()) {
			return "INSIGHT_START_END_COMP_CASE6_SC";
		}
		if (changePct.equals(0d)) {
			return "INSIGHT_START_END_COMP_CASE1_SC";
		}
		if (changePct > 0d) {
			return changePct <= 300 ? "INSIGHT_START_END_COMP_CASE2_SC" : "INSIGHT_START_END_COMP_CASE3_SC";
		}
		return changePct >= -300 ? "INSIGHT_START_END_COMP_CASE4_SC" : "INSIGHT_START_END_COMP_CASE5_SC";
	}

}
