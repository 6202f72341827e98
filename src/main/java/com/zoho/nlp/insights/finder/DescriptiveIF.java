package com.zoho.nlp.insights.finder;

import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.insights.InsightStatsUtil;
import com.zoho.nlp.insights.db.DBProp;
import com.zoho.nlp.insights.db.meta.InsightMeta;
import com.zoho.nlp.insights.narration.Insight;
import com.zoho.nlp.insights.trace.InsightsTracer;
import com.zoho.nlp.trace.StringTrace;
import com.zoho.nlp.visualization.narration.InsightData;

/**
 * A descriptive insight finder: it runs on the request's meta (narrowed by its per-request
 * setting, when given) and returns what it found as insight data, which is narrated later.
 */
public abstract class DescriptiveIF extends InsightFinder {

	/**
	 * The meta the finder runs on.
	 */
	protected final InsightMeta insightPCMeta;
	protected final InsightConf insightConfig;
	protected InsightsTracer insightsTracer;

	public DescriptiveIF(InsightMeta insightPCMeta, DBProp dbProp) {
		this(insightPCMeta, null, dbProp);
	}

	public DescriptiveIF(InsightMeta insightPCMeta, InsightConf insightConfig, DBProp dbProp) {
		super(null, null, dbProp);
		this.insightPCMeta = insightPCMeta;
		this.insightConfig = insightConfig;
	}

	public void setInsightsTracer(InsightsTracer insightsTracer) {
		this.insightsTracer = insightsTracer;
	}

	/**
	 * The meta the finder runs on: the setting's own meta when the setting is of the given type
	 * and carries one, else the request's meta.
	 */
	protected InsightMeta getInsightMeta(Class<? extends InsightConf> confType) {
		if(confType.isInstance(insightConfig) && insightConfig.getInsightMeta() != null) {
			return insightConfig.getInsightMeta();
		}
		return insightPCMeta;
	}

	/**
	 * Notes on the request's trace, when there is one, that a column passed the finder's checks.
	 */
	protected void traceValidated() {
		if(insightsTracer != null) {
			insightsTracer.addMessageAction(InsightStatsUtil.getDisplayStatsConstants(getTimeStatsKey()), new StringTrace("Validated"));
		}
	}

	/**
	 * Descriptive finders hand back insight data (getInsightData), not narrated insights.
	 */
	@Override
	public Insight[] getInsights() throws NLPException {
		return null;
	}

	public abstract InsightData[] getInsightData() throws NLPException;

	/**
	 * Key of the finder's time in the request stats.
	 */
	public abstract String getTimeStatsKey();

}
