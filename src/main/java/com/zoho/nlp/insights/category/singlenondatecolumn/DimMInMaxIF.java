/*
 * For every validated measure and every non-date dimension, asks the computation engine for the
 * categories where the measure peaks and bottoms out under the meta's criteria. A DimMinMaxInsight
 * is recorded only when both the peak side and the valley side are present and their values
 * differ. The meta comes from getInsightMeta using DimMinMaxInsightConfig. The shared engine and
 * its configuration are taken from dbProp's insight configuration, cast to DescriptiveIOConf. A
 * blacklisted meta returns an empty array. Exceptions other than NLPException become
 * INSIGHT_FAILED with the cause attached.
 */
package com.zoho.nlp.insights.category.singlenondatecolumn;

import com.zoho.nlp.computationengine.CategoryPeakValley;
import com.zoho.nlp.computationengine.params.CategoryPeakValleyParams;
import com.zoho.nlp.insights.finder.DimMinMaxInsightConfig;
import com.zoho.nlp.insights.insightdata.DimMinMaxInsight;
import com.zoho.nlp.computationengine.ComputationEngine;
import com.zoho.nlp.computationengine.data.ComputationCriteria;
import com.zoho.nlp.computationengine.data.ComputationDimension;
import com.zoho.nlp.computationengine.data.ComputationMeasure;
import com.zoho.nlp.computationengine.dataprocessor.util.QueryFunction;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.function.WindowFunction;
import com.zoho.nlp.genericnumber.Numeric;
import com.zoho.nlp.insights.ComputationEngineConversion;
import com.zoho.nlp.insights.InsightExceptions;
import com.zoho.nlp.insights.configuration.DescriptiveIOConf;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.db.DBProp;
import com.zoho.nlp.insights.db.inmemory.sqlite.InsightSQLiteUtil;
import com.zoho.nlp.insights.db.meta.InsightMeta;
import com.zoho.nlp.insights.finder.DescriptiveIC;
import com.zoho.nlp.insights.finder.DescriptiveIF;
import com.zoho.nlp.insights.finder.InsightFinderUtil;
import com.zoho.nlp.insights.insightdata.DescriptiveID;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The values of each non-date dimension with the highest and the lowest total of a measure.
 */
public class DimMInMaxIF extends DescriptiveIF
{
	private static final Logger LOGGER = Logger.getLogger(DimMInMaxIF.class.getName());

	public DimMInMaxIF(InsightMeta insightPCMeta, DBProp dbProp)
	{
		super(insightPCMeta, dbProp);
	}

	public DimMInMaxIF(InsightMeta insightPCMeta, DescriptiveIC insightConfiguration, DBProp dbProp)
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
		return "SINGLE_DIMENSION_INSIGHT_CATEGORY";
	}

	@Override
	public String getInsightSubCategoryLabel()
	{
		return "MINMAX";
	}

	@Override
	public String getDescriptiveNameForLog()
	{
		return "DIMENSION_MIN_MAX";
	}

	@Override
	public String getTimeStatsKey()
	{
		return "DIM_MIN_MAX_INSIGHT";
	}

	/**
	 * At least one non-date dimension and a measure without a window function that is summed,
	 * counted, averaged or a formula.
	 */
	public boolean validate(InsightMeasure[] measures, InsightDimension[] dimensions)
	{
		// Only the first measure is examined, so the array must not be empty. Callers pass a
		// single-element array.
		InsightMeasure measure = measures[0];
		WindowFunction wf = measure.getWindowFunction() != null ? measure.getWindowFunction().getWindowFunctionType() : null;
		// A missing window function, or the NORMAL type, counts as having no window.
		boolean noWindow = wf == null || wf.equals(WindowFunction.NORMAL);
		// The second array holds the non-date dimensions. If there is none, the measure fails
		// regardless of its aggregate.
		if(InsightFinderUtil.getDateAndNonDateDimIndeces(dimensions).getSecond().length > 0)
		{
			// The grouping aggregate is derived from the measure's SQL function. A null result
			// matches none of the allowed functions, so the check returns false.
			QueryFunction grpMeaFun = InsightFinderUtil.getAggMeasureFunction(measure, InsightFinderUtil.getSQLFunction(measure.getFunction()));
			return noWindow && (grpMeaFun == QueryFunction.SUM || grpMeaFun == QueryFunction.COUNT || grpMeaFun == QueryFunction.DISTINCT_COUNT
					|| grpMeaFun == QueryFunction.FORMULA || grpMeaFun == QueryFunction.AVG);
		}
		return false;
	}

	@Override
	public DescriptiveID[] getInsightData() throws NLPException
	{
		List<DescriptiveID> insightData = new ArrayList<>();
		InsightMeta insightMeta = getInsightMeta(DimMinMaxInsightConfig.class);
		try
		{
			if(insightMeta.isMetaBlackListed())
			{
				return new DescriptiveID[0];
			}
			InsightDimension[] dimensions = insightMeta.getDimensions();
			for(InsightMeasure measure : insightMeta.getMeasures())
			{
				if(!validate(InsightFinderUtil.getInsightMetaArr(measure), dimensions))
				{
					continue;
				}
				traceValidated();
				LOGGER.log(Level.INFO, "validated");
				// A configuration of any other type throws ClassCastException here, which the
				// outer catch turns into INSIGHT_FAILED.
				DescriptiveIOConf insightsOverallConfiguration = (DescriptiveIOConf) dbProp.getInsightConfiguration();
				ComputationEngine computationEngine = insightsOverallConfiguration.getComputationEngine();
				ComputationMeasure computationMeasure = ComputationEngineConversion.convertInsightMeasureToComputatoinMeasure(measure);
				// The criteria are converted once per measure and reused for every non-date
				// dimension below.
				ComputationCriteria[] computationCriterias = ComputationEngineConversion.convertInsightCriteriaToComputationCriteria(insightMeta.getCriteria());
				for(InsightDimension nonDateDim : InsightFinderUtil.getNonDateDimensions(dimensions))
				{
					ComputationDimension computationDimension = ComputationEngineConversion.convertInsightDimToComputationDim(nonDateDim);
					CategoryPeakValley peakValley = computationEngine.getPeakValley(new CategoryPeakValleyParams(computationMeasure, computationDimension, null, computationCriterias,
							insightsOverallConfiguration.getcNEngineConfiguration()));
					// If the engine gives no result, or either the minimum or the maximum category
					// collection is missing or empty, this dimension is skipped.
					if(peakValley == null || peakValley.getMinCategories() == null || peakValley.getMinCategories().isEmpty()
							|| peakValley.getMaxCategories() == null || peakValley.getMaxCategories().isEmpty())
					{
						continue;
					}
					// The raw minimum and maximum are converted to numbers according to the
					// measure's column type. A null result on either side skips the insight in the
					// check below.
					Numeric minValue = InsightSQLiteUtil.getNumericVal(measure.getColumnType(), peakValley.getMinValue());
					Numeric maxValue = InsightSQLiteUtil.getNumericVal(measure.getColumnType(), peakValley.getMaxValue());
					// Equal highest and lowest values tell nothing.
					if(minValue != null && maxValue != null && minValue.toDouble().compareTo(maxValue.toDouble()) != 0)
					{
						// For example, a minimum of 5.0 and a maximum of 12.0 add an insight,
						// while 10.0 and 10.0 do not.
						insightData.add(new DimMinMaxInsight(measure, nonDateDim, peakValley, insightsOverallConfiguration));
					}
				}
			}
		}
		catch(NLPException ne)
		{
			// An NLPException is rethrown as is. Any other exception is wrapped once as
			// INSIGHT_FAILED.
			throw ne;
		}
		catch(Exception e)
		{
			throw new NLPException(InsightExceptions.INSIGHT_FAILED, e);
		}
		// Dimensions and measures that yield nothing simply add no entries, so the result can be
		// an empty array but is never null.
		return insightData.toArray(new DescriptiveID[insightData.size()]);
	}
}
