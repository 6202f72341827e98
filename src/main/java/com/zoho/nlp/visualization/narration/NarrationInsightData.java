package com.zoho.nlp.visualization.narration;

import com.zoho.nlp.insights.group.InsightGroup;
import com.zoho.nlp.insights.narration.Insight;

/**
 * The narration of one insight as the visualization renders it: the template-filled tokens of an
 * Insight, read through getInsight() as {"insightval": [...], "insightinfo": [...]}.
 */
public class NarrationInsightData extends Insight {

	public NarrationInsightData(InsightGroup insightGroup) {
		super(insightGroup);
	}

}
