package com.zoho.nlp.machinetranslation.core;

import com.zoho.nlp.querydetails.Sentence;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import opennlp.tools.util.Span;

/**
 * Writes a translated token into the sentence of a SentenceDetailsHolder.
 */
public class SentenceHolderModifier {

    /**
     * Replaces the words of the user query that the span at spanIndex covers (whitespace tokens)
     * with the translated token. The span becomes as long as the translated token's words, and
     * every later span of the list moves by the difference, so the list stays aligned with the new
     * query. A span outside the query leaves everything unchanged.
     */
    public static void updateSentenceHoldertWithReplaceableToken(List<Span> nerSpanList, int spanIndex, String replaceableToken, SentenceDetailsHolder holder) {
        Sentence sentence = holder.getSentence();
        List<String> userTokens = new ArrayList<>(Arrays.asList(sentence.getUserQuery().trim().split("\\s+")));
        Span span = nerSpanList.get(spanIndex);
        if (span.getStart() < 0 || span.getEnd() > userTokens.size()) {
            return;
        }
        String[] replacementTokens = replaceableToken.trim().split("\\s+");
        List<String> updatedTokens = new ArrayList<>(userTokens.subList(0, span.getStart()));
        updatedTokens.addAll(Arrays.asList(replacementTokens));
        updatedTokens.addAll(userTokens.subList(span.getEnd(), userTokens.size()));
        sentence.setUserQuery(String.join(" ", updatedTokens));

        int shift = replacementTokens.length - span.length();
        nerSpanList.set(spanIndex, new Span(span.getStart(), span.getStart() + replacementTokens.length, span.getType(), span.getProb()));
        for (int i = 0; i < nerSpanList.size(); i++) {
            Span otherSpan = nerSpanList.get(i);
            if (i != spanIndex && otherSpan.getStart() >= span.getEnd()) {
                nerSpanList.set(i, new Span(otherSpan.getStart() + shift, otherSpan.getEnd() + shift, otherSpan.getType(), otherSpan.getProb()));
            }
        }
    }
}
