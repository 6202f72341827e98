/*
 * Gathers timing and data-size figures for one insights request and renders them as a single JSON
 * string. Module and finder times add up per name, and data stats are appended in call order.
 */
package com.zoho.nlp.insights;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Times of one insights request in milliseconds: per anonymized query (every run), per module and
 * per finder (summed over runs), and the size of each data fetch.
 */
public class InsightStats {

	/**
	 * There is no add method for queries; the getter hands out this map itself, and callers fill
	 * the per-query lists through it.
	 */
	private final Map<String, List<Long>> anonymizedQueryTime = new LinkedHashMap<>();
	private final Map<String, Long> moduleWiseTime = new LinkedHashMap<>();
	private final Map<String, Long> finderWiseTime = new LinkedHashMap<>();
	private final List<JSONObject> dataStats = new ArrayList<>();

	public Map<String, List<Long>> getAnonymizedQueryTime() {
		return anonymizedQueryTime;
	}

	public void addModuleTimeLog(String moduleName, Long time) {
		// Map.merge sums repeated names, e.g. 120 then 30 for one module gives 150, and
		// LinkedHashMap keeps first-insertion order. A null time makes merge throw a
		// NullPointerException.
		moduleWiseTime.merge(moduleName, time, Long::sum);
	}

	public void addFinderStat(String finderName, Long time) {
		finderWiseTime.merge(finderName, time, Long::sum);
	}

	public void addDataStat(String anonymizedQuery, int rows, int columns, Long time) {
		dataStats.add(new JSONObject().put("QUERY", anonymizedQuery).put("ROWS", rows).put("COLUMNS", columns).put("TIME", time));
	}

	public Map<String, Long> getModuleWiseTime() {
		return moduleWiseTime;
	}

	public Map<String, Long> getFinderWiseTime() {
		return finderWiseTime;
	}

	@Override
	public String toString() {
		// Keys are QUERIES, MODULES, FINDERS and DATA.
		return new JSONObject().put("QUERIES", anonymizedQueryTime).put("MODULES", moduleWiseTime).put("FINDERS", finderWiseTime)
				.put("DATA", dataStats).toString();
	}

}
