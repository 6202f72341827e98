/*
 * Checks the narration templates handler and the date narration against the shipped templates XML.
 * A class-level setup first writes the templates file path into the shared NLP resource, keeping
 * any general and service properties already loaded there. The tests then read relative-date
 * phrases, split top/bottom criteria from the other criteria, and join value lists with the
 * template separators.
 */
package com.zoho.nlp.raz.narration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zoho.nlp.dataholder.Criteria;
import com.zoho.nlp.dataholder.ICriteria;
import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.narration.xml.RelativeDateFormat;
import com.zoho.nlp.resource.NLPResource;
import com.zoho.nlp.resource.NLPResourceManager;
import com.zoho.nlp.translation.datastructure.string.StringCriteria;
import com.zoho.nlp.translation.datastructure.topbot.TopBottomCriteria;

import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

public class RAZNarrationTemplatesHandlerTest {

	@BeforeClass
	public static void pointAtTheShippedTemplates() {
		NLPResource resource = NLPResourceManager.getNLPResource();
		// The base path is relative, so the templates path set below only resolves when the
		// working directory holds a home/ folder.
		resource.setBasePath("home");
		Map<String, String> properties = new HashMap<>();
		Map<String, String> serviceProperties = new HashMap<>();
		// Copies the properties already loaded so that installing a new pair keeps them; when none
		// were loaded, both maps start empty and only the templates path is set.
		if (resource.getNlpProperties() != null) {
			properties.putAll(resource.getNlpProperties().getFirst());
			serviceProperties.putAll(resource.getNlpProperties().getSecond());
		}
		properties.put(RAZNarrationTemplatesHandler.RAZ_NARRATION_TEMPLATES_FILE_PATH, "conf/nlp/narration/raz_narration_templates.xml");
		// Replaces the resource's whole property pair: the general map gains the templates path
		// and the service map is carried over unchanged.
		resource.setNlpProperties(new Pair<>(properties, serviceProperties));
	}

	@Test
	public void relativeDatesAreNarratedFromTheShippedTemplates() {
		assertEquals("last year", DateNarrationUtil.getRelativeDateValue(new RelativeDateFormat("1", Function.YEAR, RelativeDateFormat.Type.PREVIOUS), Language.ENGLISH));
		// A FRENCH request is expected to give the English phrase "next month" here.
		assertEquals("next month", DateNarrationUtil.getRelativeDateValue(new RelativeDateFormat("1", Function.MONTH, RelativeDateFormat.Type.NEXT), Language.FRENCH));
		// THIS takes no count, so the first argument is null; a quarter is expected to be narrated
		// as "this quarter".
		assertEquals("this quarter", DateNarrationUtil.getRelativeDateValue(new RelativeDateFormat(null, Function.ABS_QUARTER, RelativeDateFormat.Type.THIS), Language.ENGLISH));
		RelativeDateFormat today = new RelativeDateFormat(null, Function.DAY, RelativeDateFormat.Type.TODAY);
		// A TODAY format with the implicit-relative flag set is expected to narrate as the single
		// word "today".
		today.setImplicitRelative(true);
		assertEquals("today", DateNarrationUtil.getRelativeDateValue(today, Language.ENGLISH));
	}

	@Test
	public void topBottomCriteriaAreSplitFromTheOthers() {
		Criteria region = new Criteria();
		region.setStandardCriteria(new StringCriteria());
		Criteria top = new Criteria();
		top.setStandardCriteria(new TopBottomCriteria());
		// The order is the other criterion first, then the top/bottom one; the split results below
		// keep each element's order.
		ICriteria[] criteria = { region, top };

		assertTrue(RAZNarrationTemplatesHandler.hasTopBottom(criteria));
		// assertArrayEquals compares the arrays element by element, so each side must hold exactly
		// the one expected criterion and nothing else.
		assertArrayEquals(new ICriteria[] { top }, RAZNarrationTemplatesHandler.getTopBottomCriteria(criteria));
		assertArrayEquals(new ICriteria[] { region }, RAZNarrationTemplatesHandler.removeTopBottomCriteria(criteria));
		// With no top/bottom criterion in the array, hasTopBottom reports false.
		assertFalse(RAZNarrationTemplatesHandler.hasTopBottom(new ICriteria[] { region }));
	}

	@Test
	public void valuesAreMergedWithTheTemplateSeparators() {
		assertEquals("East, West", RAZNarrationTemplatesHandler.mergeStringArrToString(new String[] { "East", "West" }, Language.ENGLISH));
		// With three values, the first two are joined by ", " and the last is joined by " and ";
		// the plain merge above joins every pair with ", ".
		assertEquals("10, 20 and 30", RAZNarrationTemplatesHandler.mergeStringArrToStringAnd(new String[] { "10", "20", "30" }, Language.ENGLISH));
	}
}
