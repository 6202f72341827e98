/*
 * Tests that CategoryFinderUtil.getMainCatVsSubCatPair names a query template by the parts the
 * query has. The main category is "QUERY", and the subcategory joins the parts present in measure,
 * dimension, criteria order, naming a criteria by the kind of its standard criteria.
 */
package com.zoho.nlp.raz.narration;

import static org.junit.Assert.assertEquals;

import com.zoho.nlp.dataholder.Criteria;
import com.zoho.nlp.dataholder.Dimension;
import com.zoho.nlp.dataholder.ICriteria;
import com.zoho.nlp.dataholder.IDimension;
import com.zoho.nlp.dataholder.IMeasure;
import com.zoho.nlp.dataholder.Measure;
import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.translation.datastructure.StandardCriteria;
import com.zoho.nlp.translation.datastructure.string.StringCriteria;
import com.zoho.nlp.translation.datastructure.topbot.TopBottomCriteria;

import org.junit.Test;

public class CategoryFinderUtilTest {

	/**
	 * Builds a criteria whose kind is given only by its standard criteria object.
	 */
	private static Criteria criteria(StandardCriteria standardCriteria) {
		Criteria criteria = new Criteria();
		criteria.setStandardCriteria(standardCriteria);
		return criteria;
	}

	@Test
	public void theQueryTemplateIsNamedByThePartsTheQueryHas() {
		IMeasure[] measures = { new Measure() };
		IDimension[] dimensions = { new Dimension() };
		Criteria region = criteria(new StringCriteria());
		Criteria top = criteria(new TopBottomCriteria());

		// A string criteria counts as plain CRITERIA, so all three parts yield
		// "MEASURE_DIMENSION_CRITERIA".
		Pair<String, String> pair = CategoryFinderUtil.getMainCatVsSubCatPair(measures, dimensions, new ICriteria[] { region }, false);
		assertEquals("QUERY", pair.getFirst());
		assertEquals("MEASURE_DIMENSION_CRITERIA", pair.getSecond());
		// Null measures drop MEASURE from the name, and a top/bottom criteria is named TOPBOTTOM
		// instead of CRITERIA.
		assertEquals("DIMENSION_TOPBOTTOM",
				CategoryFinderUtil.getMainCatVsSubCatPair(null, dimensions, new ICriteria[] { top }, false).getSecond());
	}

	@Test
	public void aDateDimensionAloneCountsAsTheDimension() {
		// With no dimensions, a true last argument still yields "DIMENSION".
		assertEquals("DIMENSION", CategoryFinderUtil.getMainCatVsSubCatPair(null, new IDimension[0], new ICriteria[0], true).getSecond());
		// Measures alone, with empty dimension and criteria arrays, yield "MEASURE".
		assertEquals("MEASURE", CategoryFinderUtil.getMainCatVsSubCatPair(new IMeasure[] { new Measure() }, new IDimension[0], new ICriteria[0], false).getSecond());
	}
}
