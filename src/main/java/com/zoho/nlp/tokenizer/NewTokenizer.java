/*
 * Tokenizes like its parent, but with the second model from TokenizerModelHandler and with
 * recursive splitting of words the model breaks up. The span-aware override keeps the parent's
 * span handling, its splitByTokenizerSplitters and its fallback to the one-argument tokenizeME.
 * That one-argument method is also overridden here to use the new model. Both run the model
 * through the static tokenize, which feeds each piece back to the model until the model returns it
 * whole.
 */
package com.zoho.nlp.tokenizer;

import com.zoho.nlp.trace.StringTrace;
import com.zoho.nlp.trace.NLPTracer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import opennlp.tools.tokenize.TokenizerME;
import opennlp.tools.tokenize.TokenizerModel;
import opennlp.tools.util.Span;

import org.json.JSONException;

public class NewTokenizer extends Tokenizer {

    @Override
    public String[] tokenizeME(String sentence, Span[] dictSpanArr, Long zdbID, Long clusterID, HttpServletRequest request) throws JSONException {
        boolean traceStarted = false;
        try {
            TokenizerModel tokenizerModel = TokenizerModelHandler.getNewTokenizerModel();
            String[] tokens = TokenizerUtil.splitByWhiteSpace(sentence);
            
            TokenizerME tokenizer = new TokenizerME(tokenizerModel);
            
            // The trace uses the parent's action name, so trace entries from either class look
            // alike.
            NLPTracer.startMethodAction("Tokenizer.tokenizeME", new StringTrace(Arrays.toString(tokens)));
            traceStarted = true;

            List<String> tokenizedTokens = new ArrayList<>();
            int dictSpanArrIndex = 0;
            for (int i = 0; i < tokens.length; i++) {
                if (dictSpanArrIndex < dictSpanArr.length && i == dictSpanArr[dictSpanArrIndex].getStart()) {
                    Span span = dictSpanArr[dictSpanArrIndex];
                    for (int j = span.getStart(); j < span.getEnd(); j++) {
                        String tempToken = splitByTokenizerSplitters(tokens[j], TOKENIZER_SPLITERS);
                        tokenizedTokens.addAll(Arrays.asList(TokenizerUtil.splitByWhiteSpace(tempToken)));
                    }
                    dictSpanArrIndex++;
                    i = span.getEnd() - 1;
                } else {
                    ArrayList<String> tokenizedArr = new ArrayList<>();
                    // Unlike the parent, each non-span word is split recursively rather than by a
                    // single model call.
                    tokenize(tokenizer, tokens[i], tokenizedArr);
                    String[] tempTokenizedTokensArr = tokenizedArr.toArray(new String[tokenizedArr.size()]);
                    for (int j = 0; j < tempTokenizedTokensArr.length; j++) {
                        String currToken = tempTokenizedTokensArr[j];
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
            Logger.getLogger(NewTokenizer.class.getName()).log(Level.SEVERE, null, e);
            if (traceStarted) {
                NLPTracer.endMethodAction("Tokenizer.tokenizeME", new StringTrace(String.valueOf(e)));
            }
            // This resolves to the override below, so the fallback also uses the new model.
            return tokenizeME(sentence);
        }
    }

    @Override
    public String[] tokenizeME(String sentence) {
        TokenizerModel tokenizerModel = null;
        try {
            tokenizerModel = TokenizerModelHandler.getNewTokenizerModel();
        } catch (IOException ex) {
            Logger.getLogger(NewTokenizer.class.getName()).log(Level.SEVERE, null, ex);
            throw new IllegalStateException("Unable to load the new tokenizer model", ex);
        }
        TokenizerME tokenizer = new TokenizerME(tokenizerModel);

        ArrayList<String> tokenizedArr = new ArrayList<>();
        tokenize(tokenizer, sentence, tokenizedArr);
        String[] tokensArr = tokenizedArr.toArray(new String[tokenizedArr.size()]);

        tokenizer.getTokenProbabilities();
        return tokensArr;
    }

    /**
     * Splits line on runs of whitespace and asks the model to tokenize each part. When the model
     * returns more than one piece, each piece is tokenized again. A part returned whole is
     * appended, and a part returned as no tokens adds nothing. Example: if a part comes back as
     * three pieces, each piece goes through again, and only pieces the model no longer splits
     * reach tokenizedArr, in order.
     */
    public static void tokenize(TokenizerME tokenizer, String line, ArrayList<String> tokenizedArr) {
        String[] tokensArr = line.split("\\s+");
        for (String token : tokensArr) {
            String[] newTokensArr = tokenizer.tokenize(token);
            if (newTokensArr.length > 1) {
                for (int i = 0; i < newTokensArr.length; i++) {
                    tokenize(tokenizer, newTokensArr[i], tokenizedArr);
                }
            } else {
                tokenizedArr.addAll(Arrays.asList(newTokensArr));
            }
        }
    }
}
