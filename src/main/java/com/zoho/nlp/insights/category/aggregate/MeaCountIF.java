/*
 * Builds descriptive count data for measures. For each measure of the meta that getInsightMeta
 * returns for MeaCountInsightConfig, getInsightData checks the measure on its own with validate
 * against the meta's dimensions. It then asks the computation engine for a plain, not distinct,
 * count of that measure under the meta's criteria. Every non-null count becomes a MeaCountInsight
 * from the insightdata package, with no minimum value. A blacklisted meta yields an empty array,
 * and the category and subcategory labels match DimCountIF.
 */
package com.zoho.nlp.insights.category.aggregate;

import com.zoho.nlp.computationengine.ComputationEngine;
import com.zoho.nlp.computationengine.Count;
import com.zoho.nlp.computationengine.data.ComputationCriteria;
import com.zoho.nlp.computationengine.data.ComputationMeasure;
import com.zoho.nlp.computationengine.dataprocessor.util.QueryFunction;
import com.zoho.nlp.computationengine.params.CountParams;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.function.WindowFunction;
import com.zoho.nlp.insights.ComputationEngineConversion;
import com.zoho.nlp.insights.InsightExceptions;
import com.zoho.nlp.insights.configuration.DescriptiveIOConf;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.db.DBProp;
import com.zoho.nlp.insights.db.meta.InsightMeta;
import com.zoho.nlp.insights.finder.DescriptiveIC;
import com.zoho.nlp.insights.finder.DescriptiveIF;
import com.zoho.nlp.insights.finder.InsightFinderUtil;
import com.zoho.nlp.insights.finder.MeaCountInsightConfig;
import com.zoho.nlp.insights.insightdata.DescriptiveID;
import com.zoho.nlp.insights.insightdata.MeaCountInsight;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The record count of each counted measure over the rows that match the meta's criteria.
 */
public class MeaCountIF extends DescriptiveIF
{
	/**
	 * Used only to log each measure that passes validate.
	 */
	private static final Logger LOGGER = Logger.getLogger(MeaCountIF.class.getName());

	public MeaCountIF(InsightMeta insightPCMeta, DBProp dbProp)
	{
		super(insightPCMeta, dbProp);
	}

	public MeaCountIF(InsightMeta insightPCMeta, DescriptiveIC insightConfiguration, DBProp dbProp)
	{
		super(insightPCMeta, insightConfiguration, dbProp);
	}

	@Override
	public Boolean isThreadSafe()
	{
		// getInsightData keeps its result set and every per-measure object in locals.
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
		// Differs from DimCountIF only in naming the measure side, like the time-stats key below.
		return "AGGREGATE_MEASURE_COUNT";
	}

	@Override
	public String getTimeStatsKey()
	{
		return "MEA_COUNT_INSIGHT";
	}

	/**
	 * A non-percent measure without a window function whose aggregate is COUNT. With no
	 * dimension, a measure that is itself a count is left out: its count is the answer already.
	 */
	public boolean validate(InsightMeasure[] measures, InsightDimension[] dimensionCols)
	{
		// Only the first element is read, so an empty array throws, and a null dimensionCols
		// throws at the length check.
		InsightMeasure measureCol = measures[0];
		// A missing window function is treated the same as NORMAL.
		WindowFunction wf = measureCol.getWindowFunction() != null ? measureCol.getWindowFunction().getWindowFunctionType() : null;
		boolean noWindow = wf == null || wf.equals(WindowFunction.NORMAL);
		QueryFunction sqlMeaFun = InsightFinderUtil.getSQLFunction(measureCol.getFunction());
		QueryFunction sqlMeaAggFun = InsightFinderUtil.getAggMeasureFunction(measureCol, sqlMeaFun);
		// The percent check reads the column type.
		boolean notPercent = measureCol.getColumnType() != ColumnType.PERCENT;
		// For example, with two dimensions, any non-percent, unwindowed measure whose aggregated
		// function is COUNT passes. With no dimensions, the same measure fails when its own SQL
		// function is COUNT or null.
		return notPercent && noWindow && (dimensionCols.length > 0 || (sqlMeaFun != null && sqlMeaFun != QueryFunction.COUNT))
				&& sqlMeaAggFun == QueryFunction.COUNT;
	}

	@Override
	public DescriptiveID[] getInsightData() throws NLPException
	{
		Set<DescriptiveID> insightData = new LinkedHashSet<>();
		// The meta is chosen with MeaCountInsightConfig as the key, in the same way that
		// DimCountIF uses its own config class.
		InsightMeta insightMeta = getInsightMeta(MeaCountInsightConfig.class);
		try
		{
			if(insightMeta.isMetaBlackListed())
			{
				return new DescriptiveID[0];
			}
			// Read once and shared by the validate call of every measure.
			InsightDimension[] dimensionCols = insightMeta.getDimensions();
			for(InsightMeasure measureCol : insightMeta.getMeasures())
			{
				// Each measure goes in alone, because validate reads only the first element.
				if(!validate(InsightFinderUtil.getInsightMetaArr(measureCol), dimensionCols))
				{
					continue;
				}
				traceValidated();
				LOGGER.log(Level.INFO, "validated");
				// A configuration that is not a DescriptiveIOConf fails here and surfaces as
				// INSIGHT_FAILED.
				DescriptiveIOConf insightsOverallConfiguration = (DescriptiveIOConf) dbProp.getInsightConfiguration();
				ComputationEngine computationEngine = insightsOverallConfiguration.getComputationEngine();
				ComputationMeasure computationMeasure = ComputationEngineConversion.convertInsightMeasureToComputatoinMeasure(measureCol);
				ComputationCriteria[] computationCriterias = ComputationEngineConversion.convertInsightCriteriaToComputationCriteria(insightMeta.getCriteria());
				// The dimension slot is null because a measure is being counted, and getCount is
				// used rather than getDistinctCount.
				Count count = computationEngine.getCount(new CountParams(computationMeasure, null, computationCriterias, insightsOverallConfiguration.getcNEngineConfiguration()));
				// There is no threshold here, so for example a count of 0 is still added as long
				// as it is non-null.
				if(count != null && count.getValue() != null)
				{
					insightData.add(new MeaCountInsight(measureCol, count, insightsOverallConfiguration));
				}
			}
		}
		catch(NLPException ne)
		{
			// Rethrown unchanged so it is not wrapped again below.
			throw ne;
		}
		catch(Exception e)
		{
			// Any other failure, such as a conversion error or a failed cast, becomes
			// INSIGHT_FAILED.
			throw new NLPException(InsightExceptions.INSIGHT_FAILED, e);
		}
		// The order follows the measures, because the set keeps insertion order.
		return insightData.toArray(new DescriptiveID[insightData.size()]);
	}
}
