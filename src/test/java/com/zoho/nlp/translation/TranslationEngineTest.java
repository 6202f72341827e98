package com.zoho.nlp.translation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.translation.core.NumericCriteriaVariablesHolder;
import com.zoho.nlp.translation.datastructure.IndvCriteria;
import com.zoho.nlp.translation.datastructure.StandardCriteria;
import com.zoho.nlp.translation.datastructure.date.DateCriteria;
import com.zoho.nlp.translation.datastructure.numeric.NumericCriteria;
import com.zoho.nlp.translation.datastructure.numeric.NumericRangeCriteria;
import com.zoho.nlp.translation.datastructure.string.StringCriteria;
import com.zoho.nlp.translation.datastructure.string.StringIndvCriteria;
import com.zoho.nlp.translation.datastructure.topbot.TopBottomCriteria;
import com.zoho.nlp.translation.plugin.TranslationPlugin;
import com.zoho.nlp.translation.plugin.reports.ReportsFilter;
import com.zoho.nlp.translation.querydetails.TranslationQueryDetails;

import java.io.File;
import java.nio.file.Files;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.Calendar;
import java.util.Locale;

import opennlp.tools.util.Span;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Translation with the models trained into home/models (home/train.sh).
 */
public class TranslationEngineTest {

    @BeforeClass
    public static void loadModels() throws Exception {
        TranslationEngine.loadTranslationModels("home");
    }

    @Test
    public void numericTopBottomAndStringCriteria() {
        TranslationEngine engine = new TranslationEngine();

        NumericCriteria numeric = (NumericCriteria) engine.translate("sales greater than 500", TranslationEngine.TranslationType.NUMERIC_CRITERIA).getCriteria();
        NumericRangeCriteria range = numeric.getNumericRangeCriteria()[0];
        assertEquals(NumericRangeCriteria.RangeType.ABOVE, range.getRangeType());
        assertEquals(500.0, range.getStartValue().getNumValue(), 0.0);
        assertEquals(IndvCriteria.Interval.OPEN_INTERVAL, range.getStartValue().getInterval());

        TopBottomCriteria topBottom = (TopBottomCriteria) engine.translate("top 5 products", TranslationEngine.TranslationType.TOP_BOTTOM_CRITERIA).getCriteria();
        assertEquals(TopBottomCriteria.TopBottomType.TOP, topBottom.getTypeTopBottom());
        assertEquals(Integer.valueOf(5), topBottom.getValue());
        // "<top word> <column> by <measure> [in <year>]" ranks the one first or last.
        TopBottomCriteria topRegion = (TopBottomCriteria) engine.translate("highest region by turnover in 2025", TranslationEngine.TranslationType.TOP_BOTTOM_CRITERIA).getCriteria();
        assertEquals(TopBottomCriteria.TopBottomType.TOP, topRegion.getTypeTopBottom());
        assertEquals(Integer.valueOf(1), topRegion.getValue());
        TopBottomCriteria bottomRegion = (TopBottomCriteria) engine.translate("bottom region by units", TranslationEngine.TranslationType.TOP_BOTTOM_CRITERIA).getCriteria();
        assertEquals(TopBottomCriteria.TopBottomType.BOTTOM, bottomRegion.getTypeTopBottom());
        assertEquals(Integer.valueOf(1), bottomRegion.getValue());

        StringCriteria string = (StringCriteria) engine.translate("region is East", TranslationEngine.TranslationType.STRING_CRITERIA).getCriteria();
        assertEquals("East", string.getStringCriteria()[0].getStringValue());
        // A capital letter whose lower case is longer (the dotted İ) shifts no offset.
        StringCriteria city = (StringCriteria) engine.translate("city is İzmir", TranslationEngine.TranslationType.STRING_CRITERIA).getCriteria();
        assertEquals("İzmir", city.getStringCriteria()[0].getStringValue());
    }

    @Test
    public void rangeNegationAndPlainValues() {
        TranslationEngine engine = new TranslationEngine();

        NumericRangeCriteria between = ((NumericCriteria) engine.translate("between 10 and 20", TranslationEngine.TranslationType.NUMERIC_CRITERIA).getCriteria()).getNumericRangeCriteria()[0];
        assertEquals(NumericRangeCriteria.RangeType.BETWEEN, between.getRangeType());
        assertEquals(10.0, between.getStartValue().getNumValue(), 0.0);
        assertEquals(20.0, between.getEndValue().getNumValue(), 0.0);
        // A lower and an upper bound in one group: both are kept, as one range or as either end.
        assertEquals("BETWEEN 10.0 AND 100.0", engine.translate("sales above 10 and below 100", TranslationEngine.TranslationType.NUMERIC_CRITERIA).getCriteria().toString());
        assertEquals("BELOW 10.0\nABOVE 100.0", engine.translate("sales less than 10 or more than 100", TranslationEngine.TranslationType.NUMERIC_CRITERIA).getCriteria().toString());

        NumericCriteria plain = (NumericCriteria) engine.translate("1,200", TranslationEngine.TranslationType.NUMERIC_CRITERIA).getCriteria();
        assertEquals(NumericCriteria.NumericCriteriaType.INDIVIDUAL, plain.getNumericCriteriaType());
        assertEquals(1200.0, plain.getNumericIndvCriteria()[0].getNumValue(), 0.0);

        assertNull(engine.translate("no number here", TranslationEngine.TranslationType.NUMERIC_CRITERIA).getCriteria());
        assertNull(engine.translate("anything", null));
    }

    @Test
    public void reportsPluginGivesReportFilters() {
        TranslationEngine engine = new TranslationEngine(TranslationPlugin.ZohoPlugin.ZOHO_REPORTS);
        TranslationQueryDetails details = engine.translate("top 5 products", TranslationEngine.TranslationType.TOP_BOTTOM_CRITERIA);
        ReportsFilter[] filters = (ReportsFilter[]) details.getPluginFilters();
        assertNotNull(filters);
        assertEquals("ranking", filters[0].getFilterType());
        assertEquals("TOP 5", filters[0].getValue());
        ReportsFilter[] worstRegion = (ReportsFilter[]) engine.translate("worst region by margin in 2023", TranslationEngine.TranslationType.TOP_BOTTOM_CRITERIA).getPluginFilters();
        assertEquals(1, worstRegion.length);
        assertEquals("ranking", worstRegion[0].getFilterType());
        assertEquals("BOTTOM 1", worstRegion[0].getValue());
    }

    /**
     * A comparison after a column word keeps its direction, from the model or, where its label
     * says the other one, from the language's comparison words; a negated list excludes its
     * values, and a column word is no value.
     */
    @Test
    public void columnWordsComparisonsAndNegatedLists() throws Exception {
        TranslationEngine engine = new TranslationEngine();
        NumericRangeCriteria million = ((NumericCriteria) engine.translate("revenue above 1 million", TranslationEngine.TranslationType.NUMERIC_CRITERIA).getCriteria()).getNumericRangeCriteria()[0];
        assertEquals(NumericRangeCriteria.RangeType.ABOVE, million.getRangeType());
        assertEquals(1000000.0, million.getStartValue().getNumValue(), 0.0);
        assertEquals(NumericRangeCriteria.RangeType.ABOVE, ((NumericCriteria) engine.translate("sales above 2", TranslationEngine.TranslationType.NUMERIC_CRITERIA).getCriteria()).getNumericRangeCriteria()[0].getRangeType());
        Span[] lesserAbove = {new Span(0, 2, NumericEngine.BELOW), new Span(2, 3, NumericEngine.VALUE)};
        assertEquals(NumericRangeCriteria.RangeType.ABOVE, ((NumericCriteria) engine.translate("sales above 2", TranslationEngine.TranslationType.NUMERIC_CRITERIA, lesserAbove, null, false).getCriteria()).getNumericRangeCriteria()[0].getRangeType());

        assertEquals("NOT EQUALS Paris\nNOT EQUALS Rome", engine.translate("city is not Paris or Rome", TranslationEngine.TranslationType.MULTI_CRITERIA).getCriteria().toString());
        assertEquals("NOT EQUALS Texas\nNOT EQUALS Ohio", engine.translate("except Texas and Ohio", TranslationEngine.TranslationType.MULTI_CRITERIA).getCriteria().toString());
        assertEquals("CONTAINS Pro\nCONTAINS Max", engine.translate("product contains Pro or Max", TranslationEngine.TranslationType.MULTI_CRITERIA).getCriteria().toString());
    }

    /**
     * Values of two or three words stay whole, first, in the middle and last of a list.
     */
    @Test
    public void multiCriteriaValuesOfSeveralWords() {
        TranslationEngine engine = new TranslationEngine();
        assertEquals("NOT EQUALS Vault A\nNOT EQUALS Vault B\nNOT EQUALS Sierra Nevada Blend",
                engine.translate("cellar is not Vault A, Vault B or Sierra Nevada Blend", TranslationEngine.TranslationType.MULTI_CRITERIA).getCriteria().toString());
        assertEquals("EQUALS Ana Lucia Reyes\nEQUALS Dock 7 North\nEQUALS Syrah",
                engine.translate("buyer is Ana Lucia Reyes, Dock 7 North and Syrah", TranslationEngine.TranslationType.MULTI_CRITERIA).getCriteria().toString());
        // A list opening with a long value and no column word keeps that value's first word.
        assertEquals("EQUALS Silver Birch Lodge\nEQUALS Copper Kettle Inn",
                engine.translate("Silver Birch Lodge or Copper Kettle Inn", TranslationEngine.TranslationType.MULTI_CRITERIA).getCriteria().toString());
    }

    /**
     * Each date named comes back in one DateCriteria, the form the date criteria callers take; a
     * list of months or of seasons sharing a year keeps it.
     */
    @Test
    public void multiDateCriteriaGivesEachDate() {
        TranslationEngine engine = new TranslationEngine();
        StandardCriteria years = engine.translate("2022 and 2025", TranslationEngine.TranslationType.MULTI_DATE_CRITERIA).getCriteria();
        assertTrue(years instanceof DateCriteria);
        assertEquals("2022-01-01 00:00:00 to 2022-12-31 23:59:59\n2025-01-01 00:00:00 to 2025-12-31 23:59:59", years.toString());
        assertEquals("2023-01-01 00:00:00 to 2023-01-31 23:59:59\n2023-02-01 00:00:00 to 2023-02-28 23:59:59",
                engine.translate("january and february 2023", TranslationEngine.TranslationType.MULTI_DATE_CRITERIA).getCriteria().toString());
        assertEquals("2024-03-01 00:00:00 to 2024-05-31 23:59:59\n2024-09-01 00:00:00 to 2024-11-30 23:59:59",
                engine.translate("spring and autumn 2024", TranslationEngine.TranslationType.MULTI_DATE_CRITERIA).getCriteria().toString());
        assertEquals("2024-04-01 00:00:00 to 2024-06-30 23:59:59\n2020-01-01 00:00:00 to 2022-12-31 23:59:59",
                engine.translate("Q2 2024 vs between 2020 and 2022", TranslationEngine.TranslationType.MULTI_DATE_CRITERIA).getCriteria().toString());
        assertEquals("2025-04-01 00:00:00 to 2025-04-30 23:59:59\n2025-10-01 00:00:00 to 2025-10-31 23:59:59",
                engine.translate("april vs october 2025", TranslationEngine.TranslationType.MULTI_DATE_CRITERIA).getCriteria().toString());
        // A comma after a year is a token of its own: the year after it stands alone.
        assertEquals("2012-09-01 00:00:00 to 2012-09-30 23:59:59\n2018-01-01 00:00:00 to 2018-12-31 23:59:59",
                engine.translate("september 2012, 2018", TranslationEngine.TranslationType.MULTI_DATE_CRITERIA).getCriteria().toString());
        int year = LocalDate.now(ZoneOffset.UTC).getYear();
        assertEquals(year + "-01-01 00:00:00 to " + year + "-03-31 23:59:59\n" + year + "-07-01 00:00:00 to " + year + "-09-30 23:59:59",
                engine.translate("q1 and q3", TranslationEngine.TranslationType.MULTI_DATE_CRITERIA).getCriteria().toString());
        assertNull(engine.translate("nothing here", TranslationEngine.TranslationType.MULTI_DATE_CRITERIA).getCriteria());
    }

    /**
     * A day with a month word, a yyyy-mm-dd date, "the"/"prior" before a relative word and "4th
     * quarter" are read whole; a month list after "in" keeps its shared year on the first month,
     * a list of ordinal quarters gives each quarter, and a range of years or months written with a
     * dash and no spaces is one range, also after a measure word ("<measure> 2021 to 2023").
     * "<month> <d> <yyyy>" and "<d> <month> <yyyy>" are that day, also with a day of 1 to 4 before
     * the year; a relative day after a measure is that day, after "since" from that day on (as a
     * d/m/yyyy date after "since" is), and
     * "in past N days" after a measure those days.
     */
    @Test
    public void daysIsoDatesPriorQuartersAndMonthListsAfterIn() {
        TranslationEngine engine = new TranslationEngine();
        LocalDate today = LocalDate.now(ZoneOffset.UTC);
        assertEquals(today.getYear() + "-03-15 00:00:00 to " + today.getYear() + "-03-15 23:59:59", engine.translate("bookings on march 15", TranslationEngine.TranslationType.DATE_CRITERIA).getCriteria().toString().trim());
        assertEquals("2025-06-21 00:00:00 to 2025-06-21 23:59:59", engine.translate("on the 21st of june 2025", TranslationEngine.TranslationType.DATE_CRITERIA).getCriteria().toString().trim());
        assertEquals("2025-03-14 00:00:00 to 2025-03-14 23:59:59", engine.translate("orders on 2025-03-14", TranslationEngine.TranslationType.DATE_CRITERIA).getCriteria().toString().trim());
        LocalDate previousQuarter = today.withDayOfMonth(1).withMonth((today.getMonthValue() - 1) / 3 * 3 + 1).minusMonths(3);
        assertEquals(previousQuarter + " 00:00:00 to " + previousQuarter.plusMonths(3).minusDays(1) + " 23:59:59", engine.translate("the prior quarter", TranslationEngine.TranslationType.DATE_CRITERIA).getCriteria().toString().trim());
        assertEquals("2029-10-01 00:00:00 to 2029-12-31 23:59:59", engine.translate("4th quarter 2029", TranslationEngine.TranslationType.DATE_CRITERIA).getCriteria().toString().trim());
        assertEquals("2027-01-03 00:00:00 to 2027-01-03 23:59:59", engine.translate("kiln firings on january 3 2027", TranslationEngine.TranslationType.DATE_CRITERIA).getCriteria().toString().trim());
        assertEquals("2027-09-04 00:00:00 to 2027-09-04 23:59:59", engine.translate("4 september 2027", TranslationEngine.TranslationType.DATE_CRITERIA).getCriteria().toString().trim());
        LocalDate yesterday = today.minusDays(1);
        assertEquals(yesterday + " 00:00:00 to " + yesterday + " 23:59:59", engine.translate("hive inspections yesterday", TranslationEngine.TranslationType.DATE_CRITERIA).getCriteria().toString().trim());
        assertEquals(yesterday + " 00:00:00 to ...", engine.translate("since yesterday", TranslationEngine.TranslationType.DATE_CRITERIA).getCriteria().toString().trim());
        assertEquals("2026-02-07 00:00:00 to ...", engine.translate("kiln firings since 7/2/2026", TranslationEngine.TranslationType.DATE_CRITERIA).getCriteria().toString().trim());
        assertEquals(today.minusDays(7) + " 00:00:00 to " + today + " 23:59:59", engine.translate("ferry trips in past 7 days", TranslationEngine.TranslationType.DATE_CRITERIA).getCriteria().toString().trim());
        assertEquals("2020-01-01 00:00:00 to 2023-12-31 23:59:59", engine.translate("2020-2023", TranslationEngine.TranslationType.DATE_CRITERIA).getCriteria().toString().trim());
        assertEquals("2019-08-01 00:00:00 to 2019-09-30 23:59:59", engine.translate("aug-sep 2019", TranslationEngine.TranslationType.DATE_CRITERIA).getCriteria().toString().trim());
        assertEquals("2021-01-01 00:00:00 to 2023-12-31 23:59:59", engine.translate("earnings 2021 to 2023", TranslationEngine.TranslationType.DATE_CRITERIA).getCriteria().toString().trim());
        assertEquals("2021-01-01 00:00:00 to 2024-12-31 23:59:59", engine.translate("turnout 2021-2024", TranslationEngine.TranslationType.MULTI_DATE_CRITERIA).getCriteria().toString().trim());
        assertEquals("2025-05-01 00:00:00 to 2025-05-31 23:59:59\n2025-06-01 00:00:00 to 2025-06-30 23:59:59",
                engine.translate("in may or june 2025", TranslationEngine.TranslationType.MULTI_DATE_CRITERIA).getCriteria().toString());
        assertEquals("2027-04-01 00:00:00 to 2027-06-30 23:59:59\n2027-10-01 00:00:00 to 2027-12-31 23:59:59",
                engine.translate("the second and fourth quarter of 2027", TranslationEngine.TranslationType.MULTI_DATE_CRITERIA).getCriteria().toString());
        // A day range with its month and no year, then "by|per <column>": the days of that month, not an open range from a day of this month.
        int year = today.getYear();
        assertEquals(year + "-05-02 00:00:00 to " + year + "-05-06 23:59:59", engine.translate("sales between 2 and 6 may by salesman", TranslationEngine.TranslationType.DATE_CRITERIA).getCriteria().toString().trim());
        assertEquals(year + "-05-02 00:00:00 to " + year + "-05-06 23:59:59", engine.translate("lorries from 2 to 6 may per plumber", TranslationEngine.TranslationType.DATE_CRITERIA).getCriteria().toString().trim());
        assertEquals(year + "-05-02 00:00:00 to " + year + "-05-06 23:59:59", engine.translate("trucks 2 to 6 may by hauiler", TranslationEngine.TranslationType.DATE_CRITERIA).getCriteria().toString().trim());
    }

    /**
     * "N percent" is a number, "or equal to" closes the interval of its comparison, numbers
     * joined by "or" are each a value, "no less than N" is at least N, and "is (not) equal to"
     * leaves the value alone.
     */
    @Test
    public void percentOrEqualToAndEqualToForms() {
        TranslationEngine engine = new TranslationEngine();
        assertEquals("ABOVE 30.0", engine.translate("more than 30 percent", TranslationEngine.TranslationType.NUMERIC_CRITERIA).getCriteria().toString());
        assertEquals("BETWEEN 10.0 AND 20.0", engine.translate("between 10 percent and 20 percent", TranslationEngine.TranslationType.NUMERIC_CRITERIA).getCriteria().toString());
        NumericRangeCriteria atLeast = ((NumericCriteria) engine.translate("units greater than or equal to 50", TranslationEngine.TranslationType.NUMERIC_CRITERIA).getCriteria()).getNumericRangeCriteria()[0];
        assertEquals(NumericRangeCriteria.RangeType.ABOVE, atLeast.getRangeType());
        assertEquals(IndvCriteria.Interval.CLOSED_INTERVAL, atLeast.getStartValue().getInterval());
        NumericRangeCriteria atMost = ((NumericCriteria) engine.translate("less than or equal to 8", TranslationEngine.TranslationType.NUMERIC_CRITERIA).getCriteria()).getNumericRangeCriteria()[0];
        assertEquals(NumericRangeCriteria.RangeType.BELOW, atMost.getRangeType());
        assertEquals(IndvCriteria.Interval.CLOSED_INTERVAL, atMost.getEndValue().getInterval());
        assertEquals("10.0\n20.0", engine.translate("10 or 20", TranslationEngine.TranslationType.NUMERIC_CRITERIA).getCriteria().toString());
        NumericRangeCriteria noLess = ((NumericCriteria) engine.translate("fines no less than 40", TranslationEngine.TranslationType.NUMERIC_CRITERIA).getCriteria()).getNumericRangeCriteria()[0];
        assertEquals(NumericRangeCriteria.RangeType.ABOVE, noLess.getRangeType());
        assertEquals(IndvCriteria.Interval.CLOSED_INTERVAL, noLess.getStartValue().getInterval());

        assertEquals("EQUALS East", engine.translate("region is equal to East", TranslationEngine.TranslationType.STRING_CRITERIA).getCriteria().toString().trim());
        assertEquals("NOT EQUALS East", engine.translate("region is not equal to East", TranslationEngine.TranslationType.STRING_CRITERIA).getCriteria().toString().trim());
        assertEquals("EQUALS Mystery", engine.translate("genre is equal to Mystery", TranslationEngine.TranslationType.MULTI_CRITERIA).getCriteria().toString().trim());
    }

    /**
     * "higher/lower than N" is above/below N, "N or less/more" below/above N with N itself.
     */
    @Test
    public void higherLowerThanAndOrLessOrMore() {
        TranslationEngine engine = new TranslationEngine();
        assertEquals("ABOVE 850.0", engine.translate("sales higher than 850", TranslationEngine.TranslationType.NUMERIC_CRITERIA).getCriteria().toString());
        assertEquals("BELOW 3000.0", engine.translate("lower than 3k", TranslationEngine.TranslationType.NUMERIC_CRITERIA).getCriteria().toString());
        NumericRangeCriteria orLess = ((NumericCriteria) engine.translate("1.5k or less", TranslationEngine.TranslationType.NUMERIC_CRITERIA).getCriteria()).getNumericRangeCriteria()[0];
        assertEquals("BELOW 1500.0", orLess.toString());
        assertEquals(IndvCriteria.Interval.CLOSED_INTERVAL, orLess.getEndValue().getInterval());
        NumericRangeCriteria orMore = ((NumericCriteria) engine.translate("quantity 20 or more", TranslationEngine.TranslationType.NUMERIC_CRITERIA).getCriteria()).getNumericRangeCriteria()[0];
        assertEquals("ABOVE 20.0", orMore.toString());
        assertEquals(IndvCriteria.Interval.CLOSED_INTERVAL, orMore.getStartValue().getInterval());
        // The tokenizer keeps a thousands comma inside the number (not "47" and ",380").
        assertEquals("BELOW 47380.0", engine.translate("47,380 or less", TranslationEngine.TranslationType.NUMERIC_CRITERIA).getCriteria().toString());
        // "euros" is read whole, not as "eur" and a left-over "os".
        assertEquals("ABOVE 40.0", engine.translate("price over 40 euros", TranslationEngine.TranslationType.NUMERIC_CRITERIA).getCriteria().toString());
        // A list of numbers is no "N or less": each number is a value.
        assertEquals("12.0 18.0 24.0", engine.translate("12, 18 or 24", TranslationEngine.TranslationType.NUMERIC_CRITERIA).getCriteria().toString().replaceAll("\\s+", " ").trim());
        // A word after the number, which the model takes into the number's span.
        assertEquals("BETWEEN 200.0 AND 400.0", engine.translate("between 200 and 400 passengers", TranslationEngine.TranslationType.NUMERIC_CRITERIA).getCriteria().toString());
    }

    /** Loads numeric variables of one's own under the service name. */
    private static void loadOwnVariables(String service, String xmlText) throws Exception {
        File xml = File.createTempFile("XX_variables", ".xml");
        xml.deleteOnExit();
        Files.writeString(xml.toPath(), xmlText);
        NumericCriteriaVariablesHolder.loadVariables(xml.getPath(), service, Language.ENGLISH);
    }

    /**
     * The comparison words of one's own variables set the direction of a span tagged "or equal"
     * too ("shy of" is lesserThan here), but not of one that opens with "no".
     */
    @Test
    public void ownComparisonWordsOnOrEqualSpans() throws Exception {
        loadOwnVariables("OWN", "<numericCriteriaVariablesHolder><thousandSeparator>,</thousandSeparator><decimalSeparator>.</decimalSeparator>"
                + "<greaterThan>more than,north of</greaterThan><lesserThan>less than,shy of,south of</lesserThan></numericCriteriaVariablesHolder>");
        TranslationEngine engine = new TranslationEngine();
        assertEquals("BELOW 60.0", engine.translate("yield south of 60", TranslationEngine.TranslationType.NUMERIC_CRITERIA, "OWN", Language.ENGLISH).getCriteria().toString());
        assertEquals("BELOW 12.0", engine.translate("fare shy of 12", TranslationEngine.TranslationType.NUMERIC_CRITERIA, "OWN", Language.ENGLISH).getCriteria().toString());
        Span[] shyOf = {new Span(1, 3, NumericEngine.ABOVE_EQUAL), new Span(3, 4, NumericEngine.VALUE)};
        assertEquals("BELOW 40.0", engine.translate("price shy of 40", TranslationEngine.TranslationType.NUMERIC_CRITERIA, shyOf, null, false).getCriteria().toString());
        Span[] noMore = {new Span(0, 3, NumericEngine.BELOW_EQUAL), new Span(3, 4, NumericEngine.VALUE)};
        assertEquals("BELOW 25.0", engine.translate("no more than 25", TranslationEngine.TranslationType.NUMERIC_CRITERIA, noMore, null, false).getCriteria().toString());
    }

    /**
     * With one's own variables whose decimal separator is ',' a number with one decimal digit is
     * read whole in a numeric criterion; a date's comma is left to the tokenizer.
     */
    @Test
    public void ownDecimalCommaKeepsTheNumberWhole() throws Exception {
        loadOwnVariables("COMMA", "<numericCriteriaVariablesHolder><thousandSeparator>.</thousandSeparator><decimalSeparator>,</decimalSeparator>"
                + "<greaterThan>above</greaterThan><lesserThan>below</lesserThan><million>million,mio</million></numericCriteriaVariablesHolder>");
        TranslationEngine engine = new TranslationEngine();
        assertEquals("ABOVE 1500000.0", engine.translate("turnover above 1,5 mio", TranslationEngine.TranslationType.NUMERIC_CRITERIA, "COMMA", Language.ENGLISH).getCriteria().toString());
        assertEquals("BETWEEN 0.5 AND 3.5", engine.translate("between 0,5 and 3,5", TranslationEngine.TranslationType.NUMERIC_CRITERIA, "COMMA", Language.ENGLISH).getCriteria().toString());
        assertEquals("2024-03-05 00:00:00 to 2024-03-05 23:59:59", engine.translate("march 5,2024", TranslationEngine.TranslationType.DATE_CRITERIA, "COMMA", Language.ENGLISH).getCriteria().toString().trim());
    }

    /**
     * Forms read through the shipped dictionaries, patterns and the lower-case training data.
     */
    @Test
    public void dictionariesPatternsAndLowerCaseForms() {
        TranslationEngine engine = new TranslationEngine(TranslationPlugin.ZohoPlugin.ZOHO_REPORTS);

        assertEquals("2024-10-01 00:00:00 to 2025-09-30 23:59:59", engine.translate("fy 2025", TranslationEngine.TranslationType.DATE_CRITERIA).getCriteria().toString().trim());
        assertEquals("2020-10-01 00:00:00 to 2023-09-30 23:59:59", engine.translate("between fy 2021 and fy 2023", TranslationEngine.TranslationType.DATE_CRITERIA).getCriteria().toString().trim());
        assertEquals("2024-01-01 00:00:00 to 2024-03-31 23:59:59", engine.translate("between January 2024 and March 2024", TranslationEngine.TranslationType.DATE_CRITERIA).getCriteria().toString().trim());
        assertEquals("2026-05-01 00:00:00 to 2026-06-15 23:59:59", engine.translate("from 01/05/2026 to 15/06/2026", TranslationEngine.TranslationType.DATE_CRITERIA).getCriteria().toString().trim());
        assertEquals("2025-06-11 00:00:00 to ...", engine.translate("after 10 June 2025", TranslationEngine.TranslationType.DATE_CRITERIA).getCriteria().toString().trim());
        // The fiscal years of date_properties.xml run from October to September.
        LocalDate today = LocalDate.now(ZoneOffset.UTC);
        int thisFiscalYearEnd = today.getMonthValue() >= 10 ? today.getYear() + 1 : today.getYear();
        assertEquals((thisFiscalYearEnd - 2) + "-10-01 00:00:00 to " + (thisFiscalYearEnd - 1) + "-09-30 23:59:59", engine.translate("last fiscal year", TranslationEngine.TranslationType.DATE_CRITERIA).getCriteria().toString().trim());
        assertEquals(thisFiscalYearEnd + "-10-01 00:00:00 to " + (thisFiscalYearEnd + 1) + "-09-30 23:59:59", engine.translate("next fiscal year", TranslationEngine.TranslationType.DATE_CRITERIA).getCriteria().toString().trim());
        for (String previous : new String[] { "previous fiscal year", "past fiscal year", "prior fiscal year" }) {
            assertEquals(previous, (thisFiscalYearEnd - 2) + "-10-01 00:00:00 to " + (thisFiscalYearEnd - 1) + "-09-30 23:59:59", engine.translate(previous, TranslationEngine.TranslationType.DATE_CRITERIA).getCriteria().toString().trim());
        }
        assertEquals("2030-01-01 00:00:00 to 2030-12-31 23:59:59", engine.translate("2030", TranslationEngine.TranslationType.DATE_CRITERIA).getCriteria().toString().trim());
        assertEquals("2035-01-01 00:00:00 to 2035-12-31 23:59:59", engine.translate("in 2035", TranslationEngine.TranslationType.DATE_CRITERIA).getCriteria().toString().trim());
        // A word taken for a month that names none gives no date, not the year beside it.
        assertNull(engine.translate("in denver", TranslationEngine.TranslationType.DATE_CRITERIA).getCriteria());
        assertNull(engine.translate("febuary 2026", TranslationEngine.TranslationType.DATE_CRITERIA).getCriteria());
        // "<measure> from <date>" is from that day on, as "since <date>".
        assertEquals("2025-09-04 00:00:00 to ...", engine.translate("refunds from 04/09/2025", TranslationEngine.TranslationType.DATE_CRITERIA).getCriteria().toString().trim());
        // The words between the months of a list are no day: each month of the shared year comes back.
        assertEquals("2025-01-01 00:00:00 to 2025-01-31 23:59:59\n2025-02-01 00:00:00 to 2025-02-28 23:59:59\n2025-03-01 00:00:00 to 2025-03-31 23:59:59",
                engine.translate("january, february and march 2025", TranslationEngine.TranslationType.DATE_CRITERIA).getCriteria().toString().trim());
        // A year listed beside a quarter or a month of another year keeps the whole year (the report filter joins its values with ", ").
        assertEquals("2022-01-01 00:00:00 to 2022-12-31 23:59:59\n2024-10-01 00:00:00 to 2024-12-31 23:59:59",
                engine.translate("2022, q4 2024", TranslationEngine.TranslationType.DATE_CRITERIA).getCriteria().toString().trim());
        assertEquals("2023-05-01 00:00:00 to 2023-05-31 23:59:59\n2025-10-01 00:00:00 to 2025-10-31 23:59:59",
                engine.translate("may 2023 and october 2025", TranslationEngine.TranslationType.DATE_CRITERIA).getCriteria().toString().trim());
        assertEquals("1999-01-01 00:00:00 to 1999-12-31 23:59:59", engine.translate("for 1999", TranslationEngine.TranslationType.DATE_CRITERIA).getCriteria().toString().trim());

        NumericRangeCriteria over = ((NumericCriteria) engine.translate("over 3 million", TranslationEngine.TranslationType.NUMERIC_CRITERIA).getCriteria()).getNumericRangeCriteria()[0];
        assertEquals(NumericRangeCriteria.RangeType.ABOVE, over.getRangeType());
        assertEquals(3000000.0, over.getStartValue().getNumValue(), 0.0);
        NumericRangeCriteria between = ((NumericCriteria) engine.translate("between 1k and 5k", TranslationEngine.TranslationType.NUMERIC_CRITERIA).getCriteria()).getNumericRangeCriteria()[0];
        assertEquals(NumericRangeCriteria.RangeType.BETWEEN, between.getRangeType());
        assertEquals(5000.0, between.getEndValue().getNumValue(), 0.0);
        assertEquals(NumericRangeCriteria.RangeType.BELOW, ((NumericCriteria) engine.translate("under 2.5 million", TranslationEngine.TranslationType.NUMERIC_CRITERIA).getCriteria()).getNumericRangeCriteria()[0].getRangeType());
        // The model may leave the notation after a currency sign out of the value span.
        assertEquals("ABOVE 2500000.0", engine.translate("revenue over $2.5 million", TranslationEngine.TranslationType.NUMERIC_CRITERIA).getCriteria().toString());
        // A bare start of a range shares the notation of its end.
        assertEquals("BETWEEN 5000000.0 AND 8000000.0", engine.translate("between 5 and 8 million", TranslationEngine.TranslationType.NUMERIC_CRITERIA).getCriteria().toString());

        TopBottomCriteria percent = (TopBottomCriteria) engine.translate("top 10%", TranslationEngine.TranslationType.TOP_BOTTOM_CRITERIA).getCriteria();
        assertEquals(TopBottomCriteria.TopBottomValueType.PERCENTAGE, percent.getTopBottomValueType());
        assertEquals(Integer.valueOf(10), percent.getValue());
        assertEquals("TOP 5 %", engine.translate("top 5%", TranslationEngine.TranslationType.TOP_BOTTOM_CRITERIA).getCriteria().toString().trim());
        // The count may come before the word, whatever the number.
        assertEquals("BOTTOM 3", engine.translate("3 worst", TranslationEngine.TranslationType.TOP_BOTTOM_CRITERIA).getCriteria().toString().trim());
        assertEquals("TOP 7", engine.translate("7 top", TranslationEngine.TranslationType.TOP_BOTTOM_CRITERIA).getCriteria().toString().trim());
        assertNull(engine.translate("show me everything", TranslationEngine.TranslationType.TOP_BOTTOM_CRITERIA).getCriteria());

        TranslationQueryDetails notEast = engine.translate("region is not East", TranslationEngine.TranslationType.STRING_CRITERIA);
        assertEquals("exclude individualvalues of actual: East", notEast.getPluginFilters()[0].toString());
        // A bare negation before the value excludes it; a value starting with its letters stays whole.
        assertEquals("exclude individualvalues of actual: Alpine Zoo", engine.translate("without Alpine Zoo", TranslationEngine.TranslationType.STRING_CRITERIA).getPluginFilters()[0].toString());
        assertEquals("NOT EQUALS Valencia", engine.translate("not in Valencia", TranslationEngine.TranslationType.STRING_CRITERIA).getCriteria().toString().trim());
        // An in, from, at or for after the negation is no part of the value.
        assertEquals("exclude individualvalues of actual: Riverside Park", engine.translate("is not at Riverside Park", TranslationEngine.TranslationType.STRING_CRITERIA).getPluginFilters()[0].toString());
        assertEquals("NOT EQUALS Austin", engine.translate("not from Austin", TranslationEngine.TranslationType.STRING_CRITERIA).getCriteria().toString().trim());
        assertEquals("EQUALS Notting Hill Zoo", engine.translate("Notting Hill Zoo", TranslationEngine.TranslationType.STRING_CRITERIA).getCriteria().toString().trim());
        // A negation of two words, and a "the" after it, are no part of the value.
        assertEquals("exclude individualvalues of actual: Fjordgate Hub", engine.translate("except for the Fjordgate Hub", TranslationEngine.TranslationType.STRING_CRITERIA).getPluginFilters()[0].toString());
        assertEquals("NOT EQUALS Lyon", engine.translate("apart from Lyon", TranslationEngine.TranslationType.STRING_CRITERIA).getCriteria().toString().trim());
        StringIndvCriteria notContains = ((StringCriteria) engine.translate("doesn't contain Pro", TranslationEngine.TranslationType.STRING_CRITERIA).getCriteria()).getStringCriteria()[0];
        assertEquals(StringIndvCriteria.StringIndvCriteriaType.CONTAINS, notContains.getStringIndvCriteriaType());
        assertEquals("Pro", notContains.getStringValue());
        assertFalse(notContains.isCriteriaIncluded());

        assertEquals("EQUALS East\nEQUALS West\nEQUALS North", engine.translate("region is East, West and North", TranslationEngine.TranslationType.MULTI_CRITERIA).getCriteria().toString());
        assertEquals("EQUALS Oslo\nEQUALS Lima\nEQUALS Cairo", engine.translate("Oslo, Lima and Cairo", TranslationEngine.TranslationType.MULTI_CRITERIA).getCriteria().toString());
        assertEquals("STARTS_WITH A\nSTARTS_WITH B", engine.translate("starts with A or B", TranslationEngine.TranslationType.MULTI_CRITERIA).getCriteria().toString());
        assertEquals("NOT CONTAINS test\nNOT CONTAINS demo", engine.translate("not containing test or demo", TranslationEngine.TranslationType.MULTI_CRITERIA).getCriteria().toString());
    }

    /**
     * A day range, also of dd/mm/yyyy dates or of two days of one month ("3 to 12 october 2027"),
     * is one range and an ordinal list before "quarters" each quarter; a range of quarters is one
     * range.
     */
    @Test
    public void dayRangesAndPluralQuarters() {
        TranslationEngine engine = new TranslationEngine();
        assertEquals("2024-05-02 00:00:00 to 2024-05-09 23:59:59", engine.translate("between 2 may and 9 may 2024", TranslationEngine.TranslationType.DATE_CRITERIA).getCriteria().toString().trim());
        assertEquals("2027-10-03 00:00:00 to 2027-10-12 23:59:59", engine.translate("3 to 12 october 2027", TranslationEngine.TranslationType.DATE_CRITERIA).getCriteria().toString().trim());
        assertEquals("2027-06-02 00:00:00 to 2027-06-03 23:59:59", engine.translate("refunds 2 to 3 june 2027", TranslationEngine.TranslationType.DATE_CRITERIA).getCriteria().toString().trim());
        assertEquals("2022-08-10 00:00:00 to 2022-08-25 23:59:59", engine.translate("from 10th aug to 25th aug 2022", TranslationEngine.TranslationType.MULTI_DATE_CRITERIA).getCriteria().toString());
        assertEquals("2023-07-01 00:00:00 to 2023-09-30 23:59:59\n2023-10-01 00:00:00 to 2023-12-31 23:59:59",
                engine.translate("the third and fourth quarters of 2023", TranslationEngine.TranslationType.MULTI_DATE_CRITERIA).getCriteria().toString());
        // A range of dd/mm/yyyy or dd-mm-yyyy dates keeps its start.
        assertEquals("2025-02-06 00:00:00 to 2025-02-19 23:59:59", engine.translate("between 6/2/2025 and 19/2/2025", TranslationEngine.TranslationType.DATE_CRITERIA).getCriteria().toString().trim());
        assertEquals("2025-02-06 00:00:00 to 2025-02-19 23:59:59", engine.translate("from 06-02-2025 to 19-02-2025", TranslationEngine.TranslationType.MULTI_DATE_CRITERIA).getCriteria().toString());
        // A range of quarters across two years is one range.
        assertEquals("2024-07-01 00:00:00 to 2025-06-30 23:59:59", engine.translate("from q3 2024 to q2 2025", TranslationEngine.TranslationType.DATE_CRITERIA).getCriteria().toString().trim());
        assertEquals("2022-10-01 00:00:00 to 2023-06-30 23:59:59", engine.translate("from quarter 4 2022 to quarter 2 2023", TranslationEngine.TranslationType.MULTI_DATE_CRITERIA).getCriteria().toString());
    }

    /**
     * An engine built with a calendar and a week start keeps them: its "this week" starts on that
     * day.
     */
    @Test
    public void anEngineBuiltWithACalendarKeepsItsWeekStart() {
        TranslationEngine engine = new TranslationEngine(Calendar.getInstance(), Locale.US, Calendar.MONDAY, 4);
        String week = engine.translate("this week", TranslationEngine.TranslationType.DATE_CRITERIA).getCriteria().toString().trim();
        assertEquals(week, DayOfWeek.MONDAY, LocalDate.parse(week.substring(0, 10)).getDayOfWeek());
    }

    /**
     * With the date defaults, a range open at one end ("from march 2024") keeps its open end.
     */
    @Test
    public void anOpenRangeWithTheDateDefaults() throws Exception {
        assertEquals("2024-03-01 00:00:00 to ...", new TranslationEngine().translate("from march 2024", TranslationEngine.TranslationType.DATE_CRITERIA, true).getCriteria().toString().trim());
    }

    /**
     * A season is a whole word: "winterton", "springfield" and "summerville" name none, while
     * "from spring to autumn 2024" is still spring's start to autumn's end. Winter of a leap year
     * ends on 29 February. "next winter" is the first one starting after this month, as "next
     * march" is: both its ends move.
     */
    @Test
    public void seasonsAreWholeWords() {
        TranslationEngine engine = new TranslationEngine();
        assertNull(engine.translate("winterton library", TranslationEngine.TranslationType.DATE_CRITERIA).getCriteria());
        assertNull(engine.translate("springfield branch", TranslationEngine.TranslationType.MULTI_DATE_CRITERIA).getCriteria());
        assertNull(engine.translate("summerville", TranslationEngine.TranslationType.DATE_CRITERIA).getCriteria());
        assertEquals("2024-03-01 00:00:00 to 2024-11-30 23:59:59", engine.translate("from spring to autumn 2024", TranslationEngine.TranslationType.DATE_CRITERIA).getCriteria().toString().trim());
        assertEquals("2027-12-01 00:00:00 to 2028-02-29 23:59:59", engine.translate("winter 2028", TranslationEngine.TranslationType.DATE_CRITERIA).getCriteria().toString().trim());
        LocalDate today = LocalDate.now(ZoneOffset.UTC);
        int nextWinterStart = today.getMonthValue() < 12 ? today.getYear() : today.getYear() + 1;
        assertEquals(nextWinterStart + "-12-01 00:00:00 to " + LocalDate.of(nextWinterStart + 1, 3, 1).minusDays(1) + " 23:59:59", engine.translate("next winter", TranslationEngine.TranslationType.DATE_CRITERIA).getCriteria().toString().trim());
    }
}
