/*
 * Runs the inherited time series finder on the focused slice, meaning the request's criteria
 * extended by the focused criteria. Each TimeSeriesTrendInsight is replaced with an
 * ExplainDataTrendInsight naming the focused values, and other insight types pass through as they
 * are. No focus means no insights.
 */
package com.zoho.nlp.insights.category.explainData;

import com.zoho.nlp.insights.category.singledatecolumn.TimeSeriesIF;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.insights.db.DBProp;
import com.zoho.nlp.insights.db.meta.InsightMeta;
import com.zoho.nlp.insights.insightdata.ExplainDataTrendInsight;
import com.zoho.nlp.insights.insightdata.TimeSeriesTrendInsight;
import com.zoho.nlp.visualization.narration.InsightData;

/**
 * Trend, seasonality and forecast of the focused slice (the time series finder on the focused meta).
 */
public class ExplainDataTimeSeriesIF extends TimeSeriesIF {

    /**
     * Whether the request has a focus; without one there is nothing to explain.
     */
    private final boolean focused;
    /**
     * The focused criteria values joined with ", ". It is null when unfocused, and in that case it
     * is never used.
     */
    private final String focusedValue;

    public ExplainDataTimeSeriesIF(InsightMeta insightMeta, DBProp dbProp) {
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
        return "EXPLAIN_DATA_TIME_SERIES";
    }

    @Override
    public String getTimeStatsKey() {
        return "EXPLAIN_DATA_TIME_SERIES_INSIGHT";
    }

    /**
     * Unlike the sibling finders, this returns InsightData[]. toExplainData accepts it because its
     * array type only has to extend InsightData, and Arrays.copyOf keeps the parent array's
     * runtime element type.
     */
    @Override
    public InsightData[] getInsightData() throws NLPException {
        return focused ? ExplainDataMetaUtil.toExplainData(super.getInsightData(), TimeSeriesTrendInsight.class, insight -> new ExplainDataTrendInsight(insight, focusedValue))
                : new InsightData[0];
    }
}
