package com.zoho.nlp.raz.conversation.narration.dataholder;

import com.zoho.nlp.analytics.narration.dataHolder.InterpretedQuery;

/**
 * The narration of a query in a conversation. When a rule answered the question from the query's
 * data, the HTML narration holds that answer and isRealDataUsed is true.
 */
public class ConvInterpretedQuery extends InterpretedQuery {

	private boolean isRealDataUsed;

	public ConvInterpretedQuery(String narratedQueryString, String narratedQueryHtmlInString, String narrationQueryTemplateString) {
		super(narratedQueryString, narratedQueryHtmlInString, narrationQueryTemplateString, null);
	}

	public boolean isRealDataUsed() {
		return isRealDataUsed;
	}

	public void setIsRealDataUsed(boolean isRealDataUsed) {
		this.isRealDataUsed = isRealDataUsed;
	}
}
