/*
 * Declares the entry points an insight engine must answer, and holds the inputs every engine
 * shares. Subclasses receive the database details, the overall descriptive configuration and an
 * untyped service context through the constructor, and then answer descriptive or diagnostic
 * requests through the abstract methods. The four descriptive overloads differ only in whether a
 * focused measure with focused criteria and per-finder settings are passed.
 */
package com.zoho.nlp.insights.engine;

import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.insights.DescriptiveInsights;
import com.zoho.nlp.insights.configuration.DescriptiveIOConf;
import com.zoho.nlp.insights.dataholder.InsightCriteria;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.dataholder.ReportEntities;
import com.zoho.nlp.insights.diagnostic.DiagnosticInsights;
import com.zoho.nlp.insights.diagnostic.configuration.DiagnosticIOConf;
import com.zoho.nlp.insights.diagnostic.dataholder.DiagnosticEntities;
import com.zoho.nlp.insights.diagnostic.dataholder.DiagnosticIC;
import com.zoho.nlp.insights.finder.DescriptiveIC;

/**
 * Base of the insight engines: the database, the request's overall configuration and the host's
 * service context, and the requests an engine answers (descriptive insights, plain or focused on a
 * measure or criteria, and diagnostic insights).
 */
public abstract class InsightAbstractEngine {

    /**
     * Set once by the constructor and read by subclasses; it is not final, so a subclass may
     * replace it.
     */
    protected DBDetails dbDetails;
    protected DescriptiveIOConf insightsOverallConfiguration;
    /**
     * Kept as a plain Object, so the engine base never depends on the host's own context type.
     */
    protected Object serviceContext;
    protected String serviceName;

    public InsightAbstractEngine(DBDetails dbDetails, DescriptiveIOConf insightsOverallConfiguration, Object serviceContext) {
        this.dbDetails = dbDetails;
        this.insightsOverallConfiguration = insightsOverallConfiguration;
        this.serviceContext = serviceContext;
        // Fixed here whatever the arguments are; a subclass that needs another name must overwrite
        // the field.
        this.serviceName = "RAZ";
    }

    public abstract DescriptiveInsights getInsights(InsightDimension[] insightDimensions, InsightMeasure[] insightMeasures, InsightCriteria[] insightCriteria) throws NLPException;

    /**
     * The focused measure and focused criteria narrow the insights to that measure under those
     * conditions.
     */
    public abstract DescriptiveInsights getInsights(InsightDimension[] insightDimensions, InsightMeasure[] insightMeasures, InsightCriteria[] insightCriteria,
            InsightMeasure focusedMeasure, InsightCriteria[] focusedCriteria) throws NLPException;

    /**
     * Each DescriptiveIC is a per-finder setting for this request.
     */
    public abstract DescriptiveInsights getInsights(InsightDimension[] insightDimensions, InsightMeasure[] insightMeasures, InsightCriteria[] insightCriteria,
            DescriptiveIC[] insightConfigurations) throws NLPException;

    public abstract DescriptiveInsights getInsights(InsightDimension[] insightDimensions, InsightMeasure[] insightMeasures, InsightCriteria[] insightCriteria,
            InsightMeasure focusedMeasure, InsightCriteria[] focusedCriteria, DescriptiveIC[] insightConfigurations) throws NLPException;

    /**
     * Diagnostic requests take report entities and diagnostic entities instead of raw column
     * arrays, and have their own configuration types.
     */
    public abstract DiagnosticInsights getDiagnosticInsights(ReportEntities reportEntities, DiagnosticEntities diagnosticEntities,
            DiagnosticIC[] diagnosticInsightConfigurations, DiagnosticIOConf diagnosticIOConf) throws NLPException;
}
