package com.zoho.nlp.insights.category.explainData;

import com.zoho.nlp.insights.category.aggregate.MeasureCorrelationIF;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.insights.db.DBProp;
import com.zoho.nlp.insights.db.meta.InsightMeta;
import com.zoho.nlp.insights.insightdata.DescriptiveID;

/**
 * How the measures move together within the focused slice (the measure correlation finder on the focused meta).
 */
public class PeerSpecificCorrelationIF extends MeasureCorrelationIF {

    /**
     * Whether the request has a focus; without one there is nothing to explain.
     */
    private final boolean focused;

    public PeerSpecificCorrelationIF(InsightMeta insightMeta, DBProp dbProp) {
        super(ExplainDataMetaUtil.getFocusedMeta(insightMeta), dbProp);
        this.focused = insightMeta.getFocusedCriteria() != null;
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
        return focused ? super.getInsightData() : new DescriptiveID[0];
    }
}
