/*
 * Tests the sorting in RankingEngineAPI. NLP details are ordered by their combination's score,
 * highest first, and cut at a limit that keeps ties. Details without a combination are dropped.
 * For queries, those whose combination maps the given number of entities come before partial ones,
 * whatever the scores.
 */
package com.zoho.nlp.ranking;

import static org.junit.Assert.assertEquals;

import com.zoho.nlp.NLPDetails;
import com.zoho.nlp.aql.dataholder.AQLQuery;
import com.zoho.nlp.mapper.EntityInfo;
import com.zoho.nlp.mapper.MapperCombination;
import com.zoho.nlp.query.NLPQuery;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class RankingEngineAPITest {

	/**
	 * The combination has the given number of empty entity slots and the given score; the other
	 * constructor arguments stay fixed.
	 */
	private static MapperCombination combination(int entities, Double score) {
		MapperCombination mapperCombination = new MapperCombination(new EntityInfo[entities], 0.0, 1);
		mapperCombination.setScore(score);
		return mapperCombination;
	}

	private static NLPDetails details(int entities, Double score) {
		return new NLPDetails(null, null, combination(entities, score));
	}

	private static NLPQuery query(int entities, Double score) {
		// Both setters do nothing, so the query carries only its details.
		return new NLPQuery(details(entities, score)) {
			@Override
			public void setDBQuery(String dbQuery) {
			}

			@Override
			public void setAQLQuery(AQLQuery aqlQuery) {
			}
		};
	}

	@Test
	public void detailsComeBestScoreFirstAndTiesAtTheCutAreKept() {
		NLPDetails low = details(1, 1.0);
		NLPDetails highA = details(1, 3.0);
		NLPDetails highB = details(1, 3.0);
		NLPDetails middle = details(1, 2.0);
		NLPDetails withoutCombination = new NLPDetails(null, null, null);

		// With limit 1, both 3.0 details are kept because they tie at the cut, in input order. The
		// detail with a null combination is left out.
		List<NLPDetails> sorted = RankingEngineAPI.getSortedNLPDetails(new NLPDetails[] { low, highA, withoutCombination, highB, middle }, 1, null);
		assertEquals(Arrays.asList(highA, highB), sorted);
		// With a limit above the count, every detail that has a combination comes back, highest
		// score first.
		assertEquals(Arrays.asList(highA, highB, middle, low),
				RankingEngineAPI.getSortedNLPDetails(new NLPDetails[] { low, highA, highB, middle }, 10, null));
	}

	@Test
	public void queriesMappingEveryEntityComeBeforeBetterScoredPartialOnes() {
		NLPQuery partial = query(1, 9.0);
		NLPQuery fullLow = query(2, 1.0);
		NLPQuery fullHigh = query(2, 4.0);

		// Entity count 2: the two full queries come first by score (4.0, then 1.0), then the
		// partial one, even though its 9.0 is the best score.
		assertEquals(Arrays.asList(fullHigh, fullLow, partial),
				RankingEngineAPI.getSortedNLPQueries(new NLPQuery[] { partial, fullLow, fullHigh }, 5, 2, null));
		// With limit 1, only the best full query remains.
		assertEquals(Arrays.asList(fullHigh), RankingEngineAPI.getSortedNLPQueries(new NLPQuery[] { partial, fullLow, fullHigh }, 1, 2, null));
	}
}
