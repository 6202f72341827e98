/*
 * Builds one trend insight per valid measure, comparing the last date with the one before it
 * across the values of a non-date dimension. getInsightData first reads optional target column
 * indexes from a CategoryLastDateTrendInsightConfig and checks the blacklist. For each measure
 * that validate accepts, it picks the date and non-date columns from those indexes, or else the
 * first date dimension and the best non-date column. getLastDateTrend converts the measure,
 * columns and criteria to the computation engine's types and requests a category date trend. It
 * copies the trend's best and worst categories and its up, down and unchanged lists into the
 * insight. A missing or empty trend map drops the measure.
 */
package com.zoho.nlp.insights.category.singledate.singlenondate;

import com.zoho.nlp.computationengine.CategoryDateTrend;
import com.zoho.nlp.computationengine.ComputationEngine;
import com.zoho.nlp.computationengine.configuration.TrendConfiguration;
import com.zoho.nlp.computationengine.data.ComputationCriteria;
import com.zoho.nlp.computationengine.data.ComputationDimension;
import com.zoho.nlp.computationengine.data.ComputationMeasure;
import com.zoho.nlp.computationengine.dataprocessor.util.QueryFunction;
import com.zoho.nlp.computationengine.params.CategoryDateTrendParams;
import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.insights.ComputationEngineConversion;
import com.zoho.nlp.insights.InsightExceptions;
import com.zoho.nlp.insights.configuration.DescriptiveIOConf;
import com.zoho.nlp.insights.dataholder.InsightColumnUtil;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.db.DBProp;
import com.zoho.nlp.insights.db.inmemory.sqlite.InsightSQLiteUtilAPI;
import com.zoho.nlp.insights.db.meta.InsightMeta;
import com.zoho.nlp.insights.finder.CategoryLastDateTrendInsightConfig;
import com.zoho.nlp.insights.finder.DescriptiveIC;
import com.zoho.nlp.insights.finder.DescriptiveIF;
import com.zoho.nlp.insights.finder.InsightFinderUtil;
import com.zoho.nlp.insights.insightdata.CategoryLastDateTrendInsight;
import com.zoho.nlp.insights.insightdata.DescriptiveID;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * How each value of the best non-date dimension moved from the previous date to the last one:
 * which rose or fell most, and which went up, down or stayed.
 */
public class CategoryLastDateTrendIF extends DescriptiveIF
{
	private static final Logger LOGGER = Logger.getLogger(CategoryLastDateTrendIF.class.getName());

	public CategoryLastDateTrendIF(InsightMeta insightPCMeta, DBProp dbProp)
	{
		super(insightPCMeta, dbProp);
	}

	public CategoryLastDateTrendIF(InsightMeta insightPCMeta, DescriptiveIC insightConfiguration, DBProp dbProp)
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
		return "TREND";
	}

	@Override
	public String getDescriptiveNameForLog()
	{
		return "CRITERIA_LAST_DATE_TREND";
	}

	@Override
	public String getTimeStatsKey()
	{
		return "CATEGORY_LAST_DATE_TREND_INSIGHT";
	}

	/**
	 * A non-percent summed measure without a window function, with both a date and a non-date
	 * dimension.
	 * The rule of the finder CategoryLastDateTrendInsights of this package.
	 */
	public boolean validate(InsightMeasure measureCol, InsightDimension[] dimensionCols)
	{
		// A new finder is built on every call, with a null second argument, and only its validate
		// is used. It receives insightPCMeta, not the meta chosen by getInsightMeta in
		// getInsightData.
		return new CategoryLastDateTrendInsights(insightPCMeta, null, dbProp).validate(measureCol, dimensionCols);
	}

	@Override
	public DescriptiveID[] getInsightData() throws NLPException
	{
		List<DescriptiveID> insightData = new ArrayList<>();
		// Passing the config class lets getInsightMeta pick the meta for that config type. The
		// call sits outside the try, so its exceptions are not wrapped.
		InsightMeta insightMeta = getInsightMeta(CategoryLastDateTrendInsightConfig.class);
		try
		{
			Integer targetDateColIndex = null;
			Integer targetNonDateColIndex = null;
			// Any other configuration type leaves both indexes null, so the automatic column
			// choice below applies.
			if(insightConfig instanceof CategoryLastDateTrendInsightConfig)
			{
				CategoryLastDateTrendInsightConfig config = (CategoryLastDateTrendInsightConfig) insightConfig;
				targetDateColIndex = config.getTargetDateColIndex();
				targetNonDateColIndex = config.getTargetNonDateColIndex();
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
				Pair<InsightDimension[], InsightDimension[]> dimIndeces = InsightFinderUtil.getDateAndNonDateDimIndeces(dimensionCols);
				// A target index addresses the full dimension array: index 2 selects
				// dimensionCols[2], whatever kind of column that is. Without an index, the first
				// date dimension is taken.
				InsightDimension dateCol = targetDateColIndex != null ? dimensionCols[targetDateColIndex] : dimIndeces.getFirst()[0];
				// Without a target index, InsightColumnUtil.getBestColumn chooses among the
				// non-date dimensions using the database details.
				InsightDimension nonDateCol = targetNonDateColIndex != null ? dimensionCols[targetNonDateColIndex]
						: (InsightDimension) InsightColumnUtil.getBestColumn(dimIndeces.getSecond(), dbProp.getdBDetails());
				CategoryLastDateTrendInsight insight = getLastDateTrend(measureCol, dateCol, nonDateCol, insightMeta);
				// A null result means the engine gave no usable trend, and nothing is added for
				// this measure.
				if(insight != null)
				{
					insightData.add(insight);
				}
			}
		}
		catch(NLPException ne)
		{
			throw ne;
		}
		catch(Exception e)
		{
			// Besides INSIGHT_FAILED and the cause, the wrapped exception carries a message about
			// last-date insights.
			throw new NLPException(InsightExceptions.INSIGHT_FAILED, e, "Exception occured while handling last date insights ");
		}
		return insightData.toArray(new DescriptiveID[insightData.size()]);
	}

	private CategoryLastDateTrendInsight getLastDateTrend(InsightMeasure measureCol, InsightDimension dateCol, InsightDimension nonDateCol, InsightMeta insightMeta) throws Exception
	{
		// The date grouping function is the one InsightSQLiteUtilAPI chooses as best for this date
		// column and meta. It is stored in the insight next to the end date.
		QueryFunction dateFunction = InsightFinderUtil.getSQLFunction(new InsightSQLiteUtilAPI().getBestGrpByDateFun(dateCol, dbProp, insightMeta));
		DescriptiveIOConf insightsOverallConfiguration = (DescriptiveIOConf) dbProp.getInsightConfiguration();
		ComputationEngine computationEngine = insightsOverallConfiguration.getComputationEngine();
		ComputationMeasure computationMeasure = ComputationEngineConversion.convertInsightMeasureToComputatoinMeasure(measureCol);
		ComputationDimension dateDimension = ComputationEngineConversion.convertInsightDimToComputationDim(dateCol);
		ComputationDimension nonDateDimension = ComputationEngineConversion.convertInsightDimToComputationDim(nonDateCol);
		ComputationCriteria[] computationCriterias = ComputationEngineConversion.convertInsightCriteriaToComputationCriteria(insightMeta.getCriteria());
		// The RECENT scope compares the last date with the one before it.
		TrendConfiguration trendConfiguration = new TrendConfiguration(TrendConfiguration.TrendScope.RECENT);
		CategoryDateTrend twoDatesTrend = computationEngine.getDateTrend(new CategoryDateTrendParams(computationMeasure, dateDimension, nonDateDimension, computationCriterias,
				insightsOverallConfiguration.getcNEngineConfiguration(), trendConfiguration));
		// Any of these three empty cases returns null, which getInsightData treats as no insight
		// for the measure.
		if(twoDatesTrend == null || twoDatesTrend.getCategoryTrendMap() == null || twoDatesTrend.getCategoryTrendMap().isEmpty())
		{
			return null;
		}
		// The end date is the second element of the trend's date range, or null when the engine
		// returns no range.
		String endDate = twoDatesTrend.getDateRange() != null ? twoDatesTrend.getDateRange().getSecond() : null;
		// The best and worst categories are each followed by their percent change, then come the
		// three trend lists in up, down, no-change order.
		return new CategoryLastDateTrendInsight(nonDateCol, measureCol, null, twoDatesTrend.getBestCat(), twoDatesTrend.getBestCatPct(), twoDatesTrend.getWorstCat(),
				twoDatesTrend.getWorstCatPct(), twoDatesTrend.getUpTrendList(), twoDatesTrend.getDownTrendList(), twoDatesTrend.getNoChangeTrendList(), dateFunction, null, endDate,
				insightsOverallConfiguration);
	}
}
