/*
 * Tests the scalar identifier engine, which names a column's datatype from sample values, from
 * column-name keywords, or from both. Class setup copies four files from home/ into a temporary
 * folder, builds the geo model from the CSV, serializes it there, and then loads the engine models
 * from that folder. The one static ENGINE depends on that load and is shared by every test. The
 * tests cover value patterns (dates, currencies, numbers, places, text), keyword matches checked
 * against values, space-grouped numbers, the geo files of two model creators, the Lucene geo
 * finder switched on through the static property map, and Type cloning.
 */
package com.zoho.nlp.scalarIdentifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zoho.nlp.matchfinder.data.DataMatchFinderModel;
import com.zoho.nlp.scalarIdentifier.data.geo.GeoColumnFinderUtil;
import com.zoho.nlp.scalarIdentifier.datamodel.ColumnBaseType;
import com.zoho.nlp.scalarIdentifier.datamodel.Datatype;
import com.zoho.nlp.scalarIdentifier.datamodel.PredictedScalarInfo;
import com.zoho.nlp.scalarIdentifier.datamodel.Type;
import com.zoho.nlp.scalarIdentifier.geo.advDataStructure.AdvDataStructureGeoColumnFinder;
import com.zoho.nlp.scalarIdentifier.geo.advDataStructure.model.GeoDataModelCreator;
import com.zoho.nlp.scalarIdentifier.geo.advDataStructure.model.GeoDataModelUtil;
import com.zoho.nlp.scalarIdentifier.geo.datamodel.GeoType;
import com.zoho.nlp.scalarIdentifier.geo.lucene.model.GeoDataLuceneModelCreator;
import com.zoho.nlp.scalarIdentifier.meta.KeywordBasedColumnTypeFinder;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.stream.Collectors;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ScalarIdentifierEngineTest {

    /**
     * Relative to the home folder; the keyword XML, the geo CSV and both geo model files live
     * here.
     */
    private static final String COLUMN_TYPE_FOLDER = "conf/nlp/dictionary/columnTypeSuggest/";

    /**
     * A class rule, so the folder already exists when the static setup runs and is deleted after
     * the last test.
     */
    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    /**
     * Holds no models of its own to load; it relies on the static load done in the class setup.
     */
    private static final ScalarIdentifierEngine ENGINE = new ScalarIdentifierEngine();

    /**
     * A copy of the scalar identifier's files in home/, with the geo model built from the shipped
     * geo CSV where the properties name it.
     */
    @BeforeClass
    public static void loadModelsFromHome() throws Exception {
        // Each file keeps its relative path under the temporary root, and its parent folders are
        // created first because Files.copy does not create them.
        Path home = folder.getRoot().toPath();
        for (String file : new String[] {"conf/nlp_scalar_identifier_properties.txt", COLUMN_TYPE_FOLDER + "column_type_keywords.xml",
            COLUMN_TYPE_FOLDER + "zrgeoredisdump.csv", "conf/nlp/dictionary/english_dictionary_words.txt"}) {
            Files.createDirectories(home.resolve(file).getParent());
            Files.copy(new File("home", file).toPath(), home.resolve(file));
        }
        // The model is built from the copied CSV, with false as the second argument.
        DataMatchFinderModel geoModel = GeoDataModelUtil.createGeoModel(home.resolve(COLUMN_TYPE_FOLDER + "zrgeoredisdump.csv").toString(), false);
        // try-with-resources closes the stream, so the model file is complete before the engine
        // loads it.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(home.resolve(COLUMN_TYPE_FOLDER + "en-scalar-GeoData-model.bin").toFile()))) {
            out.writeObject(geoModel);
        }
        // Must run after the geo model file is written, since that file is one of the models the
        // engine loads from this folder.
        ScalarIdentifierEngine.loadScalarIdentifierEngineModels(home.toString());
    }

    @Test
    public void namesTheTypeOfSampleValues() {
        assertEquals(Datatype.DATE, ENGINE.findScalarInfo(new String[] {"2024-01-05", "2024-02-11", "2023-12-31"}).getDatatype());
        // A day or month of one digit.
        assertEquals(Datatype.DATE, ENGINE.findScalarInfo(new String[] {"3/14/2027", "12/2/2027"}).getDatatype());
        // Date-times with the day first, with dots or dashes, the year first, with a one-digit hour or AM/PM; no hour 25, no 31 April.
        assertEquals(Datatype.DATE, ENGINE.findScalarInfo(new String[] {"14/3/2027 18:30", "30/11/2027 7:05"}).getDatatype());
        // Day-first dates with dots and two-digit hours.
        assertEquals(Datatype.DATE, ENGINE.findScalarInfo(new String[] {"5.6.2026 08:15", "23.11.2026 17:40"}).getDatatype());
        // Dates with a one-digit hour followed by AM or PM.
        assertEquals(Datatype.DATE, ENGINE.findScalarInfo(new String[] {"7/4/2026 8:15 AM", "11/9/2026 9:30 PM"}).getDatatype());
        // One value with hour 25 is enough to make the whole column PLAIN, even though the other
        // value is valid.
        assertEquals(Datatype.PLAIN, ENGINE.findScalarInfo(new String[] {"14/3/2027 25:30", "2/12/2027 07:05"}).getDatatype());
        // Dashes, with a day or month of one digit.
        assertEquals(Datatype.DATE, ENGINE.findScalarInfo(new String[] {"9-12-2026 16:20", "28-1-2026 6:45"}).getDatatype());
        // Year first with slashes and with seconds.
        assertEquals(Datatype.DATE, ENGINE.findScalarInfo(new String[] {"2026/12/9 16:20:05", "2026/1/28 06:45:00"}).getDatatype());
        // 31 April does not exist, so the column is PLAIN even though "9-12-2026 6:45" is valid.
        assertEquals(Datatype.PLAIN, ENGINE.findScalarInfo(new String[] {"31-4-2026 16:20", "9-12-2026 6:45"}).getDatatype());
        // ISO date-times with Z or an offset, milliseconds or no seconds; no 30 February.
        assertEquals(Datatype.DATE, ENGINE.findScalarInfo(new String[] {"2026-01-02T00:10:00Z", "2026-01-13T17:40:00+01:00", "2026-02-28T23:50:59.120-05:00", "2026-03-01T06:15"}).getDatatype());
        // One impossible date, 30 February, turns the column PLAIN.
        assertEquals(Datatype.PLAIN, ENGINE.findScalarInfo(new String[] {"2026-02-30T00:10:00Z", "2026-01-13T17:40:00Z"}).getDatatype());
        // Dollar amounts both with and without a fraction or grouping are CURRENCY.
        assertEquals(Datatype.CURRENCY, ENGINE.findScalarInfo(new String[] {"$1,200.50", "$99", "$5.25"}).getDatatype());
        // Digits grouped as in India.
        assertEquals(Datatype.CURRENCY, ENGINE.findScalarInfo(new String[] {"₹1,20,000", "₹12,34,567.50", "₹5,000"}).getDatatype());
        // A sign of letters and a currency character, or a letter sign of the list; other letters stay text.
        assertEquals(Datatype.CURRENCY, ENGINE.findScalarInfo(new String[] {"HK$680", "HK$1,280"}).getDatatype());
        // A letter sign placed after the amount, with digits grouped by a space.
        assertEquals(Datatype.CURRENCY, ENGINE.findScalarInfo(new String[] {"450 Kč", "1 290 Kč"}).getDatatype());
        // A letter sign with a dot placed before the amount.
        assertEquals(Datatype.CURRENCY, ENGINE.findScalarInfo(new String[] {"kr. 95", "kr. 1,450"}).getDatatype());
        // Letters joined to digits by a dash are not a currency sign.
        assertEquals(Datatype.PLAIN, ENGINE.findScalarInfo(new String[] {"AB-12", "CD-34"}).getDatatype());
        // Country names with no column name are reported only as GEO.
        assertEquals(Datatype.GEO, ENGINE.findScalarInfo(new String[] {"India", "France", "Japan"}).getDatatype());
        // Ordinary words, including a two-word value, stay PLAIN.
        assertEquals(Datatype.PLAIN, ENGINE.findScalarInfo(new String[] {"apple", "banana split", "cherry"}).getDatatype());
        // Short capitalised words are not taken as places.
        assertEquals(Datatype.PLAIN, ENGINE.findScalarInfo(new String[] {"Mac", "Pan", "Gum", "Jam"}).getDatatype());
        // Boolean-looking values are reported as plain text.
        assertEquals(Datatype.PLAIN, ENGINE.findScalarInfo(new String[] {"yes", "no"}).getDatatype());
        // Whole numbers that are all positive.
        assertEquals(Datatype.POSITIVE_NUMBER, ENGINE.findScalarInfo(new String[] {"1", "2", "30"}).getDatatype());
        // '.' between groups and ',' before the fraction, where the column writes them so.
        assertEquals(Datatype.CURRENCY, ENGINE.findScalarInfo(new String[] {"1.234,56 €", "7,25 €", "10.000 €"}).getDatatype());
        // Without a currency sign the same comma-fraction style is DECIMAL_NUMBER, as is "3,5".
        assertEquals(Datatype.DECIMAL_NUMBER, ENGINE.findScalarInfo(new String[] {"1.234,56", "3,5"}).getDatatype());
        // Dots followed by three digits, with no comma anywhere, are still reported as
        // DECIMAL_NUMBER and not as whole thousands.
        assertEquals(Datatype.DECIMAL_NUMBER, ENGINE.findScalarInfo(new String[] {"1.234", "5.678"}).getDatatype());
    }

    @Test
    public void columnNameKeywordsAreCheckedAgainstTheValues() {
        // A "Sales" name on a NUMERIC column is checked against values carrying a dollar sign.
        PredictedScalarInfo sales = ENGINE.findScalarInfo(Arrays.asList("Sales"), new String[] {"$10", "$20"}, ColumnBaseType.NUMERIC, false);
        assertEquals(Datatype.CURRENCY, sales.getDatatype());
        // The flag is set because the values agree with the keyword's type.
        assertTrue(sales.isValidated());
        // A leading euro sign with dots for grouping and a comma before the fraction.
        assertEquals(Datatype.CURRENCY, ENGINE.findScalarInfo(Arrays.asList("Sales"), new String[] {"€1.234,56", "€99,00"}, ColumnBaseType.NUMERIC, false).getDatatype());
        // A letter prefix joined to the dollar sign.
        assertEquals(Datatype.CURRENCY, ENGINE.findScalarInfo(Arrays.asList("Ticket Price"), new String[] {"A$129.00", "A$89.50"}, ColumnBaseType.NUMERIC, false).getDatatype());
        // A comma-fraction amount with the euro sign in front.
        assertEquals(Datatype.CURRENCY, ENGINE.findScalarInfo(Arrays.asList("Entry Fee"), new String[] {"€2,50", "€12,00"}, ColumnBaseType.NUMERIC, false).getDatatype());

        // Place names under a "Country" name give the finer COUNTRY type rather than GEO.
        PredictedScalarInfo country = ENGINE.findScalarInfo(Arrays.asList("Country"), new String[] {"India", "France"}, ColumnBaseType.TEXT, false);
        assertEquals(Datatype.COUNTRY, country.getDatatype());
        assertTrue(country.isValidated());

        // "name" of the PERSON keywords does not outweigh the geo word of the name.
        assertEquals(Datatype.COUNTRY, ENGINE.findScalarInfo(Arrays.asList("Country Name"), new String[] {"Chile", "Peru", "Kenya"}, ColumnBaseType.TEXT, false).getDatatype());
        // A city word in the name, with city values, gives CITY_TOWN.
        assertEquals(Datatype.CITY_TOWN, ENGINE.findScalarInfo(Arrays.asList("City Name"), new String[] {"Lisbon", "Osaka", "Lima"}, ColumnBaseType.TEXT, false).getDatatype());
        // "Town" maps to the same CITY_TOWN type as "City".
        assertEquals(Datatype.CITY_TOWN, ENGINE.findScalarInfo(Arrays.asList("Town Name"), new String[] {"Nairobi", "Perth", "Quito"}, ColumnBaseType.TEXT, false).getDatatype());
        // Values with accents still match as states.
        assertEquals(Datatype.STATE_PROVINCE, ENGINE.findScalarInfo(Arrays.asList("State Name"), new String[] {"Québec", "Manitoba", "Ohio"}, ColumnBaseType.TEXT, false).getDatatype());
        // Without a place word, "Name" is read as PERSON.
        assertEquals(Datatype.PERSON, ENGINE.findScalarInfo(Arrays.asList("Customer Name"), new String[] {"Ann Lee", "Raj Iyer"}, ColumnBaseType.TEXT, false).getDatatype());

        // The keyword finder alone, given no values, maps "State" to exactly one type.
        assertEquals(Arrays.asList(Datatype.STATE_PROVINCE), KeywordBasedColumnTypeFinder.findMatchedScalarInfoForColumnNames(Arrays.asList("State"), ColumnBaseType.TEXT, false)
                .stream().map(PredictedScalarInfo::getDatatype).collect(Collectors.toList()));

        // A DATE base column with day-first date-times keeps DATE.
        assertEquals(Datatype.DATE, ENGINE.findScalarInfo(Arrays.asList("Pickup Date"), new String[] {"09-12-2026 16:20", "28-01-2026 06:45"}, ColumnBaseType.DATE, false).getDatatype());

        // Values of another type drop the keyword match.
        assertEquals(Datatype.UNIDENTIFIED, ENGINE.findScalarInfo(Arrays.asList("Sales"), new String[] {"2024-01-05"}, ColumnBaseType.NUMERIC, false).getDatatype());
    }

    /**
     * Digits grouped by spaces or no-break spaces, as French writes amounts; phone numbers stay text.
     */
    @Test
    public void numbersGroupedBySpaces() {
        // U+202F and U+00A0 are the narrow and the ordinary no-break space, used here both between
        // digit groups and before the sign.
        String[] amounts = {"1\u202f234,56\u00a0€", "12 000,00 €", "45,90 €"};
        assertEquals(Datatype.CURRENCY, ENGINE.findScalarInfo(amounts).getDatatype());
        // With no currency sign, the "Revenue" name together with the space-grouped values gives
        // CURRENCY.
        assertEquals(Datatype.CURRENCY, ENGINE.findScalarInfo(Arrays.asList("Export Revenue"), new String[] {"12\u00a0345,67", "2 500,75"}, ColumnBaseType.NUMERIC, false).getDatatype());
        // Phone numbers with a plus or a leading zero and uneven groups stay PLAIN.
        assertEquals(Datatype.PLAIN, ENGINE.findScalarInfo(new String[] {"+33 1 23 45 67 89", "020 7946 0958"}).getDatatype());
        // A dialling code keeps the spaces of its groups of three.
        assertEquals(Datatype.PLAIN, ENGINE.findScalarInfo(new String[] {"+34 612 345 678", "+351 912 345 678"}).getDatatype());
    }

    @Test
    public void measureKeywordsAreDroppedForTextColumns() {
        // With only the name and a TEXT base, the measure keyword "Sales" is dropped and nothing
        // is identified.
        assertEquals(Datatype.UNIDENTIFIED, ENGINE.findScalarInfo(Arrays.asList("Sales"), ColumnBaseType.TEXT, false).getDatatype());
        // The same name on a NUMERIC base keeps the CURRENCY match.
        assertEquals(Datatype.CURRENCY, ENGINE.findScalarInfo(Arrays.asList("Sales"), ColumnBaseType.NUMERIC, false).getDatatype());
    }

    /**
     * The engine's loader reads the bare tree GeoDataModelCreator writes as well as the model of
     * createGeoModel; validating a keyword match against values leaves the shared match unmarked.
     */
    @Test
    public void eitherCreatorsFileLoadsAndTheValidatedFlagDoesNotCarry() {
        // Saves System.in and feeds the creator two input lines to read from its console.
        InputStream stdin = System.in;
        System.setIn(new ByteArrayInputStream("1\ntree\n".getBytes()));
        GeoDataModelCreator.main(new String[] {folder.getRoot().getPath()});
        // Puts the saved System.in back so later reads use the real input.
        System.setIn(stdin);
        // The tree file written by the creator just above, and the model file written by the class
        // setup.
        for (String model : new String[] {"en-scalar-GeoData-modeltree.bin", "en-scalar-GeoData-model.bin"}) {
            AdvDataStructureGeoColumnFinder finder = new AdvDataStructureGeoColumnFinder(GeoDataModelUtil.loadGeoModel(new File(folder.getRoot(), COLUMN_TYPE_FOLDER + model).getPath()));
            // Both files are expected to name these two cities CITY_TOWN.
            assertEquals(GeoType.CITY_TOWN, finder.getGeoType(new String[] {"Chennai", "Tokyo"}));
        }

        // This keyword match is confirmed by a dollar value, so it is validated.
        assertTrue(ENGINE.findScalarInfo(Arrays.asList("Cost"), new String[] {"$10"}, ColumnBaseType.NUMERIC, false).isValidated());
        PredictedScalarInfo unitPrice = ENGINE.findScalarInfo(Arrays.asList("Unit Price"), ColumnBaseType.NUMERIC, false);
        assertEquals(Datatype.CURRENCY, unitPrice.getDatatype());
        assertFalse(unitPrice.isValidated());
    }

    /**
     * With SCALAR_IDENTIFIER_GEO_MODEL_TYPE=1 the Lucene index names the type as the tree does: a
     * value that repeats counts each time, and a misspelt one not at all.
     */
    @Test
    public void theLuceneFinderCountsARepeatedValueEachTime() throws Exception {
        // Builds the Lucene geo index inside the temporary folder.
        GeoDataLuceneModelCreator.main(new String[] {folder.getRoot().getPath()});
        // Writes into the engine's static property map, which loadGeoModel reads to choose the geo
        // finder.
        ScalarIdentifierEngine.scalarIdentifierPropertiesMap.put(ScalarIdentifierEngineConstants.SCALAR_IDENTIFIER_GEO_MODEL_TYPE_KEY, "1");
        try {
            GeoColumnFinderUtil.loadGeoModel();
            // "Perth" and "perth" count as two city matches.
            assertEquals(Datatype.CITY_TOWN, ENGINE.findScalarInfo(Arrays.asList("City"), new String[] {"Perth", "perth", "Nairobi", "Toronto"}, ColumnBaseType.TEXT, false).getDatatype());
            // The misspelt "Chenai" adds no match, and this set is expected to stay UNIDENTIFIED.
            assertEquals(Datatype.UNIDENTIFIED, ENGINE.findScalarInfo(Arrays.asList("City"), new String[] {"Chenai", "Mumbai", "Mumbai", "Toronto"}, ColumnBaseType.TEXT, false).getDatatype());
        } finally {
            // Restores "0" and reloads the model, so later tests run with the finder that setting
            // selects.
            ScalarIdentifierEngine.scalarIdentifierPropertiesMap.put(ScalarIdentifierEngineConstants.SCALAR_IDENTIFIER_GEO_MODEL_TYPE_KEY, "0");
            GeoColumnFinderUtil.loadGeoModel();
        }
    }

    @Test
    public void aCopiedTypeWithAFormatAndNoCategoryEqualsItsSource() {
        // A Type with a format set and no category set.
        Type date = new Type("Date");
        date.SetFormat("dd/MM/yyyy");
        // The clone must compare equal to the original.
        assertEquals(date, date.clone());
    }
}
