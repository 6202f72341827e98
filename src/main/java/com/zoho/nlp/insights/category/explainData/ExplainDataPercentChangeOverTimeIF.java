/*
 * Runs the inherited percent-change-over-time finder on a meta filtered by the request's criteria
 * plus the focused criteria. Each PercentChangeOverTimeInsight it returns is rewrapped as a
 * DrivingColumnGrowthInsight carrying the focused values. An unfocused request yields an empty
 * array.
 */
package com.zoho.nlp.insights.category.explainData;

import com.zoho.nlp.insights.category.singledatecolumn.PercentChangeOverTimeIF;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.insights.db.DBProp;
import com.zoho.nlp.insights.db.meta.InsightMeta;
import com.zoho.nlp.insights.insightdata.DrivingColumnGrowthInsight;
import com.zoho.nlp.insights.insightdata.PercentChangeOverTimeInsight;
import com.zoho.nlp.insights.insightdata.DescriptiveID;

/**
 * The percent change over time of the focused slice (the percent change finder on the focused meta).
 */
public class ExplainDataPercentChangeOverTimeIF extends PercentChangeOverTimeIF {

    /**
     * Whether the request has a focus; without one there is nothing to explain.
     */
    private final boolean focused;
    /**
     * The focused criteria values joined with ", ". A date focus contributes its date values when
     * the plain criteria values are null.
     */
    private final String focusedValue;

    public ExplainDataPercentChangeOverTimeIF(InsightMeta insightMeta, DBProp dbProp) {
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
        return "EXPLAIN_DATA_PERCENT_CHANGE_OVER_TIME";
    }

    @Override
    public String getTimeStatsKey() {
        return "EXPLAIN_DATA_PERCENT_CHANGE_OVER_TIME_INSIGHT";
    }

    @Override
    public DescriptiveID[] getInsightData() throws NLPException {
        // toExplainData copies the parent's array, so a result of [growth, other] becomes
        // [DrivingColumnGrowthInsight of growth, other], with non-matching insights kept in place.
        return focused ? ExplainDataMetaUtil.toExplainData(super.getInsightData(), PercentChangeOverTimeInsight.class, insight -> new DrivingColumnGrowthInsight(insight, focusedValue))
                : new DescriptiveID[0];
    }
}
