/*
 * Turns per-category date growth from the computation engine into incline and decline insights,
 * adding at most one insight per category value per measure. getInsightData reads optional target
 * column indices from the config and returns nothing for blacklisted meta. For each measure that
 * passes validate, it picks a date column and a category column, asks the engine for per-category
 * growth, and pairs each category's largest rise with its largest fall. getInsightLabel turns that
 * pair into a case label, or null to drop the category.
 */
package com.zoho.nlp.insights.category.singledate.singlenondate;

import com.zoho.nlp.computationengine.CategoryGrowth;
import com.zoho.nlp.computationengine.ComputationEngine;
import com.zoho.nlp.computationengine.configuration.CategoryConfiguration;
import com.zoho.nlp.computationengine.data.ComputationCriteria;
import com.zoho.nlp.computationengine.data.ComputationDimension;
import com.zoho.nlp.computationengine.data.ComputationMeasure;
import com.zoho.nlp.computationengine.params.CategoryGrowthParams;
import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.insights.ComputationEngineConversion;
import com.zoho.nlp.insights.InsightConstants;
import com.zoho.nlp.insights.InsightExceptions;
import com.zoho.nlp.insights.configuration.DescriptiveIOConf;
import com.zoho.nlp.insights.dataholder.InsightColumnUtil;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.db.DBProp;
import com.zoho.nlp.insights.db.inmemory.sqlite.InsightSQLiteUtilAPI;
import com.zoho.nlp.insights.db.meta.InsightMeta;
import com.zoho.nlp.insights.finder.CriteriaWiseInclineDeclineConfig;
import com.zoho.nlp.insights.finder.DescriptiveIC;
import com.zoho.nlp.insights.finder.DescriptiveIF;
import com.zoho.nlp.insights.finder.InsightFinderUtil;
import com.zoho.nlp.insights.insightdata.CriteriaWiseInclineDeclineInsight;
import com.zoho.nlp.insights.insightdata.DescriptiveID;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * For each value of the best non-date dimension, its largest fall and rise from one date to the
 * next. Changes within 10 percent either way are no insight.
 */
public class CriteriaWiseInclineDeclineIF extends DescriptiveIF
{
	/**
	 * Strict threshold on both sides: a rise must exceed +10 and a fall must go below -10, so
	 * exactly 10 or -10 does not count.
	 */
	private static final double MIN_CHANGE_PCT = 10.0D;

	private static final Logger LOGGER = Logger.getLogger(CriteriaWiseInclineDeclineIF.class.getName());

	public CriteriaWiseInclineDeclineIF(InsightMeta insightPCMeta, DBProp dbProp)
	{
		super(insightPCMeta, dbProp);
	}

	public CriteriaWiseInclineDeclineIF(InsightMeta insightPCMeta, DescriptiveIC insightConfiguration, DBProp dbProp)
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
		return "CRITERIA_WISE_INCLINE_DECLINE";
	}

	@Override
	public String getTimeStatsKey()
	{
		return "CRITERIA_WISE_INCLINE_DECLINE_INSIGHT";
	}

	/**
	 * A non-percent summed measure without a window function, with both a date and a non-date
	 * dimension.
	 * The rule of the finder CriteriaWiseInclineDecline of this package.
	 */
	public boolean validate(InsightMeasure measureCol, InsightDimension[] dimensionCols)
	{
		// Builds a throwaway finder with no DB API only to reuse its validation rule, so both
		// finders accept the same measures.
		return new CriteriaWiseInclineDecline(insightPCMeta, null, dbProp).validate(measureCol, dimensionCols);
	}

	/**
	 * CASE1: a fall and a rise, CASE2: only a fall, CASE3: only a rise beyond 10 percent; null
	 * for neither.
	 */
	static String getInsightLabel(Double largestRisePct, Double largestFallPct)
	{
		// Both arguments are unboxed here, so a null would throw NullPointerException;
		// getInsightData filters out null values before calling. Examples: rise 25, fall -15 gives
		// CASE1; rise 5, fall -15 gives CASE2; rise 25, fall -5 gives CASE3; rise 5, fall -5 gives
		// null.
		if(largestFallPct < -MIN_CHANGE_PCT)
		{
			return largestRisePct > MIN_CHANGE_PCT ? "INSIGHT_ONLY_ONE_DATE_COL_TREND_CASE1_SC" : "INSIGHT_ONLY_ONE_DATE_COL_TREND_CASE2_SC";
		}
		return largestRisePct > MIN_CHANGE_PCT ? "INSIGHT_ONLY_ONE_DATE_COL_TREND_CASE3_SC" : null;
	}

	@Override
	public DescriptiveID[] getInsightData() throws NLPException
	{
		List<DescriptiveID> insightData = new ArrayList<>();
		InsightMeta insightMeta = getInsightMeta(CriteriaWiseInclineDeclineConfig.class);
		try
		{
			// Both indices stay null unless the config is the matching type, and then the columns
			// are chosen automatically below.
			Integer targetDateColIndex = null;
			Integer targetNonDateColIndex = null;
			if(insightConfig instanceof CriteriaWiseInclineDeclineConfig)
			{
				CriteriaWiseInclineDeclineConfig config = (CriteriaWiseInclineDeclineConfig) insightConfig;
				targetDateColIndex = config.getTargetDateColIndex();
				targetNonDateColIndex = config.getTargetNonDateColIndex();
			}
			// A blacklisted meta yields an empty array without validating any measure.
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
				Pair<InsightDimension[], InsightDimension[]> dimIndeces = InsightFinderUtil.getDateAndNonDateDimIndeces(dimensionCols);
				// Target indices point into the full dimension array, not into the date or
				// non-date subset. Index 0 of the date subset exists because validate has already
				// accepted the measure.
				InsightDimension dateCol = targetDateColIndex != null ? dimensionCols[targetDateColIndex] : dimIndeces.getFirst()[0];
				InsightDimension nonDateCol = targetNonDateColIndex != null ? dimensionCols[targetNonDateColIndex]
						: (InsightDimension) InsightColumnUtil.getBestColumn(dimIndeces.getSecond(), dbProp.getdBDetails());
				Function dateFunction = new InsightSQLiteUtilAPI().getBestGrpByDateFun(dateCol, dbProp, insightMeta);
				DescriptiveIOConf insightsOverallConfiguration = (DescriptiveIOConf) dbProp.getInsightConfiguration();
				ComputationEngine computationEngine = insightsOverallConfiguration.getComputationEngine();
				ComputationMeasure computationMeasure = ComputationEngineConversion.convertInsightMeasureToComputatoinMeasure(measureCol);
				ComputationDimension dateDimension = ComputationEngineConversion.convertInsightDimToComputationDim(dateCol);
				ComputationDimension nonDateDimension = ComputationEngineConversion.convertInsightDimToComputationDim(nonDateCol);
				ComputationCriteria[] computationCriterias = ComputationEngineConversion.convertInsightCriteriaToComputationCriteria(insightMeta.getCriteria());
				// Limits and orders the category values the engine reports, using the sorted
				// values from the overall configuration.
				CategoryConfiguration categoryConfiguration = new CategoryConfiguration(nonDateDimension, insightsOverallConfiguration.getSortedCategoryValues(),
						InsightConstants.MAX_CATEGORY_INSIGHTS, InsightConstants.DEFAULT_VALUE_DATE_CATEGORY);
				CategoryGrowth growthByCategoryDate = computationEngine.getGrowth(new CategoryGrowthParams(computationMeasure, dateDimension, nonDateDimension, computationCriterias,
						insightsOverallConfiguration.getcNEngineConfiguration(), categoryConfiguration));
				// A missing result or a missing rise or fall map skips this measure without error.
				if(growthByCategoryDate == null || growthByCategoryDate.getLargestPostiveChangePctCatMap() == null || growthByCategoryDate.getLargestNegativeChangePctCatMap() == null)
				{
					continue;
				}
				Map<String, Pair<Double, String>> negativeMap = growthByCategoryDate.getLargestNegativeChangePctCatMap();
				// Only categories present in the rise map are visited, so a category that appears
				// only in the fall map yields no insight.
				for(Map.Entry<String, Pair<Double, String>> entry : growthByCategoryDate.getLargestPostiveChangePctCatMap().entrySet())
				{
					Pair<Double, String> rise = entry.getValue();
					Pair<Double, String> fall = negativeMap.get(entry.getKey());
					// The category is dropped unless both its change percent and its paired value
					// are present for the rise and for the fall.
					if(rise == null || fall == null || rise.getFirst() == null || rise.getSecond() == null || fall.getFirst() == null || fall.getSecond() == null)
					{
						continue;
					}
					String insightLabel = getInsightLabel(rise.getFirst(), fall.getFirst());
					if(insightLabel != null)
					{
						// The whole per-category growth result is passed on with the category key,
						// so the insight can read any category's figures.
						insightData.add(new CriteriaWiseInclineDeclineInsight(insightMeta, measureCol, nonDateCol, dateCol, dateFunction, entry.getKey(), growthByCategoryDate,
								insightLabel, insightsOverallConfiguration));
					}
				}
			}
		}
		catch(NLPException ne)
		{
			// NLPExceptions pass through unchanged. Any other exception, such as a bad target
			// index or a failed cast of the configuration, becomes one INSIGHT_FAILED
			// NLPException.
			throw ne;
		}
		catch(Exception e)
		{
			throw new NLPException(InsightExceptions.INSIGHT_FAILED, e);
		}
		return insightData.toArray(new DescriptiveID[insightData.size()]);
	}
}
