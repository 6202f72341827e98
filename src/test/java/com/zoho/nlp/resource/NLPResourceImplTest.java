/*
 * Tests how NLP properties are loaded and looked up. Loading from a directory without the
 * properties file must throw, with a message naming the file. Lookup by key, service and language
 * prefers the service-and-language key, then the service key, then the general key, and returns
 * null when none of them exists. Supported languages are read from the service list, and dynamic
 * updates override the stored values.
 */
package com.zoho.nlp.resource;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.machinetranslation.langdetect.Language;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class NLPResourceImplTest {

    @Test
    public void aMissingPropertiesFileIsTheLoadersError() throws Exception {
        // A new empty temporary directory, so the properties file is certainly absent.
        File emptyHome = Files.createTempDirectory("home").toFile();
        try {
            new NLPResourceImpl().loadModels(emptyHome.getPath(), Boolean.FALSE);
            // Reaching this line means loadModels returned without throwing.
            fail("loaded without nlp_properties.txt");
        } catch (Exception e) {
            // Only the start and the end of the message are fixed; whatever lies between them is
            // not checked.
            assertTrue(e.getMessage(), e.getMessage().startsWith("Unable to find the "));
            assertTrue(e.getMessage(), e.getMessage().endsWith("nlp_properties.txt File"));
        }
    }

    @Test
    public void servicePropertiesOverrideTheGeneralOnes() {
        NLPResourceImpl resource = new NLPResourceImpl();
        Map<String, String> properties = new HashMap<>();
        properties.put("POS_MODEL", "models/pos.bin");
        properties.put("NER_MODELS", "models/ner.bin");
        Map<String, String> serviceProperties = new HashMap<>();
        serviceProperties.put("RAZ.SUPPORTED_LANGUAGES", "EN, ES");
        serviceProperties.put("RAZ.NER_MODELS", "models/raz_ner.bin");
        serviceProperties.put("RAZ_ES.NER_MODELS", "models/raz_ner_es.bin");
        resource.setNlpProperties(new Pair<>(properties, serviceProperties));

        // Spanish has its own "RAZ_ES." key, which wins over the service-wide "RAZ." key.
        assertEquals("models/raz_ner_es.bin", resource.getPropertyValue("NER_MODELS", "RAZ", Language.SPANISH));
        // No "RAZ_EN." key exists, so English falls back to "RAZ.NER_MODELS".
        assertEquals("models/raz_ner.bin", resource.getPropertyValue("NER_MODELS", "RAZ", Language.ENGLISH));
        // POS_MODEL has no service key at all, so the general value is returned.
        assertEquals("models/pos.bin", resource.getPropertyValue("POS_MODEL", "RAZ", Language.ENGLISH));
        // A key absent from both maps yields null.
        assertNull(resource.getPropertyValue("CHUNKER_MODELS", "RAZ", Language.ENGLISH));
        assertArrayEquals(new Language[]{Language.ENGLISH, Language.SPANISH}, resource.getServiceVsSupportedLanguagesMap().get("RAZ"));

        HashMap<String, String> dynamic = new HashMap<>();
        dynamic.put("POS_MODEL", "models/other_pos.bin");
        resource.updateDynamicProp(dynamic);
        // The dynamic update now wins over the general POS_MODEL value given earlier.
        assertEquals("models/other_pos.bin", resource.getPropertyValue("POS_MODEL", "RAZ", Language.ENGLISH));
    }
}
