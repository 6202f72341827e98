/*
 * Finds peak and valley (min/max) insights for each category of one category column across a date
 * column. getInsightData can replace the meta from a CriteriaMinMaxInsightConfig and then
 * validates each measure. For a valid measure it picks the first non-seasonal date dimension and
 * the configured category dimension, then requests a CategoryPeakValley from the computation
 * engine. InsightNarrator turns that result into insights appended to the shared list. Processing
 * stops entirely if the meta has child tables.
 */
package com.zoho.nlp.insights.category.singledate.singlenondate;

import com.zoho.nlp.computationengine.CategoryPeakValley;
import com.zoho.nlp.computationengine.ComputationEngine;
import com.zoho.nlp.computationengine.configuration.CategoryConfiguration;
import com.zoho.nlp.computationengine.data.ComputationCriteria;
import com.zoho.nlp.computationengine.data.ComputationDimension;
import com.zoho.nlp.computationengine.data.ComputationMeasure;
import com.zoho.nlp.computationengine.params.CategoryPeakValleyParams;
import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.insights.ComputationEngineConversion;
import com.zoho.nlp.insights.InsightConstants;
import com.zoho.nlp.insights.InsightStatsUtil;
import com.zoho.nlp.insights.configuration.DescriptiveIOConf;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.datamodelapi.InsightsDataModelAPIFactory;
import com.zoho.nlp.insights.db.DBProp;
import com.zoho.nlp.computationengine.dataprocessor.util.QueryFunction;
import com.zoho.nlp.insights.db.inmemory.sqlite.InsightSQLiteUtilAPI;
import com.zoho.nlp.insights.db.meta.InsightMeta;
import com.zoho.nlp.insights.InsightExceptions;
import com.zoho.nlp.insights.finder.CriteriaMinMaxInsightConfig;
import com.zoho.nlp.insights.finder.DescriptiveIC;
import com.zoho.nlp.insights.finder.DescriptiveIF;
import com.zoho.nlp.insights.finder.InsightConf;
import com.zoho.nlp.insights.finder.InsightFinderUtil;
import com.zoho.nlp.insights.insightdata.DescriptiveID;
import com.zoho.nlp.insights.narration.InsightNarrator;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;
import com.zoho.nlp.trace.StringTrace;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CriteriaMinMaxIF extends DescriptiveIF {
	
	
	private static final Logger LOGGER = Logger.getLogger(CriteriaMinMaxIF.class.getName());
	

	public CriteriaMinMaxIF(InsightMeta insightPCMeta, DBProp dbProp) {
		super(insightPCMeta, dbProp);
	}
	
	public CriteriaMinMaxIF(InsightMeta insightPCMeta, DescriptiveIC insightConfiguration, DBProp dbProp) {
		super(insightPCMeta, insightConfiguration, dbProp);
	}

	/**
	 * Applies the same conditions as the forecast finder's check: the measure is not PERCENT, has
	 * no window, uses one of the listed aggregates, and the dimensions include at least one date
	 * and one non-date column. All conditions must hold, so reordering them does not change the
	 * result.
	 */
	public boolean validate(InsightMeasure measureCol, InsightDimension[] dimensionCols) {
		
		Pair<InsightDimension[], InsightDimension[]> dimIndeces = InsightFinderUtil.getDateAndNonDateDimIndeces(dimensionCols);
		InsightDimension[] dateColIndeces = dimIndeces.getFirst();
		InsightDimension[] nonDateColIndeces = dimIndeces.getSecond();
		
		QueryFunction meaFun = InsightFinderUtil.getSQLFunction(measureCol.getFunction());
		QueryFunction grpMeaFun = InsightFinderUtil.getAggMeasureFunction(measureCol, meaFun);
		
		boolean testMesure = grpMeaFun != null && (grpMeaFun == QueryFunction.SUM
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
				|| grpMeaFun == QueryFunction.VARIANCE
				);
				
		boolean window = InsightFinderUtil.isWindowPresent(measureCol);
		boolean notPercent = measureCol.getColumnType()!= ColumnType.PERCENT;
		return (notPercent && !window && testMesure && dateColIndeces.length>0 && nonDateColIndeces.length>0);
	}
	
	
	/**
	 * No instance fields are declared here, and each getInsightData call fills its own list.
	 */
	@Override
	public Boolean isThreadSafe() {
		return Boolean.TRUE;
	}

	/**
	 * Constant labels for category grouping, logs and timing stats; getTimeStatsKey also keys the
	 * "Validated" trace below.
	 */
	@Override
	public String getInsightCategoryLabel() {
		return "CRITERIA_INSIGHT_CATEGORY";
	}

	@Override
	public String getInsightSubCategoryLabel() {
		return "GRAND_TOTAL";
	}

	@Override
	public String getDescriptiveNameForLog() {
		return "CRITERIA_MIN_MAX";
	}

	@Override
	public String getTimeStatsKey() {
		return "CRITERIA_MIN_MAX_INSIGHT";
	}

	
	/**
	 * Returns an empty array when no measure passes validation, or when the meta has child tables
	 * before any insight is added.
	 */
	@Override
	public DescriptiveID[] getInsightData() throws NLPException {
		List<DescriptiveID> insights = new ArrayList<>();
		InsightMeta insightMeta = insightPCMeta;
		getInsightData(insightMeta, insightConfig, insights);
		return insights.toArray(new DescriptiveID[insights.size()]);
	}

	/**
	 * Only the meta is taken from the configuration; there are no target indices or API choices
	 * here. An NLPException is rethrown as is, and any other exception is wrapped as
	 * INSIGHT_FAILED with a message.
	 */
	private void getInsightData(InsightMeta insightMeta, InsightConf insightConf, List<DescriptiveID> insightData) throws NLPException {
	
		try {
			if(insightConf != null && insightConf instanceof CriteriaMinMaxInsightConfig) {
				CriteriaMinMaxInsightConfig criteriaMinMaxInsightConfig = (CriteriaMinMaxInsightConfig) insightConf;
				if(criteriaMinMaxInsightConfig.getInsightMeta() !=null) {
					insightMeta = criteriaMinMaxInsightConfig.getInsightMeta();
				}
			}
			InsightMeasure[] measureCols = insightMeta.getMeasures();
			InsightDimension[] dimensionCols = insightMeta.getDimensions();
			
			for( InsightMeasure measureCol : measureCols) {
				
				LOGGER.log(Level.INFO, "validating...");
				if(validate(measureCol, dimensionCols)) {
					
					insightsTracer.addMessageAction(InsightStatsUtil.getDisplayStatsConstants(getTimeStatsKey()), new StringTrace("Validated"));
					LOGGER.log(Level.INFO, "validated");
					
					// This returns from the whole method, ending the loop over the remaining
					// measures. Insights narrated for earlier measures stay in the list. The check
					// runs only after a measure has passed validation.
					if(insightMeta.hasChildTables(InsightsDataModelAPIFactory.getAnalyticsDataModelImpl(), dbProp.getdBDetails())) {
						return;
					}
					
					Pair<InsightDimension[], InsightDimension[]> dimIndeces = InsightFinderUtil.getDateAndNonDateDimIndeces(dimensionCols);
					InsightDimension[] dateCols = dimIndeces.getFirst();
					InsightDimension[] nonDateCols = dimIndeces.getSecond();
					InsightSQLiteUtilAPI insightSQLiteUtilAPI =  new InsightSQLiteUtilAPI();
					
					DescriptiveIOConf insightsOverallConfiguration = (DescriptiveIOConf) dbProp.getInsightConfiguration();
					
					// The first non-seasonal date dimension is always used here, with no
					// configured override. If there is none, the measure is skipped.
					InsightDimension[] nonSeasonalDateCols = InsightFinderUtil.getSeasonalAndNonSeasonalDateDims(dateCols).getSecond();
					if(nonSeasonalDateCols.length == 0) {
						continue;
					}
					InsightDimension dateColumn = nonSeasonalDateCols[0];
					// The category column always comes from the overall DescriptiveIOConf, as do
					// the sorted category values used below.
					InsightDimension nonDateColumn = insightsOverallConfiguration.getCategoryDimension();
					// The chosen date grouping function is passed to the narrator with the result.
					Function refinedDateFun = insightSQLiteUtilAPI.getBestGrpByDateFun(dateColumn, dbProp, insightMeta);
					InsightFinderUtil.getSQLFunction(refinedDateFun);

					ComputationEngine computationEngine =  dbProp.getInsightConfiguration().getComputationEngine();
					ComputationMeasure computationMeasure = ComputationEngineConversion.convertInsightMeasureToComputatoinMeasure(measureCol);
					ComputationDimension dateDimension =  ComputationEngineConversion.convertInsightDimToComputationDim(dateColumn);
					ComputationDimension nonDateDimension = ComputationEngineConversion.convertInsightDimToComputationDim(nonDateColumn);
					// The meta's criteria are passed on so the peak and valley search runs under
					// the same filters as the meta.
					ComputationCriteria[] computationCriterias = ComputationEngineConversion.convertInsightCriteriaToComputationCriteria(insightMeta.getCriteria());
					// The category configuration is capped at MAX_CATEGORY_INSIGHTS, and
					// DEFAULT_VALUE_DATE_CATEGORY is supplied as its default value.
					CategoryConfiguration categoryConfiguration = new CategoryConfiguration(nonDateDimension, insightsOverallConfiguration.getSortedCategoryValues(), InsightConstants.MAX_CATEGORY_INSIGHTS, InsightConstants.DEFAULT_VALUE_DATE_CATEGORY);
					CategoryPeakValleyParams categoryPeakValleyParams = new CategoryPeakValleyParams(computationMeasure, dateDimension, nonDateDimension, computationCriterias, insightsOverallConfiguration.getcNEngineConfiguration(), categoryConfiguration);
					categoryPeakValleyParams.setdateDimension(dateDimension);
					CategoryPeakValley categoryPeakValley = computationEngine.getPeakValley(categoryPeakValleyParams);
					// A null result adds nothing. Otherwise the narrator appends directly into
					// insightData, so this method adds no insights itself.
					if (categoryPeakValley != null) {
						LOGGER.log(Level.INFO, "Computation Output is not null");
						InsightNarrator.getCriteriaMinMaxInsightNarration(measureCol, nonDateColumn, dateColumn, refinedDateFun,
								categoryPeakValley, dbProp, insightMeta, insightData);
					}
				}
			}
		}
		catch(NLPException ne) {
			throw ne;
		}
		catch (Exception e) {
			throw new NLPException(InsightExceptions.INSIGHT_FAILED, e, "Exception occured while handling criteria min max insights");
		}
	}
	
	

}
