/*
 * Splits tokens of a space-separated criteria that glue digits to a date word and, only when some
 * token was split, rebuilds the query and runs NER and chunking again over the new tokens.
 * preProcessNERandChunkSpans fills the instance state that the getters read, so it must be called
 * first. When nothing splits, the getters give back the query and spans that were passed in, and
 * getTokens holds the space-split tokens. A model passed in is used before one looked up by the
 * key.
 */
package com.zoho.nlp.translation;

import com.zoho.nlp.translation.TranslationEngine.TranslationType;
import com.zoho.nlp.translation.core.AggregateNamedEntityRecognizer;
import com.zoho.nlp.translation.model.ModelHandler;
import com.zoho.nlp.translation.translator.util.TranslatorsUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import opennlp.tools.chunker.ChunkerModel;
import opennlp.tools.namefind.DictionaryNameFinder;
import opennlp.tools.namefind.TokenNameFinderModel;
import opennlp.tools.util.Span;

/**
 * Splits the tokens of a date criteria that glue a number to a date word ("3months", "q1",
 * "jan2024") into their parts, which the date models know, and tags and groups the new tokens
 * again. When nothing is split the original query and spans stand.
 */
public class SmartTemporalEntityPreProcessor {

    /**
     * Only lowercase letters match, so "3Months" stays whole. Anchoring plus matches() needs the
     * whole token to be one digit run and one letter run.
     */
    private static final Pattern NUMBER_THEN_WORD = Pattern.compile("^(\\d+)([a-z]+)$");
    private static final Pattern WORD_THEN_NUMBER = Pattern.compile("^([a-z]+)(\\d+)$");
    /**
     * "q" counts as a date word without any lookup, so "q1" splits into "q" and "1".
     */
    private static final String QUARTER_SHORT_FORM = "q";

    private boolean originalQueryChanged = false;
    private String queryFromTokens;
    private String[] tokens;
    private Span[] tranNERSpans;
    private Span[] transChunkSpans;

    public void preProcessNERandChunkSpans(String queryFromTokens, Span[] tranNERSpans, Span[] transChunkSpans, HashMap<DictionaryNameFinder, Double> dictionary,
            String nlpModelKey, TokenNameFinderModel tokenNameFinder, ChunkerModel chunkerModel, TranslationType translationType) throws Exception {
        this.queryFromTokens = queryFromTokens;
        this.tranNERSpans = tranNERSpans;
        this.transChunkSpans = transChunkSpans;
        List<String> newTokens = new ArrayList<>();
        boolean split = false;
        // Splitting on a single space turns a double space into an empty token. That token matches
        // neither pattern and is kept as it is.
        for (String token : queryFromTokens.split(" ")) {
            String[] parts = splitToken(token);
            // Becomes true once any token gives two parts, and never goes back to false.
            split |= parts.length > 1;
            for (String part : parts) {
                newTokens.add(part);
            }
        }
        // Set even when nothing splits, so getTokens still works on the early return.
        this.tokens = newTokens.toArray(new String[newTokens.size()]);
        // The query and spans keep the values passed in.
        if (!split) {
            return;
        }
        originalQueryChanged = true;
        this.queryFromTokens = String.join(" ", this.tokens);
        TokenNameFinderModel nerModel = (tokenNameFinder != null) ? tokenNameFinder : ModelHandler.getNERModel(nlpModelKey);
        // NER runs again because the old span indices point at the old positions. After "3months"
        // becomes "3" and "months", every later token moves up by one.
        this.tranNERSpans = new AggregateNamedEntityRecognizer().find(nerModel, dictionary, this.tokens);
        ChunkerModel groupModel = (chunkerModel != null) ? chunkerModel : ModelHandler.getChunkerModel(nlpModelKey);
        // With no chunker model the groups become an empty array rather than keeping the old,
        // misaligned spans.
        this.transChunkSpans = (groupModel == null) ? new Span[0] : new ChunkerImpl().chunk(this.tokens, this.tranNERSpans, groupModel);
    }

    /**
     * "3months" gives "3", "months"; "q1" gives "q", "1"; "jan2024" gives "jan", "2024". Other
     * tokens stay whole.
     */
    private static String[] splitToken(String token) {
        Matcher numberThenWord = NUMBER_THEN_WORD.matcher(token);
        // Number-then-word is tried first. A token like "12q3" matches neither pattern and stays
        // whole.
        if (numberThenWord.matches() && isDateWord(numberThenWord.group(2))) {
            return new String[]{numberThenWord.group(1), numberThenWord.group(2)};
        }
        Matcher wordThenNumber = WORD_THEN_NUMBER.matcher(token);
        if (wordThenNumber.matches() && isDateWord(wordThenNumber.group(1))) {
            return new String[]{wordThenNumber.group(1), wordThenNumber.group(2)};
        }
        return new String[]{token};
    }

    private static boolean isDateWord(String word) {
        // The checks run in order and stop at the first true one.
        return QUARTER_SHORT_FORM.equals(word) || TranslatorsUtil.getStandardizedFormat(word) != null || TranslatorsUtil.getNumericValueOfMonth(word) > 0;
    }

    public boolean isOriginalQueryChanged() {
        return originalQueryChanged;
    }

    public String getQueryFromTokens() {
        return queryFromTokens;
    }

    public String[] getTokens() {
        return tokens;
    }

    public Span[] getTranNERSpans() {
        return tranNERSpans;
    }

    public Span[] getTransChunkSpans() {
        return transChunkSpans;
    }
}
