/*
 * Finds the largest single rise and fall of a measure between consecutive dates, without any
 * category split, and emits up to two insights per measure. getInsightData lets the config replace
 * the meta and date column only when the config carries its own meta. It then asks the computation
 * engine for date growth for each measure that passes validate. A rise above +10 percent and a
 * fall below -10 percent each become an insight through getInsight. getInsight picks the case
 * label by comparing the dates of the largest percent change with those of the largest value
 * change.
 */
package com.zoho.nlp.insights.category.singledate.singlenondate;

import com.zoho.nlp.computationengine.ComputationEngine;
import com.zoho.nlp.computationengine.Growth;
import com.zoho.nlp.computationengine.data.ComputationCriteria;
import com.zoho.nlp.computationengine.data.ComputationDimension;
import com.zoho.nlp.computationengine.data.ComputationMeasure;
import com.zoho.nlp.computationengine.params.GrowthParams;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.insights.ComputationEngineConversion;
import com.zoho.nlp.insights.InsightExceptions;
import com.zoho.nlp.insights.configuration.DescriptiveIOConf;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.db.DBProp;
import com.zoho.nlp.insights.db.inmemory.sqlite.InsightSQLiteUtilAPI;
import com.zoho.nlp.insights.db.meta.InsightMeta;
import com.zoho.nlp.insights.finder.DescriptiveIC;
import com.zoho.nlp.insights.finder.DescriptiveIF;
import com.zoho.nlp.insights.finder.InsightFinderUtil;
import com.zoho.nlp.insights.finder.LargestSingleInclineDeclineInsightConfig;
import com.zoho.nlp.insights.insightdata.DescriptiveID;
import com.zoho.nlp.insights.insightdata.LargestSingleInclineDeclineInsight;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The largest rise and the largest fall of a summed measure from one date to the next. A change
 * within 10 percent either way is no insight.
 */
public class LargestSingleInclineDeclineIF extends DescriptiveIF
{
	/**
	 * Both comparisons are strict, so a change of exactly 10 percent in either direction is
	 * ignored.
	 */
	private static final double MIN_CHANGE_PCT = 10.0D;

	private static final Logger LOGGER = Logger.getLogger(LargestSingleInclineDeclineIF.class.getName());

	public LargestSingleInclineDeclineIF(InsightMeta insightPCMeta, DBProp dbProp)
	{
		super(insightPCMeta, dbProp);
	}

	public LargestSingleInclineDeclineIF(InsightMeta insightPCMeta, DescriptiveIC insightConfiguration, DBProp dbProp)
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
		return "CRITERIA_INSIGHT_CATEGORY";
	}

	@Override
	public String getInsightSubCategoryLabel()
	{
		return "INCLINE_DECLINE";
	}

	@Override
	public String getDescriptiveNameForLog()
	{
		return "LARGEST_INCLINE_DECLINE";
	}

	@Override
	public String getTimeStatsKey()
	{
		return "LARGEST_INCLINE_DECLINE_INSIGHT";
	}

	/**
	 * A non-percent summed measure without a window function, with both a date and a non-date
	 * dimension.
	 * The rule of the finder LargestSingleInclineDeclineInsight of this package.
	 */
	public boolean validate(InsightMeasure measureCol, InsightDimension[] dimensionCols)
	{
		// The class is named in full because the simple name is taken by the imported insight data
		// class. Its validate accepts only a non-percent SUM measure with no window and at least
		// one date and one non-date dimension.
		return new com.zoho.nlp.insights.category.singledate.singlenondate.LargestSingleInclineDeclineInsight(insightPCMeta, null, dbProp).validate(measureCol, dimensionCols);
	}

	@Override
	public DescriptiveID[] getInsightData() throws NLPException
	{
		List<DescriptiveID> insightData = new ArrayList<>();
		// Defaults to the constructor meta. The config overrides it below only when it holds a
		// meta of its own, and only then is the target date index read.
		InsightMeta insightMeta = insightPCMeta;
		try
		{
			Integer targetDateColIndex = null;
			if(insightConfig instanceof LargestSingleInclineDeclineInsightConfig && ((LargestSingleInclineDeclineInsightConfig) insightConfig).getInsightMeta() != null)
			{
				insightMeta = ((LargestSingleInclineDeclineInsightConfig) insightConfig).getInsightMeta();
				targetDateColIndex = ((LargestSingleInclineDeclineInsightConfig) insightConfig).getTargetDateColIndex();
			}
			if(insightMeta.isMetaBlackListed())
			{
				return new DescriptiveID[0];
			}
			InsightDimension[] dimensionCols = insightMeta.getDimensions();
			for(InsightMeasure measureCol : insightMeta.getMeasures())
			{
				if(!validate(measureCol, dimensionCols))
				{
					continue;
				}
				traceValidated();
				LOGGER.log(Level.INFO, "validated");
				// The target index points into the full dimension array. Without it, the first
				// date dimension is used, which exists because validate passed.
				InsightDimension dateCol = targetDateColIndex != null ? dimensionCols[targetDateColIndex] : InsightFinderUtil.getDateAndNonDateDimIndeces(dimensionCols).getFirst()[0];
				DescriptiveIOConf insightsOverallConfiguration = (DescriptiveIOConf) dbProp.getInsightConfiguration();
				ComputationEngine computationEngine = insightsOverallConfiguration.getComputationEngine();
				ComputationMeasure computationMeasure = ComputationEngineConversion.convertInsightMeasureToComputatoinMeasure(measureCol);
				ComputationDimension computationDimension = ComputationEngineConversion.convertInsightDimToComputationDim(dateCol);
				ComputationCriteria[] computationCriterias = ComputationEngineConversion.convertInsightCriteriaToComputationCriteria(insightMeta.getCriteria());
				Growth growth = computationEngine.getGrowth(new GrowthParams(computationMeasure, computationDimension, computationCriterias, insightsOverallConfiguration.getcNEngineConfiguration()));
				// A missing growth result skips the measure before the date function is looked up.
				if(growth == null)
				{
					continue;
				}
				Function dateFunction = new InsightSQLiteUtilAPI().getBestGrpByDateFun(dateCol, dbProp, insightMeta);
				Double risePct = growth.getLargestPositiveChangeInPct();
				// A null percent is treated as no change. The rise and fall checks are
				// independent, so one measure can add two insights, rise first.
				if(risePct != null && risePct > MIN_CHANGE_PCT)
				{
					insightData.add(getInsight(measureCol, dateCol, dateFunction, growth, true, insightsOverallConfiguration));
				}
				Double fallPct = growth.getLargestNegativeChangeInPct();
				if(fallPct != null && fallPct < -MIN_CHANGE_PCT)
				{
					insightData.add(getInsight(measureCol, dateCol, dateFunction, growth, false, insightsOverallConfiguration));
				}
			}
		}
		catch(NLPException ne)
		{
			throw ne;
		}
		catch(Exception e)
		{
			// Wraps every non-NLPException, including runtime ones, into INSIGHT_FAILED with a
			// fixed message.
			throw new NLPException(InsightExceptions.INSIGHT_FAILED, e, "Exception occured while handling growth insights");
		}
		return insightData.toArray(new DescriptiveID[insightData.size()]);
	}

	/**
	 * The rise (CASE7, or CASE9 when the largest value change and the largest percent change fall
	 * on different dates) or the fall (CASE8, CASE10).
	 */
	private LargestSingleInclineDeclineInsight getInsight(InsightMeasure measureCol, InsightDimension dateCol, Function dateFunction, Growth growth, boolean rise, DescriptiveIOConf conf)
	{
		// Only the label depends on the direction. The constructor below always receives the full
		// rise and fall statistics.
		String[] pctChgDates = toArray(rise ? growth.getLargestPositiveChangeInPctDate() : growth.getLargestNegativeChangeInPctDate());
		String[] valChgDates = toArray(rise ? growth.getLargestPositiveChangeInValueDate() : growth.getLargestNegativeChangeInValueDate());
		// Arrays.equals is order-sensitive and treats two null arrays as equal, so when both date
		// sets are missing the same-dates case label is used.
		boolean sameDates = Arrays.equals(pctChgDates, valChgDates);
		// Same dates give CASE7 for a rise and CASE8 for a fall. Different dates give CASE9 and
		// CASE10.
		String insightLabel = rise ? (sameDates ? "INSIGHT_DATE_GROWTH_CASE7_SC" : "INSIGHT_DATE_GROWTH_CASE9_SC")
				: (sameDates ? "INSIGHT_DATE_GROWTH_CASE8_SC" : "INSIGHT_DATE_GROWTH_CASE10_SC");
		return new LargestSingleInclineDeclineInsight(measureCol, dateCol, dateFunction, null,
				growth.getLargestPositiveChangeInPct(), toArray(growth.getLargestPositiveChangeInPctDate()), toArray(growth.getLargestPositiveChangeInPctPrevDate()),
				growth.getLargestPositiveChangeInValue(), toArray(growth.getLargestPositiveChangeInValueDate()), toArray(growth.getLargestPositiveChangeInValuePrevDate()),
				growth.getLargestNegativeChangeInPct(), toArray(growth.getLargestNegativeChangeInPctDate()), toArray(growth.getLargestNegativeChangeInPctPrevDate()),
				growth.getLargestNegativeChangeInValue(), toArray(growth.getLargestNegativeChangeInValueDate()), toArray(growth.getLargestNegativeChangeInValuePrevDate()),
				insightLabel, conf);
	}

	private static String[] toArray(Set<String> dates)
	{
		// Passes null through, so a missing date set reaches the insight as a null array rather
		// than an empty one.
		return dates != null ? dates.toArray(new String[dates.size()]) : null;
	}
}
