/*
 * Builds diagnostic insights by turning configurations or key influencers into a list of finder
 * objects and running them all through one DiagnosticInsightExecutor. getInsights picks between
 * two paths. When configurations are given, each one yields a single finder or one finder per key
 * influencer, built through getDiagnosticInsightFinder. Otherwise getInsightFindersForDimensions
 * picks finders from each key influencer's column type and function. Both paths end in
 * generateInsights, which wraps the executor's output in a DiagnosticInsights stored in the
 * inherited insights field, and the tracer's start and end calls wrap the whole run.
 */
package com.zoho.nlp.insights.diagnostic;

import com.zoho.nlp.function.Function;
import com.zoho.nlp.insights.InsightGenerator;
import com.zoho.nlp.insights.Insights;
import com.zoho.nlp.insights.category.KeyInfluencer.ChangeInCountOverPreviousDateIF;
import com.zoho.nlp.insights.category.KeyInfluencer.ExtremeValuesIF;
import com.zoho.nlp.insights.category.KeyInfluencer.KeyIFChangeOverPreviousDateIF;
import com.zoho.nlp.insights.category.KeyInfluencer.KeyIFDevOverAverageIF;
import com.zoho.nlp.insights.category.KeyInfluencer.GrowthAnomalyIF;
import com.zoho.nlp.insights.category.KeyInfluencer.MissingContributorsIF;
import com.zoho.nlp.insights.category.KeyInfluencer.OutlierDrillDownIF;
import com.zoho.nlp.insights.category.KeyInfluencer.TopBotForMeasureRangeIF;
import com.zoho.nlp.insights.category.KeyInfluencer.TopContributorsOfKeyInfIF;
import com.zoho.nlp.insights.dataholder.ReportEntities;
import com.zoho.nlp.insights.dataholder.keyinfluencer.KeyInfluencer;
import com.zoho.nlp.insights.db.DBProp;
import com.zoho.nlp.insights.diagnostic.dataholder.DiagnosticEntities;
import com.zoho.nlp.insights.diagnostic.dataholder.DiagnosticIC;
import com.zoho.nlp.insights.diagnostic.finder.DiagnosticIF;
import com.zoho.nlp.insights.diagnostic.finder.DiagnosticInsightExecutor;
import com.zoho.nlp.insights.diagnostic.insightdata.DiagnosticID;
import com.zoho.nlp.insights.finder.InsightFinderUtil;
import com.zoho.nlp.insights.finder.KeyIFChangeOverPreviousYearInsightConfig;
import com.zoho.nlp.insights.finder.KeyIFDeviationOverAverageInsightConfig;
import com.zoho.nlp.insights.finder.keyinfluencer.ChangeInCountOverPrevDateInsightConfig;
import com.zoho.nlp.insights.finder.keyinfluencer.ExtremeValuesInsightConfig;
import com.zoho.nlp.insights.finder.keyinfluencer.MeasureBucketRangeInsightConfig;
import com.zoho.nlp.insights.finder.keyinfluencer.MeasureGrowthAnomalyInsightConfig;
import com.zoho.nlp.insights.finder.keyinfluencer.MissingContributorInsightConfig;
import com.zoho.nlp.insights.finder.keyinfluencer.OutlierDrillDownInsightConfig;
import com.zoho.nlp.insights.finder.keyinfluencer.TopContributorsOfKeyInfInsightConfig;
import com.zoho.nlp.insights.trace.InsightsTracer;
import com.zoho.nlp.trace.StringTrace;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DiagnosticInsightGenerator extends InsightGenerator {
  private static final Logger LOGGER = Logger.getLogger(DiagnosticInsightGenerator.class.getName());
  /**
   * Key influencers that drive the per-influencer finders; a null array fails only when a loop
   * reaches it, and that exception is caught and logged in getInsights.
   */
  private KeyInfluencer[] keyInfluencers;
  /**
   * When null or empty, getInsights ignores configurations and picks finders from the key
   * influencers alone.
   */
  private DiagnosticIC[] diagnosticIC;
  private DiagnosticEntities diagnosticEntities;
  private ReportEntities reportEntities;

  public DiagnosticInsightGenerator(DiagnosticEntities diagnosticEntities,
      ReportEntities reportEntities, KeyInfluencer keyInfluencers[],
      DiagnosticIC[] diagnosticInsightConfigurations, DBProp dbProp, InsightsTracer diagnosticInsightsTracer) {
    super(dbProp, diagnosticInsightsTracer);
    this.keyInfluencers = keyInfluencers;
    this.diagnosticIC = diagnosticInsightConfigurations;
    this.diagnosticEntities = diagnosticEntities;
    this.reportEntities = reportEntities;
  }

  /**
   * Returns the inherited insights field. If building or running the finders throws an Exception,
   * it is logged, insights keeps whatever value it held before, and the end trace call still runs.
   */
  public Insights getInsights() {
    this.insightsTracer.startMethodAction("Diagnostic Insight Generator", new StringTrace(""));
    if (this.diagnosticIC != null && this.diagnosticIC.length != 0) {
      try {
        List<DiagnosticIF> diagnosticInsightFinders = new ArrayList<DiagnosticIF>();

        for (DiagnosticIC insightConfiguration : diagnosticIC) {
          // Extreme-value finders are built once for the whole report with a null key influencer,
          // not once per influencer.
          if (insightConfiguration instanceof ExtremeValuesInsightConfig) {
            DiagnosticIF diagnosticInsightFinder = getDiagnosticInsightFinder(insightConfiguration,
                null, reportEntities, diagnosticEntities, dbProp);
            diagnosticInsightFinders.add(diagnosticInsightFinder);
          } else if (insightConfiguration instanceof MissingContributorInsightConfig) {
            // Missing-contributor finders are likewise built once without a key influencer, but
            // constructed directly rather than through getDiagnosticInsightFinder.
            DiagnosticIF missingContributorsIF = new MissingContributorsIF(reportEntities, null, diagnosticEntities, dbProp);
            diagnosticInsightFinders.add(missingContributorsIF);
          } else {
            // Every other configuration yields one finder per key influencer; for example 3
            // influencers and one top-contributors configuration add 3 finders.
            // getDiagnosticInsightFinder returns null for a type it does not match, and that value
            // is added as it is.
            for (KeyInfluencer keyInfluencer : keyInfluencers) {
              DiagnosticIF diagnosticInsightFinder = getDiagnosticInsightFinder(insightConfiguration,
                  keyInfluencer, reportEntities, diagnosticEntities, dbProp);
              diagnosticInsightFinders.add(diagnosticInsightFinder);
            }
          }
          
        }
        // A single executor run covers the finders from every configuration, so all results come
        // back in one DiagnosticInsights.
        insights = generateInsights(diagnosticInsightFinders.toArray(new DiagnosticIF[0]));
      } catch (Exception e) {
        LOGGER.log(Level.SEVERE, "Exception occured while generating insights using Insights Configurations", e);
      }
    } else {
      try {
        DiagnosticIF[] diagnosticInsightsFinders = new DiagnosticIF[0];
        diagnosticInsightsFinders = getInsightFindersForDimensions(reportEntities, keyInfluencers,
            diagnosticEntities, dbProp);
        insights = generateInsights(diagnosticInsightsFinders);
      } catch (Exception e) {
        LOGGER.log(Level.SEVERE, "Exception occured while generating insights", e);
      }
    }
    this.insightsTracer.endMethodAction("Diagnostic Insight Generator", new StringTrace(""));
    return insights;
  }
  
  /**
   * Runs the finders through a new executor built with Boolean.FALSE and the shared tracer, then
   * wraps the resulting DiagnosticID array with null model explainability.
   */
  private DiagnosticInsights generateInsights(DiagnosticIF[] diagnosticInsightFinder) {
    DiagnosticInsightExecutor diagnosticInsightExecutor = new DiagnosticInsightExecutor(Boolean.FALSE,
        insightsTracer);
    diagnosticInsightExecutor.addInsightFinders(diagnosticInsightFinder);
    DiagnosticID[] diagnosticInsightData = diagnosticInsightExecutor.generate();
    return new DiagnosticInsights(diagnosticInsightData, null);
  }

  /**
   * Default finder set used when no configurations are given. An influencer whose column type is a
   * measure type and whose function is not RANGE gets only the change-over-previous-date finder.
   * Any other influencer also gets outlier drill-down, top-contributor and growth-anomaly finders,
   * plus change-in-count when the change is INCREASE. For example, one measure and one non-measure
   * influencer give 1 + 5 = 6 finders under INCREASE, or 1 + 4 = 5 otherwise.
   */
  private DiagnosticIF[] getInsightFindersForDimensions(
      ReportEntities reportEntities, KeyInfluencer[] keyInfluencers,
      DiagnosticEntities diagnosticEntities, DBProp dbProp) {

    List<DiagnosticIF> insightFinders = new ArrayList<DiagnosticIF>();
    for (KeyInfluencer keyInfluencer : keyInfluencers) {
      
      // A measure column aggregated with RANGE fails this test and takes the fuller else branch,
      // like a non-measure column.
      if (InsightFinderUtil.getMeasureColumnTypes().contains(keyInfluencer.getKeyInfluencerColumn().getColumnType()) && keyInfluencer.getKeyInfluencerColumn().getFunction() != Function.RANGE) {
        insightFinders.add(new KeyIFChangeOverPreviousDateIF(reportEntities, keyInfluencer, diagnosticEntities, dbProp));
      } else {
        insightFinders.add(new KeyIFChangeOverPreviousDateIF(reportEntities, keyInfluencer, diagnosticEntities, dbProp));
        insightFinders.add(new OutlierDrillDownIF(reportEntities, keyInfluencer, diagnosticEntities, dbProp));
        // The count-change finder is added only for an increase; any other change value leaves it
        // out.
        if (diagnosticEntities.getChange() == DiagnosticEntities.Change.INCREASE) {
          insightFinders.add(new ChangeInCountOverPreviousDateIF(reportEntities, keyInfluencer, diagnosticEntities, dbProp));
        }
        insightFinders.add(new TopContributorsOfKeyInfIF(reportEntities, keyInfluencer, diagnosticEntities, dbProp));
        insightFinders.add(new GrowthAnomalyIF(reportEntities, keyInfluencer, diagnosticEntities, dbProp));
      }
    }
    return insightFinders.toArray(new DiagnosticIF[0]);
  }

  /**
   * Maps the configuration's runtime type to its finder class, checking types in the order
   * written, and returns null for a null configuration or an unmatched type. The previous-year
   * configuration maps to the change-over-previous-date finder. keyInfluencer may be null, as it
   * is for extreme values.
   */
  private DiagnosticIF getDiagnosticInsightFinder(
      DiagnosticIC diagnosticIC, KeyInfluencer keyInfluencer,
      ReportEntities reportEntities, DiagnosticEntities diagnosticEntities,
      DBProp dbProp) {
    if (diagnosticIC != null) {
      if (diagnosticIC instanceof TopContributorsOfKeyInfInsightConfig) {
        return new TopContributorsOfKeyInfIF(reportEntities, keyInfluencer, diagnosticEntities, dbProp);
      } else if (diagnosticIC instanceof MeasureBucketRangeInsightConfig) {
        return new TopBotForMeasureRangeIF(reportEntities, keyInfluencer, diagnosticEntities, dbProp);
      } else if (diagnosticIC instanceof ExtremeValuesInsightConfig) {
        return new ExtremeValuesIF(reportEntities, keyInfluencer, diagnosticEntities, dbProp);
      } else if (diagnosticIC instanceof KeyIFChangeOverPreviousYearInsightConfig) {
        return new KeyIFChangeOverPreviousDateIF(reportEntities, keyInfluencer, diagnosticEntities, dbProp);
      } else if (diagnosticIC instanceof KeyIFDeviationOverAverageInsightConfig) {
        return new KeyIFDevOverAverageIF(reportEntities, keyInfluencer, diagnosticEntities, dbProp);
      } else if (diagnosticIC instanceof OutlierDrillDownInsightConfig) {
        return new OutlierDrillDownIF(reportEntities, keyInfluencer, diagnosticEntities, dbProp);
      } else if (diagnosticIC instanceof ChangeInCountOverPrevDateInsightConfig) {
        return new ChangeInCountOverPreviousDateIF(reportEntities, keyInfluencer, diagnosticEntities, dbProp);
      } else if (diagnosticIC instanceof MeasureGrowthAnomalyInsightConfig) {
        return new GrowthAnomalyIF(reportEntities, keyInfluencer, diagnosticEntities, dbProp);
      } else {
        return null;
      }
    } else {
      return null;
    }
  }
}
