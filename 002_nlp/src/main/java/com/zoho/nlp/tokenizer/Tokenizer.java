package com.zoho.nlp.tokenizer;

import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.machinetranslation.langdetect.Language;

import java.util.LinkedHashSet;
import java.util.Set;

import opennlp.tools.util.Span;

/**
 * Base for tokenizers built by reflection in TokenizerRulesFactory. Every subclass needs a public
 * (String, Span[], Language) constructor.
 */
public abstract class Tokenizer {

    protected String sentence;
    protected Span[] dictSpans;
    protected Language language;

    public Tokenizer(String sentence, Span[] dictSpans, Language language) {
        this.sentence = sentence;
        this.dictSpans = dictSpans;
        this.language = language;
    }

    public abstract String[] tokenize(String serviceName);

    public abstract String[] applyRules(String[] rawTokens);

    /**
     * Keeps the first occurrence of each start/end pair, in span order. Span types are ignored, so
     * spans of any type over the same range collapse into one. An empty array gives an empty set.
     */
    protected Set<Pair<Integer,Integer>> deDuplicateStartEndIndeces(Span[] spans)
    {
        Set<Pair<Integer,Integer>> startEndIndecesSet = new LinkedHashSet<Pair<Integer,Integer>>();
        for(Span span: spans)
        {
            Integer startIndex = span.getStart();
            Integer endIndex = span.getEnd();
            Pair<Integer,Integer> startEndIndex = new Pair<>(startIndex, endIndex);
            startEndIndecesSet.add(startEndIndex);
        }
        return startEndIndecesSet;
    }
}
