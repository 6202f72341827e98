/*
 * Hands out the forecasting interface, backed by a new ZLabsForecastAPI on every call.
 */
package com.zoho.nlp.insights.forecast;

public class InsightForecastAPIFactory {

	public static InsightForecastAPI getInsightForecastAPI() {
		return new ZLabsForecastAPI();
	}
}
