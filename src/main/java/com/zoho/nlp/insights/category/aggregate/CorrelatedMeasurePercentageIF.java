/*
 * Builds at most one insight comparing the totals of two measures of an insight meta.
 * getValidMeasures keeps, in order, the measures whose derived aggregate is SUM, that are not
 * percent columns and whose window is absent or NORMAL. getInsighData proceeds only when exactly
 * two survive and picks them by the indices in a CorrelatedMeasurePercentageInsightConfig,
 * defaulting to 0 and 1. It sums each through the computation engine with the same criteria and no
 * dimension, and wraps both Aggregates in a CorrelatedMeasurePercentageInsight.
 * getMeasureWiseAggrValue runs the same ungrouped sum per measure and returns the numeric totals
 * keyed by measure.
 */
package com.zoho.nlp.insights.category.aggregate;

import com.zoho.nlp.computationengine.Aggregate;
import com.zoho.nlp.computationengine.ComputationEngine;
import com.zoho.nlp.computationengine.data.ComputationCriteria;
import com.zoho.nlp.computationengine.data.ComputationMeasure;
import com.zoho.nlp.computationengine.params.AggregateParams;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.function.WindowFunction;
import com.zoho.nlp.genericnumber.Numeric;
import com.zoho.nlp.insights.ComputationEngineConversion;
import com.zoho.nlp.insights.InsightStatsUtil;
import com.zoho.nlp.insights.configuration.DescriptiveIOConf;
import com.zoho.nlp.insights.dataholder.InsightCriteria;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.db.DBProp;
import com.zoho.nlp.computationengine.dataprocessor.util.QueryFunction;
import com.zoho.nlp.insights.db.inmemory.sqlite.InsightSQLiteUtil;
import com.zoho.nlp.insights.db.meta.InsightMeta;
import com.zoho.nlp.insights.InsightExceptions;
import com.zoho.nlp.insights.finder.CorrelatedMeasurePercentageInsightConfig;
import com.zoho.nlp.insights.finder.DescriptiveIC;
import com.zoho.nlp.insights.finder.DescriptiveIF;
import com.zoho.nlp.insights.finder.InsightConf;
import com.zoho.nlp.insights.finder.InsightFinderUtil;
import com.zoho.nlp.insights.insightdata.CorrelatedMeasurePercentageInsight;
import com.zoho.nlp.insights.insightdata.DescriptiveID;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;
import com.zoho.nlp.trace.StringTrace;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CorrelatedMeasurePercentageIF extends DescriptiveIF
{
	public static final Logger LOGGER = Logger.getLogger(CorrelatedMeasurePercentageIF.class.getName());
	
	public CorrelatedMeasurePercentageIF(InsightMeta insightMeta, DBProp dbProp) 
	{
		super(insightMeta,dbProp);
	}
	
	public CorrelatedMeasurePercentageIF(InsightMeta insightMeta, DescriptiveIC insightConfiguration, DBProp dbProp) 
	{
		super(insightMeta, insightConfiguration, dbProp);
	}
	
	/**
	 * Unlike the grand-total finder, FORMULA aggregates are not accepted here; only a derived SUM
	 * qualifies. Input order is preserved. For example, measures whose aggregates derive to SUM,
	 * SUM and SUM, the last marked PERCENT, yield the first two. An empty input yields an empty
	 * list.
	 */
	public List<InsightMeasure> getValidMeasures(InsightMeasure[] measureCols)
	{
		Function function = null;
		WindowFunction windowFunction = null;
		QueryFunction sqlMeaFun = null;
		QueryFunction sqlMeaAggFun = null;
		ArrayList<InsightMeasure> validMeasures = new ArrayList<>();
		// The function and window locals are overwritten on each iteration, so nothing carries
		// over from one measure to the next.
		for(InsightMeasure measureCol : measureCols )
		{
			function = measureCol.getFunction();
			windowFunction	= measureCol.getWindowFunction() != null ? measureCol.getWindowFunction().getWindowFunctionType() : null;
			sqlMeaFun = InsightFinderUtil.getSQLFunction(function);
			sqlMeaAggFun = InsightFinderUtil.getAggMeasureFunction(measureCol, sqlMeaFun);
			if(windowFunction == null || windowFunction.equals(WindowFunction.NORMAL))
			{
				boolean notPercent = measureCol.getColumnType() != ColumnType.PERCENT;
				if(notPercent && sqlMeaAggFun == QueryFunction.SUM)
				{
					validMeasures.add(measureCol);
				}
			}
		}
		return validMeasures;
	}
	
	/**
	 * For each measure the criteria are converted again, and the engine is asked for a sum with a
	 * null dimension and the configuration's CEConfiguration. The Double result is turned into
	 * text and parsed through getNumericVal according to the measure's column type. The
	 * LinkedHashMap keeps measure order, and a measure appearing twice keeps only its last total.
	 */
	private Map<InsightMeasure, Numeric> getMeasureWiseAggrValue(InsightMeasure[] measureCols, InsightDimension[] dimensionCols, InsightCriteria[] insightCriteria, DBProp dbProp, InsightMeta insightParentMeta) throws Exception
	{
		Map<InsightMeasure, Numeric> sumMeasureColVSVal = new LinkedHashMap<InsightMeasure, Numeric>();
		for(InsightMeasure measureCol : measureCols)
		{
			Function function = measureCol.getFunction();
			InsightFinderUtil.getSQLFunction(function);

			DescriptiveIOConf insightConfiguration = (DescriptiveIOConf) dbProp.getInsightConfiguration();
			ComputationEngine computationEngine=insightConfiguration.getComputationEngine();
			ComputationMeasure computationMeasure=ComputationEngineConversion.convertInsightMeasureToComputatoinMeasure(measureCol);
			ComputationCriteria[] computationCriterias=null;
			InsightCriteria[] insightCriterias=insightCriteria;
			if(insightCriterias!=null && insightCriterias.length>0)
			{
				List<ComputationCriteria> criteriaList=new ArrayList<>();
			    for(InsightCriteria criteria:insightCriterias)
			    {
			    	criteriaList.add(ComputationEngineConversion.convertInsightCriteriaToComputationCriteria(criteria));
			    }
			    computationCriterias=criteriaList.toArray(new ComputationCriteria[criteriaList.size()]);
			}
			AggregateParams aggregateParamsFirst=new AggregateParams(computationMeasure, null, computationCriterias,insightConfiguration.getcNEngineConfiguration());
			Aggregate aggregate= computationEngine.getSum(aggregateParamsFirst);
			// String.valueOf turns the Double sum into text, which getNumericVal then reads
			// according to the column type, so whole-number and decimal columns can yield
			// different Numeric forms.
			Numeric aggVal = InsightSQLiteUtil.getNumericVal(measureCol.getColumnType(), String.valueOf(aggregate.getSum()));
			sumMeasureColVSVal.put(measureCol, aggVal);
		}
		return sumMeasureColVSVal;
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
		return "MEASURE_COMPARISION";
	}

	@Override
	public String getDescriptiveNameForLog()
	{
		return "PERCENT_BTW_MEASURES";
	}

	@Override
	public String getTimeStatsKey()
	{
		return "CORRELATED_MEASURE_PCT_INSIGHT";
	}

	@Override
	public DescriptiveID[] getInsightData() throws NLPException
	{
		// An insertion-ordered set collects the single possible insight, and the method returns an
		// empty array when none is produced.
		Set<DescriptiveID> insightData = new LinkedHashSet<DescriptiveID>();
		InsightMeta insightMeta = insightPCMeta;
		getInsighData(insightMeta, insightConfig, insightData);
		return insightData.toArray(new DescriptiveID[insightData.size()]);
	}
	private void getInsighData(InsightMeta insightMeta, InsightConf insightConf, Set<DescriptiveID> insightData) throws NLPException
	{
		try
		{
			Integer firstMeasureIndex = null;
			Integer secondMeasureIndex = null;
			// When this config is supplied, its meta replaces insightPCMeta without a null check,
			// and its indices choose the measure pair.
			if(insightConf != null && insightConf instanceof CorrelatedMeasurePercentageInsightConfig ) 
			{
				CorrelatedMeasurePercentageInsightConfig correlatedMeasurePercentageInsightConfig = (CorrelatedMeasurePercentageInsightConfig) insightConf;
				insightMeta = correlatedMeasurePercentageInsightConfig.getInsightMeta();
				firstMeasureIndex = correlatedMeasurePercentageInsightConfig.getFirstMeasureIndex();
				secondMeasureIndex = correlatedMeasurePercentageInsightConfig.getSecondMeasureIndex();
			}
			if(!insightMeta.isMetaBlackListed()) 
			{
				InsightMeasure[] measureCols = insightMeta.getMeasures();
				insightMeta.getDimensions();
				LOGGER.log(Level.INFO, "validating...");
				List<InsightMeasure> validMeasures = getValidMeasures(measureCols);
				// Exactly two valid measures are required; one or three produce no insight. The
				// indices select from validMeasures, not from the meta's full measure array, so
				// only 0 and 1 are in range. For example, configured indices 1 and 0 swap which
				// measure is treated as first.
				if(validMeasures.size() == 2)
				{
					insightsTracer.addMessageAction(InsightStatsUtil.getDisplayStatsConstants(getTimeStatsKey()), new StringTrace("Validated"));
					LOGGER.log(Level.INFO, "validated");
					// Without config indices, the measures keep the order in which
					// getValidMeasures found them.
					if(firstMeasureIndex == null)
					{
						firstMeasureIndex = 0;
					}
					if(secondMeasureIndex == null)
					{
						secondMeasureIndex = 1;
					}
					InsightMeasure firstMeasureCol = validMeasures.get(firstMeasureIndex);
					InsightMeasure secondMeasureCol = validMeasures.get(secondMeasureIndex);
					DescriptiveIOConf insightOverallConfiguration = (DescriptiveIOConf) dbProp.getInsightConfiguration();
					// The criteria are converted once and shared by both sums, so both totals are
					// filtered by the same criteria.
					ComputationCriteria[] computationCriterias=null;
					InsightCriteria[] insightCriterias=insightMeta.getCriteria();
					if(insightCriterias!=null && insightCriterias.length>0)
					{
						List<ComputationCriteria> criteriaList=new ArrayList<>();
					    for(InsightCriteria criteria:insightCriterias)
					    {
					    	criteriaList.add(ComputationEngineConversion.convertInsightCriteriaToComputationCriteria(criteria));
					    }
					    computationCriterias=criteriaList.toArray(new ComputationCriteria[criteriaList.size()]);
					}
					ComputationEngine computationEngine=insightOverallConfiguration.getComputationEngine();
					ComputationMeasure computationMeasure1=ComputationEngineConversion.convertInsightMeasureToComputatoinMeasure(firstMeasureCol);
					ComputationMeasure computationMeasure2=ComputationEngineConversion.convertInsightMeasureToComputatoinMeasure(secondMeasureCol);
					// No dimension is passed, so each request is for the measure's sum over all
					// rows matching the criteria.
					AggregateParams aggregateParamsFirst=new AggregateParams(computationMeasure1, null, computationCriterias, insightOverallConfiguration.getcNEngineConfiguration());
					AggregateParams aggregateParamsSecond=new AggregateParams(computationMeasure2, null, computationCriterias, insightOverallConfiguration.getcNEngineConfiguration());
					Aggregate aggregate1=computationEngine.getSum(aggregateParamsFirst);
					Aggregate aggregate2=computationEngine.getSum(aggregateParamsSecond);
					Double firstVal = aggregate1.getSum();
					Double secondVal = aggregate2.getSum();
					// These Numeric values serve only as the null check below. The insight itself
					// receives the raw Aggregate objects.
					Numeric first = InsightSQLiteUtil.getNumericVal(firstMeasureCol.getColumnType(), String.valueOf(firstVal));
					Numeric second = InsightSQLiteUtil.getNumericVal(secondMeasureCol.getColumnType(), String.valueOf(secondVal));
					// The insight is added only when both totals convert to non-null Numeric
					// values.
					if(first != null && second != null)
					{
						LOGGER.log(Level.INFO, "Computation Output is not null");
						CorrelatedMeasurePercentageInsight correlatedMeasurePercentageInsight = new CorrelatedMeasurePercentageInsight(firstMeasureCol, secondMeasureCol, aggregate1, aggregate2, insightOverallConfiguration);
						insightData.add(correlatedMeasurePercentageInsight);
					}
				}
			}
		}
		catch(NLPException ne)
		{
			// NLPException is rethrown as is, keeping its own code for the caller.
			throw ne;
		}
		catch(Exception e)
		{
			// Every other exception becomes INSIGHT_FAILED, with the original attached as the
			// cause.
			throw new NLPException(InsightExceptions.INSIGHT_FAILED, e);
		}

	}

}
