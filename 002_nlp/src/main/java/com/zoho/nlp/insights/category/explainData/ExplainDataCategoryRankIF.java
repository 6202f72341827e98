package com.zoho.nlp.insights.category.explainData;

import com.zoho.nlp.insights.category.singlenondatecolumn.ParetoAnalysisIF;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.insights.db.DBProp;
import com.zoho.nlp.insights.db.meta.InsightMeta;
import com.zoho.nlp.insights.insightdata.DescriptiveID;

/**
 * How the focused value and its peers share the total of a measure: the contribution (Pareto) finder on the unfocused meta.
 */
public class ExplainDataCategoryRankIF extends ParetoAnalysisIF {

    /**
     * Whether the request has a focus; without one there is nothing to explain.
     */
    private final boolean focused;

    public ExplainDataCategoryRankIF(InsightMeta insightMeta, DBProp dbProp) {
        super(ExplainDataMetaUtil.getPeersMeta(insightMeta), dbProp);
        this.focused = insightMeta.getFocusedCriteria() != null;
    }

    @Override
    public String getInsightCategoryLabel() {
        return "EXPLAINDATA_INSIGHT_CATEGORY";
    }

    @Override
    public String getDescriptiveNameForLog() {
        return "EXPLAIN_DATA_CATEGORY_RANK";
    }

    @Override
    public String getTimeStatsKey() {
        return "EXPLAIN_DATA_CATEGORY_RANK_INSIGHT";
    }

    @Override
    public DescriptiveID[] getInsightData() throws NLPException {
        return focused ? super.getInsightData() : new DescriptiveID[0];
    }
}
