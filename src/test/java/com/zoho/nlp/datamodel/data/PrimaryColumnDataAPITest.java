/*
 * Tests data lookups through the PRIMARY column data source of the default database. Models are
 * loaded once for the class in loadModels; each test then takes the implementation from
 * ColumnDataAPIHandler and matches words against column values, either exactly or by prefix,
 * optionally limited to a set of allowed columns.
 */
package com.zoho.nlp.datamodel.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.matchfinder.dbdata.DBDataMatch;
import com.zoho.nlp.matchfinder.idholder.dbmeta.IDHolder;
import com.zoho.nlp.raz.RAZResource;
import com.zoho.nlp.raz.util.RAZConstants;
import com.zoho.nlp.resource.NLPResourceManager;
import com.zoho.nlp.scalarIdentifier.ScalarIdentifierResources;

import java.util.Collections;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The primary column data source (NLP_DM_DATA_MATCHFINDER_CLASS) answers from the values of the
 * demo data model: Region (column 101) holds East, Product (column 102) holds Laptop.
 */
public class PrimaryColumnDataAPITest {

	/**
	 * Shared by every test and used both to pick the source and as the database to search.
	 */
	private static final DBDetails<Long> DB_DETAILS = new DBDetails<>(RAZConstants.DEFAULT_DB_ID);

	@BeforeClass
	public static void loadModels() throws Exception {
		// Base path and demo XML path must be set before the resources load, since those loads
		// read files under home.
		RAZResource.basePath = "home";
		RAZConstants.demo_DM_XML_PATH = "home/demo/datamodel.xml";
		NLPResourceManager.getNLPResource().loadModels("home", Boolean.TRUE);
		ScalarIdentifierResources.loadScalarIdentifierEngineModels("home", Boolean.FALSE);
	}

	/**
	 * Fetched again on every call instead of being kept in a field.
	 */
	private static ColumnDataAPIInterface primary() {
		return ColumnDataAPIHandler.getColumnDataAPIImpl(DB_DETAILS, SourceType.PRIMARY);
	}

	@Test
	public void findsAValueOfAColumnAndTheValuesStartingWithAWord() {
		// The word is lower case but the match carries the stored "East", so the comparison
		// ignores case while getOrgData keeps the value as stored.
		DBDataMatch[] matches = primary().getDataMatches(DB_DETAILS, "east");
		assertTrue(matches.length > 0);
		assertEquals("East", matches[0].getOrgData());
		assertEquals(Long.valueOf(101), matches[0].getIDHolder().getColumnID());

		// Up to 10 values starting with "lap": only Laptop, from Product (column 102).
		DBDataMatch[] startsWith = primary().getDataMatchesForStartsWith(DB_DETAILS, null, "lap", 10, null);
		assertEquals(1, startsWith.length);
		assertEquals("Laptop", startsWith[0].getOrgData());
		assertEquals(Long.valueOf(102), startsWith[0].getIDHolder().getColumnID());
	}

	@Test
	public void matchesOnlyAmongTheAllowedColumns() {
		IDHolder product = new IDHolder(1L, 1L, 102L);
		// Only Product is allowed, so "east", a Region value, gives an empty array; a word with no
		// value at all also gives an empty array, not null.
		assertEquals(0, primary().getDataMatches(DB_DETAILS, Collections.singleton(product), "east").length);
		assertEquals(0, primary().getDataMatches(DB_DETAILS, "zebra").length);
	}

	@Test
	public void aValueEqualToTheWordStartsWithIt() {
		// A value equal to the word counts as starting with it, so "east" returns East once.
		DBDataMatch[] startsWith = primary().getDataMatchesForStartsWith(DB_DETAILS, null, "east", 10, null);
		assertEquals(1, startsWith.length);
		assertEquals("East", startsWith[0].getOrgData());
	}
}
