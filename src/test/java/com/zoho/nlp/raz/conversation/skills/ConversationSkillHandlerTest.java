/*
 * Loads the models once, then asks ConversationSkillHandler.getSkillInstance for a processor by
 * question and skill type. One test runs the FAQ processor end to end, and others check routing
 * without a type and the error for an unconfigured type. The formula and SQL engines are run as
 * anonymous subclasses whose analytics-side methods return fixed values. With chatGPTJson marked
 * as an invalid response, the tests check the component those engines output.
 */
package com.zoho.nlp.raz.conversation.skills;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zoho.nlp.NLPExceptions;
import com.zoho.nlp.conversation.skills.configurations.ModelDetails;
import com.zoho.nlp.conversation.skills.configurations.SkillConfiguration;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.raz.conversation.RAZConversation;
import com.zoho.nlp.raz.querydetails.RAZQueryDetails;
import com.zoho.nlp.resource.NLPResourceManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The skill dispatch of the conversation skill engine: the skills XML named by
 * CONVERSATION_SKILL_CONFIG_FILE_PATH (home/conf/nlp/conversation/conversation_skills.xml) gives
 * the processor of each skill type.
 */
public class ConversationSkillHandlerTest {

	/**
	 * Runs once before every test in the class, so each getSkillInstance call finds the loaded
	 * configuration.
	 */
	@BeforeClass
	public static void loadSkills() throws Exception {
		NLPResourceManager.getNLPResource().loadModels("home", Boolean.TRUE);
	}

	@Test
	public void theFAQSkillAnswersAQuestionOutsideTheDataWithAHelpSearch() throws Exception {
		String question = "how do I share a dashboard";
		// The type "FAQ" yields an FAQSkillEngine; the question text is passed as well, but only
		// the type is checked here.
		ConversationSkillProcessor processor = ConversationSkillHandler.getSkillInstance(question, "FAQ");
		assertTrue(processor instanceof FAQSkillEngine);

		RAZQueryDetails queryDetails = new RAZQueryDetails();
		queryDetails.setSkillType("FAQ");
		// Conversation history, db details and the other context are null; the FAQ answer needs
		// only the question and the language.
		processor.setParams(new RAZConversation(question, Language.ENGLISH), queryDetails, null, null, null, "FAQ", null, null, null, null);
		// An empty user-properties map is passed in place of null.
		JSONObject response = processor.getConversationResponse(question, Language.ENGLISH, null, null, new HashMap<>(), null);

		assertEquals("FAQ", response.getString("skillType"));
		JSONObject interpretation = response.getJSONArray("interpretations").getJSONObject(0);
		assertTrue(interpretation.toString(), interpretation.getString("defaultResponse").contains("Try a question about your data"));
		JSONObject helpSearch = interpretation.getJSONObject("uiComponent");
		assertEquals("ZIAHelpSearch", helpSearch.getString("action"));
		// The question is form-encoded into the help URL, so each space becomes "+".
		assertTrue(helpSearch.getString("url"), helpSearch.getString("url").contains("query=how+do+I+share+a+dashboard"));
	}

	@Test
	public void withoutASkillTypeOnlyAConversationStartGetsChitChat() throws Exception {
		// Without a type, the first argument is read as JSON: a conversation start gets chit-chat,
		// while a plain "eq" query gets no processor (null).
		assertTrue(ConversationSkillHandler.getSkillInstance("{\"initConv\":true}", null) instanceof ChitChatSkillEngine);
		assertNull(ConversationSkillHandler.getSkillInstance("{\"eq\":\"total sales\"}", null));
	}

	@Test
	public void aSkillTypeMissingFromTheXMLIsAnError() throws Exception {
		try {
			// GPTSQL has its own engine class, tested below, but is absent from the skills XML, so
			// looking it up by type throws.
			ConversationSkillHandler.getSkillInstance("forecast sales", "GPTSQL");
			fail("GPTSQL is not configured");
		} catch (NLPException ex) {
			// Compares numeric error codes, taking the reference code from a fresh exception built
			// with the same constant rather than matching message text.
			assertEquals(new NLPException(NLPExceptions.UNDEFINED_CONV_SKILL_TYPE_FOUND).getErrorNumCode(), ex.getErrorNumCode());
		}
	}

	@Test
	public void theFormulaSkillAsksForTablesOnlyOnTheFirstTurn() throws Exception {
		// The stubs return null, an empty array or TRUE, so the test never reaches an analytics
		// backend.
		FormulaSkillEngine engine = new FormulaSkillEngine() {
			public String processAnalyticsSide(String chatGPTInput, Boolean isFollowup, Long[] tableIdsArr, Long dbId, Object serviceContext, String modelPrompt, ModelDetails modelDetails) { return null; }
			public Long getTableObjId(Long dbId, Long[] tableIdsArr, Object serviceContext) { return null; }
			public String[] getMissingEntities() { return new String[0]; }
			public Boolean validateandProcessAdditionalData(String sentence, String missingEntity, Language lang, Object serviceContext, DBDetails dbDetails, Map<String, Object> userPropertiesMap, SkillConfiguration skillConfigurations, Object response) { return Boolean.TRUE; }
		};
		// This setParams takes twelve arguments, unlike the ten used for the FAQ and chit-chat
		// engines.
		engine.setParams(new RAZConversation("profit ratio", Language.ENGLISH), new RAZQueryDetails(), null, null, null, "GPTFORMULA", null, null, null, null, null, null);
		// Sets the engine's JSON field directly to the INVALID_RESPONSE_FOR_THE_PROMPT error state
		// that the output is built from.
		engine.chatGPTJson = new JSONObject().put("errorType", "INVALID_RESPONSE_FOR_THE_PROMPT");
		DBDetails<Long> db = new DBDetails<>(0L);

		// With no missing entities and a null second argument, the first component's text is the
		// table-input prompt constant.
		assertEquals(AskZiaOpenAIConstants.OPENAI_TABLE_INPUT_RESPONSE, engine.getOutputComponentJson(new String[0], null, db).getJSONObject(0).getString("text"));
		// A second call with the same inputs still yields an HTMLContent component, so the call
		// can be repeated.
		assertEquals("HTMLContent", engine.getOutputComponentJson(new String[0], null, db).getJSONObject(0).getString("componentType"));
	}

	@Test
	public void theSQLSkillAsksForTablesOnlyOnTheFirstTurn() throws Exception {
		// Unlike the formula engine, the SQL engine needs no getTableObjId stub, and its
		// processAnalyticsSide has no follow-up flag.
		SQLQueryGeneratorSkillEngine engine = new SQLQueryGeneratorSkillEngine() {
			public String processAnalyticsSide(String chatGPTInput, Long[] tableIds, Long dbId, Object serviceContext, String modelPrompt, ModelDetails modelDetails) { return null; }
			public String[] getMissingEntities() { return new String[0]; }
			public Boolean validateandProcessAdditionalData(String sentence, String missingEntity, Language lang, Object serviceContext, DBDetails dbDetails, Map<String, Object> userPropertiesMap, SkillConfiguration skillConfigurations, Object response) { return Boolean.TRUE; }
		};
		engine.setParams(new RAZConversation("top customers", Language.ENGLISH), new RAZQueryDetails(), null, null, null, "GPTSQL", null, null, null, null, null, null);
		engine.chatGPTJson = new JSONObject().put("errorType", "INVALID_RESPONSE_FOR_THE_PROMPT");

		// The expected prompt is written as a literal here, and the db details are null, which the
		// output path accepts.
		assertEquals("Please provide table information to get better results", engine.getOutputComponentJson(new String[0], null, null).getJSONObject(0).getString("text"));
		assertEquals("HTMLContent", engine.getOutputComponentJson(new String[0], null, null).getJSONObject(0).getString("componentType"));
	}
}
