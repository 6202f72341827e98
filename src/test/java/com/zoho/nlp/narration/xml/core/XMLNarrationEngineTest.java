/*
 * Tests XMLNarrationEngine. The engine looks up a template by service, language, category and
 * sub-category, then fills its $name$ placeholders from a token map. It returns the result as
 * plain text, as HTML spans styled from each token's properties, and as a JSON array of typed
 * parts. A language with no templates falls back to English, an unknown sub-category gives an
 * empty narration, and addSeparator joins parts using the language's list separators.
 */
package com.zoho.nlp.narration.xml.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zoho.nlp.analytics.narration.dataHolder.InterpretedQuery;
import com.zoho.nlp.insights.narration.AltToken;
import com.zoho.nlp.insights.narration.xml.MetaSets;
import com.zoho.nlp.insights.narration.xml.TemplateInfo;
import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.narration.xml.SeparatorType;
import com.zoho.nlp.narration.xml.handler.NarrationTemplatesHolder;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.junit.Test;

public class XMLNarrationEngineTest {

	/**
	 * Fills the holder's own maps in place. The nesting goes service, then language, then
	 * category, then sub-category, then meta set, then template. The single English template sits
	 * under "RAZ", "QUERY" and "MEASURE_BY_DIMENSION", with a null meta-set key.
	 */
	private static NarrationTemplatesHolder holder() {
		NarrationTemplatesHolder holder = new NarrationTemplatesHolder();
		Map<MetaSets, TemplateInfo> templates = new HashMap<>();
		// $missing$ is given no token below, so this template shows what happens to an unfilled
		// placeholder.
		templates.put(null, new TemplateInfo("Showing $measure$ by $dimension$$missing$", false));
		Map<String, Map<MetaSets, TemplateInfo>> subCategories = new HashMap<>();
		subCategories.put("MEASURE_BY_DIMENSION", templates);
		Map<String, Map<String, Map<MetaSets, TemplateInfo>>> categories = new HashMap<>();
		categories.put("QUERY", subCategories);
		Map<Language, Map<String, Map<String, Map<MetaSets, TemplateInfo>>>> languages = new HashMap<>();
		languages.put(Language.ENGLISH, categories);
		holder.getNarrationTemplates().put("RAZ", languages);
		Map<SeparatorType, String> separators = new HashMap<>();
		separators.put(SeparatorType.LAST_BEFORE_ELEMENT, ", ");
		separators.put(SeparatorType.LAST_ELEMENT, " and ");
		holder.getSeparatorTemplates().put(Language.ENGLISH, separators);
		return holder;
	}

	@Test
	public void placeholdersAreFilledInTextHtmlAndJson() {
		// French has no templates here, so the English ones are used.
		XMLNarrationEngine engine = new XMLNarrationEngine(holder(), Language.FRENCH, "RAZ");
		NarratorTokenProperty measureProp = new NarratorTokenProperty();
		measureProp.setColor("#6688cf");
		measureProp.setAltToken(new AltToken(AltToken.Style.TEXT, "Orders.Sales"));
		Map<String, TokenWithProp> tokens = new HashMap<>();
		tokens.put("measure", new TokenWithProp("Sales", measureProp));
		tokens.put("dimension", new TokenWithProp("Region", null));

		InterpretedQuery narration = engine.frameNarration(tokens, "QUERY", "MEASURE_BY_DIMENSION", true);

		// The placeholder without a token is dropped.
		assertEquals("Showing Sales by Region", narration.getNarratedQueryString());
		assertTrue(narration.getNarratedQueryHtmlInString().contains("<span style=\"color: #6688cf;\" title=\"Orders.Sales\"> Sales </span>"));
		assertTrue(narration.getNarratedQueryHtmlInString().contains("<span style=\"color: #757575;\"> Region </span>"));
		JSONArray json = narration.getNarrationQueryJSON();
		// The JSON splits the narration into literal text and token values. The first entry is the
		// literal "Showing", typed "others", and the token value "Sales" follows as the next
		// entry.
		assertEquals(4, json.length());
		assertEquals("others", json.getJSONObject(0).getString("type"));
		assertEquals("Showing", json.getJSONObject(0).getString("value"));
		assertEquals("Sales", json.getJSONObject(1).getString("value"));
	}

	@Test
	public void missingTemplateGivesEmptyNarration() {
		XMLNarrationEngine engine = new XMLNarrationEngine(holder(), Language.ENGLISH, "RAZ");
		// getTemplate gives null for an unknown sub-category, and frameNarration then returns an
		// empty string instead of failing.
		assertNull(engine.getTemplate("QUERY", "NO_SUCH_SUB_CATEGORY"));
		assertEquals("", engine.frameNarration(new HashMap<>(), "QUERY", "NO_SUCH_SUB_CATEGORY", true).getNarratedQueryString());
	}

	@Test
	public void narrationsAreJoinedAsAList() {
		XMLNarrationEngine engine = new XMLNarrationEngine(holder(), Language.ENGLISH, "RAZ");
		// Three parts give "Sales" + ", " + "Profit" + " and " + "Cost".
		assertEquals("Sales, Profit and Cost", engine.addSeparator(new String[] { "Sales", "Profit", "Cost" }));
		// A single part comes back as it is, with no separator.
		assertEquals("Sales", engine.addSeparator(new String[] { "Sales" }));
	}
}
