/*
 * Finds the most frequent value (the mode) of each qualifying measure and turns it into narrated
 * insights. The public getInsights entry point skips blacklisted metadata, then the private
 * overload walks every measure, filters it through validate, and fetches the mode either from the
 * computation engine or from the database layer, depending on a user property. Either way, a mode
 * whose occurrence count passes a minimum threshold becomes a numeric value, gets an insight group
 * built from this finder's category labels, and is narrated into the shared result set.
 */
package com.zoho.nlp.insights.category.aggregate;

import com.zoho.nlp.computationengine.ComputationEngine;
import com.zoho.nlp.computationengine.Mode;
import com.zoho.nlp.computationengine.data.ComputationCriteria;
import com.zoho.nlp.computationengine.data.ComputationMeasure;
import com.zoho.nlp.computationengine.params.ModeParams;
import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.function.WindowFunction;
import com.zoho.nlp.genericnumber.Numeric;
import com.zoho.nlp.insights.ComputationEngineConversion;
import com.zoho.nlp.insights.InsightConstants;
import com.zoho.nlp.insights.InsightExceptions;
import com.zoho.nlp.insights.QueryColumn;
import com.zoho.nlp.insights.configuration.InsightsOverallConfiguration;
import com.zoho.nlp.insights.dataholder.InsightCriteria;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.db.DBProp;
import com.zoho.nlp.insights.db.InsightDBAPIFactory;
import com.zoho.nlp.insights.db.InsightDBAPIInterface;
import com.zoho.nlp.computationengine.dataprocessor.util.QueryFunction;
import com.zoho.nlp.insights.db.inmemory.sqlite.InsightSQLiteUtil;
import com.zoho.nlp.insights.db.meta.InsightMeta;
import com.zoho.nlp.insights.finder.InsightConfiguration;
import com.zoho.nlp.insights.finder.InsightFinder;
import com.zoho.nlp.insights.finder.InsightFinderUtil;
import com.zoho.nlp.insights.finder.ModeInsightConfig;
import com.zoho.nlp.insights.group.InsightGroup;
import com.zoho.nlp.insights.narration.Insight;
import com.zoho.nlp.insights.narration.InsightNarrator;
import com.zoho.nlp.insights.narration.InsightsNarrationEngine;
import com.zoho.nlp.util.NLPUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ModeInsight extends InsightFinder {

	public ModeInsight(InsightMeta insightPCMeta, InsightDBAPIInterface insightDBAPIImpl, DBProp dbProp) {
		super(insightPCMeta, insightDBAPIImpl, dbProp);
	}

	public ModeInsight(InsightMeta insightPCMeta, InsightConfiguration insightConfiguration,
			InsightDBAPIInterface insightDBAPIImpl, DBProp dbProp) {
		super(insightPCMeta, insightConfiguration, insightDBAPIImpl, dbProp);
	}

	/**
	 * Only the first measure of the array is examined. It accepts a measure whose window function
	 * is absent or NORMAL and whose function maps to QueryFunction.ACTUAL, so raw row values are
	 * used rather than an aggregate.
	 */
	public boolean validate(InsightMeasure[] measureCols,InsightDimension[] dimensionCols) {
		InsightMeasure measureCol = measureCols[0];
		Function function = measureCol.getFunction();
		WindowFunction windowFunction = measureCol.getWindowFunction() != null
				? measureCol.getWindowFunction().getWindowFunctionType()
				: null;
		boolean noWindow = windowFunction == null || windowFunction.equals(WindowFunction.NORMAL);
		QueryFunction sqlMeaFun = InsightFinderUtil.getSQLFunction(function);
		return noWindow && sqlMeaFun == QueryFunction.ACTUAL;
	}

	@Override
	public com.zoho.nlp.insights.narration.Insight[] getInsights() throws NLPException {
		// A set is used, so insights that are equal by their own equals are reported once.
		Set<com.zoho.nlp.insights.narration.Insight> insights = new HashSet<>();
		InsightMeta insightParentMeta = this.insightPCMeta;
		// Blacklisted metadata yields an empty array rather than an error.
		if (!insightParentMeta.isMetaBlackListed()) {
			getInsights(insightParentMeta, this.insightConfiguration, insights);
		}
		return insights.toArray(new com.zoho.nlp.insights.narration.Insight[insights.size()]);
	}

	/**
	 * Fills the caller's set in place. A ModeInsightConfig carrying its own metadata replaces the
	 * metadata passed in, so its measures, dimensions and criteria drive the whole search.
	 */
	private void getInsights(InsightMeta insightMeta, InsightConfiguration insightConfiguration,
			Set<com.zoho.nlp.insights.narration.Insight> insights) throws NLPException {
		try {
			if (insightConfiguration != null && insightConfiguration instanceof ModeInsightConfig) {
				ModeInsightConfig modeInsightConfig = (ModeInsightConfig) insightConfiguration;
				if (modeInsightConfig.getInsightMeta() != null) {
					insightMeta = modeInsightConfig.getInsightMeta();
				}
			}
			InsightMeasure[] measureCols = insightMeta.getMeasures();
			InsightDimension dimensionCols[] = insightMeta.getDimensions();
			com.zoho.nlp.insights.narration.Insight insight;
			for (InsightMeasure measureCol : measureCols) {
				// Each measure is wrapped as a one-element array, so validate judges it on its
				// own.
				if (validate(InsightFinderUtil.getInsightMetaArr(measureCol),dimensionCols)) {
					InsightsOverallConfiguration insightOverallConfiguration = dbProp.getInsightConfiguration();
					// The property defaults to false, so the database path below runs unless the
					// computation engine is switched on.
					if (NLPUtil.getUserPropertyBooleanValue("ZIA_INSIGHTS_CE_ENGINE_ENABLE", false)) {
						ComputationEngine computationEngine = insightOverallConfiguration.getComputationEngine();
						ComputationMeasure computationMeasure = ComputationEngineConversion
								.convertInsightMeasureToComputatoinMeasure(measureCol);
						ComputationCriteria[] computationCriterias = null;
						InsightCriteria[] insightCriterias = insightMeta.getCriteria();
						// With null or empty criteria, computationCriterias stays null and no
						// filtering criteria reach the engine.
						if (insightCriterias != null && insightCriterias.length > 0) {
							List<ComputationCriteria> criteriaList = new ArrayList<ComputationCriteria>();
							for (InsightCriteria criteria : insightCriterias) {
								criteriaList.add(ComputationEngineConversion
										.convertInsightCriteriaToComputationCriteria(criteria));
							}
							computationCriterias = criteriaList.toArray(new ComputationCriteria[criteriaList.size()]);
						}
						ModeParams modeParams = new ModeParams(computationMeasure,computationCriterias, insightOverallConfiguration.getcNEngineConfiguration());
						Mode mode = computationEngine.getMode(modeParams);
						if (mode != null) {
							// the last entry of the mode map holds the mode value
							String targetVal = (String) ((Map.Entry) mode.getModeMap().entrySet().stream()
									.reduce((one, two) -> two).get()).getKey();
							// The count is stored as a string and parsed here. A non-numeric
							// count, or an empty mode map in the reduce above, throws an unchecked
							// exception, which the catch below turns into an NLPException.
							Long occurences = Long.parseLong(mode.getModeMap().get(targetVal));
							// The comparison is strict, so a value seen exactly as many times as
							// the threshold gives no insight.
							if (targetVal !=null && occurences != null
									&& occurences > InsightConstants.MODE_MIN_THRESHOLD.intValue()) {

								// The mode comes back as text and is converted according to the
								// measure's column type before narration.
								Numeric targetValue = InsightSQLiteUtil.getNumericVal(measureCol.getColumnType(),
										targetVal);
								// The category and subcategory labels returned by this class feed
								// the group that the narration is attached to.
								InsightGroup insightGroup = new InsightsNarrationEngine().getMeasureInsightGroup(
										measureCol, insightMeta.getCriteria(), insightMeta, getInsightCategoryLabel(),
										getInsightSubCategoryLabel(), dbProp);
								insight = InsightNarrator.getModeInsightNarration(targetValue, occurences, measureCol,
										insightGroup, dbProp.getInsightConfiguration());
								insights.add(insight);
							}
						}
					} else {
						// Asks for the raw (ACTUAL) column. The DB implementation is chosen by
						// whether the measure is a formula column, not the instance held by the
						// finder.
						QueryColumn qryMeaCol = new QueryColumn(measureCol, QueryFunction.ACTUAL);
						InsightDBAPIInterface insightDBAPIImpl = InsightDBAPIFactory
								.getInsightDBAPIInterface(measureCol.isFormulaColumn());
						// The pair holds the mode value as text first and its occurrence count
						// second.
						Pair<String, Long> modeVal = insightDBAPIImpl.getMode(qryMeaCol, dbProp, insightMeta,
								Boolean.FALSE);
						if (modeVal != null) {
							String targetValStr = modeVal.getFirst();
							Long occurences = modeVal.getSecond();
							if (targetValStr !=null && occurences != null
									&& occurences > InsightConstants.MODE_MIN_THRESHOLD.intValue()) {
								// Unlike the engine path, conversion here is driven by the query
								// column rather than the bare column type.
								Numeric targetVal = InsightSQLiteUtil.getNumericVal(qryMeaCol, targetValStr);
								InsightGroup insightGroup = new InsightsNarrationEngine().getMeasureInsightGroup(
										measureCol, insightMeta.getCriteria(), insightMeta, getInsightCategoryLabel(),
										getInsightSubCategoryLabel(), dbProp);
								insight = InsightNarrator.getModeInsightNarration(targetVal, occurences, measureCol,
										insightGroup, dbProp.getInsightConfiguration());
								insights.add(insight);
							}
						}
					}
				}
			}
		} catch (NLPException ne) {
			// NLPExceptions are rethrown unchanged so they are not wrapped twice. Every other
			// exception becomes INSIGHT_FAILED with the cause kept.
			throw ne;
		} catch (Exception e) {
			throw new NLPException(InsightExceptions.INSIGHT_FAILED, e);
		}
	}

	/**
	 * Reports that this finder may be run concurrently.
	 */
	@Override
	public Boolean isThreadSafe() {
		return Boolean.TRUE;
	}

	@Override
	public String getInsightCategoryLabel() {
		return "AGGREGATE_INSIGHT_CATEGORY";
	}

	@Override
	public String getInsightSubCategoryLabel() {
		return "MODE";
	}

	@Override
	public String getDescriptiveNameForLog() {
		return "AGGREGATE_MODE";
	}

}
