package com.zoho.nlp.raz.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.autosuggestion.ASJSONConstants;
import com.zoho.nlp.data.bind.serialization.SerializationUtils;
import com.zoho.nlp.datamodel.meta.NLPTable;
import com.zoho.nlp.datamodel.meta.TablePriority;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.matchfinder.dbmeta.DBMetaMatchStage;
import com.zoho.nlp.matchfinder.dbmeta.DBMetaRank;
import com.zoho.nlp.matchfinder.dbmeta.RankStage;
import com.zoho.nlp.matchfinder.idholder.RankHolder;
import com.zoho.nlp.ranking.raz.RankingEngineInterface;
import com.zoho.nlp.raz.conversation.serializer.ConvSerializer;
import com.zoho.nlp.raz.dataholder.mapper.EntityInformation;
import com.zoho.nlp.raz.dataholder.mapper.MapperCombination;
import com.zoho.nlp.raz.dataholder.ranking.FunctionRank;
import com.zoho.nlp.raz.interpretation.ranking.RankingEngine;
import com.zoho.nlp.raz.util.RAZConstants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Auto-suggest while typing on the demo data model (home/demo/datamodel.xml), through the host
 * call. A request holds the text typed so far ("eq", its tokens "eqt", the text the suggestions
 * follow "sugaf") and the word being typed ("peq"); the response lists the suggestions of each
 * category code ("sug"), each a list of tokens.
 */
public class ASEngineTest {

	@BeforeClass
	public static void loadModels() throws Exception {
		RAZEngineTest.loadModels();
	}

	private static JSONObject suggest(String typed, String partialWord) throws Exception {
		JSONObject request = new JSONObject().put("eq", typed).put("sugaf", typed)
				.put("eqt", typed.isEmpty() ? new JSONArray() : new JSONArray().put(new JSONObject().put("tv", typed)));
		if (partialWord != null) {
			request.put("peq", partialWord);
		}
		return new JSONObject(new ASEngine(RAZConstants.DEFAULT_DB_ID).getSuggestions(request.toString(), null));
	}

	/**
	 * The suggestions of a category, each as the text of its tokens.
	 */
	private static List<String> suggestions(JSONObject response, Integer categoryCode) {
		List<String> values = new ArrayList<>();
		JSONArray categorySuggestions = response.getJSONObject("sug").optJSONArray(String.valueOf(categoryCode));
		for (int i = 0; categorySuggestions != null && i < categorySuggestions.length(); i++) {
			StringBuilder value = new StringBuilder();
			for (Object token : categorySuggestions.getJSONArray(i)) {
				value.append(((JSONObject) token).getString("tv"));
			}
			values.add(value.toString());
		}
		return values;
	}

	private static String columnID(JSONObject response, Integer categoryCode) {
		return response.getJSONObject("sug").getJSONArray(String.valueOf(categoryCode)).getJSONArray(0).getJSONObject(0).getJSONArray("cid").getString(0);
	}

	@Test
	public void typingSuggestsColumnsAndCriteriaOfTheDataModel() throws Exception {
		JSONObject totalSa = suggest("total ", "sa");
		assertEquals("[Sales]", suggestions(totalSa, ASJSONConstants.SUG_COLUMN).toString());
		assertEquals("total sales", (totalSa.getString("sugaf") + suggestions(totalSa, ASJSONConstants.SUG_COLUMN).get(0)).toLowerCase());

		// The Region column (Sales table 1, column 101) completes "re".
		JSONObject salesByRe = suggest("sales by ", "re");
		assertEquals("[Region]", suggestions(salesByRe, ASJSONConstants.SUG_COLUMN).toString());
		assertEquals("1_1_101_-1", columnID(salesByRe, ASJSONConstants.SUG_COLUMN));

		// After "in" come the date criteria of the Order Date column (103), then, as a value is
		// typed, the values of the data model.
		JSONObject salesIn = suggest("sales in ", null);
		assertEquals("measure in", salesIn.getString("template"));
		assertTrue(suggestions(salesIn, ASJSONConstants.SUG_DATECR).containsAll(List.of("last year", "this year", "last month")));
		assertEquals("1_1_103_-1", columnID(salesIn, ASJSONConstants.SUG_DATECR));
		// A typed year of three or more characters is completed by the years of Order Date's
		// range (its first and last dates in the data model); a shorter one by nothing.
		assertEquals("[2024, 2025]", suggestions(suggest("sales in ", "202"), ASJSONConstants.SUG_DATECR).toString());
		assertTrue(suggestions(suggest("sales in ", "20"), ASJSONConstants.SUG_DATECR).isEmpty());
		// The months of the range run through its last month (March 2025).
		assertEquals("[march, march 2024, march 2025]", suggestions(suggest("sales in ", "mar"), ASJSONConstants.SUG_DATECR).toString());
		assertEquals("[East]", suggestions(suggest("sales in ", "Ea"), ASJSONConstants.SUG_STRCR).toString());
	}

	@Test
	public void anEmptyQueryStartsFromTheInitialTemplates() throws Exception {
		JSONObject empty = suggest("", null);
		assertEquals("[\"column\",\"measurefunction\",\"datefunction\"]", empty.getJSONArray("nextTemplates").toString());
		assertTrue(suggestions(empty, ASJSONConstants.SUG_COLUMN).containsAll(List.of("Sales", "Region", "Order Date")));
		assertTrue(suggestions(empty, ASJSONConstants.SUG_FUNCTION).contains("total"));
		// The word being typed keeps only the functions and the columns that start with it.
		assertEquals("[total]", suggestions(suggest("", "to"), ASJSONConstants.SUG_FUNCTION).toString());
		assertEquals("[Quantity]", suggestions(suggest("", "qu"), ASJSONConstants.SUG_COLUMN).toString());
	}

	/**
	 * A request that carries the previous question's details (the server info "qd" the client was
	 * given) goes to ConvASEngine: after "total sales by region", "and pro" is completed by the
	 * other dimension, Product, and "in 202" (a date, suggested after the previous question) by
	 * the years of Order Date.
	 */
	@Test
	public void aFollowUpIsSuggestedFromThePreviousQuestion() throws Exception {
		RAZEngine razEngine = new RAZEngine(new DBDetails<>(RAZConstants.DEFAULT_DB_ID));
		razEngine.interpret("total sales by region", null);
		String previousQueryDetails = SerializationUtils.toString(razEngine.getQueryDetails(), ConvSerializer.getMapper());

		assertEquals("[Product]", suggestions(suggestFollowUp("and ", "pro", previousQueryDetails), ASJSONConstants.SUG_COLUMN).toString());
		assertEquals("[2024, 2025]", suggestions(suggestFollowUp("in ", "202", previousQueryDetails), ASJSONConstants.SUG_DATECR).toString());
	}

	private static JSONObject suggestFollowUp(String typed, String partialWord, String previousQueryDetails) throws Exception {
		JSONObject request = new JSONObject().put("eq", typed).put("peq", partialWord).put("sugaf", typed)
				.put("eqt", new JSONArray().put(new JSONObject().put("tv", typed)))
				.put("servinfo", new JSONObject().put("qd", new JSONObject(previousQueryDetails)).toString());
		return new JSONObject(new RAZASEngine(new DBDetails<>(RAZConstants.DEFAULT_DB_ID))
				.getSuggestions(request.toString(), null, Boolean.FALSE, Language.ENGLISH, null));
	}

	/**
	 * While typing, the ranking keeps the combinations of the top score and of the first group
	 * below it: four measures matched partly, each a join further away, leave two.
	 */
	@Test
	public void rankingWhileTypingStopsAfterTheFirstGroupBelowTheTop() throws Exception {
		NLPTable sales = new NLPTable(1L, "Sales", Collections.<String>emptySet(), TablePriority.DEFAULT, Boolean.TRUE, null, null);
		MapperCombination[] combinations = new MapperCombination[4];
		for (int i = 0; i < combinations.length; i++) {
			MetaDataInfo column = new MetaDataInfo(sales, null, 1L);
			HashMap<RankStage, RankHolder> ranks = new HashMap<>();
			ranks.put(RankStage.DataModel, new DBMetaRank(DBMetaMatchStage.PARTIAL, 0.5));
			ranks.put(RankStage.Function, new FunctionRank(new ArrayList<>()));
			column.setRank(ranks);
			combinations[i] = new MapperCombination(new EntityInformation[0], new EntityInformation[] { new EntityInformation(column) }, new EntityInformation[0], (double) i, 1);
		}
		for (RankingEngineInterface rankingEngine : new RankingEngineInterface[] { new RankingEngine(), new com.zoho.nlp.ranking.raz.RankingEngine(RAZConstants.DEFAULT_DB_ID, null, null) }) {
			assertEquals(2, rankingEngine.getSortedMapperCombinations(combinations, 5, 1, Boolean.FALSE, Boolean.TRUE).length);
		}
	}
}
