package com.zoho.nlp.insights.category.explainData;

import com.zoho.nlp.insights.category.singledatecolumn.PercentChangeOverTimeIF;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.insights.db.DBProp;
import com.zoho.nlp.insights.db.meta.InsightMeta;
import com.zoho.nlp.insights.insightdata.ThresholdAveragePercentChangeInsight;
import com.zoho.nlp.insights.insightdata.PercentChangeOverTimeInsight;
import com.zoho.nlp.insights.insightdata.DescriptiveID;

/**
 * The percent change over time of the unfocused series, against which the focused date is read (the percent change finder on the unfocused meta).
 */
public class ThresholdAveragePercentChangeIF extends PercentChangeOverTimeIF {

    /**
     * Whether the request has a focus; without one there is nothing to explain.
     */
    private final boolean focused;
    private final String focusedValue;

    public ThresholdAveragePercentChangeIF(InsightMeta insightMeta, DBProp dbProp) {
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
        return "THRESHOLD_AVERAGE_PERCENT_CHANGE";
    }

    @Override
    public String getTimeStatsKey() {
        return "THRESHOLD_AVERAGE_PERCENT_CHANGE_INSIGHT";
    }

    @Override
    public DescriptiveID[] getInsightData() throws NLPException {
        return focused ? ExplainDataMetaUtil.toExplainData(super.getInsightData(), PercentChangeOverTimeInsight.class, insight -> new ThresholdAveragePercentChangeInsight(insight, focusedValue))
                : new DescriptiveID[0];
    }
}
