/*
 * Finds how a summed or counted measure is spread across the values of each non-date dimension,
 * and turns that spread into narrated insights. getInsights picks the meta to use, runs validate
 * on every measure, and calls doParetoAnalysis for each valid measure and non-date dimension pair.
 * All of these calls append to one shared list. doParetoAnalysis gets per-category values and
 * percentages in one of two ways: from the computation engine when the
 * ZIA_INSIGHTS_CE_ENGINE_ENABLE user property is true, or otherwise from two database queries. It
 * then narrates either the 25/50/75 percent contributor buckets or the single top contributor,
 * depending on how many category values there are.
 */
package com.zoho.nlp.insights.category.singlenondatecolumn;

import com.zoho.nlp.computationengine.CategoryConcentration;
import com.zoho.nlp.computationengine.ComputationEngine;
import com.zoho.nlp.computationengine.data.ComputationCriteria;
import com.zoho.nlp.computationengine.data.ComputationDimension;
import com.zoho.nlp.computationengine.data.ComputationMeasure;
import com.zoho.nlp.computationengine.params.CategoryConcentrationParams;
import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.function.WindowFunction;
import com.zoho.nlp.genericnumber.Numeric;
import com.zoho.nlp.insights.ComputationEngineConversion;
import com.zoho.nlp.insights.InsightExceptions;
import com.zoho.nlp.insights.QueryColumn;
import com.zoho.nlp.insights.concentration.Concentration;
import com.zoho.nlp.insights.concentration.ConcentrationValue;
import com.zoho.nlp.insights.configuration.InsightsOverallConfiguration;
import com.zoho.nlp.insights.dataholder.CellInfo;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.dataholder.QueryData;
import com.zoho.nlp.insights.db.DBProp;
import com.zoho.nlp.insights.db.InsightDBAPIFactory;
import com.zoho.nlp.insights.db.InsightDBAPIInterface;
import com.zoho.nlp.computationengine.dataprocessor.util.QueryFunction;
import com.zoho.nlp.insights.db.QueryRowData;
import com.zoho.nlp.insights.db.inmemory.sqlite.InsightSQLiteUtil;
import com.zoho.nlp.insights.db.meta.InsightMeta;
import com.zoho.nlp.insights.finder.InsightConfiguration;
import com.zoho.nlp.insights.finder.InsightFinder;
import com.zoho.nlp.insights.finder.InsightFinderUtil;
import com.zoho.nlp.insights.finder.ParetoAnalysisInsightConfig;
import com.zoho.nlp.insights.group.InsightGroup;
import com.zoho.nlp.insights.narration.Insight;
import com.zoho.nlp.insights.narration.InsightNarrator;
import com.zoho.nlp.insights.narration.InsightsNarrationEngine;
import com.zoho.nlp.scalarIdentifier.datamodel.Datatype;
import com.zoho.nlp.util.NLPUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Class to find concentration amongst a Dimension for a specific Measure.
 *
 */
public class ParetoAnalysisInsight extends InsightFinder {
	
	/**
	 * Constant for minimum number of values of a dimension for grouping into buckets in narration.
	 */
	private static final Integer MIN_INTEGER_FOR_TOPBOT_NARRATION = 5; 
	
	public ParetoAnalysisInsight(InsightMeta insightPCMeta, InsightDBAPIInterface insightDBAPIImpl, DBProp dbProp) {
		super(insightPCMeta, insightDBAPIImpl, dbProp);
	}

	public ParetoAnalysisInsight(InsightMeta insightPCMeta, InsightConfiguration insightConfiguration, InsightDBAPIInterface insightDBAPIImpl, DBProp dbProp) {
		super(insightPCMeta, insightConfiguration, insightDBAPIImpl, dbProp);
	}

	/**
	 * Builds a fresh list on each call, so no results carry over between calls. It starts from the
	 * meta given at construction, which the private overload may replace.
	 */
	@Override
	public Insight[] getInsights() throws NLPException {
		List<Insight> insights = new ArrayList<Insight>();
		InsightMeta insightMeta = this.insightPCMeta;
		getInsights(insightMeta, insightConfiguration, insights);
		return insights.toArray(new Insight[insights.size()]);
	}

	/**
	 * Resolves the effective meta, then walks every measure against the full dimension array.
	 * Insights are added to the caller's list rather than returned.
	 */
	private void getInsights(InsightMeta insightMeta, InsightConfiguration insightConfiguration,
			List<Insight> insights) throws NLPException {
		try {
			// A null config already fails instanceof. A config of another type, or one whose meta
			// is null, leaves the constructor meta in use.
			if(insightConfiguration != null && insightConfiguration instanceof ParetoAnalysisInsightConfig) {
				ParetoAnalysisInsightConfig paretoAnalysisInsightConfig = ((ParetoAnalysisInsightConfig) insightConfiguration);
				if(paretoAnalysisInsightConfig.getInsightMeta() != null) {
					insightMeta =  paretoAnalysisInsightConfig.getInsightMeta();
				}
			}
			// A blacklisted meta yields no insights at all.
			if(!insightMeta.isMetaBlackListed()) {
				InsightMeasure[] measures = insightMeta.getMeasures();
				InsightDimension[] dimensions = insightMeta.getDimensions();
				for(InsightMeasure measure : measures) {
					// validate sees one measure at a time, wrapped in an array by
					// getInsightMetaArr, so only measureCols[0] is ever checked.
					if(validate(InsightFinderUtil.getInsightMetaArr(measure), dimensions)) {
						// Each non-date dimension gets its own analysis, and each analysis may add
						// at most one insight.
						InsightDimension[] bestNonDateDimensions = InsightFinderUtil.getNonDateDimensions(dimensions);
						for(InsightDimension nonDateColumn : bestNonDateDimensions) {
							doParetoAnalysis(measure, nonDateColumn, insightMeta, insights);
						}
					}
				}			
			}
		}
		catch(NLPException ne) {
			// An NLPException passes through unchanged so its own code is kept. Any other
			// exception is wrapped as INSIGHT_FAILED, for example a NumberFormatException from
			// parsing a percentage string.
			throw ne;
		}
		catch (Exception e) {
			throw new NLPException(InsightExceptions.INSIGHT_FAILED, e);
		}
	}
	
	/**
	 * Accepts a measure only when all of these hold: there is at least one non-date dimension, the
	 * measure's scalar type is not PERCENT, it has no window function other than NORMAL, and its
	 * aggregated function is SUM, COUNT or DISTINCT_COUNT.
	 */
	public boolean validate(InsightMeasure[] measureCols, InsightDimension[] dimensionCols) {
		InsightMeasure measureCol = measureCols[0];
		Pair<InsightDimension[], InsightDimension[]> dimIndeces = InsightFinderUtil.getDateAndNonDateDimIndeces(dimensionCols);
		InsightDimension[] nonDateColIndeces = dimIndeces.getSecond();
		if(nonDateColIndeces.length > 0 ) {
			QueryFunction meaFun = InsightFinderUtil.getSQLFunction(measureCol.getFunction());
			QueryFunction grpMeaFun = InsightFinderUtil.getAggMeasureFunction(measureCol, meaFun);
			WindowFunction wf = measureCol.getWindowFunction() != null ? measureCol.getWindowFunction().getWindowFunctionType() : null;
			// A null window type and NORMAL both count as no window. Any other window function
			// rejects the measure.
			boolean noWindow = wf == null || wf.equals(WindowFunction.NORMAL) ? true : false;
			boolean notPercent = measureCol.getScalarDatatype() != Datatype.PERCENT;
			// DISTINCT_COUNT passes here, but doParetoAnalysis only continues for SUM or COUNT, so
			// a distinct-count measure adds no insight.
			return notPercent && noWindow && grpMeaFun != null && (grpMeaFun == QueryFunction.SUM || grpMeaFun == QueryFunction.COUNT || grpMeaFun == QueryFunction.DISTINCT_COUNT);
		}
		return false;
	}
	
	@Override
	public Boolean isThreadSafe() {
		return true;
	}
	
	/**
	 * Get the concentration of a {@link InsightMeasure} over an {@link InsightDimension} using {@link Concentration} and construct insights.
	 * @param measure
	 * @param nonDateColumn
	 * @param insightMeta
	 * @param insights
	 * @throws Exception
	 */
	private void doParetoAnalysis(InsightMeasure measure, InsightDimension nonDateColumn, InsightMeta insightMeta, List<Insight> insights) throws Exception {
		QueryFunction meaFun = InsightFinderUtil.getSQLFunction(measure.getFunction());
		QueryFunction grpMeaFun = InsightFinderUtil.getAggMeasureFunction(measure, meaFun);
		// Only SUM and COUNT aggregations go on. Any other result, including null, returns without
		// adding anything.
		if (grpMeaFun != null && (grpMeaFun == QueryFunction.SUM || grpMeaFun == QueryFunction.COUNT)) {
			InsightsOverallConfiguration insightConfiguration = dbProp.getInsightConfiguration();
			// The property defaults to false when unset, so the database path in the else branch
			// is the default.
			if(NLPUtil.getUserPropertyBooleanValue("ZIA_INSIGHTS_CE_ENGINE_ENABLE", false)) {
				ComputationEngine computationEngine = insightConfiguration.getComputationEngine();
				ComputationMeasure computationMeasure = ComputationEngineConversion.convertInsightMeasureToComputatoinMeasure(measure);
				ComputationDimension dimension = ComputationEngineConversion.convertInsightDimToComputationDim(nonDateColumn);
				ComputationCriteria[] computationCriterias = ComputationEngineConversion.convertInsightCriteriaToComputationCriteria(insightMeta.getCriteria());
				CategoryConcentrationParams categoryConcentrationParams = new CategoryConcentrationParams(computationMeasure, dimension, computationCriterias, insightConfiguration.getcNEngineConfiguration());
				CategoryConcentration categoryConcentration = computationEngine.getConcentration(categoryConcentrationParams);
				// The engine's total sum, converted to a Numeric by the measure's column type,
				// becomes the base of the Concentration.
				Concentration concentration = new Concentration(InsightSQLiteUtil.getNumericVal(measure.getColumnType(), categoryConcentration.getTotalSum()));
				// Keys are category values. Each pair holds the measure value as its first string
				// and the concentration percentage as its second.
				Map<String, Pair<String, String>> categoryConcentrationMap = categoryConcentration.getConcentrationMap();
				long totalCategoryVals = 0L;
				for(String category : categoryConcentrationMap.keySet()) {
					// An entry missing either string is skipped entirely and is not counted in
					// totalCategoryVals.
					if(categoryConcentrationMap.get(category).getFirst() != null && categoryConcentrationMap.get(category).getSecond() != null) {
						Numeric meaVal = InsightSQLiteUtil.getNumericVal(measure.getColumnType(), categoryConcentrationMap.get(category).getFirst());
						Double concentrationPct = Double.parseDouble(categoryConcentrationMap.get(category).getSecond());
						if(category != null && concentrationPct != null && meaVal != null) {
							ConcentrationValue concentrationVal = new ConcentrationValue(category, meaVal, concentrationPct);
							concentration.addConcentration(concentrationVal);
						}
						// A category with both strings present is counted even if its Numeric
						// conversion gave null and no ConcentrationValue was added.
						if(category != null) {
							totalCategoryVals ++;
						}
					}
				}
				if(concentration != null) {
					// The threshold is a strict comparison. With 6 categories the bucket narration
					// is built. With exactly 5 the code falls to the single-top-contributor
					// branch. With 1, neither branch runs and nothing is added.
					if(totalCategoryVals > MIN_INTEGER_FOR_TOPBOT_NARRATION){
						Double totalConcentrationPct = concentration.getTotalConcentration();
						Integer contributingCatVals = concentration.getTotalConcentrationVals();
						// Even with more than 5 categories, no insight is added unless the total
						// concentration is positive and at least one value contributed.
						if(totalConcentrationPct > 0 && contributingCatVals > 0) {
							// Each of the three results pairs a Double with a TreeMap of
							// contributors keyed by Double. The narrator receives all three
							// together with the category count and the contributor count.
							Pair<Double, TreeMap<Double,ConcentrationValue>> twentyFivePctContributor = concentration.getFirstTwentyFivePercentContributors();
							Pair<Double, TreeMap<Double,ConcentrationValue>> firstFiftyFivePctContributor = concentration.getFirstFiftyPercentContributors();
							Pair<Double, TreeMap<Double,ConcentrationValue>> firstSeventyFivePctContributor = concentration.getFirstSeventyFivePercentContributors();
							InsightGroup insightGroup = new InsightsNarrationEngine().getMeasureInsightGroup(measure,
									insightMeta.getCriteria(), insightMeta, getInsightCategoryLabel(),
									getInsightSubCategoryLabel(), dbProp);
							Insight bucketInsight = InsightNarrator.getBestBucketConcentrationInsightNarration(measure, nonDateColumn, twentyFivePctContributor,
									firstFiftyFivePctContributor, firstSeventyFivePctContributor, totalCategoryVals,
									contributingCatVals, insightGroup, dbProp.getInsightConfiguration());
							insights.add(bucketInsight);
						}
					}
					else if(totalCategoryVals > 1){
						// Only the first element of getTopConcentratedVals is narrated, as the
						// highest contributor.
						List<ConcentrationValue> bestContributors = concentration.getTopConcentratedVals();
						InsightGroup insightGroup = new InsightsNarrationEngine().getMeasureInsightGroup(measure,
								insightMeta.getCriteria(), insightMeta, getInsightCategoryLabel(),
								getInsightSubCategoryLabel(), dbProp);
						Insight insight = InsightNarrator.getHighestConcentrationInsightNarration(measure,
								nonDateColumn, bestContributors.get(0), totalCategoryVals, insightGroup,
								dbProp.getInsightConfiguration());
						insights.add(insight);
					}
				}
			}
			else {
				// The database path first asks for the number of distinct values of the dimension,
				// using the meta's data.
				List<QueryColumn> totalCatValSelectCols = new ArrayList<QueryColumn>();
				QueryColumn totalCatValSelectCol = new QueryColumn(nonDateColumn, QueryFunction.DISTINCT_COUNT);
				totalCatValSelectCols.add(totalCatValSelectCol);
				// This count always uses the non-formula interface. The later concentration query
				// picks its interface from measure.isFormulaColumn().
				InsightDBAPIInterface insightDBAPIImpl = InsightDBAPIFactory.getInsightDBAPIInterface(false); 
				QueryData totalCatValsQryData = insightDBAPIImpl.getQueryData(totalCatValSelectCols.toArray(new QueryColumn[totalCatValSelectCols.size()]), null, null, null, null, null, null, dbProp, insightMeta, Boolean.FALSE);
				Long totalCatVals = null;
				if(totalCatValsQryData != null) {
					QueryRowData[] qryRowDataArr = totalCatValsQryData.getSQLRowData();
					// Only a result of exactly one row sets totalCatVals. Otherwise it stays null
					// and the method adds nothing.
					if(qryRowDataArr != null && qryRowDataArr.length == 1) {
						CellInfo cellInfo = qryRowDataArr[0].getData(totalCatValSelectCol.getDBAliasColName());
						totalCatVals = Long.valueOf(cellInfo.getValue());
					}
					if(totalCatVals != null) {
						insightDBAPIImpl = InsightDBAPIFactory.getInsightDBAPIInterface(measure.isFormulaColumn()); 
						// The measure is aggregated with whatever getAggMeasureFunction returns
						// for SUM, and the dimension is grouped by its actual values.
						QueryColumn concentrationMeaCol = new QueryColumn(measure, InsightFinderUtil.getAggMeasureFunction(measure, QueryFunction.SUM));					
						QueryColumn nonDateQryCol = new QueryColumn(nonDateColumn, QueryFunction.ACTUAL);
						Concentration concentration = insightDBAPIImpl.getTotalMeasureConcentration(concentrationMeaCol, nonDateQryCol, dbProp, insightMeta, Boolean.FALSE);
						// A null result or a total concentration of zero ends the method without
						// an insight.
						if(concentration != null && concentration.getTotalConcentration() != 0) {
							// The thresholds match the engine path. Here, though, the count is the
							// distinct-value count from the first query, not the number of usable
							// map entries.
							if(totalCatVals > MIN_INTEGER_FOR_TOPBOT_NARRATION){
								Double totalConcentrationPct = concentration.getTotalConcentration();
								Integer contributingCatVals = concentration.getTotalConcentrationVals();
								if(totalConcentrationPct > 0 && contributingCatVals > 0) {
									Pair<Double, TreeMap<Double,ConcentrationValue>> twentyFivePctContributor = concentration.getFirstTwentyFivePercentContributors();
									Pair<Double, TreeMap<Double,ConcentrationValue>> firstFiftyFivePctContributor = concentration.getFirstFiftyPercentContributors();
									Pair<Double, TreeMap<Double,ConcentrationValue>> firstSeventyFivePctContributor = concentration.getFirstSeventyFivePercentContributors();
									InsightGroup insightGroup = new InsightsNarrationEngine().getMeasureInsightGroup(measure,
											insightMeta.getCriteria(), insightMeta, getInsightCategoryLabel(),
											getInsightSubCategoryLabel(), dbProp);
									Insight bucketInsight = InsightNarrator.getBestBucketConcentrationInsightNarration(measure, nonDateColumn, twentyFivePctContributor,
											firstFiftyFivePctContributor, firstSeventyFivePctContributor, totalCatVals,
											contributingCatVals, insightGroup, dbProp.getInsightConfiguration());
									insights.add(bucketInsight);
								}
							}
							else if(totalCatVals > 1){
								List<ConcentrationValue> bestContributors = concentration.getTopConcentratedVals();
								InsightGroup insightGroup = new InsightsNarrationEngine().getMeasureInsightGroup(measure,
										insightMeta.getCriteria(), insightMeta, getInsightCategoryLabel(),
										getInsightSubCategoryLabel(), dbProp);
								Insight insight = InsightNarrator.getHighestConcentrationInsightNarration(measure,
										nonDateColumn, bestContributors.get(0), totalCatVals, insightGroup,
										dbProp.getInsightConfiguration());
								insights.add(insight);
							}
						}
					}
				}
			}
		}			
	}

	/**
	 * Passed as the category label when getMeasureInsightGroup builds the group for each
	 * narration.
	 */
	@Override
	public String getInsightCategoryLabel() {
		return "SINGLE_DIMENSION_INSIGHT_CATEGORY";
	}

	@Override
	public String getInsightSubCategoryLabel() {
		return "MEASURE_COMPARISION";
	}

	@Override
	public String getDescriptiveNameForLog() {
		return "PARETO_ANALYSIS";
	}
}
