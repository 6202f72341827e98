/*
 * Holds the highest and lowest values of a window function of a measure over a date dimension,
 * with the periods where each occurs. It turns them into an InsightGroup for narration. The
 * constructor stores the measure, the dimension, both extreme values, their date arrays, the
 * window function and the date function, with no InsightMeta. getInsightGroup builds a measure
 * group under the date category with the MINMAX subcategory, then sets the default label and a
 * display name.
 */
package com.zoho.nlp.insights.insightdata;

import com.zoho.nlp.function.Function;
import com.zoho.nlp.function.WindowFunction;
import com.zoho.nlp.genericnumber.Numeric;
import com.zoho.nlp.insights.configuration.DescriptiveIOConf;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.group.InsightGroup;
import com.zoho.nlp.insights.narration.InsightsNarrationEngine;

import java.util.logging.Logger;

/**
 * The highest and lowest values of a window function (e.g. a running total) of a measure over a
 * date dimension, with the periods they fall in.
 */
public class HighestLowestWFInsight extends DescriptiveID {

	private static final Logger LOGGER = Logger.getLogger(HighestLowestWFInsight.class.getName());

	private InsightMeasure measure;
	private InsightDimension dimension;
	/**
	 * The lowest window-function value, as a Numeric, paired with minValueDates.
	 */
	private Numeric minValue;
	private Numeric maxValue;
	/**
	 * The periods at which minValue occurs, as date strings. The field is an array, so more than
	 * one period can be listed; the same holds for maxValueDates.
	 */
	private String[] minValueDates;
	private String[] maxValueDates;
	/**
	 * The window function whose results are ranked, such as a running total, as opposed to the raw
	 * measure.
	 */
	private WindowFunction windowFunction;
	/**
	 * Passed in with the dates and returned unchanged by getDateFunction; grouping does not use
	 * it.
	 */
	private Function dateFunction;

	/**
	 * Every argument is stored as given, and the date arrays are kept by reference, not copied.
	 */
	public HighestLowestWFInsight(InsightMeasure measure, InsightDimension dimension, Numeric minValue, Numeric maxValue, String[] minValueDates, String[] maxValueDates, WindowFunction windowFunction, Function dateFunction, DescriptiveIOConf insightsOverallConfiguration) {
		super(insightsOverallConfiguration);
		this.measure = measure;
		this.dimension = dimension;
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.minValueDates = minValueDates;
		this.maxValueDates = maxValueDates;
		this.windowFunction = windowFunction;
		this.dateFunction = dateFunction;
	}

	@Override
	public InsightGroup getInsightGroup() {
		// Same MINMAX subcategory as DimMinMaxInsight but under the date category. This separates
		// date-based extremes from category-based ones.
		InsightGroup insightGroup = new InsightsNarrationEngine().getMeasureInsightGroup2(measure, "DATE_INSIGHT_CATEGORY", "MINMAX",
				(DescriptiveIOConf) getInsightsOverallConfiguration());
		insightGroup.setInsightLabel("INSIGHT_SUB_CATEGORY_DEFAULT");
		insightGroup.setDisplayName("Highest and Lowest");
		return insightGroup;
	}

	public InsightMeasure getMeasure() {
		return measure;
	}

	public InsightDimension getDimension() {
		return dimension;
	}

	public Numeric getMinValue() {
		return minValue;
	}

	public Numeric getMaxValue() {
		return maxValue;
	}

	public String[] getMinValueDates() {
		return minValueDates;
	}

	public String[] getMaxValueDates() {
		return maxValueDates;
	}

	public WindowFunction getWindowFunction() {
		return windowFunction;
	}

	public Function getDateFunction() {
		return dateFunction;
	}

}
