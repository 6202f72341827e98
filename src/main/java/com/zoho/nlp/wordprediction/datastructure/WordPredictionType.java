package com.zoho.nlp.wordprediction.datastructure;

/**
 * Direction of a prediction: the word after the query or the word before it.
 */
public enum WordPredictionType {
    NEXT_WORD_PREDICTION,
    PREV_WORD_PREDICTION
}
