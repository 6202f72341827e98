/*
 * Narrates a measure's count by reusing DimCountNarration.getCountNarration with the measure in
 * place of a dimension and null for the second argument. It returns null when no count is present.
 */
package com.zoho.nlp.visualization.narration.finder;

import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.genericnumber.GenericLong;
import com.zoho.nlp.insights.insightdata.DescriptiveID;
import com.zoho.nlp.insights.insightdata.MeaCountInsight;
import com.zoho.nlp.visualization.narration.NarrationInsightData;
import com.zoho.nlp.visualization.narration.NarrationVisualization;

/**
 * Narrates how many values a measure has.
 */
public class MeaCountNarration implements NarrationVisualization {

	@Override
	public NarrationInsightData getNarrationInsightData(DescriptiveID insightData) throws NLPException {
		MeaCountInsight meaCountInsight = (MeaCountInsight) insightData;
		// Both the count holder and its inner value are checked, so the long conversion below
		// never sees null.
		if (meaCountInsight.getCount() == null || meaCountInsight.getCount().getValue() == null) {
			return null;
		}
		// The count value is converted with longValue and wrapped as a GenericLong before the
		// shared count narration builds the result.
		return DimCountNarration.getCountNarration(meaCountInsight.getMeasure(), null, new GenericLong(meaCountInsight.getCount().getValue().longValue()),
				meaCountInsight.getInsightGroup(), meaCountInsight.getInsightsOverallConfiguration());
	}

	@Override
	public String getTimeStatsKey() {
		return "MEA_COUNT_INSIGHT_NR";
	}

}
