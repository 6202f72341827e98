package com.zoho.nlp.insights.diagnostic.dataholder;

import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.datamodel.DataModelAPI;
import com.zoho.nlp.datamodel.data.ColumnDataAPIHandler;
import com.zoho.nlp.datamodel.data.ColumnDataAPIInterface;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.scalarIdentifier.datamodel.Datatype;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

/**
 * Handles processing of column list(explainByColumns) and measure column
 * [processingInfo => predicted type, scalar type, distinct data count]
 *
 */
public class ColumnProcessorUtil {

	/**
	 * These collections are static and therefore shared by every caller. processExplainByColumns
	 * clears explainColumn at the start of each call.
	 */
	private static Set<String> explainColumn = new HashSet<String>();
	private static List<ExplainByColumn> bestExplainByColumns = new ArrayList<ExplainByColumn>();
	private static List<Long> columnIds = new ArrayList<Long>();
	private static final Logger LOGGER = Logger.getLogger(ColumnProcessorUtil.class.getName());

	/**
	 * call the processing method to get the analyze column with processed
	 * information
	 * 
	 * @param analyzeColumn
	 *            measure column that user gives
	 * @param dbDetails
	 *            connection information
	 * @return measure column with processed infomation as model object, or null
	 *         if no metadata is found
	 */
	public static AnalyzeColumn processAnalyzeColumn(AnalyzeColumn analyzeColumn, DBDetails dbDetails) {
		// Returns the same object that was passed in, updated in place, or null when there is no
		// metadata.
		return processColumn(analyzeColumn, dbDetails);
	}

	/**
	 * iterate over list of explain by columns and set the predicted and scalar
	 * types of each column that has metadata
	 * 
	 * @param explainByColumns
	 *            list of explain columns that user gives
	 * @param dbDetails
	 *            connection information
	 * @return explain columns with processed infomation as model objects
	 */
	public static ExplainByColumn[] processExplainByColumns(ExplainByColumn[] explainByColumns, DBDetails dbDetails) {

		explainColumn.clear();
		for (ExplainByColumn explainColumns : explainByColumns) {

			Long clusterID = explainColumns.getClusterID();
			Long tableID = explainColumns.getTableID();
			Long columnID = explainColumns.getColumnID();

			// Metadata lookup by cluster, table and column ID. A null result leaves that column's
			// types unchanged instead of failing the whole batch.
			MetaDataInfo metaDataInfo = DataModelAPI.getMetaDataInfo(dbDetails, clusterID, tableID, columnID);

			if (metaDataInfo != null) {
				Datatype predictedType = metaDataInfo.getPredictedDataType();
				explainColumns.setPredictedType(predictedType);

				Datatype scalarDataType = metaDataInfo.getScalarType();
				explainColumns.setScalarDatatype(scalarDataType);

				ColumnDataAPIInterface dataMatchFinderImpl = ColumnDataAPIHandler.getColumnDataAPIImpl(dbDetails);
				int uniqueDataCount = dataMatchFinderImpl.getDistinctDataCount(dbDetails, metaDataInfo.getIDHolder());

			}
		}

		return explainByColumns;
	}

	/**
	 * get the processed information of measure column
	 * 
	 * @param analyzeColumn
	 *            measure column that user gives
	 * @param dbDetails
	 *            connection information
	 * @return measure column with processed infomation as model object, or null
	 *         if no metadata is found
	 */
	private static AnalyzeColumn processColumn(AnalyzeColumn analyzeColumn, DBDetails dbDetails) {

		Long clusterID = analyzeColumn.getClusterID();
		Long tableID = analyzeColumn.getTableID();
		Long columnID = analyzeColumn.getColumnID();

		MetaDataInfo metaDataInfo = DataModelAPI.getMetaDataInfo(dbDetails, clusterID, tableID, columnID);

		if (metaDataInfo != null) {
			Datatype predictedType = metaDataInfo.getPredictedDataType();
			analyzeColumn.setPredictedType(predictedType);
			
			Datatype scalarDataType = metaDataInfo.getScalarType();
			analyzeColumn.setScalarDatatype(scalarDataType);

			ColumnDataAPIInterface dataMatchFinderImpl = ColumnDataAPIHandler.getColumnDataAPIImpl(dbDetails);
			// The distinct count comes from whichever column-data implementation the connection
			// details select.
			int distinctDataCount = dataMatchFinderImpl.getDistinctDataCount(dbDetails, metaDataInfo.getIDHolder());
			analyzeColumn.setDistinctDataCount(distinctDataCount);
		} else {
			return null;
		}

		return analyzeColumn;
	}

}
