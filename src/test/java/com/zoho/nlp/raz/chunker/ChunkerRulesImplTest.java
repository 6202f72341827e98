/*
 * Tests MultiLanguageChunkerRulesImpl, which takes tokens, entity spans and chunk spans and
 * returns the chunk spans after its rules have dealt with entities that no chunk covers.
 */
package com.zoho.nlp.raz.chunker;

import static org.junit.Assert.assertArrayEquals;

import opennlp.tools.util.Span;

import org.junit.Test;

public class ChunkerRulesImplTest {

	@Test
	public void ungroupedEntityAfterMeasureJoinsItsGroup() {
		String[] tokens = {"sales", "of", "east"};
		// The criteria entity at token 2 is in no chunk, and the measure before it is in group1.
		Span[] ner = {new Span(0, 1, "measure"), new Span(2, 3, "criteria")};
		Span[] chunks = {new Span(0, 1, "group1")};
		Span[] updated = new MultiLanguageChunkerRulesImpl(tokens, ner, chunks).getUpdatedChunkSpans();
		// The rule gives the ungrouped entity its own span labelled with the measure's group,
		// appended after the existing chunk.
		assertArrayEquals(new Span[] {new Span(0, 1, "group1"), new Span(2, 3, "group1")}, updated);
	}

	@Test
	public void ungroupedEntityAfterDimensionStaysUngrouped() {
		String[] tokens = {"region", "east"};
		Span[] ner = {new Span(0, 1, "dimension"), new Span(1, 2, "criteria")};
		Span[] chunks = {new Span(0, 1, "group1")};
		Span[] updated = new MultiLanguageChunkerRulesImpl(tokens, ner, chunks).getUpdatedChunkSpans();
		// After a dimension nothing is added, so the result equals the input chunks.
		assertArrayEquals(chunks, updated);
	}
}
