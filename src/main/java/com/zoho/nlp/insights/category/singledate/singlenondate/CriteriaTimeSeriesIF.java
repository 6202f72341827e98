/*
 * Builds time-series insights for one measure split by the categories of a non-date column. For
 * each measure that passes validate, getInsightData picks a date column and a non-date column,
 * either from a CriteriaTimeSeriesInsightConfig or by its own choice, and hands them to
 * handleCriteriaTimeSeriesInsightsMultiThread1. That method asks the computation engine for a
 * per-category trend, seasonality and forecast, and turns each result into per-category insights.
 * For trend it also adds one summary insight listing rising, falling and flat categories and the
 * biggest gain and loss. Every engine call bumps the CE_CALLS stat, and failures other than
 * NLPException are rethrown as INSIGHT_FAILED.
 */
package com.zoho.nlp.insights.category.singledate.singlenondate;

import com.zoho.nlp.computationengine.CategoryDateTrend;
import com.zoho.nlp.computationengine.CategoryForecast;
import com.zoho.nlp.computationengine.CategorySeasonality;
import com.zoho.nlp.computationengine.CategorySeasonalityParams;
import com.zoho.nlp.computationengine.CategoryTrend;
import com.zoho.nlp.computationengine.ComputationEngine;
import com.zoho.nlp.insights.trend.TrendType;
import com.zoho.nlp.computationengine.Seasonality;
import com.zoho.nlp.computationengine.Trend;
import com.zoho.nlp.computationengine.configuration.CEConfiguration;
import com.zoho.nlp.computationengine.configuration.CategoryConfiguration;
import com.zoho.nlp.computationengine.configuration.TrendConfiguration;
import com.zoho.nlp.computationengine.data.ComputationCriteria;
import com.zoho.nlp.computationengine.data.ComputationDimension;
import com.zoho.nlp.computationengine.data.ComputationMeasure;
import com.zoho.nlp.computationengine.dataprocessor.util.CEdatefunctions;
import com.zoho.nlp.computationengine.params.CategoryDateTrendParams;
import com.zoho.nlp.computationengine.params.CategoryForecastParams;
import com.zoho.nlp.computationengine.params.CategoryTrendParams;
import com.zoho.nlp.criteria.CriteriaType;
import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.insights.ComputationEngineConversion;
import com.zoho.nlp.insights.InsightConstants;
import com.zoho.nlp.insights.InsightStatsUtil;
import com.zoho.nlp.insights.configuration.InsightsOverallConfiguration;
import com.zoho.nlp.insights.dataholder.InsightColumnUtil;
import com.zoho.nlp.insights.dataholder.InsightCriteria;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.db.DBProp;
import com.zoho.nlp.computationengine.dataprocessor.util.QueryFunction;
import com.zoho.nlp.insights.db.inmemory.sqlite.InsightSQLiteUtilAPI;
import com.zoho.nlp.insights.db.meta.InsightMeta;
import com.zoho.nlp.insights.InsightExceptions;
import com.zoho.nlp.insights.finder.CriteriaTimeSeriesInsightConfig;
import com.zoho.nlp.insights.finder.InsightConfiguration;
import com.zoho.nlp.insights.finder.DescriptiveIF;
import com.zoho.nlp.insights.finder.InsightFinderUtil;
import com.zoho.nlp.insights.insightdata.CategoryTimeSeriesTrendInsight;
import com.zoho.nlp.insights.insightdata.CriteriaTimeSeriesForecastInsight;
import com.zoho.nlp.insights.insightdata.CriteriaTimeSeriesSeasonalityInsight;
import com.zoho.nlp.insights.insightdata.CriteriaTimeSeriesTrendInsight;
import com.zoho.nlp.visualization.narration.InsightData;
import com.zoho.nlp.insights.insightdata.DescriptiveID;
import com.zoho.nlp.insights.narration.InsightNarrationHolder;
import com.zoho.nlp.insights.narration.InsightNarrator;
import com.zoho.nlp.insights.narration.InsightsNarrationEngine;
import com.zoho.nlp.insights.stats.InsightsStatsOperation;
import com.zoho.nlp.insights.timeseries.ForecastResult;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;
import com.zoho.nlp.scalarIdentifier.datamodel.Datatype;
import com.zoho.nlp.translation.datastructure.string.StringCriteria;
import com.zoho.nlp.translation.datastructure.string.StringIndvCriteria;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CriteriaTimeSeriesIF extends DescriptiveIF {

	private  static final String TREND_KEY = "trend";
	private  static final String SEASON_KEY = "season";

	private  static final Integer DATE_POINT_LIMIT = 1000;

	private List<String> upTrendList = new ArrayList<String>();
	private List<String> downTrendList = new ArrayList<String>();
	private List<String> noChangeTrendList = new ArrayList<String>();
	private List<String> bestCat;
	private Double bestCatPct;
	private List<String> worstCat;
	private Double worstCatPct;

	private static final Logger LOGGER = Logger
			.getLogger(CriteriaTimeSeriesIF.class.getName());

	public CriteriaTimeSeriesIF(InsightMeta insightPCMeta, DBProp dbProp) {
		super(insightPCMeta, dbProp);
		bestCat = new ArrayList<>();
		worstCat = new ArrayList<>();
	}

	public CriteriaTimeSeriesIF(InsightMeta insightPCMeta,
			InsightConfiguration insightConfiguration, DBProp dbProp) {
		super(insightPCMeta, insightConfiguration, dbProp);
		bestCat = new ArrayList<>();
		worstCat = new ArrayList<>();
	}

	/**
	 * Accepts a measure only if all of these hold: its aggregate function is one of the listed
	 * aggregates, it has no window calculation, its scalar type is not PERCENT, and at least one
	 * date and one non-date dimension exist. For example, SUM of sales with an order-date and a
	 * region dimension passes, while the same measure with only date dimensions fails because the
	 * non-date array is empty.
	 */
	public boolean validate(InsightMeasure measureCol,
			InsightDimension[] dimensionCols) {

		Pair<InsightDimension[], InsightDimension[]> dimIndeces = InsightFinderUtil
				.getDateAndNonDateDimIndeces(dimensionCols);
		InsightDimension[] dateColIndeces = dimIndeces.getFirst();
		InsightDimension[] nonDateColIndeces = dimIndeces.getSecond();

		// The aggregate function is derived in two steps: first the measure's SQL function, then
		// the function used when the measure is grouped.
		QueryFunction meaFun = InsightFinderUtil.getSQLFunction(measureCol
				.getFunction());
		QueryFunction grpMeaFun = InsightFinderUtil.getAggMeasureFunction(
				measureCol, meaFun);
		// Stays false when no grouped aggregate function can be derived, so such a measure is
		// rejected.
		boolean testMesure = false;
		if (grpMeaFun != null) {
			testMesure = grpMeaFun == QueryFunction.SUM
					|| grpMeaFun == QueryFunction.COUNT
					|| grpMeaFun == QueryFunction.DISTINCT_COUNT
					|| grpMeaFun == QueryFunction.FORMULA
					|| grpMeaFun == QueryFunction.AVG
					|| grpMeaFun == QueryFunction.MIN
					|| grpMeaFun == QueryFunction.MAX
					|| grpMeaFun == QueryFunction.MEDIAN
					|| grpMeaFun == QueryFunction.STANDARD_DEVIATION
					|| grpMeaFun == QueryFunction.MODE
					|| grpMeaFun == QueryFunction.PERCENTILE
					|| grpMeaFun == QueryFunction.VARIANCE;
		}
		boolean window = InsightFinderUtil.isWindowPresent(measureCol);
		boolean notPercent = (measureCol.getScalarDatatype() != Datatype.PERCENT);
		return notPercent
				&& !window
				&& dateColIndeces.length > 0
				&& nonDateColIndeces.length > 0
				&& testMesure;
	}

	@Override
	public Boolean isThreadSafe() {
		return true;
	}

	/**
	 * Fixed labels used to group the insights, key the timing stats and name this finder in logs;
	 * the same two labels are also passed to the narration engine for each category.
	 */
	@Override
	public String getInsightCategoryLabel() {
		return "CRITERIA_INSIGHT_CATEGORY";
	}

	@Override
	public String getInsightSubCategoryLabel() {
		return "TREND";
	}

	@Override
	public String getTimeStatsKey() {
		return "CRITERIA_TIME_SERIES_INSIGHT";
	}

	@Override
	public String getDescriptiveNameForLog() {
		return "TIMESERIES_FOR_CRITERIA";
	}

	/**
	 * Results are gathered in a list and copied into a DescriptiveID array, so every element added
	 * must be a DescriptiveID or toArray throws ArrayStoreException.
	 */
	@Override
	public InsightData[] getInsightData() throws NLPException {
		List<InsightData> insights = new ArrayList<>();
		InsightMeta insightMeta = insightPCMeta;
		getInsightData(insightMeta, (InsightConfiguration) this.insightConfig, insights);
		return insights.toArray(new DescriptiveID[insights.size()]);
	}

	/**
	 * Fills insights in place and returns nothing; a blacklisted meta adds no insights at all.
	 */
	private void getInsightData(InsightMeta insightMeta,
			InsightConfiguration insightConfiguration,
			List<InsightData> insights) throws NLPException {
		try {
			if (insightMeta.isMetaBlackListed()) {
				return;
			}
			Integer targetDateColIndex = null;
			Integer targetNonDateColIndex = null;
			// A CriteriaTimeSeriesInsightConfig may replace the meta and may fix which date and
			// non-date columns to use. Any other config type leaves both choices to the code
			// below.
			if (insightConfiguration != null
					&& insightConfiguration instanceof CriteriaTimeSeriesInsightConfig) {

				CriteriaTimeSeriesInsightConfig criteriaTimeSeriesInsightConfig = (CriteriaTimeSeriesInsightConfig) insightConfiguration;
				if (criteriaTimeSeriesInsightConfig.getInsightMeta() != null) {
					insightMeta = criteriaTimeSeriesInsightConfig
							.getInsightMeta();
				}
				targetDateColIndex = criteriaTimeSeriesInsightConfig
						.getTargetDateColIndex();
				targetNonDateColIndex = criteriaTimeSeriesInsightConfig
						.getTargetNonDateColIndex();
			}
			InsightMeasure[] measureCols = insightMeta.getMeasures();
			InsightDimension[] dimensionCols = insightMeta.getDimensions();

			// Each measure is validated against the full dimension list. The date/non-date split
			// is then recomputed for the measures that pass.
			for (int i = 0; i < measureCols.length; i++) {
				InsightMeasure measureCol = measureCols[i];
				LOGGER.log(Level.INFO, "validating...");
				if (validate(measureCol, dimensionCols)) {
					LOGGER.log(Level.INFO, "validated");
					Pair<InsightDimension[], InsightDimension[]> dimIndeces = InsightFinderUtil
							.getDateAndNonDateDimIndeces(dimensionCols);
					InsightDimension[] dateCols = dimIndeces.getFirst();
					InsightDimension[] nonDateCols = dimIndeces.getSecond();
					InsightDimension dateCol = null;
					InsightDimension nonDateCol = null;
					// The target index points into the full dimensionCols array, not into
					// dateCols. An index outside that array throws, and the exception is rethrown
					// as INSIGHT_FAILED.
					if (targetDateColIndex != null) {
						dateCol = dimensionCols[targetDateColIndex];
					} else {
						// Without a configured date column, the first non-seasonal date dimension
						// is used. If there is none, this measure is skipped and the loop moves on
						// to the next one.
						InsightDimension[] nonSeasonalDateCols = InsightFinderUtil
								.getSeasonalAndNonSeasonalDateDims(dateCols)
								.getSecond();
						if (nonSeasonalDateCols.length == 0) {
							continue;
						}
						dateCol = nonSeasonalDateCols[0];
					}
					if (targetNonDateColIndex != null) {
						nonDateCol = dimensionCols[targetNonDateColIndex];
					} else {
						// Without a configured non-date column, the column judged best for the
						// current database details is used as the category split.
						nonDateCol = (InsightDimension) InsightColumnUtil.getBestColumn(
								nonDateCols, dbProp.getdBDetails());
					}

					// Passes null as the category values, so the narration engine is never given
					// an explicit value list.
					handleCriteriaTimeSeriesInsightsMultiThread1(measureCol,
							dateCol, nonDateCol, null, insights, dbProp,
							insightMeta);

				}
			}
		} catch (NLPException ne) {
			throw ne;
		} catch (Exception ex) {
			throw new NLPException(InsightExceptions.INSIGHT_FAILED, ex);
		}
	}

	/**
	 * Runs up to four engine queries in order: category trend, date trend (only when the category
	 * trend is null), seasonality and forecast. Each non-null result appends insights to the
	 * shared list. All queries share the same converted measure, dimensions and criteria.
	 */
	private void handleCriteriaTimeSeriesInsightsMultiThread1(
			final InsightMeasure measureCol, final InsightDimension dateCol,
			final InsightDimension nonDateCol,
			String[] nonDateValues, final List<InsightData> insights,
			final DBProp dbProp, final InsightMeta insightMeta)
			throws Exception {

		InsightFinderUtil.getDateGrpFunctions(dateCol,
				null, dbProp, insightMeta);

		// Handle CriteriaTimeSeries in ComputationEngine
		InsightsOverallConfiguration insightConfiguration = dbProp
				.getInsightConfiguration();

		// The meta's criteria are converted once and applied to every engine call below.
		ComputationCriteria[] computationCriterias = ComputationEngineConversion
				.convertInsightCriteriaToComputationCriteria(insightMeta
						.getCriteria());
		ComputationEngine computationEngine = dbProp.getInsightConfiguration()
				.getComputationEngine();
		ComputationMeasure computationMeasure = ComputationEngineConversion
				.convertInsightMeasureToComputatoinMeasure(measureCol);
		ComputationDimension dateDim = ComputationEngineConversion
				.convertInsightDimToComputationDim(dateCol);
		ComputationDimension nonDateDim = ComputationEngineConversion
				.convertInsightDimToComputationDim(nonDateCol);
		// Stays null throughout. The seasonality and forecast category configuration therefore
		// gets null values, unlike the trend configuration, which takes the configured sorted
		// category values.
		String[] values = null;

		TrendConfiguration trendConfiguration = new TrendConfiguration(
				TrendConfiguration.TrendScope.ZLABS_INSIGHTS);

		// The trend query takes its categories from the configured sorted values, capped at
		// MAX_CATEGORY_INSIGHTS, with DEFAULT_VALUE_DATE_CATEGORY as the default value.
		CategoryConfiguration categoryConfiguration = new CategoryConfiguration(
				nonDateDim,
				dbProp.getInsightConfiguration().getSortedCategoryValues(),
				InsightConstants.MAX_CATEGORY_INSIGHTS,
				InsightConstants.DEFAULT_VALUE_DATE_CATEGORY);
	
		CategoryTrendParams categoryTrendParams = new CategoryTrendParams(
				computationMeasure, dateDim, nonDateDim, computationCriterias,
				insightConfiguration.getcNEngineConfiguration(),
				trendConfiguration, categoryConfiguration);
		// First try a per-category trend with the insights trend scope. If the engine returns
		// null, the else branch tries a date trend with OVERALL scope instead.
		CategoryTrend categoryTrend = computationEngine
				.getTrend(categoryTrendParams);
		InsightStatsUtil.updateStats("CE_CALLS", 1,
				InsightsStatsOperation.INCREMENT);
		CEConfiguration cNEngineConfiguration = insightConfiguration
				.getcNEngineConfiguration();

		List<InsightNarrationHolder> infoHolder = new ArrayList<>();
		if (categoryTrend != null) {
			// When ongoing-date exclusion applies, an info holder is added so the narration can
			// report that the current period was left out.
			String currentDateTime = CEdatefunctions.getCurrentDateTime(
					dateDim.getFunction(),
					cNEngineConfiguration.getTimeZone());
			InsightNarrationHolder info = InsightNarrator.addInfoForExclOngDate(
					cNEngineConfiguration.isOngDateExcluded(),
					categoryTrend.isOngDateNeglected(), dateCol,
					currentDateTime);
			if (info != null) {
				infoHolder.add(info);
			}
			// On this path the summary lists and percentages are computed here from the
			// per-category trends. On the fallback path the engine supplies them ready-made.
			List<String> upTrendList = new ArrayList<String>();
			List<String> downTrendList = new ArrayList<String>();
			List<String> noChangeTrendList = new ArrayList<String>();
			List<String> bestCat = new ArrayList<>();
			List<String> worstCat = new ArrayList<>();
			Double bestCatPct = null;
			Double worstCatPct = null;
			Map<String, Trend> categoryTrendMap = categoryTrend
					.getCategoryTrendMap();
			// Each category yields one trend insight and also feeds the best/worst and
			// up/down/flat tallies.
			for (String value : categoryTrendMap.keySet()) {

				new InsightsNarrationEngine()
						.getCriteriaInsightGroup(value, values, measureCol,
								nonDateCol, insightMeta,
								getInsightCategoryLabel(),
								getInsightSubCategoryLabel(), dbProp);
				if (categoryTrendMap.containsKey(value)) {
					categoryTrendMap.get(value)
							.getTrendType();
					CriteriaTimeSeriesTrendInsight criteriaTimeSeriesTrendInsight = new CriteriaTimeSeriesTrendInsight(
							insightMeta, measureCol, nonDateCol, dateCol,
							value, categoryTrendMap.get(value),
							insightConfiguration);
					insights.add(criteriaTimeSeriesTrendInsight);
					TrendType trend = categoryTrendMap.get(value)
							.getTrendType();
					Double chgInPct = categoryTrendMap.get(value)
							.getChangeInPct();
					// Categories with a null change get an insight but enter neither best/worst
					// nor any trend list. A zero change counts as neither best nor worst, though
					// its trend type is still recorded. Worked example: A=+20 gives best [A] at
					// 20. B=+35 gives [B] at 35. C=+35 ties and gives [B,C]. F=+Infinity is
					// skipped. D=-10 gives worst [D]. E=-40 replaces it with [E] at -40.
					if (chgInPct != null) {
						if (chgInPct > 0) {
							// get max, infinite changes are not taken as best
							if ((bestCatPct == null
									|| chgInPct > bestCatPct)
									&& chgInPct.doubleValue() != Double.POSITIVE_INFINITY
									&& chgInPct.doubleValue() != Double.NaN) {
								bestCat = new ArrayList<>();
								bestCat.add(value);
								bestCatPct = chgInPct;
							} else if (Objects.equals(chgInPct, bestCatPct)) {
								bestCat.add(value);
							}
						} else if (chgInPct < 0
								&& chgInPct.doubleValue() != Double.NEGATIVE_INFINITY
								&& chgInPct.doubleValue() != Double.NaN) {
							// get least
							if (worstCatPct == null || chgInPct < worstCatPct) {
								worstCat = new ArrayList<>();
								worstCat.add(value);
								worstCatPct = chgInPct;
							}
							else if (Objects.equals(chgInPct, worstCatPct)) {
								worstCat.add(value);
							}
						}

						if (trend != null) {
							// Trend types other than the three listed are not added to any list.
							switch (trend) {
							case UPTREND:
								upTrendList.add(value);
								break;
							case DOWNTREND:
								downTrendList.add(value);
								break;
							case FLAT:
								noChangeTrendList.add(value);
								break;
							}
						}

					}

				}
			}
			// The summary insight is added only when the engine reports a date range with both a
			// start and an end date.
			if (categoryTrend.getDateRange() != null) {
				String startDate = categoryTrend.getDateRange().getFirst();
				String endDate = categoryTrend.getDateRange().getSecond();
				if (startDate != null && endDate != null) {
					CategoryTimeSeriesTrendInsight categoryTimeSeriesTrendInsight = new CategoryTimeSeriesTrendInsight(
							insightConfiguration, categoryTrend, measureCol,
							nonDateCol, dateCol, bestCatPct, worstCatPct,
							upTrendList, downTrendList, noChangeTrendList,
							bestCat, worstCat, startDate, endDate, categoryTrend.isDateInMs());
					// The summary's dates are told by the date function the values are grouped by.
					Function refinedDateFun = new InsightSQLiteUtilAPI()
							.getBestGrpByDateFun(dateCol, dbProp, insightMeta);
					categoryTimeSeriesTrendInsight.setDateFunction(refinedDateFun);
					insights.add(categoryTimeSeriesTrendInsight);
				}
			}

		} else {

			// Fallback: the date trend is requested with the non-date and date dimensions in
			// swapped argument order, under OVERALL scope, and reuses the same category
			// configuration.
			trendConfiguration = new TrendConfiguration(TrendConfiguration.TrendScope.OVERALL);
			CategoryDateTrendParams categoryDateTrendParams = new CategoryDateTrendParams(
					computationMeasure, nonDateDim, dateDim, computationCriterias,
					insightConfiguration.getcNEngineConfiguration(),
					trendConfiguration, categoryConfiguration);
			CategoryDateTrend categoryDateTrend = computationEngine
					.getDateTrend(categoryDateTrendParams);
			InsightStatsUtil.updateStats("CE_CALLS", 1,
					InsightsStatsOperation.INCREMENT);
			if (categoryDateTrend != null) {
				String currentDateTime = CEdatefunctions.getCurrentDateTime(
						dateDim.getFunction(),
						cNEngineConfiguration.getTimeZone());
				InsightNarrationHolder info = InsightNarrator
						.addInfoForExclOngDate(
								cNEngineConfiguration.isOngDateExcluded(),
								categoryDateTrend.isOngDateNeglected(), dateCol,
								currentDateTime);
				if (info != null) {
					infoHolder.add(info);
				}
				Map<String, Trend> categoryTrendMap = categoryDateTrend
						.getCategoryTrendMap();
				// Per-category trend insights are built the same way as on the category-trend
				// path, but no tallies are computed here.
				for (String value : categoryTrendMap.keySet()) {
					new InsightsNarrationEngine()
							.getCriteriaInsightGroup(value, values, measureCol,
									nonDateCol, insightMeta,
									getInsightCategoryLabel(),
									getInsightSubCategoryLabel(), dbProp);

					if (categoryTrendMap.containsKey(value)) {
						categoryTrendMap.get(value)
								.getTrendType();
						CriteriaTimeSeriesTrendInsight criteriaTimeSeriesTrendInsight = new CriteriaTimeSeriesTrendInsight(
								insightMeta, measureCol, nonDateCol, dateCol,
								value, categoryTrendMap.get(value),
								insightConfiguration);
						insights.add(criteriaTimeSeriesTrendInsight);

					}
				}
				// The summary lists and best/worst percentages come directly from the engine's
				// date trend result.
				List<String> upTrendList = categoryDateTrend.getUpTrendList();
				List<String> downTrendList = categoryDateTrend
						.getDownTrendList();
				List<String> noChangeTrendList = categoryDateTrend
						.getNoChangeTrendList();
				List<String> bestCat = categoryDateTrend.getBestCat();
				List<String> worstCat = categoryDateTrend.getWorstCat();
				Double bestCatPct = categoryDateTrend.getBestCatPct();
				Double worstCatPct = categoryDateTrend.getWorstCatPct();
				// The date range is read straight away, and the summary is added only if both ends
				// are non-null.
				String startDate = categoryDateTrend.getDateRange().getFirst();
				String endDate = categoryDateTrend.getDateRange().getSecond();
				if (startDate != null && endDate != null) {
					Function refinedDateFun = new InsightSQLiteUtilAPI()
							.getBestGrpByDateFun(dateCol, dbProp, insightMeta);

					// categoryTrend is null on this path, so the summary's data reaches the
					// insight only through the lists, percentages and dates. The final argument is
					// the category trend's own flag on the category-trend path and true here.
					CategoryTimeSeriesTrendInsight categoryTimeSeriesTrendInsight = new CategoryTimeSeriesTrendInsight(
							insightConfiguration, categoryTrend, measureCol,
							nonDateCol, dateCol, bestCatPct, worstCatPct,
							upTrendList, downTrendList, noChangeTrendList,
							bestCat, worstCat, startDate, endDate, true);
					categoryTimeSeriesTrendInsight.setDateFunction(refinedDateFun);
					insights.add(categoryTimeSeriesTrendInsight);
				}
			}
		}

		// handle CategorySeasonality in ComputationEngine
		CategoryConfiguration categoryConfiguration1 = new CategoryConfiguration(
				nonDateDim, values, InsightConstants.MAX_CATEGORY_INSIGHTS,
				InsightConstants.DEFAULT_VALUE_DATE_CATEGORY);
		// Seasonality uses a category configuration whose values are null, with the same category
		// cap and default value as the trend query.
		CategorySeasonalityParams categorySeasonalityParams = new CategorySeasonalityParams(
				computationMeasure, dateDim, nonDateDim, computationCriterias,
				insightConfiguration.getcNEngineConfiguration(),
				categoryConfiguration1);
		CategorySeasonality categorySeasonality = computationEngine
				.getSeasonality(categorySeasonalityParams);
		InsightStatsUtil.updateStats("CE_CALLS", 1,
				InsightsStatsOperation.INCREMENT);
		// Computed whether or not seasonality is found, because it is needed only for the
		// ongoing-date info holder.
		String currentDateTime = CEdatefunctions.getCurrentDateTime(
				dateDim.getFunction(),
				cNEngineConfiguration.getTimeZone());
		List<InsightNarrationHolder> infoHolder1 = new ArrayList<>();
		if (categorySeasonality != null) {
			InsightNarrationHolder info = InsightNarrator.addInfoForExclOngDate(
					cNEngineConfiguration.isOngDateExcluded(),
					categorySeasonality.isOngDateNeglected(), dateCol,
					currentDateTime);
			if (info != null) {
				infoHolder1.add(info);
			}
			// Only categories with a non-null Seasonality produce an insight, and each insight
			// gets the grouping date function looked up for the date column.
			Map<String, Seasonality> categorySeasonalityMap = categorySeasonality
					.getCategorySeasonalityMap();
			for (String filterValue : categorySeasonalityMap.keySet()) {
				Seasonality seasonality = categorySeasonalityMap
						.get(filterValue);
				if (seasonality != null) {
					Function refinedDateFun = new InsightSQLiteUtilAPI()
							.getBestGrpByDateFun(dateCol, dbProp, insightMeta);
					CriteriaTimeSeriesSeasonalityInsight criteriaTimeSeriesSeasonalityInsight = new CriteriaTimeSeriesSeasonalityInsight(
							insightMeta, measureCol, nonDateCol, dateCol,
							filterValue,
							categorySeasonalityMap.get(filterValue),
							insightConfiguration);
					criteriaTimeSeriesSeasonalityInsight
							.setDateFunction(refinedDateFun);
					insights.add(criteriaTimeSeriesSeasonalityInsight);
				}
			}

		}

		// handle CategoryForecast in ComputationEngine
		CategoryForecastParams caregoryForecastParams = new CategoryForecastParams(
				computationMeasure, dateDim, nonDateDim, computationCriterias,
				insightConfiguration.getcNEngineConfiguration(),
				categoryConfiguration1);

		// The forecast reuses the seasonality category configuration.
		CategoryForecast categoryForecast = computationEngine
				.getForecast(caregoryForecastParams);
		InsightStatsUtil.updateStats("CE_CALLS", 1,
				InsightsStatsOperation.INCREMENT);
		if (categoryForecast != null) {
			Map<String, ForecastResult> categoryForecastMap = categoryForecast
					.getCategoryForecastMap();
			// Forecast insights are not given the date column. Their date context comes only from
			// the date function set after construction. Categories with a null result are skipped.
			for (String val : categoryForecastMap.keySet()) {
				ForecastResult forecastResult = categoryForecastMap.get(val);
				if (forecastResult != null) {
					Function refinedDateFun = new InsightSQLiteUtilAPI()
							.getBestGrpByDateFun(dateCol, dbProp, insightMeta);
					CriteriaTimeSeriesForecastInsight criteriaTimeSeriesForecastInsight = new CriteriaTimeSeriesForecastInsight(
							insightMeta, measureCol, nonDateCol, val,
							forecastResult, insightConfiguration);
					criteriaTimeSeriesForecastInsight
							.setDateFunction(refinedDateFun);
					insights.add(criteriaTimeSeriesForecastInsight);
				}
			}
		}
	}

	/**
	 * Builds an include-type criteria that keeps only the rows where the non-date column equals
	 * filterValue. For example, "East" gives one EQUALS condition with criteria values ["East"].
	 * It copies the column's identity, function and allowed functions so the criteria is valid for
	 * that column.
	 */
	private InsightCriteria constructInsightCriteria(
			InsightDimension nonDateCol, String filterValue) {

		Long clusterId = nonDateCol.getClusterID();
		Long tableID = nonDateCol.getTableID();
		Long columnId = nonDateCol.getColumnID();
		String tableName = nonDateCol.getTableName();
		String columnName = nonDateCol.getColumnName();
		ColumnType columnType = nonDateCol.getColumnType();
		Function function = nonDateCol.getFunction();
		// The column is filtered by individual values, and the single value condition is marked as
		// included.
		CriteriaType criteriaType = CriteriaType.INDIVIDUAL_VALUES;
		StringCriteria standardCriteria = new StringCriteria();
		StringIndvCriteria stringIndvCriteria = new StringIndvCriteria();
		stringIndvCriteria.setStringValue(filterValue);
		stringIndvCriteria.setCriteriaIncluded(true);
		stringIndvCriteria.setStringIndvCriteriaType(StringIndvCriteria.StringIndvCriteriaType.EQUALS);
		standardCriteria
				.setStringCriteria(new StringIndvCriteria[] { stringIndvCriteria });
		Boolean isCriteriaIncluded = true;
		InsightCriteria insightCriteria = new InsightCriteria(clusterId,
				tableID, columnId, tableName, columnName, columnType, function,
				criteriaType, standardCriteria, isCriteriaIncluded);
		insightCriteria.setAllFunctionsAllowed(nonDateCol
				.isAllFunctionsAllowed());
		insightCriteria.setAllowedFunctions(nonDateCol.getAllowedFunctions());
		insightCriteria.setCriteriaValues(new String[] { filterValue });
		return insightCriteria;
	}

}
