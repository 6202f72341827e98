/*
 * Carries insight settings as a mutable holder: four identity values are fixed at construction
 * (workspace name, language, country code, time zone), and the limits, flags and calendar options
 * are changed afterwards through setters. The constructor sets defaults for the week
 * configuration, insight priority and the table-name option, and leaves the fiscal year null. The
 * numeric limits and Boolean flags get no default and stay null until set. Only the correlation
 * algorithm getter substitutes a default at read time. Setters can be called in any order and
 * overwrite earlier values.
 */
package com.zoho.nlp.insights.configuration;

import com.zoho.nlp.insights.correlation.CorrelationAlgorithm;
import com.zoho.nlp.insights.group.InsightPriority;
import com.zoho.nlp.machinetranslation.helper.MachineTranslationUtil;
import com.zoho.nlp.machinetranslation.langdetect.Language;

import java.util.TimeZone;

public class InsightConfiguration {

	/**
	 * These four fields are final and assigned only in the constructor, so they cannot change
	 * after creation.
	 */
	private final String workspaceName;
	private final Language language;
	private final String countryCode;
	private final TimeZone timeZone;

	/**
	 * There is no default fiscal year; it stays null unless setFiscalYear supplies one.
	 */
	private FiscalYear fiscalYear;
	private WeekConfiguration weekConfiguration;

	private InsightPriority insightPriority;

	/**
	 * Limits are boxed so null can mean not configured; unboxing one that was never set throws
	 * NullPointerException.
	 */
	private Integer maxMeasureColumns;
	private Integer maxDimnesionColumns;

	private Integer maxOutlierInsights;
	private Integer maxTrendInsights;
	private Integer maxCorrelationInsights;
	private Integer maxPeakValleyInsights;
	private Integer maxTimeSeriesInsights;

	/**
	 * These are boxed flags that stay null until their setters run, unlike the primitive
	 * useTableNamesForIDColumns, which can never be null.
	 */
	private Boolean includeInProgressDates;
	private Boolean includeSpikes;
	private Boolean includeThresholdValues;

	/**
	 * The value is stored as given, possibly null; getCorrelationAlgorithm resolves null when it
	 * is read.
	 */
	private CorrelationAlgorithm correlationAlgorithm;

	private boolean useTableNamesForIDColumns;

	public InsightConfiguration(final String workspaceName, final String lang, final String countryCode, final TimeZone timeZone) {
		this.workspaceName = workspaceName;
		// The raw language string is converted once here, and only the resulting Language is kept.
		this.language = MachineTranslationUtil.getLanguageEnum(lang);
		this.countryCode = countryCode;
		this.timeZone = timeZone;

		this.fiscalYear = null;

		// The default uses ISO 8601 week mode with SUNDAY as the first day.
		this.weekConfiguration = new WeekConfiguration(WeekConfiguration.WeekMode.ISO_8601, WeekConfiguration.FirstDayOfWeek.SUNDAY);

		this.insightPriority = InsightPriority.DEFAULT;

		// Boolean.TRUE is unboxed into the primitive field, so the default is true.
		this.useTableNamesForIDColumns = Boolean.TRUE;
	}

	public void setMaxMeasureColumns(final Integer maxMeasureColumns) {
		this.maxMeasureColumns = maxMeasureColumns;
	}

	public void setMaxDimnesionColumns(final Integer maxDimnesionColumns) {
		this.maxDimnesionColumns = maxDimnesionColumns;
	}

	public void setMaxOutlierInsights(final Integer maxOutlierInsights) {
		this.maxOutlierInsights = maxOutlierInsights;
	}

	public void setMaxTrendInsights(final Integer maxTrendInsights) {
		this.maxTrendInsights = maxTrendInsights;
	}

	public void setMaxCorrelationInsights(final Integer maxCorrelationInsights) {
		this.maxCorrelationInsights = maxCorrelationInsights;
	}

	public void setMaxPeakValleyInsights(final Integer maxPeakValleyInsights) {
		this.maxPeakValleyInsights = maxPeakValleyInsights;
	}

	public void setMaxTimeSeriesInsights(final Integer maxTimeSeriesInsights) {
		this.maxTimeSeriesInsights = maxTimeSeriesInsights;
	}

	public void setIncludeInProgressDates(final Boolean includeInProgressDates) {
		this.includeInProgressDates = includeInProgressDates;
	}

	public void setIncludeSpikes(final Boolean includeSpikes) {
		this.includeSpikes = includeSpikes;
	}

	public void setIncludeThresholdValues(final Boolean includeThresholdValues) {
		this.includeThresholdValues = includeThresholdValues;
	}

	public void setCorrelationAlgorithm(final CorrelationAlgorithm correlationAlgorithm) {
		this.correlationAlgorithm = correlationAlgorithm;
	}

	public Integer getMaxMeasureColumns() {
		return maxMeasureColumns;
	}

	public Integer getMaxDimnesionColumns() {
		return maxDimnesionColumns;
	}

	public Integer getMaxOutlierInsights() {
		return maxOutlierInsights;
	}

	public Integer getMaxTrendInsights() {
		return maxTrendInsights;
	}

	public Integer getMaxCorrelationInsights() {
		return maxCorrelationInsights;
	}

	public Integer getMaxPeakValleyInsights() {
		return maxPeakValleyInsights;
	}

	public Integer getMaxTimeSeriesInsights() {
		return maxTimeSeriesInsights;
	}

	public Boolean getIncludeInProgressDates() {
		return includeInProgressDates;
	}

	public Boolean getIncludeSpikes() {
		return includeSpikes;
	}

	public Boolean getIncludeThresholdValues() {
		return includeThresholdValues;
	}

	/**
	 * Returns the stored algorithm, or PEARSONS when none was set or null was passed to the
	 * setter; a fresh instance therefore yields PEARSONS.
	 */
	public CorrelationAlgorithm getCorrelationAlgorithm() {
		if (correlationAlgorithm != null) {
			return correlationAlgorithm;
		}

		return CorrelationAlgorithm.PEARSONS;
	}

	public String getWorkspaceName() {
		return workspaceName;
	}

	public Language getLanguage() {
		return language;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public TimeZone getTimeZone() {
		return timeZone;
	}

	public FiscalYear getFiscalYear() {
		return fiscalYear;
	}

	public void setFiscalYear(final FiscalYear fiscalYear) {
		this.fiscalYear = fiscalYear;
	}

	public WeekConfiguration getWeekConfiguration() {
		return weekConfiguration;
	}

	/**
	 * This overwrites the constructor default; passing null is stored as is, and the getter then
	 * returns null instead of the ISO 8601 week setup.
	 */
	public void setWeekConfiguration(final WeekConfiguration weekConfiguration) {
		this.weekConfiguration = weekConfiguration;
	}

	public InsightPriority getInsightPriority() {
		return insightPriority;
	}

	public void setInsightPriority(InsightPriority insightPriority) {
		this.insightPriority = insightPriority;
	}

	public boolean isUseTableNamesForIDColumns() {
		return useTableNamesForIDColumns;
	}

	public void setUseTableNamesForIDColumns(boolean useTableNamesForIDColumns) {
		this.useTableNamesForIDColumns = useTableNamesForIDColumns;
	}
}
