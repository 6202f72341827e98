package com.zoho.nlp.raz.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zoho.nlp.analytics.interpretation.VisualizationType;
import com.zoho.nlp.analytics.narration.dataHolder.NarratedQueryHolder;
import com.zoho.nlp.datamodel.DataModelHandler;
import com.zoho.nlp.datamodel.data.ColumnDataAPIHandler;
import com.zoho.nlp.dataholder.Dimension;
import com.zoho.nlp.dataholder.Measure;
import com.zoho.nlp.dataholder.NLPForecast;
import com.zoho.nlp.dataholder.SortType;
import com.zoho.nlp.dbdetails.ClusterDetails;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.matchfinder.dbdata.DBDataMatch;
import com.zoho.nlp.matchfinder.dbdata.DBDataMatchStage;
import com.zoho.nlp.raz.RAZResource;
import com.zoho.nlp.raz.dataholder.RAZQuery;
import com.zoho.nlp.raz.util.RAZConstants;
import com.zoho.nlp.resource.NLPResourceManager;
import com.zoho.nlp.scalarIdentifier.ScalarIdentifierResources;
import com.zoho.nlp.translation.TranslationEngine;
import com.zoho.nlp.translation.datastructure.date.DateIndvCriteria;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;

/**
 * Questions on the demo data model (home/demo/datamodel.xml): the Sales table, joined to
 * Customers through its Customer ID lookup.
 */
public class RAZEngineTest {

	@BeforeClass
	public static void loadModels() throws Exception {
		RAZConstants.isStandAloneSetup = Boolean.TRUE;
		RAZResource.loadRAZModels("home", Boolean.TRUE);
		TranslationEngine.loadTranslationModels("home");
		NLPResourceManager.getNLPResource().loadModels("home", Boolean.TRUE);
		ScalarIdentifierResources.loadScalarIdentifierEngineModels("home", Boolean.FALSE);
		RAZConstants.demo_DM_XML_PATH = "home/demo/datamodel.xml";
	}

	private static RAZQuery interpret(String question) throws Exception {
		RAZEngine razEngine = new RAZEngine(new DBDetails<>(RAZConstants.DEFAULT_DB_ID));
		razEngine.interpret(question, null);
		assertTrue(question, razEngine.getQueries().length > 0);
		return razEngine.getQueries()[0];
	}

	public static String columns(RAZQuery query) {
		StringBuilder columns = new StringBuilder();
		for (Measure measure : query.getMeasures()) {
			columns.append(measure.getFunction()).append('(').append(measure.getTableName()).append('.').append(measure.getColumnName()).append(") ");
		}
		for (Dimension dimension : query.getDimensions()) {
			columns.append(dimension.getTableName()).append('.').append(dimension.getColumnName()).append(' ');
		}
		return columns.toString().trim();
	}

	@Test
	public void theHostCallGivesTheQueryColumns() throws Exception {
		RAZQuery query = interpret("total sales by region");
		assertEquals(Function.SUM, query.getMeasures()[0].getFunction());
		assertEquals("SUM(Sales.Sales) Sales.Region", columns(query));
	}

	@Test
	public void aQuestionLimitedToTheModelsClusterGivesTheSameColumns() throws Exception {
		RAZEngine razEngine = new RAZEngine(new DBDetails<>(RAZConstants.DEFAULT_DB_ID, new ClusterDetails[] { new ClusterDetails(1L) }));
		razEngine.interpret("total sales by region", null);
		assertEquals(1, razEngine.getQueries().length);
		assertEquals("SUM(Sales.Sales) Sales.Region", columns(razEngine.getQueries()[0]));
	}

	@Test
	public void anUnknownWordGivesNoColumnAndTwoTablesTakeTheJoin() throws Exception {
		assertEquals("Sales.Region", columns(interpret("total blorf by region")));
		assertEquals("SUM(Sales.Sales) Customers.City", columns(interpret("total sales by city")));
	}

	/**
	 * Function words join their measure in the explicit chunker, a date function's dimension comes
	 * through the implicit pass, counts (of a column tagged a dimension too), comparison symbols and values listed with ";" or "," reach
	 * the query, and a date range is read as one range.
	 */
	@Test
	public void functionsDateFunctionsCountsComparisonsAndRangesReachTheQuery() throws Exception {
		assertEquals("AVERAGE(Sales.Sales) Sales.Region", columns(interpret("average sales by region")));
		assertEquals("MINIMUM(Sales.Quantity) Sales.Product", columns(interpret("minimum quantity by product")));
		RAZQuery monthly = interpret("monthly sales");
		assertEquals("SUM(Sales.Sales) Sales.Order Date", columns(monthly));
		assertEquals(Function.MONTH, monthly.getDimensions()[0].getFunction());
		assertEquals(Function.WEEK, interpret("weekly sales").getDimensions()[0].getFunction());
		assertEquals("COUNT(Sales.Product) Sales.Region", columns(interpret("count of products by region")));
		// A count before a column of two words, which the model tags a dimension, counts it too.
		assertEquals("COUNT(Customers.Customer Name) Sales.Region", columns(interpret("count of customer names by region")));
		// A counted table without a date column (Customers) is filtered on the default date of the table joined to it.
		String counted = interpret("count of customers in 2025").getCriteria()[0].toString();
		assertTrue(counted, counted.contains("Column Name: Order Date") && counted.contains("2025-01-01 00:00:00 to 2025-12-31"));
		RAZQuery comparison = interpret("sales>500 by region");
		assertTrue(comparison.getCriteria()[0].toString(), comparison.getCriteria()[0].toString().contains("Criteria Values: [500.0 and above]"));
		assertTrue(interpret("quantity<5").getCriteria()[0].toString().contains("Criteria Values: [5.0 and below]"));
		assertTrue(interpret("quantity between 10 and 20").getCriteria()[0].toString().contains("Criteria Values: [10.0 to 20.0]"));
		String list = interpret("sales in North;South,East").getCriteria()[0].toString();
		assertTrue(list, list.contains("Column Name: Region") && list.contains("North") && list.contains("South") && list.contains("East"));
		assertEquals(Function.WEEK, interpret("quantity by week").getDimensions()[0].getFunction());
		assertEquals(Function.HOUR, interpret("total amount by hour").getDimensions()[0].getFunction());
		RAZQuery glued = interpret("city=London sales");
		assertTrue(columns(glued), columns(glued).startsWith("SUM(Sales.Sales)"));
		assertTrue(glued.getCriteria()[0].toString().contains("Criteria Values: [London]"));
		String notEqual = interpret("sales!=500").getCriteria()[0].toString();
		assertTrue(notEqual, notEqual.contains("Criteria Values: [500.0]") && notEqual.contains("isCriteriaIncluded: false"));
		assertTrue(interpret("quantity at least 15 by region").getCriteria()[0].toString().contains("Criteria Values: [15.0 and above]"));
		assertTrue(interpret("sales above 1000").getCriteria()[0].toString().contains("Criteria Values: [1000.0 and above]"));
		// "up to" and its number are one criterion after a value ("up" was a date, the number a measure).
		String upTo = interpret("sales for chennai up to 1,250.50 by product").getCriteria()[1].toString();
		assertTrue(upTo, upTo.contains("Column Name: Sales") && upTo.contains("Criteria Values: [1250.5 and below]"));
		String notBelow = interpret("sales not below 20").getCriteria()[0].toString();
		assertTrue(notBelow, notBelow.contains("Criteria Values: [20.0 and below]") && notBelow.contains("isCriteriaIncluded: false"));
		assertTrue(interpret("top 2 items by units").getCriteria()[0].toString().contains("Criteria Values: [TOP 2]"));
		assertTrue(interpret("the 3 worst regions").getCriteria()[0].toString().contains("Criteria Values: [BOTTOM 3]"));
		assertTrue(interpret("sales from 1000 to 5000 by region").getCriteria()[0].toString().contains("Criteria Values: [1000.0 to 5000.0]"));
		assertTrue(interpret("quantity between 1150 and 2650 by city").getCriteria()[0].toString().contains("Criteria Values: [1150.0 to 2650.0]"));
		// Day-sized numbers of a range before "per <column>" stay one range (the second number is no column).
		assertTrue(interpret("amount between 16 and 23 per city").getCriteria()[0].toString().contains("Criteria Values: [16.0 to 23.0]"));
		String years = interpret("sales between 2020 and 2025").getCriteria()[0].toString();
		assertTrue(years, years.contains("2020-01-01 00:00:00 to 2025-12-31 23:59:59"));
		RAZQuery ascending = interpret("quantity by product ascending");
		assertEquals(SortType.ASCENDING, ascending.getDimensions()[0].getSortType());
		assertEquals(SortType.DESCENDING, interpret("revenue by region sorted by revenue descending").getMeasures()[0].getSortType());
		assertEquals(SortType.DESCENDING, interpret("sales by region sorted by region descending").getDimensions()[0].getSortType());
		RAZQuery range = interpret("sales from March 2024 to May 2024");
		assertEquals(1, range.getCriteria().length);
		assertTrue(range.getCriteria()[0].toString(), range.getCriteria()[0].toString().contains("2024-03-01 00:00:00 to 2024-05-31 23:59:59"));
		// An end month without a year that comes before the start month is in the next year.
		String crossYear = interpret("sales from November 2024 to February").getCriteria()[0].toString();
		assertTrue(crossYear, crossYear.contains("2024-11-01 00:00:00 to 2025-02-28 23:59:59"));
		String fiscal = interpret("sales for fy 2024").getCriteria()[0].toString();
		assertTrue(fiscal, fiscal.contains("2023-10-01 00:00:00 to 2024-09-30 23:59:59"));
		// A number's million/thousand word stays in the criterion; a weekday after on/last is a date,
		// and a list of weekdays right after the measure keeps the measure.
		assertTrue(interpret("sales above 2 million by region").getCriteria()[0].toString().contains("Criteria Values: [2000000.0 and above]"));
		assertTrue(interpret("quantity under 5 thousand").getCriteria()[0].toString().contains("Criteria Values: [5000.0 and below]"));
		String monday = interpret("sales on monday").getCriteria()[0].toString();
		assertTrue(monday, monday.contains("Column Name: Order Date"));
		RAZQuery weekdays = interpret("sales monday and friday");
		assertTrue(columns(weekdays), columns(weekdays).startsWith("SUM(Sales.Sales)") && weekdays.getCriteria()[0].toString().contains("Column Name: Order Date"));
		String lastFriday = interpret("quantity last friday by product").getCriteria()[0].toString();
		LocalDate friday = LocalDate.parse(lastFriday.substring(lastFriday.indexOf("Standard Criteria Values: ") + 26).substring(0, 10));
		assertTrue(lastFriday, friday.getDayOfWeek() == DayOfWeek.FRIDAY && friday.isBefore(LocalDate.now()));
		// "or equal to", "no less than", "on the <day> of <month>" and "not equal to" stay whole in the question.
		assertTrue(interpret("quantity greater than or equal to 7 by product").getCriteria()[0].toString().contains("Criteria Values: [7.0 and above]"));
		assertTrue(interpret("sales no less than 40 by city").getCriteria()[0].toString().contains("Criteria Values: [40.0 and above]"));
		RAZQuery dayOfMonth = interpret("quantity by city on the 2nd of may 2025");
		assertEquals("SUM(Sales.Quantity) Customers.City", columns(dayOfMonth));
		assertTrue(dayOfMonth.getCriteria()[0].toString().contains("2025-05-02 00:00:00 to 2025-05-02 23:59:59"));
		String notEqualTo = interpret("sales by city where region is not equal to East").getCriteria()[0].toString();
		assertTrue(notEqualTo, notEqualTo.contains("Criteria Values: [East]") && notEqualTo.contains("isCriteriaIncluded: false"));
		// "<month> <d> <yyyy>" is that day, and "since yesterday" or "since <d/m/yyyy>" after a measure is from that day on.
		String monthDayYear = interpret("quantity on march 3 2025").getCriteria()[0].toString();
		assertTrue(monthDayYear, monthDayYear.contains("2025-03-03 00:00:00 to 2025-03-03 23:59:59"));
		String sinceYesterday = interpret("sales since yesterday").getCriteria()[0].toString();
		assertTrue(sinceYesterday, sinceYesterday.contains(LocalDate.now(ZoneOffset.UTC).minusDays(1) + " 00:00:00 to "));
		String sinceTheDay = interpret("sales since 4/3/2025 by region").getCriteria()[0].toString();
		assertTrue(sinceTheDay, sinceTheDay.contains("Standard Criteria Values: 2025-03-04 00:00:00 to ...\n"));
	}

	/**
	 * A day range in a question, also of dd/mm/yyyy dates (to a month's last day too) or "<d> to <d> <month> <yyyy>"
	 * after a measure, is one date criterion of the range, not its two days, also written "between the <date> and the <date>" (French "entre le ... et le
	 * ..."); a dd/mm/yyyy date after a word is its one day, and the word does not take the measure.
	 */
	@Test
	public void aDayRangeInAQuestionIsOneRange() throws Exception {
		String range = interpret("quantity by product from 2nd jan to 9th jan 2024").getCriteria()[0].toString();
		assertTrue(range, range.contains("Standard Criteria Values: 2024-01-02 00:00:00 to 2024-01-09 23:59:59\nisCriteriaIncluded"));
		RAZQuery day = interpret("units dated 28/02/2024 by item");
		assertEquals("SUM(Sales.Quantity) Sales.Product", columns(day));
		assertTrue(day.getCriteria()[0].toString().contains("Standard Criteria Values: 2024-02-28 00:00:00 to 2024-02-28 23:59:59\n"));
		assertTrue(interpret("sales between 2450 and 2700 by region").getCriteria()[0].toString().contains("Criteria Values: [2450.0 to 2700.0]"));
		// "<d> to <d> <month> <yyyy>" after a measure is that day range, not a number criterion and the whole month.
		RAZQuery daysOfAMonth = interpret("quantity 3 to 9 february 2026");
		assertEquals(1, daysOfAMonth.getCriteria().length);
		assertTrue(daysOfAMonth.getCriteria()[0].toString().contains("Standard Criteria Values: 2026-02-03 00:00:00 to 2026-02-09 23:59:59\n"));
		RAZQuery slashRange = interpret("units between 3/2/2025 and 17/2/2025 by region");
		assertEquals(1, slashRange.getCriteria().length);
		assertTrue(slashRange.getCriteria()[0].toString(), slashRange.getCriteria()[0].toString().contains("Standard Criteria Values: 2025-02-03 00:00:00 to 2025-02-17 23:59:59\n"));
		RAZQuery toTheLastDay = interpret("sales from 01/03/2025 to 31/03/2025");
		assertEquals("SUM(Sales.Sales)", columns(toTheLastDay));
		assertTrue(toTheLastDay.getCriteria()[0].toString().contains("Standard Criteria Values: 2025-03-01 00:00:00 to 2025-03-31 23:59:59\n"));
		// "from <date>" alone is from that day on.
		String fromTheDay = interpret("units from 05/02/2025").getCriteria()[0].toString();
		assertTrue(fromTheDay, fromTheDay.contains("Standard Criteria Values: 2025-02-05 00:00:00 to ...\n"));
		// French "entre le <date> et le <date>" is put into English as "between the <date> and the <date>".
		RAZEngine french = new RAZEngine(new DBDetails<>(RAZConstants.DEFAULT_DB_ID));
		french.interpret("quantité entre le 03/03/2025 et le 20/03/2025 par région", null, Language.FRENCH, null);
		assertEquals("SUM(Sales.Quantity) Sales.Region", columns(french.getQueries()[0]));
		String theRange = french.getQueries()[0].getCriteria()[0].toString();
		assertTrue(theRange, theRange.contains("Standard Criteria Values: 2025-03-03 00:00:00 to 2025-03-20 23:59:59\n"));
	}

	/**
	 * Values joined by commas alone keep every value, and "quarter N" without a year is a date
	 * criterion of that quarter, not a by-quarter dimension, as "in the <ordinal> quarter of <year>"
	 * is one criterion of that quarter.
	 */
	@Test
	public void aCommaListKeepsItsValuesAndQuarterNIsADate() throws Exception {
		String cities = interpret("sales for Chennai, London, Austin").getCriteria()[0].toString();
		assertTrue(cities, cities.contains("Criteria Values: [Chennai, London, Austin]"));
		RAZQuery quarter = interpret("units for quarter 2");
		assertEquals("SUM(Sales.Quantity)", columns(quarter));
		assertTrue(quarter.getCriteria()[0].toString(), quarter.getCriteria()[0].toString().contains(LocalDate.now(ZoneOffset.UTC).getYear() + "-04-01 00:00:00 to "));
		RAZQuery fourth = interpret("units in the fourth quarter of 2024");
		assertEquals("SUM(Sales.Quantity)", columns(fourth));
		assertTrue(fourth.getCriteria()[0].toString(), fourth.getCriteria()[0].toString().contains("2024-10-01 00:00:00 to 2024-12-31 23:59:59"));
	}

	/**
	 * Everyday words stay words: a word under five letters matches a value or a column only as
	 * typed ("what" is not West, "a" not a customer, "over" and "order" not Order Date, "for" not
	 * the city Faro), while one slip in a longer word is corrected.
	 */
	@Test
	public void everydayWordsStayWordsAndOneSlipIsCorrected() throws Throwable {
		RAZQuery what = interpret("what is the total sales");
		assertEquals("SUM(Sales.Sales)", columns(what));
		assertEquals(0, what.getCriteria().length);
		assertEquals(0, interpret("give me a list of customers").getCriteria().length);
		RAZQuery descending = interpret("quantity by product in descending order");
		assertEquals("SUM(Sales.Quantity) Sales.Product", columns(descending));
		assertEquals(SortType.DESCENDING, descending.getDimensions()[0].getSortType());
		assertEquals("SUM(Sales.Quantity)", columns(interpret("units over the last year")));
		assertEquals("SUM(Sales.Sales) Sales.Region", columns(interpret("salse by regoin")));
		assertEquals("SUM(Sales.Quantity) Sales.Product", columns(interpret("quantiy by product")));
		String laptop = interpret("sales for Laptpo").getCriteria()[0].toString();
		assertTrue(laptop.contains("Column Name: Product"));
		assertTrue(laptop.contains("Criteria Values: [Laptop]"));
		// A short word is not the start of a value ("we" is not West); five letters are ("globe").
		assertEquals(0, interpret("how much revenue did we make").getCriteria().length);
		assertTrue(interpret("sales for globe").getCriteria()[0].toString().contains("Criteria Values: [Globex]"));
		// A name that starts like a month ("Austin", "August") is a value, not a date.
		assertTrue(interpret("quantity in Austin by product").getCriteria()[0].toString().contains("Criteria Values: [Austin]"));

		onDataModel(demoDataModel().replace("<value>London</value>", "<value>London</value><value>Faro</value>")
				.replace("<value>Monitor</value>", "<value>Monitor</value><value>Headphones</value>"), () -> {
			RAZQuery globex = interpret("sales for Globex");
			assertEquals(1, globex.getCriteria().length);
			assertTrue(globex.getCriteria()[0].toString().contains("Criteria Values: [Globex]"));
			// Five letters start a value however much of it is left ("headph" is Headphones).
			assertTrue(interpret("headph sales").getCriteria()[0].toString().contains("Criteria Values: [Headphones]"));
		});
	}

	/**
	 * The data matches that the agent's DataMatchDetailsAPI reports: one word of a two-word value
	 * ("acme" of Acme Corp) is a partial match, the whole value an exact one.
	 */
	@Test
	public void oneWordOfALongerValueIsAPartialDataMatch() throws Exception {
		DBDetails<Long> dbDetails = new DBDetails<>(RAZConstants.DEFAULT_DB_ID);
		assertTrue(interpret("sales for acme").getCriteria()[0].toString().contains("Criteria Values: [Acme Corp]"));
		assertEquals("{Acme Corp=DATA_ACTUAL_PARTIAL}", dataMatchStages(dbDetails, "acme"));
		assertEquals("{Acme Corp=DATA_ACTUAL_DIRECT}", dataMatchStages(dbDetails, "acme corp"));
	}

	/**
	 * The demo data model's XML, to be changed into a model of other names or values.
	 */
	public static String demoDataModel() throws Exception {
		return new String(Files.readAllBytes(Paths.get("home/demo/datamodel.xml")), StandardCharsets.UTF_8);
	}

	/**
	 * Runs the checks with the given data model loaded in place of the demo's, then loads the demo
	 * again.
	 */
	public static void onDataModel(String xml, ThrowingRunnable checks) throws Throwable {
		Path dataModel = Files.createTempFile("datamodel", ".xml");
		Files.write(dataModel, xml.getBytes(StandardCharsets.UTF_8));
		RAZConstants.demo_DM_XML_PATH = dataModel.toString();
		try {
			new RAZEngine(new DBDetails<>(RAZConstants.DEFAULT_DB_ID)).refreshNLPDataModel(null);
			checks.run();
		} finally {
			RAZConstants.demo_DM_XML_PATH = "home/demo/datamodel.xml";
			new RAZEngine(new DBDetails<>(RAZConstants.DEFAULT_DB_ID)).refreshNLPDataModel(null);
			Files.delete(dataModel);
		}
	}

	private static String dataMatchStages(DBDetails<Long> dbDetails, String data) {
		Map<String, DBDataMatchStage> stages = new TreeMap<>();
		for (DBDataMatch dataMatch : ColumnDataAPIHandler.getColumnDataAPIImpl(dbDetails).getDataMatches(dbDetails, data)) {
			stages.put(dataMatch.getOrgData(), dataMatch.getDataMatchStage());
		}
		return stages.toString();
	}

	/**
	 * A model of other names (the demo's Product, City and London renamed Blend, Port and Thea):
	 * "<measure> by <column> in <year>" groups on a column word the training data lacks, "at
	 * <value>" filters, "how many" counts, and a measure named as its table keeps its function
	 * before the function word, and "the 2 highest <columns> by <measure>" ranks; a column's
	 * synonym ("customer") beats the first word of another column's name (Customer ID).
	 */
	@Test
	public void aModelOfOtherNamesGroupsFiltersAndCounts() throws Throwable {
		assertEquals("AVERAGE(Sales.Sales) Customers.City", columns(interpret("sales average by city")));
		assertEquals("SUM(Sales.Sales) Customers.Customer Name", columns(interpret("revenue by client in 2024")));
		assertEquals("SUM(Sales.Sales) Customers.Customer Name", columns(interpret("sales by customer")));
		onDataModel(demoDataModel().replace("\"Product\"", "\"Blend\"")
				.replace("<synonym>item</synonym>", "<synonym>tea</synonym>").replace("\"City\"", "\"Port\"").replace("London", "Thea")
				.replace("<synonym>amount</synonym>", "<synonym>haulage</synonym>"), () -> {
			RAZQuery byYear = interpret("quantity by blend in 2025");
			assertEquals("SUM(Sales.Quantity) Sales.Blend", columns(byYear));
			assertTrue(byYear.getCriteria()[0].toString().contains("2025-01-01 00:00:00 to 2025-12-31 23:59:59"));
			RAZQuery at = interpret("revenue at Thea by blend");
			assertEquals("SUM(Sales.Sales) Sales.Blend", columns(at));
			assertEquals(1, at.getCriteria().length);
			assertTrue(at.getCriteria()[0].toString().contains("Criteria Values: [Thea]"));
			assertEquals("SUM(Sales.Sales) Customers.Port", columns(interpret("revenue at the port")));
			assertTrue(interpret("haulage above 2 million by port").getCriteria()[0].toString().contains("Criteria Values: [2000000.0 and above]"));
			assertEquals("COUNT(Sales.Blend) Customers.Port", columns(interpret("how many blends by port")));
			assertTrue(interpret("the 2 highest blends by quantity").getCriteria()[0].toString().contains("Criteria Values: [TOP 2]"));
		});
		// A one-word column that also begins two-word measures ("screen minutes") groups alone after "by" and "based on".
		onDataModel(demoDataModel().replace("\"Region\"", "\"Screen\"").replace("\"Order Date\"", "\"Screening Date\""), () -> {
			assertEquals("Sales.Screen", columns(interpret("by screen")));
			assertEquals("SUM(Sales.Sales) Sales.Screen", columns(interpret("sales based on screen in 2024")));
		});
		// ... and after a measure of the same first word (Vat Temperature) before a day range.
		onDataModel(demoDataModel().replace("\"Region\"", "\"Vat\"").replace("\"Quantity\"", "\"Vat Temperature\""),
				() -> assertEquals("SUM(Sales.Vat Temperature) Sales.Vat", columns(interpret("vat temperature by vat 1 to 5 march 2026"))));
		// "<measure> on <noun> <n>": the number goes with the noun, it is no day of this month.
		for (String on : new String[] {"sales on bench 14", "quantity on pen 21", "units on stable 18"}) {
			RAZQuery noDay = interpret(on);
			assertEquals(on, 0, noDay.getCriteria().length);
		}
		// A two-word measure before "<d> to <d> <month> <yyyy>" is that measure over those days, not a count of a column.
		onDataModel(demoDataModel().replace("COLUMN_NAME=\"Sales\"", "COLUMN_NAME=\"Visit Fees\"").replace("\"Order Date\"", "\"Visit Date\""), () -> {
			RAZQuery fees = interpret("visit fees 3 to 9 march 2026");
			assertEquals("SUM(Sales.Visit Fees)", columns(fees));
			assertTrue(fees.getCriteria()[0].toString(), fees.getCriteria()[0].toString().contains("2026-03-03 00:00:00 to 2026-03-09 23:59:59"));
		});
	}

	/**
	 * A negation with a preposition before its values excludes them, as "not East" does; a month
	 * after "for" without a year is a date, while a value that starts like a weekday after "from"
	 * stays a value, and a season is a date, not a value it starts (Autumnvale).
	 */
	@Test
	public void notInExcludesForAMonthIsADateAndAWeekdayLikeValueStaysAValue() throws Throwable {
		String notIn = interpret("sales by product not in North or South").getCriteria()[0].toString();
		assertTrue(notIn, notIn.contains("Criteria Values: [North, South]") && notIn.contains("isCriteriaIncluded: false"));
		assertTrue(interpret("revenue not from Globex").getCriteria()[0].toString().contains("isCriteriaIncluded: false"));
		RAZQuery march = interpret("revenue for march by region");
		assertEquals("SUM(Sales.Sales) Sales.Region", columns(march));
		assertTrue(march.getCriteria()[0].toString(), march.getCriteria()[0].toString().contains("Column Name: Order Date") && march.getCriteria()[0].toString().contains("-03-01 00:00:00"));
		onDataModel(demoDataModel().replace("London", "Sunderland").replace("<value>Austin</value>", "<value>Austin</value><value>Autumnvale</value>"), () -> {
			assertTrue(interpret("sales from Sunderland by product").getCriteria()[0].toString().contains("Criteria Values: [Sunderland]"));
			com.zoho.nlp.dataholder.Criteria[] autumn = interpret("revenue of autumn").getCriteria();
			assertEquals(1, autumn.length);
			assertTrue(autumn[0].toString(), autumn[0].toString().contains("Column Name: Order Date") && autumn[0].toString().contains("-09-01 00:00:00 to "));
		});
	}

	/**
	 * A value after "from" is a criterion on a model of other names too, not a date that names none
	 * ("fees from porto" was one to the date detector), as are a code such as DEN-220 after
	 * for/except, also before weekdays (the date starts at the weekday), and a value that starts like
	 * a weekday at the end of a list (Fridley); a code or a one-word value after "in" at the end of
	 * the question, also after "by <column>" or a measure word the training data hardly has ("what is
	 * the fare in TND-903") or with four digits as a year has ("fees by product in TRV-5521", also
	 * after a function and "from" with letters that start like a quarter: "average fare from
	 * QLM-7704"), is a criterion, not a date.
	 */
	@Test
	public void aValueAfterFromIsACriterion() throws Throwable {
		onDataModel(demoDataModel().replace("Chennai", "Porto").replace("Monitor", "Peugeot").replace("<synonym>amount</synonym>", "<synonym>fees</synonym>")
				.replace("<synonym>qty</synonym>", "<synonym>mileage</synonym>").replace("Tablet", "DEN-220").replace("London", "Fridley")
				.replace("<synonym>revenue</synonym>", "<synonym>discount</synonym>").replace("Laptop", "FRT-551").replace("Initech", "Rennes")
				.replace("<synonym>units</synonym>", "<synonym>fare</synonym>").replace("Phone", "TND-903").replace("Globex", "TRV-5521").replace("Acme Corp", "QLM-7704"), () -> {
			assertTrue(interpret("fees from Porto").getCriteria()[0].toString().contains("Criteria Values: [Porto]"));
			assertTrue(interpret("mileage from Peugeot by region").getCriteria()[0].toString().contains("Criteria Values: [Peugeot]"));
			assertTrue(interpret("fees for DEN-220").getCriteria()[0].toString().contains("Criteria Values: [DEN-220]"));
			String except = interpret("fees by region except DEN-220").getCriteria()[0].toString();
			assertTrue(except, except.contains("Criteria Values: [DEN-220]") && except.contains("isCriteriaIncluded: false"));
			assertTrue(interpret("fees for Porto, Austin and Fridley").getCriteria()[0].toString().contains("Criteria Values: [Porto, Austin, Fridley]"));
			String weekdays = Arrays.toString(interpret("fees for DEN-220 monday and friday").getCriteria());
			assertTrue(weekdays, weekdays.contains("Criteria Values: [DEN-220]") && weekdays.contains("Column Name: Order Date"));
			assertTrue(interpret("discount in FRT-551").getCriteria()[0].toString().contains("Criteria Values: [FRT-551]"));
			assertTrue(interpret("quantity by product in Rennes").getCriteria()[0].toString().contains("Criteria Values: [Rennes]"));
			assertTrue(interpret("what is the fare in TND-903").getCriteria()[0].toString().contains("Criteria Values: [TND-903]"));
			assertTrue(interpret("fees by region in TND-903").getCriteria()[0].toString().contains("Criteria Values: [TND-903]"));
			assertTrue(interpret("fees by product in TRV-5521").getCriteria()[0].toString().contains("Criteria Values: [TRV-5521]"));
			assertTrue(interpret("average fare from QLM-7704").getCriteria()[0].toString().contains("Criteria Values: [QLM-7704]"));
		});
	}

	/**
	 * "lowest"/"largest" are function words, while "the 3 lowest" and "the 2 largest" stay
	 * rankings; a comparison named with a second measure filters that measure, and a ranking stays
	 * on the first; two comparisons joined by "and" each filter their own measure, also when the
	 * first is a range of small numbers (no days of a month), while a column after "by <column>
	 * and" is a second dimension and a measure after "<measure> and" a second measure.
	 */
	@Test
	public void lowestIsAFunctionAndACriterionKeepsItsOwnMeasure() throws Exception {
		assertEquals("MINIMUM(Sales.Quantity) Sales.Product", columns(interpret("lowest quantity by product")));
		assertEquals("MAXIMUM(Sales.Sales) Sales.Region", columns(interpret("largest sales by region")));
		assertTrue(interpret("the 3 lowest regions by sales").getCriteria()[0].toString().contains("Criteria Values: [BOTTOM 3]"));
		assertTrue(interpret("the 2 largest customers by sales").getCriteria()[0].toString().contains("Criteria Values: [TOP 2]"));
		String above = interpret("sales by region where quantity above 10").getCriteria()[0].toString();
		assertTrue(above, above.contains("Column Name: Quantity") && above.contains("[10.0 and above]"));
		String greater = interpret("quantity by region where sales greater than 1000").getCriteria()[0].toString();
		assertTrue(greater, greater.contains("Column Name: Sales") && greater.contains("[1000.0 and above]"));
		for (com.zoho.nlp.dataholder.Criteria criterion : interpret("top 3 regions by sales where quantity above 10").getCriteria()) {
			String text = criterion.toString();
			assertTrue(text, text.contains(text.contains("TOP 3") ? "Column Name: Sales" : "Column Name: Quantity"));
		}
		com.zoho.nlp.dataholder.Criteria[] both = interpret("sales by region where quantity over 5 and sales under 900").getCriteria();
		assertEquals(2, both.length);
		assertTrue(both[0].toString(), both[0].toString().contains("Column Name: Quantity") && both[0].toString().contains("[5.0 and above]"));
		assertTrue(both[1].toString(), both[1].toString().contains("Column Name: Sales") && both[1].toString().contains("[900.0 and below]"));
		com.zoho.nlp.dataholder.Criteria[] range = interpret("quantity between 1 and 6 and sales below 700 by region").getCriteria();
		assertEquals(2, range.length);
		assertTrue(range[0].toString(), range[0].toString().contains("Column Name: Quantity") && range[0].toString().contains("[1.0 to 6.0]"));
		assertTrue(range[1].toString(), range[1].toString().contains("Column Name: Sales") && range[1].toString().contains("[700.0 and below]"));
		assertEquals("SUM(Sales.Quantity) Sales.Product Customers.Customer Name", columns(interpret("units by product and customer for 2023")));
		assertEquals("SUM(Sales.Quantity) SUM(Sales.Sales)", columns(interpret("qty and sales in 2024")));
	}

	/**
	 * A ranking without a number is of one, "best/worst N" and number words give their count,
	 * "top N%" a percentage ranking, also of a column whose table has no measure; "sorted in
	 * <direction> order" sorts that way, also after a date or a value, and a month after "for" is a
	 * date; a column named by a word that is also a verb or noun (Make, Order Channel) stays a
	 * column after highest/top and after "by", and "top" before a two-word column (Boot Size) ranks,
	 * "by" a two-word measure (Loyalty Points) beside a column of the same first word ranks on the measure;
	 * French "par ordre croissant" sorts.
	 */
	@Test
	public void rankingsOfOneOfNumberWordsAndPercentsAndSortOrder() throws Throwable {
		assertTrue(interpret("top item by revenue").getCriteria()[0].toString().contains("Criteria Values: [TOP 1]"));
		// The suggested questions' wording: a bare ranking word, also "lowest", which the constant
		// dictionary also holds as a function, before a column.
		assertTrue(interpret("worst region by sales").getCriteria()[0].toString().contains("Criteria Values: [BOTTOM 1]"));
		String lowest = interpret("lowest city by quantity").getCriteria()[0].toString();
		assertTrue(lowest, lowest.contains("Column Name: Quantity") && lowest.contains("Criteria Values: [BOTTOM 1]"));
		// Tagged a function or a ranking, "lowest" before a text column, which takes no min, ranks the measure.
		String client = interpret("lowest client by units").getCriteria()[0].toString();
		assertTrue(client, client.contains("Column Name: Quantity") && client.toUpperCase().contains("CRITERIA VALUES: [BOTTOM 1]"));
		assertTrue(interpret("worst 2 zones by units").getCriteria()[0].toString().contains("Criteria Values: [BOTTOM 2]"));
		assertTrue(interpret("bottom three clients by qty").getCriteria()[0].toString().contains("Criteria Values: [BOTTOM 3]"));
		assertTrue(interpret("the four highest cities by amount").getCriteria()[0].toString().contains("Criteria Values: [TOP 4]"));
		String percent = interpret("top 30% items by amount").getCriteria()[0].toString();
		assertTrue(percent, percent.contains("Criteria Type: RANKING_PCT") && percent.contains("Criteria Values: [TOP 30]"));
		assertEquals(SortType.DESCENDING, interpret("amount by zone sorted in descending order").getDimensions()[0].getSortType());
		// A column of a table without measures ranks on the default measure of the table joined to it.
		String cities = interpret("bottom 15% of cities").getCriteria()[0].toString();
		assertTrue(cities, cities.contains("Column Name: Sales") && cities.contains("Criteria Type: RANKING_PCT") && cities.contains("Criteria Values: [BOTTOM 15]"));
		// A sort after a date sorts the column before the date.
		assertEquals(SortType.ASCENDING, interpret("units per zone this year sorted in ascending order").getDimensions()[0].getSortType());
		assertEquals(SortType.DESCENDING, interpret("units by zone for Laptop in 2024 in descending order").getDimensions()[0].getSortType());
		assertTrue(interpret("units for july by city").getCriteria()[0].toString().contains("-07-01 00:00:00"));
		onDataModel(demoDataModel().replace("\"Product\"", "\"Make\"").replace("\"Region\"", "\"Order Channel\"").replace("\"City\"", "\"Class Level\"")
				.replace("\"Customer Name\"", "\"Boot Size\""), () -> {
			assertTrue(interpret("highest make by quantity").getCriteria()[0].toString().toUpperCase().contains("CRITERIA VALUES: [TOP 1]"));
			assertEquals("SUM(Sales.Quantity) Sales.Order Channel", columns(interpret("units by order channel")));
			assertTrue(interpret("top class level by sales").getCriteria()[0].toString().contains("Criteria Values: [TOP 1]"));
			assertTrue(interpret("top boot size by sales").getCriteria()[0].toString().contains("Criteria Values: [TOP 1]"));
		});
		// A two-word measure after "by" whose first word also starts a column (Loyalty Tier) is the measure ranked on.
		onDataModel(demoDataModel().replace("\"Quantity\"", "\"Loyalty Points\"").replace("\"City\"", "\"Loyalty Tier\""), () -> {
			RAZQuery points = interpret("best 2 products by loyalty points");
			assertEquals("SUM(Sales.Loyalty Points) Sales.Product", columns(points));
			assertTrue(points.getCriteria()[0].toString(), points.getCriteria()[0].toString().contains("Column Name: Loyalty Points")
					&& points.getCriteria()[0].toString().contains("Criteria Values: [TOP 2]"));
		});
		// "by" a two-word synonym of a measure (Crew Size's "team size") ranks on that measure.
		onDataModel(demoDataModel().replace("\"Quantity\"", "\"Crew Size\"").replace("<synonym>units</synonym>", "<synonym>team size</synonym>"), () -> {
			RAZQuery team = interpret("best city by team size");
			assertEquals("SUM(Sales.Crew Size) Customers.City", columns(team));
			assertTrue(team.getCriteria()[0].toString(), team.getCriteria()[0].toString().contains("Column Name: Crew Size"));
		});
		// "by" a two-word measure whose last word often ends a column's name (Box Size) ranks on it, after a two-word column and a one-word one.
		onDataModel(demoDataModel().replace("\"Quantity\"", "\"Box Size\"").replace("\"Customer Name\"", "\"Cake Theme\""), () -> {
			assertEquals("SUM(Sales.Box Size) Customers.Cake Theme", columns(interpret("worst cake theme by box size")));
			assertEquals("SUM(Sales.Box Size) Sales.Product", columns(interpret("bottom product by box size")));
		});
		// A two-word column whose last word ends measures ranked on above and whose first word starts a measure ("bounce rate") groups, after "<function> <measure> by" and "by <column> and".
		onDataModel(demoDataModel().replace("\"Customer Name\"", "\"Bounce Level\""), () -> {
			assertEquals("AVERAGE(Sales.Quantity) Customers.Bounce Level", columns(interpret("average quantity by bounce level")));
			assertEquals("SUM(Sales.Sales) Sales.Region Customers.Bounce Level", columns(interpret("sales by region and bounce level")));
		});
		// "by" a one-word plural synonym of a measure ("cakes") ranks on it; a sort after a two-word column (Tent Theme) sorts it.
		onDataModel(demoDataModel().replace("<synonym>units</synonym>", "<synonym>units</synonym><synonym>cakes</synonym>").replace("\"Customer Name\"", "\"Tent Theme\""), () -> {
			assertEquals("SUM(Sales.Quantity) Customers.City", columns(interpret("top city by cakes")));
			RAZQuery theme = interpret("units by tent theme in descending order");
			assertEquals("SUM(Sales.Quantity) Customers.Tent Theme", columns(theme));
			assertEquals(SortType.DESCENDING, theme.getDimensions()[0].getSortType());
		});
		// A plural measure synonym that is also a value of another column ("cornets", Product "Cornet"), after a column word unseen in training.
		onDataModel(demoDataModel().replace("<synonym>units</synonym>", "<synonym>units</synonym><synonym>cornets</synonym>")
				.replace("<value>Monitor</value>", "<value>Monitor</value><value>Cornet</value>").replace("\"Customer Name\"", "\"Parlour\""),
				() -> assertEquals("SUM(Sales.Quantity) Customers.Parlour", columns(interpret("top parlour by cornets"))));
		// "top|best <two-word column> by <one-word synonym>" ranks on the synonym's measure; a sort after a two-word column sorts it.
		onDataModel(demoDataModel().replace("COLUMN_NAME=\"Sales\"", "COLUMN_NAME=\"Cupping Fees\"").replace("<synonym>revenue</synonym>", "<synonym>revenue</synonym><synonym>cuppings</synonym>")
				.replace("\"Quantity\"", "\"Bags Roasted\"").replace("<synonym>units</synonym>", "<synonym>units</synonym><synonym>meetings</synonym>")
				.replace("\"Region\"", "\"Drum Size\"").replace("\"Customer Name\"", "\"Lead Roaster\""), () -> {
			RAZQuery drum = interpret("top drum size by cuppings");
			assertEquals("SUM(Sales.Cupping Fees) Sales.Drum Size", columns(drum));
			assertTrue(drum.getCriteria()[0].toString(), drum.getCriteria()[0].toString().contains("Column Name: Cupping Fees")
					&& drum.getCriteria()[0].toString().contains("Criteria Values: [TOP 1]"));
			assertEquals("SUM(Sales.Bags Roasted) Sales.Drum Size", columns(interpret("best drum size by meetings")));
			RAZQuery roaster = interpret("bags roasted by lead roaster in descending order");
			assertEquals("SUM(Sales.Bags Roasted) Customers.Lead Roaster", columns(roaster));
			assertEquals(SortType.DESCENDING, roaster.getDimensions()[0].getSortType());
		});
		// French "par ordre croissant" reaches the English pass as "by ascending order", after a column typed in French.
		onDataModel(demoDataModel().replace("<synonym>units</synonym>", "<synonym>units</synonym><synonym>colis</synonym>")
				.replace("<synonym>item</synonym>", "<synonym>item</synonym><synonym>article</synonym>"), () -> {
			RAZEngine french = new RAZEngine(new DBDetails<>(RAZConstants.DEFAULT_DB_ID));
			french.interpret("colis par article par ordre croissant", null, Language.FRENCH, null);
			assertEquals("SUM(Sales.Quantity) Sales.Product", columns(french.getQueries()[0]));
			assertEquals(SortType.ASCENDING, french.getQueries()[0].getDimensions()[0].getSortType());
		});
	}

	/**
	 * A chart named by its kind ("pie chart", "column chart") sets the visualization, "table" is a
	 * table, not the start of the value Tablet, and "hour" after "by" groups by the hour.
	 */
	@Test
	public void aChartKindSetsTheVisualizationAndByHourGroups() throws Exception {
		RAZQuery pie = interpret("pie chart of sales by region");
		assertEquals("SUM(Sales.Sales) Sales.Region", columns(pie));
		assertEquals(VisualizationType.CHART__PIE, pie.getVisualizationType());
		assertEquals(VisualizationType.CHART__BAR, interpret("quantity by product in a column chart").getVisualizationType());
		RAZQuery table = interpret("revenue by zone as a table");
		assertEquals(0, table.getCriteria().length);
		assertEquals(VisualizationType.CHART__TABLE, table.getVisualizationType());
		RAZQuery hour = interpret("total sales by hour");
		assertEquals("SUM(Sales.Sales) Sales.Order Date", columns(hour));
		assertEquals(Function.HOUR, hour.getDimensions()[0].getFunction());
	}

	/**
	 * A name typed without its accent ("etudiant" for the synonym "étudiant") names its column:
	 * both sides are stemmed accent-folded. A count before the name of a table that the model
	 * tags a dimension ("count of courses", the Courses table of Course Name) counts it.
	 */
	@Test
	public void anUnaccentedNameAndACountedTableKeepTheirColumns() throws Throwable {
		onDataModel(demoDataModel().replace("TABLE_NAME=\"Customers\"", "TABLE_NAME=\"Courses\"").replace("\"Customer Name\"", "\"Course Name\"")
				.replace("<synonym>customer</synonym><synonym>client</synonym>", "<synonym>étudiant</synonym>"), () -> {
			assertEquals("SUM(Sales.Sales) Courses.Course Name", columns(interpret("sales by etudiant")));
			assertEquals("COUNT(Courses.Course Name)", columns(interpret("how many etudiants")));
			assertEquals("COUNT(Courses.Course Name)", columns(interpret("count of courses")));
		});
	}

	@Test
	public void aRefreshedDataModelIsReadAgain() throws Exception {
		Path dataModel = Files.createTempFile("datamodel", ".xml");
		Files.copy(Paths.get("home/demo/datamodel.xml"), dataModel, StandardCopyOption.REPLACE_EXISTING);
		RAZConstants.demo_DM_XML_PATH = dataModel.toString();
		try {
			assertEquals("Sales.Region", columns(interpret("total turnover by region")));
			String withSynonym = new String(Files.readAllBytes(dataModel), StandardCharsets.UTF_8).replace("<synonym>revenue</synonym>", "<synonym>turnover</synonym>");
			Files.write(dataModel, withSynonym.getBytes(StandardCharsets.UTF_8));
			new RAZEngine(new DBDetails<>(RAZConstants.DEFAULT_DB_ID)).refreshNLPDataModel(null);
			assertEquals("SUM(Sales.Sales) Sales.Region", columns(interpret("total turnover by region")));
		} finally {
			RAZConstants.demo_DM_XML_PATH = "home/demo/datamodel.xml";
			new RAZEngine(new DBDetails<>(RAZConstants.DEFAULT_DB_ID)).refreshNLPDataModel(null);
			Files.delete(dataModel);
		}
	}

	/**
	 * The first question of a process builds the data model's tree: a French one builds it as an
	 * English one does, so English plurals name their columns after it.
	 */
	@Test
	public void aFrenchFirstQuestionLeavesEnglishPluralsTheirColumns() throws Exception {
		DBDetails<Long> dbDetails = new DBDetails<>(RAZConstants.DEFAULT_DB_ID);
		DataModelHandler.dropNLPDatabase(dbDetails);
		try {
			new RAZEngine(dbDetails).interpret("combien de villes", null, Language.FRENCH, null);
			assertEquals("COUNT(Customers.City)", columns(interpret("how many cities")));
			assertEquals("SUM(Sales.Sales) Customers.City", columns(interpret("top 3 cities by sales")));
		} finally {
			new RAZEngine(dbDetails).refreshNLPDataModel(null);
		}
	}

	/**
	 * The console start, fed as a user types: each question prints its NER tags and the first
	 * query; an empty line asks again without a new prompt; "exit" ends it.
	 */
	@Test
	public void theDemoAnswersTypedQuestions() throws Exception {
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		Process demo = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), "com.zoho.nlp.NLPDemo", "home")
				.redirectErrorStream(true).start();
		try (OutputStream input = demo.getOutputStream()) {
			input.write("total sales by region\n\nsales of East in 2024\ntop 5 products by quantity\nexit\n".getBytes(StandardCharsets.UTF_8));
		}
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		try (InputStream stream = demo.getInputStream()) {
			stream.transferTo(output);
		}
		assertEquals(0, demo.waitFor());
		String printed = output.toString(StandardCharsets.UTF_8.name());
		assertEquals(printed, 4, printed.split("Enter The Query :", -1).length - 1);
		assertEquals(printed, 3, printed.split("NER Output : ", -1).length - 1);
		assertTrue(printed, printed.contains("Column Name: Region"));
		assertTrue(printed, printed.contains("Standard Criteria Values: 2024-01-01 00:00:00 to 2024-12-31 23:59:59"));
		assertTrue(printed, printed.contains("Criteria Values: [East]"));
		assertTrue(printed, printed.contains("Criteria Values: [TOP 5]"));
	}

	/**
	 * A forecast measure of a question without a date criterion is narrated with its forecast.
	 */
	@Test
	public void aForecastWithoutADateCriterionIsNarrated() throws Exception {
		RAZQuery query = interpret("total sales by order date");
		NLPForecast forecast = new NLPForecast(3, 0, 95);
		forecast.setActualRange(3);
		forecast.setDateType(DateIndvCriteria.DateType.MONTH);
		query.getMeasures()[0].setForecast(forecast);
		String narration = new NarratedQueryHolder(query.getDimensions(), query.getMeasures(), query.getCriteria(), null, query.getVisualizationType(),
				true, true, "ASK_ZIA", new DBDetails<>(RAZConstants.DEFAULT_DB_ID), "RAZ", Language.ENGLISH).getNarratedQueryString();
		assertTrue(narration, narration.contains("with forecast of Total Sales for next 3 months"));
	}
}
