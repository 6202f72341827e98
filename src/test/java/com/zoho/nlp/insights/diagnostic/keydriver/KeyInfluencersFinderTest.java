/*
 * Checks KeyInfluencersFinder.getKeyDrivers on rows of two periods, each row ending in a Region
 * value and a Sales amount. Each region's total is compared between the periods to give its
 * change, and its weight is its share of the sum of all changes' sizes, with the sign kept. Zero
 * change, or a single region, yields no drivers.
 */
package com.zoho.nlp.insights.diagnostic.keydriver;

import static org.junit.Assert.assertEquals;

import com.zoho.nlp.data.DataRowWise;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.insights.dataholder.keyinfluencer.KeyInfluencer;
import com.zoho.nlp.insights.diagnostic.dataholder.AnalyzeColumn;
import com.zoho.nlp.insights.diagnostic.dataholder.ExplainBy;
import com.zoho.nlp.insights.diagnostic.dataholder.ExplainByColumn;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;

import org.junit.Test;

public class KeyInfluencersFinderTest {

	/**
	 * The measure whose change is explained: Sales, summed.
	 */
	private static final AnalyzeColumn SALES = new AnalyzeColumn(1L, 1L, 3L, "Orders", "Sales", ColumnType.CURRENCY, Function.SUM);
	/**
	 * Region is the single explain-by column.
	 */
	private static final ExplainBy[] BY_REGION = { new ExplainBy(new ExplainByColumn(1L, 1L, 2L, "Orders", "Region", ColumnType.PLAIN, Function.ACTUAL)) };

	private static DataRowWise rows(String[]... rows) {
		DataRowWise data = new DataRowWise();
		for (String[] row : rows) {
			data.addData(row);
		}
		return data;
	}

	/**
	 * Searches the drivers by their value text. If none matches, it throws AssertionError so the
	 * test fails and names the missing value.
	 */
	private static KeyInfluencer find(KeyInfluencer[] drivers, String value) {
		for (KeyInfluencer driver : drivers) {
			if (driver.getKeyInfluencerData().getKeyInfluencerDataString().equals(value)) {
				return driver;
			}
		}
		throw new AssertionError("no driver " + value);
	}

	@Test
	public void eachValueIsScoredByTheChangeOfItsTotal() {
		// East, the largest region, drops. The leading month column is the report's date dimension: it is skipped.
		DataRowWise november = rows(new String[] { "Nov 2024", "East", "300" }, new String[] { "Nov 2024", "West", "100" },
				new String[] { "Nov 2024", "North", "50" });
		DataRowWise december = rows(new String[] { "Dec 2024", "East", "150" }, new String[] { "Dec 2024", "West", "110" },
				new String[] { "Dec 2024", "North", "40" }, new String[] { "Dec 2024", "North", "20" });
		// December is passed as the target and November as the comparator.
		KeyInfluencer[] drivers = new KeyInfluencersFinder(null, null).getKeyDrivers(SALES, BY_REGION, december, november, false);

		assertEquals(3, drivers.length);
		KeyInfluencer east = find(drivers, "East");
		// East goes from 300 to 150, a change of -150.
		assertEquals(-150.0, east.getCausalEffectValue(), 1e-9);
		// Its share of the changes of all regions (150 + 10 + 10), with their sign.
		assertEquals(-15.0 / 17.0, east.getEdgeWeightValue(), 1e-9);
		assertEquals("Region", east.getKeyInfluencerColumn().getColumnName());
		// North's two December rows add to 60, against 50 in November.
		assertEquals(10.0, find(drivers, "North").getCausalEffectValue(), 1e-9);
	}

	@Test
	public void noChangeOrASingleValueHasNoDriver() {
		KeyInfluencersFinder finder = new KeyInfluencersFinder(null, null);
		DataRowWise twoRegions = rows(new String[] { "East", "50" }, new String[] { "West", "70" });
		// Identical periods give every region a change of zero, so there are no drivers.
		assertEquals(0, finder.getKeyDrivers(SALES, BY_REGION, twoRegions, twoRegions, false).length);
		DataRowWise oneRegion = rows(new String[] { "East", "50" }, new String[] { "East", "70" });
		// Only East appears (120 against 90): a single value has nothing to be compared with.
		assertEquals(0, finder.getKeyDrivers(SALES, BY_REGION, oneRegion, rows(new String[] { "East", "90" }), true).length);
	}
}
