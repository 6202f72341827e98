package com.zoho.nlp.insights.diagnostic.datafinder;

import com.zoho.nlp.data.RAZData;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.insights.dataholder.InsightCriteria;
import com.zoho.nlp.insights.dataholder.ReportEntities;
import com.zoho.nlp.insights.diagnostic.configuration.DiagnosticIOConf;
import com.zoho.nlp.insights.diagnostic.dataholder.AnalyzeColumn;
import com.zoho.nlp.insights.diagnostic.dataholder.ExplainBy;

/**
 * Fetches the rows a diagnostic analysis runs on: the analysed measure and the explain-by
 * columns under one period's criteria.
 */
public abstract class AbstractDiagnosticDataFinder {

	/**
	 * All explain-by columns together.
	 */
	public abstract RAZData getDiagnosticDataFinder(AnalyzeColumn analyzeColumn, ExplainBy[] explainBy, InsightCriteria targetCriteria,
			DiagnosticIOConf diagnosticIOConf, ReportEntities reportEntities, DBDetails dBDetails, Object serviceContext) throws Exception;

	/**
	 * The explain-by columns taken one by one (the diagnostic by category).
	 */
	public abstract RAZData getIndvlExplBYDiagnosticDataFinder(AnalyzeColumn analyzeColumn, ExplainBy[] explainBy, InsightCriteria targetCriteria,
			DiagnosticIOConf diagnosticIOConf, ReportEntities reportEntities, DBDetails dBDetails, Object serviceContext) throws Exception;

	/**
	 * The rows split further by a finer date function, for a period with too few rows.
	 */
	public abstract RAZData getDrilledDownDiagnosticDataFinder(AnalyzeColumn analyzeColumn, ExplainBy[] explainBy, InsightCriteria targetCriteria,
			DiagnosticIOConf diagnosticIOConf, ReportEntities reportEntities, int razDataSize, Function drillDownDateFunction, DBDetails dbDetails,
			Object serviceContext) throws Exception;
}
