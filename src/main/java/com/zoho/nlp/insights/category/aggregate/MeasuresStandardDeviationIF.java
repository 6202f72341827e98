/*
 * Builds one standard-deviation insight for a meta whose measures reduce to exactly two valid
 * summed measures. When a MeasureStandardDeviationInsightConfig is given, it can replace the meta
 * and choose which valid measure comes first and which second. Both chosen measures must have
 * function DIMENSION. Each one gets its own engine call under the meta's criteria, and the pair of
 * non-null results forms one MeasureStandardDeviationInsight. validate applies the same measure
 * filter statically, without an instance, and a blacklisted meta or any failed check yields an
 * empty array.
 */
package com.zoho.nlp.insights.category.aggregate;

import com.zoho.nlp.computationengine.ComputationEngine;
import com.zoho.nlp.computationengine.StandardDeviation;
import com.zoho.nlp.computationengine.data.ComputationCriteria;
import com.zoho.nlp.computationengine.dataprocessor.util.QueryFunction;
import com.zoho.nlp.computationengine.params.StandardDeviationParams;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.function.Function;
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
import com.zoho.nlp.insights.finder.MeasureStandardDeviationInsightConfig;
import com.zoho.nlp.insights.insightdata.DescriptiveID;
import com.zoho.nlp.insights.insightdata.MeasureStandardDeviationInsight;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Compares the spread (standard deviation) of the two summed measures of a meta that has exactly
 * two.
 */
public class MeasuresStandardDeviationIF extends DescriptiveIF
{
	private static final Logger LOGGER = Logger.getLogger(MeasuresStandardDeviationIF.class.getName());

	public MeasuresStandardDeviationIF(InsightMeta insightPCMeta, DBProp dbProp)
	{
		super(insightPCMeta, dbProp);
	}

	public MeasuresStandardDeviationIF(InsightMeta insightPCMeta, DescriptiveIC insightConfiguration, DBProp dbProp)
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
		return "VARIANCE";
	}

	@Override
	public String getDescriptiveNameForLog()
	{
		return "AGGREGATE_MEASURE_STANDARD_DEVIATION";
	}

	@Override
	public String getTimeStatsKey()
	{
		return "MEASURE_STD_DEV_INSIGHT";
	}

	/**
	 * True when exactly two measures are non-percent, without a window function and summed (with
	 * no dimension, a measure that is itself summed does not count).
	 */
	public static boolean validate(InsightMeasure[] measureCols, InsightDimension[] dimensionCols)
	{
		// The count is taken after filtering, so three summed measures fail just as one does.
		return getValidMeasures(measureCols, dimensionCols).size() == 2;
	}

	/**
	 * Keeps meta order, and that order decides which measure sits at index 0 and which at index 1
	 * in getInsightData.
	 */
	private static List<InsightMeasure> getValidMeasures(InsightMeasure[] measureCols, InsightDimension[] dimensionCols)
	{
		List<InsightMeasure> validMeasures = new ArrayList<>();
		for(InsightMeasure measureCol : measureCols)
		{
			WindowFunction wf = measureCol.getWindowFunction() != null ? measureCol.getWindowFunction().getWindowFunctionType() : null;
			QueryFunction sqlMeaFun = InsightFinderUtil.getSQLFunction(measureCol.getFunction());
			QueryFunction sqlMeaAggFun = InsightFinderUtil.getAggMeasureFunction(measureCol, sqlMeaFun);
			boolean notPercent = measureCol.getColumnType() != ColumnType.PERCENT;
			// With at least one dimension, any non-percent measure whose aggregate is SUM passes.
			// With none, the mapped SQL function must also be non-null and not SUM itself. So a
			// measure whose own function maps to SUM is dropped, while one whose function maps
			// elsewhere but still aggregates as SUM is kept.
			if((wf == null || wf.equals(WindowFunction.NORMAL)) && notPercent
					&& (dimensionCols.length > 0 || (sqlMeaFun != null && sqlMeaFun != QueryFunction.SUM))
					&& sqlMeaAggFun == QueryFunction.SUM)
			{
				validMeasures.add(measureCol);
			}
		}
		return validMeasures;
	}

	@Override
	public DescriptiveID[] getInsightData() throws NLPException
	{
		Set<DescriptiveID> insightData = new LinkedHashSet<>();
		// Defaults to the finder's own meta, and a config that carries a meta replaces it.
		InsightMeta insightMeta = insightPCMeta;
		try
		{
			// Null indices fall back to 0 and 1. Config indices are used as given, so any value
			// outside 0..1 throws IndexOutOfBoundsException, which is wrapped as INSIGHT_FAILED.
			Integer primaryMeaColIndex = null;
			Integer secondaryMeaColIndex = null;
			// instanceof is false for null, so a missing config keeps the default meta and
			// indices.
			if(insightConfig instanceof MeasureStandardDeviationInsightConfig)
			{
				MeasureStandardDeviationInsightConfig stdDevConfig = (MeasureStandardDeviationInsightConfig) insightConfig;
				if(stdDevConfig.getInsightMeta() != null)
				{
					insightMeta = stdDevConfig.getInsightMeta();
				}
				primaryMeaColIndex = stdDevConfig.getPrimaryMeaColIndex();
				secondaryMeaColIndex = stdDevConfig.getSecondaryMeaColIndex();
			}
			if(insightMeta.isMetaBlackListed())
			{
				return new DescriptiveID[0];
			}
			List<InsightMeasure> validMeasures = getValidMeasures(insightMeta.getMeasures(), insightMeta.getDimensions());
			// The same exactly-two rule as validate, applied to the meta that was actually chosen.
			if(validMeasures.size() != 2)
			{
				return new DescriptiveID[0];
			}
			InsightMeasure firstMeasureCol = validMeasures.get(primaryMeaColIndex != null ? primaryMeaColIndex : 0);
			InsightMeasure secondMeasureCol = validMeasures.get(secondaryMeaColIndex != null ? secondaryMeaColIndex : 1);
			// Only measures read row by row (as dimensions) have a spread of their own.
			if(firstMeasureCol.getFunction() != Function.DIMENSION || secondMeasureCol.getFunction() != Function.DIMENSION)
			{
				return new DescriptiveID[0];
			}
			// Traced and logged only after every check has passed, right before the engine calls.
			traceValidated();
			LOGGER.log(Level.INFO, "validated");
			// A configuration that is not a DescriptiveIOConf makes the cast fail, and that
			// failure is wrapped as INSIGHT_FAILED.
			DescriptiveIOConf insightsOverallConfiguration = (DescriptiveIOConf) dbProp.getInsightConfiguration();
			ComputationEngine computationEngine = insightsOverallConfiguration.getComputationEngine();
			// Converted once and shared by both standard-deviation calls.
			ComputationCriteria[] computationCriterias = ComputationEngineConversion.convertInsightCriteriaToComputationCriteria(insightMeta.getCriteria());
			StandardDeviation firstStdDev = computationEngine.getStDev(new StandardDeviationParams(ComputationEngineConversion.convertInsightMeasureToComputatoinMeasure(firstMeasureCol),
					computationCriterias, insightsOverallConfiguration.getcNEngineConfiguration()));
			StandardDeviation secondStdDev = computationEngine.getStDev(new StandardDeviationParams(ComputationEngineConversion.convertInsightMeasureToComputatoinMeasure(secondMeasureCol),
					computationCriterias, insightsOverallConfiguration.getcNEngineConfiguration()));
			// Both the result objects and their values must be non-null. Otherwise no insight is
			// added and no error is raised.
			if(firstStdDev != null && firstStdDev.getStDev() != null && secondStdDev != null && secondStdDev.getStDev() != null)
			{
				// The first and second positions follow the index choice made above, not the order
				// of the meta.
				insightData.add(new MeasureStandardDeviationInsight(firstMeasureCol, firstStdDev.getStDev(), secondMeasureCol, secondStdDev.getStDev(), insightsOverallConfiguration));
			}
		}
		catch(NLPException ne)
		{
			// NLPException keeps its own code, and any other exception becomes INSIGHT_FAILED.
			throw ne;
		}
		catch(Exception e)
		{
			throw new NLPException(InsightExceptions.INSIGHT_FAILED, e);
		}
		// Holds either zero elements or one.
		return insightData.toArray(new DescriptiveID[insightData.size()]);
	}
}
