/*
 * Inserts entity tokens into a QueryDetails at a moving insertion point. For each added span, its
 * tokens are spliced into the sentence's tokenized array and existing NER tags at or after the
 * point are shifted right. A new tag covering the inserted tokens is then added, and QDModifier is
 * told of the ADD. indexToAdd is shared state: after each insertion it moves to the end of the
 * span just added, so later calls place their tokens after the previous ones. Callers receive the
 * re-based spans through the setter callbacks.
 */
package com.zoho.nlp.raz.conversation.util;

import com.zoho.nlp.conversation.Action;
import com.zoho.nlp.querydetails.QueryDetails;

import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;

import opennlp.tools.util.Span;

public class QDEntityAdder {

    QueryDetails queryDetails;

    int indexToAdd;

    public QDEntityAdder(QueryDetails queryDetails, int indexToAdd) {
        this.queryDetails = queryDetails;
        this.indexToAdd = indexToAdd;
    }

    public QueryDetails getQueryDetails() {
        return queryDetails;
    }

    public void setQueryDetails(QueryDetails queryDetails) {
        this.queryDetails = queryDetails;
    }

    public int getIndexToAdd() {
        return indexToAdd;
    }

    public void setIndexToAdd(int indexToAdd) {
        this.indexToAdd = indexToAdd;
    }

    /**
     * tokens[i] holds the words for spans[i], so tokens must have at least as many rows as spans.
     * For example, with indexToAdd at 2 and spans of 1 and 2 tokens, the results are [2,3) and
     * [3,5), and 5 is returned. If either array is null, nothing changes and the current index is
     * returned.
     */
    public int addSpans(Span[] spans, String[][] tokens, Consumer<Span[]> spansSetter) {
        if ((spans != null) && (tokens != null)) {
            int i = 0;
            Span[] fSpans = new Span[spans.length];
            for (Span fSpan : spans) {
                fSpan = addSpan(queryDetails, fSpan, tokens[i], indexToAdd);
                indexToAdd = fSpan.getEnd();
                fSpans[i++] = fSpan;
            }
            spansSetter.accept(fSpans);
        }
        return indexToAdd;
    }

    /**
     * Unlike addSpans, an empty token array is skipped here, and the setter is called only when
     * something was added.
     */
    public int addSpan(Span span, String[] tokens, Consumer<Span> spanSetter) {
        if ((span != null) && (tokens != null) && (tokens.length > 0)) {
            span = addSpan(queryDetails, span, tokens, getIndexToAdd());
            spanSetter.accept(span);
            indexToAdd = span.getEnd();
        }
        return indexToAdd;
    }

    /**
     * A sentence with no token array counts as 0 tokens. The insertion point is clamped to the
     * token count, so index 9 on a 4-token sentence inserts at 4. The returned span keeps the
     * input's type and probability but takes its positions from the clamped point.
     */
    private Span addSpan(QueryDetails qd, Span span, String[] tokens, int indexToAppend) {
        int tokenLen = tokens.length;
        int qdTokLen = qd.getSentence().getTokensAfterTokenization() != null ? qd.getSentence().getTokensAfterTokenization().length : 0;
        indexToAppend = indexToAppend > qdTokLen ? qdTokLen : indexToAppend;
        int start = indexToAppend;
        int end = start + tokenLen;
        Span[] spans = new Span[]{span};
        qd = add(qd, spans, tokens, indexToAppend);
        return new Span(start, end, span.getType(), span.getProb());
    }

    /**
     * QDModifier runs once per insertion, before the new token array and tags are set on qd. Any
     * exception is only logged, and steps finished before it stay applied.
     */
    private QueryDetails add(QueryDetails qd, Span[] spans, String[] tokens, int indexToAppend) {
        try {
            List<String> tokensToAppend = RAZConvUtil.toList(tokens);
            int totTokens = tokensToAppend.size();
            List<String> resultTokenList = RAZConvUtil.toList(qd.getSentence().getTokensAfterTokenization());
            List<Span> resultSpanList = RAZConvUtil.toList(qd.getNERTags());
            for (Span span : spans) {
                resultTokenList.addAll(indexToAppend, tokensToAppend);
                QDModifier qDModifier = new QDModifier(qd, Action.ADD, indexToAppend, totTokens);
                qDModifier.modifyQueryDetails();
                resultSpanList = addNERSpan(resultSpanList, span, indexToAppend, indexToAppend + totTokens);
                indexToAppend += totTokens;
            }
            // Sorting by start is needed because addNERSpan appends the new tag at the end of the
            // list.
            Collections.sort(resultSpanList, (a, b) -> a.getStart() - b.getStart());
            Span[] spanArr = new Span[resultSpanList.size()];
            String[] tokenArr = new String[resultTokenList.size()];
            qd.setNERTags(resultSpanList.toArray(spanArr));
            qd.getSentence().setTokensAfterTokenization(resultTokenList.toArray(tokenArr));
        } catch (Exception e) {
            Logger.getLogger(QDEntityAdder.class.getName()).log(Level.WARNING, null, e);
        }
        return qd;
    }

    /**
     * Existing tags starting at or after start move right by end - start before the new tag is
     * appended; for example, [3,4) becomes [5,6) when two tokens go in at 3. The new tag takes
     * spanToAppend's type but not its probability.
     */
    private List<Span> addNERSpan(List<Span> resultSpanList, Span spanToAppend, int start, int end) {
        int totSpans = resultSpanList.size();
        int tokensToBeAdded = end - start;
        for (int i = 0; i < totSpans; ++i) {
            Span modifiedSpan = modifySpanRangeAfterAdd(resultSpanList.get(i), start, tokensToBeAdded);
            resultSpanList.set(i, modifiedSpan);
        }
        resultSpanList.add(totSpans, new Span(start, end, spanToAppend.getType()));
        return resultSpanList;
    }

    /**
     * Keeps length, type and probability. A null span, or one starting before index, is returned
     * unchanged.
     */
    public static Span modifySpanRangeAfterAdd(Span span, int index, int tokensAdded) {
        if ((span != null) && (span.getStart() >= index)) {
            int ts = span.getStart() + tokensAdded;
            int te = ts + (span.getEnd() - span.getStart());
            return new Span(ts, te, span.getType(), span.getProb());
        }
        return span;
    }

}
