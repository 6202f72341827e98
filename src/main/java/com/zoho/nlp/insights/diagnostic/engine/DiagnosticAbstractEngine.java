/*
 * Defines the shared contract for diagnostic engines: two getDiagnosticInsights overloads, one of
 * which also takes criteria, plus state that subclasses read while producing insights. Every
 * constructor delegates to the three-argument one, which stores the database details,
 * configuration and service context and sets a fixed service name. Overloads without a
 * database-details or context argument leave that field null.
 */
package com.zoho.nlp.insights.diagnostic.engine;

import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.insights.diagnostic.DiagnosticInsights;
import com.zoho.nlp.insights.diagnostic.configuration.DiagnosticOverallConfiguration;
import com.zoho.nlp.insights.diagnostic.dataholder.AnalyzeColumn;
import com.zoho.nlp.insights.diagnostic.dataholder.DiagnosticCriteria;
import com.zoho.nlp.insights.diagnostic.dataholder.ExplainByColumn;

import java.util.logging.Logger;

public abstract class DiagnosticAbstractEngine {

	/**
	 * Implementations may route this to the criteria overload; DiagnosticSQLiteEngine does so by
	 * passing null criteria.
	 */
	public abstract DiagnosticInsights getDiagnosticInsights(AnalyzeColumn analyzeCol, ExplainByColumn[] explainByCols)
			throws NLPException;

	public abstract DiagnosticInsights getDiagnosticInsights(AnalyzeColumn analyzeCol, ExplainByColumn[] explainByCols,
			DiagnosticCriteria[] criteria) throws NLPException;

	protected DBDetails dbDetails;

	protected Object serviceContext;

	protected DiagnosticOverallConfiguration diagnosticConfiguration;

	protected String serviceName;

	public DiagnosticAbstractEngine(DBDetails dbDetails, DiagnosticOverallConfiguration diagnosticConfiguration,
			Object serviceContext) {
		this.dbDetails = dbDetails;
		this.diagnosticConfiguration = diagnosticConfiguration;
		this.serviceContext = serviceContext;
		// Every constructor path reaches this line, so serviceName is non-null right after
		// construction, though subclasses can reassign the protected field.
		this.serviceName = "RAZ";
	}

	public DiagnosticAbstractEngine(DBDetails dbDetails, DiagnosticOverallConfiguration diagnosticConfiguration) {
		this(dbDetails, diagnosticConfiguration, null);
	}

	public DiagnosticAbstractEngine(DiagnosticOverallConfiguration diagnosticConfiguration) {
		this(null, diagnosticConfiguration, null);
	}

	public DiagnosticAbstractEngine(DiagnosticOverallConfiguration diagnosticConfiguration,Object serviceContext) {
		this(null, diagnosticConfiguration, serviceContext);
	}

	private static final Logger LOGGER = Logger.getLogger(DiagnosticAbstractEngine.class.getName());

}
