package com.zoho.nlp.visualization.diagnostics.response;

import java.util.List;

import org.json.JSONObject;

/**
 * The rows of the key drivers table, keyed by row number from 1: row i holds, by column number,
 * the i-th driver (1), its increase or decrease (2) and its impact (3). A cell missing from a
 * shorter list is left out of that row.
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

	public JSONObject toJSON() {
		JSONObject rows = new JSONObject();
		for (int i = 0; i < potentialDrivers.size(); i++) {
			JSONObject row = new JSONObject();
			row.put("1", potentialDrivers.get(i).toJSON());
			if (i < averageIncDecs.size()) {
				row.put("2", averageIncDecs.get(i).toJSON());
			}
			if (i < impactPercentages.size()) {
				row.put("3", impactPercentages.get(i).toJSON());
			}
			rows.put(String.valueOf(i + 1), row);
		}
		return rows;
	}

}
