/*
 * Base class for a diagnostic insight finder. It keeps the meta, an optional overall configuration
 * and the database properties given at construction, and each subclass supplies its labels, its
 * thread-safety answer and the insight data it computes. The fields are final, so these references
 * never change after construction.
 */
package com.zoho.nlp.insights.diagnostic.finder;

import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.insights.db.DBProp;
import com.zoho.nlp.insights.diagnostic.configuration.DiagnosticOverallConfiguration;
import com.zoho.nlp.insights.diagnostic.insightdata.DiagnosticInsightData;
import com.zoho.nlp.insights.diagnostic.meta.DiagnosticInsightMeta;

public abstract class DiagnosticInsightFinder {

	protected final DiagnosticInsightMeta diagnosticInsightMeta;
	protected final DiagnosticOverallConfiguration diagnosticOverallConfiguration;
	protected final DBProp dbProp;
	
	public DiagnosticInsightFinder(DiagnosticInsightMeta diagnosticInsightMeta, DBProp dbProp) {
		this.diagnosticInsightMeta = diagnosticInsightMeta;
		// This constructor leaves the configuration null, so a subclass built through it must not
		// dereference diagnosticOverallConfiguration.
		this.diagnosticOverallConfiguration = null;
		this.dbProp = dbProp;
	}

	public DiagnosticInsightFinder(DiagnosticInsightMeta diagnosticInsightMeta,DiagnosticOverallConfiguration diagnosticOverallConfiguration,DBProp dbProp) {
		this.diagnosticInsightMeta = diagnosticInsightMeta;
		this.diagnosticOverallConfiguration = diagnosticOverallConfiguration;
		this.dbProp = dbProp;
	}

	public abstract Boolean isThreadSafe();
	public abstract String getInsightCategoryLabel();
	public abstract String getInsightSubCategoryLabel();
	public abstract String getDescriptiveNameForLog();
	
	/**
	 * Subclasses return the insights they found as an array and may throw NLPException on failure.
	 */
	public abstract DiagnosticInsightData[] getDiagnosticInsightData() throws NLPException;
	
}
