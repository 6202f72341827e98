/*
 * Tags tokens with every dictionary finder in the map and gives each found span its finder's type
 * and weight as probability. It pools those spans with any spans already found, dropping equal
 * ones through a set, and passes the pool to a merge strategy. When the map is null, it returns an
 * empty array without merging and ignores any existing spans.
 */
package com.zoho.nlp.raz.training;

import com.zoho.nlp.engine.MergeSpansInterface;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import opennlp.tools.namefind.DictionaryNameFinder;
import opennlp.tools.util.Span;

public class NERTrainingDictionaryMatcher {

    public static Span[] getDictionaryMatches(HashMap<DictionaryNameFinder, Double> dictionaryMap, String[] tokens, MergeSpansInterface mergeSpanImpl) {
        // Same as below, with no pre-existing spans.
        return getDictionaryMatches(dictionaryMap, tokens, new Span[0], mergeSpanImpl);
    }

    public static Span[] getDictionaryMatches(HashMap<DictionaryNameFinder, Double> dictionaryMap, String[] tokens, Span[] existingNERSpanArr, MergeSpansInterface mergeSpanImpl) {
        Span[] nerSpanArr = new Span[0];
        Set<Span> dictSpanArr = new HashSet<Span>();
        if (dictionaryMap != null) {
            for (Map.Entry<DictionaryNameFinder, Double> entry : dictionaryMap.entrySet()) {
                DictionaryNameFinder dictionaryNameFinder = entry.getKey();
                Double dictionaryProb = entry.getValue();

                Span[] spanArr = dictionaryNameFinder.find(tokens);
                Set<String> spanBoundarySet = new HashSet<String>();
                for (Span span : spanArr) {
                    int start = span.getStart();
                    int end = span.getEnd();
                    String type = span.getType();
                    spanBoundarySet.add("" + start + "" + end);
                    // Rebuilds the span to attach the finder's weight as its probability; the
                    // start, end and type are kept.
                    dictSpanArr.add(new Span(start, end, type, dictionaryProb));
                }
            }
            
            if (existingNERSpanArr != null) {
                // A null array of existing spans is allowed and simply adds nothing to the pool.
                Collections.addAll(dictSpanArr, existingNERSpanArr);
            }

            nerSpanArr = dictSpanArr.toArray(new Span[dictSpanArr.size()]);
            // The set gives no order, so the merge strategy receives the spans in unspecified
            // order and must not depend on it.
            nerSpanArr = mergeSpanImpl.mergeSpans(nerSpanArr);
        }
        return nerSpanArr;
    }

}
