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

	private static final AnalyzeColumn SALES = new AnalyzeColumn(1L, 1L, 3L, "Orders", "Sales", ColumnType.CURRENCY, Function.SUM);
	private static final ExplainBy[] BY_REGION = { new ExplainBy(new ExplainByColumn(1L, 1L, 2L, "Orders", "Region", ColumnType.PLAIN, Function.ACTUAL)) };

	private static DataRowWise rows(String[]... rows) {
		DataRowWise data = new DataRowWise();
		for (String[] row : rows) {
			data.addData(row);
		}
		return data;
	}

	private static KeyInfluencer find(KeyInfluencer[] drivers, String value) {
		for (KeyInfluencer driver : drivers) {
			if (driver.getKeyInfluencerData().getKeyInfluencerDataString().equals(value)) {
				return driver;
			}
		}
		throw new AssertionError("no driver " + value);
	}

	@Test
	public void theRegionThatDroppedIsANegativeDriver() {
		// The leading month column is the report's date dimension: it is skipped.
		DataRowWise lastMonth = rows(new String[] { "Dec 2024", "East", "100" }, new String[] { "Dec 2024", "West", "100" },
				new String[] { "Dec 2024", "North", "40" });
		KeyInfluencer[] drivers = new KeyInfluencersFinder(null, null).getKeyDrivers(SALES, BY_REGION, lastMonth, false);

		assertEquals(3, drivers.length);
		KeyInfluencer north = find(drivers, "North");
		assertEquals(-60.0, north.getCausalEffectValue(), 1e-9);
		// (40 - 80)^2 of a total variation of 2400, with the sign of the effect.
		assertEquals(-2.0 / 3.0, north.getEdgeWeightValue(), 1e-9);
		assertEquals("Region", north.getKeyInfluencerColumn().getColumnName());
		KeyInfluencer east = find(drivers, "East");
		assertEquals(30.0, east.getCausalEffectValue(), 1e-9);
		assertEquals(1.0 / 6.0, east.getEdgeWeightValue(), 1e-9);
	}

	@Test
	public void aConstantMeasureOrASingleRowHasNoDriver() {
		KeyInfluencersFinder finder = new KeyInfluencersFinder(null, null);
		assertEquals(0, finder.getKeyDrivers(SALES, BY_REGION, rows(new String[] { "East", "50" }, new String[] { "West", "50" }), false).length);
		assertEquals(0, finder.getKeyDrivers(SALES, BY_REGION, rows(new String[] { "East", "50" }), false).length);
	}

	@Test
	public void aColumnWithOneValueHasNoDriver() {
		DataRowWise oneRegion = rows(new String[] { "East", "50" }, new String[] { "East", "70" });
		assertEquals(0, new KeyInfluencersFinder(null, null).getKeyDrivers(SALES, BY_REGION, oneRegion, true).length);
	}
}
