/*
 * Builds the causal-value insight for a single key influencer of a diagnostic analysis. validate
 * decides whether a report qualifies, based on its first date dimension, the first measure's
 * grouped aggregation and its window function. getInsightData works out a readable value for the
 * key influencer from its column type and function. It then wraps that value with the influencer's
 * causal effect value and the analyzed measure into one KeyInfCausalValueInsight. The only state
 * used is the report, diagnostic and configuration objects held by the DiagnosticIF parent.
 */
package com.zoho.nlp.insights.category.KeyInfluencer;

import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.function.WindowFunction;
import com.zoho.nlp.insights.category.singledatecolumn.TimeOverTimeIF;
import com.zoho.nlp.insights.dataholder.InsightColumnUtil;
import com.zoho.nlp.insights.dataholder.InsightCriteria;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.dataholder.ReportEntities;
import com.zoho.nlp.insights.dataholder.keyinfluencer.KeyInfluencer;
import com.zoho.nlp.insights.db.DBProp;
import com.zoho.nlp.computationengine.dataprocessor.util.QueryFunction;
import com.zoho.nlp.insights.diagnostic.configuration.DiagnosticIOConf;
import com.zoho.nlp.insights.diagnostic.dataholder.AnalyzeColumn;
import com.zoho.nlp.insights.diagnostic.dataholder.DiagnosticCriteria;
import com.zoho.nlp.insights.diagnostic.dataholder.DiagnosticEntities;
import com.zoho.nlp.insights.diagnostic.finder.DiagnosticIF;
import com.zoho.nlp.insights.diagnostic.helper.DiagnosticUtil;
import com.zoho.nlp.insights.diagnostic.insightdata.DiagnosticID;
import com.zoho.nlp.insights.finder.InsightFinderUtil;
import com.zoho.nlp.insights.insightdata.KeyInfCausalValueInsight;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

public class CausalValueOfKeyInfluencerIF extends DiagnosticIF {

	private static final Logger LOGGER = Logger.getLogger(TimeOverTimeIF.class.getName());

	public CausalValueOfKeyInfluencerIF(ReportEntities reportEntities, KeyInfluencer keyInf, DiagnosticEntities diagEntities, DBProp dbProp) {
		super(reportEntities, keyInf, diagEntities,dbProp);
	}

	public boolean validate(InsightMeasure[] mesCols, InsightDimension[] dimCols, InsightCriteria cri,
			String[] drivingColumnValue, InsightDimension[] keyInfDim) {
		// The first element of the returned pair holds the date dimensions, and only the first of
		// them is checked below.
		InsightDimension[] dateCols = InsightFinderUtil.getDateAndNonDateDimIndeces(dimCols).getFirst();
		// A report qualifies only if it has at least one date dimension and a non-null criteria;
		// anything else returns false.
		if (dateCols.length >= 1 && cri != null) {
			// Only the first measure is checked, so mesCols must have at least one element once
			// this branch is reached.
			InsightMeasure meaCol = mesCols[0];
			QueryFunction meaFun = InsightFinderUtil.getSQLFunction(meaCol.getFunction());
			// The grouped aggregation comes from both the measure and its SQL function, and it
			// decides the final accept list.
			QueryFunction grpMeaFun = InsightFinderUtil.getAggMeasureFunction(meaCol, meaFun);
			WindowFunction wf = (meaCol.getWindowFunction() != null)
					? meaCol.getWindowFunction().getWindowFunctionType()
					: null;

			// The first date dimension must not use a seasonal date function or DATE_TIME, and the
			// measure must have no window function or a NORMAL one.
			boolean isNotSeasonal = !InsightFinderUtil.isSeasonalDateFunction(dateCols[0].getFunction());
			boolean isNotDateTime = !(dateCols[0].getFunction().equals(Function.DATE_TIME));
			boolean isNoWF = (wf == null || wf.equals(WindowFunction.NORMAL));
			// For example, a SUM measure on a non-seasonal date with no window function returns
			// true, while a MAX measure on the same date returns false.
			return (isNoWF && isNotSeasonal && isNotDateTime) && (grpMeaFun == QueryFunction.SUM
					|| grpMeaFun == QueryFunction.COUNT || grpMeaFun == QueryFunction.DISTINCT_COUNT
					|| grpMeaFun == QueryFunction.FORMULA || grpMeaFun == QueryFunction.AVG);
		} else {
			return false;
		}
	}

	@Override
	public Boolean isThreadSafe() {
		return Boolean.TRUE;
	}

	@Override
	public String getInsightCategoryLabel() {
		return "EXPLAINDATA_INSIGHT_CATEGORY";
	}

	@Override
	public String getInsightSubCategoryLabel() {
		return "AVERAGE";
	}

	@Override
	public String getDescriptiveNameForLog() {
		return "THRESHOLD_AVG_PCT_CHANGE";
	}

	@Override
	public String getTimeStatsKey() {
		return "CAUSAL_VALUE_KEY_INF_INSIGHT";
	}

	@Override
	public DiagnosticID[] getInsightData() throws NLPException {
		List<DiagnosticID> insightData = new ArrayList<>();
		getInsightData(getDiagnosticEntities().getAnalyzeColumn(), getReportEntities().getInsightDimensions(),
				getDiagnosticEntities().getDiagnosticCriteria(), getReportEntities().getInsightCriteria(),
				getKeyInfluencers(), insightData);
		// The array holds one insight, or none when there is no key influencer.
		return insightData.toArray(new DiagnosticID[insightData.size()]);
	}

	private void getInsightData(AnalyzeColumn analyzeColumn, InsightDimension[] reportDimensions,
			DiagnosticCriteria[] analyzeCriteria, InsightCriteria[] reportCriteria, KeyInfluencer keyInfluencer,
			List<DiagnosticID> insightData) throws NLPException {
		// A null key influencer adds nothing, so the result stays empty.
		if (keyInfluencer != null) {
			String keyInfVal = new String();
			// A measure-type influencer column without RANGE is shown by its upper-cased column
			// name; all other columns go through criteria built from the influencer's data string.
			if (InsightFinderUtil.getMeasureColumnTypes().contains(keyInfluencer.getKeyInfluencerColumn().getColumnType()) && keyInfluencer.getKeyInfluencerColumn().getFunction() != Function.RANGE) {
				InsightDimension targetKeyInfDim = InsightColumnUtil.getInsightDimension(keyInfluencer.getKeyInfluencerColumn());
				keyInfVal = targetKeyInfDim.getColumnName().toUpperCase();
			} else {
				InsightCriteria targetKeyInfCriteria = InsightColumnUtil.getInsightCriteria(keyInfluencer.getKeyInfluencerColumn(), keyInfluencer.getKeyInfluencerData().getKeyInfluencerDataString());
				if(keyInfluencer.getKeyInfluencerColumn().getFunction() != Function.RANGE) {
					// Without RANGE, the first criteria value alone is shown.
					keyInfVal = targetKeyInfCriteria.getCriteriaValues()[0];
				} else {
					// With RANGE, the column name is joined to the first value, for example
					// "<column> in the range <value>".
					keyInfVal = targetKeyInfCriteria.getColumnName() + " in the range " + targetKeyInfCriteria.getCriteriaValues()[0];
				}
			}

			KeyInfCausalValueInsight keyInfCausalValInsight = getKeyInfCausalValueInsight(analyzeColumn, keyInfluencer,
					keyInfVal, dbProp);
			insightData.add(keyInfCausalValInsight);
		}
	}

	private static KeyInfCausalValueInsight getKeyInfCausalValueInsight(
			AnalyzeColumn targetMeasureColumn, KeyInfluencer keyInfluencer, String keyInfVal, DBProp dbProp) {
		// The insight configuration is cast to DiagnosticIOConf, and the causal effect value comes
		// straight from the key influencer.
		KeyInfCausalValueInsight keyInfCausalValueInsight = new KeyInfCausalValueInsight(DiagnosticUtil.convertToInsightMeasures(targetMeasureColumn), keyInfluencer.getCausalEffectValue(), keyInfluencer, (DiagnosticIOConf) dbProp.getInsightConfiguration());
		return keyInfCausalValueInsight;
	}

}
