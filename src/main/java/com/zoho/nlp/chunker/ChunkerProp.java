package com.zoho.nlp.chunker;

import java.util.Map;

import opennlp.tools.util.Span;

/**
 * The input of one chunking pass: the tokens of the sentence, the entity spans found on them and
 * the loaded chunker models keyed by chunker model type.
 */
public class ChunkerProp {

    private final String[] tokens;
    private final Span[] nerTags;
    private final Map<Integer, ?> chunkerModelMap;

    public ChunkerProp(String[] tokens, Span[] nerTags, Map<Integer, ?> chunkerModelMap) {
        this.tokens = tokens;
        this.nerTags = nerTags;
        this.chunkerModelMap = chunkerModelMap;
    }

    public String[] getTokens() {
        return tokens;
    }

    public Span[] getNERTags() {
        return nerTags;
    }

    public Map<Integer, ?> getChunkerModelMap() {
        return chunkerModelMap;
    }
}
