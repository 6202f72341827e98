package com.zoho.nlp.wordprediction.markov.datastructure;

import java.io.Serializable;

/**
 * A word the Markov model predicts after (or before) a phrase, with its probability given that
 * phrase and the number of times the phrase was seen.
 */
public class PredictedWordWithProb implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String predictedWord;
    private final Double probability;
    private final Integer queryCount;

    public PredictedWordWithProb(String predictedWord, Double probability, Integer queryCount) {
        this.predictedWord = predictedWord;
        this.probability = probability;
        this.queryCount = queryCount;
    }

    public String getPredictedWord() {
        return predictedWord;
    }

    public Double getProbability() {
        return probability;
    }

    public Integer getQueryCount() {
        return queryCount;
    }
}
