/*
 * Finds date expressions in a token array by combining two sources: an OpenNLP maximum-entropy
 * name finder loaded under the "date_detector" key, and dictionary matches from the aggregate
 * group that ConstantDictionaryHandler loads once. Tokens are lower-cased and re-split first, and
 * both sources run on that standardized array. Their spans become annotations tagged by source,
 * conflicts between them are removed, and spans typed "other" are dropped. The second entry point
 * returns the same spans and only overwrites each span's probability with a fixed constant.
 */
package com.zoho.nlp.translation.translator.datedetector;

import com.zoho.nlp.engine.AggregateNamedEntityRecognizer;
import com.zoho.nlp.engine.Annotation;
import com.zoho.nlp.engine.AnnotationType;
import com.zoho.nlp.engine.MergeSpansInterface;
import com.zoho.nlp.engine.TranslationNERMergeSpansImpl;
import com.zoho.nlp.raz.training.NERTrainingDictionaryMatcher;
import com.zoho.nlp.raz.util.DataModelProcessorUtil;
import com.zoho.nlp.raz.util.RAZConstants;
import com.zoho.nlp.translation.model.ModelHandler;
import com.zoho.nlp.translation.translator.datedetector.features.ConstantDictionaryHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import opennlp.tools.namefind.DictionaryNameFinder;
import opennlp.tools.namefind.NameFinderME;
import opennlp.tools.namefind.TokenNameFinderModel;
import opennlp.tools.util.Span;

public class DateDetector
{

    private static final Logger LOGGER = Logger.getLogger(DateDetector.class.getName());

    public static Span[] detectDates(String[] tokensArr)
    {
        try
        {
            // Both the model and the dictionary see this lower-cased, whitespace-split array, so
            // every returned span indexes into it rather than into the caller's original array.
            tokensArr = standardizeTokens(tokensArr);

            /**
             * Finding the datetime using NER model
             */
            TokenNameFinderModel tokenNameFinderModel = ModelHandler.getNERModel("date_detector");
            // A new finder is built from the shared model on every call.
            NameFinderME nameFinder = new NameFinderME(tokenNameFinderModel);
            Span[] nerSpanArr = nameFinder.find(tokensArr);

            /**
             * Finding the datetime using dictionary matcher
             */
            HashMap<DictionaryNameFinder, Double> trainingDictionaryMap = ConstantDictionaryHandler.getConstantDictionary(ConstantDictionaryHandler.DICTIONARY_TYPE_AGGREGATE_DICTIONARY);
            // Starts empty so that a dictionary failure below still leaves an array to convert,
            // and detection continues with model spans alone.
            Span[] dictSpanArr = new Span[0];
            MergeSpansInterface mergeSpansImpl = new TranslationNERMergeSpansImpl();
            try
            {
                dictSpanArr = NERTrainingDictionaryMatcher.getDictionaryMatches(trainingDictionaryMap, tokensArr, mergeSpansImpl);
            } catch (Exception ex)
            {
                LOGGER.log(Level.SEVERE, "Exception occured while creating dictionary features for dimension", ex);
            }

            AggregateNamedEntityRecognizer agnNER = new AggregateNamedEntityRecognizer();
            ArrayList<Annotation> allAnnotations = new ArrayList<>();

            // Tagging each span with its source lets removeConflicts tell model spans from
            // dictionary spans where they overlap; how it picks between them lives in
            // AggregateNamedEntityRecognizer.
            allAnnotations.addAll(agnNER.SpanToAnnotation(nerSpanArr, AnnotationType.NER));
            allAnnotations.addAll(agnNER.SpanToAnnotation(dictSpanArr, AnnotationType.DICTIONARY));

            agnNER.removeConflicts(allAnnotations);

            nerSpanArr = agnNER.annotationToSpanArr(allAnnotations);
            // Filtering comes after conflict removal, so "other" spans take part in resolving
            // overlaps and are removed only from the final result.
            nerSpanArr = removeOtherTags(nerSpanArr);

            return nerSpanArr;
        } catch (IOException ex)
        {
            // A failure to load the model or the dictionary lands here, and the method then
            // returns an empty array instead of throwing.
            Logger.getLogger(DateDetector.class.getName()).log(Level.SEVERE, null, ex);
        }
        return new Span[0];
    }

    public static Span[] detectDatesWithDictionaryProbability(String[] tokensArr)
    {
        // Keeps the start, end and type of every span and replaces only its probability with
        // RAZConstants.DEFAULT_DATE_DETECTOR_DICTIONARY_PROB, writing the new spans back into the
        // array detectDates returned.
        Span[] nerSpanArr = detectDates(tokensArr);

        for (int i = 0; i < nerSpanArr.length; i++)
        {
            Span currSpan = nerSpanArr[i];
            int start = currSpan.getStart();
            int end = currSpan.getEnd();
            String type = currSpan.getType();
            Span updatedSpan = new Span(start, end, type, RAZConstants.DEFAULT_DATE_DETECTOR_DICTIONARY_PROB);
            nerSpanArr[i] = updatedSpan;
        }

        return nerSpanArr;
    }

    /**
     * Remove all other spans from the span array
     */
    private static Span[] removeOtherTags(Span[] nerSpanArr)
    {
        ArrayList<Span> nerSpanList = new ArrayList<>();
        for (Span span : nerSpanArr)
        {
            String type = span.getType();
            // The comparison is exact and case-sensitive, so a span typed "Other" is kept.
            if (false == type.equals("other"))
            {
                nerSpanList.add(span);
            }
        }
        return nerSpanList.toArray(new Span[nerSpanList.size()]);
    }

    /**
     * To change the given tokensArr to lower case and make it into a single white
     * space separated word
     */
    private static String[] standardizeTokens(String[] tokensArr)
    {
        // Trimming and then splitting on runs of whitespace means the returned array need not line
        // up one-to-one with the input tokens.
        String sentence = DataModelProcessorUtil.arrayToString(tokensArr).trim();
        sentence = sentence.toLowerCase();
        return sentence.split("\\s+");
    }
}
