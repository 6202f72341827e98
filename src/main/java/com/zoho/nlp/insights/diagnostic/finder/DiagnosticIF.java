package com.zoho.nlp.insights.diagnostic.finder;

import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.insights.dataholder.ReportEntities;
import com.zoho.nlp.insights.dataholder.keyinfluencer.KeyInfluencer;
import com.zoho.nlp.insights.db.DBProp;
import com.zoho.nlp.insights.diagnostic.dataholder.DiagnosticEntities;
import com.zoho.nlp.insights.finder.InsightFinder;
import com.zoho.nlp.insights.narration.Insight;
import com.zoho.nlp.insights.trace.InsightsTracer;
import com.zoho.nlp.visualization.narration.InsightData;

/**
 * A diagnostic insight finder: it explains a change of the analysed measure through one key
 * influencer (null for the finders that look at all of them), on the report's columns, and
 * returns what it found as diagnostic insight data.
 */
public abstract class DiagnosticIF extends InsightFinder {

	private final ReportEntities reportEntities;
	private final KeyInfluencer keyInfluencers;
	private final DiagnosticEntities diagnosticEntities;
	protected InsightsTracer insightsTracer;

	public DiagnosticIF(ReportEntities reportEntities, KeyInfluencer keyInfluencers, DiagnosticEntities diagnosticEntities, DBProp dbProp) {
		super(null, null, dbProp);
		this.reportEntities = reportEntities;
		this.keyInfluencers = keyInfluencers;
		this.diagnosticEntities = diagnosticEntities;
	}

	public ReportEntities getReportEntities() {
		return reportEntities;
	}

	/**
	 * The key influencer this finder explains; null for the finders built once for all of them.
	 */
	public KeyInfluencer getKeyInfluencers() {
		return keyInfluencers;
	}

	public DiagnosticEntities getDiagnosticEntities() {
		return diagnosticEntities;
	}

	public void setInsightsTracer(InsightsTracer insightsTracer) {
		this.insightsTracer = insightsTracer;
	}

	/**
	 * Diagnostic finders hand back insight data (getInsightData), not narrated insights.
	 */
	@Override
	public Insight[] getInsights() throws NLPException {
		return null;
	}

	/**
	 * The executors cast the result to DiagnosticID[], so implementations return that array type.
	 */
	public abstract InsightData[] getInsightData() throws Exception;

	/**
	 * Key of the finder's time in the request stats.
	 */
	public abstract String getTimeStatsKey();
}
