/*
 * Base for builders that derive a focused InsightCriteria and a KPI indicator string from one
 * descriptive insight; DiagnosticFocussedCriteriaFactory picks the subclass.
 */
package com.zoho.nlp.insights.diagnostic.focussedcriteria;

import com.zoho.nlp.insights.dataholder.InsightCriteria;
import com.zoho.nlp.insights.insightdata.DescriptiveID;

public abstract class DiagnosticFocussedInsightCriteria {
	public abstract InsightCriteria getDiagnosticFocussedCriteria(DescriptiveID insightData);

	public abstract String getKpiIndicator(DescriptiveID insightData);
}
