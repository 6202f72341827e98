package com.zoho.nlp.phrasepredictor.markov;

import com.zoho.nlp.autosuggestion.datastructure.ASSpan;
import com.zoho.nlp.raz.autosuggestion.ASUtil;
import com.zoho.nlp.wordprediction.QueryCursorPos;

import java.io.IOException;

/**
 * The Markov-chain phrase predictor of auto-suggest, over the word prediction model of
 * com.zoho.nlp.wordprediction.markov.
 */
public class MarkovPhrasePredictor {

	public MarkovPhrasePredictor() {
	}

	/**
	 * The next template tokens of the next-word finder models over templates (ASUtil.getPredictedPhrases):
	 * only at the end of the query, none while the cursor is at its start or in its middle.
	 */
	public String[] getPredictedPhrases(String query, String template, String partialEnteredQuery, String suggestionsAfter, ASSpan[] asSpans,
			QueryCursorPos queryEndType) throws IOException, ClassNotFoundException {
		return ASUtil.getPredictedPhrases(query, template, partialEnteredQuery, suggestionsAfter, asSpans, ASUtil.containsPartialEnteredQuery(partialEnteredQuery), queryEndType);
	}
}
