/*
 * Declares the contract for producing prescriptive-analysis data from insight measures, dimensions
 * and criteria against the database described by DBDetails.
 */
package com.zoho.nlp.insights.prescriptive;

import com.zoho.nlp.data.RAZData;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.insights.dataholder.InsightCriteria;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;

public abstract class AbstractPrescriptiveDataProvider {

    /**
     * serviceContext is typed as Object here, but both implementations in this package cast it to
     * a Map and pass it on to the data layer.
     */
    public abstract RAZData getPrescriptiveData(InsightMeasure insightMeasures[], InsightDimension insightDimensions[], InsightCriteria insightCriteria[],
                                                DBDetails dBDetails, Object serviceContext) throws Exception;
}
