/*
 * Chooses the focused-criteria builder from the insight's runtime class: PercentChangeCriteria or
 * CategoryWiseInclineDeclineCriteria. Any other insight, including null, yields null, so callers
 * must check the result.
 */
package com.zoho.nlp.insights.diagnostic.focussedcriteria;

import com.zoho.nlp.insights.insightdata.CategoryWiseInclineDeclineInsight;
import com.zoho.nlp.insights.insightdata.DescriptiveID;
import com.zoho.nlp.insights.insightdata.PercentChangeRecentPeriodInsight;

public class DiagnosticFocussedCriteriaFactory {
	public static DiagnosticFocussedInsightCriteria getInstance(DescriptiveID insightData) {
		if (insightData instanceof PercentChangeRecentPeriodInsight) {
			return new PercentChangeCriteria();
		}
		if (insightData instanceof CategoryWiseInclineDeclineInsight) {
			return new CategoryWiseInclineDeclineCriteria();
		}
		return null;
	}
}
