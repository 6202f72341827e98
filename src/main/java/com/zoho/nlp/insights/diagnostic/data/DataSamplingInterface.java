/*
 * Declares how the sample data for a diagnostic run is built from the analyze column, the
 * explain-by columns, the criteria and the database details. Callers must handle the three
 * reflective checked exceptions.
 */
package com.zoho.nlp.insights.diagnostic.data;

import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.insights.diagnostic.dataholder.AnalyzeColumn;
import com.zoho.nlp.insights.diagnostic.dataholder.DiagnosticCriteria;
import com.zoho.nlp.insights.diagnostic.dataholder.ExplainByColumn;

public interface DataSamplingInterface {

	SampleData getSampledData(AnalyzeColumn analyzeColumns, ExplainByColumn[] refinedExplainByColumns,
			DiagnosticCriteria[] criteria, DBDetails dbDetails, Object serviceContext)
			throws ClassNotFoundException, InstantiationException, IllegalAccessException;
	
}
