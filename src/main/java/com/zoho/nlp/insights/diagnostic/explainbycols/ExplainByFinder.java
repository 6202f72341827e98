/*
 * Picks the explain-by columns for a diagnostic run on one analyze column, and optionally gives
 * each one a default factor. When the LLM flag is set, the engine's suggested columns are tried
 * first, and any non-empty result is returned at once. Otherwise the list is built in a fixed
 * order: report columns first, then columns that take part in a formula analyze column, then the
 * best associated dimensions and measures from the analytics data model, up to the explain-by
 * limits. All paths gather into an insertion-ordered set and check for duplicates by column ID.
 * The instance holds the request context, a tracer and the LLM flag, and every method uses them.
 */
package com.zoho.nlp.insights.diagnostic.explainbycols;

import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.analytics.AnalyticsUtil;
import com.zoho.nlp.analytics.data.AnalyticsDataProvider;
import com.zoho.nlp.analytics.data.AnalyticsDataProviderFactory;
import com.zoho.nlp.analytics.datamodelapi.AnalyticsDataModelInterface;
import com.zoho.nlp.analytics.mapper.AnalyticsEntityInfo;
import com.zoho.nlp.data.DataRowWise;
import com.zoho.nlp.data.RAZData;
import com.zoho.nlp.dataholder.Criteria;
import com.zoho.nlp.dataholder.Dimension;
import com.zoho.nlp.dataholder.Measure;
import com.zoho.nlp.dataholder.RAZEntityType;
import com.zoho.nlp.datamodel.DataModelAPI;
import com.zoho.nlp.datamodel.data.PrimaryColumnDataAPI;
import com.zoho.nlp.datamodel.meta.ColumnProperty;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.insights.dataholder.InsightColumn;
import com.zoho.nlp.insights.dataholder.InsightColumnUtil;
import com.zoho.nlp.insights.dataholder.InsightCriteria;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.dataholder.ReportEntities;
import com.zoho.nlp.insights.datamodelapi.InsightsDataModelAPIFactory;
import com.zoho.nlp.insights.diagnostic.DiagnosticConstants;
import com.zoho.nlp.insights.diagnostic.DiagnosticDefaultRangeNumericalFactor;
import com.zoho.nlp.insights.diagnostic.DiagnosticFactorTopBot;
import com.zoho.nlp.insights.diagnostic.DiagnosticIndvCategoricalFactor;
import com.zoho.nlp.insights.diagnostic.DiagnosticNumericdefaultRangeType;
import com.zoho.nlp.insights.diagnostic.DiagnosticTopBotCategoricalFactor;
import com.zoho.nlp.insights.diagnostic.configuration.DiagnosticIOConf;
import com.zoho.nlp.insights.diagnostic.dataholder.AnalyzeColumn;
import com.zoho.nlp.insights.diagnostic.dataholder.DiagnosticCriteria;
import com.zoho.nlp.insights.diagnostic.dataholder.DiagnosticEntities;
import com.zoho.nlp.insights.diagnostic.dataholder.ExplainBy;
import com.zoho.nlp.insights.diagnostic.dataholder.ExplainByColumn;
import com.zoho.nlp.insights.diagnostic.dataholder.ExplainByFactor;
import com.zoho.nlp.insights.diagnostic.helper.DiagnosticUtil;
import com.zoho.nlp.insights.diagnostic.meta.DiagnosticTopBottomValueType;
import com.zoho.nlp.insights.InsightExceptions;
import com.zoho.nlp.insights.finder.InsightFinderUtil;
import com.zoho.nlp.insights.llm.InsightsLLMEngine;
import com.zoho.nlp.insights.threadlocal.InsightThreadLocal;
import com.zoho.nlp.insights.trace.InsightsTracer;
import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.mapper.EntityInfo;
import com.zoho.nlp.mapper.MapperCombination;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;
import com.zoho.nlp.matchfinder.idholder.dbmeta.IDHolder;
import com.zoho.nlp.querydetails.analytics.RAZQDEntityType;
import com.zoho.nlp.scalarIdentifier.datamodel.Datatype;
import com.zoho.nlp.threadlocal.NLPThreadLocal;
import com.zoho.nlp.trace.StringTrace;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExplainByFinder {
	private static final Logger LOGGER = Logger.getLogger(ExplainByFinder.class.getName());
	/**
	 * Request context. It is stored in the thread-local store and passed to the formula provider,
	 * the LLM engine and the RAZ data provider.
	 */
	private Object serviceContext;
	/**
	 * Tracer that receives every start, message and end action this class records.
	 */
	private InsightsTracer insightsTracer;
	private Map<String, Boolean> userPropsMap;
	/**
	 * Only the third constructor sets this; the other two leave it false, which skips the LLM step
	 * in both public paths.
	 */
	private Boolean isOpenAIEnabled;

	
	/**
	 * Shares the caller's tracer, so this finder's trace actions join the caller's trace.
	 */
	public ExplainByFinder(Object serviceContext, InsightsTracer insightsTracer)
	{
		this.serviceContext = serviceContext;
		this.insightsTracer = insightsTracer;
		this.isOpenAIEnabled = false;
		
	}
	
	/**
	 * Uses a fresh tracer of its own and keeps the LLM step off.
	 */
	public ExplainByFinder(Object serviceContext)
	{
		this.serviceContext = serviceContext;
		this.insightsTracer = new InsightsTracer();
		this.isOpenAIEnabled = false;
	}

	/**
	 * Uses a fresh tracer, and runs the LLM step first when the flag is true.
	 */
	public ExplainByFinder(Object serviceContext, Boolean isOpenAIEnabled)
	{
		this.serviceContext = serviceContext;		
		this.isOpenAIEnabled = isOpenAIEnabled;
		this.insightsTracer = new InsightsTracer();
	}

	
	
	/**
	 * Sets up both thread-local stores and stores the request context, the database ID and the
	 * service name in them. diagnosticIOConf is not read. Any failure is rethrown as an
	 * NLPException. Pair every call with closeThreadLocal, as getBestExplainByWithoutFactors does
	 * in its finally block.
	 */
	public void initThreadLocal(DBDetails dbDetails, DiagnosticIOConf diagnosticIOConf) throws NLPException
	{
		
		try {
			NLPThreadLocal.init();
            InsightThreadLocal.init();
			NLPThreadLocal.setAttribute("NLP_THREADLOCAL_REQUEST_CONTEXT", serviceContext);
			NLPThreadLocal.setAttribute("NLP_THREADLOCAL_DB_ID", dbDetails.getDbId());
			NLPThreadLocal.setAttribute("NLP_THREADLOCAL_SERVICE_NAME", "RAZ".toUpperCase());
		} catch(Exception ex) {
			throw new NLPException(InsightExceptions.INSIGHT_ENGINE_EXCEPTION, ex);
		}
	}
	
	/**
	 * Clears both thread-local stores, so values set by initThreadLocal do not stay on the thread
	 * after the call. A failure is wrapped in NLPException.
	 */
	public void closeThreadLocal() throws NLPException
	{
		try {
			NLPThreadLocal.close();
			InsightThreadLocal.cleanAll();
		} catch(Exception ex) {
			throw new NLPException(InsightExceptions.INSIGHT_ENGINE_EXCEPTION, ex);
		}
	}

	
	

	

	/**
	 * Returns explain-by entries with no factors attached. The whole body runs between
	 * initThreadLocal and closeThreadLocal. Any exception, including a JSON field missing from the
	 * LLM reply, is logged and produces an empty array rather than a partial list.
	 */
	public ExplainBy[] getBestExplainByWithoutFactors(ReportEntities reportEntities,
			DiagnosticEntities diagnosticEntities, DBDetails dbDetails, DiagnosticIOConf diagnosticIOConf) throws NLPException, ClassNotFoundException, InstantiationException, IllegalAccessException {

		try {
			initThreadLocal(dbDetails, diagnosticIOConf);

			Set<ExplainBy> columns = new LinkedHashSet<>();
			List<ExplainBy> explainByList = new ArrayList<>();

			AnalyzeColumn analyzeColumn = diagnosticEntities.getAnalyzeColumn();
			InsightDimension[] dimensionsFromReport = reportEntities.getInsightDimensions();
			InsightMeasure[] measuresFromReport = reportEntities.getInsightMeasures();
			
			if (isOpenAIEnabled)
			{
				// No input query is passed here, unlike getBestExplainBy.
				JSONObject suggestedColumns = getExplainByColumnsFromOpenAi(serviceContext, reportEntities, diagnosticEntities, null, dbDetails, diagnosticIOConf);
				
					if (suggestedColumns != null){

						LOGGER.log(Level.INFO, "LLM is used for KDA Column Suggestion");

						// The reply must hold a "Suggested_columns" array whose objects carry
						// table_name, column_name and column_function. A missing key throws and
						// ends in the empty-array return.
						JSONArray columnsArray = suggestedColumns.getJSONArray("Suggested_columns");

						// The cap of 8 is checked only before each suggestion. One suggestion can
						// match several columns, so a list holding 7 entries can grow to 9 when
						// the next suggestion resolves to two columns.
						for (int i = 0; i < columnsArray.length() && explainByList.size()<8; i++) {

							JSONObject columnObj = columnsArray.getJSONObject(i);

							String tableName = columnObj.getString("table_name");
							String columnName = columnObj.getString("column_name");
							String columnFunction = columnObj.getString("column_function");

							// A table and column name can match more than one column, so each
							// match is fetched again by its cluster, table and column IDs to get
							// full metadata.
							List<MetaDataInfo> metaDataInfo = DataModelAPI.getMetaDataInfo(tableName, columnName, dbDetails);

							if (metaDataInfo != null) {
								for (MetaDataInfo meta : metaDataInfo) {

									MetaDataInfo mdi = DataModelAPI.getMetaDataInfo(dbDetails, meta.getClusterID(),
											meta.getTableID(), meta.getColumnID());
										// Date columns are never used as explain-by columns.
										if (mdi.getColumnType()!= ColumnType.DATE) {

											ExplainByColumn explainByColumn = createExplainByColumn(mdi, columnFunction);

											explainByList.add(new ExplainBy(explainByColumn));
										}
								}
							}
						}
					}
				// A non-empty LLM result is returned on its own, skipping the report, formula and
				// data-model columns.
				if (!explainByList.isEmpty())
				{
					return explainByList.toArray(new ExplainBy[0]);
				}

			}

			if (explainByList.isEmpty()) {
				LOGGER.log(Level.INFO, "Default Engine is used for KDA Column Suggestion");

				// Report columns go in first, so they lead the insertion-ordered result. Date
				// columns and the analyze column itself are left out.
				if (dimensionsFromReport.length > 0 || measuresFromReport.length > 0) {
					ExplainByColumn[] reportColumns = DiagnosticUtil.convertToExplainByColumns(dimensionsFromReport,
							measuresFromReport, analyzeColumn);

					for (ExplainByColumn reportColumn : reportColumns) {
						if (!reportColumn.getColumnType().equals(ColumnType.DATE)) {
							if (!reportColumn.getColumnID().equals(analyzeColumn.getColumnID())) {
								columns.add(new ExplainBy(reportColumn));
							}
						}
					}
				}

				// For a formula analyze column, the columns the formula uses are added once they
				// pass isValidExplainByColumn against the set built so far.
				if (analyzeColumn.getFunction().equals(Function.FORMULA)) {

					InsightColumn[] formulaColumns = DiagnosticEntitiesProviderFactory.getDiagnosticEntitiesProvider()
							.getAggregateFormulaInvolvedColumns(analyzeColumn, dbDetails, serviceContext);
					ExplainByColumn[] formulaInvolvedCols = DiagnosticUtil.convertToExplainByColumns(formulaColumns);

					for (ExplainByColumn formulaColumn : formulaInvolvedCols) {
						if (isValidExplainByColumn(formulaColumn, analyzeColumn, columns)) {
							columns.add(new ExplainBy(formulaColumn));
						}
					}
				}

				// Fills the remaining slots from the analytics data model. Failures there are
				// logged inside, so the report and formula columns are still returned.
				addBestColumnsFromAnalyticsModel(columns, analyzeColumn, dbDetails, diagnosticEntities);

				insightsTracer.endMethodAction("Get Best Default ExplainBy Columns", new StringTrace(""));

				return columns.toArray(new ExplainBy[0]);

		}
			} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occurred while populating ExplainBy Columns", e);
		} finally {
			closeThreadLocal();
	}

	return new ExplainBy[0];
}

	/**
	 * Rejects the analyze column, any column whose ID is already in the set, and boolean and date
	 * columns. The duplicate test compares column IDs, not ExplainBy equality.
	 */
	private boolean isValidExplainByColumn(ExplainByColumn column, AnalyzeColumn analyzeColumn,
			Set<ExplainBy> existingColumns) {

		return !column.getColumnID().equals(analyzeColumn.getColumnID())
				&& !isColumnIdPresent(existingColumns, column.getColumnID())
				&& !column.getColumnType().equals(ColumnType.BOOLEAN)
				&& !column.getColumnType().equals(ColumnType.DATE);
	}

	/**
	 * Wraps the analyze column as the single measure entity of a mapper combination, then asks the
	 * data model for its best associated dimensions and measures. Dimensions are capped at
	 * EXPLAINBY_DIM_MAX_LIMIT. Measures get EXPLAINBY_MAX_LIMIT minus the set size measured after
	 * the dimensions are added. With a limit of 5 and a set of 3, for example, at most 2 measures
	 * are added. Any exception is logged, and the set keeps whatever was added before it.
	 */
	private void addBestColumnsFromAnalyticsModel(Set<ExplainBy> columns, AnalyzeColumn analyzeColumn, DBDetails dbDetails, DiagnosticEntities diagnosticEntities) {
		try {
			MetaDataInfo mdi = DataModelAPI.getMetaDataInfo(dbDetails, analyzeColumn.getClusterID(), analyzeColumn.getTableID(), analyzeColumn.getColumnID());

			MapperCombination mapperCombination = new MapperCombination(new EntityInfo[]{ new AnalyticsEntityInfo(new String[] {analyzeColumn.getColumnName()}, null, null, mdi, RAZQDEntityType.MEASURE, true, false)}, 0.0, 0);

			AnalyticsDataModelInterface analyticsDataModel = InsightsDataModelAPIFactory.getAnalyticsDataModelImpl();
			List<MetaDataInfo> bestDimensions = analyticsDataModel.getBestAssociatedColumns(mapperCombination, AnalyticsUtil.getDimensionColumnTypes(), RAZEntityType.DIMENSION, true, dbDetails);
			List<MetaDataInfo> bestMeasures = analyticsDataModel.getBestAssociatedColumns(mapperCombination, AnalyticsUtil.getMeasureColumnTypes(), RAZEntityType.MEASURE, true, dbDetails);

			addColumnsToSet(bestDimensions, columns, analyzeColumn, DiagnosticConstants.EXPLAINBY_DIM_MAX_LIMIT);
			addColumnsToSet(bestMeasures, columns, analyzeColumn, DiagnosticConstants.EXPLAINBY_MAX_LIMIT - columns.size());
		} catch (Exception e) {
			Logger.getLogger(ExplainByFinder.class.getName()).log(Level.WARNING, "Error while adding bestExplainBy Columns: ", e);
		}
	}

	/**
	 * counter counts only the columns added in this call. The loop stops once the limit is
	 * reached, the set reaches EXPLAINBY_MAX_LIMIT or the list runs out, and a limit of zero or
	 * less adds nothing. Each candidate gets its default function, RANGE for measure types and
	 * ACTUAL otherwise, and must pass both the column-level check and the metadata check.
	 */
	private void addColumnsToSet(List<MetaDataInfo> metaDataList, Set<ExplainBy> columns, AnalyzeColumn analyzeColumn, int limit) {
		int counter = 0;
		for (int i = 0; i < metaDataList.size() && columns.size() < DiagnosticConstants.EXPLAINBY_MAX_LIMIT && columns.size() != DiagnosticConstants.EXPLAINBY_MAX_LIMIT && counter < limit; i++) {
			ExplainByColumn explainByColumn = createExplainByColumn(metaDataList.get(i), null);
			if (isValidExplainByColumn(explainByColumn, analyzeColumn, columns) && isValidColumn(metaDataList.get(i), analyzeColumn)) {
				columns.add(new ExplainBy(explainByColumn));
				counter++;
			}
		}
	}


	/**
	 * Attaches factors and passes no input query.
	 */
	public ExplainBy[] getBestExplainBy(ReportEntities reportEntities,
			DiagnosticEntities diagnosticEntities, DBDetails dbDetails, DiagnosticIOConf diagnosticIOConf) throws NLPException {

		return getBestExplainBy(reportEntities, diagnosticEntities, dbDetails, diagnosticIOConf, true);
	}

	/**
	 * Attaches factors and forwards the input query to the LLM step.
	 */
	public ExplainBy[] getBestExplainBy(ReportEntities reportEntities,DiagnosticEntities diagnosticEntities, String inputQuery, DBDetails dbDetails, DiagnosticIOConf diagnosticIOConf) throws NLPException {

		return getBestExplainBy(reportEntities, diagnosticEntities, inputQuery, dbDetails, diagnosticIOConf, true);
	}

	
	/**
	 * Lets the caller choose factors or none, without an input query.
	 */
	public ExplainBy[] getBestExplainBy(ReportEntities reportEntities,
			DiagnosticEntities diagnosticEntities, DBDetails dbDetails, DiagnosticIOConf diagnosticIOConf, Boolean withFactors) throws NLPException {
      return getBestExplainBy(reportEntities, diagnosticEntities, null, dbDetails, diagnosticIOConf, withFactors);
	}

	
	/**
	 * Main path. Unlike getBestExplainByWithoutFactors, it does not set up thread-local state, and
	 * an LLM failure is caught and logged here, so the default columns are still built. When
	 * withFactors is true, every result entry is passed through getExplainByFactor before it is
	 * returned.
	 */
	public ExplainBy[] getBestExplainBy(ReportEntities reportEntities,
			DiagnosticEntities diagnosticEntities,String inputQuery, DBDetails dbDetails, DiagnosticIOConf diagnosticIOConf, Boolean withFactors) throws NLPException {

		insightsTracer.startMethodAction("Get Best Default ExplainBy Columns", new StringTrace(""));
		Set<ExplainBy> columns = new LinkedHashSet<>();
		Set<ExplainByColumn> alternateColumns = new LinkedHashSet<>();

		AnalyzeColumn analyzeColumn = diagnosticEntities.getAnalyzeColumn();

		InsightDimension[] dimensionsFromReport = reportEntities.getInsightDimensions();
		InsightMeasure[] measuresFromReport = reportEntities.getInsightMeasures();

		if (isOpenAIEnabled)
		{
			try {
			JSONObject suggestedColumns = getExplainByColumnsFromOpenAi(serviceContext, reportEntities, diagnosticEntities, inputQuery, dbDetails, diagnosticIOConf);
				if (suggestedColumns != null) {
					LOGGER.log(Level.INFO, "LLM is used for KDA Column Suggestion");
					JSONArray columnsArray = suggestedColumns.getJSONArray("Suggested_columns");
					// As in the factor-less path, the cap of 8 is checked before each suggestion,
					// not before each matched column.
					for (int i = 0; i < columnsArray.length() && columns.size()<8; i++) {
					JSONObject columnObj = columnsArray.getJSONObject(i);
						String tableName = columnObj.getString("table_name");
						String columnName = columnObj.getString("column_name");
						String columnFunction = columnObj.getString("column_function");

						List<MetaDataInfo> metaDataInfo = DataModelAPI.getMetaDataInfo(tableName, columnName, dbDetails);
						if (metaDataInfo != null) {

							for (MetaDataInfo meta : metaDataInfo) {
								MetaDataInfo mdi = DataModelAPI.getMetaDataInfo(dbDetails, meta.getClusterID(), meta.getTableID(), meta.getColumnID());
								if (mdi.getColumnType()!= ColumnType.DATE) {
									ExplainByColumn explainByColumn = createExplainByColumn(mdi, columnFunction);
									columns.add(new ExplainBy(explainByColumn));
								}

						}
					}
				}

			}
				// Any LLM column ends the method here. With withFactors true, these entries get
				// default factors first.
				if (!columns.isEmpty())
				{
					return withFactors ? getExplainByFactor(columns.toArray(new ExplainBy[0]), diagnosticEntities, reportEntities.getInsightCriteria(), diagnosticIOConf) : columns.toArray(new ExplainBy[0]);
				}
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE, "Exception occurred while fetching ExplainBy columns from LLM", e);
			}


		}

		// Report columns come first. Date columns and the analyze column are skipped.
		if (dimensionsFromReport.length > 0 || measuresFromReport.length > 0) {
			ExplainByColumn[] chartColumns = DiagnosticUtil.convertToExplainByColumns(dimensionsFromReport, measuresFromReport, analyzeColumn);
			for (ExplainByColumn chartColumn : chartColumns) {
				if (!chartColumn.getColumnType().equals(ColumnType.DATE)) {
					if (!chartColumn.getColumnID().equals(analyzeColumn.getColumnID())) {
						ExplainBy explainBy = new ExplainBy(chartColumn);
						columns.add(explainBy);
					}
				}
			}
		}

		// Columns used by a formula analyze column are added unless one of the following holds:
		// they carry any column property or are primary or lookup columns, they are the analyze
		// column, their ID is already present, or they are boolean or date columns.
		if(analyzeColumn.getFunction()	.equals(Function.FORMULA)) 
		{
			DiagnosticEntitiesProvider diagnosticEntitiesProvider = null;
			try {
				// The provider factory's reflection failures are rethrown unchecked. This block is
				// outside any try, so they leave the method.
				diagnosticEntitiesProvider = DiagnosticEntitiesProviderFactory
						.getDiagnosticEntitiesProvider();
			} catch (ClassNotFoundException e) {
				throw new RuntimeException(e);
			} catch (InstantiationException e) {
				throw new RuntimeException(e);
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
			InsightColumn[] involvedColumns = diagnosticEntitiesProvider.getAggregateFormulaInvolvedColumns(analyzeColumn, dbDetails, serviceContext);
			ExplainByColumn[] formulaInvolvedCols = DiagnosticUtil.convertToExplainByColumns(involvedColumns);
			for(ExplainByColumn cols : formulaInvolvedCols) 
			{
				MetaDataInfo mdi = DataModelAPI.getMetaDataInfo(dbDetails, cols.getClusterID(), cols.getTableID(), cols.getColumnID());
				if(!ignoringIDColumns(mdi) && !cols.getColumnID().equals(analyzeColumn.getColumnID())) {
					
					if(!isColumnIdPresent(columns, cols.getColumnID()) 
						&& !cols.getColumnType().equals(ColumnType.BOOLEAN) 
						&& !cols.getColumnType().equals(ColumnType.DATE))
						{
							// Fills in a missing function on the converted column itself: RANGE
							// for measure types, ACTUAL otherwise.
							if(cols.getFunction() == null) 
							{
								if(AnalyticsUtil.isEntityTypeMeasure(cols.getColumnType()))
								{
									cols.setFunction(Function.RANGE);
								}
								else 
								{
									cols.setFunction(Function.ACTUAL);
								}
							}
							ExplainBy explain = new ExplainBy(cols);
							columns.add(explain);
						}
				}
			}
		}
		// The counts are taken before any data-model column is added. countMeasures uses the
		// InsightFinderUtil measure types, and countDimensions counts every other column. In the
		// first two cases below they seed the addBestColumns counter, so report columns of the
		// same kind use up part of the cap.
		int explainByColumnCount = columns.size();
		int explainByDimensionColumnCount = countDimensions(columns);
		int explainByMeasureColumnCount = countMeasures(columns);

		insightsTracer.addMessageAction("Get Best Default ExplainBy Columns", new StringTrace(String.format("ExplainBy Columns from Report Count: %s", explainByColumnCount)));
		insightsTracer.addMessageAction("Get Best Default ExplainBy Columns", new StringTrace(String.format("ExplainBy Dimensions from Report Count: %s", explainByDimensionColumnCount)));
		insightsTracer.addMessageAction("Get Best Default ExplainBy Columns", new StringTrace(String.format("ExplainBy Measures from Report Count: %s", explainByMeasureColumnCount)));

		Logger LOGGER = Logger.getLogger(String.valueOf(ExplainByFinder.class.getName()));
		try {
			// Wraps the analyze column as a single measure entity with a zero score. That is the
			// only input used to rank the associated columns.
			MetaDataInfo mdi = DataModelAPI.getMetaDataInfo(dbDetails, analyzeColumn.getClusterID(), analyzeColumn.getTableID(), analyzeColumn.getColumnID());
			List<EntityInfo> entityInfoList = Collections.singletonList(new AnalyticsEntityInfo(
					new String[]{analyzeColumn.getColumnName()},
					null, null, mdi, RAZQDEntityType.MEASURE, true, false
			));

			MapperCombination mapperCombination = new MapperCombination(
					entityInfoList.toArray(new EntityInfo[0]), 0.0, 0
			);

			AnalyticsDataModelInterface analyticsDataModelImpl = InsightsDataModelAPIFactory.getAnalyticsDataModelImpl();
			insightsTracer.startMethodAction("Picking Best Dimension Columns based on Analyze Column", new StringTrace(""));

			List<MetaDataInfo> bestDimensionCol = analyticsDataModelImpl.getBestAssociatedColumns(
					mapperCombination,
					AnalyticsUtil.getDimensionColumnTypes(),
					RAZEntityType.DIMENSION, true, dbDetails);

			insightsTracer.endMethodAction("Picking Best Dimension Columns based on Analyze Column", new StringTrace(""));
			insightsTracer.startMethodAction("Picking Best Measure Columns based on Analyze Column", new StringTrace(""));

			List<MetaDataInfo> bestMeasureCol = analyticsDataModelImpl.getBestAssociatedColumns(
					mapperCombination,
					AnalyticsUtil.getMeasureColumnTypes(),
					RAZEntityType.MEASURE, true, dbDetails);

			insightsTracer.endMethodAction("Picking Best Measure Columns based on Analyze Column", new StringTrace(""));

			// Case 1: best dimensions are empty , best measures are more than 1.
			if(bestDimensionCol.isEmpty() && !bestMeasureCol.isEmpty()) {
				insightsTracer.addMessageAction("Get Best Default ExplainBy Columns", new StringTrace("Picking best defaults in the Case 1 (Best dimensions are empty, while the best measures are more than 1) flow"));

				// The starting counter is the report measure count, checked against
				// EXPLAINBY_MAX_LIMIT. With a limit of 5 and 2 report measures, at most 3 best
				// measures are added.
				addBestColumns(bestMeasureCol, columns, alternateColumns, explainByMeasureColumnCount, analyzeColumn, dbDetails, diagnosticEntities);
			}

			// Case 2 :  best measures are empty , best dimensions are more than 1.
			else if(bestMeasureCol.isEmpty() && !bestDimensionCol.isEmpty()) {
				insightsTracer.addMessageAction("Get Best Default ExplainBy Columns", new StringTrace("Picking best defaults in the Case 2 (Best measures are empty, while the best dimensions are more than 1) flow"));

				addBestColumns(bestDimensionCol, columns, alternateColumns, explainByDimensionColumnCount, analyzeColumn, dbDetails, diagnosticEntities);
			}
			// Case 3 :  Best measures and dimensions, both are more than 1.
			else {
				// This branch also runs when both lists are empty. In that case every
				// addBestColumns loop below runs zero times.
				insightsTracer.addMessageAction("Get Best Default ExplainBy Columns", new StringTrace("Picking best defaults in the Case 3 (Best measures and dimensions, both are more than 1) flow"));

				// Adding dimensions first.
				addBestColumns(bestDimensionCol, columns, alternateColumns, explainByDimensionColumnCount, analyzeColumn, dbDetails, diagnosticEntities, DiagnosticConstants.EXPLAINBY_DIM_MAX_LIMIT);
				// This is the full set size (report, formula and new dimensions), not just the
				// number added in the previous call.
				int columnsAdded = columns.size();

				// Adding measures.
				addBestColumns(bestMeasureCol, columns, alternateColumns, 0, analyzeColumn, dbDetails, diagnosticEntities, DiagnosticConstants.EXPLAINBY_MAX_LIMIT-columnsAdded);

				// If columns size is less than 5 after adding best dimensions and measures, adding remaining best dimensions.
				if (columns.size() < DiagnosticConstants.EXPLAINBY_MAX_LIMIT) {
					// Dimensions picked in the first pass fail the column-ID check, so only
					// dimensions not yet used fill the gap.
					insightsTracer.addMessageAction("Get Best Default ExplainBy Columns", new StringTrace(String.format("The picked best dimensions and measures combination(%s) is less than the required limit. So filling the remaining spots with dimensions.", columns.size())));
					// The counter restarts from zero, and the cap is the number of free slots left.
					addBestColumns(bestDimensionCol, columns, alternateColumns, 0, analyzeColumn, dbDetails, diagnosticEntities, DiagnosticConstants.EXPLAINBY_MAX_LIMIT-columns.size());
				}
			}
		} catch (Exception e) {
			// Only the message is logged. The columns gathered so far still get factors and are
			// returned.
			LOGGER.log(Level.WARNING, "Error while adding bestExplainBy Columns: {0}", e.getMessage());
		}

		ExplainBy[] explainBy = withFactors ? getExplainByFactor(columns.toArray(new ExplainBy[0]), diagnosticEntities, reportEntities.getInsightCriteria(), diagnosticIOConf) :columns.toArray(new ExplainBy[0]);
		insightsTracer.endMethodAction("Get Best Default ExplainBy Columns", new StringTrace(""));
		return explainBy;
	}

	// Method to add columns to the 'columns' set
	private void addBestColumns(List<MetaDataInfo> metaDataInfoList, Set<ExplainBy> columns, Set<ExplainByColumn> alternateColumns, int explainByColumnCount, AnalyzeColumn analyzeColumn, DBDetails dbDetails, DiagnosticEntities diagnosticEntities) throws NLPException {
		addBestColumns(metaDataInfoList, columns, alternateColumns, explainByColumnCount, analyzeColumn, dbDetails, diagnosticEntities, DiagnosticConstants.EXPLAINBY_MAX_LIMIT);
	}

	/**
	 * explainByColumnCount is a local copy, so increments do not reach the caller. The loop stops
	 * when the set reaches EXPLAINBY_MAX_LIMIT or the count reaches maxColumnsToAdd. A candidate
	 * must be absent by column ID, pass isValidColumn and carry no column property. Dimension-type
	 * columns whose scalar type is not eliminated must also show distinct values before they are
	 * added.
	 */
	private void addBestColumns(List<MetaDataInfo> metaDataInfoList, Set<ExplainBy> columns, Set<ExplainByColumn> alternateColumns, int explainByColumnCount, AnalyzeColumn analyzeColumn, DBDetails dbDetails, DiagnosticEntities diagnosticEntities, int maxColumnsToAdd) throws NLPException {
		for (MetaDataInfo mdf : metaDataInfoList) {
			// checking if explain by column size is 5, as our maximum limit is 5 columns.
			if (columns.size() >= DiagnosticConstants.EXPLAINBY_MAX_LIMIT || explainByColumnCount >= maxColumnsToAdd) {
				break;
			}

			if (!isColumnIdPresent(columns, mdf.getColumnID()) && isValidColumn(mdf, analyzeColumn) && !ignoringIDColumns(mdf)) {
				ExplainByColumn bestColumn = createExplainByColumn(mdf, null);
				if(checkForScalarDataElimination(bestColumn).equals(false) && AnalyticsUtil.getDimensionColumnTypes().contains(bestColumn.getColumnType())) {
					// checking the distinct count of each dimension to keep track of columns with only 1 value, because it won't be useful for KDA analysis.
					int distinctCount=PrimaryColumnDataAPI.getDistinctDataCount(dbDetails,new IDHolder(mdf.getClusterID(),mdf.getTableID(),mdf.getColumnID()), true);
					// A positive count from the primary column data is accepted as it is. Zero or
					// a negative value sends the column to the RAZ query instead.
					if (distinctCount > 0) {
						insightsTracer.addMessageAction("Get Best Default ExplainBy Columns", new StringTrace(String.format("Distinct Count of %s returned from SRL: %s", bestColumn.getColumnName(), distinctCount)));

						columns.add(new ExplainBy(bestColumn));
						explainByColumnCount++;
					} else {
						Integer distinctCountFromRazData = getDistinctDataCountUsingRazData(bestColumn, diagnosticEntities, dbDetails);
						insightsTracer.addMessageAction("Get Best Default ExplainBy Columns", new StringTrace(String.format("Distinct Count of %s found using RazData: %s", bestColumn.getColumnName(), distinctCountFromRazData)));
						// The RAZ fallback needs at least 2 distinct rows. A result of 1 or null,
						// for example when no provider is configured or the query failed, is only
						// traced, and the column is skipped.
						if (distinctCountFromRazData != null && distinctCountFromRazData >= 2) {
							// Records columns that were accepted through the RAZ distinct count.
							alternateColumns.add(bestColumn);
							columns.add(new ExplainBy(bestColumn));
							explainByColumnCount++;
						} else {
							insightsTracer.addMessageAction("Get Best Default ExplainBy Columns", new StringTrace(String.format("Ignored: %s with distinct count - %s", bestColumn.getColumnName(), distinctCountFromRazData)));
						}
					}
					} else {
					// Every other candidate, including measure types, is added with no
					// distinct-count check.
					columns.add(new ExplainBy(bestColumn));
					explainByColumnCount++;
				}
			}
		}
	}


	/**
	 * Counts as a dimension every column whose type is not in the InsightFinderUtil measure types.
	 */
	private int countDimensions(Set<ExplainBy> columns) {
		int count = 0;
		for (ExplainBy explainBy : columns) {
			ExplainByColumn explCol = explainBy.getExplainByColumn();
			if (!InsightFinderUtil.getMeasureColumnTypes().contains(explCol.getColumnType())) {
				count++;
			}
		}
		return count;
	}

	private int countMeasures(Set<ExplainBy> columns) {
		int count = 0;
		for (ExplainBy explainBy : columns) {
			ExplainByColumn explCol = explainBy.getExplainByColumn();
			if (InsightFinderUtil.getMeasureColumnTypes().contains(explCol.getColumnType())) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Metadata filter: rejects primary or lookup columns, the analyze column, formula columns, and
	 * date and boolean columns.
	 */
	private boolean isValidColumn(MetaDataInfo mdf, AnalyzeColumn analyzeColumn) {
		return !mdf.isPrimaryOrLookupColumn() &&
				!mdf.getColumnID().equals(analyzeColumn.getColumnID()) &&
				!mdf.getColumnProperty().equals(ColumnProperty.FORMULA_COLUMN) &&
				!mdf.getColumnType().equals(ColumnType.DATE) &&
				!mdf.getColumnType().equals(ColumnType.BOOLEAN);
	}

	/**
	 * With no function given, measure types get RANGE and other types get ACTUAL. An LLM function
	 * string is mapped by getFunctionFromLLM, which takes the column type into account.
	 */
	private ExplainByColumn createExplainByColumn(MetaDataInfo mdf, String columnFunction) {
		Function function = columnFunction == null
				? (InsightFinderUtil.getMeasureColumnTypes().contains(mdf.getColumnType())
				   ? Function.RANGE
				   : Function.ACTUAL)
					: getFunctionFromLLM(mdf.getColumnType(),columnFunction);


		return new ExplainByColumn(
				mdf.getClusterID(), mdf.getTableID(), mdf.getColumnID(),
				mdf.getTableName(), mdf.getColumnName(), mdf.getColumnType(),
				function, false
		);
	}

	/**
	 * Linear scan that compares column IDs with equals. It runs once per candidate, so the cost
	 * grows with the set size.
	 */
	private boolean isColumnIdPresent(Set<ExplainBy> columns, Long columnId) {
		for (ExplainBy explainBy : columns) {

			ExplainByColumn explCol = explainBy.getExplainByColumn();

			if (explCol.getColumnID().equals(columnId)) {
				return true;
			}
		}
		return false;
	}


	/**
	 * Keeps the input order, and passes entries that already have a factor through unchanged. A
	 * non-measure column that is not counted gets a top-5-by-value categorical factor against the
	 * analyze column. A column whose function is ACTUAL, RANGE, COUNT or DISTINCT_COUNT gets a
	 * default-range numerical factor. Anything else, such as a measure with SUM or AVERAGE from
	 * the LLM, gets a factor wrapping null. A text dimension with COUNT, for example, takes the
	 * numerical branch.
	 */
	private ExplainBy[] getExplainByFactor(ExplainBy[] explainByColumns, DiagnosticEntities diagnosticEntities, InsightCriteria[] reportCriteria, DiagnosticIOConf diagnosticIOConf) throws NLPException {

		List<ExplainBy> explainByList = new ArrayList<>();

		for (ExplainBy explainBy : explainByColumns) {
			if (explainBy.getExplainByFactor() == null) {

				ExplainByColumn explainByColumn = explainBy.getExplainByColumn();
				ColumnType columnType = explainByColumn.getColumnType();
				Function function = explainByColumn.getFunction();

				if (!InsightFinderUtil.getMeasureColumnTypes().contains(columnType)
						&& !(function == Function.COUNT || function == Function.DISTINCT_COUNT)) {


					DiagnosticTopBotCategoricalFactor topBotCategoricalFactor = new DiagnosticTopBotCategoricalFactor(
							DiagnosticFactorTopBot.TOP,
							DiagnosticTopBottomValueType.VALUE,
							5,
							DiagnosticUtil.convertAnalyzeColumnToDiagnosticMeasure(diagnosticEntities.getAnalyzeColumn())
					);

					// Reads the diagnostic criteria at index 0 as the target and at index 1 as the
					// comparator, so the array must hold at least two entries for any categorical
					// column.
					DiagnosticIndvCategoricalFactor diagnosticIndvCategoricalFactor = DiagnosticUtil.getDiagnosticIndvCategoricalFactor(explainBy.getExplainByColumn(), topBotCategoricalFactor, diagnosticEntities.getDiagnosticCriteria()[0], diagnosticEntities.getDiagnosticCriteria()[1], reportCriteria, diagnosticIOConf);

					ExplainByFactor explainByFactor = new ExplainByFactor(diagnosticIndvCategoricalFactor);
					ExplainBy explainBy1 = new ExplainBy(explainByColumn, explainByFactor);

					explainByList.add(explainBy1);

				} else if ((function == Function.ACTUAL || function == Function.RANGE || function == Function.COUNT || function == Function.DISTINCT_COUNT)) {

					DiagnosticDefaultRangeNumericalFactor defaultRangeNumericalFactor = new DiagnosticDefaultRangeNumericalFactor(
							DiagnosticNumericdefaultRangeType.DEFAULT_RANGE);

					ExplainByFactor explainByFactor = new ExplainByFactor(defaultRangeNumericalFactor);
					ExplainBy explainBy1 = new ExplainBy(explainByColumn, explainByFactor);

					explainByList.add(explainBy1);

				} else {

					ExplainByFactor explainByFactor = new ExplainByFactor(null);
					ExplainBy explainBy1 = new ExplainBy(explainByColumn, explainByFactor);

					explainByList.add(explainBy1);
				}
			} else {

				explainByList.add(explainBy);
			}
		}
		return explainByList.toArray(new ExplainBy[0]);
	}

	/**
	 * Returns true when the column's scalar datatype has the same name as one of the seven listed
	 * types. The two enums are different types, so they are compared through toString.
	 */
	private Boolean checkForScalarDataElimination(ExplainByColumn explainByColumn) {
		EnumSet<com.zoho.nlp.insights.diagnostic.dataholder.ColumnType> invalidScalarDatatype = EnumSet.of(
				com.zoho.nlp.insights.diagnostic.dataholder.ColumnType.MULTI_LINE,
				com.zoho.nlp.insights.diagnostic.dataholder.ColumnType.EMAIL,
				com.zoho.nlp.insights.diagnostic.dataholder.ColumnType.URL,
				com.zoho.nlp.insights.diagnostic.dataholder.ColumnType.GEO,
				com.zoho.nlp.insights.diagnostic.dataholder.ColumnType.PERSON,
				com.zoho.nlp.insights.diagnostic.dataholder.ColumnType.PHONE,
				com.zoho.nlp.insights.diagnostic.dataholder.ColumnType.NAME);

		boolean shouldRemove = false;
		Datatype scalarDataType = explainByColumn.getScalarDatatype();

		for (com.zoho.nlp.insights.diagnostic.dataholder.ColumnType invalidType : invalidScalarDatatype) {
			if (scalarDataType.toString().equals(invalidType.toString())) {
				shouldRemove = true;
				break;
			}
		}

		return shouldRemove;
	}
	
	/**
	 * Asks the RAZ provider for the column grouped by itself, with a DISTINCT_COUNT measure on the
	 * same column. The number of rows in a row-wise result is the number of distinct values.
	 * Returns null when no provider is set, the result is not row-wise, or the query or provider
	 * lookup fails. With no diagnostic criteria, the query runs with an empty criteria array.
	 */
	private Integer getDistinctDataCountUsingRazData(ExplainByColumn column, DiagnosticEntities diagnosticEntities, DBDetails dBDetails) {
		DiagnosticCriteria targetDiagnosticCriteria = null;
		DiagnosticCriteria comparatorDiagnosticCriteria = null;
		
		if(diagnosticEntities.getDiagnosticCriteria() != null) {
			 targetDiagnosticCriteria = diagnosticEntities.getDiagnosticCriteria()[0];
			 comparatorDiagnosticCriteria = diagnosticEntities.getDiagnosticCriteria()[1];
		}
		
		insightsTracer.startMethodAction("ExplainBy Column Distinct Count Fetch Call - "+column.getColumnName(),new StringTrace(""));
		Integer distinctCount = null;
		Long startTime;
		Long endTime;
		InsightDimension insightDimension = DiagnosticUtil.convertToInsightDimension(column);
		
		InsightMeasure insightMeasure = new InsightMeasure(insightDimension.getClusterID(),insightDimension.getTableID(), insightDimension.getColumnID(),insightDimension.getTableName(), insightDimension.getColumnName(), insightDimension.getColumnType(), Function.DISTINCT_COUNT);
		InsightDimension[] insightDimensions =  new InsightDimension[] {insightDimension};
		InsightMeasure[] insightMeasures =  new InsightMeasure[] {insightMeasure};


		InsightCriteria[] insightCriteria = null;
		if(diagnosticEntities.getDiagnosticCriteria() != null) {
			// Combining target and comparator values counts distinct values across both compared
			// slices, not just one of them.
			insightCriteria = new InsightCriteria[] {getTargetAndComparatorCombinedCriteria(targetDiagnosticCriteria, comparatorDiagnosticCriteria)};
		} else {
			insightCriteria = new InsightCriteria[] {};
		}
		
		try {
			Measure[] razMeasures = InsightColumnUtil.getRAZMeasures(insightMeasures, dBDetails);
			Dimension[] razDimensions = InsightColumnUtil.getRAZDimensions(insightDimensions, dBDetails);
			Criteria[] razCriteria = InsightColumnUtil.getRAZCriteria(insightCriteria, dBDetails);

 			AnalyticsDataProvider razDataProvider = AnalyticsDataProviderFactory.getRAZDataProvider();
			if(razDataProvider != null) {
				RAZData razData;
				try {
					
					startTime= System.currentTimeMillis();
					razData = razDataProvider.getData(razDimensions, razMeasures, razCriteria, dBDetails, serviceContext);
					endTime = System.currentTimeMillis();

					if (razData instanceof DataRowWise) {
						distinctCount = ((DataRowWise) razData).getData().length;
					}
				} catch (NLPException e) {
					insightsTracer.addMessageAction("ExplainBy Column Distinct Count Fetch Call - "+column.getColumnName(), new StringTrace(String.format("Exception while getting distinct count value for %s using razData - %s", column.getColumnName(), e.getErrorMessage())));

					LOGGER.log(Level.INFO, String.format("Exception while getting distinct count value for %s using razData", column.getColumnName()), e);
				}
			}
		} catch (ClassNotFoundException | IllegalAccessException | InstantiationException ex) {

			insightsTracer.addMessageAction("ExplainBy Column Distinct Count Fetch Call - "+column.getColumnName(), new StringTrace(String.format("Exception while getting distinct count value for %s using razData - %s", column.getColumnName(), ex.getMessage())));
			LOGGER.log(Level.INFO, String.format("Exception while getting distinct count value for %s using razData", column.getColumnName()), ex);
		}
		insightsTracer.endMethodAction("ExplainBy Column Distinct Count Fetch Call - "+column.getColumnName(), new StringTrace(""));
		return distinctCount;
	}
	
	/**
	 * Starts from the target criteria converted to insight criteria and replaces its values with
	 * the comparator values followed by the target values, for both plain and date values. For
	 * example, comparator ["A"] and target ["B"] give ["A","B"].
	 */
	private InsightCriteria getTargetAndComparatorCombinedCriteria(DiagnosticCriteria targetDiagnosticCriteria, DiagnosticCriteria comparatorDiagnosticCriteria) {
		InsightCriteria targetAndCompCombinedInsightCriteria = DiagnosticUtil.convertDiagnosticCriteriaToInsightCriteria(targetDiagnosticCriteria);
		
		ArrayList<String> targetAndComparatorCriteriaValues = new ArrayList<>();
		targetAndComparatorCriteriaValues.addAll(Arrays.asList(comparatorDiagnosticCriteria.getCriteriaValues()));
		targetAndComparatorCriteriaValues.addAll(Arrays.asList(targetDiagnosticCriteria.getCriteriaValues()));
		
		ArrayList<String> targetAndComparatorDateCriteriaValues = new ArrayList<>();
		targetAndComparatorDateCriteriaValues.addAll(Arrays.asList(comparatorDiagnosticCriteria.getDateCriteriaValues()));
		targetAndComparatorDateCriteriaValues.addAll(Arrays.asList(targetDiagnosticCriteria.getDateCriteriaValues()));
		
		targetAndCompCombinedInsightCriteria.setCriteriaValues(targetAndComparatorCriteriaValues.toArray(new String[0]));
		targetAndCompCombinedInsightCriteria.setDateCriteriaValues(targetAndComparatorDateCriteriaValues.toArray(new String[0]));
		
		return targetAndCompCombinedInsightCriteria;
	}
	
	/**
	 * Returns false only for a column with NO_PROPERTY that is neither primary nor lookup. A true
	 * result means the caller skips the column.
	 */
	private Boolean ignoringIDColumns(MetaDataInfo mdf) 
	{
		if(mdf.getColumnProperty().equals(ColumnProperty.NO_PROPERTY) && !mdf.isPrimaryOrLookupColumn()) 
		{
			return false;
		}
		
		return true;
	}
	
	private Boolean checkIfDimensionColumn(MetaDataInfo metaDataInfo) {
		
		Set<Datatype> dimensionDataType = DiagnosticUtil.getTextDimensionDatatypes();
		
		if(metaDataInfo.getPredictedDataType() == Datatype.UNIDENTIFIED) 
		{
			
			return false;
		}
		
		else 
		{
			
			for(Datatype dataType : dimensionDataType) {
			
				if(metaDataInfo.getPredictedDataType().equals(dataType)) 
				{
					return true;
				}
			}	
		}
		return false;
	}
	
	/**
	 * Builds a new LLM engine for each call, sharing this finder's tracer, and asks it for column
	 * suggestions in English. diagnosticIOConf is not used, and the serviceContext parameter is
	 * used instead of the field. The returned JSON is read by the callers.
	 */
	private JSONObject getExplainByColumnsFromOpenAi(Object serviceContext, ReportEntities reportEntities,
			DiagnosticEntities diagnosticEntities, String inputQuery, DBDetails dbDetails, DiagnosticIOConf diagnosticIOConf) throws ClassNotFoundException, InstantiationException, IllegalAccessException, NLPException {

			InsightsLLMEngine engine = new InsightsLLMEngine(dbDetails,insightsTracer);

			JSONObject output = engine.SuggestKdaColumn(diagnosticEntities.getAnalyzeColumn(), reportEntities,diagnosticEntities, inputQuery, Language.ENGLISH, serviceContext,  dbDetails);
			return output;
		}

	/**
	 * Variant with no LLM step, no formula columns, no thread-local setup and no factors. It
	 * returns report columns, minus date columns and the analyze column, followed by data-model
	 * columns filled within the explain-by limits.
	 */
	public ExplainBy[] getBestExplainByWithoutFactorsPrescription(ReportEntities reportEntities,
			DiagnosticEntities diagnosticEntities, DBDetails dbDetails, DiagnosticIOConf diagnosticIOConf) throws NLPException, ClassNotFoundException, InstantiationException, IllegalAccessException {


		Set<ExplainBy> columns = new LinkedHashSet<>();
		List<ExplainBy> explainByList = new ArrayList<>();

		AnalyzeColumn analyzeColumn = diagnosticEntities.getAnalyzeColumn();
		InsightDimension[] dimensionsFromReport = reportEntities.getInsightDimensions();
		InsightMeasure[] measuresFromReport = reportEntities.getInsightMeasures();

		if (dimensionsFromReport.length > 0 || measuresFromReport.length > 0) {
			ExplainByColumn[] reportColumns = DiagnosticUtil.convertToExplainByColumns(dimensionsFromReport,
					measuresFromReport, analyzeColumn);

			for (ExplainByColumn reportColumn : reportColumns) {
				if (!reportColumn.getColumnType().equals(ColumnType.DATE)) {
					if (!reportColumn.getColumnID().equals(analyzeColumn.getColumnID())) {

						columns.add(new ExplainBy(reportColumn));
					}
				}
			}
		}

		addBestColumnsFromAnalyticsModel(columns, analyzeColumn, dbDetails, diagnosticEntities);

		return columns.toArray(new ExplainBy[0]);

	}

	/**
	 * Maps the LLM's function name, ignoring case. For measure types: sum, avg, count and
	 * distinct_count, with anything else falling back to RANGE. For other types: actual, count and
	 * distinct_count, with anything else falling back to ACTUAL. For example, "AVG" on a measure
	 * gives AVERAGE, while "sum" on a dimension logs a warning and gives ACTUAL.
	 */
	private Function getFunctionFromLLM(ColumnType columnType, String columnFunction)
	{
		if (InsightFinderUtil.getMeasureColumnTypes().contains(columnType))
		{
			switch (columnFunction.toLowerCase())
			{
				case "sum": return Function.SUM;
				case "avg": return Function.AVERAGE;
				case "count": return Function.COUNT;
				case "distinct_count": return Function.DISTINCT_COUNT;
				default:
					LOGGER.log(Level.WARNING, "Unknown function type ({0}) for measure. Defaulting to SystemDefault.", columnFunction);
					return Function.RANGE;
			}
		}
		else
		{
			switch (columnFunction.toLowerCase())
			{
				case "actual": return Function.ACTUAL;
				case "count": return Function.COUNT;
				case "distinct_count": return Function.DISTINCT_COUNT;
				default:
					LOGGER.log(Level.WARNING, "Unknown function type ({0}) for dimension. Defaulting to SystemDefault.", columnFunction);
					return Function.ACTUAL;
			}
		}
	}
}
