/*
 * Builds the sample for a diagnostic run from row data cached in NLPThreadLocal instead of running
 * a new query. It turns the analyze and explain-by columns into computation columns and derives a
 * column key from them. The cached RAZData is used only when the stored meta key equals that key.
 * Names and types come from DiagnosticUtil, and rows are copied only from DataRowWise data.
 */
package com.zoho.nlp.insights.diagnostic.data;

import com.zoho.nlp.computationengine.Finder.ComputationUtil;
import com.zoho.nlp.computationengine.data.ComputationColumn;
import com.zoho.nlp.computationengine.data.ComputationDimension;
import com.zoho.nlp.computationengine.data.ComputationMeasure;
import com.zoho.nlp.data.DataRowWise;
import com.zoho.nlp.data.RAZData;
import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.insights.diagnostic.ComputationEngineConversion;
import com.zoho.nlp.insights.diagnostic.configuration.DiagnosticOverallConfiguration;
import com.zoho.nlp.insights.diagnostic.dataholder.AnalyzeColumn;
import com.zoho.nlp.insights.diagnostic.dataholder.DiagnosticCriteria;
import com.zoho.nlp.insights.diagnostic.dataholder.ExplainByColumn;
import com.zoho.nlp.insights.diagnostic.helper.DiagnosticUtil;
import com.zoho.nlp.threadlocal.NLPThreadLocal;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

public class GetDiagnosticData implements DataSamplingInterface {

	private static final Logger LOGGER = Logger.getLogger(GetDiagnosticData.class.getName());
	private SampleData sampleData;
	private DiagnosticOverallConfiguration diagnosticConfiguration;

	public GetDiagnosticData(DiagnosticOverallConfiguration diagnosticOverallConfiguration) {
		this.diagnosticConfiguration = diagnosticOverallConfiguration;
	}

	@Override

	public SampleData getSampledData(AnalyzeColumn analyzeColumns, ExplainByColumn[] refinedExplainByColumns,
			DiagnosticCriteria[] criteria, DBDetails dbDetails, Object serviceContext)
			throws ClassNotFoundException, InstantiationException, IllegalAccessException {

		LOGGER.info("Getting sampled diagnostic data.");
		RAZData diagnosticData = null;
		
		
		Pair<ComputationMeasure[], ComputationDimension[]> colInd = ComputationEngineConversion
				.convertExplainByColumnsToMeasuresDimensions(analyzeColumns, refinedExplainByColumns);
		List<ComputationColumn> columns = ComputationUtil.getColumns(colInd.getSecond(), colInd.getFirst());

		String colName = null;
		// Each pass overwrites colName, so after the loop it holds the key of the last column, or
		// null for an empty list. For example, a hashCode of -123 gives Column__123.
		for (int i = 0; i < columns.size(); i++) {
			colName = "Column_" + String.valueOf(columns.get(i).hashCode()).replaceAll("-", "_");
		}

		String columnMeta = (String) NLPThreadLocal.getAttribute("THREADLOCAL_KEY_DIAGNOSTIC_DATA_META");

		// Use the cached thread-local data only when it was stored for the same column key
		if (columnMeta.equals(colName)) {
			diagnosticData = (RAZData) NLPThreadLocal.getAttribute("DIAGNOSTIC_DATA");
		}

		Pair<List<String>, List<String>> colIndices = DiagnosticUtil.getColumnNamesAndTypes(analyzeColumns,
				refinedExplainByColumns);
		List<String> columnNames = colIndices.getFirst();
		List<String> columnTypes = colIndices.getSecond();

		List<String[]> result = new ArrayList<>();

		// instanceof is false for null, so when no cache matches, the rows list stays empty rather
		// than null, and SampleData.toJSON still returns an object.
		if (diagnosticData instanceof DataRowWise) {
			DataRowWise rowWiseData = (DataRowWise) diagnosticData;
			String[][] data = rowWiseData.getData();

			for (String[] rowData : data) {
				// Row arrays are added by reference, so they are shared with the cached data.
				result.add(rowData);
			}
		}

		this.sampleData = new SampleData(result, columnNames, columnTypes, analyzeColumns.getColumnName());
		LOGGER.info("Sampled diagnostic data retrieved successfully.");
		return sampleData;
	}

}
