/*
 * Checks how ASInterpreter.getRefinedOrgSpans maps normalized tokenized spans back onto the user's
 * original text. Each matched token keeps its type and validity but takes the text as the user
 * typed it. The gaps between tokens become spans of their own, and tokens absent from the text are
 * dropped.
 */
package com.zoho.nlp.autosuggestion.interpretation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zoho.nlp.autosuggestion.datastructure.ASSpan;
import com.zoho.nlp.raz.conversation.autosuggestion.ConvASInterpreter;

import org.junit.Test;

public class ASInterpreterTest {

    /**
     * The test relies on getRefinedOrgSpans working with all three constructor arguments of
     * ConvASInterpreter null.
     */
    private final ASInterpreter interpreter = new ConvASInterpreter(null, null, null);

    @Test
    public void refinedSpansTakeTheUsersCasingAndSpacing() {
        // One unknown span holds the raw input, with a double space inside and a trailing space.
        ASSpan[] orgSpans = { new ASSpan(0, 3, "unknown", "Total  Sales by Region ") };
        // The token text is lower-cased and single-spaced, so matching against the original has to
        // ignore case and collapse whitespace.
        ASSpan[] tokenizedSpans = { new ASSpan(0, 2, "measure", "total sales"), new ASSpan(2, 3, "other", "by"),
                new ASSpan(3, 4, "dimension", "region") };
        tokenizedSpans[0].setValidToken(Boolean.TRUE);

        ASSpan[] refined = interpreter.getRefinedOrgSpans(orgSpans, tokenizedSpans);

        // Six spans: Total  Sales, a space, by, a space, Region and the trailing space; each gap
        // between matched tokens is a span of its own.
        assertEquals(6, refined.length);
        assertEquals("Total  Sales", refined[0].getSpanValue());
        assertEquals("measure", refined[0].getSpanType());
        // The validity flag set on the tokenized span is carried over to the refined one.
        assertTrue(refined[0].isValidToken());
        assertEquals(" ", refined[1].getSpanValue());
        assertEquals("by", refined[2].getSpanValue());
        assertEquals("Region", refined[4].getSpanValue());
        assertEquals("dimension", refined[4].getSpanType());
        // The trailing space no token consumed is kept as a last "other" span.
        assertEquals(" ", refined[5].getSpanValue());
        assertEquals("other", refined[5].getSpanType());
    }

    @Test
    public void aTokenThatDoesNotMatchTheTextIsDropped() {
        ASSpan[] orgSpans = { new ASSpan(0, 2, "unknown", "sales east") };
        // revenue appears nowhere in the text, so it yields no span; sales is still matched
        // although its token comes second and is typed criteria.
        ASSpan[] tokenizedSpans = { new ASSpan(0, 1, "measure", "revenue"), new ASSpan(1, 2, "criteria", "sales") };

        ASSpan[] refined = interpreter.getRefinedOrgSpans(orgSpans, tokenizedSpans);

        assertEquals("sales", refined[0].getSpanValue());
        assertEquals("criteria", refined[0].getSpanType());
        // The unmatched rest of the text, leading space included, ends the result.
        assertEquals(" east", refined[refined.length - 1].getSpanValue());
    }
}
