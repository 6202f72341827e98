/*
 * Tests InsightStatsUtil: stat updates recorded in the map held by InsightThreadLocal under
 * INSIGHTS_STATS_MAP, plus the helpers for display labels, Python timing keys and diagnostic
 * request IDs. The map has to be put in the thread-local before any update, and cleanAll clears it
 * at the end.
 */
package com.zoho.nlp.insights;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zoho.nlp.insights.stats.InsightsStatsOperation;
import com.zoho.nlp.insights.threadlocal.InsightThreadLocal;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class InsightStatsUtilTest {

	@Test
	@SuppressWarnings("unchecked")
	public void statsOfARequestAreCountedReplacedAndAveraged() {
		InsightThreadLocal.init();
		// The test provides the empty map that updateStats writes into.
		InsightThreadLocal.setAttribute("INSIGHTS_STATS_MAP", new HashMap<>());
		InsightStatsUtil.updateStats("CE_CALLS", 1, InsightsStatsOperation.INCREMENT);
		// INCREMENT twice from nothing: 0 + 1 + 1 = 2.
		InsightStatsUtil.updateStats("CE_CALLS", 1, InsightsStatsOperation.INCREMENT);
		InsightStatsUtil.updateStats("IS_USER_TRIGGERED", "true", InsightsStatsOperation.UPDATE);
		// UPDATE replaces the old value, so the later "false" wins.
		InsightStatsUtil.updateStats("IS_USER_TRIGGERED", "false", InsightsStatsOperation.UPDATE);
		InsightStatsUtil.updateStats("GET_DATA_AVG_TIME", 10L, InsightsStatsOperation.AVG);
		// AVG of 10 and 20 gives (10 + 20) / 2 = 15.0, stored as a Double.
		InsightStatsUtil.updateStats("GET_DATA_AVG_TIME", 20L, InsightsStatsOperation.AVG);
		Map<String, Object> stats = (Map<String, Object>) InsightThreadLocal.getAttribute("INSIGHTS_STATS_MAP");
		assertEquals(2, stats.get("CE_CALLS"));
		assertEquals("false", stats.get("IS_USER_TRIGGERED"));
		assertEquals(15.0, (Double) stats.get("GET_DATA_AVG_TIME"), 1e-9);
		// Clears the thread's insight state so later tests on this thread start clean.
		InsightThreadLocal.cleanAll();
	}

	@Test
	public void traceLabelsAndPythonTimings() {
		assertEquals("Trend Insight", InsightStatsUtil.getDisplayStatsConstants("TREND_INSIGHT"));
		// A known Python log key gets the PYTHON_ prefix in upper case; an unknown one gives null.
		assertEquals("PYTHON_GRAPH_CONSTRUCTION_TIME", InsightStatsUtil.getStatsKeyFromPythonLogsKey("graph_construction_time"));
		assertNull(InsightStatsUtil.getStatsKeyFromPythonLogsKey("top_5_candidates"));
		assertTrue(InsightStatsUtil.generateDiagnosticWhyRequestId().startsWith("DIAGNOSTIC_WHY_"));
	}
}
