/*
 * Static helpers for conversation handling over OpenNLP spans and token arrays. They rebuild a
 * sentence from spans with list joiners, merge adjacent spans into ranges, and compare token
 * arrays after lowercasing and stemming. They also find NER tags that no QueryDetails entity uses
 * and map tokens to standard function names. toList, which QDEntityAdder and QDEntityRemover also
 * call, turns a null array into an empty list and otherwise returns a modifiable copy.
 */
package com.zoho.nlp.raz.conversation.util;

import com.zoho.nlp.querydetails.QDEntityInfo;
import com.zoho.nlp.querydetails.QueryDetails;
import com.zoho.nlp.raz.interpretation.EntityFunction;
import com.zoho.nlp.raz.util.DataModelProcessorUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import opennlp.tools.util.Span;

public class RAZConvUtil {

    /**
     * The text up to the first span's end is copied. For each later span, the tokens since the
     * previous span's end are added, preceded by ", " when it starts right where the previous span
     * ended with the same non-null type, or "and " when the types differ. For example, tokens
     * [sales, east, west, north] with spans [1,2) region, [2,3) region, [3,4) city give "sales
     * east , west and north". Tokens after the last span are dropped, and null or empty spans give
     * "".
     */
    public static String formSentence(Span[] spans, String[] tokens) {
        String sentence = new String();
        if ((spans != null) && (spans.length > 0)) {
            Span prev = spans[0];
            int lastIndex = prev.getEnd();
            sentence = sentence + String.join(" ", Arrays.copyOfRange(tokens, 0, lastIndex));
            for (int i = 1; i < spans.length; i++) {
                Span span = spans[i];
                int start = span.getStart();
                int end = span.getEnd();
                String type = span.getType();
                sentence = sentence + " ";
                if (start == prev.getEnd()) {
                    if ((type != null) && (prev.getType() != null) && type.equals(prev.getType())) {
                        sentence = sentence + ", ";
                    } else {
                        sentence = sentence + "and ";
                    }
                }
                sentence = sentence + String.join(" ", Arrays.copyOfRange(tokens, lastIndex, end));
                lastIndex = end;
                prev = span;
            }
        }
        return sentence.trim().toLowerCase();
    }

    /**
     * Spans are grouped in list order, and one that starts at the previous end or one token after
     * it joins the current range, with types dropped. For example, [0,1), [1,2), [3,5), [7,8) give
     * [0,5) and [7,8). An empty list gives an empty result.
     */
    public static List<Span> getRange(List<Span> spans) {
        List<Span> entitySpans = new ArrayList<>();
        if (!spans.isEmpty()) {
            int start = java.lang.Integer.MAX_VALUE;
            int end = java.lang.Integer.MIN_VALUE;

            // -1 marks that no span has been seen yet
            int prev = -1;

            for (Span span : spans) {
                int spanStart = span.getStart();
                int spanEnd = span.getEnd();
                if ((prev == -1) || (spanStart == prev) || (spanStart == prev + 1)) {
                    if (spanStart < start) {
                        start = spanStart;
                    }
                    if (spanEnd > end) {
                        end = spanEnd;
                    }
                    prev = spanEnd;
                } else {
                    entitySpans.add(new Span(start, end));
                    start = spanStart;
                    end = spanEnd;
                    prev = end;
                }
            }
            entitySpans.add(new Span(start, end));
        }
        return entitySpans;
    }

    /**
     * A null array becomes an empty list, so the fallback [0,0) is returned.
     */
    public static Span getFirstMeasureSpan(Span[] spans) {
        return toList(spans).stream()
                .filter(span -> span.getType().equals("measure"))
                .findFirst().orElse(new Span(0, 0));
    }

    /**
     * A null array counts as empty.
     */
    public static <T> Boolean isEmpty(T[] arr) {
        return arr != null ? arr.length == 0 : true;
    }

    /**
     * Arrays.asList throws on a null array; that exception is caught, so null gives an empty list.
     * Copying into a new ArrayList lets callers add and remove elements, which the fixed-size
     * asList view does not allow.
     */
    public static <T> List<T> toList(T[] entries) {
        try {
            List<T> listEntries = new ArrayList<>();
            listEntries.addAll(Arrays.asList(entries));
            return listEntries;
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    /**
     * Both arrays are lowercased in place, so the caller's arrays change, and they are then
     * compared after DataModelProcessorUtil.getStemmedTokens. If either array is null, nothing is
     * changed, and the result is true only when both are null.
     */
    public static Boolean isEqual(String[] xEntries, String[] yEntries) {
        if ((xEntries != null) && (yEntries != null)) {
            for (int i = 0; i < xEntries.length; i++) {
                xEntries[i] = xEntries[i].toLowerCase();
            }
            for (int i = 0; i < yEntries.length; i++) {
                yEntries[i] = yEntries[i].toLowerCase();
            }
            xEntries = DataModelProcessorUtil.getStemmedTokens(xEntries);
            yEntries = DataModelProcessorUtil.getStemmedTokens(yEntries);
        }
        return Arrays.equals(xEntries, yEntries);
    }

    /**
     * Tags are matched by start index alone, so a tag counts as used when any entity span starts
     * at the same token, even if its end or type differ. Null entity spans are skipped, and the
     * order of the NER tags is kept.
     */
    public static Span[] getUnusedSpans(QueryDetails qd) {
        List<Span> usedSpans = new ArrayList<>();
        applyForAllQDSpans(qd, (span) -> usedSpans.add(span));
        List<Span> allSpans = toList(qd.getNERTags());

        Set<Integer> foundSpansSet = usedSpans.stream().filter(t -> t != null).map(Span::getStart).collect(Collectors.toSet());

        Predicate<Span> p = e -> !foundSpansSet.contains(e.getStart());
        List<Span> matched = allSpans.stream().filter(p).collect(Collectors.toList());

        Span[] unUsedSpans = new Span[matched.size()];
        return matched.toArray(unUsedSpans);
    }

    /**
     * Both overloads feed one generic walker, which picks the call form at run time by checking
     * whether c is a Consumer.
     */
    public static void applyForAllQDSpans(QueryDetails qd, Consumer<Span> c) {
        applyForAllQDSpansOfEntity(qd, c);
    }

    public static void applyForAllQDSpans(QueryDetails qd, BiConsumer<Span, QDEntityInfo> c) {
        applyForAllQDSpansOfEntity(qd, c);
    }

    /**
     * Null entities are skipped, and each entity's spans are visited in its stream order.
     */
    private static <T> void applyForAllQDSpansOfEntity(QueryDetails qd, T c) {
        qd.stream().forEach(entity -> {
            if (entity != null) {
                entity.spanStream().forEach(span -> {
                    applySpanAndEntity(c, span, entity);
                });
            }
        });
    }

    private static <T> void applySpanAndEntity(T c, Span span, QDEntityInfo entity) {

        if (c instanceof Consumer) {
            ((Consumer) c).accept(span);
        } else {
            ((BiConsumer) c).accept(span, entity);
        }

    }

    /**
     * Null input gives null, not an empty array; each row goes through the one-dimensional
     * overload.
     */
    public static String[][] getStandardizedTokens(String[][] tokens) {
        String[][] stdTokensArr = null;
        if (tokens != null) {
            stdTokensArr = new String[tokens.length][];
            for (int i = 0; i < tokens.length; i++) {
                stdTokensArr[i] = getStandardizedTokens(tokens[i]);
            }
        }
        return stdTokensArr;
    }

    public static String[] getStandardizedTokens(String[] tokens) {
        String[] stdTokens = null;
        if (tokens != null) {
            stdTokens = new String[tokens.length];
            for (int i = 0; i < tokens.length; i++) {
                stdTokens[i] = getStandardizedToken(tokens[i]);
            }
        }
        return stdTokens;
    }

    /**
     * Takes the first value returned by EntityFunction.getTranslatedFunctions, or keeps the token
     * when there is none.
     */
    public static String getStandardizedToken(String token) {
        Iterator<String> it = EntityFunction.getTranslatedFunctions(token).iterator();
        return it.hasNext() ? it.next() : token;
    }

}
