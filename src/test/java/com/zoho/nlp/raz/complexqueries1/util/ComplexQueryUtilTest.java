package com.zoho.nlp.raz.complexqueries1.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.raz.complexqueries1.ComplexQueryMeta;
import com.zoho.nlp.raz.complexqueries1.extraction.CQStaticQueryDetails.Concept;
import com.zoho.nlp.raz.complexqueries1.extraction.configuration.ForecastConfig;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/**
 * How an extracted analysis is read: its method names the concept, and its date criteria become
 * the values the data model holds (data values) and the values the translation reads (standard
 * values).
 */
public class ComplexQueryUtilTest {

	private static Pair<String[], String[]> values(String criteria) {
		return ComplexQueryUtil.getCriteriaValues(new JSONObject(criteria));
	}

	@Test
	public void dateCriteriaBecomeDataAndStandardValues() {
		// A month is shortened in the data value; only February is spelled out in the standard one.
		Pair<String[], String[]> months = values("{type:date_criteria, sub_type:individual, date_type:absmonth, values:['March 2025', 'Feb 2025', '']}");
		assertArrayEquals(new String[] { "Mar 2025", "Feb 2025" }, months.getFirst());
		assertArrayEquals(new String[] { "March 2025", "February 2025" }, months.getSecond());
		assertArrayEquals(new String[] { "Week12 2025" }, values("{type:date_criteria, sub_type:individual, date_type:absweek, values:['W12 2025']}").getFirst());
		// A range covers its end days in full.
		assertArrayEquals(new String[] { "01 Mar 2025 00:00:00 to 31 Mar 2025 23:59:59" },
				values("{type:date_criteria, sub_type:range, range:{from:{day:1, month:3, year:2025}, to:{day:31, month:3, year:2025}}}").getSecond());
		assertArrayEquals(new String[] { "last 3 month" }, values("{type:date_criteria, sub_type:relative, date_type:month, relative_position:last, period:3}").getFirst());
		assertArrayEquals(new String[] { "this quarter" }, values("{type:date_criteria, sub_type:relative, date_type:quarter, relative_position:this, period:0}").getFirst());
		// One period back is "last quarter", which the date criteria read as the quarter before this one.
		assertArrayEquals(new String[] { "last quarter" }, values("{type:date_criteria, sub_type:relative, date_type:quarter, relative_position:last, period:1}").getSecond());
	}

	@Test
	public void theMethodNamesTheConceptAndItsConfiguration() {
		ComplexQueryMeta[] metas = new ComplexQueryMeta[0];
		assertEquals(Concept.CONTRIBUTION, ComplexQueryUtil.getConcept("concentration", metas));
		assertEquals(Concept.DEFAULT, ComplexQueryUtil.getConcept("regression", metas));
		assertEquals(Concept.DEFAULT, ComplexQueryUtil.getConcept(null, metas));
		// A forecast forecasts 3 points unless the extraction names its period; without its
		// configuration there is none.
		assertEquals(Integer.valueOf(3), ((ForecastConfig) ComplexQueryUtil.getConceptConfiguration(Concept.FORECAST, new JSONObject("{forecast_configuration:{}}"), null, null, null, null)).getPointsToForecast());
		assertEquals(Integer.valueOf(6), ((ForecastConfig) ComplexQueryUtil.getConceptConfiguration(Concept.FORECAST, new JSONObject("{forecast_configuration:{forecast_period:6}}"), null, null, null, null)).getPointsToForecast());
		assertEquals(null, ComplexQueryUtil.getConceptConfiguration(Concept.FORECAST, new JSONObject("{}"), null, null, null, null));
	}

	@Test
	public void aWhyWithoutTitleOrTableIsItsNumberAndNarration() {
		// A drill-down reason (top contributors, an outlier, unusual growth) has a narration alone.
		JSONArray why = ComplexQueryUtil.getDiagnosticWhyResponse(new JSONObject("{diagnosticknowmore:{why:[{narration:{1:[{token:'Within East, Sales fell most for Laptop.'}]}}]}}"));
		assertEquals(2, why.length());
		assertEquals("insight", why.getJSONObject(1).getString("type"));
		assertTrue(why.getJSONObject(0).getString("value"), why.getJSONObject(0).getString("value").contains("1. "));
	}

	@Test
	public void aKeyDriverWithoutItsImpactKeepsItsShareUnderItsOwnHeader() {
		// Three headers; the second driver has no absolute impact (cell "2").
		JSONObject drivers = new JSONObject("{diagnostic:{drivers:{columnDetails:{1:{val:[{token:'Potential Drivers'}]}, 2:{val:[{token:'Impact'}]}, 3:{val:[{token:'Share'}]}},"
				+ " rowDetails:{1:{1:{categoryName:'Technology', columnName:'Product'}, 2:{absoluteVal:{value:'720.00'}}, 3:{percentVal:{value:'80.0'}}},"
				+ " 2:{1:{categoryName:'Furniture', columnName:'Product'}, 3:{percentVal:{value:'20.0'}}}}}}}");
		assertEquals("[[\"Technology from Product\",\"720.00\",\"80.0 %\"],[\"Furniture from Product\",\"\",\"20.0 %\"]]",
				ComplexQueryUtil.getDiagnosticWhatTableResponse(drivers).getJSONArray("refreshRows").toString());
	}
}
