/*
 * Builds descriptive insight finders for one meta, runs them and wraps what they return.
 * getInsights chooses where the finders come from: explicit configurations, each mapped through
 * getInsightFinder's instanceof chain, or every category's finders filtered down to DescriptiveIF.
 * The collected list then goes to a single InsightExecutor, and its generate output becomes a
 * DescriptiveInsights. That object is stored in the inherited insights field and also returned.
 * The tracer records a start action before this work and an end action after it, both under the
 * same name.
 */
package com.zoho.nlp.insights;

import com.zoho.nlp.insights.category.InsightCategoryGeneratorFactory;
import com.zoho.nlp.insights.category.aggregate.CorrelatedMeasurePercentageIF;
import com.zoho.nlp.insights.category.singledate.singlenondate.CriteriaForecastIF;
import com.zoho.nlp.insights.category.singledate.singlenondate.CriteriaMinMaxIF;
import com.zoho.nlp.insights.category.singledate.singlenondate.CriteriaSeasonalityIF;
import com.zoho.nlp.insights.category.singledate.singlenondate.CriteriaSumIF;
import com.zoho.nlp.insights.category.singledate.singlenondate.CriteriaTrendIF;
import com.zoho.nlp.insights.category.singledatecolumn.ForecastIF;
import com.zoho.nlp.insights.category.singledatecolumn.PeakAndValleyIF;
import com.zoho.nlp.insights.category.singledatecolumn.PercentChangeOverTimeIF;
import com.zoho.nlp.insights.category.singledatecolumn.TimeOverTimeIF;
import com.zoho.nlp.insights.category.singledatecolumn.TimeSeriesOutliersIF;
import com.zoho.nlp.insights.category.singledatecolumn.TrendIF;
import com.zoho.nlp.insights.category.aggregate.SumIF;
import com.zoho.nlp.insights.category.aggregate.MinMaxIF;
import com.zoho.nlp.insights.category.aggregate.DimCountIF;
import com.zoho.nlp.insights.category.aggregate.MeaCountIF;
import com.zoho.nlp.insights.category.aggregate.ModeIF;
import com.zoho.nlp.insights.category.aggregate.MeasuresStandardDeviationIF;
import com.zoho.nlp.insights.category.aggregate.MeasureCorrelationIF;
import com.zoho.nlp.insights.category.singlenondatecolumn.ParetoAnalysisIF;
import com.zoho.nlp.insights.category.singlenondatecolumn.DimMInMaxIF;
import com.zoho.nlp.insights.category.singlenondatecolumn.LowVarianceIF;
import com.zoho.nlp.insights.category.singledatecolumn.PercentChangeRecentPeriodIF;
import com.zoho.nlp.insights.category.singledatecolumn.YearOverYearIF;
import com.zoho.nlp.insights.category.singledate.singlenondate.CategoryLastDateTrendIF;
import com.zoho.nlp.insights.category.singledate.singlenondate.LargestSingleInclineDeclineIF;
import com.zoho.nlp.insights.category.singledate.singlenondate.SteadyShareIF;
import com.zoho.nlp.insights.category.singledate.singlenondate.CriteriaWiseInclineDeclineIF;
import com.zoho.nlp.insights.category.singledate.singlenondate.CriteriaTSOutlierIF;
import com.zoho.nlp.insights.category.multinondatecolumn.LowVarianceMultiDimensionIF;
import com.zoho.nlp.insights.finder.SumInsightConfig;
import com.zoho.nlp.insights.finder.MinMaxInsightConfig;
import com.zoho.nlp.insights.finder.DimCountInsightConfig;
import com.zoho.nlp.insights.finder.MeaCountInsightConfig;
import com.zoho.nlp.insights.finder.ModeInsightConfig;
import com.zoho.nlp.insights.finder.MeasureStandardDeviationInsightConfig;
import com.zoho.nlp.insights.finder.MeasureCorrelationInsightConfig;
import com.zoho.nlp.insights.finder.ParetoAnalysisInsightConfig;
import com.zoho.nlp.insights.finder.DimMinMaxInsightConfig;
import com.zoho.nlp.insights.finder.LowVarianceInsightConfig;
import com.zoho.nlp.insights.finder.PercentChangeRecentPeriodInsightConfig;
import com.zoho.nlp.insights.finder.YearOverYearInsightConfig;
import com.zoho.nlp.insights.finder.CategoryLastDateTrendInsightConfig;
import com.zoho.nlp.insights.finder.LargestSingleInclineDeclineInsightConfig;
import com.zoho.nlp.insights.finder.SteadyShareInsightConfig;
import com.zoho.nlp.insights.finder.CriteriaWiseInclineDeclineConfig;
import com.zoho.nlp.insights.finder.CriteriaTSOutlierInsightConfig;
import com.zoho.nlp.insights.finder.LowVarianceMultiDimensionInsightConfig;
import com.zoho.nlp.insights.db.DBProp;
import com.zoho.nlp.insights.db.meta.InsightMeta;
import com.zoho.nlp.insights.finder.CorrelatedMeasurePercentageInsightConfig;
import com.zoho.nlp.insights.finder.CriteriaForecastInsightConfig;
import com.zoho.nlp.insights.finder.CriteriaMinMaxInsightConfig;
import com.zoho.nlp.insights.finder.CriteriaSeasonalityInsightConfig;
import com.zoho.nlp.insights.finder.CriteriaSumInsightConfig;
import com.zoho.nlp.insights.finder.CriteriaTrendInsightConfig;
import com.zoho.nlp.insights.finder.DescriptiveIC;
import com.zoho.nlp.insights.finder.DescriptiveIF;
import com.zoho.nlp.insights.finder.ForecastInsightConfig;
import com.zoho.nlp.insights.finder.InsightExecutor;
import com.zoho.nlp.insights.finder.InsightFinder;
import com.zoho.nlp.insights.finder.PeakAndValleyInsightConfig;
import com.zoho.nlp.insights.finder.PercentChangeOverTimeInsightConfig;
import com.zoho.nlp.insights.finder.TimeOverTimeInsightConfig;
import com.zoho.nlp.insights.finder.TimeSeriesOutlierInsightConfig;
import com.zoho.nlp.insights.finder.TrendInsightConfig;
import com.zoho.nlp.insights.insightdata.DescriptiveID;
import com.zoho.nlp.insights.trace.InsightsTracer;
import com.zoho.nlp.trace.StringTrace;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Finds the descriptive insights of a meta: the finders of the request's configurations when
 * there are any, otherwise the descriptive finders of every insight category the meta allows. All
 * finders run in one executor.
 */
public class DescriptiveInsightGenerator extends InsightGenerator {

	private static final Logger LOGGER = Logger.getLogger(DescriptiveInsightGenerator.class.getName());

	/**
	 * Used to generate categories on the category path, and as the fallback meta for
	 * configurations that carry none.
	 */
	private final InsightMeta insightMeta;
	/**
	 * Null with the three-argument constructor; null and empty both send getInsights down the
	 * category path.
	 */
	private final DescriptiveIC[] insightConfigurations;

	public DescriptiveInsightGenerator(InsightMeta insightMeta, DescriptiveIC[] insightConfigurations, DBProp dbProp, InsightsTracer insightsTracer) {
		super(dbProp, insightsTracer);
		this.insightMeta = insightMeta;
		this.insightConfigurations = insightConfigurations;
	}

	public DescriptiveInsightGenerator(InsightMeta insightMeta, DBProp dbProp, InsightsTracer insightsTracer) {
		// Passing null configurations makes getInsights collect finders from the insight
		// categories instead.
		this(insightMeta, null, dbProp, insightsTracer);
	}

	/**
	 * A failure while building or running the finders is logged; the insights found so far (or
	 * none) are returned.
	 */
	@Override
	public Insights getInsights() {
		this.insightsTracer.startMethodAction("Descriptive Insight Generator", new StringTrace(""));
		// The list is filled before the try ends and is not cleared in the catch. If the third
		// configuration throws, for example, the first two finders still run and the ones after it
		// are skipped.
		List<DescriptiveIF> insightFinders = new ArrayList<>();
		try {
			// An empty array is handled like null, so the category path runs.
			if (insightConfigurations != null && insightConfigurations.length != 0) {
				for (DescriptiveIC insightConfiguration : insightConfigurations) {
					DescriptiveIF insightFinder = getInsightFinder(insightConfiguration);
					// A null means no branch in getInsightFinder matched; that case was already
					// logged there, so it is just skipped.
					if (insightFinder != null) {
						insightFinders.add(insightFinder);
					}
				}
			} else {
				// The category generator is chosen from the meta and DB properties, and each
				// category adds its finders in the order it returns them.
				for (InsightCategory category : InsightCategoryGeneratorFactory.getInsightCategoryGenerator(insightMeta, dbProp).generateInsightCategories()) {
					for (InsightFinder insightFinder : category.getInsightFinders()) {
						// Finders of the older kind narrate by themselves and are not run here
						if (insightFinder instanceof DescriptiveIF) {
							insightFinders.add((DescriptiveIF) insightFinder);
						}
					}
				}
			}
		} catch (Exception e) {
			// Only finder building is inside the try; the executor run below is outside it, so
			// exceptions from generate reach the caller.
			LOGGER.log(Level.SEVERE, "Exception occured while building the insight finders", e);
		}
		// The executor is built and run even when no finder was collected, so an empty list still
		// passes through generate.
		InsightExecutor insightExecutor = new InsightExecutor(Boolean.FALSE, insightsTracer);
		// A typed array copy is needed because addInsightFinders takes a DescriptiveIF array, not
		// the list.
		insightExecutor.addInsightFinders(insightFinders.toArray(new DescriptiveIF[insightFinders.size()]));
		// This assigns the inherited field as well as returning it. setInsightMeta is not called
		// here, so the result's meta stays null unless it is set later.
		insights = new DescriptiveInsights(insightExecutor.generate());
		this.insightsTracer.endMethodAction("Descriptive Insight Generator", new StringTrace(""));
		return insights;
	}

	/**
	 * The finder of a configuration, on the configuration's meta (the request's when it has none);
	 * null for a configuration without a finder here.
	 */
	private DescriptiveIF getInsightFinder(DescriptiveIC ic) {
		// A configuration's own meta takes priority over the generator's. A null configuration
		// throws a NullPointerException here, which the catch in getInsights logs, ending the loop
		// over configurations.
		InsightMeta meta = ic.getInsightMeta() != null ? ic.getInsightMeta() : insightMeta;
		// The first matching instanceof wins, so a configuration class that extended another
		// listed one would be taken by the earlier branch. A new configuration type needs its own
		// branch here, or it falls through to the null return. Every finder gets the resolved
		// meta, the original configuration and the shared dbProp.
		if (ic instanceof TrendInsightConfig) {
			return new TrendIF(meta, ic, dbProp);
		} else if (ic instanceof ForecastInsightConfig) {
			return new ForecastIF(meta, ic, dbProp);
		} else if (ic instanceof PeakAndValleyInsightConfig) {
			return new PeakAndValleyIF(meta, ic, dbProp);
		} else if (ic instanceof PercentChangeOverTimeInsightConfig) {
			return new PercentChangeOverTimeIF(meta, ic, dbProp);
		} else if (ic instanceof TimeOverTimeInsightConfig) {
			return new TimeOverTimeIF(meta, ic, dbProp);
		} else if (ic instanceof TimeSeriesOutlierInsightConfig) {
			return new TimeSeriesOutliersIF(meta, ic, dbProp);
		} else if (ic instanceof CorrelatedMeasurePercentageInsightConfig) {
			return new CorrelatedMeasurePercentageIF(meta, ic, dbProp);
		} else if (ic instanceof CriteriaForecastInsightConfig) {
			return new CriteriaForecastIF(meta, ic, dbProp);
		} else if (ic instanceof CriteriaMinMaxInsightConfig) {
			return new CriteriaMinMaxIF(meta, ic, dbProp);
		} else if (ic instanceof CriteriaSeasonalityInsightConfig) {
			return new CriteriaSeasonalityIF(meta, ic, dbProp);
		} else if (ic instanceof CriteriaSumInsightConfig) {
			return new CriteriaSumIF(meta, ic, dbProp);
		} else if (ic instanceof CriteriaTrendInsightConfig) {
			return new CriteriaTrendIF(meta, ic, dbProp);
		} else if (ic instanceof SumInsightConfig) {
			return new SumIF(meta, ic, dbProp);
		} else if (ic instanceof MinMaxInsightConfig) {
			return new MinMaxIF(meta, ic, dbProp);
		} else if (ic instanceof DimCountInsightConfig) {
			return new DimCountIF(meta, ic, dbProp);
		} else if (ic instanceof MeaCountInsightConfig) {
			return new MeaCountIF(meta, ic, dbProp);
		} else if (ic instanceof ModeInsightConfig) {
			return new ModeIF(meta, ic, dbProp);
		} else if (ic instanceof MeasureStandardDeviationInsightConfig) {
			return new MeasuresStandardDeviationIF(meta, ic, dbProp);
		} else if (ic instanceof MeasureCorrelationInsightConfig) {
			return new MeasureCorrelationIF(meta, ic, dbProp);
		} else if (ic instanceof ParetoAnalysisInsightConfig) {
			return new ParetoAnalysisIF(meta, ic, dbProp);
		} else if (ic instanceof DimMinMaxInsightConfig) {
			return new DimMInMaxIF(meta, ic, dbProp);
		} else if (ic instanceof LowVarianceInsightConfig) {
			return new LowVarianceIF(meta, ic, dbProp);
		} else if (ic instanceof PercentChangeRecentPeriodInsightConfig) {
			return new PercentChangeRecentPeriodIF(meta, ic, dbProp);
		} else if (ic instanceof YearOverYearInsightConfig) {
			return new YearOverYearIF(meta, ic, dbProp);
		} else if (ic instanceof CategoryLastDateTrendInsightConfig) {
			return new CategoryLastDateTrendIF(meta, ic, dbProp);
		} else if (ic instanceof LargestSingleInclineDeclineInsightConfig) {
			return new LargestSingleInclineDeclineIF(meta, ic, dbProp);
		} else if (ic instanceof SteadyShareInsightConfig) {
			return new SteadyShareIF(meta, ic, dbProp);
		} else if (ic instanceof CriteriaWiseInclineDeclineConfig) {
			return new CriteriaWiseInclineDeclineIF(meta, ic, dbProp);
		} else if (ic instanceof CriteriaTSOutlierInsightConfig) {
			return new CriteriaTSOutlierIF(meta, ic, dbProp);
		} else if (ic instanceof LowVarianceMultiDimensionInsightConfig) {
			return new LowVarianceMultiDimensionIF(meta, ic, dbProp);
		}
		// Reached only when no branch matched; the {0} placeholder is filled with the
		// configuration's simple class name.
		LOGGER.log(Level.INFO, "No finder for the configuration {0}", ic.getClass().getSimpleName());
		return null;
	}
}
