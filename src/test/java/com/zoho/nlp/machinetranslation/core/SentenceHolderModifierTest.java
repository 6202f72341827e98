/*
 * Checks that replacing the token under one span with a translated phrase rewrites the user query
 * and moves the spans. The replaced span widens to the phrase's token count, later spans shift by
 * the difference, and earlier spans stay as they were.
 */
package com.zoho.nlp.machinetranslation.core;

import static org.junit.Assert.assertEquals;

import com.zoho.nlp.querydetails.Sentence;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import opennlp.tools.util.Span;

import org.junit.Test;

public class SentenceHolderModifierTest {

	@Test
	public void translatedTokenReplacesTheSpanAndShiftsLaterSpans() {
		Sentence sentence = new Sentence();
		sentence.setUserQuery("ventas por region");
		// Spans are token indexes with an exclusive end. The list must be mutable, because the
		// method writes the moved spans back into it.
		List<Span> spans = new ArrayList<>(Arrays.asList(new Span(0, 1, "measure"), new Span(1, 2, "connector"), new Span(2, 3, "dimension")));
		SentenceDetailsHolder holder = new SentenceDetailsHolder(sentence, spans.toArray(new Span[0]), new Span[0]);
		// Traced: "por" at span 1 becomes the two tokens "grouped by", so span (1,2) grows to
		// (1,3) and the later span (2,3) shifts by one to (3,4).
		SentenceHolderModifier.updateSentenceHoldertWithReplaceableToken(spans, 1, "grouped by", holder);
		assertEquals("ventas grouped by region", holder.getSentence().getUserQuery());
		assertEquals(new Span(1, 3, "connector"), spans.get(1));
		assertEquals(new Span(3, 4, "dimension"), spans.get(2));
		assertEquals(new Span(0, 1, "measure"), spans.get(0));
	}
}
