/*
 * Drives GeoDataModelCreator.main as a console program. run swaps System.in for the typed answers,
 * a choice and then a model name, and passes a temporary folder as the home path. Choice 1 builds
 * the geo tree from the dump in that home and writes en-scalar-GeoData-model plus the name plus
 * .bin. Choice 2 reads that file into the static model that GeoMatcher returns. After each test,
 * restore puts stdin back and drops the loaded model so no static state reaches the next test.
 */
package com.zoho.nlp.scalarIdentifier.geo.advDataStructure.model;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zoho.nlp.matchfinder.MatchType;
import com.zoho.nlp.scalarIdentifier.geo.datamodel.GeoMatcher;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GeoDataModelCreatorTest {

    private static final String GEO_FOLDER = "conf/nlp/dictionary/columnTypeSuggest/";

    @Rule
    public TemporaryFolder home = new TemporaryFolder();

    /**
     * This is captured when the test instance is built, before run replaces it.
     */
    private final InputStream stdin = System.in;

    @After
    public void restore() {
        System.setIn(stdin);
        GeoDataModelUtil.dropAdvDataStructureGeoModel();
    }

    private void run(String input) {
        System.setIn(new ByteArrayInputStream(input.getBytes(StandardCharsets.UTF_8)));
        GeoDataModelCreator.main(new String[] {home.getRoot().getPath()});
    }

    /**
     * Choice 1 writes the geo tree of the home folder's dump under the entered name; choice 2
     * loads it into GeoMatcher, where a city of the dump is found.
     */
    @Test
    public void createWritesTheTreeAndLoadReadsItBack() throws Exception {
        File geoFolder = new File(home.getRoot(), GEO_FOLDER);
        geoFolder.mkdirs();
        // The shipped dump is read from the home folder under the working directory. The temporary
        // folder is fresh for each test, so the copy never meets an existing target.
        Files.copy(Paths.get("home", GEO_FOLDER, "zrgeoredisdump.csv"), new File(geoFolder, "zrgeoredisdump.csv").toPath());

        run("1\ntest\n");
        assertTrue(new File(geoFolder, "en-scalar-GeoData-modeltest.bin").isFile());

        // Dropping the model first means the non-null model after choice 2 can only have come from
        // reading the written file.
        GeoDataModelUtil.dropAdvDataStructureGeoModel();
        assertNull(GeoMatcher.getGeoModel());
        run("2\ntest\n");
        assertNotNull(GeoMatcher.getGeoModel());
        assertTrue(GeoMatcher.getGeoModel().search("chennai").containsKey(MatchType.EXACT));
    }

    /**
     * Without the dump, choice 1 saves no model.
     */
    @Test
    public void createWithoutTheDumpWritesNoModel() {
        File geoFolder = new File(home.getRoot(), GEO_FOLDER);
        geoFolder.mkdirs();

        // The folder exists but holds no dump.
        run("1\ntest\n");
        assertFalse(new File(geoFolder, "en-scalar-GeoData-modeltest.bin").exists());
    }
}
