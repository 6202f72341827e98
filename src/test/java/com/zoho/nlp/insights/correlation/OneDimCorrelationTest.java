/*
 * Feeds OneDimCorrelation rows of a region and a summed amount, then checks which regions it pairs
 * as correlated. A region with fewer rows than the others must not be paired beyond the rows it
 * has. The only strong correlation found is a positive one of exactly 1.0.
 */
package com.zoho.nlp.insights.correlation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zoho.nlp.computationengine.dataprocessor.util.QueryFunction;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.insights.QueryColumn;
import com.zoho.nlp.insights.dataholder.CellInfo;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.dataholder.QueryData;
import com.zoho.nlp.insights.db.QueryRowData;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;

import org.junit.Test;

/**
 * Regions correlated with each other by the values of their rows, in arrival order.
 */
public class OneDimCorrelationTest {

	@Test
	public void aRegionWithFewerRowsIsNotCorrelatedOnRowsItDoesNotHave() {
		QueryColumn amount = new QueryColumn(new InsightMeasure(1L, 1L, 1L, "sales", "amount", ColumnType.DECIMAL_NUMBER, Function.SUM), QueryFunction.SUM);
		QueryColumn region = new QueryColumn(new InsightDimension(1L, 1L, 2L, "sales", "region", ColumnType.PLAIN, Function.ACTUAL), QueryFunction.ACTUAL);
		QueryData queryData = new QueryData();
		// East has one row, West and North two: East has no second value to pair with theirs.
		String[][] rows = { { "East", "5" }, { "West", "1" }, { "North", "2" }, { "West", "2" }, { "North", "4" } };
		// Each source row becomes one QueryRowData holding the region cell first, then the amount
		// cell.
		for (String[] row : rows) {
			QueryRowData rowData = new QueryRowData();
			rowData.addData(new CellInfo(region, row[0]));
			rowData.addData(new CellInfo(amount, row[1]));
			queryData.addRowData(rowData);
		}
		// One measure column is analysed, split by the region column.
		OneDimCorrelation correlation = new OneDimCorrelation(new QueryColumn[] { amount }, region);
		assertTrue(correlation.analyze(queryData));
		// No pair of regions moves in opposite directions, so the negative list is empty.
		assertEquals(0, correlation.getStrongNegativeCorrelatedCatVals().size());
		// West (1, 2) and North (2, 4) rise together, with North always twice West, which gives a
		// correlation of exactly 1.0.
		assertEquals(1.0, correlation.getStrongPostiveCorrelatedCatVals().get(amount).getSecond(), 1e-9);
	}
}
