/*
 * Finds categories of one non-date dimension whose values correlate most strongly, positively or
 * negatively, with each qualifying measure over time, and turns them into narrated insights.
 * getInsights resolves the correlation algorithm, the metadata and the target date and non-date
 * columns, possibly from a CriteriaCorrelationInsightConfig. It then filters measures with
 * getValidMeasures and runs a CorrelationFinder on all of them together. A user property decides
 * whether the finder is driven through the computation engine or through its own criteria
 * analysis. The finder's strongest positive and negative maps are passed to InsightNarrator, which
 * may produce several insights.
 */
package com.zoho.nlp.insights.category.singledate.singlenondate;

import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.function.WindowFunction;
import com.zoho.nlp.insights.InsightExceptions;
import com.zoho.nlp.insights.configuration.InsightsOverallConfiguration;
import com.zoho.nlp.insights.correlation.CorrelatedEntity;
import com.zoho.nlp.insights.correlation.CorrelationAlgorithm;
import com.zoho.nlp.insights.correlation.CorrelationFinder;
import com.zoho.nlp.insights.dataholder.InsightColumnUtil;
import com.zoho.nlp.insights.dataholder.InsightCriteria;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.db.DBProp;
import com.zoho.nlp.insights.db.InsightDBAPIFactory;
import com.zoho.nlp.insights.db.InsightDBAPIInterface;
import com.zoho.nlp.computationengine.dataprocessor.util.QueryFunction;
import com.zoho.nlp.insights.db.meta.InsightMeta;
import com.zoho.nlp.insights.finder.CriteriaCorrelationInsightConfig;
import com.zoho.nlp.insights.finder.InsightConfiguration;
import com.zoho.nlp.insights.finder.InsightFinder;
import com.zoho.nlp.insights.finder.InsightFinderUtil;
import com.zoho.nlp.insights.narration.Insight;
import com.zoho.nlp.insights.narration.InsightNarrator;
import com.zoho.nlp.util.NLPUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

public class CriteriaCorrelationInsight extends InsightFinder
{
	private final static Logger LOGGER = Logger.getLogger(CriteriaCorrelationInsight.class.getName());
	public CriteriaCorrelationInsight(InsightMeta insightMeta, InsightDBAPIInterface insightDBAPIImpl, DBProp dbProp)
	{
		super(insightMeta, insightDBAPIImpl, dbProp);
	}
	
	public CriteriaCorrelationInsight(InsightMeta insightMeta, InsightConfiguration insightConfiguration, InsightDBAPIInterface insightDBAPIImpl, DBProp dbProp)
	{
		super(insightMeta, insightConfiguration, insightDBAPIImpl, dbProp);
	}
	
	@Override
	public Insight[] getInsights() throws NLPException
	{
		List<Insight> insights = new ArrayList<>();
		InsightMeta insightMeta = insightPCMeta;
		getInsights(insightMeta, insightConfiguration, insights);
		return insights.toArray(new Insight[insights.size()]);
	}
	
	/**
	 * Adds the insights into the caller's list; nothing is added when the metadata is blacklisted,
	 * when either dimension kind is missing, or when no measure qualifies.
	 */
	private void getInsights(InsightMeta insightMeta, InsightConfiguration insightConfiguration, List<Insight> insights) throws NLPException
	{
		Integer dateColIndex = null;
		Integer nonDateColIndex = null;
		// The overall configuration supplies the default algorithm; a non-null algorithm on the
		// finder's own config replaces it.
		CorrelationAlgorithm correlationAlg = dbProp.getInsightConfiguration().getCorrelationAlgorithm();
		if (insightConfiguration != null && insightConfiguration instanceof CriteriaCorrelationInsightConfig)
		{
			CriteriaCorrelationInsightConfig criteriaCorrelationInsightConfig = (CriteriaCorrelationInsightConfig) insightConfiguration;
			insightMeta = criteriaCorrelationInsightConfig.getInsightMeta();
			dateColIndex = criteriaCorrelationInsightConfig.getTargetDateColIndex();
			nonDateColIndex = criteriaCorrelationInsightConfig.getTargetNonDateColIndex();
			
			if(criteriaCorrelationInsightConfig.getCorrelationAlgorithm()!=null)
			{
				correlationAlg = criteriaCorrelationInsightConfig.getCorrelationAlgorithm();
			}
		}
		if (!insightMeta.isMetaBlackListed())
		{
			InsightMeasure[] measureCols = insightMeta.getMeasures();
			InsightDimension[] dimensionCols = insightMeta.getDimensions();
			
			// Unlike the trend finder, the dimension check runs once for all measures, because
			// every valid measure is correlated against the same pair of columns.
			Pair<InsightDimension[], InsightDimension[]> dimIndeces = InsightFinderUtil.getDateAndNonDateDimIndeces(dimensionCols);
			InsightDimension[] dateCols = dimIndeces.getFirst();
			InsightDimension[] nonDateCols = dimIndeces.getSecond();
			
			if (dateCols.length > 0 && nonDateCols.length > 0)
			{
				try
				{
					InsightDimension dateColumn = null;
					
					// A target index points into the full dimensionCols array, not into the split
					// arrays.
					if (dateColIndex != null)
					{
						dateColumn = dimensionCols[dateColIndex];
					}
					else
					{
						dateColumn = dateCols[0];
					}
					
					InsightDimension nonDateColumn = null;
					if (nonDateColIndex != null)
					{
						nonDateColumn = (InsightDimension) dimensionCols[nonDateColIndex];
					}
					else
					{
						nonDateColumn = (InsightDimension) InsightColumnUtil.getBestColumn(nonDateCols, dbProp.getdBDetails());
					}
					
					// The measures are filtered before any database work, so an empty result skips
					// the correlation entirely.
					InsightMeasure[] validatedMeasures = getValidMeasures(measureCols);
					
					if (validatedMeasures.length > 0)
					{
						// The DB API is always requested with false here, whatever the measures
						// are.
						InsightDBAPIInterface insightDBAPIImpl = InsightDBAPIFactory.getInsightDBAPIInterface(false);
						InsightsOverallConfiguration insightOverallConfiguration = dbProp.getInsightConfiguration();
						// The property defaults to false, so the criteria-analysis path runs
						// unless the computation engine is enabled.
						if(NLPUtil.getUserPropertyBooleanValue("ZIA_INSIGHTS_CE_ENGINE_ENABLE", false))
						{
							CorrelationFinder correlationFinder = new CorrelationFinder(correlationAlg, insightDBAPIImpl, dbProp);
							InsightCriteria[] criterias = insightMeta.getCriteria();
							// The engine path passes the metadata criteria and the engine
							// configuration, and narrates whatever maps populateCorrelation
							// leaves, with no status check.
							correlationFinder.populateCorrelation(validatedMeasures, nonDateColumn, dateColumn, criterias, insightOverallConfiguration.getComputationEngine(), correlationAlg, insightOverallConfiguration.getcNEngineConfiguration());
							Map<InsightMeasure,CorrelatedEntity> meaVSStrongPosCorrCatVals = correlationFinder.getStrongestPositiveCorrelatedMap();
							Map<InsightMeasure,CorrelatedEntity> meaVSStrongNegCorrCatVals = correlationFinder.getStrongestNegativeCorrelatedMap();
							// Both maps are keyed by measure, so the narrator can produce several
							// insights, one list for all measures.
							List<Insight> correlationInsights = InsightNarrator.getOnlyOneNonDateColCorrelationInsightNarration(meaVSStrongPosCorrCatVals, meaVSStrongNegCorrCatVals, nonDateColumn, insightMeta, getInsightCategoryLabel(), getInsightSubCategoryLabel(), dbProp);
							insights.addAll(correlationInsights);
						}
						else
						{
							CorrelationFinder cf = new CorrelationFinder(correlationAlg, insightDBAPIImpl, dbProp);
							// The criteria analysis is capped by the helper's MAX_CRITERIA_LIMIT,
							// and its returned status gates whether the maps are read at all.
							Boolean analyzeStatus = cf.analyzeCriteriaCorrelation(validatedMeasures, nonDateColumn, dateColumn, SingleDateSIngleDimensionCategoryHelper.MAX_CRITERIA_LIMIT, insightMeta);
							if (analyzeStatus)
							{
								Map<InsightMeasure,CorrelatedEntity> meaVSStrongPosCorrCatVals = cf.getStrongestPositiveCorrelatedMap();
								Map<InsightMeasure,CorrelatedEntity> meaVSStrongNegCorrCatVals = cf.getStrongestNegativeCorrelatedMap();
								
								List<Insight> correlationInsights = InsightNarrator.getOnlyOneNonDateColCorrelationInsightNarration(meaVSStrongPosCorrCatVals,meaVSStrongNegCorrCatVals, nonDateColumn, insightMeta,getInsightCategoryLabel(),getInsightSubCategoryLabel(),dbProp);
								insights.addAll(correlationInsights);
							}
						}
					}
				}
				catch (NLPException ne)
				{
					// NLPExceptions pass through unchanged; any other failure is wrapped as
					// INSIGHT_FAILED.
					throw ne;
				}
				catch (Exception e)
				{
					throw new NLPException(InsightExceptions.INSIGHT_FAILED, e);
				}
			}
		}
	}
	
	/**
	 * Keeps measures whose grouped aggregate is SUM and that have no window function or only a
	 * NORMAL one, in their original order. For example, a SUM measure with a running-total window
	 * is dropped.
	 */
	private InsightMeasure[] getValidMeasures(InsightMeasure[] measureCols)
	{
		List<InsightMeasure> validMeasures = new ArrayList<>();
		for (InsightMeasure measureCol : measureCols)
		{
			Function function = measureCol.getFunction();
			// A measure without a window object counts as having no window function, which lets it
			// pass the check below.
			WindowFunction windowFunction = measureCol.getWindowFunction() != null ? measureCol.getWindowFunction().getWindowFunctionType() : null;
			QueryFunction sqlMeaFun = InsightFinderUtil.getSQLFunction(function);
			QueryFunction sqlMeaAggFun = InsightFinderUtil.getAggMeasureFunction(measureCol, sqlMeaFun);
			if ((windowFunction == null || windowFunction.equals(WindowFunction.NORMAL)) && sqlMeaAggFun == QueryFunction.SUM)
			{
				validMeasures.add(measureCol);
			}
		}
		return validMeasures.toArray(new InsightMeasure[validMeasures.size()]);
	}
	
	@Override
	public Boolean isThreadSafe()
	{
		// Reports TRUE; results are gathered in a local list per call.
		return Boolean.TRUE;
	}
	
	@Override
	public String getInsightCategoryLabel()
	{
		return "CRITERIA_INSIGHT_CATEGORY";
	}
	
	@Override
	public String getInsightSubCategoryLabel()
	{
		// Sets these insights apart from the trend finder, which shares the same category label.
		return "CORRELATION";
	}
	
	@Override
	public String getDescriptiveNameForLog()
	{
		return "CORRELATION_BTW_CRITERIA";
	}
}
