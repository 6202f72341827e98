package com.zoho.nlp.insights.diagnostic.category;

import com.zoho.nlp.insights.db.DBProp;
import com.zoho.nlp.insights.diagnostic.meta.DiagnosticInsightMeta;

/**
 * Holds the meta and DB properties of one diagnostic request for its subclasses.
 */
public abstract class  AbstractDiagnosticInsightCategoryGenerator {
	protected DiagnosticInsightMeta diagnosticInsightMeta;
	protected DBProp dbProp;

	public AbstractDiagnosticInsightCategoryGenerator(DiagnosticInsightMeta diagnosticInsightMeta, DBProp dbProp) {
		this.diagnosticInsightMeta = diagnosticInsightMeta;
		this.dbProp = dbProp;
	}
	
}
