/*
 * Holds the largest rise and fall of a measure between consecutive periods of a date dimension,
 * each measured both by percent and by value. For each change it also keeps the periods where the
 * change lands and the previous periods it is measured from. The constructor stores all of this
 * with the computed data points and a caller-chosen label, with no InsightMeta. getInsightGroup
 * builds a measure group under the date category with the MEASURE_COMPARISION subcategory, applies
 * the stored label and sets a fixed display name. Callers read the results back through the
 * getters.
 */
package com.zoho.nlp.insights.insightdata;

import com.zoho.nlp.computationengine.data.ComputationColumn;
import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.genericnumber.Numeric;
import com.zoho.nlp.insights.configuration.DescriptiveIOConf;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.group.InsightGroup;
import com.zoho.nlp.insights.narration.InsightsNarrationEngine;

import java.util.List;
import java.util.logging.Logger;

/**
 * The largest rise and fall of a measure between consecutive periods of a date dimension, by
 * percent and by value, with the periods (and their previous periods) where they happen.
 */
public class LargestSingleInclineDeclineInsight extends DescriptiveID {

	private static final Logger LOGGER = Logger.getLogger(LargestSingleInclineDeclineInsight.class.getName());

	private InsightMeasure insightMeasure;
	private InsightDimension dateDimension;
	/**
	 * The function applied to the date dimension, returned by getFunction.
	 */
	private Function function;
	/**
	 * The computation's columns paired with the nested lists of rows behind the changes; stored
	 * and returned as the same reference.
	 */
	private Pair<ComputationColumn[], List<List<Object[]>>> dataPoints;
	/**
	 * The largest percent rise, as a Double, so it can be null.
	 */
	private Double largestPositivePctChg;
	/**
	 * The periods where the largest percent rise lands, kept as date strings.
	 */
	private String[] largetPositivePctChgDates;
	/**
	 * The previous periods that the largest percent rise is measured from.
	 */
	private String[] largestPositivePctChgPrevDates;
	/**
	 * The largest rise by value. It is kept apart from the percent rise because the two can land
	 * on different periods. For example, a change from 10 to 20 is a larger percent rise than a
	 * change from 100 to 150, but the smaller value change.
	 */
	private Numeric largetstPositiveValChg;
	private String[] largestPositiveValChgDates;
	private String[] largestPositiveValChgPrevDates;
	/**
	 * The largest fall by percent. The four fields that follow mirror the rise fields on the
	 * negative side.
	 */
	private Double largestNegativePctChg;
	private String[] largetNegativePctChgDates;
	private String[] largestNegativePctChgPrevDates;
	/**
	 * The largest fall by value, which can land on a different period than the largest percent
	 * fall.
	 */
	private Numeric largetstNegativeValChg;
	private String[] largestNegativeValChgDates;
	private String[] largestNegativeValChgPrevDates;
	/**
	 * Chosen by the caller and applied unchanged as the group's label, so it can differ between
	 * instances.
	 */
	private String insightLabel;

	/**
	 * All arguments are stored as given, without checks, and the date arrays are not copied.
	 */
	public LargestSingleInclineDeclineInsight(InsightMeasure insightMeasure, InsightDimension dateDimension, Function function, Pair<ComputationColumn[], List<List<Object[]>>> dataPoints, Double largestPositivePctChg, String[] largetPositivePctChgDates, String[] largestPositivePctChgPrevDates, Numeric largetstPositiveValChg, String[] largestPositiveValChgDates, String[] largestPositiveValChgPrevDates, Double largestNegativePctChg, String[] largetNegativePctChgDates, String[] largestNegativePctChgPrevDates, Numeric largetstNegativeValChg, String[] largestNegativeValChgDates, String[] largestNegativeValChgPrevDates, String insightLabel, DescriptiveIOConf insightsOverallConfiguration) {
		super(insightsOverallConfiguration);
		this.insightMeasure = insightMeasure;
		this.dateDimension = dateDimension;
		this.function = function;
		this.dataPoints = dataPoints;
		this.largestPositivePctChg = largestPositivePctChg;
		this.largetPositivePctChgDates = largetPositivePctChgDates;
		this.largestPositivePctChgPrevDates = largestPositivePctChgPrevDates;
		this.largetstPositiveValChg = largetstPositiveValChg;
		this.largestPositiveValChgDates = largestPositiveValChgDates;
		this.largestPositiveValChgPrevDates = largestPositiveValChgPrevDates;
		this.largestNegativePctChg = largestNegativePctChg;
		this.largetNegativePctChgDates = largetNegativePctChgDates;
		this.largestNegativePctChgPrevDates = largestNegativePctChgPrevDates;
		this.largetstNegativeValChg = largetstNegativeValChg;
		this.largestNegativeValChgDates = largestNegativeValChgDates;
		this.largestNegativeValChgPrevDates = largestNegativeValChgPrevDates;
		this.insightLabel = insightLabel;
	}

	@Override
	public InsightGroup getInsightGroup() {
		// The cast requires a DescriptiveIOConf. The group is keyed on the measure only, so the
		// dates and changes do not affect grouping.
		InsightGroup insightGroup = new InsightsNarrationEngine().getMeasureInsightGroup2(insightMeasure, "DATE_INSIGHT_CATEGORY", "MEASURE_COMPARISION",
				(DescriptiveIOConf) getInsightsOverallConfiguration());
		// The stored label replaces the engine's; a null label is passed on as is.
		insightGroup.setInsightLabel(insightLabel);
		insightGroup.setDisplayName("Largest Incline and Decline");
		return insightGroup;
	}

	public InsightMeasure getInsightMeasure() {
		return insightMeasure;
	}

	public InsightDimension getDateDimension() {
		return dateDimension;
	}

	public Function getFunction() {
		return function;
	}

	public Pair<ComputationColumn[], List<List<Object[]>>> getDataPoints() {
		return dataPoints;
	}

	public Double getLargestPositivePctChg() {
		return largestPositivePctChg;
	}

	public String[] getLargetPositivePctChgDates() {
		return largetPositivePctChgDates;
	}

	public Numeric getLargetstPositiveValChg() {
		return largetstPositiveValChg;
	}

	public String[] getLargestPositiveValChgDates() {
		return largestPositiveValChgDates;
	}

	public Double getLargestNegativePctChg() {
		return largestNegativePctChg;
	}

	public String[] getLargetNegativePctChgDates() {
		return largetNegativePctChgDates;
	}

	public Numeric getLargetstNegativeValChg() {
		return largetstNegativeValChg;
	}

	public String[] getLargestNegativeValChgDates() {
		return largestNegativeValChgDates;
	}

	public String getInsightLabel() {
		return insightLabel;
	}

}
