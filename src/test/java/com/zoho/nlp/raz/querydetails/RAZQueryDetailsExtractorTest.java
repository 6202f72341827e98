/*
 * Checks how the extractor turns NER spans and chunk spans over a token list into measures,
 * dimensions and criteria. A helper builds query details from tokens, with every Sentence text
 * form set to the space-joined query and empty inputs for the other spans and the metadata map.
 * Each test runs extract, hands the list back through setQdEntityInfoList, and only then reads the
 * getters. Spans are token indices with an exclusive end, and chunks carrying the same label make
 * one group.
 */
package com.zoho.nlp.raz.querydetails;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.querydetails.QDEntityInfo;
import com.zoho.nlp.querydetails.Sentence;
import com.zoho.nlp.raz.dataholder.core.QDCriteria;
import com.zoho.nlp.raz.dataholder.core.QDDimension;
import com.zoho.nlp.raz.dataholder.core.QDMeasure;

import java.util.HashMap;
import java.util.List;

import opennlp.tools.util.Span;

import org.junit.Test;

public class RAZQueryDetailsExtractorTest {

	/**
	 * Builds details for the given tokens; the query string is the tokens joined by single spaces,
	 * e.g. "total sales by region".
	 */
	private static RAZQueryDetails queryDetails(String[] tokens, Span[] ner, Span[] chunks) {
		String query = String.join(" ", tokens);
		Sentence sentence = new Sentence(query, query, query, query, tokens, tokens, tokens);
		return new RAZQueryDetails(sentence, ner, chunks, new Span[0], new HashMap<Span, MetaDataInfo[]>(), new Span[0]);
	}

	@Test
	public void groupedFunctionGoesToItsMeasureAndDimensionStandsAlone() {
		String[] tokens = {"total", "sales", "by", "region"};
		// "total" is tagged as a function, "sales" as a measure and "region" as a dimension; "by"
		// at index 2 carries no tag.
		Span[] ner = {new Span(0, 1, "function"), new Span(1, 2, "measure"), new Span(3, 4, "dimension")};
		// The function and the measure share group1, while the dimension sits alone in group2.
		Span[] chunks = {new Span(0, 1, "group1"), new Span(1, 2, "group1"), new Span(3, 4, "group2")};
		RAZQueryDetails qd = queryDetails(tokens, ner, chunks);
		// The getters read the entity list that is set back here, so it has to be set before
		// measures or dimensions are asked for.
		qd.setQdEntityInfoList(new RAZQueryDetailsExtractor().extract(qd));

		QDMeasure[] measures = qd.getMeasures();
		assertEquals(1, measures.length);
		assertArrayEquals(new String[] {"sales"}, measures[0].getTokens());
		QDDimension[] dimensions = qd.getDimensions();
		assertEquals(1, dimensions.length);
		assertArrayEquals(new String[] {"region"}, dimensions[0].getTokens());
		// The function is folded into its measure and yields no criterion.
		assertEquals(0, qd.getCriterias().length);
	}

	@Test
	public void criteriaInTheGroupOfAMeasureIsRelatedToIt() {
		String[] tokens = {"sales", "of", "east"};
		Span[] ner = {new Span(0, 1, "measure"), new Span(2, 3, "criteria")};
		// "of" has no tag; the measure and the criterion share group1, which is what ties them
		// together.
		Span[] chunks = {new Span(0, 1, "group1"), new Span(2, 3, "group1")};
		RAZQueryDetails qd = queryDetails(tokens, ner, chunks);
		qd.setQdEntityInfoList(new RAZQueryDetailsExtractor().extract(qd));

		QDCriteria[] criterias = qd.getCriterias();
		assertEquals(1, criterias.length);
		// assertSame checks identity: the criterion has to point at the very measure object the
		// details hold.
		assertSame(qd.getMeasures()[0], criterias[0].getRelatedMeasure());
		assertArrayEquals(new String[] {"east"}, criterias[0].getQDCriteriaSubHolders()[0].getUserTokens());
	}

	@Test
	public void groupWithTwoDimensionsIsLeftToTheEntitiesOneByOne() {
		String[] tokens = {"region", "product"};
		Span[] ner = {new Span(0, 1, "dimension"), new Span(1, 2, "dimension")};
		// A single chunk covers both tokens, so two dimensions fall into one group.
		Span[] chunks = {new Span(0, 2, "group1")};
		RAZQueryDetails qd = queryDetails(tokens, ner, chunks);
		List<QDEntityInfo> entities = new RAZQueryDetailsExtractor().extract(qd);
		qd.setQdEntityInfoList(entities);
		assertEquals(2, qd.getDimensions().length);
	}

	@Test
	public void noSentenceGivesNoEntities() {
		// A default-constructed details object has no sentence, and extract returns null rather
		// than an empty list.
		assertNull(new RAZQueryDetailsExtractor().extract(new RAZQueryDetails()));
	}
}
