package com.zoho.nlp.insights.narration;

import com.adventnet.iam.xss.IAMEncoder;
import com.zoho.nlp.insights.group.InsightGroup;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The narration of one insight as a list of tokens, built by filling its templates. Each token is
 * a JSON object with its text ("token"), and when given its narration type ("type"), an
 * alternative token ("altToken") or, for a list, the list values ("values"). Narration tokens are
 * kept under "insightval" and information tokens under "insightinfo".
 */
public class Insight {

	private final InsightGroup insightGroup;
	private final JSONArray insightVal = new JSONArray();
	private final JSONArray insightInfo = new JSONArray();
	private final JSONObject testResult = new JSONObject().put("narrationList", new JSONArray());

	public Insight(InsightGroup insightGroup) {
		this.insightGroup = insightGroup;
	}

	public InsightGroup getGroup() {
		return insightGroup;
	}

	public void updateInsight(String value, InsightContentType insightContentType) {
		updateInsight(value, null, null, insightContentType, Boolean.FALSE);
	}

	public void updateInsight(String value, InsightNarrationType insightNarrationType, InsightContentType insightContentType) {
		updateInsight(value, null, insightNarrationType, insightContentType, Boolean.FALSE);
	}

	public void updateInsight(String value, InsightNarrationType insightNarrationType, InsightContentType insightContentType, Boolean encode) {
		updateInsight(value, null, insightNarrationType, insightContentType, encode);
	}

	/**
	 * Appends one token. With encode, the text is HTML-encoded, as values from the data are. A
	 * null text adds nothing.
	 */
	public void updateInsight(String value, AltToken altToken, InsightNarrationType insightNarrationType, InsightContentType insightContentType, Boolean encode) {
		if (value == null) {
			return;
		}
		JSONObject token = new JSONObject();
		token.put("token", Boolean.TRUE.equals(encode) ? IAMEncoder.encodeHTML(value) : value);
		if (insightNarrationType != null) {
			token.put("type", insightNarrationType.name());
		}
		if (altToken != null) {
			token.put("altToken", altToken.getJSON());
		}
		getTokens(insightContentType).put(token);
	}

	/**
	 * Appends a list of values as one token whose text is the parent value (the narrator gives the
	 * values joined, e.g. "East and West").
	 */
	public void updateInsight(String[] content, AltToken altToken, String parentVal, InsightNarrationType insightNarrationType, InsightContentType insightContentType, Boolean encode) {
		JSONObject token = new JSONObject();
		token.put("token", parentVal != null && Boolean.TRUE.equals(encode) ? IAMEncoder.encodeHTML(parentVal) : parentVal);
		JSONArray values = new JSONArray();
		if (content != null) {
			for (String value : content) {
				values.put(Boolean.TRUE.equals(encode) && value != null ? IAMEncoder.encodeHTML(value) : value);
			}
		}
		token.put("values", values);
		if (insightNarrationType != null) {
			token.put("type", insightNarrationType.name());
		}
		if (altToken != null) {
			token.put("altToken", altToken.getJSON());
		}
		getTokens(insightContentType).put(token);
	}

	/**
	 * Appends the tokens of another narration, its narration and its information tokens alike, in
	 * their order.
	 */
	public void updateInsight(Insight insight) {
		for (int i = 0; i < insight.insightVal.length(); i++) {
			insightVal.put(insight.insightVal.get(i));
		}
		for (int i = 0; i < insight.insightInfo.length(); i++) {
			insightInfo.put(insight.insightInfo.get(i));
		}
	}

	public void updateWhiteSpace(InsightContentType insightContentType) {
		updateInsight(" ", insightContentType);
	}

	/**
	 * "insightval" is always present; "insightinfo" only when information was added.
	 */
	public JSONObject getInsight() {
		JSONObject insight = new JSONObject();
		insight.put("insightval", insightVal);
		if (insightInfo.length() > 0) {
			insight.put("insightinfo", insightInfo);
		}
		return insight;
	}

	/**
	 * The narration tokens joined into plain text.
	 */
	public String getInsightInStr() {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < insightVal.length(); i++) {
			text.append(insightVal.getJSONObject(i).optString("token", ""));
		}
		return text.toString();
	}

	/**
	 * What the development-mode template check records for this insight; starts with an empty
	 * "narrationList".
	 */
	public JSONObject getTestResult() {
		return testResult;
	}

	private JSONArray getTokens(InsightContentType insightContentType) {
		return insightContentType == InsightContentType.INSIGHT_INFO ? insightInfo : insightVal;
	}

}
