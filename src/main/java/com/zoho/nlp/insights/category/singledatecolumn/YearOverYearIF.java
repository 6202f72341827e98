/*
 * Finds, for each measure of this finder's meta, the highest and lowest year-over-year growth
 * across its single date dimension, and wraps each usable result in a descriptive insight data
 * object. The meta comes from getInsightMeta using YearOverYearInsightConfig, and that config can
 * pin the date column by index. Each measure is first checked by the single-date-column finder's
 * rule. Growth is then computed through PercentChangeRecentPeriodIF with a yearly period ordered
 * by growth percentage. A blacklisted meta gives an empty array, and any failure other than
 * NLPException is reported as INSIGHT_FAILED.
 */
package com.zoho.nlp.insights.category.singledatecolumn;

import com.zoho.nlp.computationengine.TimeOverTimeGrowth;
import com.zoho.nlp.computationengine.configuration.GrowthConfiguration;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.insights.InsightExceptions;
import com.zoho.nlp.insights.configuration.DescriptiveIOConf;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.db.DBProp;
import com.zoho.nlp.insights.db.meta.InsightMeta;
import com.zoho.nlp.insights.finder.DescriptiveIC;
import com.zoho.nlp.insights.finder.DescriptiveIF;
import com.zoho.nlp.insights.finder.InsightFinderUtil;
import com.zoho.nlp.insights.finder.YearOverYearInsightConfig;
import com.zoho.nlp.insights.insightdata.DescriptiveID;
import com.zoho.nlp.insights.insightdata.YearOverYearInsight;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The highest and lowest year-over-year growth of a measure over its single date dimension.
 */
public class YearOverYearIF extends DescriptiveIF
{
	private static final Logger LOGGER = Logger.getLogger(YearOverYearIF.class.getName());

	public YearOverYearIF(InsightMeta insightPCMeta, DBProp dbProp)
	{
		super(insightPCMeta, dbProp);
	}

	public YearOverYearIF(InsightMeta insightPCMeta, DescriptiveIC insightConfiguration, DBProp dbProp)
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
		return "DATE_INSIGHT_CATEGORY";
	}

	@Override
	public String getInsightSubCategoryLabel()
	{
		return "MINMAX";
	}

	@Override
	public String getDescriptiveNameForLog()
	{
		return "YEAR_OVER_YEAR";
	}

	@Override
	public String getTimeStatsKey()
	{
		return "YEAR_OVER_YEAR_INSIGHT";
	}

	/**
	 * One date dimension and a measure without a window function that is summed, counted,
	 * averaged or a formula.
	 * The rule of the finder YearOverYearInsight of this package.
	 */
	public boolean validate(InsightMeasure[] measureCols, InsightDimension[] dimensionCols)
	{
		// The finder class is named in full because the simple name YearOverYearInsight refers to
		// the imported insight data class used further below. It is built with a null DB API, so
		// only its validate rule is used here.
		return new com.zoho.nlp.insights.category.singledatecolumn.YearOverYearInsight(insightPCMeta, null, dbProp).validate(measureCols, dimensionCols);
	}

	@Override
	public DescriptiveID[] getInsightData() throws NLPException
	{
		List<DescriptiveID> insightData = new ArrayList<>();
		InsightMeta insightMeta = getInsightMeta(YearOverYearInsightConfig.class);
		try
		{
			// This stays null unless the configuration is a YearOverYearInsightConfig, and then
			// the first date dimension is used.
			Integer targetDateColIndex = null;
			if(insightConfig instanceof YearOverYearInsightConfig)
			{
				YearOverYearInsightConfig config = (YearOverYearInsightConfig) insightConfig;
				targetDateColIndex = config.getTargetDateColIndex();
			}
			if(insightMeta.isMetaBlackListed())
			{
				return new DescriptiveID[0];
			}
			InsightDimension[] dimensions = insightMeta.getDimensions();
			for(InsightMeasure measure : insightMeta.getMeasures())
			{
				// The measure is wrapped in a one-element array because the rule checks only the
				// first measure.
				if(!validate(InsightFinderUtil.getInsightMetaArr(measure), dimensions))
				{
					continue;
				}
				traceValidated();
				LOGGER.log(Level.INFO, "validated");
				// A pinned index points into the full dimensions array, not into the date
				// dimensions. Otherwise validation has already ensured that exactly one date
				// dimension exists, so index 0 is present.
				InsightDimension dateCol = targetDateColIndex != null ? dimensions[targetDateColIndex] : InsightFinderUtil.getDateAndNonDateDimIndeces(dimensions).getFirst()[0];
				// A configuration that is not a DescriptiveIOConf throws ClassCastException here,
				// and the catch below turns it into INSIGHT_FAILED.
				DescriptiveIOConf insightsOverallConfiguration = (DescriptiveIOConf) dbProp.getInsightConfiguration();
				// Ordered by growth: the first entry with a growth is the lowest, the last the
				// highest.
				TimeOverTimeGrowth timeOverTimeGrowth = PercentChangeRecentPeriodIF.getTimeOverTimeGrowth(measure, dateCol, insightMeta, insightsOverallConfiguration,
						new GrowthConfiguration(GrowthConfiguration.Period.YEAR, GrowthConfiguration.OrderBy.GROWTH_PERCENTAGE));
				// An insight is kept only if at least one period has a non-null growth value. For
				// example, a map whose entries all carry null growth adds nothing for this
				// measure.
				if(timeOverTimeGrowth != null && timeOverTimeGrowth.getCategoryGrowthMap() != null
						&& timeOverTimeGrowth.getCategoryGrowthMap().values().stream().anyMatch(growth -> growth != null && growth.getSecond() != null))
				{
					insightData.add(new YearOverYearInsight(insightMeta, measure, dateCol, timeOverTimeGrowth, insightsOverallConfiguration));
				}
			}
		}
		catch(NLPException ne)
		{
			// An NLPException is rethrown unchanged so that it is not wrapped a second time.
			throw ne;
		}
		catch(Exception e)
		{
			throw new NLPException(InsightExceptions.INSIGHT_FAILED, e);
		}
		return insightData.toArray(new DescriptiveID[insightData.size()]);
	}
}
