/*
 * Finds, for each measure of the meta, how its summed value changed between periods of one date
 * dimension, using the computation engine. getInsightData keeps only the measures that validate
 * accepts, then picks the date column. It maps the column's date function to a growth period
 * through getGrowthPeriod and asks getTimeOverTimeGrowth for the growth ordered by dimension. An
 * insight is built only when the result holds at least two periods. Any failure other than
 * NLPException is wrapped as INSIGHT_FAILED.
 */
package com.zoho.nlp.insights.category.singledatecolumn;

import com.zoho.nlp.computationengine.TimeOverTimeGrowth;
import com.zoho.nlp.computationengine.configuration.GrowthConfiguration;
import com.zoho.nlp.computationengine.data.ComputationCriteria;
import com.zoho.nlp.computationengine.data.ComputationDimension;
import com.zoho.nlp.computationengine.data.ComputationMeasure;
import com.zoho.nlp.computationengine.params.TimeOverTimeGrowthParams;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.function.Function;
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
import com.zoho.nlp.insights.finder.PercentChangeRecentPeriodInsightConfig;
import com.zoho.nlp.insights.insightdata.DescriptiveID;
import com.zoho.nlp.insights.insightdata.PercentChangeRecentPeriodInsight;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The change of a summed measure from the previous period to the latest one of its single date
 * dimension.
 */
public class PercentChangeRecentPeriodIF extends DescriptiveIF
{
	private static final Logger LOGGER = Logger.getLogger(PercentChangeRecentPeriodIF.class.getName());

	public PercentChangeRecentPeriodIF(InsightMeta insightPCMeta, DBProp dbProp)
	{
		super(insightPCMeta, dbProp);
	}

	public PercentChangeRecentPeriodIF(InsightMeta insightPCMeta, DescriptiveIC insightConfiguration, DBProp dbProp)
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
		return "MEASURE_COMPARISION";
	}

	@Override
	public String getDescriptiveNameForLog()
	{
		return "PERCENT_CHANGE_RECENT_PERIOD";
	}

	@Override
	public String getTimeStatsKey()
	{
		return "PERCENT_CHANGE_RECENT_PERIOD_INSIGHT";
	}

	/**
	 * One date dimension, not seasonal (month of year and the like), and a non-percent SUM
	 * measure without a window function.
	 * The rule of the finder PercentChangeRecentPeriodInsight of this package.
	 */
	public boolean validate(InsightMeasure[] measures, InsightDimension[] dimensions)
	{
		// The fully qualified name selects this package's finder class rather than the imported
		// insight-data class of the same simple name. A throwaway finder with no DB API is built
		// on each call, and only its validate rule is used.
		return new com.zoho.nlp.insights.category.singledatecolumn.PercentChangeRecentPeriodInsight(insightPCMeta, null, dbProp).validate(measures, dimensions);
	}

	/**
	 * The growth period of a date function; null for one without.
	 */
	static GrowthConfiguration.Period getGrowthPeriod(Function dateFunction)
	{
		// A null function gives null, just as an unmapped function does, so callers need only one
		// null check.
		if(dateFunction == null)
		{
			return null;
		}
		switch(dateFunction)
		{
			case YEAR: return GrowthConfiguration.Period.YEAR;
			case ABS_QUARTER: return GrowthConfiguration.Period.QUARTER;
			case ABS_MONTH: return GrowthConfiguration.Period.MONTH;
			case ABS_WEEK: return GrowthConfiguration.Period.WEEK;
			case FULLDATE: return GrowthConfiguration.Period.DAY;
			// Any other function gets no period, and getInsightData then skips the measure.
			default: return null;
		}
	}

	/**
	 * The growth of the measure from period to period of the date dimension, under the meta's
	 * criteria.
	 */
	static TimeOverTimeGrowth getTimeOverTimeGrowth(InsightMeasure measure, InsightDimension dateCol, InsightMeta insightMeta, DescriptiveIOConf conf,
			GrowthConfiguration growthConfiguration) throws NLPException
	{
		ComputationMeasure computationMeasure = ComputationEngineConversion.convertInsightMeasureToComputatoinMeasure(measure);
		ComputationDimension computationDimension = ComputationEngineConversion.convertInsightDimToComputationDim(dateCol);
		// The whole criteria array of the meta is converted in one call, so the growth is computed
		// under the meta's filters.
		ComputationCriteria[] computationCriterias = ComputationEngineConversion.convertInsightCriteriaToComputationCriteria(insightMeta.getCriteria());
		return conf.getComputationEngine().getTimeOverTimeGrowth(new TimeOverTimeGrowthParams(computationMeasure, computationDimension, computationCriterias,
				conf.getcNEngineConfiguration(), growthConfiguration));
	}

	@Override
	public DescriptiveID[] getInsightData() throws NLPException
	{
		List<DescriptiveID> insightData = new ArrayList<>();
		// The meta is fetched with this finder's configuration class.
		InsightMeta insightMeta = getInsightMeta(PercentChangeRecentPeriodInsightConfig.class);
		try
		{
			Integer targetDateColIndex = null;
			// Only this configuration type can pin the date column; with any other type the index
			// stays null.
			if(insightConfig instanceof PercentChangeRecentPeriodInsightConfig)
			{
				PercentChangeRecentPeriodInsightConfig config = (PercentChangeRecentPeriodInsightConfig) insightConfig;
				targetDateColIndex = config.getTargetDateColIndex();
			}
			// A blacklisted meta yields an empty array, not an error.
			if(insightMeta.isMetaBlackListed())
			{
				return new DescriptiveID[0];
			}
			InsightDimension[] dimensions = insightMeta.getDimensions();
			for(InsightMeasure measure : insightMeta.getMeasures())
			{
				// Each measure goes through validate alone in a one-element array, because
				// validate reads only the first measure.
				if(!validate(InsightFinderUtil.getInsightMetaArr(measure), dimensions))
				{
					continue;
				}
				traceValidated();
				LOGGER.log(Level.INFO, "validated");
				// The target index points into the full dimensions array. Without it, the first
				// date dimension is used; validate has already ensured there is exactly one.
				InsightDimension dateCol = targetDateColIndex != null ? dimensions[targetDateColIndex] : InsightFinderUtil.getDateAndNonDateDimIndeces(dimensions).getFirst()[0];
				GrowthConfiguration.Period period = getGrowthPeriod(dateCol.getFunction());
				if(period == null)
				{
					// For example, a date function outside YEAR, ABS_QUARTER, ABS_MONTH, ABS_WEEK
					// and FULLDATE gives no period, so this measure is passed over and the loop
					// goes on.
					continue;
				}
				// The cast requires the overall configuration to be a DescriptiveIOConf, which
				// supplies both the engine and its settings.
				DescriptiveIOConf insightsOverallConfiguration = (DescriptiveIOConf) dbProp.getInsightConfiguration();
				// Ordered by date, so the last two entries are the latest period and the one
				// before it.
				TimeOverTimeGrowth timeOverTimeGrowth = getTimeOverTimeGrowth(measure, dateCol, insightMeta, insightsOverallConfiguration,
						new GrowthConfiguration(period, GrowthConfiguration.OrderBy.DIMENSION));
				// A null result, a null map or a single period would leave nothing to compare, so
				// the insight is built only when at least two periods exist.
				if(timeOverTimeGrowth != null && timeOverTimeGrowth.getCategoryGrowthMap() != null && timeOverTimeGrowth.getCategoryGrowthMap().size() >= 2)
				{
					PercentChangeRecentPeriodInsight insight = new PercentChangeRecentPeriodInsight(measure, dateCol, timeOverTimeGrowth, insightsOverallConfiguration, insightMeta);
					// The date function is set on the insight separately from the constructor
					// arguments.
					insight.setDateFunction(dateCol.getFunction());
					insightData.add(insight);
				}
			}
		}
		catch(NLPException ne)
		{
			// The exception is rethrown unchanged, so only non-NLP exceptions get wrapped below.
			throw ne;
		}
		catch(Exception e)
		{
			throw new NLPException(InsightExceptions.INSIGHT_FAILED, e);
		}
		// The list is converted to an array of exactly its size, so it is empty when no measure
		// qualified.
		return insightData.toArray(new DescriptiveID[insightData.size()]);
	}
}
