package com.zoho.nlp.insights.datamodelapi;

import com.zoho.nlp.analytics.datamodelapi.AnalyticsDataModelInterface;
import com.zoho.nlp.raz.datamodelapi.ZiaInsightsDataModelAPI;

/**
 * Gives the insights engine its view of the data model.
 */
public class InsightsDataModelAPIFactory {

	public static AnalyticsDataModelInterface getAnalyticsDataModelImpl() {
		return new ZiaInsightsDataModelAPI();
	}
}
