package com.zoho.nlp.insights.category.explainData;

import com.zoho.nlp.insights.category.singledate.singlenondate.LargestSingleInclineDeclineIF;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.insights.db.DBProp;
import com.zoho.nlp.insights.db.meta.InsightMeta;
import com.zoho.nlp.insights.insightdata.DescriptiveID;
import com.zoho.nlp.insights.insightdata.ExplainDataInclineDeclineInsight;
import com.zoho.nlp.insights.insightdata.LargestSingleInclineDeclineInsight;

/**
 * The largest rise and fall of the focused slice from one date to the next (the incline-decline finder on the focused meta).
 */
public class ExplainDataInclineDeclineIF extends LargestSingleInclineDeclineIF {

    /**
     * Whether the request has a focus; without one there is nothing to explain.
     */
    private final boolean focused;
    private final String focusedValue;

    public ExplainDataInclineDeclineIF(InsightMeta insightMeta, DBProp dbProp) {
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
        return "EXPLAIN_DATA_INCLINE_DECLINE";
    }

    @Override
    public String getTimeStatsKey() {
        return "EXPLAIN_DATA_INCLINE_DECLINE_INSIGHT";
    }

    @Override
    public DescriptiveID[] getInsightData() throws NLPException {
        return focused ? ExplainDataMetaUtil.toExplainData(super.getInsightData(), LargestSingleInclineDeclineInsight.class, insight -> new ExplainDataInclineDeclineInsight(insight, focusedValue))
                : new DescriptiveID[0];
    }
}
