package com.zoho.nlp.scalarIdentifier.geo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.zoho.nlp.matchfinder.data.DataMatchFinderModel;
import com.zoho.nlp.scalarIdentifier.geo.advDataStructure.AdvDataStructureGeoColumnFinder;
import com.zoho.nlp.scalarIdentifier.geo.advDataStructure.model.GeoDataModelUtil;
import com.zoho.nlp.scalarIdentifier.geo.datamodel.GeoMatch;
import com.zoho.nlp.scalarIdentifier.geo.datamodel.GeoType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GeoMatchFinderDemoTest {

    private static final String GEO_DUMP = "home/conf/nlp/dictionary/columnTypeSuggest/zrgeoredisdump.csv";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static long[] ids(GeoMatch[] matches) {
        return Arrays.stream(matches).mapToLong(GeoMatch::getGeoID).sorted().toArray();
    }

    /**
     * Choice 1 builds the model from the shipped dump and writes it, choice 2 reads it back; both
     * find the same places. Ids from the dump: India 101, California 201, New York state 203 and
     * city 401; York (England), a name inside "New York", and New Delhi, which shares only "new",
     * are not found.
     */
    @Test
    public void createdAndLoadedModelsFindThePlacesOfAQuestion() throws Exception {
        DataMatchFinderModel created = GeoDataModelUtil.createGeoModel(GEO_DUMP, false);
        File modelFile = folder.newFile("en-scalar-GeoData-model.bin");
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(modelFile))) {
            out.writeObject(created);
        }
        DataMatchFinderModel loaded = GeoDataModelUtil.loadGeoModel(modelFile.getPath());

        for (DataMatchFinderModel model : new DataMatchFinderModel[] {created, loaded}) {
            AdvDataStructureGeoColumnFinder finder = new AdvDataStructureGeoColumnFinder(model);
            assertArrayEquals(new long[] {101, 201, 203, 401}, ids(finder.getGeoMatches("sales in New York and California vs India")));
            assertEquals(0, finder.getGeoMatches("total sales").length);
            // A value that is exactly a name matches fully, in any case.
            GeoMatch[] exact = finder.getGeoMatches("INDIA");
            assertEquals(1, exact.length);
            assertEquals(1.0, exact[0].getProbability(), 1e-9);
            assertArrayEquals(new GeoType[] {GeoType.COUNTRY}, exact[0].getGeoType());
        }
    }

    @Test
    public void columnOfCitiesIsCityTownAndPlainWordsAreNotGeo() {
        AdvDataStructureGeoColumnFinder finder = new AdvDataStructureGeoColumnFinder(GeoDataModelUtil.createGeoModel(GEO_DUMP, false));
        String[] cities = {"Chennai", "Mumbai", "Bangalore", "Tokyo"};
        assertEquals(GeoType.CITY_TOWN, finder.getGeoType(cities));
        assertEquals(false, finder.isGeoType(cities, GeoType.COUNTRY));
        assertEquals(null, finder.getGeoType(new String[] {"apple", "pear", "India"}));
    }

    /**
     * The shipped list holds every country, first-level subdivision and larger city, and a value
     * counts only when it is a whole name: words shared with names ("New" of New York, "Kingdom"
     * of United Kingdom) count for nothing, in values and in questions.
     */
    @Test
    public void wholeNamesOfTheFullListOnly() {
        AdvDataStructureGeoColumnFinder finder = new AdvDataStructureGeoColumnFinder(GeoDataModelUtil.createGeoModel(GEO_DUMP, false));
        assertEquals(GeoType.COUNTRY, finder.getGeoType(new String[] {"Portugal", "Peru", "Kenya", "Norway"}));
        assertEquals(GeoType.CITY_TOWN, finder.getGeoType(new String[] {"Lisbon", "Melbourne", "Osaka", "Nairobi"}));
        assertEquals(true, finder.isGeoType(new String[] {"Ohio", "Oregon", "Queensland"}, GeoType.STATE_PROVINCE));
        assertEquals(GeoType.STATE_PROVINCE, finder.getGeoType(new String[] {"Québec", "Manitoba", "Alberta", "Nova Scotia"}));
        // "de" is left out of the names, as of the values; the accents may be left out too.
        assertEquals(true, finder.isGeoType(new String[] {"Rio de Janeiro", "São Paulo", "Sao Paulo"}, GeoType.CITY_TOWN));

        assertEquals(null, finder.getGeoType(new String[] {"New Phone", "New Laptop", "New Desk"}));
        assertEquals(false, finder.isGeoType(new String[] {"Kingdom Hearts", "United Colors", "America Online"}, GeoType.COUNTRY));
        assertEquals(false, finder.isGeoType(new String[] {"Port Royal", "Bay Ridge", "York Mills"}, GeoType.CITY_TOWN));
        assertEquals(0, finder.getGeoMatches("sales of new phones").length);
        // Kenya 1404 and Lisbon 2267057; "in" is a word, not India's code.
        assertArrayEquals(new long[] {1404, 2267057}, ids(finder.getGeoMatches("revenue in Lisbon and Kenya")));
    }

    /**
     * Codes that are everyday words are no places, and a name inside a longer name found in the
     * question is not one: British Columbia 2434 without the Columbias, New York City 401 without
     * York; Lagos (city 2332459 and state 4234) and Tasmania 2136 still stand side by side.
     */
    @Test
    public void everydayWordsAndNamesInsideLongerNamesAreNoPlaces() {
        AdvDataStructureGeoColumnFinder finder = new AdvDataStructureGeoColumnFinder(GeoDataModelUtil.createGeoModel(GEO_DUMP, false));
        for (String question : new String[] {"orders from two years ago", "sales of jam and gin by month", "TV and radio sales", "St"}) {
            assertEquals(question, 0, finder.getGeoMatches(question).length);
        }
        assertEquals(null, finder.getGeoType(new String[] {"Mac", "Pan", "Gum", "Jam"}));
        assertArrayEquals(new long[] {2434}, ids(finder.getGeoMatches("sales in British Columbia")));
        assertArrayEquals(new long[] {401}, ids(finder.getGeoMatches("sales in New York City")));
        assertArrayEquals(new long[] {2136, 4234, 2332459}, ids(finder.getGeoMatches("revenue in Lagos and Tasmania")));
    }

    /**
     * A comma after a name keeps it: Germany 104, France 105, Spain 1724. A name beside a longer
     * name holding it stays, as "guinea equatorial" is no name in text: Guinea 1324 and Equatorial
     * Guinea 1226; York 2633352 and New York City 401 without New York state 203.
     */
    @Test
    public void namesBeforeCommasAndBesideLongerNamesHoldingThem() {
        AdvDataStructureGeoColumnFinder finder = new AdvDataStructureGeoColumnFinder(GeoDataModelUtil.createGeoModel(GEO_DUMP, false));
        assertArrayEquals(new long[] {104, 105, 1724}, ids(finder.getGeoMatches("germany, france, spain")));
        assertArrayEquals(new long[] {1226, 1324}, ids(finder.getGeoMatches("Guinea and Equatorial Guinea")));
        assertArrayEquals(new long[] {401, 2633352}, ids(finder.getGeoMatches("York and New York City")));
    }
}
