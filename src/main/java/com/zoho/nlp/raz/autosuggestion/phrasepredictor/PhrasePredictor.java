package com.zoho.nlp.raz.autosuggestion.phrasepredictor;

import com.zoho.nlp.autosuggestion.datastructure.ASSpan;
import com.zoho.nlp.raz.autosuggestion.ASUtil;
import com.zoho.nlp.wordprediction.QueryCursorPos;
import com.zoho.nlp.wordprediction.datastructure.PredictedWord;
import com.zoho.nlp.wordprediction.datastructure.WordPredictionType;
import com.zoho.nlp.wordprediction.markov.MarkovWordPredictor;
import com.zoho.nlp.wordprediction.markov.model.NWFModelHandler;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Predicts the template phrases that may follow the template of the query typed so far, from the
 * next-word finder (Markov) models over templates: the "CREAMY" model first, the "BACKUP" model
 * when that one knows no continuation. A phrase runs up to the first entity token (a token of
 * ASUtil's template defaults), as "by dimension" after "measure".
 */
public class PhrasePredictor {

    private static final Logger LOGGER = Logger.getLogger(PhrasePredictor.class.getName());

    private static final String[] MODEL_TYPES = {"CREAMY", "BACKUP"};

    /**
     * The next phrases in the model's order (at most ten), without repeats. While a word is still being typed
     * (a partial query and no trailing space), the partial text is not part of the template, so
     * the prediction is the same; the values offered for the tokens are matched against it later.
     * A model that cannot be had is logged and skipped.
     */
    public String[] getPredictedEndPhrases(ASSpan[] asSpans, String template, String partialEnteredQuery, Boolean containsPartialEnteredQuery, QueryCursorPos queryEndType) throws IOException, ClassNotFoundException {
        Set<String> predictedPhrases = new LinkedHashSet<String>();
        if (template == null || template.trim().isEmpty()) {
            return new String[0];
        }
        String query = template.trim();
        for (String modelType : MODEL_TYPES) {
            MarkovWordPredictor wordPredictor = getModel(modelType);
            if (wordPredictor == null) {
                continue;
            }
            for (PredictedWord predictedWord : wordPredictor.getPredictedWords(query, WordPredictionType.NEXT_WORD_PREDICTION, ASUtil.getTemplateWiseDefaultValue().keySet())) {
                String phrase = predictedWord.getPredictedWord();
                if (phrase != null && !phrase.trim().isEmpty()) {
                    predictedPhrases.add(phrase.trim());
                }
            }
            if (!predictedPhrases.isEmpty()) {
                break;
            }
        }
        return predictedPhrases.toArray(new String[predictedPhrases.size()]);
    }

    private static MarkovWordPredictor getModel(String modelType) throws ClassNotFoundException {
        try {
            return NWFModelHandler.getNextWordFinderModel(modelType);
        } catch (IOException | RuntimeException e) {
            LOGGER.log(Level.WARNING, "Next word finder model " + modelType + " not available", e);
            return null;
        }
    }
}
