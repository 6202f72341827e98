/*
 * Builds a GraphStructure of three charts over one Sales table and checks what it answers once
 * sealed: charts per column, functions and criterion values per column, and charts holding every
 * column of a mapper combination. Inserting after seal must throw IllegalStateException.
 */
package com.zoho.nlp.analytics.chartarchive.dataholder.graph;

import static org.junit.Assert.assertEquals;

import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.analytics.chartarchive.datamodel.View;
import com.zoho.nlp.analytics.chartarchive.datamodel.ViewColumn;
import com.zoho.nlp.analytics.mapper.AnalyticsEntityInfo;
import com.zoho.nlp.dataholder.RAZEntityType;
import com.zoho.nlp.datamodel.meta.NLPTable;
import com.zoho.nlp.datamodel.meta.TablePriority;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.mapper.EntityInfo;
import com.zoho.nlp.mapper.MapperCombination;
import com.zoho.nlp.querydetails.analytics.RAZQDEntityType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class GraphStructureTest {

	private final MetaDataInfo region;
	private final MetaDataInfo amount;
	private final MetaDataInfo product;

	/**
	 * Each column is a MetaDataInfo of table Sales (ID 1) with its own column ID: 101 region, 104
	 * amount, 102 product.
	 */
	public GraphStructureTest() throws Exception {
		NLPTable sales = new NLPTable(1L, "Sales", Collections.<String>emptySet(), TablePriority.DEFAULT, Boolean.TRUE, null, null);
		region = new MetaDataInfo(sales, 101L, 1L, Boolean.TRUE);
		amount = new MetaDataInfo(sales, 104L, 1L, Boolean.TRUE);
		product = new MetaDataInfo(sales, 102L, 1L, Boolean.TRUE);
	}

	/**
	 * Views 1 and 2 group region with amount (SUM, then AVERAGE), view 2 also filters product on
	 * Tea, and view 3 holds amount alone; seal comes last, so every test works on a sealed graph.
	 */
	private GraphStructure threeCharts() {
		GraphStructure graph = new GraphStructure();
		graph.insert(new View(1L), new ViewColumn[] { new ViewColumn(region.getIDHolder(), RAZEntityType.DIMENSION, null, null, null),
				new ViewColumn(amount.getIDHolder(), RAZEntityType.MEASURE, Function.SUM, null, null) });
		graph.insert(new View(2L), new ViewColumn[] { new ViewColumn(region.getIDHolder(), RAZEntityType.DIMENSION, null, null, null),
				new ViewColumn(amount.getIDHolder(), RAZEntityType.MEASURE, Function.AVERAGE, null, null),
				new ViewColumn(product.getIDHolder(), RAZEntityType.STRING_CRITERIA, null, null, new String[] { "Tea" }) });
		graph.insert(new View(3L), new ViewColumn[] { new ViewColumn(amount.getIDHolder(), RAZEntityType.MEASURE, Function.SUM, null, null) });
		graph.seal();
		return graph;
	}

	@Test
	public void countsTheChartsOfAColumnAndItsFunctionsMostUsedFirst() {
		GraphStructure graph = threeCharts();
		// amount is in all three views, product only in the criterion of view 2.
		assertEquals(Integer.valueOf(3), graph.getColumnHistoryCount(amount));
		assertEquals(Integer.valueOf(1), graph.getColumnHistoryCount(product));
		// SUM is used by views 1 and 3 against one use of AVERAGE, so SUM comes first.
		assertEquals(Arrays.asList(Function.SUM, Function.AVERAGE), new ArrayList<>(graph.getFunctionsUsedForColumn(amount)));
		assertEquals(Arrays.asList("Tea"), new ArrayList<>(graph.getCriteriaValuesUsedForColumn(product)));
	}

	@Test
	public void aCombinationCountsOnlyTheChartsUsingAllItsColumns() {
		EntityInfo[] entities = { new AnalyticsEntityInfo(null, null, null, region, RAZQDEntityType.DIMENSION, Boolean.TRUE, Boolean.FALSE),
				new AnalyticsEntityInfo(null, null, null, amount, RAZQDEntityType.MEASURE, Boolean.TRUE, Boolean.FALSE) };
		// Region with amount appears in views 1 and 2; view 3 lacks region, giving 2.
		assertEquals(Integer.valueOf(2), threeCharts().getMapperCombinationHistoryCount(new MapperCombination(entities, 0.0, 1)));
	}

	@Test(expected = IllegalStateException.class)
	public void aSealedArchiveTakesNoMoreCharts() {
		// Even an empty column array is refused once the graph is sealed.
		threeCharts().insert(new View(4L), new ViewColumn[0]);
	}
}
