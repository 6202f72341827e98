package com.zoho.nlp.util;

import com.zoho.nlp.translation.translator.datedetector.DateDetectorDemo;

import java.util.ArrayList;
import java.util.List;

import opennlp.tools.util.Span;

/**
 * Helpers of NER spans over the tokens of a sentence.
 */
public class SpanUtil {

    private SpanUtil() {
    }

    /**
     * The spans of the given type, in their order.
     */
    public static Span[] getFilteredNERTagsByType(Span[] spanArr, String type) {
        List<Span> filteredSpans = new ArrayList<>();
        for (Span span : spanArr) {
            if (type.equals(span.getType())) {
                filteredSpans.add(span);
            }
        }
        return filteredSpans.toArray(new Span[filteredSpans.size()]);
    }

    /**
     * The tokens the span covers, joined by single spaces.
     */
    public static String getTokenFromSpan(String[] tokens, Span span) {
        return Span.spansToStrings(new Span[] {span}, tokens)[0];
    }

    /**
     * The tokens joined by single spaces, trimmed.
     */
    public static String array2String(String[] tokens) {
        return String.join(" ", tokens).trim();
    }

    /**
     * The sentence in OpenNLP's training form: each span's tokens as "&lt;START:type&gt; ... &lt;END&gt;".
     * The spans must be sorted and must not overlap.
     */
    public static String convertSpanToOpennlp(String[] tokensArr, Span[] nerSpanArr) {
        return DateDetectorDemo.convertSpanToOpennlp(tokensArr, nerSpanArr);
    }
}
