package com.zoho.nlp.wordprediction.datastructure;

/**
 * One predicted word or phrase with the query it was predicted for, how many of the query's
 * words the model used and the model's probability for it.
 */
public class PredictedWord {

    private String queryBeforePrediction;
    private String predictedWord;
    private final int noOfGramsUsed;
    private final boolean ngramsUsed;
    private final Double predictedWordProb;
    /**
     * The word or phrase added to the query, as a template search found it.
     */
    private final String predictedPartialPhrase;
    private final Integer inputQueryCount;

    public PredictedWord(String queryBeforePrediction, String predictedWord, int noOfGramsUsed, boolean ngramsUsed, Double predictedWordProb, Integer inputQueryCount) {
        this(queryBeforePrediction, predictedWord, noOfGramsUsed, ngramsUsed, predictedWordProb, null, inputQueryCount);
    }

    public PredictedWord(String queryBeforePrediction, String predictedWord, int noOfGramsUsed, boolean ngramsUsed, Double predictedWordProb, String predictedPartialPhrase, Integer inputQueryCount) {
        this.queryBeforePrediction = queryBeforePrediction;
        this.predictedWord = predictedWord;
        this.noOfGramsUsed = noOfGramsUsed;
        this.ngramsUsed = ngramsUsed;
        this.predictedWordProb = predictedWordProb;
        this.predictedPartialPhrase = predictedPartialPhrase;
        this.inputQueryCount = inputQueryCount;
    }

    public String getQueryBeforePrediction() {
        return queryBeforePrediction;
    }

    public void setQueryBeforePrediction(String queryBeforePrediction) {
        this.queryBeforePrediction = queryBeforePrediction;
    }

    public String getPredictedWord() {
        return predictedWord;
    }

    public void setPredictedWord(String predictedWord) {
        this.predictedWord = predictedWord;
    }

    public int getNoOfGramsUsed() {
        return noOfGramsUsed;
    }

    /**
     * True when the whole query, not a shorter span of it, was found in the model.
     */
    public boolean isNgramsUsed() {
        return ngramsUsed;
    }

    public Double getPredictedWordProb() {
        return predictedWordProb;
    }

    public Integer getInputQueryCount() {
        return inputQueryCount;
    }
}
