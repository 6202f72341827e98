/*
 * Runs the inherited measure-correlation finder against the meta from
 * ExplainDataMetaUtil.getFocusedMeta, then turns each MeasureCorrelationInsight result into a
 * PeerCorrelationInsight that carries the focused value. The constructor records whether the
 * request had focused criteria. When it had none, the parent computation is skipped and an empty
 * array is returned.
 */
package com.zoho.nlp.insights.category.explainData;

import com.zoho.nlp.insights.category.aggregate.MeasureCorrelationIF;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.insights.db.DBProp;
import com.zoho.nlp.insights.db.meta.InsightMeta;
import com.zoho.nlp.insights.insightdata.PeerCorrelationInsight;
import com.zoho.nlp.insights.insightdata.MeasureCorrelationInsight;
import com.zoho.nlp.insights.insightdata.DescriptiveID;

/**
 * How the measures move together within the focused slice (the measure correlation finder on the focused meta).
 */
public class PeerSpecificCorrelationIF extends MeasureCorrelationIF {

    /**
     * Whether the request has a focus; without one there is nothing to explain.
     */
    private final boolean focused;
    private final String focusedValue;

    public PeerSpecificCorrelationIF(InsightMeta insightMeta, DBProp dbProp) {
        super(ExplainDataMetaUtil.getFocusedMeta(insightMeta), dbProp);
        // Focus is read from the meta as passed in, not from the focused meta handed to the
        // superclass.
        this.focused = insightMeta.getFocusedCriteria() != null;
        this.focusedValue = ExplainDataMetaUtil.getFocusedValue(insightMeta);
    }

    @Override
    public String getInsightCategoryLabel() {
        return "EXPLAINDATA_INSIGHT_CATEGORY";
    }

    @Override
    public String getDescriptiveNameForLog() {
        return "PEER_SPECIFIC_CORRELATION";
    }

    @Override
    public String getTimeStatsKey() {
        return "PEER_SPECIFIC_CORRELATION_INSIGHT";
    }

    @Override
    public DescriptiveID[] getInsightData() throws NLPException {
        // The parent's results reach ExplainDataMetaUtil.toExplainData together with
        // MeasureCorrelationInsight.class and a mapper to PeerCorrelationInsight.
        return focused ? ExplainDataMetaUtil.toExplainData(super.getInsightData(), MeasureCorrelationInsight.class, insight -> new PeerCorrelationInsight(insight, focusedValue))
                : new DescriptiveID[0];
    }
}
