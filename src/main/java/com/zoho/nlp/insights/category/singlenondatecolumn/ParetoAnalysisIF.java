/*
 * Describes how a measure's total is shared among the values of each non-date dimension.
 * getInsightData checks each measure with validate. It then calls doParetoAnalysis once for every
 * non-date dimension. That call asks the computation engine for the measure's concentration over
 * the dimension under the meta's criteria. Each usable result becomes a ParetoAnalysisInsight,
 * which also carries the first date dimension when there is one. Null results are dropped,
 * NLPException passes through, and any other exception is wrapped as INSIGHT_FAILED.
 */
package com.zoho.nlp.insights.category.singlenondatecolumn;

import com.zoho.nlp.computationengine.CategoryConcentration;
import com.zoho.nlp.computationengine.ComputationEngine;
import com.zoho.nlp.computationengine.data.ComputationCriteria;
import com.zoho.nlp.computationengine.data.ComputationDimension;
import com.zoho.nlp.computationengine.data.ComputationMeasure;
import com.zoho.nlp.computationengine.dataprocessor.util.QueryFunction;
import com.zoho.nlp.computationengine.params.CategoryConcentrationParams;
import com.zoho.nlp.dataholder.Pair;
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
import com.zoho.nlp.insights.finder.ParetoAnalysisInsightConfig;
import com.zoho.nlp.insights.insightdata.DescriptiveID;
import com.zoho.nlp.insights.insightdata.ParetoAnalysisInsight;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * How the total of a measure is shared among the values of each non-date dimension: its top
 * contributors.
 */
public class ParetoAnalysisIF extends DescriptiveIF
{
	private static final Logger LOGGER = Logger.getLogger(ParetoAnalysisIF.class.getName());

	public ParetoAnalysisIF(InsightMeta insightPCMeta, DBProp dbProp)
	{
		super(insightPCMeta, dbProp);
	}

	public ParetoAnalysisIF(InsightMeta insightPCMeta, DescriptiveIC insightConfiguration, DBProp dbProp)
	{
		super(insightPCMeta, insightConfiguration, dbProp);
	}

	@Override
	public Boolean isThreadSafe()
	{
		return Boolean.TRUE;
	}

	/**
	 * These labels and the log name are the same as in ParetoAnalysisInsight.
	 */
	@Override
	public String getInsightCategoryLabel()
	{
		return "SINGLE_DIMENSION_INSIGHT_CATEGORY";
	}

	@Override
	public String getInsightSubCategoryLabel()
	{
		return "MEASURE_COMPARISION";
	}

	@Override
	public String getDescriptiveNameForLog()
	{
		return "PARETO_ANALYSIS";
	}

	@Override
	public String getTimeStatsKey()
	{
		return "PARETO_ANALYSIS_INSIGHT";
	}

	/**
	 * A non-percent measure without a window function, summed or counted, with at least one
	 * non-date dimension.
	 */
	public boolean validate(InsightMeasure[] measureCols, InsightDimension[] dimensionCols)
	{
		// Only element 0 is examined, so the array must not be empty; the caller builds it from
		// one measure at a time.
		InsightMeasure measureCol = measureCols[0];
		// With no non-date dimension the measure is rejected before its function is inspected.
		if(InsightFinderUtil.getDateAndNonDateDimIndeces(dimensionCols).getSecond().length == 0)
		{
			return false;
		}
		QueryFunction grpMeaFun = InsightFinderUtil.getAggMeasureFunction(measureCol, InsightFinderUtil.getSQLFunction(measureCol.getFunction()));
		WindowFunction wf = measureCol.getWindowFunction() != null ? measureCol.getWindowFunction().getWindowFunctionType() : null;
		boolean noWindow = wf == null || wf.equals(WindowFunction.NORMAL);
		boolean notPercent = measureCol.getColumnType() != ColumnType.PERCENT;
		// DISTINCT_COUNT is rejected here, so a distinct-count measure returns false even though
		// LowVarianceIF accepts it.
		return notPercent && noWindow && (grpMeaFun == QueryFunction.SUM || grpMeaFun == QueryFunction.COUNT);
	}

	@Override
	public DescriptiveID[] getInsightData() throws NLPException
	{
		List<DescriptiveID> insightData = new ArrayList<>();
		InsightMeta insightMeta = getInsightMeta(ParetoAnalysisInsightConfig.class);
		try
		{
			if(insightMeta.isMetaBlackListed())
			{
				return new DescriptiveID[0];
			}
			InsightDimension[] dimensions = insightMeta.getDimensions();
			// The date and non-date split is computed once and reused for every measure.
			Pair<InsightDimension[], InsightDimension[]> dateAndNonDateDimensions = InsightFinderUtil.getDateAndNonDateDimIndeces(dimensions);
			// Only the first date dimension is passed on, for example Date from [Date, Region,
			// Product]; it is null when there is none.
			InsightDimension dateDimension = dateAndNonDateDimensions.getFirst().length > 0 ? dateAndNonDateDimensions.getFirst()[0] : null;
			for(InsightMeasure measure : insightMeta.getMeasures())
			{
				if(!validate(InsightFinderUtil.getInsightMetaArr(measure), dimensions))
				{
					continue;
				}
				traceValidated();
				LOGGER.log(Level.INFO, "validated");
				// Each non-date dimension is analysed on its own, so 2 passing measures and 3
				// non-date dimensions give up to 6 engine calls and 6 insights.
				for(InsightDimension nonDateColumn : dateAndNonDateDimensions.getSecond())
				{
					ParetoAnalysisInsight insight = doParetoAnalysis(measure, nonDateColumn, dateDimension, insightMeta);
					// A null result rejects only this measure and dimension pair; the remaining
					// pairs still run.
					if(insight != null)
					{
						insightData.add(insight);
					}
				}
			}
		}
		catch(NLPException ne)
		{
			// NLPException keeps its own code. Anything else, including a failed cast or number
			// parse in doParetoAnalysis, is wrapped as INSIGHT_FAILED and drops the insights
			// collected so far.
			throw ne;
		}
		catch(Exception e)
		{
			throw new NLPException(InsightExceptions.INSIGHT_FAILED, e);
		}
		return insightData.toArray(new DescriptiveID[insightData.size()]);
	}

	/**
	 * The concentration of the measure over the dimension's values; null when fewer than two
	 * values have a share (a single value contributes everything) or the total is zero.
	 */
	private ParetoAnalysisInsight doParetoAnalysis(InsightMeasure measure, InsightDimension nonDateColumn, InsightDimension dateDimension, InsightMeta insightMeta) throws Exception
	{
		// A configuration that is not a DescriptiveIOConf throws ClassCastException, which the
		// caller wraps.
		DescriptiveIOConf insightsOverallConfiguration = (DescriptiveIOConf) dbProp.getInsightConfiguration();
		ComputationEngine computationEngine = insightsOverallConfiguration.getComputationEngine();
		ComputationMeasure computationMeasure = ComputationEngineConversion.convertInsightMeasureToComputatoinMeasure(measure);
		ComputationDimension dimension = ComputationEngineConversion.convertInsightDimToComputationDim(nonDateColumn);
		ComputationCriteria[] computationCriterias = ComputationEngineConversion.convertInsightCriteriaToComputationCriteria(insightMeta.getCriteria());
		CategoryConcentration categoryConcentration = computationEngine.getConcentration(new CategoryConcentrationParams(computationMeasure, dimension, computationCriterias, insightsOverallConfiguration.getcNEngineConfiguration()));
		// The total arrives as a string and is parsed. A zero total such as "0" or "0.0" yields
		// null, and a non-numeric total throws NumberFormatException.
		if(categoryConcentration == null || categoryConcentration.getConcentrationMap() == null || categoryConcentration.getTotalSum() == null
				|| Double.parseDouble(categoryConcentration.getTotalSum()) == 0)
		{
			return null;
		}
		long totalCategoryVals = 0L;
		// An entry counts only when its key and both strings of its pair are non-null. For example
		// {A:(40,"80"), B:(10,"20"), C:(null,"0")} counts 2, so an insight is built.
		for(Map.Entry<String, Pair<String, String>> entry : categoryConcentration.getConcentrationMap().entrySet())
		{
			if(entry.getKey() != null && entry.getValue() != null && entry.getValue().getFirst() != null && entry.getValue().getSecond() != null)
			{
				totalCategoryVals++;
			}
		}
		// With one usable category, such as only A above, that category holds the whole total, so
		// no insight is made.
		if(totalCategoryVals <= 1)
		{
			return null;
		}
		// The whole concentration map is passed on, including entries that were not counted.
		return new ParetoAnalysisInsight(measure, nonDateColumn, dateDimension, categoryConcentration, insightsOverallConfiguration);
	}
}
