package com.zoho.nlp.insights.category.explainData;

import com.zoho.nlp.insights.category.singlenondatecolumn.ParetoAnalysisIF;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.insights.db.DBProp;
import com.zoho.nlp.insights.db.meta.InsightMeta;
import com.zoho.nlp.insights.insightdata.DescriptiveID;
import com.zoho.nlp.insights.insightdata.ExplainDataCategoryRankInsight;
import com.zoho.nlp.insights.insightdata.ParetoAnalysisInsight;

/**
 * How the focused value and its peers share the total of a measure: the contribution (Pareto) finder on the unfocused meta.
 */
public class ExplainDataCategoryRankIF extends ParetoAnalysisIF {

    /**
     * Whether the request has a focus; without one there is nothing to explain.
     */
    private final boolean focused;
    private final String focusedValue;

    public ExplainDataCategoryRankIF(InsightMeta insightMeta, DBProp dbProp) {
        super(ExplainDataMetaUtil.getPeersMeta(insightMeta), dbProp);
        this.focused = insightMeta.getFocusedCriteria() != null;
        this.focusedValue = ExplainDataMetaUtil.getFocusedValue(insightMeta);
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
        return focused ? ExplainDataMetaUtil.toExplainData(super.getInsightData(), ParetoAnalysisInsight.class, insight -> new ExplainDataCategoryRankInsight(insight, focusedValue))
                : new DescriptiveID[0];
    }
}
