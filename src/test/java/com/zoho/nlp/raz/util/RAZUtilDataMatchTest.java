/*
 * Tests how RAZUtil stores matched column values in a MetaDataInfo and how it reads two dictionary
 * probability settings. The fixture has one match stage holding two values at different
 * probabilities, set on a column built on a single table. With rank filtering on, only the value
 * at the highest probability is kept; with it off, both values are kept, highest first. The
 * probability test writes the two settings into the shared dynamic property map and removes them
 * afterwards.
 */
package com.zoho.nlp.raz.util;

import static org.junit.Assert.assertEquals;

import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.datamodel.meta.NLPTable;
import com.zoho.nlp.datamodel.meta.TablePriority;
import com.zoho.nlp.matchfinder.dbdata.DBDataMatchStage;
import com.zoho.nlp.raz.RAZResource;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.junit.Test;

public class RAZUtilDataMatchTest {

	private static Map<DBDataMatchStage, TreeMap<Double, Set<String>>> eastMatches() {
		// TreeMap keys sort ascending, so 0.95 ("east") is the highest probability and 0.8
		// ("eastern") the lower one.
		TreeMap<Double, Set<String>> probabilityVSData = new TreeMap<>();
		probabilityVSData.put(0.8, new LinkedHashSet<>(Arrays.asList("eastern")));
		probabilityVSData.put(0.95, new LinkedHashSet<>(Arrays.asList("east")));
		Map<DBDataMatchStage, TreeMap<Double, Set<String>>> stageVSData = new HashMap<>();
		stageVSData.put(DBDataMatchStage.DATA_ACTUAL_PARTIAL, probabilityVSData);
		return stageVSData;
	}

	private static MetaDataInfo regionColumn() throws Exception {
		// A table with no other names, default priority and the flag TRUE; the last two arguments
		// are null.
		NLPTable sales = new NLPTable(1L, "Sales", Collections.<String>emptySet(), TablePriority.DEFAULT, Boolean.TRUE, null, null);
		return new MetaDataInfo(sales, 101L, 1L, Boolean.TRUE);
	}

	@Test
	public void rankFilteringKeepsOnlyTheBestMatchedValues() throws Exception {
		MetaDataInfo region = regionColumn();
		// With rank filtering on, only the value at the top key survives: 0.95 gives "east", and
		// "eastern" at 0.8 is dropped.
		RAZUtil.setDataInMetaDataInfo(region, eastMatches(), null, Boolean.TRUE);
		assertEquals(Arrays.asList("east"), Arrays.asList(region.getColumnDataUsed()));
	}

	@Test
	public void withoutRankFilteringEveryMatchedValueIsKept() throws Exception {
		MetaDataInfo region = regionColumn();
		RAZUtil.setDataInMetaDataInfo(region, eastMatches(), null, Boolean.FALSE);
		// With rank filtering off, both values are kept in descending probability: "east" (0.95)
		// and then "eastern" (0.8).
		assertEquals(Arrays.asList("east", "eastern"), Arrays.asList(region.getColumnDataUsed()));
	}

	@Test
	public void criteriaAndMeasureDictionaryProbabilitiesAreSetSeparately() {
		// dynamicPropValueMap is static and shared, so the finally block removes both keys to
		// leave later tests unaffected.
		RAZResource.dynamicPropValueMap.put(RAZConstants.RAZPROPERTY_NER_DICTIONARY_PROB_MEASURE, "0.9");
		RAZResource.dynamicPropValueMap.put(RAZConstants.RAZPROPERTY_NER_DICTIONARY_PROB_CRITERIA, "0.5");
		try {
			// A delta of 0.0 works because parsing "0.9" gives exactly the same double as the
			// literal 0.9.
			assertEquals(0.9, RAZUtil.getMeasureDictProb(), 0.0);
			assertEquals(0.5, RAZUtil.getCriteriaProb(), 0.0);
		} finally {
			RAZResource.dynamicPropValueMap.remove(RAZConstants.RAZPROPERTY_NER_DICTIONARY_PROB_MEASURE);
			RAZResource.dynamicPropValueMap.remove(RAZConstants.RAZPROPERTY_NER_DICTIONARY_PROB_CRITERIA);
		}
	}
}
