package com.zoho.nlp.insights.configuration;

import com.zoho.nlp.computationengine.ComputationEngine;
import com.zoho.nlp.computationengine.configuration.CEConfiguration;
import com.zoho.nlp.insights.InsightService;
import com.zoho.nlp.insights.correlation.CorrelationAlgorithm;
import com.zoho.nlp.insights.dataholder.InsightCriteria;
import com.zoho.nlp.insights.group.InsightPriority;
import com.zoho.nlp.machinetranslation.helper.MachineTranslationUtil;
import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.threadlocal.NLPThreadLocal;

import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * Settings for one insight generation run. The limit and flag fields are boxed types left null
 * until a setter runs, so callers must treat null as "not configured" before unboxing. Only the
 * fields set in the constructor have defaults.
 */
public class InsightsOverallConfiguration extends InsightConfiguration {
	private final InsightService insightService;
	private final Language language;
	private final String countryCode;
	private final TimeZone timeZone;
	private FiscalYear fiscalYear;
	private WeekConfiguration weekConfiguration;
	private InsightPriority insightPriority;
	private InsightCriteria targetCriteria;
	/**
	 * Null until set; nothing in this class checks it against the column count.
	 */
	private Integer targetCriteriaColIndex;
	/**
	 * These limits have no default and no range check, so null, zero or negative values are stored
	 * as given.
	 */
	private Integer maxMeasureColumns;
	private Integer maxDimnesionColumns;
	private Integer maxOutlierInsights;
	private Integer maxTrendInsights;
	private Integer maxCorrelationInsights;
	private Integer maxPeakValleyInsights;
	private Integer maxTimeSeriesInsights;
	/**
	 * These flags have no default, so their getters return null, not false, until set.
	 */
	private Boolean includeInProgressDates;
	private Boolean includeSpikes;
	private Boolean includeThresholdValues;
	private Boolean singleDataPoint;
	private CorrelationAlgorithm correlationAlgorithm;
	private String[] sortedCategoryValues;
	private boolean useTableNamesForIDColumns;
	private ComputationEngine computationEngine;
	private CEConfiguration cNEngineConfiguration;

	public ComputationEngine getComputationEngine() {
		return computationEngine;
	}

	public void setComputationEngine(ComputationEngine computationEngine) {
		this.computationEngine = computationEngine;
	}

	/**
	 * Language is resolved from the given string through MachineTranslationUtil. The fiscal year
	 * stays null, the week is ISO 8601 starting Sunday, the priority is DEFAULT, table names are
	 * used for ID columns, and single data point is false.
	 */
	public InsightsOverallConfiguration(InsightService insightService, String lang, String countryCode, TimeZone timeZone) {
		// The workspace of the older configuration type: none (default templates) for the default
		// service.
		super(insightService == null || insightService == InsightService.DEFAULT ? null : insightService.name(), lang, countryCode, timeZone);
		this.insightService = insightService;
		language			= 	MachineTranslationUtil.getLanguageEnum(lang);
		this.countryCode 	= 	countryCode;
		this.timeZone 		= 	timeZone;
		this.fiscalYear		=	null;
		this.weekConfiguration = 	new WeekConfiguration(WeekConfiguration.WeekMode.ISO_8601, WeekConfiguration.FirstDayOfWeek.SUNDAY);
		this.insightPriority = 	InsightPriority.DEFAULT;
		this.useTableNamesForIDColumns = true;
		// This is a boxed Boolean and its setter accepts null, so isSingleDataPoint can still
		// return null later.
		this.singleDataPoint	=	false;

	}

	/**
	 * To set the maximum measure columns to be considered for insight generation
	 * @param maxMeasureColumns
	 */
	public void setMaxMeasureColumns(Integer maxMeasureColumns) {
		this.maxMeasureColumns 	= 	maxMeasureColumns;
	}

	/**
	 * To set the maximum dimension columns to be considered for insight generation
	 * @param maxDimnesionColumns
	 */
	public void setMaxDimnesionColumns(Integer maxDimnesionColumns) {
		this.maxDimnesionColumns 	= 	maxDimnesionColumns;
	}

	/**
	 * To set the maximum number of outlier insights to be returned
	 * @param maxOutlierInsights
	 */
	public void setMaxOutlierInsights(Integer maxOutlierInsights) {
		this.maxOutlierInsights = 	maxOutlierInsights;
	}

	/**
	 * To set the maximum number of trend insights to be returned
	 * @param insights
	 */
	public void setMaxTrendInsights(Integer insights) {
		this.maxTrendInsights	=	insights;
	}

	/**
	 * To set the maximum number of correlation insights to be returned
	 * @param insights
	 */
	public void setMaxCorrelationInsights(Integer insights) {
		this.maxCorrelationInsights = insights;
	}

	/**
	 * To set the maximum number of peak - valley insights to be returned
	 * @param insights
	 */
	public void setMaxPeakValleyInsights(Integer insights) {
		maxPeakValleyInsights = insights;
	}

	/**
	 * To set the maximum number of time series insights to be returned
	 * @param insights
	 */
	public void setMaxTimeSeriesInsights(Integer insights) {
		maxTimeSeriesInsights = insights;
	}

	/**
	 * To set whether to include the current dates - week, month and year in trend and peak value insights related to dates.
	 * @param in
	 */
	public void setIncludeInProgressDates(Boolean in) {
		includeInProgressDates = in;
	}

	/**
	 * To set the include spikes flag for generating insights
	 * @param in
	 */
	public void setIncludeSpikes(Boolean in) {
		includeSpikes = in;
	}

	/**
	 * To set whether to include the threshold values insights
	 * @param in
	 */
	public void setIncludeThresholdValues(Boolean in) {
		includeThresholdValues = in;
	}


	/**
	 * To set the correlation algorithm to be used in insights
	 * @param in
	 */
	public void setCorrelationAlgorithm(CorrelationAlgorithm in) {
		correlationAlgorithm = in;
	}

	/**
	 * To get the maximum measure columns to be considered for insight generation
	 * @return maxMeasureColumns
	 */
	public Integer getMaxMeasureColumns() {
		return maxMeasureColumns;
	}

	/**
	 * To get the maximum dimension columns to be considered for insight generation
	 * @return maxDimnesionColumns
	 */
	public Integer getMaxDimnesionColumns() {
		return maxDimnesionColumns;
	}

	/**
	 * To get the maximum number of outlier insights to be returned
	 * @return out-lier insights count
	 */
	public Integer getMaxOutlierInsights() {
		return maxOutlierInsights;
	}

	/**
	 * To get the maximum number of trend insights to be returned
	 * @return trend insights count
	 */
	public Integer getMaxTrendInsights() {
		return maxTrendInsights;
	}

	/**
	 * To get the maximum number of correlation insights to be returned
	 * @return correlation insight count
	 */
	public Integer getMaxCorrelationInsights() {
		return maxCorrelationInsights;
	}

	/**
	 * To get the maximum number of peak-valley insights to be returned
	 * @return peak-valley insights count
	 */
	public Integer getMaxPeakValleyInsights() {
		return maxPeakValleyInsights;
	}

	/**
	 * To get the maximum number of timeseries insights to be returned
	 * @return timeseries insights count
	 */
	public Integer getMaxTimeSeriesInsights() {
		return maxTimeSeriesInsights;
	}

	/**
	 * To get whether to include the current dates - week, month and year - in trend and peak - valley insights with date columns
	 * @return in-progress dates inclusion preference
	 */
	public Boolean getIncludeInProgressDates() {
		return includeInProgressDates;
	}
	/**
	 * To get the include spikes preference for insight generation
	 * @return spikes inclusion preference
	 */
	public Boolean getIncludeSpikes() {
		return includeSpikes;
	}


	/**
	 * To get whether to include the threshold values insights
	 * @return threshold values insights inclusion preference
	 */
	public Boolean getIncludeThresholdValues() {
		return includeThresholdValues;
	}

	/**
	 * To get the correlation algorithm to be used in insights, defaulting to Pearson's
	 * @return the correlation algorithm for insights
	 */
	public CorrelationAlgorithm getCorrelationAlgorithm() {
		// Falls back to PEARSONS when unset or set to null. The field itself stays null, so the
		// fallback happens only through this getter.
		if (correlationAlgorithm != null) {
			return correlationAlgorithm;
		}
		return CorrelationAlgorithm.PEARSONS;
	}

	/**
	 * This method returns the insight service set with this insights configuration
	 */
	public InsightService getInsightService() {
		return insightService;
	}

	/**
	 * This method returns the language set with this insights configuration
	 */
	public Language getLanguage() {
		return language;
	}

	/**
	 * This method returns the country code set with this insights configuration
	 */
	public String getCountryCode() {
		return countryCode;
	}

	/**
	 * This method returns the time zone set with this insights configuration
	 */
	public TimeZone getTimeZone() {
		return timeZone;
	}

	/**
	 * To get the insight service configuration of fiscal year
	 * @return the fiscal year
	 */
	public FiscalYear getFiscalYear() {
		return fiscalYear;
	}

	/**
	 * To set the insight service configuration of fiscal year
	 * @param fiscalYear
	 */
	public void setFiscalYear(FiscalYear fiscalYear) {
		this.fiscalYear = fiscalYear;
	}

	/**
	 * To get the week configuration for window function
	 * @return the weekConfiguration
	 */
	public WeekConfiguration getWeekConfiguration() {
		return weekConfiguration;
	}

	/**
	 * To set the week configuration for window function
	 * @param weekConfiguration the weekConfiguration to set
	 */
	public void setWeekConfiguration(WeekConfiguration weekConfiguration) {
		this.weekConfiguration = weekConfiguration;
	}

	/**
	 * To get the Insight priority to be used in sorting
	 * @return the insightPriority
	 */
	public InsightPriority getInsightPriority() {
		return insightPriority;
	}

	/**
	 * To set the Insight priority to be used in sorting
	 * @param insightPriority the insightPriority to set
	 */
	public void setInsightPriority(InsightPriority insightPriority) {
		this.insightPriority = insightPriority;
	}

	/**
	 * To get whether the table name should be used for the ID columns in the insights 
	 * @return whether the table name should be used for the ID columns in the insights 
	 */
	public boolean isUseTableNamesForIDColumns() {
		return useTableNamesForIDColumns;
	}

	/**
	 * To set whether the table name should be used for the ID columns in the insights
	 * @param useTableNamesForIDColumns
	 */
	public void setUseTableNamesForIDColumns(boolean useTableNamesForIDColumns) {
		this.useTableNamesForIDColumns = useTableNamesForIDColumns;
	}

	/**
	 * The current thread must already hold a Boolean map under
	 * "NLP_THREADLOCAL_USER_PROPERTY_MAP". Without it this call throws. A key mapped to a null
	 * value also throws when unboxed.
	 */
	public boolean isUserPropEnabled(String propertyName) {
		Map<String, Boolean> userPropertiesMap = (HashMap<String, Boolean>) NLPThreadLocal.getAttribute("NLP_THREADLOCAL_USER_PROPERTY_MAP");
		if (userPropertiesMap.containsKey(propertyName)) {
			return userPropertiesMap.get(propertyName);
		}
		// A property missing from the map counts as disabled.
		return false;
	}

	/**
	 * @return the isSingleDataPoint
	 */
	public Boolean isSingleDataPoint() {
		return singleDataPoint;
	}

	/**
	 * To set whether the query data has only one row
	 * @param isSingleDataPoint
	 */
	public void setSingleDataPoint(Boolean isSingleDataPoint) {
		this.singleDataPoint = isSingleDataPoint;
	}

	/**
	 * This method returns a JSONObject representation for the configuration
	 */
	public JSONObject toJSONObject() {
		// Serialises only the service, language, country, time zone, fiscal year, week settings
		// and priority. The limits, flags, criteria, category values and engine settings are left
		// out.
		JSONObject jsonObject = new JSONObject();
		if(insightService == null) {
			// JSONObject.put with a null value removes the key. Putting JSONObject.NULL keeps
			// "WORKSPACE_NAME" present with a null value, unlike the keys below, which are omitted
			// when their field is null.
			jsonObject.put("WORKSPACE_NAME", JSONObject.NULL);
		}
		else {
			// The InsightService object itself is stored here, not a string built from it.
			jsonObject.put("WORKSPACE_NAME", insightService);
		}
		if (language != null) {
			jsonObject.put("LANGUAGE", language.getValue());
		}
		if (countryCode != null) {
			jsonObject.put("COUNTRY_CODE", countryCode);
		}
		if (timeZone != null) {
			// getDisplayName gives the long standard-time name in the default locale, not the zone
			// ID. For example, America/New_York gives "Eastern Standard Time".
			jsonObject.put("TIME_ZONE", timeZone.getDisplayName());
		}
		if(fiscalYear != null) {
			jsonObject.put("FISCAL_YEAR", fiscalYear.toJSONObject());
		}
		if(weekConfiguration != null) {
			// The week settings are written under "WINDOW_FUNCTION_BASE_INDEX"; readers of this
			// JSON must use the same key.
			jsonObject.put("WINDOW_FUNCTION_BASE_INDEX", weekConfiguration.toJSONObject());
		}
		if(insightPriority != null) {
			jsonObject.put("INSIGHT_PRIORITY", insightPriority);
		}
		return jsonObject;
	}

	/**
	 * To get the c-engine configuration
	 */
	public CEConfiguration getcNEngineConfiguration() {
		return cNEngineConfiguration;
	}

	/**
	 * To set the c-engine configuration
	 */
	public void setcNEngineConfiguration(CEConfiguration cNEngineConfiguration) {
		this.cNEngineConfiguration = cNEngineConfiguration;
	}

	/**
	 * To set the sortedCategoryValues
	 * @param sortedCategoryValues the sortedCategoryValues to set
	 */
	public void setSortedCategoryValues(String[] sortedCategoryValues) {
		// The caller's array is stored as is, so later changes to it are seen by
		// getSortedCategoryValues, and the reverse.
		this.sortedCategoryValues = sortedCategoryValues;
	}
	/**
	 * To get the sortedCategoryValues
	 *
	 */
	public String[] getSortedCategoryValues() {
		return sortedCategoryValues;
	}

	/**
	 * To get the TargetCriteria.
	 */
	public InsightCriteria getTargetCriteria() {
		return targetCriteria;
	}


	/**
	 * To set Target Criteria.
	 * @param targetCriteria
	 */
	public void setTargetCriteria(InsightCriteria targetCriteria) {
		this.targetCriteria = targetCriteria;
	}

	public Integer getTargetCriteriaColIndex() {
		return targetCriteriaColIndex;
	}

	public void setTargetCriteriaColIndex(Integer targetCriteriaColIndex) {
		this.targetCriteriaColIndex = targetCriteriaColIndex;
	}



}
