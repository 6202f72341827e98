/*
 * Produces aggregate and peak/valley insights for each eligible measure, split by one non-date
 * dimension along one date dimension. getInsightData resolves the meta and runs validate on every
 * measure. For each measure that passes, it picks a date column and the best non-date column. It
 * then asks the computation engine for a CategoryAggregate and a CategoryPeakValley, both built
 * from the same measure, dimensions, criteria and category configuration, and hands the pair to
 * InsightNarrator, which appends to the shared list. The run ends early when the meta reports
 * child tables.
 */
package com.zoho.nlp.insights.category.singledate.singlenondate;

import com.zoho.nlp.computationengine.CategoryAggregate;
import com.zoho.nlp.computationengine.CategoryPeakValley;
import com.zoho.nlp.computationengine.ComputationEngine;
import com.zoho.nlp.computationengine.configuration.CategoryConfiguration;
import com.zoho.nlp.computationengine.data.ComputationCriteria;
import com.zoho.nlp.computationengine.data.ComputationDimension;
import com.zoho.nlp.computationengine.data.ComputationMeasure;
import com.zoho.nlp.computationengine.params.CategoryAggregateParams;
import com.zoho.nlp.computationengine.params.CategoryPeakValleyParams;
import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.insights.ComputationEngineConversion;
import com.zoho.nlp.insights.InsightConstants;
import com.zoho.nlp.insights.InsightStatsUtil;
import com.zoho.nlp.insights.QueryColumn;
import com.zoho.nlp.insights.configuration.InsightsOverallConfiguration;
import com.zoho.nlp.insights.dataholder.InsightColumnUtil;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.datamodelapi.InsightsDataModelAPIFactory;
import com.zoho.nlp.insights.db.DBProp;
import com.zoho.nlp.computationengine.dataprocessor.util.QueryFunction;
import com.zoho.nlp.insights.db.inmemory.sqlite.InsightSQLiteUtilAPI;
import com.zoho.nlp.insights.db.meta.InsightMeta;
import com.zoho.nlp.insights.InsightExceptions;
import com.zoho.nlp.insights.finder.InsightConfiguration;
import com.zoho.nlp.insights.finder.DescriptiveIF;
import com.zoho.nlp.insights.finder.InsightFinderUtil;
import com.zoho.nlp.insights.finder.SingleDateNonDateAggInsightConfig;
import com.zoho.nlp.visualization.narration.InsightData;
import com.zoho.nlp.insights.insightdata.DescriptiveID;
import com.zoho.nlp.insights.narration.InsightNarrator;
import com.zoho.nlp.insights.stats.InsightsStatsOperation;
import com.zoho.nlp.scalarIdentifier.datamodel.Datatype;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * only One Dimension insight finder
 * 
 *
 */
public class SingleDateNonDateAggIF extends DescriptiveIF {

	private static final Logger LOGGER = Logger.getLogger(SingleDateNonDateAggIF.class.getName());

	public SingleDateNonDateAggIF(InsightMeta insightPCMeta, DBProp dbProp) {
		super(insightPCMeta, dbProp);
	}

	public SingleDateNonDateAggIF(InsightMeta insightPCMeta, InsightConfiguration insightConfiguration, DBProp dbProp) {
		super(insightPCMeta, insightConfiguration, dbProp);
	}

	/**
	 * Accepts a measure only when all of these hold: its aggregate is one of eight functions (SUM,
	 * COUNT, DISTINCT_COUNT, AVG, MIN, MAX, MEDIAN, STANDARD_DEVIATION), it has no window, its
	 * scalar type is not PERCENT, and the dimensions include at least one date and one non-date
	 * column. For example, a SUM measure over [OrderDate, Region] passes, while the same measure
	 * over [OrderDate] alone fails.
	 */
	public boolean validate(InsightMeasure measureCol, InsightDimension[] dimensionCols) {
		Pair<InsightDimension[], InsightDimension[]> dimIndeces = InsightFinderUtil.getDateAndNonDateDimIndeces(dimensionCols);
		InsightDimension[] dateColIndeces = dimIndeces.getFirst();
		InsightDimension[] nonDateColIndeces = dimIndeces.getSecond();

		QueryFunction meaFun = InsightFinderUtil.getSQLFunction(measureCol.getFunction());
		QueryFunction grpMeaFun = InsightFinderUtil.getAggMeasureFunction(measureCol, meaFun);
		// A null aggregate function is rejected before any comparison is made.
		boolean testMesure = grpMeaFun != null && (grpMeaFun == QueryFunction.SUM || grpMeaFun == QueryFunction.COUNT || grpMeaFun == QueryFunction.DISTINCT_COUNT
				|| grpMeaFun == QueryFunction.AVG || grpMeaFun == QueryFunction.MIN || grpMeaFun == QueryFunction.MAX || grpMeaFun == QueryFunction.MEDIAN
				|| grpMeaFun == QueryFunction.STANDARD_DEVIATION);
		boolean window = InsightFinderUtil.isWindowPresent(measureCol);
		boolean notPercent = measureCol.getScalarDatatype() != Datatype.PERCENT;
		// The dimension checks depend only on dimensionCols, so for a given meta they give the
		// same answer for every measure.
		return  notPercent && !window && testMesure && dateColIndeces.length > 0 && nonDateColIndeces.length > 0;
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
		return "GRAND_TOTAL";
	}

	@Override
	public String getTimeStatsKey() {
		return "SINGLE_DATE_NON_DATE_AGG_INSIGHT";
	}

	@Override
	public String getDescriptiveNameForLog() {
		return "CRITERIA_AGGREGATES";
	}

	@Override
	public InsightData[] getInsightData() throws NLPException {
		List<InsightData> insights = new ArrayList<>();
		InsightMeta insightMeta = insightPCMeta;
		getInsightData(insightMeta, (InsightConfiguration) this.insightConfig, insights);
		return insights.toArray(new DescriptiveID[insights.size()]);
	}

	/**
	 * Without a SingleDateNonDateAggInsightConfig, or when its meta is null, the instance meta is
	 * used.
	 */
	private void getInsightData(InsightMeta insightMeta, InsightConfiguration insightConfiguration, List<InsightData> insightData) throws NLPException {

		try {
			if (insightConfiguration != null && insightConfiguration instanceof SingleDateNonDateAggInsightConfig) {
				SingleDateNonDateAggInsightConfig singleDateNonDateAggInsightConfig = (SingleDateNonDateAggInsightConfig) insightConfiguration;
				if (singleDateNonDateAggInsightConfig.getInsightMeta() != null) {
					insightMeta = singleDateNonDateAggInsightConfig.getInsightMeta();
				}
			}
			InsightMeasure[] measureCols = insightMeta.getMeasures();
			InsightDimension[] dimensionCols = insightMeta.getDimensions();

			// Measures are handled one at a time in array order, and each can add insights
			// independently of the others.
			for (InsightMeasure measureCol : measureCols) {
				LOGGER.log(Level.INFO, "validating...");
				if (validate(measureCol, dimensionCols)) {
					LOGGER.log(Level.INFO, "validated");

					// The child-table check does not depend on the measure. When it is true, the
					// method returns at the first valid measure, before any insight has been
					// added, so the result is empty.
					if (insightMeta.hasChildTables(InsightsDataModelAPIFactory.getAnalyticsDataModelImpl(), dbProp.getdBDetails())) {
						return;
					}

					// The split and the column choice are repeated for every valid measure and
					// give the same columns each time, since they depend only on dimensionCols.
					Pair<InsightDimension[], InsightDimension[]> dimIndeces = InsightFinderUtil.getDateAndNonDateDimIndeces(dimensionCols);
					InsightDimension[] dateCols = dimIndeces.getFirst();
					InsightDimension[] nonDateCols = dimIndeces.getSecond();

					InsightSQLiteUtilAPI insightSQLiteUtilAPI = new InsightSQLiteUtilAPI();
					// This takes the first non-seasonal date dimension. With an empty non-seasonal
					// list the measure is skipped.
					InsightDimension[] nonSeasonalDateCols = InsightFinderUtil.getSeasonalAndNonSeasonalDateDims(dateCols).getSecond();
					if (nonSeasonalDateCols.length == 0) {
						continue;
					}
					InsightDimension dateColumn = nonSeasonalDateCols[0];
					// validate has ensured at least one non-date dimension exists, so
					// getBestColumn always has a candidate to choose from.
					InsightDimension nonDateColumn = (InsightDimension) InsightColumnUtil.getBestColumn(nonDateCols, dbProp.getdBDetails());

					// The grouping date function is chosen for this date column and meta, and the
					// narrator later receives it together with the engine results.
					Function refinedDateFun = insightSQLiteUtilAPI.getBestGrpByDateFun(dateColumn, dbProp, insightMeta);
					InsightFinderUtil.getSQLFunction(refinedDateFun);
					InsightsOverallConfiguration insightsOverallConfiguration = dbProp.getInsightConfiguration();

					ComputationEngine computationEngine = dbProp.getInsightConfiguration().getComputationEngine();

					ComputationMeasure computationMeasure = ComputationEngineConversion.convertInsightMeasureToComputatoinMeasure(measureCol);
					ComputationDimension dateDimension = ComputationEngineConversion.convertInsightDimToComputationDim(dateColumn);
					ComputationDimension nonDateDimension = ComputationEngineConversion.convertInsightDimToComputationDim(nonDateColumn);
					ComputationCriteria[] computationCriterias = ComputationEngineConversion.convertInsightCriteriaToComputationCriteria(insightMeta.getCriteria());

					// One category configuration, capped by InsightConstants.MAX_CATEGORY_INSIGHTS
					// and using the sorted category values from the overall configuration, is
					// passed to both engine requests.
					CategoryConfiguration categoryConfiguration = new CategoryConfiguration(nonDateDimension,
							dbProp.getInsightConfiguration().getSortedCategoryValues(),
							InsightConstants.MAX_CATEGORY_INSIGHTS, InsightConstants.DEFAULT_VALUE_DATE_CATEGORY);
					CategoryAggregateParams categoryAggregateParams = new CategoryAggregateParams(computationMeasure, dateDimension, nonDateDimension,
							computationCriterias, insightsOverallConfiguration.getcNEngineConfiguration(),
							categoryConfiguration);
					// getSum is called whatever the measure's own aggregate function is. Each
					// engine call increments the CE_CALLS statistic by one.
					CategoryAggregate categoryAggregate = computationEngine.getSum(categoryAggregateParams);
					InsightStatsUtil.updateStats("CE_CALLS", 1, InsightsStatsOperation.INCREMENT);

					CategoryPeakValleyParams categoryPeakValleyParams = new CategoryPeakValleyParams(computationMeasure, dateDimension, nonDateDimension,
							computationCriterias, insightsOverallConfiguration.getcNEngineConfiguration(),
							categoryConfiguration);
					categoryPeakValleyParams.setdateDimension(dateDimension);
					CategoryPeakValley categoryPeakValley = computationEngine.getPeakValley(categoryPeakValleyParams);
					InsightStatsUtil.updateStats("CE_CALLS", 1, InsightsStatsOperation.INCREMENT);

					new QueryColumn(dateColumn, QueryFunction.ACTUAL);

					// Narration needs both results. If either engine call returns null, this
					// measure yields nothing, but the loop continues with the next measure.
					if (categoryAggregate != null && categoryPeakValley != null) {
						InsightNarrator.getOnlyOneNonDateColAggInsightNarration2(measureCol, nonDateColumn, dateColumn, refinedDateFun,
								categoryAggregate, categoryPeakValley, dbProp, insightMeta, insightData);
					}

				}
			}

		} catch (NLPException ne) {
			// NLPException is rethrown as is; other exceptions become INSIGHT_FAILED, with a
			// message naming this date and non-date aggregate run.
			throw ne;
		} catch (Exception e) {
			throw new NLPException(InsightExceptions.INSIGHT_FAILED, e, "Exception occured while handling only one date and non date col agg insights");
		}
	}

}
