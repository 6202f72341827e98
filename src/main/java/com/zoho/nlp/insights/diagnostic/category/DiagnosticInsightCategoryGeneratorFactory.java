/*
 * Static factory for category generators: every call builds a new
 * DiagnosticInsightCategoryGenerator from the given meta and DB properties.
 */
package com.zoho.nlp.insights.diagnostic.category;

import com.zoho.nlp.insights.db.DBProp;
import com.zoho.nlp.insights.diagnostic.meta.DiagnosticInsightMeta;

public class DiagnosticInsightCategoryGeneratorFactory {

	public static AbstractDiagnosticInsightCategoryGenerator getDiagnosticInsightCategoryGenerator(
			DiagnosticInsightMeta diagnosticInsightMeta,DBProp dbProp) {
		return new DiagnosticInsightCategoryGenerator(diagnosticInsightMeta,dbProp);
	}
}
