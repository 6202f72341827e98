package com.zoho.nlp.phrasepredictor;

import com.zoho.nlp.autosuggestion.datastructure.ASSpan;
import com.zoho.nlp.raz.autosuggestion.ASUtil;
import com.zoho.nlp.wordprediction.QueryCursorPos;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/**
 * Predicts the next phrases of a partly typed auto-suggest query. The NDFA (template) approach is
 * used only where the caller enables it, as when a report is being created.
 */
public abstract class PhrasePredictor {

	protected final Boolean enableNDFA;

	/**
	 * Null until the first prediction.
	 */
	private List<String> predictedWords;

	protected PhrasePredictor(Boolean enableNDFA) {
		this.enableNDFA = enableNDFA;
	}

	/**
	 * The phrases (template tokens such as "by dimension") that may follow the template of the
	 * query typed so far; only those with starters when the template holds no valid entity ("in").
	 * They are kept as the predicted words of this predictor.
	 */
	public String[] getPredictedPhrases(String query, String template, String partialEnteredQuery, String suggestionsAfter, ASSpan[] asSpans,
			QueryCursorPos queryEndType) throws IOException, ClassNotFoundException {
		String[] predictedPhrases = predictPhrases(query, template, partialEnteredQuery, suggestionsAfter, asSpans, queryEndType);
		if (!ASUtil.isValidEntityPresentInTemplate(template)) {
			predictedPhrases = ASUtil.getTemplatesThatHaveStarters(predictedPhrases);
		}
		predictedWords = Arrays.asList(predictedPhrases);
		return predictedPhrases;
	}

	/**
	 * The phrases of the last prediction; null when nothing was predicted yet (as when the query
	 * has no template and the initial templates are used).
	 */
	public List<String> getPredictedWords() {
		return predictedWords;
	}

	protected abstract String[] predictPhrases(String query, String template, String partialEnteredQuery, String suggestionsAfter, ASSpan[] asSpans,
			QueryCursorPos queryEndType) throws IOException, ClassNotFoundException;
}
