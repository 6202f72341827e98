/*
 * Shifts the spans held in a QueryDetails after a token range from start to end has been added or
 * removed. modifyQueryDetails passes this modifier to the criteria, dimension, measure and wh-type
 * handlers. The private modify method delegates to the adder's or remover's range adjustment,
 * depending on action. After the handlers run, the sentence's derived token and query fields are
 * rebuilt from the tokenized tokens, so any earlier stemming or standardization is replaced.
 */
package com.zoho.nlp.raz.conversation.util;

import com.zoho.nlp.conversation.Action;
import com.zoho.nlp.raz.conversation.entityhandler.CriteriaHandler;
import com.zoho.nlp.raz.conversation.entityhandler.DimensionHandler;
import com.zoho.nlp.raz.conversation.entityhandler.MeasureHandler;
import com.zoho.nlp.raz.conversation.entityhandler.WhTypeHandler;
import com.zoho.nlp.querydetails.QueryDetails;
import com.zoho.nlp.querydetails.Sentence;
import com.zoho.nlp.raz.querydetails.RAZQueryDetails;

import java.util.function.Consumer;

import opennlp.tools.util.Span;

/**
 * This class is used to modify QueryDetails Spans after adding or removing new these. This modification is done in {@link Action#ADD} and {@link Action#REMOVE}.
 *
 */
public class QDModifier {
    /**
     * Only ADD and REMOVE change spans in modify; any other action returns each span unchanged.
     */
    private Action action;
    private int start;
    private int end;
    private QueryDetails queryDetails;
    public QDModifier(QueryDetails queryDetails, Action action, int start, int end) {
        this.queryDetails = queryDetails;
        this.action = action;
        this.start = start;
        this.end = end;
    }

    public QueryDetails getQueryDetails() {
        return queryDetails;
    }
    public void setQueryDetails(QueryDetails queryDetails) {
        this.queryDetails = queryDetails;
    }
    public Action getAction() {
        return action;
    }
    public void setAction(Action action) {
        this.action = action;
    }
    public int getStart() {
        return start;
    }
    public void setStart(int start) {
        this.start = start;
    }
    public int getEnd() {
        return end;
    }
    public void setEnd(int end) {
        this.end = end;
    }

    /**
     * A null span skips the consumer, so the stored value is not overwritten.
     */
    public void modifySpan(Span span, Consumer<Span> consumer){
        if(span != null) {
            span = modify(span);
            consumer.accept(span);
        }
    }
    /**
     * The results go into a new array of the same length, which is then passed to the consumer. A
     * null or empty array skips the consumer entirely.
     */
    public void modifySpans(Span[] spans, Consumer<Span[]> consumer){
        if(spans !=null && spans.length > 0){
            int i=0;
            Span[] fSpans = new Span[spans.length];
            for(Span fSpan: spans){
                fSpans[i++] = modify(fSpan);
            }
            consumer.accept(fSpans);
        }
    }
    private Span modify(Span span){
        switch(getAction()){
            case ADD:
                span = QDEntityAdder.modifySpanRangeAfterAdd(span, getStart(), getEnd());
                break;
            case REMOVE:
                span = QDEntityRemover.modifySpanRangeAfterRemove(span, getStart(), getEnd());
                break;
            default:
                break;
        }
        return span;
    }
    public void modifyQueryDetails(){
        // The casts require a RAZQueryDetails; any other QueryDetails type throws
        // ClassCastException here.
        CriteriaHandler.modifySpans((RAZQueryDetails) queryDetails, this);
        DimensionHandler.modifySpans((RAZQueryDetails) queryDetails, this);
        MeasureHandler.modifySpans((RAZQueryDetails) queryDetails, this);
        WhTypeHandler.modifySpans((RAZQueryDetails) queryDetails, this);
        setTokensDetails(queryDetails);
    }
    private void setTokensDetails(QueryDetails qd) {
        // If there are no tokenized tokens, every query field below is set to an empty string.
        String query = new String();
        if (qd.getSentence().getTokensAfterTokenization() != null) {
            query = String.join(" ", qd.getSentence().getTokensAfterTokenization());
        }
        // Chunk spans are cleared rather than shifted.
        qd.setChunkSpan(new Span[0]);
        Sentence sentence = qd.getSentence();
        // Standardized and stemmed tokens become the same array as the tokenized tokens. The four
        // query strings all become those tokens joined with single spaces.
        sentence.setStandardizedTokens(sentence.getTokensAfterTokenization());
        sentence.setStemmedTokens(sentence.getTokensAfterTokenization());
        sentence.setQueryFromStemmedTokens(query);
        sentence.setStandardizedQuery(query);
        sentence.setUserQuery(query);
        sentence.setQueryFromStandardizedTokens(query);
    }

}
