/*
 * Finds date spans in a token array. The tokens are lowercased and re-split, then the
 * "date_detector" NER model runs over them. They are also matched against the cached
 * "aggregate_dictionary" constants for the query's service and language, and the core NLP
 * implementation resolves conflicts between the two span sets. Spans typed "other" are dropped
 * before returning. Every failure path ends in an empty array rather than null. A variant gives
 * each span a fixed dictionary probability.
 */
package com.zoho.nlp.translation.translator.datedetector;

import com.zoho.nlp.NLPCoreAPI;
import com.zoho.nlp.NLPCoreFactory;
import com.zoho.nlp.datamodel.DataModelConstants;
import com.zoho.nlp.datamodel.DataModelUtil;
import com.zoho.nlp.engine.AggregateNamedEntityRecognizer;
import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.engine.MergeSpansInterface;
import com.zoho.nlp.engine.TranslationNERMergeSpansImpl;
import com.zoho.nlp.trace.NLPTracer;
import com.zoho.nlp.trace.StringTrace;
import com.zoho.nlp.training.NERTrainingDictionaryMatcher;
import com.zoho.nlp.translation.model.ModelHandler;
import com.zoho.nlp.translation.translator.datedetector.features.ConstantDictionaryHandler;
import com.zoho.nlp.util.NLPUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import opennlp.tools.namefind.DictionaryNameFinder;
import opennlp.tools.namefind.NameFinderME;
import opennlp.tools.namefind.TokenNameFinderModel;
import opennlp.tools.util.Span;

public class DateDetector {

    private static final Logger LOGGER = Logger.getLogger(DateDetector.class.getName());

    /**
     * This method can be used to get the dates in the given tokens
     *
     * @param tokensArr - tokens in which dates need to be detected
     * @return Span[] - array of detected date spans
     */
    public static Span[] detectDates(String[] tokensArr) {
        // The one-argument form always builds a new TranslationNERMergeSpansImpl for merging
        // dictionary matches.
        MergeSpansInterface translationMergeSpanImpl = new TranslationNERMergeSpansImpl();
        return detectDates(tokensArr,translationMergeSpanImpl);
    }

    /**
     * This method can be used to get the dates in the given tokens
     *
     * @param tokensArr - tokens in which dates need to be detected
     * @param translationMergeSpanImpl
     * @return Span[] - array of detected date spans
     */
    public static Span[] detectDates(String[] tokensArr,MergeSpansInterface translationMergeSpanImpl) {

        try {

            Language language = NLPUtil.getQueryLanguage();
            String serviceName = NLPUtil.getServiceName();

            // The model and the dictionary both see these lowercased tokens, and returned span
            // offsets index this re-split array, whose length can differ from the input when a
            // token holds whitespace.
            tokensArr = standardizeTokens(tokensArr);

            TokenNameFinderModel tokenNameFinderModel = ModelHandler.getNERModel("date_detector");

            // A missing model is logged and yields no spans instead of an exception.
            if(tokenNameFinderModel == null) {
                LOGGER.log(Level.WARNING, "Date detector NER model not found for service {0} and language {1}", new Object[]{serviceName, language});
                return new Span[0];
            }

            NameFinderME nameFinder = new NameFinderME(tokenNameFinderModel);

            NLPTracer.startMethodAction("DateDetector.detectDates", new StringTrace("ModelLoaded"));
            Span nerspanArr[] = nameFinder.find(tokensArr);
            NLPTracer.endMethodAction("DateDetector.detectDates", new StringTrace("nerspanArr" + Arrays.toString(nerspanArr)));

            HashMap<DictionaryNameFinder, Double> trainingDictionaryMap = ConstantDictionaryHandler.getConstantDictionary("aggregate_dictionary", serviceName, language);

            Span[] dictSpanArr = new Span[0];

            // A dictionary failure is only logged, and the model spans are still resolved against
            // an empty dictionary result.
            try {
                dictSpanArr = NERTrainingDictionaryMatcher.getDictionaryMatches(trainingDictionaryMap, tokensArr, translationMergeSpanImpl);
            } catch (Exception ex) {
                LOGGER.log(Level.SEVERE, "Exception occured while creating dictionary features for dimension", ex);
            }

            new AggregateNamedEntityRecognizer();

            NLPCoreAPI nlpCoreImpl = NLPCoreFactory.getNLPCoreImpl();
            // Model spans and dictionary spans are reconciled into one set by the core NLP
            // implementation.
            nerspanArr = nlpCoreImpl.resolveNERConflicts(nerspanArr, dictSpanArr, null, null);
            nerspanArr = removeOtherTags(nerspanArr);

            return nerspanArr;

        } catch (Exception ex) {
            // Any other exception, including one from model decoding or conflict resolution, is
            // logged and falls through to the empty result.
            Logger.getLogger(DateDetector.class.getName()).log(Level.SEVERE, null, ex);
        }

        return new Span[0];

    }

    /**
     * Runs detectDates and replaces each span with one of the same start, end and type but
     * probability DataModelConstants.DEFAULT_DATE_DETECTOR_DICTIONARY_PROB.
     */
    public static Span[] detectDatesWithDictionaryProbability(String[] tokensArr) {

        Span[] nerspanArr = detectDates(tokensArr);

        for (int i = 0; i < nerspanArr.length; i++) {
            Span currSpan = nerspanArr[i];

            int start = currSpan.getStart();
            int end = currSpan.getEnd();
            String type = currSpan.getType();

            // A new Span is built because Span exposes no setters; the array from detectDates is
            // freshly created on every call, so rewriting it in place affects no other caller.
            Span updatedSpan = new Span(start, end, type, DataModelConstants.DEFAULT_DATE_DETECTOR_DICTIONARY_PROB);
            nerspanArr[i] = updatedSpan;

        }
        return nerspanArr;
    }
    
    /**
     * Keeps spans in their original order, dropping those whose type is exactly "other".
     */
    private static Span[] removeOtherTags(Span[] nerSpanArr){
        ArrayList<Span> nerSpanList = new ArrayList<>();
        for(Span span : nerSpanArr){
            String type = span.getType();
            if(!type.equals("other")){
                nerSpanList.add(span);
            }
        }
        return nerSpanList.toArray(new Span[nerSpanList.size()]);
    }

    /**
     * Joins the tokens with DataModelUtil.arrayToString, trims, lowercases in the default locale
     * and re-splits on runs of whitespace.
     */
    private static String[] standardizeTokens(String[] tokensArr) {
        String sentence = DataModelUtil.arrayToString(tokensArr).trim();
        sentence = sentence.toLowerCase();
        return sentence.split("\\s+");
    }

}
