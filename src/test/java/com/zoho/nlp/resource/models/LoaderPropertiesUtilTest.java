/*
 * Tests how a model-list property is parsed into per-index loader details. The shared resource is
 * pointed at the canonical home folder and given a one-entry property map for the test, and both
 * are restored in finally. Entries are comma-separated, each either a path or a class name and a
 * path joined by "|"; paths resolve under the base path, and a class with nothing after "|" is
 * disabled.
 */
package com.zoho.nlp.resource.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.resource.NLPResource;
import com.zoho.nlp.resource.NLPResourceManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class LoaderPropertiesUtilTest {

    @Test
    public void modelEntriesResolveUnderTheBasePathByIndex() throws Exception {
        NLPResource resource = NLPResourceManager.getNLPResource();
        // Saves the shared singleton's base path and properties so that the finally block can put
        // them back.
        String basePath = resource.getBasePath();
        Pair<Map<String, String>, Map<String, String>> properties = resource.getNlpProperties();
        try {
            // A canonical path makes the expected values built from the same File compare equal to
            // the resolved ones.
            File home = new File("home").getCanonicalFile();
            resource.setBasePath(home.getPath());
            Map<String, String> nlpProperties = new HashMap<>();
            // Three entries: a plain path (index 0), a class with a path (index 1), and a class
            // with an empty path (index 2).
            nlpProperties.put("NER_MODELS", "models/ner.bin, com.example.SpacyNER|models/spacy, com.example.RemoteNER|");
            resource.setNlpProperties(new Pair<>(nlpProperties, new HashMap<>()));

            ModelLoaderProperties ner = LoaderPropertiesUtil.getModelLoaderProperties("NER_MODELS", "RAZ", Language.ENGLISH);
            assertTrue(ner.isLoadingEnabled());
            Map<Integer, ModelLoaderDetails> models = ner.getIndexVSFilePath();
            assertEquals(new File(home, "models/ner.bin").getPath(), models.get(0).getPathToFile());
            // A plain-path entry has no class name.
            assertNull(models.get(0).getClassName());
            assertEquals("com.example.SpacyNER", models.get(1).getClassName());
            assertEquals(new File(home, "models/spacy").getPath(), models.get(1).getPathToFile());
            // The entry whose path after "|" is empty is not loaded.
            assertFalse(models.get(2).getLoadEnabled());

            // Keys absent from the map give disabled loaders, both for model lists and for single
            // files.
            assertFalse(LoaderPropertiesUtil.getModelLoaderProperties("CHUNKER_MODELS", "RAZ", Language.ENGLISH).isLoadingEnabled());
            assertFalse(LoaderPropertiesUtil.getFileLoaderProperties("STOP_WORDS_FILE_PATH", "RAZ", Language.ENGLISH).isLoadingEnabled());
        } finally {
            resource.setBasePath(basePath);
            resource.setNlpProperties(properties);
        }
    }
}
