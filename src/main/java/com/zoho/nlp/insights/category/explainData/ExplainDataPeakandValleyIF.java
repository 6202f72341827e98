package com.zoho.nlp.insights.category.explainData;

import com.zoho.nlp.insights.category.singledatecolumn.PeakAndValleyIF;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.insights.db.DBProp;
import com.zoho.nlp.insights.db.meta.InsightMeta;
import com.zoho.nlp.insights.insightdata.DescriptiveID;

/**
 * The peak and valley of the focused slice over its date dimension (the peak-and-valley finder on the focused meta).
 */
public class ExplainDataPeakandValleyIF extends PeakAndValleyIF {

    /**
     * Whether the request has a focus; without one there is nothing to explain.
     */
    private final boolean focused;

    public ExplainDataPeakandValleyIF(InsightMeta insightMeta, DBProp dbProp) {
        super(ExplainDataMetaUtil.getFocusedMeta(insightMeta), dbProp);
        this.focused = insightMeta.getFocusedCriteria() != null;
    }

    @Override
    public String getInsightCategoryLabel() {
        return "EXPLAINDATA_INSIGHT_CATEGORY";
    }

    @Override
    public String getDescriptiveNameForLog() {
        return "EXPLAIN_DATA_PEAK_VALLEY";
    }

    @Override
    public String getTimeStatsKey() {
        return "EXPLAIN_DATA_PEAK_VALLEY_INSIGHT";
    }

    @Override
    public DescriptiveID[] getInsightData() throws NLPException {
        return focused ? super.getInsightData() : new DescriptiveID[0];
    }
}
