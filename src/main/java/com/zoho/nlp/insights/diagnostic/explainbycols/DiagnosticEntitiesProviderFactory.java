package com.zoho.nlp.insights.diagnostic.explainbycols;

import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.insights.dataholder.InsightColumn;
import com.zoho.nlp.insights.diagnostic.dataholder.AnalyzeColumn;

/**
 * Gives the host's diagnostic entities provider. The class is named by the system property
 * DIAGNOSTIC_ENTITIES_PROVIDER; without it the program's own provider is used: the reports it
 * reads from SQLite have no formula columns, so no formula involves any column.
 */
public class DiagnosticEntitiesProviderFactory {

	public static final String DIAGNOSTIC_ENTITIES_PROVIDER = "DIAGNOSTIC_ENTITIES_PROVIDER";

	private DiagnosticEntitiesProviderFactory() {
	}

	public static DiagnosticEntitiesProvider getDiagnosticEntitiesProvider() throws ClassNotFoundException, InstantiationException, IllegalAccessException {
		String className = System.getProperty(DIAGNOSTIC_ENTITIES_PROVIDER);
		if (className == null || className.trim().isEmpty()) {
			return new DiagnosticEntitiesProvider() {
				@Override
				public InsightColumn[] getAggregateFormulaInvolvedColumns(AnalyzeColumn analyzeColumn, DBDetails dbDetails, Object serviceContext) {
					return new InsightColumn[0];
				}
			};
		}
		return (DiagnosticEntitiesProvider) Class.forName(className.trim()).newInstance();
	}
}
