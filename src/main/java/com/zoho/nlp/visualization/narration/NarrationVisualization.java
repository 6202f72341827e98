package com.zoho.nlp.visualization.narration;

import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.insights.insightdata.DescriptiveID;

/**
 * Narrates one kind of descriptive insight: its narration, title, description and explanation.
 * getTimeStatsKey names the stats entry under which the narration time is recorded. Title,
 * description and explanation are null unless a narration has them.
 */
public interface NarrationVisualization {

	NarrationInsightData getNarrationInsightData(DescriptiveID insightData) throws NLPException;

	default NarrationInsightData getInsightDataTitle(DescriptiveID insightData) throws NLPException {
		return null;
	}

	default NarrationInsightData getInsightDataDescription(DescriptiveID insightData) throws NLPException {
		return null;
	}

	default NarrationInsightData getInsightDataExplanation(DescriptiveID insightData) throws NLPException {
		return null;
	}

	String getTimeStatsKey();

}
