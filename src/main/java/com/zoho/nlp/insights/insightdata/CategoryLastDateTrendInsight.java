/*
 * Holds the result of a last-two-periods comparison for each value of a category. The constructor
 * fills every field, and getters read them back. getInsightGroup is the one method with logic: it
 * asks a new narration engine for the measure's trend group, then sets a fixed label and display
 * name on it. The getters return the stored lists and map themselves, not copies, so a caller that
 * edits them changes this insight.
 */
package com.zoho.nlp.insights.insightdata;

import com.zoho.nlp.computationengine.dataprocessor.util.QueryFunction;
import com.zoho.nlp.insights.configuration.DescriptiveIOConf;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.group.InsightGroup;
import com.zoho.nlp.insights.narration.InsightsNarrationEngine;

import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

/**
 * How a measure changed across the values of a category between the last two periods: which values
 * rose, fell or stayed flat, and which changed most.
 */
public class CategoryLastDateTrendInsight extends DescriptiveID {

	private static final Logger LOGGER = Logger.getLogger(CategoryLastDateTrendInsight.class.getName());

	private InsightDimension categoryDimension;
	private InsightMeasure measure;
	/**
	 * Keyed by category value, with one string array for each value; the map is stored as passed,
	 * including null.
	 */
	private Map<String, String[]> catVSAnalysisData;
	/**
	 * A list, so the best result (and, below, the worst) can name several category values; the
	 * matching percentage is a single boxed Double that may be null.
	 */
	private List<String> bestCat;
	private Double bestCatPct;
	private List<String> worstCat;
	private Double worstCatPct;
	/**
	 * The up, down and no-change lists are stored as passed; the constructor does not check that
	 * they are disjoint or that they cover every value.
	 */
	private List<String> upTrendList;
	private List<String> downTrendList;
	private List<String> noChangeTrendList;
	private QueryFunction dateFunction;
	private String startDate;
	private String endDate;

	public CategoryLastDateTrendInsight(InsightDimension categoryDimension, InsightMeasure measure, Map<String, String[]> catVSAnalysisData, List<String> bestCat, Double bestCatPct, List<String> worstCat, Double worstCatPct, List<String> upTrendList, List<String> downTrendList, List<String> noChangeTrendList, QueryFunction dateFunction, String startDate, String endDate, DescriptiveIOConf insightsOverallConfiguration) {
		super(insightsOverallConfiguration);
		this.categoryDimension = categoryDimension;
		this.measure = measure;
		this.catVSAnalysisData = catVSAnalysisData;
		this.bestCat = bestCat;
		this.bestCatPct = bestCatPct;
		this.worstCat = worstCat;
		this.worstCatPct = worstCatPct;
		this.upTrendList = upTrendList;
		this.downTrendList = downTrendList;
		this.noChangeTrendList = noChangeTrendList;
		this.dateFunction = dateFunction;
		this.startDate = startDate;
		this.endDate = endDate;
	}

	/**
	 * The label and display name are set after the engine builds the group, so they override any
	 * label the engine set. The configuration is cast to DescriptiveIOConf, the type the
	 * constructor takes.
	 */
	@Override
	public InsightGroup getInsightGroup() {
		InsightGroup insightGroup = new InsightsNarrationEngine().getMeasureInsightGroup2(measure, "CRITERIA_INSIGHT_CATEGORY", "TREND",
				(DescriptiveIOConf) getInsightsOverallConfiguration());
		insightGroup.setInsightLabel("INSIGHT_LAST_TWO_DATES_CAT");
		insightGroup.setDisplayName("Latest Change by Category");
		return insightGroup;
	}

	public InsightDimension getCategoryDimension() {
		return categoryDimension;
	}

	public InsightMeasure getMeasure() {
		return measure;
	}

	public Map<String, String[]> getCatVSAnalysisData() {
		return catVSAnalysisData;
	}

	public List<String> getBestCat() {
		return bestCat;
	}

	public Double getBestCatPct() {
		return bestCatPct;
	}

	public List<String> getWorstCat() {
		return worstCat;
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

	public QueryFunction getDateFunction() {
		return dateFunction;
	}

	public String getStartDate() {
		return startDate;
	}

	public String getEndDate() {
		return endDate;
	}

}
