/*
 * Checks that Matcher.getColumnsDetailsForEntity maps a one-token measure to columns of the demo
 * data model in three cases: a column's own name, a synonym, and a word that matches nothing. The
 * model path is set and the thread-local state is opened before each test, then closed after it.
 */
package com.zoho.nlp.raz.matchfinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.datamodel.DataModelConstants;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.raz.dataholder.core.QDMeasure;
import com.zoho.nlp.raz.util.RAZConstants;
import com.zoho.nlp.threadlocal.NLPThreadLocal;

import opennlp.tools.util.Span;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class MatcherTest {

	/**
	 * Uses the default database id; JUnit builds a new test instance per test, so each test gets
	 * its own copy.
	 */
	private final DBDetails<Long> dbDetails = new DBDetails<Long>(DataModelConstants.DEFAULT_DB_ID);

	@Before
	public void loadDemoDataModel() {
		// Set before init, and close runs in @After even when a test fails, so every test starts
		// from fresh thread-local state.
		RAZConstants.demo_DM_XML_PATH = "home/demo/datamodel.xml";
		NLPThreadLocal.init();
	}

	@After
	public void close() {
		NLPThreadLocal.close();
	}

	private static QDMeasure measure(String... tokens) {
		// The span covers every token given, so one token gives the span [0, 1).
		QDMeasure qdMeasure = new QDMeasure(new Span(0, tokens.length, "measure"), 1);
		qdMeasure.setTokens(tokens, "measure");
		return qdMeasure;
	}

	@Test
	public void aColumnNameGivesThatColumnFirst() {
		MetaDataInfo[] matches = Matcher.getColumnsDetailsForEntity(measure("quantity"), Boolean.FALSE, dbDetails);
		assertTrue(matches.length > 0);
		// The token "quantity" is lower case but the top-ranked match carries the column's own
		// spelling "Quantity".
		assertEquals("Quantity", matches[0].getColumnName());
	}

	@Test
	public void aSynonymGivesItsColumn() {
		MetaDataInfo[] matches = Matcher.getColumnsDetailsForEntity(measure("revenue"), Boolean.FALSE, dbDetails);
		assertTrue(matches.length > 0);
		assertEquals("Sales", matches[0].getColumnName());
	}

	@Test
	public void anUnknownWordGivesNoColumn() {
		// An unmatched word yields an empty array rather than null.
		assertEquals(0, Matcher.getColumnsDetailsForEntity(measure("zebra"), Boolean.FALSE, dbDetails).length);
	}
}
