package com.zoho.nlp.wordprediction.datastructure;

/**
 * Model a WordPredictor predicts with.
 */
public enum WordPredictionAlgorithm {
    MARKOV,
    NDFA,
    MARKOV_AND_NDFA
}
