/*
 * Picks a narration for the insight data by its runtime type. Descriptive data goes to the
 * narration factory, and diagnostic data goes to a fixed chain of type checks. Both paths time
 * only the narration call and report the elapsed milliseconds to the tracer when there is one.
 * They return the narration's insight JSON, or null when no narration matches or the narration
 * yields no data. The tracer is the only state the engine holds besides the data; the two-argument
 * constructor lets a caller share one tracer across engines or pass null to skip timing.
 */
package com.zoho.nlp.visualization.engine;

import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.insights.diagnostic.insightdata.DiagnosticID;
import com.zoho.nlp.insights.diagnostic.insightdata.KeyInfDevOverAverageInsight;
import com.zoho.nlp.insights.diagnostic.insightdata.MeasureGrowthAnomalyInsight;
import com.zoho.nlp.insights.diagnostic.insightdata.OutlierDrilledDownInsight;
import com.zoho.nlp.insights.insightdata.DescriptiveID;
import com.zoho.nlp.insights.insightdata.KeyIFChangeOverPreviousDateInsight;
import com.zoho.nlp.insights.insightdata.MeasureRangeBucketCountInsight;
import com.zoho.nlp.insights.insightdata.TopContributorsOfKeyInfInsight;
import com.zoho.nlp.insights.insightdata.ZeroCountFilterInsight;
import com.zoho.nlp.insights.trace.InsightsTracer;
import com.zoho.nlp.stats.LongStats;
import com.zoho.nlp.stats.Operation;
import com.zoho.nlp.visualization.narration.DiagnosticNarrationVisualization;
import com.zoho.nlp.visualization.narration.InsightData;
import com.zoho.nlp.visualization.narration.NarrationInsightData;
import com.zoho.nlp.visualization.narration.NarrationVisualization;
import com.zoho.nlp.visualization.narration.NarrationVisualizationFactory;
import com.zoho.nlp.visualization.narration.finder.GrowthAnomalyNarration;
import com.zoho.nlp.visualization.narration.finder.KeyIFChangeOverPreviousDateNarration;
import com.zoho.nlp.visualization.narration.finder.KeyIFDeviationOverAverageNarration;
import com.zoho.nlp.visualization.narration.finder.MeasureRangeBucketNarration;
import com.zoho.nlp.visualization.narration.finder.OutlierDrillDownNarration;
import com.zoho.nlp.visualization.narration.finder.TopContributorsOfKeyInfNarration;
import com.zoho.nlp.visualization.narration.finder.ZeroCountFilterNarration;

import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Renders one insight, diagnostic or descriptive: its narration as {"insightval": [...], "insightinfo": [...]}. The time the
 * narration takes is recorded in the tracer's stats under the narration's own key.
 */
public class VisualizationEngine {

	private static final Logger LOGGER = Logger.getLogger(VisualizationEngine.class.getName());

	private final InsightData insightData;
	private final InsightsTracer insightsTracer;

	/**
	 * Starts a fresh tracer, so the narration stats are not shared with any caller.
	 */
	public VisualizationEngine(InsightData insightData) {
		this(insightData, new InsightsTracer());
	}

	/**
	 * A null tracer is allowed: the narration still runs, but no time is recorded.
	 */
	public VisualizationEngine(InsightData insightData, InsightsTracer insightsTracer) {
		this.insightData = insightData;
		this.insightsTracer = insightsTracer;
	}

	/**
	 * Null when no narration is written for the insight's kind.
	 */
	public JSONObject getNarrationJSON() throws NLPException {
		// The descriptive check comes first, so data that is both descriptive and diagnostic takes
		// the descriptive path.
		if (insightData instanceof DescriptiveID) {
			return getDescriptiveNarrationJSON((DescriptiveID) insightData);
		}
		// Data of neither kind becomes null here; null fails every instanceof test in the lookup,
		// so no narration is found and the method returns null.
		DiagnosticID diagnosticID = insightData instanceof DiagnosticID ? (DiagnosticID) insightData : null;
		DiagnosticNarrationVisualization narrationVisualization = getDiagnosticNarrationVisualization(diagnosticID);
		if (narrationVisualization == null) {
			return null;
		}
		// The clock starts after the narration is chosen, so only the narration call itself is
		// timed.
		long startTime = System.currentTimeMillis();
		NarrationInsightData narrationInsightData = narrationVisualization.getDiagnosticNarrationInsightData(diagnosticID);
		if (insightsTracer != null) {
			// The elapsed time is stored under the narration's own key; for example, a start at
			// 1000 ms and an end at 1042 ms records 42.
			insightsTracer.updateStats(narrationVisualization.getTimeStatsKey(), new LongStats(System.currentTimeMillis() - startTime, Boolean.TRUE, Operation.UPDATE));
		}
		// A narration can return no data for an insight it cannot tell, and that is passed on as
		// null.
		return narrationInsightData == null ? null : narrationInsightData.getInsight();
	}

	/**
	 * A descriptive insight is narrated by the narration the factory picks for its kind.
	 */
	private JSONObject getDescriptiveNarrationJSON(DescriptiveID descriptiveID) throws NLPException {
		// A null from the factory means no descriptive narration exists for this kind, so nothing
		// is timed.
		NarrationVisualization narrationVisualization = NarrationVisualizationFactory.getInstance(descriptiveID);
		if (narrationVisualization == null) {
			return null;
		}
		long startTime = System.currentTimeMillis();
		NarrationInsightData narrationInsightData = narrationVisualization.getNarrationInsightData(descriptiveID);
		if (insightsTracer != null) {
			// This is timed the same way as the diagnostic path, under the descriptive narration's
			// key.
			insightsTracer.updateStats(narrationVisualization.getTimeStatsKey(), new LongStats(System.currentTimeMillis() - startTime, Boolean.TRUE, Operation.UPDATE));
		}
		return narrationInsightData == null ? null : narrationInsightData.getInsight();
	}

	/**
	 * The narration of a diagnostic insight, chosen by its runtime type; null for a kind that has
	 * no narration.
	 */
	private static DiagnosticNarrationVisualization getDiagnosticNarrationVisualization(DiagnosticID diagnosticID) {
		// Each call builds a new narration object. The first matching type wins, so a class that
		// passes two of these checks gets the earlier narration.
		if (diagnosticID instanceof KeyIFChangeOverPreviousDateInsight) {
			return new KeyIFChangeOverPreviousDateNarration();
		} else if (diagnosticID instanceof KeyInfDevOverAverageInsight) {
			return new KeyIFDeviationOverAverageNarration();
		} else if (diagnosticID instanceof MeasureRangeBucketCountInsight) {
			return new MeasureRangeBucketNarration();
		} else if (diagnosticID instanceof ZeroCountFilterInsight) {
			return new ZeroCountFilterNarration();
		} else if (diagnosticID instanceof TopContributorsOfKeyInfInsight) {
			return new TopContributorsOfKeyInfNarration();
		} else if (diagnosticID instanceof OutlierDrilledDownInsight) {
			return new OutlierDrillDownNarration();
		} else if (diagnosticID instanceof MeasureGrowthAnomalyInsight) {
			return new GrowthAnomalyNarration();
		}
		// This is also reached when diagnosticID is null.
		return null;
	}

}
