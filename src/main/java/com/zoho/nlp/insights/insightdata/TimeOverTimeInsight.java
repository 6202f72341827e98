/*
 * Wraps a TimeOverTimeGrowth result for a measure and a date dimension. getInsightGroup asks
 * InsightsNarrationEngine for a date MINMAX group, then picks a period-over-period display name
 * from the date function. The start and end dates are read from the first and last rows of the
 * first data-point list, and the growth queries delegate directly to TimeOverTimeGrowth. The date
 * function is set through its setter, not the constructor, so it should be set before
 * getInsightGroup is called.
 */
package com.zoho.nlp.insights.insightdata;

import com.zoho.nlp.computationengine.TimeOverTimeGrowth;
import com.zoho.nlp.computationengine.data.ComputationColumn;
import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.insights.configuration.DescriptiveIOConf;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.db.meta.InsightMeta;
import com.zoho.nlp.insights.group.InsightGroup;
import com.zoho.nlp.insights.narration.InsightsNarrationEngine;

import java.util.List;
import java.util.logging.Logger;

public class TimeOverTimeInsight extends DescriptiveID {

	private static final Logger LOGGER = Logger.getLogger(TimeOverTimeInsight.class.getName());

	private TimeOverTimeGrowth timeOverTimeGrowth;
	private InsightMeasure insightMeasure;
	private InsightDimension dateDimension;
	/**
	 * This stays null until setDateFunction is called. With null, getInsightGroup adds no display
	 * name of its own.
	 */
	private Function dateFunction;

	public TimeOverTimeInsight(InsightMeasure measure, InsightDimension dateDimension,
			TimeOverTimeGrowth timeOverTimeGrowth, DescriptiveIOConf insightsOverallConfiguration,
			InsightMeta insightMeta) {
		super(insightMeta, insightsOverallConfiguration, true);
		this.insightMeasure = measure;
		this.dateDimension = dateDimension;
		this.timeOverTimeGrowth = timeOverTimeGrowth;
	}

	@Override
	public InsightGroup getInsightGroup() {
		InsightGroup insightGroup = new InsightsNarrationEngine().getMeasureInsightGroup2(insightMeasure,
				"DATE_INSIGHT_CATEGORY", "MINMAX",
				(DescriptiveIOConf) getInsightsOverallConfiguration());
		insightGroup.setInsightLabel("INSIGHT_MINMAX_YOY_CAT");

		// These are independent checks against a single value, so at most one can match. Any other
		// function, or null, leaves the engine's display name unchanged.
		if (dateFunction == Function.ABS_MONTH) {
			insightGroup.setDisplayName("Month-over-month Growth");
		}
		if (dateFunction == Function.ABS_QUARTER) {
			insightGroup.setDisplayName("Quarter-over-quarter Growth");
		}
		if (dateFunction == Function.ABS_WEEK) {
			insightGroup.setDisplayName("Week-over-week Growth");
		}
		if (dateFunction == Function.FULLDATE) {
			insightGroup.setDisplayName("Day-over-day Growth");
		}
		if (dateFunction == Function.YEAR) {
			insightGroup.setDisplayName("Year-over-year Growth");
		}
		return insightGroup;

	}

	public TimeOverTimeGrowth getTimeOverTimeGrowth() {
		return timeOverTimeGrowth;
	}

	public InsightMeasure getInsightMeasure() {
		return insightMeasure;
	}

	public Function getDateFunction() {
		return dateFunction;
	}

	public void setDateFunction(Function dateFunction) {
		this.dateFunction = dateFunction;
	}

	public InsightDimension getDateDimension() {
		return dateDimension;
	}

	/**
	 * Takes the first pair, then its first inner list of rows, then column 0 of the first row.
	 * Empty lists throw IndexOutOfBoundsException. For rows [[Jan, 10], [Feb, 12], [Mar, 9]], this
	 * returns "Jan".
	 */
	public String startDate() {
		List<Pair<ComputationColumn[], List<List<Object[]>>>> dataPointsPairs = timeOverTimeGrowth
				.getDataPoints();
		List<Object[]> modifiedDataPointsPair = dataPointsPairs.get(0).getSecond().get(0);
		return String.valueOf(modifiedDataPointsPair.get(0)[0]);
	}

	/**
	 * Follows the same path as startDate but reads the last row, so the same rows give "Mar".
	 */
	public String endDate() {
		List<Pair<ComputationColumn[], List<List<Object[]>>>> dataPointsPairs = timeOverTimeGrowth
				.getDataPoints();
		List<Object[]> modifiedDataPointsPair = dataPointsPairs.get(0).getSecond().get(0);
		return String.valueOf(modifiedDataPointsPair.get(modifiedDataPointsPair.size() - 1)[0]);
	}

	/**
	 * The flag is passed through unchanged, so its meaning comes entirely from TimeOverTimeGrowth,
	 * as it does for the three methods below.
	 */
	public String getHighestGrowthCategory(boolean includeZeroGrowth) {
		return timeOverTimeGrowth.getHighestGrowthCategory(includeZeroGrowth);
	}

	public Double getHighestGrowthRate(boolean includeZeroGrowth) {
		return timeOverTimeGrowth.getHighestGrowthRate(includeZeroGrowth);
	}

	public String getLowestGrowthCategory(boolean includeZeroGrowth) {
		return timeOverTimeGrowth.getLowestGrowthCategory(includeZeroGrowth);
	}

	public Double getLowestGrowthRate(boolean includeZeroGrowth) {
		return timeOverTimeGrowth.getLowestGrowthRate(includeZeroGrowth);
	}

}
