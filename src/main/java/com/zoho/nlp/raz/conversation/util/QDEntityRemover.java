package com.zoho.nlp.raz.conversation.util;

import com.zoho.nlp.conversation.Action;
import com.zoho.nlp.querydetails.QDEntityInfo;
import com.zoho.nlp.querydetails.QueryDetails;
import com.zoho.nlp.querydetails.Sentence;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.logging.Level;
import java.util.logging.Logger;

import opennlp.tools.util.Span;

/**
 * To remove query details entities based on certain conditions
 *
 */
public class QDEntityRemover {

  QueryDetails            queryDetails;
  private QDEntityInfo[]  prevEntities;
  private QDEntityInfo[]  currEntities;

  public QueryDetails getQueryDetails() {
    return queryDetails;
  }

  public QDEntityInfo[] getPrevEntities() {
    return prevEntities;
  }

  public void setPrevEntities(QDEntityInfo[] prevEntities) {
    this.prevEntities = prevEntities;
  }

  public QDEntityInfo[] getCurrEntities() {
    return currEntities;
  }

  public void setCurrEntities(QDEntityInfo... currEntities) {
    this.currEntities = currEntities;
  }

  public void setQueryDetails(QueryDetails queryDetails) {
    this.queryDetails = queryDetails;
  }
  
  public void setEntities(QDEntityInfo[] prev, QDEntityInfo... curr) {
    setPrevEntities(prev);
    setCurrEntities(curr);
  }

  public QDEntityRemover(QueryDetails queryDetails) {
    this.queryDetails = queryDetails;
  }

  /**
   * Removes each span's tokens from the query details, one span at a time. Each pass drops the
   * span just removed and shifts later spans back by its length, so the next span's indices match
   * the shortened token list. The first pass uses -1 and -1, which match no span and leave the
   * spans as given.
   */
  public void removeSpans(Span[] spans) {
    int start = -1, end = -1;
    if( spans != null ) {
      // The limit of 1000 ends the loop if the list stops shrinking, as when the first entry is
      // null and no range is removed.
      int counter = 0, limit = 1000;

      while ((spans = removeNERSpans(spans, start, end)) != null && spans.length > 0 && counter < limit) {
        counter++;
        if (spans[0] != null) {
          start = spans[0].getStart();
          end = spans[0].getEnd();
          remove(queryDetails, start, end);
        }
      }
    }
  }

  public void removeSpan(Span span) {
    if (span != null) {
      remove(queryDetails, span.getStart(), span.getEnd());
    }
  }

  /**
   * Based on the given start and end indices, this method will remove them and modify the
   * queryDetails
   * 
   * @param qd
   *          - query details
   * @param start
   *          - starting index of tokens to be removed
   * @param end
   *          - ending index of tokens to be removed
   */
  private void remove(QueryDetails qd, int start, int end) {
    try {
      Sentence sentence = qd.getSentence();
      // toList must give a list that supports removal, since a sub-range of it is cleared. Span
      // ends are exclusive: with tokens [a,b,c,d,e], start 1 and end 3 clear b and c, leaving
      // [a,d,e].
      List<String> tokenList = RAZConvUtil.toList(sentence.getTokensAfterTokenization());
      tokenList.subList(start, end).clear();
      String[] tokenArr = new String[tokenList.size()];
      sentence.setTokensAfterTokenization(tokenList.toArray(tokenArr));

      // NER tags are adjusted with the same range so that they keep pointing at the same tokens
      // after the removal.
      Span[] spanArr = removeNERSpans(qd.getNERTags(), start, end);
      qd.setNERTags(spanArr);

      QDModifier qDModifier = new QDModifier(qd, Action.REMOVE, start, end);
      qDModifier.modifyQueryDetails();
    } catch (Exception e) {
      // Any failure is logged and swallowed. A failure after the tokens are set leaves the shorter
      // token list in place.
      Logger.getLogger(QDEntityRemover.class.getName()).log(Level.WARNING, null, e);
    }
  }

  /**
   * This method will remove the spans that are within the range of start and end. It will also
   * modify the ranges of spans if they are falling after the end index
   * 
   * @param nerSpans
   *          - spans, on which the removal and modification will happen. NOTE : if the span is
   *          falling after the end index, then this will shift its start and end indices back by
   *          the length of the removed range
   * @param start
   *          - starting index of spans to be removed
   * @param end
   *          - ending index of spans to be removed
   * @return - NER spans after removal & modification
   */
  private Span[] removeNERSpans(Span[] nerSpans, int start, int end) {
    List<Span> spanList = RAZConvUtil.toList(nerSpans);
    Span span;
    int spans = spanList.size();
    for (int i = 0; i < spans; i++) {
      span = spanList.get(i);
      if (span != null) {
        int st = span.getStart();
        int ed = span.getEnd();
        // Only the first run of consecutive spans lying fully inside start..end is removed. The
        // run ends at a null span or at one outside the range, so a contained span after a gap
        // stays in the list.
        if (st >= start && ed <= end) {
          int index = i;
          while (i < spans && ((span = spanList.get(i)) != null)) {
            st = span.getStart();
            ed = span.getEnd();
            if (st >= start && ed <= end) {
              i++;
            } else {
              break;
            }
          }

          // Spans from the end of the run onward are shifted before the run is deleted, while j
          // still indexes the unchanged list.
          for (int j = i; j < spans; j++) {
            Span temp = spanList.get(j);
            temp = modifySpanRangeAfterRemove(temp, start, end);
            spanList.set(j, temp);
          }

          // Removing at the same index deletes the whole run, because each removal moves the next
          // element into that slot.
          for (int j = index; j < i; j++) {
            spanList.remove(index);
          }
          break;
        }
        spanList.set(i, modifySpanRangeAfterRemove(span, start, end));
      }
    }

    Span[] spanArr = new Span[spanList.size()];
    return spanList.toArray(spanArr);
  }

  /**
   * This method is to remove ones removable spans & tokens and modify all spans and tokens
   * underneath
   * 
   * @param          <T> - Class type of each entity such as QDCriteria, QDMeasure, QDDimension
   * @param prevEntities
   *          - previous entities from which we compare with current entity
   * @param currEntity
   *          - current entity whose tokens will be matched with previous entities to remove these
   *          tokens from the previous entities
   * @param tokensGetter
   *          - getter method to fetch the tokens from both previous and current entity
   * @param spansGetter
   *          - getter method to fetch the spans from previous entity only
   * @param spansWithtokenSetterFn
   *          - setter method to set both spans & tokens after we completed the removal
   * @param standardizerFn - method to standardize the tokens to Set<String>
   */
  public <T> void removeSpansAndTokens(T[] prevEntities, T currEntity, Function<T, 
      String[][]> tokensGetter, Function<T, Span[]> spansGetter, Function<T, 
      BiConsumer<String[][], Span[]>> spansWithtokenSetterFn, Function<String[][], 
      Set<String>> standardizerFn) {
    // prevEntities must not be null. Every previous entity is checked against the same current
    // entity.
    for (T prev : prevEntities) {
      removeSpansAndTokens(prev, currEntity, tokensGetter, spansGetter, spansWithtokenSetterFn,
          standardizerFn);
    }
  }

  /**
   * This method is to remove ones removable spans & tokens and modify all spans and tokens
   * underneath
   * 
   * @param          <T> - Class type of each entity such as QDCriteria, QDMeasure, QDDimension
   * @param prev
   *          - previous entity whose tokens and spans will be removed, if there is any match with
   *          the current entity
   * @param currEntity
   *          - current entity whose tokens are matched against the previous entity
   * @param tokensGetter
   *          - getter method to fetch the tokens from both previous and current entity
   * @param spansGetter
   *          - getter method to fetch the spans from previous entity only
   * @param spansWithtokenSetterFn
   *          - setter method to set both spans & tokens after we completed the removal
   * @param standardizerFn
   *          - method to standardize the tokens to Set<String>
   */
  public <T> void removeSpansAndTokens(T prev, T currEntity, Function<T, 
      String[][]> tokensGetter, Function<T, Span[]> spansGetter, Function<T, 
      BiConsumer<String[][], Span[]>> spansWithtokenSetterFn, Function<String[][], 
      Set<String>> standardizerFn) {
    // Both sides are standardized before comparing, so a match is on standardized tokens.
    Set<String> tokens = standardizerFn.apply(tokensGetter.apply(currEntity));
    String[][] tkns = tokensGetter.apply(prev);
    Span[] prevSpans = spansGetter.apply(prev);
    int i = 0, removed = 0;
    // Each token row of prev is standardized on its own, so its position indexes the rows and
    // spans of prev.
    for (String[] row : tkns) {
      if (!Collections.disjoint(tokens, standardizerFn.apply(new String[][] { row }))) {
        // The entity's own tokens and spans are replaced first. Then the matched span's tokens are
        // removed from the sentence.
        // The local rows and spans then drop that entry, and later spans are shifted to match the
        // shortened sentence.
        int idx = i - removed++;
        Span span = prevSpans[idx];
        removeSpansAndTokens(tkns, prevSpans, spansWithtokenSetterFn.apply(prev), idx);
        removeSpan(span);
        List<String[]> tknsList = RAZConvUtil.toList(tkns);
        tknsList.remove(idx);
        tkns = tknsList.toArray(new String[tknsList.size()][]);
        List<Span> spanList = RAZConvUtil.toList(prevSpans);
        spanList.remove(idx);
        for (int j = 0; span != null && j < spanList.size(); j++) {
          spanList.set(j, modifySpanRangeAfterRemove(spanList.get(j), span.getStart(), span.getEnd()));
        }
        prevSpans = spanList.toArray(new Span[spanList.size()]);
      }
      i++;
    }
  }

  /**
   * Removes entry i from the parallel token rows and spans and hands both to the setter. Both
   * arrays must have the same length, and i must be below it.
   */
  private void removeSpansAndTokens(String[][] tokens, Span[] spans, BiConsumer<String[][], 
      Span[]> spansWithtokenSetter, int i) {
    List<Span> spanList = RAZConvUtil.toList(spans);
    List<String[]> tknsList = RAZConvUtil.toList(tokens);

    spanList.remove(i);
    tknsList.remove(i);

    // An empty result is passed on as null rather than as an empty array.
    tokens = tknsList.size() > 0 ? tknsList.toArray(new String[tknsList.size()][]) : null;
    spans = spanList.size() > 0 ? spanList.toArray(new Span[tknsList.size()]) : null;
    spansWithtokenSetter.accept(tokens, spans);
  }

  /**
   * Shifts a span that starts at or after end back by the removed length, keeping its length, type
   * and probability. For example, removing 1..3 moves span 5..7 to 3..5. Null spans and spans
   * starting before end, including overlapping ones, are returned as given.
   */
  public static Span modifySpanRangeAfterRemove(Span span, int start, int end) {
    if (span != null && span.getStart() >= end) {
      int ts = span.getStart() - (end - start);
      int te = ts + (span.getEnd() - span.getStart());
      return new Span(ts, te, span.getType(), span.getProb());
    }

    return span;
  }
}
