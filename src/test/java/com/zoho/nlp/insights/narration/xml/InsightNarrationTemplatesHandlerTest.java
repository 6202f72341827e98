/*
 * Checks lookups against the template XML file. Templates and separators of a language that has
 * none of its own resolve to the English ones. Info templates are flagged. A MetaSet without a
 * template of its own gets the default. Function words, date prepositions, short month names and
 * quarters are narrated. The static setup points the resource at the template file before any
 * lookup; InsightNarratorTest calls it as well.
 */
package com.zoho.nlp.insights.narration.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.narration.xml.SeparatorType;
import com.zoho.nlp.narration.xml.handler.DateNarrationHandler;
import com.zoho.nlp.narration.xml.handler.NarrationTemplatesHolder;
import com.zoho.nlp.resource.NLPResource;
import com.zoho.nlp.resource.NLPResourceManager;

import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

public class InsightNarrationTemplatesHandlerTest {

	@BeforeClass
	public static void pointAtTheShippedTemplates() {
		NLPResource resource = NLPResourceManager.getNLPResource();
		// The template path set below is given as a relative path, "conf/insights/...", alongside
		// this base path.
		resource.setBasePath("home");
		Map<String, String> properties = new HashMap<>();
		properties.put(InsightNarrationTemplatesHandler.INSIGHT_NARRATION_TEMPLATES_FILE_PATH, "conf/insights/insight_narration_templates.xml");
		resource.setNlpProperties(new Pair<>(properties, new HashMap<>()));
	}

	@Test
	public void templatesOfALanguageWithoutOwnAreTheEnglishOnes() {
		// French has no trend template of its own, so the English one comes back unchanged,
		// placeholder included.
		TemplateInfo trend = InsightNarrationTemplatesHandler.getDefaultInsightTemplate(Language.FRENCH, "INSIGHT_TIMESERIES_TREND_CAT", "INSIGHT_TIMESERIES_TREND_CASE1_SC");
		assertEquals("$col1$ shows an upward trend.", trend.getTemplate());
		// The trend template is not an info template; compare infoTemplatesAreMarked.
		assertFalse(trend.getInfo());
		// The Spanish separator before the last list element is the English " and ", with its
		// spaces kept.
		assertEquals(" and ", InsightNarrationTemplatesHandler.getSeparatorNarration(SeparatorType.LAST_ELEMENT, Language.SPANISH));
	}

	@Test
	public void infoTemplatesAreMarked() {
		assertTrue(InsightNarrationTemplatesHandler.getDefaultInsightTemplate(Language.ENGLISH, "INSIGHT_ONGOING_DATE_CAT", "INFO_ONGOING_DATE_EXCLUDED").getInfo());
	}

	@Test
	public void aMetaSetWithoutOwnTemplateGetsTheDefault() {
		Meta meta = new Meta();
		meta.setColName("Sales");
		MetaSet metaSet = new MetaSet();
		metaSet.setMeta(new Meta[] { meta });
		// The workspace "Sales workspace" with a single meta for the column "Sales" has no count
		// template of its own, so the default count template is returned.
		assertEquals("There are $num1$ $col1$.", InsightNarrationTemplatesHandler.getInsightTemplate("Sales workspace", Language.ENGLISH, "INSIGHT_COUNT_CAT", "INSIGHT_COUNT_CASE1_SC", metaSet).getTemplate());
	}

	@Test
	public void wordsOfFunctionsAndMonths() {
		assertEquals("total", InsightNarrationTemplatesHandler.getFunctionNarration(Function.SUM, Language.ENGLISH));
		assertEquals("in", InsightNarrationTemplatesHandler.getDatePrepNarration(Function.ABS_MONTH, Language.ENGLISH));
		assertEquals("Jan", InsightNarrationTemplatesHandler.getShortHandMonth("January", Language.ENGLISH));
		// A string that is not a month name, such as "Q5", is returned unchanged rather than
		// rejected.
		assertEquals("Q5", InsightNarrationTemplatesHandler.getShortHandMonth("Q5", Language.ENGLISH));
		// Quarter 3 of 2023 is narrated as "Q3 2023" with the English holder taken from the loaded
		// templates.
		assertEquals("Q3 2023", DateNarrationHandler.getABSQuarterNarration("2023", 3, Language.ENGLISH, InsightNarrationTemplatesHandler.getNarrationTemplatesHolder(Language.ENGLISH)));
	}

	@Test
	public void aSecondIsNarratedWithTheSecondTemplate() {
		NarrationTemplatesHolder holder = new NarrationTemplatesHolder();
		// Both a minute template and a second template are set, so the result proves that seconds
		// use the second template: 5 replaces $secondno$, giving "second 5".
		holder.getSeasonalMinuteTemplates().put(Language.ENGLISH, "minute $minuteno$");
		holder.getSeasonalSecondTemplates().put(Language.ENGLISH, "second $secondno$");
		assertEquals("second 5", DateNarrationHandler.getSeasonalSecondNarration(5, Language.ENGLISH, holder));
	}

	@Test
	public void anUnknownCategoryHasNoTemplate() {
		// An unknown category returns null rather than throwing.
		assertNull(InsightNarrationTemplatesHandler.getDefaultInsightTemplate(Language.ENGLISH, "NO_SUCH_CAT", "INSIGHT_SUB_CATEGORY_DEFAULT"));
	}
}
