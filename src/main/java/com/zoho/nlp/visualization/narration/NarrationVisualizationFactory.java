/*
 * Chooses a narration for an insight object by testing its runtime type against a fixed chain of
 * 56 insight classes in one static method, and returns a newly built narration for the first class
 * that matches. The insight classes come from the insightdata package and the narrations from the
 * finder package, and each of the 56 narration classes is used by exactly one branch. InsightData
 * and NarrationVisualization are not imported, so both resolve from this same package. No lookup
 * table or registry is involved, so supporting a new insight type takes an import and a branch in
 * this chain.
 */
package com.zoho.nlp.visualization.narration;

import com.zoho.nlp.insights.insightdata.CategoryCorrelationInsight;
import com.zoho.nlp.insights.insightdata.CategoryLastDateTrendInsight;
import com.zoho.nlp.insights.insightdata.CategoryTimeSeriesTrendInsight;
import com.zoho.nlp.insights.insightdata.CategoryWiseInclineDeclineInsight;
import com.zoho.nlp.insights.insightdata.ComparativeMinMaxInsight;
import com.zoho.nlp.insights.insightdata.CorrelatedMeasurePercentageInsight;
import com.zoho.nlp.insights.insightdata.CriteriaMinMaxInsight;
import com.zoho.nlp.insights.insightdata.CriteriaSumInsight;
import com.zoho.nlp.insights.insightdata.CriteriaTSOutlierInsight;
import com.zoho.nlp.insights.insightdata.CriteriaTimeSeriesForecastInsight;
import com.zoho.nlp.insights.insightdata.CriteriaTimeSeriesSeasonalityInsight;
import com.zoho.nlp.insights.insightdata.CriteriaTimeSeriesTrendInsight;
import com.zoho.nlp.insights.insightdata.CriteriaWiseInclineDeclineInsight;
import com.zoho.nlp.insights.insightdata.DimCountInsight;
import com.zoho.nlp.insights.insightdata.DimMinMaxInsight;
import com.zoho.nlp.insights.insightdata.DrivingColumnContributionInsight;
import com.zoho.nlp.insights.insightdata.DrivingColumnGrowthInsight;
import com.zoho.nlp.insights.insightdata.DrivingValueCountInsight;
import com.zoho.nlp.insights.insightdata.ExplainDataCategoryRankInsight;
import com.zoho.nlp.insights.insightdata.ExplainDataInclineDeclineInsight;
import com.zoho.nlp.insights.insightdata.ExplainDataOutlierInsight;
import com.zoho.nlp.insights.insightdata.ExplainDataSteadyShareInsight;
import com.zoho.nlp.insights.insightdata.ExplainDataSumInsight;
import com.zoho.nlp.insights.insightdata.ExplainDataThresholdForSingleEnumInsight;
import com.zoho.nlp.insights.insightdata.ExplainDataTrendInsight;
import com.zoho.nlp.insights.insightdata.HighestLowestWFInsight;
import com.zoho.nlp.insights.insightdata.LargestSingleInclineDeclineInsight;
import com.zoho.nlp.insights.insightdata.LowVarianceInsight;
import com.zoho.nlp.insights.insightdata.LowVarianceMultiDimensionInsight;
import com.zoho.nlp.insights.insightdata.MeaCountInsight;
import com.zoho.nlp.insights.insightdata.MeasureCategoryValCorrelationInsight;
import com.zoho.nlp.insights.insightdata.MeasureCorrelationInsight;
import com.zoho.nlp.insights.insightdata.MeasureStandardDeviationInsight;
import com.zoho.nlp.insights.insightdata.MinMaxInsight;
import com.zoho.nlp.insights.insightdata.ModeInsight;
import com.zoho.nlp.insights.insightdata.ParetoAnalysisInsight;
import com.zoho.nlp.insights.insightdata.PeakAndValleyInsight;
import com.zoho.nlp.insights.insightdata.PeerCorrelationInsight;
import com.zoho.nlp.insights.insightdata.PeerSeasonalityInsight;
import com.zoho.nlp.insights.insightdata.PercentChangeOverTimeInsight;
import com.zoho.nlp.insights.insightdata.PercentChangeRecentPeriodInsight;
import com.zoho.nlp.insights.insightdata.PercentageChangeOverAverageInsight;
import com.zoho.nlp.insights.insightdata.SkewnessInsight;
import com.zoho.nlp.insights.insightdata.SteadyShareInsight;
import com.zoho.nlp.insights.insightdata.SumInsight;
import com.zoho.nlp.insights.insightdata.ThresholdAveragePercentChangeInsight;
import com.zoho.nlp.insights.insightdata.ThresholdForMultiDimOneDateOneEnumInsight;
import com.zoho.nlp.insights.insightdata.ThresholdForMultiDimTwoEnumInsight;
import com.zoho.nlp.insights.insightdata.ThresholdForSingleDimDateInsight;
import com.zoho.nlp.insights.insightdata.ThresholdForSingleDimEnumInsight;
import com.zoho.nlp.insights.insightdata.TimeOverTimeInsight;
import com.zoho.nlp.insights.insightdata.TimeSeriesForecastInsight;
import com.zoho.nlp.insights.insightdata.TimeSeriesOutliersInsight;
import com.zoho.nlp.insights.insightdata.TimeSeriesSeasonalityInsight;
import com.zoho.nlp.insights.insightdata.TimeSeriesTrendInsight;
import com.zoho.nlp.insights.insightdata.YearOverYearInsight;
import com.zoho.nlp.visualization.narration.finder.CategoryCorrelationNarration;
import com.zoho.nlp.visualization.narration.finder.CategoryInclineDeclineNarration;
import com.zoho.nlp.visualization.narration.finder.CategoryLastDateTrendNarration;
import com.zoho.nlp.visualization.narration.finder.CategoryTimeSeriesTrendNarration;
import com.zoho.nlp.visualization.narration.finder.ComparativeMinMaxNarration;
import com.zoho.nlp.visualization.narration.finder.CorrelatedMeasurePercentageNarration;
import com.zoho.nlp.visualization.narration.finder.CriteriaInclineDeclineNarration;
import com.zoho.nlp.visualization.narration.finder.CriteriaMinMaxNarration;
import com.zoho.nlp.visualization.narration.finder.CriteriaSumNarration;
import com.zoho.nlp.visualization.narration.finder.CriteriaTSForecastNarration;
import com.zoho.nlp.visualization.narration.finder.CriteriaTSOutlierNarration;
import com.zoho.nlp.visualization.narration.finder.CriteriaTSSeasonalityNarration;
import com.zoho.nlp.visualization.narration.finder.CriteriaTSTrendNarration;
import com.zoho.nlp.visualization.narration.finder.DimCountNarration;
import com.zoho.nlp.visualization.narration.finder.DimMinMaxNarration;
import com.zoho.nlp.visualization.narration.finder.DrivingColumnContributionNarration;
import com.zoho.nlp.visualization.narration.finder.DrivingColumnGrowthNarration;
import com.zoho.nlp.visualization.narration.finder.DrivingValueCountNarration;
import com.zoho.nlp.visualization.narration.finder.ExplainDataCategoryRankNarration;
import com.zoho.nlp.visualization.narration.finder.ExplainDataInclineDeclineNarration;
import com.zoho.nlp.visualization.narration.finder.ExplainDataOutlierNarration;
import com.zoho.nlp.visualization.narration.finder.ExplainDataSteadyShareNarration;
import com.zoho.nlp.visualization.narration.finder.ExplainDataSumNarration;
import com.zoho.nlp.visualization.narration.finder.ExplainDataThresholdForSingleEnumNarration;
import com.zoho.nlp.visualization.narration.finder.ExplainDataTrendNarration;
import com.zoho.nlp.visualization.narration.finder.HighestLowestWFNarration;
import com.zoho.nlp.visualization.narration.finder.LargestSingleInclineDeclineNarration;
import com.zoho.nlp.visualization.narration.finder.LowVarianceMultiDimensionNarration;
import com.zoho.nlp.visualization.narration.finder.LowVarianceNarration;
import com.zoho.nlp.visualization.narration.finder.MeaCountNarration;
import com.zoho.nlp.visualization.narration.finder.MeasureCategoryValCorrelationNarration;
import com.zoho.nlp.visualization.narration.finder.MeasureCorrelationNarration;
import com.zoho.nlp.visualization.narration.finder.MeasureStDevNarration;
import com.zoho.nlp.visualization.narration.finder.MinMaxNarration;
import com.zoho.nlp.visualization.narration.finder.ModeNarration;
import com.zoho.nlp.visualization.narration.finder.ParetoAnalysisNarration;
import com.zoho.nlp.visualization.narration.finder.PeakAndValleyNarration;
import com.zoho.nlp.visualization.narration.finder.PeerCorrelationNarration;
import com.zoho.nlp.visualization.narration.finder.PeerWiseSeasonalityComparisonNarration;
import com.zoho.nlp.visualization.narration.finder.PercentChangeOverTimeNarration;
import com.zoho.nlp.visualization.narration.finder.PercentChangeRecentPeriodNarration;
import com.zoho.nlp.visualization.narration.finder.PercentageChangeOverAverageNarration;
import com.zoho.nlp.visualization.narration.finder.SkewnessNarration;
import com.zoho.nlp.visualization.narration.finder.SteadyShareNarration;
import com.zoho.nlp.visualization.narration.finder.SumInsightNarration;
import com.zoho.nlp.visualization.narration.finder.ThresholdAveragePercentChangeNarration;
import com.zoho.nlp.visualization.narration.finder.ThresholdForMultiDimOneDateOneEnumNarration;
import com.zoho.nlp.visualization.narration.finder.ThresholdForMultiDimTwoEnumNarration;
import com.zoho.nlp.visualization.narration.finder.ThresholdForSingleDimDateNarration;
import com.zoho.nlp.visualization.narration.finder.ThresholdForSingleDimEnumNarration;
import com.zoho.nlp.visualization.narration.finder.TimeOverTimeNarration;
import com.zoho.nlp.visualization.narration.finder.TimeSeriesForecastNarration;
import com.zoho.nlp.visualization.narration.finder.TimeSeriesOutliersNarration;
import com.zoho.nlp.visualization.narration.finder.TimeSeriesSeasonalityNarration;
import com.zoho.nlp.visualization.narration.finder.TimeSeriesTrendNarration;
import com.zoho.nlp.visualization.narration.finder.YearOverYearNarration;

/**
 * Static factory with no fields or state of its own; the whole mapping lives in the instanceof
 * chain of getInstance.
 */
public class NarrationVisualizationFactory {
    /**
     * Maps an insight to the narration that renders it, choosing by runtime type. The branches are
     * tested top to bottom and the first instanceof match wins. If one listed insight type extends
     * another listed type, the subtype's branch must sit above the supertype's, or the supertype's
     * narration is returned for it. A null insight matches no branch, since instanceof is false
     * for null, and falls through to the null return.
     */
    public static NarrationVisualization getInstance(InsightData insight) {
        // Every branch builds a new narration, so no narration object is shared between calls. Any
        // state a narration keeps applies to one insight only, and callers may change what they
        // receive without affecting later calls.
        if (insight instanceof SumInsight) {
            // SumInsight is the first test, so any object that is a SumInsight, including a
            // subclass, ends here after one check; CriteriaSumInsight and ExplainDataSumInsight
            // reach their own branches only if they do not extend SumInsight.
            return new SumInsightNarration();
        } else if (insight instanceof CategoryLastDateTrendInsight) {
            // Most narration names are the insight name with Insight replaced by Narration, but
            // several later pairs differ, so a pair cannot always be found by renaming one name.
            return new CategoryLastDateTrendNarration();
        } else if (insight instanceof CorrelatedMeasurePercentageInsight) {
            // The insight is not passed to the narration's no-argument constructor, so nothing in
            // this method ties the returned narration to this particular insight.
            return new CorrelatedMeasurePercentageNarration();
        } else if (insight instanceof CategoryCorrelationInsight) {
            // CategoryCorrelationInsight is tested ahead of MeasureCorrelationInsight and
            // PeerCorrelationInsight, which matters only if these correlation types share a
            // hierarchy.
            return new CategoryCorrelationNarration();
        } else if (insight instanceof MeasureCategoryValCorrelationInsight) {
            return new MeasureCategoryValCorrelationNarration();
        } else if (insight instanceof CriteriaTSOutlierInsight) {
            return new CriteriaTSOutlierNarration();
        } else if (insight instanceof CriteriaTimeSeriesTrendInsight) {
            // CriteriaTimeSeriesTrendInsight maps to CriteriaTSTrendNarration, so a text search on
            // one name does not find the other; the seasonality and forecast branches below
            // shorten their names the same way.
            return new CriteriaTSTrendNarration();
        } else if (insight instanceof CriteriaTimeSeriesSeasonalityInsight) {
            return new CriteriaTSSeasonalityNarration();
        } else if (insight instanceof CriteriaTimeSeriesForecastInsight) {
            // These criteria time-series branches sit well above the plain TimeSeriesTrend,
            // Seasonality, Forecast and Outliers branches, so a criteria insight that is also one
            // of those types is caught here first.
            return new CriteriaTSForecastNarration();
        } else if (insight instanceof CriteriaWiseInclineDeclineInsight) {
            // The narration name drops Wise from the insight name, as
            // CategoryInclineDeclineNarration does further down.
            return new CriteriaInclineDeclineNarration();
        } else if (insight instanceof DimCountInsight) {
            return new DimCountNarration();
        } else if (insight instanceof DimMinMaxInsight) {
            // Of the four min-max insight types, DimMinMaxInsight is tested first and
            // ComparativeMinMaxInsight last.
            return new DimMinMaxNarration();
        } else if (insight instanceof HighestLowestWFInsight) {
            return new HighestLowestWFNarration();
        } else if (insight instanceof LargestSingleInclineDeclineInsight) {
            return new LargestSingleInclineDeclineNarration();
        } else if (insight instanceof CategoryWiseInclineDeclineInsight) {
            // CategoryWiseInclineDeclineInsight is the third incline/decline type tested, after
            // CriteriaWise and LargestSingle.
            return new CategoryInclineDeclineNarration();
        } else if (insight instanceof LowVarianceInsight) {
            return new LowVarianceNarration();
        } else if (insight instanceof LowVarianceMultiDimensionInsight) {
            // LowVarianceInsight is tested one branch above; if this multi-dimension type were a
            // subclass of it, it would receive LowVarianceNarration instead of this one.
            return new LowVarianceMultiDimensionNarration();
        } else if (insight instanceof MeaCountInsight) {
            return new MeaCountNarration();
        } else if (insight instanceof MeasureCorrelationInsight) {
            return new MeasureCorrelationNarration();
        } else if (insight instanceof MeasureStandardDeviationInsight) {
            // MeasureStandardDeviationInsight maps to MeasureStDevNarration, another pair whose
            // names differ.
            return new MeasureStDevNarration();
        } else if (insight instanceof MinMaxInsight) {
            // MinMaxInsight is checked after DimMinMaxInsight but seven branches before
            // CriteriaMinMaxInsight and well before ComparativeMinMaxInsight.
            return new MinMaxNarration();
        } else if (insight instanceof ModeInsight) {
            // A ModeInsight fails the 21 tests above and matches on the 22nd, so lookup cost grows
            // with a type's position in the chain.
            return new ModeNarration();
        } else if (insight instanceof ParetoAnalysisInsight) {
            return new ParetoAnalysisNarration();
        } else if (insight instanceof PeakAndValleyInsight) {
            return new PeakAndValleyNarration();
        } else if (insight instanceof PercentChangeOverTimeInsight) {
            return new PercentChangeOverTimeNarration();
        } else if (insight instanceof PercentChangeRecentPeriodInsight) {
            // The two percent-change types each get their own narration;
            // PercentageChangeOverAverageInsight near the end uses the longer Percentage spelling
            // in both of its names.
            return new PercentChangeRecentPeriodNarration();
        } else if (insight instanceof CriteriaSumInsight) {
            // A CriteriaSumInsight lands here only if the SumInsight test at the top did not
            // already match it.
            return new CriteriaSumNarration();
        } else if (insight instanceof CriteriaMinMaxInsight) {
            return new CriteriaMinMaxNarration();
        } else if (insight instanceof SteadyShareInsight) {
            // SteadyShareInsight is tested far ahead of ExplainDataSteadyShareInsight.
            return new SteadyShareNarration();
        } else if (insight instanceof ThresholdForSingleDimEnumInsight) {
            // ThresholdForSingleDimEnumInsight is tested well ahead of
            // ExplainDataThresholdForSingleEnumInsight, which sits near the end.
            return new ThresholdForSingleDimEnumNarration();
        }else if (insight instanceof ThresholdForSingleDimDateInsight) {
            // Single-dimension date and enum thresholds get separate narrations, and the
            // multi-dimension pair below splits the same way.
            return new ThresholdForSingleDimDateNarration();
        } else if (insight instanceof ThresholdForMultiDimOneDateOneEnumInsight) {
            return new ThresholdForMultiDimOneDateOneEnumNarration();
        } else if (insight instanceof ThresholdForMultiDimTwoEnumInsight) {
            return new ThresholdForMultiDimTwoEnumNarration();
        } else if (insight instanceof TimeOverTimeInsight) {
            // TimeOverTimeInsight and YearOverYearInsight are separate branches with separate
            // narrations, and the time-over-time test runs first.
            return new TimeOverTimeNarration();
        } else if (insight instanceof TimeSeriesTrendInsight) {
            // Tested after CriteriaTimeSeriesTrendInsight but before
            // CategoryTimeSeriesTrendInsight and ExplainDataTrendInsight.
            return new TimeSeriesTrendNarration();
        } else if (insight instanceof TimeSeriesSeasonalityInsight) {
            return new TimeSeriesSeasonalityNarration();
        } else if (insight instanceof TimeSeriesForecastInsight) {
            return new TimeSeriesForecastNarration();
        } else if (insight instanceof TimeSeriesOutliersInsight) {
            // This pair keeps the plural Outliers, while CriteriaTSOutlierInsight and
            // ExplainDataOutlierInsight use the singular form.
            return new TimeSeriesOutliersNarration();
        } else if (insight instanceof YearOverYearInsight) {
            return new YearOverYearNarration();
        } else if (insight instanceof CategoryTimeSeriesTrendInsight) {
            // Unlike the criteria variant, this narration keeps the full TimeSeries form from its
            // insight name.
            return new CategoryTimeSeriesTrendNarration();
        } else if (insight instanceof ExplainDataSumInsight) {
            // The ExplainData types start here but are interleaved with others, such as
            // ComparativeMinMaxInsight and PeerSeasonalityInsight, rather than grouped in one run.
            return new ExplainDataSumNarration();
        } else if (insight instanceof ExplainDataCategoryRankInsight) {
            return new ExplainDataCategoryRankNarration();
        } else if (insight instanceof ComparativeMinMaxInsight) {
            // Reached only after DimMinMaxInsight, MinMaxInsight and CriteriaMinMaxInsight have
            // all failed to match.
            return new ComparativeMinMaxNarration();
        } else if (insight instanceof ExplainDataTrendInsight) {
            return new ExplainDataTrendNarration();
        } else if (insight instanceof PeerSeasonalityInsight) {
            // PeerSeasonalityInsight maps to PeerWiseSeasonalityComparisonNarration, so searching
            // for the narration name is the way to find this branch.
            return new PeerWiseSeasonalityComparisonNarration();
        } else if (insight instanceof ExplainDataOutlierInsight) {
            return new ExplainDataOutlierNarration();
        } else if (insight instanceof ExplainDataInclineDeclineInsight) {
            // ExplainDataInclineDeclineInsight is the fourth and last incline/decline type tested.
            return new ExplainDataInclineDeclineNarration();
        } else if (insight instanceof PeerCorrelationInsight) {
            // The two peer types are not adjacent; PeerSeasonalityInsight is tested three branches
            // earlier.
            return new PeerCorrelationNarration();
        } else if (insight instanceof DrivingColumnContributionInsight) {
            // The three driving types, contribution here and value count and column growth at the
            // end, are separated by five other branches.
            return new DrivingColumnContributionNarration();
        } else if (insight instanceof ThresholdAveragePercentChangeInsight) {
            // This threshold type sits apart from the four threshold branches earlier in the
            // chain.
            return new ThresholdAveragePercentChangeNarration();
        }else if (insight instanceof ExplainDataSteadyShareInsight) {
            // An ExplainDataSteadyShareInsight reaches this branch only if the SteadyShareInsight
            // test far above did not match it.
            return new ExplainDataSteadyShareNarration();
        } else if (insight instanceof ExplainDataThresholdForSingleEnumInsight) {
            // Likewise reached only if the ThresholdForSingleDimEnumInsight test earlier did not
            // match.
            return new ExplainDataThresholdForSingleEnumNarration();
        } else if(insight instanceof SkewnessInsight) {
            // A SkewnessInsight fails 52 tests before matching here.
            return new SkewnessNarration();
        } else if (insight instanceof PercentageChangeOverAverageInsight) {
            // Tested after both percent-change types above, so it gets this narration only if
            // neither of them matched.
            return new PercentageChangeOverAverageNarration();
        } else if(insight instanceof DrivingValueCountInsight){
            // DimCountInsight and MeaCountInsight are tested far earlier; this branch is second to
            // last.
            return new DrivingValueCountNarration();
        } else if (insight instanceof DrivingColumnGrowthInsight) {
            // A DrivingColumnGrowthInsight fails all 55 tests above before matching; a null or
            // unlisted insight runs all 56 and reaches the null return, and any branch added below
            // this one is tested last.
            return new DrivingColumnGrowthNarration();
        }
        // Reached for a null insight and for any insight type with no branch above. Callers get
        // null rather than an exception, so each must check the result before use. A new insight
        // type that gets no branch here silently yields null.
        return null;
    }
}
