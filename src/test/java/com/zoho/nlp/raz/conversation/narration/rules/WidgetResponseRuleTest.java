/*
 * Builds measures from a function and a column type and asks WidgetResponseRule.isSimpleResponse
 * whether the query, with no dimensions and a WIDGET visualization, can be answered as one value.
 * Each test changes only the criteria or the measure, starting from a SUM over a currency column
 * that passes.
 */
package com.zoho.nlp.raz.conversation.narration.rules;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zoho.nlp.analytics.interpretation.VisualizationType;
import com.zoho.nlp.criteria.CriteriaType;
import com.zoho.nlp.dataholder.Criteria;
import com.zoho.nlp.dataholder.ICriteria;
import com.zoho.nlp.dataholder.IDimension;
import com.zoho.nlp.dataholder.IMeasure;
import com.zoho.nlp.dataholder.Measure;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;

import org.junit.Test;

/**
 * A conversation answers "total sales" as a widget value in one sentence, but not when the query
 * ranks (top/bottom) or measures a text column.
 */
public class WidgetResponseRuleTest {

	/**
	 * Sets only the function and the column type; every other field of the measure keeps its
	 * default.
	 */
	private static Measure measure(Function function, ColumnType type) {
		Measure measure = new Measure();
		measure.setFunction(function);
		measure.setColumnType(type);
		return measure;
	}

	@Test
	public void totalSalesIsAnsweredAsAWidgetValue() {
		IMeasure[] msrs = {measure(Function.SUM, ColumnType.CURRENCY)};
		assertTrue(new WidgetResponseRule().isSimpleResponse(msrs, new IDimension[0], new ICriteria[0], VisualizationType.WIDGET));
	}

	@Test
	public void aTopBottomCriteriaIsNotAWidgetValue() {
		IMeasure[] msrs = {measure(Function.SUM, ColumnType.CURRENCY)};
		Criteria top = new Criteria();
		top.setCriteriaType(CriteriaType.RANKING);
		// One ranking criterion is enough to reject the same SUM over a currency column that
		// passes above.
		assertFalse(new WidgetResponseRule().isSimpleResponse(msrs, new IDimension[0], new ICriteria[] {top}, VisualizationType.WIDGET));
	}

	@Test
	public void aCountOfATextColumnIsNotAWidgetValue() {
		IMeasure[] msrs = {measure(Function.COUNT, ColumnType.PLAIN)};
		// Both the function and the column type differ from the passing case, so this test alone
		// does not show which of the two causes the rejection.
		assertFalse(new WidgetResponseRule().isSimpleResponse(msrs, new IDimension[0], new ICriteria[0], VisualizationType.WIDGET));
	}
}
