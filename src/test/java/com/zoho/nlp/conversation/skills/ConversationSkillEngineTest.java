package com.zoho.nlp.conversation.skills;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.zoho.nlp.conversation.classifier.SkillDetails;
import com.zoho.nlp.conversation.context.ContextHandler;
import com.zoho.nlp.conversation.modules.ConversationSkillXMLLoader;
import com.zoho.nlp.conversation.skills.action.ActionSkillEngine;
import com.zoho.nlp.conversation.skills.action.ContextProcessor;
import com.zoho.nlp.conversation.skills.configurations.SkillConfiguration;
import com.zoho.nlp.dataholder.core.QDFilter;
import com.zoho.nlp.datamodel.DataModelUtil;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.querydetails.QueryDetails;
import com.zoho.nlp.querydetails.Sentence;
import com.zoho.nlp.raz.RAZConversationCoreImpl;
import com.zoho.nlp.raz.ZLabsAgentEngineTest;
import com.zoho.nlp.raz.conversation.PostConversationHandler;
import com.zoho.nlp.raz.conversation.skills.ZiaSkillEngine;
import com.zoho.nlp.raz.dataholder.RAZQuery;
import com.zoho.nlp.raz.dataholder.core.QDCriteriaSubHolder;
import com.zoho.nlp.raz.engine.RAZEngine;
import com.zoho.nlp.raz.querydetails.RAZQueryDetails;
import com.zoho.nlp.raz.util.RAZConstants;
import com.zoho.nlp.resource.NLPResourceManager;
import com.zoho.nlp.threadlocal.NLPThreadLocal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.classifier.ClassifierServiceStandIn;

/**
 * A conversation on the demo data model through the host call ConversationSkillEngine.process.
 * The host's parts: the skill classifier service named by askzia.reports.internal.domain (the
 * stand-in ClassifierServiceStandIn on a free local port) and the output of the ZIA skill
 * (ZiaSkillEngine leaves it to the host: here, its conversation response).
 */
public class ConversationSkillEngineTest {

	private static final DBDetails<Long> DB = new DBDetails<>(RAZConstants.DEFAULT_DB_ID);
	private static HttpServer classifier;
	private static Map<String, String> hostProperties;
	private static final List<String> GREETINGS = Arrays.asList("Hi! Ask me about your data, for example: total sales by region.", "Hello! What would you like to know about your data?");

	public static class HostZiaSkillEngine extends ZiaSkillEngine {
		@Override
		public JSONObject getOutputResponseFromService(String sentence, Language language, Object serviceContext, DBDetails dbDetails,
				Map<String, Object> userPropertiesMap, Object response, SkillConfiguration skillConfiguration) throws Exception {
			return getConversationResponse(sentence, language, serviceContext, dbDetails, userPropertiesMap, response);
		}
	}

	@BeforeClass
	public static void startTheHost() throws Exception {
		classifier = ClassifierServiceStandIn.start(0);

		// The core is named by NLPCORE_CLASS: the built-in default core holds no conversation.
		ZLabsAgentEngineTest.loadDemo();

		hostProperties = new HashMap<>(NLPResourceManager.getNLPResource().getDynamicPropValueMap());
		HashMap<String, String> conversationProperties = new HashMap<>(hostProperties);
		conversationProperties.put("NLPCORE_CLASS", "com.zoho.nlp.raz.RAZConversationCoreImpl");
		conversationProperties.put("NLP_IS_CONVERSATION_ENABLED", "true");
		conversationProperties.put("NLP_CONVERSATION_CLASS", "com.zoho.nlp.raz.conversation.RAZConversation");
		conversationProperties.put("askzia.reports.internal.domain", "localhost:" + classifier.getAddress().getPort());
		conversationProperties.put("za.enable.python.askZia.https", "false");
		NLPResourceManager.getNLPResource().updateDynamicProp(conversationProperties);
		SkillAPI.getModuleDetails(ConversationSkillXMLLoader.getSkillObjectHolder(), "default", "zia").setClassName(HostZiaSkillEngine.class.getName());
	}

	@AfterClass
	public static void stopTheHost() throws Exception {
		SkillAPI.getModuleDetails(ConversationSkillXMLLoader.getSkillObjectHolder(), "default", "zia").setClassName(ZiaSkillEngine.class.getName());
		NLPResourceManager.getNLPResource().updateDynamicProp(new HashMap<>(hostProperties));
		classifier.stop(0);
		ZLabsAgentEngineTest.restoreDefaults();
	}

	/**
	 * The request a client sends: the question, and the query details of the previous answer
	 * (empty on the first question).
	 */
	private static JSONObject ask(String question, JSONObject previousAnswer) {
		JSONObject qd = previousAnswer != null ? previousAnswer.getJSONObject("convResponse").getJSONObject("qd") : new JSONObject();
		return new ConversationSkillEngine(DB).process(request(question, qd), "RAZ", Language.ENGLISH, null, null, new HashMap<>(), null, null);
	}

	private static String request(String question, JSONObject qd) {
		return new JSONObject().put("eq", question).put("eqt", new JSONArray().put(new JSONObject().put("tv", question)))
				.put("qd", qd).put("servinfo", new JSONObject().put("qd", qd).toString()).toString();
	}

	private static String skillType(JSONObject answer) {
		return answer.getJSONObject("convResponse").getString("skillType");
	}

	private static String reply(JSONObject answer) {
		return answer.getJSONObject("convResponse").getJSONArray("interpretations").getJSONObject(0).getString("defaultResponse");
	}

	/**
	 * The entities of the answer's query details, as "type:tokens" ("ms:[sales]", "cr:[east]" for
	 * a criterion's values).
	 */
	private static String entities(JSONObject answer) {
		StringBuilder entities = new StringBuilder();
		JSONArray entityList = answer.getJSONObject("convResponse").getJSONObject("qd").getJSONArray("el");
		for (int i = 0; i < entityList.length(); i++) {
			JSONObject entity = entityList.getJSONObject(i);
			JSONArray tokens = entity.has("sh") ? entity.getJSONArray("sh").getJSONObject(0).getJSONArray("st") : entity.getJSONArray("tk");
			entities.append(entity.getString("@type")).append(':').append(tokens).append(' ');
		}
		return entities.toString().trim();
	}

	@Test
	public void aQuestionItsFollowUpAndChitChat() {
		JSONObject first = ask("total sales by region", null);
		assertEquals("ZIA", skillType(first));
		assertEquals("ms:[\"sales\"] dm:[\"region\"]", entities(first));
		assertTrue(reply(first), reply(first).contains("title=\"Sales.Region\"> Region"));

		JSONObject second = ask("only for East", first);
		assertEquals("ZIA", skillType(second));
		assertEquals("ms:[\"sales\"] dm:[\"region\"] cr:[\"east\"]", entities(second));
		assertEquals("a name after 'for' is no date", "ms:[\"sales\"] dm:[\"region\"] cr:[\"chennai\"]", entities(ask("only for Chennai", first)));
		assertTrue(reply(second), reply(second).contains("title=\"Sales.Sales\"> Sales"));
		assertTrue(reply(second), reply(second).contains("title=\"Sales.Region\"> East"));
		String forEast = reply(ask("for East", ask("sales by region", null))).replaceAll("<[^>]*>", "").replaceAll("\\s+", " ");
		assertTrue("a bare value narrows the question", forEast.contains("Total Sales by Region for East"));
		String repeat = reply(ask("repeat that for Laptop", ask("sales by region", null))).replaceAll("<[^>]*>", "").replaceAll("\\s+", " ");
		assertTrue("'repeat' is no measure", repeat.contains("Total Sales by Region for Laptop"));
		assertEquals("'just' before a value of two words is no measure", "ms:[\"sales\"] dm:[\"region\"] cr:[\"acme\",\"corp\"]", entities(ask("just for Acme Corp", first)));
		assertEquals("'show me that for' narrows the question", "ms:[\"sales\"] dm:[\"region\"] cr:[\"west\"]", entities(ask("show me that for West", first)));

		JSONObject third = ask("hi", second);
		assertEquals("CHITCHAT", skillType(third));
		assertTrue(reply(third), GREETINGS.stream().anyMatch(greeting -> reply(third).contains(greeting)));
		assertEquals("the question of the conversation stays", entities(second), entities(third));
		for (String everyday : new String[] { "what can you do", "tell me a joke", "thanks a lot" }) {
			assertEquals(everyday, entities(second), entities(ask(everyday, second)));
		}

		JSONObject fourth = ask("thanks", third);
		assertEquals("CHITCHAT", skillType(fourth));
		assertTrue(reply(fourth), reply(fourth).contains("You are welcome!") || reply(fourth).contains("Glad to help!"));
	}

	@Test
	public void aCompleteQuestionAfterAnotherStartsAfresh() {
		JSONObject first = ask("total sales by region", null);
		JSONObject next = ask("total quantity by product", first);
		assertEquals("ZIA", skillType(next));
		assertEquals("ms:[\"quantity\"] dm:[\"product\"]", entities(next));
		JSONObject filtered = ask("sales by product for Laptop in 2024", null);
		assertEquals("a filter after the column keeps it complete", "cr:[\"east\"] ms:[\"sales\"] dm:[\"region\"]", entities(ask("sales by region for East", filtered)));
	}

	/**
	 * "by <column>" after a question, also after "and", "now" or "break it down", keeps its measure
	 * (a follow-up); a complete question after it starts afresh. "by <date function>" is a
	 * follow-up too, and the question it makes takes further follow-ups.
	 */
	@Test
	public void aByColumnFollowUpKeepsTheMeasure() {
		JSONObject first = ask("total sales by city", null);
		assertEquals("ms:[\"sales\"] dm:[\"region\"]", entities(ask("by region", first)));
		assertEquals("ms:[\"sales\"] dm:[\"product\"]", entities(ask("and by product", first)));
		assertEquals("ms:[\"sales\"] dm:[\"product\"]", entities(ask("break it down by product", first)));
		assertEquals("ms:[\"quantity\"] dm:[\"product\"]", entities(ask("total quantity by product", ask("by region", first))));
		String byWeek = reply(ask("by week", ask("in 2024", ask("by month", first)))).replaceAll("<[^>]*>", "").replaceAll("\\s+", " ");
		assertTrue(byWeek, byWeek.contains("Total Sales by City by Order Date by week in 2024"));
	}

	/**
	 * A conversation that opens with a greeting: the question after it is answered, the
	 * caller's database details keep no cluster and a year alone narrows the question. The second
	 * skills tree, after the program's loads alone, answers a greeting and a question outside the
	 * data (the FAQ chat).
	 */
	@Test
	public void aGreetingFirstThenAQuestionAndTheSecondSkillsTree() {
		JSONObject greeting = ask("good morning", null);
		assertEquals("CHITCHAT", skillType(greeting));
		JSONObject question = ask("total sales by region", greeting);
		assertEquals("ms:[\"sales\"] dm:[\"region\"]", entities(question));
		assertEquals(0, DB.getClusterIds().length);
		assertEquals("a year alone narrows the question", "ms:[\"sales\"] dm:[\"region\"] cr:[\"in\",\"2024\"]", entities(ask("in 2024", question)));

		com.zoho.nlp.raz.conversation.skills.ConversationSkillEngine secondTree = new com.zoho.nlp.raz.conversation.skills.ConversationSkillEngine(DB);
		JSONObject hello = secondTree.process(request("hello", new JSONObject()), Language.ENGLISH, null, new HashMap<>(), null);
		assertEquals("CHITCHAT", skillType(hello));
		assertTrue(reply(hello), GREETINGS.stream().anyMatch(reply(hello)::contains));
		JSONObject faq = secondTree.process(request("which browsers are supported", new JSONObject()), Language.ENGLISH, null, new HashMap<>(), null);
		assertTrue(reply(faq), reply(faq).contains("Try a question about your data"));
	}

	/**
	 * Greetings worded as people do, with punctuation, get the greeting; thanks and goodbyes worded
	 * so keep theirs.
	 */
	@Test
	public void greetingsThanksAndGoodbyesWordedOtherwise() {
		for (String hello : new String[] { "hey, good to see you", "hiya", "Hi, how are you?", "nice to meet you" }) {
			assertTrue(hello, GREETINGS.stream().anyMatch(reply(ask(hello, null))::contains));
		}
		String thanks = reply(ask("thanks, that helps", null));
		assertTrue(thanks, thanks.contains("You are welcome!") || thanks.contains("Glad to help!"));
		assertTrue(reply(ask("goodbye, see you later", null)).contains("Bye!"));
	}

	/**
	 * The word before an entity of a follow-up is its action (the action finder model of
	 * CONV_NER_MODELS): "remove East" and "exclude Monitor" drop the criterion of the previous
	 * question, "remove 2024" the date "in 2024" (also with "please" after it or "can you" before it; "leave out q2 2024" the quarter); "replace East with West" and "swap East for West" put West in its place ("use Tablet instead of Monitor" Tablet in place of Monitor), "replace 2024 with 2025" (or "by 2022 please") the year, "and for 2024" its year in place of the date,
	 * "and for 2024 too" and "and 2024 as well" add it, and "and in june 2026 too" adds the month beside the year.
	 */
	@Test
	public void aFollowUpRemovesACriterion() {
		JSONObject first = ask("total sales by region for East", null);
		assertTrue(entities(first), entities(first).contains("cr:[\"east\"]"));
		JSONObject next = ask("remove East", first);
		assertEquals("ms:[\"sales\"] dm:[\"region\"]", entities(next));
		JSONObject year = ask("units by product in 2024", null);
		assertTrue(entities(year), entities(year).contains("2024"));
		assertEquals("ms:[\"units\"] dm:[\"product\"]", entities(ask("remove 2024", year)));
		assertEquals("another year stays", entities(year), entities(ask("remove 2025", year)));
		assertEquals("a 'please' after the date leaves the removal", "ms:[\"units\"] dm:[\"product\"]", entities(ask("remove 2024 please", year)));
		assertEquals("'can you' before the removal is no measure", "ms:[\"units\"] dm:[\"product\"]", entities(ask("can you remove 2024", year)));
		assertEquals("'get rid of' removes", "ms:[\"sales\"] dm:[\"region\"]", entities(ask("can you get rid of East", first)));
		assertEquals("'replace' puts the value in place of the other", "ms:[\"sales\"] dm:[\"region\"] cr:[\"west\"]", entities(ask("replace East with West", first)));
		assertEquals("'swap <value> for <value>' replaces too", "ms:[\"sales\"] dm:[\"region\"] cr:[\"west\"]", entities(ask("swap East for West", first)));
		String replaced = reply(ask("replace 2024 with 2025", year)).replaceAll("<[^>]*>", "").replaceAll("\\s+", " ");
		assertTrue("'replace' puts the year in place of the other", replaced.contains("Total units by Product in 2025"));
		assertTrue("'by' between the years replaces too", reply(ask("replace 2024 by 2022 please", year)).replaceAll("<[^>]*>", "").replaceAll("\\s+", " ").contains("Total units by Product in 2022"));
		assertTrue("a later year after 'change' replaces, no range", reply(ask("change 2022 to 2023", ask("units by product in 2022", null))).replaceAll("<[^>]*>", "").replaceAll("\\s+", " ").contains("Total units by Product in 2023"));
		assertTrue("a later month after 'change' replaces, no range", reply(ask("change october 2027 to december 2027", ask("units by product in october 2027", null))).replaceAll("<[^>]*>", "").replaceAll("\\s+", " ").contains("Total units by Product in December 2027"));
		assertTrue("'change <month yyyy> to <month yyyy>' replaces april too", reply(ask("change april 2026 to june 2026", ask("units by product in april 2026", null))).replaceAll("<[^>]*>", "").replaceAll("\\s+", " ").contains("Total units by Product in June 2026"));
		JSONObject other = ask("quantity by region for 2023", null);
		assertEquals("ms:[\"quantity\"] dm:[\"region\"]", entities(ask("exclude 2023", other)));
		JSONObject monitor = ask("total sales by product for Monitor", null);
		assertEquals("a value after exclude is no date", "ms:[\"sales\"] dm:[\"product\"]", entities(ask("exclude Monitor", monitor)));
		assertEquals("'use' before '<value> instead of <value>' is no measure", "ms:[\"sales\"] dm:[\"product\"] cr:[\"tablet\"]", entities(ask("use Tablet instead of Monitor", monitor)));
		assertEquals("the word before a weekday is no measure", "ms:[\"sales\"] dm:[\"region\"]", entities(ask("remove monday", ask("for monday", ask("total sales by region", null)))));
		assertEquals("the removal words stay out of the date span", "ms:[\"sales\"] dm:[\"product\"]", entities(ask("leave out q2 2024", ask("in q2 2024", ask("total sales by product", null)))));
		JSONObject in2025 = ask("in 2025", ask("sales by product", null));
		String andFor = reply(ask("and for 2024", in2025)).replaceAll("<[^>]*>", "").replaceAll("\\s+", " ");
		assertTrue("'and for <year>' puts the year in place of the date", andFor.contains("Total Sales by Product in 2024"));
		String andForToo = reply(ask("and for 2024 too", in2025)).replaceAll("<[^>]*>", "").replaceAll("\\s+", " ");
		assertTrue("'too' adds the year", andForToo.contains("in 2025, 2024"));
		assertTrue("'as well' after a bare year adds it", reply(ask("and 2024 as well", in2025)).replaceAll("<[^>]*>", "").replaceAll("\\s+", " ").contains("in 2025, 2024"));
		String monthToo = reply(ask("and in june 2026 too", in2025)).replaceAll("<[^>]*>", "").replaceAll("\\s+", " ");
		assertTrue("the date span ends before 'too', and an added month leaves the year whole", monthToo.contains("in 2025, June 2026"));
	}

	/**
	 * "the" between the action and the entity ("remove the previous month", "exclude the East",
	 * "drop the city" of a grouping) drops it too.
	 */
	@Test
	public void aFollowUpRemovesTheCriterionAfterThe() {
		JSONObject previousMonth = ask("for the previous month", ask("total sales by region", null));
		assertEquals("ms:[\"sales\"] dm:[\"region\"]", entities(ask("remove the previous month", previousMonth)));
		assertEquals("the same date worded otherwise", "ms:[\"sales\"] dm:[\"region\"]", entities(ask("remove the previous month", ask("for last month", ask("total sales by region", null)))));
		assertEquals("ms:[\"sales\"] dm:[\"region\"]", entities(ask("exclude the East", ask("total sales by region for East", null))));
		assertEquals("a column, not a value", "ms:[\"sales\"] dm:[\"region\"]", entities(ask("drop the city", ask("total sales by region and city", null))));
	}

	/**
	 * Everyday sentences with a date word are chit-chat and keep the question; a date the
	 * sentence asks data with still narrows it.
	 */
	@Test
	public void everydayDateWordsAreChitChat() {
		JSONObject question = ask("total sales by region", null);
		for (String everyday : new String[] { "see you tomorrow", "have a good week", "not today thanks" }) {
			JSONObject answer = ask(everyday, question);
			assertEquals(everyday, "CHITCHAT", skillType(answer));
			assertEquals(everyday, entities(question), entities(answer));
		}
		assertEquals("ms:[\"sales\"] dm:[\"region\"] cr:[\"this\",\"year\"]", entities(ask("this year", question)));
	}

	/**
	 * A follow-up that opens with "in <date>", "how about" or "what about" (also with a function:
	 * "what about average quantity", and after it "what about maximum sales", or a ranking: "what about
	 * bottom 2 products by quantity") narrows or changes the question before it; so does a date after "for the" / "during the" ("previous month",
	 * "past quarter"), while "in the new year" stays chit-chat.
	 */
	@Test
	public void aFollowUpOpeningWithInOrHowAboutKeepsTheQuestion() {
		JSONObject first = ask("total sales by region", null);
		assertEquals("ms:[\"sales\"] dm:[\"region\"] cr:[\"in\",\"last\",\"quarter\"]", entities(ask("in last quarter", first)));
		assertEquals("ms:[\"sales\"] dm:[\"region\"] cr:[\"last\",\"year\"]", entities(ask("how about last year", first)));
		assertEquals("dm:[\"region\"] ms:[\"quantity\"]", entities(ask("how about quantity", first)));
		String average = reply(ask("what about average quantity", first)).replaceAll("<[^>]*>", "").replaceAll("\\s+", " ");
		assertTrue(average, average.contains("Average Quantity by Region"));
		String maximum = reply(ask("what about maximum sales", ask("what about average quantity", ask("for East", first)))).replaceAll("<[^>]*>", "").replaceAll("\\s+", " ");
		assertTrue("a second function and measure keep the grouping and the filter", maximum.contains("Maximum Sales by Region for East"));
		assertEquals("ms:[\"sales\"] dm:[\"product\"]", entities(ask("what about by product", first)));
		String bottom = reply(ask("what about bottom 2 products by quantity", first)).replaceAll("<[^>]*>", "").replaceAll("\\s+", " ");
		assertTrue(bottom, bottom.contains("Bottom 2 Products by Total Quantity"));
		assertEquals("ms:[\"sales\"] dm:[\"region\"] cr:[\"previous\",\"month\"]", entities(ask("for the previous month", first)));
		assertEquals("ms:[\"sales\"] dm:[\"region\"] cr:[\"past\",\"quarter\"]", entities(ask("during the past quarter", first)));
		assertEquals("CHITCHAT", skillType(ask("talk to you in the new year", first)));
	}

	/**
	 * A follow-up with no question before it is not understood, as an empty turn is.
	 */
	@Test
	public void aFollowUpFirstIsNotUnderstood() {
		String notUnderstood = reply(ask("", null));
		assertTrue(notUnderstood, notUnderstood.contains("could not understand"));
		assertEquals(notUnderstood, reply(ask("only for West", null)));
		assertEquals(notUnderstood, reply(ask("remove Laptop", null)));
	}

	/**
	 * The request that opens a conversation is chit-chat and a client payload that sets the
	 * context goes to ContextProcessor, whatever the classifier said.
	 */
	@Test
	public void theSkillOfAQuestion() throws Exception {
		ConversationSkillEngine engine = new ConversationSkillEngine(DB);
		SkillObjectHolder skills = ConversationSkillXMLLoader.getSkillObjectHolder();
		SkillDetails zia = new SkillDetails(null, "ZIA", "default", "ZIA", null);
		assertTrue(engine.getSkillProcessor(new JSONObject().put("initConv", true).toString(), skills, zia, null, null, DB) instanceof ChitChatSkillEngine);
		String setContext = new JSONObject().put("output", new JSONObject().put("type", "setContext")).toString();
		assertTrue(engine.getSkillProcessor(setContext, skills, zia, null, null, DB) instanceof ContextProcessor);
	}

	/**
	 * The "type" of a slideshow's new slide or of a scheduled mail names the kind of view: a
	 * "slideshow" or "Mail" type is looked up as a view name. The turns stored for the conversation
	 * (each one an object, as storeContext keeps them) come back newest first. The first action
	 * of a conversation starts the history of its function calls.
	 */
	@Test
	public void anActionsViewTypeAndTheStoredTurns() {
		assertEquals("viewname", DataModelUtil.arrayToString(new ActionSkillEngine().getMappedQdfilterForResolving(nameOfType("slideshow"), "CREATE", "SLIDESHOW").getTokens()));
		assertEquals("viewname", DataModelUtil.arrayToString(new ActionSkillEngine().getMappedQdfilterForResolving(nameOfType("Mail"), "SCHEDULE", "MAIL").getTokens()));
		assertEquals("chartname", DataModelUtil.arrayToString(new ActionSkillEngine().getMappedQdfilterForResolving(nameOfType("chart"), "CREATE", "SLIDESHOW").getTokens()));

		NLPThreadLocal.init();
		try {
			JSONObject turns = new JSONObject();
			turns.put("1000", new JSONObject().put("isNewConv", true).put("userQuery", "total sales by region"));
			turns.put("2000", new JSONObject().put("isNewConv", false).put("userQuery", "only for East"));
			NLPThreadLocal.setAttribute("THREADLOCAL_KEY_CONVERSATION_OVERALL_CONTEXT_DATA", turns);
			JSONArray previous = new ContextHandler().getPreviousContext(DB.getDbId(), 5);
			assertEquals(2, previous.length());
			assertEquals("only for East", previous.getJSONObject(0).getString("userQuery"));
			assertEquals("total sales by region", previous.getJSONObject(1).getString("userQuery"));
		} finally {
			NLPThreadLocal.close();
		}

		RAZQueryDetails firstAction = new RAZQueryDetails();
		Sentence sentence = new Sentence();
		sentence.setStandardizedQuery("list my reports");
		sentence.setTokensAfterTokenization(new String[] { "list", "my", "reports" });
		firstAction.setSentence(sentence);
		firstAction.setSkillType("ACTION");
		NLPThreadLocal.init();
		try {
			new ActionSkillEngine().setFunctionCall(firstAction, null, new JSONObject(), new String[0]);
			assertEquals("list my reports", firstAction.getFunctionCallAsJson().getJSONObject(0).getJSONArray("previousQueryDetails").getJSONObject(0).getString("query"));
		} finally {
			NLPThreadLocal.close();
		}
	}

	/**
	 * A "name" filter with a "type" sub-criterion holding the given value.
	 */
	private static QDFilter nameOfType(String type) {
		QDCriteriaSubHolder typeValue = new QDCriteriaSubHolder();
		typeValue.setStandardizedTokens(new String[] { type });
		QDFilter typeFilter = new QDFilter();
		typeFilter.setTokens(new String[] { "type" });
		typeFilter.setQDCriteriaSubHolderList(new ArrayList<>(Collections.singletonList(typeValue)));
		QDFilter nameFilter = new QDFilter();
		nameFilter.setTokens(new String[] { "name" });
		nameFilter.addSubCriteria(typeFilter);
		return nameFilter;
	}

	@Test
	public void theConversationDetailsKeepAnEntityListedTwiceOnce() throws Exception {
		RAZEngine razEngine = new RAZEngine(DB);
		razEngine.interpret("total sales by region", null);
		RAZQuery query = razEngine.getQueries()[0];
		QueryDetails queryDetails = query.getNLPDetails().getQueryDetails();
		int entities = queryDetails.getQdEntityInfoList().size();
		queryDetails.addEntityInfo(queryDetails.getQdEntityInfoList().get(0));

		JSONObject conversation = PostConversationHandler.getCurrentConversationDetails(new RAZQuery[] {query});

		assertEquals(entities, conversation.getJSONArray("el").length());
	}

	/**
	 * A question over the character limit gets no skill details, not those the same core found
	 * for the question before it.
	 */
	@Test
	public void aQuestionOverTheLimitGetsNoSkillDetailsOfTheOneBefore() throws Exception {
		RAZConversationCoreImpl core = new RAZConversationCoreImpl();
		String tooLong = String.join(" ", Collections.nCopies(500, "sales"));
		NLPThreadLocal.init();
		try {
			assertNotNull(core.getSkillDetails(request("total sales by region", new JSONObject()), null, null, Language.ENGLISH, DB, null, null));
			assertNull(core.getSkillDetails(request(tooLong, new JSONObject()), null, null, Language.ENGLISH, DB, null, null));
		} finally {
			NLPThreadLocal.close();
		}
	}
}
