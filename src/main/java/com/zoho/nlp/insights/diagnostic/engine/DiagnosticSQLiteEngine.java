/*
 * Runs one diagnostic analysis over a SQLite-backed source. It first fills thread-local state with
 * the request context, database id, user properties and a fresh exception queue, then records
 * request statistics and attaches a configured computation engine to the shared configuration.
 * Metadata for the measures, dimensions and criteria is preloaded before a CausationEngine picks
 * causal factors. Those factors are resolved into columns and passed, with the inputs, to
 * DiagnosticInsightsGenerator. When no explain-by columns are given, candidates come from the
 * analyzed column's table. The finally block tears down the thread-locals, closes the engine
 * connection and stores timing and exception counts in insightsStats.
 */
package com.zoho.nlp.insights.diagnostic.engine;

import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.computationengine.ComputationEngine;
import com.zoho.nlp.computationengine.configuration.CEConfiguration;
import com.zoho.nlp.computationengine.data.ComputationCriteria;
import com.zoho.nlp.computationengine.data.ComputationDimension;
import com.zoho.nlp.computationengine.data.ComputationMeasure;
import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.datamodel.DataModelAPI;
import com.zoho.nlp.datamodel.SealMode;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.insights.InsightStatsUtil;
import com.zoho.nlp.insights.db.inmemory.sqlite.SQLiteDBProp;
import com.zoho.nlp.insights.diagnostic.ComputationEngineConversion;
import com.zoho.nlp.insights.diagnostic.DiagnosticInsights;
import com.zoho.nlp.insights.diagnostic.DiagnosticInsightsGenerator;
import com.zoho.nlp.insights.diagnostic.causalengine.CausationEngine;
import com.zoho.nlp.insights.diagnostic.configuration.DiagnosticOverallConfiguration;
import com.zoho.nlp.insights.diagnostic.dataholder.AnalyzeColumn;
import com.zoho.nlp.insights.diagnostic.dataholder.CausalColumns;
import com.zoho.nlp.insights.diagnostic.dataholder.DiagnosticCriteria;
import com.zoho.nlp.insights.diagnostic.dataholder.ExplainByColumn;
import com.zoho.nlp.insights.diagnostic.helper.DiagnosticUtil;
import com.zoho.nlp.insights.diagnostic.meta.DiagnosticInsightMeta;
import com.zoho.nlp.insights.InsightExceptions;
import com.zoho.nlp.insights.finder.InsightFinderUtil;
import com.zoho.nlp.insights.stats.InsightsStatsOperation;
import com.zoho.nlp.insights.threadlocal.InsightThreadLocal;
import com.zoho.nlp.insights.threadlocal.InsightThreadLocalUtil;
import com.zoho.nlp.insights.trace.InsightsTracer;
import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;
import com.zoho.nlp.matchfinder.idholder.dbmeta.IDHolder;
import com.zoho.nlp.stats.IntegerStats;
import com.zoho.nlp.stats.LongStats;
import com.zoho.nlp.stats.Stats;
import com.zoho.nlp.threadlocal.NLPThreadLocal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DiagnosticSQLiteEngine extends DiagnosticAbstractEngine {

	/**
	 * A null value is stored as false, so for keys set here a later containsKey check finds the
	 * key and get never returns null.
	 */
	public void setUserProp(String property, Boolean propertyValue) {
		if (propertyValue != null){
			userPropsMap.put(property, propertyValue);
		}
		else{
			userPropsMap.put(property, false);
		}
	}

	/**
	 * Published to the thread-local on every request, so flags set before getDiagnosticInsights
	 * are visible to code running on that thread during the run.
	 */
	public Map<String, Boolean> userPropsMap = new HashMap<>();

	/**
	 * Replaced in the finally block after each run, so it only holds the last request's execution
	 * time, start time stamp and exception count.
	 */
	private Map<String, Stats> insightsStats;

	/**
	 * A new queue is created per request and shared through the thread-local so downstream code
	 * can add to it; its size becomes the EXCEPTIONS stat.
	 */
	private Queue<NLPException> insightsExceptions;

	public DiagnosticSQLiteEngine(DBDetails dbDetails, DiagnosticOverallConfiguration diagnosticConfiguration,
			Object serviceContext) {
		super(dbDetails, diagnosticConfiguration, serviceContext);
	}

	@Override
	public DiagnosticInsights getDiagnosticInsights(AnalyzeColumn analyzeCol, ExplainByColumn[] explainByCols)
			throws NLPException {
		// Null criteria means no filters: the CRITERIA stat records 0 and preloading receives a
		// null criteria array.
		return getDiagnosticInsights(analyzeCol, explainByCols, null);
	}

	@Override
	public DiagnosticInsights getDiagnosticInsights(AnalyzeColumn analyzeCol, ExplainByColumn[] explainByCols,
			DiagnosticCriteria[] criteria) throws NLPException {
		// Taken before any setup, so the measured time spans the whole request.
		Long start = System.currentTimeMillis();
		DiagnosticInsights diagnosticInsights = null;
		SQLiteDBProp dbProp = null;
		try {
			// Both thread-local stores are initialized before any attribute is set and are closed
			// and cleaned in the finally block, so this request's state never outlives the call.
			NLPThreadLocal.init();
			InsightThreadLocal.init();
			NLPThreadLocal.setAttribute("NLP_THREADLOCAL_REQUEST_CONTEXT", serviceContext);
			NLPThreadLocal.setAttribute("NLP_THREADLOCAL_DB_ID", dbDetails.getDbId());
			NLPThreadLocal.setAttribute("NLP_THREADLOCAL_USER_PROPERTY_MAP", userPropsMap);
			
			// Without caller-supplied columns, every column of the analyzed table except key,
			// lookup and date columns and the analyzed column itself is used; a metadata failure
			// yields an empty array, not null.
			if(explainByCols == null) {
				explainByCols = getExplainByColumns(analyzeCol, dbDetails);
			}
			if (serviceName != null) {
				NLPThreadLocal.setAttribute("NLP_THREADLOCAL_SERVICE_NAME", serviceName.toUpperCase());
			}
			insightsExceptions = new LinkedList<>();
			NLPThreadLocal.setAttribute("NLP_THREADLOCAL_NLPEXCEPTIONS", insightsExceptions);
			NLPThreadLocal.setAttribute("NLP_THREADLOCAL_NLP_DATABASE_SEAL_MODE", SealMode.LIGHT_WEIGHT);
			InsightThreadLocal.setAttribute("INSIGHTS_STATS_MAP", new HashMap<>());
			// Only an explicit true under IS_BACKEND_TRIGGER marks the run as not user-triggered;
			// a missing key or false records IS_USER_TRIGGERED as true.
			if (userPropsMap.containsKey("IS_BACKEND_TRIGGER")
					&& userPropsMap.get("IS_BACKEND_TRIGGER")) {
				InsightStatsUtil.updateStats("IS_USER_TRIGGERED", Boolean.FALSE.toString(),
						InsightsStatsOperation.UPDATE);
			} else {
				InsightStatsUtil.updateStats("IS_USER_TRIGGERED", Boolean.TRUE.toString(),
						InsightsStatsOperation.UPDATE);
			}
			InsightStatsUtil.updateStats("OBJECT_ID", ((HashMap) serviceContext).get("objId"),
					InsightsStatsOperation.UPDATE);
			// Recorded after the fallback above, so the count reflects derived columns when none
			// were passed.
			InsightStatsUtil.updateStats("EXPLAIN_COLUMN", explainByCols.length,
					InsightsStatsOperation.UPDATE);
			InsightStatsUtil.updateStats("CRITERIA", criteria != null ? criteria.length : 0,
					InsightsStatsOperation.UPDATE);
			InsightStatsUtil.updateStats("INSIGHTS_LANGUAGE",
					String.valueOf(diagnosticConfiguration.getLanguage()), InsightsStatsOperation.UPDATE);
			InsightStatsUtil.updateStats("USER_COUNTRY",
					diagnosticConfiguration.getCountryCode().toUpperCase(), InsightsStatsOperation.UPDATE);
			// Build a CEConfiguration from the configured language and time zone and set it
			Language language = diagnosticConfiguration.getLanguage();
			TimeZone timeZone = diagnosticConfiguration.getTimeZone();
			CEConfiguration ceConfiguration = new CEConfiguration(language, timeZone);
			ceConfiguration.setOngDateExcluded(true);
			diagnosticConfiguration.setcNEngineConfiguration(ceConfiguration);

			// Stored on the shared configuration so that preLoadMeta and later stages reach it
			// from there, and the finally block closes its connection through that same reference.
			ComputationEngine computationEngine = new ComputationEngine(dbDetails, serviceContext);
			diagnosticConfiguration.setComputationEngine(computationEngine);

			dbProp = new SQLiteDBProp(dbDetails, diagnosticConfiguration, serviceContext);

			// Must follow setComputationEngine, because preLoadMeta reads the engine back from the
			// configuration.
			preLoadMeta(analyzeCol,explainByCols,criteria);

			CausationEngine causationEngine = new CausationEngine(dbDetails, diagnosticConfiguration, serviceContext);
			IDHolder[] diagnosticFactorsIDHolders = causationEngine.getCausalFactors(analyzeCol, explainByCols,
					criteria, diagnosticConfiguration);
			// Factor IDs from the causation step are turned into column holders using the database
			// details held by dbProp.
			CausalColumns[] diagnosticFactors = DiagnosticUtil.getCausalColumns(diagnosticFactorsIDHolders, dbProp.getdBDetails());
			DiagnosticInsightMeta diagnosticInsightMeta = new DiagnosticInsightMeta(analyzeCol, explainByCols,
					criteria, diagnosticFactors);

			DiagnosticInsightsGenerator diagnosticInsightGenerator = new DiagnosticInsightsGenerator(dbProp);
			diagnosticInsightGenerator.generateInsights(diagnosticInsightMeta, diagnosticConfiguration);
			diagnosticInsights = diagnosticInsightGenerator.getInsights();
		} catch (NLPException nlpEx) {
			throw nlpEx;
		} catch (Exception ex) {
			throw new NLPException(InsightExceptions.INSIGHT_ENGINE_EXCEPTION, ex);
		} finally {
			// Results are only annotated when generation completed, and the thread-local stats are
			// read here, before the thread-locals are cleaned below.
			if (diagnosticInsights != null) {
				diagnosticInsights.setTimeStats(InsightThreadLocalUtil.getInsightStats());
				diagnosticInsights.setDiagnosticInsightConfiguration(diagnosticConfiguration);
			}
			// Captured before the thread-local stores are closed and cleaned.
			insightsStats = InsightsTracer.getStats();
			NLPThreadLocal.close();
			InsightThreadLocal.cleanAll();
			if (diagnosticConfiguration.getComputationEngine() != null) {
				diagnosticConfiguration.getComputationEngine().closeConnection();
			}
			// End time is taken after the connection is closed, so EXECUTION_TIME includes
			// cleanup; for example, a start of 1000 and an end of 1450 give 450 ms.
			Long end = System.currentTimeMillis();
			if (insightsStats != null) {
				insightsStats.put("EXECUTION_TIME", new LongStats(end - start, true));
				insightsStats.put("TIME_STAMP", new LongStats(start, true));
				// The queue is null only if setup failed before it was created, in which case no
				// EXCEPTIONS stat is written.
				if (insightsExceptions != null) {
					insightsStats.put("EXCEPTIONS", new IntegerStats(insightsExceptions.size()));
				}
			}
		}
		return diagnosticInsights;
	}

	private void preLoadMeta(AnalyzeColumn analyzeCol, ExplainByColumn[] explainByCols, DiagnosticCriteria[] criteria) throws NLPException {
		// Preloading is skipped when either the analyzed column or the explain-by columns are
		// null, while null criteria still pass through as a null array.
		if (analyzeCol != null && explainByCols != null)
		{
			ComputationEngine computationEngine = diagnosticConfiguration.getComputationEngine();
			// A single conversion splits the analyzed column and the explain-by columns into
			// measures and dimensions.
			Pair<ComputationMeasure[], ComputationDimension[]> colIndices = ComputationEngineConversion
					.convertExplainByColumnsToMeasuresDimensions(analyzeCol, explainByCols);
			ComputationMeasure[] computationMeasureArray = colIndices.getFirst();
			ComputationDimension[] computationDimensionArray = colIndices.getSecond();
			ComputationCriteria[] computationCriteriaArray = convertToComputationCriteriaArray(criteria);
			computationEngine.preLoadData(computationMeasureArray, computationDimensionArray, computationCriteriaArray);
		}
	}
	private ComputationMeasure convertToComputationMeasure(AnalyzeColumn analyzeCol) {
		if (analyzeCol != null) {
			return ComputationEngineConversion.convertAnalyzeColumnToComputatoinMeasure(analyzeCol);
		}
		return null;
	}

	private ComputationDimension[] convertToComputationDimensions(ExplainByColumn[] explainByCols, DBDetails dbDetails) {
		if (explainByCols != null && explainByCols.length > 0) {
			List<ComputationDimension> computationDimensionList = new ArrayList<>();
			for (ExplainByColumn explainByCol : explainByCols) {
				ComputationDimension computationDimension = ComputationEngineConversion
						.convertExplainColToComputationDim(explainByCol);
				computationDimensionList.add(computationDimension);
			}
			return computationDimensionList.toArray(new ComputationDimension[computationDimensionList.size()]);
		}
		return null;
	}

	/**
	 * Null or empty input both give null, so "no criteria" and "empty criteria" reach the
	 * computation engine the same way; otherwise each criterion maps to one entry in the same
	 * order.
	 */
	private ComputationCriteria[] convertToComputationCriteriaArray(DiagnosticCriteria[] diagnosticCriteria) {
		if (diagnosticCriteria != null && diagnosticCriteria.length > 0) {
			List<ComputationCriteria> computationCriteriaList = new ArrayList<>();
			for (DiagnosticCriteria criteria : diagnosticCriteria) {
				ComputationCriteria computationCriteria = ComputationEngineConversion
						.convertDiagnosticCriteriaToComputationCriteria(criteria);
				computationCriteriaList.add(computationCriteria);
			}
			return computationCriteriaList.toArray(new ComputationCriteria[computationCriteriaList.size()]);
		}
		return null;
	}

	/**
	 * Candidates are drawn from all columns in the analyzed column's cluster and table.
	 */
	private ExplainByColumn[] getExplainByColumns(AnalyzeColumn analyzeCol,DBDetails dbDetails) {
		List<ExplainByColumn> columns = new ArrayList<>();
		try {
			MetaDataInfo[] metaDataArr = DataModelAPI.getAllColumnsFromTable(dbDetails,analyzeCol.getClusterID(), analyzeCol.getTableID());
			for (MetaDataInfo mdf : metaDataArr) {
				// Excludes primary and lookup columns, the analyzed column itself, and date
				// columns.
				if (mdf.isPrimaryOrLookupColumn() || mdf.getColumnID().equals(analyzeCol.getColumnID())
						|| mdf.getColumnType().equals(ColumnType.DATE)) {
					continue;
				}
				Long clusterId = mdf.getClusterID();
				Long tableId = mdf.getTableID();
				Long columnId = mdf.getColumnID();
				String columnName = mdf.getColumnName();
				String tableName = mdf.getTableName();
				ColumnType columnType = mdf.getColumnType();
				Function function = null;
				// Measure-type columns use their scalar measure function, defaulting to SUM when
				// none is set; other columns take the scalar dimension function, which may remain
				// null.
				if (InsightFinderUtil.getMeasureColumnTypes().contains(columnType)) {
					function = mdf.getScalarMeasureFunction();
					if (function == null) {
						function = Function.SUM;
					}
				} else {
					function = mdf.getScalarDimensionFunction();
				}
				ExplainByColumn bestColumns = new ExplainByColumn(clusterId, tableId, columnId, tableName, columnName,columnType, function);
				columns.add(bestColumns);
			}
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Error while loading configuration: ", e);
		}
		return columns.toArray(new ExplainByColumn[0]);
	}
	private static final Logger LOGGER = Logger.getLogger(DiagnosticSQLiteEngine.class.getName());
}
