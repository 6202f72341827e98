/*
 * Produces a mode insight for each raw measure of an insight query and its child queries: the most
 * frequent value and how often it occurs. getInsights visits the parent meta and then each child
 * meta, skipping any that are blacklisted. The private overload asks the DB implementation for the
 * mode of every measure that passes validate. It narrates the mode only when its count is above
 * InsightConstants.MODE_MIN_THRESHOLD, and all results go into one set that keeps equal insights
 * once.
 */
package com.zoho.nlp.insights.category.aggregate;

import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.function.WindowFunction;
import com.zoho.nlp.genericnumber.Numeric;
import com.zoho.nlp.insights.InsightConstants;
import com.zoho.nlp.insights.InsightExceptions;
import com.zoho.nlp.insights.QueryColumn;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.db.DBProp;
import com.zoho.nlp.insights.db.InsightDBAPIFactory;
import com.zoho.nlp.insights.db.InsightDBAPIInterface;
import com.zoho.nlp.computationengine.dataprocessor.util.QueryFunction;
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

import java.util.HashSet;
import java.util.Set;

public class ModeInsight extends InsightFinder {

	ModeInsight(InsightPCMeta insightPCMeta, InsightDBAPIInterface insightDBAPIImpl, DBProp dbProp) {
		super(insightPCMeta,insightDBAPIImpl, dbProp);
	}

	/**
	 * Same gate as the min/max finder, except that percentage measures are allowed. Only the first
	 * entry is checked: it must have no window function or a NORMAL one and map to
	 * QueryFunction.ACTUAL, and dimensionCols is never read.
	 */
	public boolean validate(InsightMeasure[] measureCols, InsightDimension[] dimensionCols) {
		InsightMeasure measureCol = measureCols[0];
		Function function = measureCol.getFunction();
		WindowFunction windowFunction = measureCol.getWindowFunction() != null ? measureCol.getWindowFunction().getWindowFunctionType() : null;
		boolean isWindowFunctionSupported = (windowFunction == null || windowFunction.equals(WindowFunction.NORMAL));
		QueryFunction sqlMeaFun = InsightFinderUtil.getSQLFunction(function);
		return  isWindowFunctionSupported && sqlMeaFun == QueryFunction.ACTUAL;
	}

	@Override
	public Insight[] getInsights() throws NLPException {
		// The parent is handled first and then the children, all into one HashSet, so the order of
		// the returned array is unspecified.
		Set<Insight> insights = new HashSet<Insight>();
		InsightMeta insightParentMeta = insightPCMeta.getInsightParentMeta();
		if(!insightParentMeta.isMetaBlackListed()) {
			this.getInsights(insightParentMeta,insights);
		}
		InsightChildMeta[] insightChildrentMeta = insightPCMeta.getInsightChildrentMeta();
		for (InsightMeta insightChildMeta : insightChildrentMeta) {
			if(!insightChildMeta.isMetaBlackListed()) {
				this.getInsights(insightChildMeta,insights);
			}
		}
		return insights.toArray(new Insight[insights.size()]);
	}

	private void getInsights(InsightMeta insightMeta, Set<Insight> insights) throws NLPException {
		// The try wraps the whole loop, so an exception on one measure stops the remaining
		// measures of this meta.
		try {
			InsightMeasure[] measureCols = insightMeta.getMeasures();
			InsightDimension[] dimensionCols = insightMeta.getDimensions();
			for(InsightMeasure measureCol : measureCols) {
				if(this.validate(InsightFinderUtil.getInsightMetaArr(measureCol), dimensionCols)) {
					// The measure is queried unaggregated (ACTUAL) and handed to getMode, with the
					// DB implementation picked per measure from the formula-column flag.
					QueryColumn qryMeaCol = new QueryColumn(measureCol, QueryFunction.ACTUAL);
					InsightDBAPIInterface insightDBAPIImpl = InsightDBAPIFactory.getInsightDBAPIInterface(measureCol.isFormulaColumn());
					// The pair holds the modal value as a string and its occurrence count; a null
					// pair produces no insight.
					Pair<String, Long> modeVal = insightDBAPIImpl.getMode(qryMeaCol, dbProp,insightMeta,false);
					if(modeVal != null) {
						String targetValStr = modeVal.getFirst();
						Long occurences = modeVal.getSecond();
						// The comparison is strict, so for a threshold T the value must occur at
						// least T+1 times; a count equal to T is rejected.
						if(targetValStr != null && occurences != null && 
							occurences > InsightConstants.MODE_MIN_THRESHOLD.intValue()) {
							// The string is converted with the same helper the min/max finder uses
							// for its cell values.
							Numeric targetVal = InsightSQLiteUtil.getNumericVal(qryMeaCol, targetValStr);
							InsightGroup insightGroup = new InsightsNarrationEngine().getMeasureInsightGroup(measureCol, insightMeta.getCriteria(), insightMeta, this.getInsightCategoryLabel(),
									this.getInsightSubCategoryLabel(), dbProp);
							Insight insight = InsightNarrator.getModeInsightNarration(targetVal,occurences,measureCol,
									insightGroup,dbProp.getInsightConfiguration());
							insights.add(insight);
						}
					}
				}
			}
		}catch(NLPException ne) {
			throw ne;
		}catch (Exception e) {
			throw new NLPException(InsightExceptions.INSIGHT_FAILED,e);
		}
	}

	@Override
	public String getInsightCategoryLabel() {
		return "AGGREGATE_INSIGHT_CATEGORY";
	}

	@Override
	public String getInsightSubCategoryLabel() {
		// MODE keeps these insights apart from the MINMAX ones that share the aggregate category.
		return "MODE";
	}

	@Override
	public String getDescriptiveNameForLog() {
		return "AGGREGATE_MODE";
	}

	/**
	 * No field is written in this class, and each getInsights call uses its own new set.
	 */
	@Override
	public Boolean isThreadSafe() {
		return Boolean.TRUE;
	}

}
