/*
 * Tests ASInterpreter.getModifiedASSpansUsingPrevASSpans. Current spans whose token is unchanged
 * from the previous spans take the previous span type, matching "sales" to "Sales" regardless of
 * case. Tokens with no previous counterpart keep their type and validity.
 */
package com.zoho.nlp.raz.autosuggestion.interpretation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.zoho.nlp.autosuggestion.datastructure.ASSpan;

import org.junit.Test;

public class ASInterpreterPrevSpansTest {

    /**
     * Each span is one position wide, starting at start; validity is set separately.
     */
    private static ASSpan span(int start, String type, String value, boolean valid) {
        ASSpan asSpan = new ASSpan(start, start + 1, type, value);
        asSpan.setValidToken(valid);
        return asSpan;
    }

    @Test
    public void unchangedTokensTakeThePreviousSpanTypes() {
        ASSpan[] prevSpans = {span(0, "measurefunction", "total", true), span(1, "whitespace", " ", false), span(2, "measure", "Sales", true)};
        ASSpan[] currentSpans = {span(0, "other", "total", false), span(1, "other", " ", false), span(2, "other", "sales", false),
                span(3, "other", " ", false), span(4, "other", "by", false)};

        // The result has one span for each current span; the previous array is shorter here.
        ASSpan[] refined = new ASInterpreter().getModifiedASSpansUsingPrevASSpans(currentSpans, prevSpans);

        assertEquals(5, refined.length);
        assertEquals("measurefunction", refined[0].getSpanType());
        // "sales" took the "measure" type of "Sales" despite the different case.
        assertEquals("measure", refined[2].getSpanType());
        assertEquals("other", refined[4].getSpanType());
        // "by" had no previous span, so it stays "other" and invalid.
        assertFalse(refined[4].isValidToken());
    }
}
