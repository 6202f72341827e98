package com.zoho.nlp.raz.conversation.skills;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.raz.RAZResource;
import com.zoho.nlp.raz.conversation.RAZConversation;
import com.zoho.nlp.raz.querydetails.RAZQueryDetails;
import com.zoho.nlp.raz.util.RAZConstants;
import com.zoho.nlp.resource.NLPResourceManager;
import com.zoho.nlp.scalarIdentifier.ScalarIdentifierResources;
import com.zoho.nlp.translation.TranslationEngine;

import java.util.HashMap;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The ZIA skill answers a question on the demo data model (home/demo/datamodel.xml) through the
 * question pipeline, with no language model.
 */
public class ZiaSkillEngineTest {

	@BeforeClass
	public static void loadModels() throws Exception {
		RAZConstants.isStandAloneSetup = Boolean.TRUE;
		RAZResource.loadRAZModels("home", Boolean.TRUE);
		TranslationEngine.loadTranslationModels("home");
		NLPResourceManager.getNLPResource().loadModels("home", Boolean.TRUE);
		ScalarIdentifierResources.loadScalarIdentifierEngineModels("home", Boolean.FALSE);
		RAZConstants.demo_DM_XML_PATH = "home/demo/datamodel.xml";
	}

	@Test
	public void theZiaSkillAnswersWithTheInterpretedQuery() throws Exception {
		String question = "total sales by region";
		DBDetails dbDetails = new DBDetails<>(RAZConstants.DEFAULT_DB_ID);
		ZiaSkillEngine skill = new ZiaSkillEngine();
		RAZQueryDetails queryDetails = new RAZQueryDetails();
		skill.setParams(new RAZConversation(question, Language.ENGLISH), queryDetails, null, dbDetails, null, "ZIA", null, null, null, null, null, null);

		skill.processSkill(question, Language.ENGLISH, null, dbDetails, new HashMap<>(), null, null);
		JSONObject response = skill.getConversationResponse(question, Language.ENGLISH, null, dbDetails, new HashMap<>(), null).getJSONObject("convResponse");

		assertEquals("ZIA", skill.getRazEngine().getQueryDetails().getSkillType());
		assertEquals("ZIA", response.getString("skillType"));
		String answer = response.getJSONArray("interpretations").getJSONObject(0).getString("defaultResponse");
		assertTrue(answer, answer.contains("Sales.Sales") && answer.contains("Sales.Region"));
	}
}
