package com.zoho.nlp.wordprediction.markov.datastructure;

import com.zoho.nlp.wordprediction.datastructure.WordPredictionType;

/**
 * A serialized Markov model that MarkovWordPredictor reads.
 */
public interface MarkovModelInterface {

    /**
     * Returns the words seen after the phrase (NEXT_WORD_PREDICTION) or before it
     * (PREV_WORD_PREDICTION), most probable first, or null when the phrase is unknown.
     */
    PredictedWordWithProb[] getPredictedWordWithProb(String phrase, WordPredictionType wordPredictionType);
}
