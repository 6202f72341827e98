/*
 * Holds the chosen prediction algorithm and, when given a model file, loads the predictor that
 * algorithm needs. MARKOV and MARKOV_AND_NDFA both load a Markov predictor from that file, and
 * NDFA loads an NDFA predictor. Any other value leaves every predictor field null.
 */
package com.zoho.nlp.wordprediction;

import com.zoho.nlp.wordprediction.datastructure.WordPredictionAlgorithm;
import com.zoho.nlp.wordprediction.markov.MarkovWordPredictor;
import com.zoho.nlp.wordprediction.markovndfa.MarkovNDFAWordPredictor;
import com.zoho.nlp.wordprediction.ndfa.NDFAWordPredictor;

import java.io.FileNotFoundException;
import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class WordPredictor
{
    private final WordPredictionAlgorithm wordPredictionAlgorithm;
    
    private MarkovWordPredictor markovWordPredictor;

    private NDFAWordPredictor ndfaWordPredicor;

    private MarkovNDFAWordPredictor markovNDFAPredictor;

    /**
     * Records the algorithm only. No predictor is loaded, so all predictor fields stay null.
     */
    public WordPredictor(WordPredictionAlgorithm wordPredictionAlgorithm){
        this.wordPredictionAlgorithm = wordPredictionAlgorithm;
    }

    public WordPredictor(WordPredictionAlgorithm wordPredictionAlgorithm, String wordPredictorFile) throws IOException, FileNotFoundException, ClassNotFoundException, SAXException, ParserConfigurationException, CloneNotSupportedException {
        
        this(wordPredictionAlgorithm);
        // For MARKOV_AND_NDFA only the Markov predictor is built from the file.
        if(wordPredictionAlgorithm == WordPredictionAlgorithm.MARKOV || wordPredictionAlgorithm == WordPredictionAlgorithm.MARKOV_AND_NDFA) {
            markovWordPredictor =  new MarkovWordPredictor(wordPredictorFile);
        }
        else if(wordPredictionAlgorithm == WordPredictionAlgorithm.NDFA) {
            ndfaWordPredicor = new NDFAWordPredictor(wordPredictorFile);
        }
    }
}
