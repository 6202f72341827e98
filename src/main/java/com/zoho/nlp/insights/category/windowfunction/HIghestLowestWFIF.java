/*
 * Finds the highest and lowest value of one window-function measure over its single date dimension
 * and returns at most one insight holding both, with the dates where each occurs. getInsightData
 * reads the meta and stops with an empty array when it is blacklisted, when validate fails or when
 * the count of date dimensions is not one. It then converts the measure, the date column and the
 * meta criteria for the computation engine from the shared configuration, and asks that engine for
 * the peak and valley. The insight is added only when both values exist and differ.
 */
package com.zoho.nlp.insights.category.windowfunction;

import com.zoho.nlp.computationengine.CategoryPeakValley;
import com.zoho.nlp.computationengine.ComputationEngine;
import com.zoho.nlp.computationengine.data.ComputationCriteria;
import com.zoho.nlp.computationengine.data.ComputationDimension;
import com.zoho.nlp.computationengine.data.ComputationMeasure;
import com.zoho.nlp.computationengine.dataprocessor.util.QueryFunction;
import com.zoho.nlp.computationengine.params.CategoryPeakValleyParams;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.function.Function;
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
import com.zoho.nlp.insights.insightdata.HighestLowestWFInsight;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The highest and lowest value, with their dates, of a summed measure shown as a share of the
 * total, a difference or a percent difference over its single date dimension.
 */
public class HIghestLowestWFIF extends DescriptiveIF
{
	private static final Logger LOGGER = Logger.getLogger(HIghestLowestWFIF.class.getName());

	public HIghestLowestWFIF(InsightMeta insightPCMeta, DBProp dbProp)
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
		return "WINDOWFUNCTION_INSIGHT_CATEGORY";
	}

	@Override
	public String getInsightSubCategoryLabel()
	{
		return "MINMAX";
	}

	@Override
	public String getDescriptiveNameForLog()
	{
		return "WINDOW_MIN_MAX";
	}

	@Override
	public String getTimeStatsKey()
	{
		return "HIGHEST_LOWEST_WF_INSIGHT";
	}

	/**
	 * A SUM measure whose window function is a share of the total, a difference or a percent
	 * difference.
	 */
	public boolean validate(InsightMeasure[] measureCols, InsightDimension[] dimensionCols)
	{
		// Each window check receives the whole arrays; passing any one of the three is enough.
		boolean allowedWindow = WindowFunctionValidator.validateTotalPercentageWF(measureCols, dimensionCols) || WindowFunctionValidator.validateDifferencelWF(measureCols, dimensionCols)
				|| WindowFunctionValidator.validatePercentDifferencelWF(measureCols, dimensionCols);
		// The length check comes before measureCols[0] is read, and the first measure must
		// aggregate with SUM.
		return allowedWindow && measureCols != null && measureCols.length > 0 && measureCols[0].getFunction() == Function.SUM;
	}

	@Override
	public DescriptiveID[] getInsightData() throws NLPException
	{
		List<DescriptiveID> insightData = new ArrayList<>();
		InsightMeta insightMeta = getInsightMeta(DescriptiveIC.class);
		try
		{
			// A blacklisted meta returns before any date lookup or engine call.
			if(insightMeta.isMetaBlackListed())
			{
				return new DescriptiveID[0];
			}
			InsightMeasure[] measures = insightMeta.getMeasures();
			InsightDimension[] dimensions = insightMeta.getDimensions();
			InsightDimension[] dateCols = InsightFinderUtil.getDateAndNonDateDimIndeces(dimensions).getFirst();
			// Zero date dimensions, or two or more, both give an empty result even when validate
			// passes.
			if(!validate(measures, dimensions) || dateCols.length != 1)
			{
				return new DescriptiveID[0];
			}
			// Reached only for a meta that passed both checks above.
			traceValidated();
			LOGGER.log(Level.INFO, "validated");
			InsightMeasure measureCol = measures[0];
			InsightDimension dateCol = dateCols[0];
			QueryFunction[] dateFuns = InsightFinderUtil.getDateGrpFunctions(dateCol, null, dbProp, insightMeta);
			// A configuration of any other type throws ClassCastException here, which the outer
			// catch reports as INSIGHT_FAILED.
			DescriptiveIOConf insightsOverallConfiguration = (DescriptiveIOConf) dbProp.getInsightConfiguration();
			ComputationEngine computationEngine = insightsOverallConfiguration.getComputationEngine();
			ComputationMeasure computationMeasure = ComputationEngineConversion.convertInsightMeasureToComputatoinMeasure(measureCol);
			ComputationDimension computationDimension = ComputationEngineConversion.convertInsightDimToComputationDim(dateCol);
			ComputationCriteria[] computationCriterias = ComputationEngineConversion.convertInsightCriteriaToComputationCriteria(insightMeta.getCriteria());
			CategoryPeakValley peakValley = computationEngine.getPeakValley(new CategoryPeakValleyParams(computationMeasure, computationDimension, null, computationCriterias,
					insightsOverallConfiguration.getcNEngineConfiguration()));
			// Either category list being null ends the search with no insight, even if the values
			// themselves are present.
			if(peakValley == null || peakValley.getMinCategories() == null || peakValley.getMaxCategories() == null)
			{
				return new DescriptiveID[0];
			}
			// Both engine values are converted using the measure's column type; a failed
			// conversion leaves null, which skips the insight below.
			Numeric minValue = InsightSQLiteUtil.getNumericVal(measureCol.getColumnType(), peakValley.getMinValue());
			Numeric maxValue = InsightSQLiteUtil.getNumericVal(measureCol.getColumnType(), peakValley.getMaxValue());
			// Equal highest and lowest values tell nothing.
			if(minValue != null && maxValue != null && minValue.toDouble().compareTo(maxValue.toDouble()) != 0)
			{
				// The first date grouping function names the period; with a null or empty dateFuns
				// the date column's own function is used instead.
				Function dateFunction = dateFuns != null && dateFuns.length > 0 ? InsightFinderUtil.getFunction(dateFuns[0]) : dateCol.getFunction();
				insightData.add(new HighestLowestWFInsight(measureCol, dateCol, minValue, maxValue,
						peakValley.getMinCategories().toArray(new String[peakValley.getMinCategories().size()]),
						peakValley.getMaxCategories().toArray(new String[peakValley.getMaxCategories().size()]),
						measureCol.getWindowFunction().getWindowFunctionType(), dateFunction, insightsOverallConfiguration));
			}
		}
		catch(NLPException ne)
		{
			// An NLPException is rethrown unchanged so its own code survives rather than becoming
			// INSIGHT_FAILED.
			throw ne;
		}
		catch(Exception e)
		{
			// Any other failure, such as a cast or array access error, is wrapped as
			// INSIGHT_FAILED.
			throw new NLPException(InsightExceptions.INSIGHT_FAILED, e);
		}
		// The list holds zero or one insight, since only one measure and one date column are
		// examined.
		return insightData.toArray(new DescriptiveID[insightData.size()]);
	}
}
