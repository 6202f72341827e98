/*
 * Carries the result of comparing a measure's trend across the values of a category between two
 * dates. The constructor fills every field except dateFunction, which stays null until
 * setDateFunction is called, so any reader of getDateFunction needs that setter to have run first.
 * getInsightGroup builds a new group from a new narration engine under the measure's trend
 * category, then fixes its label and display name.
 */
package com.zoho.nlp.insights.insightdata;

import com.zoho.nlp.computationengine.CategoryTrend;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.insights.configuration.DescriptiveIOConf;
import com.zoho.nlp.insights.configuration.InsightsOverallConfiguration;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.group.InsightGroup;
import com.zoho.nlp.insights.narration.InsightsNarrationEngine;

import java.util.List;
import java.util.logging.Logger;

/**
 * How the trends of a measure compare across the values of a category: which values rise, fall or
 * stay flat, and which change most and least between the start and end dates.
 */
public class CategoryTimeSeriesTrendInsight extends DescriptiveID {

	private static final Logger LOGGER = Logger.getLogger(CategoryTimeSeriesTrendInsight.class.getName());

	private CategoryTrend categoryTrend;
	private InsightMeasure measure;
	/**
	 * nonDateDimension is the category whose values are compared; dateDimension is the time axis
	 * the trends run along.
	 */
	private InsightDimension nonDateDimension;
	private InsightDimension dateDimension;
	private Double bestCatPct;
	private Double worstCatPct;
	private List<String> upTrendList;
	private List<String> downTrendList;
	private List<String> noChangeTrendList;
	private List<String> bestCat;
	private List<String> worstCat;
	private String startDate;
	private String endDate;
	/**
	 * Passed in unchanged and only read back through isDateInMs; nothing here converts startDate
	 * or endDate.
	 */
	private boolean dateInMs;
	private Function dateFunction;

	/**
	 * The configuration arrives as the general InsightsOverallConfiguration, but getInsightGroup
	 * casts it to DescriptiveIOConf. Any other kind of configuration is accepted here and fails
	 * there with a ClassCastException.
	 */
	public CategoryTimeSeriesTrendInsight(InsightsOverallConfiguration insightsOverallConfiguration, CategoryTrend categoryTrend, InsightMeasure measure, InsightDimension nonDateDimension, InsightDimension dateDimension, Double bestCatPct, Double worstCatPct, List<String> upTrendList, List<String> downTrendList, List<String> noChangeTrendList, List<String> bestCat, List<String> worstCat, String startDate, String endDate, boolean dateInMs) {
		super(insightsOverallConfiguration);
		this.categoryTrend = categoryTrend;
		this.measure = measure;
		this.nonDateDimension = nonDateDimension;
		this.dateDimension = dateDimension;
		this.bestCatPct = bestCatPct;
		this.worstCatPct = worstCatPct;
		this.upTrendList = upTrendList;
		this.downTrendList = downTrendList;
		this.noChangeTrendList = noChangeTrendList;
		this.bestCat = bestCat;
		this.worstCat = worstCat;
		this.startDate = startDate;
		this.endDate = endDate;
		this.dateInMs = dateInMs;
	}

	/**
	 * Each call creates a new group; the fixed label and display name are set afterwards, so they
	 * take precedence over whatever the engine chose.
	 */
	@Override
	public InsightGroup getInsightGroup() {
		InsightGroup insightGroup = new InsightsNarrationEngine().getMeasureInsightGroup2(measure, "CRITERIA_INSIGHT_CATEGORY", "TREND",
				(DescriptiveIOConf) getInsightsOverallConfiguration());
		insightGroup.setInsightLabel("INSIGHT_ONLY_ONE_DATE_COL_TREND_CASE1_SC");
		insightGroup.setDisplayName("Trend by Category");
		return insightGroup;
	}

	public InsightMeasure getMeasure() {
		return measure;
	}

	public InsightDimension getNonDateDimension() {
		return nonDateDimension;
	}

	public InsightDimension getDateDimension() {
		return dateDimension;
	}

	public Double getBestCatPct() {
		return bestCatPct;
	}

	public Double getWorstCatPct() {
		return worstCatPct;
	}

	public List<String> getUpTrendList() {
		return upTrendList;
	}

	public List<String> getDownTrendList() {
		return downTrendList;
	}

	public List<String> getNoChangeTrendList() {
		return noChangeTrendList;
	}

	public List<String> getBestCat() {
		return bestCat;
	}

	public List<String> getWorstCat() {
		return worstCat;
	}

	public String getStartDate() {
		return startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public boolean isDateInMs() {
		return dateInMs;
	}

	public Function getDateFunction() {
		return dateFunction;
	}

	/**
	 * The only way to set dateFunction. Call it before anything reads getDateFunction; a later
	 * call replaces the earlier function.
	 */
	public void setDateFunction(Function dateFunction) {
		this.dateFunction = dateFunction;
	}

}
