/*
 * Finds the most frequent value of each measure that validate accepts, using the computation
 * engine, and wraps it as mode insight data. getInsightData first picks the meta for
 * ModeInsightConfig and returns nothing when that meta is blacklisted. It then walks the measures
 * in order, so validation, the engine call and the data object are done one measure at a time.
 */
package com.zoho.nlp.insights.category.aggregate;

import com.zoho.nlp.computationengine.ComputationEngine;
import com.zoho.nlp.computationengine.Mode;
import com.zoho.nlp.computationengine.data.ComputationCriteria;
import com.zoho.nlp.computationengine.data.ComputationMeasure;
import com.zoho.nlp.computationengine.dataprocessor.util.QueryFunction;
import com.zoho.nlp.computationengine.params.ModeParams;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.function.WindowFunction;
import com.zoho.nlp.insights.ComputationEngineConversion;
import com.zoho.nlp.insights.InsightExceptions;
import com.zoho.nlp.insights.configuration.DescriptiveIOConf;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.db.DBProp;
import com.zoho.nlp.insights.db.meta.InsightMeta;
import com.zoho.nlp.insights.finder.DescriptiveIC;
import com.zoho.nlp.insights.finder.DescriptiveIF;
import com.zoho.nlp.insights.finder.InsightFinderUtil;
import com.zoho.nlp.insights.finder.ModeInsightConfig;
import com.zoho.nlp.insights.insightdata.DescriptiveID;
import com.zoho.nlp.insights.insightdata.ModeInsight;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The most frequent value of each raw measure. Whether it repeats often enough to be told is
 * decided by its narration.
 */
public class ModeIF extends DescriptiveIF
{
	private static final Logger LOGGER = Logger.getLogger(ModeIF.class.getName());

	public ModeIF(InsightMeta insightPCMeta, DBProp dbProp)
	{
		super(insightPCMeta, dbProp);
	}

	public ModeIF(InsightMeta insightPCMeta, DescriptiveIC insightConfiguration, DBProp dbProp)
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
		return "AGGREGATE_INSIGHT_CATEGORY";
	}

	@Override
	public String getInsightSubCategoryLabel()
	{
		return "MODE";
	}

	@Override
	public String getDescriptiveNameForLog()
	{
		return "AGGREGATE_MODE";
	}

	@Override
	public String getTimeStatsKey()
	{
		return "MODE_INSIGHT";
	}

	/**
	 * A raw (ACTUAL) measure without a window function.
	 */
	public boolean validate(InsightMeasure[] measureCols)
	{
		// Callers pass a one-element array, so only this element matters and an empty array
		// throws. Unlike the sum finder, a percent measure is not rejected here.
		InsightMeasure measureCol = measureCols[0];
		WindowFunction wf = measureCol.getWindowFunction() != null ? measureCol.getWindowFunction().getWindowFunctionType() : null;
		boolean noWindow = wf == null || wf.equals(WindowFunction.NORMAL);
		// NORMAL counts the same as no window function. The measure's function must map to ACTUAL,
		// meaning raw values rather than an aggregate.
		return noWindow && InsightFinderUtil.getSQLFunction(measureCol.getFunction()) == QueryFunction.ACTUAL;
	}

	@Override
	public DescriptiveID[] getInsightData() throws NLPException
	{
		// Insertion order keeps the returned array in the order of the measures, and data objects
		// equal to one another collapse into one.
		Set<DescriptiveID> insightData = new LinkedHashSet<>();
		// This call sits before the try, so anything it throws reaches the caller unwrapped rather
		// than as INSIGHT_FAILED.
		InsightMeta insightMeta = getInsightMeta(ModeInsightConfig.class);
		try
		{
			if(insightMeta.isMetaBlackListed())
			{
				return new DescriptiveID[0];
			}
			for(InsightMeasure measureCol : insightMeta.getMeasures())
			{
				if(!validate(InsightFinderUtil.getInsightMetaArr(measureCol)))
				{
					continue;
				}
				traceValidated();
				LOGGER.log(Level.INFO, "validated");
				// A configuration of any other type fails this cast, and the catch below reports
				// it as INSIGHT_FAILED.
				DescriptiveIOConf insightsOverallConfiguration = (DescriptiveIOConf) dbProp.getInsightConfiguration();
				ComputationEngine computationEngine = insightsOverallConfiguration.getComputationEngine();
				ComputationMeasure computationMeasure = ComputationEngineConversion.convertInsightMeasureToComputatoinMeasure(measureCol);
				ComputationCriteria[] computationCriterias = ComputationEngineConversion.convertInsightCriteriaToComputationCriteria(insightMeta.getCriteria());
				Mode mode = computationEngine.getMode(new ModeParams(computationMeasure, computationCriterias, insightsOverallConfiguration.getcNEngineConfiguration()));
				// A null result or an empty mode map adds nothing for this measure, and no count
				// threshold is applied here.
				if(mode != null && mode.getModeMap() != null && !mode.getModeMap().isEmpty())
				{
					insightData.add(new ModeInsight(measureCol, mode, insightsOverallConfiguration));
				}
			}
		}
		catch(NLPException ne)
		{
			throw ne;
		}
		catch(Exception e)
		{
			// Any failure ends the whole loop, so data already gathered for earlier measures is
			// discarded.
			throw new NLPException(InsightExceptions.INSIGHT_FAILED, e);
		}
		return insightData.toArray(new DescriptiveID[insightData.size()]);
	}
}
