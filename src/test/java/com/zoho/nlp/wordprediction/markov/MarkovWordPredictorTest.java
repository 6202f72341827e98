/*
 * Checks the Markov word predictor against a model built from the corpus in the home folder. The
 * model is written once to a temporary file before any test runs, and all three tests query the
 * one static predictor read from that file. The tests cover predicting a three-word phrase after a
 * word, falling back when the leading word of the query is unknown to the corpus, and predicting
 * the word before a phrase.
 */
package com.zoho.nlp.wordprediction.markov;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zoho.nlp.wordprediction.datastructure.PredictedWord;
import com.zoho.nlp.wordprediction.datastructure.WordPredictionType;
import com.zoho.nlp.wordprediction.markov.model.MarkovModelCreator;

import java.io.File;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MarkovWordPredictorTest {

    /**
     * As a class rule, the folder is created before the first test and deleted, along with the
     * model in it, after the last test.
     */
    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    private static MarkovWordPredictor predictor;

    @BeforeClass
    public static void createModelFromShippedCorpus() throws Exception {
        File modelFile = folder.newFile("model.bin");
        // The corpus path is relative, so the tests only find it when run from the directory that
        // holds the home folder.
        MarkovModelCreator.createModel(new File("home", MarkovModelCreator.CORPUS_FILE), modelFile);
        predictor = new MarkovWordPredictor(modelFile.getPath());
    }

    @Test
    public void predictsThreeWordsAfterTotal() throws Exception {
        PredictedWord[] predictedWords = predictor.getPredictedWords("total", WordPredictionType.NEXT_WORD_PREDICTION, 3);

        assertTrue(Arrays.stream(predictedWords).anyMatch(word -> word.getPredictedWord().trim().equals("sales by region")));
        for (PredictedWord predictedWord : predictedWords) {
            assertEquals("total", predictedWord.getQueryBeforePrediction());
            // Once trimmed, each prediction must hold exactly three space-separated words,
            // matching the 3 passed in the call above.
            assertEquals(3, predictedWord.getPredictedWord().trim().split(" ").length);
        }
    }

    @Test
    public void unknownLeadingWordsBackOffToTheLongestKnownSpan() throws Exception {
        PredictedWord[] predictedWords = predictor.getPredictedWords("please total", WordPredictionType.NEXT_WORD_PREDICTION, true);

        assertTrue(predictedWords.length > 0);
        assertEquals("sales", predictedWords[0].getPredictedWord());
        assertEquals(1, predictedWords[0].getNoOfGramsUsed());
        assertFalse(predictedWords[0].isNgramsUsed());
    }

    @Test
    public void predictsThePreviousWord() throws Exception {
        PredictedWord[] predictedWords = predictor.getPredictedWords("by ship mode", WordPredictionType.PREV_WORD_PREDICTION, 1);

        assertEquals(1, predictedWords.length);
        assertEquals("shipped", predictedWords[0].getPredictedWord().trim());
        assertEquals("by ship mode", predictedWords[0].getQueryBeforePrediction());
    }
}
