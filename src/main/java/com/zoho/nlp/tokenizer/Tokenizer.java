/*
 * Tokenizes sentences with the OpenNLP TokenizerME model, while words covered by dictionary spans
 * bypass the model and are only split at edge commas and quotes. tokenize replaces null spans with
 * an empty array, calls the span-aware tokenizeME and hands its tokens to applyRules, which
 * subclasses override. The span-aware tokenizeME catches any exception itself, logs it and falls
 * back to the one-argument tokenizeME. That version runs the model on the whole sentence and
 * throws IllegalStateException if the model cannot be loaded.
 */
package com.zoho.nlp.tokenizer;

import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.trace.StringTrace;
import com.zoho.nlp.trace.NLPTracer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import opennlp.tools.tokenize.TokenizerME;
import opennlp.tools.tokenize.TokenizerModel;
import opennlp.tools.util.Span;

import org.json.JSONException;

/**
 * Splits a sentence into tokens with the OpenNLP model, while dictionary spans stay out of the
 * model's hands (tokenizeME). Tokenizers built by reflection in TokenizerRulesFactory hold the
 * sentence, its dictionary spans and its language, and override tokenize and applyRules; every
 * such subclass needs a public (String, Span[], Language) constructor.
 */
public class Tokenizer {

    private static final Logger LOGGER = Logger.getLogger(Tokenizer.class.getName());

    /**
     * Checked in this order, comma before quote. Each entry is used as a regex in replaceFirst and
     * is taken as one character when split off the end, so only single characters without regex
     * meaning behave as written.
     */
    public static final String[] TOKENIZER_SPLITERS = new String[]{",", "\""};

    protected String sentence;
    protected Span[] dictSpans;
    protected Language language;

    public Tokenizer() {
    }

    public Tokenizer(String sentence, Span[] dictSpans, Language language) {
        this.sentence = sentence;
        this.dictSpans = dictSpans;
        this.language = language;
    }

    /**
     * Tokenizes the sentence given at construction: the model splits it outside the dictionary
     * spans, then applyRules runs on the tokens. The service name is for subclasses with rules
     * per service.
     */
    public String[] tokenize(String serviceName) {
        // An empty array means the span branch in tokenizeME never runs, and every whitespace
        // token goes to the model.
        Span[] spans = dictSpans == null ? new Span[0] : dictSpans;
        try {
            return applyRules(tokenizeME(sentence, spans, null, null, null));
        } catch (JSONException e) {
            LOGGER.log(Level.SEVERE, "Exception while tokenizing", e);
            return applyRules(tokenizeME(sentence));
        }
    }

    /**
     * No rules here: the tokens come back as they are.
     */
    public String[] applyRules(String[] rawTokens) {
        return rawTokens;
    }

    /**
     * Returns the start/end pairs in first-seen order. With spans (0,2), (0,2), (3,4) the result
     * is {(0,2), (3,4)}, provided Pair compares by value.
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

    public String[] tokenizeME(String sentence, Span[] dictSpanArr, Long zdbID, Long clusterID, HttpServletRequest request) throws JSONException {
        // Set only after startMethodAction, so the catch closes a trace entry only when one was
        // opened. A failure while loading the model happens before that point.
        boolean traceStarted = false;
        try {
            TokenizerModel tokenizerModel = TokenizerModelHandler.getTokenizerModel();
            String[] tokens = TokenizerUtil.splitByWhiteSpace(sentence);
            TokenizerME tokenizer = new TokenizerME(tokenizerModel);

            NLPTracer.startMethodAction("Tokenizer.tokenizeME", new StringTrace(Arrays.toString(tokens)));
            traceStarted = true;

            List<String> tokenizedTokens = new ArrayList<>();
            int dictSpanArrIndex = 0;
            // Spans index the whitespace tokens, not characters, and must be sorted by start
            // without overlap. The cursor only moves forward, so a span whose start has already
            // been passed blocks every later span. An end past the token count throws into the
            // plain fallback.
            for (int i = 0; i < tokens.length; i++) {
                if (dictSpanArrIndex < dictSpanArr.length && i == dictSpanArr[dictSpanArrIndex].getStart()) {
                    Span span = dictSpanArr[dictSpanArrIndex];
                    for (int j = span.getStart(); j < span.getEnd(); j++) {
                        String tempToken = splitByTokenizerSplitters(tokens[j], TOKENIZER_SPLITERS);
                        tokenizedTokens.addAll(Arrays.asList(TokenizerUtil.splitByWhiteSpace(tempToken)));
                    }
                    dictSpanArrIndex++;
                    // Jumps to the span's last token so the loop's increment lands on its end. For
                    // span [2,5), tokens 2, 3 and 4 are copied and the next i is 5.
                    i = span.getEnd() - 1;
                } else {
                    String[] tempTokenizedTokensArr = tokenizer.tokenize(tokens[i]);
                    for (int j = 0; j < tempTokenizedTokensArr.length; j++) {
                        String currToken = tempTokenizedTokensArr[j];
                        // Only the quote is split off model tokens, and one-character tokens skip
                        // the splitter step entirely.
                        if (currToken.length() > 1) {
                            currToken = splitByTokenizerSplitters(currToken, "\"");
                        }
                        tokenizedTokens.addAll(Arrays.asList(currToken.split("\\s+")));
                    }
                }
            }
            NLPTracer.endMethodAction("Tokenizer.tokenizeME", new StringTrace(tokenizedTokens.toString()));

            return tokenizedTokens.toArray(new String[tokenizedTokens.size()]);
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Span-aware tokenization failed, falling back to plain tokenization", e);
            if (traceStarted) {
                NLPTracer.endMethodAction("Tokenizer.tokenizeME", new StringTrace(String.valueOf(e)));
            }
            return tokenizeME(sentence);
        }
    }

    /**
     * Moves a splitter found at either end of the token apart with a space. The quoted token
     * "north" becomes " north " after the start and end steps.
     */
    protected String splitByTokenizerSplitters(String token, String... splitters) {
        for (String splitter : splitters) {
            if (token.startsWith(splitter)) {
                token = token.replaceFirst(splitter, splitter + " ");
            }
            if (token.endsWith(splitter)) {
                int ind = token.lastIndexOf(splitter);
                if (ind >= 0) {
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append(token.substring(0, ind));
                    stringBuilder.append(" ");
                    stringBuilder.append(token.substring(ind, ind + 1));
                    token = stringBuilder.toString();
                }
            }
        }
        return token;
    }

    /**
     * Plain model tokenization with no spans, and also the fallback when the span-aware version
     * throws. If the model cannot be loaded, the error is logged and rethrown unchecked.
     */
    public String[] tokenizeME(String sentence) {
        TokenizerModel tokenizerModel = null;
        try {
            tokenizerModel = TokenizerModelHandler.getTokenizerModel();
        } catch (IOException ex) {
            Logger.getLogger(Tokenizer.class.getName()).log(Level.SEVERE, null, ex);
            throw new IllegalStateException("Tokenizer model could not be loaded", ex);
        }
        TokenizerME tokenizer = new TokenizerME(tokenizerModel);
        String[] tokensArr = tokenizer.tokenize(sentence);
        tokenizer.getTokenProbabilities();
        return tokensArr;
    }
}
