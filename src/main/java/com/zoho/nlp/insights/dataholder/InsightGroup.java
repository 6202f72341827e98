/*
 * Collects narration lines in two parallel lists, plain and HTML, next to plain and HTML group
 * messages. Getters expose the lists as new arrays and the messages as trimmed strings.
 */
package com.zoho.nlp.insights.dataholder;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds array of insight narrations and a group message.
 * Group message is a single line message, can represent the group insight.
 *
 */
@Deprecated
public class InsightGroup {

	private StringBuilder groupMessage = new StringBuilder( "" );
	private StringBuilder groupMessageHtml = new StringBuilder( "" );
	private List<String> insightsNarration = new ArrayList<>();
    private List<String> insightsNarrationHtml = new ArrayList<>();

	/**
	 * Each call appends one entry to each list, so index i of both arrays refers to the same
	 * narration.
	 */
	public void updateInsightNarration( String insightNarration, String insightNarrationHtml ) {
		this.insightsNarration.add( insightNarration );
        this.insightsNarrationHtml.add( insightNarrationHtml );
	}

	public String getGroupMessage() {
		// Leading and trailing whitespace is trimmed on every read, and the builder itself is not
		// changed.
		return groupMessage.toString().trim();
	}
        
        public String getGroupMessageHtml() {
            return groupMessageHtml.toString().trim();
	}

	public String[] getInsightsNarration() {
		return insightsNarration.toArray(new String[insightsNarration.size()]);
	}

	public String[] getInsightsNarrationHtml() {
		return insightsNarrationHtml.toArray(new String[insightsNarrationHtml.size()]);
	}
}
