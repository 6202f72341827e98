package com.zoho.nlp.visualization.narration.finder;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zoho.nlp.computationengine.Aggregate;
import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.insights.InsightService;
import com.zoho.nlp.insights.configuration.DescriptiveIOConf;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.insightdata.ExplainDataOutlierInsight;
import com.zoho.nlp.insights.insightdata.ExplainDataSumInsight;
import com.zoho.nlp.insights.insightdata.SumInsight;
import com.zoho.nlp.insights.narration.xml.InsightNarrationTemplatesHandler;
import com.zoho.nlp.insights.timeseries.Outlier;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;
import com.zoho.nlp.resource.NLPResource;
import com.zoho.nlp.resource.NLPResourceManager;
import com.zoho.nlp.visualization.narration.NarrationVisualizationFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Explain-data narrations of a sales table focused on one region: the region is named, then what
 * was found on its slice.
 */
public class ExplainDataNarrationTest {

	private static DescriptiveIOConf conf;
	private static InsightMeasure sales;
	private static InsightDimension orderDate;

	@BeforeClass
	public static void shippedTemplates() {
		NLPResource resource = NLPResourceManager.getNLPResource();
		resource.setBasePath("home");
		Map<String, String> properties = new HashMap<>();
		properties.put(InsightNarrationTemplatesHandler.INSIGHT_NARRATION_TEMPLATES_FILE_PATH, "conf/insights/insight_narration_templates.xml");
		resource.setNlpProperties(new Pair<>(properties, new HashMap<>()));
		conf = new DescriptiveIOConf(InsightService.DEFAULT, "en", "US", TimeZone.getTimeZone("UTC"));
		sales = new InsightMeasure(1L, 1L, 2L, "sales", "Sales", ColumnType.NUMBER, Function.SUM);
		orderDate = new InsightDimension(1L, 1L, 4L, "sales", "Order Date", ColumnType.DATE, Function.ABS_MONTH);
	}

	@Test
	public void totalOfTheFocusedRegionNamesRegionThenTotal() throws Exception {
		ExplainDataSumInsight insight = new ExplainDataSumInsight(new SumInsight(sales, null, new Aggregate(3600.0, null, null, null), conf), "West");
		String narration = NarrationVisualizationFactory.getInstance(insight).getNarrationInsightData(insight).getInsightInStr();
		assertTrue(narration, narration.startsWith("For West"));
		assertTrue(narration, narration.contains("Sales"));
		assertTrue(narration, narration.contains("3,600") || narration.contains("3600") || narration.contains("3.6"));
	}

	@Test
	public void noTotalOfTheSliceGivesNoLeadEither() throws Exception {
		ExplainDataSumInsight insight = new ExplainDataSumInsight(new SumInsight(sales, null, new Aggregate(null, null, null, null), conf), "West");
		assertNull(new ExplainDataSumNarration().getNarrationInsightData(insight));
	}

	@Test
	public void outlierOnTheExplainedDateNamesRegionDateAndDeviation() throws Exception {
		Outlier outlier = new Outlier("202412", 400.0, 120.0, -280.0, -70.0, 2.0, conf);
		ExplainDataOutlierInsight insight = new ExplainDataOutlierInsight(null, sales, null, orderDate, null, null, null, null, outlier, "West", conf);
		String narration = new ExplainDataOutlierNarration().getNarrationInsightData(insight).getInsightInStr();
		assertTrue(narration, narration.contains("West"));
		assertTrue(narration, narration.contains("202412"));
		assertTrue(narration, narration.contains("120"));
		assertTrue(narration, narration.contains("70"));
	}

	@Test
	public void outlierWithoutItsActualValueIsNotNarrated() throws Exception {
		Outlier outlier = new Outlier("202412", 400.0, null, null, -70.0, 2.0, conf);
		ExplainDataOutlierInsight insight = new ExplainDataOutlierInsight(null, sales, null, orderDate, null, null, null, null, outlier, "West", conf);
		assertNull(new ExplainDataOutlierNarration().getNarrationInsightData(insight));
	}
}
