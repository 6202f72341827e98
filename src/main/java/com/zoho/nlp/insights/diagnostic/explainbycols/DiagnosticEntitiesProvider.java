package com.zoho.nlp.insights.diagnostic.explainbycols;

import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.insights.dataholder.InsightColumn;
import com.zoho.nlp.insights.diagnostic.dataholder.AnalyzeColumn;

/**
 * What the host knows of the report's columns beyond the data model: the columns an aggregate
 * formula is computed from.
 */
public interface DiagnosticEntitiesProvider {

	/**
	 * The columns the formula of the analysed column uses; never null.
	 */
	InsightColumn[] getAggregateFormulaInvolvedColumns(AnalyzeColumn analyzeColumn, DBDetails dbDetails, Object serviceContext);
}
