package com.zoho.nlp.visualization.diagnostics.response;

import java.util.List;

import org.json.JSONArray;

/**
 * The rows of the key drivers table: row i holds the i-th driver, its increase or decrease and
 * its impact. A row missing from a shorter list is left out of that row.
 */
public class WhatRowDetails {

	private final List<PotentialDrivers> potentialDrivers;
	private final List<AverageIncDec> averageIncDecs;
	private final List<ImpactPercentage> impactPercentages;

	public WhatRowDetails(List<PotentialDrivers> potentialDrivers, List<AverageIncDec> averageIncDecs, List<ImpactPercentage> impactPercentages) {
		this.potentialDrivers = potentialDrivers;
		this.averageIncDecs = averageIncDecs;
		this.impactPercentages = impactPercentages;
	}

	public JSONArray toJSON() {
		JSONArray rows = new JSONArray();
		for (int i = 0; i < potentialDrivers.size(); i++) {
			JSONArray row = new JSONArray();
			row.put(potentialDrivers.get(i).toJSON());
			if (i < averageIncDecs.size()) {
				row.put(averageIncDecs.get(i).toJSON());
			}
			if (i < impactPercentages.size()) {
				row.put(impactPercentages.get(i).toJSON());
			}
			rows.put(row);
		}
		return rows;
	}

}
