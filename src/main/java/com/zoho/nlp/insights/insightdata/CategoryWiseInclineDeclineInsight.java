/*
 * For a measure split by a category over a date dimension, holds the largest rise and the largest
 * fall between consecutive periods, each measured two ways. The constructor sets every field once
 * and a getter exposes each one; there are no setters. getInsightGroup files the insight under the
 * measure's comparison group. Unlike the sibling insights that fix their label, it uses the
 * insightLabel handed to the constructor, so the caller decides which narration label applies.
 */
package com.zoho.nlp.insights.insightdata;

import com.zoho.nlp.computationengine.CategoryGrowth;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.genericnumber.Numeric;
import com.zoho.nlp.insights.configuration.DescriptiveIOConf;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.group.InsightGroup;
import com.zoho.nlp.insights.group.InsightType;
import com.zoho.nlp.insights.narration.InsightsNarrationEngine;

import java.util.logging.Logger;

/**
 * The largest rise and fall of a measure between consecutive periods across the values of a
 * category, by percent and by value, with the periods (and their previous periods) where they happen.
 */
public class CategoryWiseInclineDeclineInsight extends DescriptiveID {

	private static final Logger LOGGER = Logger.getLogger(CategoryWiseInclineDeclineInsight.class.getName());

	private InsightMeasure insightMeasure;
	private InsightDimension nonDateDimension;
	private InsightDimension dateDimension;
	private Function function;
	private CategoryGrowth growthByCategoryDate;
	/**
	 * Largest positive percent change, boxed so null can be stored. The two arrays that follow
	 * hold the periods where it happens and the periods just before them.
	 */
	private Double largestPositivePctChg;
	private String[] largetPositivePctChgDates;
	private String[] largestPositivePctChgPrevDates;
	/**
	 * The value change is a Numeric kept apart from the percent change, with its own date arrays,
	 * so the largest change by value and the largest by percent can fall on different periods.
	 */
	private Numeric largetstPositiveValChg;
	private String[] largestPositiveValChgDates;
	private String[] largestPositiveValChgPrevDates;
	/**
	 * The negative side mirrors the positive one field for field: a percent with its dates and
	 * previous dates, then a value with its own dates and previous dates.
	 */
	private Double largestNegativePctChg;
	private String[] largetNegativePctChgDates;
	private String[] largestNegativePctChgPrevDates;
	private Numeric largetstNegativeValChg;
	private String[] largestNegativeValChgDates;
	private String[] largestNegativeValChgPrevDates;
	/**
	 * The table the insight belongs to, stored as given and only read back through getInsightType.
	 */
	private InsightType insightType;
	/**
	 * Applied to the group in getInsightGroup; a null label is passed on unchanged to
	 * setInsightLabel.
	 */
	private String insightLabel;

	public CategoryWiseInclineDeclineInsight(InsightMeasure insightMeasure, InsightDimension nonDateDimension, InsightDimension dateDimension, Function function, CategoryGrowth growthByCategoryDate, Double largestPositivePctChg, String[] largetPositivePctChgDates, String[] largestPositivePctChgPrevDates, Numeric largetstPositiveValChg, String[] largestPositiveValChgDates, String[] largestPositiveValChgPrevDates, Double largestNegativePctChg, String[] largetNegativePctChgDates, String[] largestNegativePctChgPrevDates, Numeric largetstNegativeValChg, String[] largestNegativeValChgDates, String[] largestNegativeValChgPrevDates, InsightType insightType, String insightLabel, DescriptiveIOConf insightsOverallConfiguration) {
		super(insightsOverallConfiguration);
		this.insightMeasure = insightMeasure;
		this.nonDateDimension = nonDateDimension;
		this.dateDimension = dateDimension;
		this.function = function;
		this.growthByCategoryDate = growthByCategoryDate;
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
		this.insightType = insightType;
		this.insightLabel = insightLabel;
	}

	/**
	 * Each call makes a new engine and group. The group is keyed by insightMeasure with
	 * MEASURE_COMPARISION as its kind, and the configuration is cast to DescriptiveIOConf, the
	 * type the constructor takes.
	 */
	@Override
	public InsightGroup getInsightGroup() {
		InsightGroup insightGroup = new InsightsNarrationEngine().getMeasureInsightGroup2(insightMeasure, "CRITERIA_INSIGHT_CATEGORY", "MEASURE_COMPARISION",
				(DescriptiveIOConf) getInsightsOverallConfiguration());
		insightGroup.setInsightLabel(insightLabel);
		insightGroup.setDisplayName("Incline and Decline by Category");
		return insightGroup;
	}

	public InsightMeasure getInsightMeasure() {
		return insightMeasure;
	}

	public InsightDimension getNonDateDimension() {
		return nonDateDimension;
	}

	public InsightDimension getDateDimension() {
		return dateDimension;
	}

	public Function getFunction() {
		return function;
	}

	public CategoryGrowth getGrowthByCategoryDate() {
		return growthByCategoryDate;
	}

	public Double getLargestPositivePctChg() {
		return largestPositivePctChg;
	}

	/**
	 * Returns the stored array itself, not a copy, so writes into it change this insight; the same
	 * holds for every array getter below.
	 */
	public String[] getLargetPositivePctChgDates() {
		return largetPositivePctChgDates;
	}

	public String[] getLargestPositivePctChgPrevDates() {
		return largestPositivePctChgPrevDates;
	}

	public Numeric getLargetstPositiveValChg() {
		return largetstPositiveValChg;
	}

	public String[] getLargestPositiveValChgDates() {
		return largestPositiveValChgDates;
	}

	public String[] getLargestPositiveValChgPrevDates() {
		return largestPositiveValChgPrevDates;
	}

	public Double getLargestNegativePctChg() {
		return largestNegativePctChg;
	}

	public String[] getLargetNegativePctChgDates() {
		return largetNegativePctChgDates;
	}

	public String[] getLargestNegativePctChgPrevDates() {
		return largestNegativePctChgPrevDates;
	}

	public Numeric getLargetstNegativeValChg() {
		return largetstNegativeValChg;
	}

	public String[] getLargestNegativeValChgDates() {
		return largestNegativeValChgDates;
	}

	public String[] getLargestNegativeValChgPrevDates() {
		return largestNegativeValChgPrevDates;
	}

	public InsightType getInsightType() {
		return insightType;
	}

	public String getInsightLabel() {
		return insightLabel;
	}

}
