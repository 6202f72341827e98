package com.zoho.nlp.insights.timeseries;

import com.zoho.nlp.insights.dataholder.InsightCriteria;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.db.meta.InsightMeta;

/**
 * What an outlier search runs on: one measure over one date column, with the filters that narrow
 * the data (for example one category value).
 */
public class InsightOutlierMeta extends InsightMeta {

    public InsightOutlierMeta(InsightMeasure mainMeasure, InsightDimension dateColumn, InsightCriteria[] filterColumns) {
        measures = new InsightMeasure[]{mainMeasure};
        dimensions = new InsightDimension[]{dateColumn};
        criteria = filterColumns;
    }

    /**
     * No table backs this meta.
     */
    @Override
    public String getTableName() {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
