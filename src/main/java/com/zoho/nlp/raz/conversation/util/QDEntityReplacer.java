/*
 * Replaces a previous entity's spans and tokens in a QueryDetails with those of a current entity.
 * Each replace method reads spans and tokens from both entity infos through caller-supplied
 * getters. It then removes the previous span or spans with a QDEntityRemover and inserts the
 * current ones with a QDEntityAdder, starting at the position where the previous entity began. The
 * getters are applied through unchecked casts to T, so they must accept the runtime type of both
 * entity-info fields.
 */
package com.zoho.nlp.raz.conversation.util;

import com.zoho.nlp.querydetails.QDEntityInfo;
import com.zoho.nlp.querydetails.QueryDetails;

import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;

import opennlp.tools.util.Span;

public class QDEntityReplacer {
    QueryDetails queryDetails;
    QDEntityInfo prevEntityInfo;
    QDEntityInfo currEntityInfo;

    public QDEntityReplacer(QueryDetails queryDetails, QDEntityInfo prevEntityInfo, QDEntityInfo currEntityInfo) {
        this.queryDetails = queryDetails;
        this.prevEntityInfo = prevEntityInfo;
        this.currEntityInfo = currEntityInfo;
    }

    public QueryDetails getQueryDetails() {
        return queryDetails;
    }
    public void setQueryDetails(QueryDetails queryDetails) {
        this.queryDetails = queryDetails;
    }
    public QDEntityInfo getPrevEntityInfo() {
        return prevEntityInfo;
    }
    public void setPrevEntityInfo(QDEntityInfo prevEntityInfo) {
        this.prevEntityInfo = prevEntityInfo;
    }
    public QDEntityInfo getCurrEntityInfo() {
        return currEntityInfo;
    }
    public void setCurrEntityInfo(QDEntityInfo currEntityInfo) {
        this.currEntityInfo = currEntityInfo;
    }
    public <T> void replaceSpansAndTokens(Function<T, String[][]> tokensGetter, Function<T, Span[]> spansGetter, BiConsumer<String[][], Span[]> spansWithtokenSetter , Consumer<Span[]> spansSetter){
        String[][] prevTokens = tokensGetter.apply((T) prevEntityInfo);
        String[][] currTokens = tokensGetter.apply((T) currEntityInfo);
        Span[] prevSpans = spansGetter.apply((T) prevEntityInfo);
        Span[] currSpans = spansGetter.apply((T) currEntityInfo);
        // The insertion index is the start of the first previous span. When isEmpty reports no
        // previous spans, it falls back to the start of the previous entity's single span.
        int indexToAdd = !RAZConvUtil.isEmpty(prevSpans)?prevSpans[0].getStart():prevEntityInfo.getSpan().getStart();
        QDEntityRemover remover = new QDEntityRemover(queryDetails);
        QDEntityAdder adder = new QDEntityAdder(queryDetails, indexToAdd);
        // If the current entity has no spans while the previous one has both spans and tokens,
        // nothing is removed or added. The previous tokens and spans are passed to
        // spansWithtokenSetter instead.
        if(RAZConvUtil.isEmpty(currSpans) && !RAZConvUtil.isEmpty(prevSpans) && !RAZConvUtil.isEmpty(prevTokens)){
            spansWithtokenSetter.accept(prevTokens, prevSpans);
        }
        else{
            // Removal runs before insertion, while indexToAdd was already taken from the previous
            // spans.
            remover.removeSpans(prevSpans);
            adder.addSpans(currSpans, currTokens, spansSetter);
        }
    }
    public<T> void replaceSpanAndToken(Function<T, String[]> tokensGetter, Function<T, Span> spanGetter, Consumer<Span> spanSetter ){
        Span prevSpan = spanGetter.apply((T) prevEntityInfo);
        Span currSpan = spanGetter.apply((T) currEntityInfo);
        String[] currTokens = tokensGetter.apply((T) currEntityInfo);
        // Without a previous span nothing is done, so the current span is never added.
        if(prevSpan != null){
            QDEntityAdder adder = new QDEntityAdder(queryDetails, prevSpan.getStart());
            QDEntityRemover remover = new QDEntityRemover(queryDetails);
            remover.removeSpan(prevSpan);
            adder.addSpan(currSpan, currTokens, spanSetter);
        }
    }
}
