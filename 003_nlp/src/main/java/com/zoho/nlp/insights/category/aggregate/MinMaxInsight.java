/*
 * Produces min/max range insights and average insights for each raw, unaggregated measure of an
 * insight query and its child queries. getInsights visits the parent meta and then each child
 * meta, skipping any that are blacklisted. Every measure that passes validate goes to
 * handleAGGForSingleRawMeaInsight, which runs one query selecting the measure's MIN, MAX and AVG.
 * That method reads the single result row and narrates up to two insights into a shared HashSet,
 * which keeps equal insights once before the array is returned.
 */
package com.zoho.nlp.insights.category.aggregate;

import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.function.WindowFunction;
import com.zoho.nlp.genericnumber.Numeric;
import com.zoho.nlp.insights.InsightExceptions;
import com.zoho.nlp.insights.QueryColumn;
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
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MinMaxInsight extends InsightFinder {

	/**
	 * Package-private, so instances can only be created from within this package; all three
	 * arguments go unchanged to InsightFinder.
	 */
	MinMaxInsight(InsightPCMeta insightPCMeta, InsightDBAPIInterface insightDBAPIImpl,DBProp dbProp) {
		super(insightPCMeta,insightDBAPIImpl, dbProp);
	}

	/**
	 * Only the first array entry is checked, and dimensionCols is never read. The measure must
	 * have no window function or a NORMAL one, map to QueryFunction.ACTUAL rather than an
	 * aggregate, and not be a percentage.
	 */
	public boolean validate(InsightMeasure[] measureCols, InsightDimension[] dimensionCols) {
		InsightMeasure measureCol = measureCols[0];
		Function function = measureCol.getFunction();
		// getWindowFunction may be null, so its type is read only when present; a missing window
		// function counts as supported.
		WindowFunction windowFunction = measureCol.getWindowFunction() != null ? measureCol.getWindowFunction().getWindowFunctionType() : null;
		boolean isWindowFunctionSupported = (windowFunction == null || windowFunction.equals(WindowFunction.NORMAL));
		QueryFunction sqlMeaFun = InsightFinderUtil.getSQLFunction(function);
		boolean isNotPercentage = measureCol.getScalarDatatype() != Datatype.PERCENT; //Min Max insights are not supported for percentage measures.
		return  isNotPercentage && isWindowFunctionSupported && sqlMeaFun == QueryFunction.ACTUAL;
	}

	@Override
	public Insight[] getInsights() throws NLPException {
		// A HashSet keeps an insight produced by both parent and child metas only once, so the
		// order of the returned array is unspecified.
		Set<Insight> insights = new HashSet<Insight>();
		InsightMeta insightParentMeta = insightPCMeta.getInsightParentMeta();
		if(!insightParentMeta.isMetaBlackListed()) {
			this.getInsights(insightParentMeta,insights);
		}
		// Children are handled after the parent and add to the same set.
		InsightChildMeta[] insightChildrentMeta = insightPCMeta.getInsightChildrentMeta();
		for (InsightMeta insightChildMeta : insightChildrentMeta) {
			if(!insightChildMeta.isMetaBlackListed()) {
				this.getInsights(insightChildMeta,insights);
			}
		}
		return insights.toArray(new Insight[insights.size()]);
	}

	private void getInsights(InsightMeta insightMeta, Set<Insight> insights) throws NLPException {
		InsightMeasure[] measureCols = insightMeta.getMeasures();
		InsightDimension[] dimensionCols = insightMeta.getDimensions();
		for(InsightMeasure measureCol : measureCols) {
			// validate takes an array, so the single measure is wrapped first; each valid measure
			// leads to its own database query.
			if(this.validate(InsightFinderUtil.getInsightMetaArr(measureCol), dimensionCols)) {
					this.handleAGGForSingleRawMeaInsight(measureCol, insights,dbProp, insightMeta);
			}
		}
	}
	
	@SuppressWarnings("unchecked")
	private void handleAGGForSingleRawMeaInsight(InsightMeasure measureCol, Set<Insight> insights,DBProp dbProp, InsightMeta insightMeta) throws NLPException {
		try {
			List<QueryColumn> selectColList = new ArrayList<QueryColumn>();
			// The three columns share one measure and differ only in aggregate function; their DB
			// aliases are used below to read each value back from the result row.
			QueryColumn minMeaCol = new QueryColumn(measureCol,InsightFinderUtil.getAggMeasureFunction(measureCol, QueryFunction.MIN));
			QueryColumn maxMeaCol = new QueryColumn(measureCol,InsightFinderUtil.getAggMeasureFunction(measureCol, QueryFunction.MAX));
			QueryColumn avgMeaCol = new QueryColumn(measureCol,InsightFinderUtil.getAggMeasureFunction(measureCol, QueryFunction.AVG));
			selectColList.add(minMeaCol);
			selectColList.add(maxMeaCol);
			selectColList.add(avgMeaCol);
			// The DB implementation is chosen per measure from whether it is a formula column.
			InsightDBAPIInterface insightDBAPIImpl = InsightDBAPIFactory.getInsightDBAPIInterface(measureCol.isFormulaColumn());
			// Only the three aggregate columns are selected, and every other query argument is
			// left null.
			QueryData qryData = insightDBAPIImpl.getQueryData(selectColList.toArray(new QueryColumn[selectColList.size()]), null, null, null, null, null, null,dbProp,insightMeta, false);
			if(qryData != null) {
				QueryRowData[] qryRowDataArr = qryData.getSQLRowData();
				// Only a result of exactly one row is used; a null result, no rows or several rows
				// produce no insight for this measure.
				if(qryRowDataArr != null && qryRowDataArr.length == 1) {
					QueryRowData qryRowData = qryRowDataArr[0];
					CellInfo<String> minCellInfo = (CellInfo<String>) qryRowData.getData(minMeaCol.getDBAliasColName());
					CellInfo<String> maxCellInfo = (CellInfo<String>) qryRowData.getData(maxMeaCol.getDBAliasColName());
					CellInfo<String> avgCellInfo = (CellInfo<String>) qryRowData.getData(avgMeaCol.getDBAliasColName());
					// The min/max insight and the average insight below are decided independently,
					// so one measure can yield both, one or neither.
					if(minCellInfo != null) {
						Numeric minVal = InsightSQLiteUtil.getNumericVal(minMeaCol, minCellInfo.getValue());
						Numeric maxVal = InsightSQLiteUtil.getNumericVal(maxMeaCol, maxCellInfo.getValue());
						// If either the parsed min or the parsed max is null, the range insight is
						// skipped.
						if(minVal != null && maxVal != null) {
							// Each insight gets its own group, built from the measure, the meta's
							// criteria and this finder's category and subcategory labels.
							InsightGroup insightGroup = new InsightsNarrationEngine().getMeasureInsightGroup(measureCol, insightMeta.getCriteria(), insightMeta, this.getInsightCategoryLabel(),
									this.getInsightSubCategoryLabel(), dbProp);
							Insight insight = InsightNarrator.getSingleMeaDistributionNarration(measureCol, minVal, maxVal,
									insightGroup,dbProp.getInsightConfiguration());
							insights.add(insight);
						}
					}
					if(avgCellInfo != null) {
						Numeric avgVal = InsightSQLiteUtil.getNumericVal(avgMeaCol, avgCellInfo.getValue());
						if(avgVal != null) {
							InsightGroup insightGroup = new InsightsNarrationEngine().getMeasureInsightGroup(measureCol, insightMeta.getCriteria(), insightMeta, this.getInsightCategoryLabel(),
									this.getInsightSubCategoryLabel(), dbProp);
							Insight insight = InsightNarrator.getAggInsightForSingleMeaNarration(measureCol, avgVal,Function.AVERAGE,
									insightGroup,dbProp.getInsightConfiguration());
							insights.add(insight);
						}
					}
				}
			}
		}catch(NLPException ne) {
			throw ne;
		}catch (Exception e) {
			throw new NLPException(InsightExceptions.INSIGHT_FAILED,e,"Exception occured while handling single raw measure insights");
		}
	}

	/**
	 * This category and subcategory pair is passed into every insight group this finder builds;
	 * the log name further down is a separate label.
	 */
	@Override
	public String getInsightCategoryLabel() {
		return "AGGREGATE_INSIGHT_CATEGORY";
	}

	@Override
	public String getInsightSubCategoryLabel() {
		return "MINMAX";
	}

	@Override
	public String getDescriptiveNameForLog() {
		return "AGGREGATE_MIN_MAX";
	}

	/**
	 * No field is written in this class, and each getInsights call collects into its own new set.
	 */
	@Override
	public Boolean isThreadSafe() {
		return Boolean.TRUE;
	}

}
