package com.zoho.nlp.insights.category.explainData;

import com.zoho.nlp.insights.category.singlenondatecolumn.DimMInMaxIF;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.insights.db.DBProp;
import com.zoho.nlp.insights.db.meta.InsightMeta;
import com.zoho.nlp.insights.insightdata.DescriptiveID;
import com.zoho.nlp.insights.insightdata.ComparativeMinMaxInsight;
import com.zoho.nlp.insights.insightdata.DimMinMaxInsight;

/**
 * The highest and lowest values among the focused value and its peers: the dimension min-max finder on the unfocused meta.
 */
public class ComparativeMinMaxIF extends DimMInMaxIF {

    /**
     * Whether the request has a focus; without one there is nothing to explain.
     */
    private final boolean focused;
    private final String focusedValue;

    public ComparativeMinMaxIF(InsightMeta insightMeta, DBProp dbProp) {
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
        return "COMPARATIVE_MIN_MAX";
    }

    @Override
    public String getTimeStatsKey() {
        return "COMPARATIVE_MIN_MAX_INSIGHT";
    }

    @Override
    public DescriptiveID[] getInsightData() throws NLPException {
        return focused ? ExplainDataMetaUtil.toExplainData(super.getInsightData(), DimMinMaxInsight.class, insight -> new ComparativeMinMaxInsight(insight, focusedValue))
                : new DescriptiveID[0];
    }
}
