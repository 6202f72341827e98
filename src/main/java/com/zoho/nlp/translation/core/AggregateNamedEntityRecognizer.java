package com.zoho.nlp.translation.core;

import com.zoho.nlp.engine.MergeSpansInterface;
import com.zoho.nlp.engine.TranslationNERMergeSpansImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import opennlp.tools.namefind.DictionaryNameFinder;
import opennlp.tools.namefind.NameFinderME;
import opennlp.tools.namefind.TokenNameFinderModel;
import opennlp.tools.util.Span;

/**
 * Named entities of a criteria: the spans of the translation NER model and of the synonym
 * dictionaries, merged so that no two spans overlap (the more probable one is kept).
 */
public class AggregateNamedEntityRecognizer {

    /**
     * Either source may be missing: a null model or a null dictionary adds no spans. Each
     * dictionary span gets the probability the dictionary is mapped to.
     */
    public Span[] find(TokenNameFinderModel tokenNameFinderModel, Map<DictionaryNameFinder, Double> dictionary, String[] tokens) {
        List<Span> rawSpans = new ArrayList<>();
        if (tokenNameFinderModel != null) {
            NameFinderME nameFinder = new NameFinderME(tokenNameFinderModel);
            for (Span span : nameFinder.find(tokens)) {
                rawSpans.add(span);
            }
        }
        if (dictionary != null) {
            for (Map.Entry<DictionaryNameFinder, Double> entry : dictionary.entrySet()) {
                for (Span span : entry.getKey().find(tokens)) {
                    // First, as the merge keeps the first of two equal spans: a model span of the
                    // same place and type but lower probability does not hide the dictionary's.
                    rawSpans.add(0, new Span(span.getStart(), span.getEnd(), span.getType(), entry.getValue()));
                }
            }
        }
        MergeSpansInterface mergeSpans = new TranslationNERMergeSpansImpl();
        return mergeSpans.mergeSpans(rawSpans.toArray(new Span[rawSpans.size()]));
    }
}
