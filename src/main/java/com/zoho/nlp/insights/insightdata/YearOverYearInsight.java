/*
 * Wraps one time-over-time growth result for a measure and a date dimension so narration can read
 * it. getInsightGroup asks the narration engine for a min/max group and relabels it as
 * year-over-year growth. startDate and endDate read the first and last rows of the first series
 * held by the growth computation. The four growth getters ask that computation lazily and keep
 * each answer in a field beside the flag it was asked with.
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

public class YearOverYearInsight extends DescriptiveID {

	private static final Logger LOGGER = Logger.getLogger(YearOverYearInsight.class.getName());

	private TimeOverTimeGrowth timeOverTimeGrowth;

	private InsightMeasure measure;

	private InsightDimension dateDimension;

	/**
	 * Not set by the constructor, so it stays null until setDateFunction is called.
	 */
	private Function dateFunction;

	/**
	 * A null value in this or the other three cached results means either not fetched yet or the
	 * last fetch returned null, and both cases cause a fetch on the next call.
	 */
	private String highestGrowthCategory = null;

	private Double highestGrowthRate = null;

	private String lowestGrowthCategory = null;

	private Double lowestGrowthRate = null;

	/**
	 * Holds the includeZeroGrowth value of the last fetch. Its default of false does no harm while
	 * the paired value is still null, because a null value forces a fetch anyway.
	 */
	private boolean highestGrowthCategoryZero;

	private boolean highestGrowthRateZero;

	private boolean lowestGrowthCategoryZero;

	private boolean lowestGrowthRateZero;

	public YearOverYearInsight(InsightMeta insightMeta, InsightMeasure measure, InsightDimension dimension, TimeOverTimeGrowth timeOverTimeGrowth, DescriptiveIOConf insightsOverallConfiguration) {
		super(insightMeta, insightsOverallConfiguration, true);
		this.measure = measure;
		this.dateDimension = dimension;
		this.timeOverTimeGrowth = timeOverTimeGrowth;
	}

	public TimeOverTimeGrowth getTimeOverTimeGrowth() {
		return timeOverTimeGrowth;
	}

	public InsightMeasure getMeasure() {
		return measure;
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

	@Override
	public InsightGroup getInsightGroup() {
		// The stored configuration is cast back to DescriptiveIOConf, the type this constructor
		// takes. A new engine is made on each call, so each call returns a fresh group.
		InsightGroup insightGroup = new InsightsNarrationEngine().getMeasureInsightGroup2(measure, "DATE_INSIGHT_CATEGORY", "MINMAX",
				(DescriptiveIOConf) getInsightsOverallConfiguration());
		// Label and display name are set after the engine returns, replacing whatever the engine
		// chose for this group.
		insightGroup.setInsightLabel("INSIGHT_MINMAX_YOY_CAT");
		insightGroup.setDisplayName("Year-over-year Growth");
		return insightGroup;

	}

	public String startDate() {
		List<Pair<ComputationColumn[], List<List<Object[]>>>> dataPointsPairs = timeOverTimeGrowth.getDataPoints();
		// Takes the first series of the first data-point pair. An empty list at either level
		// throws IndexOutOfBoundsException.
		List<Object[]> modifiedDataPointsPair = dataPointsPairs.get(0).getSecond().get(0);
		// Column 0 of the first row gives the start date, and String.valueOf turns a null cell
		// into the text "null".
		return String.valueOf(modifiedDataPointsPair.get(0)[0]);
	}
	public String endDate() {
		List<Pair<ComputationColumn[], List<List<Object[]>>>> dataPointsPairs = timeOverTimeGrowth.getDataPoints();
		List<Object[]> modifiedDataPointsPair = dataPointsPairs.get(0).getSecond().get(0);
		// Reads the same series as startDate, so with a single row both methods return the same
		// value.
		return String.valueOf(modifiedDataPointsPair.get(modifiedDataPointsPair.size()-1)[0]);
	}

	/**
	 * Fetched and then cached with the includeZeroGrowth it was fetched for. A call with another
	 * includeZeroGrowth fetches again. A null result is not cached, so the next call asks again.
	 */
	public String getHighestGrowthCategory(boolean includeZeroGrowth) {
		// For example, a call with true fetches and stores true, a second call with true returns
		// the cached value, and a later call with false fetches again and stores false.
		if (highestGrowthCategory == null || highestGrowthCategoryZero != includeZeroGrowth) {
			highestGrowthCategory = timeOverTimeGrowth.getHighestGrowthCategory(includeZeroGrowth);
			highestGrowthCategoryZero = includeZeroGrowth;
		}
		return highestGrowthCategory;
	}

	/**
	 * Cached the same way, so a call with another flag fetches again.
	 */
	public Double getHighestGrowthRate(boolean includeZeroGrowth) {
		if (highestGrowthRate == null || highestGrowthRateZero != includeZeroGrowth) {
			highestGrowthRate = timeOverTimeGrowth.getHighestGrowthRate(includeZeroGrowth);
			highestGrowthRateZero = includeZeroGrowth;
		}
		return highestGrowthRate;
	}

	/**
	 * Cached the same way, so a call with another flag fetches again.
	 */
	public String getLowestGrowthCategory(boolean includeZeroGrowth) {
		if (lowestGrowthCategory == null || lowestGrowthCategoryZero != includeZeroGrowth) {
			lowestGrowthCategory = timeOverTimeGrowth.getLowestGrowthCategory(includeZeroGrowth);
			lowestGrowthCategoryZero = includeZeroGrowth;
		}
		return lowestGrowthCategory;
	}

	/**
	 * Cached the same way, so a call with another flag fetches again.
	 */
	public Double getLowestGrowthRate(boolean includeZeroGrowth) {
		if (lowestGrowthRate == null || lowestGrowthRateZero != includeZeroGrowth) {
			lowestGrowthRate = timeOverTimeGrowth.getLowestGrowthRate(includeZeroGrowth);
			lowestGrowthRateZero = includeZeroGrowth;
		}
		return lowestGrowthRate;
	}

}
