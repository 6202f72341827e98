package com.zoho.nlp.scalarIdentifier.geo.lucene.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zoho.nlp.scalarIdentifier.geo.datamodel.GeoType;
import com.zoho.nlp.scalarIdentifier.geo.lucene.GeoDataLuceneSearcher;
import com.zoho.nlp.scalarIdentifier.geo.lucene.GeoLuceneMatcher;
import com.zoho.nlp.scalarIdentifier.geo.lucene.LuceneGeoColumnFinder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

import org.apache.lucene.search.TopDocs;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GeoDataLuceneModelCreatorTest {

    private static final String GEO_FOLDER = "conf/nlp/dictionary/columnTypeSuggest/";

    @Rule
    public TemporaryFolder home = new TemporaryFolder();

    /**
     * The index of the shipped dump finds a city by its whole name, in any case, and not by a
     * part of it. Ids without a type byte are left out of it, so a column holding such a name still
     * gets its type; a name of two cities is one value of the column.
     */
    @Test
    public void indexOfTheDumpFindsACityByName() throws Exception {
        File geoFolder = new File(home.getRoot(), GEO_FOLDER);
        geoFolder.mkdirs();
        Path dump = new File(geoFolder, "zrgeoredisdump.csv").toPath();
        Files.copy(Paths.get("home", GEO_FOLDER, "zrgeoredisdump.csv"), dump);
        Files.write(dump, "Oddrow,9200\nMixrow,12_x$$$$77_4\n".getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);

        GeoDataLuceneModelCreator.main(new String[] {home.getRoot().getPath()});

        GeoDataLuceneSearcher searcher = new GeoDataLuceneSearcher(new File(geoFolder, "Index").getPath());
        TopDocs docs = searcher.search("San Francisco");
        assertEquals(1, docs.scoreDocs.length);
        assertEquals("403_4", searcher.getDocument(docs.scoreDocs[0].doc).get("id"));
        // "New York" is a state and a city: one line, both ids.
        assertEquals("203_2$$$$401_4", searcher.getDocument(searcher.search("new york").scoreDocs[0].doc).get("id"));
        assertEquals(0, searcher.search("San").scoreDocs.length);

        assertEquals(0, searcher.search("Oddrow").scoreDocs.length);
        assertEquals("77_4", searcher.getDocument(searcher.search("mixrow").scoreDocs[0].doc).get("id"));
        GeoLuceneMatcher.loadSearcher(searcher);
        LuceneGeoColumnFinder finder = new LuceneGeoColumnFinder();
        assertEquals(GeoType.CITY_TOWN, finder.getGeoType(new String[] {"Oddrow", "Mixrow", "Chennai", "Mumbai", "Toronto"}));
        // London is a city of England and one of Canada, and the capital of the first.
        assertTrue(finder.isGeoType(new String[] {"London", "Paris", "Tokyo", "Berlin"}, GeoType.CITY_TOWN));
        // Four of these cities are also states: the type of all five wins.
        assertEquals(GeoType.CITY_TOWN, finder.getGeoType(new String[] {"São Paulo", "Buenos Aires", "Rio de Janeiro", "Mendoza", "Cape Town"}));
    }
}
