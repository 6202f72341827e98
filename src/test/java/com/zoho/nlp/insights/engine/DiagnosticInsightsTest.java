package com.zoho.nlp.insights.engine;

import static org.junit.Assert.assertEquals;

import com.zoho.nlp.criteria.CriteriaType;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.insights.InsightService;
import com.zoho.nlp.insights.configuration.DescriptiveIOConf;
import com.zoho.nlp.insights.dataholder.InsightCriteria;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.dataholder.ReportEntities;
import com.zoho.nlp.insights.diagnostic.DiagnosticInsights;
import com.zoho.nlp.insights.diagnostic.configuration.DiagnosticIOConf;
import com.zoho.nlp.insights.diagnostic.dataholder.AnalyzeColumn;
import com.zoho.nlp.insights.diagnostic.dataholder.DiagnosticCriteria;
import com.zoho.nlp.insights.diagnostic.dataholder.DiagnosticEntities;
import com.zoho.nlp.insights.diagnostic.dataholder.ExplainBy;
import com.zoho.nlp.insights.diagnostic.dataholder.ExplainByColumn;
import com.zoho.nlp.insights.diagnostic.dataholder.DiagnosticIC;
import com.zoho.nlp.insights.diagnostic.insightdata.DiagnosticID;
import com.zoho.nlp.insights.finder.KeyIFChangeOverPreviousYearInsightConfig;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;
import com.zoho.nlp.raz.RAZResource;
import com.zoho.nlp.visualization.diagnostics.engine.DiagnosticVisualizationEngine;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Test;

/**
 * getDiagnosticInsights on the sales table of InsightSQLiteEngineTest (West drops in December
 * 2023): December against November names West, and the visualization renders it.
 */
public class DiagnosticInsightsTest {

	@AfterClass
	public static void removeDatabase() {
		RAZResource.useDefaultImplementations = Boolean.FALSE;
		InsightSQLiteEngineTest.removeDatabase();
	}

	private static String[] month(int month) {
		return new String[] { String.valueOf(LocalDate.of(2023, month, 1).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli()) };
	}

	private static DiagnosticCriteria period(int month) {
		DiagnosticCriteria criteria = new DiagnosticCriteria(1L, 1L, 103L, "Sales", "Order Date", ColumnType.DATE, Function.ACTUAL, CriteriaType.INDIVIDUAL_VALUES, null, Boolean.TRUE, month(month));
		criteria.setDateCriteriaValues(month(month));
		return criteria;
	}

	@Test
	public void theDropOfDecemberIsExplainedByWest() throws Exception {
		InsightSQLiteEngineTest.loadSales();
		// The demo has no host combination validator: the default one accepts every combination.
		RAZResource.useDefaultImplementations = Boolean.TRUE;
		InsightDimension[] dimensions = { new InsightDimension(1L, 1L, 103L, "Sales", "Order Date", ColumnType.DATE, Function.ABS_MONTH) };
		InsightMeasure[] measures = { new InsightMeasure(1L, 1L, 104L, "Sales", "Sales", ColumnType.DECIMAL_NUMBER, Function.SUM) };
		ReportEntities report = new ReportEntities(measures, dimensions, new InsightCriteria[0]);
		DiagnosticEntities entities = new DiagnosticEntities(new AnalyzeColumn(1L, 1L, 104L, "Sales", "Sales", ColumnType.DECIMAL_NUMBER, Function.SUM),
				new ExplainBy[] { new ExplainBy(new ExplainByColumn(1L, 1L, 101L, "Sales", "Region", ColumnType.PLAIN, Function.ACTUAL)) },
				new DiagnosticCriteria[] { period(12), period(11) }, DiagnosticEntities.Change.DECREASE);
		DiagnosticIOConf conf = new DiagnosticIOConf(InsightService.DEFAULT, "en", "US", TimeZone.getTimeZone("UTC"));
		DescriptiveIOConf descriptiveConf = new DescriptiveIOConf(InsightService.DEFAULT, "en", "US", TimeZone.getTimeZone("UTC"));

		DiagnosticInsights insights = new InsightSQLiteEngine(new DBDetails<Long>(0L), descriptiveConf).getDiagnosticInsights(report, entities,
				new DiagnosticIC[] { new KeyIFChangeOverPreviousYearInsightConfig() }, conf);
		JSONObject json = new DiagnosticVisualizationEngine((DiagnosticID[]) insights.getInsightData(), null).toJSON();

		System.out.println(json.toString(1));
		// One driver row: West, whose sales fell 80% (300 to 60), 240 of the overall drop of 220.
		JSONArray rows = json.getJSONObject("diagnostic").getJSONObject("drivers").getJSONArray("rowDetails");
		assertEquals(1, rows.length());
		assertEquals("West", rows.getJSONArray(0).getJSONObject(0).getString("value"));
		assertEquals(-80.0, rows.getJSONArray(0).getJSONObject(1).getDouble("changepct"), 1e-9);
		assertEquals("240.00", rows.getJSONArray(0).getJSONObject(1).getString("value"));

		JSONArray impact = new DiagnosticVisualizationEngine((DiagnosticID[]) insights.getInsightData(), null).toWhyJSON()
				.getJSONObject("diagnosticknowmore").getJSONObject("impactDetails").getJSONArray("value");
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < impact.length(); i++) {
			text.append(impact.getJSONObject(i).getString("token"));
		}
		System.out.println(text);
		assertEquals("Among Regions, total Sales for West fell from 300.00 in November 2023 to 60.00 in December 2023 (-80.00%), 109.09% of the overall change.", text.toString());
	}
}
