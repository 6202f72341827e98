/*
 * Runs one correlation pass over all qualifying measures and turns the finder's strongest results
 * into insights. getInsightData needs at least one date dimension, one non-date dimension and one
 * measure that passes getValidMeasures. It takes the first date dimension and picks the non-date
 * one through InsightColumnUtil.getBestColumn. A single CorrelationFinder is then populated for
 * all valid measures at once. Its positive and negative result maps are read in that order, and
 * each entry becomes one CategoryCorrelationInsight.
 */
package com.zoho.nlp.insights.category.singledate.singlenondate;

import com.zoho.nlp.computationengine.dataprocessor.util.QueryFunction;
import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.insights.InsightExceptions;
import com.zoho.nlp.insights.configuration.DescriptiveIOConf;
import com.zoho.nlp.insights.correlation.CorrelatedEntity;
import com.zoho.nlp.insights.correlation.CorrelationFinder;
import com.zoho.nlp.insights.dataholder.InsightColumnUtil;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.db.DBProp;
import com.zoho.nlp.insights.db.meta.InsightMeta;
import com.zoho.nlp.insights.finder.DescriptiveIC;
import com.zoho.nlp.insights.finder.DescriptiveIF;
import com.zoho.nlp.insights.finder.InsightFinderUtil;
import com.zoho.nlp.insights.insightdata.CategoryCorrelationInsight;
import com.zoho.nlp.insights.insightdata.DescriptiveID;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * For each measure, the pair of values of the best non-date dimension whose series over the date
 * move most strongly together, and the pair that move most strongly apart.
 */
public class CategoryCorrelationIF extends DescriptiveIF
{
	private static final Logger LOGGER = Logger.getLogger(CategoryCorrelationIF.class.getName());

	public CategoryCorrelationIF(InsightMeta insightPCMeta, DBProp dbProp)
	{
		super(insightPCMeta, dbProp);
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
		return "CORRELATION";
	}

	@Override
	public String getDescriptiveNameForLog()
	{
		return "CORRELATION_BTW_CRITERIA";
	}

	@Override
	public String getTimeStatsKey()
	{
		return "CATEGORY_CORRELATION_INSIGHT";
	}

	/**
	 * Measures without a window function that are summed or counted.
	 */
	private InsightMeasure[] getValidMeasures(InsightMeasure[] measureCols)
	{
		List<InsightMeasure> validMeasures = new ArrayList<>();
		for(InsightMeasure measureCol : measureCols)
		{
			// The measure's function is mapped to a query function, then to the aggregate used
			// when grouping. Only that grouped aggregate decides acceptance, so any aggregate
			// other than the three listed drops the measure.
			QueryFunction grpMeaFun = InsightFinderUtil.getAggMeasureFunction(measureCol, InsightFinderUtil.getSQLFunction(measureCol.getFunction()));
			// Any window function disqualifies the measure. Accepted measures keep their input
			// order.
			if(!InsightFinderUtil.isWindowPresent(measureCol) && (grpMeaFun == QueryFunction.SUM || grpMeaFun == QueryFunction.COUNT || grpMeaFun == QueryFunction.DISTINCT_COUNT))
			{
				validMeasures.add(measureCol);
			}
		}
		return validMeasures.toArray(new InsightMeasure[validMeasures.size()]);
	}

	@Override
	public DescriptiveID[] getInsightData() throws NLPException
	{
		List<DescriptiveID> insightData = new ArrayList<>();
		InsightMeta insightMeta = getInsightMeta(DescriptiveIC.class);
		try
		{
			if(insightMeta.isMetaBlackListed())
			{
				return new DescriptiveID[0];
			}
			Pair<InsightDimension[], InsightDimension[]> dimIndeces = InsightFinderUtil.getDateAndNonDateDimIndeces(insightMeta.getDimensions());
			InsightMeasure[] validMeasures = getValidMeasures(insightMeta.getMeasures());
			// Returns empty before tracing validation when any of the three inputs is missing, so
			// no correlation query runs.
			if(dimIndeces.getFirst().length == 0 || dimIndeces.getSecond().length == 0 || validMeasures.length == 0)
			{
				return new DescriptiveID[0];
			}
			traceValidated();
			LOGGER.log(Level.INFO, "validated");
			// Only the first date dimension is used; any further date dimensions are ignored.
			InsightDimension dateCol = dimIndeces.getFirst()[0];
			InsightDimension nonDateCol = (InsightDimension) InsightColumnUtil.getBestColumn(dimIndeces.getSecond(), dbProp.getdBDetails());
			DescriptiveIOConf insightsOverallConfiguration = (DescriptiveIOConf) dbProp.getInsightConfiguration();
			// The configured algorithm is passed both to the constructor and to
			// populateCorrelation.
			CorrelationFinder correlationFinder = new CorrelationFinder(insightsOverallConfiguration.getCorrelationAlgorithm(), dbProp);
			correlationFinder.populateCorrelation(validMeasures, nonDateCol, dateCol, insightMeta.getCriteria(), insightsOverallConfiguration.getComputationEngine(),
					insightsOverallConfiguration.getCorrelationAlgorithm(), insightsOverallConfiguration.getcNEngineConfiguration());
			// Positive results are added before negative ones. A map holds at most one entry per
			// measure, so each measure yields at most two insights.
			for(Map<InsightMeasure, CorrelatedEntity> strongest : List.of(correlationFinder.getStrongestPositiveCorrelatedMap(), correlationFinder.getStrongestNegativeCorrelatedMap()))
			{
				for(Map.Entry<InsightMeasure, CorrelatedEntity> entry : strongest.entrySet())
				{
					insightData.add(new CategoryCorrelationInsight(insightMeta, entry.getKey(), nonDateCol, entry.getValue(), insightsOverallConfiguration));
				}
			}
		}
		catch(NLPException ne)
		{
			// An NLPException passes through unchanged; anything else is wrapped as
			// INSIGHT_FAILED.
			throw ne;
		}
		catch(Exception e)
		{
			throw new NLPException(InsightExceptions.INSIGHT_FAILED, e);
		}
		return insightData.toArray(new DescriptiveID[insightData.size()]);
	}
}
