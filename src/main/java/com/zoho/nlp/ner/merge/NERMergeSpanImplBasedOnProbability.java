package com.zoho.nlp.ner.merge;

import com.zoho.nlp.engine.MergeSpansInterface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import opennlp.tools.util.Span;

/**
 * Merges overlapping spans by keeping the most probable one: spans are taken in order of
 * probability (then length, then start), and a span that overlaps one already kept is dropped.
 * The kept spans come back ordered by start.
 */
public class NERMergeSpanImplBasedOnProbability implements MergeSpansInterface {

    @Override
    public Span[] mergeSpans(Span[] rawSpanSet) {
        return mergeSpans(new HashSet<Span>(Arrays.asList(rawSpanSet)));
    }

    @Override
    public Span[] mergeSpans(Set<Span> rawSpanSet) {
        List<Span> candidates = new ArrayList<>(rawSpanSet);
        candidates.sort(Comparator.comparingDouble(Span::getProb).reversed()
                .thenComparing(Comparator.comparingInt(Span::length).reversed())
                .thenComparingInt(Span::getStart));
        List<Span> merged = new ArrayList<>();
        for (Span candidate : candidates) {
            boolean overlaps = false;
            for (Span kept : merged) {
                if (candidate.intersects(kept)) {
                    overlaps = true;
                    break;
                }
            }
            if (!overlaps) {
                merged.add(candidate);
            }
        }
        merged.sort(Comparator.comparingInt(Span::getStart));
        return merged.toArray(new Span[merged.size()]);
    }
}
