/*
 * Finds low variance insights: for each measure that passes validate, it computes the coefficient
 * of variation of that measure and emits a narrated insight when the value is at or below 15. The
 * value comes from the computation engine when the user property ZIA_INSIGHTS_CE_ENGINE_ENABLE is
 * true. Otherwise it comes from two separate database queries, one for the standard deviation and
 * one for the average. The public getInsights delegates to a private overload that may swap in the
 * meta held by a LowVarianceInsightConfig and appends results to a shared list. Any exception
 * raised during the search is wrapped in an NLPException with INSIGHT_FAILED.
 */
package com.zoho.nlp.insights.category.singlenondatecolumn;

import com.zoho.nlp.computationengine.CoEffVariation;
import com.zoho.nlp.computationengine.ComputationEngine;
import com.zoho.nlp.computationengine.data.ComputationCriteria;
import com.zoho.nlp.computationengine.data.ComputationDimension;
import com.zoho.nlp.computationengine.data.ComputationMeasure;
import com.zoho.nlp.computationengine.params.CoEffVariationParams;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.function.WindowFunction;
import com.zoho.nlp.genericnumber.GenericDouble;
import com.zoho.nlp.insights.ComputationEngineConversion;
import com.zoho.nlp.insights.InsightExceptions;
import com.zoho.nlp.insights.QueryColumn;
import com.zoho.nlp.insights.configuration.InsightsOverallConfiguration;
import com.zoho.nlp.insights.dataholder.InsightCriteria;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.dataholder.QueryData;
import com.zoho.nlp.insights.db.DBProp;
import com.zoho.nlp.insights.db.InsightDBAPIFactory;
import com.zoho.nlp.insights.db.InsightDBAPIInterface;
import com.zoho.nlp.computationengine.dataprocessor.util.QueryFunction;
import com.zoho.nlp.insights.db.QueryRowData;
import com.zoho.nlp.insights.db.meta.InsightMeta;
import com.zoho.nlp.insights.finder.InsightConfiguration;
import com.zoho.nlp.insights.finder.InsightFinder;
import com.zoho.nlp.insights.finder.InsightFinderUtil;
import com.zoho.nlp.insights.finder.LowVarianceInsightConfig;
import com.zoho.nlp.insights.group.InsightGroup;
import com.zoho.nlp.insights.narration.Insight;
import com.zoho.nlp.insights.narration.InsightNarrator;
import com.zoho.nlp.insights.narration.InsightsNarrationEngine;
import com.zoho.nlp.util.NLPUtil;

import java.util.ArrayList;
import java.util.List;

public class LowVarianceInsight extends InsightFinder {

	/**
	 * Upper bound, in percent, for the coefficient of variation; equality still counts as low, so
	 * 15.0 qualifies and 15.01 does not.
	 */
	private static final Double THRESHOLD_LOW_VARIANCE_PERCENTAGE = 15D; 
	
	public LowVarianceInsight(InsightMeta insightPCMeta, InsightDBAPIInterface insightDBAPIImpl, DBProp dbProp) {
		super(insightPCMeta, insightDBAPIImpl, dbProp);
	}
	
	public LowVarianceInsight(InsightMeta insightPCMeta, InsightConfiguration insightConfiguration, InsightDBAPIInterface insightDBAPIImpl, DBProp dbProp) {
		super(insightPCMeta, insightConfiguration, insightDBAPIImpl, dbProp);
	}
	
	/**
	 * A measure qualifies only when it has no window function or a NORMAL one, the dimensions hold
	 * exactly one non-date column, and its aggregate resolves to SUM, COUNT or DISTINCT_COUNT.
	 * Date dimensions are not counted, so one date plus one non-date column still passes.
	 */
	private boolean validate(InsightMeasure measureCol, InsightDimension[] dimensionCols) {
		InsightDimension[] nonDateCols = InsightFinderUtil.getDateAndNonDateDimIndeces(dimensionCols).getSecond();
		Function function = measureCol.getFunction();
		// The window function holder may be null, which is treated the same as NORMAL.
		WindowFunction wf = measureCol.getWindowFunction() != null ? measureCol.getWindowFunction().getWindowFunctionType() : null;
		boolean noWindow = wf == null || wf.equals(WindowFunction.NORMAL);
		QueryFunction sqlMeaFun = InsightFinderUtil.getSQLFunction(function);
		QueryFunction sqlMeaAggFun = InsightFinderUtil.getAggMeasureFunction(measureCol, sqlMeaFun);
		return noWindow && nonDateCols.length == 1 && (sqlMeaAggFun == QueryFunction.SUM || sqlMeaAggFun == QueryFunction.COUNT || sqlMeaAggFun == QueryFunction.DISTINCT_COUNT);
	}

	/**
	 * Uses the instance meta and configuration and returns an empty array when no measure
	 * qualifies.
	 */
	@Override
	public Insight[] getInsights() throws NLPException {
		List<Insight> insights = new ArrayList<Insight>();
		InsightMeta insightMeta = this.insightPCMeta;
		getInsights(insightMeta, this.insightConfiguration, insights);
		return insights.toArray(new Insight[insights.size()]);
	}
	
	@Override
	public Boolean isThreadSafe() {
		return Boolean.TRUE;
	}
	
	private void getInsights(InsightMeta insightMeta, InsightConfiguration insightConfiguration, List<Insight> insights) throws NLPException {
		try {
			// Only a LowVarianceInsightConfig with its own meta overrides the meta; other
			// configuration types are ignored, and instanceof already rejects null.
			if(insightConfiguration != null && insightConfiguration instanceof LowVarianceInsightConfig) {
				LowVarianceInsightConfig lowVarianceInsightConfig = (LowVarianceInsightConfig) insightConfiguration;
				if(lowVarianceInsightConfig.getInsightMeta() != null) {
					insightMeta = lowVarianceInsightConfig.getInsightMeta();
				}
			}
			// A blacklisted meta yields no insights for any measure.
			if(!insightMeta.isMetaBlackListed()) {
				InsightMeasure[] measureCols = insightMeta.getMeasures();
				InsightDimension[] dimensionCols = insightMeta.getDimensions();
				for (InsightMeasure measureCol : measureCols) {
					if(validate(measureCol, dimensionCols)) {
						// validate has already ensured exactly one non-date column, so index 0
						// below is that column.
						InsightDimension[] nonDateCols = InsightFinderUtil.getDateAndNonDateDimIndeces(dimensionCols).getSecond();
						InsightsOverallConfiguration insightOverallConfiguration = dbProp.getInsightConfiguration();
						// The engine path runs only when the user property is set; its default is
						// false.
						if(NLPUtil.getUserPropertyBooleanValue("ZIA_INSIGHTS_CE_ENGINE_ENABLE", false)) {
							ComputationEngine computationEngine = insightOverallConfiguration.getComputationEngine();
							ComputationMeasure computationMeasure = ComputationEngineConversion.convertInsightMeasureToComputatoinMeasure(measureCol);
							ComputationDimension computationDimension = ComputationEngineConversion.convertInsightDimToComputationDim(nonDateCols[0]);
							ComputationCriteria[] computationCriterias = null;
							InsightCriteria[] insightCriterias = insightMeta.getCriteria();
							// Criteria are converted one by one; when the meta has none, null is
							// passed to the engine rather than an empty array.
							if(insightCriterias != null && insightCriterias.length > 0) {
								List<ComputationCriteria> criteriaList = new ArrayList<>();
								for (InsightCriteria criteria : insightCriterias) {
									criteriaList.add(ComputationEngineConversion.convertInsightCriteriaToComputationCriteria(criteria));
								}
								computationCriterias =  criteriaList.toArray(new ComputationCriteria[criteriaList.size()]);
							}
							CoEffVariationParams coEffVariationParams = new CoEffVariationParams(computationMeasure, computationDimension, computationCriterias, insightOverallConfiguration.getcNEngineConfiguration());
							CoEffVariation coEffVariation = computationEngine.getCV(coEffVariationParams);
							Double coEffcientOfVariation = coEffVariation.getCv();
							// The engine result is compared directly against the same percent
							// threshold used by the query path.
							if(coEffcientOfVariation <= THRESHOLD_LOW_VARIANCE_PERCENTAGE) {
								GenericDouble roundOffPCT = new GenericDouble(coEffcientOfVariation);
								// Only the display format of the value is set to two digits; the
								// comparison above uses the unformatted value.
								roundOffPCT.setFormatDigits(2);
								InsightGroup insightGroup = new InsightsNarrationEngine().getMeasureInsightGroup(measureCol, insightMeta.getCriteria(), insightMeta, getInsightCategoryLabel(), getInsightSubCategoryLabel(), dbProp);
								Insight insight = InsightNarrator.getLowVarianceInsight(measureCol, nonDateCols[0], roundOffPCT, insightGroup, dbProp.getInsightConfiguration());
								insights.add(insight);
							}
						} else {
							// The standard deviation is requested with no grouping, filters or
							// ordering, so a single result row is expected.
							QueryColumn measureQueryColumn = new QueryColumn(measureCol, InsightFinderUtil.getAggMeasureFunction(measureCol, QueryFunction.STANDARD_DEVIATION));
							QueryColumn[] selectColumns = new QueryColumn[] {measureQueryColumn};
							// The database API is chosen by whether the measure is a formula
							// column, not taken from the instance field.
							InsightDBAPIInterface insightDBAPIImpl = InsightDBAPIFactory.getInsightDBAPIInterface(measureCol.isFormulaColumn());
							QueryData stdDeviationdata = insightDBAPIImpl.getQueryData(selectColumns, null, null, null, null, null, null, dbProp, insightMeta, Boolean.FALSE);
							Double standardDeviation = getValue(stdDeviationdata, measureQueryColumn);
							
							// The mean comes from a second, separate query using plain AVG.
							QueryColumn measureMeanQueryColumn = new QueryColumn(measureCol, QueryFunction.AVG);
							selectColumns = new QueryColumn[] {measureMeanQueryColumn};
							QueryData meanData = insightDBAPIImpl.getQueryData(selectColumns, null, null, null, null, null, null, dbProp, insightMeta, Boolean.FALSE);
							Double mean = getValue(meanData, measureMeanQueryColumn);
							
							// coefficient of variation as a percentage of the mean
							Double coefficientOfVariationPercent = Math.abs(standardDeviation / mean) * 100;
							// For example, a standard deviation of 12 and a mean of 100 give 12
							// percent, which passes. Because of Math.abs, a standard deviation of
							// 5 and a mean of -40 give 12.5 percent, which also passes.
							if(coefficientOfVariationPercent <= THRESHOLD_LOW_VARIANCE_PERCENTAGE) {
								GenericDouble roundOffPCT = new GenericDouble(coefficientOfVariationPercent);
								roundOffPCT.setFormatDigits(2);
								InsightGroup insightGroup = new InsightsNarrationEngine().getMeasureInsightGroup(measureCol, insightMeta.getCriteria(), insightMeta, getInsightCategoryLabel(), getInsightSubCategoryLabel(), dbProp);
								Insight insight = InsightNarrator.getLowVarianceInsight(measureCol, nonDateCols[0], roundOffPCT, insightGroup, dbProp.getInsightConfiguration());
								insights.add(insight);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			throw new NLPException(InsightExceptions.INSIGHT_FAILED, e);
		}
	}

	/**
	 * Looks up the column by its database alias in the only row and parses the text as a double;
	 * returns null when the result does not have exactly one row.
	 */
	private Double getValue(QueryData queryData, QueryColumn column) {
		QueryRowData[] queryRowData = queryData.getSQLRowData();
		if(queryRowData.length == 1) {
			Double value = Double.parseDouble(queryRowData[0].getData(column.getDBAliasColName()).getValue());
			return value;
		}
		return null;
	}
	
	/**
	 * The category and subcategory labels are passed to getMeasureInsightGroup when each insight's
	 * group is built.
	 */
	@Override
	public String getInsightCategoryLabel() {
		return "SINGLE_DIMENSION_INSIGHT_CATEGORY";
	}
	
	@Override
	public String getInsightSubCategoryLabel() {
		return "VARIANCE";
	}
	
	@Override
	public String getDescriptiveNameForLog() {
		return "LOW_VARIANCE_SINGLE_DIMENSION";
	}
}
