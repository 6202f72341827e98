/*
 * Produces trend, seasonality and forecast insights for each measure of a meta, using a date
 * dimension picked from the meta's dimensions. getInsightData first resolves the meta, which a
 * TimeSeriesInsightConfig may replace and whose date column it may pin by index. It then checks
 * each measure with validate and converts the measure, the date column and any criteria into
 * computation-engine types. Next it asks the engine for trend, seasonality and forecast in that
 * order, adding one insight per non-null result. Each engine call counts one CE_CALLS stat, and
 * any failure other than NLPException is wrapped as INSIGHT_FAILED.
 */
package com.zoho.nlp.insights.category.singledatecolumn;

import com.zoho.nlp.computationengine.ComputationEngine;
import com.zoho.nlp.computationengine.Seasonality;
import com.zoho.nlp.computationengine.Trend;
import com.zoho.nlp.computationengine.configuration.CEConfiguration;
import com.zoho.nlp.computationengine.configuration.TrendConfiguration;
import com.zoho.nlp.computationengine.data.ComputationCriteria;
import com.zoho.nlp.computationengine.data.ComputationDimension;
import com.zoho.nlp.computationengine.data.ComputationMeasure;
import com.zoho.nlp.computationengine.dataprocessor.util.CEdatefunctions;
import com.zoho.nlp.computationengine.params.SeasonalityParams;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.function.WindowFunction;
import com.zoho.nlp.insights.ComputationEngineConversion;
import com.zoho.nlp.insights.InsightStatsUtil;
import com.zoho.nlp.insights.QueryColumn;
import com.zoho.nlp.insights.configuration.InsightsOverallConfiguration;
import com.zoho.nlp.insights.dataholder.InsightCriteria;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.db.DBProp;
import com.zoho.nlp.computationengine.dataprocessor.util.QueryFunction;
import com.zoho.nlp.insights.db.meta.InsightMeta;
import com.zoho.nlp.insights.InsightExceptions;
import com.zoho.nlp.insights.finder.InsightConfiguration;
import com.zoho.nlp.insights.finder.DescriptiveIF;
import com.zoho.nlp.insights.finder.InsightFinderUtil;
import com.zoho.nlp.insights.finder.TimeSeriesInsightConfig;
import com.zoho.nlp.visualization.narration.InsightData;
import com.zoho.nlp.insights.insightdata.DescriptiveID;
import com.zoho.nlp.insights.insightdata.TimeSeriesForecastInsight;
import com.zoho.nlp.insights.insightdata.TimeSeriesSeasonalityInsight;
import com.zoho.nlp.insights.insightdata.TimeSeriesTrendInsight;
import com.zoho.nlp.insights.narration.InsightNarrationHolder;
import com.zoho.nlp.insights.narration.InsightNarrator;
import com.zoho.nlp.insights.narration.InsightsNarrationEngine;
import com.zoho.nlp.insights.stats.InsightsStatsOperation;
import com.zoho.nlp.insights.timeseries.ForecastResult;
import com.zoho.nlp.insights.timeseries.InsightForecastAPI;
import com.zoho.nlp.insights.timeseries.InsightForecastMeta;
import com.zoho.nlp.insights.timeseries.InsightTimeSeriesAPIFactory;
import com.zoho.nlp.insights.timeseries.ZLabsForecastAPI;
import com.zoho.nlp.scalarIdentifier.datamodel.Datatype;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TimeSeriesIF extends DescriptiveIF {
	private static final Logger LOGGER = Logger.getLogger(TimeSeriesIF.class.getName());

	private static final Integer DATE_POINT_LIMIT = 1000;
	private static final int FORECAST_POINTS = 3;

	public TimeSeriesIF(InsightMeta insightPCMeta, DBProp dbProp) {
		super(insightPCMeta, dbProp);
	}

	public TimeSeriesIF(InsightMeta insightPCMeta, InsightConfiguration insightConfiguration, DBProp dbProp) {
		super(insightPCMeta, insightConfiguration, dbProp);
	}

	/**
	 * Only measureCols[0] is checked, so callers pass one measure at a time. For example, a SUM
	 * measure with no window function, a non-PERCENT datatype and at least one date dimension in
	 * the second group passes, while the same measure typed PERCENT fails. With no date dimensions
	 * at all, the method returns false without touching the measure.
	 */
	public boolean validate(InsightMeasure[] measureCols, InsightDimension[] dimensionCols) {
		// The first group holds the date dimensions themselves, not indexes, despite the variable
		// name.
		InsightDimension[] dateColIndeces = InsightFinderUtil.getDateAndNonDateDimIndeces(dimensionCols).getFirst();
		if (dateColIndeces.length > 0) {
			InsightMeasure measureCol = measureCols[0];
			QueryFunction meaFun = InsightFinderUtil.getSQLFunction(measureCol.getFunction());
			// The aggregate function is derived from the measure's own function; a null result
			// fails validation through the null check below.
			QueryFunction grpMeaFun = InsightFinderUtil.getAggMeasureFunction(measureCol, meaFun);
			WindowFunction wf = measureCol.getWindowFunction() != null ? measureCol.getWindowFunction()
					.getWindowFunctionType() : null;
			// A missing window function counts the same as NORMAL.
			boolean noWindow = wf == null || wf.equals(WindowFunction.NORMAL);
			// True when at least one date dimension falls in the second group; getInsightData
			// later takes its default date column from that same group, so validation guarantees
			// that element exists.
			boolean notSeasonal = InsightFinderUtil.getSeasonalAndNonSeasonalDateDims(dateColIndeces).getSecond().length > 0;
			boolean notPercent = !(measureCol.getScalarDatatype() == Datatype.PERCENT);
			return notPercent && noWindow && notSeasonal &&
					grpMeaFun != null && (grpMeaFun == QueryFunction.SUM || grpMeaFun == QueryFunction.COUNT
							|| grpMeaFun == QueryFunction.DISTINCT_COUNT || grpMeaFun == QueryFunction.FORMULA || grpMeaFun == QueryFunction.AVG || grpMeaFun == QueryFunction.MIN
							|| grpMeaFun == QueryFunction.MAX || grpMeaFun == QueryFunction.MEDIAN
							|| grpMeaFun == QueryFunction.STANDARD_DEVIATION|| grpMeaFun == QueryFunction.MODE
							|| grpMeaFun == QueryFunction.PERCENTILE || grpMeaFun == QueryFunction.VARIANCE);
		}
		return false;
	}

	@Override
	public Boolean isThreadSafe() {
		return Boolean.TRUE;
	}

	@Override
	public String getInsightCategoryLabel() {
		return "DATE_INSIGHT_CATEGORY";
	}

	@Override
	public String getInsightSubCategoryLabel() {
		return "TREND";
	}

	private InsightForecastMeta getInsightForecastMeta(InsightMeasure measure, InsightDimension dateCol) {
		return new InsightForecastMeta(measure, dateCol, new InsightCriteria[0]);
	}

	/**
	 * True when the forecast API the factory returns for 0 and the service context is a
	 * ZLabsForecastAPI.
	 */
	private boolean useDefaultAPI() {
		InsightForecastAPI insightForecastAPI = InsightTimeSeriesAPIFactory.getInsightForecastAPI(0, dbProp.getServiceContext());
		return (insightForecastAPI instanceof ZLabsForecastAPI);
	}

	@Override
	public String getTimeStatsKey() {
		return "TIME_SERIES_INSIGHT";
	}

	@Override
	public String getDescriptiveNameForLog() {
		return "TIMESERIES";
	}

	@Override
	public InsightData[] getInsightData() throws NLPException {
		List<InsightData> insights = new ArrayList<InsightData>();
		InsightMeta insightMeta = insightPCMeta;
		// Results are collected into this list by the private overload, which is handed the
		// instance configuration so it can pick up a TimeSeriesInsightConfig.
		getInsightData(insightMeta, (InsightConfiguration) this.insightConfig, insights);
		return insights.toArray(new DescriptiveID[insights.size()]);
	}

	/**
	 * Returns the element noPointsIgnored + 1 from the end; for size 10 and noPointsIgnored 2 that
	 * is index 7. noPointsIgnored must be below the list size, or get throws.
	 */
	private Double getLastDisplayedValue(ArrayList<Double> values, int noPointsIgnored) {
		return values.get(values.size() - (noPointsIgnored + 1));
	}


	/**
	 * Appends to insightData instead of returning, so results from every valid measure build up in
	 * one list. Trend, seasonality and forecast are fetched on their own, and a null from one
	 * still lets the later ones run.
	 */
	@SuppressWarnings("deprecation")
	private void getInsightData(InsightMeta insightMeta, InsightConfiguration insightConfiguration, List<InsightData> insightData)
			throws NLPException {
		try {
			Integer targetDateColIndex = null;
			// The instanceof test alone already rejects null.
			if (insightConfiguration != null && insightConfiguration instanceof TimeSeriesInsightConfig) {
				TimeSeriesInsightConfig timeSeriesInsightConfig = (TimeSeriesInsightConfig) insightConfiguration;
				if (timeSeriesInsightConfig.getInsightMeta() != null) {
					insightMeta = timeSeriesInsightConfig.getInsightMeta();
				}
				// May stay null, in which case the date column is chosen from the dimensions
				// below.
				targetDateColIndex = timeSeriesInsightConfig.getTargetDateColIndex();
			}
			// A blacklisted meta adds nothing and leaves the list untouched.
			if (!insightMeta.isMetaBlackListed()) {
				InsightMeasure[] measureCols = insightMeta.getMeasures();
				InsightDimension[] dimensionCols = insightMeta.getDimensions();
				for (InsightMeasure measure : measureCols) {
					LOGGER.log(Level.INFO, "validating...");
					if (validate(new InsightMeasure[] { measure }, dimensionCols)) {
						LOGGER.log(Level.INFO, "validated");
						
						InsightDimension[] dateCols = InsightFinderUtil.getDateAndNonDateDimIndeces(dimensionCols).getFirst();
						// Default date column: the first dimension in the second group, which
						// validate has just proven non-empty.
						InsightDimension dateCol = InsightFinderUtil.getSeasonalAndNonSeasonalDateDims(dateCols).getSecond()[0];
						if(targetDateColIndex != null){
							// The target index points into the full dimensionCols array, not the
							// date-only subset, and the column it selects is not run through
							// validate.
							dateCol = dimensionCols[targetDateColIndex];
						}

						
						QueryColumn aggMeaCol = new QueryColumn(measure,InsightFinderUtil.getAggMeasureFunction(measure,QueryFunction.SUM));
						// The date grouping functions are used only when the non-default forecast
						// API is active, at the dateQueryColumn choice below.
						QueryFunction[] dateFuns = InsightFinderUtil
								.getDateGrpFunctions(dateCol, null, dbProp, insightMeta);
						
					useDefaultAPI();
					
					InsightsOverallConfiguration insightOverallConfiguration = dbProp.getInsightConfiguration();
					// One engine and one engine configuration serve all three calls for this
					// measure.
					ComputationEngine computationEngine = insightOverallConfiguration.getComputationEngine();
					ComputationMeasure computationMeasure = ComputationEngineConversion.convertInsightMeasureToComputatoinMeasure(measure);
					ComputationDimension computationDimension = ComputationEngineConversion.convertInsightDimToComputationDim(dateCol);
					TrendConfiguration trendConfiguration = new TrendConfiguration(TrendConfiguration.TrendScope.ZLABS_INSIGHTS);
					
					/** Convert InsightCriteria to ComputationCriteria if available **/
					ComputationCriteria[] computationCriterias = null;
					InsightCriteria[] insightCriterias = insightMeta.getCriteria();
					// Without criteria, computationCriterias stays null and is passed to the
					// engine as null rather than as an empty array.
					if(insightCriterias != null && insightCriterias.length > 0){
						List<ComputationCriteria> criteriaList = new ArrayList<>();;
						for(InsightCriteria criteria : insightCriterias){
							criteriaList.add(ComputationEngineConversion.convertInsightCriteriaToComputationCriteria(criteria));
						}
						computationCriterias = criteriaList.toArray(new ComputationCriteria[criteriaList.size()]);
					}
					/** Trend related insights **/
					Trend trendObj = computationEngine.getTrend(computationMeasure, computationDimension, computationCriterias, trendConfiguration, insightOverallConfiguration.getcNEngineConfiguration());
					// Counted whether or not the engine returned a trend.
					InsightStatsUtil.updateStats("CE_CALLS", 1, InsightsStatsOperation.INCREMENT);					
					if (trendObj != null) {
						ComputationEngineConversion.getTrendType(trendObj.getTrendType());
						InsightsNarrationEngine insightsNarrationEngine = new InsightsNarrationEngine();
						insightsNarrationEngine.getMeasureInsightGroup(measure,
								insightMeta.getCriteria(), insightMeta, getInsightCategoryLabel(), getInsightSubCategoryLabel(), dbProp);
						String currentDateTime = CEdatefunctions.getCurrentDateTime(computationDimension.getFunction(),dbProp.getInsightConfiguration().getcNEngineConfiguration().getTimeZone());
						List<InsightNarrationHolder> infoHolder = new ArrayList<InsightNarrationHolder>();
						// Builds a note only when excluding the ongoing date applies, judged from
						// the configuration flag, the trend result's own flag and the current
						// date-time in the date column's function and configured time zone.
						InsightNarrationHolder info = InsightNarrator.addInfoForExclOngDate(dbProp.getInsightConfiguration().getcNEngineConfiguration().isOngDateExcluded(), trendObj.isOngDateNeglected(), dateCol, currentDateTime);
						if (info != null) {
							infoHolder.add(info);
						}
						// The trend insight is built from the whole engine result together with
						// the measure and chosen date column.
						TimeSeriesTrendInsight timeSeriesTrendInsight = new TimeSeriesTrendInsight(insightMeta, insightOverallConfiguration, measure, dateCol, trendObj);
						insightData.add(timeSeriesTrendInsight);
					} else {
						LOGGER.log(Level.WARNING, "Trend Component is not deduced from ZLabs API");
					}
					
					/** SEASONALITY RELATED **/
					SeasonalityParams seasonalityParams = new SeasonalityParams(computationMeasure, computationDimension,
							 computationCriterias, insightOverallConfiguration.getcNEngineConfiguration());
					Seasonality seasonality = computationEngine.getSeasonality(seasonalityParams);
					InsightStatsUtil.updateStats("CE_CALLS", 1, InsightsStatsOperation.INCREMENT);
					CEConfiguration cNEngineConfiguration = insightOverallConfiguration.getcNEngineConfiguration();
					String currentDateTime = CEdatefunctions.getCurrentDateTime(computationDimension.getFunction(), cNEngineConfiguration.getTimeZone());
					List<InsightNarrationHolder> infoHolder = new ArrayList<InsightNarrationHolder>();
					
					// The default API works on the date column's actual values, while the others
					// use the grouping functions found earlier.
					QueryColumn dateQueryColumn = useDefaultAPI() ? new QueryColumn(dateCol, QueryFunction.ACTUAL) : new QueryColumn(dateCol, dateFuns);
					// Without a seasonality result, only the seasonality insight is skipped and
					// the forecast step still runs.
					if(seasonality != null){
						InsightNarrationHolder info = InsightNarrator.addInfoForExclOngDate(cNEngineConfiguration.isOngDateExcluded(),
								seasonality.isOngDateNeglected(), dateCol, currentDateTime);
						if (info != null) {
							infoHolder.add(info);
						}
						dateCol.getFunction();
						TimeSeriesSeasonalityInsight timeSeriesSeasonalityInsight = new TimeSeriesSeasonalityInsight(insightOverallConfiguration, measure, dateCol, seasonality);
						insightData.add(timeSeriesSeasonalityInsight);
					}

					/** Forecast related Insights **/
					ForecastResult forecastResult = computationEngine.getForecast(
							computationMeasure, computationDimension,
							computationCriterias, insightOverallConfiguration.getcNEngineConfiguration(), null);
					// Like the two earlier calls, this counts one CE_CALLS stat whatever the
					// result, so a valid measure always adds three.
					InsightStatsUtil.updateStats("CE_CALLS", 1, InsightsStatsOperation.INCREMENT);
					InsightsNarrationEngine insightsNarrationEngine = new InsightsNarrationEngine();
					insightsNarrationEngine.getMeasureInsightGroup(measure,
							insightMeta.getCriteria(), insightMeta, getInsightCategoryLabel(), getInsightSubCategoryLabel(), dbProp);
					
					dateCol.getFunction();
					// A null forecast adds nothing, leaving any trend or seasonality insight
					// already added for this measure.
					if(forecastResult != null){
						TimeSeriesForecastInsight timeSeriesForecastInsight = new TimeSeriesForecastInsight(insightOverallConfiguration, forecastResult, measure, dateCol);
						insightData.add(timeSeriesForecastInsight);
					}
				}
			}
			}
		} catch (NLPException ne) {
			// NLPException is rethrown as is, so its own error code survives instead of being
			// replaced by INSIGHT_FAILED.
			throw ne;
		} catch (Exception e) {
			// Any other exception, including runtime ones such as a bad target index, becomes
			// INSIGHT_FAILED with the original kept as the cause.
			throw new NLPException(InsightExceptions.INSIGHT_FAILED, e);
		}
	}
}
