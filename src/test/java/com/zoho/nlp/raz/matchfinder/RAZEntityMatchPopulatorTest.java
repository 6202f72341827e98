/*
 * Tests RAZEntityMatchPopulator on four of its jobs: the order in which entities are matched,
 * which criteria are left for the implicit pass, how many implicit columns each mapper combination
 * gets, and what a measure without tokens returns. Criteria are built by one helper with a fixed
 * span, and tokens are set only when some are given.
 */
package com.zoho.nlp.raz.matchfinder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.dataholder.QDCriteriaType;
import com.zoho.nlp.mapper.EntityInfo;
import com.zoho.nlp.mapper.MapperCombination;
import com.zoho.nlp.querydetails.QDEntityInfo;
import com.zoho.nlp.raz.dataholder.core.QDCriteria;
import com.zoho.nlp.raz.dataholder.core.QDDimension;
import com.zoho.nlp.raz.dataholder.core.QDMeasure;
import com.zoho.nlp.raz.util.RAZConstants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import opennlp.tools.util.Span;

import org.junit.Test;

public class RAZEntityMatchPopulatorTest {

	private final RAZEntityMatchPopulator populator = new RAZEntityMatchPopulator();

	/**
	 * Key tokens are set only when at least one is passed, so the no-token criteria in the
	 * implicit test take whatever QDCriteria holds by default.
	 */
	private static QDCriteria criteria(int id, QDCriteriaType type, String... keyTokens) {
		QDCriteria qdCriteria = new QDCriteria();
		qdCriteria.setId(id);
		qdCriteria.setSpan(new Span(0, 1, "criteria"));
		qdCriteria.setQDCriteriaType(type);
		if (keyTokens.length > 0) {
			qdCriteria.setTokens(keyTokens);
		}
		return qdCriteria;
	}

	@Test
	public void criteriaAreMatchedAfterTheDimensionsAndMeasuresTheyMayBelongTo() {
		QDCriteria east = criteria(1, QDCriteriaType.STRING_CRITERIA, "region");
		QDMeasure sales = new QDMeasure(new Span(0, 1, "measure"), 2);
		QDDimension region = new QDDimension(new Span(2, 3, "dimension"), 3);
		List<QDEntityInfo> entities = new ArrayList<>(Arrays.asList(east, sales, region));
		// The input order is criteria, measure, dimension; the comparator must put the dimension
		// first and the criteria last.
		entities.sort(populator.getEntityOrder());
		assertEquals(Arrays.asList(region, sales, east), entities);
	}

	@Test
	public void criteriaNamingNoColumnAreLeftForTheImplicitPass() {
		QDCriteria top5 = criteria(1, QDCriteriaType.TOP_BOTTOM_CRITERIA);
		QDCriteria in2024 = criteria(2, QDCriteriaType.DATE_CRITERIA);
		QDCriteria salesAbove100 = criteria(3, QDCriteriaType.NUMERIC_CRITERIA, "sales");
		QDCriteria east = criteria(4, QDCriteriaType.STRING_CRITERIA);
		// Only ids 1 and 2 are expected: top/bottom and date criteria. The numeric criteria names
		// "sales", so it is excluded, and the string criteria with no tokens (id 4) is excluded as
		// well.
		assertArrayEquals(new Integer[] { 1, 2 }, populator.getImplicitEntityIDs(Arrays.<QDEntityInfo>asList(top5, in2024, salesAbove100, east), null));
	}

	@Test
	public void severalCombinationsTakeOneImplicitColumnEach() {
		MapperCombination combination = new MapperCombination(new EntityInfo[0], 0.0, 1);
		// With two combinations each one gets a single implicit column, while a lone combination
		// gets IMPLICIT_COLUMNS_COUNT.
		assertEquals(1, populator.getNumberofImplicitColumns(new MapperCombination[] { combination, combination }));
		assertEquals(RAZConstants.IMPLICIT_COLUMNS_COUNT.intValue(), populator.getNumberofImplicitColumns(new MapperCombination[] { combination }));
	}

	@Test
	public void aMeasureWithoutTokensKeepsTheColumnsItCarries() {
		MetaDataInfo sales = new MetaDataInfo(null, 104L, 1L);
		QDMeasure measure = new QDMeasure(new Span(0, 1, "measure"), 1);
		measure.setMetaDataInformation(new MetaDataInfo[] { sales });
		// The measure has no tokens, so with an empty map and null arguments the columns it
		// already carries come back unchanged.
		MetaDataInfo[] matches = populator.getEntityMatches(measure, Boolean.FALSE, new HashMap<>(), null, null, null);
		assertEquals(1, matches.length);
		// assertSame demands the very instance that was set, not an equal copy.
		assertSame(sales, matches[0]);
	}
}
