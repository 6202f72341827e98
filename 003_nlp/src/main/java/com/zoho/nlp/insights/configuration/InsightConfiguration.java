/*
 * Holds the settings that steer insight generation for one workspace: locale details fixed at
 * construction, calendar and priority settings that start with defaults, and optional per-kind
 * limits and switches that stay null until their setter is called. Callers read the limits through
 * getters, where null means no value was given; only the correlation algorithm getter substitutes
 * a default. toJSONObject exports the locale, calendar and priority settings but none of the
 * limits, switches, the correlation algorithm or the ID-column flag.
 */
package com.zoho.nlp.insights.configuration;

import com.zoho.nlp.insights.correlation.CorrelationAlgorithm;
import com.zoho.nlp.insights.group.InsightPriority;
import com.zoho.nlp.machinetranslation.helper.MachineTranslationUtil;
import com.zoho.nlp.machinetranslation.langdetect.Language;

import java.util.TimeZone;

import org.json.JSONObject;

public class InsightConfiguration {

    /**
     * These four are final and set only in the constructor, so a new instance is needed to change
     * the workspace, language, country or time zone.
     */
    private final String workspaceName;
    private final Language language;
    private final String countryCode;
    private final TimeZone timeZone;
    /**
     * Null unless setFiscalYear is called; toJSONObject then omits the FISCAL_YEAR key.
     */
    private FiscalYear fiscalYear;
    private WeekConfiguration weekConfiguration;
    private InsightPriority insightPriority;

    /**
     * The limits and switches below are wrapper types with no default, so each getter returns null
     * until its setter runs and callers must handle null.
     */
    private Integer maxMeasureColumns;
    private Integer maxDimnesionColumns;
    private Integer maxOutlierInsights;
    private Integer maxTrendInsights;
    private Integer maxCorrelationInsights;
    private Integer maxPeakValleyInsights;
    private Integer maxTimeSeriesInsights;
    private Boolean includeInProgressDates;
    private Boolean includeSpikes;
    private Boolean includeThresholdValues;
    /**
     * Left null here; getCorrelationAlgorithm supplies the fallback, so read it through the getter
     * rather than the field.
     */
    private CorrelationAlgorithm correlationAlgorithm;
    private boolean useTableNamesForIDColumns;

    public InsightConfiguration(String workspaceName, String lang, String countryCode, TimeZone timeZone) {
        this.workspaceName = workspaceName;
        // The raw language string is converted to the Language enum once here; the string itself
        // is not kept.
        this.language = MachineTranslationUtil.getLanguageEnum(lang);
        this.countryCode = countryCode;
        this.timeZone = timeZone;
        this.fiscalYear = null;
        // Default week setup pairs ISO 8601 week mode with Sunday as first day;
        // setWeekConfiguration replaces it, and passing null makes toJSONObject drop the week
        // entry.
        this.weekConfiguration = new WeekConfiguration(WeekConfiguration.WeekMode.ISO_8601, WeekConfiguration.FirstDayOfWeek.SUNDAY);
        this.insightPriority = InsightPriority.DEFAULT;
        this.useTableNamesForIDColumns = true; //default
    }

    public void setMaxMeasureColumns(Integer maxMeasureColumns) {
        this.maxMeasureColumns = maxMeasureColumns;
    }

    public void setMaxDimnesionColumns(Integer maxDimnesionColumns) {
        this.maxDimnesionColumns = maxDimnesionColumns;
    }

    public void setMaxOutlierInsights(Integer maxOutlierInsights) {
        this.maxOutlierInsights = maxOutlierInsights;
    }

    public void setMaxTrendInsights(Integer maxTrendInsights) {
        this.maxTrendInsights = maxTrendInsights;
    }

    public void setMaxCorrelationInsights(Integer maxCorrelationInsights) {
        this.maxCorrelationInsights = maxCorrelationInsights;
    }

    public void setMaxPeakValleyInsights(Integer maxPeakValleyInsights) {
        this.maxPeakValleyInsights = maxPeakValleyInsights;
    }

    public void setMaxTimeSeriesInsights(Integer maxTimeSeriesInsights) {
        this.maxTimeSeriesInsights = maxTimeSeriesInsights;
    }

    public void setIncludeInProgressDates(Boolean includeInProgressDates) {
        this.includeInProgressDates = includeInProgressDates;
    }

    public void setIncludeSpikes(Boolean includeSpikes) {
        this.includeSpikes = includeSpikes;
    }

    public void setIncludeThresholdValues(Boolean includeThresholdValues) {
        this.includeThresholdValues = includeThresholdValues;
    }

    public void setCorrelationAlgorithm(CorrelationAlgorithm correlationAlgorithm) {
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
     * A null field, meaning never set or explicitly set to null, yields PEARSONS, so this getter
     * never returns null.
     */
    public CorrelationAlgorithm getCorrelationAlgorithm() {
        if (correlationAlgorithm != null) {
            return correlationAlgorithm;
        } else {
            return CorrelationAlgorithm.PEARSONS;
        }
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

    public void setFiscalYear(FiscalYear fiscalYear) {
        this.fiscalYear = fiscalYear;
    }

    public WeekConfiguration getWeekConfiguration() {
        return this.weekConfiguration;
    }

    public void setWeekConfiguration(WeekConfiguration weekConfiguration) {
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

    /**
     * Builds a fresh JSON object each call; of the settings it exports, every key except
     * WORKSPACE_NAME is left out entirely when its value is null.
     */
    public JSONObject toJSONObject() {
        JSONObject jsonObject = new JSONObject();
        // WORKSPACE_NAME is always present, written as JSONObject.NULL rather than omitted, so
        // readers can rely on the key existing.
        if(workspaceName == null) {
            jsonObject.put("WORKSPACE_NAME", JSONObject.NULL);
        } else {
            jsonObject.put("WORKSPACE_NAME", workspaceName);
        }
        if (language != null) {
            jsonObject.put("LANGUAGE", language.getValue());
        }
        if (countryCode != null) {
            jsonObject.put("COUNTRY_CODE", countryCode);
        }
        if (timeZone != null) {
            // Writes TimeZone.getDisplayName(), the long localized name in the default locale, not
            // the zone ID from getID().
            jsonObject.put("TIME_ZONE", timeZone.getDisplayName());
        }
        if (fiscalYear != null) {
            jsonObject.put("FISCAL_YEAR", fiscalYear.toJSONObject());
        }
        if (weekConfiguration != null) {
            // The week configuration is stored under the key WINDOW_FUNCTION_BASE_INDEX, so
            // readers must look for that key, not a week-named one.
            jsonObject.put("WINDOW_FUNCTION_BASE_INDEX", weekConfiguration.toJSONObject());
        }
        if (insightPriority != null) {
            // The enum value itself is put into the JSON object, not a string produced here.
            jsonObject.put("INSIGHT_PRIORITY", insightPriority);
        }
        return jsonObject;
    }
}
