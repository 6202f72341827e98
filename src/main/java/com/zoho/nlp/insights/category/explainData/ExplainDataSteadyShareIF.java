/*
 * Feeds the steady share finder a meta restricted by both the request's criteria and the focused
 * criteria. It then swaps each SteadyShareInsight it finds for an ExplainDataSteadyShareInsight
 * carrying the focused values. With no focused criteria the result is an empty array.
 */
package com.zoho.nlp.insights.category.explainData;

import com.zoho.nlp.insights.category.singledate.singlenondate.SteadyShareIF;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.insights.db.DBProp;
import com.zoho.nlp.insights.db.meta.InsightMeta;
import com.zoho.nlp.insights.insightdata.DescriptiveID;
import com.zoho.nlp.insights.insightdata.ExplainDataSteadyShareInsight;
import com.zoho.nlp.insights.insightdata.SteadyShareInsight;

/**
 * Whether the focused slice varies little (the steady share finder on the focused meta).
 */
public class ExplainDataSteadyShareIF extends SteadyShareIF {

    /**
     * Whether the request has a focus; without one there is nothing to explain.
     */
    private final boolean focused;
    /**
     * The focused values joined by ", ". It is null only when there is no focus.
     */
    private final String focusedValue;

    public ExplainDataSteadyShareIF(InsightMeta insightMeta, DBProp dbProp) {
        // focused and focusedValue are read from the caller's meta, not from the merged one passed
        // to the parent.
        super(ExplainDataMetaUtil.getFocusedMeta(insightMeta), dbProp);
        this.focused = insightMeta.getFocusedCriteria() != null;
        this.focusedValue = ExplainDataMetaUtil.getFocusedValue(insightMeta);
    }

    @Override
    public String getInsightCategoryLabel() {
        return "EXPLAINDATA_INSIGHT_CATEGORY";
    }

    @Override
    public String getDescriptiveNameForLog() {
        return "EXPLAIN_DATA_STEADY_SHARE";
    }

    @Override
    public String getTimeStatsKey() {
        return "EXPLAIN_DATA_STEADY_SHARE_INSIGHT";
    }

    @Override
    public DescriptiveID[] getInsightData() throws NLPException {
        // Any other insight type from the parent passes through unchanged, at the same index of a
        // new array.
        return focused ? ExplainDataMetaUtil.toExplainData(super.getInsightData(), SteadyShareInsight.class, insight -> new ExplainDataSteadyShareInsight(insight, focusedValue))
                : new DescriptiveID[0];
    }
}
