/*
 * Finds pairs of measures whose values move together over a date dimension and turns each
 * correlated pair into a narrated insight. The parent meta and each non-blacklisted child meta are
 * scanned. In each, eligible measures are grouped by aggregate function, and any group of two or
 * more is passed, with the first date dimension, to a correlation helper that uses the configured
 * algorithm. Formula metas are handled separately: those with a FORMULA main measure on a DATE
 * main dimension are correlated together using Pearson's algorithm when at least two qualify. All
 * results go into one insertion-ordered set.
 */
package com.zoho.nlp.insights.category.aggregate;

import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.function.WindowFunction;
import com.zoho.nlp.insights.InsightExceptions;
import com.zoho.nlp.insights.configuration.InsightConfiguration;
import com.zoho.nlp.insights.correlation.CorrelatedEntity;
import com.zoho.nlp.insights.correlation.CorrelationAlgorithm;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.db.DBProp;
import com.zoho.nlp.insights.db.InsightDBAPIFactory;
import com.zoho.nlp.insights.db.InsightDBAPIInterface;
import com.zoho.nlp.computationengine.dataprocessor.util.QueryFunction;
import com.zoho.nlp.insights.db.meta.InsightChildMeta;
import com.zoho.nlp.insights.db.meta.InsightFormulaMeta;
import com.zoho.nlp.insights.db.meta.InsightMeta;
import com.zoho.nlp.insights.db.meta.InsightPCMeta;
import com.zoho.nlp.insights.finder.InsightFinder;
import com.zoho.nlp.insights.finder.InsightFinderUtil;
import com.zoho.nlp.insights.group.InsightGroup;
import com.zoho.nlp.insights.narration.Insight;
import com.zoho.nlp.insights.narration.InsightNarrator;
import com.zoho.nlp.insights.narration.InsightsNarrationEngine;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;
import com.zoho.nlp.scalarIdentifier.datamodel.Datatype;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

public class MeasureCorrelationInsight extends InsightFinder {

	private static final Logger LOGGER = Logger.getLogger(MeasureCorrelationInsight.class.getName());

	MeasureCorrelationInsight(InsightPCMeta insightPCMeta, InsightDBAPIInterface insightDBAPIImpl, DBProp dbProp) {
		super(insightPCMeta, insightDBAPIImpl, dbProp);
	}

	@Override
	public Insight[] getInsights() throws NLPException {
		// Insertion order follows the scan order: parent first, then children, then formula metas.
		// An insight equal, by Insight's equals, to one already added is dropped.
		Set<Insight> insights = new LinkedHashSet<Insight>();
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

		// Correlation needs at least two series, so fewer than two qualifying formula metas skip
		// the formula pass entirely.
		InsightFormulaMeta[] validInsightFormulaMetas = getValidFormulaMeta(insightPCMeta.getInsightFormulaMetas());
		if (validInsightFormulaMetas.length >= 2) {
			getInsights(validInsightFormulaMetas, insights);
		}
		return insights.toArray(new Insight[insights.size()]);
	}

	/**
	 * Takes the first date dimension; a meta without one yields nothing. Each function group
	 * holding at least two measures gets its own helper, and correlated pairs are read and
	 * narrated only when the analysis returns true. Example: SUM(Sales), SUM(Profit) and
	 * COUNT(Orders) form a SUM group of two, which is analysed, and a COUNT group of one, which is
	 * skipped.
	 */
	private void getInsights(InsightMeta insightMeta, Set<Insight> insights) throws NLPException {
		try {
			InsightMeasure[] measureCols = insightMeta.getMeasures();
			InsightDimension[] dimensionCols = insightMeta.getDimensions();
			// The first element of the returned pair holds the date dimensions; only the one at
			// index 0 is used as the time axis.
			InsightDimension[] dateCols = InsightFinderUtil.getDateAndNonDateDimIndeces(dimensionCols).getFirst();
			InsightDimension dateCol = dateCols.length > 0 ? dateCols[0] : null;
			if (dateCol != null) {
				Map<QueryFunction, List<InsightMeasure>> validMeasureMap = getValidMeasures(measureCols);
				for (Map.Entry<QueryFunction, List<InsightMeasure>> entry : validMeasureMap.entrySet()) {
					QueryFunction qfun = entry.getKey();
					List<InsightMeasure> validMeasures = entry.getValue();
					if (validMeasures.size() >= 2) {
						InsightDBAPIInterface insightDBAPIImpl = InsightDBAPIFactory.getInsightDBAPIInterface(false);
						InsightConfiguration insightConfiguration = dbProp.getInsightConfiguration();
						MeasCorrealtionHelper mch = new MeasCorrealtionHelper(insightConfiguration.getCorrelationAlgorithm(), insightDBAPIImpl, dbProp);
						// Measures of different aggregate functions are never mixed in one
						// analysis, because each call receives a single group.
						Boolean analyze = mch.analyzeMeasureCorrelation(validMeasures.toArray(new InsightMeasure[validMeasures.size()]), dateCol, insightMeta);
						if (analyze) {
							CorrelatedEntity[] correlatedEntitys = mch.getCorrelatedMeasures();
							// One group is built per analysed measure set and shared by every
							// insight narrated from it.
							InsightGroup insightGroup = new InsightsNarrationEngine().getCommonInsightGroup(insightMeta, getInsightCategoryLabel(), getInsightSubCategoryLabel(), dbProp);
							for (CorrelatedEntity correlatedEntity : correlatedEntitys) {
								Pair<String, String> measurePair = correlatedEntity.getCorrelatedEntites();
								// Each correlated entity names its two measures as a pair of
								// strings, and its correlation value is passed through to the
								// narration.
								Insight insight = InsightNarrator.getCorrelationInsightNarration(measurePair.getFirst(), measurePair.getSecond(), correlatedEntity.getCorrelation(), insightGroup, dbProp.getInsightConfiguration());
								
								insights.add(insight);
							}
						}
					}
				}
			}
		}
		catch (NLPException ne) {
			// NLPException is rethrown unchanged so its own code reaches the caller; only other
			// exceptions are wrapped.
			throw ne;
		}
		catch (Exception e) {
			throw new NLPException(InsightExceptions.INSIGHT_FAILED, e);
		}
	}

	@Override
	public Boolean isThreadSafe() {
		return true;
	}

	/**
	 * The aggregate function is derived in two steps: the measure's function is mapped to a SQL
	 * function, then turned into the measure's aggregate form. A measure is kept only if it has no
	 * window function or a NORMAL one, is not a PERCENT datatype, and aggregates to SUM, COUNT or
	 * DISTINCT_COUNT. The LinkedHashMap keeps groups in first-seen order and measures in input
	 * order.
	 */
	private Map<QueryFunction, List<InsightMeasure>> getValidMeasures(InsightMeasure[] measureCols) {
		Map<QueryFunction, List<InsightMeasure>> validMeasuresMap = new LinkedHashMap<QueryFunction, List<InsightMeasure>>();
		for (InsightMeasure measureCol : measureCols) {
			com.zoho.nlp.function.Function function = measureCol.getFunction();
			// Unwraps the window function type; the result is null when the measure has no window
			// function.
			com.zoho.nlp.function.WindowFunction windowFunction = measureCol.getWindowFunction() != null ? measureCol.getWindowFunction().getWindowFunctionType() : null;
			QueryFunction sqlMeaFun = InsightFinderUtil.getSQLFunction(function);
			QueryFunction sqlMeaAggFun = InsightFinderUtil.getAggMeasureFunction(measureCol,sqlMeaFun);
			if (windowFunction == null || windowFunction.equals(WindowFunction.NORMAL)) {
				boolean notPercent = measureCol.getScalarDatatype() != Datatype.PERCENT;
				
				if (notPercent && (sqlMeaAggFun == QueryFunction.SUM || sqlMeaAggFun == QueryFunction.COUNT || sqlMeaAggFun==QueryFunction.DISTINCT_COUNT) ) {
					if (validMeasuresMap.containsKey(sqlMeaAggFun)) {
						validMeasuresMap.get(sqlMeaAggFun).add(measureCol);
					}
					else {
						ArrayList<InsightMeasure> validMeasures = new ArrayList<InsightMeasure>();
						validMeasures.add(measureCol);
						validMeasuresMap.put(sqlMeaAggFun, validMeasures);
					}
				}
			}
		}
		return validMeasuresMap;
	}

	@Override
	public String getInsightCategoryLabel() {
		return "AGGREGATE_INSIGHT_CATEGORY";
	}

	@Override
	public String getInsightSubCategoryLabel() {
		return "CORRELATION";
	}
	
	/**
	 * Keeps a formula meta only when its main measure uses FORMULA, its main dimension is a DATE
	 * column and it is not blacklisted. Input order is preserved, and an empty input gives an
	 * empty array.
	 */
	private InsightFormulaMeta[] getValidFormulaMeta(InsightFormulaMeta[] insightFormulaMetas) {
		List<InsightFormulaMeta> validFormulaMetas = new ArrayList<>();
		for (InsightFormulaMeta insightFormulaMeta : insightFormulaMetas) {
			boolean isFormulaColumn = insightFormulaMeta.getMainMeasure().getFunction() == com.zoho.nlp.function.Function.FORMULA;
			boolean isBlacklisted = insightFormulaMeta.isMetaBlackListed();
			boolean hasDateDimension = insightFormulaMeta.getMainDimension().getColumnType() == ColumnType.DATE;
			if (isFormulaColumn && hasDateDimension && !isBlacklisted) {
				validFormulaMetas.add(insightFormulaMeta);
			}
		}
		return validFormulaMetas.toArray(new InsightFormulaMeta[validFormulaMetas.size()]);
	}

	/**
	 * Pearson's algorithm is fixed here instead of being read from the configuration. The
	 * narration group comes from the first formula meta and is shared by every insight this pass
	 * produces.
	 */
	private void getInsights(InsightFormulaMeta[] validInsightFormulaMetas, Set<Insight> insights) throws NLPException {
		try {
			if (validInsightFormulaMetas.length >= 2) {
				InsightDBAPIInterface insightDBAPIImpl = InsightDBAPIFactory.getInsightDBAPIInterface(false);
				MeasCorrealtionHelper mch = new MeasCorrealtionHelper(CorrelationAlgorithm.PEARSONS, insightDBAPIImpl, dbProp);
				Boolean analyze = mch.analyzeAggregateMeasureCorrelation(validInsightFormulaMetas);
				if (analyze) {
					CorrelatedEntity[] correlatedEntitys = mch.getCorrelatedMeasures();
					InsightGroup insightGroup = new InsightsNarrationEngine().getCommonInsightGroup(validInsightFormulaMetas[0], getInsightCategoryLabel(), getInsightSubCategoryLabel(), dbProp);
					for (CorrelatedEntity correlatedEntity : correlatedEntitys) {
						Pair<String, String> measurePair = correlatedEntity.getCorrelatedEntites();
						Insight insight = InsightNarrator.getCorrelationInsightNarration(measurePair.getFirst(), measurePair.getSecond(), correlatedEntity.getCorrelation(), insightGroup, dbProp.getInsightConfiguration());
						
						insights.add(insight);
					}
				}
			}
		}
		catch (NLPException ne) {
			// As in the per-meta pass, NLPException passes through unchanged, while any other
			// exception becomes INSIGHT_FAILED with the original as its cause.
			throw ne;
		}
		catch (Exception e) {
			throw new NLPException(InsightExceptions.INSIGHT_FAILED, e);
		}

	}
	
	@Override
	public String getDescriptiveNameForLog(){
		return "CORRELATION_BW_MEASURES";
	}

}
