/*
 * Checks each measure of the meta for a plain SUM aggregation over exactly one non-date dimension.
 * For each passing measure, it asks the database layer for the AVG KPI of that measure summed per
 * value of the chosen dimension. The dimension is the only non-date one, unless a
 * SkewnessInsightConfig supplies an index into the full dimension array.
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
import com.zoho.nlp.insights.db.meta.InsightMeta;
import com.zoho.nlp.insights.finder.InsightConfiguration;
import com.zoho.nlp.insights.finder.InsightFinder;
import com.zoho.nlp.insights.finder.InsightFinderUtil;
import com.zoho.nlp.insights.finder.SkewnessInsightConfig;
import com.zoho.nlp.insights.kpi.KPIFunction;
import com.zoho.nlp.insights.narration.Insight;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

public class SkewnessInsight extends InsightFinder {
	
	private static final Logger LOGGER = Logger.getLogger(SkewnessInsight.class.getName());

	public SkewnessInsight(InsightMeta insightPCMeta, InsightDBAPIInterface insightDBAPIImpl, DBProp dbProp) {
		super(insightPCMeta, insightDBAPIImpl, dbProp);
	}
	
	public SkewnessInsight(InsightMeta insightPCMeta, InsightConfiguration insightConfiguration, InsightDBAPIInterface insightDBAPIImpl, DBProp dbProp) {
		super(insightPCMeta, insightConfiguration, insightDBAPIImpl, dbProp);
	}

	@Override
	public Insight[] getInsights() throws NLPException {
		List<Insight> insights = new ArrayList<Insight>();
		InsightMeta insightMedta = this.insightPCMeta;
		getInsights(insightMedta, insightConfiguration, insights);
		return insights.toArray(new Insight[insights.size()]);
	}

	private void getInsights(InsightMeta insightMeta, InsightConfiguration insightConfiguration,
			List<Insight> insights) throws NLPException {
		// Stays null unless a SkewnessInsightConfig provides a target index.
		Integer targetNonDateColIndex = null;
		if(insightConfiguration != null && insightConfiguration instanceof SkewnessInsightConfig) {
			SkewnessInsightConfig skewnessInsightConfig = (SkewnessInsightConfig)insightConfiguration;
			if(skewnessInsightConfig.getInsightMeta() != null) {
				insightMeta = skewnessInsightConfig.getInsightMeta();
			}
			// The index is read even when the config's meta is null, so it is applied to the
			// constructor meta's dimensions in that case.
			targetNonDateColIndex = skewnessInsightConfig.getTargetNonDateColIndex();
		}
		// A blacklisted meta produces no KPI query.
		if(!insightMeta.isMetaBlackListed()){
			InsightMeasure[] measures = insightMeta.getMeasures();
			InsightDimension[] dimensions = insightMeta.getDimensions();
			for (InsightMeasure measure : measures) {
				if(validate(InsightFinderUtil.getInsightMetaArr(measure), dimensions)) {
					// Failures in the per-measure work are wrapped as INSIGHT_FAILED, and the
					// first one stops the remaining measures. Errors from the configuration step
					// above are not wrapped.
					try {
						Pair<InsightDimension[], InsightDimension[]> dimIndeces = InsightFinderUtil.getDateAndNonDateDimIndeces(dimensions);
						InsightDimension[] nonDateCols = dimIndeces.getSecond();
						// validate has passed, so exactly one non-date dimension exists and index
						// 0 is present.
						InsightDimension nonDateDim = nonDateCols[0];
						if(targetNonDateColIndex != null) {
							// The target index points into the full dimension array, which may
							// include date dimensions, not into nonDateCols.
							nonDateDim = dimensions[targetNonDateColIndex];
						}
						// The measure is aggregated with whatever getAggMeasureFunction returns
						// for SUM. The dimension is grouped by its actual values.
						QueryColumn kpiMeaCol = new QueryColumn(measure, InsightFinderUtil.getAggMeasureFunction(measure, QueryFunction.SUM));
						QueryColumn kpiGrpCol = new QueryColumn(nonDateDim, QueryFunction.ACTUAL);
						// The interface is chosen by whether the measure is a formula column, so
						// formula measures go through a different implementation.
						InsightDBAPIInterface insightDBAPIImpl = InsightDBAPIFactory.getInsightDBAPIInterface(measure.isFormulaColumn());
						// Asks only for KPIFunction.AVG, with no extra criteria and the FALSE
						// flag. The map it returns is keyed by KPI function.
						Map<KPIFunction, Numeric> kpiFunctionVSVal = insightDBAPIImpl.getKPI(kpiMeaCol, kpiGrpCol, null, dbProp, insightMeta, Boolean.FALSE, KPIFunction.AVG);
						if(kpiFunctionVSVal != null && kpiFunctionVSVal.size() > 0) {
							
						}
					}
					catch (Exception e) {
						throw new NLPException(InsightExceptions.INSIGHT_FAILED, e);
					}
				}
			}
		}
	}

	/**
	 * Stricter than the Pareto check: it needs exactly one non-date dimension, no window other
	 * than NORMAL, and SUM as the aggregated function. COUNT and DISTINCT_COUNT are rejected here.
	 */
	public boolean validate(InsightMeasure[] measureCols, InsightDimension[] dimensionCols) {
		InsightMeasure measureCol = measureCols[0];
		Pair<InsightDimension[], InsightDimension[]> dimIndeces = InsightFinderUtil.getDateAndNonDateDimIndeces(dimensionCols);
		InsightDimension[] nonDateColIndeces = dimIndeces.getSecond();
		if(nonDateColIndeces.length == 1 ) {
			QueryFunction meaFun = InsightFinderUtil.getSQLFunction(measureCol.getFunction());
			QueryFunction grpMeaFun = InsightFinderUtil.getAggMeasureFunction(measureCol, meaFun);
			WindowFunction wf = measureCol.getWindowFunction() != null ? measureCol.getWindowFunction().getWindowFunctionType() : null;
			// A null window type and NORMAL both count as no window.
			boolean noWindow = wf == null || wf.equals(WindowFunction.NORMAL) ? true : false;
			return noWindow && grpMeaFun != null && grpMeaFun == QueryFunction.SUM;
		}
		return false;
	}

	@Override
	public Boolean isThreadSafe() {
		return true;
	}

	@Override
	public String getInsightCategoryLabel() {
		return "SINGLE_DIMENSION_INSIGHT_CATEGORY";
	}

	@Override
	public String getInsightSubCategoryLabel() {
		// Reported as the sub-category, while the category label is shared with the Pareto finder.
		return "SKEWNESS";
	}

	@Override
	public String getDescriptiveNameForLog() {
		return "SKEWNESS";
	}

}
