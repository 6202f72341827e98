package com.zoho.nlp.tokenizer.latin;

import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.tokenizer.Tokenizer;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import opennlp.tools.util.Span;

import org.json.JSONException;

/**
 * Tokenizer for the languages written in the Latin script. The tokenizer model splits the
 * sentence except inside the dictionary spans (indexes of whitespace tokens), which stay whole
 * phrases. The dictionary matcher can report the same range under several types and ranges that
 * overlap; the model pass needs them once each, sorted and apart, so the first-starting (and at
 * the same start the longest) range wins.
 */
public class LatinTokenizerRulesEngine extends Tokenizer {

    private static final Logger LOGGER = Logger.getLogger(LatinTokenizerRulesEngine.class.getName());

    public LatinTokenizerRulesEngine(String sentence, Span[] dictSpans, Language language) {
        super(sentence, dictSpans, language);
    }

    @Override
    public String[] tokenize(String serviceName) {
        Span[] spans = getNonOverlappingSpans(dictSpans == null ? new Span[0] : dictSpans);
        try {
            return applyRules(tokenizeME(sentence, spans, null, null, null));
        } catch (JSONException e) {
            LOGGER.log(Level.SEVERE, "Exception while tokenizing", e);
            return applyRules(tokenizeME(sentence));
        }
    }

    /**
     * Drops the empty tokens that splitting at a leading or trailing splitter can leave.
     */
    @Override
    public String[] applyRules(String[] rawTokens) {
        List<String> tokens = new ArrayList<>();
        for (String token : rawTokens) {
            if (token != null && !token.trim().isEmpty()) {
                tokens.add(token);
            }
        }
        return tokens.toArray(new String[tokens.size()]);
    }

    private Span[] getNonOverlappingSpans(Span[] spans) {
        Set<Pair<Integer, Integer>> startEndIndeces = deDuplicateStartEndIndeces(spans);
        TreeMap<Integer, Integer> startVsEnd = new TreeMap<>();
        for (Pair<Integer, Integer> startEndIndex : startEndIndeces) {
            Integer end = startVsEnd.get(startEndIndex.getFirst());
            if (end == null || end < startEndIndex.getSecond()) {
                startVsEnd.put(startEndIndex.getFirst(), startEndIndex.getSecond());
            }
        }
        List<Span> nonOverlappingSpans = new ArrayList<>();
        int lastEnd = 0;
        for (Integer start : startVsEnd.keySet()) {
            if (start >= lastEnd) {
                lastEnd = startVsEnd.get(start);
                nonOverlappingSpans.add(new Span(start, lastEnd));
            }
        }
        return nonOverlappingSpans.toArray(new Span[nonOverlappingSpans.size()]);
    }
}
