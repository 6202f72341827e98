package com.zoho.nlp.analytics.data;

import com.zoho.nlp.data.RAZData;
import com.zoho.nlp.dataholder.Criteria;
import com.zoho.nlp.dataholder.Dimension;
import com.zoho.nlp.dataholder.Measure;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.insights.configuration.SamplingConfig;

/**
 * Reads the data of a report: the measures aggregated by the dimensions, over the rows the
 * criteria keep. Cells come row-wise, dimensions first, then measures.
 */
public interface AnalyticsDataProvider {

    RAZData getData(Dimension[] dimensions, Measure[] measures, Criteria[] criteria, DBDetails dbDetails, Object serviceContext) throws NLPException;

    /**
     * The same data cut down to about the sample size, keeping the share of each value of the
     * sampling column.
     */
    RAZData getSampleData(Dimension[] dimensions, Measure[] measures, Criteria[] criteria, DBDetails dbDetails, Object serviceContext, SamplingConfig samplingConfig) throws NLPException;
}
