/*
 * Holds a measure, a date dimension and the CategoryPeakValley found over them, builds on request
 * a date-category narration group of the min-max type, and reads the first and last period of the
 * series out of the peak-valley data points.
 */
package com.zoho.nlp.insights.insightdata;

import com.zoho.nlp.computationengine.CategoryPeakValley;
import com.zoho.nlp.computationengine.data.ComputationColumn;
import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.insights.configuration.DescriptiveIOConf;
import com.zoho.nlp.insights.configuration.InsightsOverallConfiguration;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.db.meta.InsightMeta;
import com.zoho.nlp.insights.group.InsightGroup;
import com.zoho.nlp.insights.narration.InsightsNarrationEngine;

import java.util.List;
import java.util.logging.Logger;

/**
 * The highest and lowest values of a measure over a date dimension, with the periods they fall in.
 */
public class PeakAndValleyInsight extends DescriptiveID {

	private static final Logger LOGGER = Logger.getLogger(PeakAndValleyInsight.class.getName());

	private InsightMeasure measure;
	private InsightDimension dateDimension;
	private CategoryPeakValley peakValley;
	/**
	 * Not set by the constructor, so it stays null until setDateFunction is called.
	 */
	private Function dateFunction;

	public PeakAndValleyInsight(InsightMeasure measure, InsightDimension dateDimension, CategoryPeakValley peakValley, InsightsOverallConfiguration insightsOverallConfiguration, InsightMeta insightMeta) {
		// The configuration is typed as InsightsOverallConfiguration here, yet getInsightGroup
		// casts it to DescriptiveIOConf, so any other subtype passed in throws ClassCastException
		// there.
		super(insightMeta, insightsOverallConfiguration, true);
		this.measure = measure;
		this.dateDimension = dateDimension;
		this.peakValley = peakValley;
	}

	@Override
	public InsightGroup getInsightGroup() {
		InsightGroup insightGroup = new InsightsNarrationEngine().getMeasureInsightGroup2(measure, "DATE_INSIGHT_CATEGORY", "MINMAX",
				(DescriptiveIOConf) getInsightsOverallConfiguration());
		insightGroup.setInsightLabel("INSIGHT_SUB_CATEGORY_DEFAULT");
		insightGroup.setDisplayName("Peaks and Valleys");
		return insightGroup;
	}

	public InsightMeasure getMeasure() {
		return measure;
	}

	public InsightDimension getDateDimension() {
		return dateDimension;
	}

	public CategoryPeakValley getPeakValley() {
		return peakValley;
	}

	public Function getDateFunction() {
		return dateFunction;
	}

	public void setDateFunction(Function dateFunction) {
		this.dateFunction = dateFunction;
	}

	/**
	 * The first period of the series: the date of the first data point.
	 */
	public String getStartDate() {
		List<Pair<ComputationColumn[], List<List<Object[]>>>> dataPoints = peakValley.getDataPoints();
		// Only the first pair and its first list of rows are read; an empty list at any level
		// throws IndexOutOfBoundsException, and the date is taken from column 0 of a row.
		List<Object[]> rows = dataPoints.get(0).getSecond().get(0);
		// String.valueOf turns a null date into the text "null" instead of throwing.
		return String.valueOf(rows.get(0)[0]);
	}

	/**
	 * The last period of the series: the date of the last data point.
	 */
	public String getEndDate() {
		List<Pair<ComputationColumn[], List<List<Object[]>>>> dataPoints = peakValley.getDataPoints();
		List<Object[]> rows = dataPoints.get(0).getSecond().get(0);
		// With rows dated Jan, Feb and Mar this returns "Mar" while getStartDate returns "Jan";
		// with a single row both return the same date.
		return String.valueOf(rows.get(rows.size() - 1)[0]);
	}

}
