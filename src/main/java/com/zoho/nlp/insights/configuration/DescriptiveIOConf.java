package com.zoho.nlp.insights.configuration;

import com.zoho.nlp.insights.InsightService;
import com.zoho.nlp.insights.dataholder.InsightDimension;

import java.util.TimeZone;

/**
 * Configuration of one descriptive insights request: the common settings plus the category
 * dimension whose values were ranked for the request, the target criteria column and the preferred
 * insight categories.
 */
public class DescriptiveIOConf extends InsightsOverallConf {

	private InsightDimension categoryDimension;
	private InsightDimension targetCriteriaColumn;
	private final DescriptivePreferredCategory descriptivePreferredCategory;

	public DescriptiveIOConf(InsightService insightService, String lang, String countryCode, TimeZone timeZone) {
		this(insightService, lang, countryCode, timeZone, null);
	}

	public DescriptiveIOConf(InsightService insightService, String lang, String countryCode, TimeZone timeZone, DescriptivePreferredCategory descriptivePreferredCategory) {
		super(insightService, lang, countryCode, timeZone);
		this.descriptivePreferredCategory = descriptivePreferredCategory;
	}

	public InsightDimension getCategoryDimension() {
		return categoryDimension;
	}

	public void setCategoryDimension(InsightDimension categoryDimension) {
		this.categoryDimension = categoryDimension;
	}

	public void setTargetCriteriaColumn(InsightDimension targetCriteriaColumn) {
		this.targetCriteriaColumn = targetCriteriaColumn;
	}

}
