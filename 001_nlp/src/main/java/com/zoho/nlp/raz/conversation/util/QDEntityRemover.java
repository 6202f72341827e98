/*
 * Deletes token ranges from a QueryDetails. Each removal cuts tokens out of the original token
 * array, drops the NER tags inside the range, shifts later tags left, and then has QDModifier
 * adjust the rest of the query details for the same range. removeSpan removes one span's range.
 * removeSpans repeatedly removes the first span of its array and recomputes the rest, so the spans
 * given must index that same token array. The wrapped QueryDetails is changed in place.
 */
package com.zoho.nlp.raz.conversation.util;

import com.zoho.nlp.conversation.Action;
import com.zoho.nlp.raz.dataholder.core.QueryDetails;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import opennlp.tools.util.Span;

public class QDEntityRemover {

    QueryDetails queryDetails;

    public QueryDetails getQueryDetails() {
        return queryDetails;
    }

    public void setQueryDetails(QueryDetails queryDetails) {
        this.queryDetails = queryDetails;
    }

    public QDEntityRemover(QueryDetails queryDetails) {
        this.queryDetails = queryDetails;
    }

    /**
     * The first pass runs with start = end = -1, which removes nothing and only rebuilds the same
     * spans. Each later pass drops the span just removed and shifts the rest by its length, so the
     * next spans[0] already points at positions in the shrunk token array. For example, with spans
     * [1,3) and [4,5), [1,3) is removed, [4,5) becomes [2,3) and is removed next. The counter
     * stops the loop after 1000 passes.
     */
    public void removeSpans(Span[] spans) {
        int start = -1;
        int end = -1;
        if (spans != null) {
            int counter = 0;
            int limit = 1000;
            while (((spans = removeNERSpans(spans, start, end)).length > 0) && (counter < limit)) {
                ++counter;
                start = spans[0].getStart();
                end = spans[0].getEnd();
                remove(queryDetails, start, end);
            }
        }
    }

    public void removeSpan(Span span) {
        if (span != null) {
            remove(queryDetails, span.getStart(), span.getEnd());
        }
    }

    /**
     * Tokens [start,end) are cut first, then NER tags are updated, then QDModifier is told of the
     * REMOVE. A range outside the token list makes subList throw. Any exception is only logged,
     * and steps finished before it stay applied.
     */
    private void remove(QueryDetails qd, int start, int end) {
        try {
            List<String> tokenList = RAZConvUtil.toList(qd.getOrgTokens());
            tokenList.subList(start, end).clear();
            String[] tokenArr = new String[tokenList.size()];
            qd.setOrgTokens(tokenList.toArray(tokenArr));
            Span[] spanArr = removeNERSpans(qd.getNERTags(), start, end);
            qd.setNERTags(spanArr);
            QDModifier qDModifier = new QDModifier(qd, Action.REMOVE, start, end);
            qDModifier.modifyQueryDetails();
        } catch (Exception e) {
            Logger.getLogger(QDEntityRemover.class.getName()).log(Level.WARNING, null, e);
        }
    }

    /**
     * Removes only the first run of consecutive spans lying wholly inside [start,end) and shifts
     * the spans starting at or after end left by end - start. For example, [0,1), [1,3) and [3,4) with range [1,3)
     * give [0,1) and [1,2).
     */
    private Span[] removeNERSpans(Span[] nerSpans, int start, int end) {
        List<Span> spanList = RAZConvUtil.toList(nerSpans);
        int spans = spanList.size();
        int i = 0;
        while (i < spans) {
            Span span = spanList.get(i);
            int st = span.getStart();
            int ed = span.getEnd();
            // A span that covers only part of the range is kept as it is, because
            // modifySpanRangeAfterRemove shifts only spans starting at or after end.
            if ((st < start) || (ed > end)) {
                spanList.set(i, modifySpanRangeAfterRemove(span, start, end));
                ++i;
                continue;
            }

            int index = i;

            while ((i < spans) && ((span = spanList.get(i)) != null) && (span.getStart() >= start) && (span.getEnd() <= end)) {
                ++i;
            }

            for (int j = i; j < spans; ++j) {
                Span temp = spanList.get(j);
                temp = modifySpanRangeAfterRemove(temp, start, end);
                spanList.set(j, temp);
            }

            // Removing at the same index i - index times deletes the whole run, because each
            // removal moves the next element down to index.
            for (int j = index; j < i; ++j) {
                spanList.remove(index);
            }
            break;
        }

        Span[] spanArr = new Span[spanList.size()];
        return spanList.toArray(spanArr);
    }

    /**
     * Length, type and probability are kept; for example, [5,7) after removing [1,3) becomes
     * [3,5). A null span, or one starting before end, is returned unchanged.
     */
    public static Span modifySpanRangeAfterRemove(Span span, int start, int end) {
        if ((span != null) && (span.getStart() >= end)) {
            int ts = span.getStart() - (end - start);
            int te = ts + (span.getEnd() - span.getStart());
            return new Span(ts, te, span.getType(), span.getProb());
        }
        return span;
    }

}
