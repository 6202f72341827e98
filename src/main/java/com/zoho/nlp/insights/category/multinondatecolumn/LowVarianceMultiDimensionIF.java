/*
 * For each measure of the meta, checks the measure and dimension shape, asks the computation
 * engine for per-category coefficients of variation of a primary non-date dimension across a
 * secondary one, and picks the steadiest primary values through SteadyShareIF.getMostSteadyValues.
 * A measure adds at most one LowVarianceMultiDimensionInsight. An optional
 * LowVarianceMultiDimensionInsightConfig can replace the meta and choose which non-date dimensions
 * serve as primary and secondary. Failures other than NLPException are wrapped as INSIGHT_FAILED.
 */
package com.zoho.nlp.insights.category.multinondatecolumn;

import com.zoho.nlp.computationengine.CategoryCoEffVariation;
import com.zoho.nlp.computationengine.ComputationEngine;
import com.zoho.nlp.computationengine.data.ComputationCriteria;
import com.zoho.nlp.computationengine.data.ComputationMeasure;
import com.zoho.nlp.computationengine.dataprocessor.util.QueryFunction;
import com.zoho.nlp.computationengine.params.CategoryCoEffVariationParams;
import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.function.WindowFunction;
import com.zoho.nlp.genericnumber.GenericDouble;
import com.zoho.nlp.insights.ComputationEngineConversion;
import com.zoho.nlp.insights.InsightExceptions;
import com.zoho.nlp.insights.category.singledate.singlenondate.SteadyShareIF;
import com.zoho.nlp.insights.configuration.DescriptiveIOConf;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.db.DBProp;
import com.zoho.nlp.insights.db.meta.InsightMeta;
import com.zoho.nlp.insights.finder.DescriptiveIC;
import com.zoho.nlp.insights.finder.DescriptiveIF;
import com.zoho.nlp.insights.finder.InsightFinderUtil;
import com.zoho.nlp.insights.finder.LowVarianceMultiDimensionInsightConfig;
import com.zoho.nlp.insights.insightdata.DescriptiveID;
import com.zoho.nlp.insights.insightdata.LowVarianceMultiDimensionInsight;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Over two text dimensions: the value(s) of the primary one whose totals over the values of the
 * other vary least, when their coefficient of variation is below 15 percent.
 */
public class LowVarianceMultiDimensionIF extends DescriptiveIF
{
	/**
	 * The comparison against this value is strict, so a minimum of exactly 15.0 is not reported.
	 */
	private static final Double THRESHOLD_VARIANCE_PERCENTAGE = 15.0D;

	private static final Logger LOGGER = Logger.getLogger(LowVarianceMultiDimensionIF.class.getName());

	public LowVarianceMultiDimensionIF(InsightMeta insightPCMeta, DBProp dbProp)
	{
		super(insightPCMeta, dbProp);
	}

	public LowVarianceMultiDimensionIF(InsightMeta insightPCMeta, DescriptiveIC insightConfiguration, DBProp dbProp)
	{
		super(insightPCMeta, insightConfiguration, dbProp);
	}

	@Override
	public Boolean isThreadSafe()
	{
		// getInsightData writes no fields and keeps its results in locals.
		return Boolean.TRUE;
	}

	@Override
	public String getInsightCategoryLabel()
	{
		return "MULTI_DIMENSION_INSIGHT_CATEGORY";
	}

	@Override
	public String getInsightSubCategoryLabel()
	{
		return "VARIANCE";
	}

	@Override
	public String getDescriptiveNameForLog()
	{
		return "VARIANCE_ACROSS_TWO_TEXT_DIMENSION";
	}

	@Override
	public String getTimeStatsKey()
	{
		return "LOW_VARIANCE_MULTI_DIMENSION_INSIGHT";
	}

	/**
	 * Exactly two text dimensions and a summed measure without a window function.
	 */
	public boolean validate(InsightMeasure measureCol, InsightDimension[] nonDateCols)
	{
		WindowFunction wf = measureCol.getWindowFunction() != null ? measureCol.getWindowFunction().getWindowFunctionType() : null;
		// A NORMAL window type counts the same as having no window function.
		boolean noWindow = wf == null || wf.equals(WindowFunction.NORMAL);
		// The measure's function is first mapped to a query function and then to its aggregate
		// form, and only SUM passes. The dimensions passed in are expected to be non-date ones
		// already, because this method does not filter them.
		QueryFunction sqlMeaAggFun = InsightFinderUtil.getAggMeasureFunction(measureCol, InsightFinderUtil.getSQLFunction(measureCol.getFunction()));
		return noWindow && nonDateCols.length == 2 && sqlMeaAggFun == QueryFunction.SUM;
	}

	@Override
	public DescriptiveID[] getInsightData() throws NLPException
	{
		List<DescriptiveID> insightData = new ArrayList<>();
		// The finder's own meta is the default. A config that carries a meta replaces it for the
		// whole run.
		InsightMeta insightMeta = insightPCMeta;
		try
		{
			Integer primaryDimIndex = null;
			Integer secondaryDimIndex = null;
			if(insightConfig instanceof LowVarianceMultiDimensionInsightConfig)
			{
				LowVarianceMultiDimensionInsightConfig config = (LowVarianceMultiDimensionInsightConfig) insightConfig;
				if(config.getInsightMeta() != null)
				{
					insightMeta = config.getInsightMeta();
				}
				primaryDimIndex = config.getPrimiaryDimIndex();
				secondaryDimIndex = config.getSecondaryDimIndex();
			}
			// A blacklisted meta returns before any measure is checked or queried.
			if(insightMeta.isMetaBlackListed())
			{
				return new DescriptiveID[0];
			}
			InsightDimension[] nonDateCols = InsightFinderUtil.getDateAndNonDateDimIndeces(insightMeta.getDimensions()).getSecond();
			for(InsightMeasure measureCol : insightMeta.getMeasures())
			{
				if(!validate(measureCol, nonDateCols))
				{
					continue;
				}
				traceValidated();
				LOGGER.log(Level.INFO, "validated");
				// Configured indexes point into the non-date dimensions only. Without a config,
				// primary is index 0 and secondary is index 1. An out-of-range index throws, and
				// the exception is wrapped as INSIGHT_FAILED below.
				InsightDimension primaryDimension = nonDateCols[primaryDimIndex != null ? primaryDimIndex : 0];
				InsightDimension colorDimension = nonDateCols[secondaryDimIndex != null ? secondaryDimIndex : 1];
				// If the configuration is not a DescriptiveIOConf, the cast throws, and that is
				// also wrapped as INSIGHT_FAILED.
				DescriptiveIOConf insightsOverallConfiguration = (DescriptiveIOConf) dbProp.getInsightConfiguration();
				ComputationEngine computationEngine = insightsOverallConfiguration.getComputationEngine();
				ComputationMeasure computationMeasure = ComputationEngineConversion.convertInsightMeasureToComputatoinMeasure(measureCol);
				ComputationCriteria[] computationCriterias = ComputationEngineConversion.convertInsightCriteriaToComputationCriteria(insightMeta.getCriteria());
				CategoryCoEffVariation categoryCoEffVariation = computationEngine.getCV(new CategoryCoEffVariationParams(computationMeasure,
						ComputationEngineConversion.convertInsightDimToComputationDim(primaryDimension), ComputationEngineConversion.convertInsightDimToComputationDim(colorDimension),
						computationCriterias, insightsOverallConfiguration.getcNEngineConfiguration()));
				// When the engine returns no result or no CV map, only this measure is skipped.
				if(categoryCoEffVariation == null || categoryCoEffVariation.getCategoryCVMap() == null)
				{
					continue;
				}
				Pair<Double, String[]> steady = SteadyShareIF.getMostSteadyValues(categoryCoEffVariation.getCategoryCVMap());
				// For example, a minimum of 12.3 with values ["A"] adds an insight. A minimum of
				// 15.0, or an empty value array, adds none.
				if(steady.getFirst() < THRESHOLD_VARIANCE_PERCENTAGE && steady.getSecond().length > 0)
				{
					GenericDouble roundedPct = new GenericDouble(steady.getFirst());
					roundedPct.setFormatDigits(2);
					// The secondary dimension is passed before the primary one.
					insightData.add(new LowVarianceMultiDimensionInsight(measureCol, colorDimension, primaryDimension, steady.getSecond(), roundedPct, insightsOverallConfiguration));
				}
			}
		}
		catch(NLPException ne)
		{
			// NLPException is rethrown unchanged, so the generic catch below does not wrap it a
			// second time.
			throw ne;
		}
		catch(Exception e)
		{
			throw new NLPException(InsightExceptions.INSIGHT_FAILED, e);
		}
		// When no measure qualifies, the result is an empty array.
		return insightData.toArray(new DescriptiveID[insightData.size()]);
	}
}
