package com.zoho.nlp.insights.db;

import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.insights.configuration.InsightsOverallConfiguration;
import com.zoho.nlp.insights.diagnostic.configuration.DiagnosticOverallConfiguration;

/**
 * What the insight finders need to know about the store of one request: the database details,
 * the request configuration (descriptive or diagnostic) and the host's service context.
 */
public abstract class DBProp {

	private final DBDetails dBDetails;
	private final InsightsOverallConfiguration insightConfiguration;
	private final DiagnosticOverallConfiguration diagnosticConfiguration;
	private final Object serviceContext;

	public DBProp(DBDetails dBDetails, InsightsOverallConfiguration insightConfiguration, Object serviceContext) {
		this.dBDetails = dBDetails;
		this.insightConfiguration = insightConfiguration;
		this.diagnosticConfiguration = null;
		this.serviceContext = serviceContext;
	}

	public DBProp(DBDetails dBDetails, DiagnosticOverallConfiguration diagnosticConfiguration, Object serviceContext) {
		this.dBDetails = dBDetails;
		this.insightConfiguration = null;
		this.diagnosticConfiguration = diagnosticConfiguration;
		this.serviceContext = serviceContext;
	}

	public DBDetails getdBDetails() {
		return dBDetails;
	}

	/**
	 * Null when the request was made with a DiagnosticOverallConfiguration.
	 */
	public InsightsOverallConfiguration getInsightConfiguration() {
		return insightConfiguration;
	}

	/**
	 * Null unless the request was made with a DiagnosticOverallConfiguration.
	 */
	public DiagnosticOverallConfiguration getDiagnosticConfiguration() {
		return diagnosticConfiguration;
	}

	public Object getServiceContext() {
		return serviceContext;
	}

}
