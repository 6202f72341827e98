package com.zoho.nlp.wordprediction.markovndfa;

/**
 * Predictor that combines the Markov and NDFA models. WordPredictor holds a field of this type
 * but never sets it.
 */
public class MarkovNDFAWordPredictor {
}
