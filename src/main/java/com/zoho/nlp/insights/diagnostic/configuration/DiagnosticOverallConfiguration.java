/*
 * Holds the settings of one diagnostic run, which callers read through getters. The service,
 * language, country code and time zone are fixed when an instance is built. Column and
 * causal-factor limits, the computation engine and its CEConfiguration are set later through
 * setters. The class is abstract, so instances come from subclasses.
 */
package com.zoho.nlp.insights.diagnostic.configuration;

import com.zoho.nlp.computationengine.ComputationEngine;
import com.zoho.nlp.computationengine.configuration.CEConfiguration;
import com.zoho.nlp.insights.InsightService;
import com.zoho.nlp.insights.configuration.FiscalYear;
import com.zoho.nlp.insights.configuration.WeekConfiguration;
import com.zoho.nlp.insights.group.InsightPriority;
import com.zoho.nlp.machinetranslation.helper.MachineTranslationUtil;
import com.zoho.nlp.machinetranslation.langdetect.Language;

import java.util.TimeZone;

public abstract class DiagnosticOverallConfiguration {
	private final InsightService insightService;
	private final Language language;
	private final String countryCode;
	private final TimeZone timeZone;
	private FiscalYear fiscalYear;
	private WeekConfiguration weekConfiguration;
	private InsightPriority insightPriority;
	/**
	 * The limit fields are boxed, so a limit that was never set reads as null through its getter.
	 * Unboxing that null into an int throws NullPointerException, so callers must check before
	 * comparing.
	 */
	private Integer maxMeasureColumns;
	private Integer maxDimensionColumns;
	private Boolean includeThresholdValues;
	private Integer maxCausalFactors;
	private Integer maxUniqueValuesCount;
	private Integer correlationThreshold;
	/**
	 * The engine and its configuration are set by separate setters and are not checked against
	 * each other. Each getter returns null until its setter has run.
	 */
	private ComputationEngine computationEngine;
	private CEConfiguration cNEngineConfiguration;

	

	public String getCountryCode() {
		return countryCode;
	}

	public TimeZone getTimeZone() {
		return timeZone;
	}

	public FiscalYear getFiscalYear() {
		return fiscalYear;
	}

	public WeekConfiguration getWeekConfiguration() {
		return weekConfiguration;
	}

	public InsightPriority getInsightPriority() {
		return insightPriority;
	}

	public Integer getCorrelationThreshold() {
		return correlationThreshold;
	}
	
	/**
	 * The lang string is converted once to a Language with MachineTranslationUtil.getLanguageEnum,
	 * so getLanguage returns that converted value and never the raw string. The other three
	 * arguments are stored as given, without null checks.
	 */
	public DiagnosticOverallConfiguration(InsightService insightService, String lang, String countryCode, TimeZone timeZone) {
		super();
		this.insightService = insightService;
		this.language = MachineTranslationUtil.getLanguageEnum(lang);
		this.countryCode = countryCode;
		this.timeZone = timeZone;
	}

	public InsightService getInsightService() {
		return insightService;
	}
	
	public void setMaxMeasureColumns(Integer maxMeasureColumns) {
		this.maxMeasureColumns = maxMeasureColumns;
	}

	public void setMaxDimensionColumns(Integer maxDimensionColumns) {
		this.maxDimensionColumns = maxDimensionColumns;
	}
	
	public void setMaxCausalFactors(Integer maxCausalFactors) {
		this.maxCausalFactors = maxCausalFactors;
	}
	
	public void setMaxUniqueValuesCount(Integer maxUniqueValuesCount) {
		this.maxUniqueValuesCount = maxUniqueValuesCount;
	}

	public Integer getMaxMeasureColumns() {
		return maxMeasureColumns;
	}

	public Integer getMaxDimensionColumns() {
		return maxDimensionColumns;
	}

	public Boolean getIncludeThresholdValues() {
		return includeThresholdValues;
	}

	public Integer getMaxUniqueValuesCount() {
		return maxUniqueValuesCount;
	}
	
	public Integer getMaxCausalFactors() {
		return maxCausalFactors;
	}
	
	public Language getLanguage() {
		return language;
	}

	public void setComputationEngine(ComputationEngine computationEngine) {
		this.computationEngine = computationEngine;
	}

	public ComputationEngine getComputationEngine() {
		return computationEngine;
	}

	public CEConfiguration getcNEngineConfiguration() {
		return cNEngineConfiguration;
	}

	public void setcNEngineConfiguration(CEConfiguration cNEngineConfiguration) {
		this.cNEngineConfiguration = cNEngineConfiguration;
	}
	

}
