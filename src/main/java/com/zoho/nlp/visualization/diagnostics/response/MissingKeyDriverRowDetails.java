package com.zoho.nlp.visualization.diagnostics.response;

import java.util.List;

import org.json.JSONArray;

/**
 * The rows of the missing drivers table: row i holds the i-th driver, its change and its
 * narration; the three lists are index-aligned.
 */
public class MissingKeyDriverRowDetails {

	private final List<PotentialDrivers> potentialDrivers;
	private final List<CausalChange> causalChanges;
	private final List<JSONArray> narrations;

	public MissingKeyDriverRowDetails(List<PotentialDrivers> potentialDrivers, List<CausalChange> causalChanges, List<JSONArray> narrations) {
		this.potentialDrivers = potentialDrivers;
		this.causalChanges = causalChanges;
		this.narrations = narrations;
	}

	public JSONArray toJSON() {
		JSONArray rows = new JSONArray();
		for (int i = 0; i < potentialDrivers.size(); i++) {
			JSONArray row = new JSONArray();
			row.put(potentialDrivers.get(i).toJSON());
			row.put(causalChanges.get(i).toJSON());
			row.put(narrations.get(i));
			rows.put(row);
		}
		return rows;
	}

}
