/*
 * Runs InsightSQLiteDemo.main on the home directory with standard output redirected into a buffer.
 * It then checks the printed insights for a category count and a value range.
 */
package com.zoho.nlp.insights.db.inmemory.sqlite.demo;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/**
 * The demo loads home/demo/sales1.tsv (Category, Order Date, Sales) into SQLite and prints what
 * the engine finds.
 */
public class InsightSQLiteDemoTest {

	@Test
	public void theDemoPrintsTheInsightsOfTheShippedTable() throws Exception {
		// The original stream is kept so it can be restored afterwards.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8.name()));
		try {
			InsightSQLiteDemo.main(new String[] { "home" });
		} finally {
			System.setOut(out);
		}
		// The buffer is decoded with the same charset that was used to write it.
		String insights = printed.toString(StandardCharsets.UTF_8.name());
		// The whole output is the failure message, so a mismatch shows what was printed.
		assertTrue(insights, insights.contains("There are 3 Categories."));
		assertTrue(insights, insights.contains("Values range from 600 to 2460"));
	}
}
