/*
 * Checks the equality contract of CriteriaInfo. Two criteria on the same Region column should
 * compare equal and hash alike when their function, ignoring case, and their inclusion flag match,
 * even if their values differ. They should stop being equal once the inclusion flag or the
 * function differs.
 */
package com.zoho.nlp.dataholder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.datamodel.meta.ColumnProperty;
import com.zoho.nlp.datamodel.meta.DefaultType;
import com.zoho.nlp.datamodel.meta.NLPColumn;
import com.zoho.nlp.datamodel.meta.NLPTable;
import com.zoho.nlp.datamodel.meta.TablePriority;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;

import org.junit.Test;

public class CriteriaInfoTest {

	/**
	 * Builds a new Sales table (id 1) with one plain Region dimension column (id 101), then a
	 * criterion on it with a single value and the "=" operator. Each call makes fresh metadata
	 * objects, so an equal result shows that equality compares contents rather than identity.
	 */
	private static CriteriaInfo regionCriteria(String function, String value, Boolean included) throws Exception {
		NLPTable sales = new NLPTable(1L, "Sales", Collections.<String>emptySet(), TablePriority.DEFAULT, Boolean.TRUE, null, null);
		sales.addNLPColumn(new NLPColumn(101L, "Region", ColumnType.PLAIN, ColumnProperty.NO_PROPERTY, DefaultType.DIMENSION, null));
		MetaDataInfo region = new MetaDataInfo(sales, 101L, 1L, Boolean.TRUE);
		return new CriteriaInfo(region, function, new LinkedHashSet<>(Arrays.asList(value)), "=", included,
				Boolean.FALSE, Boolean.TRUE, null, null, null, null, null, Boolean.FALSE);
	}

	@Test
	public void criteriaOnTheSameColumnFunctionAndInclusionAreEqualWhateverTheirValues() throws Exception {
		CriteriaInfo east = regionCriteria("actual", "East", Boolean.TRUE);
		// The function differs only in case, "ACTUAL" against "actual", so the test expects
		// function comparison to ignore case.
		CriteriaInfo west = regionCriteria("ACTUAL", "West", Boolean.TRUE);
		assertEquals(east, west);
		assertEquals(east.hashCode(), west.hashCode());
		// Same column, function and value, but the inclusion flag is FALSE: the criteria must not
		// be equal.
		assertFalse(east.equals(regionCriteria("actual", "East", Boolean.FALSE)));
	}

	@Test
	public void aChangedFunctionTakesPartInEquality() throws Exception {
		CriteriaInfo east = regionCriteria("actual", "East", Boolean.TRUE);
		CriteriaInfo west = regionCriteria("actual", "West", Boolean.TRUE);
		// The function is changed after construction, so equality and toString must read the
		// current function, shown here as function:sum.
		west.setFunction("sum");
		assertFalse(east.equals(west));
		assertTrue(west.toString().contains("function:sum"));
	}
}
