/*
 * Finds, for each SUM measure, the strongest positively and negatively correlated entities of one
 * non-date dimension over one date dimension, and turns them into narrated insights.
 * getInsightData hands the instance configuration to the private worker. The worker resolves the
 * meta, target columns and correlation algorithm, filters measures with getValidMeasures, runs a
 * single CorrelationFinder and passes its two result maps to InsightNarrator. Nothing is produced
 * when the meta is blacklisted, when date or non-date dimensions are missing, when no date column
 * can be chosen, or when no measure passes the filter.
 */
package com.zoho.nlp.insights.category.singledate.singlenondate;

import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.function.WindowFunction;
import com.zoho.nlp.insights.configuration.InsightsOverallConfiguration;
import com.zoho.nlp.insights.correlation.CorrelatedEntity;
import com.zoho.nlp.insights.correlation.CorrelationAlgorithm;
import com.zoho.nlp.insights.correlation.CorrelationFinder;
import com.zoho.nlp.insights.dataholder.InsightColumnUtil;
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
import com.zoho.nlp.insights.finder.MeasureCategoryValCorrelationInsightConfig;
import com.zoho.nlp.visualization.narration.InsightData;
import com.zoho.nlp.insights.insightdata.DescriptiveID;
import com.zoho.nlp.insights.narration.InsightNarrator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * only One Dimension insight finder
 * 
 *
 */
public class MeasureCategoryValCorrelationIF extends DescriptiveIF {

	private static final Logger LOGGER = Logger.getLogger(MeasureCategoryValCorrelationIF.class.getName());

	public MeasureCategoryValCorrelationIF(InsightMeta insightMeta, DBProp dbProp) {
		super(insightMeta, dbProp);
	}

	public MeasureCategoryValCorrelationIF(InsightMeta insightMeta, InsightConfiguration insightConfiguration, DBProp dbProp) {
		super(insightMeta, insightConfiguration, dbProp);
	}

	/**
	 * Keeps, in input order, the measures whose aggregate function resolves to SUM and that have
	 * no window function or a NORMAL one; an empty input gives an empty array.
	 */
	private InsightMeasure[] getValidMeasures(InsightMeasure[] measureCols) {
		List<InsightMeasure> validMeasures = new ArrayList<>();
		for (InsightMeasure measureCol : measureCols) {
			Function function = measureCol.getFunction();
			// A missing window function object counts as no window, and the null check guards the
			// call to getWindowFunctionType.
			WindowFunction windowFunction = measureCol.getWindowFunction() != null ? measureCol.getWindowFunction().getWindowFunctionType() : null;

			QueryFunction sqlMeaFun = InsightFinderUtil.getSQLFunction(function);
			// The SQL form of the measure's function is mapped to the aggregate actually applied;
			// for example, a measure whose aggregate resolves to AVG is dropped even without a
			// window.
			QueryFunction sqlMeaAggFun = InsightFinderUtil.getAggMeasureFunction(measureCol, sqlMeaFun);
			// only SUM measures without a window function are supported
			if ((windowFunction == null || windowFunction.equals(WindowFunction.NORMAL)) && sqlMeaAggFun == QueryFunction.SUM) {
				validMeasures.add(measureCol);
			}
		}

		return validMeasures.toArray(new InsightMeasure[validMeasures.size()]);
	}

	@Override
	public Boolean isThreadSafe() {
		return true;
	}

	@Override
	public String getInsightCategoryLabel() {
		return "CRITERIA_INSIGHT_CATEGORY";
	}

	@Override
	public String getInsightSubCategoryLabel() {
		return "CORRELATION";
	}

	@Override
	public String getTimeStatsKey() {
		return "MEASURE_CATEGORY_VAL_CORRELATION_INSIGHT";
	}

	@Override
	public String getDescriptiveNameForLog() {
		return "CORRELATION_BTW_CRITERIA";
	}

	@Override
	public InsightData[] getInsightData() throws NLPException {
		List<InsightData> insightData = new ArrayList<>();
		InsightMeta insightMeta = insightPCMeta;

		// The instance configuration may be null or of another subclass; the worker then keeps the
		// instance meta and the default algorithm.
		getInsighData(insightMeta, (InsightConfiguration) this.insightConfig, insightData);
		// Each narrated element must be a DescriptiveID, since storing any other InsightData type
		// into a DescriptiveID array raises ArrayStoreException.
		return insightData.toArray(new DescriptiveID[insightData.size()]);
	}

	private void getInsighData(InsightMeta insightMeta, InsightConfiguration insightConfiguration, List<InsightData> insights) throws NLPException {

		try {

			Integer dateColIndex = null;
			Integer nonDateColIndex = null;

			// The overall configuration's algorithm is the default; it is replaced below only when
			// a matching config names its own.
			CorrelationAlgorithm correlationAlg = dbProp.getInsightConfiguration().getCorrelationAlgorithm();

			// A MeasureCategoryValCorrelationInsightConfig supplies the meta and optional target
			// date and non-date indexes, and its meta replaces the one passed in.
			if (insightConfiguration != null && insightConfiguration instanceof MeasureCategoryValCorrelationInsightConfig) {
				MeasureCategoryValCorrelationInsightConfig criteriaCorrelationInsightConfig = (MeasureCategoryValCorrelationInsightConfig) insightConfiguration;
				insightMeta = criteriaCorrelationInsightConfig.getInsightMeta();
				dateColIndex = criteriaCorrelationInsightConfig.getTargetDateColIndex();
				nonDateColIndex = criteriaCorrelationInsightConfig.getTargetNonDateColIndex();

				if (criteriaCorrelationInsightConfig.getCorrelationAlgorithm() != null) {
					correlationAlg = criteriaCorrelationInsightConfig.getCorrelationAlgorithm();
				}
			}

			if (!insightMeta.isMetaBlackListed()) {

				InsightMeasure[] measureCols = insightMeta.getMeasures();
				InsightDimension[] dimensionCols = insightMeta.getDimensions();
				// Splits the dimensions into date and non-date groups; the target indexes below
				// point into the full dimensionCols array, not into these groups.
				Pair<InsightDimension[], InsightDimension[]> dimIndeces = InsightFinderUtil.getDateAndNonDateDimIndeces(dimensionCols);
				InsightDimension[] dateCols = dimIndeces.getFirst();
				InsightDimension[] nonDateCols = dimIndeces.getSecond();
				if (dateCols.length > 0 && nonDateCols.length > 0) {

					InsightDimension dateColumn = null;
					// Without a target index, the first non-seasonal date dimension is used. If
					// every date dimension is seasonal, nothing is added.
					if (dateColIndex != null) {
						// For example, with dimensions [Region, OrderDate] a target date index of
						// 1 selects OrderDate; the caller must give an in-range index of a date
						// dimension.
						dateColumn = dimensionCols[dateColIndex];
					} else {
						// ignoring seasonal date dims.
						InsightDimension[] nonSeasonalDateCols = InsightFinderUtil.getSeasonalAndNonSeasonalDateDims(dateCols).getSecond();
						if (nonSeasonalDateCols.length == 0) {
							return;
						}
						dateColumn = nonSeasonalDateCols[0];
					}

					InsightDimension nonDateColumn = null;
					if (nonDateColIndex != null) {
						nonDateColumn = dimensionCols[nonDateColIndex];
					} else {
						// Without a target index, InsightColumnUtil.getBestColumn picks one of the
						// non-date dimensions, using the database details.
						nonDateColumn = (InsightDimension) InsightColumnUtil.getBestColumn(nonDateCols, dbProp.getdBDetails());
					}

					LOGGER.log(Level.INFO, "validating...");
					InsightMeasure[] validatedMeasures = getValidMeasures(measureCols);
					LOGGER.log(Level.INFO, "validated");
					// All valid measures go to one CorrelationFinder call, so every measure is
					// correlated against the same date and non-date columns.
					if (validatedMeasures.length > 0) {
						InsightsOverallConfiguration insightOverallConfiguration = dbProp.getInsightConfiguration();

						CorrelationFinder correlationFinder = new CorrelationFinder(correlationAlg, dbProp);
						InsightCriteria[] criterias = insightMeta.getCriteria();
						// The meta's criteria are passed along. The engine and its configuration
						// come from the overall configuration, while the algorithm may come from
						// the insight config.
						correlationFinder.populateCorrelation(validatedMeasures, nonDateColumn, dateColumn, criterias,
								insightOverallConfiguration.getComputationEngine(), correlationAlg, insightOverallConfiguration.getcNEngineConfiguration());
						// Both maps are read after populateCorrelation has run; each maps a
						// measure to its strongest correlated entity in one direction.
						Map<InsightMeasure, CorrelatedEntity> meaVSStrongPosCorrCatVals = correlationFinder.getStrongestPositiveCorrelatedMap();
						Map<InsightMeasure, CorrelatedEntity> meaVSStrongNegCorrCatVals = correlationFinder.getStrongestNegativeCorrelatedMap();

						// The narrator appends its insights straight into the shared list, which
						// getInsightData then converts to an array.
						InsightNarrator.getOnlyOneNonDateColCorrelationInsightNarrationViz(meaVSStrongPosCorrCatVals, meaVSStrongNegCorrCatVals, nonDateColumn,
								dbProp, insights);
					}
				}
			}

		} catch (NLPException ne) {
			// NLPException passes through unchanged. Any other exception, including runtime ones
			// such as an out-of-range target index, is wrapped as INSIGHT_FAILED.
			throw ne;
		} catch (Exception e) {
			throw new NLPException(InsightExceptions.INSIGHT_FAILED, e);
		}
	}

}
