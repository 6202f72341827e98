package com.zoho.nlp.wordprediction.markov.datastructure;

import com.zoho.nlp.wordprediction.datastructure.WordPredictionType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Markov model of the phrases of a corpus. Each sentence is read as "<START> words <END>"; every
 * span of up to MAX_PHRASE_LENGTH words keeps the words seen right after it and right before it,
 * with their probability given the span.
 */
public class MarkovModel implements MarkovModelInterface, Serializable {

    private static final long serialVersionUID = 1L;

    public static final String START_TAG = "<START>";
    public static final String END_TAG = "<END>";
    public static final int MAX_PHRASE_LENGTH = 5;

    private final Map<String, PredictedWordWithProb[]> nextWordMap;
    private final Map<String, PredictedWordWithProb[]> prevWordMap;

    /**
     * Builds the model from the sentences; words are separated by white space.
     */
    public MarkovModel(Collection<String> sentences) {
        Map<String, Map<String, Integer>> nextWordCounts = new HashMap<>();
        Map<String, Map<String, Integer>> prevWordCounts = new HashMap<>();
        for (String sentence : sentences) {
            String trimmedSentence = sentence.trim();
            if (trimmedSentence.isEmpty()) {
                continue;
            }
            String[] tokens = (START_TAG + " " + trimmedSentence + " " + END_TAG).split("\\s+");
            for (int i = 0; i < tokens.length; i++) {
                for (int length = 1; length <= MAX_PHRASE_LENGTH; length++) {
                    // The span tokens[i - length, i) is followed by tokens[i].
                    if (i - length >= 0) {
                        addCount(nextWordCounts, join(tokens, i - length, i), tokens[i]);
                    }
                    // The span tokens(i, i + length] is preceded by tokens[i].
                    if (i + length < tokens.length) {
                        addCount(prevWordCounts, join(tokens, i + 1, i + length + 1), tokens[i]);
                    }
                }
            }
        }
        nextWordMap = getPredictedWordMap(nextWordCounts);
        prevWordMap = getPredictedWordMap(prevWordCounts);
    }

    @Override
    public PredictedWordWithProb[] getPredictedWordWithProb(String phrase, WordPredictionType wordPredictionType) {
        if (wordPredictionType == WordPredictionType.PREV_WORD_PREDICTION) {
            return prevWordMap.get(phrase);
        }
        return nextWordMap.get(phrase);
    }

    private static void addCount(Map<String, Map<String, Integer>> phraseWiseWordCounts, String phrase, String word) {
        phraseWiseWordCounts.computeIfAbsent(phrase, key -> new HashMap<>()).merge(word, 1, Integer::sum);
    }

    private static String join(String[] tokens, int start, int end) {
        return String.join(" ", Arrays.copyOfRange(tokens, start, end));
    }

    /**
     * A word's probability is its count over the phrase's count; words are sorted by probability,
     * then alphabetically.
     */
    private static Map<String, PredictedWordWithProb[]> getPredictedWordMap(Map<String, Map<String, Integer>> phraseWiseWordCounts) {
        Map<String, PredictedWordWithProb[]> predictedWordMap = new HashMap<>();
        for (Map.Entry<String, Map<String, Integer>> entry : phraseWiseWordCounts.entrySet()) {
            int phraseCount = entry.getValue().values().stream().mapToInt(Integer::intValue).sum();
            List<PredictedWordWithProb> predictedWords = new ArrayList<>();
            for (Map.Entry<String, Integer> wordCount : entry.getValue().entrySet()) {
                predictedWords.add(new PredictedWordWithProb(wordCount.getKey(), (double) wordCount.getValue() / phraseCount, phraseCount));
            }
            predictedWords.sort(Comparator.comparing(PredictedWordWithProb::getProbability).reversed().thenComparing(PredictedWordWithProb::getPredictedWord));
            predictedWordMap.put(entry.getKey(), predictedWords.toArray(new PredictedWordWithProb[predictedWords.size()]));
        }
        return predictedWordMap;
    }
}
