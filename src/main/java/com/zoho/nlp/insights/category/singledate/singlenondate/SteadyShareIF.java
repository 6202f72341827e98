/*
 * Finds, for each measure over one date and one non-date dimension, the non-date values whose
 * measure is steadiest, using a coefficient of variation per value from the computation engine.
 * getInsightData checks each measure with validate, picks the non-date column and calls getCV with
 * the meta's criteria. It then passes the resulting map to getMostSteadyValues, which keeps the
 * lowest CV under 15 and every value tied with it. Each measure yielding at least one value adds
 * one SteadyShareInsight; the others add nothing.
 */
package com.zoho.nlp.insights.category.singledate.singlenondate;

import com.zoho.nlp.computationengine.CategoryCoEffVariation;
import com.zoho.nlp.computationengine.ComputationEngine;
import com.zoho.nlp.computationengine.data.ComputationCriteria;
import com.zoho.nlp.computationengine.data.ComputationDimension;
import com.zoho.nlp.computationengine.data.ComputationMeasure;
import com.zoho.nlp.computationengine.params.CategoryCoEffVariationParams;
import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.insights.ComputationEngineConversion;
import com.zoho.nlp.insights.InsightExceptions;
import com.zoho.nlp.insights.configuration.DescriptiveIOConf;
import com.zoho.nlp.insights.dataholder.InsightColumnUtil;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.db.DBProp;
import com.zoho.nlp.insights.db.meta.InsightMeta;
import com.zoho.nlp.insights.finder.DescriptiveIC;
import com.zoho.nlp.insights.finder.DescriptiveIF;
import com.zoho.nlp.insights.finder.InsightFinderUtil;
import com.zoho.nlp.insights.finder.SteadyShareInsightConfig;
import com.zoho.nlp.insights.insightdata.DescriptiveID;
import com.zoho.nlp.insights.insightdata.SteadyShareInsight;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The value(s) of the non-date dimension whose measure varies least (lowest coefficient of
 * variation, below 15 percent).
 */
public class SteadyShareIF extends DescriptiveIF
{
	/**
	 * Both the starting minimum and an exclusive bound: a CV must be strictly below 15 to be
	 * picked, so a CV of exactly 15 is never reported.
	 */
	private static final Double THRESHOLD_LOW_VARIANCE_PERCENTAGE = 15D;

	private static final Logger LOGGER = Logger.getLogger(SteadyShareIF.class.getName());

	public SteadyShareIF(InsightMeta insightPCMeta, DBProp dbProp)
	{
		super(insightPCMeta, dbProp);
	}

	public SteadyShareIF(InsightMeta insightPCMeta, DescriptiveIC insightConfiguration, DBProp dbProp)
	{
		super(insightPCMeta, insightConfiguration, dbProp);
	}

	@Override
	public Boolean isThreadSafe()
	{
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
		return "VARIANCE";
	}

	@Override
	public String getDescriptiveNameForLog()
	{
		return "LOW_VARIANCE_FOR_DATE_ACROSS_DIMENSION";
	}

	@Override
	public String getTimeStatsKey()
	{
		return "STEADY_SHARE_INSIGHT";
	}

	/**
	 * One date and one non-date dimension, and a measure without a window function that is summed
	 * or counted.
	 * The rule of the finder SteadyShareInsight of this package.
	 */
	public boolean validate(InsightMeasure measureCol, InsightDimension[] dimensionCols)
	{
		// Reuses the other finder's column rule with no DB API, which that validate does not read.
		return new com.zoho.nlp.insights.category.singledate.singlenondate.SteadyShareInsight(insightPCMeta, null, dbProp).validate(measureCol, dimensionCols);
	}

	/**
	 * The lowest coefficient of variation below the threshold and the values that have it; no
	 * values when none is below.
	 */
	public static Pair<Double, String[]> getMostSteadyValues(Map<String, Double> cvMap)
	{
		// Starting at the threshold means an empty map, or one with no usable CV below 15, gives
		// (15, empty array).
		Double minCV = THRESHOLD_LOW_VARIANCE_PERCENTAGE;
		// Insertion order keeps tied values in the map's iteration order.
		Set<String> steadyValues = new LinkedHashSet<>();
		for(Map.Entry<String, Double> entry : cvMap.entrySet())
		{
			Double cv = entry.getValue();
			if(cv == null || cv.isNaN() || cv.isInfinite())
			{
				continue;
			}
			// The guard stops a CV equal to 15 from joining while the minimum is still the
			// starting value. Example: {A: 8, B: 12, C: 8} sets A at 8, skips B, then adds C as a
			// tie, giving (8, [A, C]).
			if(cv.equals(minCV) && minCV < THRESHOLD_LOW_VARIANCE_PERCENTAGE)
			{
				steadyValues.add(entry.getKey());
			}
			// A strictly lower CV discards earlier ties and starts the set again.
			if(cv < minCV)
			{
				minCV = cv;
				steadyValues.clear();
				steadyValues.add(entry.getKey());
			}
		}
		return new Pair<>(minCV, steadyValues.toArray(new String[steadyValues.size()]));
	}

	@Override
	public DescriptiveID[] getInsightData() throws NLPException
	{
		List<DescriptiveID> insightData = new ArrayList<>();
		// Called before the try, so any exception it throws reaches the caller without being
		// wrapped.
		InsightMeta insightMeta = getInsightMeta(SteadyShareInsightConfig.class);
		try
		{
			if(insightMeta.isMetaBlackListed())
			{
				return new DescriptiveID[0];
			}
			InsightDimension[] dimensionCols = insightMeta.getDimensions();
			for(InsightMeasure measureCol : insightMeta.getMeasures())
			{
				if(!validate(measureCol, dimensionCols))
				{
					continue;
				}
				traceValidated();
				LOGGER.log(Level.INFO, "validated");
				// validate has required exactly one non-date dimension, so getBestColumn chooses
				// from a one-element array.
				InsightDimension[] nonDateCols = InsightFinderUtil.getDateAndNonDateDimIndeces(dimensionCols).getSecond();
				InsightDimension nonDateCol = (InsightDimension) InsightColumnUtil.getBestColumn(nonDateCols, dbProp.getdBDetails());
				DescriptiveIOConf insightsOverallConfiguration = (DescriptiveIOConf) dbProp.getInsightConfiguration();
				ComputationEngine computationEngine = insightsOverallConfiguration.getComputationEngine();
				ComputationMeasure computationMeasure = ComputationEngineConversion.convertInsightMeasureToComputatoinMeasure(measureCol);
				ComputationDimension primaryDim = ComputationEngineConversion.convertInsightDimToComputationDim(nonDateCol);
				ComputationCriteria[] computationCriterias = ComputationEngineConversion.convertInsightCriteriaToComputationCriteria(insightMeta.getCriteria());
				// Only the non-date column is passed as a dimension; the date column is not given
				// to getCV.
				CategoryCoEffVariation categoryCoEffVariation = computationEngine.getCV(new CategoryCoEffVariationParams(computationMeasure, primaryDim, null, computationCriterias,
						insightsOverallConfiguration.getcNEngineConfiguration()));
				// A missing result or map skips this measure instead of failing the whole run.
				if(categoryCoEffVariation == null || categoryCoEffVariation.getCategoryCVMap() == null)
				{
					continue;
				}
				Pair<Double, String[]> steady = getMostSteadyValues(categoryCoEffVariation.getCategoryCVMap());
				if(steady.getSecond().length > 0)
				{
					insightData.add(new SteadyShareInsight(steady.getSecond(), steady.getFirst(), measureCol, nonDateCol, insightsOverallConfiguration));
				}
			}
		}
		catch(NLPException ne)
		{
			// Rethrown unchanged so the generic handler below does not wrap it a second time.
			throw ne;
		}
		catch(Exception e)
		{
			throw new NLPException(InsightExceptions.INSIGHT_FAILED, e);
		}
		return insightData.toArray(new DescriptiveID[insightData.size()]);
	}
}
