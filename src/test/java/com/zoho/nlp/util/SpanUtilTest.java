/*
 * Checks SpanUtil on one four-token query with two typed spans: turning them into OpenNLP's inline
 * training markup, and filtering them by type and reading the tokens back.
 */
package com.zoho.nlp.util;

import static org.junit.Assert.assertEquals;

import opennlp.tools.util.Span;

import org.junit.Test;

public class SpanUtilTest {

    private static final String[] TOKENS = {"total", "sales", "by", "region"};
    /**
     * Span ends are exclusive, so (0,2) covers "total sales" and (3,4) covers "region", leaving
     * "by" untagged in the markup.
     */
    private static final Span[] SPANS = {new Span(0, 2, "measure"), new Span(3, 4, "dimension")};

    @Test
    public void spansBecomeOpenNLPTrainingForm() {
        assertEquals("<START:measure> total sales <END> by <START:dimension> region <END>",
                SpanUtil.convertSpanToOpennlp(TOKENS, SPANS).trim());
    }

    @Test
    public void spansAreFilteredByTypeAndReadBack() {
        Span[] measures = SpanUtil.getFilteredNERTagsByType(SPANS, "measure");
        assertEquals(1, measures.length);
        assertEquals("total sales", SpanUtil.getTokenFromSpan(TOKENS, measures[0]));
        assertEquals(0, SpanUtil.getFilteredNERTagsByType(SPANS, "criteria").length);
    }
}
