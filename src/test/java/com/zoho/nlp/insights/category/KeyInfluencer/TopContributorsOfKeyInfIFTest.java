/*
 * Checks TopContributorsOfKeyInfIF.getTopContributors on a map from product to its previous and
 * current value. For a decrease it returns the falls, largest first, each with its signed change.
 * For an increase it returns the rises, and a missing previous value counts as zero. A value that
 * stayed the same appears in neither.
 */
package com.zoho.nlp.insights.category.KeyInfluencer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zoho.nlp.computationengine.params.ImpactPctComponents;
import com.zoho.nlp.insights.diagnostic.dataholder.DiagnosticEntities;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class TopContributorsOfKeyInfIFTest {

	private static ImpactPctComponents change(String prev, String current) {
		// Only the previous and current values vary. The remaining arguments are the same for
		// every entry, so they cannot change which entries are chosen.
		return new ImpactPctComponents(null, null, prev, current, "1000", "900", "-100");
	}

	private static Map<String, ImpactPctComponents> productChanges() {
		// Changes here: Chairs -60, Tables -10, Lamps +30, Desks -90, Sofas -20, Shelves +30.
		Map<String, ImpactPctComponents> changes = new LinkedHashMap<>();
		changes.put("Chairs", change("100", "40"));
		changes.put("Tables", change("200", "190"));
		changes.put("Lamps", change("50", "80"));
		changes.put("Desks", change("300", "210"));
		changes.put("Sofas", change("120", "100"));
		// Shelves has no previous value. The increase test expects 30 for it, so the previous
		// value is taken as zero.
		changes.put("Shelves", change(null, "30"));
		return changes;
	}

	@Test
	public void decreaseKeepsTheLargestFallsFirst() {
		Map<String, Double> top = TopContributorsOfKeyInfIF.getTopContributors(productChanges(), DiagnosticEntities.Change.DECREASE);
		List<String> names = new ArrayList<>(top.keySet());
		// Desks (90), Chairs (60) and Sofas (20) come back in order of fall. Tables, the smallest
		// fall at 10, is left out.
		assertEquals(List.of("Desks", "Chairs", "Sofas"), names);
		// 210 - 300 = -90: the change keeps its sign.
		assertEquals(-90d, top.get("Desks"), 1e-9);
	}

	@Test
	public void increaseCountsAValueOfOneDateFromZero() {
		Map<String, Double> top = TopContributorsOfKeyInfIF.getTopContributors(productChanges(), DiagnosticEntities.Change.INCREASE);
		// Lamps and Shelves both rise by 30 and come back in the order they were put into the map.
		assertEquals(List.of("Lamps", "Shelves"), new ArrayList<>(top.keySet()));
		assertEquals(30d, top.get("Shelves"), 1e-9);
	}

	@Test
	public void noChangeGivesNoContributor() {
		Map<String, ImpactPctComponents> flat = new LinkedHashMap<>();
		// 100 to 100 is a change of zero, so this entry counts as neither a rise nor a fall.
		flat.put("Chairs", change("100", "100"));
		assertTrue(TopContributorsOfKeyInfIF.getTopContributors(flat, DiagnosticEntities.Change.INCREASE).isEmpty());
		assertTrue(TopContributorsOfKeyInfIF.getTopContributors(flat, DiagnosticEntities.Change.DECREASE).isEmpty());
	}

}
