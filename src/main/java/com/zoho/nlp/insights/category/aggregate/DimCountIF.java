/*
 * Builds descriptive count data for text dimensions. For each dimension of the meta that
 * getInsightMeta returns for DimCountInsightConfig, getInsightData applies validate and then asks
 * the computation engine from the DescriptiveIOConf configuration for a distinct count under the
 * meta's criteria. It wraps each count above one in a DimCountInsight from the insightdata
 * package. A blacklisted meta yields an empty array. The label getters name the category,
 * subcategory, log name and time-stats key.
 */
package com.zoho.nlp.insights.category.aggregate;

import com.zoho.nlp.computationengine.ComputationEngine;
import com.zoho.nlp.computationengine.Count;
import com.zoho.nlp.computationengine.data.ComputationCriteria;
import com.zoho.nlp.computationengine.data.ComputationDimension;
import com.zoho.nlp.computationengine.params.DistinctCountParams;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.insights.ComputationEngineConversion;
import com.zoho.nlp.insights.InsightExceptions;
import com.zoho.nlp.insights.configuration.DescriptiveIOConf;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.db.DBProp;
import com.zoho.nlp.insights.db.meta.InsightMeta;
import com.zoho.nlp.insights.finder.DescriptiveIC;
import com.zoho.nlp.insights.finder.DescriptiveIF;
import com.zoho.nlp.insights.finder.DimCountInsightConfig;
import com.zoho.nlp.insights.insightdata.DescriptiveID;
import com.zoho.nlp.insights.insightdata.DimCountInsight;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The number of distinct values of each text dimension, when there is more than one.
 */
public class DimCountIF extends DescriptiveIF
{
	/**
	 * Used only to log each dimension that passes validate.
	 */
	private static final Logger LOGGER = Logger.getLogger(DimCountIF.class.getName());

	public DimCountIF(InsightMeta insightPCMeta, DBProp dbProp)
	{
		super(insightPCMeta, dbProp);
	}

	public DimCountIF(InsightMeta insightPCMeta, DescriptiveIC insightConfiguration, DBProp dbProp)
	{
		super(insightPCMeta, insightConfiguration, dbProp);
	}

	@Override
	public Boolean isThreadSafe()
	{
		// getInsightData keeps its result set and every per-dimension object in locals.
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
		return "COUNT";
	}

	@Override
	public String getDescriptiveNameForLog()
	{
		return "AGGREGATE_DIMENSION_COUNT";
	}

	@Override
	public String getTimeStatsKey()
	{
		return "DIM_COUNT_INSIGHT";
	}

	/**
	 * A plain, organisation, enum, email or URL dimension taken as it is (ACTUAL).
	 */
	public boolean validate(InsightDimension dimension)
	{
		if(dimension != null)
		{
			ColumnType columnType = dimension.getColumnType();
			// For example, an ENUM column with ACTUAL passes, while the same column with any other
			// function, or a column of any other type, fails.
			return (columnType == ColumnType.PLAIN || columnType == ColumnType.ORG || columnType == ColumnType.ENUM || columnType == ColumnType.EMAIL
					|| columnType == ColumnType.URL) && dimension.getFunction() == Function.ACTUAL;
		}
		return false;
	}

	@Override
	public DescriptiveID[] getInsightData() throws NLPException
	{
		// Keeps the dimensions' order and drops data objects equal to one already added.
		Set<DescriptiveID> insightData = new LinkedHashSet<>();
		InsightMeta insightMeta = getInsightMeta(DimCountInsightConfig.class);
		try
		{
			// Returns before any dimension is converted or counted.
			if(insightMeta.isMetaBlackListed())
			{
				return new DescriptiveID[0];
			}
			for(InsightDimension dimension : insightMeta.getDimensions())
			{
				if(!validate(dimension))
				{
					continue;
				}
				traceValidated();
				LOGGER.log(Level.INFO, "validated");
				// A configuration that is not a DescriptiveIOConf throws ClassCastException here,
				// which the generic catch turns into INSIGHT_FAILED.
				DescriptiveIOConf insightsOverallConfiguration = (DescriptiveIOConf) dbProp.getInsightConfiguration();
				ComputationEngine computationEngine = insightsOverallConfiguration.getComputationEngine();
				ComputationDimension computationDimension = ComputationEngineConversion.convertInsightDimToComputationDim(dimension);
				// The criteria are converted again for every valid dimension, though they are the
				// same each time.
				ComputationCriteria[] computationCriterias = ComputationEngineConversion.convertInsightCriteriaToComputationCriteria(insightMeta.getCriteria());
				// The first slot is the measure and is null because a dimension is being counted.
				Count count = computationEngine.getDistinctCount(new DistinctCountParams(null, computationDimension, computationCriterias, insightsOverallConfiguration.getcNEngineConfiguration()));
				// A single value is no insight.
				if(count != null && count.getValue() != null && count.getValue() > 1)
				{
					// For example, a count of 2 is kept, while 0, 1, a null count or a null value
					// adds nothing.
					insightData.add(new DimCountInsight(dimension, count, insightsOverallConfiguration));
				}
			}
		}
		catch(NLPException ne)
		{
			// Rethrown as it is, so the generic catch below does not wrap it a second time.
			throw ne;
		}
		catch(Exception e)
		{
			// Any other failure, including a failed cast or conversion, is wrapped with
			// INSIGHT_FAILED.
			throw new NLPException(InsightExceptions.INSIGHT_FAILED, e);
		}
		return insightData.toArray(new DescriptiveID[insightData.size()]);
	}
}
