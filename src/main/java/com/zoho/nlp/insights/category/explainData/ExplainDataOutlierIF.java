package com.zoho.nlp.insights.category.explainData;

import com.zoho.nlp.insights.category.singledatecolumn.TimeSeriesOutliersIF;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.insights.dataholder.InsightCriteria;
import com.zoho.nlp.insights.db.DBProp;
import com.zoho.nlp.insights.db.meta.InsightMeta;
import com.zoho.nlp.insights.insightdata.DescriptiveID;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;

/**
 * The outliers of the time series of the focused slice (the time series outlier finder on the focused meta).
 */
public class ExplainDataOutlierIF extends TimeSeriesOutliersIF {

    /**
     * Whether the request has a focus; without one there is nothing to explain.
     */
    private final boolean focused;

    public ExplainDataOutlierIF(InsightMeta insightMeta, DBProp dbProp) {
        super(ExplainDataMetaUtil.getFocusedMeta(insightMeta), dbProp);
        this.focused = insightMeta.getFocusedCriteria() != null;
        // The outlier finder tells the explain-data outlier itself when its meta carries the focus:
        // it matches the outliers to the explained date, so only a date target is passed on; a
        // focus on another column (Region = West) gives the outliers of the focused slice.
        InsightCriteria targetCriteria = dbProp.getInsightConfiguration().getTargetCriteria();
        if (targetCriteria != null && targetCriteria.getColumnType() == ColumnType.DATE) {
            this.insightPCMeta.setFocusedCriteria(insightMeta.getFocusedCriteria());
        }
    }

    @Override
    public String getInsightCategoryLabel() {
        return "EXPLAINDATA_INSIGHT_CATEGORY";
    }

    @Override
    public String getDescriptiveNameForLog() {
        return "EXPLAIN_DATA_OUTLIER";
    }

    @Override
    public String getTimeStatsKey() {
        return "EXPLAIN_DATA_OUTLIER_INSIGHT";
    }

    @Override
    public DescriptiveID[] getInsightData() throws NLPException {
        return focused ? super.getInsightData() : new DescriptiveID[0];
    }
}
