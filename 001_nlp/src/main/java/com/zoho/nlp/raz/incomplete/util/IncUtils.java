/*
 * Decides whether an NLP query counts as incomplete from its NER tag types, and converts NER spans
 * one for one into autosuggestion spans built against the original tokens.
 */
package com.zoho.nlp.raz.incomplete.util;

import com.zoho.nlp.raz.autosuggestion.ASUtil;
import com.zoho.nlp.autosuggestion.datastructure.ASSpan;
import com.zoho.nlp.raz.dataholder.core.QueryDetails;

import opennlp.tools.util.Span;

public class IncUtils {

    // A query with NER tags but no measure, whType or dimension tag is incomplete
    public static Boolean isIncomplete(QueryDetails queryDetails) {

        Span[] nerSpans = queryDetails.getNERTags();
        // A query with no tags at all is never reported as incomplete; only tagged queries are
        // checked.
        if (nerSpans.length != 0) {

            int measureCount = 0, dimensionCount = 0;
            for (Span span : nerSpans) {
                // whType is counted as a measure, so either one makes the query complete: two tags
                // of other types give TRUE, but adding one whType tag gives FALSE.
                if (span.getType().equals("measure") || span.getType().equals("whType")) {
                    measureCount++;
                } else if (span.getType().equals("dimension")) {
                    dimensionCount++;
                }
            }

            if (measureCount == 0 && dimensionCount == 0) {
                return Boolean.TRUE;
            }

        }
        return Boolean.FALSE;
    }

    public static ASSpan[] getASSpansFromNERSpans(Span[] nerSpans, String[] orgTokens) {

        // Keeps input order and length, so asSpans[i] always comes from nerSpans[i].
        ASSpan[] asSpans = new ASSpan[nerSpans.length];

        for (int i = 0; i < nerSpans.length; i++) {

            asSpans[i] = ASUtil.getASSpanUsingNERSpan(nerSpans[i], orgTokens);

        }

        return asSpans;
    }

}
