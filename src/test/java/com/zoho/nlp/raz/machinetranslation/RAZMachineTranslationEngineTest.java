package com.zoho.nlp.raz.machinetranslation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.zoho.nlp.accentnormalizer.AccentNormalizerUtil;
import com.zoho.nlp.analytics.interpretation.VisualizationType;
import com.zoho.nlp.dataholder.SortType;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.machinetranslation.core.SentenceDetailsHolder;
import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.querydetails.Sentence;
import com.zoho.nlp.querydetails.SentenceBuilder;
import com.zoho.nlp.raz.dataholder.RAZQuery;
import com.zoho.nlp.raz.engine.RAZEngine;
import com.zoho.nlp.raz.engine.RAZEngineTest;
import com.zoho.nlp.raz.util.RAZConstants;
import com.zoho.nlp.resource.NLPResource;
import com.zoho.nlp.resource.NLPResourceManager;
import com.zoho.nlp.threadlocal.NLPThreadLocal;

import java.util.HashMap;
import java.util.Map;


import opennlp.tools.util.Span;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * French and Portuguese questions on the demo data model (home/demo/datamodel.xml), with the
 * machine translation dictionaries of home/conf/nlp/machinetranslation.
 */
public class RAZMachineTranslationEngineTest {

	@BeforeClass
	public static void loadModels() throws Exception {
		RAZEngineTest.loadModels();
	}

	private static RAZEngine interpret(String question, Language language) throws Exception {
		RAZEngine razEngine = new RAZEngine(new DBDetails<>(RAZConstants.DEFAULT_DB_ID));
		razEngine.interpret(question, null, language, null);
		return razEngine;
	}

	private static String columns(RAZEngine razEngine) {
		return RAZEngineTest.columns((RAZQuery) razEngine.getQueries()[0]);
	}

	/**
	 * The translation step of the engine on its own, in the thread local scope the engine sets.
	 */
	private static SentenceDetailsHolder translate(String question, Span[] nerSpans, Language language) {
		NLPThreadLocal.init();
		try {
			NLPThreadLocal.setAttribute("NLP_THREADLOCAL_SERVICE_NAME", "RAZ");
			NLPThreadLocal.setAttribute("NLP_THREADLOCAL_QUERY_LANGUAGE", language);
			NLPThreadLocal.setAttribute("NLP_THREADLOCAL_DB_ID", RAZConstants.DEFAULT_DB_ID);
			Sentence sentence = new SentenceBuilder(language).withUserQuery(question).build();
			return new RAZMachineTranslationEngine().translateSentenceDetails(sentence, nerSpans, new Span[0], language);
		} finally {
			NLPThreadLocal.close();
		}
	}

	/**
	 * The host call with the question's language: the words are put into English, the question is
	 * read again in English and gives the same query as "sales by region". A word the dictionary
	 * lacks ("Sales") and a name of the data model ("région", Region with its accent folded) stay
	 * as typed; French and Portuguese words match the data model within one edit, so "região" and
	 * the connectors "de" and "das" (two edits from "date") are translated. Function and date
	 * function words ("máxima", "mês") become the English constants.
	 */
	@Test
	public void frenchAndPortugueseQuestionsGiveTheEnglishQuery() throws Exception {
		assertEquals("sales par region", AccentNormalizerUtil.normalizeAccents("Sales par région"));
		assertEquals("vendas por regiao", AccentNormalizerUtil.normalizeAccents("vendas por região", Language.PORTUGUESE, "RAZ"));

		RAZEngine french = interpret("Sales par région", Language.FRENCH);
		assertEquals("Sales by région", french.getQueryDetails().getSentence().getUserQuery());
		assertEquals("SUM(Sales.Sales) Sales.Region", columns(french));

		RAZEngine portuguese = interpret("vendas por região", Language.PORTUGUESE);
		assertEquals("sales by region", portuguese.getQueryDetails().getSentence().getUserQuery());
		assertEquals("SUM(Sales.Sales) Sales.Region", columns(portuguese));
		assertEquals("AVERAGE(Sales.Sales) Sales.Region", columns(interpret("média das vendas por região", Language.PORTUGUESE)));
		assertEquals("AVERAGE(Sales.Sales) Sales.Region", columns(interpret("moyenne des ventes par région", Language.FRENCH)));
		assertEquals("MAXIMUM(Sales.Quantity) Sales.Product", columns(interpret("maximum de la quantité par produit", Language.FRENCH)));
		assertEquals("MAXIMUM(Sales.Quantity) Sales.Order Date", columns(interpret("quantidade máxima por mês", Language.PORTUGUESE)));
		assertEquals("SUM(Sales.Sales) Sales.Region", columns(interpret("ventes par régions", Language.FRENCH)));
	}

	/**
	 * Exclusions ("sauf", "exceto"), a ranking ("les 3 meilleurs"), a comparison glued to its
	 * word ("quantidade>20", "quantidade<10") and comparison words ("supérieure à", "supérieures
	 * à", "acima de") reach the query of the translated question.
	 */
	@Test
	public void exclusionsRankingsAndComparisonsAreTranslated() throws Exception {
		assertTrue(criterion(interpret("ventes par région sauf West", Language.FRENCH)).contains("Criteria Values: [West] isCriteriaIncluded: false"));
		assertTrue(criterion(interpret("vendas por região exceto North", Language.PORTUGUESE)).contains("Criteria Values: [North] isCriteriaIncluded: false"));
		RAZEngine best = interpret("les 3 meilleurs produits par ventes", Language.FRENCH);
		assertEquals("SUM(Sales.Sales) Sales.Product", columns(best));
		assertTrue(criterion(best).contains("Criteria Values: [TOP 3]"));
		RAZEngine comparison = interpret("quantidade>20 por produto", Language.PORTUGUESE);
		assertEquals("SUM(Sales.Quantity) Sales.Product", columns(comparison));
		assertTrue(criterion(comparison).contains("Criteria Values: [20.0 and above]"));
		RAZEngine below = interpret("quantidade<10 por cidade", Language.PORTUGUESE);
		assertEquals("SUM(Sales.Quantity) Customers.City", columns(below));
		assertTrue(criterion(below).contains("Criteria Values: [10.0 and below]"));
		RAZQuery both = (RAZQuery) interpret("ventes par région où quantité supérieure à 3 et ventes supérieures à 200", Language.FRENCH).getQueries()[0];
		assertEquals(2, both.getCriteria().length);
		assertTrue(both.getCriteria()[0].toString().contains("Criteria Values: [3.0 and above]"));
		assertTrue(both.getCriteria()[1].toString().contains("Criteria Values: [200.0 and above]"));
		assertTrue(criterion(interpret("vendas por região onde quantidade acima de 3", Language.PORTUGUESE)).contains("Criteria Values: [3.0 and above]"));
	}

	/**
	 * Counts, periods and plurals: "nombre"/"contagem"/"quantos" count, "minimale" is a function
	 * where the English model tags it as a value, "trimestrielles"/"trimestrais" group
	 * by quarter even where the English model tags them as columns, "villes", "cidades" and
	 * "regiões" group, so does "itens" (item, a synonym of Product), and "ventes"/"vendas" before
	 * a function word keep the measure of the table and column both named Sales.
	 */
	@Test
	public void countsPeriodsAndPluralsAreTranslated() throws Exception {
		RAZEngine count = interpret("nombre de clients par région", Language.FRENCH);
		assertEquals("COUNT(Customers.Customer Name) Sales.Region", columns(count));
		assertEquals(0, ((RAZQuery) count.getQueries()[0]).getCriteria().length);
		assertEquals("COUNT(Customers.Customer Name) Customers.City", columns(interpret("contagem de clientes por cidade", Language.PORTUGUESE)));
		assertEquals("COUNT(Customers.Customer Name) Customers.City", columns(interpret("quantos clientes por cidade", Language.PORTUGUESE)));
		assertEquals("MINIMUM(Sales.Quantity) Sales.Region", columns(interpret("quantité minimale par région", Language.FRENCH)));
		RAZEngine quarterly = interpret("ventes trimestrielles en 2024", Language.FRENCH);
		assertEquals("SUM(Sales.Sales) Sales.Order Date", columns(quarterly));
		assertEquals(Function.QUARTER, ((RAZQuery) quarterly.getQueries()[0]).getDimensions()[0].getFunction());
		assertEquals(Function.QUARTER, ((RAZQuery) interpret("vendas trimestrais em 2024", Language.PORTUGUESE).getQueries()[0]).getDimensions()[0].getFunction());
		assertEquals("SUM(Sales.Sales) Customers.City", columns(interpret("ventes par villes", Language.FRENCH)));
		assertEquals("SUM(Sales.Sales) Customers.City", columns(interpret("vendas por cidades", Language.PORTUGUESE)));
		assertEquals("SUM(Sales.Sales) Sales.Region", columns(interpret("as 3 piores regiões por vendas", Language.PORTUGUESE)));
		assertEquals("COUNT(Sales.Product) Sales.Region", columns(interpret("quantos itens por região", Language.PORTUGUESE)));
		assertEquals("AVERAGE(Sales.Sales) Customers.City", columns(interpret("ventes moyennes par ville", Language.FRENCH)));
		assertEquals("MAXIMUM(Sales.Sales) Customers.City", columns(interpret("vendas máximas por cidade", Language.PORTUGUESE)));
	}

	/**
	 * Month names ("mars", "março de" before a year), periods ("l'année dernière", "no mês
	 * passado", "nos últimos 3 meses", "des 3 derniers mois"), ranges ("entre ... et", "du ... au", "a" before a month or
	 * between two dates), sort words ("par ordre
	 * décroissant") and chart names ("gráfico de pizza") are put into the English words the English
	 * pass reads ("de 01/10/2025 a", "de setembro a": from ... to; "o dia" before a date: the date). "today", a date of the date
	 * detector, is not lost to a fuzzy "total" (French allows two slips).
	 */
	@Test
	public void monthsPeriodsRangesSortAndChartWordsAreTranslated() throws Exception {
		assertTrue(criterion(interpret("ventes en mars 2025 par région", Language.FRENCH)).contains("2025-03-01 00:00:00 to 2025-03-31 23:59:59"));
		assertTrue(criterion(interpret("vendas em março de 2025", Language.PORTUGUESE)).contains("2025-03-01 00:00:00 to 2025-03-31 23:59:59"));
		java.time.LocalDate today = java.time.LocalDate.now(java.time.ZoneOffset.UTC);
		int year = today.getYear();
		RAZEngine lastYear = interpret("ventes l'année dernière par région", Language.FRENCH);
		assertEquals("SUM(Sales.Sales) Sales.Region", columns(lastYear));
		assertTrue(criterion(lastYear).contains((year - 1) + "-01-01 00:00:00 to " + (year - 1) + "-12-31 23:59:59"));
		RAZEngine lastMonth = interpret("quantidade no mês passado", Language.PORTUGUESE);
		assertEquals("SUM(Sales.Quantity)", columns(lastMonth));
		assertTrue(criterion(lastMonth).contains(today.minusMonths(1).withDayOfMonth(1) + " 00:00:00 to "));
		assertTrue(criterion(interpret("ventes entre janvier 2024 et juin 2024", Language.FRENCH)).contains("2024-01-01 00:00:00 to 2024-06-30 23:59:59"));
		assertTrue(criterion(interpret("vendas de 01/09/2024 até 30/09/2024", Language.PORTUGUESE)).contains("2024-09-01 00:00:00 to 2024-09-30 23:59:59"));
		assertTrue(criterion(interpret("vendas de janeiro de 2024 a junho de 2024", Language.PORTUGUESE)).contains("2024-01-01 00:00:00 to 2024-06-30 23:59:59"));
		assertTrue(criterion(interpret("vendas de 01/09/2024 a 30/09/2024", Language.PORTUGUESE)).contains("2024-09-01 00:00:00 to 2024-09-30 23:59:59"));
		assertTrue(criterion(interpret("vendas de 01/10/2025 a 24/10/2025", Language.PORTUGUESE)).contains("2025-10-01 00:00:00 to 2025-10-24 23:59:59"));
		assertTrue(criterion(interpret("vendas de setembro a novembro de 2024", Language.PORTUGUESE)).contains("2024-09-01 00:00:00 to 2024-11-30 23:59:59"));
		assertTrue(criterion(interpret("quantidade entre o dia 05/02/2025 e o dia 19/02/2025 por região", Language.PORTUGUESE)).contains("2025-02-05 00:00:00 to 2025-02-19 23:59:59"));
		RAZEngine lastMonths = interpret("vendas por região nos últimos 3 meses", Language.PORTUGUESE);
		assertEquals("SUM(Sales.Sales) Sales.Region", columns(lastMonths));
		assertEquals(1, ((RAZQuery) lastMonths.getQueries()[0]).getCriteria().length);
		assertTrue(criterion(lastMonths).contains(" to " + today + " 23:59:59"));
		RAZEngine lastMonthsFr = interpret("ventes par région des 3 derniers mois", Language.FRENCH);
		assertEquals("SUM(Sales.Sales) Sales.Region", columns(lastMonthsFr));
		assertTrue(criterion(lastMonthsFr).contains(today.minusMonths(3) + " 00:00:00 to " + today + " 23:59:59"));
		assertTrue(criterion(interpret("ventes aujourd'hui", Language.FRENCH)).contains(today + " 00:00:00 to " + today + " 23:59:59"));
		assertEquals(SortType.DESCENDING, ((RAZQuery) interpret("ventes par région triées par ordre décroissant", Language.FRENCH).getQueries()[0]).getDimensions()[0].getSortType());
		assertEquals(VisualizationType.CHART__PIE, ((RAZQuery) interpret("gráfico de pizza das vendas por região", Language.PORTUGUESE).getQueries()[0]).getVisualizationType());
	}

	/**
	 * A period after a measure the English first pass does not know ("recettes", a synonym of
	 * Sales) stays a period: "cette" is not read as the measure's second word, which would stay as
	 * typed and leave "année" a YEAR grouping.
	 */
	@Test
	public void aPeriodAfterAnUnknownMeasureIsAPeriod() throws Throwable {
		RAZEngineTest.onDataModel(RAZEngineTest.demoDataModel().replace("<synonym>revenue</synonym>", "<synonym>revenue</synonym><synonym>recettes</synonym>"), () -> {
			RAZEngine thisYear = interpret("recettes cette année", Language.FRENCH);
			assertEquals("SUM(Sales.Sales)", columns(thisYear));
			int year = java.time.LocalDate.now(java.time.ZoneOffset.UTC).getYear();
			assertTrue(criterion(thisYear).contains(year + "-01-01 00:00:00 to " + year + "-12-31 23:59:59"));
		});
	}

	/**
	 * "combien de" is how many as a whole, even when the first pass tags "combien" alone.
	 */
	@Test
	public void combienDeCounts() throws Exception {
		RAZEngine cities = interpret("combien de villes", Language.FRENCH);
		assertEquals("how many city", cities.getQueryDetails().getSentence().getUserQuery());
		assertEquals("COUNT(Customers.City)", columns(cities));
		assertEquals("COUNT(Sales.Product) Sales.Region", columns(interpret("combien de produits par région", Language.FRENCH)));
		// "combien" alone tagged a value by the first pass
		assertEquals("COUNT(Customers.Customer Name) Customers.City", columns(interpret("combien de clients par ville", Language.FRENCH)));
	}

	/**
	 * An accented plural of a column ("dépôts" for Depot) names its column as the singular does,
	 * and so does a Portuguese plural of -al ("filiais" for the synonym "filial").
	 */
	@Test
	public void anAccentedPluralNamesItsColumn() throws Throwable {
		RAZEngineTest.onDataModel(RAZEngineTest.demoDataModel().replace("\"Region\"", "\"Depot\"").replace("<synonym>zone</synonym>", "<synonym>filial</synonym>"), () -> {
			RAZEngine best = interpret("les 3 meilleurs dépôts par ventes", Language.FRENCH);
			assertEquals("SUM(Sales.Sales) Sales.Depot", columns(best));
			assertTrue(criterion(best).contains("Criteria Values: [TOP 3]"));
			assertEquals("SUM(Sales.Sales) Sales.Depot", columns(interpret("as 3 melhores filiais por vendas", Language.PORTUGUESE)));
		});
	}

	/**
	 * An elided "d'" is "de" ("combien d'hôtels" counts), while a value keeps its own ("L'Escale"),
	 * and a column of several words the dictionary lacks whole stays as typed, "de" and all
	 * ("tipo de quarto", a synonym of Room Type, groups, and is counted after "contagem de"), as
	 * does a one-word name the dictionary knows ("jours", a synonym of Quantity, not "daily"), but
	 * not a word the first pass puts before a name ("melhores vendedores" ranks).
	 */
	@Test
	public void elidedWordsAndColumnsOfSeveralWords() throws Throwable {
		RAZEngineTest.onDataModel(RAZEngineTest.demoDataModel().replace("\"City\"", "\"Hotel\"").replace("<value>London</value>", "<value>London</value><value>L'Escale</value>")
				.replace("\"Product\"", "\"Room Type\"").replace("<synonym>item</synonym>", "<synonym>tipo de quarto</synonym><synonym>type de chambre</synonym>")
				.replace("<synonym>qty</synonym>", "<synonym>qty</synonym><synonym>jours</synonym>").replace("<synonym>customer</synonym>", "<synonym>customer</synonym><synonym>vendedor</synonym>"), () -> {
			assertEquals("COUNT(Customers.Hotel)", columns(interpret("combien d'hôtels", Language.FRENCH)));
			assertTrue(criterion(interpret("os 3 melhores vendedores por quantidade", Language.PORTUGUESE)).contains("Criteria Values: [TOP 3]"));
			assertEquals("COUNT(Customers.Hotel) Sales.Region", columns(interpret("nombre d'hôtels par région", Language.FRENCH)));
			assertTrue(criterion(interpret("ventes pour L'Escale", Language.FRENCH)).contains("Criteria Values: [L'Escale]"));
			assertEquals("SUM(Sales.Sales) Sales.Room Type", columns(interpret("vendas por tipo de quarto", Language.PORTUGUESE)));
			assertEquals("COUNT(Sales.Room Type) Sales.Region", columns(interpret("contagem de tipos de quarto por região", Language.PORTUGUESE)));
			assertEquals("AVERAGE(Sales.Sales) Sales.Room Type", columns(interpret("ventes moyennes par type de chambre", Language.FRENCH)));
			assertEquals("SUM(Sales.Quantity) Sales.Region", columns(interpret("jours par région", Language.FRENCH)));
		});
	}

	/**
	 * A one-word name of the data model that is also a date unit ("dias", "jours", "diária",
	 * synonyms of Quantity) stays as typed where the first pass types it another column than the
	 * data model does ("as 3 melhores regiões por dias" ranks on Quantity, as does "os 2 piores
	 * clientes por dias", whose "by dias" the English model had read as a column), and so does an
	 * accent-less one ("diaria"), but not after a number ("nos últimos 10 dias" is a period) nor
	 * where it names the synonym only through stemming ("ventes par jour" groups by day); the word
	 * after it is not part of the name ("jours du ... au ..." is a range of days).
	 */
	@Test
	public void aColumnNamedAsADateUnit() throws Throwable {
		RAZEngineTest.onDataModel(RAZEngineTest.demoDataModel().replace("<synonym>qty</synonym>", "<synonym>qty</synonym><synonym>dias</synonym><synonym>jours</synonym><synonym>diária</synonym>"), () -> {
			RAZEngine best = interpret("as 3 melhores regiões por dias", Language.PORTUGUESE);
			assertEquals("SUM(Sales.Quantity) Sales.Region", columns(best));
			assertTrue(criterion(best).contains("Column Name: Quantity Function: SUM isFormulaColumn: false Criteria Type: RANKING Criteria Values: [TOP 3]"));
			assertEquals("SUM(Sales.Quantity) Sales.Region", columns(interpret("diaria por região", Language.PORTUGUESE)));
			assertEquals("SUM(Sales.Quantity) Customers.Customer Name", columns(interpret("os 2 piores clientes por dias", Language.PORTUGUESE)));
			java.time.LocalDate today = java.time.LocalDate.now(java.time.ZoneOffset.UTC);
			RAZEngine lastDays = interpret("vendas nos últimos 10 dias", Language.PORTUGUESE);
			assertEquals("SUM(Sales.Sales)", columns(lastDays));
			assertTrue(criterion(lastDays).contains(today.minusDays(10) + " 00:00:00 to " + today + " 23:59:59"));
			RAZEngine byDay = interpret("ventes par jour", Language.FRENCH);
			assertEquals("SUM(Sales.Sales) Sales.Order Date", columns(byDay));
			assertEquals(Function.DAY, ((RAZQuery) byDay.getQueries()[0]).getDimensions()[0].getFunction());
			RAZEngine range = interpret("jours du 1/12/2025 au 15/12/2025 par région", Language.FRENCH);
			assertEquals("SUM(Sales.Quantity) Sales.Region", columns(range));
			assertTrue(criterion(range).contains("2025-12-01 00:00:00 to 2025-12-15 23:59:59"));
		});
	}

	private static String criterion(RAZEngine razEngine) {
		return ((RAZQuery) razEngine.getQueries()[0]).getCriteria()[0].toString().replaceAll("\\s+", " ");
	}

	/**
	 * Entity spans ("somme", a function; "trimestrielles" and "minimale", which the English model
	 * may tag as a column or a value) and the words outside every span are translated, accents
	 * folded for the look-up, a span the dictionary lacks whole word by word ("nombre de"); a value
	 * the dictionary lacks whole ("rio de janeiro") and a word it lacks stay, but not a value of one
	 * word that ends a phrase the dictionary knows ("à" of "inférieures à").
	 */
	@Test
	public void valuesAndUnknownWordsStayAndTheRestIsTranslated() {
		assertEquals("total of sales by region zzz rio de janeiro", translate("somme des ventes par région zzz rio de janeiro",
				new Span[]{new Span(0, 1, "function"), new Span(5, 8, "criteria")}, Language.FRENCH).getSentence().getUserQuery());
		assertEquals("count of sales quarterly minimum", translate("nombre de ventes trimestrielles minimale",
				new Span[]{new Span(0, 2, "function"), new Span(3, 4, "measure"), new Span(4, 5, "criteria")}, Language.FRENCH).getSentence().getUserQuery());
		assertEquals("sales où quantity below 10", translate("ventes où quantités inférieures à 10",
				new Span[]{new Span(2, 3, "measure"), new Span(4, 5, "criteria")}, Language.FRENCH).getSentence().getUserQuery());
	}

	/**
	 * The translated sentence keeps the user's words in the case they were typed: a value that
	 * stays ("West") is not lowercased.
	 */
	@Test
	public void theTranslatedSentenceKeepsTheCaseOfTheWords() {
		Sentence sentence = translate("ventes par région sauf West", new Span[]{new Span(4, 5, "criteria")}, Language.FRENCH).getSentence();
		assertEquals("sales by region except West", String.join(" ", sentence.getUserTokens()));
	}

	/**
	 * A translator class that does not load leaves the sentence and the entity as they were.
	@Test
	public void aTranslatorThatDoesNotLoadLeavesTheWords() {
		NLPResource resource = NLPResourceManager.getNLPResource();
		Map<String, String> dynamicProps = resource.getDynamicPropValueMap();
		HashMap<String, String> props = new HashMap<>(dynamicProps == null ? new HashMap<>() : dynamicProps);
		props.put("TRANSLATOR_IMPL_CLASS", "com.zoho.nlp.raz.machinetranslation.NoTranslator");
		resource.updateDynamicProp(props);
		try {
			assertEquals("ventes par région", translate("ventes par région", new Span[0], Language.FRENCH).getSentence().getUserQuery());
			assertEquals("ventes", RAZMachineTranslationUtil.getTranslatedEntity("Ventes", new Span(0, 1, "measure"), Language.FRENCH));
		} finally {
			resource.updateDynamicProp(new HashMap<>(dynamicProps == null ? new HashMap<>() : dynamicProps));
		}
	}

	/**
	 * English has the pass-through translator: the sentence comes back as it was given.
	 */
	@Test
	public void anEnglishQuestionIsLeftAsItIs() {
		NLPThreadLocal.init();
		try {
			Sentence sentence = new SentenceBuilder(Language.ENGLISH).withUserQuery("ventes par région").build();
			SentenceDetailsHolder holder = new RAZMachineTranslationEngine().translateSentenceDetails(sentence, new Span[0], new Span[0], Language.ENGLISH);
			assertSame(sentence, holder.getSentence());
		} finally {
			NLPThreadLocal.close();
		}
	}
}
