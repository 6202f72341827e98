/*
 * Drives the matching loops of EntityMatchPopulator through a stub subclass. TwoWayPopulator
 * records each token it is asked to match, pushes a new explicit entity "b" onto the work stack
 * when it sees "a and b", and offers two column-less alternatives for every implicit entity. The
 * tests check that explicit matching skips the entity that has no span and adds the split-off
 * entity to the query. They also check that implicit matching turns each ranked combination into
 * one new combination per alternative, numbered in order and cut at the cap.
 */
package com.zoho.nlp.matchfinder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.analytics.mapper.AnalyticsEntityInfo;
import com.zoho.nlp.mapper.EntityInfo;
import com.zoho.nlp.mapper.MapperCombination;
import com.zoho.nlp.querydetails.QDEntityInfo;
import com.zoho.nlp.querydetails.QueryDetails;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import opennlp.tools.util.Span;

import org.json.JSONObject;
import org.junit.Test;

public class EntityMatchPopulatorTest {

	/**
	 * Offers two alternatives for every implicit entity, and splits an explicit "a and b" off into
	 * a second entity the first time it is matched.
	 */
	private static class TwoWayPopulator extends EntityMatchPopulator {
		/**
		 * Null means no cap; a cap of 1 cuts the result to a single combination.
		 */
		private final Integer maxCombinations;
		/**
		 * Tokens in the order they reached getEntityMatches, so the test can see which entities
		 * were matched and when.
		 */
		private final List<String> matched = new ArrayList<>();

		TwoWayPopulator(Integer maxCombinations) {
			this.maxCombinations = maxCombinations;
		}

		@Override
		public boolean rankEntities() {
			// Ranking is off, so no entity order is needed and getEntityOrder returns null.
			return false;
		}

		@Override
		public Comparator<QDEntityInfo> getEntityOrder() {
			return null;
		}

		@Override
		public int getNumberofImplicitColumns(MapperCombination[] mapperCombinations) {
			return 2;
		}

		@Override
		public Integer getMaxNumberOfCombinationsAllowed() {
			return maxCombinations;
		}

		@Override
		public List<EntityInfo[]> getRelatedImplicitEntities(MapperCombination mapperCombination, QDEntityInfo targetEntityInfo,
				Map<Integer, QDEntityInfo> clonedIdQDEntityMap, Span[] nerSpanArr, Span[] chunkSpanArr, int limitColumns, DBDetails dbDetails, Long clusterID) {
			// Two alternatives, each a single column-less entity; only their count matters to the
			// tests.
			return Arrays.asList(new EntityInfo[] { columnless() }, new EntityInfo[] { columnless() });
		}

		@Override
		public Integer[] getImplicitEntityIDs(List<QDEntityInfo> qDEntityInfos, DBDetails dBDetails) {
			return new Integer[0];
		}

		@Override
		public MetaDataInfo[] getEntityMatches(QDEntityInfo qdEntityInfo, Boolean limitNoOfEntities, HashMap<Integer, MetaDataInfo[]> idVSMetadataInfoStore,
				Deque<QDEntityInfo> qdEntityInfoStack, DBDetails dBDetails, JSONObject llmResponse) {
			matched.add(qdEntityInfo.getTokens()[0]);
			if (qdEntityInfo.getTokens()[0].equals("a and b")) {
				// An entity pushed onto the stack is matched in the same pass and added to the
				// query, which explicitMatching... asserts as a third entity.
				qdEntityInfoStack.push(explicitEntity("b", 9));
			}
			// An empty array, so an entity that was matched ends up with empty, non-null metadata.
			return new MetaDataInfo[0];
		}

		@Override
		public MetaDataInfo[] getRankedEntityMatches(MetaDataInfo[] entityMatches, DBDetails dBDetails) {
			return entityMatches;
		}

		@Override
		public Long getClusterIdForImplicitEntity(EntityInfo[] entityInfoArr, Long clusterID) {
			return clusterID;
		}

		@Override
		public Map<Integer, QDEntityInfo> getIdVsQDEntityInfo(QueryDetails queryDetails) {
			return new HashMap<>();
		}

		@Override
		public Long[] getClusterIds(QueryDetails queryDetails, DBDetails dBDetails) {
			return new Long[0];
		}
	}

	private static EntityInfo columnless() {
		// Every field is null, giving an entity with no column behind it.
		return new AnalyticsEntityInfo(null, null, null, null, null, null, null);
	}

	private static QDEntityInfo explicitEntity(String token, int id) {
		QDEntityInfo entity = new QDEntityInfo(new String[] { token });
		// The span marks the entity as explicit; the implicit entity built below has none.
		entity.setSpan(new Span(0, 1, "dimension"));
		entity.setId(id);
		return entity;
	}

	private static QueryDetails queryWithOneExplicitAndOneImplicitEntity() {
		QueryDetails queryDetails = new QueryDetails();
		queryDetails.addEntityInfo(explicitEntity("a and b", 1));
		// No span is set, so explicit matching must skip this entity.
		QDEntityInfo implicitEntity = new QDEntityInfo(new String[] { "which" });
		implicitEntity.setId(2);
		queryDetails.addEntityInfo(implicitEntity);
		return queryDetails;
	}

	@Test
	public void explicitMatchingSkipsImplicitEntitiesAndAddsTheEntitiesItSplitsOff() {
		TwoWayPopulator populator = new TwoWayPopulator(null);
		QueryDetails queryDetails = queryWithOneExplicitAndOneImplicitEntity();
		populator.populateExplicitEntityMatches(queryDetails, Boolean.FALSE, null);

		// "which" never reaches getEntityMatches, and "b" is matched right after the entity that
		// split it off.
		assertEquals(Arrays.asList("a and b", "b"), populator.matched);
		// The two original entities plus the split-off "b".
		assertEquals(3, queryDetails.getQDEntityInfo().length);
		assertEquals(0, queryDetails.getQDEntityInfo()[0].getMetaDataInformation().length);
		// The implicit entity was never matched, so its metadata stays null rather than empty.
		assertNull(queryDetails.getQDEntityInfo()[1].getMetaDataInformation());
	}

	@Test
	public void eachImplicitAlternativeGrowsANewIndexedCombinationUpToTheCap() {
		QueryDetails queryDetails = queryWithOneExplicitAndOneImplicitEntity();
		EntityInfo[] explicitEntities = { columnless() };
		// Each grown combination must keep this distance and this explicit entity instance.
		MapperCombination ranked = new MapperCombination(explicitEntities, 1.5, 2);

		List<Pair<MapperCombination, Map<Integer, QDEntityInfo>>> grown = new TwoWayPopulator(null)
				.populateImplicitEntityMatches(new MapperCombination[] { ranked }, queryDetails, null);
		// One ranked combination times two alternatives gives two combinations.
		assertEquals(2, grown.size());
		for (int i = 0; i < grown.size(); i++) {
			MapperCombination combination = grown.get(i).getFirst();
			// The combination index equals the position in the result: 0, then 1.
			assertEquals(Integer.valueOf(i), combination.getMapperCombIndex());
			assertEquals(2, combination.getNumberOfEntities());
			assertEquals(1.5, combination.getDistance(), 0.0);
			// assertSame: the explicit entity is carried by reference into each new combination.
			assertSame(explicitEntities[0], combination.getEntityInfoArr()[0]);
		}

		// With a cap of 1, only the first alternative is kept.
		assertEquals(1, new TwoWayPopulator(1).populateImplicitEntityMatches(new MapperCombination[] { ranked }, queryDetails, null).size());
		// With no ranked combinations, the result is an empty list, not null.
		assertArrayEquals(new Object[0], new TwoWayPopulator(null).populateImplicitEntityMatches(new MapperCombination[0], queryDetails, null).toArray());
	}
}
