package com.zoho.nlp.scalarIdentifier.geo.lucene.model;

import static org.junit.Assert.assertEquals;

import com.zoho.nlp.scalarIdentifier.geo.lucene.GeoDataLuceneSearcher;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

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
     * part of it.
     */
    @Test
    public void indexOfTheDumpFindsACityByName() throws Exception {
        File geoFolder = new File(home.getRoot(), GEO_FOLDER);
        geoFolder.mkdirs();
        Files.copy(Paths.get("home", GEO_FOLDER, "zrgeoredisdump.csv"), new File(geoFolder, "zrgeoredisdump.csv").toPath());

        GeoDataLuceneModelCreator.main(new String[] {home.getRoot().getPath()});

        GeoDataLuceneSearcher searcher = new GeoDataLuceneSearcher(new File(geoFolder, "Index").getPath());
        TopDocs docs = searcher.search("San Francisco");
        assertEquals(1, docs.scoreDocs.length);
        assertEquals("403_4", searcher.getDocument(docs.scoreDocs[0].doc).get("id"));
        // "New York" is a state and a city: one line, both ids.
        assertEquals("203_2$$$$401_4", searcher.getDocument(searcher.search("new york").scoreDocs[0].doc).get("id"));
        assertEquals(0, searcher.search("San").scoreDocs.length);
    }
}
