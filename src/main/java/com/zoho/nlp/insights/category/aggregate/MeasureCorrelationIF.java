/*
 * Builds correlation insight data for pairs of measures. Measures of the chosen meta that pass the
 * filter in getValidMeasures are grouped by their aggregate function. Each unordered pair inside a
 * group goes to the computation engine, along with the meta's first date dimension and its
 * converted criteria. Each non-null Correlation becomes a MeasureCorrelationInsight that holds the
 * original pair of measures. A blacklisted meta, or one with no date dimension, yields an empty
 * array, and failures other than NLPException are wrapped as INSIGHT_FAILED.
 */
package com.zoho.nlp.insights.category.aggregate;

import com.zoho.nlp.computationengine.ComputationEngine;
import com.zoho.nlp.computationengine.Correlation;
import com.zoho.nlp.computationengine.configuration.CorrelationConfiguration;
import com.zoho.nlp.computationengine.data.ComputationCriteria;
import com.zoho.nlp.computationengine.data.ComputationDimension;
import com.zoho.nlp.computationengine.data.ComputationMeasure;
import com.zoho.nlp.computationengine.dataprocessor.util.QueryFunction;
import com.zoho.nlp.computationengine.params.CorrelationParams;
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
import com.zoho.nlp.insights.finder.MeasureCorrelationInsightConfig;
import com.zoho.nlp.insights.insightdata.DescriptiveID;
import com.zoho.nlp.insights.insightdata.MeasureCorrelationInsight;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Correlation over the first date dimension of each pair of measures aggregated alike (SUM,
 * COUNT or DISTINCT_COUNT). Whether it is strong enough to be told is decided by its narration.
 */
public class MeasureCorrelationIF extends DescriptiveIF
{
	private static final Logger LOGGER = Logger.getLogger(MeasureCorrelationIF.class.getName());

	public MeasureCorrelationIF(InsightMeta insightPCMeta, DBProp dbProp)
	{
		super(insightPCMeta, dbProp);
	}

	public MeasureCorrelationIF(InsightMeta insightPCMeta, DescriptiveIC insightConfiguration, DBProp dbProp)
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
		return "CORRELATION";
	}

	@Override
	public String getDescriptiveNameForLog()
	{
		return "CORRELATION_BW_MEASURES";
	}

	@Override
	public String getTimeStatsKey()
	{
		return "MEASURE_CORRELATION_INSIGHT";
	}

	/**
	 * Non-percent measures without a window function aggregated by SUM, COUNT or DISTINCT_COUNT,
	 * grouped by that function in the meta's order.
	 */
	private Map<QueryFunction, List<InsightMeasure>> getValidMeasures(InsightMeasure[] measureCols)
	{
		Map<QueryFunction, List<InsightMeasure>> validMeasuresMap = new LinkedHashMap<>();
		for(InsightMeasure measureCol : measureCols)
		{
			WindowFunction wf = measureCol.getWindowFunction() != null ? measureCol.getWindowFunction().getWindowFunctionType() : null;
			// The grouping key is the aggregate derived from both the measure and its mapped SQL
			// function, not the raw function of the measure.
			QueryFunction sqlMeaAggFun = InsightFinderUtil.getAggMeasureFunction(measureCol, InsightFinderUtil.getSQLFunction(measureCol.getFunction()));
			boolean notPercent = measureCol.getColumnType() != ColumnType.PERCENT;
			// A null window function counts like NORMAL. Any other window type, a PERCENT column,
			// or any other aggregate drops the measure.
			if((wf == null || wf.equals(WindowFunction.NORMAL)) && notPercent
					&& (sqlMeaAggFun == QueryFunction.SUM || sqlMeaAggFun == QueryFunction.COUNT || sqlMeaAggFun == QueryFunction.DISTINCT_COUNT))
			{
				// A list is created only when a measure is added to it, so every group holds at
				// least one measure. A group of one gives no pairs in getInsightData.
				validMeasuresMap.computeIfAbsent(sqlMeaAggFun, k -> new ArrayList<>()).add(measureCol);
			}
		}
		return validMeasuresMap;
	}

	@Override
	public DescriptiveID[] getInsightData() throws NLPException
	{
		// Insertion-ordered, so results keep pair order, and an insight equal (by its equals) to
		// one already added is dropped.
		Set<DescriptiveID> insightData = new LinkedHashSet<>();
		InsightMeta insightMeta = getInsightMeta(MeasureCorrelationInsightConfig.class);
		try
		{
			if(insightMeta.isMetaBlackListed())
			{
				return new DescriptiveID[0];
			}
			// getFirst holds the date dimensions, and only the first one is used as the axis for
			// every pair.
			InsightDimension[] dateCols = InsightFinderUtil.getDateAndNonDateDimIndeces(insightMeta.getDimensions()).getFirst();
			if(dateCols.length == 0)
			{
				return new DescriptiveID[0];
			}
			InsightDimension dateCol = dateCols[0];
			DescriptiveIOConf insightsOverallConfiguration = (DescriptiveIOConf) dbProp.getInsightConfiguration();
			ComputationEngine computationEngine = insightsOverallConfiguration.getComputationEngine();
			// Converted once before the loops and shared by every engine call.
			ComputationCriteria[] computationCriterias = ComputationEngineConversion.convertInsightCriteriaToComputationCriteria(insightMeta.getCriteria());
			for(List<InsightMeasure> validMeasures : getValidMeasures(insightMeta.getMeasures()).values())
			{
				// Taking j > i gives each unordered pair once, so a group of 4 gives 3 + 2 + 1 = 6
				// calls. A group of one skips the loop because size() - 1 is 0.
				for(int i = 0; i < validMeasures.size() - 1; i++)
				{
					for(int j = i + 1; j < validMeasures.size(); j++)
					{
						// Traced and logged once per pair, before the engine is called.
						traceValidated();
						LOGGER.log(Level.INFO, "validated");
						InsightMeasure firstMeasure = validMeasures.get(i);
						InsightMeasure secondMeasure = validMeasures.get(j);
						Pair<ComputationMeasure, ComputationMeasure> measurePair = new Pair<>(ComputationEngineConversion.convertInsightMeasureToComputatoinMeasure(firstMeasure),
								ComputationEngineConversion.convertInsightMeasureToComputatoinMeasure(secondMeasure));
						ComputationDimension dateDimension = ComputationEngineConversion.convertInsightDimToComputationDim(dateCol);
						CorrelationConfiguration correlationConfiguration = new CorrelationConfiguration();
						// The algorithm comes from the overall configuration, and a fresh
						// CorrelationConfiguration is built for each pair.
						correlationConfiguration.setCorrelationAlgorithm(ComputationEngineConversion.getCorrelationConfiguration(insightsOverallConfiguration.getCorrelationAlgorithm()));
						Correlation correlation = computationEngine.getCorrelation(new CorrelationParams(measurePair, dateDimension, computationCriterias,
								insightsOverallConfiguration.getcNEngineConfiguration(), correlationConfiguration));
						// A null result skips the pair without raising an error.
						if(correlation != null)
						{
							insightData.add(new MeasureCorrelationInsight(correlation, new Pair<>(firstMeasure, secondMeasure), insightsOverallConfiguration));
						}
					}
				}
			}
		}
		catch(NLPException ne)
		{
			// NLPException keeps its own code. Any other exception, including a failed cast of the
			// overall configuration, becomes INSIGHT_FAILED.
			throw ne;
		}
		catch(Exception e)
		{
			throw new NLPException(InsightExceptions.INSIGHT_FAILED, e);
		}
		// Insights come out grouped by aggregate function in meta order, and by pair order within
		// each group.
		return insightData.toArray(new DescriptiveID[insightData.size()]);
	}
}
