/*
 * Runs the inherited contribution (Pareto) finder on a meta filtered by both the request's
 * criteria and the focused criteria. It then wraps each ParetoAnalysisInsight it returns in a
 * DrivingColumnContributionInsight labelled with the focused values. Without a focus it returns no
 * insights.
 */
package com.zoho.nlp.insights.category.explainData;

import com.zoho.nlp.insights.category.singlenondatecolumn.ParetoAnalysisIF;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.insights.db.DBProp;
import com.zoho.nlp.insights.db.meta.InsightMeta;
import com.zoho.nlp.insights.insightdata.DescriptiveID;
import com.zoho.nlp.insights.insightdata.DrivingColumnContributionInsight;
import com.zoho.nlp.insights.insightdata.ParetoAnalysisInsight;

/**
 * The values that drive the total of the focused slice: the contribution (Pareto) finder on the focused meta.
 */
public class DrivingColumnContributionIF extends ParetoAnalysisIF {

    /**
     * Whether the request has a focus; without one there is nothing to explain.
     */
    private final boolean focused;
    /**
     * The focused criteria's values joined by ", ", for example "West, East". It is null without a
     * focus, but then getInsightData returns before using it.
     */
    private final String focusedValue;

    public DrivingColumnContributionIF(InsightMeta insightMeta, DBProp dbProp) {
        // The parent builds its queries from this merged meta, so every figure it computes covers
        // the focused slice only.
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
        return "DRIVING_COLUMN_CONTRIBUTION";
    }

    @Override
    public String getTimeStatsKey() {
        return "DRIVING_COLUMN_CONTRIBUTION_INSIGHT";
    }

    @Override
    public DescriptiveID[] getInsightData() throws NLPException {
        return focused ? ExplainDataMetaUtil.toExplainData(super.getInsightData(), ParetoAnalysisInsight.class, insight -> new DrivingColumnContributionInsight(insight, focusedValue))
                : new DescriptiveID[0];
    }
}
