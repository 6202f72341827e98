package com.zoho.nlp.tokenizer.latin;

import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.tokenizer.Tokenizer;
import com.zoho.nlp.tokenizer.TokenizerUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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

    private static final Pattern SYMBOLS = Pattern.compile("[<>!]=|[<>=;]|(?<!\\d),|,(?!\\d)");

    private static final Pattern FRENCH_ELISION = Pattern.compile("^(qu|[cdjlmnst])['\\u2019](?=\\p{L})", Pattern.CASE_INSENSITIVE);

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
     * Splits the comparison symbols (<=, >=, !=, <, >, =) and the list separators (";", and ","
     * unless between digits, as in 1,200) from the words they are glued to, whatever the word:
     * "profit>300" gives profit, >, 300 and "15;norte" gives 15, ;, norte. In French the elided
     * word is split from the word it is glued to, "d'hôtels" gives d', hôtels, unless the word is
     * one of a dictionary span (a value such as "l'escale") or no elision ("aujourd'hui"). Drops
     * the empty tokens that splitting at a leading or trailing splitter can leave.
     */
    @Override
    public String[] applyRules(String[] rawTokens) {
        List<String> tokens = new ArrayList<>();
        Set<String> dictSpanWords = getDictSpanWords();
        for (String token : rawTokens) {
            if (token == null) {
                continue;
            }
            Matcher elision = FRENCH_ELISION.matcher(token);
            if (language == Language.FRENCH && !dictSpanWords.contains(token) && elision.find()) {
                tokens.add(elision.group());
                token = token.substring(elision.end());
            }
            Matcher matcher = SYMBOLS.matcher(token);
            int start = 0;
            while (matcher.find()) {
                tokens.add(token.substring(start, matcher.start()));
                tokens.add(matcher.group());
                start = matcher.end();
            }
            tokens.add(token.substring(start));
        }
        tokens.removeIf(token -> token.trim().isEmpty());
        return tokens.toArray(new String[tokens.size()]);
    }

    private Set<String> getDictSpanWords() {
        Set<String> words = new HashSet<>();
        String[] sentenceWords = TokenizerUtil.splitByWhiteSpace(sentence);
        for (Span span : dictSpans == null ? new Span[0] : dictSpans) {
            for (int i = span.getStart(); i < span.getEnd() && i < sentenceWords.length; i++) {
                words.add(sentenceWords[i]);
            }
        }
        return words;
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
