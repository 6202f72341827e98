package com.zoho.nlp.raz.confusion;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import opennlp.tools.util.Span;

import org.junit.Test;

public class RAZResolveConfusionsImplTest
{
	// "average" is tagged both measure and function; the column right after it makes it a function.
	@Test
	public void functionBeforeColumnBecomesFunction()
	{
		String[] tokens = {"average", "sales", "by", "region"};
		Span[] spans = {new Span(0, 1, "measure"), new Span(0, 1, "function"), new Span(1, 2, "measure"), new Span(3, 4, "dimension")};
		RAZResolveConfusionsImpl resolver = new RAZResolveConfusionsImpl();

		Span[] resolved = resolver.resolveNERConfusions(tokens, spans, new Span[0]);

		assertArrayEquals(new Span[]{new Span(0, 1, "function"), new Span(1, 2, "measure"), new Span(3, 4, "dimension")}, resolved);
		assertTrue(resolver.hasConfusingColumns());
	}

	// "East" is tagged both dimension and criteria; the connector "in" before it picks criteria.
	@Test
	public void criteriaAfterConnectorBecomesCriteria()
	{
		String[] tokens = {"sales", "in", "East"};
		Span[] spans = {new Span(0, 1, "measure"), new Span(2, 3, "dimension"), new Span(2, 3, "criteria")};

		Span[] resolved = new RAZResolveConfusionsImpl().resolveNERConfusions(tokens, spans, new Span[0]);

		assertEquals(2, resolved.length);
		assertEquals("criteria", resolved[1].getType());
		assertEquals(2, resolved[1].getStart());
	}

	// "month" tagged both function and datefunction matches no rule and no NER span: it stays.
	@Test
	public void unresolvedGroupKeepsItsSpan()
	{
		String[] tokens = {"sales", "by", "month"};
		Span[] spans = {new Span(0, 1, "measure"), new Span(2, 3, "function"), new Span(2, 3, "datefunction")};

		Span[] resolved = new RAZResolveConfusionsImpl().resolveNERConfusions(tokens, spans, new Span[0]);

		assertArrayEquals(new Span[]{new Span(0, 1, "measure"), new Span(2, 3, "datefunction")}, resolved);
	}
}
