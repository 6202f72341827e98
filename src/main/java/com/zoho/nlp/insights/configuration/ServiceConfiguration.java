package com.zoho.nlp.insights.configuration;

import com.zoho.nlp.insights.dataholder.InsightColumn;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.db.meta.InsightMeta;
import com.zoho.nlp.insights.diagnostic.dataholder.ExplainBy;

/**
 * Provides configured values which Insights uses while processing the data.
 * The fully qualified name of an implementation of this abstract class is read from the
 * property RAZ_INSIGHTS_SERVICE_CONFIGURATION_PROVIDER_CLASS=<class_name>
 */
public abstract class ServiceConfiguration{
    /**
     * Most lookups are keyed by org and service. The connection is passed through as a plain
     * Object, so each implementation decides what it accepts.
     */
    public abstract InsightMeta getInsightMeta(Long orgId, Long serviceId, Object connection) throws Exception;
    public abstract DescriptivePreferredCategory getDescriptivePreferredCategory(Long orgId, Long serviceId, Object connection) throws Exception;
    public abstract InsightColumn[] getExplainByColumn(Long orgId, Long serviceId, Object connection) throws Exception;
    public abstract ExplainBy[] getKDAConfiguration(Long orgId, Long serviceId, InsightMeasure im,  Object connection) throws Exception;
    public abstract boolean isRecommendationEnabled(Long orgId, Long serviceId, Object connection) throws Exception;
    /**
     * Fiscal year and week settings take no service id, so they cannot differ between services of
     * one org.
     */
    public abstract FiscalYear getFiscalYear(Long orgId, Object connection) throws Exception;
    public abstract WeekConfiguration getWeekConfiguration(Long orgId, Object connection) throws Exception;
}
