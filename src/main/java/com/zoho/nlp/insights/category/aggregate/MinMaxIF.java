/*
 * Builds a min/max insight for each measure of the chosen meta that passes validate. For each such
 * measure it asks the computation engine for a PeakValley under the meta's criteria. The engine's
 * min and max are converted to Numeric through the measure's column type. A MinMaxInsight is added
 * only when both values convert to non-null. Measures are handled one at a time, so a null engine
 * result for one measure skips only that measure, while a blacklisted meta yields an empty array.
 */
package com.zoho.nlp.insights.category.aggregate;

import com.zoho.nlp.computationengine.ComputationEngine;
import com.zoho.nlp.computationengine.PeakValley;
import com.zoho.nlp.computationengine.data.ComputationCriteria;
import com.zoho.nlp.computationengine.data.ComputationMeasure;
import com.zoho.nlp.computationengine.dataprocessor.util.QueryFunction;
import com.zoho.nlp.computationengine.params.PeakValleyParams;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.function.WindowFunction;
import com.zoho.nlp.genericnumber.Numeric;
import com.zoho.nlp.insights.ComputationEngineConversion;
import com.zoho.nlp.insights.InsightExceptions;
import com.zoho.nlp.insights.configuration.DescriptiveIOConf;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.db.DBProp;
import com.zoho.nlp.insights.db.inmemory.sqlite.InsightSQLiteUtil;
import com.zoho.nlp.insights.db.meta.InsightMeta;
import com.zoho.nlp.insights.finder.DescriptiveIC;
import com.zoho.nlp.insights.finder.DescriptiveIF;
import com.zoho.nlp.insights.finder.InsightFinderUtil;
import com.zoho.nlp.insights.finder.MinMaxInsightConfig;
import com.zoho.nlp.insights.insightdata.DescriptiveID;
import com.zoho.nlp.insights.insightdata.MinMaxInsight;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The lowest and highest value of each raw measure over the rows that match the meta's criteria.
 */
public class MinMaxIF extends DescriptiveIF
{
	private static final Logger LOGGER = Logger.getLogger(MinMaxIF.class.getName());

	public MinMaxIF(InsightMeta insightPCMeta, DBProp dbProp)
	{
		super(insightPCMeta, dbProp);
	}

	public MinMaxIF(InsightMeta insightPCMeta, DescriptiveIC insightConfiguration, DBProp dbProp)
	{
		super(insightPCMeta, insightConfiguration, dbProp);
	}

	/**
	 * A raw (ACTUAL), non-percent measure without a window function.
	 */
	public boolean validate(InsightMeasure[] measureCols)
	{
		// Only the first element is read, so an empty array throws ArrayIndexOutOfBoundsException,
		// and any extra elements are ignored.
		InsightMeasure measureCol = measureCols[0];
		WindowFunction wf = measureCol.getWindowFunction() != null ? measureCol.getWindowFunction().getWindowFunctionType() : null;
		boolean noWindow = wf == null || wf.equals(WindowFunction.NORMAL);
		boolean notPercent = measureCol.getColumnType() != ColumnType.PERCENT;
		// All three conditions must hold: the column is not PERCENT, there is no window function
		// other than NORMAL, and the raw function maps to ACTUAL.
		return notPercent && noWindow && InsightFinderUtil.getSQLFunction(measureCol.getFunction()) == QueryFunction.ACTUAL;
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
		return "MINMAX";
	}

	@Override
	public String getDescriptiveNameForLog()
	{
		return "AGGREGATE_MIN_MAX";
	}

	@Override
	public String getTimeStatsKey()
	{
		return "MIN_MAX_INSIGHT";
	}

	@Override
	public DescriptiveID[] getInsightData() throws NLPException
	{
		Set<DescriptiveID> insightData = new LinkedHashSet<>();
		InsightMeta insightMeta = getInsightMeta(MinMaxInsightConfig.class);
		try
		{
			if(insightMeta.isMetaBlackListed())
			{
				return new DescriptiveID[0];
			}
			// Each measure is checked and computed independently, and results keep meta order.
			for(InsightMeasure measureCol : insightMeta.getMeasures())
			{
				if(!validate(InsightFinderUtil.getInsightMetaArr(measureCol)))
				{
					continue;
				}
				// Traced and logged once for each measure that passes validate.
				traceValidated();
				LOGGER.log(Level.INFO, "validated");
				// Fetched again for each measure. A configuration that is not a DescriptiveIOConf
				// fails the cast, and the failure is wrapped as INSIGHT_FAILED.
				DescriptiveIOConf insightsOverallConfiguration = (DescriptiveIOConf) dbProp.getInsightConfiguration();
				ComputationEngine computationEngine = insightsOverallConfiguration.getComputationEngine();
				ComputationMeasure computationMeasure = ComputationEngineConversion.convertInsightMeasureToComputatoinMeasure(measureCol);
				// Re-converted for each measure from the same meta criteria.
				ComputationCriteria[] computationCriterias = ComputationEngineConversion.convertInsightCriteriaToComputationCriteria(insightMeta.getCriteria());
				PeakValley peakValley = computationEngine.getPeakValley(new PeakValleyParams(computationMeasure, null, computationCriterias, insightsOverallConfiguration.getcNEngineConfiguration()));
				// A null engine result skips only this measure, and the loop continues with the
				// next one.
				if(peakValley == null)
				{
					continue;
				}
				Numeric minValue = InsightSQLiteUtil.getNumericVal(measureCol.getColumnType(), peakValley.getMinValue());
				Numeric maxValue = InsightSQLiteUtil.getNumericVal(measureCol.getColumnType(), peakValley.getMaxValue());
				// Both ends are needed to state a range.
				if(minValue != null && maxValue != null)
				{
					insightData.add(new MinMaxInsight(measureCol, minValue, maxValue, insightsOverallConfiguration));
				}
			}
		}
		catch(NLPException ne)
		{
			// NLPException keeps its own code. Any other exception, such as a null engine, becomes
			// INSIGHT_FAILED and ends the whole run.
			throw ne;
		}
		catch(Exception e)
		{
			throw new NLPException(InsightExceptions.INSIGHT_FAILED, e);
		}
		// Holds one insight per measure that gave both ends of its range.
		return insightData.toArray(new DescriptiveID[insightData.size()]);
	}
}
