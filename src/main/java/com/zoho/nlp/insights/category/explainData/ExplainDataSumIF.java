package com.zoho.nlp.insights.category.explainData;

import com.zoho.nlp.insights.category.aggregate.SumIF;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.insights.db.DBProp;
import com.zoho.nlp.insights.db.meta.InsightMeta;
import com.zoho.nlp.insights.insightdata.DescriptiveID;
import com.zoho.nlp.insights.insightdata.ExplainDataSumInsight;
import com.zoho.nlp.insights.insightdata.SumInsight;

/**
 * The grand total of each measure over the focused slice (the sum finder on the focused meta).
 */
public class ExplainDataSumIF extends SumIF {

    /**
     * Whether the request has a focus; without one there is nothing to explain.
     */
    private final boolean focused;
    private final String focusedValue;

    public ExplainDataSumIF(InsightMeta insightMeta, DBProp dbProp) {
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
        return "EXPLAIN_DATA_SUM";
    }

    @Override
    public String getTimeStatsKey() {
        return "EXPLAIN_DATA_SUM_INSIGHT";
    }

    @Override
    public DescriptiveID[] getInsightData() throws NLPException {
        return focused ? ExplainDataMetaUtil.toExplainData(super.getInsightData(), SumInsight.class, insight -> new ExplainDataSumInsight(insight, focusedValue))
                : new DescriptiveID[0];
    }
}
