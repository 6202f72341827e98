/*
 * Reports how concentrated a measure is across the values of each non-date dimension. getInsights
 * covers the parent meta and then every non-blacklisted child meta, and runs doParetoAnalysis once
 * per non-date dimension for each measure that validate accepts. That method first counts the
 * distinct dimension values, then asks the DB API for the measure's concentration over those
 * values. It picks a narration by that count: a 25/50/75 percent bucket story for more than five
 * values, a single top contributor for two to five, and nothing otherwise.
 */
package com.zoho.nlp.insights.category.singlenondatecolumn;

import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.function.WindowFunction;
import com.zoho.nlp.insights.InsightExceptions;
import com.zoho.nlp.insights.QueryColumn;
import com.zoho.nlp.insights.concentration.Concentration;
import com.zoho.nlp.insights.concentration.ConcentrationValue;
import com.zoho.nlp.insights.dataholder.CellInfo;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.dataholder.QueryData;
import com.zoho.nlp.insights.db.DBProp;
import com.zoho.nlp.insights.db.InsightDBAPIFactory;
import com.zoho.nlp.insights.db.InsightDBAPIInterface;
import com.zoho.nlp.computationengine.dataprocessor.util.QueryFunction;
import com.zoho.nlp.insights.db.QueryRowData;
import com.zoho.nlp.insights.db.meta.InsightChildMeta;
import com.zoho.nlp.insights.db.meta.InsightMeta;
import com.zoho.nlp.insights.db.meta.InsightPCMeta;
import com.zoho.nlp.insights.finder.InsightFinder;
import com.zoho.nlp.insights.finder.InsightFinderUtil;
import com.zoho.nlp.insights.group.InsightGroup;
import com.zoho.nlp.insights.narration.Insight;
import com.zoho.nlp.insights.narration.InsightNarrator;
import com.zoho.nlp.insights.narration.InsightsNarrationEngine;
import com.zoho.nlp.scalarIdentifier.datamodel.Datatype;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * It is a mathematical technique used to find which datapoints among all contributes to the massive percentile of dataset
 * 
 * Exclusion Criteria:
 * - No non-date dimension
 * - Measure aggregation is not sum, count or distinct count
 * - Percent valued measures
 * - WindowFunction type is not normal
 *
 */
public class ParetoAnalysisInsight extends InsightFinder {
	
	/**
	 * Category count that must be strictly exceeded before the bucket narration is used. Counts
	 * from 2 up to this value get the single top-contributor narration instead.
	 */
	private static final Integer MIN_INTEGER_FOR_TOPBOT_NARRATION = 5;
	
	ParetoAnalysisInsight(InsightPCMeta insightPCMeta,
			InsightDBAPIInterface insightDBAPIImpl, DBProp dbProp) {
		super(insightPCMeta, insightDBAPIImpl, dbProp);
	}
	
	@Override
	public Insight[] getInsights() throws NLPException {
		List<Insight> insights = new ArrayList<>();
				
		InsightMeta insightParentMeta = insightPCMeta.getInsightParentMeta();
		if (!insightParentMeta.isMetaBlackListed()) {
			getInsights(insightParentMeta, insights);
		}

		InsightChildMeta[] insightChildrentMeta = insightPCMeta.getInsightChildrentMeta();

		for (InsightMeta insightChildMeta : insightChildrentMeta) {
			if (!insightChildMeta.isMetaBlackListed()) {
				getInsights(insightChildMeta, insights);
			}
		}
		
		return insights.toArray(new Insight[insights.size()]);
	}
	
	/**
	 * An NLPException passes through unchanged, while any other exception is wrapped as
	 * INSIGHT_FAILED. Either way, the remaining measures and metas are not processed.
	 */
	private void getInsights(InsightMeta insightMeta, List<Insight> insights) throws NLPException {
		try {
			InsightMeasure[] measures = insightMeta.getMeasures();
			InsightDimension[] dimensions = insightMeta.getDimensions();
			for (InsightMeasure measure : measures) {
				if (validate(InsightFinderUtil.getInsightMetaArr(measure), dimensions)) {
					InsightDimension[] bestNonDateDimensions = InsightFinderUtil.getNonDateDimensions(dimensions);
					for (InsightDimension nonDateColumn : bestNonDateDimensions) {
						doParetoAnalysis(measure, nonDateColumn, insightMeta, insights);
					}
				}
			}
		} catch (NLPException ne) {
			throw ne;
		} catch (Exception e) {
			throw new NLPException(InsightExceptions.INSIGHT_FAILED, e);
		}
	}

	/**
	 * Reads only the first measure of the array. Requires at least one non-date dimension, a
	 * scalar type other than PERCENT, no window function or a NORMAL one, and an aggregate of SUM,
	 * COUNT or DISTINCT_COUNT.
	 */
	public boolean validate(InsightMeasure[] measureCols, InsightDimension[] dimensionCols) {
		InsightMeasure measureCol = measureCols[0];
		Pair<InsightDimension[], InsightDimension[]>dimIndeces = InsightFinderUtil.getDateAndNonDateDimIndeces(dimensionCols);
		InsightDimension[] nonDateColIndeces = dimIndeces.getSecond();
		if(nonDateColIndeces.length > 0) {
			QueryFunction meaFun = InsightFinderUtil.getSQLFunction(measureCol.getFunction());
			QueryFunction grpMeaFun = InsightFinderUtil.getAggMeasureFunction(measureCol, meaFun);
			WindowFunction wf = measureCol.getWindowFunction()!=null ? measureCol.getWindowFunction().getWindowFunctionType() : null; 
			boolean noWindow = (wf == null || wf.equals(WindowFunction.NORMAL));
			boolean notPercent = (measureCol.getScalarDatatype() != Datatype.PERCENT);
			return notPercent && (noWindow && grpMeaFun != null && (grpMeaFun == QueryFunction.SUM || grpMeaFun == QueryFunction.COUNT || grpMeaFun == QueryFunction.DISTINCT_COUNT));			
		}
		return false;	
	}
	
	@Override
	public Boolean isThreadSafe() {
		return Boolean.TRUE;
	}

	private void doParetoAnalysis(InsightMeasure measure, InsightDimension nonDateColumn, InsightMeta insightMeta, List<Insight> insights) throws Exception {
		QueryFunction meaFun = InsightFinderUtil.getSQLFunction(measure.getFunction());
		QueryFunction grpMeaFun = InsightFinderUtil.getAggMeasureFunction(measure, meaFun);
		// Narrower than validate: a DISTINCT_COUNT measure passes validate but produces nothing
		// here.
		if(grpMeaFun != null && (grpMeaFun == QueryFunction.SUM || grpMeaFun == QueryFunction.COUNT)) {
			List<QueryColumn> totalCatValSelectCols = new ArrayList<>();
			QueryColumn totalCatValSelectCol = new QueryColumn(nonDateColumn, QueryFunction.DISTINCT_COUNT);
			totalCatValSelectCols.add(totalCatValSelectCol);
			
			// The distinct-count query runs on a dimension, so it uses the non-formula API. The
			// concentration query below picks its API from the measure's formula flag instead.
			InsightDBAPIInterface insightDBAPIImpl = InsightDBAPIFactory.getInsightDBAPIInterface(false);
			QueryData totalCatValsQryData = insightDBAPIImpl.getQueryData(totalCatValSelectCols.toArray(new QueryColumn[totalCatValSelectCols.size()]), null, null, null, null, null, null, this.dbProp,insightMeta, Boolean.FALSE);
			Long totalCatVals = null;
			if(totalCatValsQryData != null) {
				QueryRowData[] qryRowDataArr = totalCatValsQryData.getSQLRowData();
				// The count is used only when the query returns exactly one row; otherwise
				// totalCatVals stays null and this dimension is skipped. A cell that does not
				// parse as a long throws, and the caller wraps it as INSIGHT_FAILED.
				if(qryRowDataArr != null && qryRowDataArr.length == 1) {
					CellInfo cellInfo = qryRowDataArr[0].getData(totalCatValSelectCol.getDBAliasColName());
					totalCatVals = Long.valueOf(cellInfo.getValue());
				}
				if(totalCatVals != null) {
					insightDBAPIImpl = InsightDBAPIFactory.getInsightDBAPIInterface(measure.isFormulaColumn());
					// The concentration sums the measure through getAggMeasureFunction and groups
					// by the dimension's actual values, even when the measure's own aggregate is
					// COUNT.
					QueryColumn concentrationMeaCol = new QueryColumn(measure, InsightFinderUtil.getAggMeasureFunction(measure, QueryFunction.SUM));
					QueryColumn nonDateQryCol = new QueryColumn(nonDateColumn, QueryFunction.ACTUAL);
					Concentration concentration = insightDBAPIImpl.getTotalMeasureConcentration(concentrationMeaCol, nonDateQryCol, this.dbProp, insightMeta, Boolean.FALSE);
					// A zero total concentration ends the analysis for this dimension, so no
					// narration is built from an empty share.
					if(concentration != null && concentration.getTotalConcentration() != 0) {
						// Example: 12 distinct values exceed 5 and lead to the bucket narration; 4
						// values fall to the else-if and name the top contributor; 1 value
						// produces nothing.
						if (totalCatVals > MIN_INTEGER_FOR_TOPBOT_NARRATION) {
							Double totalConcentrationPct = concentration.getTotalConcentration();
							Integer contributingCatVals = concentration.getTotalConcentrationVals();
							// Both the percentage and the number of contributing values must be
							// positive, or this branch adds nothing.
							if(totalConcentrationPct > 0 && contributingCatVals > 0) {
								Pair<Double, TreeMap<Double, ConcentrationValue>> twentyFivePctContributor = concentration.getFirstTwentyFivePercentContributors();
								Pair<Double, TreeMap<Double, ConcentrationValue>> firstFiftyFivePctContributor = concentration.getFirstFiftyPercentContributors();
								Pair<Double, TreeMap<Double, ConcentrationValue>> firstSeventyFivePctContributor = concentration.getFirstSeventyFivePercentContributors();
								
								InsightGroup insightGroup = new InsightsNarrationEngine().getMeasureInsightGroup(measure,
										insightMeta.getCriteria(), insightMeta, getInsightCategoryLabel(),
										getInsightSubCategoryLabel(), dbProp);
								Insight bucketInsight = InsightNarrator.getBestBucketConcentrationInsightNarration(measure, nonDateColumn, twentyFivePctContributor, firstFiftyFivePctContributor, firstSeventyFivePctContributor, totalCatVals, contributingCatVals, insightGroup, this.dbProp.getInsightConfiguration());
								insights.add(bucketInsight);
							}
						} else if(totalCatVals > 1) {
							// Only the first entry of the top concentrated values is narrated,
							// together with the total count of values.
							List<ConcentrationValue> bestContributors = concentration.getTopConcentratedVals();
							
							InsightGroup insightGroup = new InsightsNarrationEngine().getMeasureInsightGroup(measure,
									insightMeta.getCriteria(), insightMeta, getInsightCategoryLabel(),
									getInsightSubCategoryLabel(), dbProp);
							Insight insight = InsightNarrator.getHighestConcentrationInsightNarration(measure, nonDateColumn, (ConcentrationValue)bestContributors.get(0), totalCatVals, insightGroup, this.dbProp.getInsightConfiguration());
							insights.add(insight);
						}
					}
				}
			}
		}	
	}

	@Override
	public String getInsightCategoryLabel() {
		return SingleNonDateInsightCategory.INSIGHT_CATEGORY_NAME;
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
