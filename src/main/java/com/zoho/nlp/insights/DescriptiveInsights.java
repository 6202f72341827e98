package com.zoho.nlp.insights;

import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.insights.db.meta.InsightMeta;
import com.zoho.nlp.insights.insightdata.DescriptiveID;
import com.zoho.nlp.visualization.narration.InsightData;
import com.zoho.nlp.visualization.narration.NarrationVisualizationFactory;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The descriptive insights of one request: the insight data the finders returned, and the meta
 * they ran on.
 */
public class DescriptiveInsights extends Insights {

	private static final Logger LOGGER = Logger.getLogger(DescriptiveInsights.class.getName());

	private InsightMeta insightMeta;

	public DescriptiveInsights(DescriptiveID[] descriptiveInsightData) {
		super(descriptiveInsightData, null);
	}

	public void setInsightMeta(InsightMeta insightMeta) {
		this.insightMeta = insightMeta;
	}

	public InsightMeta getInsightMeta() {
		return insightMeta;
	}

	/**
	 * {"insights": [{"type": data class, "group": group name (e.g. "Insights for Store - Lakeside"),
	 * "narration": text}, ...], "count": n}; an insight without a group has no "group". An insight
	 * whose narration fails is left out (and logged).
	 */
	public JSONObject toJSON() {
		JSONArray insightsJSON = new JSONArray();
		if (abstractVisualizationData != null) {
			for (InsightData insightData : abstractVisualizationData) {
				try {
					DescriptiveID descriptiveID = (DescriptiveID) insightData;
					JSONObject insightJSON = new JSONObject();
					insightJSON.put("type", descriptiveID.getClass().getSimpleName());
					insightJSON.put("group", descriptiveID.getInsightGroup() != null ? descriptiveID.getInsightGroup().getGroupName() : null);
					insightJSON.put("narration", NarrationVisualizationFactory.getInstance(descriptiveID)
							.getNarrationInsightData(descriptiveID).getInsightInStr());
					insightsJSON.put(insightJSON);
				} catch (NLPException | RuntimeException e) {
					LOGGER.log(Level.WARNING, "Insight left out of the JSON: its narration failed", e);
				}
			}
		}
		JSONObject json = new JSONObject();
		json.put("insights", insightsJSON);
		json.put("count", insightsJSON.length());
		return json;
	}
}
