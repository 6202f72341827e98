package com.zoho.nlp.insights.category.explainData;

import com.zoho.nlp.insights.category.singledatecolumn.PercentChangeRecentPeriodIF;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.insights.db.DBProp;
import com.zoho.nlp.insights.db.meta.InsightMeta;
import com.zoho.nlp.insights.insightdata.DescriptiveID;

/**
 * The change of the focused slice from the previous period to the latest one (the recent period finder on the focused meta).
 */
public class ExplainDataPercentChangeOverRecentPeriodIF extends PercentChangeRecentPeriodIF {

    /**
     * Whether the request has a focus; without one there is nothing to explain.
     */
    private final boolean focused;

    public ExplainDataPercentChangeOverRecentPeriodIF(InsightMeta insightMeta, DBProp dbProp) {
        super(ExplainDataMetaUtil.getFocusedMeta(insightMeta), dbProp);
        this.focused = insightMeta.getFocusedCriteria() != null;
    }

    @Override
    public String getInsightCategoryLabel() {
        return "EXPLAINDATA_INSIGHT_CATEGORY";
    }

    @Override
    public String getDescriptiveNameForLog() {
        return "EXPLAIN_DATA_PERCENT_CHANGE_RECENT_PERIOD";
    }

    @Override
    public String getTimeStatsKey() {
        return "EXPLAIN_DATA_PERCENT_CHANGE_RECENT_PERIOD_INSIGHT";
    }

    @Override
    public DescriptiveID[] getInsightData() throws NLPException {
        return focused ? super.getInsightData() : new DescriptiveID[0];
    }
}
