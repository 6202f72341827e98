package com.zoho.nlp.insights.narration;

/**
 * Whether narration text belongs to the insight itself or to the extra information shown with it.
 */
public enum InsightContentType {
	INSIGHT_NARRATION, INSIGHT_INFO
}
