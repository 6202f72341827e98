/*
 * Checks each measure of the parent meta, and of every non-blacklisted child meta, against
 * validate. For each accepted measure, it asks the DB API for the average of the measure summed
 * per value of its single non-date dimension. The KPI call goes through the API chosen by the
 * measure's formula flag. getInsights gathers whatever the per-meta pass adds into one list and
 * returns it as an array.
 */
package com.zoho.nlp.insights.category.singlenondatecolumn;

import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.function.WindowFunction;
import com.zoho.nlp.genericnumber.Numeric;
import com.zoho.nlp.insights.InsightExceptions;
import com.zoho.nlp.insights.QueryColumn;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.db.DBProp;
import com.zoho.nlp.insights.db.InsightDBAPIFactory;
import com.zoho.nlp.insights.db.InsightDBAPIInterface;
import com.zoho.nlp.computationengine.dataprocessor.util.QueryFunction;
import com.zoho.nlp.insights.db.meta.InsightChildMeta;
import com.zoho.nlp.insights.db.meta.InsightMeta;
import com.zoho.nlp.insights.db.meta.InsightPCMeta;
import com.zoho.nlp.insights.finder.InsightFinder;
import com.zoho.nlp.insights.finder.InsightFinderUtil;
import com.zoho.nlp.insights.kpi.KPIFunction;
import com.zoho.nlp.insights.narration.Insight;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

/**
 * Skewness is a statistical term. It refers to the distortion of symmetrical distributions in a set of data values. If a distribution or dataset has a feature that makes it asymmetric around its mean, it is skewed
 * 
 * Fetches the average of the summed measure grouped by the single non-date dimension; no insight is produced yet.
 * 
 * Exclusion Criteria:
 * - Non-date dimension count other than 1
 * - Measure aggregation is not sum
 * - WindowFunction type is not normal
 *
 */
public class SkewnessInsight extends InsightFinder {
	private static final Logger LOGGER = Logger.getLogger(SkewnessInsight.class.getName());
	
	SkewnessInsight(InsightPCMeta insightPCMeta,
			InsightDBAPIInterface insightDBAPIImpl, DBProp dbProp) {
		super(insightPCMeta, insightDBAPIImpl, dbProp);
	}
	
	/**
	 * The parent meta is processed before the children, and a blacklisted meta is skipped
	 * entirely.
	 */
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
	 * The try sits inside the measure loop, but any failure is still wrapped as INSIGHT_FAILED and
	 * ends the whole call. Measures rejected by validate never reach a query.
	 */
	private void getInsights(InsightMeta insightMetaData, List<Insight> insights) throws NLPException {
		InsightMeasure[] measures = insightMetaData.getMeasures();
		InsightDimension[] dimensions = insightMetaData.getDimensions();
		for (InsightMeasure measure : measures) {
			if (validate(InsightFinderUtil.getInsightMetaArr(measure), dimensions)) {
				try {
					Pair<InsightDimension[], InsightDimension[]>dimIndeces = InsightFinderUtil.getDateAndNonDateDimIndeces(dimensions);
					InsightDimension[] nonDateCols = dimIndeces.getSecond();
					// Index 0 exists because validate accepted exactly one non-date dimension.
					InsightDimension nonDateDim = nonDateCols[0]; //for readability
					// The measure is aggregated through getAggMeasureFunction with SUM as its
					// base, and the dimension is grouped by its actual values. The KPI therefore
					// runs over one summed value per category.
					QueryColumn kpiMeaCol = new QueryColumn(measure, InsightFinderUtil.getAggMeasureFunction(measure, QueryFunction.SUM));
					QueryColumn kpiGrpCol = new QueryColumn(nonDateDim, QueryFunction.ACTUAL);
					InsightDBAPIInterface insightDBAPIImpl = InsightDBAPIFactory.getInsightDBAPIInterface(measure.isFormulaColumn());
					// The returned map is keyed by KPI function, and AVG is the only function
					// requested here.
					Map<KPIFunction, Numeric> kpiFunctionVSVal = insightDBAPIImpl.getKPI(kpiMeaCol, kpiGrpCol, null, dbProp, insightMetaData, false, KPIFunction.AVG);
					if(kpiFunctionVSVal != null && kpiFunctionVSVal.size() > 0) {
					}

				} catch (Exception e) {
					throw new NLPException(InsightExceptions.INSIGHT_FAILED, e);
				}
			}
		}
	}
	
	/**
	 * Stricter than the Pareto check: it needs exactly one non-date dimension, and the aggregate
	 * must be SUM, so COUNT and DISTINCT_COUNT measures are rejected. Only the first array element
	 * is examined, and there is no PERCENT exclusion.
	 */
	public boolean validate(InsightMeasure measureCols[], InsightDimension[] dimensionCols) {
		InsightMeasure measureCol = measureCols[0];
		Pair<InsightDimension[], InsightDimension[]>dimIndeces = InsightFinderUtil.getDateAndNonDateDimIndeces(dimensionCols);
		InsightDimension[] nonDateColIndeces = dimIndeces.getSecond();
		if(nonDateColIndeces.length == 1) {
			QueryFunction meaFun = InsightFinderUtil.getSQLFunction(measureCol.getFunction());
			QueryFunction grpMeaFun = InsightFinderUtil.getAggMeasureFunction(measureCol, meaFun);
			WindowFunction wf = measureCol.getWindowFunction()!=null ? measureCol.getWindowFunction().getWindowFunctionType() : null; 
			boolean noWindow = (wf == null || wf.equals(WindowFunction.NORMAL));
			return (noWindow && (grpMeaFun != null && grpMeaFun == QueryFunction.SUM));			
		}
		return false;	
	}
	
	@Override
	public Boolean isThreadSafe() {
		return Boolean.TRUE;
	}

	@Override
	public String getInsightCategoryLabel() {
		return SingleNonDateInsightCategory.INSIGHT_CATEGORY_NAME;
	}

	@Override
	public String getInsightSubCategoryLabel() {
		return "SKEWNESS";
	}

	@Override
	public String getDescriptiveNameForLog() {
		return "SKEWNESS";
	}	
}
