package com.zoho.nlp.translation.translator.stringcriteriadetector;

import com.zoho.nlp.raz.util.RAZConstants;
import com.zoho.nlp.translation.model.ModelHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import opennlp.tools.namefind.NameFinderME;
import opennlp.tools.namefind.TokenNameFinderModel;
import opennlp.tools.util.Span;

/**
 * Runs the "string_detector" NER model over a token array and returns only spans whose type is not
 * "other".
 */
public class StringCriteriaDetector {

    /**
     * Finds the string criteria given an input sentence
     *
     * @param tokensArr
     * @return ner spans from NER model
     */
    public static Span[] detectStringCriteria(String[] tokensArr) {
        try {
            // A new NameFinderME is built per call, so no adaptive data from earlier sentences
            // carries over.
            TokenNameFinderModel tokenNameFinderModel = ModelHandler.getNERModel("string_detector");
            NameFinderME nameFinder = new NameFinderME(tokenNameFinderModel);
            Span[] nerSpanArr = nameFinder.find(tokensArr);
            nerSpanArr = removeOtherTags(nerSpanArr);
            return nerSpanArr;
        } catch (IOException ex) {
            Logger.getLogger(StringCriteriaDetector.class.getName()).log(Level.SEVERE, null, ex);
        }
        // On IOException the caller gets an empty array, never null.
        return new Span[0];
    }

    /**
     * Finds the string criteria given an input sentence and define dictionary probability to dictionary spans 
     *
     * @param tokensArr
     * @return ner spans from NER model and dictionary
     */
    public static Span[] detectStringCriteriaWithDictionaryProbability(String[] tokensArr) {
        Span[] nerSpanArr = detectStringCriteria(tokensArr);

        // Define dictionary probability for Dictionary spans
        for (int i = 0; i < nerSpanArr.length; i++) {
            Span currSpan = nerSpanArr[i];
            int start = currSpan.getStart();
            int end = currSpan.getEnd();
            String type = currSpan.getType();
            // Span has no probability setter, so each span is rebuilt with the same start, end and
            // type, and the model's score is replaced by the fixed dictionary probability.
            Span updatedSpan = new Span(start, end, type, RAZConstants.DEFAULT_DATE_DETECTOR_DICTIONARY_PROB);
            nerSpanArr[i] = updatedSpan;
        }

        return nerSpanArr;
    }

    /**
     * Removes other tags from the NER spans
     *
     * @param nerSpanArr
     * @return ner spans from NER model
     */
    private static Span[] removeOtherTags(Span[] nerSpanArr) {
        // Order is kept; input that is all "other" yields an empty array.
        ArrayList<Span> nerSpanList = new ArrayList<Span>();
        for (Span span : nerSpanArr) {
            String type = span.getType();
            if (!type.equals("other")) {
                nerSpanList.add(span);
            }
        }
        return nerSpanList.toArray(new Span[nerSpanList.size()]);
    }
}
