package com.zoho.nlp.insights.narration;

import java.util.ArrayList;
import java.util.List;

/**
 * The narration of one insight: its main template holder, followed by the holders of the
 * information lines narrated after it, in the order they were added.
 */
public class InsightNarratorBuilder {

	private final InsightNarrationHolder insightNarrationHolder;
	private final List<InsightNarrationHolder> insightInfoHolders = new ArrayList<>();

	public InsightNarratorBuilder(InsightNarrationHolder insightNarrationHolder) {
		this.insightNarrationHolder = insightNarrationHolder;
	}

	public InsightNarrationHolder getInsightNarrationHolder() {
		return insightNarrationHolder;
	}

	public List<InsightNarrationHolder> getInsightInfoHolders() {
		return insightInfoHolders;
	}

	public void addAllInfoHolders(List<InsightNarrationHolder> infoHolders) {
		insightInfoHolders.addAll(infoHolders);
	}

}
