package com.zoho.nlp.insights;

import com.zoho.nlp.insights.insightdata.PrescriptiveID;

/**
 * Container of the prescriptive insight data
 * */

public class PrescriptiveInsights extends Insights {

    /**
     * Prescriptive insights carry no explainability, so null is passed for it.
     */
    public PrescriptiveInsights(PrescriptiveID[] diagnosticInsightData) {
        super(diagnosticInsightData, null);
    }

}
